/*
 * Holds shared constants for the LDAP provider: attribute names, manager keys, the separators of a
 * group member URL, paging and bulk flags, and the names of the static, dynamic and combined
 * relation kinds.
 */
package oracle.iam.identity.impl.provider.ldap;

public class LDAPConstants {

    protected static final String CREATEBY_ATTR = "orclCreateBy";
    protected static final String UPDATEBY_ATTR = "orclUpdateBy";
    protected static final String HASH_KEY_ATTR = "orclhashguid";

    public static final String MANAGER = "manager";
    public static final String MANAGER_ALIAS = "manager.uid";

    public static final String ALIAS = "DBSecretKey";
    public static final String ENCODING = "UTF-8"; // StandardCharsets.UTF_8

    /**
     * These three pieces match the separators of an LDAP URL in the form prefix, base, then scope
     * and filter.
     */
    protected static final String BASEDN_PREFIX_IN_MEMBERURL = "ldap:///";
    protected static final String SEARCH_SCOPE_PREFIX_IN_MEMBERURL = "??";
    protected static final String SEARCH_FILTER_PREFIX_IN_MEMBERURL = "?";

    /**
     * getPaginatedList treats an end equal to this value as no paging and returns the whole list.
     */
    protected static final int ALL_ENTRIES = -1;
    protected static final boolean BULK_FAILS_IF_ONE_FAILS = false;

    protected static final String STATIC = "Static";
    protected static final String DYNAMIC = "Dynamic";
    protected static final String BOTH = "Both";

    /**
     * The enum values mirror the three string constants above.
     */
    protected enum RelationType {
        STATIC, DYNAMIC, BOTH
    }
}
