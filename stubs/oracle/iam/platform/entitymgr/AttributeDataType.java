// Stand-in for the host platform's AttributeDataType: a value that the entity manager keeps as an attribute of its own type, stored as its base value.
package oracle.iam.platform.entitymgr;

/**
 * A value that the entity manager keeps as an attribute of its own type, stored as its base value.
 */
public interface AttributeDataType {

    Object toBaseDataType();
}
