/*
 * Chooses which password policy applies to a user by evaluating stored association rules against
 * the user's attributes. One lazily built shared instance reads each top-level rule and its nested
 * child rules from the database. It turns each rule tree into an OGNL boolean expression over the
 * user's attributes map, parses it, and caches the rule list. For a create or change-password
 * orchestration, determineApplicablePwdPolicy builds a User either from the orchestration
 * parameters or from the stored entity. It then walks the rules in query order and returns the
 * policy key of the first match, or of the Default rule when that rule is reached.
 */
package oracle.iam.transUI.impl.handlers.user;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import ognl.Ognl;
import ognl.OgnlException;

import oracle.iam.identity.exception.UserManagerException;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareDate;
import oracle.iam.platform.context.ContextAwareNumber;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextAwareTimestamp;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.cache.Cache;

public class PasswordRuleEvaluator {

 
     /**
      * Cache key under which the parsed rule list is stored by preparePasswordPolicyRules and
      * looked up by getPasswordPolicyAssociationRules.
      */
     private static final String PASSWORD_POLICY_ASSOCIATION_RULES =
    "PASSWORD_POLICY_ASSOCIATION_RULES";
    /**
     * Set once by getFeatureEngine and returned to every later caller.
     */
    private static PasswordRuleEvaluator instance;
    /**
     * Top-level rules in the order the policy query returned them; this order is the evaluation
     * priority. The whole list is replaced whenever a cache miss forces a rebuild.
     */
    private List<Rule> rules = null;
    /**
     * Uppercased column name to User entity attribute name, the inverse of the metadata map; read
     * by getEntityAttribute while rules are converted.
     */
    private Map<String,String> targetField_AttributeMap = null;
    
    /**
     * The null check is repeated inside the class lock so two threads that both pass the first
     * check still create only one instance. The first caller also pays for every database read
     * done by the constructor.
     */
    public static PasswordRuleEvaluator getFeatureEngine() {
       
        if (instance!=null){
            return instance;
        }else {
            synchronized(PasswordRuleEvaluator.class){
                if (instance==null){
                    instance = new PasswordRuleEvaluator();
                }
            }
        }
        return instance;
    }
    
    private PasswordRuleEvaluator(){
        // The map must exist before rules are converted, because convertToOgnlExpression resolves
        // attribute names through it; with the calls swapped, every atomic element would resolve
        // to null and no rule would be parsed.
        prepareEntityAttributeMap();
        preparePasswordPolicyRules();
    }

    /**
     * Keys are uppercased because getEntityAttribute is always called with an uppercased name. If
     * two attributes share one column, the one iterated last wins. The map is created before the
     * service lookup, so on failure it stays empty and every atomic element later resolves to
     * null.
     */
    private void prepareEntityAttributeMap() {
       
        try {
            targetField_AttributeMap=new HashMap<String,String>();
            EntityManager em=Platform.getService(EntityManager.class);
            EntityMetadata userEntityMetadata = em.getEntityMetadata("User");
            Map<String,String> attribute_TargetFieldMap = userEntityMetadata.getAttributeMap();
            for(String ky:attribute_TargetFieldMap.keySet()){
                String targetFieldValue = attribute_TargetFieldMap.get(ky);
                // For example, an entry from attribute A to column usr_a becomes USR_A mapped to
                // A.
                targetField_AttributeMap.put(targetFieldValue.toUpperCase(),ky);
            }
            
        } catch (NoSuchServiceException e) {
              HandlerLog.LOGGER.log(Level.SEVERE,"IAM-4052001",getStackTrace(e));
        } catch (NoSuchEntityException e) {
              HandlerLog.LOGGER.log(Level.SEVERE,"IAM-4052002",new Object[]{"User",getStackTrace(e)});
        }  
    }

    private void preparePasswordPolicyRules() {
       
        // Parsing happens before caching so the cached Rule objects already carry their parsed
        // forms. This method also refills everything after a cache miss.
        rules = readPasswordPolicyRules();
        parseRules();
        Cache.getInstance().putInCache(PASSWORD_POLICY_ASSOCIATION_RULES, rules, "RuleDefinition");
    }

    /**
     * A rule left without a parsed form is skipped later by getApplicableRules, except Default,
     * which is matched by name alone. A parse failure is logged for that rule and does not stop
     * the others.
     */
    private void parseRules() {
       
        for(Rule rule:rules){
            String expression = convertToOgnlExpression(rule);
            // A null expression is normal for Default, which may have no elements, so only other
            // rules log a warning.
            if(isNull(expression) && !rule.getRuleName().equals("Default")){
                HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052003",rule.ruleName);
                continue;
            }
            if(isNullOrEmpty(expression)){
                continue;
            }
            try{ 
                rule.setParsedRule(Ognl.parseExpression(expression));
            }catch(OgnlException e){
                HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052004",new Object[]{rule.ruleName,getStackTrace(e)});
            }
        }
    }

    /**
     * Recursively renders a rule tree as OGNL text, joining its elements with the rule's operator.
     * It returns null when a rule has no elements or when any element at any depth cannot be
     * resolved. One bad clause therefore voids the whole top-level rule rather than being dropped
     * alone.
     */
    private String convertToOgnlExpression(Rule rule){
        
        String expression = "";
        int elementCount = rule.getRuleElements().size();
        if(elementCount>0){
            for(RuleElement ruleElement:rule.getRuleElements()){
                // The separator goes only between elements, so n elements get n-1 operators.
                if(expression.length()>0){
                    expression+=rule.getRuleOperator().toString();
                }
                if(ruleElement instanceof AtomicRuleElement){
                    AtomicRuleElement are = (AtomicRuleElement)ruleElement;
                    // The rule attribute is uppercased to match the keys of
                    // targetField_AttributeMap.
                    String entityAttributeName = getEntityAttribute(are.getRuleAttribute().toUpperCase());
                    String entityAttributeValue = getEntityAttributeValue(are);
                    
                    // The escaped value below doubles backslashes before escaping quotes, so the
                    // backslash added for a quote is not doubled again; a"b becomes a\"b inside
                    // the literal.
                    if(isValidRuleElement(entityAttributeName,entityAttributeValue)){
                        // escape the value so it stays a plain OGNL string literal
                        String escapedValue = entityAttributeValue.replace("\\", "\\\\").replace("\"", "\\\"");
                        // Example: a column mapped to attribute Dept, value Sales and operator
                        // EQUALS give (attributes["Dept"].toString().equals("Sales") ==  true ).
                        // Two such clauses under an OR rule are joined by " || ".
                        expression+="(attributes[\""+ entityAttributeName+"\"].toString().equals(\""+escapedValue+"\") == "+are.getRuleOperator()+")";
                    }else{
                        // invalid atomic rule found -
                        HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052005",rule.ruleName);
                        // the whole rule is left unparsed
                        return null;
                    }
                }else if(ruleElement instanceof Rule){
                    // A nested rule is wrapped in parentheses of its own, so its operators
                    // group as a unit rather than mixing with the parent's under OGNL precedence.
                    String subExpression = convertToOgnlExpression((Rule)ruleElement);
                    // A null from any nested level propagates upward and voids the top-level rule.
                    if(isNull(subExpression)){
                        return null;
                    }
                    // Example: an OR rule holding clause A and an AND child with clauses X and Y
                    // renders as A || (X && Y).
                    expression+="("+subExpression+")";
                }
            }
        }else{
            // at least one rule element needs to exist.
            if(!rule.getRuleName().equals("Default")){
                HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052006",rule.ruleName);
            }
            // A rule without elements yields null; for Default this happens silently.
            return null;
        }
        return expression;
    }
    private boolean isValidRuleElement(String entityAttributeName, String entityAttributeValue) {
        // Fails when the column maps to no attribute or when a key lookup left the value null.
        return !isNullOrEmpty(entityAttributeName) && !isNullOrEmpty(entityAttributeValue);
    }

    /**
     * For act_key and usr_manager_key, the stored rule value is passed as the query parameter and
     * replaced by the key from exactly one matching row. Zero rows, several rows or any exception
     * log a warning and return null, which voids the rule. Every other attribute is compared
     * against its stored value as it is.
     */
    private String getEntityAttributeValue(AtomicRuleElement are) {
         
         String entityAttributeValue = null;
         String attributeName = are.getRuleAttribute();
         // Matched case-insensitively against the raw attribute, which has not been uppercased
         // here.
         if(attributeName.equalsIgnoreCase("act_key")){
             
             try {
                 PreparedStatementUtil ps= new PreparedStatementUtil();
                 ps.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_ORGANIZATION_KEY"));
                 ps.setString(1, are.getRuleValue());
                 ps.execute();
                 com.thortech.xl.dataobj.tcDataSet orgKeyDS = ps.getDataSet();
                 
                   if(orgKeyDS.getRowCount() == 0){
                       HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052007",are.getRuleValue());
                   }else if(orgKeyDS.getRowCount() > 1){
                       HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052008",are.getRuleValue());
                   }else{
                       // Exactly one row exists at this point, so the current row is the match.
                       entityAttributeValue = orgKeyDS.getString("act_key");
                   }
                              
             }catch (Exception e) {
                 HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052009",new Object[]{are.getRuleValue(),getStackTrace(e)});
             }
         }else if(attributeName.equalsIgnoreCase("usr_manager_key")){
             try {
                 PreparedStatementUtil ps= new PreparedStatementUtil();
                 ps.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_USER_MANAGER_KEY"));
                 ps.setString(1, are.getRuleValue());
                 ps.execute();
                 com.thortech.xl.dataobj.tcDataSet userManagerKeyDS = ps.getDataSet();
                 if(userManagerKeyDS.getRowCount() == 0){
                     HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052010",are.getRuleValue());
                 }else if(userManagerKeyDS.getRowCount() > 1){
                     HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052011",are.getRuleValue());
                 }else{
                     entityAttributeValue = userManagerKeyDS.getString("usr_key");
                 }
             }catch (Exception e) {
                 HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052012",new Object[]{are.getRuleValue(),getStackTrace(e)});
             }
         }else{
             entityAttributeValue = are.getRuleValue();
         }
        
        return entityAttributeValue;
    }
    
    /**
     * Rules on MANAGER_FULL_NAME are redirected to the attribute behind the USR_MANAGER column.
     * The result is null when no attribute maps to the column.
     */
    private String getEntityAttribute(String targetFieldName) {
        if(targetFieldName.equalsIgnoreCase("MANAGER_FULL_NAME"))
            targetFieldName="USR_MANAGER";
        return targetField_AttributeMap.get(targetFieldName);
    }
    
    /**
     * A row whose rule tree fails to load is logged and skipped, and the remaining rows are still
     * read. A failure of the outer query is logged, and the list collected so far, possibly empty,
     * is returned.
     */
    private List<Rule> readPasswordPolicyRules() {
        
        List<Rule> rules = new ArrayList<Rule>();
        try {
            PreparedStatementUtil ps = new PreparedStatementUtil();
            ps.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_USR_PWD_POLICY_RULES"));
            ps.execute();
            tcDataSet rulesDS = ps.getDataSet();
            for(int i=0;i<rulesDS.getRowCount();i++){
                try{
                    rulesDS.goToRow(i);
                    Rule rule =  getRuleDefinition(rulesDS.getLong("RUL_KEY"));
                    rule.setTopLevelRule(true); 
                    // PWR_KEY is the policy key that getApplicableRules returns when this rule
                    // matches.
                    rule.setPasswdPolKey(rulesDS.getLong("PWR_KEY"));
                    rules.add(rule);
                } catch (tcDataAccessException e) {
                    HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052014",new Object[]{rulesDS.getLong("RUL_KEY"),getStackTrace(e)});
                } catch (tcDataSetException e) {
                    HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052014",new Object[]{rulesDS.getLong("RUL_KEY"),getStackTrace(e)});
                }
            }
        } catch (tcDataAccessException e) {
            HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052013",getStackTrace(e));
        } catch (tcDataSetException e) {
            HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052013",getStackTrace(e));
        }
        
        
        return rules;
    }

    /**
     * Reads the name and operator through the details query, then the elements through the
     * elements query. The elements query calls back here for child rules, so a tree of any depth
     * loads depth-first with two queries per rule.
     */
    private Rule getRuleDefinition(long ruleKey) throws tcDataAccessException, tcDataSetException {

        Rule rule = null;
        tcDataSet ruleDetailsDS = getRuleDetails(ruleKey);
        // Operator text other than AND or OR leaves the rule's operator null.
        rule = new Rule(ruleKey, ruleDetailsDS.getString("RUL_NAME"), ruleDetailsDS.getString("RUL_OPERATOR")); 
        rule.addRuleElements(getRuleElements(ruleKey));
        return rule;
    }

    private tcDataSet getRuleDetails(long ruleKey) throws tcDataAccessException,tcDataSetException {
        
        PreparedStatementUtil ruleDetailsPS = new PreparedStatementUtil();
        ruleDetailsPS.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_RULE_DETAILS"));
        ruleDetailsPS.setLong(1, ruleKey);
        ruleDetailsPS.execute();
        tcDataSet ruleDetailsDS = ruleDetailsPS.getDataSet(); 
        return ruleDetailsDS;
     }

    /**
     * A row with an empty child key becomes an atomic comparison; any other row loads that child
     * rule recursively. Row order becomes clause order in the expression.
     */
    private List<RuleElement> getRuleElements(long ruleKey) throws tcDataAccessException, tcDataSetException {
        List<RuleElement> ruleElements = new ArrayList<RuleElement>();
        PreparedStatementUtil ruleElementsPS = new PreparedStatementUtil();
        ruleElementsPS.setStatement(UserPostProcessQueryUtil.getDatabase(), UserPostProcessQueryUtil.getQuery("GET_RULE_ELEMENTS"));
        ruleElementsPS.setLong(1, ruleKey);
        ruleElementsPS.execute();
        tcDataSet ruleElementsDS = ruleElementsPS.getDataSet();
        RuleElement ruleElement=null;
        for(int i=0;i<ruleElementsDS.getRowCount();i++){
            ruleElement = null;
            ruleElementsDS.goToRow(i);
            if(isNullOrEmpty(ruleElementsDS.getString("RUE_CHILD_RUL_KEY"))){
                ruleElement = new AtomicRuleElement(ruleElementsDS.getString("RUE_ATTRIBUTE"), ruleElementsDS.getString("RUE_OPERATION"),
                                                    ruleElementsDS.getString("RUE_VALUE"));
            }else{
                Rule rule= getRuleDefinition(ruleElementsDS.getLong("RUE_CHILD_RUL_KEY"));
                // Child rules are marked as not top-level and keep passwdPolKey at 0, since only
                // top-level rows carry a policy key.
                rule.setTopLevelRule(false);
               
                ruleElement = rule;
            }
            if(ruleElement!=null)
                ruleElements.add(ruleElement);
        }
        return ruleElements;
    }

    /**
     * For CREATE, the user is built from the orchestration parameters; for CHANGE_PASSWORD, the
     * stored user is loaded. Any other operation is evaluated against a blank User with no
     * attributes set. Returns the matched policy key, or -1.
     */
    public long determineApplicablePwdPolicy(Orchestration orch) throws UserManagerException{
        Identity user=new User("");
        //if the operation is create user, get user attributes from orchestration
        if(orch.getOperation().equals("CREATE")){
            HashMap orchParams= orch.getParameters();
            Iterator keyIterator=orchParams.keySet().iterator();
            while(keyIterator.hasNext()){
                String key= (String)keyIterator.next();
                Object rawValue= orchParams.get(key);
                Object value=rawValue;
                // logic to resolve values when context aware
                      if(rawValue instanceof ContextAwareString){
                          // Context-aware wrappers are unwrapped so OGNL compares plain values.
                          // Numbers must hold a Long, dates and timestamps become Date.toString
                          // text, and any other value is set unchanged.
                          value = (String)((ContextAwareString)rawValue).getObjectValue();
                      }else if(rawValue instanceof ContextAwareNumber){
                          value = ((Long)((ContextAwareNumber)rawValue).getObjectValue()).toString();
                      }else if(rawValue instanceof ContextAwareDate){
                          value = ((Date)((ContextAwareDate)rawValue).getObjectValue()).toString();
                      }else if(rawValue instanceof ContextAwareTimestamp){
                          value = ((Date)((ContextAwareTimestamp)rawValue).getObjectValue()).toString();
                      }
                      user.setAttribute(key, value);
            }
        //if the operation is change password, get user id from orch target, and lookup users attributes. 
        }else if(orch.getOperation().equals(UserManagerConstants.Operations.CHANGE_PASSWORD.toString())){
           String userKey = orch.getTarget().getEntityId();
           user = lookupUser(orch, userKey);
        }
        // After a failed lookup, user here is null.
        return getApplicableRules(user);
    }

    /**
     * Rules are tried in list order and the first that evaluates to true wins. Default returns its
     * key as soon as it is reached, without evaluation, so rules after it are never tried. An
     * evaluation error is logged and that rule is skipped. The result is -1 when nothing matches
     * and no Default rule exists.
     */
    private long getApplicableRules(Identity user) {
       
        assert(user.getAttributes()!=null);
        for(Rule rule:getPasswordPolicyAssociationRules()){
            try{   
                if(rule.getRuleName().equals("Default"))
                    return rule.getPasswdPolKey();
                       // A rule whose parse failed has a null parsed form here and is skipped.
                       // The cast below then expects a Boolean result.
                       if(rule.getParsedRule()==null)
                           continue;
                       Object ruleEvalResult = Ognl.getValue(rule.getParsedRule(), user);
                       // A false result moves on to the next rule.
                       if((Boolean)ruleEvalResult){
                           return rule.getPasswdPolKey();
                       }
            }catch(OgnlException e){
                    HandlerLog.LOGGER.log(Level.WARNING,"IAM-4052015",new Object[]{rule.ruleName,getStackTrace(e)});
            }
        }
       return -1;
    }

    /**
     * Uses the cached list when present. Otherwise it reloads from the database, reparses,
     * recaches, and returns the freshly rebuilt rules field.
     */
    private List<Rule> getPasswordPolicyAssociationRules() {
        
        List<Rule> cachedRules =  (List<Rule>)Cache.getInstance().getFromCache(PASSWORD_POLICY_ASSOCIATION_RULES); 
        if(cachedRules!=null){
           return cachedRules;
        }else{
           preparePasswordPolicyRules();
        }
        return rules; 
    }

    /**
     * Loads the stored entity with every User attribute and copies each one into a new User
     * carrying the entity's ID. Returns null for a null key or when loading fails, with the stack
     * trace logged.
     */
    private Identity lookupUser(AbstractGenericOrchestration orchestration, String userKey) {
         Identity user = null;
         if( userKey != null) {
             try{
                 Set<String> userAttributes  = getUserAttributes();
                 EntityManager em=Platform.getService(EntityManager.class);
                 Entity userEntity=em.findEntity(orchestration.getTarget().getType(), userKey, userAttributes);
                 user = new User(userEntity.getID()); 
                 
                 for(Iterator<String> itr= userAttributes.iterator();itr.hasNext();){
                     String key= itr.next();
                     Object value=userEntity.getAttribute(key);
                                         user.setAttribute(key, value);
                 }
                 
             } catch(Exception e){
                 // Log exception - 
                HandlerLog.LOGGER.log(Level.SEVERE, "IAM-4052016",
                                                new Object[]{userKey, getPrintableStackTrace(e)});
             }
         }        
         return user;
     }

    /**
     * Returns a new mutable set of all User attribute names, used both to fetch the entity and to
     * copy its attributes.
     */
    private Set<String> getUserAttributes() {
        
         EntityDefinition entityDef = null;
         try {
             EntityManager em = Platform.getService(EntityManager.class);
             entityDef = em.getEntityDefinition("User"); 
         } catch (NoSuchEntityException e) {
             HandlerLog.LOGGER.log(Level.SEVERE, "IAM-4052017");
         }
         
         Set<String> attrs = entityDef.getAttributeNames();
         return new HashSet<String>(attrs);
    }

    /**
     * Renders the full stack trace as text for a log parameter.
     */
    private String getPrintableStackTrace(Exception e) {
        
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }

    private boolean isNullOrEmpty(String value) {
        // Only a null or zero-length string counts; whitespace counts as content.
        if(value==null || value.equals(""))
            return true;
        return false;
    }

    private boolean isNull(String value) {
        
        return value==null;
    }

    /**
     * Marker type that lets one element list hold both atomic comparisons and nested rules.
     */
    private static interface RuleElement{
        
    }
    
    /**
     * A rule node: a logical operator over ordered elements, plus the parsed expression and policy
     * key used by top-level rules.
     */
    private static class Rule implements RuleElement{
        enum LogicalOperator{
            /**
             * The padding spaces make joined text read as a && b.
             */
            AND(" && "),OR(" || ");
            private String printableString;
                    
            LogicalOperator(String printableString){
                this.printableString = printableString;
            }
            public String toString(){
                return printableString;
            }
        }
       
        long ruleKey = 0;
        long passwdPolKey =0;
        String ruleName = null;
        boolean topLevelRule = false;
        LogicalOperator ruleOperator = null;
        List<RuleElement> ruleElements = new ArrayList<RuleElement>();
        /**
         * Parse tree from Ognl.parseExpression; it is null until parsed, and stays null when
         * conversion or parsing fails.
         */
        Object parsedRule=null;
        Object getParsedRule(){
            return parsedRule;
        }
        void setParsedRule(Object parsedRule){
            this.parsedRule=parsedRule;
        }
        Rule(long ruleKey, String ruleName, String ruleOperator  ) {
             this.ruleKey = ruleKey;
             this.ruleName = ruleName;         
             // Matched case-insensitively; any other text gives a null operator.
             this.ruleOperator = ruleOperator.equalsIgnoreCase("AND")?LogicalOperator.AND : (ruleOperator.equalsIgnoreCase("OR")?LogicalOperator.OR:null);
         }
       
        String getRuleName(){
            return ruleName;
        }
        void setRuleName(String ruleName){
            this.ruleName = ruleName;
        }
        
        public long getPasswdPolKey() {
            return passwdPolKey;
        }

        public void setPasswdPolKey(long passwdPolKey) {
            this.passwdPolKey = passwdPolKey;
        }
        List<RuleElement> getRuleElements(){
            return ruleElements;
        }
        void addRuleElement(RuleElement ruleElement){
            ruleElements.add(ruleElement);
        }
        void addRuleElements(List<RuleElement> ruleElements){
            this.ruleElements.addAll(ruleElements);
        } 
        LogicalOperator getRuleOperator(){
            return ruleOperator;
        }
        void setRuleOperator(LogicalOperator ruleOperator){
            this.ruleOperator = ruleOperator;
        }
        boolean isTopLevelRule(){
            return topLevelRule;
        }
        void setTopLevelRule(boolean topLevelRule){
            this.topLevelRule = topLevelRule;
        }
        long getRuleKey(){
            return ruleKey;
        }
        void setRuleKey(long ruleKey){
            this.ruleKey = ruleKey;
        }
    }
    
    /**
     * One comparison of a user attribute's text with a value.
     */
    private static class AtomicRuleElement implements RuleElement{
        enum RelationalOperator{
            /**
             * Example: NOT_EQUALS renders as == false, so the clause is true when the attribute's
             * text differs from the value.
             */
            EQUALS(" true "),NOT_EQUALS(" false ");
            // when the operator is EQUALS, use equals method, when the operator is NOT_EQUALS, use NOT(equals) method.
            
            private String printableString;
            RelationalOperator(String printableString){
                this.printableString = printableString;
            }
            public String toString(){
                return printableString;
            }
        }

        /**
         * ruleAttribute holds the column name as stored; ruleValue is the raw value before any key
         * lookup.
         */
        String ruleAttribute = null;
        String ruleValue = null;
        RelationalOperator areOperator=null;
        
        AtomicRuleElement( String ruleAttribute, String ruleOperation, String ruleValue) {
            this.ruleAttribute = ruleAttribute;
            this.ruleValue = ruleValue;
            // Operation code "0" means EQUALS and "1" means NOT_EQUALS, both matched exactly; any
            // other code leaves the operator null.
            this.areOperator=ruleOperation.equals("0")?RelationalOperator.EQUALS:(ruleOperation.equals("1")?RelationalOperator.NOT_EQUALS:null);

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
    /**
     * Same rendering as getPrintableStackTrace, usable from static context.
     */
    private static String getStackTrace(Exception e){
        StringWriter sw = new StringWriter();
        e.printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
    
}
