// Stand-in for the metadata store's runtime management bean of an application (oracle.mds.lcm MDSAppRuntime).
package oracle.mds.lcm;

import java.io.File;

import javax.management.MBeanException;
import javax.management.ReflectionException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.platform.Platform;
import oracle.mds.core.MDSSession;
import oracle.mds.core.MOReference;

import org.w3c.dom.Document;

import weblogic.management.Domain;

/**
 * The platform's metadata store as its application's runtime bean shows it: exportMetadata
 * writes the documents named to files below a directory (each at its own path), deleteMetadata
 * removes them from the store.
 */
public class MDSAppRuntime extends Domain.Bean {

    public MDSAppRuntime() {
        super("MDSAppRuntime");
    }

    @Override
    public Object invoke(String operation, Object[] params, String[] signature) throws MBeanException, ReflectionException {
        try {
            if (operation.equals("exportMetadata")) {
                for (String path : (String[]) params[2]) {
                    Document document = Platform.getMDSInstance().getDocuments().get(path);
                    if (document == null) {
                        throw new IllegalArgumentException("No document " + path);
                    }
                    File file = new File((String) params[0], path);
                    file.getParentFile().mkdirs();
                    TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
                }
                return null;
            }
            if (operation.equals("deleteMetadata")) {
                MDSSession session = Platform.getMDSInstance().createSession(null, null);
                for (String path : (String[]) params[0]) {
                    session.deleteMetadataObject(MOReference.create(path));
                }
                session.flushChanges();
                return "0";
            }
        } catch (Exception e) {
            throw new MBeanException(e);
        }
        return super.invoke(operation, params, signature);
    }
}
