// Stand-in for the host platform's IMultiValueDeltaData: the change of a multi-valued attribute value.
package oracle.iam.platform.entitymgr.vo;

/**
 * The change of a multi-valued attribute value.
 */
public interface IMultiValueDeltaData extends IMultiValueData {

    /**
     * How the values change the attribute.
     */
    public enum Operation {
        REPLACEALL
    }

    Operation getMode();
}
