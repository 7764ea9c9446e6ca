/*
 * Provides IDA configuration loading, saving and identity audit composite lookup by delegating
 * each call to an injected IDAConfigurationManagerInternal. The internal manager must be set
 * through the setter before any method is used. Load and save pass straight through, while the
 * composite lookup traces entry and exit and converts failures.
 */
package oracle.iam.ida.impl;

import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.ida.api.IDAConfigurationManager;
import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.IDAConfigurationManagerInternal;
import oracle.iam.ida.internal.impl.IDAUtil;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.soa.management.facade.Composite;

public class IDAConfigurationManagerImpl implements IDAConfigurationManager {
    private static final String CLASSNAME = IDAConfigurationManagerImpl.class.getName();

    /**
     * Null until setIdaConfigurationManagerInternal runs; every public method dereferences it, so
     * an unset manager causes NullPointerException.
     */
    private IDAConfigurationManagerInternal idaConfigurationManagerInternal;
    private Logger logger = SuperLogger.getLogger();

    /**
     * Load the IDA configuration
     * @return The current IDA configuration
     */
    @Override
    public IDAConfiguration loadIDAConfiguration() {
        return idaConfigurationManagerInternal.loadConfiguration();
    }

    /**
     * Persist the IDA configuration
     * @param idaConfiguration The IDA configuration
     */
    @Override
    public void saveIDAConfiguration(IDAConfiguration idaConfiguration) {
        idaConfigurationManagerInternal.saveConfiguration(idaConfiguration);
    }

    @Override
    public Map<String, Composite> getIdentityAuditComposites(String searchExpression) throws InvalidArgumentException {
        String METHODNAME = "getIdentityAuditComposites";
        logger.entering(CLASSNAME, METHODNAME, searchExpression);
        Map<String, Composite> compositeMap;
        try {
            // InvalidArgumentException passes through unchanged, so callers can still tell a bad
            // search expression apart. Any other exception is logged and replaced by the
            // IDAEngineException that IDAUtil builds.
            compositeMap = idaConfigurationManagerInternal.getIdentityAuditComposites(searchExpression);
        } catch (InvalidArgumentException iae) {
            // Rethrow as is
            throw iae;
        } catch (Exception e) {
            IDAEngineException ex =
                IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, ex);
            throw ex;
        }
        // Exit is traced only on success; the failure paths trace with logger.throwing instead.
        logger.exiting(CLASSNAME, METHODNAME, compositeMap);
        return compositeMap;
    }

    public void setIdaConfigurationManagerInternal(IDAConfigurationManagerInternal idaConfigurationManagerInternal) {
        this.idaConfigurationManagerInternal = idaConfigurationManagerInternal;
    }

}
