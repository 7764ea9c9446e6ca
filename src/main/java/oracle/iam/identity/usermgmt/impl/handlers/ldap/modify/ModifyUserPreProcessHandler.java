/*
 * Prepares a user-modify orchestration before the change is applied. For a MODIFY operation, the
 * single-user execute does several things: it trims every incoming parameter, wraps MLS string
 * values in a map keyed "base", encrypts secret values, maps a Boolean user type to a user-type
 * name, adds a tenant-free login in multi-tenant mode, and sets the status from the account start
 * date. convertToManagerDN replaces a manager key that is not an LDAP name with that manager's
 * "LDAP DN". resolveActualValue then rewrites ContextAware, Boolean and Integer values in place.
 * The bulk execute runs only those last two steps, on the first target's parameters.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserPreProcessHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.InvalidDataFormatException;
import oracle.iam.platform.entitymgr.InvalidDataTypeException;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.UnknownAttributeException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

/**
 * Builds on UserPreProcessHandler, whose execute runs first in the single-user path and whose
 * encryptSecretValues is reused for each attribute.
 */
public class ModifyUserPreProcessHandler extends UserPreProcessHandler {

	// convert manager key to manager DN and store it
    @SuppressWarnings("rawtypes")
	private void convertToManagerDN(HashMap<String, Serializable> params)
                                                                         throws NoSuchEntityException,InvalidDataTypeException, 
                                                                                InvalidDataFormatException,UnknownAttributeException,
                                                                                oracle.iam.platform.entitymgr.UnsupportedOperationException, 
                                                                                ProviderException{
    	
    	// Does nothing when the map is null or holds no manager key; the key is read through
    	// toString, so any Serializable type is accepted.
    	if((params != null) && (params.get("usr_manager_key") != null)){    		
    		String managerKey = params.get("usr_manager_key").toString();
    		boolean isDN = false;

    		// if its DN then no need to convert to dn 
    		try {
    			// Parsing as an LdapName is the DN test: a value that parses, such as "cn=a,dc=b",
    			// is kept, while one that throws InvalidNameException is looked up as a user key.
    			new LdapName(managerKey);
    			isDN = true;
    		}catch (InvalidNameException ine) {
    			// not a DN
    			isDN = false;
    		}

    		if(!isDN) {
    			// convert to DN
    			Set<String> retAttr = new HashSet<String>();
    			retAttr.add("LDAP DN");

    			EntityManager mgr = Platform.getService(EntityManager.class);
    			// Fetches the manager as a "User" entity by that key, asking only for the "LDAP
    			// DN" attribute.
    			Entity userEntity = mgr.findEntity("User", managerKey, retAttr);

    			managerKey =  (String)userEntity.getAttribute("LDAP DN");
    			// If the manager has no DN, the original key stays in the map.
    			if(managerKey != null) {
    				params.put("usr_manager_key", managerKey);
    			}
    		}
    	}
    
    }
	
    @Override
    public EventResult execute(long processId, 
    						   long eventId, 
    						   Orchestration orchestration) {

        final String METHOD_NAME = "execute";
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        OrchestrationTarget target = orchestration.getTarget();
        String operation = orchestration.getOperation();
        String entityId = target.getEntityId();
        String tenantName = null;
        // Only MODIFY events are processed; any other operation just logs the orchestration and
        // returns an empty EventResult.
        if (operation.equals(UserManagerConstants.Operations.MODIFY.toString())) {
        	super.execute(processId, eventId, orchestration);
        	/*
        	 * Transform mls values.
        	 */
            Map<String, Object> params = new HashMap<String, Object>();
            // params is a local map of normalized values, and each one is also written back to the
            // orchestration so later handlers see the same value.
            if(contextParams != null) {
	            for (String name : contextParams.keySet()) {
	                Serializable value = contextParams.get(name);
	                // ContextAware wrappers are unwrapped first so the String and Map checks below
	                // see the plain value.
	                if (value instanceof ContextAware) {
	                    value = (Serializable) ((ContextAware)value).getObjectValue();
	                }
					if (value instanceof String){
	                value = ((String)value).trim();
	                }
	                /*
	                 * Check if its a Map and do trimming on value over there also.
	                 */
	                if (value instanceof Map){
	                	// Map values are edited in place: String entries are trimmed and blank
	                	// ones set to null, so {"en":" Ann ","fr":" "} becomes
	                	// {"en":"Ann","fr":null}; other entries are left alone.
	                	Map myVal = (Map) value;
	                	Set keyset = myVal.keySet();
	                	Iterator iterator = keyset.iterator();
	                	while (iterator.hasNext()){
	                		Object key = iterator.next();
	                		Object mlsVal = myVal.get(key);
	                		if ( mlsVal!=null && (mlsVal instanceof String) ){
	                		if (!"".equals(((String)mlsVal).trim())){
	                			myVal.put(key, ((String)mlsVal).trim());
	                		}else {
	                			myVal.put(key, null);
	                		}
	                		}
	                	}
	                	
	                }
	                params.put(name, value);
	                orchestration.addParameter(name, value);
	            }
            }
	        ConfigManagerInternal confMgr = Platform.getService(ConfigManagerInternal.class);
	        String attr = null;
	        try{
	            Map<String, AttributeDefinition> map = confMgr.getAttributes(Constants.Entity.USER);
	            Entity user = UserMgrUtil.findEntity(entityId, map.keySet());
	            
	            // In multi-tenant mode the tenant name is read from the stored user before the
	            // loop, because the login handling below needs it; toString requires the user to
	            // have a tenant name.
	            if (Utils.isMTFriendly()) {
	                tenantName = user.getAttribute(UserManagerConstants.AttributeName.TENANT_NAME.getId()).toString();
	            }
	            
	            // Only attributes passed in the request are handled; attr keeps the current name
	            // so the catch blocks can report it.
	            for(String attrName: map.keySet()){
	            	boolean isPresentInArgs = params.containsKey(attrName);
	                if(!isPresentInArgs) continue;
	                attr = attrName;
	                AttributeDefinition attrDef = map.get(attrName);
	                Object val = params.get(attrName);
	                // A non-empty plain String for an MLS or multi-represented attribute is
	                // wrapped as a one-entry map, so "Smith" becomes {"base":"Smith"} in both
	                // params and the orchestration.
	                if (  (attrDef.isMLS() || attrDef.isMultiRepresented() ) && 
	                        !UserMgrUtil.isAttrValueEmpty(val) && val instanceof String) {
	                    Map<String, Object> mlsMap = new HashMap<String, Object>(1);
	                    mlsMap.put("base", val);
	                    params.put(attrName, mlsMap);
	                    orchestration.addParameter(attrName, (Serializable) UserManagerUtils.getSerializable(mlsMap));
	                }
	                // Passes the original val, not the wrapped map, to encryptSecretValues. The
	                // manager-DN conversion and the value resolution that follow run inside this
	                // loop, once per matching attribute, on the orchestration's parameter map
	                // rather than on params.
	                this.encryptSecretValues(orchestration, params, attrName, attrDef, val);
	                
	                //convert manager DN
	                this.convertToManagerDN(contextParams);
	                
	                //to resolve the ContextAware attirbutes.
	                resolveActualValue(contextParams);
            	}
	        }catch(UserLookupException e){
	            // Each catch logs at SEVERE and rethrows an event failure with its own message
	            // code, passing the underlying cause when there is one; this code reports the
	            // attribute being handled.
	            Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050108",e);
	            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()),
	            		                                   METHOD_NAME, "IAM-3050108",new Object[] {attr});
	        }        	
	        catch (NoSuchUserException e) {
	        	// A missing user reports the user-key attribute name together with the target id.
	        	Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050109",e);
	            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()), 
	            		                                   METHOD_NAME, "IAM-3050109",new Object[] {UserManagerConstants.AttributeName.USER_KEY.getId(),entityId});
	        }  
	        catch(oracle.iam.configservice.exception.NoSuchEntityException e){
	            Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050005",e);
	            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()), 
	            		                                   METHOD_NAME, "IAM-3050005");
	        }catch(ConfigManagerException e){
	            Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050070",e);
	            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()), 
	            		                                   METHOD_NAME, "IAM-3050070",new Object[] {attr});
	        }catch(Exception e){
	            // Any other exception, such as one from the manager lookup in convertToManagerDN,
	            // maps to IAM-3050071 with no attribute name.
	            Log.LOGGER.logp(Level.SEVERE,this.getClass().getName(), "modifypreprocess", "IAM-3050071",e);
	            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()), 
	            		                                   METHOD_NAME, "IAM-3050071");
	        }
	
	        // A Boolean user type is turned into a name: true gives "End-User Administrator" and
	        // false gives "End-User".
	        if (params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) instanceof Boolean) {
	            Boolean designConsoleAccess = 
	                (Boolean) params.get(UserManagerConstants.AttributeName.USERTYPE.getId());
	            if (designConsoleAccess) {
	                params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                           UserManagerUtils.getSerializable("End-User Administrator"));
	                orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                                           UserManagerUtils.getSerializable("End-User Administrator"));
	            } else {
	                params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                           UserManagerUtils.getSerializable("End-User"));
	                orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                                           UserManagerUtils.getSerializable("End-User"));
	            }
	        } else {
	            // A user type passed explicitly as null defaults to "End-User"; when the key is
	            // absent, the type is left untouched.
	            if (params.containsKey(UserManagerConstants.AttributeName.USERTYPE.getId()) && 
	                params.get(UserManagerConstants.AttributeName.USERTYPE.getId()) == null) {
	                params.put(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                           UserManagerUtils.getSerializable("End-User"));
	                orchestration.addParameter(UserManagerConstants.AttributeName.USERTYPE.getId(), 
	                                           UserManagerUtils.getSerializable("End-User"));
	            }
	        }
	
	        // When multi-tenancy is on and the login is in the request, the result of
	        // Utils.generateNameWithoutPrefix(tenantName, login) is added as NON_MT_USER_LOGIN.
	        if (Utils.isMTFriendly() && contextParams.keySet().contains(UserManagerConstants.AttributeName.USER_LOGIN.getId())) {
	            String nonMTUserID = null;
	            // Uses the trimmed login from params, not the raw context value.
	            String userID = params.get(UserManagerConstants.AttributeName.USER_LOGIN.getId()).toString();
	            
                nonMTUserID = Utils.generateNameWithoutPrefix(tenantName, userID);
                
	            orchestration.addParameter(UserManagerConstants.AttributeName.NON_MT_USER_LOGIN.getId(), 
	                                       UserManagerUtils.getSerializable(nonMTUserID));
	        }
	        
        
	        //Check here for status before modification 
	        Calendar calendar = Calendar.getInstance();
	        // todayEnd is the last millisecond of the current day in the default time zone,
	        // 23:59:59.999.
	        calendar.set(Calendar.HOUR_OF_DAY, 23);
	        calendar.set(Calendar.MINUTE, 59);
	        calendar.set(Calendar.SECOND, 59);
	        calendar.set(Calendar.MILLISECOND, 999);
	        Date todayEnd = calendar.getTime();
	      	        
	        Date start_date = (Date) params.get(UserManagerConstants.AttributeName.ACCOUNT_START_DATE.getId());
	        
	        // Status is set only when a start date is passed, and the value must be a Date.
	        if (start_date != null) {
	   			// A start date after today, such as tomorrow at 00:00, sets the
	   			// disabled-until-start-date status; any date up to the end of today, past dates
	   			// included, sets active.
	   			if (start_date.after(todayEnd)) {
	   				orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_DISABLED_UNTIL_START_DATE.getId()));
		   		} else {
		   			orchestration.addParameter(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerUtils.getSerializable(UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId()));
		   		}
	   		}
	        
    }
        
    //Print orchestration obj
    Utils.logOrchestration(orchestration, "ModifyUserPreProcessHandler");
    
    // Returns an empty result; all output goes through the orchestration parameters.
    EventResult result = new EventResult();
    return result;

}
    @Override
    public BulkEventResult execute(long processId, 
                                   long eventId, 
                                   BulkOrchestration orchestration) {

        BulkEventResult bulkResult = new BulkEventResult();
        HashMap<String, Serializable>[] bulkParams = orchestration.getBulkParameters();
        OrchestrationTarget target = orchestration.getTarget();
        String entityType = target.getType();
        String[] entityIds = target.getAllEntityId();

        // Only the first target id and the first parameter map go to preprocess, so entityIds[0]
        // and bulkParams[0] must exist.
        preprocess(entityType, entityIds[0], bulkParams[0]);
        //Print orchestration obj
        Utils.logOrchestration(orchestration, "ModifyUserPreProcessHandler");
        return bulkResult;
    }

    /*
     * Invoked before modifying users in bulk: converts the manager key
     * to a DN and resolves the ContextAware attributes.
     *
     * */
    private void preprocess(String entityType, 
                            String entityID, 
                            HashMap<String, Serializable> contextParams) {
        // entityType and entityID are not used; the map is changed in place, with the manager key
        // converted before the values are resolved.
        try {
        	//convert to manager DN
        	this.convertToManagerDN(contextParams);
        	
        	//to resolve the ContextAware attirbutes.
            this.resolveActualValue(contextParams);
        } catch (Exception e) {
            // Any exception, including a failed manager lookup, is logged and rethrown as an event
            // failure with IAM-3050071.
            Log.LOGGER.logp(Level.SEVERE, this.getClass().getName(), 
                           "modifypreprocess", "IAM-3050071", e);
            throw UserManagerUtils.createEventFailedException((e.getCause() == null ? e : e.getCause()),
                                                        "preprocess", "IAM-3050071");
        }

    }

    /*
     * Resolve the ContextAware attirbutes.
     *
     * */

    private void resolveActualValue(HashMap<String, Serializable> params) {
        // Rewrites each value of the given map in place; a null map is ignored.
        if (params != null) {
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof ContextAware) {
                    value = ((ContextAware)value).getObjectValue();
                }          

                // Booleans become strings, so true is stored as "1" and false as "0".
                if (value instanceof Boolean) {                        
                    if ((Boolean)value) {
                        value = "1";
                    } else {
                        value = "0";   
                    }
                }
                
                // Integer values are passed on as Long
                if (value instanceof Integer) {
                    // An Integer such as 42 is replaced by the Long 42L.
                    value = Long.parseLong(value.toString());
                }
                // Every key is written back, even when its value is unchanged.
                params.put(key,(Serializable) value);
            }
        }
    }
}
