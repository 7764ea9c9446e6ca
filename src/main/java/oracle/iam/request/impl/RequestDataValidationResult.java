/*
 * Value holder that gathers the outcome of request data validation: five attribute-name lists
 * grouped by category, plus a list of OIMError objects. Every getter creates an empty ArrayList on
 * first access and returns that live list. Callers therefore fill in results by adding to what a
 * getter returns rather than by building new lists.
 */
package oracle.iam.request.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.exception.OIMError;

public class RequestDataValidationResult {
    private List<String> requiredAttributes;
    private List<String> approverOnlyAttributes;
    private List<String> systemTypeAttributes;
    private List<String> nonBulkAttributes;
    private List<String> missingAttributes;
    private List<OIMError> errors;

    public List<String> getRequiredAttributes() {
        if (requiredAttributes == null)
            requiredAttributes = new ArrayList<String>();
        return requiredAttributes;
    }

    /**
     * Replaces the list outright; passing null is allowed, and the next getter call then swaps in
     * a fresh empty list.
     */
    public void setRequiredAttributes(List<String> requiredAttributes) {
        this.requiredAttributes = requiredAttributes;
    }

    public List<String> getApproverOnlyAttributes() {
        if (approverOnlyAttributes == null)
            approverOnlyAttributes = new ArrayList<String>();
        return approverOnlyAttributes;
    }

    public void setApproverOnlyAttributes(List<String> approverOnlyAttributes) {
        this.approverOnlyAttributes = approverOnlyAttributes;
    }

    public List<String> getSystemTypeAttributes() {
        if (systemTypeAttributes == null)
            systemTypeAttributes = new ArrayList<String>();
        return systemTypeAttributes;
    }

    public void setSystemTypeAttributes(List<String> systemTypeAttributes) {
        this.systemTypeAttributes = systemTypeAttributes;
    }

    public List<String> getNonBulkAttributes() {
        if (nonBulkAttributes == null)
            nonBulkAttributes = new ArrayList<String>();
        return nonBulkAttributes;
    }

    public void setNonBulkAttributes(List<String> nonBulkAttributes) {
        this.nonBulkAttributes = nonBulkAttributes;
    }

    public List<String> getMissingAttributes() {
        if (missingAttributes == null)
            missingAttributes = new ArrayList<String>();
        return missingAttributes;
    }

    public void setMissingAttributes(List<String> missingAttributes) {
        this.missingAttributes = missingAttributes;
    }

    public List<OIMError> getErrors() {
        if (errors == null)
            errors = new ArrayList<OIMError>();
        return errors;
    }

    /**
     * Uses the same lazy creation as getErrors, so errors can be added without a prior getter
     * call; there is no setter for this list.
     */
    public void addError(OIMError error) {
        if (errors == null)
            errors = new ArrayList<OIMError>();
        errors.add(error);
    }
}
