/*
 * Tests call the Utils, UserManagerUtils and SearchRuleUtils helpers directly, with entities
 * written through the entity manager rather than through orchestration. Lookups are checked
 * against active, deleted and missing entities, and values wrapped as context-aware or per-locale
 * are checked to come out as plain text. Two tests change process-wide state, the ContextManager
 * request context and the oim.dataprovider.mode system property, and each resets it in a finally
 * block so later tests see none of it.
 */
package oracle.iam.identity.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.TimeZone;

import oracle.iam.identity.exception.NoSuchRoleException;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationAlreadyDeletedException;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The identity helpers: keys of entities by name, plain values of orchestrations and identities,
 * and error messages.
 */
public class UtilsTest {

    @BeforeClass
    public static void setUp() {
        if (Platform.getServiceRegistry().getProperty(EntityManager.class.getName()) == null) {
            Platform.getServiceRegistry().setProperty(EntityManager.class.getName(),
                                                      "oracle.iam.platform.entitymgr.impl.EntityManagerImpl");
        }
    }

    /**
     * Writes the organization straight to the store, which lets a test give it Deleted status.
     */
    private static String createOrg(String name, String status) {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("Organization Name", name);
        attrs.put("Organization Status", status);
        return Platform.getService(EntityManager.class).createEntity("Organization", attrs).getID();
    }

    @Test
    public void entityIdIsFoundByNameAndRefusedWhenDeletedOrUnknown() throws Exception {
        String finance = createOrg("Finance", "Active");
        // The call with true is given the name and the call with false the ID; both return the
        // same key.
        assertEquals(finance, Utils.getEntityId("Organization", "Finance", true));
        assertEquals(finance, Utils.getEntityId("Organization", finance, false));
        createOrg("Closed", "Deleted");
        try {
            // A deleted organization is refused instead of returned, with its name as the
            // exception's only parameter.
            Utils.getEntityId("Organization", "Closed", true);
            fail();
        } catch (OrganizationAlreadyDeletedException e) {
            assertEquals("[Closed]", java.util.Arrays.toString(e.getParameters()));
        }
        try {
            // For a role, a name with no match raises NoSuchRoleException carrying its error code.
            Utils.getEntityId("Role", "No Such Role", true);
            fail();
        } catch (NoSuchRoleException e) {
            assertEquals("NO_SUCH_ROLE_EXISTS", e.getErrorCode());
        }
    }

    @Test
    public void contextAwareAndMultiLanguageValuesBecomePlain() {
        Orchestration orchestration = new Orchestration("MODIFY", true, new EntityOrchestration("User", "7"));
        // getParameters gives a ContextAwareString parameter back as its plain string.
        orchestration.addParameter("Title", new ContextAwareString("Clerk"));
        assertEquals("Clerk", Utils.getParameters(orchestration).get("Title"));

        // Display Name held as a map from locale to text; getNonMLSIdentity keeps the base entry's
        // text.
        HashMap<String, Object> displayName = new HashMap<String, Object>();
        displayName.put("base", "Jane Doe");
        displayName.put("fr", "Jeanne Doe");
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("Display Name", displayName);
        assertEquals("Jane Doe", Utils.getNonMLSIdentity(new Identity("7", attrs)).getAttribute("Display Name"));
    }

    @Test
    public void errorMessagesCarryTheirCodeOnce() {
        // The code and " : " are put in front only once: a message that already starts with the
        // code is returned as it is.
        assertEquals("IAM-3050021 : no user", UserManagerUtils.getErrorMessage("no user", "IAM-3050021", null));
        assertEquals("IAM-3050021 : no user", UserManagerUtils.getErrorMessage("IAM-3050021 : no user", "IAM-3050021", null));
        // extractErrorMessage strips that prefix back off.
        assertEquals("no user", UserManagerUtils.extractErrorMessage("IAM-3050021 : no user"));
        // The hyphen becomes an underscore and the country is upper-cased: en-us becomes en_US.
        assertEquals("en_US", UserManagerUtils.convertLocale("en-us"));
    }

    @Test
    public void entityIdsLeaveOutDeletedUsersAndRefuseUnknownOnes() throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", "KEPT");
        String kept = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        // attrs is reused: the second user also gets Status Deleted, while the first was created
        // with no Status set.
        attrs.put("User Login", "GONE");
        attrs.put("Status", "Deleted");
        String gone = Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
        // Three IDs go in: one live user, one deleted and one with no user; getValidIds keeps only
        // the live one while getAllIds still holds all 3.
        EntityIds ids = Utils.getEntityIds("User", new HashSet<String>(Arrays.asList(kept, gone, "999999")), (Map) null);
        assertEquals(Collections.singleton(kept), ids.getValidIds());
        assertEquals(3, ids.getAllIds().size());
        // With isNameAttribute true the strings are logins, and the lower-case kept still finds
        // KEPT.
        assertEquals(Collections.singleton(kept), Utils.getEntityIds("User", Collections.singleton("kept"),
                                                   Collections.singletonMap("isNameAttribute", (Object) true)).getValidIds());
        try {
            // The boolean overload refuses the whole set when one ID has no user, instead of
            // leaving it out.
            Utils.getEntityIds("User", new HashSet<String>(Arrays.asList(kept, "999999")), false);
            fail();
        } catch (NoSuchUserException e) {
            assertEquals("IAM-3050021", e.getErrorCode());
        }
    }

    @Test
    public void approverEditsAreFoundAgainstTheRequestsFormerData() {
        Orchestration orchestration = new Orchestration("CREATE", true, new EntityOrchestration("User"));
        orchestration.addParameter("First Name", "Jane");
        orchestration.addParameter("User Login", "JDOE");
        HashMap<String, Serializable> before = new HashMap<String, Serializable>(orchestration.getParameters());
        before.put("First Name", "Joan");
        orchestration.getInterEventData().put("ExistingOrchestrationParameters", before);
        orchestration.getInterEventData().put("UserLoginAutoGenerated", "1");
        // Before any request context is pushed, the changed First Name does not count as an
        // approver edit.
        assertFalse(Utils.isAttributeModifiedByApprover(orchestration, "First Name"));
        ContextManager.pushContext("1", ContextManager.ContextTypes.REQUEST, "Create User");
        // A REQUEST context without isApproverUpdate reads as the validation stage.
        assertTrue(Utils.isRequestInValidationStage());
        // Setting isApproverUpdate ends the validation stage and enables the approver-edit checks.
        ContextManager.setValue("isApproverUpdate", new ContextAwareString("true"));
        try {
            assertFalse(Utils.isRequestInValidationStage());
            assertTrue(Utils.isAttributeModifiedByApprover(orchestration, "First Name"));
            assertFalse(Utils.isAttributeModifiedByApprover(orchestration, "User Login"));
            // The login was generated and the approver left it as it was, so it is to be generated
            // again; once User Login is changed to JANE, it no longer is.
            assertTrue(Utils.isUserLoginToBeGeneratedAfterApproverEdits(orchestration));
            assertFalse(Utils.isDisplayNameToBeGeneratedAfterApproverEdits(orchestration));
            orchestration.addParameter("User Login", "JANE");
            assertFalse(Utils.isUserLoginToBeGeneratedAfterApproverEdits(orchestration));
        } finally {
            ContextManager.clearContext();
        }
    }

    @Test
    public void ldapRuleDatesAreFormattedInNestedCriteriaToo() {
        // clear zeroes every field first, so only the set day and 12:00 in GMT remain.
        Calendar day = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        day.clear();
        day.set(2013, Calendar.JULY, 1, 12, 0);
        SearchRule rule = new SearchRule(new SearchCriteria("Start Date", day.getTime(), SearchCriteria.Operator.EQUAL),
                                         new SearchCriteria("Last Name", "Doe", SearchCriteria.Operator.EQUAL),
                                         SearchCriteria.Operator.AND);
        // The LDAP mode makes the conversion format dates; the property is process-wide, so it is
        // cleared in finally.
        System.setProperty("oim.dataprovider.mode", "LDAP");
        try {
            // The date criterion sits inside an AND rule; the converted rule's first argument is
            // that criterion, now named by its physical column.
            SearchCriteria converted = (SearchCriteria) SearchRuleUtils.convertSearchRuleLogToPhy(rule, "User").getFirstArgument();
            assertEquals("USR_START_DATE", converted.getFirstArgument());
            // The expected text has a zero time part and a trailing z rather than the 12:00 that
            // was set.
            assertEquals("20130701000000z", converted.getSecondArgument());
        } finally {
            System.clearProperty("oim.dataprovider.mode");
        }
    }
}
