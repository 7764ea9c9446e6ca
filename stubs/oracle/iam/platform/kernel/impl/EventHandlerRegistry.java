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
import java.util.List;

import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.spi.EventHandler;

/**
 * The event handlers of the operations, read from eventhandlers.txt on the class path: one line
 * a handler, "entity-type operation stage order class", separated by blanks; "*" as entity type
 * or operation matches any; "#" starts a comment. The stage is a Stage name (validation,
 * pre-process, action, audit, post-process, finalization, veto, failed, preview). Each line gets
 * one instance of its class, initialized with no parameters.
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
            return stage == s && ("*".equals(entityType) || entityType.equalsIgnoreCase(type))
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

    private final List<Entry> entries = new ArrayList<Entry>();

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
        return Collections.unmodifiableList(entries);
    }

    /** The handlers of the stage of the operation on the entity type, by their order. */
    public List<Entry> getEntries(String entityType, String operation, Stage stage) {
        List<Entry> list = new ArrayList<Entry>();
        for (Entry e : entries) {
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
