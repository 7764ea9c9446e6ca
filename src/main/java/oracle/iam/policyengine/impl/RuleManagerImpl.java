/*
 * Manages policy-engine rules: it creates, changes, enables, disables, locks, deletes and searches
 * them, and manages the return values stored under each rule. Most methods validate input through
 * Utils and then pass the entity to EntityTypeManagerHelper under the "Rule" type, with return
 * values kept as "ReturnValues" child entities. modify, enable and disable flush the
 * "RuleDefinition" cache category after writing. Internal services are fetched from Platform on
 * first use and held in static fields. replaceReturnValues compares the requested return values
 * with the stored ones, then applies deletes, inserts and per-value modifications in that order.
 */
package oracle.iam.policyengine.impl;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.vo.PolicyViolationCause;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.exception.EntityCreateException;
import oracle.iam.platform.entitymgr.exception.EntityDeleteException;
import oracle.iam.platform.entitymgr.exception.EntityLockException;
import oracle.iam.platform.entitymgr.exception.EntityLockedException;
import oracle.iam.platform.entitymgr.exception.EntityModifyException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.Relation;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.api.RuleManager;
import oracle.iam.policyengine.exception.EntityDisableException;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.resources.LRB;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.ReturnValue;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.RuleManagerResult;

public class RuleManagerImpl implements RuleManager
{
    /**
     * Passed as the class name when replaceReturnValues builds its RuleManagerException.
     */
    private static String CLASSNAME = RuleManagerImpl.class.getName();
    public static final Logger logger = SuperLogger.getLogger();
    private static PolicyTypeManagerInternal policyTypeManagerInternal = null;
    private static PolicyManagerInternal policyManagerInternal = null;
    private static RuleManagerInternal ruleManagerInternal = null;
    /**
     * Resource bundle that supplies the localized text for the IAM-109xxxx message keys used in
     * the exceptions and warnings below.
     */
    public static final LRB lrbInstance = new LRB();

    /**
     * Looks the service up from Platform on the first call and returns the cached reference after
     * that; the other two getters work the same way.
     */
    protected static PolicyTypeManagerInternal getPolicyTypeManagerInternal() {
        if (policyTypeManagerInternal == null) {
            policyTypeManagerInternal = Platform
                    .getService(PolicyTypeManagerInternal.class);
        }

        return policyTypeManagerInternal;
    }

    protected static PolicyManagerInternal getPolicyManagerInternal() {
        if (policyManagerInternal == null) {
            policyManagerInternal = Platform
                    .getService(PolicyManagerInternal.class);
        }

        return policyManagerInternal;
    }

    protected static RuleManagerInternal getRuleManagerInternal() {
        if (ruleManagerInternal == null) {
            ruleManagerInternal = Platform
                    .getService(RuleManagerInternal.class);
        }

        return ruleManagerInternal;
    }

    @Override
    public final RuleManagerResult create(Rule entity)
            throws ValidationFailedException, EntityAlreadyExistsException,
                   EntityCreateException, AccessDeniedException {

        // Validation runs before the condition is serialized, so the checks see the attributes as
        // the caller supplied them; only the serialized form reaches createEntity.
        Utils.validate(entity.getAttributes());
        Utils.validateRuleByPolicyType(entity);
        Utils.serializeCondition(entity.getAttributes());

        Rule rule = (Rule)EntityTypeManagerHelper.createEntity(entity);

        // The result carries the id assigned by the entity layer, not an id taken from the input
        // rule.
        return new RuleManagerResult(rule.getEntityId(), "COMPLETED");
    }

    @Override
    public RuleManagerResult modify(Rule entity)
            throws ValidationFailedException, EntityModifyException,
                   NoSuchEntityException, AccessDeniedException, EntityLockedException {

        // Uses the same validate, policy-type check and serialize sequence as create, so a rule
        // must pass the same checks when it is modified as when it is created.
        Utils.validate(entity.getAttributes());
        Utils.validateRuleByPolicyType(entity);
        Utils.serializeCondition(entity.getAttributes());

        Rule rule = (Rule)EntityTypeManagerHelper.modifyEntity(entity);
        Cache cache = Cache.getInstance();
        // Flushed only after modifyEntity returns, so a failed modification leaves the cached rule
        // definitions in place.
        cache.flushCategory("RuleDefinition");

        return new RuleManagerResult(rule.getEntityId(), "COMPLETED");
    }

    @Override
    public RuleManagerResult delete(String id)
            throws EntityDeleteException, NoSuchEntityException,
                   AccessDeniedException, ValidationFailedException, EntityLockedException {
        // Stays 0 when the rule is not an identity-audit rule or when the lookup below fails, and
        // in both cases deletion goes ahead.
        Long pvcsCnt = Long.valueOf(0L);
        Rule rule = null;
        try {
            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add(Rule.Attribute.NAME.attributeName);
            retAttrs.add(Rule.Attribute.TYPE_ID.attributeName);
            // Only the name and type id are fetched. A NoSuchEntityException here is not caught,
            // so deleting an unknown id fails before anything is unassigned.
            rule = getDetails(id, retAttrs);
            if (null != rule &&
                Utils.isIdentityAuditType(rule.getTypeId())) {
                SearchCriteria sc = new SearchCriteria(PolicyViolationCause.Attribute.RULE_ID.attributeName, id,
                                                       SearchCriteria.Operator.EQUAL);
                // Counts policy violation causes that refer to this rule id; any nonzero count
                // blocks deletion below.
                pvcsCnt = EntityTypeManagerHelper.countEntities("PolicyViolationCause", sc);
            }
        } catch (EntitySearchException e) {
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        } catch (oracle.iam.platform.entitymgr.UnsupportedOperationException e) {
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        }
        
        // Example: an identity-audit rule referenced by 3 violation causes gives pvcsCnt 3, so the
        // method throws IAM-1090300 before it unassigns any policy or deletes anything.
        if(pvcsCnt > 0){
            Object[] data = new String[]{id};
            String msg = lrbInstance.DEFAULT.getString("IAM-1090300", data);
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", msg);
            throw new EntityDeleteException(msg, "IAM-1090300");
        }
        
        try {
            // Detaches the rule from every policy that uses it before deleting it. Each failure
            // listed below is logged and deletion continues, so a policy might stay assigned if
            // its unassignment fails.
            List<Policy> pols = getAssignedPolicies(id, null, null);
            if (null != pols) {
                for (Policy p : pols) {
                    getPolicyManagerInternal().unAssignRuleFromPolicy(p.getEntityId(), id);
                }
            }
        } catch (EntitySearchException e) {
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        }catch(EntityModifyException e){
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        }catch(RuleManagerException e){
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        }catch(PolicyManagerException e){
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());
        }
        
        try {
            String ruleName = null;
            if (rule != null) {
                // ruleName stays null if the detail lookup failed with a caught search exception,
                // and deleteEntity then receives null for the name.
                ruleName = rule.getName();
            }
            EntityTypeManagerHelper.deleteEntity("Rule", id, ruleName);
        } catch (EntityDeleteException e) {
            Object[] data = new String[]{id};
            String msg = lrbInstance.DEFAULT.getString("IAM-1090301", data);
            logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), "delete", e.getMessage());

            // The caller gets the generic IAM-1090301 message; the underlying exception's text is
            // only logged.
            throw new EntityDeleteException(msg, "IAM-1090301");
        }

        return new RuleManagerResult("COMPLETED");
    }

    @Override
    public Rule getDetails(String ruleId, Set<String> retAttrs)
            throws NoSuchEntityException, AccessDeniedException,
                   EntitySearchException, ValidationFailedException {

        // With no attributes requested, the entity layer is asked for "includeForeignAttributes"
        // in place of an empty set.
        if ((retAttrs == null) || (retAttrs.size() == 0)) {
            retAttrs = new HashSet<String>();
            retAttrs.add("includeForeignAttributes");
        }

        AbstractEntity abstractEntity = EntityTypeManagerHelper.getEntity(
            "Rule", ruleId, retAttrs);

        // The entity is post-processed by Utils before the cast, the same step used by enable,
        // disable and the return-value getters.
        Utils.procSpecialAttrs(abstractEntity);

        return (Rule)abstractEntity;
    }

    @Override
    public List<Rule> search(SearchCriteria sc, Set<String> retAttrs,
                             Map<String, Object> config) throws EntitySearchException,
                                                                AccessDeniedException,
                                                                NoSuchEntityException,
                                                                ValidationFailedException {
        // The calling user's id is read from the request context and is the subject of the access
        // check.
        String subjectId =
            (String)ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        // Searching needs the VIEW_SEARCH action on the RULE resource; a null result is treated as
        // a denial.
        AuthorizationResult res =
            Platform.getService(AuthorizationService.class).hasAccess(subjectId.toString(),
                PolicyConstants.Resources.RULE, null, PolicyConstants.RuleActions.VIEW_SEARCH);
        if ((res != null) && (res.isAllowed())) {
            // The criteria are narrowed from the authorization result before the internal search
            // runs, so results are limited by what that result allows for policy types.
            sc = Utils.addPolicyTypeAuthTypeToSearchCriteria(res, sc);
            return getRuleManagerInternal().search(sc, retAttrs, config);
        }

        // The denial message includes the subject id.
        Object[] errData = new String[]{subjectId};
        String msg = lrbInstance.DEFAULT.getString("IAM-1090006", errData);
        AccessDeniedException ex = new AccessDeniedException(msg, "IAM-1090006");
        throw ex;
    }

    @Override
    public List<Policy> getAssignedPolicies(String ruleId, Set<String> retAttrs,
                                            HashMap<String, Object> configParams)
            throws RuleManagerException, EntitySearchException,
                   AccessDeniedException, NoSuchEntityException,
                   ValidationFailedException {
        String method = "getAssignedPolicies";
        List<Policy> pList = new LinkedList<Policy>();
        // Follows the rule's "policies" relation; each relation's "policy" participant names one
        // assigned policy.
        List<Relation> relations =
            EntityTypeManagerHelper.getEntityRelations("Rule", ruleId,
                                                       "policies",
                                                       retAttrs, configParams);
        for (Relation r : relations) {
            Entity pEntity;
            Map<String, Entity> participants = r.getParticipants();
            pEntity = participants.get("policy");

            // Each policy is loaded separately with an empty attribute set, one lookup per
            // relation.
            Policy policy = (Policy)EntityTypeManagerHelper
                    .getEntity("Policy",
                               pEntity.getID(), Collections.emptySet());

            if (policy != null) {
                pList.add(policy);

            } else {
                // A relation whose policy cannot be loaded is logged with IAM-1090409 and skipped,
                // so the list can be shorter than the relation count. With no relations the list
                // is empty, never null.
                Object[] data = new String[]{ruleId};
                String msg = lrbInstance.DEFAULT.getString("IAM-1090409", data);
                logger.logp(Level.WARNING, RuleManagerImpl.class.getName(), method, msg);
            }
        }
        return pList;
    }

    @Override
    public final RuleManagerResult enable(String ruleId)
            throws ValidationFailedException, EntityDisableException,
                   NoSuchEntityException, AccessDeniedException,
                   EntitySearchException, EntityModifyException, EntityLockedException {

        // Loads the full stored rule so that modifyEntity writes back every attribute, with only
        // status changed.
        AbstractEntity abstractEntity =
            EntityTypeManagerHelper.getEntity("Rule", ruleId,
                                              Collections.emptySet());

        abstractEntity.setAttribute("status", "enabled");
        Utils.procSpecialAttrs(abstractEntity);
        // The condition is serialized again before the write, as in create and modify, since the
        // entity was just read and post-processed.
        Utils.serializeCondition(abstractEntity.getAttributes());

        AbstractEntity modEntity = EntityTypeManagerHelper.modifyEntity(abstractEntity);
        Cache cache = Cache.getInstance();
        // Same cache flush as modify, so an enabled rule is not served from earlier cached
        // definitions.
        cache.flushCategory("RuleDefinition");

        return new RuleManagerResult(modEntity.getEntityId(), "COMPLETED");
    }

    @Override
    public final RuleManagerResult disable(String ruleId)
            throws ValidationFailedException, EntityDisableException,
                   NoSuchEntityException, AccessDeniedException,
                   EntitySearchException, EntityModifyException, EntityLockedException {

        // Mirrors enable: the only difference is the "disabled" status value.
        AbstractEntity abstractEntity =
            EntityTypeManagerHelper.getEntity("Rule", ruleId,
                                              Collections.emptySet());

        abstractEntity.setAttribute("status", "disabled");
        Utils.procSpecialAttrs(abstractEntity);
        Utils.serializeCondition(abstractEntity.getAttributes());

        AbstractEntity modEntity = EntityTypeManagerHelper.modifyEntity(abstractEntity);
        Cache cache = Cache.getInstance();
        cache.flushCategory("RuleDefinition");

        return new RuleManagerResult(modEntity.getEntityId(), "COMPLETED");
    }

    @Override
    public final RuleManagerResult lock(String ruleId)
            throws ValidationFailedException, NoSuchEntityException,
                   AccessDeniedException, EntityLockException {

        // Delegates directly to the entity layer; the result carries no entity id.
        EntityTypeManagerHelper.lockEntity("Rule", ruleId);

        return new RuleManagerResult("COMPLETED");
    }

    @Override
    public RuleManagerResult unlock(String ruleId)
            throws ValidationFailedException, NoSuchEntityException,
                   AccessDeniedException, EntityLockException {

        // Counterpart of lock; the result again carries only the status.
        EntityTypeManagerHelper.unlockEntity("Rule", ruleId);

        return new RuleManagerResult("COMPLETED");
    }

    @Override
    public ReturnValue getReturnValue(String ruleId, String returnValueId,
                                      Set<String> retAttrs)
            throws NoSuchEntityException, EntitySearchException,
                   ValidationFailedException {

        // The return value is addressed as a "ReturnValues" child of the given rule.
        AbstractEntity abstractEntity =
            EntityTypeManagerHelper.getChildEntity("Rule", ruleId,
                                                   "ReturnValues", returnValueId,
                                                   retAttrs);
        Utils.procSpecialAttrs(abstractEntity);
        return (ReturnValue)abstractEntity;
    }

    @Override
    public List<ReturnValue> getReturnValues(String ruleId, SearchCriteria sc,
                                             Set<String> retAttrs,
                                             HashMap<String, Object> configParams)
            throws NoSuchEntityException, EntitySearchException,
                   ValidationFailedException {

        // Every returned value goes through the same post-processing as a single lookup. The list
        // is iterated directly, so this code assumes the helper returns a non-null list.
        List<ReturnValue> rvList = EntityTypeManagerHelper.getChildEntities("Rule", ruleId,
                                                                            "ReturnValues",
                                                                            sc, retAttrs, configParams);
        for (ReturnValue rv : rvList) {
            Utils.procSpecialAttrs(rv);
        }

        return rvList;
    }

    @Override
    public void addReturnValue(String ruleId, ReturnValue rv)
            throws NoSuchEntityException, EntityModifyException,
                   ValidationFailedException, EntityLockedException {

        // Checks the policy-type limit as an addition of one value before validating it; see
        // validateMultipleReturnValues.
        validateMultipleReturnValues(ruleId, "addReturnValue", 1);

        Utils.validate(rv.getAttributes());

        EntityTypeManagerHelper.addChildEntity("Rule", ruleId,
                                               "ReturnValues", rv);
    }

    @Override
    public void addReturnValues(String ruleId, Set<ReturnValue> rvs)
            throws NoSuchEntityException, EntityModifyException,
                   ValidationFailedException, EntityLockedException {

        // The whole set counts as one addition, so a single-valued policy type rejects any set of
        // two or more here, even for a rule with no existing values.
        validateMultipleReturnValues(ruleId, "addReturnValues", rvs.size());

        for (ReturnValue rv : rvs) {
            Utils.validate(rv.getAttributes());
        }

        // The set is copied into a list because the helper takes a list; the order follows the
        // set's iteration.
        EntityTypeManagerHelper.addChildEntities("Rule", ruleId,
                                                 "ReturnValues",
                                                 new LinkedList<ReturnValue>(rvs));
    }

    @Override
    public void modifyReturnValue(String returnValueId, ReturnValue rv)
            throws NoSuchEntityException, ValidationFailedException,
                   EntityModifyException, EntityLockedException {

        // Only attribute validation happens here; no policy-type count check applies to
        // modifications.
        Utils.validate(rv.getAttributes());

        EntityTypeManagerHelper.modifyChildEntity("Rule", returnValueId,
                                                  "ReturnValues", rv);
    }

    @Override
    public void modifyReturnValues(String ruleId, Set<ReturnValue> rvs)
            throws NoSuchEntityException, ValidationFailedException,
                   EntityModifyException, EntityLockedException {

        // Every value is validated before any is written, so one invalid value stops the whole
        // batch.
        for (ReturnValue rv : rvs) {
            Utils.validate(rv.getAttributes());
        }

        EntityTypeManagerHelper.modifyChildEntities("Rule", ruleId,
                                                    "ReturnValues",
                                                    new LinkedList<ReturnValue>(rvs));
    }

    @Override
    public void removeReturnValue(String ruleId, String returnValueId)
            throws NoSuchEntityException, EntityModifyException,
                   EntityLockedException {

        // Removes one child without checking the policy type; the batch version below does the
        // same.
        EntityTypeManagerHelper.deleteChildEntity("Rule", ruleId,
                                                  "ReturnValues", returnValueId);
    }

    @Override
    public void removeReturnValues(String ruleId, List<String> returnValueIds)
            throws NoSuchEntityException, EntityModifyException,
                   EntityLockedException {

        EntityTypeManagerHelper.deleteChildEntities("Rule", ruleId,
                                                    "ReturnValues", returnValueIds);
    }

    /**
     * Replaces a rule's return values with rvs by comparing attribute names, values, Groovy
     * expressions and ids with the stored values. A null rvs deletes every stored value. Any
     * failure becomes an IAM-1090415 RuleManagerException.
     */
    @Override
    public void replaceReturnValues(String ruleId, List<ReturnValue> rvs) throws RuleManagerException{
        String methodName = "replaceReturnValues";
        // Same attributeName criteria as the one validateMultipleReturnValues uses to list a
        // rule's existing return values.
        SearchCriteria sc = new SearchCriteria("attributeName", "*", SearchCriteria.Operator.EQUAL);
        try{
            List<ReturnValue> origVals = getReturnValues(ruleId, sc,null,null);
            if(origVals == null)
                origVals = new LinkedList<ReturnValue>();
            
            if(rvs == null)
                rvs = new LinkedList<ReturnValue>();
            
            // Both maps group return values by attribute name, because several values can share a
            // name when the policy type allows multiple return values.
            Map<String, List<ReturnValue>> origMap = new HashMap<String, List<ReturnValue>>();
            Map<String, List<ReturnValue>> rvsMap = new HashMap<String, List<ReturnValue>>();
            Set<ReturnValue> insertSet = new HashSet<ReturnValue>();
            List<String> deleteList = new LinkedList<String>();
            Set<ReturnValue> modSet = new HashSet<ReturnValue>();
            
            //Build orig map
            for (ReturnValue v : origVals) {
                List<ReturnValue> tmp;
                if(!origMap.containsKey(v.getAttributeName())){
                    tmp = new LinkedList<ReturnValue>();
                    tmp.add(v);
                    origMap.put(v.getAttributeName(), tmp);
                }else{
                    tmp = origMap.get(v.getAttributeName());
                    tmp.add(v);
                }
            }
            
            for(ReturnValue v : rvs){
                List<ReturnValue> tmp;
                if(!rvsMap.containsKey(v.getAttributeName())){
                    tmp = new LinkedList<ReturnValue>();
                    tmp.add(v);
                    rvsMap.put(v.getAttributeName(), tmp);
                }else{
                    tmp = rvsMap.get(v.getAttributeName());
                    tmp.add(v);
                }
                
                //This is an insert, no match
                if(!origMap.containsKey(v.getAttributeName())){
                    insertSet.add(v);
                }else{
                    tmp = origMap.get(v.getAttributeName());
                    getModsAdds(v, tmp, insertSet, modSet, ruleId);
                }
            }
            
            // Stored values whose attribute name is missing from the request are deleted outright;
            // the rest are kept only if getDeletes finds a matching new value.
            for(ReturnValue r : origVals){
                if(!rvsMap.containsKey(r.getAttributeName())){
                    deleteList.add(r.getEntityId());
                    continue;
                }
                
                List<ReturnValue> tmp = rvsMap.get(r.getAttributeName());
                getDeletes(r, tmp, deleteList);
            }
            //If we have anything in the deleteList, call remove...
            if(!deleteList.isEmpty())
                this.removeReturnValues(ruleId, deleteList);
            
            //If we have anything in the insertSet call add...
            if(!insertSet.isEmpty())
                this.addReturnValues(ruleId, insertSet);
            
            //If we have anything in the modSet call modify, we have to call modify
            //For each return value since this only handles one update at a time!
            if(!modSet.isEmpty()){
                // Example: stored A="x" with id 1 and requested A="y" without an id, on a
                // single-valued type. isModify is true, and getDeletes finds no match for "x", so
                // id 1 is deleted. The id-less entry then takes the add branch below.
                for(ReturnValue rv : modSet){
                    String rvid = rv.getEntityId();
                    if(rvid != null){
                        // A fresh object carries only the name, value and Groovy expression, so
                        // fields other than these three from the request are not sent to
                        // modifyReturnValue.
                        ReturnValue modRv = new ReturnValue();
                        modRv.setAttributeName(rv.getAttributeName());
                        modRv.setAttributeValue(rv.getAttributeValue());
                        modRv.setGroovyExpression(rv.getGroovyExpression());
                        this.modifyReturnValue(rvid, modRv);
                    }else{
                        // A modification without an id is added on its own, one set of one per
                        // call, so each addition gets its own count check.
                        Set<ReturnValue> vals = new HashSet<ReturnValue>();
                        vals.add(rv);
                        this.addReturnValues(ruleId, vals);
                    }
                }
            }
            
        }catch(Exception e){
            logger.log(Level.SEVERE, "Exception in replaceReturnValues", e);
            logger.warning("Exception in replaceReturnValues " + e.getMessage());
            String[] errData = new String[] { ruleId, e.getMessage()};
            throw Utils.getRuleManagerException(CLASSNAME, methodName, "IAM-1090415", errData);
        }
    }
    
    /**
     * Sorts one requested value into modSet or insertSet by scanning the stored values with the
     * same name. The first stored value that isModify accepts makes it a modification. A stored
     * value with an equal attribute value or an equal Groovy expression ends the scan with no
     * action, and no match at all makes it an insert.
     */
    private void getModsAdds(ReturnValue newRv, List<ReturnValue> origList,
                                   Set<ReturnValue> insertSet, Set<ReturnValue> modSet, String ruleId){
        ReturnValue rv = null;
        for(ReturnValue origRv : origList){
            if(isModify(newRv, origRv, ruleId)){
                modSet.add(newRv);
                return;
            }
            if(origRv.getAttributeValue() != null && origRv.getAttributeValue().equals(newRv.getAttributeValue())){
                rv = origRv;
                break;
            }
            if(origRv.getGroovyExpression() != null && origRv.getGroovyExpression().equals(newRv.getGroovyExpression())){
                rv = origRv;
                break;
            }
        }

        //No original value matches, so the new one is inserted
        if(rv == null){
            insertSet.add(newRv);
        }
    }
    
    /**
     * Takes the new return value and compares with the old return value and determines whether
     * to call modify.
     */
    private boolean isModify(ReturnValue rv, ReturnValue origRv, String ruleId){
        // Two tests must both pass. First, the values must match in identity: equal ids, or no id
        // on the new value with equal names on a type without multiple return values. Second, the
        // content must differ: different values, different expressions, or a switch between value
        // and expression. Example: stored A="x" and new A="x" fail the second test.
        boolean ret = false;
        if(((rv.getEntityId() == null && origRv.getAttributeName().equals(rv.getAttributeName())
             && !isMultipleReturnValues(ruleId, "isModify"))            
            ||
            (rv.getEntityId() != null && origRv.getEntityId() != null && rv.getEntityId().equals(origRv.getEntityId())))
                && (
                    (rv.getAttributeValue() != null && origRv.getAttributeValue() != null
                        && !rv.getAttributeValue().equals(origRv.getAttributeValue()))
                ||
                    (rv.getGroovyExpression() != null && origRv.getGroovyExpression() != null
                        && !rv.getGroovyExpression().equals(origRv.getGroovyExpression()))
                ||
                    (rv.getGroovyExpression() != null && origRv.getAttributeValue() != null)
                ||
                    (rv.getAttributeValue() != null && origRv.getGroovyExpression() != null)
                )){
           ret = true; 
        }
        return ret;
    }
    
    /**
     * Determines whether we need to delete
     */
    private void getDeletes(ReturnValue origRv, List<ReturnValue> rvList, List<String> deleteList){       
        // An original is kept if any requested value under its name has an equal attribute value,
        // an equal Groovy expression or the same non-null id; otherwise its id is scheduled for
        // deletion.
        ReturnValue rv = null;
        for(ReturnValue r : rvList){
            if((r.getAttributeValue() != null && r.getAttributeValue().equals(origRv.getAttributeValue()))
                || (r.getGroovyExpression() != null && r.getGroovyExpression().equals(origRv.getGroovyExpression()))
                || (r.getEntityId() != null && origRv.getEntityId() != null &&
                    r.getEntityId().equals(origRv.getEntityId()))){
                
                //A new value matches this original one, so it is kept
                rv = r;
                break;
            }
        }
        
        if(rv == null){
            deleteList.add(origRv.getEntityId());
        }        
    }

    /**
     * Enforces single-valued policy types: adding zero values always passes, adding one passes
     * only if the rule has no return values yet, and adding two or more always fails. Types that
     * allow multiple return attributes skip all checks.
     */
    private void validateMultipleReturnValues(String ruleId, String methodName,
            int returnValuesCount) throws NoSuchEntityException,
            ValidationFailedException {

        PolicyType type;

        try {
            type = Utils.getPolicyTypeByRuleId(ruleId, methodName);

            if (type.allowMultipleReturnAttributes()) {
                return;
            }

            List<ReturnValue> rvs;
            switch (returnValuesCount) {

            case 0:
                return;

            case 1:
                SearchCriteria sc = new SearchCriteria("attributeName", "*", SearchCriteria.Operator.EQUAL);
                rvs = this.getReturnValues(ruleId, sc, null, null);
                // When existing values are found, control falls through to default and reaches the
                // throw. Example: a rule with one stored value plus addReturnValue gives count 1
                // and one existing value, so it throws.
                if (rvs == null || rvs.size() == 0) {
                    return;
                }
                
            default:
                break;
            }

            throw new ValidationFailedException("PolicyType "
                    + type.getName() + " does not support multiple return values");

        } catch (AccessDeniedException e) {
            // Access and search failures during the check are both reported to callers as
            // validation failures.
            throw new ValidationFailedException(e);
        } catch (EntitySearchException e) {
            throw new ValidationFailedException(e);
        }
    }
    
    /**
     * Runs a policy-type lookup on each call, and isModify calls it for each comparison. An access
     * denial counts as false, which treats the type as single-valued.
     */
    private boolean isMultipleReturnValues(String ruleId, String methodName){
        PolicyType type;

        try {
            type = Utils.getPolicyTypeByRuleId(ruleId, methodName);
        } catch (AccessDeniedException e) {
            return false;
        }
        return type.allowMultipleReturnAttributes(); 
    }
}
