# The queries of the user post-process handlers of transUI, by name (properties form, read by UserPostProcessQueryUtil);
# values are bound as parameters. RevokeUsrResources runs none of its own; ProvisionXellerateUserResource reads the
# legacy user resource's object and the user's "Add User" task instance of its process.
GET_XL_USR_OBJ_KEY=SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = 'Xellerate User'
GET_ADD_USER_TASK_INSTANCE_KEY=SELECT OSI.SCH_KEY FROM OSI JOIN ORC ON ORC.ORC_KEY = OSI.ORC_KEY JOIN MIL ON MIL.MIL_KEY = OSI.MIL_KEY \
  WHERE ORC.USR_KEY = ? AND MIL.MIL_NAME = 'Add User'
