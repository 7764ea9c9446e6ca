package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of an account's child table, with what is to be done with it.
 */
public class ChildTableRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * action is null until it is set. Callers switching on it must handle that case.
     */
    private ACTION action;
    private String rowKey;
    private HashMap<String, Object> childData;

    public ChildTableRecord() {
    }

    /** What is done with the row. */
    public enum ACTION {
        Add, Modify, Delete
    }

    public ACTION getAction() {
        return action;
    }

    public void setAction(ACTION action) {
        this.action = action;
    }

    public String getRowKey() {
        return rowKey;
    }

    public void setRowKey(String rowKey) {
        this.rowKey = rowKey;
    }

    public HashMap<String, Object> getChildData() {
        return childData;
    }

    public void setChildData(Map<String, Object> childData) {
        // The map is copied, so later changes to the caller's map do not reach the record, and
        // null stays null. getChildData() returns the stored copy itself, so edits made through it
        // change the record.
        this.childData = childData == null ? null : new HashMap<String, Object>(childData);
    }
}
