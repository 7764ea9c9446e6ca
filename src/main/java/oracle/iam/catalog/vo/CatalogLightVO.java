package oracle.iam.catalog.vo;

import java.io.Serializable;

/**
 * Value object: catalog light vo.
 */
public class CatalogLightVO implements Serializable {

    private static final long serialVersionUID = 1L;
}
