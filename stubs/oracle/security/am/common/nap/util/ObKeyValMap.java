// Stand-in for oracle.security.am.common.nap.util.ObKeyValMap, from the access manager client API (no registry serves it).
package oracle.security.am.common.nap.util;

import java.util.LinkedHashMap;
import java.util.Map;

/** Names and values handed to the access server. */
public class ObKeyValMap {

    private final Map<String, String> values = new LinkedHashMap<String, String>();

    public void SetValAlias(String name, String value) {
        values.put(name, value);
    }
}
