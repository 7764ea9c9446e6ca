// Stand-in for the host platform's metadata utility (oracle.iam.platform.utils.md.MetadataUtils).
package oracle.iam.platform.utils.md;

import oracle.mds.core.MDSInstance;
import oracle.mds.core.MetadataNotFoundException;
import oracle.mds.exception.MDSException;
import oracle.mds.query.Condition;
import oracle.mds.query.QueryItem;

import org.w3c.dom.Document;

/**
 * Reads documents of the metadata store.
 */
public final class MetadataUtils {

    private MetadataUtils() {
    }

    /**
     * The schema document named in the folder of the metadata store, or null when there is none.
     * The document is found by its name; the element and the condition that the caller builds
     * select the same single document.
     */
    public static Document getXsdDocument(MDSInstance mdsInstance, QueryItem element, Condition condition,
                                          String location, String name) throws MDSException {
        String path = location.endsWith("/") ? location + name : location + "/" + name;
        try {
            return mdsInstance.createSession(null, null).getMetadataObject(path).getDocument();
        } catch (MetadataNotFoundException e) {
            return null;
        }
    }
}
