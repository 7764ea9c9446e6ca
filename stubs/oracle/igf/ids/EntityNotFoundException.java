// Stand-in for oracle.igf.ids.EntityNotFoundException, from the identity governance framework (no registry serves it).
package oracle.igf.ids;

/** Raised when the identity store has no entity of the name asked for. */
public class EntityNotFoundException extends Exception {

    public EntityNotFoundException(String message) {
        super(message);
    }
}
