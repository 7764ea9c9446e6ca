/*
 * Creates and checks a JNDI directory context for the connection pool from IT resource parameters.
 * createConnection picks the SSL or plain server URL by the SSL flag, parses host and port from
 * it, and opens an authenticated context. When the URL is empty it opens a local virtual directory
 * context instead. The admin password is read through an internal client session from the IT
 * resource instance with a fixed name. closeConnection, isValid and heartbeat act on the context
 * stored by createConnection.
 */
package oracle.iam.ldapsync.impl.repository;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.oracle.oim.gcp.exceptions.ResourceConnectionCloseException;
import com.oracle.oim.gcp.exceptions.ResourceConnectionCreateException;
import com.oracle.oim.gcp.exceptions.ResourceConnectionValidationxception;
import com.oracle.oim.gcp.resourceconnection.ResourceConnection;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.ldap.InitialLdapContext;

import oracle.iam.platform.OIMInternalClient;
import oracle.ldap.util.jndi.ConnectionUtil;

public class LDAPConnection implements ResourceConnection {

  /**
   * Null until createConnection succeeds; closing or probing earlier throws NullPointerException.
   */
  private Context ctx;
  private String host;
  private String port;
  /**
   * Read as seconds; it only affects the non-SSL connect.
   */
  private int timeout;
  private static final String USE_SSL_PARAM = "Use SSL";
  private static final String SERVER_URL_PARAM = "Server URL";
  private static final String SERVER_SSL_URL_PARAM = "Server SSL URL";
  private static final String ADMIN_LOGIN_PARAM = "Admin Login";
  private static final String ADMIN_PWD_PARAM = "Admin Password";
  private static final String CONN_WAIT_TIMEOUT_PARAM = "Connection wait timeout";
  private static final String CONTEXT_FACTORY = "oracle.ods.virtualization.jndi.OVDContextFactory";
  private static final String PROVIDER_URL = "application";
  private static final String LIBOVD_PATH_PARAM = "libovd.path";

  public LDAPConnection() {
    super();
  }


  /**
   * Closes the resource connection to the external system
   * @throws ResourceConnectionCloseException - when closing connection
   */
  public void closeConnection() throws ResourceConnectionCloseException {
    try {
      ctx.close();
    } catch (NamingException e) {
      throw new ResourceConnectionCloseException(e);
    }
  }


  /**
   * This method will be called to create a resource connection to the external system.
   * The IT resource information is given in the itResourceInfoMap.
   *
   * @param itResourceInfoMap
   * @return this connection
   */
  @Override
  public ResourceConnection createConnection(HashMap itResourceInfoMap) throws ResourceConnectionCreateException {
    try {
      String url = "";
      String sslFlag = (String) itResourceInfoMap.get(USE_SSL_PARAM);
      // Accepts "1" or "true" in any case; a missing flag throws, and that surfaces as
      // ResourceConnectionCreateException.
      if (sslFlag.equals("1") || sslFlag.toLowerCase().equals("true"))//SSL
        url = (String) itResourceInfoMap.get(SERVER_SSL_URL_PARAM);
      else
        url = (String) itResourceInfoMap.get(SERVER_URL_PARAM);
      int pos = 0;
      if (null != url && url.length() > 0) {
        if ((pos = url.indexOf("//")) > 0) {
          String s = url.substring(pos + 2);
          if ((pos = s.indexOf(":")) > 0) {
            host = s.substring(0, pos).trim();
            port = s.substring(pos + 1).trim();
          }
        }
        String user = (String) itResourceInfoMap.get(ADMIN_LOGIN_PARAM);
        // The password comes from the IT resource instance store rather than the map, and is
        // written back into the caller's map.
        String pwd = getITResourceParamValue(ADMIN_PWD_PARAM);
        itResourceInfoMap.put(ADMIN_PWD_PARAM, pwd);
        String strTimeout = (String) itResourceInfoMap.get(CONN_WAIT_TIMEOUT_PARAM);
        timeout = Integer.valueOf(strTimeout).intValue();
        // A timeout of 30 gives (30 + 10) * 1000 = 40000 milliseconds.
        long timeinMill = (timeout + 10) * 1000;
        if (sslFlag.equals("1") || sslFlag.toLowerCase().equals("true")) //SSL
          ctx = (Context) ConnectionUtil.getSSLDirCtx(host, port, user, pwd);
        else
          ctx = (Context) ConnectionUtil.getDefaultDirCtx(host, port, user, pwd, timeinMill);
      } else { // OVD
        // An empty or missing URL selects the virtual directory factory, configured with only a
        // factory and a provider URL.
        Hashtable<Object, Object> env = new Hashtable<Object, Object>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, CONTEXT_FACTORY);
        String providerUrl = PROVIDER_URL;
        // The libovd.path system property, when set, replaces the default provider URL with a file
        // URL.
        String libOVDPath = System.getProperty(LIBOVD_PATH_PARAM);
        if (libOVDPath != null) {
          providerUrl = "file://" + libOVDPath;
        }
        env.put(Context.PROVIDER_URL, providerUrl);
        ctx = (Context) new InitialLdapContext(env, null);
      }
    } catch (Exception e) {
      throw new ResourceConnectionCreateException(e);
    }
    return this;
  }

  /**
   * Validates the connection to the external system
   * This method will check if the System is available to connect or not.
   * If it's not available this method will return false.
   * @return - true if connection is valid otherwise false
   */
  public boolean isValid() {
    try {
      // Looking up the empty name is used as a lightweight probe; any NamingException means the
      // connection is invalid.
      ctx.lookup("");
      return true;
    } catch (NamingException nex) {
    }
    return false;
  }


  /**
   * Light weight call made to the resource to make sure that the connection is alive.
   * @throws ResourceConnectionValidationxception if the lookup on the connection fails
   */
  public void heartbeat() throws ResourceConnectionValidationxception {
    try {
      ctx.lookup("");
    } catch (NamingException nex) {
      throw new ResourceConnectionValidationxception();
    }
  }

  public Context getContext() {
    return ctx;
  }

  /**
   * Logs in as the internal client, finds the IT resource instance by a fixed name, and scans its
   * parameters for a case-insensitive name match. Returns the first match, or null if none
   * matches, and the finally block logs out even on an early return.
   */
  public static String getITResourceParamValue(String parameterName) throws Exception {
    String value = null;
    OIMInternalClient client = new OIMInternalClient();
    try {
      client.loginAsOIMInternal();
      tcITResourceInstanceOperationsIntf itRes =
        client.getService(tcITResourceInstanceOperationsIntf.class);
      Map<String, String> itResAttr = new HashMap<String, String>();
      itResAttr.put("IT Resources.Name", "Directory Server");
      tcResultSet res = itRes.findITResourceInstances(itResAttr);
      // The key is read from the result set's current row, so only one instance's parameters are
      // searched.
      long itReskey = res.getLongValue("IT Resources.Key");
      tcResultSet paramsRS = itRes.getITResourceInstanceParameters(itReskey);
      for (int i = 0; i < paramsRS.getRowCount(); i++) {
        paramsRS.goToRow(i);
        String paramName = paramsRS.getStringValue("IT Resources Type Parameter.Name");
        String paramValue = paramsRS.getStringValue("IT Resource.Parameter.Value");
        if (parameterName.equalsIgnoreCase(paramName)) {
          value = paramValue;
          return value;
        }
      }
    } finally {
      client.logout();
    }
    return value;
  }


}
