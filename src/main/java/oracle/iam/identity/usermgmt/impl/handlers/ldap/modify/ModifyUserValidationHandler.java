package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import com.thortech.xl.crypto.tcCryptoException;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.UserSearch;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserValidationHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.IMultiValueDeltaData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Validation for user modify events, single and bulk, including manager hierarchy and change
 * detection.
 */
public class ModifyUserValidationHandler extends UserValidationHandler {

    private static final Constants.Entity ENTITY_TYPE_USER = Constants.Entity.USER;

    @Override
    public void validate(long processid, 
                         long eventid, 
                         Orchestration orchestration) throws ValidationException, 
                                                             ValidationFailedException {

        //Print method param
        Log.LOGGER.entering(this.getClass().getName(), "Inside Modify User Validatation", new Object[] { processid,
                                                                          eventid });

        
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityType = target.getType();
        String entityId = target.getEntityId();        
        validate(operation, entityType, entityId, orchestration, contextParams);

        // Status is derived from the start date only after validation passes; a failed validation
        // throws before this line.
        setStatusBasedonStartDate(orchestration, true);
       
      //Print orchestration obj
        Utils.logOrchestration(orchestration, "ModifyUserValidationHandler");
        
        Log.LOGGER.exiting(this.getClass().getName(), "Outside Modify User Validatation");
    }

    @Override
    public void validate(long processId, 
                         long eventId, 
                         BulkOrchestration orchestration) throws ValidationException, 
                                                                 ValidationFailedException {

        //Print method param
        Log.LOGGER.entering(this.getClass().getName(), "Inside Bulk Modify User validation", new Object[] { processId,
                                                                                      eventId });
        String operation = orchestration.getOperation();
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
        String[] entityIds = target.getAllEntityId();
      
        // Bulk validation only applies to MODIFY; other operations pass without checks.
        if (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) {
            List<String> bulkUpdatableAttrNames = null;
            try {
                bulkUpdatableAttrNames = getBulkUpdatableAttrs();
            } catch (ConfigManagerException e) {
                throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));                
            }
            // An empty list of bulk-updatable attributes rejects every bulk modify, even one that
            // changes nothing.
            if (bulkUpdatableAttrNames.size() == 0) {
                throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050053"));
            } 
            
            for (int i = 0; i < entityIds.length; i++) {
                // Every key in each entity's parameter set must be bulk-updatable; the arrays are
                // indexed together, so bulkParams must be at least as long as entityIds.
                if (!bulkUpdatableAttrNames.containsAll(bulkParams[i].keySet())) {
                    throw new ValidationFailedException(LRB.DEFAULT.getString("IAM-3050052"));
                }
            }
            
            validate(operation, entityType, entityIds, orchestration);
            
            Log.LOGGER.exiting(this.getClass().getName(), 
                                      "Outside Bulk Modify User validation");
        }

          
    }
    
    @Override
    protected Set<String> validate(String entityType, 
                                   String entityId, 
                                   HashMap<String, Serializable> contextParams, 
                                   boolean isBulk) throws ValidationFailedException {
        
        return performModifyUserCommonValidations(entityType, entityId, contextParams, isBulk);
   
    }
    
    //validate Manager
    public void validateManager(String managerKey, String userKey,  boolean canBeSameAsUser) 
  		    throws ValidationFailedException {
    	
    	/*
    	 * Check against user's User Key
    	 */
    	if(userKey.equalsIgnoreCase(managerKey)){
    		// A user named as their own manager gets IAM-3050194 on the first call; when the
    		// recursion finds the user again higher up the chain, canBeSameAsUser is false and the
    		// cycle gives IAM-3050055.
    		if(canBeSameAsUser){
    			throw UserManagerUtils.createValidationFailedException("IAM-3050194");
    		}else{
                throw UserManagerUtils.createValidationFailedException("IAM-3050055");
    		}
        }
    	
        Set<String> retAttrs = new HashSet<String>();
        retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
   		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
   		
        try{
        	// Walks up the manager chain one level per recursion; a chain that loops without
        	// passing through userKey would never end.
        	Entity user = UserMgrUtil.findEntity(managerKey, retAttrs);
        	//Check loop in hierarchy
            if(user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId())!=null){
            	String searchVal = String.valueOf(user.getAttribute(UserManagerConstants.AttributeName.MANAGER_KEY.getId()));
            	Entity manager = UserMgrUtil.findEntity(searchVal, retAttrs);
            	validateManager(manager.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()).toString(), 
            			                 userKey, false);
            }
        }catch(ValidationFailedException e){
        	// Validation failures from deeper levels are rethrown unchanged, so they are not
        	// rewrapped as IAM-3050110.
        	throw e;
        }catch(Exception e){
            throw UserManagerUtils.createValidationFailedException((e.getCause() == null ? e : e.getCause()), 
            		                                        "IAM-3050110");
        }
    }
    
    
    /*
     * Checks for the attributes that have the same values as the user had before.
     * return the set of attribute STRING for which this check is valid. 
     * 
     * Will be used to validate "User Modify" orchestrations. ("User UnModify" will not be allowed at all). 
     * So the logic will go like this: 
     * for all AttrName-AttrValue pairs in orchestration for modify user, if (checkAttrModifiedOrNot contains the AttrName)
     *  ===> That specific attribute will never trigger validations to be called on it. 
     *  
     *  */
    
    public Set<String> checkAttrModifiedOrNot(Entity user, Map<String, Object> attrMap ){
    	Set<String> notModifiedAttrSet = new HashSet<String>();
    	
    	for(Map.Entry<String, Object> entry : attrMap.entrySet()){
    		String attrName = entry.getKey().toString();
    		Object attrNewValue = entry.getValue();
    		Object attrOldValue  = user.getAttribute(attrName);
            /*
             * The below check is for case when attribute is having Multi*Attr or Muilti*Entries. In CGOT
             * the Muil*Attr or Multi* entry will be treated as attribute so the attrOld value 
             * will have a single object but the attrNew value will always be an instanceOf IMultiValueData
             * and its getAttribute will return the instanceOf MultiValueSet which cant be of any use in this 
             * comparison. 
             * So if attrNew is instanceOf IMultiValueData and attrOld is not then I am creating new IMultiValueData and adding
             * single value to that set so that we can compare the Set of new value against the set of old 
             * value
             */
            if((attrNewValue instanceof IMultiValueData) && !(attrOldValue instanceof IMultiValueData)){
                // Wraps a single old value in a one-item set so it can be compared with a new
                // multi-value set; a null old value becomes an empty set.
                IMultiValueData oldValues = new MultiValueSet(1);
                if(attrOldValue != null)
                    oldValues.add(attrOldValue);
                attrOldValue = oldValues;
            }
      
    		// A new null value against an existing old value counts as modified and is left out of
    		// the set.
    		if(attrNewValue == null && attrOldValue == null){
    			notModifiedAttrSet.add(attrName);
    		}else if(attrNewValue != null){
    		
    		//Set contains the attr value to be modified. Now check if the attr value is 
    		//same to that present in the source IDV. if yes then don't call the validations.
    		if(attrNewValue.equals(attrOldValue))
    			notModifiedAttrSet.add(attrName);
    		}
    	}
    	
    	return notModifiedAttrSet;
    }

	@Override
	protected Object processMVAAttributes(Map<String, AttributeDefinition> allAttrDefs, 
			                              Entity user, 
			                              String name, 
			                              Object value, 
			                              boolean isBulk) throws tcCryptoException {
		AttributeDefinition attributeDefinition = allAttrDefs.get(name);
		// Only multi-valued attributes with a non-null value are merged with the user's existing
		// values; others come back unchanged.
		if(attributeDefinition != null  &&
				attributeDefinition.isMultiValued() && value != null) {
			/*
			 * We get the existing MVA values from the user instace (once and only once)
			 * and add them to this "value" while performaing ADD and REMOVE operations
			 * (if they have to be supported).
			 */
			value = Utils.processMVAAttribute(user , name , value , attributeDefinition);
			/*
			 * Support only REPLACE operation for MVAs.
			 */
			if(isBulk && value instanceof IMultiValueDeltaData )	{
				// In bulk mode, a multi-value change must be REPLACEALL; add or remove deltas are
				// rejected.
				if(!((IMultiValueDeltaData)value).getMode().equals(IMultiValueDeltaData.Operation.REPLACEALL)){
					Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
							"validation error", "IAM-3056157", new Object[] {name});
					throw UserManagerUtils.createValidationFailedException("IAM-3056157", new Object[]{name});
				}
			}
		}
		return value;
	}
	
	@Override
	protected Set<String> getReturnUserAttributes() {
		// Attributes fetched for the existing user during validation; the tenant name is added
		// only in multi-tenant mode.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(UserManagerConstants.AttributeName.STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
		retAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.EMAIL.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_STATUS.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
		retAttrs.add(UserManagerConstants.AttributeName.ACCOUNT_END_DATE.getId());
		retAttrs.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
		retAttrs.add(UserManagerConstants.AttributeName.COMMONNAME.getId());

        if (Utils.isMTFriendly()) {
            retAttrs.add(UserManagerConstants.AttributeName.TENANT_NAME.getId());
        }
		
		retAttrs.add(UserManagerConstants.AttributeName.CHANGE_PWD_AT_NEXT_LOGON.getId());
		return retAttrs;
	}
	
	@Override
	protected void isNewUserLoginValid (String dbUserLoginVal, String userId, UserSearch search) throws ValidationFailedException, Exception {

        // Any existing user with the new login is rejected, and reserved logins are refused after
        // that.
        if (search.isUserExist(userId)) {

        	Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                    "validatoion error", "IAM-3050007", new Object[] {UserManagerConstants.AttributeName.USER_LOGIN.getId(),  dbUserLoginVal});
            throw UserManagerUtils.createValidationFailedException("IAM-3050007",  
            		                        new Object[] {UserManagerConstants.AttributeName.USER_LOGIN.getId(), 
            		                                                    userId});
        }
        validateUserLoginReservation(userId.toString());
            }
	
	@Override
	protected void validateOOTBUserModification(String entityId,
			                                    String userId, 
			                                    HashMap<String, Object> params) {
		
	}
	
	@Override
	protected void setStatusBasedonStartDateXE(Orchestration orchestration) {
		//Check here for status before modification 
        Calendar calendar = Calendar.getInstance();
        // Same end-of-day cutoff as the pre-process handler, but a future start date here sets
        // plain DISABLED rather than disabled-until-start-date.
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        Date todayEnd = calendar.getTime();
      	        
        Date start_date = (Date) orchestration.getParameters().get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
        
        if (start_date != null) {
   			if (start_date.after(todayEnd)) {
   				orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), 
   						UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId()));
	   		} else {
	   			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), 
	   					UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()));
	   		}
   		}
	}
        
}
