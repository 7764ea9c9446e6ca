package oracle.iam.catalog.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import oracle.iam.catalog.api.OimCatalogOiaIntegration;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.OperationContext;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;

/**
 * Utility of the catalog services and its synchronization job.
 */
public class Utility {

    /**
     * Jobs are found by this task class name, so renaming that class leaves updateJobWithDate with
     * no job to update.
     */
    private static final String SYNCHRONIZATION_TASK_CLASS = "oracle.iam.catalog.scheduledTask.CatalogSynchronization";

    /**
     * Parameter name looked up and added on each job; it must match the job parameter exactly,
     * space and case included.
     */
    private static final String UPDATED_DATE = "Updated Date";

    /**
     * Stores the start of the synchronization run as the "Updated Date" of the catalog
     * synchronization jobs, so that their next incremental run harvests what changed since.
     */
    public static void updateJobWithDate(Date jobStartTime) throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        // A new formatter on each call, since SimpleDateFormat is not thread-safe. The text uses
        // the JVM default time zone and a 24-hour clock, so 2:05:09 pm is written as "14:05:09".
        String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(jobStartTime);
        for (ScheduledTask task : scheduler.lookupScheduledTaskbyClass(SYNCHRONIZATION_TASK_CLASS)) {
            JobDetails[] jobs = scheduler.getJobsOfSchedulerTask(task.getName());
            // A task with no jobs can come back as null; it is handled like an empty array.
            for (JobDetails job : jobs == null ? new JobDetails[0] : jobs) {
                JobParameter parameter = job.getParams().get(UPDATED_DATE);
                // A job without the parameter gets one of data type "String", so every job ends up
                // holding the date.
                if (parameter == null) {
                    parameter = new JobParameter();
                    parameter.setName(UPDATED_DATE);
                    parameter.setDataType("String");
                    // Added under the same key it was looked up by, so later runs find it and
                    // overwrite it instead of adding another.
                    job.getParams().put(UPDATED_DATE, parameter);
                }
                parameter.setValue(date);
                // Each job is saved on its own. If one update throws, the jobs saved before it
                // keep the new date and the rest keep the old one.
                scheduler.updateJob(job);
            }
        }
    }

    /** The key of the logged-in user, null when none is logged in. */
    public static String getLoggedInUser() {
        Object key = ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        // Whatever type the context holds, the key is returned as its String form.
        return key == null ? null : String.valueOf(key);
    }

    /** The login of the logged-in user. */
    public static String getLoggedUser() {
        return ContextManager.getOIMUser();
    }

    /** The logged-in user, found by login. */
    public static User getUserDetails() throws CatalogException {
        try {
            return Platform.getService(UserManager.class).getDetails(getLoggedUser(), null, true);
        } catch (Exception e) {
            // Every failure, checked or unchecked, is rethrown as CatalogException with the cause
            // kept.
            throw new CatalogException(e.getMessage(), e);
        }
    }

    /** Whether the logged-in user may take the action on the catalog. */
    public static boolean hasAccess(PolicyConstants.CatalogActions action) {
        // With nobody logged in, the check is still made, with a null user key.
        return Platform.getService(AuthorizationService.class)
                .hasAccess(getLoggedInUser(), PolicyConstants.Resources.CATALOG, action).isAllowed();
    }

    /**
     * Whether the logged-in user may see the entity (role, application instance or entitlement)
     * of a catalog item in the operation.
     */
    public static boolean hasAccess(OperationContext opContext, String entityKey, OIMType entityType) {
        // Any type other than Role or ApplicationInstance, null included, is checked against the
        // entitlement resource.
        PolicyConstants.Resources resource = entityType == OIMType.Role ? PolicyConstants.Resources.ROLE
                : entityType == OIMType.ApplicationInstance ? PolicyConstants.Resources.APPLICATION_INSTANCE
                        : PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT;
        return Platform.getService(AuthorizationService.class)
                .hasAccess(getLoggedInUser(), resource, entityKey, opContext).isAllowed();
    }

    /** The default risk level of the kind of catalog item, from the risk configuration. */
    public static int getDefualtRiskLevelFromOIAConfig(OIMType oimType) throws CatalogException {
        try {
            return Platform.getService(OimCatalogOiaIntegration.class).getRiskValue(oimType);
        } catch (Exception e) {
            throw new CatalogException(e.getMessage(), e);
        }
    }

    /** The values joined by the delimiter. */
    public static String getStringFromListSeparetdByDelimiter(List<String> values, String delimiter) {
        StringBuilder joined = new StringBuilder();
        for (String value : values) {
            // The delimiter is added before each value except when nothing has been built yet. So
            // an empty first value also suppresses it: ["", "a"] with "," gives "a". A null value
            // is written as "null", and an empty list gives "".
            joined.append(joined.length() == 0 ? "" : delimiter).append(value);
        }
        return joined.toString();
    }

    /** The keys joined by commas, for an IN condition. */
    public static String getInClauseListCommaSeparated(List<Long> keys) {
        StringBuilder joined = new StringBuilder();
        for (Long key : keys) {
            // Example: keys 3, 7 and 12 give "3,7,12"; an empty list gives "".
            joined.append(joined.length() == 0 ? "" : ",").append(key);
        }
        return joined.toString();
    }

    /** 1 is true, anything else false. */
    public static boolean getBooleanForInt(Integer value) {
        // Null counts as false, so 0, 2 and null all give false.
        return value != null && value.intValue() == 1;
    }
}
