package oracle.iam.identity.ruleengine.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.logging.Level;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathFactory;

import oracle.iam.identity.ruleengine.vo.PolicyRules;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.mds.core.IsolationLevel;
import oracle.mds.core.MDSInstance;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MetadataObject;
import oracle.mds.core.SessionOptions;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * PolicyEvaluator is used to read or load rules defined in a Xml.
 * It also has another method to evaluate rules.
 */
public abstract class PolicyEvaluator {

    /**
     * loadPolicy is used to parse the Xml created by human being having rules, and store it herachical order in a Java object.
     * @param policyName - name of a xml, for example /db/HomeOrganizationAssignmentPolicy.xml
     * @param policyType - it is a type of policy for a Xml, for example e.g. user
     * @return return the rules heararchy
     */
    public PolicyRules loadPolicy(String policyName, String policyType) throws Exception{
        // Parses the policy XML into a map from each return value to its alternative rules. Each
        // rule is a list of conditions that must all hold.
        PolicyRules policyRules = new PolicyRules();
        Document doc = null;
        Map<String, List<List<String[]>>> policyRulesResults = new LinkedHashMap<String, List<List<String []>>>();
        String defaultReturnValue=null;

        MDSInstance mdsInstance = Platform.getMDSInstance();
        MDSSession sess = mdsInstance.createSession(new SessionOptions(IsolationLevel.READ_COMMITTED,
                null, null), null);

        // If the document is missing or unreadable, an empty PolicyRules is returned, so
        // evaluation yields a null default.
        try {
            MetadataObject mobj = sess.getMetadataObject(policyName);
            doc = mobj.getDocument();
        }catch(Exception ex){

        }
         if ( doc == null ){
             return policyRules;
         }

        XPath path = XPathFactory.newInstance().newXPath();

        // get first level child rules from the xml document
        NodeList ruleList = (NodeList)path.evaluate("//policy/" + policyType + "/rule", doc, XPathConstants.NODESET);

        // Expects rule/condition text such as "dept=IT,type!=temp" and an action/return value.
        for ( int i =0;i< ruleList.getLength() ; i ++){
            String exp = path.evaluate("condition/text()", ruleList.item(i));
            String returnValue = path.evaluate("action/return/text()", ruleList.item(i));
            if ( exp == null || returnValue == null ){
                continue;
            }
            exp = exp.trim();
            returnValue = returnValue.trim();
            // A condition of "Default", in any case, sets the fallback result. If several are
            // present, the last one wins.
            if (exp.equalsIgnoreCase("Default")) {
                defaultReturnValue=returnValue;
                continue;
            }
            //splitting the expression, first on comma and then on =/!=

            StringTokenizer expT = new StringTokenizer(exp, ",");
            List<String[]> ruleElements = new ArrayList<String[]>();
            while (expT.hasMoreTokens()) {
                String re = expT.nextToken();
                String operator = null;
                String attributeName = null;
                // "!=" is checked before "=", because "a!=b" also contains "=" and would otherwise
                // split as attribute "a!" with value "b".
                int index = re.indexOf("!=");
                if ( index != -1 ){
                    attributeName = re.substring(0, index);
                    operator = "!=";
                }else {
                    index = re.indexOf("=");
                    if ( index != -1 ){
                        attributeName = re.substring(0, index);
                        operator = "=";
                    }

                }
                String value = operator != null ? re.substring(re.indexOf(operator) + operator.length()) : null;
                // A term with no operator stops parsing of this condition, but the terms already
                // parsed still form the rule. For example, "a=1,bad,c=2" keeps only a=1.
                if (attributeName == null || value == null) {
                    __.LOGGER.log(Level.WARNING, "IAM-3010045", exp);
                    break;
                }
                //0th index of e is logicalAttrName
                //1st index of e is operator
                //2nd index of e is  value corresponding to logicalAttrName
                String[] e = new String[]{attributeName.trim(), operator, value.trim()};
                ruleElements.add(e);
            }
            // validate
            if (ruleElements.size() > 0) {
                //this is where we store all possibilities for returnValue, for example group1 OR group2
                List<List<String[]>> cRuleList = policyRulesResults.get(returnValue);
                if (cRuleList == null) {
                    cRuleList = new ArrayList<List<String[]>>();
                    policyRulesResults.put(returnValue, cRuleList);
                }
                cRuleList.add(ruleElements);
            }
        }
        policyRules.setReturnDefaultValue(defaultReturnValue);
        policyRules.setPolicyRulesResults(policyRulesResults);
        return policyRules;

    }

    /**
     * Evaluate the policy based on the evaluationData and user entity ( some information about the user)
     * @param policyRules
     * @param evaluationData
     * @param entityName
     */
    public String evaluatePolicy(PolicyRules policyRules, Map<String, Object> evaluationData, String entityName ) throws Exception {
        // The result is null when the policy has no Default rule.
        String result = policyRules.getReturnDefaultValue();

        if ( policyRules.getPolicyRulesResults() != null ) {
            EntityManager entityMgr =
                    Platform.getService(EntityManager.class);
            // load the entity metadata for the rule from the entity name
            EntityMetadata emd = entityMgr.getEntityMetadata(entityName);
            Map<String, String> logicalToPhysicalAttrNameMap = emd.getAttributeMap();
            //each return value with its alternative rules
            for ( String returnValue : policyRules.getPolicyRulesResults().keySet() ) {
                //this is group1 OR group2
                for (List<String[]> rElements : policyRules.getPolicyRulesResults().get(returnValue)) {
                    boolean ruleMatched = true;
                    for (String[] re : rElements) {
                        String physicalAttrName = logicalToPhysicalAttrNameMap.get(re[0]);
                        // A logical attribute missing from the entity metadata is skipped, so the
                        // condition counts as satisfied.
                        if ( physicalAttrName == null ){
                            continue;
                        }
                        String operator = re[1];
                        // "attr=*" matches any non-null value.
                        if ( evaluationData.get(physicalAttrName) != null  && re[2].equals("*") && operator.equals("=")) {
                            continue;
                        }
                        Object value = evaluationData.get(physicalAttrName);
                        // A missing value fails the rule even for "!=".
                        if ( value == null ){
                            ruleMatched = false;
                            break;
                        }

                        //Steps to evaluate the rule:
                        //if single value, operator = or != then comparison
                        //if multi valued, operator != then all are either equal, if doesn't match then ok, else not a match
                        //if multi valued, operator = then all are either equal, if match then ok, else not a match
                        if ( operator.equals("=") ) {
                            // For a multi-valued attribute, "=" means the collection contains the
                            // value, and "!=" means it does not.
                            if ( value instanceof Collection) {
                                if ( !((Collection)value).contains(re[2]) ) {
                                    ruleMatched = false;
                                    break;
                                }
                                continue;
                            } else if ( re[2].equals(value) ) {
                                continue;
                            }
                            ruleMatched = false;
                            break;
                        }else {

                            if (value instanceof Collection) {
                               if (((Collection) value).contains(re[2])) {
                                                ruleMatched = false;
                                                break;

                                }
                                continue;

                            } else if (re[2].equals(value) ) {
                                                ruleMatched = false;
                                                break;
                                }
                             continue;
                        }
                    }
                    //if rule matched then this is a match return with returnValue
                    if (ruleMatched) {
                        return returnValue;
                    }
                }
            }
        }
        // all rules did not match..return the default result
        return result;
    }
}
