# The queries of the application instance service, by name (provisioning.impl.ApplicationInstanceEngine):
# each finds the key of an entity by its name (?), to tell whether a generated name is taken.
GET_OBJECT_KEY=SELECT OBJ_KEY FROM OBJ WHERE OBJ_NAME = ?
GET_PROV_PROCESS_KEY=SELECT PKG_KEY FROM PKG WHERE PKG_NAME = ?
GET_FORM_KEY=SELECT SDK_KEY FROM SDK WHERE SDK_NAME = ?
GET_ITTYPEDEF_KEY=SELECT SVD_KEY FROM SVD WHERE SVD_SVR_TYPE = ?
GET_ITRESOURCE_KEY=SELECT SVR_KEY FROM SVR WHERE SVR_NAME = ?
