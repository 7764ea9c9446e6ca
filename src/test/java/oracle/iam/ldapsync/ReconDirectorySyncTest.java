/*
 * Drives reconciliation from the directory into the platform, using the shared in-memory
 * directory. Each test either changes entries in the directory or feeds an event from another
 * source. It then runs a reconciliation task, directly or as a scheduler job, and polls the
 * platform until the outcome shows. Every test runs signed in, and the context is cleared after
 * it. The private helpers do the waiting and reading: user and the inline loops retry up to 100
 * times at 50 ms, runJob triggers a job and polls its history, and query reads one column from the
 * operational database. The assertions follow these waits because results can appear after a task
 * returns.
 */
package oracle.iam.ldapsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.ldapsync.scheduletasks.user.LDAPUserFullReconTask;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.ReconConfigService;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.unboundid.ldap.listener.InMemoryDirectoryServer;

/**
 * The directory reconciliation tasks: users and roles changed in the directory are brought into the
 * platform.
 */
public class ReconDirectorySyncTest {

    /**
     * Set once in start from the single server that Directory keeps; shared by every test of the
     * class.
     */
    private static InMemoryDirectoryServer directory;

    @BeforeClass
    public static void start() throws Exception {
        directory = Directory.start();
    }

    @Before
    public void login() {
        Directory.login();
    }

    @After
    public void logOut() {
        ContextManager.clearContext();
    }

    /** The user of the login and last name, once the reconciliation's processing has made or changed it. */
    private static Entity user(String login, String lastName) throws Exception {
        // Both login and last name must match, so a user still carrying its old last name does not
        // end the wait; the new last name is how a test sees that a change was applied.
        SearchCriteria criteria = new SearchCriteria(new SearchCriteria("User Login", login, SearchCriteria.Operator.EQUAL),
            new SearchCriteria("Last Name", lastName, SearchCriteria.Operator.EQUAL), SearchCriteria.Operator.AND);
        // Up to 100 tries with a 50 ms pause, about five seconds in all, before failing with the
        // login and name in the message.
        for (int i = 0; i < 100; i++) {
            List<Entity> found = Platform.getService(EntityManager.class).findEntities("User", criteria, null, 1, -1, null, null);
            if (!found.isEmpty()) {
                return found.get(0);
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no user " + login + " " + lastName);
    }

    @Test
    public void aFullReconciliationBringsTheDirectorysChangesAndStatusToItsUsers() throws Exception {
        // The user is made through the platform first, so its entry already exists in the
        // directory when the test changes it there.
        String userKey = UserDirectorySyncTest.create("RECONCILED");
        Directory.login();
        // Changes the surname and sets orclaccountenabled to 0 in one modify; the directory checks
        // no schema, so it keeps the attribute as given. The task must bring both back: last name
        // Changed and status Disabled.
        directory.modify("dn: uid=RECONCILED," + Directory.USERS, "changetype: modify", "replace: sn", "sn: Changed",
                         "-", "replace: orclaccountenabled", "orclaccountenabled: 0");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Batch Size", 10L);
        params.put("Reconciliation Search Base", Directory.USERS);
        params.put("OIM User Type", "End-User");
        params.put("OIM User Organization Name", "Xellerate Users");
        params.put("OIM Employee Type", "Full-Time");
        // The task runs in this thread, not through the scheduler. The key found for the new last
        // name must equal the created key, so the entry updated the existing user rather than
        // making another one.
        new LDAPUserFullReconTask().execute(params);
        assertEquals(userKey, user("RECONCILED", "Changed").getID());
        // its post-processing completes: the users its orchestration changed are recorded
        String recorded = "SELECT COUNT(*) FROM ORCH_BENEFICIARIES WHERE TARGET_USER = '" + userKey + "'";
        // query returns the count as a string, so the loop waits while it reads "0", up to 100
        // tries at 50 ms.
        for (int i = 0; i < 100 && "0".equals(query(recorded)); i++) {
            Thread.sleep(50);
        }
        assertFalse("0".equals(query(recorded)));
        // The status is read only after the post-processing wait.
        assertEquals("Disabled", Platform.getService(EntityManager.class).findEntity("User", userKey).getAttribute("Status"));
    }

    @Test
    public void aFullReconciliationJobMakesUsersOfNewEntriesAndGivesThemTheirManagersMadeInTheSameRun() throws Exception {
        // CHIEF is added before NEWCOMER, which names it as manager by DN, so both users are new
        // to the platform in the same run.
        directory.add("dn: uid=CHIEF," + Directory.USERS, "objectClass: top", "objectClass: person",
                      "objectClass: inetOrgPerson", "uid: CHIEF", "cn: Chief Mate", "givenName: Chief", "sn: Mate");
        directory.add("dn: uid=NEWCOMER," + Directory.USERS, "objectClass: top", "objectClass: person",
                      "objectClass: inetOrgPerson", "uid: NEWCOMER", "cn: New Comer", "givenName: New", "sn: Comer",
                      "manager: uid=CHIEF," + Directory.USERS);
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Batch Size", 10L);
        params.put("Reconciliation Search Base", Directory.USERS);
        params.put("OIM User Type", "End-User");
        params.put("OIM User Organization Name", "Xellerate Users");
        params.put("OIM Employee Type", "Full-Time");
        // run by the scheduler, which ends the reconciliation job: its second pass, of the entries with a manager,
        // is processed then, once the users of its first pass are made
        runJob("LDAP User Full Reconciliation", "Directory users", params);
        Entity user = user("NEWCOMER", "Comer");
        // The entry's entryUUID must equal the user's LDAP GUID, which ties the user to the entry
        // it was made from.
        assertEquals(directory.getEntry("uid=NEWCOMER," + Directory.USERS).getAttributeValue("entryUUID"),
                     user.getAttribute("LDAP GUID"));
        // its post-processing completes: the users its orchestration changed are recorded
        String recorded = "SELECT COUNT(*) FROM ORCH_BENEFICIARIES WHERE TARGET_USER = '" + user.getID() + "'";
        for (int i = 0; i < 100 && "0".equals(query(recorded)); i++) {
            Thread.sleep(50);
        }
        assertFalse("0".equals(query(recorded)));
        // USR_MANAGER_KEY is read as a string and compared with CHIEF's key, showing that the
        // manager DN resolved to a user made in the same job.
        assertEquals(user("CHIEF", "Mate").getID(), query("SELECT USR_MANAGER_KEY FROM USR WHERE USR_KEY = " + user.getID()));
    }

    @Test
    public void aUserThatAnotherSourceReconcilesIsWrittenToTheDirectory() throws Exception {
        // Imports a User profile named Trusted. It matches staging rows to USR by uppercased login
        // and creates a user on no match; mapped builds each attribute's pair of staging and
        // platform fields.
        Platform.getService(ReconConfigService.class).importProfile(
            "<profile xmlns='http://www.oracle.com/oracle/iam/reconciliation/config' name='Trusted' resourceType='User'"
            + " changeType='REGULAR'><form name='Trusted' stagingTableName='RA_TRUSTED' oimTableName='USR'>"
            + "<matchingRule>USR.USR_LOGIN = UPPER(RA_TRUSTED.RA_LOGIN)</matchingRule>" + mapped("Login", "User Login", "USR_LOGIN", "String")
            + mapped("Last", "Last Name", "USR_LAST_NAME", "String") + mapped("First", "First Name", "USR_FIRST_NAME", "String")
            + mapped("Org", "act_key", "ACT_KEY", "Number") + "</form><actionRules><actionRule condition='noMatch' action='createUser'/>"
            + "</actionRules></profile>");
        HashMap<String, Object> data = new HashMap<String, Object>();
        data.put("Login", "TRUSTED");
        data.put("Last", "Trusted");
        data.put("First", "Tom");
        // The organization key is read from ACT as a string and passed as Org, which the profile
        // maps to ACT_KEY as a Number.
        data.put("Org", query("SELECT ACT_KEY FROM ACT WHERE ACT_NAME = 'Xellerate Users'"));
        Platform.getService(ReconOperationsService.class).createReconciliationEvent("Trusted", data,
            new EventAttributes(true, null, ChangeType.REGULAR, null));
        // The event is created for the Trusted profile, then the end of the job is signalled; the
        // user is waited for afterwards by login and last name.
        Platform.getService(ReconOperationsService.class).callingEndOfJobAPI();
        String userKey = user("TRUSTED", "Trusted").getID();
        // the directory's post-process create writes its entry and gives the user the entry's DN
        for (int i = 0; i < 100 && query("SELECT USR_LDAP_DN FROM USR WHERE USR_KEY = " + userKey) == null; i++) {
            Thread.sleep(50);
        }
        // Reads the entry at the recorded DN and checks its surname, so the DN must name a real
        // entry that holds the reconciled last name.
        assertEquals("Trusted", directory.getEntry(query("SELECT USR_LDAP_DN FROM USR WHERE USR_KEY = " + userKey)).getAttributeValue("sn"));
    }

    /**
     * Builds one targetAttribute element whose staging field is RA_ plus the uppercased name. For
     * example, mapped("Login", "User Login", "USR_LOGIN", "String") gives field RA_LOGIN mapped to
     * USR_LOGIN, the field the matchingRule compares. Arguments must hold no apostrophe, since
     * each sits inside a single-quoted XML attribute.
     */
    private static String mapped(String name, String attribute, String column, String type) {
        return "<targetAttribute name='" + name + "' type='" + type + "'><stagingField name='RA_" + name.toUpperCase() + "' type='"
               + type + "' length='100'/><oimAttribute name='" + attribute + "' type='" + type + "' fieldName='" + column
               + "' fieldType='" + type + "'/></targetAttribute>";
    }

    @Test
    public void aRoleFullReconciliationJobChangesRolesAndADeletionInTheChangeLogDeletesOneWithItsPlaceInTheHierarchy() throws Exception {
        // Both roles are made through the orchestration engine, whose result is the new role's
        // key; Crew is then made parent of Departed.
        Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Departed");
        String roleKey = (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
        create = new Orchestration("CREATE", true, new EntityOrchestration("Role"));
        create.addParameter(RoleManagerConstants.ROLE_NAME, "Crew");
        String parentKey = (String) Platform.getService(OrchestrationEngine.class).orchestrate(create).getResult();
        Platform.getService(RoleManager.class).addRoleRelationship(parentKey, roleKey);
        // Crew's description is changed only in the directory, so only the full role job can bring
        // it to the platform.
        directory.modify("dn: cn=Crew," + Directory.ROLES, "changetype: modify", "replace: description", "description: Changed");
        // reconciled from the directory (the role keeps the group's DN as the full reconciliation gives it), a role
        // changed in the directory is changed
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Batch Size", 10L);
        params.put("Reconciliation Search Base", Directory.ROLES);
        runJob("LDAP Role Full Reconciliation", "Directory roles", params);
        // Polls up to 100 times at 50 ms until the description arrives.
        for (int i = 0; i < 100 && !"Changed".equals(Platform.getService(EntityManager.class).findEntity("Role", parentKey)
            .getAttribute(RoleManagerConstants.ROLE_DESCRIPTION)); i++) {
            Thread.sleep(50);
        }
        assertEquals("Changed", Platform.getService(EntityManager.class).findEntity("Role", parentKey)
            .getAttribute(RoleManagerConstants.ROLE_DESCRIPTION));
        // The change log's last number is read before the delete, so the delete job starts just
        // after it and the delete becomes change last + 1.
        String last = directory.getRootDSE().getAttributeValue("lastChangeNumber");
        directory.delete("cn=Departed," + Directory.ROLES);
        params = new HashMap<String, Object>();
        // Passed as a String, so runJob types it String, while the Long batch size is typed
        // Number.
        params.put("Last Change Number", last);
        params.put("Batch Size", 10L);
        runJob("LDAP Role Delete Reconciliation", "Role deletions", params);
        // exists turns false once findEntity throws NoSuchEntityException for the role key.
        for (int i = 0; i < 100 && exists(roleKey); i++) {
            Thread.sleep(50);
        }
        assertFalse(exists(roleKey));
        // The job must store the number of the change it handled: if last were 57, the delete
        // would be change 58 and the job's Last Change Number would have to read 58.
        assertEquals(String.valueOf(Long.parseLong(last) + 1), Platform.getService(SchedulerService.class)
            .getJobDetail("Role deletions").getAttributes().get("Last Change Number").getValue());
    }

    /**
     * Only NoSuchEntityException counts as the role being gone; any other failure propagates to
     * the test.
     */
    private static boolean exists(String roleKey) {
        try {
            Platform.getService(EntityManager.class).findEntity("Role", roleKey);
            return true;
        } catch (NoSuchEntityException e) {
            return false;
        }
    }

    /**
     * Runs one SQL statement on a new operational connection and returns the first column of the
     * first row as a string, or null when there is no row. Closing the connection in finally also
     * closes its statement and result set under JDBC rules.
     */
    private static String query(String sql) throws Exception {
        Connection con = Platform.getOperationalDS().getConnection();
        try {
            ResultSet rs = con.createStatement().executeQuery(sql);
            return rs.next() ? rs.getString(1) : null;
        } finally {
            con.close();
        }
    }

    /** Runs the task as a job of the scheduler, of the parameters' values, and waits for the run's end. */
    private static void runJob(String task, String job, Map<String, Object> values) throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        // Each value becomes a JobParameter typed Number when it is a Long and String otherwise;
        // every value must be Serializable, or the cast throws.
        for (Map.Entry<String, Object> value : values.entrySet()) {
            JobParameter parameter = new JobParameter();
            parameter.setName(value.getKey());
            parameter.setValue((Serializable) value.getValue());
            parameter.setDataType(value.getValue() instanceof Long ? "Number" : "String");
            params.put(value.getKey(), parameter);
        }
        // Registers a job under the given name for the named scheduled task, then triggers it at
        // once.
        scheduler.addJob(new JobDetails(scheduler.lookupScheduledTask(task), job, params));
        scheduler.triggerNow(job);
        JobHistory run = null;
        // Reads the last history every 100 ms, up to 300 times (about thirty seconds), until a run
        // has an end time; NoJobHistoryFoundException before the run starts is ignored.
        for (int i = 0; i < 300 && (run == null || run.getJobEndTime() == null); i++) {
            Thread.sleep(100);
            try {
                run = scheduler.getLastHistoryOfJob(job);
            } catch (NoJobHistoryFoundException notYet) {
                // not started yet
            }
        }
        // Requires status "2" for the run and reports its error data on failure; if no history
        // appeared in time, run is still null and this throws NullPointerException.
        assertEquals(String.valueOf(run.getErrorData()), "2", run.getStatus());
    }
}
