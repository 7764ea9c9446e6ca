// Stand-in for the host platform's TransformationIntf: a transformation of attribute values between the entity and its store.
package oracle.iam.platform.entitymgr.vo;

/**
 * A transformation of attribute values between the entity and its store.
 */
public interface TransformationIntf {
}
