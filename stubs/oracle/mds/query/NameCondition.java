// Stand-in for oracle.mds.query.NameCondition, from the metadata store API (no registry serves it).
package oracle.mds.query;

import org.w3c.dom.Document;

/** Documents in a folder (and its subfolders, if recursive) whose local name matches a pattern with % wildcards. */
public class NameCondition extends Condition {

    private final String folder;

    private final String pattern;

    private final boolean recursive;

    NameCondition(String folder, String pattern, boolean recursive) {
        this.folder = folder.endsWith("/") ? folder : folder + "/";
        this.pattern = ConditionFactory.toRegex(pattern);
        this.recursive = recursive;
    }

    boolean matches(String name, Document document) {
        if (!name.startsWith(folder)) {
            return false;
        }
        String rest = name.substring(folder.length());
        String localName = rest.substring(rest.lastIndexOf('/') + 1);
        return (recursive || rest.indexOf('/') < 0) && localName.matches(pattern);
    }
}
