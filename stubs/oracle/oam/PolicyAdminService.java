// Stand-in for the access server's policy administration REST service (not part of this project): keeps what is posted.
package oracle.oam;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.codehaus.jackson.map.ObjectMapper;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * The access server's policy administration over HTTP, in memory: application domains,
 * resources, authentication and authorization policies. A POST (JSON) keeps a new object under a
 * new id and answers {@code id=<id>}, a PUT (XML) replaces the object of its id, a GET lists the
 * objects of a kind in XML, those of the application domain that the query's {@code appdomain}
 * names where it names one. Any sign-in is taken.
 */
public final class PolicyAdminService implements HttpHandler {

    /** The path of the kinds, each below it: appdomain, resource, authnpolicy, authzpolicy. */
    public static final String PATH = "/oam/services/rest/11.1.2.0.0/ssa/policyadmin/";

    /** Each kind's list and object elements. */
    private static final Map<String, String[]> KINDS = new HashMap<String, String[]>();

    static {
        KINDS.put("appdomain", new String[] { "ApplicationDomains", "ApplicationDomain" });
        KINDS.put("resource", new String[] { "Resources", "Resource" });
        KINDS.put("authnpolicy", new String[] { "AuthenticationPolicies", "AuthenticationPolicy" });
        KINDS.put("authzpolicy", new String[] { "AuthorizationPolicies", "AuthorizationPolicy" });
    }

    private final Map<String, List<Element>> kept = new HashMap<String, List<Element>>();

    private final Document store;

    private int ids;

    private PolicyAdminService() throws Exception {
        store = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
    }

    /** Serves the policy administration on the port of this machine. */
    public static HttpServer start(int port) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext(PATH, new PolicyAdminService());
        server.start();
        return server;
    }

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(args[0]));
        System.out.println("The policy administration serves http://localhost:" + args[0] + PATH);
    }

    public synchronized void handle(HttpExchange exchange) throws IOException {
        String answer;
        int status = HttpURLConnection.HTTP_OK;
        try {
            String kind = exchange.getRequestURI().getPath().substring(PATH.length());
            String domain = domain(exchange.getRequestURI().getRawQuery());
            if (!KINDS.containsKey(kind)) {
                status = HttpURLConnection.HTTP_NOT_FOUND;
                answer = "No " + kind;
            } else if (exchange.getRequestMethod().equals("GET")) {
                answer = list(kind, domain);
            } else {
                byte[] body = read(exchange.getRequestBody());
                Element object = exchange.getRequestMethod().equals("POST")
                    ? fromJson(KINDS.get(kind)[1], new ObjectMapper().readValue(body, Map.class))
                    : (Element) store.importNode(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                        .parse(new ByteArrayInputStream(body)).getDocumentElement(), true);
                answer = "id=" + keep(kind, object, domain);
            }
        } catch (Exception e) {
            status = HttpURLConnection.HTTP_BAD_REQUEST;
            answer = String.valueOf(e);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    /** Keeps the object, in place of the one of its id or under a new id; gives its id. */
    private String keep(String kind, Element object, String domain) {
        List<Element> objects = kept.get(kind);
        if (objects == null) {
            objects = new ArrayList<Element>();
            kept.put(kind, objects);
        }
        if (domain != null && text(object, "applicationDomainName") == null) {
            set(object, "applicationDomainName", domain);
        }
        String id = text(object, "id");
        if (id == null) {
            id = String.valueOf(++ids);
            set(object, "id", id);
        } else {
            for (int i = 0; i < objects.size(); i++) {
                if (id.equals(text(objects.get(i), "id"))) {
                    objects.remove(i--);
                }
            }
        }
        objects.add(object);
        return id;
    }

    private String list(String kind, String domain) throws Exception {
        Document list = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = list.createElement(KINDS.get(kind)[0]);
        list.appendChild(root);
        List<Element> objects = kept.get(kind);
        for (Element object : objects == null ? new ArrayList<Element>() : objects) {
            if (domain == null || domain.equals(text(object, "applicationDomainName"))) {
                root.appendChild(list.importNode(object, true));
            }
        }
        StringWriter xml = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(list), new StreamResult(xml));
        return xml.toString();
    }

    /** The object as an element: a field each, a list as one element a value, null left out. */
    private Element fromJson(String name, Object value) {
        Element element = store.createElement(name);
        if (value instanceof Map) {
            for (Object field : ((Map<?, ?>) value).entrySet()) {
                Map.Entry<?, ?> entry = (Map.Entry<?, ?>) field;
                List<?> values = entry.getValue() instanceof List ? (List<?>) entry.getValue()
                    : java.util.Collections.singletonList(entry.getValue());
                for (Object each : values) {
                    if (each != null) {
                        element.appendChild(fromJson(String.valueOf(entry.getKey()), each));
                    }
                }
            }
        } else {
            element.setTextContent(String.valueOf(value));
        }
        return element;
    }

    private static String text(Element object, String field) {
        for (Node child = object.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child.getNodeName().equals(field)) {
                return child.getTextContent();
            }
        }
        return null;
    }

    private void set(Element object, String field, String value) {
        Element child = object.getOwnerDocument().createElement(field);
        child.setTextContent(value);
        object.insertBefore(child, object.getFirstChild());
    }

    private static String domain(String query) throws IOException {
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            if (parameter.startsWith("appdomain=")) {
                return URLDecoder.decode(parameter.substring("appdomain=".length()), "UTF-8");
            }
        }
        return null;
    }

    private static byte[] read(InputStream in) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0;) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }
}
