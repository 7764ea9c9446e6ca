/*
 * Lazily creates one shared engine that loads named SQL query text from a classpath properties
 * resource and hands per-user role evaluation to RoleChangeEvaluationUtil. Callers reach the
 * instance through getFeatureEngine, then call getQuery to look up a query by key or
 * determineRoleChanges to evaluate a user.
 */
package oracle.iam.autoroles.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.Level;

import oracle.iam.autoroles.impl.util.RoleChangeEvaluationUtil;
import oracle.iam.autoroles.vo.RoleChanges;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.vo.Identity;

public class AutoRolesEngine {

	private static final String AUTO_ROLES_QUERIES = "META-INF/AutoRolesQueries.sql";
	/**
	 * Stays null while loading keeps failing, so each later getFeatureEngine call tries to build
	 * it again.
	 */
	private static AutoRolesEngine obj;

	private Properties queries = null;

	public static AutoRolesEngine getFeatureEngine() {

		if (obj != null)
			return obj;

		// initialize class... if that fails too, we return null
		synchronized (AutoRolesEngine.class) {
			// Checked again under the class lock so that callers racing on first use build only
			// one instance.
			if (obj == null) {
				try {
					obj = new AutoRolesEngine();
				} catch (IOException ioe) {
					// The failure is logged with its full stack trace and obj stays null, so this
					// caller receives null.
					__.LOGGER.log(Level.SEVERE, "IAM-4020001", getStackTrace(ioe));
				}
			}
		}

		return obj;
	}

	private AutoRolesEngine() throws IOException {
		// read query list
		InputStream queriesIS = this.getClass().getClassLoader().getResourceAsStream(AUTO_ROLES_QUERIES);
		queries = new Properties();
		// Reads key=value pairs; a key absent from the resource makes getQuery return null.
		queries.load(queriesIS);
		queriesIS.close();
	}

	public String getQuery(String queryKey) {
		return queries.getProperty(queryKey);
	}

	public RoleChanges determineRoleChanges(Identity user) throws UserManagerException {
		// A fresh evaluator is made on each call, so no evaluation state is carried from one user
		// to the next.
		return new RoleChangeEvaluationUtil().determineRoleChanges(user);
	}

	private static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		String stackTrace = sw.toString();
		return stackTrace;
	}
}
