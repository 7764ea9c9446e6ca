// Stand-in for the host's upgrade program (not part of this project): runs the registered upgradables on the platform's database.
package oracle.iam.platform.upgrade;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

import oracle.iam.oimupgrade.standalone.OIMUpgradable;
import oracle.iam.platform.Platform;

/**
 * Runs each upgradable of upgradables.txt (one class a line), in its order, on a connection to the
 * platform's database with the upgrade's settings (a properties file, the first argument): one that
 * examines as applicable gets its report before, its upgrade and its report after.
 */
public final class UpgradeRunner {

    /** The upgradables, one class a line, in the order they run. */
    public static final String UPGRADABLES = "upgradables.txt";

    private static final Logger LOGGER = Logger.getLogger(UpgradeRunner.class.getPackage().getName());

    private UpgradeRunner() {
    }

    public static void main(String[] args) throws Exception {
        Properties settings = new Properties();
        if (args.length > 0) {
            InputStream in = new FileInputStream(args[0]);
            try {
                settings.load(in);
            } finally {
                in.close();
            }
        }
        HashMap<String, String> params = new HashMap<String, String>();
        for (String name : settings.stringPropertyNames()) {
            params.put(name, settings.getProperty(name));
        }
        for (String upgradable : run(params)) {
            System.out.println("upgraded: " + upgradable);
        }
    }

    /** Runs the upgradables in order; gives back those that applied. */
    public static List<String> run(HashMap<String, String> params) throws Exception {
        List<String> done = new ArrayList<String>();
        Connection connection = Platform.getOperationalDS().getConnection();
        try {
            for (String className : upgradables()) {
                OIMUpgradable upgradable = (OIMUpgradable) Class.forName(className).newInstance();
                if (upgradable.examine(connection, params, LOGGER)) {
                    upgradable.preUpgradeReport(connection, params, LOGGER);
                    upgradable.doUpgrade(connection, params, LOGGER);
                    upgradable.postUpgradeReport(connection, params, LOGGER);
                    done.add(className);
                }
            }
        } finally {
            connection.close();
        }
        return done;
    }

    private static List<String> upgradables() throws Exception {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(
            UpgradeRunner.class.getClassLoader().getResourceAsStream(UPGRADABLES), StandardCharsets.UTF_8));
        try {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (line.trim().length() > 0 && !line.trim().startsWith("#")) {
                    lines.add(line.trim());
                }
            }
        } finally {
            reader.close();
        }
        return lines;
    }
}
