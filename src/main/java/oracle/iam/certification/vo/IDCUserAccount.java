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

    public void setIDCAccount(IDCAccount iDCAccount) {
        this.iDCAccount = iDCAccount;
    }

}
