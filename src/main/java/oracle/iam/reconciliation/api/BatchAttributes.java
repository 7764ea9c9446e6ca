package oracle.iam.reconciliation.api;

import java.io.Serializable;

/**
 * How the events of a bulk call are made: the profile they reconcile under, the format of their
 * dates, whether events that repeat an earlier one are ignored, and whether the batches are
 * processed before the call returns.
 */
public class BatchAttributes implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only processInSync has a setter. The other three fields are fixed once the object is built.
     */
    private String profileName;

    private String dateFormat;

    private boolean ignoreDuplicate;

    /**
     * processInSync is not a constructor argument, so it stays false until setProcessInSync(true)
     * is called.
     */
    private boolean processInSync;

    public BatchAttributes(String profileName, String dateFormat) {
        // The two-argument form leaves ignoreDuplicate false.
        this(profileName, dateFormat, false);
    }

    public BatchAttributes(String profileName, String dateFormat, boolean ignoreDuplicate) {
        this.profileName = profileName;
        this.dateFormat = dateFormat;
        this.ignoreDuplicate = ignoreDuplicate;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public boolean isIgnoreDuplicate() {
        return ignoreDuplicate;
    }

    public boolean isProcessInSync() {
        return processInSync;
    }

    public void setProcessInSync(boolean processInSync) {
        this.processInSync = processInSync;
    }

    @Override
    public String toString() {
        return "[profileName=" + profileName + ", dateFormat=" + dateFormat + ", ignoreDuplicate=" + ignoreDuplicate
            + ", processInSync=" + processInSync + "]";
    }
}
