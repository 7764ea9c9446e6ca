/*
 * Runs the upgrade once with database, metadata, import, report, source-version and domain
 * parameters. It then checks which upgrades ran and in what order, and reads the two reports they
 * wrote.
 */
package oracle.iam.oimupgrade.standalone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;

import oracle.iam.platform.upgrade.UpgradeRunner;

import org.junit.Test;

/**
 * The upgradables, run in order by the host's upgrade program on the platform's database.
 */
public class UpgradeRunnerTest {

    @Test
    public void theUpgradeReconfiguresEachResourceObjectsProfileAndReportsTheImpactedPages() throws Exception {
        // One fresh temporary directory serves as both the import and the report directory, so
        // both report files are looked up in it.
        File dir = Files.createTempDirectory("upgrade").toFile();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("jdbcURL", "localhost:1521/oim");
        params.put("MDSConnectionString", "localhost:1521/mds");
        params.put("importDir", dir.getPath());
        params.put("reportDir", dir.getPath());
        params.put("sourceVersion", "11.1.2.2.0");
        params.put("domainHome", "/domains/harbour");
        // run is expected to return the class names of the upgrades it ran, reconciliation first
        // and UI second; list equality makes the order part of the check.
        assertEquals(Arrays.asList("oracle.iam.oimupgrade.standalone.feature.recon.ReconUpgrade",
                                   "oracle.iam.oimupgrade.standalone.ui.R2PS3UIUpgrade"), UpgradeRunner.run(params));
        // Both reports are read whole and decoded as UTF-8.
        String report = new String(Files.readAllBytes(new File(dir, "ReconUpgradeReport.txt").toPath()), "UTF-8");
        String impact = new String(Files.readAllBytes(new File(dir, "UISimplificationUpgradeImpactReport.html").toPath()), "UTF-8");
        // The (?s) flag lets .* span lines, so the tab-separated row ending in upgraded may sit
        // anywhere in the report; \w* accepts any word-character suffix after the table name.
        assertTrue(report, report.matches("(?s).*Xellerate User\tXellerate User\tUser\tRA_XELLERATEUSER\\w*\tupgraded\n.*"));
        // the features that an upgrade from this version always impacts
        assertTrue(impact, impact.startsWith("/domains/harbour") && impact.contains("RESOURCE_NAME") && impact.contains("ATTESTATION_NAME"));
    }
}
