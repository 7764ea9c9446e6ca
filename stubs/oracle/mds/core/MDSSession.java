// Stand-in for oracle.mds.core.MDSSession, from the metadata store API (no registry serves it).
package oracle.mds.core;

import java.util.LinkedHashMap;
import java.util.Map;

import oracle.mds.change.ChangeType;
import oracle.mds.change.MOChange;
import oracle.mds.exception.UnsupportedUpdateException;
import oracle.mds.naming.ReferenceException;
import oracle.mds.notifications.NotificationManager;
import oracle.mds.persistence.MDSIOException;

import org.w3c.dom.Document;

/**
 * A unit of work on a metadata store: it reads documents, and keeps its own creations, updates
 * and deletions until flushChanges stores them and tells the listeners.
 */
public class MDSSession {

    private final MDSInstance instance;

    private final Map<String, Document> changes = new LinkedHashMap<String, Document>();

    private final Map<String, ChangeType> changeTypes = new LinkedHashMap<String, ChangeType>();

    MDSSession(MDSInstance instance) {
        this.instance = instance;
    }

    public MDSInstance getMDSInstance() {
        return instance;
    }

    private Document find(String name) {
        return changes.containsKey(name) ? changes.get(name) : instance.read(name);
    }

    public MetadataObject getMetadataObject(String name)
        throws MetadataNotFoundException, ReferenceException, UnsupportedUpdateException {
        return getMetadataObject(MOReference.create(name));
    }

    public MetadataObject getMetadataObject(MOReference reference) throws MetadataNotFoundException {
        Document document = find(reference.getMOName().getAbsoluteName());
        if (document == null) {
            throw new MetadataNotFoundException("No metadata document " + reference.getMOName().getAbsoluteName());
        }
        return new MetadataObject(reference, document);
    }

    /** The document to change in this session: a copy (the store hands out copies) that flushChanges stores. */
    public MetadataObject getMutableMO(MOReference reference)
        throws MetadataNotFoundException, UnsupportedUpdateException {
        String name = reference.getMOName().getAbsoluteName();
        Document document = find(name);
        if (document == null) {
            throw new MetadataNotFoundException("No metadata document " + name);
        }
        if (!changes.containsKey(name)) {
            changes.put(name, document);
            changeTypes.put(name, ChangeType.UPDATE);
        }
        return new MetadataObject(reference, document);
    }

    public MetadataObject createMetadataObject(String name, Document document)
        throws MetadataExistsException, ReferenceException, UnsupportedUpdateException, ConcurrentMOChangeException,
               ValidationException, MDSIOException {
        MOReference reference = MOReference.create(name);
        if (find(name) != null) {
            throw new MetadataExistsException("Metadata document exists: " + name);
        }
        changes.put(name, document);
        changeTypes.put(name, changeTypes.get(name) == ChangeType.DELETE ? ChangeType.UPDATE : ChangeType.CREATE);
        return new MetadataObject(reference, document);
    }

    public void deleteMetadataObject(MOReference reference) throws UnsupportedUpdateException {
        String name = reference.getMOName().getAbsoluteName();
        if (find(name) == null) {
            throw new UnsupportedUpdateException("No metadata document to delete: " + name);
        }
        changes.put(name, null);
        changeTypes.put(name, ChangeType.DELETE);
    }

    public boolean hasChanges() {
        return !changes.isEmpty();
    }

    public void cancelChanges() {
        changes.clear();
        changeTypes.clear();
    }

    /**
     * Stores this session's changes and tells the listeners of each; a deletion is told before it is
     * stored, with the document it deletes, which its listeners read once more.
     */
    public void flushChanges()
        throws UnsupportedUpdateException, ConcurrentMOChangeException, ValidationException, MDSIOException {
        NotificationManager notifications = NotificationManager.get(instance);
        for (Map.Entry<String, ChangeType> change : changeTypes.entrySet()) {
            if (change.getValue() == ChangeType.DELETE) {
                notifications.changed(new MOChange(new MOReference(change.getKey()), change.getValue()),
                                      instance.read(change.getKey()));
            }
        }
        // Unlike the metadata store, which raises ConcurrentMOChangeException when another session
        // changed a document since this one read it, this stub writes each change with no such
        // check, so the last session to flush wins and that exception never comes from here.
        for (Map.Entry<String, Document> change : changes.entrySet()) {
            instance.write(change.getKey(), change.getValue());
        }
        for (Map.Entry<String, ChangeType> change : changeTypes.entrySet()) {
            if (change.getValue() != ChangeType.DELETE) {
                notifications.changed(new MOChange(new MOReference(change.getKey()), change.getValue()),
                                      changes.get(change.getKey()));
            }
        }
        cancelChanges();
    }
}
