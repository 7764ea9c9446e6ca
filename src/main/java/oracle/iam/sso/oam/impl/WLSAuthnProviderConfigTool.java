/*
 * Configures WebLogic security for single sign-on in two phases over an MBean server connection.
 * First it builds login/logout URL, auth-level and service-property maps, passes them to the
 * JpsConfig MBean's configureSSO operation, and persists them. Then it reconnects, opens an edit
 * session and rebuilds the default realm's authentication providers: it reads the existing
 * providers into a class-to-name map, recreates OAMIDAsserter, OIMSignatureAuthenticator and a
 * directory authenticator chosen by dirType, removes OIMAuthenticationProvider, and reorders the
 * realm's provider list. main reaches this through processCommand, which loads the properties and
 * sets dirType first; in verbose mode the edits are undone instead of activated.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;
import javax.management.openmbean.CompositeData;

import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.api.Constants;
import oracle.security.jps.mas.mgmt.jmx.config.PortableMap;

/*
Used to Configure Weblogic authentication provider to work with IDM SSO.
*/
public class WLSAuthnProviderConfigTool extends OIMIntegrationAutomationTool {
    enum WEBGATE_VERSION{
        WEBGATE_10G,
        WEBGATE_11G,
        JAVA_WEBGATE,
    }

    /**
     * Name and class of WebLogic's built-in authenticator and identity asserter;
     * reorderAuthenticators looks up DEFAULT_AUTHN_CLASS_IMPL and DEFAULT_IDENTITY_ASSERTER in
     * weblogicSecurityProviderMap to place those two providers after the ones this tool creates.
     */
    private static final String DEFAULT_AUTHN_NAME = "DefaultAuthenticator";
    private static final String DEFAULT_AUTHN_CLASS_IMPL = "weblogic.security.providers.authentication.DefaultAuthenticationProviderImpl";

    private static final String DEFAULT_IDENTITY_ASSERTER = "weblogic.security.providers.authentication.DefaultIdentityAsserterProviderImpl";
    /**
     * Single implementation class that createProviderImplMapping assigns to every directory
     * authenticator class, so an existing provider of any of those directory types counts as the
     * same implementation.
     */
    private static final String LDAP_AUTHN_CLASS_IMPL =
            "weblogic.security.providers.authentication.LDAPAuthenticationProviderImpl";


    private static final String OIM_AUTHN_NAME = "OIMAuthenticationProvider";
    private static final String OIM_AUTHN_CLASS_IMPL = "oracle.iam.platform.auth.providers.wls.OIMAuthenticationProvider";

    private static final String OAM_ID_ASSERTER_NAME = "OAMIDAsserter";
    /**
     * OAM_ID_ASSERTER_CLASS is the class passed to createAuthenticationProvider;
     * OAM_ASSERTER_CLASS_IMPL is the implementation it maps to when checking for an existing
     * provider to replace.
     */
    private static final String OAM_ID_ASSERTER_CLASS = "oracle.security.wls.oam.providers.asserter.OAMIdentityAsserter";
    private static final String OAM_ASSERTER_CLASS_IMPL =
            "oracle.security.wls.oam.providers.asserter.OAMIdentityAssertionProviderImpl";

    private static final String OIM_SIGN_AUTHN_NAME = "OIMSignatureAuthenticator";
    /**
     * Same pairing as the asserter: the first class creates the provider and the second is the key
     * used to find an existing provider of the same implementation.
     */
    private static final String OIM_SIGN_AUTH_CLASS = "oracle.iam.platform.auth.providers.wls.OIMSignatureAuthenticator";
    private static final String OIM_SIGN_AUTH_CLASS_IMPL = "oracle.iam.platform.auth.providers.wls.OIMSignatureAuthProvider";

    /**
     * Set by setLDAPAuthnInfo from dirType. reorderAuthenticators and
     * isProviderExplicitlyConfigured read both fields, so they hold values only after
     * createLDAPAuthenticator has run.
     */
    private String LDAP_AUTHN_NAME = null;
    private String LDAP_AUTHN_CLASS = null;
    /**
     * Directory authenticator classes; getLdapAuthnProviderClassName picks one from dirType, and
     * each is mapped to LDAP_AUTHN_CLASS_IMPL.
     */
    private static final String OID_AUTHN_CLASS = "weblogic.security.providers.authentication.OracleInternetDirectoryAuthenticator";
    private static final String OVD_AUTHN_CLASS = "weblogic.security.providers.authentication.OracleVirtualDirectoryAuthenticator";
    private static final String AD_AUTHN_CLASS = "weblogic.security.providers.authentication.ActiveDirectoryAuthenticator";
    private static final String IPLANET_AUTHN_CLASS = "weblogic.security.providers.authentication.IPlanetAuthenticator";
    private static final String NOVELL_AUTHN_CLASS = "weblogic.security.providers.authentication.NovellAuthenticator";
    private static final String OPEN_LDAP_AUTHN_CLASS = "weblogic.security.providers.authentication.OpenLDAPAuthenticator";
    private static final String OUD_AUTHN_CLASS = "weblogic.security.providers.authentication.OracleUnifiedDirectoryAuthenticator";

    /**
     * Prefixes that combine with ANONYMOUS, BASIC_AUTH and FORM_AUTH into JPS SSO keys. For
     * example, LOGIN_URL_PREFIX + BASIC_AUTH gives "login.url.BASIC" and AUTH_LEVEL_PREFIX +
     * FORM_AUTH gives "type-level:FORM".
     */
    private static String AUTH_LEVEL_PREFIX = "type-level:";
    private static String ANONYMOUS = "ANONYMOUS";
    private static String LOGIN_URL_PREFIX = "login.url.";
    private static String AUTO_LOGIN_URL_PROP = "autologin.url";
    private static String LOGOUT_URL_PROP = "logout.url";
    private static String BASIC_AUTH = "BASIC";
    private static String FORM_AUTH = "FORM";
    /**
     * All three login URL keys point to loginURL; the ${app.context} placeholder is passed through
     * unchanged.
     */
    private static final String loginURL = "/${app.context}/adfAuthentication";
    private static final String logoutURL = "/oamsso/logout.html";
    private static final String autoLoginURL = "/obrar.cgi";

    /**
     * Attribute of the asserter MBean that holds the token types it accepts, read and written as a
     * String array.
     */
    private static final String OAM_ID_ASSERTER_ACTIVE_TYPES = "ActiveTypes";

    /**
     * Constant names are used via name() as the literal ActiveTypes strings, so renaming a
     * constant changes the value written to the server.
     */
    enum OAM_ID_ASSERTER_SUPPORTED_TOKENS{
        ObSSOCookie,
        OAM_REMOTE_USER,
    }

    /**
     * Maps a provider class name to its provider name. Entries read from the server are keyed by
     * the ProviderClassName attribute, while createAuthnProvider adds entries keyed by the class
     * it was given, so both kinds of key can coexist. The map is never cleared, only added to,
     * overwritten or trimmed.
     */
    private Map<String, String> weblogicSecurityProviderMap = new HashMap<>();
    /**
     * Maps the class given to createAuthnProvider to the implementation class used as a key in
     * weblogicSecurityProviderMap; filled by createProviderImplMapping.
     */
    private Map<String, String> weblogicSecurityProviderImplMap = new HashMap<>();

    /**
     * MBeans for the edit configuration manager, the domain security configuration and its default
     * realm. configureWLSAuthnProviders sets them before any helper runs, and every helper that
     * touches the realm depends on defaultRealm.
     */
    private ObjectName cfgMgr;
    private ObjectName securityCfg;
    private ObjectName defaultRealm;

    public void execute(Map<String, Object> params) throws ExecutionFailedException {
    }

    /**
     * Writes the JPS SSO settings, then performs all realm changes in one edit session. Success
     * ends in save and activate, or in undo when verbose. Any exception in the try block is logged
     * and ends the JVM with CONFIGURE_WLS_AUTH_PROVIDERS_FAILED instead of propagating.
     */
    public void configureWLSAuthnProviders(Map<String, Object> params) throws Exception {

        if(isVerbose()) {
            Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: BEGIN params:");
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Never write password values to the log
                Object shownValue = String.valueOf(entry.getKey()).toUpperCase().contains("PWD") ? "********" : entry.getValue();
                // For example, the key IDSTORE_BINDDN_PWD contains "PWD" once upper-cased, so its
                // value is logged as asterisks; any other key is logged with its value as is.
                Utils.log("    " + entry.getKey() + ": " + shownValue);
            }
            Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: END params");
        }

        try {
            // This first connection, opened with the flag false, is used only for the JpsConfig
            // operations and is closed before the realm work reconnects with the flag true.
            connectToDomainRuntime(params, false);

            // Configure Weblogic SSO Piece
            Map<String, String> authURI = new HashMap<>();
            // Anonymous, BASIC and FORM logins all use the same login URL, while logout and
            // auto-login each get their own path.
            authURI.put(LOGIN_URL_PREFIX + ANONYMOUS, loginURL);
            authURI.put(LOGIN_URL_PREFIX + BASIC_AUTH, loginURL);
            authURI.put(LOGIN_URL_PREFIX + FORM_AUTH, loginURL);
            authURI.put(LOGOUT_URL_PROP, logoutURL);
            authURI.put(AUTO_LOGIN_URL_PROP, autoLoginURL);

            Map<String, String> authLevel = new HashMap<>();
            // Levels rise from anonymous 0 through BASIC 1 to FORM 2, and default.auth.level below
            // is also 2, which matches FORM.
            authLevel.put(AUTH_LEVEL_PREFIX + ANONYMOUS, "0");
            authLevel.put(AUTH_LEVEL_PREFIX + BASIC_AUTH, "1");
            authLevel.put(AUTH_LEVEL_PREFIX + FORM_AUTH, "2");

            Map<String, String> serviceProps = new HashMap<>();
            serviceProps.put("sso.provider.class", "oracle.security.wls.oam.providers.sso.OAMSSOServiceProviderImpl");
            serviceProps.put("default.auth.level", "2");
            serviceProps.put("token.type", "OAMSSOToken");
            serviceProps.put("token.provider.class", "oracle.security.jps.wls.internal.sso.WlsTokenProvider");

            ObjectName jpsConfig = new ObjectName("com.oracle.jps:type=JpsConfig");
            // The first String argument is passed as null and the three maps are converted to
            // CompositeData, in the order required by the signature array that follows.
            Object[] operationParams = new Object[]{null, getCompositeData(authURI), getCompositeData(authLevel), getCompositeData(serviceProps)};
            String[] operationSignature = new String[]{"java.lang.String", "javax.management.openmbean.CompositeData",
                    "javax.management.openmbean.CompositeData", "javax.management.openmbean.CompositeData"};
            StringBuilder sb = new StringBuilder("Configure SSO logout for OIG with following configuration:").append("\n");
            sb.append("authURI").append(" = ").append(authURI).append("\n");
            sb.append("authLevel").append(" = ").append(authLevel).append("\n");
            sb.append("serviceProps").append(" = ").append(serviceProps);
            Utils.log(sb);
            connection.invoke(jpsConfig, "configureSSO", operationParams, operationSignature);
            // persist runs only after configureSSO returns; if configureSSO throws, nothing is
            // persisted and the outer catch exits the process.
            connection.invoke(jpsConfig, "persist", new Object[]{}, new String[]{});
            closeServerConnection();


            //Now the Actual Weblogic Configuration
            connectToDomainRuntime(params, true);

            // The EditService MBean supplies both the ConfigurationManager, used for startEdit,
            // save, activate and undo, and the DomainConfiguration from which the realm is
            // reached.
            ObjectName service = new
                    ObjectName(
                    "com.bea:Name=EditService,Type=weblogic.management.mbeanservers.edit.EditServiceMBean");
            this.cfgMgr = (ObjectName)connection.getAttribute(service, "ConfigurationManager");
            ObjectName domainCfg = (ObjectName)connection.getAttribute(service, "DomainConfiguration");

            Utils.log("Starting edit session");

            // startEdit is called with a 60000 ms wait for the lock and a 120000 ms edit timeout.
            // A null result is treated as failure to obtain the lock, and the resulting exception
            // leads to the exit path in the catch below.
            ObjectName editSession = (ObjectName)connection.invoke(this.cfgMgr, "startEdit", new Object[] { new Integer(60000), new Integer(120000) }, new String[] { "java.lang.Integer", "java.lang.Integer" });

            if (editSession == null)
                throw new IllegalStateException("Lock cannot obtained. Server is already in an edit session");

            Utils.log("Edit session started");

            // securityCfg and defaultRealm must be set before createProviderImplMapping and the
            // create and remove helpers run, because all of them invoke operations on
            // defaultRealm.
            this.securityCfg = (ObjectName)connection.getAttribute(domainCfg, "SecurityConfiguration");
            this.defaultRealm = (ObjectName)connection.getAttribute(this.securityCfg, "DefaultRealm");

            Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: defaultRealm: "+defaultRealm.toString());

            Utils.log("Connected to security realm.");

            // Create the mapping from provider class to implementation class. This is important for createAuthnProvider
            createProviderImplMapping();

            // The map is read before any creation so that createAuthnProvider can detect and
            // replace existing providers with the same implementation.
            initializeSecurityProviderMap();
            // Order matters: the three creations fill the map entries that reorderAuthenticators
            // needs. The OIMAuthenticationProvider removal then rereads the map from the server
            // before reordering.
            createOAMIDAsserter();
            createOIMSignatureAuthenticator();
            createLDAPAuthenticator(params);
            // Removes any provider named OIMAuthenticationProvider; if none exists,
            // removeAuthenticationProvider only logs and returns.
            removeAuthenticationProvider(OIM_AUTHN_NAME, OIM_AUTHN_CLASS_IMPL);
            reorderAuthenticators();

            // Verbose mode runs every step against a live edit session but discards it with undo,
            // so nothing is activated.
            if(!isVerbose()) {
                Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: saving changes because isVerbose==false");
                saveChanges();
            }
            else
            {
                Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: NOT saving changes because isVerbose==true");
                rollbackChanges();
            }
        }
        catch (Exception ex)
        {
            Utils.log("configureWLSAuthnProviders: exception: type: "+ex.getClass().getName()+" msg: " + ex.getMessage());
            Utils.debug(ex);
            Utils.log("System.exit: "+Constants.ExitCode.CONFIGURE_WLS_AUTH_PROVIDERS_FAILED);
            // The process terminates here with the tool's exit code, so callers never see the
            // exception.
            System.exit(Constants.ExitCode.CONFIGURE_WLS_AUTH_PROVIDERS_FAILED.getValue());
        }
        finally
        {
            closeServerConnection();
        }
    }

    /**
     * Wraps the string map in a PortableMap and converts it to the CompositeData type required by
     * the configureSSO signature.
     */
    private CompositeData getCompositeData(Map<String, String> jpsConfigParams) throws Exception{
        PortableMap portableMap = new PortableMap(jpsConfigParams);
        return portableMap.toCompositeData(null);
    }

    private void initializeSecurityProviderMap()
    {
        // The no-argument form logs; removeAuthenticationProvider uses the quiet form when it
        // refreshes the map after a deletion.
        initializeSecurityProviderMap(false);
    }


    /**
     * Reads every provider in the default realm and records each non-empty class name against its
     * name. Existing entries are overwritten or added but not cleared. Two providers sharing a
     * class keep only the name read last, for example two LDAP-class providers named A then B
     * leave only B.
     */
    private void initializeSecurityProviderMap(boolean doNotLog)
    {
        if(!doNotLog)
            Utils.log("WLSAuthnProviderConfigTool.initializeSecurityProviderMap: BEGIN...");

        ObjectName[] providersInWeblogic=null;
        try {

            // Each provider costs two further attribute reads below, so a failure on any one of
            // them abandons the whole read.
            providersInWeblogic=(ObjectName[])connection.getAttribute(defaultRealm, "AuthenticationProviders");
            StringBuilder sb=new StringBuilder("Found the following authenticators:").append("\n");
            for (ObjectName providerInWeblogic : providersInWeblogic) {
                Object providerClassName=connection.getAttribute(providerInWeblogic, "ProviderClassName");
                Object providerName=connection.getAttribute(providerInWeblogic, "Name");
                // Providers with a null or empty class or name are skipped, so they cannot match
                // any lookup later.
                if (null != providerClassName && !"".equals(providerClassName)
                        && null != providerName && !"".equals(providerName)) {
                    sb.append("\tClass=").append(providerClassName).append(" ==> Name=").
                            append(providerName).append("\n");
                    weblogicSecurityProviderMap.put(providerClassName.toString(),providerName.toString());
                }
            }
            if(!doNotLog)
                Utils.log(sb);

        } catch (Exception e) {
            Utils.log("Error reading authenticator configuration " + e.toString());
            Utils.debug(e);
            Utils.log("System.exit: "+Constants.ExitCode.FAILED_TO_GET_AUTH_PROVIDER_ATTRIBUTES);
            // A read failure ends the JVM with FAILED_TO_GET_AUTH_PROVIDER_ATTRIBUTES instead of
            // throwing to the caller.
            System.exit(Constants.ExitCode.FAILED_TO_GET_AUTH_PROVIDER_ATTRIBUTES.getValue());
        }

        if(!doNotLog)
            Utils.log("WLSAuthnProviderConfigTool.initializeSecurityProviderMap: END");
    }


    /*A map of provider class to its implementation class. Needed when we access the weblogic MBean*/
    private void createProviderImplMapping()
    {
        weblogicSecurityProviderImplMap.put(OIM_SIGN_AUTH_CLASS, OIM_SIGN_AUTH_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(OAM_ID_ASSERTER_CLASS, OAM_ASSERTER_CLASS_IMPL);

        // Every supported directory type shares the LDAP implementation, so replacing one
        // directory authenticator removes any existing provider of that shared implementation.
        weblogicSecurityProviderImplMap.put(OID_AUTHN_CLASS, LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(OVD_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(AD_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(IPLANET_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(NOVELL_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(OPEN_LDAP_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
        weblogicSecurityProviderImplMap.put(OUD_AUTHN_CLASS,LDAP_AUTHN_CLASS_IMPL);
    }


    /**
     * Removes every existing provider whose implementation matches the one mapped from
     * providerClassName, then creates the new provider and records it in the map under
     * providerClassName. For example, OAM_ID_ASSERTER_CLASS maps to OAM_ASSERTER_CLASS_IMPL, so an
     * old asserter of that implementation under any name is destroyed first.
     */
    private void createAuthnProvider(String providerName, String providerClassName) throws Exception
    {
        Utils.log("WLSAuthnProviderConfigTool.createAuthnProvider: Class="+providerClassName+" Name="+providerName);
        // A class missing from the impl mapping gives null, which matches no key read from the
        // server, so no existing provider is removed.
        String providerClassImpl = weblogicSecurityProviderImplMap.get(providerClassName);

        // A while rather than an if: each removal drops the key and then rereads the server, which
        // puts the key back if another provider still has that implementation. The loop therefore
        // runs once per such provider and stops when none remain.
        while(weblogicSecurityProviderMap.containsKey(providerClassImpl)){
            Utils.log(weblogicSecurityProviderMap.get(providerClassImpl) +" implementation already exists ("+providerClassImpl+"). Deleting and recreating");
            removeAuthenticationProvider(weblogicSecurityProviderMap.get(providerClassImpl), providerClassImpl);
        }

        /*Create a new provider*/
        connection.invoke(defaultRealm, "createAuthenticationProvider",
                new String[] { providerName, providerClassName },
                new String[] { "java.lang.String", "java.lang.String" });


        // The key here is the class passed in, not its implementation; reorderAuthenticators looks
        // the provider name up by this same class.
        weblogicSecurityProviderMap.put(providerClassName,providerName);
    }

    /*
    Create the OAM ID asserter.
     */
    private void createOAMIDAsserter() throws Exception
    {
        /*Create OAMIDAsserter, replacing any provider with the same implementation*/
        createAuthnProvider(OAM_ID_ASSERTER_NAME, OAM_ID_ASSERTER_CLASS);

        /*set the control level for OAMIDAsserter to REQUIRED*/
        ObjectName oamIDAsserter = (ObjectName)connection.invoke(defaultRealm, "lookupAuthenticationProvider",
                new String[] { OAM_ID_ASSERTER_NAME },
                new String[] { "java.lang.String" });
        // The asserter is set to REQUIRED, unlike OIMSignatureAuthenticator and the directory
        // authenticator, which are set to SUFFICIENT.
        Attribute providerClassNameAttribute = new Attribute("ControlFlag", "REQUIRED");
        connection.setAttribute(oamIDAsserter, providerClassNameAttribute);

        // Set when OAM_REMOTE_USER is already among the active types, matched case-insensitively,
        // so the attribute is rewritten only when that type is missing.
        boolean done = false;

        /*Since multiple versions of webgate are now supported. We need to add additional activetypes for 11g webgate.
        The default values for Active Type is ObSSOCookie which is to support only 10g webgates.
        Now we need to add 11g webgate configuration aka tokens*/
        String[] activeTypes = (String [])connection.getAttribute(oamIDAsserter, OAM_ID_ASSERTER_ACTIVE_TYPES);
        for(String activeType: activeTypes)
        {
            /*Check if the additional activetypes required for supporting webgate 11g is already present*/
            if(activeType.equalsIgnoreCase(OAM_ID_ASSERTER_SUPPORTED_TOKENS.OAM_REMOTE_USER.name()))
            {
                Utils.log("OAMIDAsserter is already configured to support 11g webgate");
                done = true;
                break;
            }
        }

        /*Configure OAMIDAsserter to also support 11g webgate*/
        if(!done)
        {
            Utils.log("OAMIDAsserter is not configured to support 11g webgate. Configuring it..");
            int idx;
            /*Copy the existing active types and append OAM_REMOTE_USER*/
            String[] newActiveTypes = new String[activeTypes.length + 1];
            // Copies the existing types in order; when the loop ends idx equals the old length,
            // which is the last slot of the new array. For example, ["ObSSOCookie"] becomes
            // ["ObSSOCookie", "OAM_REMOTE_USER"].
            for (idx=0;idx<activeTypes.length;idx++)
            {
                newActiveTypes[idx] = activeTypes[idx];
            }
            newActiveTypes[idx] = OAM_ID_ASSERTER_SUPPORTED_TOKENS.OAM_REMOTE_USER.name();
            // The whole array is written back, so any types already present are kept ahead of the
            // added one.
            connection.setAttribute(oamIDAsserter, new Attribute(OAM_ID_ASSERTER_ACTIVE_TYPES, newActiveTypes));
        }
    }

    /*
    Creates OIM Signature Authenticator
     */
    private void createOIMSignatureAuthenticator() throws Exception
    {

        /*Create OIMSignatureAuthenticator, replacing any provider with the same implementation*/
        createAuthnProvider(OIM_SIGN_AUTHN_NAME, OIM_SIGN_AUTH_CLASS);

        /*set the control level for OIMSignatureAuthenticator to SUFFICIENT*/
        ObjectName oimSignatureAuthenticator = (ObjectName)connection.invoke(defaultRealm, "lookupAuthenticationProvider",
                new String[] { OIM_SIGN_AUTHN_NAME },
                new String[] { "java.lang.String" });
        // SUFFICIENT is applied to the provider just created, found again by name because
        // createAuthnProvider does not return its MBean.
        Attribute providerClassNameAttr = new Attribute("ControlFlag", "SUFFICIENT");
        connection.setAttribute(oimSignatureAuthenticator, providerClassNameAttr);
    }

    /*
    Creates LDAP Authenticator
     */
    private void createLDAPAuthenticator(Map<String, Object> params)throws Exception{

        // Must run first: the name and class it sets drive the checks below and the later reorder.
        setLDAPAuthnInfo();

        /*If there is no authenticator with Name=LDAP_AUTHN_NAME then lets create one*/
        if(!weblogicSecurityProviderMap.containsValue(LDAP_AUTHN_NAME))
        {
            Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: create name="+LDAP_AUTHN_NAME+" class="+LDAP_AUTHN_CLASS);
            createAuthnProvider(LDAP_AUTHN_NAME, LDAP_AUTHN_CLASS);
        }

        /*There exists an authenticator with Name=LDAP_AUTHN_NAME. If its class does not match
        * we have to delete it and recreate it
        * */
        else if(!weblogicSecurityProviderMap.containsKey(LDAP_AUTHN_CLASS))
        {
            /*Destroy authenticator with wrong class name and create a new one*/
            ObjectName oidAuthenticator = (ObjectName)connection.invoke(defaultRealm, "lookupAuthenticationProvider",
                    new String[] { LDAP_AUTHN_NAME },
                    new String[] { "java.lang.String" });
            // This path is taken when a provider has the expected name but the map has no entry
            // for the expected class; it is destroyed directly by name rather than through
            // createAuthnProvider.
            String operationName = "destroyAuthenticationProvider";
            Object[] oparms = new Object[1];
            oparms[0] = oidAuthenticator;
            String[] types = new String[] {
                    ObjectName.class.getName() };
            connection.invoke(defaultRealm, operationName, oparms, types);

            // Finds the map key, a class name, whose value is the authenticator's name so the
            // stale entry can be dropped. Only the first match is removed, because of the break.
            String removalKey=null;
            for (Map.Entry<String, String> entry : weblogicSecurityProviderMap.entrySet()) {
                if(LDAP_AUTHN_NAME.equals(entry.getValue()))
                {
                    removalKey=entry.getKey();
                    break;
                }
            }

            if(removalKey != null) {
                Utils.log("WLSAuthnProviderConfigTool.configureWLSAuthnProviders: removing name="+LDAP_AUTHN_NAME+" class="+removalKey);
                weblogicSecurityProviderMap.remove(removalKey);
            }
            // Recreation goes through createAuthnProvider, which also removes any other provider
            // of the shared LDAP implementation.
            createAuthnProvider(LDAP_AUTHN_NAME, LDAP_AUTHN_CLASS);

        }

            // Runs in all three cases, so an existing authenticator with the right name and class
            // still gets its connection details and control flag refreshed.
            configureLdapDetails(params);
    }

    private void setLDAPAuthnInfo(){
        // For example, dirType "OID" gives the name "OIDAuthenticator" and the class
        // OID_AUTHN_CLASS. The name keeps dirType's original case, whereas the class choice
        // ignores case.
        LDAP_AUTHN_NAME = dirType + "Authenticator";
        LDAP_AUTHN_CLASS = getLdapAuthnProviderClassName();
    }

    /**
     * Matches dirType case-insensitively against a fixed set of types and returns null for any
     * other value.
     */
    private String getLdapAuthnProviderClassName(){
        if(dirType.equalsIgnoreCase("OID"))
            return OID_AUTHN_CLASS;
        if(dirType.equalsIgnoreCase("OVD"))
            return OVD_AUTHN_CLASS;
        if(dirType.equalsIgnoreCase("AD"))
            return AD_AUTHN_CLASS;
        if(dirType.equalsIgnoreCase("IPlanet"))
            return IPLANET_AUTHN_CLASS;
        if(dirType.equalsIgnoreCase("Novell"))
            return NOVELL_AUTHN_CLASS;
        if(dirType.equalsIgnoreCase("OUD"))
            return OPEN_LDAP_AUTHN_CLASS;
        return null;
    }


    private void configureLdapDetails(Map<String, Object> params)
    {
        // Builds the attribute list before the lookup, so a bad IDSTORE_PORT fails outside the try
        // below and reaches the caller's exit path instead.
        AttributeList attrlist = getLDAPAuthnAttributeList(params);
        Utils.log("All attributes configured in "+LDAP_AUTHN_NAME+" now");
		try {
				ObjectName ldapAuthn=(ObjectName)connection.invoke(defaultRealm, "lookupAuthenticationProvider",
				new String[] { LDAP_AUTHN_NAME },
				new String[] { "java.lang.String" });
				// All connection and filter attributes are applied in one setAttributes call, then
				// the control flag is set separately.
				connection.setAttributes(ldapAuthn, attrlist);
				Attribute controlFlag = new Attribute("ControlFlag", "SUFFICIENT");
				connection.setAttribute (ldapAuthn, controlFlag);
                Utils.log("LDAP details configured in "+LDAP_AUTHN_NAME);
            } catch (Exception e) {
                // Any failure in the lookup or the attribute writes ends the JVM with
                // ERROR_CONFIGURING_OID_AUTHENTICATOR, whatever the directory type.
                Utils.log("Error configuring oid authenticator: " + e);
                Utils.debug(e);
                Utils.log("System.exit: "+Constants.ExitCode.ERROR_CONFIGURING_OID_AUTHENTICATOR);
                System.exit(Constants.ExitCode.ERROR_CONFIGURING_OID_AUTHENTICATOR.getValue());
            }
    }



    /**
     * Merges the common connection attributes with the directory-specific filters; the specific
     * map is added second, so it would win on any key present in both. The resulting list's order
     * follows HashMap iteration and is not fixed.
     */
    private AttributeList getLDAPAuthnAttributeList(Map<String, Object> params){


        HashMap<String, Object> attributeValueMap = new HashMap<>();
        //put the common values
        attributeValueMap.putAll(getLDAPAuthnCommonAttributes(params));

        //put the authn specific values
        attributeValueMap.putAll(getLDAPAuthnSpecificAttributes());

        //Now put all these values in the Alist
        Utils.log("Setting attributes for "+LDAP_AUTHN_NAME);

        AttributeList ldapAuthnAttrList = new AttributeList();
        Set<String> attrNames = attributeValueMap.keySet();
        for(String attrName: attrNames){
            Object attrVal = attributeValueMap.get(attrName);
            Attribute attr = new Attribute(attrName, attrVal);
            ldapAuthnAttrList.add(attr);
        }

        return ldapAuthnAttrList;
    }


    /**
     * Takes the connection values from the IDSTORE_* parameters. Only the port is converted; the
     * other values are passed as they are.
     */
    private Map<String, Object> getLDAPAuthnCommonAttributes(Map<String, Object> params){

        HashMap<String, Object> attributeValueMap = new HashMap<>();
        int ldapPortIntVal = 0;
        String ldap_port_str = (String)params.get("IDSTORE_PORT");
        // A missing or non-numeric IDSTORE_PORT throws NumberFormatException here. For example,
        // "3060" becomes the int 3060, which is boxed as an Integer in the map.
        ldapPortIntVal = Integer.valueOf(ldap_port_str);


        //Port
        attributeValueMap.put("Port", ldapPortIntVal);

        //Host
        attributeValueMap.put("Host", params.get("IDSTORE_HOST"));

        //Principal
        attributeValueMap.put("Principal", params.get("IDSTORE_BINDDN"));

        //Credential
        attributeValueMap.put("Credential", params.get("IDSTORE_BINDDN_PWD"));

        //UserBaseDN
        attributeValueMap.put("UserBaseDN", params.get("IDSTORE_USERSEARCHBASE"));

        //GroupBaseDN
        attributeValueMap.put("GroupBaseDN", params.get("IDSTORE_GROUPSEARCHBASE"));

        //UseRetrievedUserNameAsPrincipal
        attributeValueMap.put("UseRetrievedUserNameAsPrincipal", true);

        return attributeValueMap;
    }


    /**
     * Chooses the user object class by dirType, and adds group filters only for OID and OUD. The
     * user filters always use uid as the name attribute.
     */
    private Map<String, Object> getLDAPAuthnSpecificAttributes(){

        HashMap<String, Object> attributeValueMap = new HashMap<>();
        String userObjClassStr = null;
        // For OID the results are "(&(uid=*)(objectclass=inetOrgPerson))" and
        // "(&(uid=%u)(objectclass=inetOrgPerson))"; the group filters use groupOfUniqueNames with
        // %g for the group name.
        if(dirType.equalsIgnoreCase("OID")) {
            userObjClassStr = "inetOrgPerson";

            String groupObjClassStr = "groupOfUniqueNames";

            // AllGroupsFilter
            String groupSearchFilter = "(&(cn=*)(objectclass="+groupObjClassStr+"))";
            attributeValueMap.put("AllGroupsFilter", groupSearchFilter);
            // GroupFromNameFilter
            String groupFilter = "(&(cn=%g)(objectclass="+groupObjClassStr+"))";
            attributeValueMap.put("GroupFromNameFilter", groupFilter);
        }
        else if(dirType.equalsIgnoreCase("OUD")) {
            userObjClassStr = "person";

            String groupObjClassStr = "groupOfUniqueNames";

            // AllGroupsFilter
            String groupSearchFilter = "(&(cn=*)(objectclass="+groupObjClassStr+"))";
            attributeValueMap.put("AllGroupsFilter", groupSearchFilter);
            // GroupFromNameFilter
            String groupFilter = "(&(cn=%g)(objectclass="+groupObjClassStr+"))";
            attributeValueMap.put("GroupFromNameFilter", groupFilter);
        }
        else if(dirType.equalsIgnoreCase("OVD") || dirType.equalsIgnoreCase("IPLANET") ||
                dirType.equalsIgnoreCase("NOVELL")) {
            userObjClassStr = "person";
        }

        else if(dirType.equalsIgnoreCase("AD"))
            userObjClassStr = "user";

        //UserObjectClass
        attributeValueMap.put("UserObjectClass", userObjClassStr);

        //UserNameAttribute
        String userAttrName = "uid";
        // uid is used for every directory type, including AD, where only the object class differs.
        attributeValueMap.put("UserNameAttribute", userAttrName);

        //AllUsersFilter
        String userFilterStr = "(&("+userAttrName+"=*)(objectclass="+userObjClassStr+"))";
        attributeValueMap.put("AllUsersFilter", userFilterStr);

        //UserFromNameFilter
        String userFromNameFilterStr = "(&("+userAttrName+"=%u)(objectclass="+userObjClassStr+"))";
        // %u is left in the filter as a placeholder for the user name being looked up; only the
        // attribute and object class are filled in here.
        attributeValueMap.put("UserFromNameFilter", userFromNameFilterStr);

        return attributeValueMap;
    }

    /**
     * Rewrites the realm's AuthenticationProviders order to OAMIDAsserter,
     * OIMSignatureAuthenticator, the directory authenticator, DefaultAuthenticator and
     * DefaultIdentityAsserter, followed by every other provider in its current order. For example,
     * [DefaultAuthenticator, DefaultIdentityAsserter, X] becomes [OAMIDAsserter,
     * OIMSignatureAuthenticator, OIDAuthenticator, DefaultAuthenticator, DefaultIdentityAsserter,
     * X].
     */
    private void reorderAuthenticators()throws Exception {
        Utils.log("reorderAuthenticators: BEGIN...");
        // The current list is read from the server so that providers this tool does not manage can
        // be carried over in their existing order.
        ObjectName[] providersInWeblogic=(ObjectName[])connection.getAttribute(defaultRealm, "AuthenticationProviders");

        Utils.log("reorderAuthenticators: Number of providers: "+ providersInWeblogic.length);
        StringBuilder sb = new StringBuilder();

        sb.append("reorderAuthenticators: BEGIN list of providersInWeblogic:").append("\n");
        //Print the list of final retrived providers in to sb
        Arrays.stream(providersInWeblogic).forEach(provider -> sb.append("\t").append(provider.toString()).append("\n"));
        sb.append("reorderAuthenticators: END list of providersInWeblogic.");
        Utils.log(sb);

        // The same builder is emptied and reused for each log block.
        sb.delete(0,sb.length());

        sb.append("reorderAuthenticators: BEGIN list of weblogicSecurityProviderMap:").append("\n");
        //Print the currently retrived list of available providers after re-initialization to sb
        weblogicSecurityProviderMap.forEach((k,v) -> sb.append("\t").append(v).append("=").append(k).append("\n"));
        sb.append("reorderAuthenticators: END list of weblogicSecurityProviderMap.");
        Utils.log(sb);

        sb.delete(0,sb.length());
        /*Re-Ordering in this way will ensure that all other existing authenticators like
       DefaultAuthenticator and DefaultIdentityAsserter COME AFTER OAMIDAsserter, OIMSignatureAuthenticator
       and the LDAP authenticator*/

        sb.append("Reordering as follows: ").append("\n");
        List<ObjectName> onList = new ArrayList<ObjectName>();

        sb.append("\treorderAuthenticators: add Security:Name=myrealm").append(weblogicSecurityProviderMap.get(OAM_ID_ASSERTER_CLASS)).append("\n");
        // The first five entries are built from names taken from the provider map, using the fixed
        // prefix "Security:Name=myrealm" joined to the provider name.
        onList.add(new ObjectName("Security:Name=myrealm" + weblogicSecurityProviderMap.get(OAM_ID_ASSERTER_CLASS)));
        sb.append("\treorderAuthenticators: add Security:Name=myrealm").append(weblogicSecurityProviderMap.get(OIM_SIGN_AUTH_CLASS)).append("\n");
        onList.add(new ObjectName("Security:Name=myrealm" + weblogicSecurityProviderMap.get(OIM_SIGN_AUTH_CLASS)));
        sb.append("\treorderAuthenticators: add Security:Name=myrealm").append(weblogicSecurityProviderMap.get(LDAP_AUTHN_CLASS)).append("\n");
        onList.add(new ObjectName("Security:Name=myrealm" + weblogicSecurityProviderMap.get(LDAP_AUTHN_CLASS)));
        sb.append("\treorderAuthenticators: add Security:Name=myrealm").append(weblogicSecurityProviderMap.get(DEFAULT_AUTHN_CLASS_IMPL)).append("\n");
        onList.add(new ObjectName("Security:Name=myrealm" + weblogicSecurityProviderMap.get(DEFAULT_AUTHN_CLASS_IMPL)));
        sb.append("\treorderAuthenticators: add Security:Name=myrealm").append(weblogicSecurityProviderMap.get(DEFAULT_IDENTITY_ASSERTER)).append("\n");
        onList.add(new ObjectName("Security:Name=myrealm" + weblogicSecurityProviderMap.get(DEFAULT_IDENTITY_ASSERTER)));

        Utils.log(sb);
        /*To add any existing authenticators which we did not configure like OPENSSOAsserter, etc*/
        String providerName=null;
        // Providers whose names match one of the five placed above, compared ignoring case, are
        // skipped so that none appears twice.
        for (int i=0;i<providersInWeblogic.length;i++)
        {
            providerName = (String)connection.getAttribute(providersInWeblogic[i], "Name");
            if(!isProviderExplicitlyConfigured(providerName))
                onList.add(providersInWeblogic[i]);
        }


        ObjectName[] reOrderedProviders = new ObjectName[onList.size()];
        onList.toArray(reOrderedProviders);

        // Setting the whole array replaces the realm's provider order in the open edit session; it
        // takes effect only when saveChanges activates it.
        Attribute authenproviders = new Attribute("AuthenticationProviders", reOrderedProviders);
        connection.setAttribute(defaultRealm, authenproviders);

        sb.delete(0,sb.length());
        sb.append("reorderAuthenticators: BEGIN reOrderedProviders:").append("\n");

        for (int i=0;i<reOrderedProviders.length;i++)
        {
            sb.append("\t").append("("+String.valueOf(i+1)+") "+reOrderedProviders[i].toString()).append("\n");
        }
        sb.append("reorderAuthenticators: END reOrderedProviders.");
        Utils.log(sb);
        Utils.log("reorderAuthenticators: END");

    }

    /**
     * Returns true when the name equals, ignoring case, the name stored for any of the five
     * managed classes. A class with no map entry yields null, and equalsIgnoreCase(null) is false,
     * so it matches nothing.
     */
    private boolean isProviderExplicitlyConfigured(String providerName)
    {
        boolean isProviderExplicitlyConfigured=false;
        if(
                providerName.equalsIgnoreCase(weblogicSecurityProviderMap.get(OAM_ID_ASSERTER_CLASS)) ||
                        providerName.equalsIgnoreCase(weblogicSecurityProviderMap.get(OIM_SIGN_AUTH_CLASS)) ||
                        providerName.equalsIgnoreCase(weblogicSecurityProviderMap.get(DEFAULT_AUTHN_CLASS_IMPL)) ||
                        providerName.equalsIgnoreCase(weblogicSecurityProviderMap.get(DEFAULT_IDENTITY_ASSERTER)) ||
                        providerName.equalsIgnoreCase(weblogicSecurityProviderMap.get(LDAP_AUTHN_CLASS))

                )
        {
            isProviderExplicitlyConfigured=true;
        }

        return isProviderExplicitlyConfigured;
    }
     private void removeAuthenticationProvider(String providerName, String providerClassName) throws Exception {
            // The map entry is removed before the lookup, so it is gone even when no provider with
            // that name exists.
            weblogicSecurityProviderMap.remove(providerClassName);
            Utils.log("removeAuthenticationProvider: removing"+providerName);

          ObjectName authenticationProvider = (ObjectName)connection.invoke(defaultRealm, "lookupAuthenticationProvider",
                  new String[] { providerName },
                  new String[] { "java.lang.String" });
          // A null lookup result means no provider has that name; the method then returns without
          // rereading the map.
          if(null!=authenticationProvider)  {
              Utils.log("removeAuthenticationProvider: found "+authenticationProvider.toString());
          }
          else
          {
              Utils.log("removeAuthenticationProvider: failed to find  "+providerName);
              return;
          }

          String operationName = "destroyAuthenticationProvider";
          Object[] oparms = new Object[1];
          oparms[0] = authenticationProvider;
          String[] types = new String[] {
                  ObjectName.class.getName() };

          // After the destroy, the quiet map refresh lets createAuthnProvider's loop see whether
          // another provider of the same implementation remains.
          connection.invoke(defaultRealm, operationName, oparms, types);
          Utils.log("removeAuthenticationProvider: "+providerName+" successfully removed");

          /*Authenticator Map needs to be updated after a successful deletion of authenticator*/
         initializeSecurityProviderMap(true);
    }


    /**
     * Called only in non-verbose mode, after every realm change is staged in the edit session.
     */
    private void saveChanges() throws Exception {
        try {
            // save stores the pending edits, and activate applies them with a 120000 ms timeout.
            // Failures are logged and passed on to the caller.
            connection.invoke(cfgMgr, "save", null, null);
            connection.invoke(cfgMgr, "activate", new Object[] {
                    new Long(120000L) }, new String[] {
                    "java.lang.Long" });
        }

        catch (Exception ex) {
            Utils.log(
                    "Exception occured while saving WLS authn provider details: " +
                            ex.getMessage());
            Utils.debug(ex);
            throw ex;
        }
    }


    /**
     * Discards the staged edits. A failure is only debug-logged and not rethrown, so a verbose run
     * still ends normally.
     */
    private void rollbackChanges() throws Exception {
        try {
            connection.invoke(cfgMgr, "undo", null, null);
        }
        catch (Exception ex) {
            Utils.debug(ex);
        }
    }

    /**
     * Every command value takes the default branch, so all commands run the same configuration.
     */
    private void processCommand(Command command) throws Exception {
        switch (command) {
            default:
                // The properties file path is oracleHome, then the SSOINTG_CONFIG_PATH constant,
                // then configureWLSAuthnProviders.config.
                automationPropertiesFile = oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator + "configureWLSAuthnProviders.config";
                Utils.log("WLSAuthnProviderConfigTool::installPropertyFile: "+automationPropertiesFile);

                params = getPropertiesForCommand(SSOIntegrationConstants.ConfigureWLSAuthnProviders.class, automationPropertiesFile);
                // dirType must be set before configureWLSAuthnProviders, because the directory
                // authenticator's name, class and filters are all derived from it.
                dirType = (String)params.get("IDSTORE_DIRECTORYTYPE");

                // Given the password file and bind DN, handleInputPassword acts on
                // IDSTORE_BINDDN_PWD before the parameters are used to configure the directory
                // authenticator's Credential.
                handleInputPassword(params, pwdFile, "IDSTORE_BINDDN_PWD", (String)params.get("IDSTORE_BINDDN"));
                configureWLSAuthnProviders(params);
                break;
        }
    }


    /**
     * Tool entry point. Parses the command line and configures the WebLogic authentication providers.
     */
    public static void main(String[] args)
    {
        try {
            WLSAuthnProviderConfigTool tool = new WLSAuthnProviderConfigTool();
            // parseCmdLine must run before processCommand, since it produces the command and any
            // inherited settings the later steps read.
            OIMIntegrationAutomationTool.Command cmd = tool.parseCmdLine(args);
            tool.processCommand(cmd);
            Utils.log("WLSAuthnProviders configured Successfully");
        } catch (Exception e) {
            // Exceptions reaching here come from parsing, property loading or password handling,
            // and are only debug-logged; failures inside configureWLSAuthnProviders exit the
            // process before reaching this catch.
            Utils.debug(e);
        }
    }
}
