/*
 * Builds an Oracle Access Manager access client from the SSO configuration and uses it to log a
 * user in against a protected web resource, keeping the resulting session token for later calls.
 * The constructor, or initialize with properties, must create the client before login is called.
 * The public login splits a full URL into host, port and path, then hands them to the protected
 * login. That method checks that the resource is protected, builds credentials (splitting tenant
 * from user in multi-tenant mode) and authenticates. Subclasses turn the stored token and redirect
 * URL into cookies.
 */
package oracle.iam.sso.oam.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.Cookie;

import oracle.iam.platform.config.SSOConfig;
import oracle.iam.platform.utils.URLUtil;
import oracle.iam.sso.api.AutoLoginProvider;
import oracle.iam.sso.exception.AutoLoginException;
import oracle.security.am.common.aaaclient.ObAAAServiceClient;
import oracle.security.am.common.nap.obauthservicelib.ObAAAEvent;
import oracle.security.am.common.nap.obauthservicelib.ObAAAStatus;
import oracle.security.am.common.nap.obauthservicelib.ObAuthUser;
import oracle.security.am.common.nap.obauthservicelib.ObUserCreds;
import oracle.security.am.common.nap.obauthservicelib.ObWebResrcOp;
import oracle.security.am.common.nap.util.ObKeyValMap;
import oracle.security.am.common.nap.util.ValNameList;

public abstract class AbstractOAMAutoLoginProvider implements AutoLoginProvider
{
	/**
	 * Created by initialize(); login calls it for both the protection check and authentication.
	 */
	private ObAAAServiceClient aaaClient;

	private ResourceDetails resourceDetails;

	/**
	 * Session token from the last successful login; a failed login leaves any earlier token in
	 * place.
	 */
	private String token;

	protected SSOConfig accessInfo;

	protected Logger logger = Logger.getLogger("OAM Autologin Logger");
	
    /**
     * Key under which the tenant part of a multi-tenant user name goes into the credential map.
     */
    private final String TENANT = "tenantName";

    /**
     * The URL exactly as passed to the public login, stored before it is cut down to its path.
     */
    protected String REDIRECT_URL;

	private void initializeSsoConfig(Map props)
	{
		accessInfo = OAMConfigUtil.initializeSSOConfig(props);
	}

	/**
	 * Setup failures are logged, not thrown, so an instance is still created and the failure shows
	 * only in the log.
	 */
	public AbstractOAMAutoLoginProvider()
	{
		try
		{
			initialize();
		}
		catch (AutoLoginException e)
		{
			logger.severe("Could not initialize autologin provider from oim config" + e);
			OAMConfigUtil.logExceptionStackTrace(e,logger);
		}
	}

	/**
	 * Reads the SSO config and opens one connection (numOfConnections "1") to the configured
	 * access server host and port. OPEN transfer mode passes mode 1 and empty keystore strings.
	 * Any other mode must pass isTransferModeValid, or the method returns with only a log entry
	 * and no new client. Otherwise it uses the mode value, truststore, keystore and passwords from
	 * OAMPropertyConstants and OAMConfigUtil. Any exception becomes an AutoLoginException.
	 */
	private void initialize() throws AutoLoginException
	{
		try
		{
			logger.setLevel(Level.ALL);
			accessInfo = OAMConfigUtil.getSSOConfig();

			List<Map<String, String>> connectionParamsList = new ArrayList<Map<String, String>>();
			List<Map<String, String>> slist = null;
			Map<String, String> oamConnectionParams = new HashMap<String, String>();

			oamConnectionParams.put("host", accessInfo.getAccessServerHost());
			oamConnectionParams.put("port", accessInfo.getAccessServerPort());
			oamConnectionParams.put("NAPVersion", String.valueOf(accessInfo.getNapVersion()));
			oamConnectionParams.put("numOfConnections", "1");
			connectionParamsList.add(oamConnectionParams);

			logger.info("ObAAAServiceClient is loaded from: " + ObAAAServiceClient.class.getProtectionDomain().getCodeSource().getLocation());
			if (accessInfo.getTransferMode().equalsIgnoreCase("OPEN"))
			{

				aaaClient = new ObAAAServiceClient(accessInfo.getAccessGateID(), OAMConfigUtil.getAccessGatePassword(), 1, "", "", "", "", false, 3600, 3600, 3600,
						10, connectionParamsList, slist);
			}
			else
			{
				
				if(!OAMConfigUtil.isTransferModeValid()){
					logger.severe("Initialization failed as transfer mode is not valid ");
					return;
				}
				// An empty keystore location is only logged; client creation still goes ahead with
				// it.
				if (OAMPropertyConstants.getKeystoreLocation().equals(""))
				{
					logger.severe("Not able to fetch the keystore location");
				}
				logger.info("initializing for simple/cert mode");
				aaaClient = new ObAAAServiceClient(accessInfo.getAccessGateID(), OAMConfigUtil.getAccessGatePassword(),
						OAMPropertyConstants.getModeVal(accessInfo.getTransferMode()), OAMPropertyConstants.getTruststoreLocation(),
						OAMPropertyConstants.getKeystoreLocation(), OAMConfigUtil.getSSOKeystorePassword(), OAMConfigUtil.getSSOGlobalPassphrase(), false, 3600, 3600, 3600, 10,
						connectionParamsList, slist);

			}

			logger.info("Initialized OAM client with " + accessInfo.getAccessServerHost() + ":" + accessInfo.getAccessServerPort() + " in " + accessInfo.getTransferMode() + " mode");

		}
		catch (Exception e)
		{

			logger.severe("OAM client not initialized");
			OAMConfigUtil.logExceptionStackTrace(e,logger);
			throw new AutoLoginException("aaaClient not initialized properly", e);
		}
	}

	public Set<String> getPropertyKeySet()
	{
		return OAMPropertyConstants.getPropertyKeySet();
	}

	/**
	 * Throws until a login has succeeded and set the token.
	 */
	public String getToken() throws AutoLoginException
	{
		if (token != null)
		{
			return token;
		}
		throw new AutoLoginException("User Not Authenticated");
	}

	/**
	 * Passes the properties to OAMConfigUtil.initializeSSOConfig and then rebuilds the client
	 * through initialize().
	 */
	public void initialize(Map<String, String> properties) throws AutoLoginException
	{
		initializeSsoConfig(properties);
		initialize();
	}

	public void login(String absoluteURL, String userName, String userPassword, String clientIP) throws AutoLoginException
	{
		String host = null;
		int port = 0;

		REDIRECT_URL = absoluteURL;


        // Only a full URL is split. For one with host h and port 7777, host becomes h, port 7777,
        // and absoluteURL becomes its path. A URL without a port gives -1, which the next method
        // reads as "no port". A non-full URL is passed on unchanged.
        if (absoluteURL != null && URLUtil.isFullURL(absoluteURL))
        {
             //Need to process absoluteURL
            host = URLUtil.getHost(absoluteURL);
            port = URLUtil.getPort(absoluteURL, -1);

            absoluteURL = URLUtil.getRestURL(absoluteURL);
        }
        login(host, port, absoluteURL, userName, userPassword, clientIP);
	}

	protected void login(String host, int port, String restURL, String userName, String userPassword, String clientIP) throws AutoLoginException
	{
		try
		{
			ObUserCreds creds = getUserCreds(userName, userPassword);
			ObAuthUser authUser = new ObAuthUser();
			ValNameList authentInfo = new ValNameList();
			ObKeyValMap authActions = new ObKeyValMap();
			ObAAAEvent event = new ObAAAEvent();
			ObKeyValMap additionalInfo = new ObKeyValMap();
			ObAAAStatus eventStatus = new ObAAAStatus();
			boolean isauthenticated = false;

			ObKeyValMap retainerInfo = new ObKeyValMap();
			// Port -1 leaves the value as just the host, for example "h"; any other port gives
			// "h:7777".
			StringBuffer hostPortValue = new StringBuffer(String.valueOf(host));
			if (port != -1) {
			    hostPortValue.append(":").append(port);
			}
			logger.info("Setting web resource URL " + hostPortValue.toString());
			ObWebResrcOp resourceOp = new ObWebResrcOp(restURL, hostPortValue.toString());
			ObAAAStatus opStatus = new ObAAAStatus();
			ValNameList postData = new ValNameList();
			// The resource must be reported as protected before authentication is attempted.
			boolean iamProtected = aaaClient.isResourceProtected(resourceOp, retainerInfo, opStatus, postData,accessInfo.getNapVersion());

			// The access gate ID is added to the retainer info after the protection check and
			// before it is reused for AuthenticateWAudit.
			retainerInfo.SetValAlias("AGID",accessInfo.getAccessGateID());
			if (!iamProtected)
			{
				logger.severe("Resource URL not protected");
				throw new AutoLoginException("Resource URL not protected");
			}

			// The client IP is set on both the auth user and the credentials so that both objects
			// carry it.
			if (clientIP != null && clientIP.length() > 0)
			{
				logger.info("Setting client ip " + clientIP);
				authUser.setIp(clientIP);
				creds.ip = clientIP;
				logger.fine("Seeded client ip " + clientIP);
			}
			aaaClient.AuthenticateWAudit(retainerInfo, creds, authUser, authentInfo, authActions, event, resourceOp, additionalInfo, eventStatus, opStatus);
			// The token is assigned only after a successful status, so on failure getToken still
			// returns the previous value or throws.
			if (!eventStatus.isSuccessful())
			{
				throw new AutoLoginException("User not authenticated");
			}

			token = authUser.getSessionToken();
			logger.info("User authenticated");
		}

		catch (Exception e)
		{
			logger.severe("Error while authentication " + e);
			OAMConfigUtil.logExceptionStackTrace(e,logger);
			throw new AutoLoginException("Error while authentication ");
		}

	}

	/**
	 * The password always goes into the map. Outside multi-tenant mode the whole user name is the
	 * user id. In multi-tenant mode the name is split at the first delimiter. For example, with
	 * "." as the delimiter, "acme.user1" gives tenant "acme" and user id "user1". A name without
	 * the delimiter, or with it as the first or last character, is rejected. Errors are wrapped in
	 * an AutoLoginException that keeps the cause.
	 */
	private ObUserCreds getUserCreds(String userName, String userPassword) throws AutoLoginException {
        try
        {
            ObKeyValMap credMap = new ObKeyValMap();
            credMap.SetValAlias("password", userPassword);

            if (!OAMConfigUtil.isMTEnabled()) {
                logger.info("Auto logging in non Multi-tenant env");
                logger.info("Auto logging as user : " + userName);
                credMap.SetValAlias("userid",userName);
            }
            else {
                logger.info("Auto logging in Multi-tenant env");
                // Tenant name is included in the User name. Handle the same.
                String mtDelimiter = OAMConfigUtil.getMTDelimiter();
                int splitIndex = userName.indexOf(mtDelimiter);
                if ((splitIndex == -1) || (splitIndex == 0)
                        || (splitIndex == (userName.length() - 1))) {
                    throw new IllegalStateException("User name is not in expected format for MT environment.");
                }
                String tenantName = userName.substring(0, splitIndex);
                String userLogin = userName.substring(splitIndex + 1);
                logger.info("Auto logging as user : " + userLogin + " with tenant : " + tenantName);
                credMap.SetValAlias("userid",userLogin);
                credMap.SetValAlias(TENANT, tenantName);
            }

            ObUserCreds creds = new ObUserCreds(credMap);
            return creds;

        }

        catch (Exception e)
        {
            logger.severe("Unable to set Ob credentials");
            OAMConfigUtil.logExceptionStackTrace(e,logger);
            throw new AutoLoginException("Unable to set Ob Credentials", e);
        }

    }

		
		
	/**
	 * Implemented by subclasses to produce the session cookies for a URL, using the token and
	 * REDIRECT_URL set by login.
	 */
	public abstract Set<Cookie> getAuthenticationCookies(String userModifiedUrl, int loginFlag) throws AutoLoginException;

	/**
	 * The method services logout event for OAM SSO. The method is not
	 * implemented.
	 * 
	 * @throws AutoLoginException
	 *             for any unrecoverable errors.
	 */
	public void logout() throws AutoLoginException
	{

	}
}
