package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value object: the default data of an access policy element: the account form's attribute
 * values, and the records of its child forms.
 */
public class DefaultData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Record> data = new ArrayList<Record>();

    private List<ChildRecord> childData = new ArrayList<ChildRecord>();

    public List<Record> getData() {
        return data;
    }

    public void setData(List<Record> data) {
        this.data = data;
    }

    public void addData(Record record) {
        // setData may have left the list null, so it is created on the first add.
        if (data == null) {
            data = new ArrayList<Record>();
        }
        data.add(record);
    }

    public List<ChildRecord> getChildData() {
        return childData;
    }

    public void setChildData(List<ChildRecord> childData) {
        this.childData = childData;
    }

    /** The attributes of all child records, record by record. */
    public List<ChildAttribute> getChildAttributes() {
        // A new list on each call; adding to it or removing from it leaves the records unchanged.
        List<ChildAttribute> attributes = new ArrayList<ChildAttribute>();
        // setChildData(null) is allowed and yields an empty list here.
        if (childData != null) {
            for (ChildRecord record : childData) {
                attributes.addAll(record.getAttributes());
            }
        }
        return attributes;
    }
}
