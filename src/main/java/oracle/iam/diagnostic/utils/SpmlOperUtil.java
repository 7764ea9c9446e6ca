package oracle.iam.diagnostic.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlSchema;
import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.platform.Platform;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Sends the diagnostic tool's SPML requests (the messages of the <code>oracle.iam.wsschema</code>
 * model) to the server's own SPML web service, under a security header that carries the SPML
 * user's name and password, and gives back the service's answer. The service's address is the
 * endpoint reference held in the system property {@link #SPML_ENDPOINT_REFERENCE}.
 */
public class SpmlOperUtil {

	/** The system property that holds the endpoint reference of the SPML web service. */
	public static final String SPML_ENDPOINT_REFERENCE = "DiagnosticService.SPMLEndpointReference";

	private static final String SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/";

	private static final String WSSE_NS =
		"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd";

	/**
	 * Returns the WSDL of the web service at the endpoint reference; with none, at the one of the
	 * SPML web service.
	 */
	public static String getWSDL(String endpointReference) throws Exception {
		// An empty reference counts as none, so both null and "" fall back to the SPML service's
		// own endpoint.
		if (endpointReference == null || endpointReference.length() == 0) {
			endpointReference = getEndpointReference();
		}
		// The WSDL query is appended to the endpoint reference; read closes the stream and decodes
		// it as UTF-8.
		return read(new URL(endpointReference + "?WSDL").openConnection().getInputStream());
	}

	/**
	 * Returns the endpoint reference of the SPML web service, from its system property.
	 */
	public static String getEndpointReference() throws Exception {
		return Platform.getService(SystemConfigurationService.class)
				.getSystemProperty(SPML_ENDPOINT_REFERENCE).getPtyValue();
	}

	/**
	 * Sends the request as the element of the given name (in its package's namespace) to the SPML
	 * web service, signed in as the SPML user, and returns the answer. An answer that is a fault
	 * is thrown with its text.
	 */
	public static String invoke(String elementName, Object request, String spmlUserName, char[] spmlPassword)
			throws Exception {
		URL endpoint = new URL(getEndpointReference());
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Without namespace awareness the prefixed elements below and the JAXB output in the body
		// would lose their namespaces.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element envelope = doc.createElementNS(SOAP_NS, "soap:Envelope");
		doc.appendChild(envelope);
		// appendChild returns the appended node, so this chain nests Header, Security and
		// UsernameToken one inside the other, with Header first in the envelope.
		Element token = (Element) envelope.appendChild(doc.createElementNS(SOAP_NS, "soap:Header"))
				.appendChild(doc.createElementNS(WSSE_NS, "wsse:Security"))
				.appendChild(doc.createElementNS(WSSE_NS, "wsse:UsernameToken"));
		token.appendChild(doc.createElementNS(WSSE_NS, "wsse:Username")).setTextContent(spmlUserName);
		// The password is copied into a String; with a null password the Password element is sent
		// empty.
		token.appendChild(doc.createElementNS(WSSE_NS, "wsse:Password"))
				.setTextContent(spmlPassword == null ? null : new String(spmlPassword));
		Element body = (Element) envelope.appendChild(doc.createElementNS(SOAP_NS, "soap:Body"));
		Class type = request.getClass();
		// The request's package must carry an XmlSchema annotation; without one getAnnotation
		// returns null and this line throws NullPointerException.
		String namespace = type.getPackage().getAnnotation(XmlSchema.class).namespace();
		// The JAXBElement gives the request its element name, so the request type needs no
		// root-element annotation; it is marshalled as the only child of the body.
		JAXBContext.newInstance(type).createMarshaller()
				.marshal(new JAXBElement(new QName(namespace, elementName), type, request), body);

		HttpURLConnection connection = (HttpURLConnection) endpoint.openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
		connection.setRequestProperty("SOAPAction", "\"\"");
		OutputStream out = connection.getOutputStream();
		try {
			// The identity transform writes the DOM as it stands. The stream is closed before the
			// response code is asked for, so the whole envelope has been sent.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
		} finally {
			out.close();
		}
		// Any status of 400 or above is thrown with the status line, and with the error body where
		// the connection has one.
		if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
			InputStream error = connection.getErrorStream();
			throw new Exception(connection.getResponseCode() + " " + connection.getResponseMessage()
					+ (error == null ? "" : "\n" + read(error)));
		}
		return formatXml(new StringBuilder(read(connection.getInputStream()))).toString();
	}

	/**
	 * Returns the XML indented; text that is no XML is returned as it is.
	 */
	public static StringBuilder formatXml(StringBuilder xml) {
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// The Apache and JDK transformers' own property for the width of one indent level,
			// here two spaces.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			StringWriter formatted = new StringWriter();
			transformer.transform(new StreamSource(new StringReader(xml.toString())), new StreamResult(formatted));
			return new StringBuilder(formatted.toString());
		} catch (Exception e) {
			return xml;
		}
	}

	private static String read(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// read returns -1 at the end of the stream; with a 4096-byte buffer it does not return
			// 0 before then.
			for (int n; (n = in.read(buffer)) > 0;) {
				content.write(buffer, 0, n);
			}
			// The bytes are decoded as UTF-8 whatever charset the response declares.
			return content.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
