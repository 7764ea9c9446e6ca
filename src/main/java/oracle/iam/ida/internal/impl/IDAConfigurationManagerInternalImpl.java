/*
 * Reads and writes the identity audit configuration through the platform ConfigurationManager
 * under one fixed key, and keeps the last loaded or saved object in an instance field.
 * loadConfiguration fills that field on first use, and later calls return it without rereading
 * storage; getRiskAcceptedExpirationLimitInDays is one such call. saveConfiguration validates the
 * new object, persists it and only then replaces the field. The configuration manager and the
 * workflow service used for composite lookups are both fetched lazily on first call. Storage
 * failures are turned into IDAEngineException by IDAUtil and rethrown.
 */
package oracle.iam.ida.internal.impl;

import java.io.Serializable;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.ida.exception.IDAEngineException;
import oracle.iam.ida.exception.InvalidArgumentException;
import oracle.iam.ida.internal.api.IDAConfigurationManagerInternal;
import oracle.iam.ida.soa.IDAWorkflowService;
import oracle.iam.ida.vo.IDAConfiguration;
import oracle.iam.oimcommon.api.ConfigurationManager;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.soa.management.facade.Composite;

public class IDAConfigurationManagerInternalImpl implements IDAConfigurationManagerInternal {
  // constants
  private static final String CLASSNAME = IDAConfigurationManagerInternalImpl.class.getName();
  // key under which the configuration is stored by the configuration manager
  private static final String CONFIGURATION_KEY_IDENTITY_AUDIT = "/db/IdentityAuditConfiguration";
  // variables
  private ConfigurationManager uninitializedConfigManager;
  private IDAWorkflowService idaWorkflowService;
  /**
   * Cached configuration; null until the first successful load or save. Once set it is returned as
   * is, so changes made to storage by other means are not seen by this instance.
   */
  private IDAConfiguration configuration;


  public IDAConfigurationManagerInternalImpl() {
    super();
    // intentionally left empty
  }



  /**
   * Looks up the bean on the first call and reuses it afterwards.
   */
  private ConfigurationManager getConfigurationManager() {
    if (null == uninitializedConfigManager) {
      uninitializedConfigManager = Platform.getBean(ConfigurationManager.class);
    }
    
    return uninitializedConfigManager;
  }

  private IDAWorkflowService getIDAWorkflowService() {
    if (null == idaWorkflowService) {
      // Resolved by bean name rather than by type, then reused on later calls.
      idaWorkflowService = (IDAWorkflowService) SpringBeanFactory.getBean("idaWorkflowService");
    }
    
    return idaWorkflowService;
  }




  @Override
	public IDAConfiguration loadConfiguration()	{
    final String METHODNAME = "loadConfiguration";
    IDAUtil.logger.entering(CLASSNAME, METHODNAME);

    ConfigurationManager localConfigManager = getConfigurationManager();

    // read from db when not already stored in memory
    if (null == configuration) {
      try {
        // The stored object is requested as IDAConfiguration by class name; a null result falls
        // through to the default below.
        configuration = (IDAConfiguration)localConfigManager.loadConfiguration(CONFIGURATION_KEY_IDENTITY_AUDIT, IDAConfiguration.class.getName());
      }
      catch (Exception ex) {
        IDAEngineException exceptionToThrow = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ex);
        IDAUtil.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
        throw exceptionToThrow;
      }
    }

    // nothing stored yet, fall back to a new default configuration
    if (null == configuration) {
      IDAUtil.logger.logp(Level.FINE, CLASSNAME, METHODNAME, "Default configuration not saved yet, return a new one.");
      // The default is cached but not written to storage, so it is kept only after a
      // saveConfiguration call.
      configuration = new IDAConfiguration();
    }

    IDAUtil.logger.exiting(CLASSNAME, METHODNAME, configuration);

		return configuration;
	}


  @Override
	public void saveConfiguration(IDAConfiguration newConfiguration) {
    final String METHODNAME = "saveConfiguration";
    IDAUtil.logger.entering(CLASSNAME, METHODNAME, newConfiguration);

    // Rejects a limit below one day before anything is written: 0 fails with IAM-8120001 and 1 as
    // the message argument, while 1 passes.
    if (newConfiguration.getRiskAcceptedExpirationLimitInDays() < 1) {
      InvalidArgumentException exceptionToThrow =
          new InvalidArgumentException("IAM-8120001", new Serializable[] {1});
      IDAUtil.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }
    ConfigurationManager localConfigManager = getConfigurationManager();

    try {
      // If the save throws, the cached configuration is left unchanged.
      localConfigManager.saveConfiguration(CONFIGURATION_KEY_IDENTITY_AUDIT, newConfiguration);
    }
    catch (Exception ex) {
      IDAEngineException exceptionToThrow = IDAUtil.logAndConstructServerException(CLASSNAME, METHODNAME, ex);
      IDAUtil.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    // keep the saved configuration in memory
    configuration = newConfiguration;

    IDAUtil.logger.exiting(CLASSNAME, METHODNAME);
	}


  @Override
  public int getRiskAcceptedExpirationLimitInDays() {
    // Goes through loadConfiguration, so the first call may hit storage, and a missing
    // configuration yields the limit of a new IDAConfiguration.
    return loadConfiguration().getRiskAcceptedExpirationLimitInDays();
  }


  @Override
  public Map<String,Composite> getIdentityAuditComposites(String searchExpression) throws InvalidArgumentException {
    final String METHODNAME = "getIdentityAuditComposites";
    IDAUtil.logger.entering(CLASSNAME, METHODNAME, searchExpression);

    // Passes the search expression unchanged to the workflow service and returns its map as is.
    Map<String,Composite> idaCompositeMap = getIDAWorkflowService().findIdentityAuditDefaultComposites(searchExpression);
    IDAUtil.logger.exiting(CLASSNAME, METHODNAME, idaCompositeMap);
    
    return idaCompositeMap;
  }
}
