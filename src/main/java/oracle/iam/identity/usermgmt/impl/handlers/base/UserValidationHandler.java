/*
 * Holds the checks a user create or modify orchestration must pass before the user is written, as
 * an abstract base for validation handlers. The public validate entry points dispatch on the
 * operation; for MODIFY they call the protected four-argument validate hook, which returns an
 * empty set here, and drop from the request every attribute it reports as unchanged.
 * performCreateUserCommonValidations and performModifyUserCommonValidations chain the field-level
 * checks in a fixed order, rewriting params and the orchestration as they go (tenant name,
 * generated login, display name, normalised locale). Most failures surface as
 * ValidationFailedException built from IAM error codes, and the one piece of mutable shared state
 * is the cached Top organization key.
 */
package oracle.iam.identity.usermgmt.impl.handlers.base;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Operations.tcLookupOperationsIntf;

import com.thortech.xl.crypto.tcCryptoException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.i18n.util.locale.LocaleUtil;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.exception.UserNameGenerationException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.impl.handlers.ValidationHandlerUtils;
import oracle.iam.identity.usermgmt.utils.UserAttributeReservationUtil;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.usermgmt.utils.UserNameGenerationUtil;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.UnsearchableAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.BulkValidationFailedException;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.LocaleOperationException;

public abstract class UserValidationHandler implements ValidationHandler
{
	/**
	 * Key of the organization named Top. checkUserAssignmentInTopOrg looks it up once and every
	 * instance then reuses it; it stays null until the first lookup succeeds.
	 */
	private static String topOrgKey = null;
	/**
	 * Entity type used when fetching user attribute definitions and when validating multi-language
	 * locale codes.
	 */
	protected static final Constants.Entity ENTITY_TYPE_USER = Constants.Entity.USER;

    /**
     * Initializes this handler. Does nothing by default.
     * 
     * @param   hmMetaData     metadata information about this handler
     * 
     */
    public void initialize(HashMap<String, String> hmMetaData)
    {
    }


    /**
     * Validates the orchestration. Does nothing by default.
     *
     * @param lProcessId     the process definition id
     * @param lEventId       the event id
     * @param ordInputObject Orchestration object which contains all the
     *                       parameters of the orchestration process
     *
     * @throws ValidationException     
     * @throws ValidationFailedException
     */
    public void validate(long lProcessId, long lEventId, Orchestration ordInputObject) 
        throws ValidationException, ValidationFailedException {
        
    }
    
    /**
     * Hook run once per user by both MODIFY validate entry points, with isBulk telling which one
     * called it. It returns the names of attributes whose incoming values match the stored ones,
     * and callers strip those from the request. The empty set returned here means nothing is
     * stripped.
     */
    protected Set<String> validate(String sEntityType, String sEntityId, HashMap<String, Serializable> contextParams, boolean isBulk)
    		throws ValidationFailedException{
    	  	return Collections.emptySet();
    }

    /**
     * Rejects a bulk modify when any user's parameter map holds an attribute not flagged
     * bulk-updatable in the user attribute definitions. A configuration failure and an empty
     * flagged list both raise IAM-3050053, so with no flagged attributes every bulk modify fails.
     * bulkParams is indexed by position in entityIds, so both arrays must line up and bulkParams
     * must be at least as long.
     */
    protected void verifyParametersForBulkModify(HashMap<String, Serializable>[] bulkParams, String[] entityIds) {
		List<String> bulkUpdatableAttrNames=null;
		try {
			bulkUpdatableAttrNames = getBulkUpdatableAttrs();
		} catch (ConfigManagerException e) {
			throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));
		}
		if(bulkUpdatableAttrNames.size() == 0){
			throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));
		}
		for (int i=0; i<entityIds.length; i++) {
			// containsAll over the key set means an empty parameter map passes, and a single
			// non-flagged key throws at once, ending the whole batch.
			if(! bulkUpdatableAttrNames.containsAll(bulkParams[i].keySet())){
				throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050052"));
			}			
		}		
    	
    }


    /**
     * Performs the validation of the modify single entity request
     *
     * @param sOperation     The context operation Modify
     * @param sEntityType    Type of entity to validate.
     * @param sEntityId      The entity id
     * @param ordInputObject Orchestration object which contains all the
     *                       parameters of the orchestration process
     * @param contextParams  contains the assessible parameters
     */
    public void validate(String sOperation, String sEntityType, String sEntityId, Orchestration ordInputObject, HashMap<String, Serializable> contextParams) {
      // Unchanged attributes are deleted from the orchestration so that later handlers see only
      // values that differ from the stored user. The deletion is skipped while a request is in
      // approval and for reconciliation events, which keep the full parameter set.
      if ("MODIFY".equals(sOperation)) {

          Set<String> notModifiedAttr = validate(sEntityType, sEntityId, contextParams, false );
          
          ContextManager.ContextTypes ctx = ContextManager.getContextType();
      	  if (!(Utils.isRequestInApprovalStage()) && !notModifiedAttr.isEmpty() && !(ContextManager.ContextTypes.RECON.equals(ctx))) {        	  
                for(String removeAttr:notModifiedAttr){
              	  ordInputObject.deleteParameter(removeAttr);
                }              
          }
        }

        // On CREATE any user key sent by the caller is deleted from the orchestration, so it does
        // not travel further with the request.
        if (sOperation.equals("CREATE")) {
            ordInputObject.deleteParameter(UserManagerConstants.AttributeName.USER_KEY.getId());
        }
    }


    /**
     * Performs the validation of the modify bulk update selected users request
     *
     * @param sOperation     The context operation Modify
     * @param sEntityType    Type of entity to validate.
     * @param sEntityIds     The list of entity ids
     * @param bCompositeObject Orchestration object which contains all the
     *                       parameters of the orchestration process for all selected users
     */
    public void validate(String sOperation, String sEntityType, String[] sEntityIds, 
    	BulkOrchestration bCompositeObject) {

        // Each user in the batch is validated on its own, and failures are collected rather than
        // thrown at once, so the caller gets every failing id in a single exception.
        if (sOperation.equals("MODIFY")) {
            String message = LRB.DEFAULT.getString("IAM-3050048");
            boolean isError = false;
            boolean isValidationFailure = false;
            HashMap<String, Serializable>[] bulkParams =  bCompositeObject.getBulkParameters();
    	    
    	    // A scratch copy is made only for users whose hook result is non-empty; that user's
    	    // slot in bulkParams is then replaced by the copy without the unchanged attributes.
    	    HashMap<String, Serializable>[] updatedBulkParams = new HashMap[bulkParams.length];            
            HashMap<String, String> modifyFailures = new HashMap<String, String>();  
            for(int i=0; i<sEntityIds.length; i++){         	
			   try {
				   Set<String> notModifiedAttr = validate(sEntityType, sEntityIds[i], bulkParams[i], true); 
				  // Removing the Not Modified Attributes for configuration of Bulk Load
				   if(!notModifiedAttr.isEmpty()){
					updatedBulkParams[i] = new HashMap<String, Serializable>();  
				    updatedBulkParams[i].putAll(bulkParams[i]);                   
				    // removeAll on the key-set view removes the matching entries from the copy
				    // itself. Example: params {A=1, B=2} with A unchanged leaves {B=2}.
				    Set keys = updatedBulkParams[i].keySet();
					keys.removeAll(notModifiedAttr);
					bulkParams[i] = updatedBulkParams[i];
				   } 
			   } catch (ValidationFailedException e) {
                   // Every failing id is appended followed by a comma, so the message ends with a
                   // trailing comma. Only ValidationFailedException reasons go into the per-id
                   // map; other exceptions contribute just the id.
                   message = message + sEntityIds[i] + ",";
                   modifyFailures.put(sEntityIds[i], e.getMessage());
                   isError = true;
                   isValidationFailure = true;
			   } catch (Exception e){
                  message = message + sEntityIds[i] + ",";
                  isError = true;
			   }
			}   
            // A batch with at least one ValidationFailedException becomes a
            // BulkValidationFailedException carrying the per-id reasons. If every failure was some
            // other exception, only the combined message is thrown. Either way
            // Utils.logOrchestration is reached only when no user failed, or when the operation is
            // not MODIFY.
            if(isError){
                if(isValidationFailure){
                	throw new BulkValidationFailedException(sOperation, modifyFailures, message);
                } 
                else{
            	   throw new ValidationFailedException(message);
               }
            }
        }    
        
        Utils.logOrchestration(bCompositeObject, "ModifyUserValidationHandler");
    }


    /**
     * Validates the Effective Date info. If Effective Date is null then Provisioned Date cannot be there
     *
     * @param   effectiveDate         Effective Date
     * @param   provisionedDate       Provisioned Date
     * @param   endDate               Account End Date
     * @param   deprovisionedDate     Deprovisioned Date
     *
     * @throws  ValidationFailedException if the validation fails
     */
    public void validateRequiredDate(java.util.Date effectiveDate, java.util.Date provisionedDate, java.util.Date endDate, java.util.Date deprovisionedDate)
       throws ValidationFailedException {
       // With both dates null, or with a start date present, this passes. During create it runs
       // before validateDate, so this rule is reported ahead of any ordering rule.
       if (effectiveDate == null && provisionedDate != null) {
          __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050202");
          throw UserManagerUtils.createValidationFailedException("IAM-3050202");
       }
    }

    /**
     * Validates the Dates info.
     * 
     * @param   effectiveDate         Effective Date
     * @param   provisionedDate       Provisioned Date
     * @param   endDate               Account End Date
     * @param   deprovisionedDate     Deprovisioned Date
     * 
     * @throws  ValidationFailedException if the validation fails
     */
    public void validateDate(java.util.Date effectiveDate, java.util.Date provisionedDate, java.util.Date endDate, java.util.Date deprovisionedDate)
    		throws ValidationFailedException {

        // The rules run in a fixed order and the first violated one throws, so a request breaking
        // several reports only the earliest. A null date skips every rule it takes part in. Start
        // after provisioning fails here, while equal dates pass because after() is strict.
        // Example: start Jan 10 with provisioning Jan 5 fails.
        if (effectiveDate != null && provisionedDate != null && effectiveDate.after(provisionedDate)) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050038");
            throw UserManagerUtils.createValidationFailedException("IAM-3050038", new Object[]{UserManagerConstants.AttributeName.PROVISIONINGDATE.getName(), UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId()});
        }
        // End must be strictly later than start, since compareTo >= 0 also fails a start equal to
        // the end.
        if (effectiveDate != null && endDate != null && effectiveDate.compareTo(endDate) >= 0) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050037");
            throw UserManagerUtils.createValidationFailedException("IAM-3050037", new Object[]{UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId(), UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId()});
        }
        // Deprovisioning may fall exactly on the end date but not after it, because after() is
        // strict.
        if (deprovisionedDate != null && endDate != null && deprovisionedDate.after(endDate)) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050036");
            throw UserManagerUtils.createValidationFailedException("IAM-3050036",  new Object[]{UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getName(), UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId()});
        }
        
        // Provisioning must be strictly before the end date; an equal pair fails.
        if (provisionedDate != null && endDate != null && provisionedDate.compareTo(endDate) >= 0) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050035");
            throw UserManagerUtils.createValidationFailedException("IAM-3050035", new Object[]{UserManagerConstants.AttributeName.PROVISIONINGDATE.getName(), UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId()});
        }      

        // Provisioning must be strictly before deprovisioning; an equal pair fails.
        if (provisionedDate != null && deprovisionedDate != null && provisionedDate.compareTo(deprovisionedDate) >= 0) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050037", new Object[]{UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId(), UserManagerConstants.AttributeName.PROVISIONINGDATE.getId()});
            throw UserManagerUtils.createValidationFailedException("IAM-3050037", new Object[]{UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getName(), UserManagerConstants.AttributeName.PROVISIONINGDATE.getName()});
        }
        
        // Start must be strictly before deprovisioning.
        if (effectiveDate != null && deprovisionedDate != null && effectiveDate.compareTo(deprovisionedDate) >= 0) {
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050034");
            throw UserManagerUtils.createValidationFailedException("IAM-3050034");
        }
     }



    /*
     * Validates the E-mail address.
     *
     * @param   emailId     The email-id string
     * @param   TenantName  Tenant Name
     * @param   entityId    Entity Id
     *
     * @throws ValidationFailedException
     */
    public void validateEmailID(String emailId, Object tenantName, String entityId)
                    throws ValidationFailedException {

    	//check whether the email is already in use
    	if(Utils.validateEmail() && isEmailBeingUsed(tenantName == null ? null : tenantName.toString(), UserManagerConstants.AttributeName.EMAIL.getId(), emailId)){
    		// Uniqueness is checked before format, and only when Utils.validateEmail() is on. The
    		// tenant name is passed to isEmailBeingUsed as a string, or null. A match found
    		// ignoring case raises IAM-3050007.
    		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050007", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), emailId});
	        throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), emailId});
			
		} 
    	
        // The pattern comes from Utils and is compiled on every call. matches() requires the whole
        // address to fit it, not just a substring.
        String EMAIL_PATTERN = Utils.getEmailValidationPattern(); 
        Pattern p = Pattern.compile(EMAIL_PATTERN);

        Matcher m = p.matcher(emailId);
        boolean matchFound = m.matches();

        if (!matchFound) {
                __.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050068", new Object[]{emailId});
                throw UserManagerUtils.createValidationFailedException("IAM-3050068", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), emailId});
        }

    }



    /*
     * Validates if a value exists in the list of possible values
     *
     * @param   searchAttrName  The name of the attribute which has been set
     * @param   searchAttrValue The value of the attribute which has been
     * set
     *
     * @throws ValidationFailedException
     */
    private void validateForPossibleValues(String searchAttrName, String searchAttrValue)
       throws ValidationFailedException {
       // Null and whitespace-only values are not checked at all.
       if ((searchAttrValue != null) && !(searchAttrValue.trim().isEmpty())) {

          Set<Object> possibleValues = null;
          try {
             // A configuration failure while reading allowed values is reported as IAM-3050027. An
             // attribute with no definition raises IAM-3050157 from getPossibleValues itself.
             possibleValues = getPossibleValues(searchAttrName);
          } catch (ConfigManagerException e) {
             throw UserManagerUtils.createValidationFailedException("IAM-3050027");
          }

          // An empty allowed-value set means the attribute is free text, so any value passes. The
          // check is HashSet.contains, which is exact and case-sensitive; for the time zone
          // attribute the set holds JDK zone IDs, so "Europe/Paris" passes but "europe/paris"
          // fails.
          if (possibleValues != null && possibleValues.size() > 0 && !possibleValues.contains(searchAttrValue)) {
             throw UserManagerUtils.createValidationFailedException("IAM-3050056", new Object[]{searchAttrName, searchAttrValue});
          }
       }
    }

    /*
     * Converts and validates local parameter value
     *
     */
    private void convertAndValidateLocaleParam(HashMap<String, Object> params)
    {	 
    	// Validates the locale entry in params and may rewrite it. A value the parser does not
    	// turn into a supported Locale is looked up as an encoded value in the
    	// Notification.Languages lookup, and the decoded code, with underscores changed to
    	// hyphens, replaces it in params.
    	String usrLocaleKey = UserManagerConstants.AttributeName.LOCALE.getId();
        Set possibleValues = null;

        try {
        	// For the locale attribute this set holds Locale objects, not strings, which is why
        	// the value is parsed into a Locale before the contains check.
        	possibleValues = getPossibleValues(usrLocaleKey);
        } catch (ConfigManagerException e) {
        	throw UserManagerUtils.createValidationFailedException("IAM-3050027");        
        }       
        
        String decValue = null;        
        Locale value = null;
        
        Object usrLocaleValue = params.get(usrLocaleKey);                   
        
        if(usrLocaleValue != null)
        { 
        	String usrLocaleVal = usrLocaleValue.toString();
        	
        	// Only the first locale parsed from the value is used. An empty parse leaves value
        	// null and sends the value to the lookup.
        	Locale[] localeList = LocaleUtil.getLocalesFromLangList(usrLocaleVal);
        	
        	if(localeList.length > 0)
        		value = localeList[0];
        	
        	if(value == null || !possibleValues.contains(value))  
            {
        		tcLookupOperationsIntf intf = Platform.getService(tcLookupOperationsIntf.class);
    			
        		try {
    				// Example: if the lookup decodes the sent value to fr_CA, params gets fr-CA. A
    				// null decode fails below with IAM-3050056; an empty decode leaves params
    				// unchanged and the recheck below then fails.
    				decValue = intf.getDecodedValueForEncodedValue("Notification.Languages", usrLocaleVal);
    				
    				if(null != decValue && decValue.length() > 0){    					
                    	params.put(usrLocaleKey, decValue.replaceAll("_", "-"));    						
    				}
    				
    			} catch (tcAPIException tce) {
    				// A lookup service error ends the method here without throwing, leaving the
    				// sent value in params.
    				__.LOGGER.logp(Level.FINE, this.getClass().getName(), "convertAndValidateLocaleParam", "Error while getting locale from lookup Notification.Languages for AttributeValue" + usrLocaleVal, tce);
    				return;
    			}
        		   		
        		if(null == decValue)
        			throw UserManagerUtils.createValidationFailedException("IAM-3050056", new Object[]{usrLocaleKey, usrLocaleVal});
        		
        		// The decoded code is parsed again and must itself be a supported locale.
        		// Otherwise the error names the value the caller originally sent.
        		localeList = LocaleUtil.getLocalesFromLangList(decValue.replaceAll("_", "-"));
        		
        		if(localeList.length > 0)
            		value = localeList[0];
        		
        		if(value == null || !possibleValues.contains(value))  
        			throw UserManagerUtils.createValidationFailedException("IAM-3050056", new Object[]{usrLocaleKey, usrLocaleVal});
            }
        }             
       
    }

    /*
     * Gets all the possible values from all known definitions of an attribute
     *
     * @param   attrName The name of the attribute
     * @return set of possible values
     * @throws ConfigManagerException
     */
    private Set<Object> getPossibleValues(String attrName) throws ConfigManagerException  {
        // Allowed values come from three sources: the JDK time zone IDs for the time zone
        // attribute, the JDK's available locales plus a few language-country pairs for the locale
        // attribute, and the possible-value keys of the attribute definition for everything else.
        // The first two names are matched ignoring case.
        Set<Object> possibleValues = new HashSet<Object> ();

        if (attrName.equalsIgnoreCase(UserManagerConstants.AttributeName.TIMEZONE.getId())) {
           String[] timezones = TimeZone.getAvailableIDs();
           for (String timezone : timezones  ) {
              possibleValues.add(timezone);
           }
        }
      
        else if (attrName.equalsIgnoreCase(UserManagerConstants.AttributeName.LOCALE.getId())) {
           Locale[] locales = Locale.getAvailableLocales();
           for (Locale locale : locales	 ) {
              possibleValues.add(locale);          
           }
           
           /*
            * Adding Extra Odd Locales
            */
           String[] extraLocales = { "fr-MR", "fr-DJ", "ar-SO", "ar-DJ", "sv-FI", "de-BE", "en-HK" };
           // Each extra entry is split on the hyphen into language and country, so "sv-FI" becomes
           // new Locale("sv", "FI") and compares equal to a locale parsed from the same code.
           for ( String extraLocale : extraLocales ) {
            String[] localeParts = extraLocale.split("-");
            possibleValues.add(new Locale(localeParts[0], localeParts[1]));
           }
        }
       
        else {
           ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
           Map<String, AttributeDefinition> allAttrDefs = configManager.getAttributes(ENTITY_TYPE_USER);
           AttributeDefinition attrDef = allAttrDefs.get(attrName);
           // An attribute with no definition for the user entity is rejected with IAM-3050157,
           // wrapping an UnknownAttributeException that names it, instead of being treated as
           // unrestricted.
           if (attrDef == null) {
        	   HashSet<String> attrSet = new HashSet<String>();
        	   attrSet.add(attrName);
               throw UserManagerUtils.createValidationFailedException(new UnknownAttributeException(attrSet), "IAM-3050157", new Object[]{attrName});
           }
           possibleValues.addAll(attrDef.getPossibleValues().keySet());
        }
        return possibleValues;
     }


    /*
     * checks whether any of the required attributes are not set
     *
     * @param   attrs map of attributes and their values
     * @param   entityType Entity which is being checked
     *
     * @throws UserManagerException
     */    
    public void checkRequired(Map<String, Object> attrs, String entityType) throws UserManagerException{

        // Only attributes present as keys in attrs are checked, so a required attribute missing
        // from the map is not reported here. A present required attribute whose value
        // UserMgrUtil.isAttrValueEmpty reports as empty fails with IAM-3050033.
        EntityManager entityManager = Platform.getService(EntityManager.class);
        EntityDefinition entityDefinition = null;

		try {
			entityDefinition = entityManager.getEntityDefinition(entityType);
		} catch (NoSuchEntityException e) {
			// A missing entity definition is reported as a UserManagerException with code
			// IAM-3050005 and the extracted message as its parameter, not as a validation failure.
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050005", new Object[] { e.getMessage() });
			UserManagerException userManagerException = new UserManagerException(LRB.DEFAULT.getString("IAM-3050005", new Object[] { e.getMessage() }));
			userManagerException.setErrorCode("IAM-3050005");
			userManagerException.setParameters(new String[]{UserManagerUtils.extractErrorMessage(e.getMessage())});
			throw userManagerException;
		}

        for (String name : attrs.keySet()) {
        	if(entityDefinition.getRequiredAttributeNames().contains(name)){
        		if (UserMgrUtil.isAttrValueEmpty(attrs.get(name))){
                	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050033", new Object[]{name});
                	throw UserManagerUtils.createValidationFailedException(null, "IAM-3050033", new Object[]{name});
        		}        		
        	}
        }

    }


    /**
     * checks whether any of the required attributes are not set while modifying a User
     *
     * @param   attrs map of attributes and their values
     * @param   entityType Entity which is being checked
     *
     * @throws ValidationFailedException
     */
    public void checkRequiredModify(Map<String, Object> attrs, String entityType) throws ValidationFailedException
    {
        /*using entity manager instead of config manager for validation of required attributes
         *
         */
        EntityManager entityManager = Platform.getService(EntityManager.class);
        // Unlike checkRequired, a missing definition here becomes a ValidationFailedException, and
        // empty required values use IAM-3050117 instead of IAM-3050033.
        EntityDefinition entityDefinition = null;

		try {
			entityDefinition = entityManager.getEntityDefinition(entityType);
		} catch (NoSuchEntityException e) {
			if (__.LOGGER.isLoggable(Level.FINE)){
				__.LOGGER.logp(Level.FINE, this.getClass().getName(), "checkRequired", "Error while getting entity definition for " + "user" + " entity", e);
			}
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050005", new Object[] { e.getMessage() });
			throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050005");
		}
		
		// The context type is read once before the loop. In a reconciliation context an empty
		// organization ID field is let through even when the definition marks it required; every
		// other required attribute must still be non-empty.
		ContextManager.ContextTypes ctx = ContextManager.getContextType();
		
        for (String name : attrs.keySet()) {
        	if(entityDefinition.getRequiredAttributeNames().contains(name)){
        		// The inner if has no braces of its own, so the reconciliation exemption is tested
        		// only after the value is known to be empty.
        		if (UserMgrUtil.isAttrValueEmpty(attrs.get(name))) 
        			if(!(name.equalsIgnoreCase(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()) && (ContextManager.ContextTypes.RECON.equals(ctx)))){
        			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050117", new Object[]{name});
        			throw UserManagerUtils.createValidationFailedException("IAM-3050117", new Object[]{name});
        		}       		
        	}
        }

    }

    /*
     * checks whether the values for various fields confirm to regex expressions defined
     * or the possible values
     *
     * @param   attrs Map of attributes and their values
     *
     * @throws ValidationFailedException
     */
    public void checkValidValues(Map<String, Object> attrs) throws ValidationFailedException
    {
    	// Checks entries one at a time and throws at the first entry that fails, so at most one
    	// problem is reported. Null and empty-string values, and attributes with no user attribute
    	// definition, are skipped. Email gets a fixed pattern, the password is not checked, and
    	// other attributes without possible values are treated as free text: single strings
    	// against a character pattern, language maps by locale code.
    	String attrName;
		AttributeDefinition attrDef;
    	Object attrValue;
    	try{
    		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
    		Map<String, AttributeDefinition> allAttrDefs = configManager.getAttributes(ENTITY_TYPE_USER);
    		boolean isEmailInvalid = false;
    		StringBuilder messages = new StringBuilder();
    		Object[] errorData = null;
    		String errorCode = null;
    		
			// Obtaining pre loaded locale codes 
	    	Set<String> localeCodeSet = oracle.iam.platform.utils.LocaleUtil.getAvailableLocaleCodes();

    		// localeCodeSet is loaded before this loop, so a LocaleOperationException raises
    		// IAM-3050027 even when no attribute is a language map.
    		for(Map.Entry<String,Object> entry: attrs.entrySet()){
    			attrName = entry.getKey().toString();
    			attrValue = entry.getValue();
    			if(attrValue == null || attrValue.equals("")){
    				continue;
    			}
    			attrDef = allAttrDefs.get(attrName);
    	    	if(attrDef == null){continue;}
    			if(attrName.equalsIgnoreCase(UserManagerConstants.AttributeName.EMAIL.getId()))
        		{
        			Pattern p = Pattern.compile("[a-zA-Z0-9]+([\\._][a-zA-Z0-9]+)*@[a-zA-Z0-9]+(\\.[a-zA-Z0-9]+)*");

        			Matcher m = p.matcher(attrValue.toString());
        			boolean matchFound = m.matches();

        			if(!matchFound){
        				errorData = new Object[]{attrValue.toString()};
        				errorCode = "IAM-3050068";
                		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", errorCode ,errorData);
                		isEmailInvalid = true;
        			}
               }
       			else if(attrName.equalsIgnoreCase(UserManagerConstants.AttributeName.PASSWORD.getId())) {
       				
       			}
       			else if(attrDef.getPossibleValues().isEmpty()){
       					if(attrValue instanceof String){
               			// Free-text rule: one or more runs of characters outside the listed
               			// punctuation, joined by single underscores or hyphens. Spaces and letters
               			// of any script are allowed. Example: john_smith passes, while
               			// john__smith, _john and john.smith fail.
               			String specialCharacters = "[^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]"
               				+ "+([_\\-][^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,\\./\\:`;\\<\\=\\>\\?@\\[\\]\\^\\{\\|\\}\\\\]+)*";
               			if(attrName.equalsIgnoreCase(UserManagerConstants.AttributeName.USER_LOGIN.getId())){
               				specialCharacters = "[^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,/\\:`;\\<\\=\\>\\?\\[\\]\\^\\{\\|\\}\\\\]"
                				+ "+([_\\-][^\\-_!\"#\\$%&'~\\(\\)\\*\\+\\,/\\:`;\\<\\=\\>\\?\\[\\]\\^\\{\\|\\}\\\\]+)*";
               			}
           				Pattern p = Pattern.compile(specialCharacters);

           				Matcher m = p.matcher(attrValue.toString());
           				boolean matchFound = m.matches();

           				// A mismatch only records the message and code; the throw happens in the
           				// check after this branch.
           				if (!matchFound) {
           					errorData = new Object[] {attrName};
           					errorCode = "IAM-3050072";
           					String errMsg = LRB.DEFAULT.getString(errorCode,errorData);
           					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", errMsg);
           					messages.append(errMsg);
           					messages.append(",");           					
           				}
       				} else if(attrValue instanceof Map){
       					// Fetching all multi lang attrs value based on a attr name
                    	@SuppressWarnings("unchecked")
						HashMap<String, Object> mlsMap = (HashMap)attrValue;
         				// Keys of a language map are locale codes. Each is case-normalised by
         				// convertLocaleCodeCase before the lookup, and unsupported codes are
         				// concatenated with no separator into the error data.
         				StringBuilder strBuilder = new StringBuilder();
         				
						// Iterating the selected multi value list based on a attr name and validate their locale codes.
         				for (String localeCode : mlsMap.keySet()) {
         				    String convertedLocaleCode = oracle.iam.platform.utils.LocaleUtil.convertLocaleCodeCase(localeCode);
         				    if (!localeCodeSet.contains(convertedLocaleCode)) {   						
         						strBuilder.append(convertedLocaleCode);
         				    }
         				}
         				// Reporting the locale codes which are not supported
         				if (strBuilder.length() > 0) {
         					errorData = new Object[] {attrName,strBuilder.toString()};
         					errorCode = "IAM-3050095";                           		 
         					strBuilder.deleteCharAt(strBuilder.length() - 1);
         					String errMsg = LRB.DEFAULT.getString(errorCode,errorData);
         					__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", errMsg);
         					messages.append(errMsg);
         					messages.append(",");
         				}
        					
        				
       				}
       			}
    			
    			
    			// Evaluated after every entry: with nothing recorded the loop moves on, otherwise
    			// it throws at once. A recorded free-text or language-map message takes the middle
    			// branch and reports the last error code and data. An invalid email alone takes
    			// the last branch, which reads the value stored under the key "Email".
    			if(messages.length() <= 0  && !isEmailInvalid){
    				continue;
    			}
    			else if(messages.length() > 0 && messages.charAt(messages.length() - 1) == ','){
    				messages.deleteCharAt(messages.length() - 1);
					throw UserManagerUtils.createValidationFailedException(errorCode, errorData);
    			}
    			else {
    				throw UserManagerUtils.createValidationFailedException("IAM-3050068", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), attrs.get("Email").toString()});
    			}    			
    		}
    	}catch(LocaleOperationException e){
     		// Locale failures and general configuration failures are reported as IAM-3050027; a
     		// missing user entity definition is reported as IAM-3050005.
     		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050027");
     		throw UserManagerUtils.createValidationFailedException("IAM-3050027");
    	}catch(oracle.iam.configservice.exception.NoSuchEntityException e){
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050005", new Object[]{e.getMessage()});
			throw UserManagerUtils.createValidationFailedException("IAM-3050005");
		}catch (ConfigManagerException e) {
     		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050027");
     		throw UserManagerUtils.createValidationFailedException("IAM-3050027");   		
    	}

    }


    /*
     * checks whether the length of the attributes confirm to the max length
     * defined for them
     *
     * @param   attrs Map of attributes and their values
     *
     * @throws ValidationFailedException
     */
    @SuppressWarnings("unchecked")
	public void checkAttrLength(Map<String, Object> attrs) throws ValidationFailedException
    {
    	// Only attributes that have a definition and no possible values are measured. Values that
    	// are neither a String nor multi-value data, such as dates or maps, are skipped.
    	// Multi-value data is checked element by element, and one over-long element fails the
    	// whole request.
    	try {
    		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
    		Map<String, AttributeDefinition> allAttrDefs = configManager.getAttributes(ENTITY_TYPE_USER);
    		AttributeDefinition attrDef;
    		for (Map.Entry<String, Object> entry:attrs.entrySet()) {
    			String attrName = entry.getKey().toString();
    			attrDef = allAttrDefs.get(attrName);
    			if(attrDef == null) continue;
    			if (attrDef.getPossibleValues().isEmpty()){
    				Object value = entry.getValue();
       				if(value instanceof String){
       					validateAttrLength(attrName, attrDef, value);
       				} else if(value instanceof IMultiValueData){
       					for (Object element : (IMultiValueData)value) {
       						validateAttrLength(attrName, attrDef, element);
       					}
       				}
    			}       			             			
    		}
    	}catch (ConfigManagerException e) {
     		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050027");
     		throw UserManagerUtils.createValidationFailedException("IAM-3050027");   		
    	}
    }

    private void validateAttrLength(String attrName, AttributeDefinition attrDef, Object value){
    	// A null maximum size means no limit, and non-String elements are ignored. Length is
    	// String.length() in UTF-16 units, so a character outside the Basic Multilingual Plane
    	// counts as two. Example: with max 5, "abcdef" (6) fails and "abcde" passes.
    	if(value instanceof String && attrDef.getMaxSize() != null){
    		if(value.toString().length() > (attrDef.getMaxSize().intValue())){
    			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050073",new Object[]{ attrName, attrDef.getMaxSize()});
    			throw UserManagerUtils.createValidationFailedException("IAM-3050073", new Object[]{attrName, attrDef.getMaxSize()});
    		}
    	}
    }


    /*
     * checks whether the User id is already being used by an Active user
     *
     * @param   userId Full name of user
     *
     * @throws ValidationFailedException
     */
    public void validateUserLoginID(String userId) {
    	try{
    		// A login containing * is rejected with IAM-3050211 before any search is made.
    		if(userId.contains("*")){
    			throw UserManagerUtils.createValidationFailedException("IAM-3050211");
    		}
	    	
	        EntityManager em = Platform.getService(EntityManager.class);
	        Set<String> retAttrs = new HashSet<String>();
	        retAttrs.add("usr_key");
	        retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
	        // The login is upper-cased before an EQUAL search on User Login, and only the key and
	        // status are requested for each match.
	        List<Entity> matchedUsers = em.findEntities("User", 
	        		new SearchCriteria("User Login", userId.toUpperCase(), SearchCriteria.Operator.EQUAL), retAttrs, 1, 100, null, null);
	        if(matchedUsers.size() > 0){
	           for (Entity entity: matchedUsers){
	            // A match in any status other than deleted is a duplicate. A deleted match is
	            // allowed only when the system property XL.UserIDReuse is true ignoring case; any
	            // other value, such as "yes", rejects it with IAM-3050007.
	            if(!entity.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()).equals(UserManagerConstants.AttributeValues.USER_STATUS_DELETED.getId())){
	            	throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[]{UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId});
	            }
	            else{
	            	//XL.UserIDReuse is a system property that indicates whether a deleted user's User ID can be reused
	                SystemConfigurationService scs =
	                    Platform.getService(SystemConfigurationService.class);
	                SystemProperty prop = scs.getSystemProperty("XL.UserIDReuse");
	                String value = prop.getPtyValue().toLowerCase();
	                if(Boolean.valueOf(value) == false){
	                	throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[]{UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId});
	                }
	            }
	          }
	      }
    	}catch(SystemConfigurationServiceException e){
      		// Search and configuration failures are reported as IAM-3050027 with the underlying
      		// cause, except a missing User entity, which becomes IAM-3050005.
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
	  	}catch(InvalidDataTypeException e){
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
	  	}catch(InvalidDataFormatException e){
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
      	}catch(NoSuchEntityException e){
      		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050005", new Object[]{e.getMessage()});
      		throw UserManagerUtils.createValidationFailedException("IAM-3050005");      	
      	}catch(UnknownAttributeException e){
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
      	}catch(UnsearchableAttributeException e){
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
      	}catch(oracle.iam.platform.entitymgr.UnsupportedOperationException e){
      		throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
      	}	    

    }

 /*
  * Check for User Login attribute reservation
  * @param UserID String attribute for User Login
  * 
  * @throws ValidationFailedException   
     */
    protected void validateUserLoginReservation(String userID)
     {
    	// Does nothing unless attribute reservation is enabled. A reserved login value fails with
    	// IAM-3050075, naming the User Login attribute.
    	if (UserAttributeReservationUtil.isUserAttributeReservationEnabled())
    	{

     	    if(UserAttributeReservationUtil.getInstance().isUserAttributeValueReserved("User Login", userID))
     	    {	
     		    throw UserManagerUtils.createValidationFailedException("IAM-3050075", new Object[]{"User Login", userID, "User Login"});
            }
         }
     }
    
    
	/**
     * Bulk orchestration validation is not supported by this handler.
     *
     * @param   lProcessId     		process id
     * @param   lEventId       		event id
     * @param   iBulkCompositeObject java object containing event data.
     *
     * @throws  ValidationException
     * @throws  ValidationFailedException
     */

    public void validate(long lProcessId, long lEventId, BulkOrchestration iBulkCompositeObject)
                                    throws ValidationException, ValidationFailedException {
        // The thrown RuntimeException is unchecked, so it is not one of the declared validation
        // exceptions and reaches the caller as a general failure.
        throw new RuntimeException("method not implemented");
    }
    
    
  

    /*
     * Collects the attributes whose values equal the stored values
     * @param user - User entity with the stored values
     * @param attrMap - incoming attribute values
     * @return names of the attributes that are not modified
     */
    public Set<String> checkAttrModifiedOrNot(Entity user, Map<String, Object> attrMap) {
		// Compares each incoming value with the stored attribute of the same name using equals, so
		// types matter: a Long 5 against an Integer 5, or any char[], counts as modified. Both
		// null counts as unchanged, while null against a stored value, or the reverse, counts as
		// modified. Example: incoming {City=Paris, Zip=null} against stored {City=Paris,
		// Zip=75001} returns {City}.
		Set<String> notModifiedAttrSet = new HashSet<String>();
		String attrName;
		Object attrValue;
		Object attrDbValue;

		for (Map.Entry<String, Object> entry : attrMap.entrySet()) {
			attrName = entry.getKey().toString();
			attrValue = entry.getValue();
			attrDbValue = user.getAttribute(attrName);
			if(attrValue == null && attrDbValue == null){
				notModifiedAttrSet.add(attrName);
				continue;
			}
			else if(attrValue != null && attrValue.equals(attrDbValue)) {
				notModifiedAttrSet.add(attrName);
			}

		}
		return notModifiedAttrSet;
    }



    /*
     * Get all the bulk updatable User Attributes
     */

	public List<String> getBulkUpdatableAttrs() throws ConfigManagerException {
		// Collects the names whose definition is flagged bulk-updatable, in the iteration order of
		// the map returned by the configuration service. A configuration failure propagates to the
		// caller.
		List<String> bulkUpdatableAttrNames = new ArrayList<String>();
		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
		Map<String, AttributeDefinition> allAttrDefs = configManager.getAttributes(ENTITY_TYPE_USER);
		Set<Map.Entry<String, AttributeDefinition>> entrySet = allAttrDefs.entrySet();
		String key = null;
		AttributeDefinition value = null;
		for (Map.Entry<String, AttributeDefinition> entry : entrySet) {
			key = entry.getKey();
			value = entry.getValue();
			if (value.isBulkUpdatable()) {
				bulkUpdatableAttrNames.add(key);
			}
		}
		return bulkUpdatableAttrNames;
	}

	 
	/**
	 * Fails with IAM-3050111 when an attribute the caller sent and actually changed is null or
	 * empty in params, so a modify cannot clear it. An unchanged attribute is ignored. The value
	 * is cast to String, so another type raises ClassCastException, and a whitespace-only value is
	 * not treated as blank.
	 */
	public void checkAttributeDeleted(HashMap<String, Serializable> contextParams, Set<String> notModifiedAttr, HashMap<String, Object> params, String attrName){
		if (contextParams.keySet().contains(attrName) && !(notModifiedAttr.contains(attrName))) {
        	String blankString = "";
        	String attrValue = (String) params.get(attrName);
        	if(attrValue == null || blankString.equalsIgnoreCase(attrValue)){
        		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050111", new Object[]{attrName});
        		throw UserManagerUtils.createValidationFailedException("IAM-3050111", new Object[]{attrName});
        	}       		
        }
    }
	
	
	/**
	 * Walks up the reporting chain from the proposed manager and rejects the assignment when it
	 * leads back to the user. canBeSameAsUser only selects the error code when userKey equals
	 * managerKey: true on the first call gives IAM-3050194, false on each recursive call gives
	 * IAM-3050055. Example: user U gets manager M whose manager is U; the recursive call has
	 * managerKey U equal to userKey and fails with IAM-3050055.
	 */
	public void validateManager(String managerKey,String userKey,boolean canBeSameAsUser) throws ValidationFailedException
	{
		__.LOGGER.log(Level.FINE, this.getClass().getName(), "The User :" + userKey + " reports to : " + managerKey);
		 // check for self reference 
		  if(userKey.equalsIgnoreCase(managerKey)){
			  if(canBeSameAsUser){
                  throw UserManagerUtils.createValidationFailedException( "IAM-3050194");
			  }
			  else{
               throw UserManagerUtils.createValidationFailedException("IAM-3050055");
			  }
             
          }
		  Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		try{
	         Entity user = UserMgrUtil.findEntity(managerKey,retAttrs);  	         
	         // The walk stops at a manager with no manager of its own. A manager recorded as its
	         // own manager fails with IAM-3050194. Key comparisons ignore case.
	         if(user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()) != null)
	         {
	        	 String searchVal = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()));
	        	// check the self referencial error 
	        	 if(managerKey.equalsIgnoreCase(searchVal))
	        	 {
		          __.LOGGER.log(Level.INFO, this.getClass().getName(), "Self reference found. User can not report to himself, please check the users:" + managerKey +" and "  +  searchVal);
		          throw UserManagerUtils.createValidationFailedException(
		              "IAM-3050194");
	        	 }
	        	 
	        	validateManager(searchVal,userKey,false);
	         }
	        }
	     catch(ValidationFailedException e){
	    	 throw e;
	    }
		catch(Exception e){
			 throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050110"
	         		);
		}

	}

/**
* Check whether user assigned a different org while accessing Out of Box user
* @param userKey
* @param orgKey
* @return boolean 
*/
public boolean isOutOfBoxUserOrgChange(String userKey, Long orgKey) {
		
		// Only users with a key of 3 or less are treated as out-of-box users, and a non-numeric
		// key throws NumberFormatException. With no org key there is nothing to compare. Otherwise
		// the result is true when the stored organization differs; for example user 1 stored in
		// org 1 with orgKey 5 returns true.
		long usrKey = Long.parseLong(userKey);
		if(usrKey > 3) {
			return false;
		}			
		if(orgKey == null)
		{
			return false;
		}
		EntityManager entityMgr = Platform.getService(EntityManager.class);
		Set<String> attrs = new HashSet<String>();
		attrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
		Entity usr = null;
		try {
			usr = entityMgr.findEntity("User", userKey, attrs);
		} catch (Exception e) {
			throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
		}
		
		// A null result from the lookup is reported as IAM-3050109, naming the user key.
		if(usr == null)
		{
			String message = LRB.DEFAULT.getString("IAM-3050006",new Object[]{userKey});
			__.LOGGER.logp(Level.FINE, this.getClass().getName(), "isOutOfBoxUserOrgChange", message);
			message = LRB.DEFAULT.getString("IAM-3050065");
			throw UserManagerUtils.createValidationFailedException("IAM-3050109", new Object[]{UserManagerConstants.AttributeName.USER_KEY.getId(),userKey});
		}
		// The stored organization is cast to Long, so orgKey counts as unchanged only when it is a
		// Long of the same value.
		Long newOrgKey = (Long)usr.getAttribute(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
		if(orgKey.equals(newOrgKey))
		{
			return false;
		}
		else
		{
			return true;
		}
}

    /* Check that the organization is active
     * @param OrgKey Object for attribute OrgKey 
     * 
     * @throws ValidationFailedException   
     */
    public void validateOrg(Object id) throws ValidationFailedException{
    	// Checks only that the organization is active. A null id is accepted and nothing is
    	// removed, because no params map is passed.
    	validateOrg (id, null);
    }


    /* Check that the organization is active. If the id is null,
     * remove the OrgKey from the incoming object.
     * @param OrgKey Object for attribute OrgKey
     * @param params Map containing user input
     * 
     * @throws ValidationFailedException   
     */
    public void validateOrg(Object id, HashMap<String, Object> params) throws ValidationFailedException{
    	// The id is turned into a string key for the lookup, so a Long 5 and the string "5" behave
    	// the same. A lookup failure becomes IAM-3050104, naming the key.
    	if(id != null){
            String orgKey = String.valueOf(id);            
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId());
            Entity entity = null;
			try {
				entity = OrgMgrUtil.findEntity(orgKey,retAttrs);
			} catch (OrganizationManagerException e) {
				throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050104",
		             		new Object[]{orgKey});
			}
            // An organization returned without a status, or no entity at all, passes. Only a
            // status other than the active value, compared ignoring case, fails with IAM-3050058.
            if(entity != null && entity.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()) != null)
            {
            	String status = String.valueOf((Object) entity.getAttribute(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId()));
       	  
              if(!(status.equalsIgnoreCase(OrganizationManagerConstants.AttributeValue.ORG_STATUS_ACTIVE.getId())))
              {
                throw UserManagerUtils.createValidationFailedException("IAM-3050058");
              }
            }                          
    	}
    	else if((params != null) && params.containsKey(OrganizationManagerConstants.AttributeName.ID_FIELD.getId())){
    		// A key present with a null value is removed from params, so later steps find no
    		// organization entry at all.
    		params.remove(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
    	}
    }
    
    /*
     * Ensure that any incoming attributes in params are valid.
     * @param params Map containing user input
     * 
     */
    protected void checkPossibleValuesForAttributes(HashMap<String, Object> params) {
    	// The locale attribute is routed to convertAndValidateLocaleParam because its allowed
    	// values are Locale objects rather than strings. Other string values, and each element of
    	// multi-value data, are matched against the attribute's allowed values. Values of other
    	// types, such as dates and char[], are not checked. The locale step may replace its value
    	// while this loop runs, but a put on an existing key does not break HashMap key-set
    	// iteration.
    	for(String key : params.keySet())
   	 	{
    		Object value = params.get(key);
    		
    		if(null != value && null != key && key.equalsIgnoreCase(UserManagerConstants.AttributeName.LOCALE.getId()))
    		{
               convertAndValidateLocaleParam(params);  
            }
    		
    		else if(value != null && value instanceof String){
     			validateForPossibleValues(key, value.toString());
     		} else if(value != null && value instanceof IMultiValueData){
  				for (Object element : (IMultiValueData)value) {
  					validateForPossibleValues(key, element.toString());
  				}
  			}
   	   	  }
    }
    
	/**
	 * Check whether User getting assigned to Top(default) org or not.
	 * @param params
	 * @throws ValidationFailedException
	 */
	protected void checkUserAssignmentInTopOrg(HashMap<String, Object> params)
			throws ValidationFailedException {

		// Only an explicit organization in params is checked; requests that omit it pass.
		Object orgKey = params.get(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
		if(orgKey == null){
			return;
		}

		// The Top key is fetched by name once and cached in the static field. A failed lookup
		// leaves it null, so the next call tries again, and the failure is reported as
		// IAM-3050027.
		if(topOrgKey == null) {

			try {
				topOrgKey = Utils.getEntityId("Organization", "Top", true);
			} catch (Exception e) {
				throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(),"IAM-3050027");
			}
		}

		// Compared as strings, so a Long 1 and the string "1" both match a cached key of "1". A
		// match fails with IAM-3054146.
		if (topOrgKey.equals(String.valueOf(orgKey))){
			throw UserManagerUtils.createValidationFailedException( null, "IAM-3054146",
					new Object[] { "Top" });

		}
		
	 	
	}

    /**
     * Method triggers all create user validations
     *
     * @param orchestration
     * @param params
     * @param entityType
     * @throws UserManagerException
     */
    protected void performCreateUserCommonValidations(Orchestration orchestration, HashMap<String, Object> params, String entityType) throws UserManagerException
    {
    	// Runs the create checks in a fixed order and updates params and the orchestration along
    	// the way. Later steps rely on values set earlier, such as the tenant name read back by
    	// the email and login steps.
    	String tenantName = null;
		String tenantID = null;
		
		// In multi-tenant mode the tenant name is derived from the tenant id and stored in both
		// params and the orchestration. Otherwise any tenant id sent by the caller is dropped from
		// both.
		if (Utils.isMTFriendly()) {
			tenantID = (String) params.get(UserManagerConstants.AttributeName.TENANT_ID.getId());
			tenantName = Utils.getTenantName(tenantID);
			params.put(UserManagerConstants.AttributeName.TENANT_NAME.getId(), tenantName);
			orchestration.addParameter(UserManagerConstants.AttributeName.TENANT_NAME.getId(),
					UserManagerUtils.getSerializable(tenantName));
		} else {
			params.remove(UserManagerConstants.AttributeName.TENANT_ID.getId());
			orchestration.deleteParameter(UserManagerConstants.AttributeName.TENANT_ID.getId());
		}	
		//check whether User is being assigned to the Top org
		checkUserAssignmentInTopOrg(params);
		
		//Check For white Spaces in User Login
		if(params!=null &&  params.containsKey(UserManagerConstants.AttributeName.USER_LOGIN.getName()) ) {
			// A login that fails the white-space check of ValidationHandlerUtils raises
			// IAM-3050220. The value is cast to String.
			boolean validUserLogin = ValidationHandlerUtils.validateAttributeForWhiteSpaceChars((String)params.get(UserManagerConstants.AttributeName.USER_LOGIN.getName()));
			if(!validUserLogin){
				throw UserManagerUtils.createValidationFailedException("IAM-3050220");
			}
		}
		
		// Validate Email attribute using RegEx validation
		if(params.containsKey(UserManagerConstants.AttributeName.EMAIL.getId())){
			// Format is checked here by ValidationHandlerUtils; validateEmailID below applies the
			// configurable pattern and the uniqueness search as well.
			ValidationHandlerUtils.validateEmail(params.get(UserManagerConstants.AttributeName.EMAIL.getId()));
		}		
		
		// When the configured login-id attribute is anything other than User Login, that attribute
		// must be present and non-empty on create, or IAM-3050210 names it.
		String loginIdAttribute = Platform.getConfiguration().getLoginIdAttribute();
		if(!loginIdAttribute.equals("User Login")) {
			if(params.get(loginIdAttribute) == null || params.get(loginIdAttribute).equals("")) {
				throw UserManagerUtils.createValidationFailedException("IAM-3050210",new Object[]{loginIdAttribute});
			}
		}
		
		//validate all Locale attrs based on it's valid set of supported values.
		ValidationHandlerUtils.validateMultipleValueLocaleCodes(params, ENTITY_TYPE_USER);  
		
		// Lengths are checked before email uniqueness and login generation, so a too-long value
		// fails without any search.
		checkAttrLength(params);
		
		String emailId  = null;
		if (params.get(UserManagerConstants.AttributeName.EMAIL.getId()) != null) {
			emailId = (String) params.get(UserManagerConstants.AttributeName.EMAIL.getId());
			// The tenant name stored in params above is read back here and passed on to the
			// uniqueness search.
			if (emailId != null) {
				validateEmailID(emailId, params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId()),
						orchestration.getTarget().getEntityId());
			}
		}

		// Ignoring attribute send_notification
		params.remove("SendNotification");     
		
		if (params.containsKey("SendNotificationTo")) {
			 Object sendToObj = params.get("SendNotificationTo");
			 if (sendToObj != null) {
				 char[] sendToChar = (char[]) sendToObj;
				 String sendTo = new String(sendToChar);
				 StringTokenizer tokenizer = new StringTokenizer(sendTo, ",");
				
	            while (tokenizer.hasMoreElements()) {
	    			ValidationHandlerUtils.validateEmail(tokenizer.nextToken(),true);
	            }
			 }
		 }
		 // Ignoring attribute send_notification
		 params.remove("SendNotificationTo");
		 
		 checkPossibleValuesForAttributes(params);
		
		// Dates are read only when non-null and are cast to java.util.Date, so a value of another
		// type raises ClassCastException. The required-date rule runs before the ordering rules.
		Date provisioningDate = null;
		Date startDate = null;
		Date endDate = null;
		Date deProvisioningDate = null;
				
		if (params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId()) != null) {
			startDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		}
		
		if (params.get(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId()) != null) {
			provisioningDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
		}
		
		if (params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId()) != null) {
			endDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		}
		
		if (params.get(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId()) != null) {
			deProvisioningDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId());
		}

		validateRequiredDate(startDate, provisioningDate, endDate, deProvisioningDate);
		validateDate(startDate, provisioningDate, endDate, deProvisioningDate);
		
		// Passing params lets validateOrg strip an organization key that is present but null.
		validateOrg(params.get(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()), params); 
		
		// A non-empty manager key must name an existing user (IAM-3050103) and must then pass
		// UserMgrUtil.validateManagerLoginIsActive. Any error from that second check is reported
		// as IAM-3050102 with the manager's display name and status.
		if((null != params.get("usr_manager_key"))&& !params.get("usr_manager_key").toString().equals("")){
			UserSearch searcher = new UserSearch();
			boolean userExist = searcher.isUserKeyExist(params.get("usr_manager_key").toString());
			if(!userExist){
				throw UserManagerUtils.createValidationFailedException("IAM-3050103", new Object[]{params.get("usr_manager_key").toString()});
			}
			
		}
		
		try{
			if((null != params.get("usr_manager_key")) && !params.get("usr_manager_key").toString().equals(""))
				UserMgrUtil.validateManagerLoginIsActive(params.get("usr_manager_key").toString());
		}catch(Exception e){
			throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050102",
            		new Object[]{UserMgrUtil.getUserDisplayName(params.get("usr_manager_key").toString()), UserMgrUtil.getUserStatus(params.get("usr_manager_key").toString())});
		}




		 //Check whether the displayName needs to be regenerated after approver edits

		if(Utils.isDisplayNameToBeGeneratedAfterApproverEdits(orchestration)) {
			// When the display name must be regenerated after approver edits, the "base" entry is
			// removed from the orchestration's display-name map before that map is put into params
			// for generateDisplayNameMap.
			HashMap map = (HashMap)orchestration.getParameters().get(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
			map.remove("base");
			params.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), map);
		}

        Map<String, String> displayNameValueMap = new HashMap<String, String>();
        try {
			// A locale failure while building display names becomes an unchecked RuntimeException,
			// not a validation failure. The resulting map is written to both the orchestration and
			// params.
			displayNameValueMap = UserMgrUtil.generateDisplayNameMap(params, orchestration);
		} catch (LocaleOperationException e) {
			throw new RuntimeException(e.getMessage(), e);
		}
        orchestration.addParameter(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), UserManagerUtils.getSerializable(displayNameValueMap));
        params.put(UserManagerConstants.AttributeName.DISPLAYNAME.getId(), UserManagerUtils.getSerializable(displayNameValueMap));

		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
		// Login generation runs after the display name is set and before the required-attribute
		// and uniqueness checks, so those checks see a generated login in params.
		generateUserLoginIfNotPresent(orchestration, params, configManager);
		// The locale is cast to String, normalised by UserManagerUtils.convertLocale and written
		// back to both the orchestration and params.
		String locale = (String) params.get(UserManagerConstants.AttributeName.LOCALE.getId());

		if (locale != null) {
			locale = UserManagerUtils.convertLocale(locale);
			orchestration.addParameter(UserManagerConstants.AttributeName.LOCALE.getId(), locale);
			params.put(UserManagerConstants.AttributeName.LOCALE.getId(), locale);
		}

		// The remaining checks run only for direct operations or requests in the validation stage.
		// Required attributes are enforced here only for direct operations;
		// performCreateUserApproverUpdateValidations runs checkRequired in the approval stage.
		if ((Utils.isDirectIntent()) || (Utils.isRequestInValidationStage())) {

			if (Utils.isDirectIntent()) {
				checkRequired(params, entityType);
			}

			// In multi-tenant mode an explicit non-MT login is kept if sent; otherwise the login
			// as sent is recorded as the non-MT login, before it is tenant-prefixed below.
			if (Utils.isMTFriendly()) {
				if (params.containsKey(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId())) {
					orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(),
							(String) params.get(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()));
				} else {
					String userID = (String) params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
					orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(),
							UserManagerUtils.getSerializable(userID));
				}
			}

			Object uId = params.get("User Login");
			String userId = null;
			if (uId != null) {
				// Utils.generateName builds the stored login from the tenant name and the sent
				// login. The result replaces the login in params and the orchestration, and it is
				// the value the uniqueness and reservation checks see.
				userId = Utils.generateName(tenantName, uId.toString());
				params.put("User Login", userId);
				orchestration.addParameter("User Login", userId);
			}

			if(userId != null && !userId.equals("")){
				validateUserLoginID(userId);
			    validateUserLoginReservation(userId);	
			}
		}
    }
    
    
    /**
     * Method to trigger approver update validations during create user flow
     *
     * @param orchestration
     * @param params
     * @param entityType
     * @throws UserManagerException
     */
    protected void performCreateUserApproverUpdateValidations(Orchestration orchestration, HashMap<String, Object> params, String entityType) throws UserManagerException
    {    	   
    		    		    		
    	// Approver validation
		if(Utils.isRequestInApprovalStage())
		{
			// During approval, required attributes are checked on every pass, but login uniqueness
			// and reservation are rechecked only when the approver changed User Login.
			checkRequired(params, entityType);
			Object userId = params.get("User Login");
						
			// Validating the user login again if the approver has edited it
			if(userId != null && !userId.equals("") && Utils.isAttributeModifiedByApprover(orchestration, "User Login"))
			{
				validateUserLoginID(userId.toString());
				validateUserLoginReservation(userId.toString());
			}									    
        }
    }
    
    /**
     * Method triggers all modify user validations
     *
     * @param entityType
     * @param entityId
     * @param contextParams
     * @return Set<String>
     * @throws ValidationFailedException
     */   
	protected Set<String> performModifyUserCommonValidations(String entityType, String entityId, HashMap<String, Serializable> contextParams, boolean isBulk) throws ValidationFailedException
    {	   	
		// Loads the stored user, copies contextParams into params, and runs the modify checks in
		// order, returning the attributes found unchanged. contextParams is rewritten in place:
		// tenant id removed, multi-language maps trimmed, locale converted, login replaced by its
		// tenant-prefixed form, and an empty manager key set to null. The set from
		// getReturnUserAttributes decides which stored attributes are requested from
		// UserMgrUtil.findEntity.
		Set<String> retAttrs = getReturnUserAttributes();

		Entity user = null;
		try {
			user = UserMgrUtil.findEntity(entityId, retAttrs);
		} catch (Exception e) {
			// Any failure while loading the user becomes IAM-3050110.
			throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050110");
		}

		// Users whose data level equals the disallow-row-modification value or the
		// allow-row-delete value cannot be modified at all, failing with IAM-3051046.
		String userDataLevel = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.USR_DATA_LEVEL.getId()));
		if (UserManagerConstants.AttributeValues.DATA_LEVEL_DISALLOW_ROW_MODIFICATION.getId().equals(userDataLevel)
				|| UserManagerConstants.AttributeValues.DATA_LEVEL_ALLOW_ROW_DELETE.getId().equals(userDataLevel)) {

			String userId = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validateModify", "IAM-3051046", new Object[]{userId});
            throw UserManagerUtils.createValidationFailedException("IAM-3051046",new Object[]{userId});
		}

		HashMap<String, Object> params = new HashMap<String, Object>();
		ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
			
		Map<String, AttributeDefinition> allAttrDefs = null;
		try {
			allAttrDefs = configManager.getAttributes(Constants.Entity.USER);
		} catch (oracle.iam.configservice.exception.NoSuchEntityException e) {
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), "validate", "IAM-3050005");
		} catch (ConfigManagerException e) {
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), "validate", "IAM-3050005");
		}

		// Stored values go through String.valueOf, so a null attribute becomes the string "null"
		// rather than null.
		String userAccountStatus = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.STATUS.getId()));

		String dbUserLoginVal = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId()));
		String dbEmailVal = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId()));
		String dbManagerKey = String.valueOf((Object) user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()));
		
		// Fetching Data 
		Date dbAccountStartDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		Date dbAccountEndDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		Date dbProvStartDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
		Date dbProvEndDate = (Date)user.getAttribute(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId());

		String tenantName = null;
	    if(Utils.isMTFriendly()){
	    	tenantName = (String)user.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId());
	    }
	    
	    // A tenant id sent with a modify is removed before any check, so it is neither validated
	    // nor passed on in contextParams.
	    if(contextParams.keySet().contains(UserManagerConstants.AttributeName.TENANT_ID.getId())){
				contextParams.remove(UserManagerConstants.AttributeName.TENANT_ID.getId());
		}
	    
	    // Deleted users cannot be modified
        if(userAccountStatus != null && (userAccountStatus.equalsIgnoreCase("Deleted"))) {
        	// A user whose stored status is Deleted, compared ignoring case, cannot be modified,
        	// and the request fails with IAM-3050069.
        	__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validatoion error", "IAM-3050069", new Object[]{user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId())});
        	throw UserManagerUtils.createValidationFailedException("IAM-3050069", new Object[]{UserManagerConstants.AttributeName.USER_LOGIN.getId()});
        }
       
        try {
			// ContextAware wrappers are unwrapped, char[] values are kept out of params, and map
			// values are cleaned before being copied. Writing back into contextParams only
			// replaces values of existing keys, which HashMap allows during key-set iteration.
			for(String name:contextParams.keySet()){
				Object value = contextParams.get(name);
					if(value instanceof ContextAware){
						value = ((ContextAware)value).getObjectValue();
					}
					if(!(value instanceof char[])){
						if(value instanceof Map){
							// Fetching all multi value attrs value based on a attr name
							Map<Object, String> myVal = (Map<Object, String>) value;
							// Trimming the white spaces for the multi value list based on a attr name.
							for (Object key : new ArrayList<Object>(myVal.keySet())) {
							    // String entries are trimmed, and an entry under the empty key
							    // moves to "base", overwriting any existing base. Example: {"" = "
							    // Bob ", "fr" = "Rob "} becomes {"base" = "Bob", "fr" = "Rob"}.
							    // Iterating over a copy of the keys allows these puts and the
							    // later removal of the empty key.
							    Object mlsVal = myVal.get(key);
							    if (mlsVal != null && mlsVal instanceof String) {
								// Replacing blank key with predefined base key
									if (key != null && key.equals("")) {
									    key = "base";
									}
							    myVal.put(key, ((String)mlsVal).trim());
							    }
							}
							myVal.remove("");
							contextParams.put(name, (Serializable)myVal);
						}
						params.put(name, value);
						//if any attribute needs processing before comparisons come here, such as MVA 
						value = processMVAAttributes(allAttrDefs, user, name, value, isBulk);
						//value is still the same; MVA process can work on params
			    		contextParams.put(name, (Serializable)value);
					}
				}
				
				// The white-space check on User Login is repeated for modify and fails with
				// IAM-3050220.
				if(params!=null &&  params.containsKey(UserManagerConstants.AttributeName.USER_LOGIN.getName()) ) {
					boolean validUserLogin = ValidationHandlerUtils.validateAttributeForWhiteSpaceChars((String)params.get(UserManagerConstants.AttributeName.USER_LOGIN.getName()));
					if(!validUserLogin){
						throw UserManagerUtils.createValidationFailedException("IAM-3050220");
					}
				}
			} catch (tcCryptoException e) {
				 // The checked exception expected from the loop is tcCryptoException from
				 // processMVAAttributes, reported as IAM-3050029.
				 throw UserManagerUtils.createValidationFailedException("IAM-3050029");
		}
				
    		Set<String> notModifiedAttr = new HashSet<String>();
			// Change detection is skipped for bulk modifies, so there every sent attribute counts
			// as changed.
			if(!isBulk){
				// Check if the modification is required for the attribute value or not
	    		notModifiedAttr = checkAttrModifiedOrNot(user, params);
			}

			// The password cannot be changed through a modify
    		if (contextParams.keySet().contains(UserManagerConstants.AttributeName.PASSWORD.getId()) && !(notModifiedAttr.contains(UserManagerConstants.AttributeName.PASSWORD.getId()))) {
     			// A sent password fails with IAM-3050101 unless it equals the stored value.
     			// Because char[] values are kept out of params, a char[] password is never found
     			// unchanged and always fails.
     			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validatoion error", "IAM-3050101");
     			throw UserManagerUtils.createValidationFailedException("IAM-3050101");
     		}       		

			//check whether User is being assigned to the Top org
            checkUserAssignmentInTopOrg(params);
     		//login id and commonname are mandatory
            String loginIdAttribute = Platform.getConfiguration().getLoginIdAttribute();
     		// The configured login-id attribute, the common name and, in multi-tenant mode, the
     		// non-MT login may not be cleared by a modify.
     		checkAttributeDeleted(contextParams, notModifiedAttr, params, loginIdAttribute);       		
     		checkAttributeDeleted(contextParams, notModifiedAttr, params, UserManagerConstants.AttributeName.COMMONNAME.getId());
     		if(Utils.isMTFriendly()) {
     			checkAttributeDeleted(contextParams, notModifiedAttr, params, UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
     		}

     		// Outside approval, sending a status or disabled flag fails even if the value is
     		// unchanged, because this tests key presence in contextParams rather than
     		// notModifiedAttr.
     		if(!(Utils.isRequestInApprovalStage()) && (contextParams.keySet().contains(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId()) || contextParams.keySet().contains(UserManagerConstants.AttributeName.STATUS.getId()))) {
     			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validatoion error", "IAM-3050119", new Object[]{user.getAttribute(UserManagerConstants.AttributeName.USER_LOGIN.getId())});
     			throw UserManagerUtils.createValidationFailedException("IAM-3050119");
     		}
    		// The required check covers only the attributes sent, as checkRequiredModify iterates
    		// params.
    		checkRequiredModify(params, entityType);

    		// mandatory validation is done, now we do Email validation of format.

    		String email = (String)params.get(UserManagerConstants.AttributeName.EMAIL.getId());
    		// do not need format validations unless email  has been sent.
    		
    		if(params.containsKey(UserManagerConstants.AttributeName.EMAIL.getId()) && null != email && !email.trim().equals("")){
    			// Format is checked only for a non-blank sent email. A format error is rethrown as
    			// IAM-3050068 with the value.
    			try{    		
    				ValidationHandlerUtils.validateEmail(params.get(UserManagerConstants.AttributeName.EMAIL.getId()));
    			}catch(UserManagerException e){
    				throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050068", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), params.get(UserManagerConstants.AttributeName.EMAIL.getId())});
    			}    		
    		}
    		
    		//validate all Locale attrs based on it's valid set of supported values.
    		try {
    			ValidationHandlerUtils.validateMultipleValueLocaleCodes(params, ENTITY_TYPE_USER);
    		} catch(UserManagerException e){
  			  throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050027");
    		}
    		
    		String locale = (String) params.get(UserManagerConstants.AttributeName.LOCALE.getId());
    		if (locale != null) {
    			// The converted locale is written to contextParams only; params keeps the value as
    			// sent, which checkPossibleValuesForAttributes later validates.
    			locale = UserManagerUtils.convertLocale(locale);
    			contextParams.put(UserManagerConstants.AttributeName.LOCALE.getId(), locale);
    		}
    		
    		checkAttrLength(params);
    		String userId = null;
    		UserSearch search = new UserSearch();

			// Runs when the login, or in multi-tenant mode the non-MT login, was sent, and the
			// login value wins over the non-MT value. Example in multi-tenant mode: tenant T and
			// sent login "bob" give userId from generateName(T, "bob") and nonMTUserId from
			// generateNameWithoutPrefix.
			if (contextParams.keySet().contains(UserManagerConstants.AttributeName.USER_LOGIN.getId()) ||
			(Utils.isMTFriendly() && contextParams.keySet().contains(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()))) {

				String nonMTUserId = null;
				if (params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()) != null) {
					userId = (String) params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
				} else if (params.get(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId()) != null) {
					userId = (String) params.get(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
				}

				if (Utils.isMTFriendly()) {
					userId = Utils.generateName(tenantName, userId);
					nonMTUserId = Utils.generateNameWithoutPrefix(tenantName, userId);
				}

				// Compared with the stored login ignoring case. A real change goes through the
				// isNewUserLoginValid hook and is written to both maps; a case-only change, or
				// none at all, marks the login (and the non-MT login) unchanged instead.
				if (!dbUserLoginVal.equalsIgnoreCase(userId)) {
					
					try {
						isNewUserLoginValid(dbUserLoginVal, userId, search);
					}catch(ValidationFailedException vfe){
						throw vfe;
					}catch (Exception e) {
						// Any error from the hook other than a validation failure becomes
						// IAM-3050110.
						throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(),
								"IAM-3050110");
					}

					// params and contextParams both get the prefixed login, so later checks and
					// the outgoing request see the same value.
					params.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId);
					contextParams.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), userId);
					if (Utils.isMTFriendly()) {
						params.put(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), nonMTUserId);
						contextParams.put(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), nonMTUserId);
					}
				} else {
					notModifiedAttr.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());	
					if (Utils.isMTFriendly() ) {
						notModifiedAttr.add(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId());
					}
				}

			}
    		
    		// The edit may or may not have user login, 
    		// but the display name should be there
    		if(params.containsKey(UserManagerConstants.AttributeName.DISPLAYNAME.getId())) {
    			// A sent display name counts as empty when it is null, a map whose "base" entry is
    			// null or blank, or any other value whose string form is blank. A map without a
    			// "base" key passes. Empty fails with IAM-3050146.
    			Object valObj = params.get(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
    			boolean isEmpty = false;
    			if (valObj == null) {
    				isEmpty = true;
    			} else if (valObj instanceof Map<?,?>) {
    				@SuppressWarnings("unchecked")
					HashMap<String, Object> valMap = (HashMap<String,Object>)valObj;
    				if (valMap.containsKey("base")) {
    					String value = (String)valMap.get("base");
						if(value == null || "".equalsIgnoreCase(value.trim())){
	    					isEmpty = true;
	    				}
    				}  		
				} else {
    		        isEmpty = valObj.toString().trim().isEmpty();
    			}

				if (isEmpty) {
					throw UserManagerUtils.createValidationFailedException("IAM-3050146", new Object[] {UserManagerConstants.AttributeName.DISPLAYNAME.getId()});
				}
			}
    		
    		// Subclasses may restrict changes to out-of-box users
    		validateOOTBUserModification(entityId, userId, params);
    		
    		
    		// Email uniqueness is checked only when a non-null email was sent, and validateEmail
    		// skips the search if the value matches the stored one ignoring case.
    		if(params.get(UserManagerConstants.AttributeName.EMAIL.getId()) != null){
    			validateEmail(user, dbEmailVal,tenantName, params);
    		}

    		//Validating the organization key
    		validateOrg(params.get(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()));
    		
    		// An empty manager key becomes an explicit null entry in contextParams. params still
    		// holds the empty string, which validateManagerForModify skips.
    		if((params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId())) != null){
    			String managerKey = String.valueOf(params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId()));
    			if(managerKey.equals("")){
    				contextParams.remove(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
    				contextParams.put(UserManagerConstants.AttributeName.MANAGER_KEY.getId(), null);
    			}
    		}

			// Runs after the organization check and before the allowed-value checks, so a bad
			// manager is reported first.
			validateManagerForModify(params, entityId, dbManagerKey);
			
    		checkPossibleValuesForAttributes(params);
    		
    		// Each date comes from params when its key was sent, even with a null value, and from
    		// the stored user otherwise, so the ordering rules compare new values with existing
    		// ones. Example: a stored start of Jan 10 and a sent end of Jan 1 fail validateDate.
    		// Sending a key with null removes that date from the comparison.
    		Date provisioningDate = null;
    		Date startDate = null;
    		Date endDate = null;
    		Date deProvisioningDate = null;

			//Checking For valid Account Start Date values.
            if(params.containsKey(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId())){
            	startDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
            }
            else if(dbAccountStartDate != null){
    			startDate = dbAccountStartDate;
    		}
          	// Checking for Provisioning Date
    		if(params.containsKey(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId())){
    			provisioningDate  = (java.util.Date) params.get(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
    		}
			else if(dbProvStartDate != null){
				provisioningDate = dbProvStartDate;
			}
    		// Checking for Account End Date
    		if(params.containsKey(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId())){
    			endDate = (java.util.Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
    		}
			else if(dbAccountEndDate != null){
    			endDate = dbAccountEndDate;
    		}            
            // checking for De-Provisioning Date
    		if(params.containsKey(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId())){
    			deProvisioningDate  = (java.util.Date) params.get(UserManagerConstants.AttributeName.DEPROVISIONINGDATE.getId());
    		}
	   		else if(dbProvEndDate != null){
	   			deProvisioningDate = dbProvEndDate;
	   		}

			validateDate(startDate, provisioningDate, endDate, deProvisioningDate);
			
    		return notModifiedAttr;
    }
        
    /**
     * Method to trigger approver update validations during modify user flow
     *
     * @param entityType
     * @param entityId
     * @param contextParams
     * @param isBulk
     * @throws UserManagerException
     */   
	protected void performModifyUserApproverUpdateValidations(String entityType, String entityId, HashMap<String, Serializable> contextParams, boolean isBulk) throws UserManagerException
    {	   	
		if(Utils.isRequestInApprovalStage())
		{
			
        }
    }
	
	/**
	 * set-up facilities to allow down-stream subclasses to do processing.
	 * 
	 * @param allAttrDefs - not null, collection of attr definitions
	 * @param user - not null
	 * @param name - name of attribute in question
	 * @param value - value of the attribute in question
	 * @param isBulk - needed to do processing accurately
	 * @return value of attribute.
	 * @throws tcCryptoException
	 */
	protected Object processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, Entity user, 
			String name, Object value, boolean isBulk) throws tcCryptoException {
		//default implementation does nothing.
		return value;
	}
    
    
    /**
     * Check for User ID modification
     *
     * @param dbUserLoginVal - Existing value of User Login attribute from DB
     * @param userId - New value of User Login attribute
     * @param search - User Search object to make queries.
     * @throws ValidationFailedException - if the modificatio on User Login is not allowed 
     */
	protected void isNewUserLoginValid(String dbUserLoginVal, String userId,
			UserSearch search) throws ValidationFailedException, Exception {
		//subclasses can override this.
	}
    
    
    /**
     * Get the User attributes which needs to be fetched during User Modify flow
     *
     */
	protected Set<String> getReturnUserAttributes()
	{
		// performModifyUserCommonValidations passes this set to UserMgrUtil.findEntity and then
		// reads status, login, email, manager key, data level and the four dates from the result.
		return new HashSet<String>(0);
	}
    
    /**
     * Some subclasses would want to skip this
     *
     * @param entityId - the UserKey for Modify
     * @param userId - the incoming UserId
     * @param params - params sent for modify.
     * 
     */
	protected void validateOOTBUserModification(String entityId, String userId, HashMap<String, Object> params)
	{        		
		//default implementation does nothing.
	}
	

    private Boolean isEmailBeingUsed(String tenantName, Object attr, String emailId) {

		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());

		List<Entity> entities = UserMgrUtil.findUniqueAttrEntities(tenantName, attr, emailId, retAttrs);
		
		if(entities == null || entities.size() == 0){
			return Boolean.FALSE;
		}

		for (Entity entity : entities) {
			if (emailId.equalsIgnoreCase(String.valueOf((Object) entity.getAttribute(UserManagerConstants.AttributeName.EMAIL.getId())))) {
				return Boolean.TRUE;
			}
		}

		return Boolean.FALSE;


	}
    
    
 
    /**
     * The search runs only when the new email differs from the stored one ignoring case and email
     * validation is on, so keeping one's own address, or changing only its case, never counts as a
     * duplicate.
     */
    private void validateEmail(Entity user, String dbEmailVal, String tenantName, HashMap<String, Object> params) {
		String emailId = (String) params.get(UserManagerConstants.AttributeName.EMAIL.getId());	
		Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
		// Check if the email has been modified for the user or not. If modified then check if a user with
		// the same name email id exists in the sytem.
        if (!dbEmailVal.equalsIgnoreCase(emailId) && Utils.validateEmail()) {
        	//check whether the email is already in use
        	if(isEmailBeingUsed(tenantName, UserManagerConstants.AttributeName.EMAIL.getId(), emailId) ){
        		__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "validation error", "IAM-3050007", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), emailId});
    	        throw UserManagerUtils.createValidationFailedException("IAM-3050007", new Object[]{UserManagerConstants.AttributeName.EMAIL.getId(), emailId});
        	}  		
        }
	}    

    
    /**
     * Three checks on the manager in params. A non-empty key must exist, and any failure here,
     * including the not-found case raised inside the try, is reported as IAM-3050110. The manager
     * must pass validateManagerLoginIsActive (IAM-3050102). A key different from the stored one is
     * checked for reporting cycles by validateManager, so re-sending the current manager skips the
     * cycle check.
     */
    private void validateManagerForModify(HashMap<String, Object> params, String entityId, String dbManagerKey)
    {
    	if((null != params.get("usr_manager_key")) && !params.get("usr_manager_key").toString().equals(""))
		{
			// Check that the manager exists
			try{
			   UserSearch searcher = new UserSearch();
			   boolean userExist = searcher.isUserKeyExist(params.get("usr_manager_key").toString());
			   if(!userExist){
				   String message = LRB.DEFAULT.getString("IAM-3050103",new Object[]{params.get("usr_manager_key").toString()});
				   throw new NoSuchUserException(message,"IAM-3050103");
			   }
			}catch(Exception e){
				throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050110");
			}
			
		}
		
		try{
			if((null != params.get("usr_manager_key")) && !params.get("usr_manager_key").toString().equals("")){
				UserMgrUtil.validateManagerLoginIsActive(params.get("usr_manager_key").toString());
			}
		}catch(Exception e){
			throw UserManagerUtils.createValidationFailedException(e.getCause() == null ? e : e.getCause(), "IAM-3050102",
            		new Object[]{UserMgrUtil.getUserDisplayName(params.get("usr_manager_key").toString()), UserMgrUtil.getUserStatus(params.get("usr_manager_key").toString())});
		}
    	
    	if(params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId()) != null )
    	{
    		String managerKey = String.valueOf(params.get(UserManagerConstants.AttributeName.MANAGER_KEY.getId()));
    		if(!managerKey.equals("") && !managerKey.equals(dbManagerKey))
    		{
    			validateManager(managerKey, entityId, true);
    		}    		
    	}
    	
    	
    }

    /* 
     * Generates an user login from the default policy if the original user login
     * is not present (or) if it has to be regenerated after approver edits
     */	
	protected void generateUserLoginIfNotPresent(Orchestration orchestration, Map<String, Object> params, ConfigManagerInternal confMgr)
	{
		// A login is generated when the orchestration has none or an empty one, or when Utils says
		// it must be regenerated after approver edits. The generator gets orchestration parameters
		// limited to defined user attributes that are not of SECRET display type; a map
		// contributes its "base" entry and null becomes an empty string. Example: {First Name =
		// {base=Ann, fr=Anne}, Foo = x} with Foo undefined becomes {First Name = Ann}.
		String METHOD_NAME = "generateUserLoginIfNotPresent";

		String attr = UserManagerConstants.AttributeName.USER_LOGIN.getId();
		Object uname = orchestration.getParameters().get(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		String userName = null;
		if(uname != null)
			userName = uname.toString();

		String tenantName = null;
		if(Utils.isMTFriendly()) {
			tenantName = (String)params.get(UserManagerConstants.AttributeName.TENANT_NAME.getId());
		}
		try{

			if((userName == null || userName.equals("")) || (Utils.isUserLoginToBeGeneratedAfterApproverEdits(orchestration))){

				Map<String, AttributeDefinition> attrMap = confMgr.getAttributes(Constants.Entity.USER);

		        UserNameGenerationUtil userNameGenerationUtil = UserNameGenerationUtil.getInstance();

		        HashMap<String, Object> requestData = new HashMap<String, Object>();

				HashMap<String, Serializable> attributes = orchestration.getParameters();

		        for (Map.Entry<String, Serializable> entry : attributes.entrySet()){

		            String attrName = entry.getKey();

		            if(attrMap.get(attrName) != null && !(attrMap.get(attrName).getDisplayType().equalsIgnoreCase("SECRET"))){

			            Serializable value = entry.getValue();

			            Object attrValue = "";

			            if(value != null){
				            if(value instanceof HashMap){
				            @SuppressWarnings("unchecked")
							HashMap<String, String> map = (HashMap<String, String>)value;
				            	attrValue = map.get("base");
				            }
				            else{
				            	attrValue = value;
				            }
			            }

			            requestData.put(entry.getKey(), attrValue);
		            }

		        }
				// In the approval stage the existing orchestration parameters saved in inter-event
				// data are passed to the generator under EXISTING_DATA.
				if(Utils.isRequestInApprovalStage() && orchestration.getInterEventData() != null) {
					requestData.put("EXISTING_DATA",orchestration.getInterEventData().get("ExistingOrchestrationParameters"));
				}

		        String newuserName = userNameGenerationUtil.generateUserNameFromDefaultPolicy(requestData);
				__.LOGGER.logp(Level.INFO, this.getClass().getName(), "getDefaultLocaleValues", "IAM-3050093",new Object[]{userName});
		        // can't proceed without a valid user id

		        if (newuserName == null) {
		            // A null result fails the event with IAM-3050094, since the request cannot
		            // continue without a login.
		            throw UserManagerUtils.createEventFailedException(METHOD_NAME, "IAM-3050094");
		        }

		        // The result is stored only if it differs from the current login ignoring case,
		        // and only then is UserLoginAutoGenerated marked true. When a login is present and
		        // no regeneration is needed it is marked false; an equal generated login writes
		        // neither.
		        if(!newuserName.equalsIgnoreCase(userName)){
		        	orchestration.addParameter(UserManagerConstants.AttributeName.USER_LOGIN.getId(), UserManagerUtils.getSerializable(newuserName));
		        	params.put(UserManagerConstants.AttributeName.USER_LOGIN.getId(), UserManagerUtils.getSerializable(newuserName));
		        	Utils.addToInterEventData(orchestration, "UserLoginAutoGenerated", UserManagerConstants.AttributeValues.AUTO_GENERATED_TRUE.getId());
		        }
			}else{
				Utils.addToInterEventData(orchestration, "UserLoginAutoGenerated", UserManagerConstants.AttributeValues.AUTO_GENERATED_FALSE.getId());
			}	
		} catch (UserNameGenerationException e) {
			// Generator errors keep their own code and parameters. A missing entity definition
			// maps to IAM-3050005, and other configuration or unexpected errors map to
			// IAM-3050070, naming the login attribute. All of these are event failures, not
			// validation failures.
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", e.getMessage());
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, e.getErrorCode(), e.getParameters());
		} catch (oracle.iam.configservice.exception.NoSuchEntityException e) {
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050005", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050005");
		} catch (ConfigManagerException e) {
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050070", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Object[]{attr});
		} catch (Exception e) {
			__.LOGGER.logp(Level.SEVERE, this.getClass().getName(), "createpreprocess", "IAM-3050070", e);
			throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e : e.getCause(), METHOD_NAME, "IAM-3050070", new Object[]{attr});
		}
	}

	/**
	 * Sets Status value based on Start Date parameter
	 * @param orchestration
	 */
	protected void setStatusBasedonStartDateXE(Orchestration orchestration){

		// todayEnd is the last millisecond of the current day in the JVM's default time zone. A
		// start date after it disables the user; otherwise an end date before it disables;
		// otherwise the user is active. Example: a start at tomorrow 00:00 disables, an end at any
		// time today before 23:59:59.999 also disables, and a start today with no end gives
		// active.
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		Date todayEnd = calendar.getTime();
		Date startDate=null ;
		Date endDate =null;            		            
		HashMap params = orchestration.getParameters();

		if(params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId())!=null) {
			startDate = (Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		}
		if(params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId())!=null) {
			endDate = (Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		}

		// The start check comes first, so a future start disables even when the end date is also
		// past.
		if( startDate !=null && startDate.after(todayEnd)){
			// if start date is in future then mark the status accordingly
			
			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());
			
		}else if(endDate != null && endDate.before(todayEnd)){
			//if end date is in past then mark the status accordingly
			
			
			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());
        
	
		} else {
			// Else set as active
			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId());

		}

	}

	/**
	 * Sets Status value based on Start Date parameter
	 * @param orchestration
	 * @param isXE
	 */
	protected void setStatusBasedonStartDate(Orchestration orchestration, Boolean isXE) {

		// isXE is unboxed here, so a null argument throws NullPointerException.
		if(isXE){
			setStatusBasedonStartDateXE(orchestration);
		}
		else{
			setStatusBasedonStartDateEE(orchestration);
		}
	}

	/**
	 * Uses the same day boundary and precedence as the XE variant, but a future start sets the
	 * disabled-until-start-date status, the disabled flag is set alongside every status, and
	 * provisioning dates are filled in afterwards.
	 */
	protected void setStatusBasedonStartDateEE(Orchestration orchestration){

		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 23);
		calendar.set(Calendar.MINUTE, 59);
		calendar.set(Calendar.SECOND, 59);
		calendar.set(Calendar.MILLISECOND, 999);
		Date todayEnd = calendar.getTime();
		Date startDate=null ;
		Date endDate =null;
		HashMap params = orchestration.getParameters();

		if(params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId())!=null) {
			startDate = (Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		}
		if(params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId())!=null) {
			endDate = (Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		}

		if( startDate !=null && startDate.after(todayEnd)){
			// if start date is in future then mark the status accordingly and then set the uer disabled info

			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId());
			orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(), UserManagerConstants.AttributeValues.USER_DISABLED.getId());

		}else if(endDate != null && endDate.before(todayEnd)){
			//if end date is in past then mark the status accordingly and then set the uer disabled info

			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId());
			orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(), UserManagerConstants.AttributeValues.USER_DISABLED.getId());


		} else {
			// Else set as active
			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId());
			orchestration.addParameter(UserManagerConstants.AttributeName.IS_USER_DISABLED.getId(), UserManagerConstants.AttributeValues.USER_NOT_DISABLED.getId());

		}
		setProvisioningDate(orchestration);
		setProvisionedDate(orchestration);
	}
	/**
	 * Defaults the provisioning date to the account start date when a start date is given and
	 * neither a provisioning nor a provisioned date is present. Each date is read by casting to
	 * Date.
	 */
	private void setProvisioningDate(Orchestration orchestration)
	{
		HashMap params = orchestration.getParameters();
		Date startDate=(Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		Date provisioningDate=(Date)params.get(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
		Date provisionedDate=(Date)params.get(UserManagerConstants.AttributeName.PROVISIONEDDATE.getId());
		if(startDate!=null && provisioningDate==null && provisionedDate==null)
		{
			orchestration.addParameter(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId(), startDate);
		}
	}
	/**
	 * Sets the provisioned date to now, and the policy-update attribute to null, in two exclusive
	 * cases: a provisioning date already past with no provisioned or deprovisioned date, or none
	 * of start, provisioning and provisioned dates present. Example: provisioning yesterday and
	 * nothing else set gives provisioned = now. The second case ignores the deprovisioned date.
	 */
	private void setProvisionedDate(Orchestration orchestration)
	{
		HashMap params = orchestration.getParameters();
		Date startDate=(Date)params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		Date provisioningDate=(Date)params.get(UserManagerConstants.AttributeName.PROVISIONINGDATE.getId());
		Date provisionedDate=(Date)params.get(UserManagerConstants.AttributeName.PROVISIONEDDATE.getId());
		Date deprovisionedDate=(Date)params.get(UserManagerConstants.AttributeName.DEPROVISIONEDDATE.getId());

		Calendar calendar = Calendar.getInstance();
		Date now = calendar.getTime();
		if(provisioningDate!=null && provisioningDate.before(now) && provisionedDate==null && deprovisionedDate==null)
		{
			orchestration.addParameter(UserManagerConstants.AttributeName.PROVISIONEDDATE.getId(),now);
			orchestration.addParameter(UserManagerConstants.AttributeName.USR_POLICY_UPDATE.getId(), null);
		}
		if(startDate==null && provisioningDate==null && provisionedDate==null)
		{
			orchestration.addParameter(UserManagerConstants.AttributeName.PROVISIONEDDATE.getId(),now);
			orchestration.addParameter(UserManagerConstants.AttributeName.USR_POLICY_UPDATE.getId(), null);
		}

	}

    
}
