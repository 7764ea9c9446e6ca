// Stand-in for the host platform's CaseInsensitiveKeysMap: a map whose keys compare without regard to case.
package oracle.iam.platform.entitymgr.provider.ldap;

import java.util.Comparator;
import java.util.TreeMap;

/**
 * A map whose (text) keys compare without regard to case, as directory attribute names do.
 */
public class CaseInsensitiveKeysMap<K, V> extends TreeMap<K, V> {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unchecked")
    public CaseInsensitiveKeysMap() {
        super((Comparator<K>) String.CASE_INSENSITIVE_ORDER);
    }
}
