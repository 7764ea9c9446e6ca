// Stand-in for oracle.ldap.util.jndi.ConnectionUtil, from the directory client utilities (no registry serves it).
package oracle.ldap.util.jndi;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.InitialDirContext;
import javax.naming.ldap.InitialLdapContext;

/** Opens directory connections through JNDI. */
public class ConnectionUtil {

    private static InitialDirContext connect(String url, String user, String password, long timeout)
        throws NamingException {
        Hashtable<String, Object> environment = new Hashtable<String, Object>();
        environment.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory");
        environment.put(Context.PROVIDER_URL, url);
        environment.put(Context.SECURITY_AUTHENTICATION, "simple");
        environment.put(Context.SECURITY_PRINCIPAL, user);
        environment.put(Context.SECURITY_CREDENTIALS, password);
        if (timeout > 0) {
            environment.put("com.sun.jndi.ldap.connect.timeout", String.valueOf(timeout));
        }
        // a directory (LDAP v3) context, which takes request controls
        return new InitialLdapContext(environment, null);
    }

    /** A connection over TLS. */
    public static InitialDirContext getSSLDirCtx(String host, String port, String user, String password)
        throws NamingException {
        return connect("ldaps://" + host + ":" + port, user, password, 0);
    }

    /** A plain connection that gives up connecting after the milliseconds given. */
    public static InitialDirContext getDefaultDirCtx(String host, String port, String user, String password,
                                                     long timeout) throws NamingException {
        return connect("ldap://" + host + ":" + port, user, password, timeout);
    }
}
