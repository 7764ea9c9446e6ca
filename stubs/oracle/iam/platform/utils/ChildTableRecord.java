// Stand-in for the host platform's oracle.iam.platform.utils.ChildTableRecord.
package oracle.iam.platform.utils;

import java.util.HashMap;

/**
 * A row of a child table with the action to take on it.
 */
public class ChildTableRecord {
    private HashMap<String,Object> childData;
    private ACTION action;
    private String rowKey;

    public HashMap<String,Object> getChildData() {
        return childData;
    }

    public void setChildData(HashMap<String,Object> childData) {
        this.childData = childData;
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

    /** What to do with the row. */
    public enum ACTION {
        Add, Modify, Delete
    }
}
