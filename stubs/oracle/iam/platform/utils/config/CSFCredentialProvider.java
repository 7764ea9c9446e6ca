// Stand-in for the host platform's credential store reader (oracle.iam.platform.utils.config.CSFCredentialProvider).
package oracle.iam.platform.utils.config;

import java.lang.management.ManagementFactory;
import java.util.Map;

import javax.management.JMException;
import javax.management.ObjectName;

import oracle.security.jps.service.credstore.Credential;
import oracle.security.jps.service.credstore.CredentialFactory;

/**
 * Reads credentials from a map of the credential store, by key (the default map is "oim"). The stand-in's store is the
 * domain's credential store bean (com.oracle.jps:type=JpsCredentialStore, where the single sign-on tools seed their
 * credentials under map/key), then the system properties csf.&lt;map&gt;.&lt;key&gt;.user and
 * csf.&lt;map&gt;.&lt;key&gt;.password.
 */
public class CSFCredentialProvider {

    private String map = "oim";

    public void setMap(String map) {
        this.map = map;
    }

    public String getUser(String key) {
        Credential stored = stored(key);
        if (stored instanceof CredentialFactory.PasswordCredential) {
            return ((CredentialFactory.PasswordCredential) stored).getName();
        }
        return System.getProperty("csf." + map + "." + key + ".user");
    }

    /** The password, or null when the store holds none. */
    public char[] getPassword(String key) {
        Credential stored = stored(key);
        if (stored instanceof CredentialFactory.PasswordCredential) {
            return ((CredentialFactory.PasswordCredential) stored).getPassword();
        }
        String password = System.getProperty("csf." + map + "." + key + ".password");
        return password == null ? null : password.toCharArray();
    }

    /** A credential that is not a user and password, such as a key, or null when the store holds none. */
    public Object getGenericCredential(String key) {
        Credential stored = stored(key);
        return stored instanceof CredentialFactory.GenericCredential ? ((CredentialFactory.GenericCredential) stored).getCredential() : null;
    }

    /** The credential of the key in the domain's credential store bean, or null (none, or the bean not registered). */
    private Credential stored(String key) {
        try {
            Map<?, ?> credentials = (Map<?, ?>) ManagementFactory.getPlatformMBeanServer().getAttribute(
                new ObjectName("com.oracle.jps:type=JpsCredentialStore"), "Credentials");
            return (Credential) credentials.get(map + "/" + key);
        } catch (JMException e) {
            return null;
        }
    }
}
