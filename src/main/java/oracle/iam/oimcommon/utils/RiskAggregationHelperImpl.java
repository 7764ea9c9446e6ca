/*
 * Computes summary risks and high-risk flags for each user in a list from the user's role grants
 * and accounts, writing the results back onto the User, RoleGrant and Account objects. A missing
 * RiskContext or RiskConfiguration is replaced by a new one with a warning, and the configuration
 * supplies the default role risk and provisioning-method risks. Role grants are scored inline,
 * while each account goes to AccountRiskSummaryAttributesHelper, which also scores its attribute
 * values. The per-grant and per-account results are folded into role, account and entitlement
 * summaries and then into one user summary.
 */
package oracle.iam.oimcommon.utils;

import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.oimcommon.vo.Account;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.oimcommon.vo.RiskContext;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.platform.utils.logging.SuperLogger;

/**
 * Utility to make the risk aggregation calculations ...
 * 
 */
public class RiskAggregationHelperImpl implements RiskAggregationHelper {

	private Logger logger = SuperLogger.getLogger();

	@Override
	public void calculateRisksForUsers(List<User> users, List<Exception> exceptions, RiskContext context) {

		// Read once per call and shared by every role grant and user stamped below, one
		// millisecond past the current clock reading; accounts and their attributes get their own
		// timestamp from AccountRiskSummaryAttributesHelper.
		Date nowDate = new Date(System.currentTimeMillis() + 1);
		
		// A null context is replaced only inside this method; the account helpers receive the new
		// object, while the caller still holds null.
		if(context == null)
		{
			context = new RiskContext();
			logger.log(Level.WARNING, "Risk Context Not Found. Creating RiskContext Object.");
		}
		
		// Unlike a null context, a missing configuration is set on the caller's context object, so
		// it remains there after the call.
		if (context.getRiskConfiguration() == null) 
		{
			context.setRiskConfiguration(new RiskConfiguration());
			logger.log(Level.WARNING, "Risk Configuration Not Found. Creating RiskConfiguration Object.");
		}

		RiskConfiguration riskConfig = context.getRiskConfiguration();
		logger.log(Level.FINEST, "RiskConfiguration:'" + riskConfigurationToString(riskConfig));

		// users must be non-null; each user's flags and part summaries start from FALSE and LOW,
		// so no result carries over between users.
		for (User user : users) 
		{

			Boolean userHasHighRiskResource = Boolean.FALSE;
			Boolean userHasHighRiskEntitlement = Boolean.FALSE;
			Boolean userHasHighRiskProvMeth = Boolean.FALSE;
			Boolean userHasHighRiskRole = Boolean.FALSE;
			Boolean userHasHighRiskSod = Boolean.FALSE;

			Integer allAccountsSummaryRisk = RiskConstants.RISK_LEVEL_LOW;
			Integer allRolesSummaryRisk = RiskConstants.RISK_LEVEL_LOW;
			Integer allEntitlementsSummaryRisk = RiskConstants.RISK_LEVEL_LOW;

			logger.log(Level.FINEST, "User: (" + user.getId() + ") " + user.getFirstName());

			if (user.getRoleGrants() != null) 
			{
				for (RoleGrant guRole : user.getRoleGrants()) 
				{
					String roleName = guRole.getRole()!=null? guRole.getRole().getName() : "N/A";
					logger.log(Level.FINEST, "Role:'" + roleName);

					Integer userRoleItemRisk = guRole.getItemRisk();

					logger.log(Level.FINEST, "RoleGrant (Before):'" + guRole);
					// A grant without its own item risk uses the configured default role risk
					// level, for scoring only; the default is not stored on the grant.
					if (userRoleItemRisk == null) 
					{
						userRoleItemRisk = riskConfig.getDefaultRoleRiskLevel();
					}
					logger.log(Level.FINEST, "ItemRisk :" + RiskUtils.riskToString(userRoleItemRisk));

					Integer userRoleProvisioningRisk = guRole.getProvisioningMethodRisk();

					if (userRoleProvisioningRisk == null) 
					{
						userRoleProvisioningRisk = RiskUtils.findProvisioningMethodRisk(guRole.getProvisioningMethod(), context.getRiskConfiguration());
					}

					if(logger.isLoggable(Level.FINEST))
					{
						logger.log(Level.ALL, "RoleProvMeth:" + RiskUtils.provMethToString(guRole.getProvisioningMethod()) + ",  RiskLevel:" +  RiskUtils.riskToString(userRoleProvisioningRisk));						
					}

					if (RiskUtils.compareTo(userRoleProvisioningRisk, RiskConstants.RISK_LEVEL_HIGH) == 0) 
					{
						userHasHighRiskProvMeth = Boolean.TRUE;
					}

					// The role flag checks the item risk after the default is applied, so a HIGH
					// default role risk marks every grant that lacks its own risk.
					if (RiskConstants.RISK_LEVEL_HIGH.equals(userRoleItemRisk)) 
					{
						userHasHighRiskRole = Boolean.TRUE;
					}

                    Integer userRoleSodRisk = guRole.getSodRisk();
                    // A missing Sod risk counts as LOW.
                    if ( userRoleSodRisk == null ) 
                    {
                        userRoleSodRisk = RiskConstants.RISK_LEVEL_LOW;
                    }
                    if (userRoleSodRisk.equals(RiskConstants.RISK_LEVEL_HIGH)) 
                    {
                        userHasHighRiskSod = Boolean.TRUE;
                    }

					Integer userRoleSummaryRisk = RiskUtils.max(userRoleProvisioningRisk, guRole.getLastCertificationRisk(), userRoleItemRisk, userRoleSodRisk, RiskConstants.RISK_LEVEL_LOW);

					// The grant's summary and date are rewritten only when it was never stamped or
					// the summary changed.
					if (guRole.getRiskUpdateDate() == null || !userRoleSummaryRisk.equals(guRole.getSummaryRisk())) 
					{
						guRole.setSummaryRisk(userRoleSummaryRisk);
						guRole.setRiskUpdateDate(nowDate);
					}

					logger.log(Level.FINEST, "RoleGrant (After):'" + guRole );
					allRolesSummaryRisk = RiskUtils.max(allRolesSummaryRisk, userRoleSummaryRisk);
				}
			}

			if (user.getAccounts() != null) 
			{
				for (Account account : user.getAccounts()) 
				{
					// calculate updates the summary risks of the account and its attributes in
					// place before the flags and the account summary are read below.
					AccountRiskSummaryAttributesHelper accountRiskSummaryAttributes = new AccountRiskSummaryAttributesHelper(account, context).calculate();

					// The resource flag uses the account's stored item risk, not the application
					// instance default that the helper falls back to.
					if (RiskConstants.RISK_LEVEL_HIGH.equals(account.getItemRisk())) 
					{
						userHasHighRiskResource = Boolean.TRUE;
					}
					if (Boolean.TRUE.equals(accountRiskSummaryAttributes.getAccountHasHighRiskEntitlement())) 
					{
						userHasHighRiskEntitlement = accountRiskSummaryAttributes.getAccountHasHighRiskEntitlement();
					}
					if (Boolean.TRUE.equals(accountRiskSummaryAttributes.getAccountHasHighRiskProvMeth())) 
					{
						userHasHighRiskProvMeth = Boolean.TRUE;
					}
                    if (Boolean.TRUE.equals(accountRiskSummaryAttributes.getAccountHasHighRiskSod()))
                    {
                        userHasHighRiskSod = Boolean.TRUE;
                    }
					// Read after calculate, so it holds the value just computed or the equal value
					// the account already had.
					allAccountsSummaryRisk = RiskUtils.max(allAccountsSummaryRisk, account.getSummaryRisk());
					allEntitlementsSummaryRisk = RiskUtils.max(allEntitlementsSummaryRisk, accountRiskSummaryAttributes.getAllEntitlementsSummaryRisk());
				}
			}

			// A user with no role grants and no accounts ends with every flag FALSE and each part
			// summary at LOW.
			Integer userSummaryRisk = RiskUtils.max(allRolesSummaryRisk, allAccountsSummaryRisk, allEntitlementsSummaryRisk, RiskConstants.RISK_LEVEL_LOW);

			user.setSummaryRisk(userSummaryRisk);
			user.setHasHighRiskEntitlement(userHasHighRiskEntitlement);
			user.setHasHighRiskResource(userHasHighRiskResource);
			user.setHasHighRiskProvMeth(userHasHighRiskProvMeth);
			user.setHasHighRiskRole(userHasHighRiskRole);
			user.setHasHighRiskSod(userHasHighRiskSod);
			user.setAccountSummaryRisk(allAccountsSummaryRisk);
			user.setEntitlementSummaryRisk(allEntitlementsSummaryRisk);
			user.setRoleSummaryRisk(allRolesSummaryRisk);
			// Unlike grants and accounts, the user is restamped with nowDate on every call, even
			// when its summary is unchanged.
			user.setRiskUpdateDate(nowDate);

			logger.log(Level.FINE, "User:'" + user.getUserName() + "', Summary Risk:" + RiskUtils.riskToString(user.getSummaryRisk()));

			logger.log(Level.FINE, "User HasHighRiskEntitlement:" + user.getHasHighRiskEntitlement());
			logger.log(Level.FINE, "User HasHighRiskResource:" + user.getHasHighRiskResource());
			logger.log(Level.FINE, "User HasHighRiskProvMeth:" + user.getHasHighRiskProvMeth());
			logger.log(Level.FINE, "User HasHighRiskRole:" + user.getHasHighRiskRole());
			logger.log(Level.FINE, "User HasHighRiskSod:" + user.getHasHighRiskSod());
			logger.log(Level.FINE, "User AccountsSummaryRisk:" + user.getAccountSummaryRisk());
			logger.log(Level.FINE, "User EntitlementsSummaryRisk:" + user.getEntitlementSummaryRisk());
			logger.log(Level.FINE, "User RolesSummaryRisk:" + user.getRoleSummaryRisk());
		}
	}

	/**
	 * Builds a log string of the five default levels as name:value pairs, each followed by a
	 * comma, placed directly after the word RiskConfiguration with no separator.
	 */
	private String riskConfigurationToString(RiskConfiguration riskConfiguration) 
	{
		StringBuilder sb = new StringBuilder();

		sb.append("RiskConfiguration");
		sb.append("DefaultRoleRiskLevel:").append(riskConfiguration.getDefaultRoleRiskLevel()).append(",");
		sb.append("DefaultApplicationInstanceRiskLevel:").append(riskConfiguration.getDefaultApplicationInstanceRiskLevel()).append(",");
		sb.append("DefaultEntitlementDefinitionRiskLevel:").append(riskConfiguration.getDefaultEntitlementDefinitionRiskLevel()).append(",");
		sb.append("LastCertificationStatusNeverCertifiedRiskLevel:").append(riskConfiguration.getLastCertificationStatusNeverCertified()).append(",");
		sb.append("DefaultProvisioningMethodRiskLevel:").append(riskConfiguration.getDefaultProvisioningMethodRiskLevel()).append(",");
        return sb.toString();
	}
}
