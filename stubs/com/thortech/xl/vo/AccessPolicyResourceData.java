// Stand-in for com.thortech.xl.vo.AccessPolicyResourceData, from the legacy operations API (no registry serves it).
package com.thortech.xl.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** The data that an access policy sets for one resource object: its form data and child table rows. */
public class AccessPolicyResourceData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final long objectKey;

    private final HashMap<String, String> formData;

    private final Map<String, String> childTables;

    private final Map<String, PolicyChildTableRecord[]> childTableRecords;

    public AccessPolicyResourceData(long objectKey, HashMap<String, String> formData, Map<String, String> childTables,
                                    Map<String, PolicyChildTableRecord[]> childTableRecords) {
        this.objectKey = objectKey;
        this.formData = formData;
        this.childTables = childTables;
        this.childTableRecords = childTableRecords;
    }

    public long getObjectKey() {
        return objectKey;
    }

    public HashMap<String, String> getFormData() {
        return formData;
    }

    /** The child forms, form key to form name. */
    public Map<String, String> getChildTables() {
        return childTables;
    }

    public PolicyChildTableRecord[] getChildTableRecords(String formKey) {
        return childTableRecords.get(formKey);
    }
}
