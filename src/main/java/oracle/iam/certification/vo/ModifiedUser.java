/*
 * Holds two snapshots of a user's attribute values, the current one and the previous one, so a
 * receiver can compare them. Both start null and are only set through the setters.
 */
package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * ModifiedUser.
 */
public class ModifiedUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private UserAttributeValues currentValue;

    private UserAttributeValues previousValue;

    public UserAttributeValues getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(UserAttributeValues currentValue) {
        this.currentValue = currentValue;
    }

    public UserAttributeValues getPreviousValue() {
        return previousValue;
    }

    public void setPreviousValue(UserAttributeValues previousValue) {
        this.previousValue = previousValue;
    }
}
