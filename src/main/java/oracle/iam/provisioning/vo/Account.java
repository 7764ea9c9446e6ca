/*
 * Holds one account as a plain Serializable bean: identity and status strings, the application
 * instance, the form data in AccountData, and the list of EntitlementInstance grants. Two methods
 * derive views from these fields. getEntitlementGrants(String) filters the grants by the form name
 * of each grant's entitlement. getNormalizedData flattens AccountData into a map of lists, with
 * one element per parent field and one per child table row. Both build new collections on each
 * call and read the fields as they are at that moment, so the setters may run in any order before
 * them.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An account that a user holds on an application instance, with its form data and the entitlements granted on it.
 */
public class Account implements Serializable {

    /**
     * Kept fixed so that serialized accounts still read back after compatible changes; a different
     * number makes deserializing older streams fail with InvalidClassException.
     */
    private static final long serialVersionUID = 1L;

    private String accountID;
    private String accountStatus;
    private String userKey;
    private String requestKey;
    private String processInstanceKey;
    private String accountDescriptiveField;
    private ACCOUNT_TYPE accountType;
    private ApplicationInstance appInstance;
    private AccountData accountData;
    /**
     * Starts as an empty list from the no-argument constructor; the setter stores the given list
     * itself and may store null, which getEntitlementGrants(String) allows for.
     */
    private List<EntitlementInstance> entitlementGrants;
    private Date validFromDate;
    private Date validToDate;
    private boolean serviceAccount;
    private boolean accountPasswordEncrypted;
    private String policyKey;
    private String policyBased;
    private String inapplicableAccountAction;
    private String provisionedByMechanism;
    private RiskSummary riskSummary;

    public Account() {
        this.entitlementGrants = new ArrayList<EntitlementInstance>();
    }

    public Account(ApplicationInstance appInstance, AccountData accountData) {
        // Chained so that the grants list is created here as well; without it this constructor
        // would leave entitlementGrants null.
        this();
        this.appInstance = appInstance;
        this.accountData = accountData;
    }

    /** The kind of account: a user's own, a service account, or another that the user holds. */
    public enum ACCOUNT_TYPE {
        Primary, ServiceAccount, Other
    }

    /** The statuses of an account. */
    public enum AccountStatus {
        Provisioned, Enabled, Disabled, Revoked, Provisioning, Waiting
    }

    public String getAccountID() {
        return accountID;
    }

    public void setAccountID(String accountID) {
        this.accountID = accountID;
    }

    public String getAccountStatus() {
        return accountStatus;
    }

    public void setAccountStatus(String accountStatus) {
        this.accountStatus = accountStatus;
    }

    public String getUserKey() {
        return userKey;
    }

    public void setUserKey(String userKey) {
        this.userKey = userKey;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
    }

    public String getProcessInstanceKey() {
        return processInstanceKey;
    }

    public void setProcessInstanceKey(String processInstanceKey) {
        this.processInstanceKey = processInstanceKey;
    }

    public String getAccountDescriptiveField() {
        return accountDescriptiveField;
    }

    public void setAccountDescriptiveField(String accountDescriptiveField) {
        this.accountDescriptiveField = accountDescriptiveField;
    }

    public ACCOUNT_TYPE getAccountType() {
        return accountType;
    }

    public void setAccountType(ACCOUNT_TYPE accountType) {
        this.accountType = accountType;
    }

    public ApplicationInstance getAppInstance() {
        return appInstance;
    }

    public void setAppInstance(ApplicationInstance appInstance) {
        this.appInstance = appInstance;
    }

    public AccountData getAccountData() {
        return accountData;
    }

    public void setAccountData(AccountData accountData) {
        this.accountData = accountData;
    }

    /**
     * Returns the live list, so adding to it adds grants to the account.
     */
    public List<EntitlementInstance> getEntitlementGrants() {
        return entitlementGrants;
    }

    public void setEntitlementGrants(List<EntitlementInstance> entitlementGrants) {
        this.entitlementGrants = entitlementGrants;
    }

    public Date getValidFromDate() {
        return validFromDate;
    }

    public void setValidFromDate(Date validFromDate) {
        this.validFromDate = validFromDate;
    }

    public Date getValidToDate() {
        return validToDate;
    }

    public void setValidToDate(Date validToDate) {
        this.validToDate = validToDate;
    }

    public boolean isServiceAccount() {
        return serviceAccount;
    }

    public void setServiceAccount(boolean serviceAccount) {
        this.serviceAccount = serviceAccount;
    }

    public boolean isAccountPasswordEncrypted() {
        return accountPasswordEncrypted;
    }

    public void setAccountPasswordEncrypted(boolean accountPasswordEncrypted) {
        this.accountPasswordEncrypted = accountPasswordEncrypted;
    }

    public String getPolicyKey() {
        return policyKey;
    }

    public void setPolicyKey(String policyKey) {
        this.policyKey = policyKey;
    }

    public String getPolicyBased() {
        return policyBased;
    }

    public void setPolicyBased(String policyBased) {
        this.policyBased = policyBased;
    }

    public String getInapplicableAccountAction() {
        return inapplicableAccountAction;
    }

    public void setInapplicableAccountAction(String inapplicableAccountAction) {
        this.inapplicableAccountAction = inapplicableAccountAction;
    }

    public String getProvisionedByMechanism() {
        return provisionedByMechanism;
    }

    public void setProvisionedByMechanism(String provisionedByMechanism) {
        this.provisionedByMechanism = provisionedByMechanism;
    }

    public RiskSummary getRiskSummary() {
        return riskSummary;
    }

    public void setRiskSummary(RiskSummary riskSummary) {
        this.riskSummary = riskSummary;
    }

    /**
     * Overload for a boxed value that stores null as false. A call with a Boolean object picks
     * this method, and a primitive boolean picks the one above.
     */
    public void setServiceAccount(Boolean serviceAccount) {
        this.serviceAccount = serviceAccount != null && serviceAccount.booleanValue();
    }

    /** The grants of entitlements that live in the named child form. */
    public List<EntitlementInstance> getEntitlementGrants(String childFormName) {
        // A new list on each call; the account's own list is not changed here.
        List<EntitlementInstance> grants = new ArrayList<EntitlementInstance>();
        if (entitlementGrants != null) {
            for (EntitlementInstance grant : entitlementGrants) {
                Entitlement entitlement = grant.getEntitlement();
                // Grants without an entitlement are skipped, and a null name matches nothing, so
                // it gives an empty list. The name must equal the form name exactly, case
                // included: for "Groups", a grant whose form name is "groups" is left out.
                if (entitlement != null && childFormName != null && childFormName.equals(entitlement.getFormName())) {
                    grants.add(grant);
                }
            }
        }
        return grants;
    }

    /**
     * The account's data as lists of values: one value for each parent form field, and the rows
     * of each child table.
     */
    public Map<String, List<Object>> getNormalizedData() {
        // LinkedHashMap keeps insertion order: parent fields come first, in the iteration order of
        // the data map, then child tables. A child table whose name equals a parent field key
        // replaces that field's entry.
        Map<String, List<Object>> normalized = new LinkedHashMap<String, List<Object>>();
        if (accountData == null) {
            // An account without data gives an empty map, not null.
            return normalized;
        }
        if (accountData.getData() != null) {
            for (Map.Entry<String, Object> entry : accountData.getData().entrySet()) {
                List<Object> values = new ArrayList<Object>();
                // Each parent value, null included, becomes a one-element list: {"A"="x"} gives
                // {"A"=["x"]}.
                values.add(entry.getValue());
                normalized.put(entry.getKey(), values);
            }
        }
        if (accountData.getChildData() != null) {
            for (Map.Entry<String, ArrayList<ChildTableRecord>> entry : accountData.getChildData().entrySet()) {
                List<Object> rows = new ArrayList<Object>();
                for (ChildTableRecord record : entry.getValue()) {
                    // Each row contributes its field map, so a table "T" with two rows gives "T"
                    // mapped to a list of two maps; a row whose map is null adds null.
                    rows.add(record.getChildData());
                }
                normalized.put(entry.getKey(), rows);
            }
        }
        return normalized;
    }

    public String toString() {
        // Embeds the instance's own toString, e.g. "Account[42, Enabled, ApplicationInstance[5,
        // app]]", or "null" where a field is unset.
        return "Account[" + accountID + ", " + accountStatus + ", " + appInstance + "]";
    }
}
