package oracle.iam.transUI.impl.handlers.user;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Utility class to load and look up the user post-process queries.
 */

public class UserPostProcessQueryUtil {
	private static final String USR_PWD_POLICY_QUERIES = "META-INF/UserPostProcessQueries.sql";

	/**
	 * Filled in once in the static block; stays empty if the resource cannot be read.
	 */
	private static Properties queries = null;

	static {

		try {
			// Load the UserPostProcessQueries.sql resource as a stream from
			// the class loader.
			InputStream queriesIS = UserPostProcessQueryUtil.class.getClassLoader().getResourceAsStream(
					UserPostProcessQueryUtil.USR_PWD_POLICY_QUERIES);

			// Initialise the static queries property.
			UserPostProcessQueryUtil.queries = new Properties();
			// A missing resource gives a null stream, which leads to NullPointerException during
			// class initialization instead of the logged IOException path.
			UserPostProcessQueryUtil.queries.load(queriesIS);

			queriesIS.close();
		} catch (IOException e) {
			// Logged as SEVERE, unlike the audit handler's warning, and the class is still left
			// usable with an empty query table.
			HandlerLog.LOGGER.log(Level.SEVERE, "IAM-4052000", UserPostProcessQueryUtil.getStackTrace(e));
		}
	}

	/*
	 * Returns the stack trace of the exception as a string.
	 */
	private static String getStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));

		return sw.toString();
	}

	/**
	 * This is a utility method. This method gives the SQL query for the key
	 * name passed to it.
	 * <p>
	 * 
	 * @param queryKey
	 *            -Key name for data base query
	 * @return Returns the data base query for the key name.
	 */
	public static String getQuery(String queryKey) {

		// Returns null for a key that is absent or when loading failed.
		return UserPostProcessQueryUtil.queries.getProperty(queryKey);
	}

	/**
	 * Returns the database on which the operation is performed.
	 * <p>
	 * 
	 * @return the database connection.
	 */
	public static tcDataBase getDatabase() {

		return XLDatabase.getInstance();
	}
}
