package oracle.iam.autoroles.impl.util;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import ognl.Ognl;
import ognl.OgnlException;

import oracle.iam.autoroles.vo.RoleChanges;
import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.cache.Cache;

/**
 * Builds auto-role rules from the database into OGNL expressions, evaluates them against a user
 * and works out which auto roles to grant and revoke. Parsed rules and the target-field map are
 * held in the shared cache under the keys below.
 */
public class RoleChangeEvaluationUtil {

    /*
     * Constants defined for key to maintain cache.
     */
    private static final String AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY = "$AutorolesEngine$.AutoRoleAssignmentRules";
    private static final String TARGET_FIELD_ATTRIBUTE_MAP_CACHE_KEY = "$AutorolesEngine$.TargetFieldAttributeMap";
  
 
    //constructor
    public RoleChangeEvaluationUtil(){
        super();
    }
    
    /*
     * Method to get role determination rules
     * Reads rules defined...parses them into OGNL expression...maintains them in cache
     */
    public Set<Rule> getRoleDeterminationRules(){                
        // The cache is read and filled without locking, so two callers that both miss can each
        // build the rule set and the later put wins. Both sets come from the same rows, so either
        // result serves.
        AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getRoleDeterminationRules()..Entered..");

        Set<Rule> rules;
        //get cache instance
        final Cache cache = Cache.getInstance();
        //get rules defined from cache
        rules = (Set<Rule>)cache.getFromCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY);
        
        //if rules not found in cache then read them from db and store them in cache for further use
        if(rules == null){
            AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getRoleDeterminationRules()..Reading Role Determination Rule from DB..");                 
            //read rules from db and parse them
            rules = readRoleDeterminationRules();
            // Parsing mutates the set before it is cached, so invalid rules are already removed
            // and never reach the cache.
            parseRules(rules);
            // The set is cached even when it is empty. A failed rules query or attribute lookup
            // throws before anything is cached, so the load is retried on the next call.
            cache.putInCache(AUTO_ROLE_ASSIGNMENT_RULES_CACHE_KEY, rules, "RuleDefinition");
        }
        
        AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getRoleDeterminationRules()..Exit..");        
        return rules;

    }
    
    /*
     * Method to parse rules into OGNL expression using OGNL expression parser per rule
     * If any rule is invalid the it is removed from being processed
     */
    private void parseRules(Set<Rule> rules){

        final Set<Rule> invalidRules = new HashSet<Rule>();
        
        //parse rules int OGNL expression
        for(Rule rule : rules){       
            
            String expression = convertToOgnlExpression(rule);
            
            // A null expression means conversion failed (bad attribute, empty value or no
            // elements). An empty string would only come from a rule whose elements are all of
            // unknown type; it is not parsed, so its parsed rule stays null and getValidRules
            // skips it.
            if(isNull(expression)){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020203", new Object[] { rule.ruleName });
                invalidRules.add(rule);
            }else if(!isNullOrEmpty(expression)){        
                try {
                    rule.setParsedRule(Ognl.parseExpression(expression));
                } catch (OgnlException e) {
                    AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020204", new Object[] { rule.ruleName, getStackTrace(e) });                    
                    invalidRules.add(rule);
                }
            }
        }
        
        //remove invalid rules
        if(!invalidRules.isEmpty()){
            // Invalid rules are collected first and removed after the loop because removing from a
            // HashSet while iterating it throws ConcurrentModificationException.
            rules.removeAll(invalidRules);
        }

    }
    
    /*
     * Method to convert given rule into OGNL expression..
     */
    private String convertToOgnlExpression(Rule rule){
        
        // Builds a boolean OGNL expression by joining elements with the rule's operator (" && " or
        // " || "). An atomic element EMAIL=x with EQUALS becomes (attributes["<attr>"].(#this !=
        // null ? #this : "").toString().equals("x") ==  true ). A null attribute compares as "",
        // so it matches nothing non-empty.
        String expression = "";

        int elementCount = rule.getRuleElements().size();
        
        //if elements are present then process them
        if(elementCount>0){
            for(RuleElement ruleElement : rule.getRuleElements()){
                if(expression.length()>0){
                    // If the operator string was neither AND nor OR, it is null here and "null" is
                    // concatenated, which makes the expression fail to parse and drops the rule.
                    expression = expression + rule.getRuleOperator().toString();
                }
                //element is atomic element
                if(ruleElement instanceof AtomicRuleElement){
                    AtomicRuleElement are = (AtomicRuleElement)ruleElement;                                        
                    // Rule attributes are stored as target field names; they are upper-cased to
                    // match the keys of the inverted entity map.
                    String entityAttributeName = getEntityAttribute(are.getRuleAttribute().toUpperCase());
                    String entityAttributeValue = getEntityAttributeValue(are);
                    if(isValidRuleElement(entityAttributeName, entityAttributeValue)){
                        //escape the value so it stays a single OGNL string literal
                        String escapedValue = entityAttributeValue.replace("\\", "\\\\").replace("\"", "\\\"");
                        //form the OGNL expression
                        expression = expression + "(attributes[\"" + entityAttributeName + "\"]" +
                                    ".(#this != null ? #this : \"\").toString().equals(\"" + escapedValue + "\")" +
                                    " == " + are.getRuleOperator() + ")";                        
                    }else{
                        AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020205", new Object[] { rule.ruleName });
                        // Any single invalid element invalidates the whole rule, including the
                        // rules that contain it.
                        return null;
                    }
                }
                //element is part of another rule
                else if(ruleElement instanceof Rule){
                    String subExpression = convertToOgnlExpression((Rule)ruleElement);
                    if(isNull(subExpression)){
                        return null;
                    }
                    // Sub-rules are wrapped in parentheses so their own operator binds before the
                    // parent's, for example A && (B || C).
                    expression = expression + "(" + subExpression + ")";
                }
            }
        //no element found then its something wrong
        }else{
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020206", new Object[] { rule.ruleName });
            return null;
        }
        
        return expression;        
    }
 
    /*
     * Method to validate if element found is valid to form OGNL expression...
     */
    private boolean isValidRuleElement(String attributeName, String attributeValue){

        if(isNullOrEmpty(attributeName) || isNullOrEmpty(attributeValue) ){
            return false;
        }
        return true;
        
    }

    /*
     * Method to get entity attribute value for rule element...
     */
    private String getEntityAttributeValue(AtomicRuleElement are){
        
        String entityAttributeValue = null;
        String attributeName = are.getRuleAttribute();
                
        // Organisation and manager rules store a value that is not the stored key, so it is
        // resolved to a key through a query. The match must be exactly one row, and zero, several
        // or a failure leave the value null, which rejects the rule.
        if(attributeName.equalsIgnoreCase("act_key")){
            try{      
                //get entity attribute name for organization
                PreparedStatementUtil pstmt = new PreparedStatementUtil();
                pstmt.setStatement(getDatabase(),getQuery("GET_ORGANIZATION_KEY"));
                pstmt.setString(1, are.getRuleValue());
                pstmt.execute();
                tcDataSet orgKeyDS = pstmt.getDataSet();
                //if no rows returned
                if(orgKeyDS.getRowCount()==0){
                    AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020207", new Object[] { are.getRuleValue() });
                //if multiple rows returned
                }else if(orgKeyDS.getRowCount()>1){
                    AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020208", new Object[] { are.getRuleValue() });
                }else{
                    // On a single row, the data set is taken to be positioned there without a call
                    // to goToRow.
                    entityAttributeValue = orgKeyDS.getString("act_key");
                }
            }catch(Exception e){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020209", new Object[] { are.getRuleValue(), getStackTrace(e)});
            }

        }else if(attributeName.equalsIgnoreCase("usr_manager_key")){
            try{      
                //get entity attribute name for user manager
                PreparedStatementUtil pstmt = new PreparedStatementUtil();
                pstmt.setStatement(getDatabase(),getQuery("GET_USER_MANAGER_KEY"));
                pstmt.setString(1, are.getRuleValue());
                pstmt.execute();
                tcDataSet userManagerKeyDS = pstmt.getDataSet();
                //if no rows returned
                if(userManagerKeyDS.getRowCount()==0){
                    AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020210", new Object[] { are.getRuleValue() });
                //if multiple rows returned
                }else if(userManagerKeyDS.getRowCount()>1){
                    AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020211", new Object[] { are.getRuleValue() });
                }else{
                    entityAttributeValue = userManagerKeyDS.getString("usr_key");
                }
            }catch(Exception e){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020212", new Object[] { are.getRuleValue(), getStackTrace(e)});
            }
        }else{            
            entityAttributeValue = are.getRuleValue();
        }
        
        return entityAttributeValue;

    }
    
    /*
     * Method to get map of target field to entity attribute
     */
    private Map<String, String> getEntityAttributeMap(){
       AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getEntityAttributeMap()..Entered");

       Map<String, String>  targetField_AttributeMap;
       //get cache instance
       final Cache cache = Cache.getInstance();
       //get targetFieldAttributeMap from cache
       targetField_AttributeMap = (Map<String, String>)cache.getFromCache(TARGET_FIELD_ATTRIBUTE_MAP_CACHE_KEY);
      
       if (targetField_AttributeMap == null) {
            //read User Entity Attributes
            AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getEntityAttributeMap()..get User Entity Attributes from DB..");

                 try {
                      // A fresh map is assigned before the lookup. On a service or entity
                      // failure nothing is cached and an exception is thrown, so the lookup
                      // is retried on the next call.
                      targetField_AttributeMap = new HashMap<String, String>();
                      final EntityManager entityManager = Platform.getService(EntityManager.class);
                      final EntityMetadata entityMetadata = entityManager.getEntityMetadata("User");
                      //get attribute and target field map
                      final Map<String, String> attribute_TargetFieldMap = entityMetadata.getAttributeMap();
                      //invert the map to get target field as key
                      for(String attributeName : attribute_TargetFieldMap.keySet()){
                           // The inversion is keyed on the upper-cased target field. If two
                           // attributes share a field case-insensitively, the last one iterated
                           // wins. A null target field would throw NullPointerException here.
                           targetField_AttributeMap.put(attribute_TargetFieldMap.get(attributeName).toUpperCase(),attributeName );
                      }
                      //store attributes in cache
                      cache.putInCache(TARGET_FIELD_ATTRIBUTE_MAP_CACHE_KEY, targetField_AttributeMap, "RuleDefinition");
             } catch (NoSuchServiceException e) {
                  AutoRolesLog.LOGGER.log(Level.SEVERE, "IAM-4020201", getStackTrace(e));
                  throw new IllegalStateException(e);
             } catch (NoSuchEntityException e) {
                  AutoRolesLog.LOGGER.log(Level.SEVERE, "IAM-4020202", new Object[]{ "User", getStackTrace(e) });
                  throw new IllegalStateException(e);
             }

        }
        AutoRolesLog.LOGGER.log(Level.FINER, "RoleChangeEvaluationUtil/getEntityAttributeMap()..Exit");
        return targetField_AttributeMap;

    }
    
    /*
     * Method to get entity attribute for given targetField...
     */
    private String getEntityAttribute(String targetFieldName){

        //special condition for manager full name it is represented as USR_MANAGER attribute
        if(targetFieldName.equalsIgnoreCase("MANAGER_FULL_NAME")){
            // MANAGER_FULL_NAME rules are evaluated against the attribute whose target field is
            // USR_MANAGER.
            targetFieldName = "USR_MANAGER";
        }        
        // targetFieldName must be non-null; null would throw on equalsIgnoreCase.
        return getEntityAttributeMap().get(targetFieldName);
        
    }
    
    /*
     * Method to get rules defined in OIM
     */
    private Set<Rule> readRoleDeterminationRules(){
                
        final Set<Rule> rules = new HashSet<Rule>();
                
        try{
            //Run query and get all active rules
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(getDatabase(),getQuery("GET_ACTIVE_ROLE_DETERMINATION_RULES"));
            pstmt.execute();
            tcDataSet rulesDS = pstmt.getDataSet();
            
                for(int i = 0; i<rulesDS.getRowCount(); i++){
                    try{
                        // A failure on one rule row is logged and the remaining rows are still
                        // read.
                        rulesDS.goToRow(i);
                        //for each rule create rule definiton
                        Rule rule = getRuleDefinition(rulesDS.getLong("RUL_KEY"));
                        // Only rules from the active-rules query are top level; sub-rules are
                        // loaded through getRuleElements and marked false.
                        rule.setTopLevelRule(true);
                        rules.add(rule);
                    }catch(tcDataAccessException e){
                        // getLong may throw again here if the row itself is the cause, and that
                        // would escape this handler.
                        AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020214", new Object[] { rulesDS.getLong("RUL_KEY"), getStackTrace(e)});
                    }catch(tcDataSetException e){
                        AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020214", new Object[] { rulesDS.getLong("RUL_KEY"), getStackTrace(e)});
                    }
                }
        }catch(tcDataAccessException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020213", new Object[] { getStackTrace(e)});
            throw new IllegalStateException(e);
        }catch(tcDataSetException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020213", getStackTrace(e));
            throw new IllegalStateException(e);
        }
        return rules;        
    }
    
    /*
     * Method to get definition of rule for given ruleKey...
     * Defining for sub-rule as well
     */
    private Rule getRuleDefinition(long ruleKey) throws tcDataAccessException, tcDataSetException{
        
        Rule rule = null;
        
        tcDataSet ruleDetailsDS = getRuleDetails(ruleKey);        
        // The data set is read without checking the row count. The rule key is taken to match
        // exactly one row.
        rule = new Rule(ruleKey, 
                    ruleDetailsDS.getString("RUL_NAME"), 
                    ruleDetailsDS.getString("RUL_OPERATOR"));
                
        // Recursion is depth-first through child rule keys. A cycle of child keys would recurse
        // until the stack overflows.
        rule.addRuleElements(getRuleElements(ruleKey));

        return rule;
    }
    
    /*
     * Method to get rule definition...(rule name, rule relational operator) for rule identified by ruleKey
     */    
    private tcDataSet getRuleDetails(long ruleKey) throws tcDataAccessException, tcDataSetException{
        final PreparedStatementUtil ruleDetailsPS = new PreparedStatementUtil();
        ruleDetailsPS.setStatement(getDatabase(),getQuery("GET_RULE_DETAILS"));
        ruleDetailsPS.setLong(1, ruleKey);
        ruleDetailsPS.execute();
        final tcDataSet ruleDetailsDS = ruleDetailsPS.getDataSet();
        return ruleDetailsDS;
    }
    
    /*
     * Method to get rule element of given rule identified by ruleKey
     */
    private List<RuleElement> getRuleElements(long ruleKey) throws tcDataAccessException, tcDataSetException{
        
        final List<RuleElement> ruleElements = new ArrayList<RuleElement>();
        
        final PreparedStatementUtil ruleElementsPS = new PreparedStatementUtil();
        ruleElementsPS.setStatement(getDatabase(),getQuery("GET_RULE_ELEMENTS"));
        ruleElementsPS.setLong(1, ruleKey);
        ruleElementsPS.execute();
        final tcDataSet ruleElementsDS = ruleElementsPS.getDataSet();
        
        RuleElement ruleElement = null;
 
        for(int i=0; i<ruleElementsDS.getRowCount(); i++){
            
            ruleElement = null;
            //for each element
            ruleElementsDS.goToRow(i);
            //if child rule key is null or empty, then its an atomic element
            if(isNullOrEmpty(ruleElementsDS.getString("RUE_CHILD_RUL_KEY"))){
                // An operation other than "0" or "1" gives a null operator, which later makes the
                // rule unparsable. A null operation throws NullPointerException.
                ruleElement = new AtomicRuleElement(ruleElementsDS.getString("RUE_ATTRIBUTE"), 
                                                    ruleElementsDS.getString("RUE_OPERATION"), 
                                                    ruleElementsDS.getString("RUE_VALUE"));
            //else the element is another rule. Get its definition as well....recursively
            }else{
                //get rule definition for child rule
                Rule rule = getRuleDefinition(ruleElementsDS.getLong("RUE_CHILD_RUL_KEY"));
                rule.setTopLevelRule(false);
                ruleElement  = rule;
            }
            
            if(ruleElement != null){
                ruleElements.add(ruleElement);
            }
            
        }
        return ruleElements;        
    }
    
    /*
     * Method to determine role changes for given user
     */
    public RoleChanges determineRoleChanges(Identity user) throws UserManagerException{
        
        RoleChanges roleChanges;
        try{
            
            // The entity id must be a numeric string. Otherwise the role queries log
            // NumberFormatException and return empty sets.
            String userKey = (String) user.getEntityId();
            
            //get valid rules applicable to user
            Set<Long> validRules = getValidRules(user);
            
            //get future roles applicable to user
            Map<Long, Set<Long>> futureRoles = getApplicableFutureRoles(validRules);
                                    
            //get current manual roles of user
            Set<Long> manualRoles = getManualRoles(userKey);
            
            //get future auto roles
            Map<Long, Set<Long>> futureAutoRoles = getFutureAutoRoles(futureRoles, manualRoles);
            
            //get past Auto Roles of user
            Map<Long, Long> pastAutoRoles = getPastAutoRoles(userKey);
            
            //get auto roles to add
            Map<Long, Set<Long>> rolesToAdd = getAutoRolesToAdd(futureAutoRoles, pastAutoRoles);
            
            //get auto roles to delete
            Map<Long, Long> rolesToDelete = getAutoRolesToDelete(futureAutoRoles, pastAutoRoles);
            
            roleChanges = new RoleChanges();
            roleChanges.setRolesToAdd(rolesToAdd);
            roleChanges.setRolesToDelete(rolesToDelete);
        }catch(Exception e){
            // Any failure, including a ClassCastException from the entity id, is wrapped so
            // callers see only UserManagerException.
            throw new UserManagerException(e);
        }
        return roleChanges;
    }
    
    /*
     * Method to get set of rules applicable to given user
     */
    private Set<Long> getValidRules(Identity user){
        
        final Set<Rule> rules = getRoleDeterminationRules();
        Set<Long> validRules = new HashSet<Long>();
        
        assert user.getAttributes() != null;
                      
        for(Rule rule : rules){
            try{              
                //result will be true for applicable rule.
                if(rule.getParsedRule() != null && (Boolean) Ognl.getValue(rule.getParsedRule(), user)){
                    validRules.add(new Long(rule.getRuleKey()));
                }

            }catch(OgnlException e){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020215", new Object[] { rule.ruleName, getStackTrace(e) });
            }
        }
        
        return validRules;
    }
    
    /*
     * Method to get set of future roles based on set of applicable rules
     */
    private Map<Long, Set<Long>> getApplicableFutureRoles( final Set<Long> validRules){
        
        // Maps each role to every matching rule that grants it, for example role 5 from rules 1
        // and 3 gives {5=[1,3]}. A query failure for one rule only drops that rule's roles.
        final Map<Long, Set<Long>> futureRoles = new HashMap<Long, Set<Long>>();
        
        for(Long ruleKey : validRules){
            try{
                //run query to get roles mapped with applicable rule
                final PreparedStatementUtil pstmt = new PreparedStatementUtil();
                pstmt.setStatement(getDatabase(),getQuery("GET_ROLES_ASSOCIATED_WITH_RULE"));
                pstmt.setLong(1, ruleKey);
                pstmt.execute();
                final tcDataSet rolesDS = pstmt.getDataSet();
                
                //for each role
                for(int i=0;i<rolesDS.getRowCount();i++){
                    rolesDS.goToRow(i);
                    Long roleKey = new Long(rolesDS.getLong("UGP_KEY"));
                    //if new role then create new rule set to contain all rules it is associated with
                    if(!futureRoles.containsKey(roleKey)){
                        Set<Long> rules = new HashSet<Long>();
                        rules.add(new Long(ruleKey));
                        futureRoles.put(roleKey, rules);
                    //if role exists then add this rule to set of existing rules    
                    }else{
                        Set<Long> rules = futureRoles.get(roleKey);
                        rules.add(new Long(ruleKey));
                    }
                }
                
            }catch(tcDataAccessException e){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020216", new Object[] { ruleKey, getStackTrace(e) });
            }catch(tcDataSetException e){
                AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020216", new Object[] { ruleKey, getStackTrace(e) });
            }
        }
        
        return futureRoles;
    }
    
    /*
     * Method to get manually assigned roles of the user identified by 'userKey'
     */    
    private Set<Long> getManualRoles(String userKey){
        
        Set<Long> manualRoles = new HashSet<Long>();
        
        try{
            //run query to get user's current roles
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(getDatabase(),getQuery("GET_MANUAL_ROLES"));
            pstmt.setLong(1, Long.parseLong(userKey));
            pstmt.execute();
            tcDataSet rolesDS = pstmt.getDataSet();
            
            //for each role
            for(int i=0;i<rolesDS.getRowCount();i++){
                rolesDS.goToRow(i);
                Long roleKey = new Long(rolesDS.getLong("UGP_KEY"));
                manualRoles.add(new Long(roleKey));
            }
            
        }catch(tcDataAccessException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020217", getStackTrace(e));
        }catch(tcDataSetException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020217", getStackTrace(e));
        }catch(NumberFormatException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020217", getStackTrace(e));
        }
               
        return manualRoles;
    }
    
    /*
     * Method to get future auto Roles of the user
     * Excludes roles that are manually assigned to the user
     */
    private Map<Long, Set<Long>> getFutureAutoRoles(Map<Long, Set<Long>> futureRoles, Set<Long> manualRoles){
        
        List<Long> rolesToRemove = new ArrayList<Long>();
        // Keys are collected first and removed afterwards to avoid concurrent modification. The
        // caller's map is modified in place and also returned.
        for(Long roleKey : futureRoles.keySet()){
            if(manualRoles.contains(roleKey)){
                rolesToRemove.add(roleKey);
            }
        }
        
        for(Long roleKey : rolesToRemove){
            futureRoles.remove(roleKey);
        }        
        return futureRoles;
    }
    
    /*
     * Method to get past auto Roles of the user
     */
    private Map<Long, Long> getPastAutoRoles(String userKey){
        
        final Map<Long, Long> pastAutoRoles = new HashMap<Long, Long>();
        
        try{
            //run query to get user's past auto roles
            PreparedStatementUtil pstmt = new PreparedStatementUtil();
            pstmt.setStatement(getDatabase(),getQuery("GET_PAST_AUTO_ROLES"));
            pstmt.setLong(1, Long.parseLong(userKey));
            pstmt.execute();
            tcDataSet rolesDS = pstmt.getDataSet();
            //for each past role
            for(int i=0;i<rolesDS.getRowCount();i++){
                rolesDS.goToRow(i);
                Long roleKey = new Long(rolesDS.getLong("UGP_KEY"));
                Long ruleKey = new Long(rolesDS.getLong("RUL_KEY"));
                // Only one rule is kept per past role. If several rows share a role, the last row
                // read wins.
                pastAutoRoles.put(roleKey,ruleKey);
            }
            
        }catch(tcDataAccessException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020218", getStackTrace(e));
        }catch(tcDataSetException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020218", getStackTrace(e));
        }catch(NumberFormatException e){
            AutoRolesLog.LOGGER.log(Level.WARNING, "IAM-4020218", getStackTrace(e));
        }
                
        return pastAutoRoles;
    }
    
    /*
     * Method to form Map of auto roles to grant
     */
    private Map<Long, Set<Long>> getAutoRolesToAdd(Map<Long, Set<Long>> fAutoRoles, Map<Long, Long> pAutoRoles){
        
        //get keys (role key) of past auto roles
        Set<Long> pastAutoRoles = new HashSet<Long>(pAutoRoles.keySet());
        
        // Grants are future auto roles not already held as auto roles. Future {5,7} with past
        // {7,9} gives add {5}. The rule sets of role 5 are carried along.
        Map<Long, Set<Long>> rolesToAdd = new HashMap<Long, Set<Long>>(fAutoRoles);
        
        for(Long roleKey : fAutoRoles.keySet()){
            //remove future roles from rolestoadd set if role key exists in past role keys collection 
            if(pastAutoRoles.contains(roleKey)){
                rolesToAdd.remove(roleKey);
            }
        }
        return rolesToAdd;        
    }
    
    /*
     * Method to form Map of auto roles to revoke 
     */
    private Map<Long, Long> getAutoRolesToDelete(Map<Long, Set<Long>> fAutoRoles, Map<Long, Long> pAutoRoles){
        
        // Revokes are past auto roles no longer produced. Future {5,7} with past {7,9} gives
        // delete {9=its rule key}. A role present in both is left untouched even if its granting
        // rule changed.
        Map<Long, Long> rolesToDelete = new HashMap<Long, Long>(pAutoRoles);
        
        //copy of future auto roles
        Map<Long, Set<Long>> futureAutoRoles = new HashMap<Long, Set<Long>>(fAutoRoles);
        
        for(Long roleKey : pAutoRoles.keySet()){
            //remove past roles from rolestodelete set if role key exists in future role keys collection 
            if(futureAutoRoles.keySet().contains(roleKey)){
                rolesToDelete.remove(roleKey);
            }
        }
        return rolesToDelete;
    }

    String getQuery(String queryKey){
        return AutoRolesUtil.getQuery(queryKey);
    }

    private tcDataBase getDatabase() {
        return XLDatabase.getInstance();
    }
    
    private boolean isNullOrEmpty(String value){
        
        if(value==null || value.equals("")){
            return true;
        }else{
            return false;
        }
    }
    
    private boolean isNull(String value){
        
        if(value==null){
            return true;
        }else{
            return false;
        }
    }
    
    /*
     * Method to get stacktrace of exception
     */
    private static String getStackTrace(final Exception e) {
        final StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
    /**
     * A rule is a list of elements joined by one logical operator. An element is either an atomic
     * attribute test or a nested rule.
     */
    private static class Rule implements RuleElement{
        
        private static enum LogicalOperator{
            AND(" && "),
            OR(" || ");
            
            private String printableString;
            
            LogicalOperator(String printableString){
                this.printableString = printableString;
            }
            
            @Override
            public String toString(){
                return printableString;
            }
        };
        
        long ruleKey = 0L;
        String ruleName = null;
        boolean topLevelRule = false;
        LogicalOperator ruleOperator = null;
        List<RuleElement> ruleElements = new ArrayList<RuleElement>();        
        Object parsedRule = null;
        
        Object getParsedRule() {
            return parsedRule;
        }

        void setParsedRule(Object parsedRule) {
            this.parsedRule = parsedRule;
        }

        Rule(long ruleKey, String ruleName, String ruleOperator){
            super();            
            this.ruleKey = ruleKey;
            this.ruleName = ruleName;
            // Operator matching ignores case. Any other text gives null, and a null operator
            // string throws NullPointerException.
            this.ruleOperator = (ruleOperator.equalsIgnoreCase("AND") ? LogicalOperator.AND : 
                                                ruleOperator.equalsIgnoreCase("OR") ? LogicalOperator.OR : null);            
        }
        
        String getRuleName() {
            return ruleName;
        }

        void setRuleName(String ruleName) {
            this.ruleName = ruleName;
        }

        List<RuleElement> getRuleElements() {
            return this.ruleElements;
        }

        void addRuleElement(RuleElement ruleElement) {
            this.ruleElements.add(ruleElement);
        }
        
        void addRuleElements(List<RuleElement> ruleElements) {
            this.ruleElements.addAll(ruleElements);
        }

        LogicalOperator getRuleOperator() {
            return ruleOperator;
        }

        void setRuleOperator(LogicalOperator ruleOperator) {
            this.ruleOperator = ruleOperator;
        }

        boolean isTopLevelRule() {
            return topLevelRule;
        }

        void setTopLevelRule(boolean topLevelRule) {
            this.topLevelRule = topLevelRule;
        }

        long getRuleKey() {
            return ruleKey;
        }

        void setRuleKey(long ruleKey) {
            this.ruleKey = ruleKey;
        }
        
    }
    
    private static class AtomicRuleElement implements RuleElement{
        
        private static enum RelationalOperator{
            EQUALS(" true "),
            NOT_EQUALS(" false ");
            
            private String printableString;
            
            RelationalOperator(String printableString){
                this.printableString = printableString;
            }
            
            @Override
            public String toString(){
                return printableString;
            }
        };        
        
        String ruleAttribute = null;
        String ruleValue = null;
        RelationalOperator areOperator = null;
        
        AtomicRuleElement(String ruleAttribute, String ruleOperation, String ruleValue){
            super();
            this.ruleAttribute = ruleAttribute;
            this.ruleValue = ruleValue;
            // "0" means equals and "1" means not equals; the match is exact, with no trimming.
            this.areOperator = (ruleOperation.equals("0") ? RelationalOperator.EQUALS : 
                                                ruleOperation.equals("1") ? RelationalOperator.NOT_EQUALS : null);            
        }

        String getRuleAttribute() {
            return ruleAttribute;
        }

        void setRuleAttribute(String ruleAttribute) {
            this.ruleAttribute = ruleAttribute;
        }

        String getRuleValue() {
            return ruleValue;
        }

        void setRuleValue(String ruleValue) {
            this.ruleValue = ruleValue;
        }

        RelationalOperator getRuleOperator() {
            return areOperator;
        }

        void setRuleOperator(RelationalOperator areOperator) {
            this.areOperator = areOperator;
        }
        
    }
    
    private static interface RuleElement{}
}
