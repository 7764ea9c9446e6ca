package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The definition of an attribute that a service component takes: whether it belongs to the user or to a duty, the identity-store attributes it comes from and the component that validates it.
 */
public class AttributeDefInSComp implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Nothing here ties this name to the dutyType flag.
     */
    private String dutytypename;
    /**
     * The dutyType and userType flags are independent. Both start false, and nothing here stops
     * both being set or neither.
     */
    private boolean dutyType;
    private boolean userType;
    /**
     * The array is kept by reference, not copied.
     */
    private Attribute[] sourceIdMAttributes;
    private String validationSCompName;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDutytypename() {
        return dutytypename;
    }

    public void setDutytypename(String dutytypename) {
        this.dutytypename = dutytypename;
    }

    public boolean isDutyType() {
        return dutyType;
    }

    public void setDutyType(boolean dutyType) {
        this.dutyType = dutyType;
    }

    public boolean isUserType() {
        return userType;
    }

    public void setUserType(boolean userType) {
        this.userType = userType;
    }

    public Attribute[] getSourceIdMAttributes() {
        return sourceIdMAttributes;
    }

    public void setSourceIdMAttributes(Attribute[] sourceIdMAttributes) {
        this.sourceIdMAttributes = sourceIdMAttributes;
    }

    public String getValidationSCompName() {
        return validationSCompName;
    }

    public void setValidationSCompName(String validationSCompName) {
        this.validationSCompName = validationSCompName;
    }
}
