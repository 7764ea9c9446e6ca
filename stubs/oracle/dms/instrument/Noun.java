// Stand-in for oracle.dms.instrument.Noun, from the monitoring (DMS) API (no registry serves it).
package oracle.dms.instrument;

import java.util.HashMap;
import java.util.Map;

/** A named thing that metrics are kept for, such as a task, by its path and type. */
public class Noun {

    private static final Map<String, Noun> NOUNS = new HashMap<String, Noun>();

    private final String path;

    private final String type;

    private Noun(String path, String type) {
        this.path = path;
        this.type = type;
    }

    public static synchronized Noun create(String path, String type) {
        Noun noun = NOUNS.get(path);
        if (noun == null) {
            noun = new Noun(path, type);
            NOUNS.put(path, noun);
        }
        return noun;
    }

    public String getPath() {
        return path;
    }
}
