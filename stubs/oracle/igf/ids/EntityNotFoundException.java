// Stand-in for oracle.igf.ids.EntityNotFoundException, from the identity governance framework (no registry serves it).
package oracle.igf.ids;

/** Stand-in exception, raised as the project expects it. */
public class EntityNotFoundException extends Exception {

    public EntityNotFoundException() {
        super();
    }

    public EntityNotFoundException(String message) {
        super(message);
    }
}
