package oracle.iam.identity.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.utils.OrganizationManagerUtils;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManager;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.impl.UserMgrUtil;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.provider.ldap.CaseInsensitiveKeysMap;
import oracle.iam.platform.entitymgr.spi.entity.SearchBaseDetectable;
import oracle.iam.platform.entitymgr.spi.entity.SearchCriteriaConvertable;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.FieldDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator;
import oracle.iam.platform.entitymgr.vo.SearchRule;
import oracle.iam.platform.entitymgr.vo.SearchRule.SearchDepth;
import oracle.iam.platform.utils.Base64;
import oracle.iam.platformservice.api.EntityPublicationService;

import org.opends.sdk.DN;
import org.opends.sdk.Filter;
import org.opends.sdk.LDAPUrl;

/**
 * Holds only static helpers; calls share nothing but the constant fields.
 */
public class SearchRuleUtils {

    /**
     * Source-class name passed to the logp calls in this class.
     */
    private static String CLASS_NAME = Utils.class.getSimpleName();
    public static final boolean ALWAYS_USE_SUBTREE_SCOPE = true;
    /**
     * Field type names compared with FieldDefinition.getType(); a field with no definition is
     * treated as STRING.
     */
    private static final String STRING = "string";
    private static final String INTEGER = "integer";
    private static final String FLOAT = "float";
    private static final String DATE = "date";
    private static final String BOOLEAN = "boolean";
    private static final String LDAP_URL_PREFIX = "ldap://";
    private static final String LDAPS_URL_PREFIX = "ldaps://";
    /**
     * Scope token written into the scope part of every generated LDAP URL.
     */
    private static final String SUBTREE_SCOPE = "sub";
    private static final String OBJECT_SCOPE = "obj";
    private static final String ONELEVEL_SCOPE = "one";

    /**
     * Joins two rules with AND, keeping the first rule's search base and depth.
     */
    public static SearchRule combineSearchRules(SearchRule sr1, SearchRule sr2) {

        // A null second rule returns the first rule itself, the same instance.
        if (sr2 == null) {
            return sr1;
        }
        // Only sr2's arguments and operator survive; its base and depth are dropped. sr1 must be
        // non-null here, since addSearchCriteria reads its arguments.
        SearchCriteria searchCriteria = new SearchCriteria(sr2.getFirstArgument(), sr2.getSecondArgument(), sr2.getOperator());
        return addSearchCriteria(sr1, searchCriteria, Operator.AND);
    }

    /**
     * Makes a new rule whose operands are searchRule's own criteria and the extra criteria, joined
     * by ruleOperator.
     */
    public static SearchRule addSearchCriteria(SearchRule searchRule, SearchCriteria extraSearchCriteria, Operator ruleOperator) {

        SearchRule result = searchRule;

        // A null extra criteria returns the input rule itself, not a copy.
        if (extraSearchCriteria == null) {
            return result;
        }
        // Copying the rule's arguments into a plain SearchCriteria lets it nest as one operand
        // without carrying a base and depth of its own.
        SearchCriteria searchCriteria =
            new SearchCriteria(searchRule.getFirstArgument(), searchRule.getSecondArgument(), searchRule.getOperator());
        String searchBase = searchRule.getSearchBase();
        SearchDepth searchDepth = searchRule.getSearchDepth();
        // Example: rule A with base B, extra criteria C and operator OR give the rule (A OR C)
        // with base B and A's depth.
        result = new SearchRule(searchCriteria, extraSearchCriteria, ruleOperator, searchBase, searchDepth);
        return result;
    }

    /**
     * Renames attributes in a rule using a copy of the entity metadata field map; getSearchRule
     * applies it after parsing or decoding a stored rule.
     */
    public static SearchRule convertSearchRulePhyToLog(SearchRule searchRule, String entityType) {

        if (searchRule == null) {
            return null;
        }

        Map<String, String> columnsAndAttributesMap = new HashMap<String, String>();

        // If the metadata lookup throws, the map stays empty, so every leaf keeps its name and
        // only nested criteria are rebuilt.
        EntityManager em = Platform.getService(EntityManager.class);
        try {
            EntityMetadata md = em.getEntityMetadata(entityType);
            columnsAndAttributesMap = new HashMap<String, String>(md.getFieldMap());
        } catch (Exception e) {
            // Does not matter. this is the best we could do.
        }
        return convertSearchRule(searchRule, columnsAndAttributesMap, entityType);
    }

    /**
     * Same steps as convertSearchRulePhyToLog but with the metadata attribute map;
     * getSearchRuleString calls it before building either stored form.
     */
    public static SearchRule convertSearchRuleLogToPhy(SearchRule searchRule, String entityType) {

        if (searchRule == null) {
            return null;
        }

        Map<String, String> attributesAndColumnsMap = new HashMap<String, String>();

        EntityManager em = Platform.getService(EntityManager.class);
        try {
            EntityMetadata md = em.getEntityMetadata(entityType);
            attributesAndColumnsMap = new HashMap<String, String>(md.getAttributeMap());
        } catch (Exception e) {
            // Does not matter. this is the best we could do.
        }
        return convertSearchRule(searchRule, attributesAndColumnsMap, entityType);
    }

    /**
     * Renames every leaf whose attribute name is a key of attrMap, ignoring case, and recurses
     * through nested criteria via convertSearchCriteria. A top-level leaf with an unmapped name
     * returns the input rule itself, not a copy. Under an LDAP provider, a leaf whose mapped field
     * is date-typed also has its value rewritten to the GMT day form.
     */
    public static SearchRule convertSearchRule(SearchRule searchRule, Map<String, String> attrMap, String entityType) {

        SearchRule result = searchRule;

        // Metadata fetched once here serves the date-type checks for the whole tree.
        EntityMetadata metaData = RoleManagerUtils.getEntityMetadata(entityType);

        CaseInsensitiveKeysMap<String, String> attrMapCaseInsensitive = new CaseInsensitiveKeysMap<String, String>();
        // A case-insensitive map is used as given; any other map is copied, so that lookups such
        // as USR_KEY and usr_key find the same key.
        if (attrMap instanceof CaseInsensitiveKeysMap) {
            attrMapCaseInsensitive = (CaseInsensitiveKeysMap<String, String>) attrMap;
        } else {
            attrMapCaseInsensitive.putAll(attrMap);
        }
        Object firstArg = searchRule.getFirstArgument();
        Object secondArg = searchRule.getSecondArgument();
        String searchBase = searchRule.getSearchBase();
        SearchDepth searchDepth = searchRule.getSearchDepth();
        // Both operands are converted before the rule is rebuilt; the second is converted even
        // when the first is a plain attribute name.
        if (secondArg instanceof SearchCriteria) {
            secondArg = convertSearchCriteria((SearchCriteria) secondArg, attrMapCaseInsensitive, metaData);
        }

        if (firstArg instanceof SearchCriteria) {
            firstArg = convertSearchCriteria((SearchCriteria) firstArg, attrMapCaseInsensitive, metaData);
            result = new SearchRule(firstArg, secondArg, searchRule.getOperator(), searchBase, searchDepth);
        } else if (firstArg instanceof String) {
            if (attrMapCaseInsensitive.containsKey(firstArg)) {
                if (Utils.isLDAPDataProvider()) {
                    // The field is looked up by the mapped name, so map values must be names the
                    // metadata knows; an unknown field counts as a string, and its value passes
                    // through unchanged.
                    FieldDefinition field = metaData.getField(attrMapCaseInsensitive.get(firstArg));
                    String fieldType = STRING;
                    if (field != null) {
                        fieldType = field.getType();
                    }
                    // A Date value goes straight to the day form, and any other value is cast to
                    // String and parsed as yyyy-MM-dd; a value of another type throws
                    // ClassCastException.
                    if (fieldType.equals(DATE)) {
                        if (secondArg instanceof Date) {
                            secondArg = formatInputDateToLDAPFormat(((Date) secondArg));
                        } else {
                            secondArg = formatInputDateToLDAPFormat((String) secondArg, "yyyy-MM-dd");
                        }
                    }
                }
                // The rebuilt leaf keeps the operator, search base and depth of the input rule.
                result =
                        new SearchRule(attrMapCaseInsensitive.get(firstArg), secondArg, searchRule.getOperator(), searchBase, searchDepth);
            }
        }
        return result;
    }

    // Formats the date part in GMT, example stored date : 20130701000000z
    private static String formatInputDateToLDAPFormat(Date inputDate) {

        // Only the calendar day survives: year, month and day are copied onto a cleared GMT
        // calendar, so hour, minute and second print as zeros.
        SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        //GMT time
        ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String formattedDate = "";
        Calendar passedTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        //Resets date component of the calendar to 1970 Jan 01. Time Component is set to 0(in 24 hour clock). It resets the calendar to zero
        cal.clear();

        try {

            // Example: an input of 2014-03-05 18:20 GMT yields the fields 2014, March and 5,
            // prints 20140305000000, and then has z appended.
            passedTime.setTimeInMillis(inputDate.getTime());
            cal.set(passedTime.get(Calendar.YEAR), passedTime.get(Calendar.MONTH), passedTime.get(Calendar.DAY_OF_MONTH));

            formattedDate = ldapDateFormat.format(cal.getTime()) + "z";

        } catch (Exception e) {
            // On failure, such as a null input, the error is logged and the empty string is
            // returned.
            __.LOGGER.log(Level.SEVERE, "IAM-0042003", e);
        }
        return formattedDate;
    }

    // Parses the string with the given format; returns it unchanged if it cannot be parsed
    private static String formatInputDateToLDAPFormat(String inputdateString, String inputformat) {

        SimpleDateFormat inputDateFormat = new SimpleDateFormat(inputformat);
        SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        Calendar passedTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();

        try {
            // Example: with the pattern yyyy-MM-dd, 2014-03-05 gives 20140305000000z. Text that
            // fails to parse is logged and returned as given.
            Date inputDate = inputDateFormat.parse(inputdateString);
            passedTime.setTimeInMillis(inputDate.getTime());
            cal.set(passedTime.get(Calendar.YEAR), passedTime.get(Calendar.MONTH), passedTime.get(Calendar.DAY_OF_MONTH));
            return ldapDateFormat.format(cal.getTime()) + "z";
        } catch (Exception e) {
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, "formatInputDateToLDAPFormat", e.getMessage(), e);
            return inputdateString;
        }
    }

    /**
     * Maps a relationship type name to the attribute that holds its membership rule. Any other
     * name gives null, and a null name throws NullPointerException.
     */
    public static String getRuleAttributeName(String relationshipType) {
        String ruleAttribute = null;
        if (relationshipType.equals("RoleUser")) {
            ruleAttribute = RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE;
        } else if (relationshipType.equals("OrganizationUser")) {
            ruleAttribute = OrganizationManagerConstants.ORGANIZATION_USER_MEMBERSHIP_RULE;
        } else if (relationshipType.equals("OrganizationRole")) {
            ruleAttribute = OrganizationManagerConstants.ORGANIZATION_AVAILABLE_ROLES_RULE;
        }
        return ruleAttribute;
    }

    /**
     * Reports whether the rule text mentions any of the given attributes, or any summary attribute
     * the configuration defines for them.
     */
    public static boolean ruleContainsAtLeastOneAttribute(String ruleStr, Set<String> attributeNames, String containedEntityType) {
        boolean result = false;

        // first put the attributes themselves and the summary attributes for that attribute in the list of attributes
        Set<String> combinedSummaryEntityAttributes = new HashSet<String>();
        combinedSummaryEntityAttributes.addAll(attributeNames);

        // The contained entity type is upper-cased to pick the config Entity constant. An unknown
        // type or attribute is swallowed, and that name then adds no summary attributes.
        for (String attrName : attributeNames) {
            AttributeDefinition ad = null;
            try {
                ConfigManager configManager = Platform.getService(ConfigManager.class);
                ad = configManager.getAttribute(oracle.iam.configservice.api.Constants.Entity.valueOf(containedEntityType.toUpperCase()), attrName);
            } catch (Exception e) {};
            if (ad != null) {
                combinedSummaryEntityAttributes.addAll(ad.getSummaryAttrs());
            }
        }

        // Stops at the first match; an empty attribute set gives false.
        for (String attrName : combinedSummaryEntityAttributes) {
            if (ruleContainsAttribute(ruleStr, attrName)) {
                result = true;
                break;
            }
        }

        return result;
    }
    /**
     * Matches by text, not by parsing: both strings are upper-cased, and the rule must contain
     * ARG1 = (NAME) verbatim. Example: attrName usr_key looks for ARG1 = (USR_KEY), so only text
     * with that exact spacing counts. A null rule or name gives false.
     */
    public static boolean ruleContainsAttribute(String ruleStr, String attrName) {
        boolean result = false;

        if (ruleStr == null || attrName == null) {
            return result;
        }
        ruleStr = ruleStr.toUpperCase();
        StringBuffer expected = new StringBuffer();
        expected.append("ARG1 = (").append(attrName.toUpperCase()).append(")");

        if (ruleStr.contains(expected)) {
            result = true;
        }

        return result;
    }
    /**
     * Resolves a criterion on a summary attribute to the keys of the parent-entity records that
     * match it. getSummAttrToForeignAttrMap renames the summary attribute, the parent type's
     * manager is searched with the renamed criterion, and the results' entity ids are returned. A
     * list holding just -1 stands for no match, so an IN over it selects nothing rather than
     * everything.
     */
    private static List<String> getIdentitiesForSummaryAttr(AttributeDefinition parentAttr, SearchCriteria searchCriteria) {

        String METHOD_NAME = "getIdentitiesForSummaryAttr";

        List<String> entityIds = new ArrayList<String>();
        List entities = new ArrayList();
        Map<String, String> summAttrToForeignAttrMap = new HashMap<String, String>();

        // If building the map fails, the -1 list is returned at once without any search.
        try {
            //Map[<OrgNameLabel, act_name>]
            summAttrToForeignAttrMap = getSummAttrToForeignAttrMap("User", parentAttr);

        } catch (Exception e) {
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            // add -1 to the organizations to make sure no user is selected.
            entityIds.add("-1");
            return entityIds;
        }

        // The criterion must be a leaf whose first argument is a String. If the map has no entry
        // for that name, the new criterion's attribute is null.
        String firstArg = (String) searchCriteria.getFirstArgument();
        Object secondArg = searchCriteria.getSecondArgument();

        SearchCriteria sc =
            new SearchCriteria(summAttrToForeignAttrMap.get(firstArg), secondArg, searchCriteria.getOperator());
        // Organization and User choose between two searches, and Role is tested separately below;
        // any other type leaves entities empty, which ends in the -1 list.
        if (parentAttr.getEntityType().equals("Organization")) {
            // do the search in organization to find the matching organization
            OrganizationManager orgmgr = Platform.getService(OrganizationManager.class);
            try {
                // Only the key attribute is requested, because each result is read only for its
                // entity id.
                entities = orgmgr.search(sc, Collections.singleton("act_key"), null);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }
        } else if (parentAttr.getEntityType().equals("User")) {
            UserManager usrmgr = Platform.getService(UserManager.class);
            try {
                entities = usrmgr.search(sc, Collections.singleton("usr_key"), null);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }
        }
        if (parentAttr.getEntityType().equals("Role")) {
            // do the search in role to find the matching roles
            RoleManager orgmgr = Platform.getService(RoleManager.class);
            try {
                entities = orgmgr.search(sc, Collections.singleton("ugp_key"), null);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }
        }

        // Each search result must be an Identity; its entity id is taken as the key.
        for (Object id : entities) {
            entityIds.add(((Identity) id).getEntityId());
        }
        // Search failures are logged above and also end here, with an empty list.
        if (entityIds.size() == 0) {
            __.LOGGER.logp(Level.WARNING,
                            CLASS_NAME,
                            METHOD_NAME,
                            "No entities found during rule evaluation for criteria " + searchCriteria);
            // add -1 to the organizations to make sure no user is selected.
            entityIds.add("-1");
        }
        return entityIds;
    }

    /**
     * Replaces summary attributes in the rule by their parent attributes and resolves organization and manager values.
     *
     * @param entityType  entity name
     * @return the converted search rule
     */
    public static SearchRule convertRuleForEntityAttrs(SearchRule searchRule, String entityType) {

        SearchRule result = searchRule;
        // Entity attribute definitions are keyed case-insensitively, but the summary map built
        // next is a plain HashMap, so summary names must match its keys exactly.
        CaseInsensitiveKeysMap<String, AttributeDefinition> entityTypeAttrMapCaseInsensitive =
            new CaseInsensitiveKeysMap<String, AttributeDefinition>();
        entityTypeAttrMapCaseInsensitive.putAll(Utils.getEntityAttrsDef(entityType));
        Map<String, String> summaryAttrToEntityAttrMap = new HashMap<String, String>();

        Set<String> attrSetforEntityType = entityTypeAttrMapCaseInsensitive.keySet();
        // Builds a map from summary attribute name to owning attribute name. If two attributes
        // list the same summary attribute, the one iterated last wins.
        for (String attr : attrSetforEntityType) {
            AttributeDefinition ad = entityTypeAttrMapCaseInsensitive.get(attr);
            for (String summAttr : ad.getSummaryAttrs()) {
                summaryAttrToEntityAttrMap.put(summAttr, ad.getName());
            }
        }
        Object firstArg = searchRule.getFirstArgument();
        Object secondArg = searchRule.getSecondArgument();
        String searchBase = searchRule.getSearchBase();
        SearchDepth searchDepth = searchRule.getSearchDepth();

        // Nested operands go through convertCriteriaForEntityAttrs, which applies the same three
        // leaf cases at every depth.
        if (secondArg instanceof SearchCriteria) {
            secondArg =
                    convertCriteriaForEntityAttrs((SearchCriteria) secondArg, entityTypeAttrMapCaseInsensitive,
                                                  summaryAttrToEntityAttrMap);
        }

        if (firstArg instanceof SearchCriteria) {
            firstArg =
                    convertCriteriaForEntityAttrs((SearchCriteria) firstArg, entityTypeAttrMapCaseInsensitive,
                                                  summaryAttrToEntityAttrMap);
            result = new SearchRule(firstArg, secondArg, searchRule.getOperator(), searchBase, searchDepth);
        } else if (firstArg instanceof String) {

            // An act_key value is replaced by the result of OrganizationManagerUtils.getOrgKey,
            // and the original text is kept when that throws. secondArg must be non-null, since
            // toString is called on it.
            if (((String) firstArg).equalsIgnoreCase("act_key")) {
                String neworgKey = secondArg.toString();
                try {
                    neworgKey = OrganizationManagerUtils.getOrgKey(neworgKey, false);
                } catch (Exception e) {
                    // Does not matter. this is the best we could do.
                }
                result =
                        new SearchRule(firstArg, neworgKey, searchRule.getOperator(), searchBase, searchDepth);
            } else if (((String) firstArg).equalsIgnoreCase("usr_manager") ||
                       ((String) firstArg).equalsIgnoreCase("usr_manager_key")) {
                // A manager value is resolved with UserMgrUtil.findUser to that user's entity id;
                // if the lookup throws, the given text is kept.
                String managerKey = secondArg.toString();
                try {
                    managerKey = UserMgrUtil.findUser(managerKey, null, true).getEntityId();
                } catch (Exception e) {
                    // Does not matter. this is the best we could do.
                }
                result =
                        new SearchRule(firstArg, managerKey, searchRule.getOperator(), searchBase, searchDepth);
            } else {

                /**
                 * If the firstArg is a ParentAttr, its SummAttrs are retrieved and used to get Identities matiching the search
                 * Criteria
                 */
                //Parent Attr 'Organization'
                if (summaryAttrToEntityAttrMap.keySet().contains(firstArg)) {
                    // Example: if attribute P lists summary attribute S and the leaf is S = x, the
                    // leaf becomes P IN the ids of parent records whose foreign column for S
                    // matches x, or P IN [-1] when none match.
                    AttributeDefinition ad =
                        entityTypeAttrMapCaseInsensitive.get(summaryAttrToEntityAttrMap.get(firstArg));
                    // The whole rule is passed as the criterion, but only its arguments and
                    // operator are read there.
                    List<String> entityIds = getIdentitiesForSummaryAttr(ad, searchRule);
                    result =
                            new SearchRule(summaryAttrToEntityAttrMap.get(firstArg), entityIds, SearchCriteria.Operator.IN,
                                           searchBase, searchDepth);
                } else {
                    // Any other leaf is rebuilt with the same values, still as a new object.
                    result =
                            new SearchRule(firstArg, secondArg, searchRule.getOperator(), searchBase, searchDepth);
                }
            }
        }
        return result;
    }

    /**
     * Maps each summary attribute label of a parent attribute to the name to search it by in the
     * parent entity. The entity's provider parameters foreign_search_column and
     * foreign_search_column_label each hold one colon-separated string, read as parallel arrays by
     * index. A missing parameter throws NullPointerException, which getIdentitiesForSummaryAttr
     * turns into the -1 list.
     */
    public static Map<String, String> getSummAttrToForeignAttrMap(String entityName,
                                                                  AttributeDefinition parentAtt) throws Exception {

        EntityManager em = Platform.getService(EntityManager.class);
        Map<String, String> summAttrToForeignAttrMap = new HashMap<String, String>();
        ConfigManager cfg = Platform.getService(ConfigManager.class);
        EntityMetadata md = em.getEntityMetadata(entityName);
        Map<String, List<String>> params = md.getProviderParameters();

        String foreign_search_column_array = params.get("foreign_search_column").get(0);
        String foreign_search_column_label_array = params.get("foreign_search_column_label").get(0);

        // The label array must be at least as long as the column array, or indexing throws.
        String[] foreign_search_column = foreign_search_column_array.split(":");
        String[] foreign_search_column_label = foreign_search_column_label_array.split(":");
        Set<String> foreignSearchAttrs = new HashSet<String>();
        // With an LDAP provider, only labels among the parent's summary attributes are kept, each
        // mapped to the raw column text.
        if (Utils.isLDAPDataProvider()) {
            foreignSearchAttrs = parentAtt.getSummaryAttrs();
        }
        for (int i = 0; i < foreign_search_column.length; i++) {
            if (Utils.isLDAPDataProvider()) {
                if (foreignSearchAttrs.contains(foreign_search_column_label[i])) {
                    summAttrToForeignAttrMap.put(foreign_search_column_label[i], foreign_search_column[i]);
                }
            } else {
                // Otherwise each column must contain a dot. The part after the first dot, such as
                // COLUMN in TABLE.COLUMN, is looked up as a backend name on the parent entity
                // type, and the label maps to the first attribute name returned; with no match the
                // label is left out.
                Map<String, AttributeDefinition> foreignAttrs =
                    cfg.getAttributes(oracle.iam.configservice.api.Constants.Entity.valueOf(parentAtt.getEntityType().toUpperCase()),
                                      oracle.iam.configservice.api.Constants.Properties.BACKEND_NAME,
                                      foreign_search_column[i].split("\\.")[1]);
                if (foreignAttrs.size() != 0) {
                    summAttrToForeignAttrMap.put(foreign_search_column_label[i],
                                                 foreignAttrs.keySet().toArray(new String[0])[0]);
                }
            }
        }
        return summAttrToForeignAttrMap;
    }

    /**
     * Recursive counterpart of convertRuleForEntityAttrs for nested criteria. Rewritten leaves
     * come back as SearchRule objects without base or depth, which still fit the SearchCriteria
     * return type.
     */
    private static SearchCriteria convertCriteriaForEntityAttrs(SearchCriteria searchCriteria,
                                                                Map<String, AttributeDefinition> entityTypeAttrMap,
                                                                Map<String, String> summaryAttrToEntityAttrMap) {

        SearchCriteria result = searchCriteria;
        Object firstArg = searchCriteria.getFirstArgument();
        Object secondArg = searchCriteria.getSecondArgument();
        // Both operands are converted before this node is rebuilt, so replacements apply at every
        // depth.
        if (secondArg instanceof SearchCriteria) {
            secondArg =
                    convertCriteriaForEntityAttrs((SearchCriteria) secondArg, entityTypeAttrMap,
                                                  summaryAttrToEntityAttrMap);
        }
        if (firstArg instanceof SearchCriteria) {
            firstArg =
                    convertCriteriaForEntityAttrs((SearchCriteria) firstArg, entityTypeAttrMap,
                                                  summaryAttrToEntityAttrMap);
            result = new SearchCriteria(firstArg, secondArg, searchCriteria.getOperator());
        } else if (firstArg instanceof String) {

            if (((String) firstArg).equalsIgnoreCase("act_key")) {
                String neworgKey = secondArg.toString();
                try {
                    neworgKey = OrganizationManagerUtils.getOrgKey(neworgKey, false);
                } catch (Exception e) {
                    // Does not matter. this is the best we could do.
                }
                // Org key resolution matches the top-level method: the text is kept if getOrgKey
                // throws.
                result = new SearchRule(firstArg, neworgKey, searchCriteria.getOperator());
            } else if (((String) firstArg).equalsIgnoreCase("usr_manager") ||
                       ((String) firstArg).equalsIgnoreCase("usr_manager_key")) {
                String managerKey = secondArg.toString();
                try {
                    managerKey = UserMgrUtil.findUser(managerKey, null, true).getEntityId();
                } catch (Exception e) {
                    // Does not matter. this is the best we could do.
                }
                result = new SearchRule(firstArg, managerKey, searchCriteria.getOperator());
            } else {

                /**
                 * If the firstArg is a ParentAttr, its SummAttrs are retrieved and used to get Identities matiching the search
                 * Criteria
                 */
                //Parent Attr 'Organization'
                if (summaryAttrToEntityAttrMap.keySet().contains(firstArg)) {
                    AttributeDefinition ad = entityTypeAttrMap.get(summaryAttrToEntityAttrMap.get(firstArg));
                    // Passing this leaf yields the parent keys, or the -1 list when none match or
                    // the mapping fails.
                    List<String> entityIds = getIdentitiesForSummaryAttr(ad, searchCriteria);
                    result =
                            new SearchRule(summaryAttrToEntityAttrMap.get(firstArg), entityIds, SearchCriteria.Operator.IN);
                } else {
                    result = new SearchRule(firstArg, secondArg, searchCriteria.getOperator());
                }
            }
        }
        return result;
    }

    /**
     * Recursive part of convertSearchCriteria for nested criteria. As in the top-level method, a
     * date value is a Date or a "yyyy-MM-dd" string.
     */
    private static SearchCriteria convertSearchCriteria(SearchCriteria searchCriteria, Map<String, String> attrMap, EntityMetadata metaData) {
        SearchCriteria result = searchCriteria;
        Object firstArg = searchCriteria.getFirstArgument();
        Object secondArg = searchCriteria.getSecondArgument();
        if (secondArg instanceof SearchCriteria) {
            secondArg = convertSearchCriteria((SearchCriteria) secondArg, attrMap, metaData);
        }
        if (firstArg instanceof SearchCriteria) {
            firstArg = convertSearchCriteria((SearchCriteria) firstArg, attrMap, metaData);
            result = new SearchCriteria(firstArg, secondArg, searchCriteria.getOperator());
        } else if (firstArg instanceof String) {
            // Lookup follows attrMap's own key rules, which are case-insensitive when called from
            // convertSearchRule. An unmapped leaf is returned as the same object.
            if (attrMap.containsKey(firstArg)) {
                if (Utils.isLDAPDataProvider()) {
                    // Same date handling as the top level: under LDAP, a date-typed field's Date
                    // or yyyy-MM-dd string is rewritten to the GMT day form.
                    FieldDefinition field = metaData.getField(attrMap.get(firstArg));
                    String fieldType = STRING;
                    if (field != null) {
                        fieldType = field.getType();
                    }
                    if (fieldType.equals(DATE)) {
                        if (secondArg instanceof Date) {
                            secondArg = formatInputDateToLDAPFormat(((Date) secondArg));
                        } else {
                            secondArg = formatInputDateToLDAPFormat((String) secondArg, "yyyy-MM-dd");
                        }
                    }
                }
                result = new SearchCriteria(attrMap.get(firstArg), secondArg, searchCriteria.getOperator());
            }
        }

        return result;
    }

    private static boolean isLDAPUrl(String searchRuleStr) {
        if (searchRuleStr != null &&
            (searchRuleStr.startsWith(LDAP_URL_PREFIX) || searchRuleStr.startsWith(LDAPS_URL_PREFIX))) {
            return true;
        }

        return false;
    }

    // The subtree scope is always used, whatever the search depth
    private static String getScope(SearchDepth searchDepth) {
        String ret = SUBTREE_SCOPE;

        return ret;
    }

    /**
     * Maps an LDAP URL scope number to a depth: 0 gives object, 1 gives one level and 2 gives
     * subtree. Any other number also gives subtree.
     */
    private static SearchDepth getSearchDepth(int scope) {
        SearchDepth ret = SearchDepth.SUBTREE_SCOPE;


        if (scope == 0) {
            ret = SearchDepth.OBJECT_SCOPE;
        } else if (scope == 1) {
            ret = SearchDepth.ONELEVEL_SCOPE;
        } else if (scope == 2) {
            ret = SearchDepth.SUBTREE_SCOPE;
        }

        return ret;
    }

    /**
     * Turns a rule into the string stored for it: an LDAP URL with an LDAP provider, otherwise a
     * Base64 serialized object. getSearchRule reads both forms back.
     */
    public static String getSearchRuleString(SearchRule searchRule, String entityType) {

        String METHOD_NAME = "getSearchRuleString";

        if (searchRule == null) {
            return null;
        }

        // Summary-attribute rewriting uses the User entity's attributes whatever entityType is,
        // and runs only for LDAP.
        if (Utils.isLDAPDataProvider()) {
            searchRule = convertRuleForEntityAttrs(searchRule, "User");
        }

        // Names are mapped through the attribute map before either form is built.
        SearchRule rule = convertSearchRuleLogToPhy(searchRule, entityType);

        StringBuffer buf = new StringBuffer();

        if (Utils.isLDAPDataProvider()) {

            String searchBase = rule.getSearchBase();
            // When the rule has no base, the entity's SearchBaseDetectable capability supplies
            // one; if that fails, the URL gets an empty base.
            if (searchBase == null) {
                try {
                    SearchBaseDetectable searchBaseDetectable =
                        (SearchBaseDetectable) RoleManagerUtils.getEntityManager().getEntityCapability(entityType,
                                                                                                       SearchBaseDetectable.class);
                    searchBase = searchBaseDetectable.getSearchBase();
                } catch (Exception e) {
                    __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
                }
            }

            String searchFilter = "";
            try {
                // The filter text comes from the entity's SearchCriteriaConvertable capability; on
                // failure it stays empty, and the URL ends with a bare question mark.
                SearchCriteriaConvertable searchCriteriaConvertable =
                    (SearchCriteriaConvertable) RoleManagerUtils.getEntityManager().getEntityCapability(entityType,
                                                                                                        SearchCriteriaConvertable.class);
                searchFilter = searchCriteriaConvertable.getSearchFilter(rule);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }


            buf.append(LDAP_URL_PREFIX).append("/");
            if (searchBase != null) {
                buf.append(searchBase);
            }
            buf.append("??");

            buf.append(getScope(rule.getSearchDepth()));

            buf.append("?");
            buf.append(searchFilter);
        } else {
            // set the searchBase and searchDepth to null for DB case
            rule.setSearchBase(null);
            rule.setSearchDepth(null);
            buf.append(encodeSearchRule(rule));
        }

        return buf.toString();
    }

    /**
     * Encodes a search rule object into a string
     */
    public static String encodeSearchRule(SearchRule searchRule) {

        String METHOD_NAME = "encodeSearchRule";

        String searchRuleStr = null;

        ObjectOutputStream oout;
        try {
            // Standard Java serialization writes the whole rule, including nested criteria, base
            // and depth. Base64 is applied without line separators, so the string stays on one
            // line. Any failure, such as an argument value that is not serializable, is logged and
            // gives null.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            oout = new ObjectOutputStream(baos);
            oout.writeObject(searchRule);
            oout.close();
            boolean lineSep = false;
            searchRuleStr = Base64.encodeToString(baos.toByteArray(), lineSep);
        } catch (Exception e) {
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }

        return searchRuleStr;
    }

    /**
     * Reverses encodeSearchRule: Base64 to bytes, then deserialization whose resolveClass refuses
     * every class isRuleClass rejects, before that class is loaded. Bad Base64, a refused class,
     * or an object that is not a SearchRule is logged and gives null.
     */
    private static SearchRule decodeString(String searchRuleStr) {

        String METHOD_NAME = "decodeString";

        if (searchRuleStr == null) {
            return null;
        }

        SearchRule searchRule = null;

        try {

            byte[] baosByte = Base64.decode(searchRuleStr);

            ObjectInputStream objectIn =
                new ObjectInputStream(new ByteArrayInputStream(baosByte)) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException,
                                                                                   ClassNotFoundException {
                        // Every class descriptor in the stream, including nested and array types,
                        // passes through this check.
                        if (!isRuleClass(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in search rule");
                        }
                        return super.resolveClass(desc);
                    }
                };
            Object obj = objectIn.readObject();
            searchRule = (SearchRule) obj;
        } catch (Exception e) {
            __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
        }

        return searchRule;
    }

    /**
     * Checks a class name from a stream descriptor. Leading [ array marks are stripped, and a
     * single letter left is a primitive element type, which is accepted. An Lname; element form is
     * unwrapped, and the name must then start with SearchRule's package or java.lang., java.util.,
     * java.math. or java.sql. Example: [[Ljava.util.Date; reduces to java.util.Date and is
     * accepted.
     */
    private static boolean isRuleClass(String className) {
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.length() == 1) {
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        String voName = SearchRule.class.getName();
        // The package prefix keeps its trailing dot, so only that package and its subpackages
        // match, not sibling packages sharing the same leading text.
        String voPackage = voName.substring(0, voName.lastIndexOf('.') + 1);
        return name.startsWith(voPackage) || name.startsWith("java.lang.") || name.startsWith("java.util.") ||
            name.startsWith("java.math.") || name.startsWith("java.sql.");
    }

    /**
     * Converts an attribute value string to the Java type the entity metadata gives its field.
     * Integer becomes Long, float becomes Double, date is parsed as yyyyMMddHHmmss in GMT, and
     * boolean becomes Boolean. Unknown fields and other types stay strings.
     */
    public static Object getValue(String attributeName, String attributeValue, String entityType) {

        String METHOD_NAME = "getValue";

        Object attributeValueObj = attributeValue;

        EntityMetadata metaData = RoleManagerUtils.getEntityMetadata(entityType);

        FieldDefinition field = metaData.getField(attributeName);
        String fieldType = STRING;
        if (field != null) {
            fieldType = field.getType();
        }

        if (fieldType.equals(INTEGER)) {
            // A value that does not parse as a number, or a null value, throws to the caller.
            attributeValueObj = new Long((String) attributeValueObj);
        } else if (fieldType.equals(FLOAT)) {
            attributeValueObj = new Double((String) attributeValueObj);
        } else if (fieldType.equals(DATE)) {
            SimpleDateFormat ldapDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            ldapDateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                // parse reads only the leading match, so a trailing z, as in 20140305000000z, is
                // ignored. An unparsable value is logged and returned as the original string.
                attributeValueObj = ldapDateFormat.parse((String) attributeValueObj);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }
        } else if (fieldType.equals(BOOLEAN)) {
            // Gives true only for the text true in any case; anything else, including null, gives
            // false.
            attributeValueObj = new Boolean((String) attributeValueObj);
        }

        return attributeValueObj;
    }

    /**
     * Reads a stored rule back and maps its names through the field map. Text with an LDAP URL
     * prefix is parsed as a URL: the DN becomes the search base and the scope number the depth. A
     * FilterToSearchCriteria visitor turns the URL's filter into criteria. Any other text is taken
     * as an encoded rule, and a parse or decode failure returns null.
     */
    public static SearchRule getSearchRule(String searchRuleStr, String entityType) {

        String METHOD_NAME = "getSearchRule";

        if (searchRuleStr == null) {
            return null;
        }

        SearchRule searchRule = null;

        if (isLDAPUrl(searchRuleStr)) {
            try {
                LDAPUrl ldapurl = LDAPUrl.valueOf(searchRuleStr);
                String searchBase = null;
                DN dn = ldapurl.getName();
                if (dn != null) {
                    searchBase = dn.toString();
                }
                int scope = ldapurl.getScope().intValue();
                SearchDepth searchDepth = getSearchDepth(scope);
                Filter searchFilter = ldapurl.getFilter();

                __.LOGGER.log(Level.INFO, METHOD_NAME + ": searchBase = " + searchBase);
                __.LOGGER.log(Level.INFO, METHOD_NAME + ": searchDepth = " + searchDepth);
                __.LOGGER.log(Level.INFO, METHOD_NAME + ": searchFilter = " + searchFilter);

                FilterToSearchCriteria<SearchCriteria, String> convertor =
                    new FilterToSearchCriteria<SearchCriteria, String>();
                // The top criteria's operands and operator are copied into a new rule, so that the
                // URL's base and depth can be attached.
                SearchCriteria sc = searchFilter.accept(convertor, entityType);
                searchRule =
                        new SearchRule(sc.getFirstArgument(), sc.getSecondArgument(), sc.getOperator(), searchBase,
                                       searchDepth);
            } catch (Exception e) {
                __.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, e.getMessage(), e);
            }

        } else if (searchRuleStr != null) { // assuming it is a DB rule

            // Any text without a URL prefix goes to decodeString, which returns null unless the
            // text is Base64 of a serialized rule.
            searchRule = decodeString(searchRuleStr);
        }

        if (searchRule != null) {
            // Name mapping runs only when parsing or decoding produced a rule.
            searchRule = convertSearchRulePhyToLog(searchRule, entityType);

            __.LOGGER.log(Level.INFO, METHOD_NAME + ": searchRule = " + searchRule);
        }

        return searchRule;
    }

    /**
     * Builds user criteria matching the organizations a role is published to. Publications with
     * hierarchical scope feed an IN_HIERARCHY list and the others an IN list, both on the user
     * organization attribute; when both lists exist, they are joined by OR. Example: publications
     * to org 5 directly and org 9 with hierarchy give (org IN [5]) OR (org IN_HIERARCHY [9]). No
     * publications, or a failure, give null.
     */
    public static SearchCriteria getPublishedToOrgCriteria(String roleKey) {
        SearchCriteria retCriteria = null;

        try {

            SearchCriteria orgSearchCriteria = null;
            SearchCriteria orgHierarchySearchCriteria = null;

            Set<String> retAttrs = new HashSet<String>();
            retAttrs.add("act_key");

            //through entity management identify the organizations here the organization names is published to
            EntityPublicationService eps =
                Platform.getService(EntityPublicationService.class);
            List<EntityPublication> el =
                eps.listEntityPublications(PolicyConstants.Resources.ROLE, roleKey,
                                           new HashMap<String, Object>());
            List<String> orgKeys = new ArrayList<String>();
            List<String> orgKeysHierarchy = new ArrayList<String>();
            for (EntityPublication e : el) {
                if (e.isHierarchicalScope()) {
                    orgKeysHierarchy.add(e.getScopeId());
                } else {
                    orgKeys.add(e.getScopeId());
                }
            }

            if (orgKeys.size() != 0) {
                orgSearchCriteria =
                        new SearchCriteria(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), orgKeys,
                                           SearchCriteria.Operator.IN);
            }
            if (orgKeysHierarchy.size() != 0) {
                orgHierarchySearchCriteria =
                        new SearchCriteria(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId(), orgKeysHierarchy,
                                           SearchCriteria.Operator.IN_HIERARCHY);
            }
            if (orgSearchCriteria != null && orgHierarchySearchCriteria != null) {
                retCriteria =
                        new SearchCriteria(orgSearchCriteria, orgHierarchySearchCriteria, SearchCriteria.Operator.OR);
            } else if (orgSearchCriteria != null) {
                retCriteria = orgSearchCriteria;
            } else if (orgHierarchySearchCriteria != null) {
                retCriteria = orgHierarchySearchCriteria;
            }

        } catch (Exception e) {
            __.LOGGER.log(Level.INFO, e.getMessage(), e);
        }
        return retCriteria;
    }

    /**
     * Collects the search base of the available-roles rule of each organization the role is
     * available to, skipping organizations with no rule or no base. Only an LDAP provider is
     * consulted; otherwise the list is empty, and after a failure it holds the entries gathered
     * before it.
     */
    public static List<String> getAvailableOrganizationsSearchBases(String roleKey) {

        final String METHOD_NAME = "getAvailableOrganizationsSearchBases";

        List<String> availableOrganizationsSearchBases = new ArrayList<String>();

        if (Utils.isLDAPDataProvider()) {
            try {
                Set<String> retAttrs = new HashSet<String>();
                retAttrs.add("act_key");
                retAttrs.add(OrganizationManagerConstants.AttributeName.AVAILABLE_ROLES_RULE.getId());

                OrganizationManagerInternal orgManager =
                    Platform.getService(OrganizationManagerInternal.class);
                List<Organization> availableOrganizations =
                    orgManager.getOrganizationsRoleIsAvailableTo(roleKey, null, retAttrs, null);
                RoleManagerUtils.debug(METHOD_NAME + " - availableOrganizations = " + availableOrganizations);
                for (Organization availableOrganization : availableOrganizations) {
                    // The attribute value is cast to SearchRule, so the organization must hold the
                    // rule as a rule object.
                    SearchRule avRolesRule =
                        (SearchRule) availableOrganization.getAttribute(OrganizationManagerConstants.AttributeName.AVAILABLE_ROLES_RULE.getId());
                    if (avRolesRule != null) {
                        String searchBaseDN = avRolesRule.getSearchBase();
                        if (searchBaseDN != null) {
                            availableOrganizationsSearchBases.add(searchBaseDN);
                        }
                    }
                }
            } catch (Exception e) {
                __.LOGGER.log(Level.INFO, e.getMessage(), e);
            }
        }

        RoleManagerUtils.debug(METHOD_NAME +
                               " - availableOrganizationsSearchBases = " + availableOrganizationsSearchBases);

        return availableOrganizationsSearchBases;
    }

    /**
     * Gathers every attribute name used in a criteria tree. A String first argument is a leaf
     * name; otherwise both arguments are taken as nested criteria, so a compound node's second
     * argument must be a SearchCriteria or null. Example: (a = 1 AND (b = 2 OR a = 3)) gives {a,
     * b}, and null gives an empty set.
     */
    public static Set<String> getRuleAttributes(SearchCriteria searchCriteria) {

        Set<String> ruleAttributes = new HashSet<String>();

        if (searchCriteria != null) {

            Object firstArgument = searchCriteria.getFirstArgument();

            if (firstArgument instanceof String) {
                ruleAttributes.add((String) firstArgument);
            } else {
                ruleAttributes.addAll(getRuleAttributes((SearchCriteria) firstArgument));
                ruleAttributes.addAll(getRuleAttributes((SearchCriteria) searchCriteria.getSecondArgument()));
            }
        }

        return ruleAttributes;
    }
}
