// Stand-in for the host platform's IMultiValueData: a multi-valued attribute value.
package oracle.iam.platform.entitymgr.vo;

/**
 * A multi-valued attribute value.
 */
public interface IMultiValueData {
}
