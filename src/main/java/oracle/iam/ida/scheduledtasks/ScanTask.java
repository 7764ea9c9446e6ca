package oracle.iam.ida.scheduledtasks;

import java.util.HashMap;
import java.util.Set;

import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.ida.internal.impl.ScanRunConstants;
import oracle.iam.ida.internal.impl.ScanRunHelper;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.request.vo.RequestData;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * The scheduled task that runs an identity audit scan: the scan definition of the job's
 * parameter, or the one the task was handed in memory for a preview scan, with the users (or
 * roles) and policies it selects, in batches over concurrent threads. A preventive scan also
 * carries the request or the role and the access policies it would change.
 */
public class ScanTask extends TaskSupport {

    private static final int DEFAULT_BATCH_SIZE = 20;

    private static final int DEFAULT_THREADS = 4;

    private ScanDefinition scanDefn;

    private RequestData requestData;

    private Role role;

    private Set<String> addAccessPolicyIds;

    private Set<String> removeAccessPolicyIds;

    /**
     * Stays DETECTIVE unless the job's "Scan Run Type" attribute names another constant.
     */
    private ScanRunConstants.ScanRunType scanRunType = ScanRunConstants.ScanRunType.DETECTIVE;

    @Override
    public void execute(HashMap attributes) throws Exception {
        Object type = attributes.get("Scan Run Type");
        if (type != null) {
            // valueOf needs the exact constant name; any other text throws
            // IllegalArgumentException and no run is created.
            scanRunType = ScanRunConstants.ScanRunType.valueOf(type.toString());
        }
        String creator = (String) attributes.get("Identity Audit Scan Creator");
        // This task reads "User Batch Size", not the "Batch Size" key that the maintenance and
        // cleanup tasks read.
        int batchSize = intValue(attributes.get("User Batch Size"), DEFAULT_BATCH_SIZE);
        int threads = intValue(attributes.get("Number of Concurrent Threads"), DEFAULT_THREADS);
        // A definition handed in through setScanDefn takes precedence over the definition name in
        // the job attributes.
        if (scanDefn != null) {
            ScanRunHelper.createAndRun(scanDefn, creator, batchSize, threads, this);
        } else {
            ScanRunHelper.createAndRun((String) attributes.get("Identity Audit Scan Definition Name"), creator,
                batchSize, threads, this);
        }
    }

    /**
     * Null gives the default. Otherwise the value's text is parsed as a decimal int, so "abc" or
     * "2.5" throws NumberFormatException. The maintenance and cleanup tasks use it too.
     */
    static int intValue(Object value, int defaultValue) {
        return value == null ? defaultValue : Integer.parseInt(value.toString());
    }

    @Override
    public HashMap getAttributes() {
        return null;
    }

    @Override
    public void setAttributes() {
    }

    public void setScanDefn(ScanDefinition scanDefn) {
        this.scanDefn = scanDefn;
    }

    public ScanRunConstants.ScanRunType getScanRunType() {
        return scanRunType;
    }

    public RequestData getRequestData() {
        return requestData;
    }

    public void setRequestData(RequestData requestData) {
        this.requestData = requestData;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Set<String> getAddAccessPolicyIds() {
        return addAccessPolicyIds;
    }

    public void setAddAccessPolicyIds(Set<String> addAccessPolicyIds) {
        this.addAccessPolicyIds = addAccessPolicyIds;
    }

    public Set<String> getRemoveAccessPolicyIds() {
        return removeAccessPolicyIds;
    }

    public void setRemoveAccessPolicyIds(Set<String> removeAccessPolicyIds) {
        this.removeAccessPolicyIds = removeAccessPolicyIds;
    }
}
