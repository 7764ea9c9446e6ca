package oracle.iam.reconciliation.api;

import java.io.Serializable;
import java.util.Date;

/**
 * How a reconciliation event is to be made: whether its data is complete (finished) when it is
 * made, the format of its dates, its change type, and the date it is to be acted on (null: now).
 */
public class EventAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * An event is finished unless told otherwise, and the no-argument constructor keeps that
     * default.
     */
    private boolean eventFinished = true;

    private String dateFormat;

    private ChangeType changeType;

    private Date actionDate;

    public EventAttributes() {
    }

    /**
     * Nothing is checked or copied: the Date given stays shared with the caller, and a null
     * changeType is kept as null.
     */
    public EventAttributes(boolean eventFinished, String dateFormat, ChangeType changeType, Date actionDate) {
        this.eventFinished = eventFinished;
        this.dateFormat = dateFormat;
        this.changeType = changeType;
        this.actionDate = actionDate;
    }

    public boolean isEventFinished() {
        return eventFinished;
    }

    public void setEventFinished(boolean eventFinished) {
        this.eventFinished = eventFinished;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public void setDateFormat(String dateFormat) {
        this.dateFormat = dateFormat;
    }

    public ChangeType getChangeType() {
        return changeType;
    }

    public void setChangeType(ChangeType changeType) {
        this.changeType = changeType;
    }

    public Date getActionDate() {
        return actionDate;
    }

    public void setActionDate(Date actionDate) {
        this.actionDate = actionDate;
    }

    @Override
    public String toString() {
        // Lists every field, so a null dateFormat, changeType or actionDate shows as "null".
        return "[eventFinished=" + eventFinished + ", dateFormat=" + dateFormat + ", changeType=" + changeType
            + ", actionDate=" + actionDate + "]";
    }
}
