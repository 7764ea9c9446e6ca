// Stand-in for the host platform's TransformationIntf: a transformation of an attribute value between the entity and its store.
package oracle.iam.platform.entitymgr.vo;

/**
 * A transformation of an attribute value between the entity and its store.
 */
public interface TransformationIntf {

    Object transform(Object value) throws Exception;
}
