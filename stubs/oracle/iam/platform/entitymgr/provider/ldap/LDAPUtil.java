// Stand-in for the host platform's LDAPUtil: directory helpers of the data providers, over JNDI.
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.naming.Name;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.Control;
import javax.naming.ldap.LdapContext;

import oracle.iam.platform.entitymgr.spi.relation.RelationshipNavigateResult;

/**
 * Directory helpers of the data providers, over JNDI.
 */
public class LDAPUtil {

    private static final Logger LOGGER = Logger.getLogger(LDAPUtil.class.getName());

    public static Attributes getAttributes(DirContext ctx, Name name, String[] attributeNames) throws NamingException {
        return ctx.getAttributes(name, attributeNames);
    }

    public static NamingEnumeration<SearchResult> search(DirContext ctx, String base, String filter,
            SearchControls controls) throws NamingException {
        return ctx.search(base, filter, controls);
    }

    public static void modifyAttributes(DirContext ctx, String dn, ModificationItem[] items) throws NamingException {
        ctx.modifyAttributes(dn, items);
    }

    public static void setRequestControls(LdapContext ctx, Control[] controls) throws NamingException {
        ctx.setRequestControls(controls);
    }

    /**
     * The DN of the entry whose id attribute has the given value, searched below the base; null if none.
     */
    public static String getDNFromID(DirContext ctx, String id, String idAttribute, String base)
            throws NamingException {
        SearchResult entry = first(ctx, base, idAttribute, id, new String[0]);
        return entry == null ? null : entry.getNameInNamespace();
    }

    /**
     * The id attribute of the entry with the given DN; null if it has none.
     */
    public static String getIDFromDN(DirContext ctx, String dn, String idAttribute) throws NamingException {
        Attribute id = ctx.getAttributes(dn, new String[] { idAttribute }).get(idAttribute);
        return id == null ? null : String.valueOf(id.get());
    }

    /**
     * The object classes of the entry whose attribute has the value ("dn" names the entry by its DN),
     * searched below the base; null if there is no such entry.
     */
    public static String[] getObjectClassfromID(DirContext ctx, String value, String attributeName, String base)
            throws NamingException {
        Attributes attributes;
        if ("dn".equalsIgnoreCase(attributeName)) {
            attributes = ctx.getAttributes(value, new String[] { "objectclass" });
        } else {
            SearchResult entry = first(ctx, base, attributeName, value, new String[] { "objectclass" });
            if (entry == null) {
                return null;
            }
            attributes = entry.getAttributes();
        }
        Attribute objectClasses = attributes.get("objectclass");
        if (objectClasses == null) {
            return null;
        }
        String[] result = new String[objectClasses.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = String.valueOf(objectClasses.get(i));
        }
        return result;
    }

    /**
     * The DN in the form the platform compares DNs in: lower case, with no blanks around the
     * separators.
     */
    public static String OIMNormalizeDN(String dn) {
        return dn == null ? null : dn.trim().toLowerCase().replaceAll("\\s*([,=+])\\s*", "$1");
    }

    public static boolean containsIgnoreCase(Set<String> values, String value) {
        for (String candidate : values) {
            if (candidate.equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    @SuppressWarnings("rawtypes")
    public static Object getIgnoreCase(Map map, String key) {
        for (Object entry : map.entrySet()) {
            if (String.valueOf(((Map.Entry) entry).getKey()).equalsIgnoreCase(key)) {
                return ((Map.Entry) entry).getValue();
            }
        }
        return null;
    }

    /**
     * The locale of a language subtype: {@code lang-en-us} is {@code en_US}.
     */
    public static String getLocaleFromLDAPSubType(String subType) {
        String[] parts = subType.replaceFirst("(?i)^lang-", "").split("-");
        StringBuilder locale = new StringBuilder(parts[0].toLowerCase());
        for (int i = 1; i < parts.length; i++) {
            locale.append('_').append(parts[i].toUpperCase());
        }
        return locale.toString();
    }

    public static void traceResults(String method, RelationshipNavigateResult result) {
        if (LOGGER.isLoggable(Level.FINEST)) {
            LOGGER.logp(Level.FINEST, LDAPUtil.class.getName(), method, "status " + result.getStatus() + ", relations "
                    + result.getRelationList() + ", error " + result.getError());
        }
    }

    private static SearchResult first(DirContext ctx, String base, String attributeName, String value,
            String[] attributes) throws NamingException {
        SearchControls controls = new SearchControls(SearchControls.SUBTREE_SCOPE, 1, 0, attributes, false, false);
        NamingEnumeration<SearchResult> results = ctx.search(base, "(" + attributeName + "={0})",
                new Object[] { value }, controls);
        try {
            return results.hasMore() ? results.next() : null;
        } finally {
            results.close();
        }
    }
}
