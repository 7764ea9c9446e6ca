// Stand-in for oracle.i18n.text.OraPersonName, from the globalization library (no registry serves it).
package oracle.i18n.text;

import java.util.HashMap;
import java.util.Map;

/** A person's name by its parts: 2 the given name, 3 the family name, 4 the middle name. */
public class OraPersonName {

    final Map<Integer, String> fields;

    public OraPersonName(String givenName, String familyName) {
        fields = new HashMap<Integer, String>();
        fields.put(2, givenName);
        fields.put(3, familyName);
    }

    public OraPersonName(HashMap<Integer, String> fields) {
        this.fields = new HashMap<Integer, String>(fields);
    }
}
