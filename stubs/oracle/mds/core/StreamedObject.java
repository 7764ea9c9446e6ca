// Stand-in for oracle.mds.core.StreamedObject, from the metadata store API (no registry serves it).
package oracle.mds.core;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.mds.exception.MDSException;

/** A metadata document read as a stream of bytes. */
public class StreamedObject {

    private final byte[] contents;

    private StreamedObject(byte[] contents) {
        this.contents = contents;
    }

    public static StreamedObject getStreamedObject(MDSSession session, String name) throws MDSException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            TransformerFactory.newInstance().newTransformer().transform(
                new DOMSource(session.getMetadataObject(name).getDocument()), new StreamResult(out));
        } catch (TransformerException e) {
            throw new MDSException(e.getMessage());
        }
        return new StreamedObject(out.toByteArray());
    }

    public InputStream getContents() {
        return new ByteArrayInputStream(contents);
    }
}
