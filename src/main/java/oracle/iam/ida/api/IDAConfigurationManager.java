package oracle.iam.ida.api;

import java.util.Map;

import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.soa.management.facade.Composite;

/**
 * Loads and saves the settings of identity audit, and finds the workflow composites that a
 * violation can be assigned through.
 */
public interface IDAConfigurationManager {

    IDAConfiguration loadIDAConfiguration();

    /**
     * Takes the whole configuration object in one call.
     */
    void saveIDAConfiguration(IDAConfiguration idaConfiguration);

    /**
     * The declared InvalidArgumentException is the way a search expression is rejected.
     */
    Map<String, Composite> getIdentityAuditComposites(String searchExpression)
        throws InvalidArgumentException;
}
