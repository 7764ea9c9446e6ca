package oracle.iam.scheduler.scheduledtasks;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sql.DataSource;

import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.LastModifyDateNotSetException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Scheduled task that archives or purges job history up to a date, then moves that date forward
 * for the next run.
 */
public class JobHistoryArchival extends TaskSupport {
    private final static String UI_FORMAT = "MMM dd, yyyy";
    private final static String SERVER_FORMAT = "ddMMyyyy";
    private final static String ARCHIVAL_DATE = "Archival Date";
    private final static String OPERATION_TYPE = "Operation Type";
    private final static String BATCH_SIZE = "Batch Size";
    private final static String JOB_HISTORY_ARCHIVAL = "Job History Archival";

    private static final Logger LOGGER =
            SuperLogger.getLogger();

    public HashMap getAttributes() {
        return null;
    }

    public void setAttributes() {
    }

    /**
     * The execute method below performs the job history archival function.
     * The user specifies time till which history needs to be purged (Archival date).
     * Also, the user specifies whether the data is to be purged or just archived.
     */
    public void execute(HashMap attributes) throws Exception {
        final String METHOD_NAME = "execute";
        LOGGER.entering(getClass().getName(), METHOD_NAME,
                        new Object[] { attributes });

        String storedProcedure = "oim_sp_job_history_archive(?,?,?,?)";
        Connection connection = null;
        CallableStatement cs = null;
        Calendar calArch = null;
        try {

            //Stop if the job has been asked to stop.
            if (isStop()) {
                return;
            }

            // A batch size that is not a Long throws ClassCastException here.
            String archiveDate = (String)attributes.get(ARCHIVAL_DATE);
            String operationType = (String)attributes.get(OPERATION_TYPE);
            Long batchSize = (Long)attributes.get(BATCH_SIZE);

            SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT);
            SimpleDateFormat uiDateFormat = new SimpleDateFormat(UI_FORMAT);

            //Before starting DB calls validate the parameters.
            //Archival date can be given in UI date format or in ddMMyyyy format
            if (archiveDate == null || archiveDate.isEmpty()) {
                // A missing date defaults to yesterday in ddMMyyyy form.
                calArch = Calendar.getInstance();
                calArch.add(Calendar.DAY_OF_MONTH, -1);
                archiveDate = sdf.format(calArch.getTime());
            }

            Date archiveD = null;
            try {
                // The UI form ("MMM dd, yyyy") is tried first; a match is converted to ddMMyyyy,
                // the form the procedure receives.
                archiveD = uiDateFormat.parse(archiveDate);
                archiveDate = sdf.format(archiveD);
            } catch (ParseException e) {
                try {
                    // Checking the length first rejects text that lenient parsing would accept,
                    // e.g. "1012024".
                    if (archiveDate.length() != SERVER_FORMAT.length()) {
                        LOGGER.log(Level.SEVERE, "IAM-1020063");
                        throw new Exception("Incorrect format of Archival" +
                                            " Date parameter. Archival Date is " +
                                            "expected in ddMMyyyy or UI Date " +
                                            "format.");
                    }

                    archiveD = sdf.parse(archiveDate);
                } catch (ParseException pe) {
                    Object[] params = new Object[] { pe.getMessage(), pe };
                    LOGGER.log(Level.SEVERE, "IAM-1020062", params);
                    throw(pe);
                }
            }
            DataSource ds = Platform.getOperationalDS();
            connection = ds.getConnection();

            // Prepare a call to the native procedure.
            cs =
 connection.prepareCall("{call " + storedProcedure + "}");
            // Parameters go by position: 1 date, 2 archive flag, 3 count out, 4 batch size.
            cs.setString(1, archiveDate);

            //If operation type is Purge then pass archive flag with 0 else pass with 1
            if ("Purge".equalsIgnoreCase(operationType))
                cs.setString(2, "0");
            else
                cs.setString(2, "1");

            //If batch size is not provided it is set to 1000
            if (batchSize != null)
                cs.setLong(4, batchSize);
            else
                cs.setLong(4, new Long(1000));

            //Register the out parameter
            cs.registerOutParameter(3, Types.NUMERIC);

            cs.execute();

            // Read only after execute; parameter 3 holds the number of rows handled.
            Long recordsArchived = cs.getLong(3);
            LOGGER.log(Level.INFO, "Number of Records Archived = ",
                       recordsArchived);

            // Runs only after a successful procedure call, so the date never moves forward when
            // archival fails.
            try {
                //Update archival date to next date
                updateNewArchivalDate(attributes);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "IAM-1020087");
                throw new Exception("Job History Purged suuccessfully. " +
                                    "However, Error occured while updating " +
                                    "Next date for Job History Archival.", e);
            }

        } catch (SQLException e) {
            LOGGER.log(Level.SEVERE, "IAM-1020060",
                       new Object[] { storedProcedure, e.getMessage(), e });
            throw(e);
        } finally {
            // Statement closes before its connection; a close failure is rethrown, and a failure
            // here skips closing the connection.
            if (null != cs)
                try {
                    cs.close();
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "IAM-1020060",
                               new Object[] { storedProcedure, e.getMessage(),
                                              e });
                    throw e;
                }
            if (null != connection)
                try {
                    connection.close();
                } catch (SQLException e) {
                    LOGGER.log(Level.SEVERE, "IAM-1020060",
                               new Object[] { storedProcedure, e.getMessage(),
                                              e });
                    throw e;
                }
        }
    }

    
    /**
     * This method updates Archival date for the next run. Essentially next run date of the job.
     * @param attributes
     */
    private void updateNewArchivalDate(HashMap attributes) throws
        ParseException, SchedulerException,
        IncorrectScheduleTaskDefinationException,
        RequiredParameterNotSetException,
        ParameterValueTypeNotSupportedException, LastModifyDateNotSetException,
        SchedulerAccessDeniedException {


        SimpleDateFormat sdf = new SimpleDateFormat(SERVER_FORMAT);
        String archiveDate = (String)attributes.get(ARCHIVAL_DATE);
        // Recomputes the date the same way execute did, since the attribute map still holds the
        // value as supplied.
        if (archiveDate == null || archiveDate.isEmpty()) {
            Calendar calArch = Calendar.getInstance();
            calArch.add(Calendar.DAY_OF_MONTH, -1);
            archiveDate = sdf.format(calArch.getTime());
        }
        //A date in UI format is converted to ddMMyyyy first
        try {
            archiveDate = sdf.format(new SimpleDateFormat(UI_FORMAT).parse(archiveDate));
        } catch (ParseException e) {
            //Already in ddMMyyyy format
        }

        Calendar calArch = Calendar.getInstance();
        calArch.setTime(sdf.parse(archiveDate));
        // The next run starts one day after the date just archived, e.g. 10012024 becomes
        // 11012024.
        calArch.add(Calendar.DAY_OF_MONTH, 1);

        Date jobEndTime = new Date(System.currentTimeMillis());
        Calendar calCur = Calendar.getInstance();
        calCur.setTime(jobEndTime);


        /* If Archival Date is after current system date
                 * then give preference to current system date for evaluating the new Archival date
                 */
        String jobNextStartDate = null;
        // Keeps the stored date from running ahead of today.
        if (calArch.getTime().after(calCur.getTime()))
            jobNextStartDate = sdf.format(calCur.getTime());
        else
            jobNextStartDate = sdf.format(calArch.getTime());

        //Now set the job Archival Date for next run to nextDate derived above
        SchedulerService schedulerService =
            Platform.getService(SchedulerService.class);

        //Get the parameters
        JobDetails jobDetail =
            schedulerService.getJobDetail(JOB_HISTORY_ARCHIVAL);
        Map<String, JobParameter> jobParams = jobDetail.getParams();
        ScheduledTask t = schedulerService.lookupScheduledTask(JOB_HISTORY_ARCHIVAL);
        
        Map<String, JobParameter> taskParams = t.getParameters();
        
        // The value object comes from the scheduled task definition, is updated in place and put
        // into the job's parameters; a missing "Archival Date" parameter throws
        // NullPointerException.
        JobParameter jobParam = taskParams.get(ARCHIVAL_DATE);
        jobParam.setValue(jobNextStartDate);
        jobParams.put(ARCHIVAL_DATE, jobParam);
        // This cast throws ClassCastException unless getParams returned a HashMap.
        jobDetail.setParams((HashMap)jobParams);
        
        schedulerService.updateJob(jobDetail);
        LOGGER.log(Level.INFO, "Job History Archival Date updated to ",
                   jobNextStartDate);
    }
}
