package oracle.iam.policyengine.impl;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.spi.PolicyManagerProvider;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.ValueObject;

/**
 * Default implementation for PolicyManagerProvider Interface.
 */
public class PolicyManagerProviderImpl implements PolicyManagerProvider,  Serializable 
{
	/**
	 * Logs under Utils' class name, not this class.
	 */
	private static String CLASSNAME = Utils.class.getName();
	static final Logger logger = SuperLogger.getLogger();

	/**
	 * Policy Name is used to fetch policy details and used to
	 * evaluate against inputValues passed in as <String, Object> 
	 * hashmap.
	 * @param policyName - String, name of the policy to be evaluated
	 * @param inputValues - Map<String, Object>, objects passed in for evaluation
	 * for conditions used in the policy
	 * @return Map<String, Object>, or null if the evaluation failed or returned nothing
	 */
	public Map evaluate(String policyName, Map inputValues) {

		String methodName = "evaluate";
		List<Policy> policies;
		Map m = null;
		try {

			SearchCriteria sc = new SearchCriteria("name", policyName, SearchCriteria.Operator.EQUAL);
			// Policy names are looked up by equality; only the first match is evaluated below.
			policies = EntityTypeManagerHelper.getEntities("Policy", sc, null, null);

			PolicyManagerInternal pmi = Platform.getService(PolicyManagerInternal.class);
			ValueObject inputVo = new ValueObject();
			// Keys must be Strings or the cast throws; a null inputValues also fails, both ending
			// in the catch.
			Iterator   iter = inputValues.entrySet().iterator();
			while(iter.hasNext()) {
				Map.Entry e = (Map.Entry)iter.next();
				String k = (String) e.getKey();
				Object v = e.getValue();
				inputVo.put(k, v);
			}
			// No matching policy makes get(0) throw, which the catch turns into a warning and a
			// null result.
			ValueObject rvo = pmi.evaluate(policies.get(0), inputVo);
			if (!rvo.isEmpty()) {
				m = rvo.getAttributes();
			}


		} catch (Exception e) {

			// All failures are swallowed; callers cannot tell an error from an empty evaluation,
			// both give null.
			logger.logp(Level.WARNING, CLASSNAME, methodName, e.getMessage());
		}


		return m;
	}


}
