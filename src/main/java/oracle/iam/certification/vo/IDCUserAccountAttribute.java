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

    /** Wraps the account attribute: this one then gives its values (the decision's columns among them). */
    public void setIDCAccountAttribute(IDCAccountAttribute iDCAccountAttribute) {
        this.iDCAccountAttribute = iDCAccountAttribute;
        // Spring's copyProperties rejects a null source, so a null only clears the reference and
        // the values copied earlier stay.
        if (iDCAccountAttribute != null) {
            // The copy is made once and is shallow, so later changes to the wrapped attribute are
            // not seen here.
            org.springframework.beans.BeanUtils.copyProperties(iDCAccountAttribute, this);
        }
    }

}
