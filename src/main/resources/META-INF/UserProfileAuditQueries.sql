# Queries of the user profile audit (transUI UserAuditHandler, the user data provider), in
# properties form (name=SQL): the row version of a user (USR).
GET_USER_ROW_VERSION=SELECT USR_ROWVER FROM USR WHERE USR_KEY = ?
