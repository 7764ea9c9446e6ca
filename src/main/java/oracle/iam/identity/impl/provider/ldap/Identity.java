package oracle.iam.identity.impl.provider.ldap;

import java.util.HashMap;

/**
 * One entry read from LDAP: its key (the DN) and its attribute data, paired so a page of entries
 * can be sorted on one attribute.
 */
public class Identity {

    private final String key;

    /**
     * Stored as given, not copied, so changes to the caller's map show through getData, and the
     * reverse.
     */
    private final HashMap<String, Object> data;

    public Identity(String key, HashMap<String, Object> data) {
        this.key = key;
        this.data = data;
    }

    public String getKey() {
        return key;
    }

    public HashMap<String, Object> getData() {
        return data;
    }
}
