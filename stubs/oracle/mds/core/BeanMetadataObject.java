// Stand-in for oracle.mds.core.BeanMetadataObject, from the metadata store API (no registry serves it).
package oracle.mds.core;

import org.w3c.dom.Document;

/** A metadata object that a bean stands for. */
public class BeanMetadataObject extends MetadataObject {

    private final Object bean;

    BeanMetadataObject(MOReference reference, Document document, Object bean) {
        super(reference, document);
        this.bean = bean;
    }

    public Object getBean() {
        return bean;
    }
}
