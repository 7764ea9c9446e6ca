# Queries of the identity handlers, in properties form (name=SQL): the keys of the users the
# product ships (data level 1, rows not to change, or 2, rows that may only be deleted).
GET_OOTB_USER_KEYS=SELECT USR_KEY FROM USR WHERE USR_DATA_LEVEL IN ('1', '2') ORDER BY USR_KEY
