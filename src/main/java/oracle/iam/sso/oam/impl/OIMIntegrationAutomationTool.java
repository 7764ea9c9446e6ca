/*
 * Holds the shared machinery for command-line tools that configure SSO integration: it parses the
 * command and its options, loads settings from a properties file, and talks to the WebLogic and
 * OIM servers. Parsing records the password file and verbose flag in static fields.
 * getPropertiesForCommand reads those fields when it builds the parameter map, and the password
 * helpers read them when they prompt. connectToDomainRuntime opens the JMX connector and
 * connection held in instance fields. getSSOIntegrationMXBean, getServerRuntimes,
 * printNameAndState and closeServerConnection all depend on that connection, so it must be opened
 * first. Most failures log an ExitCode and end the process with System.exit instead of throwing.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.io.IOException;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MBeanServerInvocationHandler;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import oracle.iam.platform.OIMClient;
import oracle.iam.platform.mbeans.SSOIntegrationMXBean;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.api.Constants;

/**
 * Instance state (params, connector, connection, cached MXBean proxy and OIM client) is shared by
 * the methods below, while pwdFile and isVerbose are static and shared by all instances.
 */
public abstract class OIMIntegrationAutomationTool {

	// Commands and options accepted on the command line
	enum Command {
		updateSSOConfig,
		configureSSOIntegration,
		configureOAM,
		populateOHSRules,
		configureWLSAuthnProviders,
		configureLDAPConnector,
		updateContainerRules,
		importNotificationHandlers,
		migrateOIMOAMIntegration,
		help,
		/**
		 * pwd_file and v are the only names handleCmdInputOption acts on; any other name given as
		 * an option only logs a message.
		 */
		pwd_file,
                v
	};
        
        /**
         * True only after a "v" option was parsed, since nothing else here sets the static flag to
         * "true".
         */
        public boolean isVerbose(){
            return "true".equalsIgnoreCase(isVerbose);
        }

	// File name for reading passwords.
	static String pwdFile = null;
        /**
         * Kept as a string because getPropertiesForCommand copies it into params as IS_VERBOSE.
         */
        static String isVerbose = "false";


	//Common Parameters
	protected Map<String, Object> params = new HashMap<String, Object>();
	protected String oimOracleHome = System.getenv("OIM_ORACLE_HOME");
	protected String oracleHome = System.getenv("ORACLE_HOME");
	/**
	 * Evaluated per instance at construction from the ORACLE_HOME environment variable.
	 */
	protected String automationPropertiesFile = oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator
			+ "ssointg-config.properties";
        protected String dirType;
        
        //Provide data member to store the MBeanServerConnection info
        protected MBeanServerConnection connection = null;
        //Provide data member for storing the JMX Connector
        protected JMXConnector connector = null;
        
        /**
         * Cached proxy, built once by getSSOIntegrationMXBean and reused on later calls.
         */
        protected SSOIntegrationMXBean ssoIntegrationMXBean = null;
        
        protected OIMClient oimClient;

	/**
	 * Set in a static block because the ObjectName constructor throws a checked exception; a
	 * failure there can only mean the constant string is malformed, hence AssertionError.
	 */
	static final ObjectName service;
static {
	try{
service = new ObjectName("com.bea:Name=DomainRuntimeService,Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean");
	} catch(MalformedObjectNameException e){
		throw new AssertionError(e);
		}
	}
        
	/**
	 * The first argument has its leading character stripped before the Command lookup, so
	 * "-configureOAM" gives configureOAM. Any failure ends the process with ERROR_PARSING_COMMAND,
	 * including no arguments, an unknown name or an option that handleCmdInputOption rejects.
	 */
	public Command parseCmdLine(String[] args) throws Exception {
		int pos = 0;

		Command paramName = null;
		String paramValue = null;
		Command cmd = null;

		// get the command
		try {
			// args[0] on an empty array throws, and the outer catch turns that into the
			// parse-error exit.
			cmd = Command.valueOf(args[0].substring(1));
                         
                        for (int i = 1; i < args.length; i++) {
                                try {
                                        pos = args[i].indexOf('=');
                                        if (pos < 0) {
                                                // Without '=', the first character is dropped, so
                                                // "-v" gives v.
                                                paramName = Command.valueOf(args[i].substring(1));
                                                paramValue = null;
                                        } else {
                                                // With '=', the text before '=' is used as is, so
                                                // "pwd_file=/tmp/p" gives pwd_file with value
                                                // "/tmp/p", while "-pwd_file=/tmp/p" fails the
                                                // lookup and exits.
                                                paramName = Command.valueOf(args[i].substring(0, pos));
                                                paramValue = args[i].substring(pos + 1);
                                        }
                                        handleCmdInputOption(paramName, paramValue);
                                } catch (Exception e) {
                                        Utils.debug(e);
                                        Utils.log("System.exit: " + Constants.ExitCode.ERROR_PARSING_COMMAND);
                                        System.exit(Constants.ExitCode.ERROR_PARSING_COMMAND.getValue());
                                }
                        }
		} catch (Exception e) {
			Utils.debug(e);
                        Utils.log("System.exit: " + Constants.ExitCode.ERROR_PARSING_COMMAND);
			System.exit(Constants.ExitCode.ERROR_PARSING_COMMAND.getValue());
		}
		return cmd;

	}

	/**
	 * Static because it only updates the static option fields; a Command that is not an option is
	 * logged and skipped rather than rejected.
	 */
	public static void handleCmdInputOption(Command cmd, String value) throws Exception {

		switch (cmd) {

		case pwd_file:
			pwdFile = value;
			break;
                case v:
			// Any value after "v=" is ignored; the option alone switches verbose on.
			isVerbose = "true";
			break;
		default:
			Utils.log(Utils.getMessage("IAM-0079013", new Object[0]));
			break;
                }

        }
    
        protected static Hashtable<String,String> getEnvironment(Map<String, Object> params) {
        Hashtable <String, String> env = new Hashtable <String, String> ();

        String hostName = null;
        String port = null;
        String serverURL = null;
        String ctxFactory = null;

        hostName = (String) params.get("OIM_HOST");
        port = (String) params.get("OIM_PORT");
        String appserver = (String) params.get("APPSERVER_TYPE");
        // For WebSphere, host and port come from websphere.host and websphere.bootstrap.port, and
        // OIM_HOST and OIM_PORT are ignored.
        if (appserver != null && appserver.equalsIgnoreCase("was")) {
            ctxFactory = "com.ibm.websphere.naming.WsnInitialContextFactory";
            hostName = (String) params.get("websphere.host");
            port = (String) params.get("websphere.bootstrap.port");
            serverURL = "corbaloc:iiop:" + hostName + ":" + port;
        } else {
            ctxFactory = "weblogic.jndi.WLInitialContextFactory";
            serverURL = "t3://" + hostName + ":" + port;
        }
        Utils.log("OIMIntegrationAutomationTool.getEnvironment: serverURL: " + serverURL);
        env.put("java.naming.provider.url", serverURL);
        env.put("java.naming.factory.initial", ctxFactory);
        Utils.log("Dump of environment follows:");
        for (String key : env.keySet()) {
            Utils.log("    " + key + "::" + env.get(key));
        }
        return env;
    }

    /**
     * The client is created once and reused, but each call logs in again. WLS_OIM_SYSADMIN_USER
     * falls back to "xelsysadm" when absent, and the password is resolved through
     * handleInputPassword before login.
     */
    protected OIMClient getOIMClient( Map<String, Object> params) throws Exception {
        if (oimClient == null) {
            oimClient = new OIMClient(getEnvironment(params));
        }
        String sysAdminUser = (String) params.get("WLS_OIM_SYSADMIN_USER");
        if (sysAdminUser == null) {
            sysAdminUser = "xelsysadm";
        }
        handleInputPassword(params, pwdFile, "WLS_OIM_SYSADMIN_USER_PWD", sysAdminUser);
        Utils.log("getOIMClient: WLS_OIM_SYSADMIN_USER: " + sysAdminUser);
        oimClient.login(sysAdminUser, ((String) params.get("WLS_OIM_SYSADMIN_USER_PWD")).toCharArray());
        return oimClient;
    }

	protected JMXConnector getJMXConnector(Map<String, Object> params, boolean isWeblogicEditMode) {
		Utils.log("OIMIntegrationAutomationTool.getJMXConnector...");
        // OIM_WLSPORT must be a decimal integer; Integer.valueOf throws NumberFormatException
        // otherwise, and that is not caught here.
        Integer portInteger = Integer.valueOf(params.get("OIM_WLSPORT").toString());
		int port = portInteger.intValue();
        String jndiroot = "/jndi/";
        String mserver = null;
		String protocol="t3";
    if(isWeblogicEditMode){
      mserver = "weblogic.management.mbeanservers.edit";
      }else{
    	  mserver = "weblogic.management.mbeanservers.domainruntime";
      }
		Utils.log("mserver: "+ jndiroot + mserver);
		JMXServiceURL serviceURL = null;
		try{
		serviceURL = new JMXServiceURL(protocol, params.get("OIM_WLSHOST").toString(), port, jndiroot + mserver);
		}catch(Exception e)
	  	{
	    		Utils.log("Error constructing mbean connection URL"+e.getMessage());
                        Utils.debug(e);
                        Utils.log("System.exit: " + Constants.ExitCode.ERROR_CONSTRUCTING_MBEAN_CONNECTION_URL);
	    		System.exit(Constants.ExitCode.ERROR_CONSTRUCTING_MBEAN_CONNECTION_URL.getValue());
	  	}
        try {
            // The prompt label carries the admin user name, for example "[OIM Domain] weblogic".
            handleInputPassword(params, pwdFile, "OIM_WLSADMIN_PWD", "[OIM Domain] " + ((String) params.get("OIM_WLSADMIN")));
        } catch (Exception e) {
            Utils.log("Error getting password: " + (e.getCause() == null ? e.toString() : e.getCause().toString()));
            Utils.debug(e);
            Utils.log("System.exit: " + Constants.ExitCode.ERROR_GETTING_WLS_ADMIN_PASSWORD);
            System.exit(Constants.ExitCode.ERROR_GETTING_WLS_ADMIN_PASSWORD.getValue());
        }
		Hashtable<String, String> connectionParams = new Hashtable<String, String>();
        connectionParams.put("java.naming.security.principal", params.get("OIM_WLSADMIN").toString());
        connectionParams.put("java.naming.security.credentials", params.get("OIM_WLSADMIN_PWD").toString());
        // Tells JMXConnectorFactory where to find the WebLogic provider for the t3 protocol.
        connectionParams.put("jmx.remote.protocol.provider.pkgs", "weblogic.management.remote");
         try {
             return JMXConnectorFactory.connect(serviceURL, connectionParams);
        } catch (IOException e) {
                Utils.log("Error getting the JMX connector: "+(e.getCause() == null ? e.toString() : e.getCause().getMessage()));
                Utils.debug(e);
                Utils.log("System.exit: " + Constants.ExitCode.ERROR_CONNECTING_TO_DOMAIN_MBEAN_SERVER);
        	System.exit(Constants.ExitCode.ERROR_CONNECTING_TO_DOMAIN_MBEAN_SERVER.getValue());
        	// System.exit is not treated as ending the method, so this branch still has to return
        	// something.
        	return null;
        }

	}

    /**
     * Must run before any method that uses connection. The log line always shows t3, matching the
     * protocol used in getJMXConnector.
     */
    public void connectToDomainRuntime(Map<String, Object> params, boolean isWeblogicEditMode) {
		Utils.log("OIMIntegrationAutomationTool.connectToDomainRuntime...");
		Utils.log("Connecting to " + "t3://" + params.get("OIM_WLSHOST") + ":" + params.get("OIM_WLSPORT"));
                connector = getJMXConnector(params, isWeblogicEditMode);
		   try {

			   connection = connector.getMBeanServerConnection();
                           Utils.log("Connection to domain runtime mbean server established");

		   } catch (Exception e) {

               Utils.log("Error connecting to mbean server"+e);
               Utils.debug(e);
               Utils.log("System.exit: " + Constants.ExitCode.ERROR_CONNECTING_TO_MBEAN_SERVER);
			   System.exit(Constants.ExitCode.ERROR_CONNECTING_TO_MBEAN_SERVER.getValue());

		   }
	}

	/**
	 * Builds the proxy only on the first call and returns the cached one afterwards, even if a
	 * different oimServerName is passed later. Creating the proxy makes no remote call, so a wrong
	 * server name shows up on the first method call through the proxy.
	 */
	public SSOIntegrationMXBean getSSOIntegrationMXBean(String oimServerName) throws Exception {
        if (ssoIntegrationMXBean == null) {
            try {
                String beanName = "oracle.iam:Location=" + oimServerName + ",name=SSOIntegrationMXBean,type=IAMAppRuntimeMBean,Application=oim";
                Utils.log("SSOIntegrationMXBean name: " + beanName);
                ObjectName ssoIntegrationMXBeanName = new ObjectName(beanName);
                // The false argument builds a plain proxy that does not expose notification
                // methods.
                ssoIntegrationMXBean  = MBeanServerInvocationHandler.newProxyInstance(connection, ssoIntegrationMXBeanName, SSOIntegrationMXBean.class, false);
            } catch (Exception ex) {
                Utils.log("getSSOIntegrationMXBean: exception: type: " + ex.getClass().getName() + " msg: " + ex.getMessage());
                Utils.debug(ex);
                Utils.log("System.exit: " + Constants.ExitCode.FAILED_TO_GET_SSOINTEGRATIONMXBEAN);
                System.exit(Constants.ExitCode.FAILED_TO_GET_SSOINTEGRATIONMXBEAN.getValue());
            }
        }
        return ssoIntegrationMXBean;
    }

	 /**
	  * Reads ServerRuntimes from the DomainRuntimeService object, which the domain runtime MBean
	  * server provides.
	  */
	 public ObjectName[] getServerRuntimes() throws Exception {

		 return (ObjectName[])connection.getAttribute(service, "ServerRuntimes");
	 }

	/**
	 * Makes two remote getAttribute calls per server, one for Name and one for State.
	 */
	public void printNameAndState() throws Exception {

		 ObjectName[] serverRT = getServerRuntimes();
        Utils.log("got server runtimes");

		 int length = serverRT.length;

		 for(int i=0; i < length; i++) {

			 String name = (String) connection.getAttribute(serverRT[i], "Name");

			 String state = (String) connection.getAttribute(serverRT[i], "State");

			 Utils.log("Server name: " + name + ".   " + "Server state: " + state);

		 }

	 }

	 /**
	  * Expects a prior connectToDomainRuntime. Only an IOException from close is absorbed, and
	  * both fields are cleared afterwards so a later connect starts fresh.
	  */
	 public void closeServerConnection() {
		 try {
			 connector.close();
			 Utils.log("Connection closed sucessfully");
		 } catch(IOException e) {
	            Utils.log("Error closing connection. It might already be closed");
		 }

		 connection = null;

		 connector = null;

	 }

 /**
  * Resolves a password in three steps. A value already in params is kept unless it is empty or the
  * placeholder "<password>" (any case). Otherwise the parameter file, if given, is read into
  * params. Only if the value is still missing or the placeholder is the user prompted.
  */
 protected static void handleInputPassword(Map<String, Object> params, String fileName,
                      String paramName, String promptMsg, boolean customMessage) throws Exception {

      if (Utils.isEmpty((String)params.get(paramName))
                    || params.get(paramName).toString().equalsIgnoreCase("<password>")) {
        if (fileName != null) {
          Utils.readParamsFromCmdLineFile(fileName, params);
         }
          if (Utils.isEmpty((String)params.get(paramName))
                                  || params.get(paramName).toString().equalsIgnoreCase("<password>")) {
             // customMessage picks the Utils.getSensitiveString prompt instead of
             // Utils.getPasswordString.
             if (customMessage){
              params.put(paramName, Utils.getSensitiveString(promptMsg));
             }
             else{
                 params.put(paramName, Utils.getPasswordString(promptMsg)); 
               }
           }
        }
    }


    /**
     * Uses the default password prompt.
     */
    protected static void handleInputPassword(Map<String, Object> params, String fileName,
                            String paramName, String promptMsg) throws Exception {
          handleInputPassword(params, fileName, paramName, promptMsg, false);
      }


  /**
   * Unlike the password helpers, this checks only for emptiness, so a "<password>" value is kept.
   */
  protected static void handleConsoleInput(Map<String, Object> params, String paramName,
                         String promptMsg) throws Exception {
    if (Utils.isEmpty((String)params.get(paramName))) {
      params.put(paramName, Utils.getConsoleInput(promptMsg));
  }
    }

   /**
    * Returns a new map and does not touch the params field, which the local variable hides.
    * commandEnumClass must be an enum whose constants are AutomationProperties, or EnumSet.allOf
    * and the cast fail. A missing required property is only logged at debug level, not treated as
    * an error.
    */
   protected  Map<String, Object> getPropertiesForCommand(Class commandEnumClass, String propertiesFile) {
       Map<String, Object> params = new HashMap<>();
       Set<String> missingProps =  new HashSet<>();
       try {
           Map<String, String> configProperties = Utils.readProperties(propertiesFile);
           Set<SSOIntegrationConstants.AutomationProperties> enumPropNames =  EnumSet.allOf(commandEnumClass);
           enumPropNames.stream().forEach(
                   validPropEnum -> { 
                           String PROP = validPropEnum.getValue();
                           if(!configProperties.containsKey(PROP)){
                               if(!validPropEnum.isCommented()){
                                  missingProps.add(PROP);   
                               }
                           }else{
                               // Removing the key leaves only properties the enum does not name,
                               // which are logged as additional params.
                               String value = configProperties.remove(PROP);
                               params.put(PROP,value);
                            } 
                    }
           );
           
           // Every property in the file ends up in params; the split only serves the logs. For
           // example, a file with keys A and C and an enum listing A and an uncommented B gives
           // params {A, C}, missing {B} and additional {C}.
           params.putAll(configProperties);
           //Initialize some common parameters
           params.put("ORACLE_HOME",oracleHome);
           params.put("OIM_ORACLE_HOME",oimOracleHome);
           params.put("IS_COMMAND_EXECUTION","true");
           params.put("IS_VERBOSE",isVerbose);
           Utils.debug(commandEnumClass.getName() +":Additional params:\n" + configProperties);
           Utils.debug(commandEnumClass.getName() +":Missing params:\n" + missingProps);
       } catch (IOException e) {
           Utils.debug(e);
           Utils.log("System.exit: " + Constants.ExitCode.ERROR_READING_PROPERTIES_FOR_COMMAND);
           System.exit(Constants.ExitCode.ERROR_READING_PROPERTIES_FOR_COMMAND.getValue());
       }
      return params;
   }
   
}
