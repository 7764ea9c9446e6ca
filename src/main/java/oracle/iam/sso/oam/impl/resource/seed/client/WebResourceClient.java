/*
 * Builds Jersey REST handles for four policy-admin endpoints of an access-management server:
 * resources, authentication policies, authorization policies and application domains. Host, port,
 * admin credentials and trust-store settings are read once, at class load, from
 * ResourceSeedMgr.getInputParams(). Every getter shares one lazily created Client that sends HTTP
 * Basic credentials. That client uses HTTPS with the given trust store when a trust-store location
 * is set, and plain HTTP otherwise.
 */
package oracle.iam.sso.oam.impl.resource.seed.client;

import com.sun.jersey.api.client.Client;
import com.sun.jersey.api.client.WebResource;
import com.sun.jersey.api.client.config.ClientConfig;
import com.sun.jersey.api.client.config.DefaultClientConfig;
import com.sun.jersey.api.client.filter.HTTPBasicAuthFilter;
import com.sun.jersey.client.urlconnection.HTTPSProperties;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.oam.impl.resource.seed.exception.OIMResourceSeedException;
import oracle.iam.sso.oam.impl.resource.seed.impl.ResourceSeedMgr;

public class WebResourceClient 
{    
	private WebResourceClient() {}
	
	/**
	 * This must stay the first static field. Static initializers run in textual order, and every
	 * constant below reads this map, so moving it down would leave them reading null.
	 */
	private static final Map<String, String> INPUT_PARAMS = ResourceSeedMgr.getInputParams();
	
    /**
     * This is shared by all getters and stays null until getWebResourceClient first builds it.
     */
    private static Client client = null;
    
    private static final String OAM_ADMIN_USER_NAME = INPUT_PARAMS.get("IDSTORE_OAMADMINUSER");
    private static final String OAM_ADMIN_USER_PWD = INPUT_PARAMS.get("IDSTORE_OAMADMINUSER_PWD");
    private static final String OAM_APP_HOST = INPUT_PARAMS.get("OAM11G_WLS_ADMIN_HOST");
    private static final String OAM_APP_PORT = INPUT_PARAMS.get("OAM11G_WLS_ADMIN_PORT");    
	private static final Boolean IS_SECURE = (INPUT_PARAMS.get("OIM_TRUST_LOC") != null && !INPUT_PARAMS.get("OIM_TRUST_LOC").trim().isEmpty());
    private static final String PROTOCOL = (IS_SECURE ? "https://" : "http://");
    
    private static final String OAM_REST_RESOURCE = "/oam/services/rest/11.1.2.0.0/ssa/policyadmin/resource";
    private static final String OAM_REST_AUTHN_RESOURCE = "/oam/services/rest/11.1.2.0.0/ssa/policyadmin/authnpolicy";
    private static final String OAM_REST_AUTHZ_RESOURCE = "/oam/services/rest/11.1.2.0.0/ssa/policyadmin/authzpolicy";
    private static final String OAM_REST_APP_DOMAIN_RESOURCE = "/oam/services/rest/11.1.2.0.0/ssa/policyadmin/appdomain";
    
    /**
     * Each URL joins protocol, host, port and path. A missing host or port entry is concatenated
     * as the text null.
     */
    private static final String OAM_REST_RESOURCE_URL = PROTOCOL + OAM_APP_HOST + ":" + OAM_APP_PORT + OAM_REST_RESOURCE;
    private static final String OAM_REST_AUTHN_RESOURCE_URL = PROTOCOL + OAM_APP_HOST + ":" + OAM_APP_PORT + OAM_REST_AUTHN_RESOURCE;
    private static final String OAM_REST_AUTHZ_RESOURCE_URL = PROTOCOL + OAM_APP_HOST + ":" + OAM_APP_PORT + OAM_REST_AUTHZ_RESOURCE;
    private static final String OAM_REST_APP_DOMAIN_RESOURCE_URL = PROTOCOL + OAM_APP_HOST + ":" + OAM_APP_PORT + OAM_REST_APP_DOMAIN_RESOURCE;

    private static HostnameVerifier getHostnameVerifier() 
    {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    private static Client getWebResourceClient() throws OIMResourceSeedException     
    {
        // The client is created and configured only once, and later calls return the cached
        // instance, so the Basic-auth filter below is not stacked again.
        if ( client == null )
        {
            client = Client.create();
            if (IS_SECURE)
            {
                String trustStorePwd = INPUT_PARAMS.get("OIM_TRUST_PWD");            
                String trustStoreType = INPUT_PARAMS.get("OIM_TRUST_TYPE");
            	// Only PKCS12, in any letter case, is kept; any other value, including a missing
            	// one, falls back to JKS.
            	if (null != trustStoreType && (trustStoreType.equalsIgnoreCase("PKCS12")))
				{
					trustStoreType = "PKCS12";
				}
				else
				{
					trustStoreType = "JKS";
				}                       
                
                try 
                {
                    KeyStore keyStore = KeyStore.getInstance(trustStoreType);
                    // The keystore is loaded from the file at OIM_TRUST_LOC. A missing
                    // OIM_TRUST_PWD makes toCharArray throw, and the catch below wraps that like
                    // any other load failure.
                    keyStore.load(new FileInputStream(INPUT_PARAMS.get("OIM_TRUST_LOC")), trustStorePwd.toCharArray());
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                    trustManagerFactory.init(keyStore);
                    
                    SSLContext sslContext = SSLContext.getInstance("SSL");
                    // No key managers are passed, so the client presents no certificate of its
                    // own, and only server trust comes from the loaded store.
                    sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                    
                    ClientConfig clientConfig = new DefaultClientConfig();
                    clientConfig.getProperties().put(HTTPSProperties.PROPERTY_HTTPS_PROPERTIES, new HTTPSProperties(getHostnameVerifier(), sslContext));
                    client = Client.create(clientConfig);
                }
                catch(Exception e)
                {
                    Utils.log("Error when seeding resource policies. Error - " + e.getMessage());
                    Utils.debug(e);
                    throw new OIMResourceSeedException(e.getMessage(), e);
                }
            }
            Utils.debug("Authenticating using {" + OAM_ADMIN_USER_NAME + "}");
            // Every request sent through this client carries Basic authentication with the admin
            // user and password.
            client.addFilter(new HTTPBasicAuthFilter(OAM_ADMIN_USER_NAME, OAM_ADMIN_USER_PWD));
        }

        return client;
    }
    
    /**
     * Each getter logs its target URL and returns a WebResource bound to it on the shared client.
     * The first call to any getter triggers client setup.
     */
    public static WebResource getResource() throws OIMResourceSeedException
	{
    	Utils.log("WebResourceClient::getResource(): " + OAM_REST_RESOURCE_URL);
    	return getWebResourceClient().resource(OAM_REST_RESOURCE_URL);
	}
    
    public static WebResource getAuthenticationPolicyResource() throws OIMResourceSeedException
	{
    	Utils.log("WebResourceClient::getAuthenticationPolicyResource(): " + OAM_REST_AUTHN_RESOURCE_URL);
    	return getWebResourceClient().resource(OAM_REST_AUTHN_RESOURCE_URL);
	}
    
    public static WebResource getAuthorizationPolicyResource() throws OIMResourceSeedException
   	{
    	Utils.log("WebResourceClient::getAuthorizationPolicyResource(): " + OAM_REST_AUTHZ_RESOURCE_URL);
       	return getWebResourceClient().resource(OAM_REST_AUTHZ_RESOURCE_URL);
   	}
    
    public static WebResource getAppDomainResource() throws OIMResourceSeedException
    {
    	Utils.log("WebResourceClient::getAppDomainResource(): " + OAM_REST_APP_DOMAIN_RESOURCE_URL);
    	return getWebResourceClient().resource(OAM_REST_APP_DOMAIN_RESOURCE_URL);
    }
}
