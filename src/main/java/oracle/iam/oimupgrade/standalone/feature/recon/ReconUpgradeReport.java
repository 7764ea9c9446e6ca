package oracle.iam.oimupgrade.standalone.feature.recon;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The report of the reconciliation upgrade: a line for each resource object (profile, resource
 * type, staging table, outcome), logged and written to ReconUpgradeReport.txt of the report
 * directory ({@code reportDir}) where one is set.
 */
public class ReconUpgradeReport {

    private final Logger logger;

    private final HashMap<String, String> params;

    public ReconUpgradeReport(Logger logger, HashMap<String, String> params) {
        this.logger = logger;
        this.params = params;
    }

    public void compileReport(List<ReconReportVO> objects) throws IOException {
        StringBuilder report = new StringBuilder();
        for (ReconReportVO object : objects) {
            report.append(object.getObjectName()).append('\t').append(object.getProfileName()).append('\t')
                .append(object.getResourceType()).append('\t').append(object.getStagingTableName()).append('\t')
                .append(object.isSuccessful() ? "upgraded" : "failed: " + object.getFailure()).append('\n');
        }
        // The whole report is logged as one INFO record, even when no file is written.
        logger.log(Level.INFO, report.toString());
        // With no settings or no reportDir, nothing is written to a file.
        String dir = params == null ? null : params.get("reportDir");
        if (dir != null) {
            // Any earlier file is replaced; the directory must already exist.
            PrintWriter out = new PrintWriter(new File(dir, "ReconUpgradeReport.txt"), "UTF-8");
            try {
                out.print(report);
            } finally {
                out.close();
            }
        }
    }
}
