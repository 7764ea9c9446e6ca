// Stand-in for the host platform's LDAPDataProvider: the base of the data providers that keep entities in a directory, over JNDI.
package oracle.iam.platform.entitymgr.provider.ldap;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.Creatable;
import oracle.iam.platform.entitymgr.spi.entity.DeleteDetectable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelog;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderChangelogResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.platform.entitymgr.spi.entity.Lookupable;
import oracle.iam.platform.entitymgr.spi.entity.Modifyable;
import oracle.iam.platform.entitymgr.spi.entity.Removable;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderCreateResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderModifyResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderRemoveResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.entitymgr.vo.SearchRule;

/**
 * The base of the data providers that keep entities in a directory, over JNDI: an entity is an
 * entry below the base, named by its naming attribute and keyed by its id attribute (its DN by
 * default). It reads its settings from the provider parameters ({@code base}, {@code objectclasses},
 * {@code namingAttribute}, {@code idAttribute}, {@code dateFormat}) and the attributes that hold dates or several languages from the entity
 * parameters ({@code datetimeAttributes}, {@code mlAttributes}). An entry is made in the container that
 * the attributes name ({@code container}: the DN of its parent), else below the base; an entry read
 * carries its DN as {@code dn}. An entry is enabled or disabled, locked or unlocked by the value 1 or 0 of
 * the attribute that the parameters {@code statusAttribute} and {@code lockAttribute} name, and given a
 * password in the one {@code passwordAttribute} names. Its entries are listed by pages: each page of
 * the entries of the object class below the search base and filter that the controls name
 * ({@code Reconciliation Search Base}, {@code Reconciliation Search Filter}), with all their
 * attributes and their id, hands on in its cookie where the next page starts. Deletions are detected in
 * the directory's change log ({@code cn=changelog}): each deletion after the change number given, with the
 * deleted entry's DN and id, matched when the entry was of the provider's first object class.
 */
public abstract class LDAPDataProvider implements DataProvider, Searchable, Lookupable, Creatable, Modifyable, Removable,
        StatusChangeable, AccountLockable, ResetPasswordable, Listable, DeleteDetectable {

    protected Repository repository;
    protected HashMap<String, Object> params;
    protected HashMap<String, Object> entityParams;
    protected List<Class> capabilities = new ArrayList<Class>();
    protected String base;
    protected String[] objectclasses = new String[0];
    protected String namingAttribute = "cn";
    protected String idAttribute = "dn";
    protected String dateFormat = "yyyyMMddHHmmss'Z'";
    protected String reservedEntityContainer;
    protected String fetchAttrSubTypes = "false";
    protected Set<String> datetimeAttributes = new HashSet<String>();
    protected Set<String> mlAttributes = new HashSet<String>();
    private String statusAttribute;
    private String lockAttribute;
    private String passwordAttribute;

    public void initialize(Repository repository, HashMap<String, Object> params, HashMap<String, Object> entityParams,
            HashMap<String, DataProvider> childEntityProviders) {
        this.repository = repository;
        this.params = params;
        this.entityParams = entityParams;
        base = text(params.get("base"), base);
        namingAttribute = text(params.get("namingAttribute"), namingAttribute);
        idAttribute = text(params.get("idAttribute"), idAttribute);
        dateFormat = text(params.get("dateFormat"), dateFormat);
        if (params.get("objectclasses") != null) {
            objectclasses = values(params.get("objectclasses")).toArray(new String[0]);
        }
        if (entityParams != null) {
            for (String name : values(entityParams.get("datetimeAttributes"))) {
                datetimeAttributes.add(name.toLowerCase());
            }
            for (String name : values(entityParams.get("mlAttributes"))) {
                mlAttributes.add(name.toLowerCase());
            }
        }
        for (Class capability : getClass().getInterfaces()) {
            if (DataProvider.class.isAssignableFrom(capability)) {
                capabilities.add(capability);
            }
        }
        statusAttribute = text(params.get("statusAttribute"), null);
        lockAttribute = text(params.get("lockAttribute"), null);
        passwordAttribute = text(params.get("passwordAttribute"), null);
        capabilities.addAll(Arrays.<Class> asList(Searchable.class, Lookupable.class, Creatable.class, Modifyable.class,
                Removable.class, Listable.class, DeleteDetectable.class));
        if (statusAttribute != null) {
            capabilities.add(StatusChangeable.class);
        }
        if (lockAttribute != null) {
            capabilities.add(AccountLockable.class);
        }
        if (passwordAttribute != null) {
            capabilities.add(ResetPasswordable.class);
        }
    }

    public DataProviderStatusChangeResult enable(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        DataProviderModifyResult result = set(id, statusAttribute, "1");
        return new DataProviderStatusChangeResult(result.getStatus(), result.getCause());
    }

    public DataProviderStatusChangeResult disable(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        DataProviderModifyResult result = set(id, statusAttribute, "0");
        return new DataProviderStatusChangeResult(result.getStatus(), result.getCause());
    }

    public DataProviderAccountLockResult lock(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        DataProviderModifyResult result = set(id, lockAttribute, "1");
        return new DataProviderAccountLockResult(result.getStatus(), result.getCause());
    }

    public DataProviderAccountLockResult unlock(String id, DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        DataProviderModifyResult result = set(id, lockAttribute, "0");
        return new DataProviderAccountLockResult(result.getStatus(), result.getCause());
    }

    public Boolean isLocked(String id, HashMap<String, Object> controls) {
        DataProviderLookupResult entry = lookup(id, new HashSet<String>(Arrays.asList(lockAttribute)), controls);
        return "1".equals(entry.getResult() == null ? null : LDAPUtil.getIgnoreCase(entry.getResult(), lockAttribute));
    }

    public DataProviderResetPasswordResult resetPassword(String id, String password, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {
        DataProviderModifyResult result = set(id, passwordAttribute, clear(password));
        return new DataProviderResetPasswordResult(result.getStatus(), result.getCause());
    }

    /** A password as the directory keeps it: the platform's encrypted passwords in clear. */
    private static String clear(Object password) {
        try {
            return new String(oracle.iam.platform.utils.crypto.CryptoUtil.getDecryptedPassword(String.valueOf(password), null));
        } catch (Exception e) {
            return String.valueOf(password);
        }
    }

    /** The search base and filter of the listing that a cookie continues, by the cookie. */
    private final Map<String, String[]> listings = new HashMap<String, String[]>();

    public DataProviderSearchResult list(int count, HashMap<String, Object> controls, Set<String> attributes) {
        byte[] cookie = (byte[]) controls.get("cookie");
        Object searchBase = controls.get("Reconciliation Search Base");
        Object searchFilter = controls.get("Reconciliation Search Filter");
        String[] listing = cookie == null ? new String[] { searchBase == null ? base : String.valueOf(searchBase),
                searchFilter == null ? null : String.valueOf(searchFilter), "0" } : listings.remove(new String(cookie));
        int start = Integer.parseInt(listing[2]);
        String objectClass = objectclasses.length > 0 ? objectclasses[0] : "*";
        String filter = listing[1] == null || listing[1].isEmpty() ? "(objectclass=" + objectClass + ")"
                : "(&(objectclass=" + objectClass + ")" + (listing[1].startsWith("(") ? listing[1] : "(" + listing[1] + ")") + ")";
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            searchControls.setReturningAttributes(new String[] { "*", idAttribute });
            NamingEnumeration<SearchResult> answer = ctx.search(listing[0], filter, searchControls);
            List<DataProviderResult> rows = new ArrayList<DataProviderResult>();
            int index = 0;
            boolean more = false;
            while (answer.hasMore()) {
                SearchResult entry = answer.next();
                if (index >= start && rows.size() == count) {
                    more = true;
                } else if (index >= start) {
                    HashMap<String, Object> values = toMap(entry.getAttributes());
                    values.put("dn", entry.getNameInNamespace());
                    Attribute id = entry.getAttributes().get(idAttribute);
                    rows.add(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS,
                            id == null ? entry.getNameInNamespace() : String.valueOf(id.get()), values, null));
                }
                index++;
            }
            answer.close();
            byte[] next = null;
            if (more) {
                next = java.util.UUID.randomUUID().toString().getBytes();
                listings.put(new String(next), new String[] { listing[0], listing[1], String.valueOf(start + count) });
            }
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.SUCCESS, rows, next);
        } catch (NamingException e) {
            return new LDAPDataProviderSearchResult(DataProviderResult.Status.FAILURE, null, null, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    public DataProviderChangelogResult deleteDetect(String lastChangeNumber, int count, HashMap<String, Object> controls) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.ONELEVEL_SCOPE);
            NamingEnumeration<SearchResult> answer = ctx.search("cn=changelog", "(&(changeType=delete)(changeNumber>="
                    + (Long.parseLong(lastChangeNumber) + 1) + "))", searchControls);
            java.util.TreeMap<Long, DataProviderChangelog> deletions = new java.util.TreeMap<Long, DataProviderChangelog>();
            while (answer.hasMore()) {
                Attributes change = answer.next().getAttributes();
                String number = String.valueOf(change.get("changeNumber").get());
                String id = null;
                boolean matched = false;
                Attribute deleted = change.get("deletedEntryAttrs");
                // the deleted entry, as LDIF lines: its id and object classes
                for (String line : deleted == null ? new String[0] : String.valueOf(deleted.get()).split("\n")) {
                    int colon = line.indexOf(": ");
                    if (colon > 0 && line.substring(0, colon).equalsIgnoreCase(idAttribute)) {
                        id = line.substring(colon + 2).trim();
                    }
                    if (colon > 0 && line.substring(0, colon).equalsIgnoreCase("objectclass") && objectclasses.length > 0
                            && line.substring(colon + 2).trim().equalsIgnoreCase(objectclasses[0])) {
                        matched = true;
                    }
                }
                deletions.put(Long.valueOf(number), new DataProviderChangelog(number, DataProviderChangelog.ChangeType.DELETE,
                        String.valueOf(change.get("targetDN").get()), id, matched ? DataProviderChangelog.EntityMatched.MATCHED
                        : DataProviderChangelog.EntityMatched.UNKNOWN));
            }
            answer.close();
            List<DataProviderChangelog> first = new ArrayList<DataProviderChangelog>(deletions.values());
            return new DataProviderChangelogResult(DataProviderResult.Status.SUCCESS,
                    first.subList(0, Math.min(count, first.size())));
        } catch (NamingException e) {
            DataProviderChangelogResult failed = new DataProviderChangelogResult(DataProviderResult.Status.FAILURE, null);
            failed.setError(e.getMessage());
            return failed;
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    public boolean hasNext(HashMap<String, Object> controls) {
        return controls.get("cookie") != null;
    }

    private DataProviderModifyResult set(String id, String attribute, String value) {
        HashMap<String, Object> attrs = new HashMap<String, Object>();
        attrs.put(attribute, value);
        return modify(id, attrs, new Date(), DataProvider.OperationMode.SYNCHRONUS, null);
    }

    public boolean isCapable(Class capability) {
        return capabilities.contains(capability);
    }

    public Object getCapability(Class capability) {
        return isCapable(capability) ? this : null;
    }

    public DataProviderSearchResult search(SearchCriteria criteria, Set<String> attrs, long start, long end,
            String sortAttrName, Searchable.SortOrder order, HashMap<String, Object> controls) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            SearchControls searchControls = new SearchControls();
            searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
            if (attrs != null) {
                Set<String> returning = processSearchAttributes(attrs);
                if (!"dn".equalsIgnoreCase(idAttribute)) {
                    returning.add(idAttribute);
                }
                searchControls.setReturningAttributes(returning.toArray(new String[0]));
            }
            String objectClass = objectclasses.length > 0 ? objectclasses[0] : "*";
            NamingEnumeration<SearchResult> answer = ctx.search(base, getSearchFilter(criteria, objectClass),
                    searchControls);
            List<DataProviderResult> rows = new ArrayList<DataProviderResult>();
            long index = 0;
            while (answer.hasMore()) {
                SearchResult entry = answer.next();
                index++;
                if (index >= start && (end < 0 || index <= end)) {
                    Attribute id = entry.getAttributes().get(idAttribute);
                    HashMap<String, Object> values = toMap(entry.getAttributes());
                    values.put("dn", entry.getNameInNamespace());
                    rows.add(new DataProviderLookupResult(DataProviderResult.Status.SUCCESS,
                            id == null ? entry.getNameInNamespace() : String.valueOf(id.get()), values, null));
                }
            }
            answer.close();
            return new DataProviderSearchResult(DataProviderResult.Status.SUCCESS, rows);
        } catch (NamingException e) {
            DataProviderSearchResult failed = new DataProviderSearchResult(DataProviderResult.Status.FAILURE);
            failed.setReason(e);
            failed.setError(e.getMessage());
            return failed;
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    public DataProviderLookupResult lookup(String id, Set<String> attrs, HashMap<String, Object> controls) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            String dn = dn(ctx, id);
            if (dn == null) {
                throw new javax.naming.NameNotFoundException("No entry with " + idAttribute + " " + id);
            }
            Attributes attributes = ctx.getAttributes(dn, attrs == null ? null
                    : processSearchAttributes(attrs).toArray(new String[0]));
            HashMap<String, Object> values = toMap(attributes);
            values.put("dn", dn);
            return new DataProviderLookupResult(DataProviderResult.Status.SUCCESS, id, values, null);
        } catch (NamingException e) {
            return new DataProviderLookupResult(DataProviderResult.Status.FAILURE, id, null, null, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    public DataProviderCreateResult create(HashMap<String, Object> attrs, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {
        Object container = attrs.remove("container");
        if (passwordAttribute != null && attrs.get(passwordAttribute) != null) {
            attrs.put(passwordAttribute, clear(attrs.get(passwordAttribute)));
        }
        String dn = namingAttribute + "=" + attrs.get(namingAttribute) + "," + (container == null ? base : container);
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            Attributes ldapAttrs = getLDAPAttributesFromMap(attrs);
            addReserveObjectClassAttr(ldapAttrs);
            ctx.createSubcontext(dn, ldapAttrs).close();
            return new DataProviderCreateResult(DataProviderResult.Status.SUCCESS,
                    "dn".equalsIgnoreCase(idAttribute) ? dn : LDAPUtil.getIDFromDN(ctx, dn, idAttribute));
        } catch (NamingException e) {
            return new DataProviderCreateResult(DataProviderResult.Status.FAILURE, e.getMessage(), e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    /**
     * Changes the entry's attributes; an entry whose naming attribute takes another value is renamed to it (in its
     * container), and the result gives its id, its new DN where the DN is its id.
     */
    public DataProviderModifyResult modify(String id, HashMap<String, Object> attrs, Date timestamp,
            DataProvider.OperationMode mode, HashMap<String, Object> controls) {
        attrs.remove("container");
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            String dn = dn(ctx, id);
            LdapName name = new LdapName(dn);
            Object value = attrs.get(namingAttribute);
            Rdn rdn = name.getRdn(name.size() - 1);
            if (value instanceof String && !(rdn.getType().equalsIgnoreCase(namingAttribute)
                    && ((String) value).equalsIgnoreCase(String.valueOf(rdn.getValue())))) {
                LdapName renamed = (LdapName) name.getPrefix(name.size() - 1);
                renamed.add(new Rdn(namingAttribute, value));
                ctx.rename(dn, renamed.toString());
                attrs.remove(namingAttribute);
                dn = renamed.toString();
            }
            List<ModificationItem> items = getModificationItemsListFromMap(attrs, null);
            if (!items.isEmpty()) {
                ctx.modifyAttributes(dn, items.toArray(new ModificationItem[items.size()]));
            }
            DataProviderModifyResult result = new DataProviderModifyResult(DataProviderResult.Status.SUCCESS);
            result.setId("dn".equalsIgnoreCase(idAttribute) ? dn : id);
            return result;
        } catch (NamingException e) {
            return new DataProviderModifyResult(DataProviderResult.Status.FAILURE, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    public DataProviderRemoveResult remove(String id, Date timestamp, DataProvider.OperationMode mode,
            HashMap<String, Object> controls) {
        DirContext ctx = (DirContext) repository.getConnection();
        try {
            ctx.destroySubcontext(dn(ctx, id));
            DataProviderRemoveResult result = new DataProviderRemoveResult(DataProviderResult.Status.SUCCESS);
            result.setId(id);
            return result;
        } catch (NamingException e) {
            return new DataProviderRemoveResult(DataProviderResult.Status.FAILURE, e);
        } finally {
            repository.returnConnection(ctx, false);
        }
    }

    /**
     * The directory filter of a search rule, limited to entries of the first object class.
     */
    public String getSearchFilter(SearchRule rule) {
        return getSearchFilter(rule, objectclasses.length > 0 ? objectclasses[0] : "*");
    }

    /**
     * The directory filter of search criteria over any object class; an attribute that holds
     * several languages matches in each of them, as its language subtypes do.
     */
    protected String getSearchFilter(SearchCriteria criteria, Set<String> mlAttributes) {
        return criteria == null ? "(objectclass=*)" : filter(criteria);
    }

    protected SimpleDateFormat initLDAPDateFormat(String format) {
        return new SimpleDateFormat(format);
    }

    /**
     * The directory filter of search criteria, limited to entries of the object class.
     */
    protected String getSearchFilter(SearchCriteria criteria, String objectClass) {
        String objectFilter = "(objectclass=" + objectClass + ")";
        return criteria == null ? objectFilter : "(&" + objectFilter + filter(criteria) + ")";
    }

    protected Attributes getLDAPAttributesFromMap(HashMap<String, Object> attrs) {
        attrs = withLanguageSubtypes(attrs);
        Attributes ldapAttrs = new BasicAttributes(true);
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            if (attr.getValue() instanceof Collection) {
                convertMVAasLDAPAttrs(ldapAttrs, attr.getKey(), ((Collection<?>) attr.getValue()).toArray());
            } else if (attr.getValue() != null) {
                convertMVAasLDAPAttrs(ldapAttrs, attr.getKey(), attr.getValue());
            }
        }
        return ldapAttrs;
    }

    protected Attributes addReserveObjectClassAttr(Attributes ldapAttrs) {
        return addObjectClassAttr(ldapAttrs, objectclasses);
    }

    protected Attributes addObjectClassAttr(Attributes ldapAttrs, String[] objectClasses) {
        Attribute objectClass = ldapAttrs.get("objectclass");
        if (objectClass == null) {
            objectClass = new BasicAttribute("objectclass");
            ldapAttrs.put(objectClass);
        }
        for (String name : objectClasses) {
            objectClass.add(name);
        }
        return ldapAttrs;
    }

    /**
     * Replaces each attribute that changed from its source value; an attribute set to null is removed.
     */
    protected List<ModificationItem> getModificationItemsListFromMap(HashMap<String, Object> attrs,
            HashMap<String, Object> srcAttrs) {
        attrs = withLanguageSubtypes(attrs);
        List<ModificationItem> items = new ArrayList<ModificationItem>();
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            if (srcAttrs != null && attr.getValue() != null && attr.getValue().equals(srcAttrs.get(attr.getKey()))) {
                continue;
            }
            if (attr.getValue() == null) {
                items.add(new ModificationItem(DirContext.REMOVE_ATTRIBUTE, new BasicAttribute(attr.getKey())));
            } else if (attr.getValue() instanceof Collection) {
                createModItemsForMVA(items, attr.getKey(), ((Collection<?>) attr.getValue()).toArray());
            } else {
                createModItemsForMVA(items, attr.getKey(), attr.getValue());
            }
        }
        return items;
    }

    /**
     * The attributes with each multi-language value (a map of locales to values, "base" the plain one) as the
     * attribute and its language subtypes ({@code en_US} is {@code lang-en-us}).
     */
    private static HashMap<String, Object> withLanguageSubtypes(HashMap<String, Object> attrs) {
        HashMap<String, Object> flat = new HashMap<String, Object>();
        for (Map.Entry<String, Object> attr : attrs.entrySet()) {
            if (!(attr.getValue() instanceof Map)) {
                flat.put(attr.getKey(), attr.getValue());
                continue;
            }
            for (Map.Entry<?, ?> value : ((Map<?, ?>) attr.getValue()).entrySet()) {
                flat.put("base".equals(value.getKey()) ? attr.getKey() : attr.getKey() + ";lang-"
                         + String.valueOf(value.getKey()).replace('_', '-').toLowerCase(), value.getValue());
            }
        }
        return flat;
    }

    /**
     * The attributes a search asks the directory for: the names given, without language subtypes.
     */
    protected Set<String> processSearchAttributes(Set<String> attrs) {
        Set<String> names = new HashSet<String>();
        for (String name : attrs) {
            int pos = name.indexOf(';');
            names.add(pos > 0 ? name.substring(0, pos) : name);
        }
        return names;
    }

    protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object value) {
        convertMVAasLDAPAttrs(ldapAttrs, key, new Object[] { value });
    }

    protected void convertMVAasLDAPAttrs(Attributes ldapAttrs, String key, Object[] values) {
        BasicAttribute attr = new BasicAttribute(key);
        for (Object value : values) {
            attr.add(toLDAPValue(key, value));
        }
        ldapAttrs.put(attr);
    }

    protected void createModItemsForMVA(List<ModificationItem> items, String key, Object value) {
        createModItemsForMVA(items, key, new Object[] { value });
    }

    protected void createModItemsForMVA(List<ModificationItem> items, String key, Object[] values) {
        BasicAttribute attr = new BasicAttribute(key);
        for (Object value : values) {
            attr.add(toLDAPValue(key, value));
        }
        items.add(new ModificationItem(DirContext.REPLACE_ATTRIBUTE, attr));
    }

    /**
     * The values of a directory attribute; the values of a date attribute are read as dates.
     */
    protected Object convertLDAPAttributesasMVA(boolean dateTimeAttr, Attribute attr) throws NamingException {
        Object[] values = new Object[attr.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = attr.get(i);
            if (dateTimeAttr && values[i] != null) {
                try {
                    values[i] = new SimpleDateFormat(dateFormat).parse(String.valueOf(values[i]));
                } catch (ParseException e) {
                    throw new NamingException("Not a date in " + attr.getID() + ": " + values[i]);
                }
            }
        }
        return values;
    }

    /**
     * The DN of the entry with the key.
     */
    private String dn(DirContext ctx, String id) throws NamingException {
        return "dn".equalsIgnoreCase(idAttribute) ? id : LDAPUtil.getDNFromID(ctx, id, idAttribute, base);
    }

    private Object toLDAPValue(String key, Object value) {
        return value instanceof Date ? new SimpleDateFormat(dateFormat).format((Date) value) : String.valueOf(value);
    }

    private HashMap<String, Object> toMap(Attributes attributes) throws NamingException {
        HashMap<String, Object> map = new HashMap<String, Object>();
        NamingEnumeration<? extends Attribute> all = attributes.getAll();
        while (all.hasMore()) {
            Attribute attr = all.next();
            Object[] values = (Object[]) convertLDAPAttributesasMVA(datetimeAttributes.contains(attr.getID()
                    .toLowerCase()), attr);
            map.put(attr.getID(), values.length == 1 ? values[0] : new ArrayList<Object>(Arrays.asList(values)));
        }
        return map;
    }

    private static String filter(SearchCriteria criteria) {
        Object first = criteria.getFirstArgument();
        Object second = criteria.getSecondArgument();
        switch (criteria.getOperator()) {
        case AND:
            return "(&" + filter((SearchCriteria) first) + filter((SearchCriteria) second) + ")";
        case OR:
            return "(|" + filter((SearchCriteria) first) + filter((SearchCriteria) second) + ")";
        case NOT:
            return "(!" + filter((SearchCriteria) (first instanceof SearchCriteria ? first : second)) + ")";
        case RAW_LDAP_QUERY:
            return String.valueOf(second);

        case EQUAL:
            return "(" + first + "=" + escape(second) + ")";
        case NOT_EQUAL:
            return "(!(" + first + "=" + escape(second) + "))";
        case BEGINS_WITH:
            return "(" + first + "=" + escape(second) + "*)";
        case DOES_NOT_BEGIN_WITH:
            return "(!(" + first + "=" + escape(second) + "*))";
        case ENDS_WITH:
            return "(" + first + "=*" + escape(second) + ")";
        case DOES_NOT_END_WITH:
            return "(!(" + first + "=*" + escape(second) + "))";
        case CONTAINS:
            return "(" + first + "=*" + escape(second) + "*)";
        case DOES_NOT_CONTAIN:
            return "(!(" + first + "=*" + escape(second) + "*))";
        case GREATER_EQUAL:
            return "(" + first + ">=" + escape(second) + ")";
        case LESS_EQUAL:
            return "(" + first + "<=" + escape(second) + ")";
        case GREATER_THAN:
            return "(&(" + first + ">=" + escape(second) + ")(!(" + first + "=" + escape(second) + ")))";
        case LESS_THAN:
            return "(&(" + first + "<=" + escape(second) + ")(!(" + first + "=" + escape(second) + ")))";
        case IN:
        case NOT_IN:
            StringBuilder any = new StringBuilder("(|");
            for (Object value : (Collection<?>) second) {
                any.append("(").append(first).append("=").append(escape(value)).append(")");
            }
            any.append(")");
            return criteria.getOperator() == SearchCriteria.Operator.IN ? any.toString() : "(!" + any + ")";
        default:
            throw new oracle.iam.platform.entitymgr.UnsupportedOperationException("Operator "
                    + criteria.getOperator() + " has no directory filter");
        }
    }

    private static String escape(Object value) {
        StringBuilder escaped = new StringBuilder();
        for (char c : String.valueOf(value).toCharArray()) {
            if (c == '\\' || c == '*' || c == '(' || c == ')' || c == '\0') {
                escaped.append('\\').append(String.format("%02x", (int) c));
            } else {
                escaped.append(c);
            }
        }
        return escaped.toString();
    }

    private static String text(Object value, String otherwise) {
        Collection<String> values = values(value);
        return values.isEmpty() ? otherwise : values.iterator().next();
    }

    private static Collection<String> values(Object value) {
        List<String> values = new ArrayList<String>();
        if (value instanceof Collection) {
            for (Object each : (Collection<?>) value) {
                values.add(String.valueOf(each));
            }
        } else if (value instanceof Object[]) {
            for (Object each : (Object[]) value) {
                values.add(String.valueOf(each));
            }
        } else if (value != null) {
            values.addAll(Arrays.asList(String.valueOf(value).split(",")));
        }
        return values;
    }
}
