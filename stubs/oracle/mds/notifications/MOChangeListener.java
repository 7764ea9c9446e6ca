// Stand-in for oracle.mds.notifications.MOChangeListener, from the metadata store API (no registry serves it).
package oracle.mds.notifications;

import oracle.mds.core.MDSInstance;
import oracle.mds.exception.MDSException;

/** Is told of the changes to the metadata documents it listens to. */
public interface MOChangeListener {

    void metadataObjectChanged(MOChangeEvent event, MDSInstance instance) throws MDSException;
}
