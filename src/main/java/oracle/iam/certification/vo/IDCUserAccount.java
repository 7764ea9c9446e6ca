package oracle.iam.certification.vo;

import java.util.Date;
import java.io.Serializable;

/**
 * IDCUserAccount.
 */
public class IDCUserAccount extends IDCAccount {

    private static final long serialVersionUID = 1L;

    private IDCAccount iDCAccount;

    public IDCAccount getIDCAccount() {
        return iDCAccount;
    }

    /** Wraps the account: this one then gives its values (the decision's columns among them). */
    public void setIDCAccount(IDCAccount iDCAccount) {
        this.iDCAccount = iDCAccount;
        // Spring's copyProperties rejects a null source, so a null only clears the reference and
        // the values copied earlier stay.
        if (iDCAccount != null) {
            org.springframework.beans.BeanUtils.copyProperties(iDCAccount, this);
        }
    }

}
