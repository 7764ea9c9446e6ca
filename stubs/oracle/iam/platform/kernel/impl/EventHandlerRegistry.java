// Stand-in for the host platform kernel's registry of event handlers (part of the platform's start, not of this project).
package oracle.iam.platform.kernel.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.spi.EventHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The event handlers of the operations, read from eventhandlers.txt on the class path: one line
 * a handler, "entity-type operation stage order class", separated by blanks; "*" as entity type
 * or operation matches any, entity types separated by commas (no blank) match each of them; "#"
 * starts a comment. The stage is a Stage name (validation,
 * pre-process, action, audit, post-process, finalization, veto, failed, preview). Each line gets
 * one instance of its class, initialized with no parameters. The handlers of the metadata store's
 * documents named EventHandlers.xml ({@code /db/ldapMetadata/EventHandlers.xml}, which the directory
 * configuration stores, {@code /db/ssointg/EventHandlers.xml}, which the single sign-on tools import) are
 * registered too, while the document is stored: each {@code eventhandler} element names its
 * {@code entity-type}, {@code operation}, {@code stage}, {@code order} and {@code class}.
 */
public class EventHandlerRegistry {

    /** The registry file on the class path. */
    public static final String EVENT_HANDLERS = "eventhandlers.txt";

    /** A registered handler. */
    public static class Entry {
        public final String entityType;
        public final String operation;
        public final Stage stage;
        public final int order;
        public final String className;
        private Object handler;

        Entry(String entityType, String operation, Stage stage, int order, String className) {
            this.entityType = entityType;
            this.operation = operation;
            this.stage = stage;
            this.order = order;
            this.className = className;
        }

        boolean matches(String type, String op, Stage s) {
            return stage == s && ("*".equals(entityType) || type != null
                && ("," + entityType + ",").toLowerCase().contains("," + type.toLowerCase() + ","))
                && ("*".equals(operation) || operation.equalsIgnoreCase(op));
        }

        /** The handler's one instance, created and initialized on first use. */
        public synchronized Object getHandler() throws ReflectiveOperationException {
            if (handler == null) {
                Object h = Class.forName(className).newInstance();
                if (h instanceof EventHandler) {
                    ((EventHandler) h).initialize(new HashMap<String, String>());
                }
                handler = h;
            }
            return handler;
        }

        @Override
        public String toString() {
            return entityType + " " + operation + " " + stage.getName() + " " + order + " " + className;
        }
    }

    /** The document name of the metadata store's handler registries. */
    public static final String MDS_EVENT_HANDLERS = "/EventHandlers.xml";

    private final List<Entry> entries = new ArrayList<Entry>();

    /** The handlers of each metadata store document read, by the document stored. */
    private final Map<Document, List<Entry>> mdsEntries = new IdentityHashMap<Document, List<Entry>>();

    public EventHandlerRegistry() {
        InputStream in = EventHandlerRegistry.class.getClassLoader().getResourceAsStream(EVENT_HANDLERS);
        if (in == null) {
            return;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            int n = 0;
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+");
                if (f.length != 5) {
                    throw new IllegalArgumentException(EVENT_HANDLERS + ":" + n + ": five fields expected");
                }
                entries.add(new Entry(f[0], f[1], Stage.forName(f[2]), Integer.parseInt(f[3]), f[4]));
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(EVENT_HANDLERS + ": " + e, e);
        }
    }

    public List<Entry> getEntries() {
        List<Entry> all = new ArrayList<Entry>(entries);
        all.addAll(mdsEntries());
        return Collections.unmodifiableList(all);
    }

    /** The handlers of the metadata store's EventHandlers.xml documents stored now. */
    private synchronized List<Entry> mdsEntries() {
        Map<Document, List<Entry>> stored = new IdentityHashMap<Document, List<Entry>>();
        List<Entry> list = new ArrayList<Entry>();
        for (Map.Entry<String, Document> document : Platform.getMDSInstance().getDocuments().entrySet()) {
            if (document.getValue() == null || !document.getKey().endsWith(MDS_EVENT_HANDLERS)) {
                continue;
            }
            List<Entry> read = mdsEntries.get(document.getValue());
            if (read == null) {
                read = new ArrayList<Entry>();
                NodeList handlers = document.getValue().getElementsByTagNameNS("*", "eventhandler");
                for (int i = 0; i < handlers.getLength(); i++) {
                    Element h = (Element) handlers.item(i);
                    read.add(new Entry(h.getAttribute("entity-type"), h.getAttribute("operation"),
                        Stage.forName(h.getAttribute("stage")), Integer.parseInt(h.getAttribute("order")), h.getAttribute("class")));
                }
            }
            stored.put(document.getValue(), read);
            list.addAll(read);
        }
        mdsEntries.clear();
        mdsEntries.putAll(stored);
        return list;
    }

    /** The handlers of the stage of the operation on the entity type, by their order. */
    public List<Entry> getEntries(String entityType, String operation, Stage stage) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : getEntries()) {
            if (e.matches(entityType, operation, stage)) {
                list.add(e);
            }
        }
        Collections.sort(list, new Comparator<Entry>() {
            public int compare(Entry a, Entry b) {
                return a.order < b.order ? -1 : a.order == b.order ? 0 : 1;
            }
        });
        return list;
    }
}
