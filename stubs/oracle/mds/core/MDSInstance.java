// Stand-in for oracle.mds.core.MDSInstance, from the metadata store API (no registry serves it).
package oracle.mds.core;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.mds.config.MDSConfig;
import oracle.mds.exception.MDSException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Document;

/**
 * A metadata store: XML documents by absolute name, such as "/db/policy.xml". The stand-in keeps
 * them in memory; a document not stored yet is read from the class path under "mds", so
 * "/db/policy.xml" comes from the resource "mds/db/policy.xml" when the program ships one, and
 * the documents that it lists and finds include those shipped.
 */
public class MDSInstance {

    private static final Map<String, MDSInstance> INSTANCES = new HashMap<String, MDSInstance>();

    private final Map<String, Document> documents = new TreeMap<String, Document>();

    private final MDSConfig config;

    private boolean shippedRead;

    public MDSInstance() {
        this(null);
    }

    private MDSInstance(MDSConfig config) {
        this.config = config;
    }

    public static synchronized MDSInstance getOrCreateInstance(String name, MDSConfig config, boolean shared)
        throws MDSException {
        MDSInstance instance = INSTANCES.get(name);
        if (instance == null) {
            instance = new MDSInstance(config);
            INSTANCES.put(name, instance);
        }
        return instance;
    }

    public static synchronized void releaseInstance(String name) {
        INSTANCES.remove(name);
    }

    public MDSSession createSession(SessionOptions options, Object sessionArguments) {
        return new MDSSession(this);
    }

    /**
     * The documents by absolute name, those shipped on the class path among them (read on the first
     * call), each as a copy of its own; a deleted one maps to null.
     */
    public synchronized Map<String, Document> getDocuments() {
        if (!shippedRead) {
            shippedRead = true;
            try {
                PathMatchingResourcePatternResolver resolver = new PathMatchingResourcePatternResolver();
                for (Resource root : resolver.getResources("classpath*:mds/")) {
                    String rootUrl = root.getURL().toString();
                    for (Resource shipped : resolver.getResources(rootUrl + "**/*.x*")) {
                        read("/" + shipped.getURL().toString().substring(rootUrl.length()));
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot list the documents shipped under mds", e);
            }
        }
        Map<String, Document> copies = new TreeMap<String, Document>();
        for (Map.Entry<String, Document> document : documents.entrySet()) {
            copies.put(document.getKey(), copy(document.getValue()));
        }
        return copies;
    }

    /**
     * A copy of the stored document of that name, or of the one shipped on the class path, or null.
     * Each caller gets its own: a DOM writes into itself as it is read (a deferred document fills
     * its nodes in on their first read, a node list keeps its place), so two threads may not read
     * one document side by side.
     */
    synchronized Document read(String name) {
        Document document = documents.get(name);
        if (document == null && !documents.containsKey(name)) {
            InputStream in = MDSInstance.class.getClassLoader().getResourceAsStream("mds" + name);
            if (in != null) {
                try {
                    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                    factory.setNamespaceAware(true);
                    document = factory.newDocumentBuilder().parse(in);
                    in.close();
                } catch (Exception e) {
                    throw new IllegalStateException("Cannot read " + name, e);
                }
                documents.put(name, document);
            }
        }
        return copy(document);
    }

    private static Document copy(Document document) {
        return document == null ? null : (Document) document.cloneNode(true);
    }

    /** Stores a document; null marks it deleted. */
    synchronized void write(String name, Document document) {
        documents.put(name, document);
    }
}
