/*
 * Collects the errors of one migration run: entity errors are appended to a list that starts
 * empty, and one general error text is set on its own.
 */
package oracle.iam.OIMMigration.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The errors that a migration run met: one per entity that failed, and a general one.
 */
public class ErrorObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<EntityErrorDetails> errorList = new ArrayList<EntityErrorDetails>();
    private String genericError;

    /**
     * Returns the live list, so entries added through it or through addErrorDetails show in both;
     * after setErrorList(null), addErrorDetails throws NullPointerException.
     */
    public List<EntityErrorDetails> getErrorList() {
        return errorList;
    }

    public void setErrorList(List<EntityErrorDetails> errorList) {
        this.errorList = errorList;
    }

    public void addErrorDetails(EntityErrorDetails details) {
        errorList.add(details);
    }

    public String getGenericError() {
        return genericError;
    }

    public void setGenericError(String genericError) {
        this.genericError = genericError;
    }
}
