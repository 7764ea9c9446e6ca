package oracle.iam.oimcommon.vo;

import java.io.Serializable;

/**
 * Catalog.
 */
public class Catalog implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer itemRisk;

    public Integer getItemRisk() {
        return itemRisk;
    }

    public void setItemRisk(Integer itemRisk) {
        this.itemRisk = itemRisk;
    }
}
