/*
 * Holds the outcome of one resource object's reconciliation upgrade: five names, a success flag
 * and the failure. ReconUpgradeReport turns each object into one tab-separated line. All fields
 * start null or false, so an object reads as failed until setSuccessful(true) is called.
 */
package oracle.iam.oimupgrade.standalone.feature.recon;

/**
 * What the upgrade did for the reconciliation of one resource object: its profile, resource type,
 * staging table and the outcome.
 */
public class ReconReportVO {

    private String objectName;

    private String profileName;

    private String resourceType;

    private String stagingTableName;

    private String stagingEntityDefName;

    /**
     * Starts false, and ReconUpgradeReport prints "failed: " plus the failure for any object that
     * is not successful, so an object never marked prints "failed: null".
     */
    private boolean successful;

    private Exception failure;

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }

    public String getStagingTableName() {
        return stagingTableName;
    }

    public void setStagingTableName(String stagingTableName) {
        this.stagingTableName = stagingTableName;
    }

    public String getStagingEntityDefName() {
        return stagingEntityDefName;
    }

    public void setStagingEntityDefName(String stagingEntityDefName) {
        this.stagingEntityDefName = stagingEntityDefName;
    }

    public boolean isSuccessful() {
        return successful;
    }

    /**
     * Calling this with true after setFailure marks the object upgraded again, and the stored
     * failure is then left out of the report line.
     */
    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public Exception getFailure() {
        return failure;
    }

    /** The failure of the object's upgrade; the object no longer counts as upgraded. */
    public void setFailure(Exception failure) {
        this.failure = failure;
        this.successful = false;
    }
}
