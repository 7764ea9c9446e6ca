/*
 * Reads named SQL queries once from the META-INF/ApplicationOnboardingQueries.sql properties
 * resource into a shared instance, and returns each query by its key.
 */
package oracle.iam.application.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.logging.Level;

public class ApplicationEngine {


	private static final String APP_ONBOARD_QUERIES = "META-INF/ApplicationOnboardingQueries.sql";

	static ApplicationEngine obj = new ApplicationEngine();

	private Properties queries = null;


    public static ApplicationEngine getEngine(){
    	
    	// obj is created when the class initializes, so this branch runs only if package code has
    	// set it to null.
    	if(obj==null){
    		
    		obj = new ApplicationEngine();
    		
    	}
		return obj;
    }

	private ApplicationEngine(){
		InputStream queriesIS = this.getClass().getClassLoader().getResourceAsStream(APP_ONBOARD_QUERIES);
		queries = new Properties();
		try {
			queries.load(queriesIS);
			queriesIS.close();
		} catch (IOException e) {
			// After a load failure the properties stay empty, so getQuery returns null for every
			// key.
			ApplicationLogger.LOGGER.log(Level.SEVERE, "IAM-9040009", e);
			}
	}
	
	public String getQuery(String queryKey){
		return queries.getProperty(queryKey);
	}
}
