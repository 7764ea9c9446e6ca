/*
 * Associates each named outcome with a fixed integer, which callers read through getValue. The
 * integers are distinct: 0 for SUCCESS, then 3 through 36 for the remaining constants in
 * declaration order.
 */
package oracle.iam.sso.api;

public class Constants {
 
    public enum ExitCode  {
        /**
         * Values 1 and 2 belong to no constant, so the codes jump from 0 to 3.
         */
        SUCCESS(0),
        UPDATE_JOB_PARAMETERS_FAILED(3),
        CONNECTOR_CONFIGURATION_FAILED(4),
        UPDATE_CONTAINER_RULES_FAILED(5),
        UPDATE_SYSADMIN_FAILED(6),
        UPDATE_SYSTEM_PROPERTY_FAILED(7),
        CREATE_AUTH_APPLICATION_FAILED(8),
        CREATE_APPLICATION_INSTANCE_FAILED(9),
        APPLICATION_GET_CONFIG_FAILED(10),
        CONNECTOR_INSTALL_DIRECTORY_NOT_FOUND(11),
        SSOINTEGRATION_CONFIGURATION_FAILED(12),
        OAMWLSTBEAN_NOT_FOUND(13),
        OAM_DOMAIN_MBEAN_SERVER_CONNECTION_FAILED(14),
        CONFIGURE_WLS_AUTH_PROVIDERS_FAILED(15),
        FAILED_TO_GET_AUTH_PROVIDER_ATTRIBUTES(16),
        ERROR_CONFIGURING_OID_AUTHENTICATOR(17),
        FAILED_TO_IMPORT_NOTIFICATION_HANDLERS(18),
        ERROR_GETTING_WLS_ADMIN_PASSWORD(19),
        ERROR_CONSTRUCTING_MBEAN_CONNECTION_URL(20),
        ERROR_PARSING_COMMAND(21),
        ERROR_CONNECTING_TO_MBEAN_SERVER(22),
        FAILED_TO_GET_SSOINTEGRATIONMXBEAN(23),
        FAILED_TO_GET_OIMINTEGRATIONMXBEAN(24),
        ERROR_READING_PROPERTIES_FOR_COMMAND(25),
        EXCEPTION_WHILE_SETTING_ISSSOENABLED(26),
        CANNOT_GET_OAM_MBEAN_SERVER_CONNECTION(27),
        CANNOT_GET_MBEAN_SERVER_CONNECTION(28),
        OAMWLST_MBEAN_NOT_FOUND(29),
        CANNOT_SEED_CREDENTIALS(30),
        CANNOT_UPDATE_CREDENTIALS_IN_CSF(31),
        ERROR_CONNECTING_TO_DOMAIN_MBEAN_SERVER(32),
        UNSUPPORTED_OAM_VERSION(33),
        OOTB_CONNECTOR_TEMPLATE_NOT_FOUND(34),
        EXPORTMETADATA_FAILED(35),
        DELETEMETADATA_FAILED(36);
        /**
         * Set at construction and independent of ordinal(). For example, UNSUPPORTED_OAM_VERSION
         * has value 33, though its ordinal is 31.
         */
        private final int value;
     
        ExitCode(int value) {
            this.value = value;
        }
     
        /**
         * Code that needs the number should use this rather than ordinal(), because the two differ
         * for every constant after SUCCESS.
         */
        public int getValue() {
            return value;
        }
     }
}
