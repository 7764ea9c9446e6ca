package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.iam.ldapsync.Directory;

import org.junit.Test;

/**
 * The migration tool run from a shell where the directory is set: the platform that its own process runs is in the
 * directory sync mode, so the directory's event handlers are there to be exported below MDS_EXPORT_PATH.
 */
public class MigrateOIMOAMIntegrationToolDirectorySyncTest {

    @Test
    public void fromAShellTheToolExportsTheDirectorysEventHandlers() throws Exception {
        // The directory is started in this process. The child process reaches it through the
        // oim.ldap settings copied below.
        Directory.start();
        File home = Files.createTempDirectory("oracle_home").toFile();
        File export = new File(home, "mds");
        File config = new File(home, "ssointg/config/migrateOIMOAMIntegration.config");
        config.getParentFile().mkdirs();
        NotificationHandlerAutomationToolTest.write(config,
            "OIM_WLSHOST=localhost\nOIM_WLSPORT=7001\nOIM_WLSADMIN=weblogic\nOIM_WLSADMIN_PWD=Welcome1\nOIM_SERVER_NAME=oim_server1\n"
            + "OIM_HOST=localhost\nOIM_PORT=14000\nWLS_OIM_SYSADMIN_USER=OIMINTERNAL\nWLS_OIM_SYSADMIN_USER_PWD=Welcome1\n"
            + "IDSTORE_DIRECTORYTYPE=OID\nMDS_EXPORT_PATH=" + export + "\n");
        // The child process runs on this JVM's java binary and class path.
        List<String> command = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
            "-cp", System.getProperty("java.class.path")));
        // An oim.ldap property that is unset here is passed on as the text "null".
        for (String setting : new String[] { "url", "bindDN", "password", "userContainer", "roleContainer" }) {
            command.add("-Doim.ldap." + setting + "=" + System.getProperty("oim.ldap." + setting));
        }
        // -v: no change number is handed on (no change detection job is there to hand one)
        command.addAll(Arrays.asList(MigrateOIMOAMIntegrationTool.class.getName(), "-migrateOIMOAMIntegration", "-v"));
        ProcessBuilder shell = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(new File(home, "out.txt"));
        // ORACLE_HOME points the tool at the temporary home, where its config sits under
        // ssointg/config.
        shell.environment().put("ORACLE_HOME", home.getPath());
        // The output goes to out.txt in the temporary home, to read when the exit status is not 0.
        assertEquals(0, shell.start().waitFor());
        assertTrue(new File(export, "db/ldapMetadata/EventHandlers.xml").isFile());
    }
}
