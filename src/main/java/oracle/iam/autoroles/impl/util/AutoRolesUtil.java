package oracle.iam.autoroles.impl.util;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLDatabase;

import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;

import oracle.iam.autoroles.impl.AutoRolesEngine;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Utilities class for autorole provisioning feature
 *
 */
public class AutoRolesUtil {
	/**
	 * This method obtains value for specified variable name from given
	 * orchestration
	 * 
	 * @param variableName
	 * @param o
	 * @return Object - Value for the specified parameter
	 */
	public static Object getParamValue(String variableName, Orchestration o) {
		HashMap<String, ContextAware> params = o.getParameters();
		// A name absent from the parameters makes get return null, and the call then throws
		// NullPointerException.
		Object paramValue = params.get(variableName).getObjectValue();
		return paramValue;
	}

	/**
	 * Utility method to obtain the database instance.
	 * 
	 * @return tcDataBase -the database instance.
	 */
	public static tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}

	/**
	 * Utility method to obtain the context key
	 * 
	 * @param contextKey
	 *            -the context key
	 * @return long -the context key in long format
	 */
	public static long getContextKey(String contextKey) {
		// Returned as is when the input is null, empty, or yields no parseable leading token, so 0
		// means "no key".
		long key = 0;
		if (!isNullOrEmpty(contextKey)) {
			try {
				key = Long.parseLong(contextKey);

			} catch (NumberFormatException e) {
				// A plain number failed to parse, so only the part before the first comma is
				// tried, e.g. "1234,5678" gives 1234; a failing first token is logged and 0 is
				// kept.
				StringTokenizer st = new StringTokenizer(contextKey, ",");

				if (st.hasMoreTokens()) {
					try {
						key = Long.parseLong(st.nextToken());
					} catch (NumberFormatException nf) {
						AutoRolesLog.LOGGER.log(Level.WARNING, 
                                "IAM-4020150", contextKey);
					}
				}
			}
		}
		return key;
	}

	/**
	 * Utility method to build context info
	 * 
	 * @param contextType
	 *            - type of context
	 * @param contextSubType
	 *            - context subtype
	 * @return String - context info
	 */
	public static String getContextInfo(ContextManager.ContextTypes contextType,
			String contextSubType) {
		String contextInfo = null;

		// The type name is used only when non-null and non-empty, so the result is null when
		// neither the type nor the subtype gives text.
		if ((contextType != null)
				&& !AutoRolesUtil.isNullOrEmpty(contextType.toString())) {
			contextInfo = contextType.toString();
		}

		if (!AutoRolesUtil.isNullOrEmpty(contextSubType)) {
			// With both parts present the result joins them with " - ", e.g. type name plus "abc"
			// gives "<type> - abc"; otherwise whichever is present is used alone.
			contextInfo = (contextInfo == null) ? contextSubType : contextInfo
					+ " - " + contextSubType;
		}

		return contextInfo;
	}

	/**
	 * Utility method to get the sql query associated with the specified query
	 * key
	 * 
	 * @param queryKey
	 *            -the query key
	 * @return String - query
	 */
	public static String getQuery(String queryKey) {
		String query = null;
		AutoRolesEngine autorolesEngine = AutoRolesEngine.getFeatureEngine();

		// With no feature engine available the lookup is logged and null is returned instead of
		// throwing.
		if (autorolesEngine == null) {
			AutoRolesLog.LOGGER.log(Level.SEVERE, "IAM-4020151");
		} else {
			query = autorolesEngine.getQuery(queryKey);
		}

		return query;
	}

	/**
	 * Method to check if a string is null or empty
	 * 
	 * @param s
	 *            - the string object whose value needs to be checked for
	 *            null/empty
	 * @return boolean - TRUE if string value is null or empty, else FALSE
	 */
	public static boolean isNullOrEmpty(String s) {
		if ((s == null) || s.equals("")) {
			return true;
		} else {
			return false;
		}
	}
}
