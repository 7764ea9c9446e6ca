package oracle.iam.reconciliation.api;

import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The data of one event of a batch: the attribute values, the rows of each multi-valued attribute
 * (by the attribute's name), whether those rows are all of them, the change type (null: the
 * profile's) and the date the event is to be acted on (null: now).
 */
public class InputData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Map<String, Serializable> reconData;

    private Map<String, List<Map<String, Serializable>>> multiValueData;

    private boolean allMultiValueData;

    private ChangeType changeType;

    private Date actionDate;

    /**
     * Every value is kept as given, with no copy, so later changes to the caller's maps show
     * through here.
     */
    public InputData(Map<String, Serializable> reconData, Map<String, List<Map<String, Serializable>>> multiValueData,
                     boolean allMultiValueData, ChangeType changeType, Date actionDate) {
        this.reconData = reconData;
        this.multiValueData = multiValueData;
        this.allMultiValueData = allMultiValueData;
        this.changeType = changeType;
        this.actionDate = actionDate;
    }

    public Map<String, Serializable> getReconData() {
        return reconData;
    }

    public Map<String, List<Map<String, Serializable>>> getMultiValueData() {
        return multiValueData;
    }

    /**
     * Says whether the rows given for each attribute are all its rows, or only some of them.
     */
    public boolean hasAllMultiValueData() {
        return allMultiValueData;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public Date getActionDate() {
        return actionDate;
    }

    @Override
    public String toString() {
        // The action date and allMultiValueData are left out of this text.
        return "[reconData=" + reconData + ", multiValueData=" + multiValueData + ", changeType=" + changeType + "]";
    }
}
