/*
 * Runs a command-line setup that loads a config file into the shared params map and copies its SSO
 * settings onto an MXBean in the OIM domain. It then sets up the OAM side: it registers a TAP
 * partner through the OamWLST MBean of the OAM domain, reads the TAP endpoint, and writes the
 * partner key into the "oim" credential map of the OIM domain through the credential-store MBean.
 * Passwords from params are then seeded into the same map, and resource policies are seeded
 * through ResourceSeedMgr. One JMX connection per domain is opened on first use and cached in
 * fields; closing it nulls the field, so the next lookup reconnects. Many failures log an exit
 * code and end the process with System.exit.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.io.IOException;
import java.security.Key;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanServerConnection;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.naming.Context;

import oracle.iam.platform.mbeans.SSOIntegrationMXBean;
import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.api.Constants;
import oracle.iam.sso.oam.impl.resource.seed.impl.ResourceSeedMgr;
import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialFactory;

/**
 * The types performing the configuration automation tasks. Single point of Entry.
 * It reads the property files and based on the values, it will decide how to proceed.
 *
 */
public class SSOIntegrationAutomationTool extends OIMIntegrationAutomationTool {
    /**
     * Written into params as OAM_SERVER_VERSION by addTAPArtifactValuesToIntgAttributes once TAP
     * registration has succeeded.
     */
    private static final String OAM_11g = "11g";
    /**
     * An OAM_SERVER_VERSION equal to this value, ignoring case, makes configureOAM exit before any
     * OAM work is done.
     */
    private static final String OAM_10g = "10g";
    /**
     * Compared case-insensitively against the name key of each ObjectName returned by the OamWLST
     * query.
     */
    private static final String OAM_WLST_MBEAN_NAME = "OamWLST";

    private static String JMX_CONNECTION_URL =
        "service:jmx:t3://@host:@port/jndi/" + "weblogic.management.mbeanservers.domainruntime";

    private static final String OIM_CFG_TOOL_CLASS = "oracle.iam.sso.config.OimCfgTool";
    private static final String MSG_LOGGER_CLASS = "oracle.iam.sso.config.io.MsgLogger";

    /**
     * ObjectName pattern; the trailing * lets queryNames match names that carry more key
     * properties besides Application and name.
     */
    private static final String OAM_WLST_MBEAN_QUERY_STR = "*:Application=oam_admin,name=OamWLST,*";
    /**
     * Entry name under which the TAP partner key is stored in the credential map named by
     * OIM_CRED_MAP_NAME.
     */
    private static final String OIM_TAP_PARTNER_KEY = "OIM_TAP_PARTNER_KEY";
    /**
     * Invoked on OamWLST with four String arguments: the partner name, the token version and two
     * nulls.
     */
    private static final String REGISTER_TAP_PARTNER_OPERATION = "registerThirdPartyTAPPartner";
    private static final String DISPLAY_TAP_URL_OPERATION = "displayTAPURL";
    private static final String OIM_TAP_PARTNER_NAME = "OIMPartner";
    private static final String TAP_TOKEN_VERSION = "v2.0";
    private static String TAP_ENDPOINT_URL = "http://@oamhost:@oamport/oam/server/dap/cred_submit";
    /**
     * Credential-store MBean used by both seedTAPPartnerKeyToCredStore and seedCredentials, in
     * each case with the resetCredential operation.
     */
    private static final String JPS_CRED_STORE_MBEAN = "com.oracle.jps:type=JpsCredentialStore";
    private static final String RESET_CRED_OPERATION = "resetCredential";
    /**
     * Map that receives the TAP partner key and each password built by updateAllCredentials.
     */
    private static final String OIM_CRED_MAP_NAME = "oim";
    private static final String OAM_DOMAIN_MBEAN_NAME =
        "EMDomain:type=EMIntegration," + "EMTargetType=oracle_oam_cluster,name=OAMDomain,*";
    private static final int OAM_MIN_REST_SERVICE_INVOKE_VERSION = 111230;

    private static int OAM_SERVER_VERSION = 0;

    private static final String WLS_SERVICE_MBEAN =
        "com.bea:Name=DomainRuntimeService," + "Type=weblogic.management.mbeanservers.domainruntime.DomainRuntimeServiceMBean";
    private static Map<String, String> mdsDBDetailsMap = null;

    private String option = null;
    /**
     * Shared input for every step. processCommand fills it from the config file, the connection
     * helpers read it, it is passed to handleInputPassword, and
     * addTAPArtifactValuesToIntgAttributes adds entries to it.
     */
    protected Map<String, Object> params = new HashMap<String, Object>();
    /**
     * OIM domain connection. getMBeanServerConnection creates it on first use and
     * closeOIMJMXConnector sets it back to null.
     */
    private MBeanServerConnection mBeanServer = null;
    /**
     * OAM domain connection. registerOIMAsTAPPartner and retrieveOAMTAPEndpoint read this field
     * directly, so getOAMWLSTMBean must have set it before they invoke anything.
     */
    private MBeanServerConnection oamDomainMBeanServer = null;
    private JMXConnector mBeanServerConnector = null;
    private JMXConnector oamMBeanServerConnector = null;
    private ObjectName cfgMgr;
    private ObjectName securityCfg;
    private ObjectName defaultRealm;

    /**
     * Only OPEN is ever compared. Any other transfer mode, or no mode at all, makes the keystore
     * password and the global passphrase required.
     */
    private enum TransferMode {
        OPEN,
        SIMPLE,
        CERT;
    }

    public void execute(Map<String, Object> params) throws ExecutionFailedException {
    }


    /**
     * Reads each SSO setting from params and, when the param is present, writes it to the
     * SSOIntegrationMXBean of the named OIM server, logging the current, proposed and read-back
     * values. A setting whose param is absent is left as it is on the MXBean.
     */
    public void configureSSOIntegration() throws Exception {
        if (isVerbose()) {
            // Let's dump the params
            Utils.log(
                "SSOIntegrationAutomationTool.configureSSOIntegration: BEGIN params:");

            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Keys are upper-cased before the test. For example, SSO_KEYSTORE_JKS_PASSWORD
                // matches PASSW and SSO_GLOBAL_PASSPHRASE matches PASSPHRASE, so both are printed
                // as asterisks.
                String key = String.valueOf(entry.getKey()).toUpperCase();
                boolean secret = key.contains("PWD") || key.contains("PASSW") || key.contains("PASSPHRASE");
                Utils.log("    " + entry.getKey() + ": " + (secret ? "********" : entry.getValue()));
            }

            Utils.log(
                "SSOIntegrationAutomationTool.configureSSOIntegration: END params");
        }

        // This call sits outside the try, so if it throws, the finally is never entered and the
        // exception goes to processCommand instead of causing an exit.
        connectToDomainRuntime(params, false);

        try {
            String oimServerName =
                (String)params.get("OIM_SERVER_NAME");
            // A null or empty server name falls back to oim_server1.
            if (oimServerName == null || oimServerName.isEmpty()) {
                Utils.log("SSOIntegrationAutomationTool.configureSSOIntegration: OIM_SERVER_NAME not specified in config file; using default name oim_server1");
                oimServerName = "oim_server1";
            }
            SSOIntegrationMXBean ssoIntegrationMXBean =
                getSSOIntegrationMXBean(oimServerName);
            if (ssoIntegrationMXBean != null) {
                Utils.log("SSOIntegrationAutomationTool: got SSOIntegrationMXBean...");


                String attributeValue = ssoIntegrationMXBean.getAccessServerHost();
                Utils.log("current value of accessServerHost=" + attributeValue);
                String accessServerHost =
                    (String)params.get("ACCESS_SERVER_HOST");
                // The access server host and the OAM admin user are written whatever the verbose
                // flag is; every setting from the TAP URL onward is written only when verbose is
                // off.
                if (accessServerHost != null) {
                    Utils.log("proposed value of accessServerHost=" +
                              accessServerHost);
                    ssoIntegrationMXBean.setAccessServerHost(accessServerHost);
                    // read back and display the new value
                    attributeValue = ssoIntegrationMXBean.getAccessServerHost();
                    Utils.log("new value of accessServerHost=" +
                              attributeValue);
                }

                attributeValue = ssoIntegrationMXBean.getOamAdminUser();
                Utils.log("current value of oamAdminUser=" + attributeValue);
                String oamAdminUser =
                    (String)params.get("IDSTORE_OAMADMINUSER_CN");
                if (oamAdminUser != null) {
                    Utils.log("proposed value of oamAdminUser=" + oamAdminUser);
                    ssoIntegrationMXBean.setOamAdminUser(oamAdminUser);
                    // read back and display the new value
                    attributeValue = ssoIntegrationMXBean.getOamAdminUser();
                    Utils.log("new value of oamAdminUser=" + attributeValue);
                }

                attributeValue = ssoIntegrationMXBean.getTapEndpointUrl();
                Utils.log("current value of tapEndpointUrl=" + attributeValue);
                String oamHost =
                    (String)params.get("OAM_HOST");
                String oamPort =
                    (String)params.get("OAM_PORT");

                String tapEndpointUrl =
                    TAP_ENDPOINT_URL.replace("@oamhost", oamHost).replace("@oamport",
                                                                          oamPort);

                if (tapEndpointUrl != null) {
                    Utils.log("proposed value of tapEndpointUrl=" +
                              tapEndpointUrl);
                    // in verbose mode the proposed values are only reported, not applied
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setTapEndpointUrl(tapEndpointUrl);
                        // read back and display the new value
                        tapEndpointUrl = ssoIntegrationMXBean.getTapEndpointUrl();
                        Utils.log("new value of tapEndpointUrl=" +
                                  tapEndpointUrl);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getLoginIdAttribute();
                Utils.log("current value of loginIdAttribute=" +
                          attributeValue);
                String loginIdAttribute =
                    (String)params.get("SSOCONFIG_LOGONIDATTRIBUTE");
                if (loginIdAttribute != null) {
                    Utils.log("proposed value of loginIdAttribute=" +
                              loginIdAttribute);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setLoginIdAttribute(loginIdAttribute);
                        // read back and display the new value
                        loginIdAttribute = ssoIntegrationMXBean.getLoginIdAttribute();
                        Utils.log("new value of loginIdAttribute=" +
                                  loginIdAttribute);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getVersion();
                Utils.log("current value of version=" + attributeValue);
                String version =
                    (String)params.get("OAM_SERVER_VERSION");
                if (version != null) {
                    Utils.log("proposed value of version=" + version);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setVersion(version);
                        // read back and display the new value
                        version = ssoIntegrationMXBean.getVersion();
                        Utils.log("new value of version=" + version);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getAccessServerPort();
                Utils.log("current value of accessServerPort=" +
                          attributeValue);
                String accessServerPort =
                    (String)params.get("ACCESS_SERVER_PORT");
                if (accessServerPort != null) {
                    Utils.log("proposed value of accessServerPort=" +
                              accessServerPort);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setAccessServerPort(accessServerPort);
                        // read back and display the new value
                        accessServerPort = ssoIntegrationMXBean.getAccessServerPort();
                        Utils.log("new value of accessServerPort=" +
                                  accessServerPort);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getOamServerPort();
                Utils.log("current value of oamServerPort=" + attributeValue);
                // OAM_PORT feeds both the TAP URL built above and oamServerPort here.
                String oamServerPort =
                    (String)params.get("OAM_PORT");
                if (oamServerPort != null) {
                    Utils.log("proposed value of oamServerPort=" +
                              oamServerPort);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setOamServerPort(oamServerPort);
                        // read back and display the new value
                        oamServerPort = ssoIntegrationMXBean.getOamServerPort();
                        Utils.log("new value of oamServerPort=" +
                                  oamServerPort);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getAccessGateID();
                Utils.log("current value of accessGateID=" + attributeValue);
                String accessGateID =
                    (String)params.get("ACCESS_GATE_ID");
                if (accessGateID != null) {
                    Utils.log("proposed value of accessGateID=" + accessGateID);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setAccessGateID(accessGateID);
                        // read back and display the new value
                        accessGateID = ssoIntegrationMXBean.getAccessGateID();
                        Utils.log("new value of accessGateID=" +
                                  accessGateID);
                    }
                }

                
                // Unlike the other settings, this one is read and written as an Integer.
                Integer napVersionValue =
                    ssoIntegrationMXBean.getNapVersion();
                Utils.log("current value of napVersion=" + napVersionValue);
                
                if (params.get("NAP_VERSION") != null) {
                    // NAP_VERSION must be a decimal integer string. Otherwise the constructor
                    // throws NumberFormatException, and the outer handler logs it and exits.
                    Integer napVersion =
                        new Integer((String)params.get("NAP_VERSION"));
                    if (napVersion != null) {
                        Utils.log("proposed value of napVersion=" + napVersion);
                        if (!isVerbose()) {
                            ssoIntegrationMXBean.setNapVersion(napVersion);
                            // read back and display the new value
                            napVersion = ssoIntegrationMXBean.getNapVersion();
                            Utils.log("new value of napVersion=" +
                                      napVersion);
                        }
                    }
                }
                
                
                attributeValue = ssoIntegrationMXBean.getCookieDomain();
                Utils.log("current value of cookieDomain=" + attributeValue);
                String cookieDomain =
                    (String)params.get("COOKIE_DOMAIN");
                if (cookieDomain != null) {
                    Utils.log("proposed value of cookieDomain=" + cookieDomain);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setCookieDomain(cookieDomain);
                        // read back and display the new value
                        cookieDomain = ssoIntegrationMXBean.getCookieDomain();
                        Utils.log("new value of cookieDomain=" +
                                  cookieDomain);
                    }
                }

                attributeValue =
                        ssoIntegrationMXBean.getCookieExpiryInterval();
                Utils.log("current value of cookieExpiryInterval=" +
                          attributeValue);
                String cookieExpiryInterval =
                    (String)params.get("COOKIE_EXPIRY_INTERVAL");
                if (cookieExpiryInterval != null) {
                    Utils.log("proposed value of cookieExpiryInterval=" +
                              cookieExpiryInterval);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setCookieExpiryInterval(cookieExpiryInterval);
                        // read back and display the new value
                        cookieExpiryInterval = ssoIntegrationMXBean.getCookieExpiryInterval();
                        Utils.log("new value of cookieExpiryInterval=" +
                                  cookieExpiryInterval);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getTransferMode();
                Utils.log("current value of transferMode=" + attributeValue);
                String transferMode =
                    (String)params.get("OAM_TRANSFER_MODE");
                if (transferMode != null) {
                    Utils.log("proposed value of transferMode=" +
                              transferMode);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setTransferMode(transferMode);
                        // read back and display the new value
                        transferMode = ssoIntegrationMXBean.getTransferMode();
                        Utils.log("new value of transferMode=" +
                                  transferMode);
                    }
                }

                attributeValue = ssoIntegrationMXBean.getWebgateType();
                Utils.log("current value of webgateType=" + attributeValue);
                String webgateType =
                    (String)params.get("WEBGATE_TYPE");
                if (webgateType != null) {
                    Utils.log("proposed value of webgateType=" + webgateType);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setWebgateType(webgateType);
                        // read back and display the new value
                        webgateType = ssoIntegrationMXBean.getWebgateType();
                        Utils.log("new value of webgateType=" +
                                  webgateType);
                    }
                }

                // This setting has its own handler and exit code, while the other settings share
                // the outer handler. When verbose is off it is always written, even if
                // SSO_ENABLED_FLAG is absent.
                try {
                    // Defaults to true when SSO_ENABLED_FLAG is absent.
                    Boolean isSSOEnabled = Boolean.TRUE;
                    String ssoEnabled =
                        (String)params.get("SSO_ENABLED_FLAG");
                    Utils.log("proposed value of SSOEnabled=" + ssoEnabled);
                    if (ssoEnabled != null) {
                        // new Boolean(String) gives true only for "true" in any letter case; any
                        // other text, such as yes or 1, gives false.
                        isSSOEnabled = new Boolean(ssoEnabled);
                    }
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setSsoEnabled(isSSOEnabled);
                        Utils.log("new value of isSSOEnabled=" +
                                  isSSOEnabled);
                    }
                } catch (Exception ex) {
                    Utils.log("SSOIntegrationAutomationTool: exception while setting isSSOEnabled: " +
                        ex);
                    Utils.debug(ex);
                    Utils.log("System.exit: " +
                        Constants.ExitCode.EXCEPTION_WHILE_SETTING_ISSSOENABLED);
                    // System.exit does not return, so the remaining settings and the outer finally
                    // do not run on this path.
                    System.exit(Constants.ExitCode.EXCEPTION_WHILE_SETTING_ISSSOENABLED.getValue());
                }

                attributeValue = ssoIntegrationMXBean.getIntegrationMode();
                Utils.log("current value of integrationMode=" + attributeValue);
                String integrationMode =
                    (String)params.get("SSO_INTEGRATION_MODE");
                if (integrationMode != null) {
                    Utils.log("proposed value of integrationMode=" +
                              integrationMode);
                    if (!isVerbose()) {
                        ssoIntegrationMXBean.setIntegrationMode(integrationMode);
                        // read back and display the new value
                        integrationMode = ssoIntegrationMXBean.getIntegrationMode();
                        Utils.log("new value of integrationMode=" + integrationMode);
                    }
                }

            } else {
                Utils.log("SSOIntegrationAutomationTool: failed to get SSOIntegrationMXBean.");
            }
        } catch (Exception ex) {
            Utils.log("SSOIntegrationAutomationTool.configureSSOIntegration: exception: type: " +
                ex.getClass().getName() + " msg: " + ex.getMessage());
            Utils.debug(ex);

            Utils.log("System.exit: " +Constants.ExitCode.SSOINTEGRATION_CONFIGURATION_FAILED);
            // Exiting here also skips the finally block, so the connection opened by
            // connectToDomainRuntime is not closed by this method on that path.
            System.exit(Constants.ExitCode.SSOINTEGRATION_CONFIGURATION_FAILED.getValue());
        } finally {
            // Runs both on success and when the MXBean lookup returned null, pairing with
            // connectToDomainRuntime above.
            closeServerConnection();
        }

    }

    /**
     * Creates an OAM side partner for OIM TAP. The key of this partner needs to be seeded in the CSF map of OIM
     */
    private Key registerOIMAsTAPPartner() throws Exception {
        // This lookup opens and caches the OAM connection in oamDomainMBeanServer, which the
        // invoke below then reads directly.
        ObjectName oamWLSTMBean = getOAMWLSTMBean ();
        if(null != oamWLSTMBean) {
            Utils.log("Registering OIM as a TAP partner with OAM...");
            // The result is cast to java.security.Key; a null result is treated as a failed
            // registration and thrown to the caller.
            Key oimTapPartnerKey = (java.security.Key)oamDomainMBeanServer.invoke(oamWLSTMBean, REGISTER_TAP_PARTNER_OPERATION,
                                                new String[]{OIM_TAP_PARTNER_NAME, TAP_TOKEN_VERSION, null, null},
                                                new String[]{String.class.getName(), String.class.getName(),
                                                             String.class.getName(), String.class.getName()
                                                });
            if(oimTapPartnerKey == null) {
                throw new Exception ("Registration of OIM as TAP partner failed, Partner key is null");
            }
            Utils.log("Registering OIM as a TAP partner with OAM was successful!!");
            return oimTapPartnerKey;
        } else {
            Utils.log("Could not register OIM as a TAP partner. oamWlst MBean not found");
            Utils.log("System.exit: " + Constants.ExitCode.OAMWLSTBEAN_NOT_FOUND);
            System.exit(Constants.ExitCode.OAMWLSTBEAN_NOT_FOUND.getValue());
        }
        return null;
    }

    /**
     * Returns MBean ObjectName instance for OamWLST MBean
     * @return - ObjectName
     */
    private ObjectName getOAMWLSTMBeanObjectName() throws MalformedObjectNameException {
        return new ObjectName(OAM_WLST_MBEAN_QUERY_STR);
    }

    /**
     * Returns a MBean instance of OamWLST
     */
    private ObjectName getOAMWLSTMBean () throws Exception {
        Set<ObjectName> mbeanObjectNames = null;
        // Connects on first use. A null connection means host, port or user was missing from
        // params, and the run ends.
        MBeanServerConnection mbeanServer = getOAMDomainMBeanServerConnection();
        if (null != mbeanServer) {
            // The pattern already fixes the name key, so the loop normally returns the first
            // result. An empty result set falls through to return null, and each caller exits on
            // null.
            mbeanObjectNames = mbeanServer.queryNames(getOAMWLSTMBeanObjectName(), null);
            if(null != mbeanObjectNames) {
                for(ObjectName mbeanObjectName : mbeanObjectNames) {
                    if (mbeanObjectName.getKeyProperty("name") != null &&
                        mbeanObjectName.getKeyProperty("name").equalsIgnoreCase(OAM_WLST_MBEAN_NAME)) {
                        return mbeanObjectName;
                    }
                }
            } else {
                Utils.log("No matching MBean object found for specified query string");
                Utils.log("System.exit: " + Constants.ExitCode.OAMWLSTBEAN_NOT_FOUND);
                System.exit(Constants.ExitCode.OAMWLSTBEAN_NOT_FOUND.getValue());
            }
        } else {
            Utils.log("Could not establish connection with OAM domain mbean server");
            Utils.log("System.exit: " + Constants.ExitCode.OAM_DOMAIN_MBEAN_SERVER_CONNECTION_FAILED);
            System.exit(Constants.ExitCode.OAM_DOMAIN_MBEAN_SERVER_CONNECTION_FAILED.getValue());
        }
        return null;
    }

    /**
     * Opens the OAM domain connection once and caches it. Later calls return the cached connection
     * until closeOAMJMXConnector clears the field.
     */
    private MBeanServerConnection getOAMDomainMBeanServerConnection() throws Exception {
        if(null == oamDomainMBeanServer) {
            String host = null;
            String port = null;
            String user = null;
            String password = null;
            Utils.log("");
            Utils.log("Connecting to OAM Domain MBean Server... looking for OAM domain credentials.");
            // The OAM11G_WLS_ADMIN_* keys take precedence when OAM11G_WLS_ADMIN_HOST is non-empty;
            // otherwise the OAM_WLS* keys are used. Each branch first passes its password key to
            // handleInputPassword.
            if (params.get("OAM11G_WLS_ADMIN_HOST") != null && !((String)params.get("OAM11G_WLS_ADMIN_HOST")).isEmpty()) {
            	handleInputPassword(params, pwdFile, "OAM11G_WLS_ADMIN_PASSWD", "[OAM Domain] " +(String)params.get("OAM11G_WLS_ADMIN_USER"));
                host = (String)params.get("OAM11G_WLS_ADMIN_HOST");
                port = (String)params.get("OAM11G_WLS_ADMIN_PORT");
                user = (String)params.get("OAM11G_WLS_ADMIN_USER");
                password = (String)params.get("OAM11G_WLS_ADMIN_PASSWD");
            }
            else
            {
            	handleInputPassword(params, pwdFile, "OAM_WLSPASSWD", "[OAM Domain] " +(String)params.get("OAM_WLSADMIN"));
                host = (String)params.get("OAM_WLSHOST");
                port = (String)params.get("OAM_WLSPORT");
                user = (String)params.get("OAM_WLSADMIN");
                password = (String)params.get("OAM_WLSPASSWD");
            }

            // Missing host, port or user returns null without trying to connect. The password is
            // not checked here; a null password fails in getJMXConnectionProperties, and the catch
            // below then exits.
            if(null == host || "".equals(host) || null == port || "".equals(port) || null == user || "".equals(user)) {
                return null;
            }
            String jmxConnectionURL = getJMXConnectionURL(host, port);

            try {
                JMXServiceURL serviceURL = new JMXServiceURL(jmxConnectionURL);
                Hashtable<String, String> jmxConnectionProperties = getJMXConnectionProperties(user , password);
                // The connector is kept in a field so that closeOAMJMXConnector can close it
                // later.
                this.oamMBeanServerConnector = JMXConnectorFactory.connect(serviceURL, jmxConnectionProperties);
                this.oamDomainMBeanServer = oamMBeanServerConnector.getMBeanServerConnection();
            } catch (Exception exception) {
                Utils.log("Cannot get oam domain mbean server connection as : " + exception.toString());
                Utils.debug(exception);
                Utils.log("System.exit: " + Constants.ExitCode.CANNOT_GET_OAM_MBEAN_SERVER_CONNECTION);
                System.exit(Constants.ExitCode.CANNOT_GET_OAM_MBEAN_SERVER_CONNECTION.getValue());
            }
        }
        return this.oamDomainMBeanServer;
    }

    /**
     * OIM domain counterpart of getOAMDomainMBeanServerConnection. It reads the OIM_WLS* keys,
     * returns null when host, port or user is missing, and caches the connection in mBeanServer.
     */
    private MBeanServerConnection getMBeanServerConnection() throws Exception {
        String host = null;
        String port = null;
        String user = null;
        String password = null;
        if(null == mBeanServer) {
            Utils.log("");
            Utils.log("Connecting to OIM Domain MBean Server... looking for OIM domain credentials.");
            handleInputPassword(params, pwdFile, "OIM_WLSADMIN_PWD", "[OIM Domain] " +(String)params.get("OIM_WLSADMIN"));
            host = (String)params.get("OIM_WLSHOST");
            port = (String)params.get("OIM_WLSPORT");
            user = (String)params.get("OIM_WLSADMIN");
            password = (String)params.get("OIM_WLSADMIN_PWD");

            if(null == host || "".equals(host) || null == port || "".equals(port) || null == user || "".equals(user)) {
                return null;
            }
            String jmxConnectionURL = getJMXConnectionURL(host, port);

            try {
                JMXServiceURL serviceURL = new JMXServiceURL(jmxConnectionURL);
                Hashtable<String, String> jmxConnectionProperties = getJMXConnectionProperties(user , password);
                mBeanServerConnector = JMXConnectorFactory.connect(serviceURL,jmxConnectionProperties);
                mBeanServer = mBeanServerConnector.getMBeanServerConnection();
            } catch (Exception exception) {
                Utils.log("Cannot get mbean server connection as : " + exception.toString());
                Utils.debug(exception);
                Utils.log("System.exit: " + Constants.ExitCode.CANNOT_GET_MBEAN_SERVER_CONNECTION);
                System.exit(Constants.ExitCode.CANNOT_GET_MBEAN_SERVER_CONNECTION.getValue());
            }
        }

        return this.mBeanServer;
    }

    private String getJMXConnectionURL(String host, String port) {
        String jmxURL = null;
        jmxURL = JMX_CONNECTION_URL.replace("@host", host);
        jmxURL = jmxURL.replace("@port", port);
        Utils.log("JMX URL : " + jmxURL);
        return jmxURL;
    }

    /**
     * Builds the environment for JMXConnectorFactory.connect from three entries: the principal,
     * the credentials, and the provider package in which the t3 protocol provider is looked up.
     */
    private Hashtable<String, String> getJMXConnectionProperties (String user, String password) {
        Hashtable<String, String> jmxConnProperties = new Hashtable<String, String>();
        jmxConnProperties.put(Context.SECURITY_PRINCIPAL, user);
        // new String(password) throws NullPointerException when the password is null.
        jmxConnProperties.put(Context.SECURITY_CREDENTIALS, new String (password));
        jmxConnProperties.put(JMXConnectorServerFactory.PROTOCOL_PROVIDER_PACKAGES, "weblogic.management.remote");
        return jmxConnProperties;
    }

    /**
     * Like registerOIMAsTAPPartner, this relies on getOAMWLSTMBean having set
     * oamDomainMBeanServer. A null or empty URL is thrown as an error rather than returned.
     */
    private String retrieveOAMTAPEndpoint () throws Exception {
        String tapEndPointUrl = null;
        ObjectName oamWLSTMBean = getOAMWLSTMBean ();
        if(null != oamWLSTMBean) {
            Utils.log("Getting OAM/TAP Endpoint URL...");
            tapEndPointUrl = (String)oamDomainMBeanServer.invoke(oamWLSTMBean, DISPLAY_TAP_URL_OPERATION,
                                            new String[]{}, new String[]{});
            if(tapEndPointUrl != null && !tapEndPointUrl.isEmpty()) {
                Utils.log("Getting OAM/TAP Endpoint URL was successful!!");
                return tapEndPointUrl;
            } else {
                throw new Exception ("Invalid TAP Endpoint URL!!");
            }
        } else {
            Utils.log("System.exit: " + Constants.ExitCode.OAMWLST_MBEAN_NOT_FOUND);
            System.exit(Constants.ExitCode.OAMWLST_MBEAN_NOT_FOUND.getValue());
        }
        return tapEndPointUrl;
    }

    /**
     * Nulling the field makes getOAMDomainMBeanServerConnection reconnect on its next call.
     */
    private void closeOAMJMXConnector() {
        closeJMXConnector(oamMBeanServerConnector);
        this.oamDomainMBeanServer = null;
    }

    private void closeOIMJMXConnector() {
        closeJMXConnector(mBeanServerConnector);
        this.mBeanServer = null;
    }

    /**
     * Close failures are logged and not thrown, because the connector may already be closed.
     */
    private void closeJMXConnector(JMXConnector connector) {
        try {
            connector.close();
            Utils.log("MBean server connection closed sucessfully");
        } catch (IOException e) {
            Utils.log("Error closing mbean server connection: " + connector + ". It might already be closed");
            Utils.debug(e);
        }
        connector = null;
    }

    private ObjectName getJPSCredStoreMbeanObject(MBeanServerConnection mbeanServer) throws Exception {
        return new ObjectName(JPS_CRED_STORE_MBEAN);
    }

    /**
     * Writes into the OIM domain, not the OAM one. The key is wrapped as a generic credential and
     * passed to resetCredential on map oim, under the entry OIM_TAP_PARTNER_KEY.
     */
    private void seedTAPPartnerKeyToCredStore(Key tapPartnerKey) throws Exception {
        // Opens the OIM connection on first use; a null result means OIM host, port or user was
        // missing, and the else branch exits.
        MBeanServerConnection mbeanServer = getMBeanServerConnection();
        if(null != mbeanServer) {
            mbeanServer.invoke(getJPSCredStoreMbeanObject(mbeanServer),
                               RESET_CRED_OPERATION,
                               new Object[]{OIM_CRED_MAP_NAME, OIM_TAP_PARTNER_KEY,
                                            CredentialFactory.newGenericCredential(tapPartnerKey)
                               },
                               new String[]{String.class.getName(), String.class.getName(),
                                            Credential.class.getName()
                               });
            Utils.log("Seeded OIM TAP partner key into Credential store successfully...");
        } else {
            Utils.log("System.exit: " + Constants.ExitCode.CANNOT_GET_MBEAN_SERVER_CONNECTION);
            System.exit(Constants.ExitCode.CANNOT_GET_MBEAN_SERVER_CONNECTION.getValue());
        }
    }

    /**
     * seedResourcePoliciesInOAM later copies params, so these two entries reach ResourceSeedMgr.
     * Any OAM_SERVER_VERSION from the config file is overwritten with 11g.
     */
    private void addTAPArtifactValuesToIntgAttributes(String tapEndPointUrl) {
        params.put("TAP_ENDPOINT_URL", tapEndPointUrl);
        params.put("OAM_SERVER_VERSION", OAM_11g);
    }

    /**
     * Prepares the trust store and admin password entries in params, then hands a String-only copy
     * of params to ResourceSeedMgr.
     */
    private void seedResourcePoliciesInOAM() throws Exception {

        Utils.log("");
        Utils.log("Seeding OIM Resource Policies into OAM");
        String oamTrustStoreLoc = (String)params.get("OIM_TRUST_LOC");
        String oamTrustType = (String)params.get("OIM_TRUST_TYPE");
        String oamTrustpwd = (String)params.get("OIM_TRUST_PWD");
        // The trust store type and password are defaulted or prompted for only when a trust store
        // location is given; the type then defaults to JKS.
        if (null != oamTrustStoreLoc && !(oamTrustStoreLoc.trim().isEmpty())) {
            if (null == oamTrustType || oamTrustType.trim().isEmpty()){
                params.put("OIM_TRUST_TYPE", "JKS");
            }

            if(null == oamTrustpwd || oamTrustpwd.trim().isEmpty()) {
                handleInputPassword(params, pwdFile, "OIM_TRUST_PWD", "OIM Trust Store password", true);
            }
        }
        handleInputPassword(params, pwdFile, "IDSTORE_OAMADMINUSER_PWD", (String)params.get("IDSTORE_OAMADMINUSER"));
        Map<String,String> requiredInputParams = new HashMap<String,String>();
        // Every param value must be a String, because any other type makes this cast throw
        // ClassCastException. The copy is taken after the prompts above, so it includes whatever
        // they stored.
        params.forEach((k,v)->requiredInputParams.put(k, (String)v));
        ResourceSeedMgr.getResourceSeedMgr(requiredInputParams).seedResourcesInOAM();
        Utils.log("Resources Seeded!!");
    }

    /**
     * Uses the inherited connection set up by connectToDomainRuntime, not mBeanServer. A null or
     * empty map name or credential map is logged and ignored.
     */
    public void seedCredentials(String mapName,Map<String,Credential> creds) {

        if (null==mapName || "".equals(mapName) || null==creds || creds.isEmpty()) {
            Utils.log("Invalid map name or invalid credentials passed");
            return;
        }

        try {
            connectToDomainRuntime(params, false);
            // A failure on any key exits at once; keys seeded before it are not rolled back.
            for (String key : creds.keySet()) {
                Utils.log("Seeding credential :"+key);
                connection.invoke(new ObjectName(JPS_CRED_STORE_MBEAN),RESET_CRED_OPERATION,new Object[] {
                        mapName, key, creds.get(key) } ,
                        new String[]{String.class.getName(),String.class.getName(),Credential.class.getName()});
            }
        } catch(Exception exception) {
            Utils.log("Could not seed credentials as " + exception.getMessage());
            Utils.debug(exception);
            Utils.log("System.exit: " + Constants.ExitCode.CANNOT_SEED_CREDENTIALS);
            System.exit(Constants.ExitCode.CANNOT_SEED_CREDENTIALS.getValue());
        }
    }

    protected Credential toCredential(String key, char[] value) throws Exception {
        Credential cred = CredentialFactory.newPasswordCredential(key, value);
        return cred;
    }

    /**
     * Updates the required (initial) credentials into CSF
     */
    public void updateAllCredentials() {
        // A null mode is not OPEN, so it also requires the keystore password and the passphrase.
        String mode = (String)params.get("OAM_TRANSFER_MODE");
        Map<String, Credential> creds = new HashMap<String, Credential>();
        try {
            // A missing password param makes toCharArray throw NullPointerException, and the catch
            // below then exits.
            Credential accessGateCred =
                toCredential("SSOAccessKey", ((String)params.get("ACCESS_GATE_PWD")).toCharArray());
            creds.put("SSOAccessKey", accessGateCred);

            if (!TransferMode.OPEN.toString().equalsIgnoreCase(mode)) {
                Credential keystoreCred =
                    toCredential("SSOKeystoreKey", ((String)params.get("SSO_KEYSTORE_JKS_PASSWORD")).toCharArray());
                creds.put("SSOKeystoreKey", keystoreCred);

                Credential globalPPCred =
                    toCredential("SSOGlobalPP", ((String)params.get("SSO_GLOBAL_PASSPHRASE")).toCharArray());
                creds.put("SSOGlobalPP", globalPPCred);
            }

            Credential oamAdminPwd =
                toCredential("OAMAdminPassword", ((String)params.get("IDSTORE_OAMADMINUSER_PWD")).toCharArray());
            creds.put("OAMAdminPassword", oamAdminPwd);

            // seedCredentials handles its own failures and exits with its own code, so they do not
            // reach the catch below.
            seedCredentials(OIM_CRED_MAP_NAME, creds);
        } catch (Exception exception) {
            Utils.log("Cannot update the credentials in CSF:" + exception.toString());
            Utils.debug(exception);
            Utils.log("System.exit: " + Constants.ExitCode.CANNOT_UPDATE_CREDENTIALS_IN_CSF);
            System.exit(Constants.ExitCode.CANNOT_UPDATE_CREDENTIALS_IN_CSF.getValue());
        }

    }

    /**
     * Takes the values of the OAM passwords from the input response file and
     * seeds them in CSF using updateAllCredentials() which uses the JPS Credential Store MBean
     */
    public void seedOAMPasswords() throws Exception {
        Utils.log("");
        Utils.log("Seeding OAM passwords in CSF");

        String mode = (String)params.get("OAM_TRANSFER_MODE");

        // The prompts must run before updateAllCredentials, which reads the same keys from params
        // and applies the same OPEN check to decide which keys are needed.
        handleInputPassword(params, pwdFile, "ACCESS_GATE_PWD", "Access Gate '"+ (String)params.get("ACCESS_GATE_ID") +"'");
        if (!TransferMode.OPEN.toString().equalsIgnoreCase(mode)) {
            handleInputPassword(params, pwdFile, "SSO_KEYSTORE_JKS_PASSWORD", "Keystore Password");
            handleInputPassword(params, pwdFile, "SSO_GLOBAL_PASSPHRASE", "Global Passphrase");
        }
        handleInputPassword(params, pwdFile, "IDSTORE_OAMADMINUSER_PWD", (String)params.get("IDSTORE_OAMADMINUSER"));
        updateAllCredentials();
    }

    /**
     * Runs three steps in order: TAP registration and key seeding, password seeding, then
     * resource-policy seeding. Only the first step exits on failure; failures in the later two are
     * logged and the method returns normally.
     */
    public void configureOAM() throws Exception {
        // verify OAM version and bail out if needed
        Utils.log("");
        String oamVersion = (String)params.get("OAM_SERVER_VERSION");
        // A null version, or any value other than 10g, goes on to the TAP steps.
        if(oamVersion != null && OAM_10g.equalsIgnoreCase(oamVersion)) {
            Utils.log("System.exit: " + Constants.ExitCode.UNSUPPORTED_OAM_VERSION);
            System.exit(Constants.ExitCode.UNSUPPORTED_OAM_VERSION.getValue());
        } else {
            try {
                // Registration and endpoint lookup must both succeed before anything is seeded;
                // any exception here ends the run.
                Key oimTapPartnerKey = registerOIMAsTAPPartner();
                String tapEndPointUrl = retrieveOAMTAPEndpoint();
                // The OAM connection is closed once both OamWLST calls are done; the next step
                // uses the OIM domain connection instead.
                closeOAMJMXConnector();
                seedTAPPartnerKeyToCredStore(oimTapPartnerKey);
                addTAPArtifactValuesToIntgAttributes(tapEndPointUrl);
            } catch (Exception e) {
                Utils.log("Cannot seed the OIM TAP partner key: " + e.toString());
                Utils.debug(e);
                Utils.log("System.exit: " + Constants.ExitCode.SSOINTEGRATION_CONFIGURATION_FAILED);
                System.exit(Constants.ExitCode.SSOINTEGRATION_CONFIGURATION_FAILED.getValue());
            }
        }

        // Password seeding runs once the TAP steps above have succeeded; its failures are only
        // sent to debug output.
        try {
            seedOAMPasswords();
        } catch (Exception e) {
            Utils.debug(e);
        }

        try {
            // Resource seeding runs even if password seeding failed, since that failure was only
            // logged.
            seedResourcePoliciesInOAM();
        } catch (Exception e) {
            Utils.debug(e);
            Utils.log("----------------------------------------------------");
            Utils.log("If the user authorization failed, retry this step after restarting OAM domain.");
            Utils.log("----------------------------------------------------");
        }
    }

    /**
     * The switch has only a default branch, so every command runs the same sequence.
     */
    private void processCommand(Command command) throws Exception {
        switch (command) {
        default: {
                // The config path is oracleHome + SSOINTG_CONFIG_PATH + separator +
                // configureSSOIntegration.config. This load sits outside any try, so its failure
                // propagates to main.
                automationPropertiesFile =
                        oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator + "configureSSOIntegration.config";

                Utils.log("SSOIntegrationAutomationTool::installPropertyFile: " + automationPropertiesFile);

                params = getPropertiesForCommand(SSOIntegrationConstants.ConfigureSSOIntegration.class, automationPropertiesFile);
                dirType = (String)params.get("IDSTORE_DIRECTORYTYPE");


                try {
                    automationPropertiesFile =
                            oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator + "configureSSOIntegration.config";

                    Utils.log("SSOIntegrationAutomationTool::installPropertyFile: " + automationPropertiesFile);

                    // From here on, failures in configureSSOIntegration, including one from
                    // connectToDomainRuntime, are only sent to debug output, and configureOAM
                    // still runs.
                    params = getPropertiesForCommand(SSOIntegrationConstants.ConfigureSSOIntegration.class, automationPropertiesFile);
                    dirType = (String)params.get("IDSTORE_DIRECTORYTYPE");
                    configureSSOIntegration();
                } catch (Exception e) {
                    Utils.debug(e);
                }

                try {
                    // Only IOException is caught here; any other exception propagates to main,
                    // which logs it.
                    configureOAM();
                }
                catch (IOException e) {
                    Utils.debug(e);
                }

                Utils.log("END configureSSOIntegration");
            break;
        }
        }
    }

    public static void main(String[] args) {
        try {
            SSOIntegrationAutomationTool tool = new SSOIntegrationAutomationTool();

            // parseCmdLine is inherited; the Command it returns is passed to processCommand.
            Command cmd = tool.parseCmdLine(args);

            tool.processCommand(cmd);
        } catch (Exception e) {
            // An exception that reaches here is logged with toString, and main then returns
            // without calling System.exit.
            Utils.log(e.toString());
        }
    }
}
