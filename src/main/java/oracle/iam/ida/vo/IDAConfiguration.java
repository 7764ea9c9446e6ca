/*
 * Mutable settings bean that JAXB binds through its public getter and setter pairs under
 * @XmlRootElement, and that Java serialization can also carry. Every field except the
 * risk-accepted limit starts at its type default. An unset configuration therefore leaves
 * self-remediation not prevented, has no alternate remediator or composite name, and has zero
 * retention, threads and batch size.
 */
package oracle.iam.ida.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The settings of identity audit, kept by the configuration manager: who remediates, how long
 * accepted risks and scan run details are kept, and how scans are split over threads and batches.
 */
@XmlRootElement
public class IDAConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private boolean preventSelfRemediation;
    /**
     * May be null; the setter accepts any string without checking that it names a user.
     */
    private String alternateRemediatorUserLogin;
    private String compositeNameForViolationAssignment;
    /** A day, the least that the configuration manager saves (a guess), so that the default configuration saves. */
    private int riskAcceptedExpirationLimitInDays = 1;
    /**
     * Unlike riskAcceptedExpirationLimitInDays, nothing here fixes the unit, and the value is zero
     * when unset.
     */
    private int scanRunDetailsRetentionPeriod;
    /**
     * Zero when unset, and nothing in this class bounds this value or the batch size below. Code
     * that splits work by them must guard against zero or negatives, as IDAWorkflowServiceImpl
     * does with Math.max(1, ...).
     */
    private int numberOfThreadsPerScan;
    private int userBatchSizeForScan;

    public boolean isPreventSelfRemediation() {
        return preventSelfRemediation;
    }

    public void setPreventSelfRemediation(boolean preventSelfRemediation) {
        this.preventSelfRemediation = preventSelfRemediation;
    }

    public String getAlternateRemediatorUserLogin() {
        return alternateRemediatorUserLogin;
    }

    public void setAlternateRemediatorUserLogin(String alternateRemediatorUserLogin) {
        this.alternateRemediatorUserLogin = alternateRemediatorUserLogin;
    }

    public String getCompositeNameForViolationAssignment() {
        return compositeNameForViolationAssignment;
    }

    public void setCompositeNameForViolationAssignment(String compositeNameForViolationAssignment) {
        this.compositeNameForViolationAssignment = compositeNameForViolationAssignment;
    }

    public int getRiskAcceptedExpirationLimitInDays() {
        return riskAcceptedExpirationLimitInDays;
    }

    public void setRiskAcceptedExpirationLimitInDays(int riskAcceptedExpirationLimitInDays) {
        this.riskAcceptedExpirationLimitInDays = riskAcceptedExpirationLimitInDays;
    }

    public int getScanRunDetailsRetentionPeriod() {
        return scanRunDetailsRetentionPeriod;
    }

    public void setScanRunDetailsRetentionPeriod(int scanRunDetailsRetentionPeriod) {
        this.scanRunDetailsRetentionPeriod = scanRunDetailsRetentionPeriod;
    }

    public int getNumberOfThreadsPerScan() {
        return numberOfThreadsPerScan;
    }

    public void setNumberOfThreadsPerScan(int numberOfThreadsPerScan) {
        this.numberOfThreadsPerScan = numberOfThreadsPerScan;
    }

    public int getUserBatchSizeForScan() {
        return userBatchSizeForScan;
    }

    public void setUserBatchSizeForScan(int userBatchSizeForScan) {
        this.userBatchSizeForScan = userBatchSizeForScan;
    }
}
