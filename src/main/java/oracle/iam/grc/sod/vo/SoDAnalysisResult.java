/*
 * Plain serializable bean: each field is written and read through its setter and getter with no
 * checks, so nothing ties the fields together. For example, complete can be true while
 * percentageComplete stays 0 unless both are set.
 */
package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The result of a SoD analysis: whether it is complete, how far it went, whether it found a conflict and the violations it found.
 */
public class SoDAnalysisResult implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean complete;
    /**
     * No range check is made on this value, and it is 0 until set.
     */
    private float percentageComplete;
    private boolean conflict;
    /**
     * Null until set, and both null and an empty array can be stored.
     */
    private Violation[] violationList;
    private String message;
    private String inputType;
    /**
     * Nothing in this class links this value to the reference id of an AsynchAnalysisReference.
     */
    private String referenceId;

    public boolean isComplete() {
        return complete;
    }

    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public float getPercentageComplete() {
        return percentageComplete;
    }

    public void setPercentageComplete(float percentageComplete) {
        this.percentageComplete = percentageComplete;
    }

    public boolean isConflict() {
        return conflict;
    }

    public void setConflict(boolean conflict) {
        this.conflict = conflict;
    }

    public Violation[] getViolationList() {
        return violationList;
    }

    /**
     * Stores the caller's array itself, not a copy.
     */
    public void setViolationList(Violation[] violationList) {
        this.violationList = violationList;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getInputType() {
        return inputType;
    }

    public void setInputType(String inputType) {
        this.inputType = inputType;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }
}
