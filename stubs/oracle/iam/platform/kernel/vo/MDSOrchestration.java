// Stand-in for the host platform kernel's target (oracle.iam.platform.kernel.vo.MDSOrchestration).
package oracle.iam.platform.kernel.vo;

/**
 * A target of a metadata document of a class (its type is the class's simple name), by its path
 * in the metadata store.
 */
public class MDSOrchestration extends AbstractOrchestrationTarget {
    private static final long serialVersionUID = 1L;

    public MDSOrchestration(Class<?> objectClass, String path) {
        super(objectClass.getSimpleName(), path);
    }
}
