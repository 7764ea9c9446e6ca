/*
 * Records one granted entitlement as a Serializable bean. It holds the Entitlement, the keys of
 * the account, user and child table row that hold the grant, its status, request key, validity
 * dates and the row's field values, along with an ACTION and a risk summary. getNormalizedData
 * turns the field values into the same one-value-per-key list shape that Account.getNormalizedData
 * gives for parent fields.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A grant of an entitlement on an account: the child table row that holds it, its status and validity dates.
 */
public class EntitlementInstance implements Serializable {

    /**
     * Fixed serial number; changing it breaks reading older serialized grants.
     */
    private static final long serialVersionUID = 1L;

    private long entitlementInstanceKey;
    private Entitlement entitlement;
    /**
     * Zero until set, as are usrKey and childTablePrimaryKey; no constructor assigns them.
     */
    private long accountKey;
    private long usrKey;
    private String status;
    private String requestKey;
    private Date validFromDate;
    private Date validToDate;
    /**
     * Starts as an empty map; the setter stores the given map itself and may store null, which
     * getNormalizedData allows for.
     */
    private HashMap<String, Object> childFormValues;
    private long childTablePrimaryKey;
    private ACTION action;
    private RiskSummary riskSummary;

    public EntitlementInstance() {
        this.childFormValues = new HashMap<String, Object>();
    }

    public EntitlementInstance(Entitlement entitlement) {
        // Chained so that the value map is created here too.
        this();
        this.entitlement = entitlement;
    }

    /** What is done with the grant. */
    public enum ACTION {
        /**
         * Same constants as ChildTableRecord.ACTION but a separate type, so moving between the two
         * needs a mapping, for instance by name.
         */
        Add, Modify, Delete
    }

    public long getEntitlementInstanceKey() {
        return entitlementInstanceKey;
    }

    public void setEntitlementInstanceKey(long entitlementInstanceKey) {
        this.entitlementInstanceKey = entitlementInstanceKey;
    }

    public Entitlement getEntitlement() {
        return entitlement;
    }

    public void setEntitlement(Entitlement entitlement) {
        this.entitlement = entitlement;
    }

    public long getAccountKey() {
        return accountKey;
    }

    public void setAccountKey(long accountKey) {
        this.accountKey = accountKey;
    }

    public long getUsrKey() {
        return usrKey;
    }

    public void setUsrKey(long usrKey) {
        this.usrKey = usrKey;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getRequestKey() {
        return requestKey;
    }

    public void setRequestKey(String requestKey) {
        this.requestKey = requestKey;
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

    /**
     * Returns the live map, so puts through it change the grant's values.
     */
    public HashMap<String, Object> getChildFormValues() {
        return childFormValues;
    }

    public void setChildFormValues(HashMap<String, Object> childFormValues) {
        this.childFormValues = childFormValues;
    }

    public long getChildTablePrimaryKey() {
        return childTablePrimaryKey;
    }

    public void setChildTablePrimaryKey(long childTablePrimaryKey) {
        this.childTablePrimaryKey = childTablePrimaryKey;
    }

    public ACTION getAction() {
        return action;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public RiskSummary getRiskSummary() {
        return riskSummary;
    }

    public void setRiskSummary(RiskSummary riskSummary) {
        this.riskSummary = riskSummary;
    }

    /** The grant's child form values, each as a list of one value. */
    public Map<String, List<Object>> getNormalizedData() {
        // The result follows the HashMap's iteration order, which is unspecified; a null map gives
        // an empty result.
        Map<String, List<Object>> normalized = new LinkedHashMap<String, List<Object>>();
        if (childFormValues != null) {
            for (Map.Entry<String, Object> entry : childFormValues.entrySet()) {
                List<Object> values = new ArrayList<Object>();
                // {"K"="v"} gives {"K"=["v"]}; a null value gives a list holding null.
                values.add(entry.getValue());
                normalized.put(entry.getKey(), values);
            }
        }
        return normalized;
    }

    public String toString() {
        // Embeds the entitlement's text, e.g. "EntitlementInstance[7, Entitlement[12, null],
        // Enabled]".
        return "EntitlementInstance[" + entitlementInstanceKey + ", " + entitlement + ", " + status + "]";
    }
}
