/*
 * Carries an account's process form data: the form key and row key as strings, the parent field
 * values in one map, and the child table rows grouped by table name in another.
 * Account.getNormalizedData reads both maps and allows either to be null.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The data of an account: the process form key, the primary key of its row, the parent form values and the child table records.
 */
public class AccountData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String formKey;
    private String udTablePrimaryKey;
    private Map<String, Object> data;
    private Map<String, ArrayList<ChildTableRecord>> childData;

    public AccountData(String formKey, String udTablePrimaryKey, Map<String, Object> data) {
        this.formKey = formKey;
        this.udTablePrimaryKey = udTablePrimaryKey;
        this.data = data;
        // Child data starts as an empty map, while the parent data is kept as passed, null
        // included; both setters store the given map itself.
        this.childData = new HashMap<String, ArrayList<ChildTableRecord>>();
    }

    public String getFormKey() {
        return formKey;
    }

    public void setFormKey(String formKey) {
        this.formKey = formKey;
    }

    public String getUdTablePrimaryKey() {
        return udTablePrimaryKey;
    }

    public void setUdTablePrimaryKey(String udTablePrimaryKey) {
        this.udTablePrimaryKey = udTablePrimaryKey;
    }

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }

    public Map<String, ArrayList<ChildTableRecord>> getChildData() {
        return childData;
    }

    public void setChildData(Map<String, ArrayList<ChildTableRecord>> childData) {
        this.childData = childData;
    }
}
