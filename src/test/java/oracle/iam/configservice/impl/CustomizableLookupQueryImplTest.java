/*
 * Checks that a lookup query defined on an Organization attribute can be searched through the
 * lookup query service, using the user's own values. Each test first replaces the authorization
 * service and signs in a user with key "1". It then adds the attribute "Trigger Lookup" with an
 * SQL lookup query and searches it through the private search helper. The attribute is deleted in
 * a finally block, because both tests add it under the same name. The After method puts back the
 * authorization service that the field captured and clears the context that each test pushed.
 */
package oracle.iam.configservice.impl;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platformservice.api.LookupQueryService;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.After;
import org.junit.Test;

/**
 * The lookup query plug-in as the lookup query service loads it: an attribute's lookup query searched with the
 * user's values.
 */
public class CustomizableLookupQueryImplTest {

    /**
     * Read once per test instance, before any test changes the registry, so that logOut can
     * restore the authorization service class name configured at start.
     */
    private final String authorization = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    @After
    public void logOut() {
        // Clearing drops the context and user details that the test pushed, so the next test
        // starts signed out.
        ContextManager.clearContext();
        // Without this restore, the authorization class a test registers would stay in force for
        // every test that runs after it in the same JVM.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), authorization);
    }

    @Test
    public void aSearchTakesTheUsersWildcardAndEachOperator() throws Exception {
        // Registers the class nested in EntitlementServiceImplTest as the authorization service,
        // by name, for the calls this test makes.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        // The user details hold only the user key "1"; the service calls below run as that user.
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        ConfigManager service = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Trigger Lookup");
        ad.setBackendName("act_udf_trigger_lookup");
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("LOV");
        ad.setEncryption(Constants.Encryption.CLEAR);
        // The aliases KEY and CODE are the names the save and display columns refer to, and the
        // name the search criteria use.
        ad.setLookupQuery("select lku_key as KEY, lku_type_string_key as CODE from lku");
        ad.setLookupQuerySaveColumn("KEY");
        ad.setLookupQueryDisplayColumn("CODE");
        // Adding the attribute is what makes its lookup query reachable by the attribute name
        // "Trigger Lookup" on the Organization entity.
        service.addAttribute(Constants.Entity.ORGANIZATION, ad);
        try {
            // The value is lower case and ends in "*", yet exactly one row with the upper-case
            // code must come back. So the search must ignore case and accept the trailing
            // wildcard.
            List<Map<String, Object>> found = search("user_proc*", SearchCriteria.Operator.BEGINS_WITH);
            assertEquals(1, found.size());
            assertEquals("USER_PROCESS_LOOKUP_TRIGGER", found.get(0).get("CODE"));
            // the operators under the names the plug-in reads: an equal search and a negated one
            assertEquals(found, search("user_process_lookup_trigger", SearchCriteria.Operator.EQUAL));
            // With no criteria the service returns every row of the query; this count is the
            // baseline for the negated search.
            int all = Platform.getService(LookupQueryService.class).getResults("Trigger Lookup", Constants.Entity.ORGANIZATION.name(),
                    Collections.<SearchCriteria>emptyList(), null, new HashMap<String, Object>()).size();
            // No code contains "no such code", so a DOES_NOT_CONTAIN search must keep every row,
            // matching the unfiltered count.
            assertEquals(all, search("no such code", SearchCriteria.Operator.DOES_NOT_CONTAIN).size());
        } finally {
            service.deleteAttribute(Constants.Entity.ORGANIZATION, "Trigger Lookup");
        }
    }

    @Test
    public void aSortedQueryWithoutConditionIsSearched() throws Exception {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        ContextManager.pushContext();
        ContextManager.setUserDetails(Collections.<String, Object>singletonMap(ContextManager.USERDETAILS.KEY.getKey(), "1"));
        ConfigManager service = Platform.getService(ConfigManager.class);
        AttributeDefinition ad = new AttributeDefinition("Trigger Lookup");
        ad.setBackendName("act_udf_trigger_lookup");
        ad.setType("String");
        ad.setBackendType("string");
        ad.setDisplayType("LOV");
        ad.setEncryption(Constants.Encryption.CLEAR);
        // The query ends in an ORDER BY and has no WHERE clause; the search condition must still
        // apply, giving the same single row as the first test.
        ad.setLookupQuery("select lku_key as KEY, lku_type_string_key as CODE from lku order by lku_type_string_key");
        ad.setLookupQuerySaveColumn("KEY");
        ad.setLookupQueryDisplayColumn("CODE");
        service.addAttribute(Constants.Entity.ORGANIZATION, ad);
        try {
            List<Map<String, Object>> found = search("user_proc*", SearchCriteria.Operator.BEGINS_WITH);
            assertEquals(1, found.size());
            assertEquals("USER_PROCESS_LOOKUP_TRIGGER", found.get(0).get("CODE"));
        } finally {
            service.deleteAttribute(Constants.Entity.ORGANIZATION, "Trigger Lookup");
        }
    }

    /**
     * Searches the attribute's lookup query with one criterion on the CODE alias; null and a fresh
     * empty map fill the last two arguments.
     */
    private static List<Map<String, Object>> search(String code, SearchCriteria.Operator operator) {
        return Platform.getService(LookupQueryService.class).getResults("Trigger Lookup", Constants.Entity.ORGANIZATION.name(),
                Collections.singletonList(new SearchCriteria("CODE", code, operator)), null, new HashMap<String, Object>());
    }
}
