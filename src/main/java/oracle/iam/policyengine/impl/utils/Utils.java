package oracle.iam.policyengine.impl.utils;

import groovy.lang.GroovyShell;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import oracle.iam.configservice.api.Constants;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.vo.Obligation;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.exception.EntitySearchException;
import oracle.iam.platform.entitymgr.exception.ValidationFailedException;
import oracle.iam.platform.entitymgr.vo.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.utils.Base64;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.policyengine.exception.PolicyManagerException;
import oracle.iam.policyengine.exception.PolicyTypeManagerException;
import oracle.iam.policyengine.exception.RuleManagerException;
import oracle.iam.policyengine.impl.jaxb.PolicyTypeDefinition;
import oracle.iam.policyengine.internal.api.PolicyManagerInternal;
import oracle.iam.policyengine.internal.api.PolicyTypeManagerInternal;
import oracle.iam.policyengine.internal.api.RuleManagerInternal;
import oracle.iam.policyengine.resources.LRB;
import oracle.iam.policyengine.vo.Condition;
import oracle.iam.policyengine.vo.PathElement;
import oracle.iam.policyengine.vo.Policy;
import oracle.iam.policyengine.vo.PolicyConstants;
import oracle.iam.policyengine.vo.PolicyType;
import oracle.iam.policyengine.vo.Rule;
import oracle.iam.policyengine.vo.ValueObject;

import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.customizers.CompilationCustomizer;
import org.codehaus.groovy.control.customizers.ImportCustomizer;

/**
 * A collection of utility methods used internally by Policy Engine.
 * 
 */
public class Utils {

    final static Logger LOGGER   = SuperLogger.getLogger();
    final static boolean DEBUG = true;
    
    private static String          CLASSNAME    = Utils.class.getName();
    static final Logger            logger       = SuperLogger.getLogger();
    private static PolicyTypeManagerInternal policyTypeManagerInternal = null;
    private static PolicyManagerInternal            policyManagerInternal = null;
    private static RuleManagerInternal              ruleManagerInternal = null;

    
    /**
     * Utility method to process special attributes. The encoded condition
     * string is deserialized to a Condition.
     * 
     * @param entity
     * @throws ValidationFailedException 
     */
    public static void procSpecialAttrs (AbstractEntity entity)
                            throws ValidationFailedException {
        
        try {
            if (entity != null && entity.getAttribute("condition") != null) {
                String clobStr = (String) entity.getAttribute("condition");
                
                Condition   c = deserializeCondition(clobStr);
                entity.setAttribute("condition", 
                                    c);
            }
        }  catch (ClassNotFoundException e) {
            throw new ValidationFailedException(e.getMessage());
        } catch (IOException e) {
            throw new ValidationFailedException(e.getMessage());
        }
        
    }
    
    /**
     * Utility method to encode the condition attribute of the given map
     * into a string.
     * 
     * @param m
     */
    public static void serializeCondition(HashMap<String, Object> m){
        if (m != null && m.containsKey("condition")){
            SearchRule sr = (SearchRule) m.get("condition");
            String s = SearchRuleUtils.encodeSearchRule(sr);
            m.put("condition", s);
        }
    }

    
    /**
     * A groovy expression can't be specified together with a condition
     * or with an attribute value.
     *  
     * @param m
     * @throws ValidationFailedException
     */
    public static void validate(HashMap<String, Object> m) throws ValidationFailedException {
        if (m!=null){
            if (m.containsKey("condition")  && (m.get("condition") != null) && 
                    m.containsKey("groovyExpression") && (m.get("groovyExpression") != null) ){
                // can't both be specified
                throw new ValidationFailedException();
            }else if (m.containsKey("attributeValue") && m.get("attributeValue") != null &&
                    m.containsKey("groovyExpression") && (m.get("groovyExpression") != null)){
                // can't both be specified
                throw new ValidationFailedException();
            }
        }
    }


   /**
    * Conducts the processing of the groovy expression specified for rule or param value.
    * @param vo the input value object from which values may be used to run the groovy
    * @param script the groovy scriptlet to run
    * @param imports specify the import classes needed by the groovy statements
    * @return the result returned by the groovy scriptlet, if any
    */
    public static Object evalGroovyScript(ValueObject vo, String script, Set<String> imports) {

        CompilerConfiguration configuration = new CompilerConfiguration();
        ImportCustomizer importCustomizer = new ImportCustomizer();
        configuration.addCompilationCustomizers(new CompilationCustomizer[]{importCustomizer});

        importCustomizer.addStarImports("oracle.iam.policyengine.vo");
        for (String imp : imports) {
            importCustomizer.addImports(imp);
        }

        GroovyShell shell = new GroovyShell(configuration);

        shell.setVariable("vo", vo);
        Object value = shell.evaluate(script);
        
        return value;
    }
    
    /**
     * Evaluates the groovy expression against the given value object.
     * The classes in "oracle.iam.policyengine.vo.*" are imported.
     * 
     * @param expression
     * @param vo
     * @return
     */
    public static ValueObject evaluateGroovyExpression(String expression, ValueObject vo) {
        return (ValueObject) evalGroovyScript(vo, expression, Collections.emptySet());
    }
    
    /**
     * De-serialize the encoded Condition string
     * 
     * @param searchRuleStr
     * @return
     * @throws ClassNotFoundException
     * @throws IOException
     */
    public static Condition deserializeCondition(String searchRuleStr)
    throws ClassNotFoundException, IOException {
        SearchRule condition = null;
        
        byte[] baosByte = Base64.decode(searchRuleStr);
        
        ObjectInputStream objectIn =
                          new ObjectInputStream(new ByteArrayInputStream(baosByte)); 
        
        Object obj = objectIn.readObject();
        
        condition = (SearchRule) obj;
        
        return (Condition) condition;
    }
    
    /**
     * Function to unmarshall the metaData (PolicyType.xml) and populate the 
     * attributes of the entity with the correct values.
     * 
     * @param entity
     * @throws JAXBException 
     * @throws ValidationFailedException 
     */
    public static void parseMetaData(AbstractEntity entity) throws JAXBException, ValidationFailedException {
        if (entity.getAttribute("metaData") != null) {
                String str = (String) entity.getAttribute("metaData");
                
                JAXBContext jaxbContext = JAXBContext.newInstance("oracle.iam.policyengine.impl.jaxb");
                
                Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
                
                InputStream is = new ByteArrayInputStream(str.getBytes());
                
                // DTDs and external entities are not resolved
                XMLInputFactory xmlInputFactory = XMLInputFactory.newInstance();
                xmlInputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
                xmlInputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
                
                PolicyTypeDefinition d;
                try {
                    d = (PolicyTypeDefinition) unmarshaller.unmarshal(xmlInputFactory.createXMLStreamReader(is));
                } catch (XMLStreamException e) {
                    throw new JAXBException(e);
                }
            
            PolicyTypeDefinition.PolicyType pt = d.getPolicyType();

            List<String> l = new LinkedList<String>();
            
            for (PolicyTypeDefinition.PolicyType.OperationsThatTrigger.Attribute a : pt.getOperationsThatTrigger().getAttribute()) {
                String n = a.getName();
                if (n != null) {
                    l.add(n);
                }
            }
            
            entity.setAttribute("operationsThatTrigger", l);
            
            l = new LinkedList<String>();
            for (PolicyTypeDefinition.PolicyType.AllowedFunctions.Attribute a : pt.getAllowedFunctions().getAttribute()) {
                String n = a.getName();
                if (n != null) {
                    l.add(n);
                }
            }
            entity.setAttribute("allowedFunctions", l);
            
            
            List<PathElement> paths = new LinkedList<PathElement>();
            
            PolicyTypeDefinition.PolicyType.AllowedTopPathElements aTopPe = pt.getAllowedTopPathElements();
            
            List<PolicyTypeDefinition.PolicyType.AllowedTopPathElements.Attribute> attrs = aTopPe.getAttribute();
            
            for (PolicyTypeDefinition.PolicyType.AllowedTopPathElements.Attribute a : attrs) {
                PathElement pe = new PathElement();
                pe.setName(a.getName());
                pe.setType(PolicyConstants.PathElemType.getType(a.getType()));
                pe.setEntityType(a.getEntityType());
                pe.setDataType(PolicyConstants.OperatorType.getType(a.getDataType()));
                pe.setDisplayName(a.getDisplayName());
                paths.add(pe);
            }
            entity.setAttribute("allowedTopPathElements", paths);
            
            paths = new LinkedList<PathElement>();
            
            PolicyTypeDefinition.PolicyType.AllowedReturnAttributes aRetPe = pt.getAllowedReturnAttributes();
            
            List<PolicyTypeDefinition.PolicyType.AllowedReturnAttributes.Attribute> retAttrs = aRetPe.getAttribute();
            
            for (PolicyTypeDefinition.PolicyType.AllowedReturnAttributes.Attribute a : retAttrs) {
                PathElement pe = new PathElement();
                pe.setName(a.getName());
                pe.setType(PolicyConstants.PathElemType.getType(a.getType()));
                pe.setEntityType(a.getEntityType());
                pe.setDataType(PolicyConstants.OperatorType.getType(a.getDataType()));
                pe.setDisplayName(a.getDisplayName());
                paths.add(pe);
            }
            entity.setAttribute("allowedReturnAttributes", paths);
            
            l = pt.getEntitiesCanBeAssignedTo().getEntity();
            entity.setAttribute("entitiesCanBeAssignedTo", l);
            
            PolicyTypeDefinition.PolicyType.EntitiesCanBeAssignedTo _asE = pt.getEntitiesCanBeAssignedTo();
            List<String>  _l = _asE.getEntity();
            entity.setAttribute("entitiesCanBeAssignedTo", _l);
            
            Boolean sefrm = new Boolean(pt.isStopEvaluationOnFirstRuleMatch());
            entity.setAttribute("stopEvaluationOnFirstRuleMatch", 
                                sefrm);
            
            Boolean sefcm = new Boolean(pt.isStopEvaluationOnFirstConditionMatch());
            entity.setAttribute("stopEvaluationOnFirstConditionMatch", 
                                sefcm);
            
            Boolean gPol = new Boolean(pt.isCanPolicyBeGroovy());
            entity.setAttribute("canPolicyBeGroovy", gPol);
            
            Boolean gRule = new Boolean(pt.isCanRuleBeGroovy());
            entity.setAttribute("canRuleBeGroovy", gRule);
            
            Boolean oGen = new Boolean(pt.isOutputAutoGenerated());
            entity.setAttribute("outputGenerated", oGen);
            
            Boolean aMROuts = new Boolean(pt.isAllowedMultipleOutputs());
            entity.setAttribute("allowMultipleReturnAttributes", aMROuts);
            
            entity.setAttribute("defaultSchemaClassPath", pt.getDefaultSchemaClassPath());
        }
    }

    /**
     * Helper method to compute all the path elements for standard entity types
     * @param entityType
     * @param l
     */
    public static void addEntityType(String entityType,
                                     List<PathElement> l) {
        
        if (entityType.equalsIgnoreCase(Constants.Entity.USER.getValue())) {
            l.add(getPathElement("user", Constants.Entity.USER.getValue(), 
                                 "user", 
                                 PolicyConstants.OperatorType.LIST,
                                 PolicyConstants.PathElemType.ENTITY));
        } else if (entityType.equalsIgnoreCase(Constants.Entity.ROLE
                .getValue())) {
            l.add(getPathElement("role", Constants.Entity.ROLE.getValue(), 
                                 "role",
                                 PolicyConstants.OperatorType.LIST,
                                 PolicyConstants.PathElemType.COMPLEX));
        } else if (entityType.equalsIgnoreCase("appType")) {
            l.add(getPathElement("appType", "appType", 
                                 "appType", PolicyConstants.OperatorType.LIST,
                                 PolicyConstants.PathElemType.COMPLEX));
        } else if (entityType.equalsIgnoreCase("appInstance")) {
            l.add(getPathElement("appInstance", "appInstance", "appInstance",
                                 PolicyConstants.OperatorType.LIST,
                                 PolicyConstants.PathElemType.COMPLEX));
        } else if (entityType.equalsIgnoreCase("catalog")) {
            l.add(getPathElement("catalog", "catalog", "Catalog", PolicyConstants.OperatorType.STRING,
                    PolicyConstants.PathElemType.ENTITY));
        } else if (entityType.equalsIgnoreCase("account")) {
            l.add(getPathElement("account", 
                                  "account", 
                                  "account", 
                                  PolicyConstants.OperatorType.STRING,
                                  PolicyConstants.PathElemType.COMPLEX));
        }  else if (entityType.equalsIgnoreCase("adminRoles")) {
            l.add(getPathElement("adminRoles", 
                                  "adminRoles", "adminRoles",
                                  PolicyConstants.OperatorType.LIST,
                                  PolicyConstants.PathElemType.COMPLEX));
        }

    }
    
   
   /**
    * Parses a name of the form name[value] into the allowed top path element
    * and a value path element.
    * @param name
    * @param pt
    * @return a list of PathElements for the name
    * @throws PolicyTypeManagerException
    */
    public static List<PathElement> getAllowedTopElementByName(String name, PolicyType pt) throws PolicyTypeManagerException{
        Pattern complex = Pattern.compile("(\\w+)\\[(.*)\\]");
        List<PathElement> l = new LinkedList<PathElement>();
        Matcher m = complex.matcher(name);
        
        if (m.matches()){
            String peName = m.group(1);
            String val = m.group(2);
            PathElement pe = Utils.getAllowedTopPathElementFromPtByName(peName, pt);
            l.add(pe);
            l.add(getPathElement(val, "", val, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.VALUE));
        }else{
            PathElement pe = Utils.getAllowedTopPathElementFromPtByName(name, pt);
            l.add(pe);
        }
       return l;
    }
    
    /**
     * Parses a name of the form name[value] into the allowed return attribute
     * path element and a value path element.
     * @param name
     * @param pt
     * @return a list of allowed return attribute PathElements for the name
     * @throws PolicyTypeManagerException
     */
    public static List<PathElement> getAllowedReturnAttributeElementByName(String name, PolicyType pt) 
    throws PolicyTypeManagerException {
        Pattern complex = Pattern.compile("(\\w+)\\[(.*)\\]");
        List<PathElement> l = new LinkedList<PathElement>();
        Matcher m = complex.matcher(name);
        
        if (m.matches()){
            String peName = m.group(1);
            String val = m.group(2);
            PathElement pe = Utils.getAllowedReturnPathElementFromPtByName(peName, pt);
            l.add(pe);
            l.add(getPathElement(val, "", val, PolicyConstants.OperatorType.STRING, PolicyConstants.PathElemType.VALUE));
        }else{
            PathElement pe = Utils.getAllowedReturnPathElementFromPtByName(name, pt);
            l.add(pe);
        }
       return l;
    }


   /**
     * Get PathElement from the PolicyType AllowedTopPathElements with 
     * matching name.
     * 
     * @param name name of the PathElement within the 
     *             AllowedTopPathElements
     * @param pt   PolicyType where AllowedTopPathElements are looked
     *             up
     * @return     matching PathElement
     * @throws PolicyTypeManagerException 
     */
   public static PathElement getAllowedTopPathElementFromPtByName(String name, 
                                                       PolicyType pt)
                                                       throws PolicyTypeManagerException {
       final String methodName = "getPathElementFromPtByName";
       PathElement pe = null;
       
       for (PathElement p : pt.getAllowedTopPathElements()) {
           if (p.getName().equalsIgnoreCase(name)) {
               pe = p;
               break;
           }
       }
       
       if (pe == null) {
           String errData[] = {name, pt.getName()};
           throw getPolicyTypeManagerException(CLASSNAME, methodName, 
                                               "IAM-1090405", errData);
       }
       
       return pe;
   }
   
   public static PathElement getAllowedReturnPathElementFromPtByName(String name, 
                                                          PolicyType pt)
                                                          throws PolicyTypeManagerException {
       final String methodName = "getPathElementFromPtByName";
       PathElement pe = null;
       
       for (PathElement p : pt.getAllowedReturnAttributes()) {
           if (p.getName().equalsIgnoreCase(name)) {
               pe = p;
               break;
           }
       }
       
       if (pe == null) {
           String errData[] = {name, pt.getName()};
           throw getPolicyTypeManagerException(CLASSNAME, methodName,
                                               "IAM-1090408", errData);
       }
       
       return pe;
   }
   
   public static boolean searchAllowedReturnPathElementName(String name, 
                                                          PolicyType pt){
       boolean ret = false;
       
       for (PathElement p : pt.getAllowedReturnAttributes()) {
           if (p.getName().equalsIgnoreCase(name)) {
               ret = true;
               break;
           }
       }
       
       return ret;
   }
    
    /**
     * Filter a list of path element by exclusion. 
     * Path elements with name specified will be removed from list
     * 
     * @param l  list to filter by name
     * @param s  path element names to exclude / remove
     */
    public static void filterPathElementList(List<PathElement> l,
                                      Set<String> s) {
        
        Iterator<PathElement> iter = l.iterator();
        while (iter.hasNext()) {
            PathElement pe = iter.next();
            if (s.contains(pe.getName())) {
                iter.remove();
            }
        }
    }
  
    /**
     * Utility to create PathElement for quick use in code
     * 
     * @param name
     * @param entityType
     * @param displayName
     * @param dataType
     * @param type
     * @return
     */
    public static PathElement getPathElement(String name, String entityType, String displayName, 
                                             PolicyConstants.OperatorType dataType,
                                             PolicyConstants.PathElemType type) {
        PathElement pe = new PathElement();
        pe.setName(name);
        if (displayName == null || displayName.trim().equals(""))
            pe.setDisplayName(name);
        else
            pe.setDisplayName(displayName);
        pe.setType(type);
        pe.setDataType(dataType);
        pe.setEntityType(entityType);
        return pe;
    }
    
    public static void addRiskPathElements(String entityType, List<PathElement> l) {
        PolicyConstants.OperatorType type = PolicyConstants.OperatorType.STRING;
        PolicyConstants.PathElemType pType = PolicyConstants.PathElemType.VALUE;
        l.add(Utils.getPathElement("3", entityType, 
                             "Low Risk", type, pType));
        l.add(Utils.getPathElement("5", entityType, 
                             "Medium Risk", type, pType));
        l.add(Utils.getPathElement("7", entityType, 
                             "High Risk", type, pType));
    }
       
    public static void addBooleanPathElements(String entityType, List<PathElement> l) {
        PolicyConstants.OperatorType type = PolicyConstants.OperatorType.STRING;
        PolicyConstants.PathElemType pType = PolicyConstants.PathElemType.VALUE;
        l.add(Utils.getPathElement("0", entityType, 
                             "False", type, pType));
        l.add(Utils.getPathElement("1", entityType, 
                             "True", type, pType));
    }
    
    /**
     * Helper function to return the value following the last COMPLEX path
     * element of the given entity type
     * 
     * @param pathElements list of path elements
     * @param entityType entity type to find
     * @return name of the VALUE path element, "*" for a "#" name, or null
     * @throws PolicyTypeManagerException 
     */
    public static String getEntityTypeValue(List<PathElement> pathElements,
                                            String entityType) throws PolicyTypeManagerException {
        final String methodName = "getEntityTypeValue";
        String entVal = null;
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
                                                "IAM-1090403", null);
        }
        
        int idx = pathElements.size() - 1;
        
        ListIterator<PathElement> iter = pathElements.listIterator(pathElements.size());
        
        while (iter.hasPrevious()) {
            PathElement pe = iter.previous();
            if (pe.getEntityType() != null) {
                if (pe.getType() == PolicyConstants.PathElemType.COMPLEX &&
                    pe.getEntityType().equalsIgnoreCase(entityType)) {
                    break;
                }
            }
            idx--;
        }

        int vidx = idx + 1;
        
        if (vidx > 0 && vidx < pathElements.size()) {
            PathElement tmpPe = pathElements.get(vidx);
            if (tmpPe.getType() == PolicyConstants.PathElemType.VALUE) {
                entVal = tmpPe.getName();
                if (entVal.startsWith("#"))
                    entVal = "*";
            }
        }
        
        return entVal;
    }
    
    /**
     * Helper function to return the entity type of the last path element
     * 
     * @param pathElements list of path elements
     * @return entity type of the last path element
     * @throws PolicyTypeManagerException 
     */
    public static String getEntityType(List<PathElement> pathElements) 
                        throws PolicyTypeManagerException {
        final String methodName = "getEntityType";
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090403", null);
        }

        int index = pathElements.size() - 1;
        PathElement pe = pathElements.get(index);
        
        String entityType = pe.getEntityType();
        
        return entityType;
    }
    
    /**
     * Helper function to return the last/end element from the list and it might be a VALUE.
     * 
     * @param pathElements list of path elements
     * @return the last path element 
     * @throws PolicyTypeManagerException 
     */
    public static PathElement getLastPathElement(List<PathElement> pathElements) 
    throws PolicyTypeManagerException {
        final String methodName = "getLastPathElement";
        PathElement pe = null;
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090403", null);
        }
        
        if (pathElements.size() == 1) {
            pe = pathElements.get(0);
        } else {
            int index = pathElements.size() - 1;
            pe = pathElements.get(index);
        }

        return pe;
    }
    
    public static PathElement getLastNonValuePathElement(List<PathElement> pathElements) 
    throws PolicyTypeManagerException {
        final String methodName = "getLastNonValuePathElement";
        PathElement pe = null;
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090403", null);
        }
        
        ListIterator<PathElement> iter = pathElements.listIterator(pathElements.size());
        
        while (iter.hasPrevious()) {
            pe = iter.previous();
            if (pe.getType() != PolicyConstants.PathElemType.VALUE) {
                break;
            }
        }
        
        if (pe == null) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090404", null);
        }
        
        return pe;
    }
    
    /**
     * Helper function to return the name of the last path element of the given entity type
     * 
     * @param pathElements list of path elements
     * @param entityType entity type to find
     * @return name of the last matching path element, "*" for a "#" name, or null
     * @throws PolicyTypeManagerException 
     */
    public static String getEntityType(List<PathElement> pathElements,
                                       String entityType) throws PolicyTypeManagerException {
        final String methodName = "getEntityType";
        String eType = null;
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090403", null);
        }
        
        ListIterator<PathElement> iter = pathElements.listIterator(pathElements.size());
        
        while (iter.hasPrevious()) {
            PathElement pe = iter.previous();
            if (pe.getEntityType() != null) {
                if (pe.getEntityType().equalsIgnoreCase(entityType)) {
                    eType = pe.getName();
                    break;
                }
            }
        }
        
        if (eType != null && eType.startsWith("#")) {
            eType = "*";
        }
        
        return eType;
    }
    
    /**
     * Helper function to return the name of the last COMPLEX path element of the given entity type
     * 
     * @param pathElements list of path elements
     * @param entityType entity type to find
     * @return name of the last matching COMPLEX path element, "*" for a "#" name, or null
     * @throws PolicyTypeManagerException 
     */
    public static String getLastComplexEntityType(List<PathElement> pathElements,
                                       String entityType) 
    throws PolicyTypeManagerException {
        final String methodName = "getLastComplexEntityType";
        String eType = null;
        
        if (pathElements == null || pathElements.isEmpty()) {
            throw getPolicyTypeManagerException(CLASSNAME, methodName, 
            "IAM-1090403", null);
        }
        
        ListIterator<PathElement> iter = pathElements.listIterator(pathElements.size());
        
        while (iter.hasPrevious()) {
            PathElement pe = iter.previous();
            if (pe.getEntityType().equalsIgnoreCase(entityType) &&
                    pe.getType() == PolicyConstants.PathElemType.COMPLEX) {
                eType = pe.getName();
                break;
            }
        }
        
        if (eType != null && eType.startsWith("#")) {
            eType = "*";
        }
        
        return eType;
    }
    
    
    /**
     *  check whether the policy type with the given typeId is an "identity audit" type
     * @param typeId
     * @return bRtn
     */
    public static boolean isIdentityAuditType(String typeId) {
        boolean bRtn = false;
        PolicyType  pType = null;
        try {
            if (null != typeId && !typeId.isEmpty()) {
                pType = getPolicyTypeManagerInternal().getDetails(typeId, Collections.<String>emptySet());
                if (null != pType && null != pType.getName() &&
                    pType.getName().toLowerCase().startsWith("identity audit")) {
                    bRtn = true;
                }
            }
        } catch (Exception e) {
            String errData[] = {typeId, e.getMessage()};
            getExceptionAndLog(CLASSNAME, "isIdentityAuditType",
                               "IAM-1090400", errData, 
                               "PolicyTypeManagerException");
        }
        return bRtn;
    }
    
    public static ValidationFailedException getValidationFailedException(String className,
                                                    String methodName,
                                                    String ec,
                                                    Object[] data) {
        return (ValidationFailedException) getExceptionAndLog(className, methodName, ec, data, "ValidationFailedException");
    }
    
    public static PolicyTypeManagerException getPolicyTypeManagerException(String className,
                                                    String methodName,
                                                    String ec,
                                                    Object[] data) {
        return (PolicyTypeManagerException) getExceptionAndLog(className, methodName, ec, data, "PolicyTypeManagerException");
    }
    
    public static RuleManagerException getRuleManagerException(String className,
                                               String methodName,
                                               String ec,
                                               Object[] data) {
        return (RuleManagerException)getExceptionAndLog(className, methodName, ec, data, "RuleManagerException");
    }
    
    public static PolicyManagerException getPolicyManagerException(String className,
                                                                 String methodName,
                                                                 String ec,
                                                                 Object[] data) {
        return (PolicyManagerException)getExceptionAndLog(className, methodName, ec, data, "PolicyManagerException");
    }
    
    public static Exception getExceptionAndLog(String className,
                                               String methodName,
                                               String ec,
                                               Object[] data,
                                               String exName) {
        Exception ex = null;
        
        String msg = (String) LRB.DEFAULT.getString(ec, data);
        
        if (exName.equalsIgnoreCase("PolicyTypeManagerException")) {
            ex = new PolicyTypeManagerException(msg, ec);
        } else if (exName.equalsIgnoreCase("ValidationFailedException")) {
            ex = new ValidationFailedException(msg, ec);
        } else if (exName.equalsIgnoreCase("RuleManagerException")) {
            ex = new RuleManagerException(msg, ec);
        } else if (exName.equalsIgnoreCase("PolicyManagerException")) {
            ex = new PolicyManagerException(msg, ec);
        }

        logger.logp(Level.WARNING, className, 
                    methodName, msg, ex);
        
        return ex;
    }
    
    /**
     * Given a SearchCriteria and an AuthorizationResult, return a new SearchCriteria updated with any
     * resulting authTypes present in the AuthorizationResult obligation.
     * 
     * @param res
     * @param sc
     * @return
     * @throws EntitySearchException 
     * @throws AccessDeniedException 
     * @throws NoSuchEntityException 
     * @throws ValidationFailedException 
     */
    public static SearchCriteria addPolicyTypeAuthTypeToSearchCriteria(AuthorizationResult res, SearchCriteria sc) 
            throws EntitySearchException, AccessDeniedException, NoSuchEntityException, ValidationFailedException {

        SearchCriteria newsc = sc;
        
        Obligation ob = res.getObligation(oracle.iam.platform.authopss.api.PolicyConstants.Obligations.POLICY_TYPE_AUTH_TYPE.getId());
        
        if (ob != null) {
            List<String> obvals = ob.getValues();

            if (!obvals.contains("AllPolicyTypeAuthTypes")) {
                
                /**
                 * Find the ids of the policy types whose authType is IN the obligation values
                 */
                PolicyTypeManagerInternal ptmi = getPolicyTypeManagerInternal();
                
                SearchCriteria obsc = new SearchCriteria("authType", obvals, 
                                                         SearchCriteria.Operator.IN);
                
                Set<String> ptretAttrs = new HashSet<String>();
                
                ptretAttrs.add("id");
                
                List<PolicyType> ptlist = ptmi.search(obsc, ptretAttrs, null);
                
                List<String> ptids = new ArrayList<String>();
                
                for (PolicyType pt : ptlist) {
                    ptids.add(pt.getEntityId());
                }
                
                SearchCriteria ptidsc = new SearchCriteria("typeId", ptids,
                                                           SearchCriteria.Operator.IN);

                /**
                 * Combine authTypes SC into new prefilter SearchCriteria
                 */
                newsc = new SearchCriteria(sc, ptidsc, SearchCriteria.Operator.AND);
            }
        }
        
        return newsc;
    }
    
    
    /**
     * Lazily obtains the PolicyTypeManagerInternal service
     * 
     */
    public static PolicyTypeManagerInternal getPolicyTypeManagerInternal() {
        
        if (policyTypeManagerInternal == null) {
            policyTypeManagerInternal =  Platform.getService(PolicyTypeManagerInternal.class);
        }
        
        return policyTypeManagerInternal;
    }
    
    /**
     * Ensure that if the rule's policy type is an "identity audit" type, every
     * LHS argument of the rule condition starts with an allowed top path element name.
     * 
     * @param rule
     * @throws ValidationFailedException
     */
    public static void validateRuleByPolicyType (Rule rule) throws ValidationFailedException {
        
        String pTypeId = rule.getTypeId();
        if (pTypeId != null && !pTypeId.isEmpty()) {
            PolicyType pType = null;
            try {
                pType = getPolicyTypeManagerInternal().getDetails(pTypeId, Collections.<String>emptySet());
            } catch (Exception e) {
                String errData[] = {pTypeId, e.getMessage()};
                getExceptionAndLog(CLASSNAME, "validateRuleByPolicyType",
                                   "IAM-1090400", errData, "PolicyTypeManagerException");
                throw new ValidationFailedException(e.getMessage());
            }
            String pTypeName = pType.getName();
            if (pTypeName != null && pTypeName.toLowerCase().startsWith("identity audit")) {
                // if condition is present, make sure LHS arguments are valid
                if (rule.getCondition() != null) {
                    // get the allowed top path elements
                    List<PathElement> elements = pType.getAllowedTopPathElements();
                    // get the first arg string (LHS)
                    List<String> firstArgs = getConditionLhsArgStrings(rule.getCondition());
                    
                    for (String arg : firstArgs) {
                        boolean validArg = false;
                        for (PathElement element : elements) {
                            // if the first arg (LHS) begins with the name of the allowed top path element...
                            String peName = element.getName();
                            if (arg.startsWith(peName)) {
                                validArg = true;
                                break;
                            }
                        }
                        if (!validArg) {
                            // if we get here, the elements are not valid, it is an invalid LHS
                            // throw exception
                            String errData[] = {arg};
                            throw getValidationFailedException(CLASSNAME, "validateRuleByPolicyType", 
                                                               "IAM-1090207", errData);
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Method to return the LHS arguments from the condition.
     * 
     * @param condition
     * @return
     */
    private static List<String> getConditionLhsArgStrings(Condition condition) {

        List<String> firstArgStrings = new ArrayList<String>();
        
        // add the LHS string if present
        if (condition.getFirstArgument() instanceof String) {
            firstArgStrings.add((String)condition.getFirstArgument());
        } else if (condition.getFirstArgument() instanceof Condition) {
            // LHS is a nested condition - recurse
            Condition nestedCondition = (Condition)condition.getFirstArgument();
            firstArgStrings.addAll(getConditionLhsArgStrings(nestedCondition));
        }
        
        // is the RHS a nested condition?
        if (condition.getSecondArgument() instanceof Condition) {
            // recurse
            Condition nestedCondition = (Condition)condition.getSecondArgument();
            firstArgStrings.addAll(getConditionLhsArgStrings(nestedCondition));
        }
        return firstArgStrings;
    }
    
    /**
     * Lazily obtains the RuleManagerInternal service
     * 
     */
    public final static RuleManagerInternal getRuleManagerInternal() {

        if (ruleManagerInternal == null) {
            ruleManagerInternal =  Platform.getService(RuleManagerInternal.class);
        }
        
        return ruleManagerInternal;
    }

    /**
     * Lazily obtains the PolicyManagerInternal service
     * 
     */
    public final static PolicyManagerInternal getPolicyManagerInternal() {
        
        if (policyManagerInternal == null) {
            policyManagerInternal =  Platform.getService(PolicyManagerInternal.class);
        }
        
        return policyManagerInternal;
    }

    /**
     *  get the type Id from a given rule eid
     * @param eid
     * @param methodName
     * @return rule's typeId
     */
    public static String getTypeIdByRule(String eid, String methodName) throws AccessDeniedException {
        String typeId = null;
        try {
            Rule r = getRuleManagerInternal().getDetails(eid, Collections.<String>emptySet());
            typeId = r.getTypeId();
        } catch (Exception e) {
            String errData[] = {methodName, eid};
            accessDenied("IAM-1090011", errData);
        }
        return typeId;
    }

    /**
     *  get the type Id from a given policy eid
     */
    public static String getTypeIdByPolicy(String eid, String methodName) throws AccessDeniedException {
        String typeId = null;
        try {
            Policy p = getPolicyManagerInternal().getDetails(eid, Collections.<String>emptySet());
            typeId = p.getTypeId();
        } catch (Exception e) {
            String errData[] = {methodName, eid};
            accessDenied("IAM-1090005", errData);
        }
        return typeId;
    }
    
    /**
     *  get policyType Entity with given type id
     * @param typeId
     * @param methodName
     * @return PolicyType entity
     */
    public static PolicyType getPolicyTypeByTypeId(String typeId, String methodName) throws AccessDeniedException {
        PolicyType pType = null;
        if (typeId == null) {
            String errData[] = {methodName};
            accessDenied("IAM-1090003", errData);
        }
        try {
            pType = getPolicyTypeManagerInternal().getDetails(typeId, Collections.<String>emptySet());
        } catch (Exception e) {
            String errData[] = {methodName, typeId};
            accessDenied("IAM-1090004", errData);
        }
        return pType;
    }

    /**
     *  get policyType Entity with given rule eid
     * @param ruleId
     * @param methodName
     * @return PolicyType entity
     */
    public static PolicyType getPolicyTypeByRuleId(String ruleId, String methodName) throws AccessDeniedException {
        return getPolicyTypeByTypeId(getTypeIdByRule(ruleId, methodName), methodName);
    }

    /**
     * Throws a AccessDeniedException
     * @param ec
     * @param data
     * @throws AccessDeniedException
     */
    public static void accessDenied(String ec, Object[] data) throws AccessDeniedException {
        String msg = (String) LRB.DEFAULT.getString(ec, data);
        AccessDeniedException ex = new AccessDeniedException(msg, ec);
        LOGGER.throwing(CLASSNAME, (String)data[0], ex);
        throw ex;
    }
}
