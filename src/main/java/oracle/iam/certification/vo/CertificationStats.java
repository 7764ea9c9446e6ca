package oracle.iam.certification.vo;

import java.io.Serializable;

/**
 * Progress of a certification, or of one reviewer's task in it: the share of its items that have
 * a decision. The subclasses hold the counts of each kind of certification.
 */
public class CertificationStats implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long certId;

    private String taskUid;

    private Double percentComplete;

    public CertificationStats() {
    }

    /**
     * percentComplete stays null until set; neither constructor computes it.
     */
    public CertificationStats(Long certId, String taskUid) {
        this.certId = certId;
        this.taskUid = taskUid;
    }

    /**
     * The percentage of the items that are complete; a certification with no items is complete.
     */
    protected static Double percent(long[] totals, long[] completes) {
        // completes must be at least as long as totals, or indexing throws; extra entries are
        // ignored. Totals {10, 5} and completes {4, 1} give 5 * 100.0 / 15 = 33.33.
        long total = 0;
        long complete = 0;
        for (int i = 0; i < totals.length; i++) {
            total += totals[i];
            complete += completes[i];
        }
        return total == 0 ? 100.0 : complete * 100.0 / total;
    }

    /**
     * A null count is summed as 0.
     */
    protected static long value(Number n) {
        return n == null ? 0 : n.longValue();
    }

    public Long getCertId() {
        return certId;
    }

    public void setCertId(Long certId) {
        this.certId = certId;
    }

    public String getTaskUid() {
        return taskUid;
    }

    public void setTaskUid(String taskUid) {
        this.taskUid = taskUid;
    }

    public Double getPercentComplete() {
        return percentComplete;
    }

    public void setPercentComplete(Double percentComplete) {
        this.percentComplete = percentComplete;
    }
}
