// Stand-in for the host platform's environment flags (oracle.iam.platform.utils.OIMEnv).
package oracle.iam.platform.utils;

/**
 * How the platform is set up, from system properties: the data provider mode ("DB" by default,
 * or "LDAP": oim.dataprovider.mode), whether provisioning runs (oim.provisioning.enabled, on by
 * default) and whether it runs multi-tenant friendly (oim.mtfriendly).
 */
public final class OIMEnv {

    private OIMEnv() {
    }

    public static String getDataProviderMode() {
        return System.getProperty("oim.dataprovider.mode", "DB");
    }

    public static boolean isLDAPDataProvider() {
        return "LDAP".equalsIgnoreCase(getDataProviderMode());
    }

    public static boolean isDBDataProvider() {
        return "DB".equalsIgnoreCase(getDataProviderMode());
    }

    public static boolean isProvisioningEnable() {
        return Boolean.parseBoolean(System.getProperty("oim.provisioning.enabled", "true"));
    }

    public static boolean isMTFriendly() {
        return Boolean.getBoolean("oim.mtfriendly");
    }
}
