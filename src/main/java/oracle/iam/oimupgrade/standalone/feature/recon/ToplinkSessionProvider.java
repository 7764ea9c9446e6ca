package oracle.iam.oimupgrade.standalone.feature.recon;

/**
 * The database login (user, password, JDBC URL) of the persistence sessions of the reconciliation
 * upgrade.
 */
public final class ToplinkSessionProvider {

    private static String[] connectInfo;

    private ToplinkSessionProvider() {
    }

    public static void setConnectInfo(String userName, String password, String url) {
        // Replaces any earlier login; the order is user, password, URL.
        connectInfo = new String[] { userName, password, url };
    }
}
