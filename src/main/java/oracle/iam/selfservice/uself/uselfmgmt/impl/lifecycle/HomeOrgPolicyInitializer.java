/*
 * Seeds a default home organization policy when the web application starts. On context
 * initialization it logs in an internal client as admin, looks up the existing policy, and seeds
 * the default only when none is found. The client is logged out in finally. Any Throwable is
 * logged as severe and swallowed, so startup continues. Shutdown does nothing.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.lifecycle;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.selfservice.utils.HomeOrganizationPolicyUtil;

public class HomeOrgPolicyInitializer implements ServletContextListener {
    public static Logger logger = Logger.getLogger("oracle.iam.selfservice.uself.uselfmgmt.impl.lifecycle.HomeOrgPolicyInitializer");

	public void contextInitialized(ServletContextEvent servletContextEvent) {
        final String METHOD_NAME = "contextInitialized";
        logger.entering(this.getClass().getName(), "contextInitialized");
        
        OIMInternalClient client = null;
        try{
        	client = new OIMInternalClient();
        	client.loginAsAdmin();
        	
        	Policy p = HomeOrganizationPolicyUtil.fetchHomeOrgPolicy();
        	if (p == null)
        		HomeOrganizationPolicyUtil.seedDefaultHomeOrgPolicy();
        }catch (Throwable t){
        	logger.log(Level.SEVERE, "Error occurred while seeding home organization policy: " + t.getMessage(), t);
        }finally{
        	// Logs out only when construction succeeded, because a failed constructor leaves
        	// client null.
        	if (client != null)
        		client.logout();
        }
        logger.exiting(this.getClass().getName(), "contextInitialized");
		
	}

	public void contextDestroyed(ServletContextEvent servletContextEvent) {
	}

}
