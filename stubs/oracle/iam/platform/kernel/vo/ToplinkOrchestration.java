// Stand-in for the host platform kernel's target (oracle.iam.platform.kernel.vo.ToplinkOrchestration).
package oracle.iam.platform.kernel.vo;

/**
 * A target of persistent objects of a class, by their ids; its type is the class's simple name.
 */
public class ToplinkOrchestration extends AbstractOrchestrationTarget {
    private static final long serialVersionUID = 1L;

    public ToplinkOrchestration(Class<?> objectClass) {
        super(objectClass.getSimpleName());
    }

    public ToplinkOrchestration(Class<?> objectClass, String id) {
        super(objectClass.getSimpleName(), id);
    }
}
