// Stand-in for oracle.security.jps.service.credstore.CredentialFactory, from the platform security (credential store) API (no registry serves it).
package oracle.security.jps.service.credstore;

import java.security.Key;

/** Makes the credentials that go into the credential store. */
public class CredentialFactory {

    /** A credential that holds a name and its password. */
    public static final class PasswordCredential implements Credential {

        private static final long serialVersionUID = 1L;

        private final String name;

        private final char[] password;

        PasswordCredential(String name, char[] password) {
            this.name = name;
            this.password = password.clone();
        }

        public String getName() {
            return name;
        }

        public char[] getPassword() {
            return password.clone();
        }
    }

    /** A credential that holds any secret, such as a key. */
    public static final class GenericCredential implements Credential {

        private static final long serialVersionUID = 1L;

        private final Object secret;

        GenericCredential(Object secret) {
            this.secret = secret;
        }

        public Object getCredential() {
            return secret;
        }
    }

    public static Credential newPasswordCredential(String name, char[] password) {
        return new PasswordCredential(name, password);
    }

    public static Credential newGenericCredential(Key key) {
        return new GenericCredential(key);
    }
}
