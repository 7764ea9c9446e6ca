/*
 * Adds a catalog entity key and a hierarchy flag to the shared item fields. The flag is a Boolean
 * object, so it can be null as well as true or false, and callers must check for null before
 * unboxing it.
 */
package oracle.iam.certification.vo.base;

import java.io.Serializable;

/**
 * A certification item that stands for a catalog entry, which may be hierarchical.
 */
public abstract class BaseCatalog extends AbstractDomainObject {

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
