package oracle.iam.accesspolicy.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Value object: one record of a child form that an access policy element sets by default, the
 * attributes that share its record number; a record without a number yet is new.
 */
public class ChildRecord implements Serializable {

    private static final long serialVersionUID = 1L;

    private long recordNumber;

    private List<ChildAttribute> attributes;

    public ChildRecord(List<ChildAttribute> attributes) {
        this(0L, attributes);
    }

    public ChildRecord(long recordNumber, List<ChildAttribute> attributes) {
        this.recordNumber = recordNumber;
        // A null list is replaced by an empty one, and there is no setter, so getAttributes never
        // returns null.
        this.attributes = attributes == null ? new ArrayList<ChildAttribute>() : attributes;
    }

    public long getRecordNumber() {
        return recordNumber;
    }

    public List<ChildAttribute> getAttributes() {
        return attributes;
    }

    public boolean isNewRecord() {
        // Zero or negative counts as new; the one-argument constructor always gives 0.
        return recordNumber <= 0L;
    }
}
