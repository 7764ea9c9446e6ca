package oracle.iam.application.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.SchemaOutputResolver;
import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.util.JAXBSource;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;

import org.xml.sax.SAXException;

/**
 * Reads and writes application templates as XML, through JAXB: a template's root element is
 * named after its class ("application" for Application). The schema that the validating reads
 * check against is the one JAXB derives from the value classes.
 */
public class Utility {

    /**
     * Lower-cases only the first letter of the simple class name, e.g. Application gives
     * "application" and ObjectClass gives "objectClass".
     */
    private static QName rootName(Class<?> type) {
        String name = type.getSimpleName();
        return new QName(Character.toLowerCase(name.charAt(0)) + name.substring(1));
    }

    /** Reads through StAX, which does not depend on the SAX parser that the class path happens to hold. */
    private static <T> T unmarshall(Class<T> type, Source source, Schema schema) throws JAXBException {
        // A null schema turns validation off; the non-validating reads pass null.
        Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
        unmarshaller.setSchema(schema);
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // The reader does not process DTDs, so no entity that a template declares is expanded.
            factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
            // Binding to the declared type accepts any root element name, so a file is read as the
            // given class whatever its root is called.
            return unmarshaller.unmarshal(factory.createXMLStreamReader(source), type).getValue();
        } catch (XMLStreamException e) {
            throw new JAXBException(e);
        }
    }

    /** The template in the file at the given path. */
    public static <T> T unmarshallXML(Class<T> type, String path) throws JAXBException {
        return unmarshall(type, new StreamSource(new File(path)), null);
    }

    /** The template in the given file. */
    public static <T> T unmarshallXML(Class<T> type, Path path) throws JAXBException {
        return unmarshall(type, new StreamSource(path.toFile()), null);
    }

    /** The template that the reader gives. */
    public static <T> T unmarshallXML(Class<T> type, Reader reader) throws JAXBException {
        return unmarshall(type, new StreamSource(reader), null);
    }

    /** The template in the file at the given path, checked against the schema of its class. */
    public static <T> T unmarshallXMLWithXSDValidation(Class<T> type, String path) throws JAXBException, SAXException {
        return unmarshall(type, new StreamSource(new File(path)), schemaOf(type));
    }

    /** The template that the stream gives, checked against the schema of its class. */
    public static <T> T unmarshallXMLWithXSDValidation(Class<T> type, InputStream in) throws JAXBException, SAXException {
        return unmarshall(type, new StreamSource(in), schemaOf(type));
    }

    /** Writes the template as formatted XML. */
    public static <T> void marshallApplicationVO(Class<T> type, T object, Writer writer) throws JAXBException {
        Marshaller marshaller = JAXBContext.newInstance(type).createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
        // The root element is always supplied here, so classes without @XmlRootElement can be
        // written too.
        marshaller.marshal(new JAXBElement<T>(rootName(type), type, object), writer);
    }

    /**
     * Checks the template against the schema of its class.
     * @throws SAXException when it does not fit
     */
    public static <T> void validateObjectAgainstXSD(Class<T> type, T object) throws JAXBException, SAXException, IOException {
        JAXBContext context = JAXBContext.newInstance(type);
        // Validates the object as JAXB would write it under the same root name, so an object that
        // marshals but does not fit fails here with a SAXException.
        schemaOf(type).newValidator().validate(new JAXBSource(context, new JAXBElement<T>(rootName(type), type, object)));
    }

    /** The schema that JAXB derives from the class, with a root element named after it. */
    private static Schema schemaOf(Class<?> type) throws JAXBException, SAXException {
        // JAXB may produce more than one schema document, one per namespace; each is kept in
        // memory rather than written to a file.
        final List<DOMResult> results = new ArrayList<DOMResult>();
        try {
            JAXBContext.newInstance(type).generateSchema(new SchemaOutputResolver() {
                public Result createOutput(String namespaceUri, String suggestedFileName) {
                    DOMResult result = new DOMResult();
                    // The suggested file name becomes the system id, so imports between the
                    // generated documents resolve against each other.
                    result.setSystemId(suggestedFileName);
                    results.add(result);
                    return result;
                }
            });
        } catch (IOException e) {
            throw new JAXBException(e);
        }
        // The root element is added to the first generated document only.
        org.w3c.dom.Element schema = (org.w3c.dom.Element) ((org.w3c.dom.Document) results.get(0).getNode()).getDocumentElement();
        org.w3c.dom.Element root = schema.getOwnerDocument().createElementNS(XMLConstants.W3C_XML_SCHEMA_NS_URI, "xs:element");
        root.setAttribute("name", rootName(type).getLocalPart());
        // Refers to the complex type by the class name with its first letter lower-cased, e.g.
        // "application".
        root.setAttribute("type", Character.toLowerCase(type.getSimpleName().charAt(0)) + type.getSimpleName().substring(1));
        // JAXB already declares a root element for a class with @XmlRootElement, so another
        // declaration is added only when that annotation is absent.
        if (!type.isAnnotationPresent(XmlRootElement.class)) {
            schema.appendChild(root);
        }
        Source[] sources = new Source[results.size()];
        for (int i = 0; i < sources.length; i++) {
            sources[i] = new DOMSource(results.get(i).getNode(), results.get(i).getSystemId());
        }
        return SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(sources);
    }

    /** The values joined with the delimiter. */
    public static String listToString(List<String> values, String delimiter) {
        // An empty list gives "", and a null value is appended as the text "null".
        StringBuilder sb = new StringBuilder();
        for (String value : values) {
            if (sb.length() > 0) {
                sb.append(delimiter);
            }
            sb.append(value);
        }
        return sb.toString();
    }

    /** Appends the exception's stack trace to "&lt;file&gt;.log" in the given folder. */
    public static void logExceptionInFile(Path directory, String fileName, Exception e) {
        StringWriter trace = new StringWriter();
        e.printStackTrace(new PrintWriter(trace));
        try {
            // CREATE with APPEND makes the first call create the file and later calls add to its
            // end, so repeated failures collect in one "<name>.log".
            Files.write(directory.resolve(fileName + ".log"), trace.toString().getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        } catch (IOException io) {
            // A failure to write the log is thrown on rather than swallowed, with the I/O error as
            // its cause.
            throw new IllegalStateException("Cannot write the log of " + fileName, io);
        }
    }

    /** The database column of each attribute of the entity type, as its entity metadata maps them. */
    public static Map<String, String> getAllAttrsDBMapping(String entityType) throws Exception {
        return Platform.getService(EntityManager.class).getEntityMetadata(entityType).getAttributeMap();
    }
}
