package oracle.iam.certification.vo.base;

import java.io.Serializable;

/**
 * BaseCatalog.
 */
public abstract class BaseCatalog implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long catalogEntityKey;

    public Long getCatalogEntityKey() {
        return catalogEntityKey;
    }

    public void setCatalogEntityKey(Long catalogEntityKey) {
        this.catalogEntityKey = catalogEntityKey;
    }

    private Boolean hierarchical;

    public Boolean getHierarchical() {
        return hierarchical;
    }

    public void setHierarchical(Boolean hierarchical) {
        this.hierarchical = hierarchical;
    }
}
