/*
 * Sets up a booted platform in the state directory sync mode leaves behind: a system administrator
 * user, an event handler document in MDS, five change detection jobs, five incremental jobs paired
 * with them by index and one full role membership reconciliation job. It then fills the tool's
 * params from its config file and calls the migrate method in-process. Afterwards the full
 * reconciliation job must be gone, and the handler document must be exported under MDS_EXPORT_PATH
 * and no longer in MDS. Each incremental job's Latest Token must equal its paired detection job's
 * last change number.
 */
package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AdminRoleService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.AdminRoleMembership;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.impl.SchedulerFactory;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.mds.core.MDSSession;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * The migration tool run from its config file on a platform that ran the directory sync mode: it
 * removes the directory sync jobs and event handlers (exported first) and hands each change
 * detection job's last change number to the single sign-on connector's incremental job.
 */
public class MigrateOIMOAMIntegrationToolTest {

    /**
     * Paired with INCREMENTALS by index: the detection job at index i hands its number to the
     * incremental job at the same index.
     */
    private static final String[] DETECTIONS = { "LDAP User Changes Detection", "Role Changes Detection",
        "Role Delete Detection", "LDAP Role Membership Detection", "LDAP Group Hierarchy Detection" };
    private static final String[] INCREMENTALS = { "SSO User Incremental Reconciliation",
        "SSO Group Create And Update Incremental Reconciliation", "SSO Group Delete Incremental Reconciliation",
        "SSO Group Membership Incremental Reconciliation", "SSO Group Hierarchy Sync Incremental Reconciliation" };

    @Test
    public void migrationRemovesTheDirectorySyncAndHandsOnTheChangeNumbers() throws Exception {
        Launcher.boot();
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("User Login", "MIGRATOR");
        values.put("Last Name", "Migrator");
        values.put("Status", "Active");
        String migrator = Platform.getService(EntityManager.class).createEntity("User", values).getID();
        // MIGRATOR gets the system administrator admin role, and the config below gives migrator
        // as WLS_OIM_SYSADMIN_USER.
        AdminRoleService roles = Platform.getService(AdminRoleService.class);
        roles.addAdminRoleMembership(new AdminRoleMembership(roles.getAdminRole(
            PolicyConstants.AdminRole.SYSTEM_ADMINISTRATOR.getAdminRoleName()), migrator, null, false));
        MDSSession session = Platform.getMDSInstance().createSession(null, null);
        // An empty eventhandlers root is enough, because only the document's export and removal
        // are checked.
        Document handlers = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        handlers.appendChild(handlers.createElement("eventhandlers"));
        session.createMetadataObject("/db/ldapMetadata/EventHandlers.xml", handlers);
        // Flushed so the document is stored in MDS, where the assertion after the run expects it
        // to be gone.
        session.flushChanges();
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        // Detection job i gets 100 + i and its incremental partner starts at 0; for i = 2, Role
        // Delete Detection holds 102, so SSO Group Delete Incremental Reconciliation must end with
        // Latest Token 102.
        for (int i = 0; i < DETECTIONS.length; i++) {
            addJob(scheduler, DETECTIONS[i], String.valueOf(100 + i));
            addJob(scheduler, INCREMENTALS[i], "0");
        }
        // A directory sync job with no incremental partner, which the tool must remove.
        addJob(scheduler, "LDAPSync Role Membership Full Reconciliation", "0");
        File export = Files.createTempDirectory("mds").toFile();
        File config = new File(System.getenv("ORACLE_HOME"), "ssointg/config/migrateOIMOAMIntegration.config");
        config.getParentFile().mkdirs();
        NotificationHandlerAutomationToolTest.write(config,
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OIM_HOST=localhost\nOIM_PORT=14000\nWLS_OIM_SYSADMIN_USER=migrator\nWLS_OIM_SYSADMIN_USER_PWD=Welcome1\n"
            + "IDSTORE_DIRECTORYTYPE=OID\nMDS_EXPORT_PATH=" + export + "\n");

        MigrateOIMOAMIntegrationTool tool = new MigrateOIMOAMIntegrationTool();
        // Calls the migrate method directly rather than main, so the run and the checks use this
        // booted platform's scheduler and MDS.
        tool.params.putAll(Utils.readProperties(config.getPath()));
        try {
            tool.migrateOIMOAMIntegration(tool.params);
        } finally {
            // Clears any context the tool left on this thread.
            ContextManager.clearContext();
        }

        assertNull(scheduler.getJobDetail("LDAPSync Role Membership Full Reconciliation"));
        assertTrue(new File(export, "db/ldapMetadata/EventHandlers.xml").isFile());
        assertNull(Platform.getMDSInstance().getDocuments().get("/db/ldapMetadata/EventHandlers.xml"));
        for (int i = 0; i < DETECTIONS.length; i++) {
            assertEquals(String.valueOf(100 + i),
                scheduler.getJobDetail(INCREMENTALS[i]).getAttributes().get("Latest Token").getValue());
        }
    }

    /**
     * Every job, whatever its name, is built from the LDAP Role Delete Reconciliation scheduled
     * task with its Last Change Number and a Batch Size of 10, and is added through the factory's
     * scheduler.
     */
    private static void addJob(SchedulerService scheduler, String name, String lastChangeNumber) throws Exception {
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        params.put("Last Change Number", parameter("Last Change Number", lastChangeNumber));
        params.put("Batch Size", parameter("Batch Size", "10"));
        SchedulerFactory.getInstance().getScheduler().addJob(new JobDetails(scheduler.lookupScheduledTask("LDAP Role Delete Reconciliation"), name, params));
    }

    /**
     * Builds a job parameter from a name and a string value.
     */
    private static JobParameter parameter(String name, String value) {
        JobParameter parameter = new JobParameter();
        parameter.setName(name);
        parameter.setValue(value);
        return parameter;
    }
}
