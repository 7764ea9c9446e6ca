// Stand-in for the host platform kernel's target (oracle.iam.platform.kernel.vo.MDSOrchestration).
package oracle.iam.platform.kernel.vo;

import oracle.iam.platform.kernel.impl.MDSDefaultActionHandler;
import oracle.iam.platform.kernel.spi.ActionHandler;

/**
 * A target of a metadata document of a class (its type is the class's simple name), by its path
 * in the metadata store.
 */
public class MDSOrchestration extends AbstractOrchestrationTarget {
    private static final long serialVersionUID = 1L;

    public MDSOrchestration(Class<?> objectClass, String path) {
        super(objectClass.getSimpleName(), path);
    }

    /** The action on the document: it is stored or removed in the metadata store. */
    @Override
    public Class<? extends ActionHandler> getDefaultActionHandler() {
        return MDSDefaultActionHandler.class;
    }
}
