package oracle.iam.catalog.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;

/**
 * Utility of the catalog services and its synchronization job.
 */
public class Utility {

    private static final String SYNCHRONIZATION_TASK_CLASS = "oracle.iam.catalog.scheduledTask.CatalogSynchronization";

    private static final String UPDATED_DATE = "Updated Date";

    /**
     * Stores the start of the synchronization run as the "Updated Date" of the catalog
     * synchronization jobs, so that their next incremental run harvests what changed since.
     */
    public static void updateJobWithDate(Date jobStartTime) throws Exception {
        SchedulerService scheduler = Platform.getService(SchedulerService.class);
        String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(jobStartTime);
        for (ScheduledTask task : scheduler.lookupScheduledTaskbyClass(SYNCHRONIZATION_TASK_CLASS)) {
            for (JobDetails job : scheduler.getJobsOfSchedulerTask(task.getName())) {
                JobParameter parameter = job.getParams().get(UPDATED_DATE);
                if (parameter == null) {
                    parameter = new JobParameter();
                    parameter.setName(UPDATED_DATE);
                    parameter.setDataType("String");
                    job.getParams().put(UPDATED_DATE, parameter);
                }
                parameter.setValue(date);
                scheduler.updateJob(job);
            }
        }
    }
}
