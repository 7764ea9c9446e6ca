/*
 * Runs OHSRedirectAutomationTool's main with -populateOHSRules under ORACLE_HOME/ssointg after
 * writing the config and template files it reads. One test checks that each %KEY% placeholder in
 * the template is replaced by that key's value from the config file; the other captures standard
 * output during a verbose run.
 */
package oracle.iam.sso.oam.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The web server redirect tool as its README command runs it: oim.conf is made from its template
 * with the hosts and ports of the config file.
 */
public class OHSRedirectAutomationToolTest {

    @Test
    public void populateOHSRulesFillsOimConfFromItsTemplate() throws Exception {
        // The tool's files sit under ORACLE_HOME/ssointg, so the test needs that environment
        // variable set.
        File home = new File(System.getenv("ORACLE_HOME"), "ssointg");
        new File(home, "config").mkdirs();
        new File(home, "templates").mkdirs();
        NotificationHandlerAutomationToolTest.write(new File(home, "config/populateOHSRedirectIdmConf.config"),
            "OIM_HOST=oimhost\nOIM_PORT=14000\nOAM_HOST=oamhost\nOAM_PORT=14100\n");
        NotificationHandlerAutomationToolTest.write(new File(home, "templates/oim_template.conf"),
            "ProxyPass /identity http://%OIM_HOST%:%OIM_PORT%/identity\nProxyPass /oam http://%OAM_HOST%:%OAM_PORT%/oam\n");

        OHSRedirectAutomationTool.main(new String[] { "-populateOHSRules" });

        // The filled copy is written next to its template as templates/oim.conf.
        assertEquals("ProxyPass /identity http://oimhost:14000/identity\nProxyPass /oam http://oamhost:14100/oam\n",
            new String(Files.readAllBytes(new File(home, "templates/oim.conf").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void aVerboseRunDoesNotSayOimConfWasUpdated() throws Exception {
        File home = new File(System.getenv("ORACLE_HOME"), "ssointg");
        new File(home, "config").mkdirs();
        NotificationHandlerAutomationToolTest.write(new File(home, "config/populateOHSRedirectIdmConf.config"),
            "OIM_HOST=oimhost\n");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Standard output is captured here and restored in finally.
        System.setOut(new PrintStream(printed, true));
        try {
            OHSRedirectAutomationTool.main(new String[] { "-populateOHSRules", "-v" });
        } finally {
            System.setOut(out);
            // isVerbose is a static field, so it is reset to "false" for the tests that run after
            // this one.
            OIMIntegrationAutomationTool.isVerbose = "false";
        }
        // With a config file holding only OIM_HOST, the run must not print the success line.
        assertFalse(printed.toString().contains("oim.conf updated successfully."));
    }
}
