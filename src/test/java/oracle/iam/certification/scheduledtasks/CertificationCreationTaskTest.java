/*
 * Runs the certification creation job end to end. Each test builds a CertificationDefinition in
 * memory, saves it as the internal user, runs CertificationCreationTask with the definition's name
 * as its parameter, and then reads the new certification's rows through JdbcTemplate. Reviewers
 * act on their tasks through CertificationService while signed in. Users, roles, catalog items and
 * the Till application instance are set up as rows inserted directly. Tests that create
 * certifications delete their rows and purge every certification matching their name pattern in a
 * finally block. Work the job or a task completion runs on other threads is polled for with await
 * before it is read, and every login context pushed is popped in a finally block.
 */
package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.certification.api.CertificationAdministrationService;
import oracle.iam.certification.exception.AccessDeniedException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.scheduledtasks.impl.CertificationCreationContextImpl;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.RoleCertificationStats;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.Constants;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.provisioning.ProvisioningTables;

import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * The certification creation job: the stored definition it is named decides which certifications
 * it creates, and one it can't create from fails it.
 */
public class CertificationCreationTaskTest {

    /**
     * Saves a definition of the given type and selection criteria type, with the global user
     * manager constant as main reviewer, then runs the job on it and returns the message of the
     * exception it throws. fail raises an AssertionError, which is an Error and not an Exception,
     * so the catch below never takes it; a job that succeeds still fails the test. The return null
     * only satisfies the compiler.
     */
    private static String run(String name, int type, Integer criteriaType) throws Exception {
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName(name);
        definition.setCertificationType(type);
        definition.setMainReviewerId(CertificationConstants.CERTIFIER_TYPE_GLOBAL_USER_MANAGER);
        BasicSelectionCriteria criteria = new BasicSelectionCriteria();
        criteria.setCriteriaType(criteriaType);
        definition.setBasicSelectionCriteria(criteria);
        save(definition);
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The job's only parameter, keyed by this name; create passes the same key.
        params.put("Certification Definition Name", name);
        try {
            new CertificationCreationTask().execute(params);
            fail("the task created certifications of " + name);
            return null;
        } catch (Exception e) {
            return e.getMessage();
        }
    }

    /** A user of the users' organization, active. */
    private static String user(String login) throws Exception {
        Map<String, Object> attrs = new HashMap<String, Object>();
        attrs.put("User Login", login);
        attrs.put("Last Name", login);
        attrs.put("Status", "Active");
        // Takes the organization id looked up by name, in whatever type Utils returns. The user's
        // key comes back as a String that callers turn into Long ids or bind directly in SQL.
        attrs.put("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
        return Platform.getService(EntityManager.class).createEntity("User", attrs).getID();
    }

    /** A review of the role's members, every role selected, by the reviewer. */
    private static CertificationDefinition roleReview(String name, String reviewer, String role) {
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName(name);
        definition.setCertificationType(CertificationConstants.TYPE_ROLE);
        definition.setMainReviewerId(Long.valueOf(reviewer));
        BasicSelectionCriteria criteria = new BasicSelectionCriteria();
        criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_ROLE);
        criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_ROLE);
        // A mutable list holding the one role key. Callers may still change the returned
        // definition before create, as the delegation test does with its configuration.
        criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(role))));
        definition.setBasicSelectionCriteria(criteria);
        IDCConfiguration configuration = new IDCConfiguration();
        configuration.setCertifyRoleMembers(true);
        configuration.setCertifyRoleOptions(0);
        definition.setConfiguration(configuration);
        return definition;
    }

    /** Saves the definition as the internal user, a system administrator. */
    private static void save(CertificationDefinition definition) throws Exception {
        // Pushes the internal user's context for the save only; the finally block pops it even
        // when the save throws, so later steps run under the caller's context.
        new OIMInternalClient().loginAsOIMInternal();
        try {
            Platform.getService(CertificationAdministrationService.class).saveCertificationDefinition(definition);
        } finally {
            ContextManager.popContext();
        }
    }

    /** Saves the definition and runs the task on it. */
    private static void create(CertificationDefinition definition) throws Exception {
        save(definition);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Certification Definition Name", definition.getCertificationName());
        // Runs after save has popped the internal context, so the job runs under whatever context
        // the test holds at that point.
        new CertificationCreationTask().execute(params);
    }

    /** Waits up to 10 seconds for the query to give a row, written by work that runs on a thread of its own. */
    private static void await(JdbcTemplate db, String sql, Class<?> type, Object... args) throws InterruptedException {
        // Polls up to 100 times, 100 ms apart. On timeout it returns without failing, so a row
        // that never arrives shows up as the failure of the query or assertion that follows.
        for (int i = 0; i < 100 && db.queryForList(sql, type, args).isEmpty(); i++) {
            Thread.sleep(100);
        }
    }

    /** The member's provisioned account on the application instance Till, named by its process form's account name field, then the rows given. */
    private static void till(JdbcTemplate db, String member, String... rows) {
        // Keys link up as follows. Instance 9341 (Till) refers to object 9342 and server 9347,
        // whose type row is 9349. Status 9343 is Provisioned. Process 9344 leads through 9348 to
        // form UD_TILL (9350), whose field 9351 is marked as the account name. The created UD_TILL
        // table holds login till1 for process 9344. OIU 9345 joins the member, instance, process
        // and status, and catalog row 9346 marks the instance certifiable.
        List<String> all = new ArrayList<String>(Arrays.asList(ProvisioningTables.APP_INSTANCE + "(9341, 'Till', 'Till', NULL, 9342, 9347, NULL, '0', NULL)",
            "INSERT INTO SVR (SVR_KEY, SVR_NAME, SVD_KEY) VALUES (9347, 'Till Server', 9349)", "INSERT INTO SVD (SVD_KEY, SVD_SVR_TYPE) VALUES (9349, 'Till')",
            "INSERT INTO OST (OST_KEY, OBJ_KEY, OST_STATUS) VALUES (9343, 9342, 'Provisioned')", "INSERT INTO ORC (ORC_KEY, TOS_KEY) VALUES (9344, 9348)",
            "INSERT INTO TOS (TOS_KEY, SDK_KEY) VALUES (9348, 9350)", "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (9350, 'UD_TILL', 1)",
            "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_VERSION) VALUES (9351, 9350, 'UD_TILL_LOGIN', 1)",
            "INSERT INTO SDP (SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE) VALUES (9351, 'AccountName', 'true')",
            "CREATE TABLE UD_TILL (ORC_KEY NUMBER(19), UD_TILL_LOGIN VARCHAR(256), REQUEST_KEY NUMBER(19))", "INSERT INTO UD_TILL VALUES (9344, 'till1', NULL)",
            "INSERT INTO OIU (OIU_KEY, USR_KEY, APP_INSTANCE_KEY, ORC_KEY, OST_KEY) VALUES (9345, " + member + ", 9341, 9344, 9343)",
            "INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE) VALUES (9346, 'ApplicationInstance', '9341', 'Till', '1')"));
        // The extra rows run after the base rows, so they can refer to them; for example, cash's
        // ENT_ASSIGN row points at OIU 9345.
        all.addAll(Arrays.asList(rows));
        for (String row : all) {
            // Every statement goes through update on its own, the CREATE TABLE included.
            db.update(row);
        }
    }

    /** Deletes the rows of till, then the rows given ("TABLE KEY_COLUMN key"). */
    private static void untill(JdbcTemplate db, String... rows) {
        // The form table is dropped first, then each row spec is deleted in list order.
        db.update("DROP TABLE UD_TILL");
        List<String> all = new ArrayList<String>(Arrays.asList("APP_INSTANCE APP_INSTANCE_KEY 9341", "SVR SVR_KEY 9347", "SVD SVD_KEY 9349",
            "OST OST_KEY 9343", "ORC ORC_KEY 9344", "TOS TOS_KEY 9348", "SDK SDK_KEY 9350", "SDC SDC_KEY 9351", "SDP SDC_KEY 9351", "OIU OIU_KEY 9345",
            "CATALOG CATALOG_ID 9346"));
        all.addAll(Arrays.asList(rows));
        for (String row : all) {
            // Each spec is split on spaces into table, key column and key. For example, "SDP
            // SDC_KEY 9351" becomes DELETE FROM SDP WHERE SDC_KEY = ? with 9351 bound as a Long.
            // So every spec needs three parts and a numeric third part.
            db.update("DELETE FROM " + row.split(" ")[0] + " WHERE " + row.split(" ")[1] + " = ?", Long.valueOf(row.split(" ")[2]));
        }
    }

    /**
     * Puts the thread-limit property in the system property cache and has the task size the
     * work-manager semaphores of a fresh context from it. The finally block takes the property out
     * of the cache again, so it does not carry over to other tests.
     */
    private static CertificationCreationContext limit(String value) {
        SystemProperty property = new SystemProperty();
        property.setPtyKeyword("OIM.CertificationThreadLimit");
        property.setPtyValue(value);
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(property);
        try {
            CertificationCreationContext context = new CertificationCreationContextImpl();
            new CertificationCreationTask().configureContextForWorkManager(context);
            return context;
        } finally {
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(property);
        }
    }

    @Test
    public void theThreadLimitSizesHelpersThenWorkersAndNonPositiveSizesKeepTheCurrentOnes() {
        CertificationCreationContext context = limit("3:5");
        // "3:5" is read as helper permits then batch permits: 3 helpers, 5 batch workers.
        assertEquals(3, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(5, context.getBatchWorkerSemaphore().availablePermits());
        // A fresh context still reports 3 and 5 after "0:-2", so these assertions depend on the
        // call above having run first in this method.
        context = limit("0:-2");
        assertEquals(3, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(5, context.getBatchWorkerSemaphore().availablePermits());
        // A single value with no colon sizes both semaphores: "4" gives 4 and 4.
        context = limit("4");
        assertEquals(4, context.getHelperWorkerSemaphore().availablePermits());
        assertEquals(4, context.getBatchWorkerSemaphore().availablePermits());
    }

    @Test
    public void aDefinitionOfAnUnknownTypeOrOfUsersSelectedByRoleFailsTheTask() throws Exception {
        // Type 7 with user selection must fail, and the message is passed as the assertion text so
        // a mismatch prints it.
        String unknownType = run("Auditors review", 7, Constants.SELECTION_CRITERIA_TYPE_USER);
        assertTrue(unknownType, unknownType.contains("IAM-8030001"));
        // Type 3 with role selection must fail with the other error code.
        String byRole = run("Managers review", 3, Constants.SELECTION_CRITERIA_TYPE_ROLE);
        assertTrue(byRole, byRole.contains("IAM-8030005"));
    }

    @Test
    public void aUserCertificationTakesTheSelectedUsersRolesUnderItsReviewersTask() throws Exception {
        String reviewer = user("TELLERS.REVIEWER");
        String member = user("TELLER1");
        String auditor = user("TELLERS.AUDITOR");
        // The role is made through EntityManager; membership and the catalog entry are inserted
        // directly below.
        String role = Platform.getService(EntityManager.class).createEntity("Role",
            Collections.<String, Object> singletonMap(RoleManagerConstants.ROLE_NAME, "Tellers")).getID();
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // the member's employee type, decoded by the shipped users' role lookup in the reviewer's list
        Platform.getService(EntityManager.class).modifyEntity("User", member, Collections.<String, Object> singletonMap("Role", "EMP"));
        try {
            // Membership is written straight into USG with both keys bound as Long.
            db.update("INSERT INTO USG (USR_KEY, UGP_KEY) VALUES (?, ?)", Long.valueOf(member), Long.valueOf(role));
            // CERTIFIABLE '1' puts the role in the catalog so the job can select it for the
            // certification.
            db.update("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE) VALUES (9301, 'Role', ?, 'Tellers', '1')",
                role);

            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName("Tellers review");
            definition.setCertificationType(3);
            definition.setMainReviewerId(Long.valueOf(reviewer));
            BasicSelectionCriteria criteria = new BasicSelectionCriteria();
            criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
            criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
            criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(member))));
            definition.setBasicSelectionCriteria(criteria);
            IDCConfiguration configuration = new IDCConfiguration();
            // every user and role, accounts of all application instances, active users only; no entitlements
            configuration.setCertifyUsers(0);
            configuration.setCertifyUserRoles(0);
            configuration.setCertifyApplicationInstanceOptions(0);
            configuration.setIncludeActiveUsersAndAccounts(0);
            configuration.setEntitlementOption(-1);
            // Reassignment is allowed; the reassignment step further down depends on it.
            configuration.setAllowReassignment(true);
            definition.setConfiguration(configuration);
            create(definition);

            // queryForObject throws unless exactly one row matches, so this relies on earlier
            // runs' certifications having been purged.
            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Tellers review%'", Long.class);
            IDCManager certifications = Platform.getService(IDCManager.class);
            IdentityCertification certification = certifications.loadCertification(id);
            assertEquals(Long.valueOf(reviewer), certification.getCertifierId());
            // The stored configuration keeps -1 exactly as it was set on the definition.
            assertEquals(Integer.valueOf(-1), certification.getConfiguration().getEntitlementOption());
            assertEquals("Tellers", db.queryForObject("SELECT ROLENAME FROM CERTS_ROLE JOIN CERTDS_USER_ROLE_ASGN ON CERTS_ROLE.ID = ROLE_ID "
                + "JOIN CERTS_USER ON CERTS_USER.ID = USER_ID WHERE CERT_ID = ? AND USERNAME = 'TELLER1'", String.class, id));
            // The certification has a single task, and it belongs to the main reviewer.
            assertEquals(Long.valueOf(reviewer), db.queryForObject("SELECT REVIEWER_ID FROM CERT_TASK_INFO WHERE CERT_ID = ?", Long.class, id));
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            // Declared outside the reviewer's try block because the other reviewer's block below
            // reads it after the first context is popped.
            Long other;
            // the reviewer, logged in, reads his task
            new OIMInternalClient().signatureLogin("TELLERS.REVIEWER");
            try {
                // Loaded through the service with the reviewer's task, the certification has the
                // same name as the one IDCManager loaded.
                assertEquals(certification.getName(), Platform.getService(CertificationService.class).loadCertification(id, task).getName());
                // the member's role is still to decide; revoking the member revokes it
                assertFalse(certifications.canBeCompleted(id));
                // The user's line item is its CERTD_USER ENTITY_ID; revoking it is checked below
                // on the role assignment row.
                Platform.getService(CertificationService.class).certifyUsers(id, task, Collections.singletonList(
                    db.queryForObject("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", Long.class, id)), CertificationConstants.LINE_ITEM_REVOKED, "Left");
                assertEquals(CertificationConstants.STATUS_REVOKED, db.queryForObject("SELECT CERTIFIED FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?",
                    Integer.class, id));
                assertTrue(certifications.canBeCompleted(id));
                // the whole certification's statistics: its one user, with his one role, decided
                UserCertificationStats stats = (UserCertificationStats) Platform.getService(CertificationService.class).getCertificationStats(id, null);
                // Joined into one string so one assertion compares all four: 1 user, 1 role
                // assignment, 1 completed, 0 accounts.
                assertEquals("1 1 1 0", stats.getUserTotal() + " " + stats.getRoleAsgnTotal() + " " + stats.getRoleAsgnComplete() + " " + stats.getAccountTotal());
                // the reviewer's list shows the member, of his decoded employee type, revoked, with the attributes kept of him
                db.update("INSERT INTO CERTS_USR_UDF (MDS_ATTR, IDC_USR_KEY, UDF_VALUE) SELECT 'Badge', USER_ID, '42' FROM CERTD_USER WHERE CERT_ID = ?", id);
                IDCUser listed = Platform.getService(CertificationService.class).getIDCUsersByBatch(id, task, null, null).get(0);
                // The listed user's extra attributes come back keyed with the __c suffix, so Badge
                // is read as Badge__c.
                assertEquals("Employee 42", listed.getEmployeeType() + " " + listed.getUDFData().get("Badge__c"));
                assertEquals(CertificationConstants.LINE_ITEM_REVOKED, listed.getWorksForMe());
                // the member's history holds the revocation, with its comment (a revoke event, 9)
                oracle.iam.certification.vo.IDCActionHistory revoked = Platform.getService(CertificationService.class)
                    .getLineItemActionHistory(id, task, listed.getEntityId()).get(0);
                // Comment and action are joined with a space, so one assertion checks both.
                assertEquals("Left 9", revoked.getComments() + " " + revoked.getAction());
                // the reviewer's comment on the member's role is kept on the role's line item
                Long roleItem = db.queryForObject("SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", Long.class, id);
                // The role's line item goes in the first set and the other two sets stay empty;
                // only that role row gets the comment.
                Platform.getService(CertificationService.class).updateUserEntitlementComments(id, task, listed.getEntityId(),
                    Collections.singleton(roleItem), Collections.<Long> emptySet(), Collections.<Long> emptySet(), "Moved");
                assertEquals("Moved", db.queryForObject("SELECT COMMENTS FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", String.class, id));
                // every item decided, the reviewer certifies the member's role after all and completes his task
                assertTrue(Platform.getService(CertificationService.class).canBeCompleted(id, task));
                // No item set is given, yet the role row is expected to change from revoked to
                // certified, as the next assertion checks.
                Platform.getService(CertificationService.class).certifyUserEntitlements(id, task, listed.getEntityId(), null,
                    CertificationConstants.STATUS_CERTIFIED, null, "Stays");
                assertEquals(CertificationConstants.STATUS_CERTIFIED, db.queryForObject("SELECT CERTIFIED FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?",
                    Integer.class, id));
                // the role's history holds the certification, with its comment
                assertEquals("Stays", Platform.getService(CertificationService.class).getLineItemDetailActionHistory(id, task,
                    listed.getEntityId(), roleItem, CertificationConstants.EntityType.USER_ROLE).get(0).getComments());
                // the member reassigned to another reviewer comes with his role, certified, in a certification of that reviewer
                other = Platform.getService(CertificationService.class).reassignItemsPhase1(id, task, Long.valueOf(auditor),
                    Collections.singleton(listed.getEntityId()), null, null, null, "Away").getId();
                assertEquals(CertificationConstants.STATUS_CERTIFIED, db.queryForObject("SELECT CERTIFIED FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?",
                    Integer.class, other));
                // After completion canBeCompleted turns false, so a completed task cannot be
                // completed again.
                Platform.getService(CertificationService.class).completeCertificationTask(id, task, null);
                assertFalse(Platform.getService(CertificationService.class).canBeCompleted(id, task));
            } finally {
                ContextManager.popContext();
            }
            // the other reviewer claims the member, certifies his role and completes his task; the completion's update, on a thread of its own,
            // keeps the last decision on the member's role
            new OIMInternalClient().signatureLogin("TELLERS.AUDITOR");
            try {
                // The reassigned certification has one task, the auditor's.
                String otherTask = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, other);
                Long otherMember = db.queryForObject("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", Long.class, other);
                // The member is claimed first, then his role is certified.
                Platform.getService(CertificationService.class).certifyUsers(other, otherTask, Collections.singletonList(otherMember),
                    CertificationConstants.LINE_ITEM_CLAIMED, "Mine");
                Platform.getService(CertificationService.class).certifyUserEntitlements(other, otherTask, otherMember, null,
                    CertificationConstants.STATUS_CERTIFIED, null, "Stays");
                Platform.getService(CertificationService.class).completeCertificationTask(other, otherTask, null);
                // in a final review, the member's role shows the first phase's decision with its reviewer's login
                db.update("UPDATE CERT_CERTS SET CERTIFICATION_STATE = ? WHERE ID = ?", CertificationConstants.STATE_FINAL_REVIEW, other);
                CertificationTaskAction first = Platform.getService(CertificationService.class).loadBatchUserEntitlements(other, otherTask,
                    db.queryForObject("SELECT USER_ID FROM CERTD_USER WHERE CERT_ID = ?", Long.class, other), null, (SearchCriteria) null).get(0).getTaskActions().get(0);
                // The reviewer login is expected in lower case although the user was created as
                // TELLERS.AUDITOR.
                assertEquals("tellers.auditor 1", first.getReviewerLoginName() + " " + first.getAction());
            } finally {
                ContextManager.popContext();
            }
            String last = "SELECT LAST_DECISION FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ? AND IAM_ROLE_ID = ? AND CERT_ID = ?";
            // Waits on the reassigned certification, whose completion came last.
            await(db, last, Integer.class, member, role, other);
            // A list comparison, so it also asserts that exactly one last-decision row exists.
            assertEquals(Arrays.asList(CertificationConstants.STATUS_CERTIFIED), db.queryForList(last, Integer.class, member, role, other));
        } finally {
            // Cleanup runs even if an assertion failed: membership, the Badge rows, the catalog
            // row and then every certification named with the phrase.
            db.update("DELETE FROM USG WHERE USR_KEY = ?", Long.valueOf(member));
            db.update("DELETE FROM CERTS_USR_UDF WHERE MDS_ATTR = 'Badge'");
            db.update("DELETE FROM CATALOG WHERE CATALOG_ID = 9301");
            // The leading % also matches names that only contain the phrase, not just those
            // starting with it.
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE '%Tellers review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void aRoleCertificationTakesTheSelectedRolesMembersUnderItsReviewersTask() throws Exception {
        String reviewer = user("SAFE.REVIEWER");
        String member = user("SAFE1");
        EntityManager entities = Platform.getService(EntityManager.class);
        // the role made by the kernel, with its catalog item
        Orchestration safe = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        safe.addParameter(RoleManagerConstants.ROLE_NAME, "Safe");
        // The orchestration runs as the internal user; the context is popped straight after,
        // before the reviewer's steps.
        new OIMInternalClient().loginAsOIMInternal();
        String role;
        try {
            // The orchestration result is the new role's key as a String.
            role = (String) Platform.getService(OrchestrationEngine.class).orchestrate(safe).getResult();
        } finally {
            ContextManager.popContext();
        }
        // the member holds the role as the platform grants it
        entities.addRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        try {
            CertificationDefinition definition = roleReview("Safe review", reviewer, role);
            create(definition);

            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Safe review%'", Long.class);
            // || joins the role name and user name, so one value checks that the single assignment
            // row links Safe with SAFE1.
            assertEquals("Safe SAFE1", db.queryForObject("SELECT ROLENAME || ' ' || USERNAME FROM CERTS_ROLE JOIN CERTDS_USER_ROLE_ASGN "
                + "ON CERTS_ROLE.ID = ROLE_ID JOIN CERTS_USER ON CERTS_USER.ID = USER_ID WHERE CERT_ID = ?", String.class, id));
            // Filtered by reviewer as well, so only the main reviewer's task matches.
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ?", String.class, id,
                Long.valueOf(reviewer));
            // the reviewer, logged in, claims the role, certifies its member and completes his task
            Long roleItem = db.queryForObject("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", Long.class, id);
            CertificationService certifications = Platform.getService(CertificationService.class);
            new OIMInternalClient().signatureLogin("SAFE.REVIEWER");
            try {
                // his list shows the member once (his task's action on the member, not the one on the role)
                assertEquals(1, certifications.getRoleMembersByBatch(id, task, roleItem, null, null).size());
                certifications.certifyRoles(id, task, Collections.singletonList(roleItem), CertificationConstants.LINE_ITEM_CLAIMED, "Mine");
                // Claiming the role alone does not decide its member, so the task cannot be
                // completed yet.
                assertFalse(certifications.canBeCompleted(id, task));
                // The member's assignment line item is selected by its ENTITY_ID and certified
                // with a comment.
                certifications.updateSelectedRoleMemberStatus(id, task, roleItem, Collections.singleton(db.queryForObject(
                    "SELECT ENTITY_ID FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?", Long.class, id)), CertificationConstants.STATUS_CERTIFIED,
                    null, "Stays");
                // The stored status and comment, joined with a space.
                assertEquals("1 Stays", db.queryForObject("SELECT CERTIFIED || ' ' || COMMENTS FROM CERTDS_USER_ROLE_ASGN WHERE CERT_ID = ?",
                    String.class, id));
                // his task's statistics: the role's one member, certified, and no policies
                RoleCertificationStats stats = (RoleCertificationStats) certifications.getCertificationStats(id, task);
                // Read in order: 1 role, 1 member assignment, 1 completed, 0 policies, a map from
                // the role's line item to its member count of 1, and a percentage printed as a
                // double.
                assertEquals("1 1 1 0 {" + roleItem + "=1} 100.0", stats.getRoleTotal() + " " + stats.getRoleAsgnTotal() + " " + stats.getRoleAsgnComplete()
                    + " " + stats.getPolicyTotal() + " " + stats.getRoleRoleAsgnTotalMap() + " " + stats.getPercentComplete());
                // the whole certification's: its one role, claimed, and the role's member, certified
                stats = (RoleCertificationStats) certifications.getCertificationStats(id, null);
                // Read in order: 1 role, 1 claimed, 1 member assignment, 1 completed, 0 policy
                // entitlement definitions, and a map from the role's line item to 100.0 percent.
                assertEquals("1 1 1 1 0 {" + roleItem + "=100.0}", stats.getRoleTotal() + " " + stats.getRoleComplete() + " " + stats.getRoleAsgnTotal()
                    + " " + stats.getRoleAsgnComplete() + " " + stats.getPolicyEntitlementDefnTotal() + " " + stats.getRolePercentCompleteMap());
                certifications.completeCertificationTask(id, task, null);
                assertFalse(certifications.canBeCompleted(id, task));
            } finally {
                ContextManager.popContext();
            }
            // the completion's update, on a thread of its own, keeps the last decision on the member's role
            String last = "SELECT LAST_DECISION FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ? AND IAM_ROLE_ID = ? AND CERT_ID = ?";
            await(db, last, Integer.class, member, role, id);
            assertEquals(Arrays.asList(CertificationConstants.STATUS_CERTIFIED), db.queryForList(last, Integer.class, member, role, id));
        } finally {
            entities.deleteRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
            // The catalog row was made by the orchestration, so it is deleted by role key and not
            // by a fixed id.
            db.update("DELETE FROM CATALOG WHERE ENTITY_TYPE = 'Role' AND ENTITY_KEY = ?", role);
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Safe review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void onlyTheReviewerActsInHisTaskAndAReviewerFindsHisOwnCertifications() throws Exception {
        String reviewer = user("BOX.REVIEWER");
        // The user is not kept, but it has to exist so the login below can be denied on
        // permission.
        user("BOX.OTHER");
        String member = user("BOX1");
        EntityManager entities = Platform.getService(EntityManager.class);
        String role = entities.createEntity("Role", Collections.<String, Object> singletonMap(RoleManagerConstants.ROLE_NAME, "Box")).getID();
        entities.addRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        try {
            db.update("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE) VALUES (9333, 'Role', ?, 'Box', '1')",
                role);
            CertificationDefinition definition = roleReview("Box review", reviewer, role);
            create(definition);

            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Box review%'", Long.class);
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            Long roleItem = db.queryForObject("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", Long.class, id);
            CertificationService certifications = Platform.getService(CertificationService.class);
            // neither another user nor a system administrator claims the role in the reviewer's task
            for (String login : Arrays.asList("BOX.OTHER", OIMInternalClient.INTERNAL_USER)) {
                new OIMInternalClient().signatureLogin(login);
                try {
                    certifications.certifyRoles(id, task, Collections.singletonList(roleItem), CertificationConstants.LINE_ITEM_CLAIMED, "Mine");
                    fail(login + " claimed the role in the reviewer's task");
                } catch (AccessDeniedException e) {
                    assertEquals(login + " is denied UPDATE_CERTIFICATION on CERTIFICATION " + task, e.getMessage());
                } finally {
                    ContextManager.popContext();
                }
            }
            String action = "SELECT ACTION FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ENTITY_ID = ?";
            // queryForObject throws on zero rows, so this asserts that the action row exists with
            // a null ACTION, meaning neither denied claim wrote anything.
            assertEquals(null, db.queryForObject(action, Integer.class, task, roleItem));
            // the reviewer claims it and finds his certification alone; the certifications' configuration is no reviewer's
            new OIMInternalClient().signatureLogin("BOX.REVIEWER");
            try {
                certifications.certifyRoles(id, task, Collections.singletonList(roleItem), CertificationConstants.LINE_ITEM_CLAIMED, "Mine");
                assertEquals(CertificationConstants.LINE_ITEM_CLAIMED, db.queryForObject(action, Integer.class, task, roleItem));
                // With no filters the reviewer finds exactly one certification, this one; id and
                // count are joined to check both at once.
                List<oracle.iam.certification.vo.CertificationInstance> found = certifications.findCertifications(null, null, null);
                assertEquals(id + " 1", found.get(0).getCertId() + " " + found.size());
                try {
                    Platform.getService(CertificationAdministrationService.class).loadCertificationConfiguration();
                    fail("a reviewer read the certifications' configuration");
                } catch (AccessDeniedException e) {
                    // The denial names no task, so the message ends with null.
                    assertEquals("BOX.REVIEWER is denied VIEW_CERTIFICATION_CONFIGURATION on CERTIFICATION null", e.getMessage());
                }
            } finally {
                ContextManager.popContext();
            }
        } finally {
            entities.deleteRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
            db.update("DELETE FROM CATALOG WHERE CATALOG_ID = 9333");
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Box review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void aReviewerDelegatesARoleToAnotherUsersTask() throws Exception {
        String reviewer = user("LOCKER.REVIEWER");
        String delegate = user("LOCKER.DELEGATE");
        String member = user("LOCKER1");
        EntityManager entities = Platform.getService(EntityManager.class);
        String role = entities.createEntity("Role", Collections.<String, Object> singletonMap(RoleManagerConstants.ROLE_NAME, "Locker")).getID();
        entities.addRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        try {
            db.update("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE) VALUES (9332, 'Role', ?, 'Locker', '1')",
                role);
            CertificationDefinition definition = roleReview("Locker review", reviewer, role);
            // Delegation is allowed on the configuration returned by roleReview before the
            // definition is saved.
            definition.getConfiguration().setAllowDelegation(true);
            create(definition);

            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Locker review%'", Long.class);
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            Long roleItem = db.queryForObject("SELECT ENTITY_ID FROM CERTD_ROLE WHERE CERT_ID = ?", Long.class, id);
            new OIMInternalClient().signatureLogin("LOCKER.REVIEWER");
            try {
                // The role's line item goes in the list after the delegate's key; the call returns
                // the delegate's task id.
                String delegated = Platform.getService(CertificationService.class).delegateItems(id, task, Long.valueOf(delegate), null,
                    Collections.singletonList(roleItem), null, null, "Please check");
                // the delegate's own task, which holds the role
                assertEquals(delegated, db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ?",
                    String.class, id, Long.valueOf(delegate)));
                // The delegate's task holds exactly one role action, the delegated role's line
                // item.
                assertEquals(Arrays.asList(roleItem), db.queryForList("SELECT ENTITY_ID FROM CERT_TASK_ACTION WHERE TASK_UID = ? AND ENTITY_TYPE = ?",
                    Long.class, delegated, CertificationConstants.EntityType.ROLE.key()));
            } finally {
                ContextManager.popContext();
            }
        } finally {
            entities.deleteRelations("RoleUser", Arrays.asList(role), Arrays.asList(member), null);
            db.update("DELETE FROM CATALOG WHERE CATALOG_ID = 9332");
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Locker review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void aSecondApplicationInstanceCertificationOfAnInstanceTakesItsSnapshot() throws Exception {
        String reviewer = user("DRAWER.REVIEWER");
        String member = user("DRAWER1");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The Till fixture with no extra rows, so the account has no entitlement.
        till(db, member);
        try {
            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName("Drawer review");
            definition.setCertificationType(CertificationConstants.TYPE_APPINSTANCE);
            definition.setMainReviewerId(Long.valueOf(reviewer));
            BasicSelectionCriteria criteria = new BasicSelectionCriteria();
            criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
            criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
            criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(member))));
            definition.setBasicSelectionCriteria(criteria);
            IDCConfiguration configuration = new IDCConfiguration();
            configuration.setCertifyApplicationInstanceOptions(0);
            configuration.setCertifyResourceOptions(0);
            configuration.setCertifyAccountsWithNoAttributes(true);
            configuration.setIncludeActiveUsersAndAccounts(0);
            configuration.setEntitlementOption(-1);
            definition.setConfiguration(configuration);
            // Counts the line items of the instance across every certification with this name.
            String items = "SELECT ENDPOINT_ID FROM CERTD_APP_INST JOIN CERT_CERTS ON CERT_CERTS.ID = CERT_ID WHERE CERT_NAME LIKE 'Drawer review%'";
            create(definition);
            // The first certification's work runs on its own thread; this waits until its line
            // item appears.
            await(db, items, Long.class);
            // Runs the job a second time with the same definition name, which makes a second
            // certification.
            new CertificationCreationTask().execute(new HashMap<String, Object>(Collections.singletonMap("Certification Definition Name", "Drawer review")));
            // The same polling as await, but it waits for a second row rather than any row.
            for (int i = 0; i < 100 && db.queryForList(items, Long.class).size() < 2; i++) {
                Thread.sleep(100);
            }
            // each certification has the instance's line item, the second one on the snapshot the first one took
            List<Long> snapshots = db.queryForList(items, Long.class);
            assertEquals(2, snapshots.size());
            // Equal ENDPOINT_ID values mean both line items point at the same snapshot row.
            assertEquals(snapshots.get(0), snapshots.get(1));
            // once the instance's audit objective has changed, the next certification takes a snapshot of its own, with that objective
            db.update("UPDATE CATALOG SET AUDIT_OBJECTIVE = 'Cash counts' WHERE CATALOG_ID = 9346");
            new CertificationCreationTask().execute(new HashMap<String, Object>(Collections.singletonMap("Certification Definition Name", "Drawer review")));
            for (int i = 0; i < 100 && db.queryForList(items, Long.class).size() < 3; i++) {
                Thread.sleep(100);
            }
            // Ordered by ENDPOINT_ID, so the third element is the highest id; the assertion reads
            // it as the new snapshot.
            snapshots = db.queryForList(items + " ORDER BY ENDPOINT_ID", Long.class);
            assertEquals(3, snapshots.size());
            assertEquals("Cash counts", db.queryForObject("SELECT AUDIT_OBJECTIVE FROM CERTS_APP_INST WHERE ID = ?", String.class, snapshots.get(2)));
        } finally {
            // No extra rows, to match till(db, member) above.
            untill(db);
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Drawer review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void anApplicationInstanceCertificationTakesTheSelectedUsersAccountsUnderItsReviewersTask() throws Exception {
        String reviewer = user("TILL.REVIEWER");
        String member = user("TILL1");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // the member's account holds an entitlement: claiming the instance writes to its items through JPA, then JDBC, in one call
        cash(db, member, null);
        try {
            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName("Till review");
            definition.setCertificationType(CertificationConstants.TYPE_APPINSTANCE);
            definition.setMainReviewerId(Long.valueOf(reviewer));
            BasicSelectionCriteria criteria = new BasicSelectionCriteria();
            criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
            criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
            criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(member))));
            definition.setBasicSelectionCriteria(criteria);
            // the accounts of every certifiable application instance, those without entitlements too, of active users
            IDCConfiguration configuration = new IDCConfiguration();
            configuration.setCertifyApplicationInstanceOptions(0);
            configuration.setCertifyResourceOptions(0);
            configuration.setCertifyAccountsWithNoAttributes(true);
            configuration.setIncludeActiveUsersAndAccounts(0);
            configuration.setEntitlementOption(-1);
            definition.setConfiguration(configuration);
            create(definition);

            // the creation's work runs on a thread of its own: the reviewer's task, its items, and last the scope of the event entering phase 1 (15)
            String tasks = "SELECT TASK_UID FROM CERT_TASK_INFO JOIN CERT_CERTS ON CERT_CERTS.ID = CERT_ID WHERE CERT_NAME LIKE 'Till review%' AND REVIEWER_ID = ?";
            await(db, tasks + " AND TASK_UID IN (SELECT RECIPIENT_TASK_UID FROM CERT_ACTION_HISTORY JOIN CERT_ACTION_HISTORY_SCOPE "
                + "ON CERT_ACTION_HISTORY_SCOPE.EVENT_ID = CERT_ACTION_HISTORY.EVENT_ID WHERE ACTION = 15)", String.class, Long.valueOf(reviewer));
            // Run after the await, when the reviewer's single task exists.
            String task = db.queryForObject(tasks, String.class, Long.valueOf(reviewer));
            Long id = db.queryForObject("SELECT CERT_ID FROM CERT_TASK_INFO WHERE TASK_UID = ?", Long.class, task);
            // Joins the account snapshot and the user snapshot: till1 comes from the UD_TILL row,
            // TILL1 is the member's login.
            assertEquals("till1 TILL1", db.queryForObject("SELECT ACCOUNT_NAME || ' ' || USERNAME FROM CERTD_USER_ACCT JOIN CERTS_ACCOUNT ON "
                + "CERTS_ACCOUNT.ID = ACCOUNT_ID JOIN CERTS_USER ON CERTS_USER.ID = USER_ID WHERE CERT_ID = ?", String.class, id));
            // the reviewer, logged in, claims the application instance, certifies its account and completes his task
            Long appItem = db.queryForObject("SELECT ENTITY_ID FROM CERTD_APP_INST WHERE CERT_ID = ?", Long.class, id);
            CertificationService certifications = Platform.getService(CertificationService.class);
            new OIMInternalClient().signatureLogin("TILL.REVIEWER");
            try {
                certifications.certifyApplicationInstances(id, task, CertificationConstants.LINE_ITEM_CLAIMED, Collections.singleton(appItem), "Mine");
                // The claimed instance still has an undecided account, so the task cannot be
                // completed yet.
                assertFalse(certifications.canBeCompleted(id, task));
                // the instance's account, listed as an account row of the member
                IDCAccountAttributeWrapper account = certifications.loadBatchApplicationInstanceAccounts(id, task, appItem, null, null).get(0);
                // The account row reports the ACCOUNT entity type and the member's key.
                assertEquals(CertificationConstants.EntityType.ACCOUNT + " " + member, account.getEntityType() + " " + account.getUserKey());
                // The account's line item goes in the first set and its entitlement assignment's
                // line item in the second; both are certified together.
                certifications.certifyApplicationInstanceEntitlements(id, task, appItem, Collections.singleton(db.queryForObject(
                    "SELECT ENTITY_ID FROM CERTD_USER_ACCT WHERE CERT_ID = ?", Long.class, id)), Collections.singleton(db.queryForObject(
                    "SELECT ENTITY_ID FROM CERTD_ACCT_ENT_ASGN WHERE CERT_ID = ?", Long.class, id)), CertificationConstants.STATUS_CERTIFIED, null, "Stays");
                // the whole certification's statistics: its one instance, claimed, the instance's account and its entitlement, certified
                AppInstCertificationStats stats = (AppInstCertificationStats) certifications.getCertificationStats(id, null);
                // Read in order: 1 instance, 1 claimed, 1 account, 1 account completed, 1
                // entitlement assignment, and a map from the instance's line item to 100.0.
                assertEquals("1 1 1 1 1 {" + appItem + "=100.0}", stats.getAppInstTotal() + " " + stats.getAppInstComplete() + " " + stats.getAccountTotal()
                    + " " + stats.getAccountComplete() + " " + stats.getEntitlementAsgnTotal() + " " + stats.getAppInstPercentCompleteMap());
                certifications.completeCertificationTask(id, task, null);
                assertFalse(certifications.canBeCompleted(id, task));
            } finally {
                ContextManager.popContext();
            }
            // the completion's update, on a thread of its own, keeps the last decision on the member's account
            String last = "SELECT LAST_DECISION FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ? AND IAM_ACCOUNT_ID = 9345 AND CERT_ID = ?";
            await(db, last, Integer.class, member, id);
            assertEquals(Arrays.asList(CertificationConstants.STATUS_CERTIFIED), db.queryForList(last, Integer.class, member, id));
        } finally {
            uncash(db, "Till review%");
        }
    }

    @Test
    public void aTwoPhaseUserCertificationHandsTheRolesReviewedInPhaseOneToTheirOwners() throws Exception {
        String reviewer = user("VAULT.REVIEWER");
        String member = user("VAULT1");
        String owner = user("VAULT.OWNER");
        String role = Platform.getService(EntityManager.class).createEntity("Role",
            Collections.<String, Object> singletonMap(RoleManagerConstants.ROLE_NAME, "Vaulters")).getID();
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        try {
            db.update("INSERT INTO USG (USR_KEY, UGP_KEY) VALUES (?, ?)", Long.valueOf(member), Long.valueOf(role));
            // CERTIFIER_USER names the owner, who receives the role in phase 2.
            db.update("INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE, CERTIFIER_USER) VALUES "
                + "(9401, 'Role', ?, 'Vaulters', '1', ?)", role, owner);
            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName("Strongroom review");
            definition.setCertificationType(3);
            definition.setMainReviewerId(Long.valueOf(reviewer));
            BasicSelectionCriteria criteria = new BasicSelectionCriteria();
            criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
            criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
            criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(member))));
            definition.setBasicSelectionCriteria(criteria);
            IDCConfiguration configuration = new IDCConfiguration();
            configuration.setCertifyUsers(0);
            configuration.setCertifyUserRoles(0);
            configuration.setCertifyApplicationInstanceOptions(0);
            configuration.setIncludeActiveUsersAndAccounts(0);
            configuration.setEntitlementOption(-1);
            configuration.setAllowMultiPhase(true);
            // Both flags are set so that completing the reviewer's phase-1 task moves the
            // certification to phase 2.
            configuration.setAllowPhaseTwo(true);
            definition.setConfiguration(configuration);
            create(definition);

            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Strongroom review%'", Long.class);
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            Long item = db.queryForObject("SELECT ENTITY_ID FROM CERTD_USER WHERE CERT_ID = ?", Long.class, id);
            CertificationService service = Platform.getService(CertificationService.class);
            new OIMInternalClient().signatureLogin("VAULT.REVIEWER");
            try {
                service.certifyUsers(id, task, Collections.singletonList(item), CertificationConstants.LINE_ITEM_CLAIMED, "Mine");
                // No item set is given; the phase-2 checks below list the role's member as
                // certified.
                service.certifyUserEntitlements(id, task, item, null, CertificationConstants.STATUS_CERTIFIED, null, "Stays");
                service.completeCertificationTask(id, task, null);
            } finally {
                ContextManager.popContext();
            }
            // phase 2: the role's owner reviews it under a task of his
            assertEquals(CertificationConstants.STATE_PHASE_2, db.queryForObject("SELECT CERTIFICATION_STATE FROM CERT_CERTS WHERE ID = ?",
                Integer.class, id));
            // The owner's task exists only after that move, so it is queried by owner key.
            String ownerTask = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ? AND REVIEWER_ID = ?", String.class, id,
                Long.valueOf(owner));
            new OIMInternalClient().signatureLogin("VAULT.OWNER");
            try {
                List<CatalogItemWrapper> roles = service.getUserCertPh2Pg1ItemList(id, ownerTask, null, null);
                // The page-1 list has one item, and its entity type is Role.
                assertEquals("1 Role", roles.size() + " " + roles.get(0).getEntityType());
                // and the role's member, certified in phase 1
                IDCRoleUser listed = service.getUserCertPh2Pg2UserItemList(id, ownerTask, roles.get(0).getEntityId(), null, null).get(0);
                // The member's name, then the action from his phase-1 decision.
                assertEquals("VAULT1 1", listed.getUserName() + " " + ((CertificationTaskAction) listed.getTaskActions().get(0)).getAction());
                // the role's progress: none under the owner's task until he certifies it, then all of it
                long roleId = roles.get(0).getEntityId();
                // Read before certifying the role, so the first value in the string is the
                // progress before any decision.
                String progress = service.getUserCertPhase2Progress(id, ownerTask, "Role", roleId) + " ";
                // The role id goes in the first set and the other two sets stay empty.
                service.certifyUserCertPh2Pg1Items(id, ownerTask, Collections.singleton(roleId), Collections.<Long> emptySet(),
                    Collections.<Long> emptySet(), CertificationConstants.STATUS_CERTIFIED, null, "Kept");
                // Before any decision 0.0, after the owner certifies 100.0 under his task, and
                // 100.0 with a null task, which is the certification as a whole.
                assertEquals("0.0 100.0 100.0", progress + service.getUserCertPhase2Progress(id, ownerTask, "Role", roleId) + " "
                    + service.getUserCertPhase2Progress(id, null, "Role", roleId));
            } finally {
                ContextManager.popContext();
            }
        } finally {
            db.update("DELETE FROM USG WHERE USR_KEY = ?", Long.valueOf(member));
            db.update("DELETE FROM CATALOG WHERE CATALOG_ID = 9401");
            for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Strongroom review%'", Long.class)) {
                Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
            }
        }
    }

    @Test
    public void anEntitlementCertificationTakesTheSelectedEntitlementsAssignmentsUnderItsReviewersTask() throws Exception {
        String reviewer = user("CASH.REVIEWER");
        String member = user("CASH1");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        cash(db, member, null);
        try {
            cashReview("Cash review", Long.valueOf(reviewer));
            // Joined with the task table, so only a certification that has a task for this
            // reviewer matches.
            Long id = db.queryForObject("SELECT CERT_ID FROM CERT_TASK_INFO JOIN CERT_CERTS ON CERT_CERTS.ID = CERT_ID WHERE CERT_NAME LIKE "
                + "'Cash review%' AND REVIEWER_ID = ?", Long.class, Long.valueOf(reviewer));
            // Cash comes from the entitlement list row, CASH1 is the member's login, and till1 is
            // the UD_TILL account name.
            assertEquals("Cash CASH1 till1", db.queryForObject("SELECT ATTR_VALUE || ' ' || USERNAME || ' ' || ACCOUNT_NAME FROM CERTDS_ENT_ASGN "
                + "JOIN CERTS_ENT_DEFN ON CERTS_ENT_DEFN.ID = ATTR_VALUE_ID JOIN CERTS_USER ON CERTS_USER.ID = USER_ID JOIN CERTS_ACCOUNT ON "
                + "CERTS_ACCOUNT.ID = ACCOUNT_ID WHERE CERT_ID = ?", String.class, id));
            // the entitlement and its assignment wait for the reviewer's decisions
            assertEquals(Integer.valueOf(2), db.queryForObject("SELECT COUNT(*) FROM CERT_TASK_ACTION JOIN CERT_TASK_INFO ON "
                + "CERT_TASK_INFO.TASK_UID = CERT_TASK_ACTION.TASK_UID WHERE CERT_ID = ? AND ACTION IS NULL", Integer.class, id));
            // the reviewer, logged in, claims the entitlement, lists it and its user, certifies the user and completes his task
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            Long item = db.queryForObject("SELECT ENTITY_ID FROM CERTD_ENT_DEFN WHERE CERT_ID = ?", Long.class, id);
            CertificationService certifications = Platform.getService(CertificationService.class);
            new OIMInternalClient().signatureLogin("CASH.REVIEWER");
            try {
                certifications.certifyEntitlements(id, task, CertificationConstants.LINE_ITEM_CLAIMED, Collections.singleton(item), "Mine");
                assertEquals("Cash", certifications.getIDCEntitlementsByBatch(id, task, null, null).get(0).getValue());
                // The first end-point user listed for the entitlement, whose entity id is
                // certified below.
                IDCEndPointUser holder = certifications.getIDCEndPointUsersByBatch(id, task, item, null, (SearchCriteria) null).get(0);
                assertEquals("CASH1", holder.getUserName());
                certifications.certifySelectedEntitlementUsers(id, task, item, Collections.singleton(holder.getEntityId()),
                    CertificationConstants.STATUS_CERTIFIED, null, "Stays");
                certifications.completeCertificationTask(id, task, null);
            } finally {
                ContextManager.popContext();
            }
            // the completion's update, on a thread of its own, keeps the last decision on the member's entitlement assignment
            String last = "SELECT LAST_DECISION FROM CERT_LAST_DECISION WHERE IAM_USER_ID = ? AND IAM_ACCOUNT_ID = 9345 AND IAM_ATTR_VAL_ID = 9355 AND CERT_ID = ?";
            await(db, last, Integer.class, member, id);
            assertEquals(Arrays.asList(CertificationConstants.STATUS_CERTIFIED), db.queryForList(last, Integer.class, member, id));
        } finally {
            uncash(db, "Cash review%");
        }
    }

    @Test
    public void anEntitlementRevokedInAnEntitlementCertificationIsTakenAwayThroughARequest() throws Exception {
        String reviewer = user("CASHBOX.REVIEWER");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The member's key is used only for the fixture, so it is not kept in a variable.
        cash(db, user("CASHBOX1"), null);
        try {
            cashReview("Cashbox review", Long.valueOf(reviewer));
            Long id = db.queryForObject("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE 'Cashbox review%'", Long.class);
            String task = db.queryForObject("SELECT TASK_UID FROM CERT_TASK_INFO WHERE CERT_ID = ?", String.class, id);
            Long item = db.queryForObject("SELECT ENTITY_ID FROM CERTD_ENT_DEFN WHERE CERT_ID = ?", Long.class, id);
            CertificationService certifications = Platform.getService(CertificationService.class);
            new OIMInternalClient().signatureLogin("CASHBOX.REVIEWER");
            try {
                certifications.certifyEntitlements(id, task, CertificationConstants.LINE_ITEM_CLAIMED, Collections.singleton(item), "Mine");
                // The single listed holder's entity id is revoked with a comment.
                certifications.certifySelectedEntitlementUsers(id, task, item, Collections.singleton(certifications.getIDCEndPointUsersByBatch(
                    id, task, item, null, (SearchCriteria) null).get(0).getEntityId()), CertificationConstants.STATUS_REVOKED, null, "Goes");
                certifications.completeCertificationTask(id, task, null);
            } finally {
                ContextManager.popContext();
            }
            // the completion's update, on a thread of its own, remediates the revocation by a Revoke Entitlement request
            await(db, "SELECT ID FROM CERT_CERTS WHERE ID = ? AND REMEDIATION_STATUS IS NOT NULL", Long.class, id);
            assertEquals(Arrays.asList(1), db.queryForList("SELECT REMEDIATION_STATUS FROM CERT_CERTS WHERE ID = ?", Integer.class, id));
            // The assignment row that cash inserted must be gone after the request ran.
            assertEquals(0, db.queryForList("SELECT ENT_ASSIGN_KEY FROM ENT_ASSIGN WHERE ENT_ASSIGN_KEY = 9355").size());
        } finally {
            uncash(db, "Cashbox review%");
        }
    }

    @Test
    public void aUserCertificationTakesTheSelectedUsersEntitlementsEachOnItsSnapshot() throws Exception {
        String reviewer = user("PURSE.REVIEWER");
        String member = user("PURSE1");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        cash(db, member, null);
        try {
            CertificationDefinition definition = new CertificationDefinition();
            definition.setCertificationName("Purse review");
            definition.setCertificationType(3);
            definition.setMainReviewerId(Long.valueOf(reviewer));
            BasicSelectionCriteria criteria = new BasicSelectionCriteria();
            criteria.setCriteriaType(Constants.SELECTION_CRITERIA_TYPE_USER);
            criteria.setSearchType(Constants.SELECTION_CRITERIA_BY_TYPE_USER);
            criteria.setIds(new ArrayList<Long>(Arrays.asList(Long.valueOf(member))));
            definition.setBasicSelectionCriteria(criteria);
            // every user, role and account of active users, with their entitlements
            IDCConfiguration configuration = new IDCConfiguration();
            configuration.setCertifyUsers(0);
            configuration.setCertifyUserRoles(0);
            configuration.setCertifyApplicationInstanceOptions(0);
            configuration.setIncludeActiveUsersAndAccounts(0);
            // 0 here instead of -1 as in the other user certifications, so entitlements are taken.
            configuration.setEntitlementOption(0);
            definition.setConfiguration(configuration);
            create(definition);
            // the member's entitlement: its line item and the snapshot row written with it in one statement
            assertEquals("9352 PURSE1", db.queryForObject("SELECT ENT_DEFN_ID || ' ' || USERNAME FROM CERTD_ACCT_ENT_ASGN JOIN CERTS_ACCT_ENT_ASGN "
                + "ON CERTS_ACCT_ENT_ASGN.ID = ACCOUNT_ATTRIBUTE_ID JOIN CERTS_USER ON CERTS_USER.ID = USER_ID JOIN CERT_CERTS ON CERT_CERTS.ID = CERT_ID "
                + "WHERE CERT_NAME LIKE 'Purse review%'", String.class));
        } finally {
            uncash(db, "Purse review%");
        }
    }

    @Test
    public void aDataOwnerCertificationGivesTheEntitlementToItsOwnersTask() throws Exception {
        String owner = user("COIN.OWNER");
        String member = user("COIN1");
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The owner's key goes into the CERTIFIER_USER column of the entitlement's catalog row.
        cash(db, member, owner);
        try {
            // The data-owner constant is passed as the reviewer, which also turns on the
            // self-certification setting in cashReview.
            cashReview("Coin review", CertificationConstants.CERTIFIER_TYPE_DATA_OWNER);
            // Found through the owner's task, so this checks the owner received the entitlement
            // and not the reviewer constant.
            assertEquals("Cash", db.queryForObject("SELECT ATTR_VALUE FROM CERTS_ENT_DEFN JOIN CERTD_ENT_DEFN ON ATTR_VAL_ID = CERTS_ENT_DEFN.ID "
                + "JOIN CERT_TASK_INFO ON CERT_TASK_INFO.CERT_ID = CERTD_ENT_DEFN.CERT_ID WHERE REVIEWER_ID = ?", String.class, Long.valueOf(owner)));
        } finally {
            uncash(db, "Coin review%");
        }
    }

    /** The member's account on Till holds the entitlement Cash (9352) of Till's child form field Group, granted on request; its catalog row names the owner as certifier. */
    private static void cash(JdbcTemplate db, String member, String owner) {
        // The extra rows follow till's base rows: the OBJ row, the child form 9353 with field 9354
        // marked as entitlement, list entry 9352 Cash, assignment 9355 on OIU 9345 granted by
        // request, and catalog row 9356. Concatenating a null owner writes the word null, so the
        // SQL reads CERTIFIER_USER as NULL.
        till(db, member, "INSERT INTO OBJ (OBJ_KEY, OBJ_NAME) VALUES (9342, 'Till')",
            "INSERT INTO SDK (SDK_KEY, SDK_NAME, SDK_ACTIVE_VERSION) VALUES (9353, 'UD_TILL_GRP', 1)",
            "INSERT INTO SDC (SDC_KEY, SDK_KEY, SDC_NAME, SDC_LABEL, SDC_VERSION) VALUES (9354, 9353, 'UD_TILL_GRP_NAME', 'Group', 1)",
            "INSERT INTO SDP (SDC_KEY, SDP_PROPERTY_NAME, SDP_PROPERTY_VALUE) VALUES (9354, 'Entitlement', 'true')",
            "INSERT INTO ENT_LIST (ENT_LIST_KEY, ENT_CODE, ENT_VALUE, ENT_DISPLAY_NAME, SVR_KEY, OBJ_KEY, SDK_KEY, SDC_KEY) VALUES "
                + "(9352, '9347~Cash', 'Cash', 'Cash', 9347, 9342, 9353, 9354)",
            "INSERT INTO ENT_ASSIGN (ENT_ASSIGN_KEY, USR_KEY, OIU_KEY, ENT_LIST_KEY, ENT_STATUS, ENT_ASSIGN_PROV_MECHANISM) VALUES (9355, " + member
                + ", 9345, 9352, 'Provisioned', 'REQUEST')",
            "INSERT INTO CATALOG (CATALOG_ID, ENTITY_TYPE, ENTITY_KEY, ENTITY_NAME, CERTIFIABLE, CERTIFIER_USER) VALUES (9356, 'Entitlement', '9352', "
                + "'Cash', '1', " + owner + ")");
    }

    /** Deletes the rows of cash and the certifications of the name pattern. */
    private static void uncash(JdbcTemplate db, String name) {
        // The extra specs match cash's added rows, so untill removes them after till's own rows.
        untill(db, "OBJ OBJ_KEY 9342", "SDK SDK_KEY 9353", "SDC SDC_KEY 9354", "SDP SDC_KEY 9354", "ENT_LIST ENT_LIST_KEY 9352",
            "ENT_ASSIGN ENT_ASSIGN_KEY 9355", "CATALOG CATALOG_ID 9356");
        for (Long id : db.queryForList("SELECT ID FROM CERT_CERTS WHERE CERT_NAME LIKE ?", Long.class, name)) {
            Platform.getService(IdentityCertificationDao.class).rollbackPurgeCertificationById(id);
        }
    }

    /** Saves an entitlement certification of Cash for the reviewer, of active users, revocations deprovisioned, and runs the task on it. */
    private static void cashReview(String name, Long reviewer) throws Exception {
        CertificationDefinition definition = new CertificationDefinition();
        definition.setCertificationName(name);
        definition.setCertificationType(CertificationConstants.TYPE_ENTITLEMENT);
        definition.setMainReviewerId(reviewer);
        // the entitlements of the ids given, of active users
        BasicSelectionCriteria criteria = new BasicSelectionCriteria();
        criteria.setSearchType(4);
        // 9352 is the Cash entitlement list key from cash.
        criteria.setIds(new ArrayList<Long>(Arrays.asList(9352L)));
        definition.setBasicSelectionCriteria(criteria);
        IDCConfiguration configuration = new IDCConfiguration();
        configuration.setIncludeActiveUsersAndAccounts(0);
        configuration.setCertifyDataOwnerEntitlements(0);
        configuration.setAutomaticDeprovisioningEnabled(true);
        // a data owner may not certify his own access: the accounts holding his entitlements are looked up first
        configuration.setDisallowSelfCertification(CertificationConstants.CERTIFIER_TYPE_DATA_OWNER.equals(reviewer));
        definition.setConfiguration(configuration);
        create(definition);
    }

    @Test
    public void onlyANewOrOpenCertificationIsActiveAndAnUnknownOneIsRefused() throws Exception {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Inserted directly in the in-progress state, with no definition behind it.
        db.update("INSERT INTO CERT_CERTS (ID, CERT_NAME, CERT_TYPE, STATE) VALUES (9311, 'Vault review', 12, ?)",
            CertificationConstants.STATE_IN_PROGRESS);
        IDCManager certifications = Platform.getService(IDCManager.class);
        assertEquals("Vault review", certifications.getActiveCertification(9311L).getName());
        // completeCertification returns the certification, now in the complete state.
        assertEquals(CertificationConstants.STATE_COMPLETE, certifications.completeCertification(9311L).getState());
        try {
            certifications.getActiveCertification(9311L);
            fail("a complete certification is active");
        } catch (CertificationIllegalStateException e) {
            assertEquals("IAM-8010047", e.getErrorCode());
        }
        try {
            // 9399 is a key no test inserts.
            certifications.getCertification(9399L);
            fail("an unknown certification was read");
        } catch (InvalidArgumentException e) {
            assertEquals("IAM-8010046", e.getErrorCode());
        }
    }

    @Test
    public void theReviewersPreviousCertificationsAreHisCompleteOnesOfTheTypeSinceTheBaseDate() throws Exception {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // Only Kept matches every filter: Old is dated before the base date, Open has state 2
        // where the others have 3, Roles has type 12, and Other has certifier 9329. Kept has
        // certifier 9320, type 3, state 3 and a date after the base date.
        db.update("INSERT INTO CERT_CERTS (ID, CERT_NAME, CERT_TYPE, STATE, CERTIFIER_ID, INCREMENTAL, CREATEDATE) VALUES "
            + "(9321, 'Old', 3, 3, 9320, 0, DATE '2026-01-05'), (9322, 'Kept', 3, 3, 9320, 0, DATE '2026-03-05'), "
            + "(9323, 'Open', 3, 2, 9320, 0, DATE '2026-03-06'), (9324, 'Roles', 12, 3, 9320, 0, DATE '2026-03-07'), "
            + "(9325, 'Other', 3, 3, 9329, 0, DATE '2026-03-08')");
        // Certifier 9320, with no filter in the second argument, type 3, and the base date parsed
        // from the string.
        List<IdentityCertification> previous = Platform.getService(IDCManager.class).getPreviousCertifications(9320L, null, 3,
            new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2026-02-01"));
        assertEquals(1, previous.size());
        assertEquals("Kept", previous.get(0).getName());
    }
}
