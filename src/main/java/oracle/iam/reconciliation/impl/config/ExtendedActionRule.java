/*
 * Wraps an ActionRule together with its ExtendedProfile. At construction it resolves a user key
 * for three assignment actions by querying tcGroupUserChoiceUtil with the profile's object key.
 * Other actions, or a null object key, leave userKey at 0. getGroupKey always returns 0.
 */
package oracle.iam.reconciliation.impl.config;

import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.dataobj.util.tcGroupUserChoiceUtil;

import oracle.iam.reconciliation.config.vo.Action;
import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.exception.ConfigException;

public class ExtendedActionRule extends ActionRule {

	ExtendedProfile profile;
	Long userKey = 0L;

	public ExtendedActionRule(ExtendedProfile profile, ActionRule actionRule) {
		super(actionRule.getCondition(), actionRule.getAction());

		this.profile = profile;

		// The profile must already hold its object key, because initializeUserKey reads it here.
		initializeUserKey(profile);
	}

	private void initializeUserKey(ExtendedProfile profile) {
		Long objKey = profile.getObjKey();
		Action action = getAction();
		if ((null == objKey)) {
			return;
		}

		try {
			if (action == Action.assignToAdminWithLeastLoad) {
				tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance().getDataBase());
				userKey = new Long(moGrpUtil.getAdminWithLeastReconciliationLoad(objKey.toString()));
			} else if (action == Action.assignToAuthWithHighestPriority) {
				tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance().getDataBase());
				userKey = new Long(moGrpUtil.getAuthorizerWithHighestPriority(objKey.toString()));
			} else if (action == Action.assignToAuthWithLeastLoad) {
				tcGroupUserChoiceUtil moGrpUtil = new tcGroupUserChoiceUtil(XLDatabase.getInstance().getDataBase());
				userKey = new Long(moGrpUtil.getAuthorizerWithLeastReconciliationLoad(objKey.toString()));
			}
		} catch (Exception e) {
			// Any lookup or number-parsing failure is rethrown as a ConfigException, so
			// construction fails and no rule is returned.
			throw new ConfigException("Error retrieving usrkey", e.getCause());
		}

		return;
	}

	public Long getUserKey() {
		return userKey;
	}

	public Long getGroupKey() {
		return 0L;
	}
}
