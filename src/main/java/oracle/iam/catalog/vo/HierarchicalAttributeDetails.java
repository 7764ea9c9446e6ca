package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * Value object: hierarchical attribute details.
 */
public class HierarchicalAttributeDetails implements Serializable {

    /**
     * No fields, so instances carry no state.
     */
    private static final long serialVersionUID = 1L;
}
