/*
 * Checks the cached map of user fields used by the automatic role engine, stored under one cache
 * key. The map must survive adding an organization attribute and must be removed when a user
 * attribute is added. The test installs the test authorization service and a user context, and the
 * after method clears the context and restores the saved service.
 */
package oracle.iam.autoroles.impl.handlers.userconfig;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Collections;
import java.util.HashMap;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * The automatic role membership engine's map of user fields is dropped when a user attribute is
 * configured, and kept when another entity's is.
 */
public class InvalidateReverseUserAttributeMapCacheTest {

    /**
     * JUnit builds a new test object for each test method, so this holds the service that was in
     * place before the test swaps it.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    /**
     * The cache key of the map that user attribute changes must flush.
     */
    private static final String MAP = "$AutorolesEngine$.TargetFieldAttributeMap";

    @After
    public void logOut() {
        ContextManager.clearContext();
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    /**
     * Builds a custom, system-controlled text attribute of string type stored in clear; only the
     * name and backend column differ between calls.
     */
    private static AttributeDefinition attribute(String name, String backendName) {
        AttributeDefinition ad = new AttributeDefinition(name);
        ad.setBackendName(backendName);
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("TEXT");
        ad.setEncryption(Constants.Encryption.CLEAR);
        ad.setCustomAttribute(true);
        ad.setSystemControlled(true);
        return ad;
    }

    @Test
    public void userAttributeChangesDropTheMap() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        ConfigManager service = Platform.getService(ConfigManager.class);
        // Seeds an empty map so there is an entry whose presence can be checked.
        Cache.getInstance().putInCache(MAP, new HashMap<String, String>(), "autoroles");
        service.addAttribute(Constants.Entity.ORGANIZATION, attribute("Region", "act_udf_region"));
        // An organization attribute leaves the map in the cache.
        assertNotNull(Cache.getInstance().getFromCache(MAP));
        service.addAttribute(Constants.Entity.USER, attribute("Shoe Size", "usr_udf_shoe_size"));
        // A user attribute removes it.
        assertNull(Cache.getInstance().getFromCache(MAP));
    }
}
