/*
 * Collects error messages as template generation proceeds; the constructor starts an empty list,
 * so addError works at once.
 */
package oracle.iam.application.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors met while an application template was generated.
 */
public class TemplateGenerationError implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<String> errors;

    public TemplateGenerationError() {
        this.errors = new ArrayList<String>();
    }

    public List<String> getErrors() {
        return errors;
    }

    /**
     * addError appends to whatever list is stored here, so the list given must be non-null and
     * modifiable.
     */
    public void setErrors(List<String> errors) {
        this.errors = errors;
    }

    public void addError(String error) {
        errors.add(error);
    }
}
