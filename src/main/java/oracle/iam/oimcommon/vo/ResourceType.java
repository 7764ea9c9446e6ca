/*
 * Serializable type with no state beyond its fixed serialization version id.
 */
package oracle.iam.oimcommon.vo;

/**
 * ResourceType.
 */
public class ResourceType implements java.io.Serializable {

    private static final long serialVersionUID = 1L;
}
