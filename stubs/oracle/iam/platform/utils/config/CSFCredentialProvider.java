// Stand-in for the host platform's credential store reader (oracle.iam.platform.utils.config.CSFCredentialProvider).
package oracle.iam.platform.utils.config;

/**
 * Reads credentials from a map of the credential store, by key. The stand-in's store is the
 * system properties: csf.&lt;map&gt;.&lt;key&gt;.user and csf.&lt;map&gt;.&lt;key&gt;.password
 * (the default map is "oim").
 */
public class CSFCredentialProvider {

    private String map = "oim";

    public void setMap(String map) {
        this.map = map;
    }

    public String getUser(String key) {
        return System.getProperty("csf." + map + "." + key + ".user");
    }

    /** The password, or null when the store holds none. */
    public char[] getPassword(String key) {
        String password = System.getProperty("csf." + map + "." + key + ".password");
        return password == null ? null : password.toCharArray();
    }

    /** A credential that is not a user and password: the stand-in's store holds none. */
    public Object getGenericCredential(String key) {
        return null;
    }
}
