package oracle.iam.certification.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The attributes of a certified account or policy, by attribute name, in the order they came.
 */
public class IDCAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps the order in which names were first added. Replacing an attribute under
     * an existing name keeps its original place.
     */
    private final Map<String, IDCAttribute> attributes = new LinkedHashMap<String, IDCAttribute>();

    /**
     * Sets the attribute, in place of one of the same name.
     */
    public void put(IDCAttribute attribute) {
        // A null name is a valid key. A null attribute throws NullPointerException.
        attributes.put(attribute.getName(), attribute);
    }

    /**
     * Adds the attribute; where one of the same name is already there, its values are added to it.
     */
    public void add(IDCAttribute attribute) {
        IDCAttribute existing = attributes.get(attribute.getName());
        // An entry held without a value list is replaced outright, even by one that has no values
        // either.
        if (existing == null || existing.getIDCAttributeValues() == null) {
            attributes.put(attribute.getName(), attribute);
        } else if (attribute.getIDCAttributeValues() != null) {
            // Appends in place to the held attribute's list, so that list must accept additions.
            // The incoming object, with its label and id, is not stored. For example, held [a]
            // plus added [b, c] gives [a, b, c], and duplicates are kept.
            existing.getIDCAttributeValues().addAll(attribute.getIDCAttributeValues());
        }
    }

    public IDCAttribute get(String name) {
        return attributes.get(name);
    }

    public int size() {
        return attributes.size();
    }

    public Set<String> getNames() {
        // A live view: removing a name through it removes that attribute here.
        return attributes.keySet();
    }

    public List<IDCAttribute> getAll() {
        // A new list on each call, but it holds the same attribute objects, so changes made to
        // them show here.
        return new ArrayList<IDCAttribute>(attributes.values());
    }
}
