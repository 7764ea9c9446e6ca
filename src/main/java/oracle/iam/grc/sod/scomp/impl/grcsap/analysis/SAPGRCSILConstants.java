/*
 * Holds string and number constants for the SAP GRC segregation-of-duties analysis: connection
 * parameter keys, IT resource and lookup column names, error message texts, and the key names
 * exchanged with the risk analysis client that is called by reflection. The execution class in
 * this package writes many of these same values as literals, for example the IT resource name key,
 * the lookup columns and the callService, riskData, Status, sodInput and entitlementRiskAnalysisWS
 * keys, so changing a value here does not change those uses.
 */
package oracle.iam.grc.sod.scomp.impl.grcsap.analysis;

public class SAPGRCSILConstants {
   public static final String SOD_SERVER_NAME = "server";
   public static final String SOD_SERVER_PORT = "port";
   public static final String SOD_SERVER_LOGIN_USER_NAME = "username";
   public static final String SOD_SERVER_LOGIN_PASSWORD = "password";
   public static final String SOD_APPLICATION_ID = "application";
   public static final String SOD_SYSTEM_ID = "systemid";
   public static final String SOD_USER_ROLE_ID = "roleid";
   public static final String SOD_ACCESS_TYPE = "accesstype";
   public static final String SOD_USER_ID = "userid";
   public static final int SOD_OBJECT_TYPE = 1;
   public static final int SOD_REPORT_TYPE = 1;
   public static final int SOD_VIOLATION_LENGTH = 3900;
   public static final String SOD_PROFILE_MAP = "profilemap";
   public static final String SOD_ROLE_MAP = "rolemap";
   public static final String SOD_PROFILE = "profile";
   /**
    * Key in the SoD engine context parameters; initialize reads the IT resource and its
    * configuration lookup only when this key maps to a non-null value.
    */
   public static final String IT_RESOURCE = "GRC ITResource Instance Name";
   public static final String DISCOVERY_CORESERVER = "Discovery.CoreServer";
   public static final String XELSYSADM = "xelsysadm";
   public static final String PRIVATE_KEY = "PrivateKey";
   /**
    * This and the next constant are columns of the IT resource search: the name column is the
    * search filter key, and the key column gives the long key whose parameters are then read.
    */
   public static final String IT_RESOURCE_NAME = "IT Resources.Name";
   public static final String IT_RESOURCE_KEY = "IT Resources.Key";
   public static final String IT_RESOURCE_TYPE_PARAMETER_NAME = "IT Resources Type Parameter.Name";
   public static final String IT_RESOURCE_TYPE_PARAMETER_VALUE = "IT Resources Type Parameter Value.Value";
   public static final String JDBCURL = "jdbcURL";
   public static final String DBUSER = "dbuser";
   public static final String DBPASSWORD = "dbpassword";
   public static final String SEPERATER_HYPHEN = "-";
   public static final String SEPERATER_COLON = ":";
   public static final String SOD_SERVER_SOURCE_DATASTORE_NAME = "Source Datastore Name";
   public static final String SOD_SERVER_VERSION = "5.3";
   public static final String SOD_SERVER_SSL_ENABLED = "sslEnable";
   public static final String SOD_CRITICAL = "CRITICAL";
   public static final String SOD_NAME = "Name";
   public static final String SOD_SYSTEM_KEY_NOT_NULL = "System Key cannot be null or empty";
   public static final String SOD_USER_ID_NOT_NULL = "User id cannot be null or empty";
   public static final String SOD_RISK_LEVEL_NULL = "Risk Level cannot be null or empty";
   public static final String SOD_ENGINE_VERSION_NOT_NULL = "SOD Engine version cannot be null or empty";
   public static final String SOD_RISK_LEVEL = "Risk Level";
   public static final String GRC_VESRION = "GRC version";
   public static final String SOD_CONFIGURATION_LOOKUP = "configurationlookup";
   public static final String SOD_VIOLATION_MESSAGE_LENGTH_EXCEED = "More risks found for this role / profile combination";
   /**
    * In lookup rows, the code key column becomes the map key and the decode column becomes its
    * value.
    */
   public static final String LOOKUP_DECODE = "Lookup Definition.Lookup Code Information.Decode";
   public static final String LOOKUP_CODE = "Lookup Definition.Lookup Code Information.Code Key";
   public static final String LOOKUP_API = "Thor.API.Operations.tcLookupOperationsIntf";
   public static final String SOD_SEVERITY_HIGH = "High";
   public static final String SOD_FAILURE_MSG = "SOD Check failed : ";
   /**
    * The entries equal the values of the server, port, username, password and SSL-enabled
    * constants above, but are written as literals, so renaming one of those keys needs the
    * matching entry changed too.
    */
   public static final String[] MANDATORYATTRS = new String[]{"server", "port", "username", "password", "sslEnable"};
   /**
    * These five keys form the reflective call contract: the configuration entry under
    * entitlementRiskAnalysisWS names the client class, its callService(Map) method gets the input
    * under sodInput, and its returned map must carry riskData and Status.
    */
   public static final String CALLSERVICE_METHOD = "callService";
   public static final String RISK_DATA = "riskData";
   public static final String STATUS_KEY = "Status";
   public static final String SODINPUT_KEY = "sodInput";
   public static final String RISKANALYSIS_CLASSKEY = "entitlementRiskAnalysisWS";

}
