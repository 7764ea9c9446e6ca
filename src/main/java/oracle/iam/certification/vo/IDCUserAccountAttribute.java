package oracle.iam.certification.vo;

import java.util.Date;
import java.util.List;
import java.io.Serializable;

/**
 * IDCUserAccountAttribute.
 */
public class IDCUserAccountAttribute extends IDCAccountAttribute {

    private static final long serialVersionUID = 1L;

    private IDCAccountAttribute iDCAccountAttribute;

    public IDCAccountAttribute getIDCAccountAttribute() {
        return iDCAccountAttribute;
    }

    public void setIDCAccountAttribute(IDCAccountAttribute iDCAccountAttribute) {
        this.iDCAccountAttribute = iDCAccountAttribute;
    }

}
