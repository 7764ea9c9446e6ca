package oracle.iam.policyengine.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.policyengine.vo.conditions.StringTokenizerTS;

/**
 * The values that the policy engine evaluates conditions on, and the values that its rules give
 * back: each keyed by its path, such as "user.Role".
 */
public class ValueObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * LinkedHashMap keeps insertion order, so keySet, getAttributes and toString list entries in
     * the order first put; a put to an existing key keeps its old position.
     */
    private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();

    /**
     * These maps are transient: after deserialization they are null until set again, and only
     * attributes travel.
     */
    private transient Map<String, StringTokenizerTS> tokenizerMap;

    private transient Map<String, String> tokenizerPathMap;

    private transient Map<String, List<Object>> evalListMap;

    public void put(String path, Object value) {
        attributes.put(path, value);
    }

    /**
     * Same as put; names and paths share one map, so add can overwrite a path entry.
     */
    public void add(String name, Object value) {
        attributes.put(name, value);
    }

    /** Puts each entry of the map under its own key, as a name rather than a path. */
    public void putAttributesNoPath(Map<String, Object> values) {
        if (values != null) {
            attributes.putAll(values);
        }
    }

    public Object get(String path) {
        return attributes.get(path);
    }

    public String getString(String path) {
        Object value = attributes.get(path);
        return value == null ? null : value.toString();
    }

    public boolean containsKey(String path) {
        return attributes.containsKey(path);
    }

    public Set<String> keySet() {
        return attributes.keySet();
    }

    public boolean isEmpty() {
        return attributes.isEmpty();
    }

    /**
     * Returns the live map, not a copy; changes through it change this object.
     */
    public Map<String, Object> getAttributes() {
        return attributes;
    }

    /** The tokenized paths of the conditions that are evaluated on this value object. */
    public void setTokenizerMap(Map<String, StringTokenizerTS> tokenizerMap) {
        this.tokenizerMap = tokenizerMap;
    }

    public void setTokenizerPathMap(Map<String, String> tokenizerPathMap) {
        this.tokenizerPathMap = tokenizerPathMap;
    }

    /** Starts a new evaluation: the lists of values that the last one gathered are dropped. */
    public void createEvalListMap() {
        evalListMap = new HashMap<String, List<Object>>();
    }

    @Override
    public String toString() {
        return attributes.toString();
    }
}
