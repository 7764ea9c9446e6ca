/*
 * Rolls up the risk levels of one account and of each of its attribute values into summary risks,
 * and writes them back onto the Account and AccountAttributeValue objects it was given. The
 * constructor only stores the account and the RiskContext, whose RiskConfiguration supplies
 * defaults; calculate does all the work and must run before the getters, which otherwise return
 * null. Each attribute's summary is taken over its own risks, the highest of those feeds the
 * account's summary, and flags record whether any HIGH provisioning-method, entitlement or Sod
 * risk was seen. calculate returns this, so a caller can construct, calculate and read in one
 * expression.
 */
package oracle.iam.oimcommon.utils;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.AccountAttributeValue;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.platform.utils.logging.SuperLogger;

public class AccountRiskSummaryAttributesHelper {

	private RiskContext context;
	private Boolean accountHasHighRiskEntitlement;
	/**
	 * Unlike the other two flags, calculate never resets this one, so it stays null unless a HIGH
	 * provisioning-method risk is found on the account or an attribute; callers test it with
	 * Boolean.TRUE.equals.
	 */
	private Boolean accountHasHighRiskProvMeth;
	private Boolean accountHasHighRiskSod;
	/**
	 * Highest attribute summary risk seen, starting from RISK_LEVEL_LOW; it stays LOW when the
	 * account has no attribute values.
	 */
	private Integer allEntitlementsSummaryRisk;
	private Integer accountSummaryRisk;
	private Account account;
	private Logger logger = SuperLogger.getLogger();

	public AccountRiskSummaryAttributesHelper(Account account, RiskContext context) {
		this.context = context;
		this.account = account;
	}

	public AccountRiskSummaryAttributesHelper calculate() {
		Integer accountItemRisk = null;
		this.accountHasHighRiskEntitlement = Boolean.FALSE;
		this.accountHasHighRiskSod = Boolean.FALSE;
		this.allEntitlementsSummaryRisk = RiskConstants.RISK_LEVEL_LOW;

		// One timestamp per call, so the account and every attribute whose summary changes in this
		// call get the same risk update date.
		Date nowDate = new Date();

		logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate " + "====> Account:"
				+ account.getName() + "@" + account.getAppInstanceName());

		RiskConfiguration riskConfiguration = context.getRiskConfiguration();

		accountItemRisk = account.getItemRisk();
		// A missing item risk falls back to the configured application instance default for this
		// calculation only; the default is not written back to the account.
		if (accountItemRisk == null) {
			accountItemRisk = riskConfiguration.getDefaultApplicationInstanceRiskLevel();
		}

		Integer accountProvRisk = account.getProvisioningMethodRisk();

		// A provisioning-method risk already stored on the account wins; it is derived from the
		// provisioning method and the configuration only when null.
		if (accountProvRisk == null) {
			accountProvRisk = RiskUtils.findProvisioningMethodRisk(account.getProvisioningMethod(), riskConfiguration);
		}

		if (RiskConstants.RISK_LEVEL_HIGH.equals(accountProvRisk)) {
			this.accountHasHighRiskProvMeth = Boolean.TRUE;
		}

		logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate " + "========> Prov Method: "
				+ RiskUtils.provMethToString(account.getProvisioningMethod()) + ", Risk: "
				+ RiskUtils.riskToString(accountProvRisk));

		Integer lastAccountCertificationDecision = account.getLastCertificationDecision();
		Integer lastAccountCertificationDecisionRisk = account.getLastCertificationRisk();

		logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate " + "========> Last Cert Dec: "
				+ RiskUtils.lastCertDecToString(lastAccountCertificationDecision) + ", Risk: "
				+ RiskUtils.riskToString(lastAccountCertificationDecisionRisk));

		Integer accountSodRisk = account.getSodRisk();
		// A missing Sod risk counts as LOW, so it cannot set the high Sod flag.
		if (accountSodRisk == null) {
			accountSodRisk = RiskConstants.RISK_LEVEL_LOW;
		}
		if (RiskConstants.RISK_LEVEL_HIGH.equals(accountSodRisk)) {
			this.accountHasHighRiskSod = Boolean.TRUE;
		}

		// A null attribute list is skipped, leaving allEntitlementsSummaryRisk at LOW and the
		// entitlement flag FALSE.
		if (account.getAttributeValues() != null) {
			for (AccountAttributeValue attributeValue : account.getAttributeValues()) {

				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "========> Attribute:" + attributeValue.getAttributeName() + ", Value:'"
						+ attributeValue.getAttributeValue());

				Integer accountAttributeItemRisk = attributeValue.getItemRisk();

				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "============> Item Risk: " + RiskUtils.riskToString(accountAttributeItemRisk));

				Integer accountAttributeProvRisk = attributeValue.getProvisioningMethodRisk();

				if (accountAttributeProvRisk == null) {
					accountAttributeProvRisk = RiskUtils.findProvisioningMethodRisk(attributeValue.getProvisioningMethod(),
							riskConfiguration);
				}

				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "============> Prov Method:" + RiskUtils.provMethToString(attributeValue.getProvisioningMethod())
						+ ", Risk: " + RiskUtils.riskToString(accountAttributeProvRisk));

				Integer lastCertDecision = attributeValue.getLastCertificationDecision();
				Integer lastCertDecisionRisk = attributeValue.getLastCertificationRisk();
				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "============> Last Cert Dec: " + RiskUtils.lastCertDecToString(lastCertDecision) + ", Risk: "
						+ RiskUtils.riskToString(lastCertDecisionRisk));

				if (RiskUtils.compareRiskTo(RiskConstants.RISK_LEVEL_HIGH, accountAttributeProvRisk) == 0) {
					this.accountHasHighRiskProvMeth = Boolean.TRUE;
				}

				// The attribute's item risk is compared as stored; unlike the account's, no
				// configured default is applied when it is null.
				if (RiskUtils.compareRiskTo(RiskConstants.RISK_LEVEL_HIGH, accountAttributeItemRisk) == 0) {
					this.accountHasHighRiskEntitlement = Boolean.TRUE;
				}

				Integer accountAttrSodRisk = attributeValue.getSodRisk();
				if (accountAttrSodRisk == null) {
					accountAttrSodRisk = RiskConstants.RISK_LEVEL_LOW;
				}
				if (RiskConstants.RISK_LEVEL_HIGH.equals(accountAttrSodRisk)) {
					this.accountHasHighRiskSod = Boolean.TRUE;
				}

				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "============> accountAttributeProvRisk:" + accountAttributeProvRisk + ", lastCertDecisionRisk:"
						+ lastCertDecisionRisk + ", accountAttributeItemRisk:" + accountAttributeItemRisk + ", RISK_LEVEL_LOW");
				// The attribute's summary is taken over its Sod, provisioning-method,
				// last-certification and item risks with RISK_LEVEL_LOW among the candidates; the
				// last-certification risk is passed as stored, even when null.
				Integer accountAttributeSummaryRisk = RiskUtils.max(accountAttrSodRisk, accountAttributeProvRisk,
						lastCertDecisionRisk, accountAttributeItemRisk, RiskConstants.RISK_LEVEL_LOW);

				logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
						+ "============> Summary Risk: " + RiskUtils.riskToString(accountAttributeSummaryRisk));

				// The stored summary and its date change only when the attribute was never stamped
				// or the value differs, so an attribute whose risk is unchanged keeps its earlier
				// update date.
				if (attributeValue.getRiskUpdateDate() == null
						|| !accountAttributeSummaryRisk.equals(attributeValue.getSummaryRisk())) {
					attributeValue.setSummaryRisk(accountAttributeSummaryRisk);
					attributeValue.setRiskUpdateDate(nowDate);
				}

				this.allEntitlementsSummaryRisk = RiskUtils.max(this.allEntitlementsSummaryRisk,
						accountAttributeSummaryRisk);

				logger.log(Level.FINEST,
						"AccountRiskSummaryAttributesHelper.calculate " + "============> allEntitlementsSummaryRisk:"
								+ accountAttributeProvRisk + ", lastCertDecisionRisk:" + lastCertDecisionRisk
								+ ", accountAttributeItemRisk:" + accountAttributeItemRisk + ", RISK_LEVEL_LOW");
			}
		}

		logger.log(Level.FINEST, "AccountRiskSummaryAttributesHelper.calculate "
				+ "============> accountProvRisk:" + accountProvRisk + ", accountItemRisk:" + accountItemRisk
				+ ", lastAccountCertificationDecisionRisk:" + lastAccountCertificationDecisionRisk
				+ ", allEntitlementsSummaryRisk:" + allEntitlementsSummaryRisk + ", RISK_LEVEL_LOW");

		// The account's summary combines its own provisioning-method, item, Sod and
		// last-certification risks with the highest attribute summary, so every attribute's result
		// feeds the account's.
		this.accountSummaryRisk = RiskUtils.max(accountProvRisk, accountItemRisk, accountSodRisk,
				lastAccountCertificationDecisionRisk, this.allEntitlementsSummaryRisk, RiskConstants.RISK_LEVEL_LOW);

		// Same rule as for attributes: the account is restamped only when it has no update date or
		// compareRiskTo reports a different summary.
		if ((account.getRiskUpdateDate() == null)
				|| (RiskUtils.compareRiskTo(this.accountSummaryRisk, account.getSummaryRisk()) != 0)) {
			account.setSummaryRisk(this.accountSummaryRisk);
			account.setRiskUpdateDate(nowDate);
		}

		return this;
	}

	public Boolean getAccountHasHighRiskEntitlement() {
		return accountHasHighRiskEntitlement;
	}

	public Boolean getAccountHasHighRiskProvMeth() {
		return accountHasHighRiskProvMeth;
	}

	public Integer getAllEntitlementsSummaryRisk() {
		return allEntitlementsSummaryRisk;
	}

	public Boolean getAccountHasHighRiskSod() {
		return accountHasHighRiskSod;
	}
}
