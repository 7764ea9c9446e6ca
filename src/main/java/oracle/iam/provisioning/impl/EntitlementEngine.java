/*
 * Holds named SQL query strings loaded from the classpath resource
 * META-INF/EntitlementsQueries.sql and returns them by key. The single instance is created lazily
 * by the holder class on the first getFeatureEngine call, and its constructor fills the static
 * queries field.
 */
package oracle.iam.provisioning.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

public class EntitlementEngine {

    private static final String ENTITLEMENTS_QUERIES="META-INF/EntitlementsQueries.sql";

    private static Properties queries = null;

    private EntitlementEngine(){
	try{
	    final InputStream queriesIS =  this.getClass().getClassLoader().getResourceAsStream(ENTITLEMENTS_QUERIES);
	    queries = new Properties();
	    queries.load(queriesIS);
	    queriesIS.close();
	}catch(IOException e){
	    // A read failure is only logged, and getQuery then returns null for keys that were not
	    // loaded.
	    ProvisioningLog.LOGGER.log(Level.SEVERE, "IAM-9040005", e);
	}
    }

    private static class EntitlementEngineHolder {
	/**
	 * The JVM initializes this holder only when getFeatureEngine first touches it, which gives one
	 * lazily created instance without explicit locking.
	 */
	public static final EntitlementEngine obj=new EntitlementEngine();
    }

    public static EntitlementEngine getFeatureEngine(){
	return EntitlementEngineHolder.obj;
    }

    public String getQuery(String queryKey){
	return queries.getProperty(queryKey);
    }
}
