package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * A duty of a user sent to a SoD check: an entitlement, role or account of one type, with its attributes and the data store it came from.
 */
public class Duty implements Serializable {

    private static final long serialVersionUID = 1L;

    private DutyType dutyType;
    /**
     * The array is kept by reference, not copied.
     */
    private Attribute[] attributes;
    /**
     * Stays 0 until it is set.
     */
    private long sourceDatastoreContextRegID;
    /**
     * The boolean behind isSet and setSet. It starts false.
     */
    private boolean set;
    /**
     * Untyped elements. The caller must know what each one holds.
     */
    private Object[] dutyObjects;

    public DutyType getDutyType() {
        return dutyType;
    }

    public void setDutyType(DutyType dutyType) {
        this.dutyType = dutyType;
    }

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public long getSourceDatastoreContextRegID() {
        return sourceDatastoreContextRegID;
    }

    public void setSourceDatastoreContextRegID(long sourceDatastoreContextRegID) {
        this.sourceDatastoreContextRegID = sourceDatastoreContextRegID;
    }

    public boolean isSet() {
        return set;
    }

    public void setSet(boolean set) {
        this.set = set;
    }

    public Object[] getDutyObjects() {
        return dutyObjects;
    }

    public void setDutyObjects(Object[] dutyObjects) {
        this.dutyObjects = dutyObjects;
    }
}
