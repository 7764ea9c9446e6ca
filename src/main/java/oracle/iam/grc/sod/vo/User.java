package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The user a SoD check is for: the user's attributes and duties.
 */
public class User implements Serializable {

    private static final long serialVersionUID = 1L;

    private Attribute[] attributes;
    private Duty[] dutyList;

    public Attribute[] getAttributes() {
        return attributes;
    }

    public void setAttributes(Attribute[] attributes) {
        this.attributes = attributes;
    }

    public Duty[] getDutyList() {
        return dutyList;
    }

    public void setDutyList(Duty[] dutyList) {
        this.dutyList = dutyList;
    }
}
