package oracle.iam.configservice.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * A row of the SDP table: a named property of a user-defined field (SDC), such as whether it is required.
 */
public class Sdp implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the whole Sdc row rather than its key, so the field's data is serialized along with
     * the property.
     */
    private Sdc sdc;

    private String propName;

    /**
     * The value is text whatever the property; callers parse it as the property needs.
     */
    private String propValue;

    private Date createdOn;

    private String createdBy;

    private Date updatedOn;

    private String updatedBy;

    public Sdc getSdc() {
        return sdc;
    }

    public void setSdc(Sdc sdc) {
        this.sdc = sdc;
    }

    public String getPropName() {
        return propName;
    }

    public void setPropName(String propName) {
        this.propName = propName;
    }

    public String getPropValue() {
        return propValue;
    }

    public void setPropValue(String propValue) {
        this.propValue = propValue;
    }

    /**
     * Dates are handed over by reference, not copied.
     */
    public Date getCreatedOn() {
        return createdOn;
    }

    public void setCreatedOn(Date createdOn) {
        this.createdOn = createdOn;
    }

    public String getCreatedBy() {
        return createdBy;
    }

    public void setCreatedBy(String createdBy) {
        this.createdBy = createdBy;
    }

    public Date getUpdatedOn() {
        return updatedOn;
    }

    public void setUpdatedOn(Date updatedOn) {
        this.updatedOn = updatedOn;
    }

    public String getUpdatedBy() {
        return updatedBy;
    }

    public void setUpdatedBy(String updatedBy) {
        this.updatedBy = updatedBy;
    }
}
