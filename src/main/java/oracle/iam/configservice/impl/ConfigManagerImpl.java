package oracle.iam.configservice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants.AttributeOperation;
import oracle.iam.configservice.api.Constants.Entity;
import oracle.iam.configservice.api.Constants.ErrorCodes;
import oracle.iam.configservice.api.Constants.FrontEndDataType;
import oracle.iam.configservice.api.Constants.Properties;
import oracle.iam.configservice.api.DataSource;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.AttributeAlreadyExistsException;
import oracle.iam.configservice.exception.AttributeCannotBeRequiredException;
import oracle.iam.configservice.exception.AttributeCreateException;
import oracle.iam.configservice.exception.AttributeValidationFailedException;
import oracle.iam.configservice.exception.CannotChangeToRequiredYetException;
import oracle.iam.configservice.exception.CannotHideMandatoryWithoutDefaultException;
import oracle.iam.configservice.exception.CannotModifyAttributePropertyException;
import oracle.iam.configservice.exception.CannotModifyForSystemAttributeException;
import oracle.iam.configservice.exception.CategoryDoesNotExistException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.DeleteCategoryException;
import oracle.iam.configservice.exception.DeleteSystemAttributeException;
import oracle.iam.configservice.exception.DuplicateCategoryException;
import oracle.iam.configservice.exception.EmptyAdvancedSearchAttributesException;
import oracle.iam.configservice.exception.EmptySearchResultsException;
import oracle.iam.configservice.exception.EmptySimpleSearchAttributesException;
import oracle.iam.configservice.exception.EncryptedAttributeCannotBeSearchableException;
import oracle.iam.configservice.exception.IncompatibleDataTypesException;
import oracle.iam.configservice.exception.InvalidCharacterException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchCategoryException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.exception.SearchResultsNotSubsetException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.utils.ConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants.IdentityAttributeConfigurationActions;
import oracle.iam.platform.context.ContextAwareHashMap;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationEngine.EventStatus;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Implements ConfigManager. Write operations on attributes, categories, derived attributes and the
 * combined search configuration run as "Config" orchestrations, so registered event handlers
 * validate and apply them. Reads, category deletion and the single-list search setters call the
 * DataSource from DAOFactory directly, so no orchestration handlers run for them.
 */
public class ConfigManagerImpl implements ConfigManager
{
  private EntityManager m_entityMgr = null;
  
  public ConfigManagerImpl() {
	m_entityMgr = Platform.getService(EntityManager.class);
  }

  /**
   * This method adds the given attribute to the Entity definition for the
   * entityType by running the attribute create orchestration.
   * 
   * @param entityType
   *          Type of the Entity
   * @param ad
   *          Attribute defintion for the attribute to be added
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception InvalidCharacterException
   *              if the specified attribute name contains invalid characters
   * @exception AttributeAlreadyExistsException
   *              if the specified attribute already exists for the Entity
   * @exception CategoryDoesNotExistException
   *              if the Category assigned to the attribute does not exist
   * @exception AttributeCannotBeRequiredException
   *              if the specified attribute cannot be made required
   * @exception AttributeValidationFailedException
   *              if the validation failed when creating the attribute
   * @exception AttributeCreateException
   *              if creating the attribute failed
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void addAttribute(Entity entityType, AttributeDefinition ad)
  throws NoSuchEntityException, InvalidCharacterException,
  AttributeAlreadyExistsException, CategoryDoesNotExistException,
  AttributeCannotBeRequiredException, AttributeValidationFailedException,
  ValidationFailedException, AttributeCreateException,
  ConfigManagerException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "addAttribute", new Object[] {
        entityType, ad });
    
    // A null entity type is rejected before the authorization check, so callers get
    // ValidationFailedException whatever their permissions.
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    // Returns false only in overriding subclasses, and in that case the check is skipped. The
    // message code identifies the denied operation.
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.CREATE_ATTRIBUTE,
                                             "IAM-3021000", getClass().getName(), "addAttribute");
    
    OrchestrationEngine orchestrationEngine =
            Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("Config");
    // The second constructor argument is true here, and in every orchestration this class starts.
    Orchestration orchChange =
      new Orchestration(AttributeOperation.CREATE.getValue(), true, target);
    // Handlers receive the entity type as its string form under "entity_type". The new definition
    // is passed under "attribute_definition".
    orchChange.addParameter("entity_type", entityType.toString());
    orchChange.addParameter("attribute_definition", ad);
    
    OrchestrationResult result = null;
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    } catch(ValidationFailedException e) {
      //get the cause and throw it manually
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     e.getMessage(), e.getCause());
      // The engine wraps handler failures in a ValidationFailedException, so the cause is
      // unwrapped to give callers the specific exception. A ValidationFailedException cause is
      // checked before a ConfigManagerException cause. Any other cause is dropped, and the wrapper
      // itself is rethrown.
      if(e.getCause() instanceof ValidationFailedException)
        throw (ValidationFailedException)e.getCause();
      else if (e.getCause() instanceof ConfigManagerException)
        throw (ConfigManagerException)e.getCause();
      else throw e;
    } catch(Exception e) {
      //throw this new ConfigManagerException
      String code = "IAM-3023001";
      // Any other orchestration failure becomes a ConfigManagerException with message IAM-3023001,
      // formatted with the attribute name, and the original exception kept as the cause.
      String msg = LRB.DEFAULT.getString(code, new Object[]{ad.getName()});
      ConfigManagerException ex = new ConfigManagerException(msg, e);
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     msg, e);
      throw ex;
    }
    
    //if the process failed, find the cause and throw that
    if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      // A FAILED process does not throw from orchestrate, so the reason is fetched by process id.
      // ConfigManagerException and ValidationFailedException pass through unchanged, and anything
      // else is wrapped in ConfigManagerException.
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      if(e instanceof ConfigManagerException)
        throw (ConfigManagerException)e;
      else if (e instanceof ValidationFailedException)
        throw (ValidationFailedException)e;
      else throw new ConfigManagerException(e.getMessage(), e);
    }
    
    //if the process compensated, find the events status to get the cause
    //and throw that
    if(OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
      // A COMPENSATED process was rolled back. Steps are examined in the order getStatus returns
      // them, and the first compensated step whose result is an Exception decides what is thrown.
      // If no step matches, the method returns normally.
      List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
      for(OrchestrationStep step : steps) {
        Object r = step.getResult();
        EventStatus s = step.getStatus();
        //handle the compensated status event
        if(EventStatus.COMPENSATED == s && r instanceof Exception) {
          Exception e = (Exception)r;
          //try to extract the cause first
          if(e.getCause() != null) {
            if(e.getCause() instanceof ConfigManagerException)
              throw (ConfigManagerException)e.getCause();
            else if(e.getCause() instanceof ValidationFailedException)
              throw (ValidationFailedException)e.getCause();
            else //wrap the cause in ConfigManagerException
              throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
          }
          // Reached only when the step exception has no cause, in which case the exception itself
          // is classified the same way.
          if(e instanceof ConfigManagerException)
            throw (ConfigManagerException)e;
          else if(e instanceof ValidationFailedException)
            throw (ValidationFailedException)e;
          else throw new ConfigManagerException(e.getMessage(), e);
        }
      }
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "addAttribute");
  }
  
  
  /**
   * This method updates the given attribute for the Entity's configuration.
   * 
   * @param entityType
   *          Type of the Entity
   * @param ad
   *          Attribute defintion for the attribute to be updated
   * @exception AccessDeniedException
   *              if the user making the call does not have the necessary
   *              privileges to perform this operation.
   * @exception CannotModifyForSystemAttributeException
   *              if the modification is not allowed for a system attribute
   * @exception CannotModifyAttributePropertyException
   *              if you try to modify an attribute property that cannot be
   *              modified.
   * @exception CannotHideMandatoryWithoutDefaultException
   *              if a mandatory attribute is hidden without a default value
   * @exception CannotChangeToRequiredYetException
   *              if the attribute cannot be made required yet
   * @exception EncryptedAttributeCannotBeSearchableException
   *              if an encrypted attribute is made searchable
   * @exception IncompatibleDataTypesException
   *              if the data type is changed to an incompatible one
   * @exception AttributeValidationFailedException
   *          if the validation failed when modifying the attribute
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void updateAttribute(Entity entityType,
                              AttributeDefinition ad)
  throws AccessDeniedException, CannotModifyForSystemAttributeException,
         CannotModifyAttributePropertyException, 
         CannotHideMandatoryWithoutDefaultException,
         CannotChangeToRequiredYetException,
         EncryptedAttributeCannotBeSearchableException, IncompatibleDataTypesException, 
         ConfigManagerException, AttributeValidationFailedException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.UPDATE_ATTRIBUTE,
                                             "IAM-3021001", getClass().getName(), "updateAttribute");
    
    OrchestrationEngine orchestrationEngine =
      Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("Config");
    Orchestration orchChange =
      new Orchestration(AttributeOperation.MODIFY.getValue(), true, target);
    orchChange.addParameter("entity_type", entityType.toString());
    orchChange.addParameter("attribute_definition", ad);
    
    //pass along the attribute definition as it currently is in the system
    AttributeDefinition oldAd = EntityUtil.getInstance().getAttribute(entityType, ad.getName());
    orchChange.addParameter("attribute_definition_original", oldAd);
    
    OrchestrationResult result = null;
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    } catch(ValidationFailedException e) {
      //get the cause and throw it manually
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     e.getMessage(), e.getCause());
      // Unwrapping follows the same rule as in addAttribute: a ValidationFailedException cause
      // first, then a ConfigManagerException cause, otherwise the wrapper is rethrown.
      if(e.getCause() instanceof ValidationFailedException)
        throw (ValidationFailedException)e.getCause();
      else if (e.getCause() instanceof ConfigManagerException)
        throw (ConfigManagerException)e.getCause();
      else throw e;
    } catch(Exception e) {
      //throw this new ConfigManagerException
      String code = "IAM-3023002";
      String msg = LRB.DEFAULT.getString(code, new Object[]{ad.getName()});
      ConfigManagerException ex = new ConfigManagerException(msg, e);
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     msg, e);
      throw ex;
    }
    
    //if the process failed, find the cause and throw that
    if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      // FAILED and COMPENSATED outcomes are mapped to exceptions exactly as in addAttribute.
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      if(e instanceof ConfigManagerException)
        throw (ConfigManagerException)e;
      else if (e instanceof ValidationFailedException)
        throw (ValidationFailedException)e;
      else throw new ConfigManagerException(e.getMessage(), e);
    }
    
    //if the process compensated, find the events status to get the cause
    //and throw that
    if(OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
      List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
      for(OrchestrationStep step : steps) {
        Object r = step.getResult();
        EventStatus s = step.getStatus();
        //handle the compensated status event
        if(EventStatus.COMPENSATED == s && r instanceof Exception) {
          Exception e = (Exception)r;
          //try to extract the cause first
          if(e.getCause() != null) {
            if(e.getCause() instanceof ConfigManagerException)
              throw (ConfigManagerException)e.getCause();
            else if(e.getCause() instanceof ValidationFailedException)
              throw (ValidationFailedException)e.getCause();
            else //wrap the cause in ConfigManagerException
              throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
          }
          if(e instanceof ConfigManagerException)
            throw (ConfigManagerException)e;
          else if(e instanceof ValidationFailedException)
            throw (ValidationFailedException)e;
          else throw new ConfigManagerException(e.getMessage(), e);
        }
      }
    }
  }
  
  
  /**
   * This method deletes the given attribute from the Entity's configuration.
   * 
   * @param entityType
   *          Type of the Entity
   * @param attributeName
   *          Name of the attribute to be deleted
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception AccessDeniedException
   *              if the user making the call does not have the necessary
   *              privileges to perform this operation
   * @exception NoSuchAttributeException
   *              if the attribute matching the given attribute name does not
   *              exist for the entity type
   * @exception DeleteSystemAttributeException
   *              if you try to delete a system defined attribute
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void deleteAttribute(Entity entityType,
                              String attributeName)
  throws NoSuchEntityException, AccessDeniedException,
  NoSuchAttributeException, DeleteSystemAttributeException, 
  ConfigManagerException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.DELETE_ATTRIBUTE,
                                             "IAM-3021002", getClass().getName(), "deleteAttribute");
        
    OrchestrationEngine orchestrationEngine =
      Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("Config");
    Orchestration orchChange =
      new Orchestration(AttributeOperation.DELETE.getValue(), true, target);
    // Delete handlers receive the name and, under "attribute_definition", the definition as
    // currently stored. Create uses the same key for the new definition.
    orchChange.addParameter("entity_type", entityType.toString());
    orchChange.addParameter("attribute_name", attributeName);
    //pass along the attribute definition as it currently is in the system
    AttributeDefinition oldAd = EntityUtil.getInstance().getAttribute(entityType, attributeName);
    orchChange.addParameter("attribute_definition", oldAd);
    
    OrchestrationResult result = null;
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    } catch(ValidationFailedException e) {
      //get the cause and throw it manually
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     e.getMessage(), e.getCause());
      if(e.getCause() instanceof ValidationFailedException)
        throw (ValidationFailedException)e.getCause();
      else if (e.getCause() instanceof ConfigManagerException)
        throw (ConfigManagerException)e.getCause();
      else throw e;
    } catch(Exception e) {
      //throw this new ConfigManagerException
      String code = "IAM-3023003";
      String msg = LRB.DEFAULT.getString(code, new Object[]{attributeName});
      ConfigManagerException ex = new ConfigManagerException(msg, e);
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                     e.getStackTrace()[0].getMethodName(),
                     msg, e);
      throw ex;
    }
    
    //if the process failed, find the cause and throw that
    if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      if(e instanceof ConfigManagerException)
        throw (ConfigManagerException)e;
      else if (e instanceof ValidationFailedException)
        throw (ValidationFailedException)e;
      else throw new ConfigManagerException(e.getMessage(), e);
    }
    
    //if the process compensated, find the events status to get the cause
    //and throw that
    if(OrchestrationEngine.ProcessStatus.COMPENSATED == result.getProcessStatus()) {
      List<OrchestrationStep> steps = orchestrationEngine.getStatus(result.getProcessId());
      for(OrchestrationStep step : steps) {
        Object r = step.getResult();
        EventStatus s = step.getStatus();
        //handle the compensated status event
        if(EventStatus.COMPENSATED == s && r instanceof Exception) {
          Exception e = (Exception)r;
          //try to extract the cause first
          if(e.getCause() != null) {
            if(e.getCause() instanceof ConfigManagerException)
              throw (ConfigManagerException)e.getCause();
            else if(e.getCause() instanceof ValidationFailedException)
              throw (ValidationFailedException)e.getCause();
            else //wrap the cause in ConfigManagerException
              throw new ConfigManagerException(e.getCause().getMessage(), e.getCause());
          }
          if(e instanceof ConfigManagerException)
            throw (ConfigManagerException)e;
          else if(e instanceof ValidationFailedException)
            throw (ValidationFailedException)e;
          else throw new ConfigManagerException(e.getMessage(), e);
        }
      }
    }
  }
  
  /**
   * This method will return the attribute definition matching the given
   * attribute name for the specified Entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @param name
   *          Name of the attribute whose defintion is required for the given
   *          Entity type
   * @return The attribute definition corresponding to the name provided for the
   *         given Entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception NoSuchAttributeException
   *              if the attribute with the given name does not exist
   * @exception InvalidLookupException
   *              if the entity or the category passed for look up does not
   *              exist
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public AttributeDefinition getAttribute(Entity entityType, String name) 
    throws AccessDeniedException, NoSuchEntityException, 
  ConfigManagerException
  {
    LogConfig.LOGGER.fine(getClass().getName() + " " + "getAttribute" + "" + name);
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    // Each call obtains a fresh DataSource from the factory. No authorization check is made for
    // this read.
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    AttributeDefinition ad = null;
    try
    {
      // Each catch logs at SEVERE and rethrows the same exception, so the caller's exception type
      // is unchanged.
      ad = ds.getAttribute(entityType, name);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttribute",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch (NoSuchAttributeException e) 
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttribute",
                    "IAM-3020003", new Object[]{name});
      throw e;
    }
    catch(InvalidLookupException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttribute",
                     e.getMessage(), e);
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttribute",
                     e.getMessage(), e);
      throw e;
    }
    
    LogConfig.LOGGER.fine(getClass().getName() + " " + "getAttribute" + "" +
                   "Exiting");
    return ad;
  }

  /**
   * This method will return a Map object which contains key as name of the
   * attribute and value  as the AttributeDefinition object containing the
   * attribute definition of all the attributes that the given entity type
   * contains.
   * 
   * @param entityType
   *          Type of the Entity
   * @return Map of attribute name and all its attribute definition for the
   *         entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception InvalidLookupException
   *              if the entity or the category passed for look up does not
   *              exist
   * @exception NoSuchEntityException
   *              if no entity by the given name is defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation             
   */
  @Override
  public Map<String, AttributeDefinition> getAttributes(Entity entityType) 
    throws AccessDeniedException, InvalidLookupException, 
  NoSuchEntityException, ConfigManagerException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getAttributes", new Object[]{entityType});

    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    // The empty map is replaced by whatever the DataSource returns, so the caller gets that object
    // as is.
    Map<String, AttributeDefinition> attrs = new HashMap<String, AttributeDefinition>();
    
    try
    {
      attrs = ds.getAttributes(entityType);
    }
    catch (NoSuchEntityException e) {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(InvalidLookupException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     e.getMessage(), e);
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     e.getMessage(), e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getAttribute", new Object[]{attrs});
    return attrs;
  }

  /**
   * This method will return the attribute definitions of the given entity
   * type whose property matches the given value.
   * 
   * @param entityType
   *          Type of the Entity
   * @param property
   *          Property of the attribute
   * @param value
   *          Value filter.
   * @return Map of attribute name and attribute definition for the entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception InvalidLookupException
   *              if the entity or the category passed for look up does not
   *              exist
   * @exception NoSuchEntityException
   *              if no entity by the given name is defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation             
   */
  @Override
  public Map<String, AttributeDefinition> getAttributes(Entity entityType,
                                                        Properties property,
                                                        Object value) 
    throws NoSuchEntityException, ConfigManagerException, AccessDeniedException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getAttributes", new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    Map<String, AttributeDefinition> attrs = 
      new HashMap<String, AttributeDefinition>();
    
    try
    {
      // The property/value filtering is done by the DataSource. This method only adds the null
      // check and logging.
      attrs = ds.getAttributes(entityType, property, value);
    }
    catch (NoSuchEntityException e) {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(InvalidLookupException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     e.getMessage(), e);
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAttributes",
                     e.getMessage(), e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getAttribute", new Object[]{attrs});
    return attrs;
  }
  
  /**
   * This method will return all the admin defined LOV codes for the specified
   * Entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @param value
   *          Value used to filter the LOV codes
   * @return List of LOV codes for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if no entity by the given name is defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public List<String> getAdminDefinedLOVCodes(Entity entityType, String value)
    throws NoSuchEntityException, AccessDeniedException, 
  ConfigManagerException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getAdminDefinedLOVCodes",
                       new Object[]{entityType});

    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    List<String> lovCodes = new ArrayList<String>();
    
    try
    {
      // The filtering by value is done by the DataSource.
      lovCodes = ds.getAdminDefinedLOVCodes(entityType, value);
    }
    catch (NoSuchEntityException e) 
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAdminDefinedLOVCodes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAdminDefinedLOVCodes",
    		         "IAM-3020025", e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getAdminDefinedLOVCodes",
                      new Object[]{lovCodes});
    return lovCodes;
  }
  
  
  /**
   * This method will add a category for the given entity
   * 
   * @param entityType
   *          Entity for which the category is to be added
   * @param cd The category defintion to be saved
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception AccessDeniedException
   *              if the user making the call does not have the necessary
   *              permissions to perform this operation.
   * @exception DuplicateCategoryException
   *              if the specified category already exists for the given entity
   * @exception ConfigManagerException
   *              if the category definition or its name is null or empty, or
   *              the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void addCategory(Entity entityType, CategoryDefinition cd)
  throws NoSuchEntityException, AccessDeniedException, 
  DuplicateCategoryException, ConfigManagerException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.ADD_CATEGORY,
                                             "IAM-3021004", "ConfigManagerImpl", "addCategory");

    // Rejects a null definition, a null name or an empty name. equalsIgnoreCase against "" matches
    // only the empty string, so a name made only of spaces passes. The error code is set on the
    // exception so callers can match IAM-3020034.
    if(null == cd || null == cd.getName() || "".equalsIgnoreCase(cd.getName())) 
    {
      String message = LRB.DEFAULT.getString("IAM-3020034");
      ConfigManagerException cme = new ConfigManagerException(message);
      cme.setErrorCode("IAM-3020034");
      throw cme;
    }
    else 
    {
      OrchestrationEngine orchestrationEngine =
        Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("Config");
      Orchestration orchChange =
        new Orchestration("CREATE_CATEGORY", true, target);
      orchChange.addParameter("entity_type", entityType.toString());
      orchChange.addParameter("category_definition", cd);
      
      OrchestrationResult result = null;
      try {
        // Unlike the attribute operations, every failure here, including validation failures,
        // reaches the caller as a ConfigManagerException with the original exception as cause.
        result = orchestrationEngine.orchestrate(orchChange);
      } catch(Exception e) {
        throw new ConfigManagerException(e.getMessage(), e);
      }
      
      // A FAILED or COMPENSATED process is reported as a ConfigManagerException.
      if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
        Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
        throw new ConfigManagerException(e.getMessage(), e);
      }   
      throwIfCompensated(orchestrationEngine, result);
    }
  }
  
  
  /**
   * This method will delete a category for the given entity
   * 
   * @param entityType
   *          Entity whose category is to be deleted
   * @param categoryName
   *          Name of the category to be deleted
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception AccessDeniedException
   *              if the user making the call does not have the necessary
   *              permissions to perform this operation.
   * @exception DeleteCategoryException
   *              if the category cannot be deleted
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void deleteCategory(Entity entityType, String categoryName) 
    throws NoSuchEntityException, DeleteCategoryException, 
           AccessDeniedException, ConfigManagerException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.DELETE_CATEGORY,
                                             "IAM-3021005", "ConfigManagerImpl", "deleteCategory");

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    try
    {
      // Deletion goes straight to the DataSource without an orchestration, so no category handlers
      // run.
      ds.deleteCategory(entityType, categoryName);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "deleteCategory",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(DeleteCategoryException e)
    {
      // DeleteCategoryException and other ConfigManagerExceptions are logged under the same code,
      // IAM-3020022.
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "deleteCategory",
                     "IAM-3020022", e);
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "deleteCategory",
                     "IAM-3020022", e);
      throw e;
    }
  }
  
  /**
   * This method will update the category deinition for the given entity
   * 
   * @param entityType
   *          Entity whose category is to be updated
   * @param cd
   *          The category definition to be saved
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception AccessDeniedException
   *              if the user making the call does not have the necessary
   *              permissions to perform this operation.
   * @exception NoSuchCategoryException
   *              if the specified category does not exist
   * @exception ConfigManagerException
   *              if the category definition or its name is null or empty, or
   *              the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void updateCategory(Entity entityType, CategoryDefinition cd) throws NoSuchEntityException, 
  AccessDeniedException, NoSuchCategoryException, ConfigManagerException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.UPDATE_CATEGORY,
                                             "IAM-3021006", "ConfigManagerImpl", "updateCategory");
    
    //validate the category definition
    if(null == cd || null == cd.getName() || "".equalsIgnoreCase(cd.getName())) 
    {
      String message = LRB.DEFAULT.getString("IAM-3020034");
      ConfigManagerException cme = new ConfigManagerException(message);
      cme.setErrorCode("IAM-3020034");
      throw cme;
    }
    else 
    {
      OrchestrationEngine orchestrationEngine =
        Platform.getService(OrchestrationEngine.class);
      OrchestrationTarget target = new EntityOrchestration("Config");
      Orchestration orchChange =
        new Orchestration("UPDATE_CATEGORY", true, target);
      orchChange.addParameter("entity_type", entityType.toString());
      orchChange.addParameter("category_definition", cd);
      
      OrchestrationResult result = null;
      try {
        result = orchestrationEngine.orchestrate(orchChange);
      } catch(Exception e) {
        throw new ConfigManagerException(e.getMessage(), e);
      }
      
      // Only FAILED is checked. Its reason is always wrapped, so NoSuchCategoryException reaches
      // the caller only as a cause.
      if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
        Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
        throw new ConfigManagerException(e.getMessage(), e);
      }   
    }
  }
  
  /**
   * This method will return the category definition matching the given category
   * name for the specified Entity type.
   *  
   * @param entityType
   *          Type of the Entity
   * @param categoryName
   *          Name of the category whose defintion is required for the given
   *          Entity name.
   * @return the category definition
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  public CategoryDefinition getCategory(Entity entityType,
                                        String categoryName)
  throws NoSuchEntityException, AccessDeniedException 
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getCategory", new Object[]{entityType, categoryName});

    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    CategoryDefinition cd = null;
    
    try
    {
      // Whatever the DataSource returns for an unknown category name is returned unchanged.
      cd = ds.getCategory(entityType, categoryName);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getCategory",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getCategory", new Object[]{cd});
    return cd;
  }
  
  /**
   * This method will return all the category definitions for the specified 
   * Entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @return Map of category name and category definition for the entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  public Map<String, CategoryDefinition> getCategories(Entity entityType)
  throws NoSuchEntityException, AccessDeniedException 
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getCategories", new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    Map<String, CategoryDefinition> categories = 
      new HashMap<String, CategoryDefinition>();
    
    try
    {
      categories = ds.getCategories(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getCategories",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getCategories", new Object[]{categories});
    return categories;
  }

  /**
   * This method will return the list of attribute names for the given
   * derived attribute.
   * 
   * @param entityType
   *          Type of the Entity
   * @param derivedAttrName
   *          Name of the DerivedAttribute whose list of AttrNames is to 
   *          be fetched.
   * @return list of attribute names for the derived attribute
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  public List<String> getDerivedAttribute(Entity entityType,
                                               String derivedAttrName)
    throws NoSuchEntityException, AccessDeniedException, 
           ConfigManagerException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getDerivedAttributes",
                       new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    List<String> derivedAttrs = new ArrayList<String>();
    try
    {
      // Derived attribute data comes from EntityUtil rather than the DataSource.
      derivedAttrs = EntityUtil.getInstance().getDerivedAttribute
                                              (entityType, derivedAttrName);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getDerivedAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getDerivedAttributes",
                     "IAM-3020025", e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getDerivedAttributes",
                      new Object[]{derivedAttrs});
    return derivedAttrs;
  }
  
  /**
   * This method will return a map of the derivedAttributes defined for the
   * entity type, along with their corresponding list of attr names.
   * 
   * @param entityType
   *          Type of the Entity
   * @return Map of the values of the DerivedAttributes defined with their 
   *         corresponding listOfAttrNames
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  public Map<String, List<String>> 
    getDerivedAttributes(Entity entityType) 
      throws NoSuchEntityException, AccessDeniedException, 
             ConfigManagerException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getDerivedAttributes",
        new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    Map<String, List<String>> derivedAttrs = 
      new HashMap<String, List<String>>();
    try
    {
      derivedAttrs = EntityUtil.getInstance().getDerivedAttributes
                                              (entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getDerivedAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getDerivedAttributes",
                     "IAM-3020025", e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getDerivedAttributes",
                      new Object[]{derivedAttrs});
    return derivedAttrs;
  }
  
  /**
   * This method will add the derivedAttributes and their lists of attr names
   * by running the add derived attributes orchestration.
   * 
   * @param entityType
   *          Type of the Entity
   * @param derivedAttributesMap 
   *          Map of the values of the DerivedAttributes to be inserted with its 
   *          corresponding list of attr names.
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public void addDerivedAttributes(Entity entityType,
                                         Map<String, List<String>> derivedAttributesMap)
    throws NoSuchEntityException, ConfigManagerException 
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.ADD_DERIVED_ATTRIBUTES,
                                             "IAM-3021007", "ConfigManagerImpl", "addDerivedAttribute");
    
    // The cast requires the caller's map to be a HashMap or a subclass of it. Any other Map
    // implementation fails with ClassCastException before the orchestration starts.
    ContextAwareHashMap dam = 
      new ContextAwareHashMap((HashMap<String, List<String>>)derivedAttributesMap);
    
    OrchestrationEngine orchestrationEngine =
            Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("Config");
    Orchestration orchChange =
      new Orchestration("ADD_DERIVED_ATTRIBUTES", true, target);
    orchChange.addParameter("entity_type", entityType.toString());
    orchChange.addParameter("derived_attributes", dam);
    
    OrchestrationResult result = null;
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    } catch(Exception e) {
      throw new ConfigManagerException(e.getMessage(), e);
    }
    
    // Only FAILED is checked, and its reason is always wrapped in ConfigManagerException.
    if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      throw new ConfigManagerException(e.getMessage(), e);
    }
  }
  
  /**
   * This method will return the searchable attributes for the given entity
   * type.
   * 
   * @param entityType
   *          Type of the Entity
   * @return List of searchable attribute names for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  public List<String> getSearchableAttributes(Entity entityType) throws NoSuchEntityException, 
  AccessDeniedException, ConfigManagerException 
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getSearchableAttributes",
                       new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    List<String> searchableAttrs = new ArrayList<String>();
    
    try
    {
      searchableAttrs = ds.getSearchableAttributes(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSearchableAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSearchableAttributes",
    		         "IAM-3020025", e);
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getSearchableAttributes",
                      new Object[]{searchableAttrs});
    return searchableAttrs;
  }
  
  /**
   * This method will configure the simple search, advanced search and search
   * results attributes for the given entity type by running the configure
   * search attributes orchestration.
   * 
   * @param entityType
   *          Type of the Entity
   * @param simpleAttrs
   *          List of attributes that can be included in the simple search
   *          criteria.
   * @param advancedAttrs
   *          List of attributes that can be included in the advanced search
   *          criteria.
   * @param resultsTableAttrs
   *          List of attributes that can be included in the search results
   *          table.
   *          
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception AccessDeniedException
   *              if the user making the call does not have enough privileges to
   *              perform this operation
   * @exception EmptyAdvancedSearchAttributesException
   *              if the list of attributes provided for advancedSearch is empty
   * @exception EmptySimpleSearchAttributesException
   *              if the list of attributes provided for simpleSearch is empty
   * @exception EmptySearchResultsException
   *              if the list of attributes provided for searchResults is empty
   * @exception SearchResultsNotSubsetException
   *              if the list of attributes provided for searchResults is not a
   *              subset of the search fields
   * @exception SimpleSearchNotSubsetException
   *              if the list of attributes provided for simpleSearch is not a
   *              subset of advanced search fields
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation 
   */
  @Override
  @Deprecated
  public void setSearchAttributes(Entity entityType,
                                  List<String> simpleAttrs,
                                  List<String> advancedAttrs,
                                  List<String> resultsTableAttrs)
  throws NoSuchEntityException, AccessDeniedException,
  EmptyAdvancedSearchAttributesException, EmptySimpleSearchAttributesException,
  EmptySearchResultsException, SearchResultsNotSubsetException, 
  SimpleSearchNotSubsetException, ConfigManagerException
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES,
                                             "IAM-3021008", "ConfigManagerImpl", "setSearchAttributes");
    
    OrchestrationEngine orchestrationEngine =
            Platform.getService(OrchestrationEngine.class);
    OrchestrationTarget target = new EntityOrchestration("Config");
    Orchestration orchChange =
      new Orchestration("CONFIGURE_SEARCH_ATTRIBUTES", true, target);
    orchChange.addParameter("entity_type", entityType.toString());
    // The casts require each list to be Serializable; ArrayList is. A list that is not, such as
    // one from Collections.unmodifiableList, fails with ClassCastException before orchestration.
    orchChange.addParameter("simple_search_attrs", (Serializable)simpleAttrs);
    orchChange.addParameter("advanced_search_attrs", (Serializable)advancedAttrs);
    orchChange.addParameter("search_results_attrs", (Serializable)resultsTableAttrs);
    
    OrchestrationResult result = null;
    // The five search validation exceptions are rethrown unchanged, so callers can tell them
    // apart. Other exceptions propagate from orchestrate without wrapping.
    try {
      result = orchestrationEngine.orchestrate(orchChange);
    } catch(EmptyAdvancedSearchAttributesException e) {
      throw e;
    } catch(EmptySimpleSearchAttributesException e) {
      throw e;
    } catch(EmptySearchResultsException e) {
      throw e;
    } catch(SearchResultsNotSubsetException e) {
      throw e;
    } catch(SimpleSearchNotSubsetException e) {
      throw e;
    }
    
    //if the process failed, find the cause and throw that
    if(OrchestrationEngine.ProcessStatus.FAILED == result.getProcessStatus()) {
      // A FAILED reason is always wrapped in ConfigManagerException.
      Throwable e = orchestrationEngine.getFailureReason(result.getProcessId());
      throw new ConfigManagerException(e.getMessage(), e);
    }
    throwIfCompensated(orchestrationEngine, result);
  }
  
  
  /**
   * This method will return the attributes defined as simple search attrs for 
   * this entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @return List of simple search attribute names for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  @Deprecated
  public List<String> getSimpleSearchAttributes(Entity entityType)
  throws NoSuchEntityException, AccessDeniedException
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getSimpleSearchAttributes",
                       new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    List<String> searchAttrs = new ArrayList<String>();
    
    try
    {
      searchAttrs = ds.getSimpleSearchAttributes(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSimpleSearchAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getSimpleSearchAttributes",
                      new Object[]{searchAttrs});
    return searchAttrs;
  }

  /**
   * This method will set the given attributes as simple search attributes for
   * this entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @param attrs
   *          List of attributes to be used for simple search
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation 
   */
  @Override
  @Deprecated
  public void setSimpleSearchAttributes(Entity entityType, List<String> attrs)
    throws NoSuchEntityException, AccessDeniedException, 
    ConfigManagerException
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES,
                                             "IAM-3021009", "ConfigManagerImpl", "setSimpleSearchAttributes");
    
    // Written directly through the DataSource, so the subset and non-empty rules applied by the
    // CONFIGURE_SEARCH_ATTRIBUTES orchestration are not run here.
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    
    try
    {
      ds.setSimpleSearchAttributes(entityType, attrs);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "setSimpleSearchAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "setSimpleSearchAttributes",
    		         "IAM-3020024", e);
      throw e;
    }
  }
  
  
  /**
   * This method will return the attributes defined as advanced search attrs
   * for this entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @return Map of advanced search attributes for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  @Deprecated
  public Map<String, String> getAdvancedSearchAttributes(Entity entityType)
  throws NoSuchEntityException, AccessDeniedException 
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getAdvancedSearchAttributes",
                       new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    Map<String, String> searchAttrs = new HashMap<String, String>();
    
    try
    {
      searchAttrs = ds.getAdvancedSearchAttributes(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getAdvancedSearchAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getAdvancedSearchAttributes",
                      new Object[]{searchAttrs});
    return searchAttrs;
  }

  
  /**
   * This method will set the given attributes as advanced search attributes for
   * this entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @param attrs
   *          List of attributes to be used for advanced search
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation 
   */
  @Override
  @Deprecated
  public void setAdvancedSearchAttributes(Entity entityType, List<String> attrs)
    throws NoSuchEntityException, AccessDeniedException, 
    ConfigManagerException
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES,
                                             "IAM-3021010", "ConfigManagerImpl", "setAdvancedSearchAttributes");
    
    // Written directly through the DataSource, without the orchestration checks used by
    // setSearchAttributes.
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    
    try
    {
      ds.setAdvancedSearchAttributes(entityType, attrs);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "setAdvancedSearchAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "setAdvancedSearchAttributes",
    		         "IAM-3020024", e);
      throw e;
    }
  }
  
  /**
   * This method will return the list of attribute names defined for 
   * the search results table.
   * 
   * @param entityType
   *          Type of the Entity
   * @return List of attribute names for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   */
  @Override
  @Deprecated
  public List<String> getSearchResultsTableAttributes(Entity entityType)
  throws NoSuchEntityException, AccessDeniedException 
  {
    LogConfig.LOGGER.entering(getClass().getName(), "getSearchResultsTableAttributes",
                       new Object[]{entityType});
    
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    List<String> searchResultsAttrs = new ArrayList<String>();
    
    try
    {
      searchResultsAttrs = ds.getSearchResultsTableAttributes(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSearchResultsTableAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    LogConfig.LOGGER.exiting(getClass().getName(), "getSearchResultsTableAttributes",
                      new Object[]{searchResultsAttrs});
    return searchResultsAttrs;
  }
  
  
  /**
   * This method will set the given attributes as search results table
   * attributes for this entity type.
   * 
   * @param entityType
   *          Type of the Entity
   * @param attributes
   *          List of attributes that should be on the results table
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation   
   * @exception NoSuchEntityException
   *              if the specified entity type is not defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation 
   */
  @Override
  @Deprecated
  public void setSearchResultsTableAttributes(Entity entityType, 
                                                   List<String> attributes)
  throws NoSuchEntityException, AccessDeniedException, 
         ConfigManagerException
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());
    
    if(isAuthorizationCheckRequired())
    	ConfigurationUtil.checkAuthorization(IdentityAttributeConfigurationActions.SET_SEARCH_ATTRIBUTES,
                                             "IAM-3021011", "ConfigManagerImpl", "setSearchResultsTableAttributes");
    
    // Written directly through the DataSource, without the orchestration checks used by
    // setSearchAttributes.
    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    
    try
    {
      ds.setSearchResultsTableAttributes(entityType, attributes);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "setSimpleSearchAttributes",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    catch(ConfigManagerException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getSearchableAttributes",
    		         "IAM-3020024", e);
      throw e;
    }
  }

  /**
   * Not part of the overridden interface methods shown. No authorization check is made.
   */
  public String getEntityKey(Entity entityType) throws AccessDeniedException, NoSuchEntityException
  {
    if(entityType == null)
      throw new ValidationFailedException(ErrorCodes.ENTITY_CANNOT_BE_NULL.toString());

    DAOFactory factory = DAOFactory.getFactory();
    DataSource ds = factory.createDAO();
    
    String key = null;
    
    try
    {
      key = ds.getEntityKey(entityType);
    }
    catch(NoSuchEntityException e)
    {
      LogConfig.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "getEntityKey",
                     "IAM-3020000", new Object[]{entityType.getValue()});
      throw e;
    }
    
    return key;
  }

  //throws a ConfigManagerException when the process was rolled back
  private void throwIfCompensated(OrchestrationEngine engine, OrchestrationResult result)
    throws ConfigManagerException
  {
    if(OrchestrationEngine.ProcessStatus.COMPENSATED != result.getProcessStatus())
      return;
    Exception cause = null;
    for(OrchestrationStep step : engine.getStatus(result.getProcessId())) {
      if(EventStatus.COMPENSATED == step.getStatus() && step.getResult() instanceof Exception) {
        cause = (Exception)step.getResult();
        break;
      }
    }
    String msg = (cause != null) ? cause.getMessage()
      : "Orchestration process " + result.getProcessId() + " was compensated";
    throw new ConfigManagerException(msg, cause);
  }

  //subclasses can override this to skip authorization checks
  protected boolean isAuthorizationCheckRequired()
  {  
    // Each mutating method consults this before acting. Returning false skips every authorization
    // check in this class.
    return true;
  }
  
  /**
   * Returns the LDAP attribute list for the given entity type; delegates with
   * allAttributes set to false.
   * 
   * @param entityType
   *   entityType
   *
   * @return List of LDAP attributes for the specified entity type
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if no entity by the given name is defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public List<String> getLDAPAttributeList(String entityType)
     throws NoSuchEntityException, AccessDeniedException, 
           ConfigManagerException
  {
    // Delegates with allAttributes false, so the result is the same empty list as the two-argument
    // form.
    return getLDAPAttributeList(entityType, false);
  }

  /**
   * Returns the LDAP attribute list for the given entity type. This
   * implementation always returns an empty list.
   * 
   * @param entityType
   *   entityType
   *
   * @param allAttributes
   *   If true all attributes else only admin defined attributes
   *
   * @return an empty list
   *
   * @throws AccessDeniedException
   *           if the calling principal is not authorized to perform this
   *           operation 
   * @exception NoSuchEntityException
   *              if no entity by the given name is defined
   * @exception ConfigManagerException
   *              if the Configuration Service encountered an error performing
   *              this operation
   */
  @Override
  public List<String> getLDAPAttributeList(String entityType,
                                           boolean allAttributes)
         throws NoSuchEntityException, AccessDeniedException, 
                ConfigManagerException
  {
    // A new mutable list is created on each call, so callers may modify it without affecting later
    // calls.
    List<String> lst = new ArrayList<String>();
    return lst;
  }

  @Override
  public List<String> getLDAPAttributeList(String entityType, FrontEndDataType dataType, boolean allAttribute) throws NoSuchEntityException, AccessDeniedException, ConfigManagerException {
      // The same as the two-argument form: the data type and flag are ignored, and a new empty
      // list is returned on each call.
      List<String> lst = new ArrayList<String>();
      return lst;  
  }
}
