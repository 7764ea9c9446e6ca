/*
 * Resolves the lookup query behind an attribute and runs it through a customizable lookup-query
 * plug-in. The query definition comes from an entity attribute's configuration when entityType
 * names a Constants.Entity value, and otherwise from a form field of the application instance
 * whose name is entityType. Each public method fetches the plug-in, builds the query definition,
 * and asks the plug-in for column names, for results from a where clause with dependent-attribute
 * values filled in, or for those values themselves. Failures are logged and turned into empty
 * results or null instead of being thrown.
 */
package oracle.iam.platformservice.impl;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.lookup.plugin.CustomizableLookupQuery;
import oracle.iam.platform.utils.lookup.vo.AbstractLookupQueryVO;
import oracle.iam.platform.utils.lookup.vo.DependentAttributeVO;
import oracle.iam.platform.utils.lookup.vo.LookupQueryVO;
import oracle.iam.platform.utils.vo.Query;
import oracle.iam.platformservice.api.LookupQueryService;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;
import oracle.iam.provisioning.vo.FormField;
import oracle.iam.provisioning.vo.FormInfo;

public class LookupQueryServiceImpl implements LookupQueryService {

    /**
     * Fixed ID of the plug-in implementation requested from the registry under the
     * CustomizableLookupQuery interface name.
     */
    private static final String preferencesPluginID = "oracle.iam.configservice.impl.CustomizableLookupQueryImpl";
    private static final String LOOKUP_QUERY = "Lookup Query";
    /**
     * These are form-field property keys: the display column is read from the lookup column name,
     * and the save column from the column names.
     */
    private static final String LOOKUP_COLUMN_NAME = "Lookup Column Name";
    private static final String COLUMN_NAMES = "Column Names";

    /**
     * Looks the plug-in up on every call; if the lookup fails, the error is logged as SEVERE and
     * null is returned, so callers meet a null plug-in inside their own try blocks.
     */
    private static CustomizableLookupQuery getLookupQueryPluginInstance() {

        CustomizableLookupQuery provider = null;

        try {
            PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry();
            provider = (CustomizableLookupQuery) pluginRegistry.getPluginInstance(CustomizableLookupQuery.class.getName(), preferencesPluginID);
        } catch (Exception e) {
            __.LOGGER.logp(Level.SEVERE, LookupQueryServiceImpl.class.getName(), "getLookupQueryPluginInstance",
                    "IAM-3060014", e.getMessage());
        }
        return provider;
    }

    @Override
    public Map<String, List<String>> getQueryElements(String attrName, String entityType) {
        // The result map has four keys: SAVE_COLUMN and DISPLAY_COLUMN each hold one name from the
        // query definition, and QUERY_ATTRS and RESULTS_TABLE_ATTRS both list the target attribute
        // names found by the plug-in. Any exception, including one from a null plug-in, is logged
        // and an empty map is returned.
        CustomizableLookupQuery qp = getLookupQueryPluginInstance();
        try {
            AbstractLookupQueryVO lvo = getLookupQueryVo(attrName, entityType);

            Map<String, String> cn = qp.prepareTargetAttributes(lvo);
            Map<String, List<String>> m = new java.util.HashMap();
            List<String> sc = new ArrayList();
            sc.add(lvo.getSaveFieldName());
            m.put("SAVE_COLUMN", sc);
            List<String> dc = new ArrayList();
            dc.add(lvo.getDisplayFieldName());
            m.put("DISPLAY_COLUMN", dc);
            // Two separate copies of the key set, so one list can be changed without affecting the
            // other.
            m.put("QUERY_ATTRS", new ArrayList(cn.keySet()));
            m.put("RESULTS_TABLE_ATTRS", new ArrayList(cn.keySet()));

            return m;
        } catch (Exception ex) {
            __.LOGGER.log(Level.WARNING, "IAM-1070056", ex);
        }
        return Collections.emptyMap();
    }



    @Override
    public List<Map<String, Object>> getResults(String attrName, String entityType, List<SearchCriteria> queryValues, Map<String, Object> dependentAttrValues,
        Map<String, Object> controls) {
        CustomizableLookupQuery qp = getLookupQueryPluginInstance();
        // Stays the empty list when anything fails or when the plug-in yields no query text.
        List<Map<String, Object>> lookupResults = Collections.emptyList();
        try {
            AbstractLookupQueryVO lvo = getLookupQueryVo(attrName, entityType);
            // Three parallel lists: index i of each holds the attribute, value and comparator of
            // the i-th search criterion.
            ArrayList<String> attributeList = new ArrayList<String>();
            ArrayList<String> attrValueList = new ArrayList<String>();
            ArrayList<String> comparatorList = new ArrayList<String>();
            if (queryValues != null) {
                for (SearchCriteria sc : queryValues) {
                    attributeList.add(sc.getFirstArgument().toString());
                    // the plug-in reads a comparator under its own name (EQUALS, NOT_BEGINS_WITH, NOT_CONTAINS, ...)
                    comparatorList.add(sc.getOperator().toString().replace("DOES_NOT_", "NOT_").replaceAll("(EQUAL|BEGIN|END|CONTAIN)(?!S)", "$1S"));
                    // A null value stays null rather than becoming the text null.
                    attrValueList.add(sc.getSecondArgument() == null ? null : sc.getSecondArgument().toString());
                }
            }

            Query sqlQuery = qp.prepareWhereClause(lvo, attributeList, attrValueList, comparatorList);
            if (dependentAttrValues != null) {

                // The plug-in takes string values, so each dependent value is converted with
                // toString, and nulls are kept as null.
                Map<String, String> newDependentAttrValues = new HashMap<String, String>();
                for (String k: dependentAttrValues.keySet()) {
                    newDependentAttrValues.put(k, dependentAttrValues.get(k)==null ? null : dependentAttrValues.get(k).toString());

                }
                // Placeholders in the where clause are replaced using the plug-in's
                // dependent-attribute list for this query; this step is skipped when no dependent
                // values are passed.
                String sqlOutputQuery = qp.replaceDependentAttributeValues(sqlQuery.getQuery(), qp.getDependentAttributes(lvo), newDependentAttrValues);
                sqlQuery.setQuery(sqlOutputQuery);
            }
            if (sqlQuery.getQuery() != null) {
                lookupResults = qp.getLookupResults(sqlQuery);
            }

        } catch (Exception ex) {
            __.LOGGER.log(Level.WARNING, "IAM-1070056", ex);
        }
        return lookupResults;
        
    }

    /*
     * All possible sources of dependent attributes except from form data are resolved and their values are stored in the
     * map
     */
    @Override
    public Map<String, Object> getDependantAttrValuesExceptFormData(String attrName, String entityType, Map<String, String> params) {
        // Keys are the dependent attribute names from the query; if an exception occurs partway
        // through, the entries added so far are still returned.
        HashMap<String, Object> dependentAttrValuesMap = new HashMap<String, Object>();
        CustomizableLookupQuery qp = getLookupQueryPluginInstance();
        try {
            Map<String, DependentAttributeVO> dependentAttrs = getDependentAttributeNamesFromQuery(attrName, entityType);
            String loggedInUserKey =  (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

            if (dependentAttrs != null && !dependentAttrs.isEmpty()) {
                CustomizableLookupQuery provider = qp;
                // If the plugin is customized to get values of dependent
                // attributes, add it to the map.
                for (Map.Entry<String, DependentAttributeVO> dependentAttr : dependentAttrs.entrySet()) {
                    Object dependentAttrValue = null;
                    // If getSource returns null, the switch is skipped and the value falls back to
                    // % below.
                    CustomizableLookupQuery.DependentAttributeSource dependentAttributeSource = CustomizableLookupQuery.DependentAttributeSource.getSource(dependentAttr.getValue().getSource());
                    if (dependentAttributeSource != null)
                        switch (dependentAttributeSource) {
                            case FORM_DATA:
                                // Form data is excluded from this method, so these attributes get
                                // the fixed value %.
                                dependentAttrValue = "%";
                                break;
                            case ORGANIZATION_DATA:
                                dependentAttrValue = provider.getDependentAttributeOrganizationData(loggedInUserKey, dependentAttr.getKey());
                                break;
                            case REQUESTER_INFORMATION:
                                dependentAttrValue = provider.getDependentAttributeRequestorInformation(loggedInUserKey, dependentAttr.getKey());
                                break;
                            case RESOURCE_OBJECT_INFORMATION:
                                // Without params the object key is unknown, so the value stays
                                // null and becomes % below.
                                if (params != null) {
                                    String objectKey = params.get("OBJECT_KEY");
                                    dependentAttrValue = provider.getDependentAttributeResourceObjectInformation(objectKey, dependentAttr.getKey());
                                }
                                break;
                            default:
                                break;
                        }

                    // Every dependent attribute thus gets an entry, and a missing or empty value
                    // is replaced by %.
                    if (dependentAttrValue == null || dependentAttrValue.toString().isEmpty())
                        dependentAttrValue = "%";
                    dependentAttrValuesMap.put(dependentAttr.getKey(), dependentAttrValue.toString());
                }
            }

        } catch (Exception ex) {
            __.LOGGER.log(Level.WARNING, "IAM-1070056", ex);
        }

        return dependentAttrValuesMap;
    }

    /**
     * Returns the plug-in's map of dependent attributes keyed by name, or an empty map after
     * logging if anything throws.
     */
    private Map<String, DependentAttributeVO> getDependentAttributeNamesFromQuery(String attrName, String entityType) {
        CustomizableLookupQuery qp = getLookupQueryPluginInstance();

        try {
            AbstractLookupQueryVO lvo = getLookupQueryVo(attrName, entityType);

            Map<String, DependentAttributeVO> da = qp.getDependentAttributes(lvo);
            return da;
        } catch (Exception ex) {
            __.LOGGER.log(Level.WARNING, "IAM-1070056", ex);
        }
        return new HashMap<String, DependentAttributeVO>();
    }

    /**
     * Returns null when no matching attribute or form field exists, or after logging an exception.
     */
    private AbstractLookupQueryVO getLookupQueryVo(String attrName, String entityType) {
        Constants.Entity e = null;
        AttributeDefinition d = null;

        try {
            try {
                // valueOf throws for a name that is not an entity constant, or for null; the error
                // is swallowed, so e stays null and the application-instance branch is taken.
                e = Constants.Entity.valueOf(entityType);
            }
            catch (Throwable ignored) {}


            if (e != null) {
                // either USER or ROLE or ou or...;
                ConfigManager cs = Platform.getService(ConfigManager.class);

                d = cs.getAttribute(e, attrName);
                if (d != null) {
                    // The attribute's stored query text is URL-decoded as UTF-8 before it goes
                    // into the query definition.
                    String q = URLDecoder.decode(d.getLookupQuery(), "UTF-8");
                    String saveVal = d.getLookupQuerySaveColumn();
                    String dispVal = d.getLookupQueryDisplayColumn();
                    AbstractLookupQueryVO lvo = new LookupQueryVO(q, saveVal, dispVal);
                    return lvo;
                }
                return null;
            } else {
                // Not an entity type: treat it as an application instance name
                ApplicationInstanceService aps = Platform.getService(ApplicationInstanceService.class);

                String appInstName = entityType;
                ApplicationInstance appInstance = aps.findApplicationInstanceByName(appInstName);

                // The account form is searched first, then the child forms in order; the first
                // field whose name equals attrName wins.
                List<FormInfo> lf = new ArrayList<FormInfo>();
                lf.add(appInstance.getAccountForm());
                lf.addAll(appInstance.getChildForms());
                for (FormInfo f : lf) {
                    for (FormField ff : (List<FormField>) f.getFormFields()) {
                        if (ff.getName().equals(attrName)) {
                            Map<String, Object> p = ff.getProperties();

                            String q = p.get("Lookup Query") == null ? null : p.get("Lookup Query").toString();
                            String dispVal = p.get(LOOKUP_COLUMN_NAME) == null ? null : p.get(LOOKUP_COLUMN_NAME).toString();
                            String saveVal = p.get(COLUMN_NAMES) == null ? null : p.get(COLUMN_NAMES).toString();

                            // When the column names property holds a comma-separated list, for
                            // example A,B, the display column is used as the save column too.
                            if (saveVal != null && saveVal.indexOf(",") != -1) {
                                saveVal = dispVal;
                            }
                            AbstractLookupQueryVO lvo = new LookupQueryVO(q, saveVal, dispVal);
                            return lvo;
                        }
                    }
                }
                // No form field matched attrName.
                return null;
            }
        } catch (Exception ex) {
            __.LOGGER.log(Level.WARNING, "IAM-1070056", ex);
        }

        return null;

    }
}
