/*
 * Applies user-modify events to the LDAP-backed user store, for both single and bulk
 * orchestrations. Each execute variant reads the user's pre-modify DN from inter-event data under
 * "CURRENT_USER". It then calls modifyUser, which overlays the event parameters on the stored
 * attributes and sends them through the entity manager with an LDAPContainer control. A changed DN
 * is written back into the orchestration parameters by updateUserDN. Afterwards the latest
 * identity is stored in inter-event data, home-organization membership is reconciled, and user
 * caches are flushed; single failures become EventFailedException, while bulk failures are
 * collected per user.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.impl.OrgMgrUtil;
import oracle.iam.identity.resources.LRB;
import oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.usermgmt.impl.handlers.base.UserActionHandler;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.FailedResult;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedRecord;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.cache.Cache;

public class ModifyUserActionHandler extends UserActionHandler {

	/**
	 * Attribute-name lists passed to UserMgrUtil.getAttributeValuesFromInterEventData; they are
	 * filled once by the static initializers below and shared by every instance.
	 */
	static List<String> org_key_attr = new ArrayList<String>();
	static List<String> org_user_key_attrs= new ArrayList<String>();
	static List<String> user_dn_attr= new ArrayList<String>();
	
	static{
		org_key_attr.add(AttributeName.USER_ORGANIZATION.getId());
	}
	
	static{
		org_user_key_attrs.add(AttributeName.USER_ORGANIZATION.getId());
		org_user_key_attrs.add(AttributeName.USER_KEY.getId());
	}
	
	static{
		user_dn_attr.add("LDAP DN");
	}
	
	/**
	 * Invoked for direct/single user modify operations. All bulk operations will be
	 * directed to the other variation of this method.
	 * 
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 */
	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
		LOGGER.entering(this.getClass().getName(), "Inside Modify User LDAP event handler execute", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });

		EventResult eventRes = new EventResult();
		ContextAware retObj=null;
		Entity result = null;
		String entityID = orchestration.getTarget().getEntityId();
		HashMap<String,Object> attrValue = new HashMap<String,Object>();
		List<String> names = new ArrayList<String>();
		names.add("LDAP DN");
		
		// Pre-modify snapshot of the DN; comparing it with the DN returned by the modify call
		// shows whether the user entry was renamed or moved.
		attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, names, "CURRENT_USER");
		String oldDN = (String)attrValue.get("LDAP DN");
		
		try {
			// modifyUser returns null when no parameter survives its filtering; then the DN and
			// organization checks are skipped and retObj stays null.
			result = modifyUser(entityID, orchestration, orchestration.getParameters());
			
			if(result!=null)
			{
				String newDN = result.getAttribute("LDAP DN").toString();
				// Only a changed DN is pushed into the orchestration parameters, so later handlers
				// in the same orchestration see the entry's current DN.
				if(!oldDN.equals(newDN))
					updateUserDN(orchestration, entityID, newDN);
				
				retObj =  new ContextAwareString(result.getID());
				
				 // Organization and user key are read from the pre-modify snapshot, so
				 // oldStaticOrgKey is the organization before this change.
				 HashMap<String, Object> attValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, org_user_key_attrs, "CURRENT_USER");
				    String oldStaticOrgKey=null;
				    if (attValue.get(AttributeName.USER_ORGANIZATION.getId()) != null) {
				      oldStaticOrgKey=String.valueOf(attValue.get(AttributeName.USER_ORGANIZATION.getId()));
				    }
				    
				    String newStaticOrgKey=null; 
				    if (orchestration.getParameters().get(AttributeName.USER_ORGANIZATION.getId()) != null) {
				      newStaticOrgKey= String.valueOf(orchestration.getParameters().get(AttributeName.USER_ORGANIZATION.getId()));
				    }
				    
				    // Membership moves only when both keys are present and differ ignoring case:
				    // old "5" and new "7" move the home-org relation from 5 to 7, while a request
				    // without the organization parameter leaves membership untouched.
				    if ((newStaticOrgKey!=null) && (oldStaticOrgKey!=null) && (!newStaticOrgKey.equalsIgnoreCase(oldStaticOrgKey)))
				    {
				      OrgMgrUtil.changeHomeOrgRelationForUser(String.valueOf(attValue.get(AttributeName.USER_KEY.getId())), oldStaticOrgKey, newStaticOrgKey);
				      Cache cache = Cache.getInstance();
					  // The cache key is the prefix plus the user key, so only this user's cached
					  // membership is dropped and reloaded on next use.
					  cache.flushEntry("User_Organization_Membership." + String.valueOf(attValue.get((AttributeName.USER_KEY.getId()))));
				    }
			}
		} catch (Exception e) {
			if (e instanceof ProviderException) {
				ProviderException pe = (ProviderException) e;
				String providerErrorCode = pe.getErrorCode();
				// Provider error LDAPError-21 is reported as IAM-3050209 with the underlying cause
				// unwrapped; any other exception falls through to the generic IAM-3050162 handling
				// below.
				if (providerErrorCode != null && providerErrorCode.equalsIgnoreCase("LDAPError-21")) {
					LOGGER.log(Level.SEVERE, "IAM-3050209", e);
					String errorCode = "IAM-3050209";
					throw UserManagerUtils.createEventFailedException(((e.getCause() == null) ? e : e.getCause()),
							"execute", errorCode, new String[] { e.getMessage() });
				}
			}	
			LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3050162", e);
			eventRes.setFailureReason(e);
			// Without a message from the exception, a localized IAM-3050162 message naming the
			// entity id is used instead.
			if (e.getMessage() == null) {
				throw new EventFailedException(LRB.DEFAULT.getString("IAM-3050162",
						new Object[] { orchestration.getTarget().getEntityId() }), e);
			}
			throw new EventFailedException(e.getMessage(), e);
		}
		// Reached only on success, because every catch path above throws.
		UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		UserMgrUtil.flushUserCaches(orchestration);
		LOGGER.exiting(this.getClass().getName(), "Outside Modify LDAP User Event Handler execute");
		return retObj;
	}
	
	/**
	 * Invoked for bulk user modify operations.
	 * 
	 * @param processId
	 * @param eventId
	 * @param orchestration
	 */
	@SuppressWarnings("unchecked")
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		// Internal accumulator of successes and failures from the entity-manager package; the
		// kernel BulkResult built at the end is what the caller receives.
		oracle.iam.platform.entitymgr.vo.BulkResult ber =new oracle.iam.platform.entitymgr.vo.BulkResult();
		LOGGER.entering(this.getClass().getName(), "Inside Modify User LDAP event handler bulk execute", new Object[] { Long.valueOf(processId), Long.valueOf(eventId), orchestration });

		HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();
		HashMap<AbstractGenericOrchestration, EventResult> resultMap = new HashMap<AbstractGenericOrchestration, EventResult>();
		String[] entityIds = orchestration.getTarget().getAllEntityId();
		Entity result = null;
		ArrayList<String> eIDs = new ArrayList<String>();
		
		// Index i keeps entityIds, orchParamArray and the per-user inter-event data aligned; a
		// failure for one user is recorded and the loop continues with the next.
		for (int i = 0; i < entityIds.length; i++) {
			HashMap<String,Object> attrValue = new HashMap<String,Object>();
			
			attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, user_dn_attr, "CURRENT_USER",i);
			String oldDN = (String)attrValue.get("LDAP DN");
			
			try {
				result = modifyUser(entityIds[i], orchestration, orchParamArray[i]);
				
				if(result!=null)
				{
					String newDN = result.getAttribute("LDAP DN").toString();
					if(!oldDN.equals(newDN))
						updateUserDN(orchestration, entityIds[i], newDN);
				}
				eIDs.add(entityIds[i]);
				ber.addSuccess(entityIds[i]);
			}
			catch (ProviderException pe) {
				// Parameters are copied with ContextAware wrappers unwrapped, so the failed record
				// carries plain values.
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (orchParamArray[i] != null) {
					for (final String key : orchParamArray[i].keySet()) {
						Object value = orchParamArray[i].get(key);
						if (value instanceof ContextAware) {
							value = ((ContextAware) value).getObjectValue();
						}
						params.put(key, value);
					}
				}
				// The failure is rewrapped from the provider error and cause, and an EventResult
				// for a single-entity orchestration of this id is also built.
				ber.addFailed(entityIds[i], params, new ProviderException(pe.getError(),pe.getCause()));
				EventResult eResult = new EventResult();
				eResult.setFailureReason(pe);
				OrchestrationTarget target = orchestration.getTarget();
				target = new EntityOrchestration(target.getType(), entityIds[i]);
				resultMap.put(new Orchestration(orchestration.getOperation(), orchestration.isSync(), target), eResult);				
			}
			catch (Exception e) {
				HashMap<String, Object> params = new HashMap<String, Object>();
				if (orchParamArray[i] != null) {
					for (final String key : orchParamArray[i].keySet()) {
						Object value = orchParamArray[i].get(key);
						if (value instanceof ContextAware) {
							value = ((ContextAware) value).getObjectValue();
						}
						params.put(key, value);
					}
				}
				LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3050162", e);
				// Non-provider failures are logged and recorded with the original message and
				// cause.
				ber.addFailed(entityIds[i], params, new Exception(e.getMessage(),e.getCause()));
			}
		}//end for
		// The target is narrowed to the users that were modified without error, so the
		// latest-identity lookup below loads only those users.
		orchestration.getTarget().setAllEntityId(eIDs.toArray(new String [0]));
		Identity[] users = UserManagerUtils.addLatestIdentityToInterEventData(orchestration);
		
		// the old organization of the first user is used for all users
		Map<String,Object> attrValue = UserMgrUtil.getAttributeValuesFromInterEventData(orchestration, org_key_attr, "CURRENT_USER",0);
	    // Null when the first user's snapshot has no organization, which skips membership
	    // reconciliation for the whole batch.
	    String oldStaticOrgKey=attrValue.get(AttributeName.USER_ORGANIZATION.getId()) != null ? String.valueOf(attrValue.get(AttributeName.USER_ORGANIZATION.getId())) : null;
	 
	    if(oldStaticOrgKey!=null){
	      List<String> orgsToAdd = new ArrayList<String>();
	      List<String> orgsToRemove = new ArrayList<String>();
	      List<String> usersToAdd = new ArrayList<String>();
	      List<String> usersToRemove = new ArrayList<String>();
	      // Each user with a key and organization adds one pair (user, current org) to the add
	      // lists and two pairs, (user, old org) and (user, current org), to the remove lists; the
	      // lists stay aligned by index.
	      for (Identity user : users){
	        String userid = user.getAttribute(AttributeName.USER_KEY.getId()).toString();
	        String orgid = user.getAttribute(AttributeName.USER_ORGANIZATION.getId()).toString();
	        if (userid != null && orgid != null){
	          usersToAdd.add(userid);
	          orgsToAdd.add(orgid);
	          usersToRemove.add(userid);
	          usersToRemove.add(userid);
	          orgsToRemove.add(oldStaticOrgKey);
	          orgsToRemove.add(orgid);
	        }
	      }
	      try {

	        OrgMgrUtil.addAndRemoveOrgEntityRelation("User", orgsToAdd, orgsToRemove, usersToAdd, usersToRemove, false);
	        Cache cache = Cache.getInstance();
	        // The whole membership category is flushed because any user in the batch may have
	        // changed organization.
	        cache.flushCategory("User_Organization_Membership");
	      } catch (Exception e) {
	          // If the relation update fails, every original entity id is marked failed, using the
	          // first user's parameters as the recorded values.
	          LOGGER.logp(Level.SEVERE, this.getClass().getName(), "execute", "IAM-3010003", e);
		      HashMap<String, Object> params = new HashMap();
		      if (orchParamArray[0] != null) {
		        for (final String key : orchParamArray[0].keySet()) {
		          Object value = orchParamArray[0].get(key);
		          if (value instanceof ContextAware) value = ((ContextAware)value).getObjectValue();
		          params.put(key, value); 
		        } 
		       }
		
		        // Walks the original id array in reverse, so ids that already succeeded in the
		        // loop are also added as failed.
		        for (int i= entityIds.length - 1; i>=0; i--){
		          ber.addFailed(entityIds[i],params,new Exception(e.getMessage(),e.getCause()));
		        }
	       }
	    }
		UserMgrUtil.flushUserCaches(orchestration);
		LOGGER.exiting(this.getClass().getName(), "Outside Modify LDAP User Event Handler bulk execute");
		
	    FailedResult[] fr = ber.getFailed();
	    ber.getSuccessful();
	    ArrayList<String> ids = new ArrayList<String>();
		BulkResult retObj = new BulkResult();
		ArrayList<FailedRecord> failedOrchs = new ArrayList<FailedRecord>();
		
		// entityIds still holds every requested id, captured before the target was narrowed, so
		// the result lists all users; failures are reported separately as FailedRecord entries.
		for (String id : entityIds){
			ids.add(id);
		}
		// Converts the accumulated entity-manager failures into kernel FailedRecord objects for
		// the returned result.
		failedOrchs.addAll(UserMgrUtil.getFailedRecords(orchestration,fr));
		
		
		if (!failedOrchs.isEmpty()){
		 retObj.setFailedRecord(failedOrchs.toArray(new FailedRecord[0]));
		}
		
		if (ids != null){
			retObj.setResult(ids);
		}
			
		return retObj;
		
	}
	
	/**
	 * Modifies the user entity in identity system. New atttribute values are specified 
	 * in the orchestration as event parameters.
	 * 
	 * @param entityId - key of the user.
	 * @param orchestration
	 * @param orchParams
	 * @return
	 * @throws Exception
	 */
	public Entity modifyUser(String entityId, AbstractGenericOrchestration orchestration, HashMap<String, Serializable> orchParams) throws Exception {
		EntityManager mgr = Platform.getService(EntityManager.class);
		EntityDefinition eDef = mgr.getEntityDefinition("User");
		final ConfigManagerInternal configManager =
				 Platform.getService(ConfigManagerInternal.class);
		HashMap<String, Object> params = new HashMap<String, Object>();
		// Attributes loaded for the current user; this entity is what processMVAAttribute merges
		// multi-valued changes against.
		Set<String> retAttrs = new HashSet<String>();
		retAttrs.add(AttributeName.STATUS.getId());
		retAttrs.add(AttributeName.USER_LOGIN.getId());
		retAttrs.add(AttributeName.USER_KEY.getId());
		retAttrs.add(AttributeName.EMAIL.getId());
		retAttrs.add(AttributeName.ACCOUNT_STATUS.getId());
		retAttrs.add(AttributeName.ACCOUNT_END_DATE.getId());
		retAttrs.add(AttributeName.MANAGER_KEY.getId());
		retAttrs.add(AttributeName.COMMONNAME.getId());
		
		// The tenant name is fetched as well in multi-tenant-friendly mode.
		if (Utils.isMTFriendly()) {
			retAttrs.add(AttributeName.TENANT_NAME.getId());
		}
		Entity user = UserMgrUtil.findEntity(entityId, retAttrs);

		if (orchParams != null) {
			for (final String key : orchParams.keySet()) {
				Object value = orchParams.get(key);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				final AttributeDefinition attributeDefinition = configManager.getAttribute(Constants.Entity.USER, key);
				// A non-null value for a multi-valued attribute is merged with the user's current
				// values by processMVAAttribute before it is sent.
				if (null != attributeDefinition && attributeDefinition.isMultiValued() && null != value)
				{
					value = Utils.processMVAAttribute(user, key, value, attributeDefinition);
				}
				// The "FAOpData" key is never forwarded; Boolean values are stored as strings, so
				// true becomes "1" and false becomes "0".
				if (!"FAOpData".equals(key)) {
					if (value instanceof Boolean) {
						if (((Boolean)value).booleanValue()) {
							params.put(key, "1");
						} else {
							params.put(key, "0");
						}
					} else {
						params.put(key, value);
					}
				}
			}
		}

		Entity ldapEntity = null;
		// The full stored attribute set is read so that the LDAPContainer carries a complete view
		// of the user with the new values overlaid, while modifyEntity itself receives only the
		// changed params.
		Entity usrEntity = mgr.findEntity("User", entityId, eDef.getAttributeNames());
		HashMap<String, Object> usrAttrs = new HashMap<String, Object>();
		for (String attrName : eDef.getAttributeNames()) {
			usrAttrs.put(attrName, usrEntity.getAttribute(attrName));
		}
		// With no parameters to apply, no modify call is made and null is returned.
		if (false == params.isEmpty()) {
			usrAttrs.putAll(params);
			LDAPContainer container = new LDAPContainer(LDAPContainer.Type.USER, usrAttrs);
			HashMap<String, Object> controls = new HashMap<String, Object>();

			controls.put("container", container);
			ldapEntity = mgr.modifyEntity("User", entityId, params, controls);
		}

		return ldapEntity;
	}
	
	// updates the orchestration with latest DN
	private EventResult updateUserDN(AbstractGenericOrchestration orch, String entityId, String dn)
	{
		// Set the new DN in the parameter
		if (orch instanceof BulkOrchestration) {
			// For bulk orchestrations the DN goes into the parameter map of the slot whose id
			// matches, and the method returns at the first match.
			BulkOrchestration bulkOrch = (BulkOrchestration) orch;
			String[] ids = bulkOrch.getTarget().getAllEntityId();
			HashMap<String, Serializable>[] bulkParams = bulkOrch.getBulkParameters();
			for (int i = 0; i < ids.length; i++) {
				if (entityId.equals(ids[i])) {
					bulkParams[i].put("LDAP DN", dn);
					return new EventResult();
				}
			}
		}
		// Reached for single orchestrations, or for a bulk orchestration with no matching id,
		// where the shared parameter map receives the DN.
		HashMap<String, Serializable> orchParams = orch.getParameters();
		orchParams.put("LDAP DN", dn);
		
		return new EventResult();		
	}
}
