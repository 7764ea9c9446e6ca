/*
 * Groups a form's key, name and type with its list of FormField entries, as serializable state
 * filled in through setters.
 */
package oracle.iam.provisioning.vo;

import java.io.Serializable;
import java.util.List;

/**
 * A process form of an application instance: its key, name and fields.
 */
public class FormInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * A primitive long, so it reads 0 rather than null until it is set.
     */
    private long formKey;
    private String name;
    private String formType;
    /**
     * Stored and returned as the same list, not a copy; null until set.
     */
    private List<FormField> formFields;

    public long getFormKey() {
        return formKey;
    }

    public void setFormKey(long formKey) {
        this.formKey = formKey;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFormType() {
        return formType;
    }

    public void setFormType(String formType) {
        this.formType = formType;
    }

    public List<FormField> getFormFields() {
        return formFields;
    }

    public void setFormFields(List<FormField> formFields) {
        this.formFields = formFields;
    }
}
