// Stand-in for the host platform's AttributeDataType: a value that the entity manager keeps as an attribute of its own type.
package oracle.iam.platform.entitymgr;

/**
 * A value that the entity manager keeps as an attribute of its own type.
 */
public interface AttributeDataType {
}
