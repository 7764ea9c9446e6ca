/*
 * Copies a Profile, looks up its object key by profile name through ReconActionDao, and then wraps
 * the form tree and the action rules in their extended forms. objKey must be set before
 * initActionRules, because each ExtendedActionRule reads getObjKey while it is being built. The
 * getters supply defaults for batch size and change type when none is configured.
 */
package oracle.iam.reconciliation.impl.config;

import javax.xml.bind.annotation.XmlTransient;

import oracle.iam.reconciliation.config.vo.ActionRule;
import oracle.iam.reconciliation.config.vo.ActionRules;
import oracle.iam.reconciliation.config.vo.ChangeType;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.utils.Sys;

@XmlTransient
public class ExtendedProfile extends Profile {
	private Long objKey;
	public ExtendedProfile(Profile profile) {
		super(profile.getName(), profile.getResourceType(), 
				profile.getForm(), profile.getActionRules(), profile.getOwnerType());

		ReconActionDao dao = new ReconActionDao();
		this.objKey = dao.getOBJKey(getName());

		setBatchSize(profile.getBatchSize());
		setChangeType(profile.getChangeType());
		setMatchingRule(profile.getMatchingRule());
		
		// The audit flag is copied only when true; otherwise the Profile default is kept.
		if (profile.isAuditEnabled()) {
			setAuditEnabled(profile.isAuditEnabled());
		}
		setConfigure(profile.shouldConfigure());
		setProcessInSync(profile.shouldProcessInSync());

		initForm();
		initActionRules();
	}

	private void initForm() {
		this.form = new ExtendedForm(this, null, form);
	}
	
	private void initActionRules() {
		ActionRule[] actionRule = actionRules.getActionRule();
		int len = actionRule.length;
		ExtendedActionRule[] extActionRules = new ExtendedActionRule[len];

		for (int i=0;i<len;i++) {
			extActionRules[i] = new ExtendedActionRule(this, actionRule[i]);
		}
		
		this.actionRules = new ActionRules(extActionRules);
	}

	public Long getObjKey() {
		return objKey;
	}
	
	public Long getBatchSize() {
		Long batchSize = super.getBatchSize();
		
		if (null == batchSize) {
			// Reads the property on every call when no batch size is set. A missing or non-numeric
			// value makes Long.parseLong throw NumberFormatException.
			batchSize = Long.parseLong(Sys.getProperty("OIM.ReconBatchSize"));
		}

		return batchSize;
	}

	public ChangeType getChangeType() {
		ChangeType changeType = super.getChangeType();

		if (null == changeType) {
			// A null change type is reported as CHANGELOG; the stored value is not changed.
			changeType = ChangeType.CHANGELOG;
		}

		return changeType;
	}
}
