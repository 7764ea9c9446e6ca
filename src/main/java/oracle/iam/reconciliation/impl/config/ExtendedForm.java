/*
 * Copies a Form and turns its child forms, recursively, into ExtendedForms that point back to this
 * form as parent. It also replaces its target attributes with ExtendedTargetAttributes.
 */
package oracle.iam.reconciliation.impl.config;

import oracle.iam.reconciliation.config.vo.Form;

public class ExtendedForm extends Form {
	ExtendedProfile profile;
	ExtendedForm parentForm;
	
	public ExtendedForm(ExtendedProfile profile, ExtendedForm parentForm, Form form) {
		super(form.getName(), form.getStagingTableName(), 
				form.getOimTableName(), form.getMlsStagingTable(),
				form.getMlsOimTable(), form.getMatchingRule(),
				form.getTargetAttributes());
		
		// Children receive the profile as an argument, so they do not depend on this.profile,
		// which is assigned only afterwards.
		if (null != form.getForm()) {
			setForm(getForm(profile, form.getForm()));
		}
		this.profile =  profile;
		this.parentForm = parentForm;

		initTargetAttributes(form.getMlsStagingTable()!=null);
	}

	private Form[] getForm(ExtendedProfile profile, Form[] childForms) {
		int len = childForms.length;
		ExtendedForm[] childExtForms = new ExtendedForm[len];

		for (int i=0;i<len;i++) {
			childExtForms[i] = new ExtendedForm(profile, this, childForms[i]);
		}

		return childExtForms;
	}

	/**
	 * Replaces the inherited targetAttribute array. This must run after this.profile is set,
	 * because each ExtendedTargetAttribute reads form.profile.
	 */
	private void initTargetAttributes(boolean isMls) {
		int len = targetAttribute.length;
		ExtendedTargetAttribute[] exTa = new ExtendedTargetAttribute[len];
		for (int i=0;i<len;i++) {
			exTa[i] = new ExtendedTargetAttribute(this, targetAttribute[i]);
		}
		
		this.targetAttribute = exTa;
	}
}
