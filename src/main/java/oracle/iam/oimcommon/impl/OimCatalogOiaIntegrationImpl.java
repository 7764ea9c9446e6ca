/*
 * Returns the default risk level for a catalog item type, taken from the risk configuration that
 * the certification administration service loads.
 */
package oracle.iam.oimcommon.impl;

import java.io.Serializable;

import oracle.iam.catalog.api.OimCatalogOiaIntegration;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.RiskConfiguration;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.vo.OIMType;

/**
 * Catalog Oim OIA integration API implementation.
 *
 */
public class OimCatalogOiaIntegrationImpl implements Serializable, OimCatalogOiaIntegration {

	@Override
	public int getRiskValue(OIMType oimType) throws Exception {
		// Nothing is cached here: the bean is looked up and the configuration loaded on every
		// call.
		CertificationAdministrationServiceInternal certificationAdministrationService = Platform.getBean(CertificationAdministrationServiceInternal.class);
		RiskConfiguration riskConfiguration = certificationAdministrationService.loadRiskConfiguration();

        // A null oimType throws NullPointerException at this line. Any type other than these three
        // falls through and returns 0.
        if (oimType.equals(OIMType.Role)) {
            return riskConfiguration.getDefaultRoleRiskLevel();
        } else if (oimType.equals(OIMType.ApplicationInstance)) {
            return riskConfiguration.getDefaultApplicationInstanceRiskLevel();
        } else if (oimType.equals(OIMType.Entitlement)) {
            return riskConfiguration.getDefaultEntitlementDefinitionRiskLevel();
        }

        return 0;
	}

}
