/*
 * Serializable type with no fields beyond its version id.
 */
package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * Value object: category.
 */
public class Category implements Serializable {

    private static final long serialVersionUID = 1L;
}
