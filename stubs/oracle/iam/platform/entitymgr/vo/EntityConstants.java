// Stand-in for the host platform's EntityConstants: the constants of the entity manager.
package oracle.iam.platform.entitymgr.vo;

/**
 * The constants of the entity manager.
 */
public class EntityConstants {

    /**
     * The data types of entity attributes.
     */
    public enum AbstractEntityDataTypes {
        BINARY, ENCRYPT
    }
}
