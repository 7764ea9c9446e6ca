package oracle.iam.reconciliation.dao.event;

import java.io.Serializable;
import java.util.Date;

/**
 * An action taken on a reconciliation event (a row of RECON_HISTORY): what was done, the status
 * the event had after it, its note, who did it (user key) and when.
 */
public class ReconHistory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * All fields are final with no setters, so an entry is fixed once built; the event and date
     * passed in are kept as given, not copied.
     */
    private final Long rhKey;

    private final ReconEvent reconEvent;

    private final String rhStatus;

    private final String rhActionPerformed;

    private final String rhNote;

    private final Long rhModifier;

    private final Date rhModify;

    /**
     * No argument is checked; any may be null.
     */
    public ReconHistory(Long rhKey, ReconEvent reconEvent, String rhStatus, String rhActionPerformed, String rhNote,
                        Long rhModifier, Date rhModify) {
        this.rhKey = rhKey;
        this.reconEvent = reconEvent;
        this.rhStatus = rhStatus;
        this.rhActionPerformed = rhActionPerformed;
        this.rhNote = rhNote;
        this.rhModifier = rhModifier;
        this.rhModify = rhModify;
    }

    public Long getRhKey() {
        return rhKey;
    }

    public ReconEvent getReconEvent() {
        return reconEvent;
    }

    public String getRhStatus() {
        return rhStatus;
    }

    public String getRhActionPerformed() {
        return rhActionPerformed;
    }

    public String getRhNote() {
        return rhNote;
    }

    public Long getRhModifier() {
        return rhModifier;
    }

    public Date getRhModify() {
        return rhModify;
    }
}
