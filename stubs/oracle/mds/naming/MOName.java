// Stand-in for oracle.mds.naming.MOName, from the metadata store API (no registry serves it).
package oracle.mds.naming;

import oracle.mds.core.MOReference;

/** The name of a metadata document: an absolute path such as "/db/policy.xml". */
public class MOName {

    private final String absoluteName;

    public MOName(String absoluteName) {
        this.absoluteName = absoluteName;
    }

    public String getAbsoluteName() {
        return absoluteName;
    }

    /** The last part of the path, such as "policy.xml". */
    public String getLocalName() {
        return absoluteName.substring(absoluteName.lastIndexOf('/') + 1);
    }

    /** The folder of the document, such as "/db/". */
    public String getPackageName() {
        return absoluteName.substring(0, absoluteName.lastIndexOf('/') + 1);
    }

    /** The reference to the document of this name. */
    public MOReference getMDSReference() {
        try {
            return MOReference.create(absoluteName);
        } catch (ReferenceException e) {
            throw new IllegalStateException(e);
        }
    }
}
