/*
 * Lazily creates one shared engine that loads named SQL text from the classpath resource
 * META-INF/AccessPoliciesQueries.sql into a Properties table and picks how account-profile changes
 * are evaluated for a user. A caller first gets the instance through getFeatureEngine, then reads
 * query text with getQuery or asks for evaluation, which goes to the multiple-account utility when
 * AccessPolicyUtils reports that mode as supported and to the single-account utility otherwise.
 */
package oracle.iam.accesspolicy.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;
import java.util.logging.Level;

import oracle.iam.accesspolicy.exception.AccessPolicyEvaluationException;
import oracle.iam.accesspolicy.impl.util.MultipleAccountPolicyEvaluationUtil;
import oracle.iam.accesspolicy.impl.util.PolicyEvaluationUtil;
import oracle.iam.accesspolicy.utils.AccessPolicyUtils;
import oracle.iam.accesspolicy.vo.AccountProfileChanges;

public class AccessPolicyEngine {

	private static final String ACCESS_POLICIES_QUERIES = "META-INF/AccessPoliciesQueries.sql";
	private static AccessPolicyEngine obj = null;
	private Properties queries = null;
	private AccessPolicyUtils accessPolicyUtils = null;

	public static AccessPolicyEngine getFeatureEngine() {
		if (obj != null) {
			return obj;
		}
		// Construction happens under the class lock; if the constructor throws IOException the
		// error is logged, obj stays unset and this call returns null.
		synchronized (AccessPolicyEngine.class) {
			try {
				obj = new AccessPolicyEngine();
			} catch (IOException e) {
				AccessPolicyLog.LOGGER.log(Level.SEVERE, "IAM-4030050", e);
			}
		}
		return obj;
	}

	private AccessPolicyEngine() throws IOException {
		// The stream is closed only after load succeeds, since close comes after load on the same
		// path.
		InputStream queriesIS = getClass().getClassLoader().getResourceAsStream(ACCESS_POLICIES_QUERIES);
		queries = new Properties();
		queries.load(queriesIS);
		queriesIS.close();
		accessPolicyUtils = new AccessPolicyUtils();
	}

	public AccountProfileChanges determineAccountProfileChanges(String userKey) throws AccessPolicyEvaluationException {
		// The one-element array is built on every call but only feeds the warning message logged
		// when multiple-account provisioning is not supported.
		Serializable params[] = new Serializable[1];
		params[0] = "XL.AllowAPBasedMultipleAccountProvisioning";

		if (accessPolicyUtils.isMultipleAccountProvisioningSupported()) {
			MultipleAccountPolicyEvaluationUtil multipleAccountPolicyEvaluationUtil = new MultipleAccountPolicyEvaluationUtil();
			return multipleAccountPolicyEvaluationUtil.determineAccountProfileChanges(userKey);
		} else {
			AccessPolicyLog.LOGGER.log(Level.WARNING, "IAM-4030057", params);
			PolicyEvaluationUtil policyEvaluationUtil = new PolicyEvaluationUtil();
			return policyEvaluationUtil.determineAccountProfileChanges(userKey);
		}
	}

	/**
	 * Returns null when the loaded resource has no entry for queryKey, as Properties.getProperty
	 * does for a missing key.
	 */
	public String getQuery(String queryKey) {
		return queries.getProperty(queryKey);
	}

}
