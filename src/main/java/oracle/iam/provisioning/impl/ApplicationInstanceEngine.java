/*
 * Loads named SQL query strings from the classpath resource META-INF/AppInstanceQueries.sql once,
 * when the class is initialized, into an eagerly created singleton. The singleton then returns
 * each query by key.
 */
package oracle.iam.provisioning.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

public class ApplicationInstanceEngine {
	
    private static final String APP_INSTANCE_QUERIES="META-INF/AppInstanceQueries.sql";
    private static ApplicationInstanceEngine obj = new ApplicationInstanceEngine();
    private Properties queries = null;
	
    public static ApplicationInstanceEngine getFeatureEngine(){
	return obj;
    }
		
    private ApplicationInstanceEngine(){
	final InputStream queriesIS =  this.getClass().getClassLoader().getResourceAsStream(APP_INSTANCE_QUERIES);
	queries = new Properties();
	try {
	    queries.load(queriesIS);
	    queriesIS.close();
	} catch (IOException e) {
	    // An IOException is only logged, so the engine still exists, with whatever queries were
	    // loaded.
	    ProvisioningLog.LOGGER.log(Level.SEVERE, "IAM-9040009", e);

	}
    }

    public String getQuery(String queryKey){
	// Returns null for a key that is not in the loaded properties.
	return queries.getProperty(queryKey);
    }
}
