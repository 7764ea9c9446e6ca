package oracle.iam.certification.vo.util.jaxb;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.ida.vo.PolicyViolationCauseDetails;

/**
 * Turns certification definitions and configurations into the XML stored for them, and back.
 */
public class JAXBProcessor {

    private static JAXBContext context;

    /**
     * Built once, on first use, under the class lock, because a JAXBContext is thread-safe and
     * costly to create. If newInstance throws, context stays null and the next call tries again.
     */
    private static synchronized JAXBContext getContext() throws JAXBException {
        if (context == null) {
            // Only these three classes, and the types they reach, can be read or written. Any
            // other type fails with JAXBException.
            context = JAXBContext.newInstance(CertificationDefinition.class, IDCConfiguration.class,
                PolicyViolationCauseDetails.class);
        }
        return context;
    }

    /**
     * The object that the given XML holds.
     */
    public static Object getObject(String xml) throws JAXBException, UnsupportedEncodingException {
        // Each call gets a new unmarshaller because unmarshallers are not thread-safe. A null xml
        // throws NullPointerException.
        return getContext().createUnmarshaller().unmarshal(new ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /**
     * The XML of the given object, in UTF-8.
     */
    public static byte[] getBytes(Object object) throws JAXBException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        getContext().createMarshaller().marshal(object, out);
        return out.toByteArray();
    }

    /**
     * The XML of the given object.
     */
    public static String getString(Object object) throws JAXBException, UnsupportedEncodingException {
        // Decoding as UTF-8 matches the marshaller's default output encoding.
        return new String(getBytes(object), "UTF-8");
    }
}
