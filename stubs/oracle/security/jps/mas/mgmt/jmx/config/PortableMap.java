// Stand-in for oracle.security.jps.mas.mgmt.jmx.config.PortableMap, from the platform security (credential store) API (no registry serves it).
package oracle.security.jps.mas.mgmt.jmx.config;

import java.util.Map;

import javax.management.openmbean.CompositeData;
import javax.management.openmbean.CompositeDataSupport;
import javax.management.openmbean.CompositeType;
import javax.management.openmbean.OpenDataException;
import javax.management.openmbean.OpenType;
import javax.management.openmbean.SimpleType;

/** A map of strings that can be sent over JMX as open data. */
public class PortableMap {

    private final Map<String, String> values;

    public PortableMap(Map<String, String> values) {
        this.values = values;
    }

    /** The map as composite data, one string item a key; the type is made from the keys when none is given. */
    public CompositeData toCompositeData(CompositeType type) throws OpenDataException {
        String[] names = values.keySet().toArray(new String[values.size()]);
        if (type == null) {
            OpenType<?>[] types = new OpenType<?>[names.length];
            for (int i = 0; i < types.length; i++) {
                types[i] = SimpleType.STRING;
            }
            type = new CompositeType("PortableMap", "A map of strings", names, names, types);
        }
        return new CompositeDataSupport(type, names, values.values().toArray());
    }
}
