package oracle.iam.oimupgrade.standalone.feature.recon;

/**
 * The connection settings (user, password, JDBC URL) of the operational and the metadata database
 * that the reconciliation upgrade runs with.
 */
public final class DBConnectInfo {

    private static String[] opDB;

    private static String[] mdsDB;

    private DBConnectInfo() {
    }

    public static void opDBConnetInfo(String userName, String password, String url) {
        // Each call replaces the settings held, which are static and so shared by the whole JVM;
        // the order is user, password, URL.
        opDB = new String[] { userName, password, url };
    }

    public static void mdsConnetInfo(String userName, String password, String url) {
        mdsDB = new String[] { userName, password, url };
    }
}
