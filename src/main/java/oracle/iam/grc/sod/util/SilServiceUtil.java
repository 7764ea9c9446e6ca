/*
 * Obtains a remote SILService by logging an OIMClient into the server named by the providerURL and
 * naming.factory system properties. getService logs in only while no service is cached, then keeps
 * the service in a static field; later calls return it without using the credentials they pass.
 * Login replaces the shared client each time it runs.
 */
package oracle.iam.grc.sod.util;

import com.thortech.util.logging.Logger;

import java.util.Hashtable;

import javax.security.auth.login.LoginException;

import oracle.iam.grc.sod.api.SILService;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.platform.OIMClient;

public class SilServiceUtil {
  private static Logger logger = 
    Logger.getLogger("Xellerate.JavaClient");
  private static OIMClient oimClient = null;
  /**
   * Shared by all callers; once set, it is never cleared, so it ties every later caller to the
   * first successful login.
   */
  private static SILService silService;
  public SilServiceUtil() {
    super();
  }
  
  public static void Login(String userName, 
                           char[] password) throws LoginException {
    Hashtable ht = new Hashtable();
    try {
    // A missing system property puts null into the Hashtable, which throws NullPointerException;
    // that is not a LoginException, so getService reports it through its generic catch.
    ht.put("java.naming.provider.url",
      System.getProperty("providerURL"));
    ht.put("java.naming.factory.initial",
      System.getProperty("naming.factory"));

    oimClient = new OIMClient(ht);
   
    oimClient.login(userName, password);      
    } catch (LoginException e) {
      logger.error("Error in login into the server" + e.getMessage());
      throw e;
    }
  }

  public static SILService getService(String userName, 
                                      char[] password) throws SILException {
    try {
    if(silService == null){  
    Login(userName,
      password);
      // Reached only if Login returned normally, so the client used here is already logged in.
      silService =
          oimClient.getService(SILService.class); 
    }
    } catch(LoginException e) {
      logger.error("Error in loggin into the server" + e.getMessage());
      throw new SILException(e.getMessage(),e);
    } catch(Exception e) {
      logger.error("Error in getting the service from server" + e.getMessage());
      throw new SILException(e.getMessage(),e);
    }            
    return silService;
  }
}
