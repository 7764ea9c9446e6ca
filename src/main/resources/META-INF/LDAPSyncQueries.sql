# Queries of the directory sync, in properties form (name=SQL), on the legacy tables: the system
# property that names the directory container mapper plug-in (PTY, under the name the code caches
# it by), the parameter values of an IT resource by name (SVR, SVP, SPD), the row versions of a
# user (USR) and a role (UGP), and the roles the product ships (data level 1).
GET_LDAP_CONTAINER_MAPPER=SELECT PTY_VALUE FROM PTY WHERE PTY_KEYWORD = 'LDAPContainerMapperPlugin'
GET_ITRES_INSTANCE_PARAM_VALUES=SELECT SPD.SPD_FIELD_NAME, SVP.SVP_FIELD_VALUE FROM SVR JOIN SVP ON SVP.SVR_KEY = SVR.SVR_KEY \
  JOIN SPD ON SPD.SPD_KEY = SVP.SPD_KEY WHERE SVR.SVR_NAME = ?
GET_USER_ROW_VERSION=SELECT USR_ROWVER FROM USR WHERE USR_KEY = ?
GET_ROLE_ROW_VERSION=SELECT UGP_ROWVER FROM UGP WHERE UGP_KEY = ?
GET_OOTB_ROLES=SELECT UGP_KEY FROM UGP WHERE UGP_DATA_LEVEL = '1' ORDER BY UGP_KEY
CHECK_OOTB_ROLE=SELECT UGP_KEY FROM UGP WHERE UGP_KEY = ? AND UGP_DATA_LEVEL = '1'
