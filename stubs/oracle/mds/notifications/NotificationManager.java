// Stand-in for oracle.mds.notifications.NotificationManager, from the metadata store API (no registry serves it).
package oracle.mds.notifications;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.mds.change.MOChange;
import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Tells the listeners of a metadata store of the changes to the documents they listen to: those
 * under a path (or at it), whose root element has the namespace (any, for null) and local name given.
 */
public class NotificationManager {

    private static final Map<MDSInstance, NotificationManager> MANAGERS = new WeakHashMap<MDSInstance, NotificationManager>();

    private final MDSInstance instance;

    private final List<Object[]> registrations = new ArrayList<Object[]>();

    private NotificationManager(MDSInstance instance) {
        this.instance = instance;
    }

    public static synchronized NotificationManager get(MDSInstance instance) {
        NotificationManager manager = MANAGERS.get(instance);
        if (manager == null) {
            manager = new NotificationManager(instance);
            MANAGERS.put(instance, manager);
        }
        return manager;
    }

    public synchronized void registerListener(String path, String namespace, String localName, MOChangeListener listener) {
        registrations.add(new Object[] { path, namespace, localName, listener });
    }

    /** Hands a change on to each listener it concerns, with the changed document (for a deletion, the one deleted). */
    public void changed(MOChange change, Document document) {
        String name = change.getMOReference().getMOName().getAbsoluteName();
        List<Object[]> current;
        synchronized (this) {
            current = new ArrayList<Object[]>(registrations);
        }
        for (Object[] registration : current) {
            String path = (String) registration[0];
            boolean under = name.equals(path) || name.startsWith(path.endsWith("/") ? path : path + "/");
            Element root = document == null ? null : document.getDocumentElement();
            boolean element = root == null
                || ((registration[1] == null || registration[1].equals(
                        root.getLocalName() == null ? root.getAttribute("xmlns") : root.getNamespaceURI()))
                    && (registration[2] == null || registration[2].equals(root.getLocalName() == null ? root.getTagName() : root.getLocalName())));
            if (under && element) {
                try {
                    ((MOChangeListener) registration[3]).metadataObjectChanged(new MOChangeEvent(change), instance);
                } catch (MDSException e) {
                    Logger.getLogger(NotificationManager.class.getName()).log(Level.WARNING, name, e);
                }
            }
        }
    }
}
