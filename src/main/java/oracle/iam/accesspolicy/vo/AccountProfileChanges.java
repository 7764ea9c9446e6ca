package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value object: what access policy evaluation changes in the accounts of one user: the accounts
 * to provision (policy key, object key, revoke-when-inapplicable flag) and the accounts to revoke.
 */
public class AccountProfileChanges implements Serializable {

    private static final long serialVersionUID = 1L;

    private final List<String[]> accountsToProvision = new ArrayList<String[]>();

    private final List<String> accountsToRevoke = new ArrayList<String>();

    public void addAccountToProvision(String policyKey, String objectKey, String revokeIfInapplicable) {
        // A three-element array, in this order: policy key, object key, revoke flag; readers index
        // into it.
        accountsToProvision.add(new String[] { policyKey, objectKey, revokeIfInapplicable });
    }

    public List<String[]> getAccountsToProvision() {
        // The live list, not a copy; callers' changes alter this object.
        return accountsToProvision;
    }

    public void addAccountToRevoke(String accountKey) {
        accountsToRevoke.add(accountKey);
    }

    public List<String> getAccountsToRevoke() {
        return accountsToRevoke;
    }
}
