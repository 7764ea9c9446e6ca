/*
 * Reads and writes directory entries through the inherited LDAP provider and adds
 * identity-specific behavior around it. initialize loads settings for the named IT resource from
 * the database, registers the provider's capabilities, builds the foreign-entity lookup maps and
 * appends the schema object classes to the configured ones. Searches and lookups first rewrite
 * scope, hierarchy and foreign-label filters into plain IN or EQUAL filters, then run the search
 * (paged in chunks when an end index is given) and copy values from foreign entities into each
 * row. Values read back are converted into maps with locale subtypes, filled with schema defaults
 * and given status labels. Writes stamp creator, updater, hash id and missing object classes.
 * IPF_OBJECTCLASSES and ACCOUNT_ENABLE_ATTR are static, are shared by all instances and stay null
 * until initialize has run.
 */
package oracle.iam.identity.impl.provider.ldap;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.logging.Level;

import javax.naming.CompositeName;
import javax.naming.InvalidNameException;
import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.PagedResultsControl;
import javax.naming.ldap.SortControl;
import javax.naming.ldap.SortKey;

import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.repository.ITResourceRepository;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.StaleEntityException;
import oracle.iam.platform.entitymgr.provider.ldap.CaseInsensitiveKeysMap;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.BulkModifyable;
import oracle.iam.platform.entitymgr.spi.entity.BulkRemovable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderBulkResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryRetrievable;
import oracle.iam.platform.entitymgr.spi.entity.PasswordHistoryUpdatable;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.RetrieveChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.SearchBaseDetectable;
import oracle.iam.platform.entitymgr.spi.entity.SearchCriteriaConvertable;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.spi.entity.SetChallengeResponse;
import oracle.iam.platform.entitymgr.spi.entity.UserManagementChainable;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.IMultiValueData;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.UnimplementedOperationException;
import oracle.idm.common.ipf.api.IpfApi;
import oracle.idm.common.ipf.api.schema.AttributeSchema;
import oracle.idm.common.ipf.api.schema.Schema;
import oracle.idm.common.ipf.api.vo.UserId;
import oracle.idm.common.ipf.api.vo.UserInfo;

public class LDAPDataProvider extends oracle.iam.platform.entitymgr.provider.ldap.LDAPDataProvider
        implements BulkModifyable, BulkRemovable, SearchBaseDetectable, SearchCriteriaConvertable, UserManagementChainable {
    /**
     * Object classes to keep out of results; getSearchFilter ANDs one objectclass NOT_EQUAL clause
     * per entry onto the caller's criteria.
     */
    protected String[] excludeObjectClasses;
    /**
     * Entity type read from ESP_ENTITY_TYPE in the inherited entityParams. It is set only when a
     * foreign search column is configured, and the hierarchy searches use it as the type to query.
     */
    protected String entityType;
    /**
     * Foreign label to column on the foreign entity, paired by position from
     * foreign_search_column_label and foreign_search_column. It stays null when no foreign search
     * column is configured, and that null turns off the foreign handling in
     * determineForeignAttribute and unwindSearchCriteria.
     */
    protected Map<String, String> foreignAttributeToForeignColumnMap = null;
    /**
     * Entity attribute to its alias, taken from ESP_ENTITY_ATTRIBUTES_MAP; getAttributeAlias falls
     * back to the attribute itself when it has no entry here.
     */
    protected Map<String, String> attributesMap = null;
    /**
     * Foreign label to the entity attribute (not its alias) whose value is the foreign entity's
     * id.
     */
    protected Map<String, String> foreignAttributeToEntityColumnMap = null;
    // map entity attribute -> map(foreign column -> foreign entity attribute)
    protected Map<String, Map<String, String>> attributeToMapOfForeignColToEntityAttribute;
    // map of entity attribute -> foreign entity
    protected Map<String, String> attributeToForeignEntityMap;

    /**
     * Foreign label to the alias of the entity attribute that holds the foreign key.
     * unwindSearchCriteria uses its keys to recognise filters written against foreign labels.
     */
    protected Map<String, String> foreignAttributeToEntityAttributeMap = null;

    private static final String OBJECTCLASS_ORCLIDAPERSON = "orclIDAPerson";
    /**
     * Object classes reported by the IPF schema. The field is static, so the last initialize call
     * sets it for every instance, and it is read when object classes are added or checked.
     */
    private static List<String> IPF_OBJECTCLASSES;
    private EntityManager entityMgr = Platform.getService(EntityManager.class);
    /**
     * Name of the schema's enabled-flag attribute. Filter values and status labels are translated
     * only for the attribute with this name.
     */
    private static String ACCOUNT_ENABLE_ATTR = null;
    private IpfApi ipf = Platform.getBean(IpfApi.class);

    /**
     * Runs the superclass setup first and then layers on this provider's settings. The
     * excludeObjectclass parameter may be an ArrayList, an array or a single string, and it ends
     * up as a String array; for example "x" becomes ["x"]. The IT resource parameters can then
     * override the reservation container, date format and search base. After that the capability
     * list is extended, the foreign-entity maps are built, and the schema object classes are
     * appended to objectclasses. For example, ["top","person"] plus schema ["s1"] becomes
     * ["top","person","s1"].
     */
    @Override
    public void initialize(Repository repository, HashMap<String, Object> params, HashMap<String, Object> entityParams,
            HashMap<String, DataProvider> childEntityProviders) {
        super.initialize(repository, params, entityParams, childEntityProviders);

        // Initialize object classes to exclude from search.
        Object excludeObjectClassesVal = params.get("excludeObjectclass");
        if (excludeObjectClassesVal instanceof ArrayList) {
            excludeObjectClasses = (String[]) ((ArrayList) excludeObjectClassesVal)
                    .toArray(new String[((ArrayList) excludeObjectClassesVal).size()]);
        } else if (excludeObjectClassesVal.getClass().isArray()) {
            excludeObjectClasses = (String[]) excludeObjectClassesVal;
        } else {
            excludeObjectClasses = new String[1];
            excludeObjectClasses[0] = (String) excludeObjectClassesVal;
        }
        LDAPLog.LOGGER.log(Level.INFO, "excludeObjectClasses = " + Arrays.toString(excludeObjectClasses));
        // The repository must be an ITResourceRepository, because its Directory Server Name
        // parameter names the IT resource whose stored values are read below.
        HashMap<String, Object> repositoryParameters = ((ITResourceRepository) repository).getRepositoryParameters();
        String itResName = (String) repositoryParameters.get("Directory Server Name");
        PreparedStatementUtil pstmnt = new PreparedStatementUtil();
        // Returns each field name and value stored for the named IT resource. Null or empty values
        // are skipped so the inherited settings stay in place, and the field names must match
        // exactly, including case.
        String msQuery = "select distinct spd.spd_key, spd.spd_field_name, svp.svp_field_value from spd spd, svp svp, svr svr where svp.spd_key=spd.spd_key and svp.svr_key=svr.svr_key and svr.svr_name=?";
        pstmnt.setStatement(LDAPUtils.getDatabase(), msQuery);
        pstmnt.setString(1, itResName);
        try {
            pstmnt.execute();
            tcDataSet moDataSet = pstmnt.getDataSet();
            for (int i = 0; i < moDataSet.getRowCount(); i++) {
                moDataSet.goToRow(i);
                if (moDataSet.getString("svp_field_value") != null
                        && !moDataSet.getString("svp_field_value").equals("")) {
                    if (moDataSet.getString("spd_field_name").equals("User Reservation Container"))
                        this.reservedEntityContainer = moDataSet.getString("svp_field_value");
                    if (moDataSet.getString("spd_field_name").equals("Date Format")) {
                        this.dateFormat = moDataSet.getString("svp_field_value");
                    }
                    if (moDataSet.getString("spd_field_name").equals("Search Base")) {
                        this.base = moDataSet.getString("svp_field_value");
                    }
                }
            }
        } catch (Exception e) {
            LDAPLog.LOGGER.log(Level.SEVERE, "IAM-3058109", e);
        }
        // Declares the optional interfaces this provider answers to, on top of those the
        // superclass has already registered.
        this.capabilities.add(BulkModifyable.class);
        this.capabilities.add(BulkRemovable.class);
        this.capabilities.add(RetrieveChallengeResponse.class);
        this.capabilities.add(SetChallengeResponse.class);
        this.capabilities.add(PasswordHistoryRetrievable.class);
        this.capabilities.add(PasswordHistoryUpdatable.class);
        this.capabilities.add(SearchBaseDetectable.class);
        this.capabilities.add(SearchCriteriaConvertable.class);
        this.capabilities.add(UserManagementChainable.class);
        intializeForeignEntityDetailMaps(params);

        Schema schema = ipf.getAttributeSchema();

        // The enabled-flag attribute name and the schema object classes both come from the IpfApi
        // schema and are stored in the static fields.
        AttributeSchema attrSchema = schema.getStatusAttrForId(AttributeSchema.Id.ENABLED_FLAG);
        ACCOUNT_ENABLE_ATTR = attrSchema.getName();
        IPF_OBJECTCLASSES = schema.getObjclassValues();

        // Copies the configured classes first so the schema classes follow them in order, and then
        // replaces objectclasses with the longer array.
        List<String> schemas = new ArrayList<>();
        for (String oc : objectclasses) {
            schemas.add(oc);
        }
        schemas.addAll(IPF_OBJECTCLASSES);

        objectclasses = schemas.toArray(new String[0]);
    }

    /**
     * Returns the search base, which initialize replaces with the IT resource's Search Base value
     * when that value is set.
     */
    @Override
    public String getSearchBase() {
        return base;
    }

    /**
     * Adds orclCreateBy, set to the signed-in user's DN, when the caller left it out or passed
     * null. A value the caller supplied is kept as it is.
     */
    @Override
    protected Attributes getLDAPAttributesFromMap(HashMap<String, Object> attrs) {
        Attributes ldapAttrs = super.getLDAPAttributesFromMap(attrs);
        if (!attrs.containsKey("orclCreateBy") || attrs.get("orclCreateBy") == null) {
            ldapAttrs.put("orclCreateBy", getLoggedUserDN());
        }

        return ldapAttrs;
    }

    /**
     * Adds orclIDAPerson and each schema object class to the objectclass attribute. It expects the
     * superclass call to leave an objectclass attribute in ldapAttrs.
     */
    @Override
    protected Attributes addReserveObjectClassAttr(Attributes ldapAttrs) {
        super.addReserveObjectClassAttr(ldapAttrs);
        ldapAttrs.get("objectclass").add("orclIDAPerson");

        for (String oc : IPF_OBJECTCLASSES) {
            ldapAttrs.get("objectclass").add(oc);
        }

        return ldapAttrs;
    }

    protected boolean toLockReservedEntity() {
        return false;
    }

    /**
     * Installs a sort control and a paged-results control on the context, both non-critical. A
     * null or ASCENDING order sorts ascending and any other order sorts descending. A null or
     * empty sort attribute falls back to displayName. For example, DESCENDING with "" gives
     * SortKey("displayName", false). The cookie from the previous page is passed through as it is,
     * and null means the first page.
     */
    protected void setRequestControls(LdapContext ctx, byte[] cookie, int pageSize, Searchable.SortOrder order,
            String sortAttrName) throws NamingException, IOException {
        boolean sortOrder = true;
        if (order == null)
            sortOrder = true;
        else if (order == Searchable.SortOrder.ASCENDING)
            sortOrder = true;
        else
            sortOrder = false;
        if (sortAttrName == null || "".equals(sortAttrName))
            sortAttrName = "displayName";
        SortControl sc = new SortControl(
                new SortKey[] { new SortKey(sortAttrName, sortOrder, null) }, false);
        Control pageControl = new PagedResultsControl(pageSize, cookie, false);
        LDAPUtil.setRequestControls(ctx, new Control[] { sc, pageControl });
    }

    /**
     * When applyWorkaroundForOIDBug matches, the filter comes from the overload that takes
     * mlAttributes and the excluded classes are not added. Otherwise each excluded class wraps the
     * criteria once more: with classes a and b, c becomes ((c AND objectclass!=a) AND
     * objectclass!=b). With null criteria, the first exclusion clause becomes the criteria.
     */
    @Override
    protected String getSearchFilter(SearchCriteria searchCriteria, String objectClass) {
        final String METHOD_NAME = "getSearchFilter";
        String searchFilter = null;

        if (applyWorkaroundForOIDBug(searchCriteria)) {
            searchFilter = this.getSearchFilter(searchCriteria, mlAttributes);
        } else {
            boolean enableExcludeObjectClasses = true;

            if (enableExcludeObjectClasses && this.excludeObjectClasses != null) {
                for (String excludeObjectClass : this.excludeObjectClasses) {
                    SearchCriteria sce = new SearchCriteria("objectclass", excludeObjectClass,
                            SearchCriteria.Operator.NOT_EQUAL);
                    if (searchCriteria != null) {
                        searchCriteria = new SearchCriteria(searchCriteria, sce,
                                SearchCriteria.Operator.AND);
                    } else {
                        searchCriteria = sce;
                    }
                }
            }

            searchFilter = super.getSearchFilter(searchCriteria, objectClass);
        }
        RoleManagerUtils.debug(METHOD_NAME + " - searchFilter = " + searchFilter);
        return searchFilter;
    }

    /**
     * Follows only the first-argument chain of nested criteria and never looks at a second
     * argument. The match on uniquemember ignores case. For example, (uniquemember NOT_EQUAL v)
     * AND (cn EQUAL x) returns true, but (cn EQUAL x) AND (uniquemember NOT_EQUAL v) returns
     * false.
     */
    private boolean applyWorkaroundForOIDBug(final SearchCriteria searchCriteria) {
        boolean applyWorkaroundForOIDBug = false;
        if (searchCriteria != null) {
            Object firstArg = searchCriteria.getFirstArgument();
            SearchCriteria.Operator op = searchCriteria.getOperator();
            // A NOT_EQUAL filter on uniquemember is built with the protocol specific
            // filter instead of the OID specific one
            if (firstArg instanceof String && op.equals(SearchCriteria.Operator.NOT_EQUAL)) {
                String firstArgStr = (String) firstArg;
                if (firstArgStr.toLowerCase().equals("uniquemember")) {
                    applyWorkaroundForOIDBug = true;
                }
            } else if (firstArg instanceof SearchCriteria) {
                applyWorkaroundForOIDBug = applyWorkaroundForOIDBug((SearchCriteria) firstArg);
            }
        }
        return applyWorkaroundForOIDBug;
    }

    /**
     * Rewrites the criteria first, then adds the foreign-key attributes to the caller's attrs set,
     * which changes that set. It searches, and enriches the rows only when foreign labels were
     * requested. A FAILURE result is returned as a new failure that keeps the cause. Any exception
     * becomes a failure without a cause.
     */
    @Override
    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
            String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls) {
        DataProviderSearchResult result = null;
        try {

            criteria = unwindSearchCriteria(criteria);
            Set<String> entityFKAttrs = determineForeignAttribute(attrs);
            // Ensure that attrs set contains the entity column alias set provided
            // this set might be updated to contain any extra attribs needed
            // to do additional lookups in ldap
            attrs.addAll(entityFKAttrs);

            result = searchInternal(criteria, attrs, start, end, sortAttrName, order, controls);

            if (DataProviderResult.Status.FAILURE.equals(result.getStatus())) {
                LDAPLog.LOGGER.log(Level.WARNING, "Error while doing entity search", result.getCause());
                return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null,
                        result.getCause());
            } else if (entityFKAttrs != null && entityFKAttrs.size() > 0 && result != null) {
                enrichWithForeignEntityDetails(entityFKAttrs, result, controls);
            }

            return result;

        } catch (Exception e) {
            LDAPLog.LOGGER.log(Level.WARNING, "Error while doing entity search", e);
        }
        return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
    }

    /**
     * A null attribute name fails the search at once. An end of -1 means no paging, so the
     * superclass search is called directly. A start of 0 or less is treated as 1. When paging,
     * reads are made in chunks of ten pages, and each chunk continues from the previous chunk's
     * cookie, which is stored in controls. Reading stops once the chunk holding start has been
     * read, a chunk comes back short, or a chunk has no result set.
     */
    private DataProviderSearchResult searchInternal(SearchCriteria criteria, Set<String> attrs, long start, long end,
            String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls) {
        for (String attr : attrs) {
            if (attr == null)
                return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null);
        }
        DataProviderSearchResult result = null;
        boolean hasPaging = (end != -1);
        if (start <= 0) start = 1;
        if (!hasPaging) {
            result = super.search(criteria, attrs, start, end, sortAttrName, order, controls);
            return result;
        }

        // Example: start 151, end 160 gives a pageSize of 10 and a chunkSize of 100. The first
        // read covers 1..100 and leaves entriesRead at 100, which is below 151. The second read
        // covers 101..200, with currStart 101 and entriesRead 200. The loop then stops.
        int pageSize = (int) (end + 1 - start);
        int chunkSize = pageSize * 10;

        long entriesRead = 0;
        long currStart = 0;
        do {
            currStart = entriesRead + 1;
            result = super.search(criteria, attrs, currStart, currStart + chunkSize - 1, sortAttrName, order,
                    controls);
            byte[] cookie = ((LDAPDataProviderSearchResult) result).getCookie();
            // The controls map carries the paging cookie into the next superclass call, and it is
            // created when the caller passed null. The caller's own map is changed as a result.
            if (controls == null)
                controls = new HashMap<>();
            controls.put("cookie", cookie);
            if (null != result.getResultSet())
                entriesRead += result.getResultSet().size();
        } while (null != result.getResultSet() && entriesRead < start && result.getResultSet().size() == chunkSize);
        List<DataProviderResult> returnEntries = new ArrayList<>();
        // When fewer entries than start were read, an empty SUCCESS result is returned. Otherwise
        // the page is sliced from the last chunk. In the example above, subListStart is
        // 151-101=50, subListEnd is 60, and entries 151..160 are returned.
        if (entriesRead >= start) {
            List<DataProviderResult> entries = result.getResultSet();
            int subListStart = (int) (start - currStart);
            int subListEnd = (entries.size() < pageSize) ? entries.size() : subListStart + pageSize;
            int delta = 0;
            // A page that runs past the end of the chunk is cut at the chunk end. For example,
            // start 95, end 104 gives subListStart 94 and subListEnd 104, so entries 95..100 are
            // taken and delta is 4. The next chunk is then requested with the stored cookie, and
            // its first 4 entries are appended.
            if (subListEnd > entries.size()) {
                delta = subListEnd - entries.size();
                returnEntries = entries.subList(subListStart, entries.size());
            } else {
                returnEntries = entries.subList(subListStart, subListEnd);
            }
            if (delta > 0 && controls.get("cookie") != null) {
                currStart = entriesRead;
                result = super.search(criteria, attrs, currStart, currStart + chunkSize - 1, sortAttrName, order,
                        controls);
                entries = result.getResultSet();
                subListStart = 0;
                subListEnd = (entries.size() < delta) ? entries.size() : delta;
                returnEntries.addAll(entries.subList(subListStart, subListEnd));
            }
        }
        result = new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, returnEntries);
        return result;
    }

    private void getControlModificationItems(HashMap<String, Object> controls, ModificationItem[] modItems,
            int modItemIndex) {

        if (dateFormat == null)
            dateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);
        int i = modItemIndex;

        for (Iterator<String> keys = controls.keySet().iterator(); keys.hasNext();) {
            String key = keys.next();
            Object val = controls.get(key);
            if (val != null && val instanceof Date) {
                modItems[i++] = new ModificationItem(2,
                        new BasicAttribute(key, ldapDateFormat.format((Date) val) + "z"));
            } else if (val != null && val instanceof Long) {
                modItems[i++] = new ModificationItem(2, new BasicAttribute(key, ((Long) val).toString()));
            } else if (val != null && val instanceof Double) {
                modItems[i++] = new ModificationItem(2, new BasicAttribute(key, ((Double) val).toString()));
            } else if (val != null) {
                modItems[i++] = new ModificationItem(2, new BasicAttribute(key, controls.get(key)));
            } else {
                modItems[i++] = new ModificationItem(3, new BasicAttribute(key));
            }
        }
    }

    /**
     * After the superclass list is built, it adds a REPLACE (2) of orclUpdateBy with the signed-in
     * user's DN, unless the caller supplied one or no DN is known. It also adds one ADD (1) item
     * that carries every object class the entry lacks, as reported by getMissingObjectClasses for
     * the entry's current attributes in srcAttrs.
     */
    @Override
    protected List<ModificationItem> getModificationItemsListFromMap(HashMap<String, Object> attrs,
            HashMap<String, Object> srcAttrs) {
        List<ModificationItem> modItemsList = super.getModificationItemsListFromMap(attrs, srcAttrs);
        if (!attrs.containsKey("orclUpdateBy") || attrs.get("orclUpdateBy") == null) {
            String updateUserDn = getLoggedUserDN();
            if (updateUserDn != null && !updateUserDn.isEmpty()) {
                BasicAttribute ldapAttr = new BasicAttribute("orclUpdateBy", getLoggedUserDN());
                modItemsList.add(new ModificationItem(2, ldapAttr));
            }
        }

        if (toAddMissingObjectClasses() && srcAttrs.containsKey("objectclass")) {
            BasicAttribute ldapAttr = null;
            List<String> missingObjectClasses = getMissingObjectClasses(srcAttrs);
            if (missingObjectClasses != null && !missingObjectClasses.isEmpty()) {
                for (String oc : missingObjectClasses) {
                    if (ldapAttr == null) {
                        ldapAttr = new BasicAttribute("objectclass", oc);
                    } else {
                        ldapAttr.add(oc);
                    }
                }
                modItemsList.add(new ModificationItem(1, ldapAttr));
            }
        }

        return modItemsList;
    }

    /**
     * Formats the current time with dateFormat, defaulting to yyyyMMddHHmmss, and appends a
     * lowercase "z". If dateFormat was null, the default is stored into the field.
     */
    private String getCurrentDate() {
        if (dateFormat == null)
            dateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);

        Date date = new Date();
        String currentDate = ldapDateFormat.format(date) + "z";

        return currentDate;
    }

    /**
     * Reads the current user's DN from ContextManager's user preferences and logs it. The result
     * may be null, and callers that stamp orclCreateBy or orclUpdateBy get it from here.
     */
    private String getLoggedUserDN() {
        String userDN = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.DN.getKey());
        LDAPLog.LOGGER.log(Level.INFO, "userDN = " + userDN);
        return userDN;
    }

    protected String preProcessAttributeValue(String attrName, String attrValue, StringBuilder sb) {
        // Converts status labels used in filters into the stored enable-flag values. "Disabled
        // Until Start Date" matches disabled entries whose start date is now or later, so the
        // caller's StringBuilder receives an extra clause.
        if (attrName.equalsIgnoreCase(ACCOUNT_ENABLE_ATTR)) {
            // Both the name and the value are compared without regard to case. Values that are not
            // status labels, such as "1", pass through unchanged.
            if (attrValue.equalsIgnoreCase("Active"))
                attrValue = "1";
            else if (attrValue.equalsIgnoreCase("Disabled"))
                attrValue = "0";
            else if (attrValue.equalsIgnoreCase("Deleted"))
                attrValue = "2";
            else if (attrValue.equalsIgnoreCase("Disabled Until Start Date")) {
                attrValue = "0";
                String startDateFilter = "(orclactivestartdate>=" + getCurrentDate() + ")";
                sb.append(startDateFilter);
            }
        }
        if (attrName.equalsIgnoreCase("manager")) {
        }
        return attrValue;
    }

    @Override
    protected Attributes addObjectClassAttr(Attributes ldapAttrs, String[] objclassArray) {
        Attributes result = super.addObjectClassAttr(ldapAttrs, objclassArray);
        return result;
    }

    /**
     * Puts objectclass into attrs unless the array is exactly orclIDAPerson, orclIDXPerson and the
     * schema classes, which the size check and the contains checks test. For example, with schema
     * ["s1"], ["orclIDAPerson","orclIDXPerson","s1"] leaves attrs as it was, while ["top"] sets
     * objectclass to ["top"].
     */
    protected HashMap<String, Object> addObjectClassAttrToMap(HashMap<String, Object> attrs, String[] objclassArray) {

        List<String> ocList = Arrays.asList(objclassArray);

        if (objclassArray.length == 2 + IPF_OBJECTCLASSES.size() && ocList.contains(OBJECTCLASS_ORCLIDAPERSON)
                && ocList.contains("orclIDXPerson") && ocList.containsAll(IPF_OBJECTCLASSES)) {

        } else {
            attrs.put("objectclass", objclassArray);
        }
        return attrs;
    }

    /**
     * Writes a newly generated hash, as a decimal string, into the caller's map as orclhashguid
     * before creating the entry. Any value the caller passed for orclhashguid is overwritten.
     */
    @Override
    public DataProviderCreateResult create(HashMap<String, Object> attrs, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {
        long hashId = Utils.generateHashForEntityCreation();

        attrs.put("orclhashguid", hashId + "");
        DataProviderCreateResult res = super.create(attrs, mode, controls);

        return res;
    }

    /**
     * When the enabled flag is requested, orclactivestartdate is added as well, because
     * postProcessValuesFromLDAP needs the start date to tell "Disabled Until Start Date" from
     * "Disabled". orclhashguid is added to every search.
     */
    @Override
    protected Set<String> processSearchAttributes(Set<String> attrs) {
        attrs = super.processSearchAttributes(attrs);

        if (attrs.contains(ACCOUNT_ENABLE_ATTR)) {
            attrs.add("orclactivestartdate");
        }

        attrs.add("orclhashguid");

        return attrs;
    }

    /**
     * Turns one entry's LDAP attributes into a map whose keys ignore case. ldapAttributesMap keeps
     * each attribute's first value as a string, under its full id including any subtype, and
     * serves as input for the schema defaults. data holds the converted values, with locale
     * subtypes folded under the base name.
     */
    protected HashMap<String, Object> getMapFromLDAPAttributes(NamingEnumeration attrEnum, Set<String> attrs,
            boolean isLookup) throws Exception {
        if (dateFormat == null)
            dateFormat = "yyyyMMddHHmmss";
        SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);
        Map<String, Object> data = (Map<String, Object>) new CaseInsensitiveKeysMap();
        Map<String, Object> ldapAttributesMap = (Map<String, Object>) new CaseInsensitiveKeysMap();

        int pos = 0;
        boolean bDateTimeAttr = false;
        Attribute curAttr = null;
        String attrName = "";
        String subType = null;
        Object attrVal = null;
        Object attrValInMap = null;
        HashMap<String, Object> subTypeVals = null;

        while (attrEnum.hasMore()) {
            curAttr = (Attribute) attrEnum.next();
            attrName = curAttr.getID();
            subType = null;
            ldapAttributesMap.put(attrName, (curAttr.get() == null) ? null : curAttr.get().toString());

            // Checked against the full id, subtype included, so only an id without a subtype can
            // count as the base of a multilingual attribute.
            boolean isMLSBase = this.mlAttributes.contains(attrName.toLowerCase());

            // When fetchAttrSubTypes is "false", a subtyped id such as "cn;lang-fr" is dropped. It
            // is kept if its base name is multilingual, the caller asked for that exact id, or it
            // is the id attribute.
            pos = attrName.indexOf(";");
            if (this.fetchAttrSubTypes.equals("false") && pos > 0 &&
                    !this.mlAttributes.contains(attrName.substring(0, pos).toLowerCase()) &&
                    !LDAPUtil.containsIgnoreCase(attrs, attrName) &&
                    !attrName.equalsIgnoreCase(this.idAttribute)) {
                continue;
            }
            // Splits "description;lang-fr" into the base name "description" and a subtype, which
            // LDAPUtil.getLocaleFromLDAPSubType converts.
            if (pos > 0) {
                subType = attrName.substring(pos + 1);
                subType = LDAPUtil.getLocaleFromLDAPSubType(subType);
                attrName = attrName.substring(0, pos);
            }
            bDateTimeAttr = false;

            if (this.datetimeAttributes.contains(attrName.toLowerCase())) {
                bDateTimeAttr = true;
            }

            // Several values become a MultiValueSet through the override below. A single datetime
            // value is parsed with the LDAP date format, and if parsing fails the raw string is
            // kept.
            if (curAttr.size() > 1) {
                attrVal = convertLDAPAttributesasMVA(bDateTimeAttr, curAttr);
            } else {
                attrVal = curAttr.get();
                if (bDateTimeAttr) {
                    try {
                        attrVal = ldapDateFormat.parse((String) attrVal);
                    } catch (Exception e) {
                    }
                }
            }

            // Existing map: the value is stored under its subtype, or under "base" when it has
            // none. Existing plain value: lookups replace it with {base: old, subtype: new}, and
            // searches keep only the first. For example, a lookup reading cn "Bob" and then
            // cn;lang-fr "Robert" ends with cn = {base:"Bob", <locale>:"Robert"}.
            attrValInMap = data.get(attrName);
            if (attrValInMap != null) {
                if (attrValInMap instanceof HashMap) {
                    if (subType == null)
                        subType = "base";
                    ((HashMap) attrValInMap).put(subType, attrVal);
                    data.put(attrName, attrValInMap);
                } else if (isLookup) {
                    subTypeVals = new HashMap<String, Object>();
                    subTypeVals.put("base", attrValInMap);
                    subTypeVals.put(subType, attrVal);
                    data.put(attrName, subTypeVals);
                }
            } else {
                // A first value that has a subtype is kept only on lookups. Searches discard
                // subtyped values that arrive before their base value.
                if (subType != null) {
                    if (isLookup) {
                        subTypeVals = new HashMap<String, Object>();
                        subTypeVals.put(subType, attrVal);
                        data.put(attrName, subTypeVals);
                    }
                } else if (isLookup && isMLSBase) {
                    subTypeVals = new HashMap<String, Object>();
                    subTypeVals.put("base", attrVal);
                    data.put(attrName, subTypeVals);
                } else {
                    data.put(attrName, attrVal);
                }
            }
        }

        // Defaults are filled before the status labels are set, because postProcessValuesFromLDAP
        // may read a defaulted orclactivestartdate.
        populateDefaultValues(data, ldapAttributesMap, attrs);
        postProcessValuesFromLDAP(data);

        return (HashMap) data;
    }

    /**
     * Runs the raw attributes through IpfApi, from LDAP attributes to UserInfo and back to LDAP
     * attributes, to obtain values with schema defaults applied. It keeps only requested
     * attributes that the entry did not already supply, and converts datetime defaults to Date.
     * Blank or unparseable dates become null.
     */
    private void populateDefaultValues(Map<String, Object> data, Map<String, Object> ldapAttributesMap,
            Set<String> returnAttrs) throws Exception {
        final int mask = 134217729;

        UserId userId = UserManagerUtils.getUserId("", false);
        UserInfo info = ipf.getInfoFromIdStoreAttrs(userId, mask, ldapAttributesMap, (Map<String, Object>) null,
                null, ContextManager.getResolvedLocale(), null);
        Map<String, Object> ldapAttributesMapWIthDefaults = ipf.getIdStoreAttrsFromInfo(info, mask, false, false,
                null);
        Map<String, Object> caseInsensitiveLdapAttributesMapWIthDefaults = new CaseInsensitiveKeysMap();
        caseInsensitiveLdapAttributesMapWIthDefaults.putAll(ldapAttributesMapWIthDefaults);
        caseInsensitiveLdapAttributesMapWIthDefaults.keySet().retainAll(returnAttrs);
        caseInsensitiveLdapAttributesMapWIthDefaults.keySet().removeAll(data.keySet());

        if (dateFormat == null) {
            dateFormat = "yyyyMMddHHmmss";
        }
        SimpleDateFormat ldapDateFormat = initLDAPDateFormat(dateFormat);

        for (Map.Entry<String, Object> entrySet : caseInsensitiveLdapAttributesMapWIthDefaults.entrySet()) {
            if (datetimeAttributes.contains(entrySet.getKey())) {
                if (entrySet.getValue() == null || entrySet.getValue().toString().trim().isEmpty()) {
                    caseInsensitiveLdapAttributesMapWIthDefaults.put(entrySet.getKey(), null);
                } else {
                    try {
                        Date date = ldapDateFormat.parse(entrySet.getValue().toString());
                        caseInsensitiveLdapAttributesMapWIthDefaults.put(entrySet.getKey(), date);
                    } catch (Exception e) {
                        caseInsensitiveLdapAttributesMapWIthDefaults.put(entrySet.getKey(), null);
                    }
                }
            }
        }
        data.putAll(caseInsensitiveLdapAttributesMapWIthDefaults);
    }

    /**
     * Relabels the enabled flag: "1" becomes Active. Any other value becomes "Disabled Until Start
     * Date" when orclactivestartdate is later than now, and "Disabled" otherwise.
     * orclactivestartdate is expected to be a parsed Date at this point.
     */
    private void postProcessValuesFromLDAP(Map<String, Object> data) {

        if (data.containsKey(ACCOUNT_ENABLE_ATTR)) {
            String status = (String) data.get(ACCOUNT_ENABLE_ATTR);

            if (status.equals("1")) {
                data.put(ACCOUNT_ENABLE_ATTR, "Active");
            } else {
                Date startDate = (Date) data.get("orclactivestartdate");
                if (startDate != null && startDate.after(new Date())) {
                    data.put(ACCOUNT_ENABLE_ATTR, "Disabled Until Start Date");
                } else {
                    data.put(ACCOUNT_ENABLE_ATTR, "Disabled");
                }
            }
        }
        if (data.containsKey("manager")) {
            if (!this.idAttribute.equals("dn")) {
            }
        }
    }

    /**
     * Makes sure the entry ends up with a hash id. When neither the modify request nor the stored
     * entry has orclhashguid, a hash of the id is added to modifyAttrs so the coming modify writes
     * it. orclhashguid is then removed from the result and from retAttrs, so callers see only what
     * they asked for.
     */
    public DataProviderLookupResult lookupForModify(String id, Set<String> retAttrs,
            HashMap<String, Object> modifyAttrs, HashMap<String, Object> controls) {

        retAttrs.add("orclhashguid");
        DataProviderLookupResult ret = lookup(id, retAttrs, controls);
        HashMap<String, Object> attrs = (HashMap<String, Object>) ret.getResult();
        if (modifyAttrs.get("orclhashguid") == null && attrs.get("orclhashguid") == null) {
            long hashId = Utils.generateHash(id);
            modifyAttrs.put("orclhashguid", hashId + "");
        }
        attrs.remove("orclhashguid");
        retAttrs.remove("orclhashguid");
        return ret;
    }

    /**
     * Cached column name of the role membership rule. A failed lookup leaves it null, and the next
     * call tries again.
     */
    String roleDynamicAttribute = null;
    private String getRoleDynamicAttribute() {
        if (roleDynamicAttribute == null) {
            try {
                roleDynamicAttribute = RoleManagerUtils.mapAttribute2Column("Role", RoleManagerConstants.ROLE_USER_MEMBERSHIP_RULE);
            } catch (Exception e) {             
            }
        }   
        return roleDynamicAttribute;
    }
    
    /**
     * Wraps a single string membership rule in a one-element array, so the rule reaches the
     * superclass as an array. A null rule, and every other attribute, passes through unchanged.
     */
    @Override
    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp,
            DataProvider.OperationMode mode, HashMap<String, Object> controls) throws StaleEntityException {

        String roleDynamicAttribute = getRoleDynamicAttribute();

        if (roleDynamicAttribute != null) {
            if (attrs.keySet().contains(roleDynamicAttribute)) {
                String rule = (String) attrs.get(roleDynamicAttribute);
                if (rule != null) {
                    String[] rules = new String[1];
                    rules[0] = rule;
                    attrs.put(roleDynamicAttribute, rules);
                }
            }
        }

        return super.modify(id, attrs, timestamp, mode, controls);
    }

    private String addNewSearchBase(String rule, String newSearchBase) {
        final String METHOD_NAME = "addNewSearchBase";

        RoleManagerUtils.debug(METHOD_NAME + " - rule = " + rule);
        int idx1 = rule.lastIndexOf("/");
        int idx2 = rule.indexOf("??");
        String newRule = rule.substring(0, idx1 + 1) + newSearchBase + rule.substring(idx2, rule.length());
        RoleManagerUtils.debug(METHOD_NAME + " - newRule = " + newRule);

        return newRule;
    }

    /**
     * Modifies each id on its own, each with fresh controls. The matching timestamp is used only
     * when timestampList has one per id; otherwise the current time is used. An exception becomes
     * a FAILURE entry carrying the message, and the remaining ids are still processed.
     */
    public DataProviderBulkResult modify(String[] ids, HashMap<String, Object>[] bulkRecords, Date[] timestampList,
            DataProvider.OperationMode mode) {
        final String METHOD_NAME = "modify (bulk)";
        DataProviderModifyResult result;
        DataProviderBulkResult resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            HashMap<String, Object> attrs = bulkRecords[idx];
            Date timestamp = new Date();
            if (timestampList != null && timestampList.length == ids.length) {
                timestamp = timestampList[idx];
            }
            HashMap<String, Object> controls = new HashMap<String, Object>();

            result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            try {
                result = modify(id, attrs, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, msg);
                result = new DataProviderModifyResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }

            result.setId(id);
            resultBulk.add(result);

        }

        return resultBulk;
    }

    /**
     * Removes each id on its own, with the same timestamp and per-item failure rules as bulk
     * modify. The results are added in the order of ids.
     */
    @Override
    public DataProviderBulkResult remove(String[] ids, Date[] timestampList, DataProvider.OperationMode mode) {
        final String METHOD_NAME = "remove (bulk)";
        DataProviderRemoveResult result;
        DataProviderBulkResult resultBulk = new DataProviderBulkResult(DataProviderResult.Status.SUCCESS);

        for (int idx = 0; idx < ids.length; idx++) {
            String id = ids[idx];
            Date timestamp = new Date();
            if (timestampList != null && timestampList.length == ids.length) {
                timestamp = timestampList[idx];
            }
            HashMap<String, Object> controls = new HashMap<String, Object>();

            result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            try {
                result = remove(id, timestamp, mode, controls);
            } catch (Exception e) {
                String msg = e.getMessage();
                RoleManagerUtils.logger(Level.SEVERE, this.getClass().getName(), METHOD_NAME, msg);
                result = new DataProviderRemoveResult(DataProviderResult.Status.FAILURE);
                result.setError(msg);
            }

            result.setId(id);
            resultBulk.add(result);
        }

        return resultBulk;
    }

    /**
     * This options variant is not supported and always throws.
     */
    public DataProviderBulkResult remove(String[] ids, Date[] timestampList,
            DataProvider.OperationMode operationMode, Map<String, Object> options)
            throws oracle.iam.platform.entitymgr.UnsupportedOperationException {
        throw new oracle.iam.platform.entitymgr.UnsupportedOperationException("Bulk remove with options is not implemented in LDAP data provider");
    }   

    /**
     * Treats arrays and IMultiValueData as multi-valued.
     */
    protected boolean isMultipleValues(Object subTypeVal) {
        return (subTypeVal.getClass().isArray()
                || (subTypeVal instanceof IMultiValueData));
    }

    /**
     * IMultiValueData is converted to an array before the superclass runs. A value that is neither
     * an array nor IMultiValueData adds nothing.
     */
    @Override
    protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object valueObj) {
        if (valueObj.getClass().isArray()) {
            super.convertMVAasLDAPAttrs(ldapAttrs, key, valueObj);
        } else if (valueObj instanceof IMultiValueData) {
            super.convertMVAasLDAPAttrs(ldapAttrs, key, ((IMultiValueData) valueObj).toArray());
        }
    }

    /**
     * Like convertMVAasLDAPAttrs: arrays and IMultiValueData reach the superclass as arrays, and
     * values of any other type produce no modification items.
     */
    @Override
    protected void createModItemsForMVA(List<ModificationItem> modItemsList, String key, Object attrVal) {
        if (attrVal.getClass().isArray()) {
            super.createModItemsForMVA(modItemsList, key, attrVal);
        } else if (attrVal instanceof IMultiValueData) {
            super.createModItemsForMVA(modItemsList, key, ((IMultiValueData) attrVal).toArray());
        }
    }

    /**
     * Wraps the superclass's value array in a MultiValueSet, so values read back are
     * IMultiValueData that the two write overrides above accept again.
     */
    @Override
    protected Object convertLDAPAttributesasMVA(boolean bDateTimeAttr, Attribute curAttr) throws NamingException {
        Object[] values = (Object[]) super.convertLDAPAttributesasMVA(bDateTimeAttr, curAttr);
        return new MultiValueSet(values);
    }

    /**
     * Resolves the user's DN when ids are not DNs, then follows the manager attribute one hop at a
     * time. Each manager's id is appended in order, so A reporting to B, and B reporting to C,
     * gives [B, C]. It stops at the first entry with no manager. An error is logged and ends the
     * walk with the ids collected so far, and the connection is returned in finally.
     */
    @Override
    public List<String> getManagementChainForUser(String id) {
        List<String> result = new ArrayList<String>();
        String dn;
        DirContext ctx = null;
        try {
            ctx = (DirContext) this.repository.getConnection();
            String managerId = null;
            dn = id;
            if (!this.idAttribute.equals("dn"))
                dn = LDAPUtil.getDNFromID(ctx, id, this.idAttribute, this.base);
            String[] attrs = new String[1];
            attrs[0] = "manager";
            do {
                Name composite = (new CompositeName()).add(dn);
                Attributes rAttrs = LDAPUtil.getAttributes(ctx, composite, attrs);
                Attribute attr = rAttrs.get("manager");
                managerId = null;
                dn = null;
                if (attr != null && (
                        dn = (String)attr.get(0)) != null) {
                    managerId = LDAPUtil.getIDFromDN(ctx, dn, this.idAttribute);
                    result.add(managerId);
                }
            } while (managerId != null);
        } catch (Exception e) {
            LDAPLog.LOGGER.log(Level.SEVERE, "IAM-0042023", e.toString());
        } finally {
            try {
                if (ctx != null)
                    this.repository.returnConnection(ctx, true);
            } catch (ConnectivityException e) {}
        }
        return result;
    }

    /**
     * Wraps the value as {base: value} when attrName, compared exactly, is multilingual. Other
     * values are returned unchanged.
     */
    protected Object convertMLSAttributeValue(String attrName, Object attrVal) {
        if (this.mlAttributes.contains(attrName)) {
            HashMap map = new HashMap<>();
            map.put("base", attrVal);
            return map;
        }
        return attrVal;
    }

    /**
     * Only attributes whose foreign entity is User or Role, compared without regard to case, are
     * converted to a DN. Any other value is returned as it is.
     */
    public String swapDNGUID(String attrName, String value) {
        if (null != attributeToForeignEntityMap && attributeToForeignEntityMap.containsKey(attrName)) {
            String entityTypeVal = attributeToForeignEntityMap.get(attrName);
            if (entityTypeVal.equalsIgnoreCase("User")
                    || entityTypeVal.equalsIgnoreCase("Role"))
                value = getDN(value, entityTypeVal);
        }

        return value;
    }

    /**
     * Returns a new HashSet of DNs for User or Role attributes, so duplicates collapse. In every
     * other case the same collection is returned.
     */
    public Collection<String> swapDNGUID(String attrName, Collection<String> values) {
        Collection dns = new HashSet();
        if (null != attributeToForeignEntityMap && attributeToForeignEntityMap.containsKey(attrName)) {
            String entityTypeVal = attributeToForeignEntityMap.get(attrName);
            if (entityTypeVal.equalsIgnoreCase("User")
                    || entityTypeVal.equalsIgnoreCase("Role")) {
                for (Object value : values) {
                    dns.add(getDN(value.toString(), entityTypeVal));
                }
                return dns;
            }
        }
        return values;
    }

    /**
     * A value that parses as an LdapName, such as "cn=a,dc=x", is returned as it is. Anything
     * else, such as "12345", is looked up as an entity id and replaced with its LDAP DN attribute.
     * Any failure leaves the value unchanged.
     */
    private String getDN(String value, String entityTypeVal) {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        try {
            try {
                new LdapName(value);
            } catch (InvalidNameException ine) {
                Set<String> attrs = new HashSet<String>();
                attrs.add("LDAP DN");
                Entity entity = entityMgr.findEntity(entityTypeVal, value, attrs);
                value = entity.getAttribute("LDAP DN").toString();
            }
        } catch (Exception e) {        }

        return value;   
    }

    /**
     * Follows the same foreign-key path as search but for one entry: the key attributes are added
     * to the caller's attrs, and the result is then enriched. An exception from the lookup or from
     * enrichment turns the whole lookup into a FAILURE.
     */
    @Override
    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
        DataProviderLookupResult result = null;
        try {
            // Identify foreign account columns that needs to be looked up.
            Set<String> entityFKAttrs = determineForeignAttribute(attrs);

            // Ensure that attrs set contains the entity column alias set provided
            // this set might be updated to contain any extra attribs needed
            // to do additional lookups in ldap

            attrs.addAll(entityFKAttrs);

            result = super.lookup(id, attrs, controls);

            if (entityFKAttrs != null && entityFKAttrs.size() > 0) {

                EntityManager entityMgr = Platform.getService(EntityManager.class);
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, result, controls);
            }

        } catch (Exception e) {
            LDAPLog.LOGGER.log(Level.WARNING, "Error while doing entity search", e);
            return new DataProviderLookupResult(DataProviderResult.Status.FAILURE, null, null);
        }

        return result;
    }

    /**
     * Builds the foreign maps only when foreign_search_column is set. Columns and labels are split
     * on ":" and paired by index, so the labels must have at least as many parts as the columns.
     * Each attribute definition whose properties carry entity-type is then recorded. For example,
     * attribute a1 with entity-type Organization and entity-type-attributes "Org Name" maps
     * alias(a1) to Organization and "Org Name" to a1. It also maps the column for "Org Name" back
     * to that label.
     */
    private void intializeForeignEntityDetailMaps(HashMap<String, Object> params) {
        // Initialize maps for foreign entity related metadata

        String foreignSearchColumnLabel = (String) params.get("foreign_search_column_label");
        String foreignSearchColumn = (String) params.get("foreign_search_column");
        if (foreignSearchColumn != null && !foreignSearchColumn.isEmpty()) {

            String foreignSearchColumnArray[] = foreignSearchColumn.split(":");
            String foreignEntityLabelArray[] = foreignSearchColumnLabel.split(":");

            foreignAttributeToForeignColumnMap = new HashMap<>();
            foreignAttributeToEntityColumnMap = new HashMap<>();
            foreignAttributeToEntityAttributeMap = new HashMap<>();

            attributeToMapOfForeignColToEntityAttribute = new HashMap<>();
            attributeToForeignEntityMap = new HashMap<>();
            attributesMap = (Map<String, String>) entityParams.get("ESP_ENTITY_ATTRIBUTES_MAP");
            entityType = (String) entityParams.get("ESP_ENTITY_TYPE");

            int foreignColArrayLen = foreignSearchColumnArray.length;
            for (int ctr = 0; ctr < foreignColArrayLen; ctr++) {
                foreignAttributeToForeignColumnMap.put(foreignEntityLabelArray[ctr].trim(),
                        foreignSearchColumnArray[ctr].trim());
            }

            Map<String, AttributeDefinition> entityAttributesDef = (Map<String, AttributeDefinition>) entityParams
                    .get("ESP_ENTITY_ATTRIBUTES_DEFINITION");
            Set<String> attributes = entityAttributesDef.keySet();
            for (String attribute : attributes) {
                Map<String, String> attributeMetadata = (Map<String, String>) entityAttributesDef.get(attribute)
                        .getAttachedMetadata().get("properties");
                String foreignEntityType = null;
                if (attributeMetadata != null) {
                    foreignEntityType = attributeMetadata.get("entity-type");
                }
                if (foreignEntityType != null) {
                    String attributeAlias = getAttributeAlias(attribute, attributesMap);
                    attributeToForeignEntityMap.put(attributeAlias, foreignEntityType);
                    String foreignEntityAttributes = attributeMetadata.get("entity-type-attributes");
                    if (foreignEntityAttributes != null) {
                        String[] foreignAttrArray = foreignEntityAttributes.split(",");
                        Map<String, String> foreignSearchColumnToColLabel = new HashMap<String, String>();

                        for (String foreignAttrName : foreignAttrArray) {
                            foreignAttrName = foreignAttrName.trim();
                            foreignSearchColumnToColLabel.put(foreignAttributeToForeignColumnMap.get(foreignAttrName), foreignAttrName);
                            foreignAttributeToEntityColumnMap.put(foreignAttrName, attribute);
                            foreignAttributeToEntityAttributeMap.put(foreignAttrName, attributeAlias);
                        }

                        attributeToMapOfForeignColToEntityAttribute.put(attributeAlias, foreignSearchColumnToColLabel);
                    }
                }
            }
        }
    }

    /**
     * Returns the alias of the attribute, or the attribute itself when it has no alias.
     */
    private String getAttributeAlias(String attribute, Map<String, String> attributesMap) {
        String attrAlias = attributesMap.get(attribute);
        return (attrAlias != null) ? attrAlias : attribute;
    }

    /**
     * Walks the criteria tree. A compound node is rebuilt with its own operator only when a child
     * was rebuilt, because the check compares references. Leaves change in three cases. SCOPE on
     * orclguid becomes IN over the role keys published in scope. IN_HIERARCHY becomes IN over the
     * organization keys or the report ids. A filter on a foreign label becomes EQUAL or IN on the
     * foreign-key attribute's alias.
     */
    private SearchCriteria unwindSearchCriteria(SearchCriteria criteria) throws Exception {
        if (criteria == null) {
            return criteria;
        }

        Object firstSearchCriteria = criteria.getFirstArgument();
        Object secondSearchCriteria = criteria.getSecondArgument();
        SearchCriteria.Operator operator = criteria.getOperator();

        Object firstArgument = firstSearchCriteria;
        Object secondArgument = secondSearchCriteria;
        boolean criteriaChanged = false;
        boolean hasComplexCriteria = false;

        if (firstArgument instanceof SearchCriteria) {
            firstArgument = unwindSearchCriteria((SearchCriteria) firstArgument);
            hasComplexCriteria = true;
        }

        if (secondArgument instanceof SearchCriteria) {
            secondArgument = unwindSearchCriteria((SearchCriteria) secondArgument);
            hasComplexCriteria = true;
        }

        criteriaChanged = !(firstArgument == firstSearchCriteria && secondArgument == secondSearchCriteria);

        if (!hasComplexCriteria) {
            /*
             * Use case - Scope Searches
             */
            if (operator == SearchCriteria.Operator.SCOPE) {
                // SCOPE expects its second argument to be an OrganizationScopeObligation. SCOPE on
                // any other attribute is left as it is.
                if (firstArgument.toString().equalsIgnoreCase("orclguid")) {
                    HashSet all = new HashSet();
                    operator = SearchCriteria.Operator.IN;
                    processScope(secondArgument, all);

                    secondArgument = all;
                    criteriaChanged = true;
                }
            }

            /*
             * Use case - Hierarchy Searches
             */
            if (operator == SearchCriteria.Operator.IN_HIERARCHY) {
                HashSet allUsers = new HashSet();
                HashSet allOrgs = new HashSet();
                HashSet all = new HashSet();
                criteriaChanged = true;

                // For orclorgkey, the result is orclorgkey IN the organization keys. For anything
                // else, the filter is rewritten to orclguid IN the collected report ids.
                processInHierarchy(firstArgument, secondArgument, all);

                operator = SearchCriteria.Operator.IN;
                if (firstArgument.toString().equalsIgnoreCase("orclorgkey")) {
                    allOrgs.addAll(all);
                    secondArgument = allOrgs;
                } else {
                    firstArgument = "orclguid";

                    // if list size is 0, then put dummy value in it which will never match any
                    // real values.
                    if (all != null && all.size() == 0) {
                        allUsers.add(String.valueOf(Long.MIN_VALUE));
                    }

                    allUsers.addAll(all);
                    secondArgument = allUsers;
                }
            } /* Swap Foreign filters with IDs */            
            else if (foreignAttributeToEntityAttributeMap != null
                    && foreignAttributeToEntityAttributeMap.containsKey(firstArgument)) {

                String attributeAlias = foreignAttributeToEntityAttributeMap.get(firstArgument);
                String foreignEntityName = attributeToForeignEntityMap.get(attributeAlias);
                String foreignEntityAttribute = foreignAttributeToForeignColumnMap.get(firstArgument);
                Set<String> retAttr = new HashSet<String>();
                retAttr.add(foreignEntityAttribute);

                String entityFKColumn = determineFKColumnForAttribute(attributesMap, attributeAlias);

                SearchCriteria foreignEntitySearchCriteria = new SearchCriteria(foreignEntityAttribute, secondArgument,
                        operator);

                // The upper bound is Integer.MAX_VALUE, so every match is read in one call.
                List<Entity> foreignEntities = entityMgr.findEntities(foreignEntityName, foreignEntitySearchCriteria,
                        retAttr, 0, 2147483647L, null, null);
                if (foreignEntities != null && !foreignEntities.isEmpty()) {
                    Set<String> foreignIds = new HashSet<String>();
                    for (Entity foreignEntity : foreignEntities) {
                        foreignIds.add(foreignEntity.getID());
                    }

                    if (foreignIds.size() > 1) {
                        operator = SearchCriteria.Operator.IN;
                        firstArgument = getAttributeAlias(entityFKColumn, attributesMap);
                        secondArgument = foreignIds;
                        criteriaChanged = true;
                    } else if (foreignIds.size() == 1) {
                        operator = SearchCriteria.Operator.EQUAL;
                        firstArgument = getAttributeAlias(entityFKColumn, attributesMap);
                        secondArgument = foreignIds.iterator().next();
                        criteriaChanged = true;
                    }
                }

            }
        }

        if (criteriaChanged) {
            criteria = new SearchCriteria(firstArgument, secondArgument, operator);
        }

        return criteria;
    }

    /**
     * Fills all with the values that IN_HIERARCHY expands to. orclorgkey gives the keys of the
     * organizations under the given one. orclguid seeds the given ids and then expands them
     * through getHierarchy. Any other attribute seeds the LDAP DNs of the entities matching
     * attribute IN value and expands those. If no entity matches, all stays empty.
     */
    @SuppressWarnings("rawtypes")
    private void processInHierarchy(Object firstArgument, Object secondArgument, HashSet all) throws Exception {
        if (firstArgument.toString().equalsIgnoreCase("orclorgkey")) {

            SearchCriteria criteriaOrg = new SearchCriteria("act_key", secondArgument,
                    SearchCriteria.Operator.IN_HIERARCHY);
            Set<String> attrs = new HashSet<String>();
            attrs.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
            List<Entity> foreignEntities = entityMgr.findEntities("Organization", criteriaOrg,
                    attrs, 0, 2147483647L, null, null);

            if (foreignEntities.size() > 0) {
                for (Entity entity : foreignEntities) {
                    all.add(entity.getAttribute(OrganizationManagerConstants.AttributeName.ID_FIELD.getId()).toString());
                }
            }

        } else if (firstArgument.toString().equalsIgnoreCase("orclguid")) {
            if (secondArgument instanceof Collection) {
                all.addAll((HashSet) secondArgument);
            } else {
                all.add(secondArgument.toString());
            }

            getHierarchy(all);

        } else {

            SearchCriteria criteriaManager = new SearchCriteria(firstArgument, secondArgument, SearchCriteria.Operator.IN);
            Set<String> attrs = new HashSet<String>();
            attrs.add("LDAP DN");

            List<Entity> foreignEntities;

            foreignEntities = entityMgr.findEntities(entityType, criteriaManager, attrs, 0, 2147483647L, null, null);

            if (foreignEntities.size() > 0) {
                for (Entity entity : foreignEntities) {
                    all.add(entity.getAttribute("LDAP DN").toString());

                }
            } else {
                return;
            }

            getHierarchy(all);

        }
    }

    /**
     * Example: seed {dnA}. The first pass finds B and C, and the next seed is {dnB, dnC}. The
     * second pass finds D, and the third finds nothing. The seeds themselves are not kept, so
     * allUsers ends as {idB, idC, idD}.
     */
    private void getHierarchy(HashSet<String> allUsers) throws Exception {

        // Walks down the reporting chain level by level; on return allUsers
        // holds the ids of all direct and indirect reports.

        // ids of all reports found so far
        HashSet allReports = new HashSet();

        List<Entity> reportEntities = null;

        do {
            SearchCriteria reportsCriteria = new SearchCriteria(UserManagerConstants.AttributeName.MANAGER_KEY.getId(),
                    allUsers, SearchCriteria.Operator.IN);

            reportEntities = entityMgr.findEntities(entityType, reportsCriteria, null, 0, 2147483647L, null, null);

            // allUsers is refilled with the DNs of the next level
            allUsers.clear();

            if (reportEntities.size() > 0) {
                for (Entity entity : reportEntities) {
                    allReports.add(entity.getID());
                    allUsers.add(entity.getAttribute("LDAP DN").toString());
                }
            }

        } while (reportEntities.size() > 0);

        allUsers.addAll(allReports);

    }

    /**
     * Reverse lookup in attrMap: returns the first key, in iteration order, whose alias equals
     * attributeAlias, or null when none does.
     */
    private String determineFKColumnForAttribute(Map<String, String> attrMap, String attributeAlias) {
        Set<String> keySet = attrMap.keySet();
        for (String key : keySet) {
            if (attrMap.get(key).equals(attributeAlias)) {
                return key;
            }
        }
        return null;
    }

    /**
     * Maps each requested foreign label to the alias of the entity attribute holding its key. For
     * example, "Org Name" gives attributesMap.get("a1"). A null name in attrs throws. Other
     * attributes are ignored, and without foreign configuration the result is empty.
     */
    private Set<String> determineForeignAttribute(Set<String> attrs) throws Exception {
        Set<String> entityFKAttrs = new HashSet<>();
        Set<String> foreignAttrKeySet = (foreignAttributeToForeignColumnMap != null)
                ? foreignAttributeToForeignColumnMap.keySet()
                : null;
        for (String attr : attrs) {
            if (attr == null) {
                throw new Exception("Passed attribute cannot be null.");
            } else if (foreignAttrKeySet != null && foreignAttrKeySet.contains(attr)) {
                entityFKAttrs.add(attributesMap.get(foreignAttributeToEntityColumnMap.get(attr)));
            }
        }
        return entityFKAttrs;
    }

    /**
     * Enriches every row in place. The rows must be DataProviderLookupResult. On the first row
     * whose enrichment throws, that row is removed and the loop ends, so later rows are returned
     * without foreign values.
     */
    private void enrichWithForeignEntityDetails(Set<String> entityFKAttrs,
            DataProviderSearchResult result, HashMap<String, Object> controls)
            throws Exception {
        EntityManager entityMgr = Platform.getService(EntityManager.class);
        List<DataProviderResult> data = result.getResultSet();
        for (Iterator<DataProviderResult> dprIter = data.iterator(); dprIter.hasNext();) {
            DataProviderLookupResult row = (DataProviderLookupResult) dprIter.next();
            try {
                enrichWithForeignEntityDetails(entityMgr, entityFKAttrs, row, controls);
            } catch (Exception e) {
                dprIter.remove();
                break;
            }
        }
    }

    /**
     * For each foreign-key alias, reads the key from the row, ignoring case, fetches the foreign
     * entity by that id with the mapped columns, and writes each non-null value into the row under
     * its foreign label. For example, a1 = "5" fetches Organization 5 and adds "Org Name" =
     * "Sales". Rows without a key are skipped, and a failed fetch is logged and rethrown.
     */
    private void enrichWithForeignEntityDetails(EntityManager entityMgr, Set<String> entityFKAttrs,
            DataProviderLookupResult row, HashMap<String, Object> controls)
            throws Exception {
        HashMap<String, Object> fields = (HashMap<String, Object>) row.getResult();

        for (String entityFKColumn : entityFKAttrs) {
            String entityFKcolumnAlias = getAttributeAlias(entityFKColumn, attributesMap);
            String foreignEntity = attributeToForeignEntityMap.get(entityFKcolumnAlias);

            Map<String, String> foreignColumnToEntityAttributeMap = attributeToMapOfForeignColToEntityAttribute
                    .get(entityFKcolumnAlias);
            Set<String> setOfLookupAttributes = foreignColumnToEntityAttributeMap.keySet();

            String attrValue = getAttributeValue(fields, entityFKcolumnAlias);
            if (attrValue != null) {
                LDAPLog.LOGGER.info("****** foreign entity =" + foreignEntity + ", attrValue=" + attrValue + ", lookup attr="+setOfLookupAttributes);

                Entity fetchedEntity = null;
                try {
                    fetchedEntity = entityMgr.findEntity(foreignEntity, attrValue, setOfLookupAttributes);
                } catch (Exception e) {
                    LDAPLog.LOGGER.log(Level.WARNING, "***** Lookup entity failed for enrichment: foreign entity =" + foreignEntity + ", attrValue=" + attrValue, e);
                    throw e;
                }
                String fetchedValue;

                for (String lookupAttribute : setOfLookupAttributes) {
                    LDAPLog.LOGGER.info("****** foreign entity =" + foreignEntity + " , looked up attribute=" + fetchedEntity.getAttribute(lookupAttribute) + " ,lookupattr=" + lookupAttribute );
                    Object lookedUpValues = fetchedEntity.getAttribute(lookupAttribute);
                    if (lookedUpValues != null) {
                        fetchedValue = null;
                        // For map values the first entry of the map is used
                        if (lookedUpValues instanceof Map) {
                            Map lookedUpValuesMap = (Map) lookedUpValues;
                            fetchedValue = (String) lookedUpValuesMap.values().iterator().next();
                        } else if (lookedUpValues instanceof String) {
                            fetchedValue = (String) lookedUpValues;
                        } else {
                            fetchedValue = lookedUpValues.toString();
                        }
                        String actualForeignLabelName = foreignColumnToEntityAttributeMap.get(lookupAttribute);
                        LDAPLog.LOGGER.info("****** Putting in fields Map :: actualForeignLabelName =" + actualForeignLabelName + " , fetchedValue ="+fetchedValue );
                        fields.put(actualForeignLabelName, fetchedValue);
                    }
                }
            }
        }
    }

    /**
     * Finds the key while ignoring case and returns its value, which must be a String. Returns
     * null when the key is absent.
     */
    private String getAttributeValue(HashMap<String, Object> fields, String entityFKColumn) {
        for (String attrName : fields.keySet()) {
            if (attrName.equalsIgnoreCase(entityFKColumn)) {
                return (String) fields.get(attrName);
            }
        }
        return null;
    }

    /**
     * Collects the ids of roles published to the scope's organizations. Organizations listed
     * without hierarchy use listEntityPublicationsInScope, and those with hierarchy use
     * listEntityPublicationInScope with true. The shared set removes duplicates across
     * organizations.
     */
    private void processScope(Object secondArgument, HashSet all) {
        OrganizationScopeObligation scope = (OrganizationScopeObligation) secondArgument;
        Set<String> horgs = scope.getOrganizationsWithHierarchy();
        Set<String> sorgs = scope.getOrganizationsWithOutHierarchy();
        EntityPublicationService eps = Platform
                .getService(EntityPublicationService.class);
        List<EntityPublication> epList = new ArrayList<EntityPublication>();
        List<EntityPublication> epListTotal = new ArrayList<EntityPublication>();
        for (String orgKey : sorgs) {

            epList = eps.listEntityPublicationsInScope(PolicyConstants.Resources.ROLE, orgKey, null);
            epListTotal.addAll(epList);
        }

        for (String orgKey : horgs) {
            epList = eps.listEntityPublicationInScope(PolicyConstants.Resources.ROLE, null, orgKey, true, null);
            epListTotal.addAll(epList);
        }
        for (Iterator epListIterator = epListTotal.iterator(); epListIterator.hasNext();) {
            EntityPublication ep = (EntityPublication) epListIterator.next();
            String roleKey = ep.getEntityId();
            all.add(roleKey);
        }

    }

    public DataProviderResetPasswordResult resetPassword(String id, String password, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public DataProviderStatusChangeResult enable(String id, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public DataProviderStatusChangeResult disable(String id, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public DataProviderAccountLockResult lock(String id, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public DataProviderAccountLockResult unlock(String id, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public Boolean isLocked(String id, HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    public Boolean isEnabled(String id, HashMap<String, Object> controls) {

        throw new UnimplementedOperationException();
    }

    /**
     * Returning true lets getModificationItemsListFromMap and getMissingObjectClasses add missing
     * object classes. A subclass can return false to turn both off.
     */
    protected boolean toAddMissingObjectClasses() {
        return true;
    }

    /**
     * Returns null when the hook is off or the entry has no objectclass attribute. Matching uses
     * exact case, so "Person" does not remove "person". For example, with configured
     * ["top","person","s1"] and existing ["top","person"], the result is ["s1"]. An entry that
     * already has every class gives an empty list.
     */
    protected List<String> getMissingObjectClasses(HashMap<String, Object> attrs) {
        if (toAddMissingObjectClasses() && attrs.get("objectclass") != null) {
            Object existingObjectClasses = attrs.get("objectclass");
            List<String> requiredObjectClasses = new ArrayList<String>(5);
            // The required classes are the configured objectclasses minus those the entry already
            // has. Schema classes that the entry lacks are added when not already listed.
            requiredObjectClasses.addAll(Arrays.asList(this.objectclasses));
            if (existingObjectClasses instanceof String) {
                requiredObjectClasses.remove(existingObjectClasses.toString());
            } else if (existingObjectClasses instanceof Collection) {
                requiredObjectClasses.removeAll((Collection<String>) existingObjectClasses);
            } else if (existingObjectClasses instanceof Object[]) {
                Object[] array = (Object[]) existingObjectClasses;
                for (int i = 0; i < array.length; i++) {
                    requiredObjectClasses.remove(array[i].toString());
                }
            }

            if ( !requiredObjectClasses.containsAll(IPF_OBJECTCLASSES)) {
                for (String oc : IPF_OBJECTCLASSES) {
                    if (!requiredObjectClasses.contains(oc) && !hasObjectClass(existingObjectClasses, oc)) {
                        requiredObjectClasses.add(oc);
                    }
                }
            }

            return requiredObjectClasses;
        }
        return null;
    }

    /**
     * Exact, case-sensitive match against a String, a Collection or an Object array. Any other
     * type, and null elements, count as no match.
     */
    private boolean hasObjectClass(Object existing, String oc) {
        if (existing instanceof String) {
            return oc.equals(existing.toString());
        }
        if (existing instanceof Collection) {
            for (Object o : (Collection<?>) existing) {
                if (o != null && oc.equals(o.toString())) {
                    return true;
                }
            }
        } else if (existing instanceof Object[]) {
            for (Object o : (Object[]) existing) {
                if (o != null && oc.equals(o.toString())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Keeps only the input's calendar date in GMT. Calendar fields 1, 2 and 5 are YEAR, MONTH and
     * DAY_OF_MONTH, so cal holds midnight GMT of that day. The result is formatted with
     * dateFormat, defaulting to yyyyMMddHHmmss, and an uppercase "Z" is appended. A failure,
     * including a null date, is logged and yields an empty string.
     */
    protected String formatInputDateToLDAPFormat(Date inputDate) {
        String formattedDate = "";
        Calendar passedTime = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        try {
            passedTime.setTimeInMillis(inputDate.getTime());
            cal.set(passedTime.get(1), passedTime.get(2), passedTime.get(5));
            if (this.dateFormat == null)
                this.dateFormat = "yyyyMMddHHmmss";
            SimpleDateFormat ldapDateFormat = initLDAPDateFormat(this.dateFormat);

            formattedDate = ldapDateFormat.format(cal.getTime()) + "Z";
        } catch (Exception e) {
            LDAPLog.LOGGER.log(Level.SEVERE, "IAM-0042003", e);
        }
        return formattedDate;
    }

}
