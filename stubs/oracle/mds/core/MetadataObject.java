// Stand-in for oracle.mds.core.MetadataObject, from the metadata store API (no registry serves it).
package oracle.mds.core;

import org.w3c.dom.Document;

/** A metadata document as a session sees it. */
public class MetadataObject {

    private final MOReference reference;

    private final Document document;

    MetadataObject(MOReference reference, Document document) {
        this.reference = reference;
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public MOReference getReference() {
        return reference;
    }
}
