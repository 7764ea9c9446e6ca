/*
 * Declares the scheduler's public operations over scheduled task definitions, the jobs built from
 * them, the triggers that fire those jobs and the history of their runs, with no implementation
 * here. Every method that changes scheduler state declares SchedulerAccessDeniedException, while
 * of the read methods only searchJobs does. Each declared exception from the scheduler exception
 * package extends SchedulerException, so one catch covers them; StaleDataException comes from the
 * platform kernel package instead.
 */
package oracle.iam.scheduler.api;

import java.util.HashMap;
import java.util.List;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.scheduler.exception.CreateScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.DeleteScheduleTaskDefinitionException;
import oracle.iam.scheduler.exception.IncorrectScheduleTaskDefinationException;
import oracle.iam.scheduler.exception.JobParameterNotFoundException;
import oracle.iam.scheduler.exception.LastModifyDateNotSetException;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.exception.RequiredParameterNotSetException;
import oracle.iam.scheduler.exception.SchedulerAccessDeniedException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.SchedulerJobNotDeletableException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.NowTrigger;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.SearchResult;
import oracle.iam.scheduler.vo.Trigger;
import org.w3c.dom.Document;

/**
 * The scheduler service: scheduled task definitions, the jobs that run them, their triggers and
 * their run history.
 */
public interface SchedulerService {

    /**
     * Of the job writes, addJob, updateJob and the JobDetails overload of scheduleJob declare the
     * parameter checks: a required parameter left unset, a value of an unsupported type, or an
     * incorrect task definition.
     */
    void addJob(JobDetails job) throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException;

    /**
     * Adds LastModifyDateNotSetException to addJob's list; every JobDetails constructor leaves
     * lastModifyDate null until setLastModifyDate is called.
     */
    void updateJob(JobDetails job) throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException, LastModifyDateNotSetException, SchedulerAccessDeniedException;

    /**
     * Declares neither parameter check, but does declare StaleDataException and
     * SchedulerJobNotDeletableException.
     */
    void deleteJob(JobDetails job) throws SchedulerException, LastModifyDateNotSetException, StaleDataException, SchedulerAccessDeniedException, SchedulerJobNotDeletableException;

    void deleteTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException;

    /**
     * Overloaded: given a JobDetails it declares the parameter checks, given only a task name it
     * declares StaleDataException instead.
     */
    void scheduleJob(JobDetails task, Trigger trigger) throws SchedulerException, RequiredParameterNotSetException, ParameterValueTypeNotSupportedException, IncorrectScheduleTaskDefinationException, SchedulerAccessDeniedException;

    void scheduleJob(String taskName, Trigger trigger) throws SchedulerException, StaleDataException, SchedulerAccessDeniedException;

    void start() throws SchedulerException, SchedulerAccessDeniedException;

    void triggerNow(String jobName) throws SchedulerException, SchedulerAccessDeniedException;

    void triggerNow(String name, NowTrigger nowtrigger) throws SchedulerException, SchedulerAccessDeniedException;

    void stopJob(String name) throws SchedulerException, SchedulerAccessDeniedException;

    Trigger[] getTriggersOfJob(String name) throws SchedulerException;

    /**
     * Takes a job name, a trigger name and a Trigger, and declares the same
     * LastModifyDateNotSetException and StaleDataException as deleteJob.
     */
    void rescheduleJob(String name, String triggername, Trigger trigger2) throws SchedulerException, LastModifyDateNotSetException, StaleDataException, SchedulerAccessDeniedException;

    JobDetails getJobDetail(String name) throws SchedulerException;

    void stop() throws SchedulerException, SchedulerAccessDeniedException;

    ScheduledTask lookupScheduledTask(String name) throws IncorrectScheduleTaskDefinationException;

    /**
     * Returns an array, so several task definitions may name the same class, unlike the single
     * result of lookupScheduledTask.
     */
    ScheduledTask[] lookupScheduledTaskbyClass(String className) throws IncorrectScheduleTaskDefinationException;

    /**
     * Declares every exception deleteJob does plus DeleteScheduleTaskDefinitionException, and
     * returns JobDetails[] where deleteJob returns nothing.
     */
    JobDetails[] deleteScheduledTask(String taskName) throws SchedulerException, DeleteScheduleTaskDefinitionException, SchedulerAccessDeniedException, LastModifyDateNotSetException, StaleDataException, SchedulerJobNotDeletableException;

    void createScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException;

    /**
     * Takes the definition as a DOM Document instead of a ScheduledTask, with the same declared
     * exceptions as the other overload; updateScheduledTask comes in the same pair.
     */
    void createScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException;

    void updateScheduledTask(ScheduledTask schTask) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException;

    void updateScheduledTask(Document xmlDoc) throws SchedulerException, SchedulerAccessDeniedException, CreateScheduleTaskDefinitionException, UpdateScheduleTaskDefinitionException, IncorrectScheduleTaskDefinationException;

    HashMap<String, String> listScheduledTasks() throws IncorrectScheduleTaskDefinationException;

    String[] getAllJobs() throws SchedulerException;

    String[] getJobs(String searchCriteria) throws SchedulerException;

    JobDetails[] getJobDetails(String searchCriteria) throws SchedulerException;

    String[] getScheduledTasks(String searchCriteria) throws IncorrectScheduleTaskDefinationException;

    int getStatusOfJob(String taskName) throws SchedulerException;

    /**
     * The list form declares no exception, while getLastHistoryOfJob and the id lookup declare
     * NoJobHistoryFoundException.
     */
    List<JobHistory> getHistoryOfJob(String name);

    JobHistory getLastHistoryOfJob(String name) throws NoJobHistoryFoundException;

    JobHistory getHistoryOfJob(long jobHistoryID) throws NoJobHistoryFoundException;

    List<JobHistory> getAllHistoryOfJob();

    void pauseJob(String name) throws SchedulerException, SchedulerAccessDeniedException;

    void resumeJob(String name) throws SchedulerException, SchedulerAccessDeniedException;

    JobDetails[] getJobsOfSchedulerTask(String scheduleTaskName) throws SchedulerException;

    int getStatus();

    JobDetails[] getAllJobDetails() throws SchedulerException;

    /**
     * Same shapes as the getParameters and two getParameter methods of
     * PluggableTaskParameterSupport, each with a parameterType argument added.
     */
    HashMap<String, String> getJobParameters(String searchCriteria, String parameterType);

    JobParameter getJobParameter(long id, String parameterType) throws JobParameterNotFoundException;

    JobParameter getJobParameter(String name, String parameterType) throws JobParameterNotFoundException;

    void pauseTrigger(String triggerName) throws SchedulerException, SchedulerAccessDeniedException;

    /**
     * Takes the platform's SearchCriteria instead of the plain string that getJobs, getJobDetails
     * and getScheduledTasks take.
     */
    HashMap<String, SearchResult> searchJobs(SearchCriteria searchCriteria) throws SchedulerException, SchedulerAccessDeniedException;

    void resetRunningJobStatus() throws SchedulerException, SchedulerAccessDeniedException;
}
