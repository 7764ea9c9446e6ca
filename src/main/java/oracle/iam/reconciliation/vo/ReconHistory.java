/*
 * Records one action on an event. The event key and the action are fixed by the constructor, while
 * the history key, modifier, note, status and time are filled in later through setters and stay
 * null until set.
 */
package oracle.iam.reconciliation.vo;

import java.io.Serializable;
import java.util.Date;

/**
 * An action taken on a reconciliation event: what was done, the status it gave, its note, who did
 * it and when.
 */
public class ReconHistory implements Serializable {

    /**
     * Fixed so that a serialized copy stays readable after a recompile that keeps the fields
     * compatible.
     */
    private static final long serialVersionUID = 1L;

    private final Long reKey;

    private final String rhActionPerformed;

    private Long rhKey;

    private Long rhModifier;

    /**
     * Nothing here keeps this User's key equal to rhModifier; each setter changes only its own
     * field.
     */
    private User rhModifierUser;

    private String rhNote;

    private String rhStatus;

    private Date rhModify;

    public ReconHistory(Long reKey, String rhActionPerformed) {
        this.reKey = reKey;
        this.rhActionPerformed = rhActionPerformed;
    }

    public Long getReKey() {
        return reKey;
    }

    public String getRhActionPerformed() {
        return rhActionPerformed;
    }

    public Long getRhKey() {
        return rhKey;
    }

    public void setRhKey(Long rhKey) {
        this.rhKey = rhKey;
    }

    public Long getRhModifier() {
        return rhModifier;
    }

    public void setRhModifier(Long rhModifier) {
        this.rhModifier = rhModifier;
    }

    public void setRhModifierUser(User rhModifierUser) {
        this.rhModifierUser = rhModifierUser;
    }

    public String getRhNote() {
        return rhNote;
    }

    public void setRhNote(String rhNote) {
        this.rhNote = rhNote;
    }

    public String getRhStatus() {
        return rhStatus;
    }

    public void setRhStatus(String rhStatus) {
        this.rhStatus = rhStatus;
    }

    public Date getRhModify() {
        return rhModify;
    }

    public void setRhModify(Date rhModify) {
        this.rhModify = rhModify;
    }
}
