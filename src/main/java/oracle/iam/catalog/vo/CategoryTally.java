package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * Value object: category tally.
 */
public class CategoryTally implements Serializable {

    private static final long serialVersionUID = 1L;
}
