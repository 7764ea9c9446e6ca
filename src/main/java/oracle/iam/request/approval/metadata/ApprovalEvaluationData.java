package oracle.iam.request.approval.metadata;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.ApprovalServiceException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.impl.RequestEngine;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * This Class 'ApprovalEvaluationData' contains all the data required to evaluate an expression for approval routing or approval assignment
 */
public class ApprovalEvaluationData
{
    /**
     * Each map starts empty rather than null, so callers reading data that was never loaded get an
     * empty map instead of a NullPointerException.
     */
    private Map<String,Object> targetEntityNewData = new HashMap<String,Object>();
    private Map<String,Object> targetEntityExistingData = new HashMap<String,Object>();
    private Map<String,Object> beneficiaryData = new HashMap<String,Object>();
    private Map<String,String> resourceData = new HashMap<String,String>();
    private Map<String,Object> requesterData = new HashMap<String,Object>();
    /**
     * Stays null until one of the setRequest overloads runs; setRequesterData and
     * setBeneficiaryData dereference it and need it set first.
     */
    private Request request;
    //Catalog Data
    private Map<String,String> catalogMetaData = new HashMap<String,String>();
    //App Instance Data
    private Map<String,String> appInstanceData = new HashMap<String,String>();

    /**
     * Constructor for ApprovalEvaluationData class
     */
    public ApprovalEvaluationData()
    {
        super();
    }

    /**
     * Gets the request
     * @return Request
     */
    public Request getRequestData() throws ApprovalServiceException
    {
        return request;
    }

    /**
     * Sets the request
     * @param request request
     */
    public void setRequest(Request request)
    {
        this.request = request;
    }

    /**
     * Gets request details for the specified request key
     * @param reqkey request id
     */
    public void setRequest(long reqkey) throws ApprovalServiceException
    {
        try 
        {
            // Replaces any request set earlier. On failure the field keeps its previous value,
            // because the exception is rethrown before assignment.
            request = RequestRepository.getInstance().getRequest(reqkey);
        } 
        catch(RequestServiceException rsex)
        {
            Serializable[] params = { "request", "Request Level" };
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050507", params);
            // The repository failure is kept as the cause, so callers see an
            // ApprovalServiceException and the original stack trace.
            throw new ApprovalServiceException("IAM-2050507", LRB.DEFAULT.getString("IAM-2050507", params),params, rsex);
        }
    }

    /**
     * Gets data of the user who has initiated the request
     */
    public void setRequesterData() throws ApprovalServiceException
    {
        // Requires setRequest to have run first; with a null request this line throws
        // NullPointerException.
        String requesterkey = request.getRequesterKey();
        if(requesterkey != null)
        {
            // This replaces the whole map, so anything put in requesterData earlier is discarded.
            requesterData = getUserAttributes(requesterkey);
        }
        else
        {
            try
            {
                // With no requester key, requester data is built from the attributes submitted in
                // the first target entity of the request rather than looked up by key.
                RequestLogger.LOGGER.log(Level.INFO, "There exists no requester key in request. Loading requester data as Self-Register User...");
                RequestService reqservice = Platform.getService(RequestService.class);
                RequestModel model = reqservice.getModel(request.getRequestModelName());
                model.getEntityType();
                // Only the first target entity is read; a request with no target entities throws
                // IndexOutOfBoundsException here.
                RequestDataSet ds = reqservice.getRequestDataSet(request.getTargetEntities().get(0));
                RequestEngine reqengine = RequestEngine.getfeatureEngine();
                
                Iterator<RequestEntityAttribute> reqentityattriter = request.getTargetEntities().get(0).getEntityData().iterator();
                while(reqentityattriter.hasNext())
                {
                    RequestEntityAttribute curreqentityattr = reqentityattriter.next();
                    AttributeReference attrref = reqengine.getAttributeReference(curreqentityattr.getName(), ds);
                    // Attributes the data set does not describe are dropped without any log.
                    if(attrref != null)
                    {
                        List<AttributeReference> child = attrref.getAttributeReference();
                        // A null flag counts as false, so an attribute is only excluded when the
                        // flag is explicitly true.
                        boolean ismls = attrref.isMls() == null ? false : attrref.isMls().booleanValue();
                        boolean ismasked = attrref.isMasked() == null ? false : attrref.isMasked().booleanValue();
                        boolean issystemtype = attrref.isSystemType() == null ? false : attrref.isSystemType().booleanValue();
                        boolean isMultiValued = attrref.isMultiValued();

                        //We would be interested in including only non multivalued, non masked, non ML, non system attributes for use in Rule Evaluation
                        if(child.size() > 0 || ismasked || ismls || issystemtype || isMultiValued)
                        {
                            // Attributes with child references are also skipped, so only flat
                            // single values reach the map.
                            continue;
                        }
                        requesterData.put(curreqentityattr.getName(), curreqentityattr.getValue());
                    }
                }
            }
            catch(RequestServiceException rsex)
            {
                Serializable[] params = { "request model", "Operation Level" };
                // A model or data set lookup failure is only logged, so evaluation continues with
                // whatever requester data was gathered before the failure.
                RequestLogger.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2050507", params), rsex);
            }
        }
    }

    /**
     * Sets the target entity new data based on the specified request beneficiary entity details
     * @param entity beneficiary entity details
     * @param reqdataset request data set
     */
    public void setTargetEntityNewData(RequestBeneficiaryEntity entity, RequestDataSet reqdataset) throws ApprovalServiceException
    {
        RequestEngine reqengine = RequestEngine.getfeatureEngine();
        // Entries are added to the existing map, so calling this for several entities merges them,
        // and a later entity overwrites a value under the same key.
        Iterator<RequestBeneficiaryEntityAttribute> reqentityattriter = entity.getEntityData().iterator();
        while(reqentityattriter.hasNext())
        {
            RequestBeneficiaryEntityAttribute curreqentityattr = reqentityattriter.next();
            AttributeReference attrref = reqengine.getAttributeReference(curreqentityattr.getName(), reqdataset);
            if(attrref != null)
            {
                List<AttributeReference> child = attrref.getAttributeReference();
                boolean ismls = attrref.isMls() == null ? false : attrref.isMls().booleanValue();
                boolean ismasked = attrref.isMasked() == null ? false : attrref.isMasked().booleanValue();
                boolean issystemtype = attrref.isSystemType() == null ? false : attrref.isSystemType().booleanValue();
                // getType is not null-checked, so an attribute reference with no type throws
                // NullPointerException.
                boolean isClobType = attrref.getType().equalsIgnoreCase("clob");

                //We would be interested in including only non clob, non masked, non ML, non system attributes for use in Rule Evaluation
                if(child.size() > 0 || ismasked || ismls || issystemtype || isClobType)
                {
                    continue;
                }
                
                // The key is the data set attribute reference, not the submitted name, so rules
                // address values by their reference name.
                targetEntityNewData.put(attrref.getAttrRef(), curreqentityattr.getValue());
            }
        }
    }

    /**
     * Sets the target entity new data based on the specified request entity details
     * @param entity request entity details
     * @param reqdataset request data set
     */
    public void setTargetEntityNewData(RequestEntity entity, RequestDataSet reqdataset) throws ApprovalServiceException
    {
        RequestEngine reqengine = RequestEngine.getfeatureEngine();
        Iterator<RequestEntityAttribute> reqentityattriter = entity.getEntityData().iterator();
        while(reqentityattriter.hasNext())
        {
            RequestEntityAttribute curreqentityattr = reqentityattriter.next();
            AttributeReference attrref = reqengine.getAttributeReference(curreqentityattr.getName(), reqdataset);
            if(attrref != null)
            {
                List<AttributeReference> child = attrref.getAttributeReference();
                boolean ismls = attrref.isMls() == null ? false : attrref.isMls().booleanValue();
                boolean ismasked = attrref.isMasked() == null ? false : attrref.isMasked().booleanValue();
                boolean issystemtype = attrref.isSystemType() == null ? false : attrref.isSystemType().booleanValue();
                // Unlike the beneficiary-entity overload, this one filters multi-valued attributes
                // instead of clob attributes.
                boolean isMultiValued = attrref.isMultiValued();

                //We would be interested in including only non multivalued, non masked, non ML, non system attributes for use in Rule Evaluation
                if(child.size() > 0 || ismasked || ismls || issystemtype || isMultiValued)
                {
                    continue;
                }
                
                targetEntityNewData.put(attrref.getAttrRef(), curreqentityattr.getValue());
            }
        }
    }

    /**
     * Sets the target entity existing data based on the specified Map of User data. 
     * @param entityexistingdata map of entity details
     */
    public void setTargetEntityExistingData(Map<String,Object> entityexistingdata) throws ApprovalServiceException
    {
        // The caller's map is stored as given rather than copied, so later changes to it show
        // through here.
        targetEntityExistingData = entityexistingdata;
    }

    /**
     * Sets the beneficiary data from the request, if available
     */
    public void setBeneficiaryData() throws ApprovalServiceException
    {
        // Only the first beneficiary is read; an empty beneficiary list throws
        // IndexOutOfBoundsException.
        String beneficiarykey = request.getBeneficiaries().get(0).getBeneficiaryKey();
        if(beneficiarykey != null)
        {
            beneficiaryData = getUserAttributes(beneficiarykey);
        }
        else
        {
            // With no key, beneficiaryData keeps its earlier contents, which is an empty map
            // unless it was set before.
            RequestLogger.LOGGER.log(Level.INFO, "There exists no beneficiary key in request. Skipping beneficiary data search...");
        }
    }

    /**
     * Gets the User Attributes from the entity manager for the specified user
     * @param  userKey Key of the user whose attributes are to be found
     * @return HashMap containing the single valued user attributes and the user's role keys
     */
    public Map<String,Object> getUserAttributes(String userKey) throws ApprovalServiceException
    {
        EntityManager em = Platform.getService(EntityManager.class);
        Map<String,Object> userAttributes = new HashMap<String,Object>();
        try
        {
            EntityDefinition userEntityDefinition = em.getEntityDefinition("User");
            // Every attribute the User definition declares is fetched in one lookup, then
            // multi-valued ones are filtered out below.
            Set<String> retAttributes = userEntityDefinition.getAttributeNames();
            Entity userEntity = em.findEntity("User", userKey, retAttributes);
            for(String retAttribute : retAttributes)
            {
                //Only Single Valued Attributes would be included here.
                if(!(userEntityDefinition.getAttributeDefinition(retAttribute).isMultiValued()))
                {
                    userAttributes.put(retAttribute, userEntity.getAttribute(retAttribute));
                }
            }
            
            RoleManager roleManager= Platform.getService(RoleManager.class);
            // The second argument is passed as true; the resulting role keys are stored as a list
            // under ROLE_KEY.
            List<Role> roles = roleManager.getUserMemberships(userKey, true);
            List<String> roleKeys = new ArrayList<String>();
            // A null membership list still yields an empty list under ROLE_KEY, so rules can
            // always read that key.
            if(roles != null)
            {
                for(Role role : roles)
                {
                    String roleKey =(String) role.getAttributes().get(RoleManagerConstants.ROLE_KEY);
                    roleKeys.add(roleKey);
                }
            }
            // ROLE_KEY shares the map with user attribute names; a user attribute with the same
            // name would be overwritten.
            userAttributes.put(RoleManagerConstants.ROLE_KEY, roleKeys);
        }
        catch(Exception e)
        {
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050514", userKey);
            RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050050", e);
            // Any failure, including unchecked ones, is wrapped with the user key so the caller
            // knows which user could not be loaded.
            throw new ApprovalServiceException("IAM-2050514", LRB.DEFAULT.getString("IAM-2050514", new Object[]{userKey}),new Serializable[]{ userKey }, e);
        }
        return userAttributes;
    }

    /**
     * Gets the name of the resource for which this approval is being invoked
     * @return Name of the resource for which this approval is being invoked
     */
    public String getResourceName() throws ApprovalServiceException
    {
        // The resource name is the subtype of the first target entity of the first beneficiary,
        // and may be null.
        return getEntitySubtype();
    }

    /**
     * Gets Resource specific data. 
     * @return Map containing Key-Value pairs of Resource specific Data
     */
    public Map<String,String> getResourceData()
    {
        return resourceData;
    }

    /**
     * Sets Resource specific data. 
     * @param resourceData Map containing Key-Value pairs of Resource specific Data
     */
    public void setResourceData(Map<String,String> resourceData)
    {
        // Stored by reference without copying; a null argument makes getResourceData return null.
        this.resourceData = resourceData;
    }

    /**
     * Gets App Instance specific data. 
     * @return Map containing Key-Value pairs of AppInstance specific Data
     */
    public Map<String,String> getAppInstanceData()
    {
        return appInstanceData;
    }
    
    /**
     * This method returns the subtype for which this request is being initiated
     * @return String containing the subtype
     */
    public String getEntitySubtype()
    {
        String entitySubType = null;
        if (request != null)
        {
            List<Beneficiary> beneficiarylist = request.getBeneficiaries();
            if (beneficiarylist != null)
            {
                // Null lists are guarded, but an empty list still throws IndexOutOfBoundsException
                // at get(0).
                Beneficiary beneficiary = beneficiarylist.get(0);
                if (beneficiary != null)
                {
                    List<RequestBeneficiaryEntity> entitylist = beneficiary.getTargetEntities();
                    if (entitylist != null)
                    {
                        RequestBeneficiaryEntity entity = entitylist.get(0);
                        if (entity != null)
                        {
                            entitySubType = entity.getEntitySubType();
                        }
                    }
                }
            }
        }
        // Null when the request, the first beneficiary, or its first target entity is missing.
        return entitySubType;
    }

    /**
     * This method returns the catalog meta data.
     * @return Map containing Key-Value pairs of Catalog specific Data
     */
    public Map<String,String> getCatalogMetaData()
    {
        return catalogMetaData;
    }
}
