package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.platform.utils.ChildTableRecord;

/**
 * Value object: the changes that access policy evaluation makes to one account of a user, handed
 * to the account handlers under ACCOUNT_CHANGE: the account's own policy columns, its parent form
 * data, and its child form records, each with the policy that changed it.
 */
public class AccountChange implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userAccountKey;
    private String userAccountChangedByPolicyKey;
    private Map<String, Object> userAccountChanges = new HashMap<String, Object>();
    private boolean policyHavestable;
    private String parentDataChangedByPolicyKey;
    private Map<String, Object> parentDataChanges = new HashMap<String, Object>();
    /**
     * Insertion-ordered, so forms come back in the order of their first added record. Each entry
     * is {policy key, record, primary key value}, and the index getters below cast these three
     * slots.
     */
    private final Map<String, List<Object[]>> childChanges = new LinkedHashMap<String, List<Object[]>>();

    public AccountChange(String userAccountKey) {
        this.userAccountKey = userAccountKey;
    }

    public String getUserAccountKey() {
        return userAccountKey;
    }

    /** Sets the changes of the account's own columns (OIU), made by the given policy. */
    public void setUserAccountChanges(String policyKey, Map<String, Object> changes, boolean policyHavestable) {
        this.userAccountChangedByPolicyKey = policyKey;
        // The map is kept as given, not copied; a null or empty map makes hasUserAccount false.
        this.userAccountChanges = changes;
        this.policyHavestable = policyHavestable;
    }

    public String getUserAccountChangedByPolicyKey() {
        return userAccountChangedByPolicyKey;
    }

    public Map<String, Object> getUserAccountChanges() {
        return userAccountChanges;
    }

    /** Whether the policy that changed the account harvests accounts it did not provision. */
    public boolean isPolicyHavestable() {
        return policyHavestable;
    }

    /** Sets the changes of the parent form's data, made by the given policy. */
    public void setParentDataChanges(String policyKey, Map<String, Object> changes) {
        this.parentDataChangedByPolicyKey = policyKey;
        this.parentDataChanges = changes;
    }

    public String getParentDataChangedByPolicyKey() {
        return parentDataChangedByPolicyKey;
    }

    public Map<String, Object> getParentDataChanges() {
        return parentDataChanges;
    }

    /** Adds a changed record of the child form, made by the given policy, with its row's primary key. */
    public void addChildRecord(String childFormName, String policyKey, ChildTableRecord record, String primaryKeyValue) {
        List<Object[]> records = childChanges.get(childFormName);
        if (records == null) {
            records = new ArrayList<Object[]>();
            childChanges.put(childFormName, records);
        }
        // The three slots must stay in this order, since the getters read them by index 0, 1 and
        // 2.
        records.add(new Object[] { policyKey, record, primaryKeyValue });
    }

    public Set<String> getUpdatedChildFormNames() {
        // A live key view: removing a name through it also drops that form's records.
        return childChanges.keySet();
    }

    /** The number of changed records of the child form. */
    public int getSize(String childFormName) {
        List<Object[]> records = childChanges.get(childFormName);
        return records == null ? 0 : records.size();
    }

    public String getChildRecordChangedByPolicyKey(String childFormName, int index) {
        // Throws NullPointerException for a form with no records; valid indexes run from 0 to
        // getSize minus 1.
        return (String) childChanges.get(childFormName).get(index)[0];
    }

    public ChildTableRecord getChildFormRecord(String childFormName, int index) {
        return (ChildTableRecord) childChanges.get(childFormName).get(index)[1];
    }

    public String getChildRecordPrimaryKeyValue(String childFormName, int index) {
        return (String) childChanges.get(childFormName).get(index)[2];
    }

    public boolean hasUserAccount() {
        // An empty map counts as no change, the same as null.
        return userAccountChanges != null && !userAccountChanges.isEmpty();
    }

    public boolean hasParentData() {
        return parentDataChanges != null && !parentDataChanges.isEmpty();
    }

    public boolean hasChildDataChanges() {
        return !childChanges.isEmpty();
    }

    @Override
    public String toString() {
        return "AccountChange[account=" + userAccountKey + ", account changes=" + userAccountChanges
                + ", parent data=" + parentDataChanges + ", child forms=" + childChanges.keySet() + "]";
    }
}
