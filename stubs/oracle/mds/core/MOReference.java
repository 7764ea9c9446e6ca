// Stand-in for oracle.mds.core.MOReference, from the metadata store API (no registry serves it).
package oracle.mds.core;

import oracle.mds.naming.MOName;
import oracle.mds.naming.ReferenceException;

/** A reference to a metadata document by its name. */
public class MOReference {

    private final MOName name;

    MOReference(String absoluteName) {
        name = new MOName(absoluteName);
    }

    public static MOReference create(String absoluteName) throws ReferenceException {
        if (absoluteName == null || !absoluteName.startsWith("/")) {
            throw new ReferenceException("Not an absolute document name: " + absoluteName);
        }
        return new MOReference(absoluteName);
    }

    public MOName getMOName() {
        return name;
    }

    /** This reference, as the metadata object reference it is. */
    public MOReference getMOReference() {
        return this;
    }
}
