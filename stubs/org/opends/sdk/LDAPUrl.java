// Stand-in for org.opends.sdk.LDAPUrl, from the directory SDK (no registry serves it).
package org.opends.sdk;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * A directory URL: ldap://host:port/base?attributes?scope?filter. The scope is 0 for base, 1 for
 * one level and 2 for the subtree (the default is base); the filter defaults to "(objectClass=*)".
 */
public class LDAPUrl {

    private final DN name;

    private final Integer scope;

    private final Filter filter;

    private LDAPUrl(DN name, Integer scope, Filter filter) {
        this.name = name;
        this.scope = scope;
        this.filter = filter;
    }

    public static LDAPUrl valueOf(String url) {
        int start = url.indexOf("://");
        if (start < 0) {
            throw new LocalizedIllegalArgumentException("Not a directory URL: " + url);
        }
        // The host and port are skipped without any check in this stub, unlike the SDK, which
        // parses them and rejects a malformed port.
        int path = url.indexOf('/', start + 3);
        String[] parts = (path < 0 ? "" : url.substring(path + 1)).split("\\?", -1);
        String base = decode(parts[0]);
        String scopeText = parts.length > 2 ? parts[2].trim().toLowerCase() : "";
        int scope = scopeText.equals("one") ? 1 : scopeText.equals("sub") ? 2 : 0;
        if (scopeText.length() > 0 && !scopeText.equals("base") && scope == 0) {
            throw new LocalizedIllegalArgumentException("Not a search scope: " + scopeText);
        }
        String filter = parts.length > 3 && parts[3].length() > 0 ? decode(parts[3]) : "(objectClass=*)";
        return new LDAPUrl(base.length() == 0 ? null : DN.valueOf(base), scope, Filter.valueOf(filter));
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text.replace("+", "%2B"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    public DN getName() {
        return name;
    }

    public Integer getScope() {
        return scope;
    }

    public Filter getFilter() {
        return filter;
    }
}
