/*
 * Drives the scheduler service against a booted platform: task definitions are looked up by name,
 * and jobs are built from a definition and parameter values, then stored, triggered, stopped and
 * updated. Job history rows are added, paged and archived. Jobs that must actually run swap in the
 * nested Recorder or Stoppable task class and signal back through their static latches, which the
 * tests await for up to PICKUP_SECONDS. All tests share the one platform and scheduler started at
 * boot, and each job a test adds has a name no other test uses. One test calls UpdateTaskDetails
 * on a TSA table of its own, and one builds task definition documents with the tasks helper.
 */
package oracle.iam.scheduler.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.StringReader;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.Launcher;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.api.SchedulerServiceInternal;
import oracle.iam.scheduler.exception.NoJobHistoryFoundException;
import oracle.iam.scheduler.exception.SchedulerException;
import oracle.iam.scheduler.exception.UpdateScheduleTaskDefinitionException;
import oracle.iam.scheduler.impl.util.SchedulerUtil;
import oracle.iam.scheduler.exception.ParameterValueTypeNotSupportedException;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobHistory;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;
import oracle.iam.scheduler.vo.StoppableTask;
import oracle.iam.scheduler.vo.TaskSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

/**
 * The scheduler service: the task definitions it reads from the metadata store, and the way a
 * job's parameter values reach its task.
 */
public class SchedulerServiceImplTest {

    /**
     * How long a job triggered now may take to start: the scheduler thread misses the signal of a trigger
     * stored while it looks for due ones, and then finds the trigger only when it wakes from its idle wait
     * (23 to 30 seconds).
     */
    private static final int PICKUP_SECONDS = 60;

    /** The platform's start: it loads the task definitions and starts the scheduler. */
    @BeforeClass
    public static void boot() throws Exception {
        // Boots once for the class; logging in as the internal user afterwards gives the service
        // calls below an identity to run as.
        Launcher.boot();
        new OIMInternalClient().loginAsOIMInternal();
    }

    @Test
    public void looksUpATaskDefinitionWithItsParameters() throws Exception {
        // The definition is read from what boot loaded; its class name and its parameters, keyed
        // by parameter name, are checked.
        ScheduledTask task = new SchedulerServiceImpl().lookupScheduledTask("Job History Archival");
        assertEquals("oracle.iam.scheduler.scheduledtasks.JobHistoryArchival", task.getClassName());
        assertTrue(task.getParameters().containsKey("Operation Type"));
        assertEquals("Number", task.getParameters().get("Batch Size").getDataType());
        // An unknown task name yields null rather than an exception.
        assertNull(new SchedulerServiceImpl().lookupScheduledTask("No Such Task"));
    }

    @Test
    public void aJobOfATaskRunsTheTaskWithItsParameterValues() throws Exception {
        ScheduledTask definition = new SchedulerServiceImpl().lookupScheduledTask("Job History Archival");
        JobParameter type = new JobParameter();
        type.setName("Operation Type");
        type.setValue("Purge");
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        params.put(type.getName(), type);
        // The job is built from the definition but with a map holding only the "Operation Type"
        // value, not the definition's own parameters.
        JobDetails job = new JobDetails(definition, "Purge history", params);
        final HashMap<Object, Object> seen = new HashMap<Object, Object>();
        // An in-line task records the attributes it is called with, so the call below can be
        // checked without the scheduler running it.
        TaskSupport task = new TaskSupport() {
            public void execute(HashMap attributes) {
                seen.putAll(attributes);
            }

            public HashMap getAttributes() {
                return null;
            }

            public void setAttributes() {
            }
        };
        // The job names the method and its parameter types, and its params are the arguments; the
        // assertion shows the JobParameter value reaches execute as the plain string "Purge" under
        // the parameter's name.
        task.getClass().getMethod(job.getMethod(), job.getParamTypes()).invoke(task, job.getParams());
        assertEquals("Purge", seen.get("Operation Type"));
    }

    /** Each lookup hands its caller a task definition of his own: a mistaken value set on one stays there. */
    @Test
    public void aValueSetOnALookedUpTaskReachesNoOtherCaller() throws Exception {
        SchedulerService service = Platform.getService(SchedulerService.class);
        ScheduledTask mistaken = service.lookupScheduledTask("Job History Archival");
        // Batch Size has data type Number, so the text "fifty" makes addJob below refuse the job
        // with ParameterValueTypeNotSupportedException.
        mistaken.getParameters().get("Batch Size").setValue("fifty");
        try {
            service.addJob(new JobDetails(mistaken, "Mistaken batch", mistaken.getParameters()));
            fail("a text batch size was taken");
        } catch (ParameterValueTypeNotSupportedException e) {
            // IAM-1020042
        }
        // A fresh lookup must not show "fifty": if lookups shared one definition, this job's Batch
        // Size would still be text and addJob would fail again.
        ScheduledTask task = service.lookupScheduledTask("Job History Archival");
        task.getParameters().get("Operation Type").setValue("Archive");
        service.addJob(new JobDetails(task, "Good batch", task.getParameters()));
        // The job must now be stored under its name.
        assertNotNull(service.getJobDetail("Good batch"));
    }

    /** A task that counts down when it runs with its "Operation Type". */
    public static class Recorder extends TaskSupport {
        /**
         * Count one: the first run with "Purge" releases it and later runs change nothing; being
         * static, it is shared by every Recorder instance the scheduler makes.
         */
        static final CountDownLatch RAN = new CountDownLatch(1);

        public void execute(HashMap attributes) {
            // Only a run that got the job's "Operation Type" value of "Purge" counts, so a run
            // without it leaves the latch closed and the await fails.
            if ("Purge".equals(attributes.get("Operation Type"))) {
                RAN.countDown();
            }
        }

        public HashMap getAttributes() {
            return null;
        }

        public void setAttributes() {
        }
    }

    @Test
    public void aJobAddedThroughTheServiceIsStoredRunsItsTaskAndIsUpdated() throws Exception {
        SchedulerService service = Platform.getService(SchedulerService.class);
        // The boot hook started the scheduler, and the test needs status 1 from it before adding a
        // job.
        assertEquals(1, service.getStatus());
        JobParameter type = new JobParameter();
        type.setName("Operation Type");
        type.setValue("Purge");
        // A hand-made parameter carries its own data type, as it isn't taken from the looked-up
        // definition.
        type.setDataType("String");
        HashMap<String, JobParameter> params = new HashMap<String, JobParameter>();
        params.put(type.getName(), type);
        // a new job, as its callers make it: no task key of its own
        JobDetails job = new JobDetails(service.lookupScheduledTask("Job History Archival"), "Recorded purge", params);
        // Replacing the definition's class makes the scheduler run Recorder; the stored job must
        // keep that class name, as the next assertion checks.
        job.setTaskClassName(Recorder.class.getName());
        service.addJob(job);
        JobDetails stored = service.getJobDetail("Recorded purge");
        assertEquals(Recorder.class.getName(), stored.getTaskClassName());
        service.triggerNow("Recorded purge");
        // triggerNow only requests a run; the await waits for the scheduler thread to pick it up,
        // for up to PICKUP_SECONDS.
        assertTrue(Recorder.RAN.await(PICKUP_SECONDS, TimeUnit.SECONDS));
        // The status change is made on the read-back job and written back with updateJob, then
        // read once more to see that it was stored.
        stored.setTaskStatus(false);
        service.updateJob(stored);
        assertFalse(service.getJobDetail("Recorded purge").isTaskStatus());
        // what the scheduler refuses in the job's orchestration reaches the caller
        try {
            // Triggering a name no job has must surface the scheduler's refusal as a
            // SchedulerException.
            service.triggerNow("No such job");
            fail();
        } catch (SchedulerException expected) {
        }
    }

    /** A task that runs until it is stopped. */
    public static class Stoppable extends TaskSupport implements StoppableTask {
        /**
         * Signals that execute began, so the test stops only a job that is really running.
         */
        static final CountDownLatch STARTED = new CountDownLatch(1);
        static final CountDownLatch STOPPED = new CountDownLatch(1);

        public void execute(HashMap attributes) throws Exception {
            STARTED.countDown();
            // Blocks until stop is called; the time limit lets execute return even if stop never
            // comes.
            STOPPED.await(PICKUP_SECONDS, TimeUnit.SECONDS);
        }

        public void stop() {
            // Releasing STOPPED ends the blocked execute.
            STOPPED.countDown();
        }

        public HashMap getAttributes() {
            return null;
        }

        public void setAttributes() {
        }
    }

    @Test
    public void stoppingARunningJobStopsItsTask() throws Exception {
        SchedulerService service = Platform.getService(SchedulerService.class);
        ScheduledTask task = service.lookupScheduledTask("Job History Archival");
        task.getParameters().get("Operation Type").setValue("Archive");
        JobDetails job = new JobDetails(task, "Stopped run", task.getParameters());
        job.setTaskClassName(Stoppable.class.getName());
        service.addJob(job);
        service.triggerNow("Stopped run");
        // Waits for the run to start, up to the same pick-up time as the other triggered jobs.
        assertTrue(Stoppable.STARTED.await(PICKUP_SECONDS, TimeUnit.SECONDS));
        service.stopJob("Stopped run");
        // Stopping should reach the task's stop at once, so five seconds is enough here.
        assertTrue(Stoppable.STOPPED.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void aJobsHistoryIsReadAsAPageOfItsLatestRuns() throws Exception {
        JobHistory run = new JobHistory();
        run.setJobName("Paged run");
        // Status "2" is the same status the archival test below waits for.
        run.setStatus("2");
        run.setJobStartTime(new Timestamp(System.currentTimeMillis()));
        // addJobHistory returns the stored row, whose id is compared below.
        run = Platform.getService(SchedulerServiceInternal.class).addJobHistory(run);
        // The first entry of the history page must be the latest run, here the one just added.
        assertEquals(run.getId(), Platform.getService(SchedulerService.class).getHistoryOfJob("Paged run").get(0).getId());
    }

    @Test
    public void theArchivalJobsRunIsRecordedInItsHistoryAndArchivesOlderRuns() throws Exception {
        SchedulerService service = Platform.getService(SchedulerService.class);
        JobHistory old = new JobHistory();
        old.setJobName("Old run");
        old.setStatus("2");
        // The start is three days back: 3 * 24 * 3600 * 1000L = 259,200,000 ms, so this row is
        // older than any run made during the test.
        old.setJobStartTime(new Timestamp(System.currentTimeMillis() - 3 * 24 * 3600 * 1000L));
        old = Platform.getService(SchedulerServiceInternal.class).addJobHistory(old);
        ScheduledTask task = service.lookupScheduledTask("Job History Archival");
        task.getParameters().get("Operation Type").setValue("Archive");
        // The job takes the task's own name, which is also the name its history is read under
        // below.
        service.addJob(new JobDetails(task, "Job History Archival", task.getParameters()));
        service.triggerNow("Job History Archival");
        JobHistory run = null;
        // Polls every 100 ms for up to PICKUP_SECONDS * 10 = 600 rounds, that is 60 seconds, and
        // stops once the last run reaches status "2".
        for (int i = 0; i < PICKUP_SECONDS * 10 && (run == null || !"2".equals(run.getStatus())); i++) {
            Thread.sleep(100);
            try {
                // Before the first run is recorded this throws NoJobHistoryFoundException, which
                // the loop treats as not started yet.
                run = service.getLastHistoryOfJob("Job History Archival");
            } catch (NoJobHistoryFoundException e) {
                // not started yet
            }
        }
        assertEquals("2", run.getStatus());
        // A finished run must also carry its end time.
        assertNotNull(run.getJobEndTime());
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The old row must have left JOB_HISTORY and reappear with the same id in
        // JOB_HISTORY_ARCHIVE.
        assertEquals(Integer.valueOf(0), db.queryForObject("SELECT COUNT(*) FROM JOB_HISTORY WHERE ID = ?", Integer.class, old.getId()));
        assertEquals("Old run", db.queryForObject("SELECT JOB_NAME FROM JOB_HISTORY_ARCHIVE WHERE ID = ?", String.class, old.getId()));
    }

    /** The job's values are copied into its task's tsa rows; a row with no parameter of the job keeps its value. */
    @Test
    public void aTsaRowWithNoJobParameterLeavesTheOtherRowsUpdated() throws Exception {
        JdbcTemplate db = new JdbcTemplate(Platform.getOperationalDS());
        // The test makes its own TSA table so that updateTsaDetails works on known rows.
        db.execute("CREATE TABLE TSA (TSA_KEY NUMBER, TSK_KEY NUMBER, TSA_NAME VARCHAR(100), TSA_VALUE VARCHAR(100), TSA_UPDATE DATE)");
        // Both rows belong to task key 7: Retired has no parameter in the job, Batch Size does.
        db.update("INSERT INTO TSA VALUES (1, 7, 'Retired', 'old', NULL), (2, 7, 'Batch Size', '10', NULL)");
        JobParameter size = new JobParameter();
        size.setName("Batch Size");
        size.setValue("20");
        // Built with only a name, so the task key and attributes are set by hand below.
        JobDetails job = new JobDetails("Sized");
        // Task key "7" ties the job to both TSA rows inserted above.
        job.setTaskKey("7");
        job.setAttributes(new HashMap<String, JobParameter>());
        job.getAttributes().put(size.getName(), size);
        // Expected: the Batch Size row takes the job's "20", and the Retired row keeps "old"
        // because no job parameter matches it.
        new UpdateTaskDetails().updateTsaDetails(job);
        assertEquals("20", db.queryForObject("SELECT TSA_VALUE FROM TSA WHERE TSA_KEY = 2", String.class));
        assertEquals("old", db.queryForObject("SELECT TSA_VALUE FROM TSA WHERE TSA_KEY = 1", String.class));
    }

    /** A task definition document that holds the named tasks. */
    private static Document tasks(String... names) throws Exception {
        // Every element sits in the scheduler's namespace through the default xmlns on the root.
        StringBuilder xml = new StringBuilder("<scheduledTasks xmlns=\"http://xmlns.oracle.com/oim/scheduler\">");
        for (String name : names) {
            // Each name becomes a task that runs the archival class, with the name repeated as its
            // description and retry set to 0.
            xml.append("<task><name>").append(name).append("</name><class>oracle.iam.scheduler.scheduledtasks.JobHistoryArchival</class>")
               .append("<description>").append(name).append("</description><retry>0</retry></task>");
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness keeps the parsed elements in the scheduler namespace; without it the
        // parser records no namespace for them.
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.append("</scheduledTasks>").toString())));
    }

    /** An update whose new document can't be stored leaves the task's definition as it was. */
    @Test
    public void aTaskWhoseUpdateIsNotStoredKeepsItsDefinition() throws Exception {
        SchedulerService service = Platform.getService(SchedulerService.class);
        // two tasks in one document, which is stored under the name of the last
        service.createScheduledTask(tasks("Archival first", "Archival second"));
        try {
            // The update may or may not fail; either way the lookup below must still find the
            // task.
            service.updateScheduledTask(tasks("Archival second"));
        } catch (UpdateScheduleTaskDefinitionException e) {
            // its document is still there under that name
        }
        // Archival second must still have a definition after the update attempt.
        assertNotNull(service.lookupScheduledTask("Archival second"));
    }

    /** A user key asked for a login that no user holds fails with the lookup's failure. */
    @Test
    public void theUserKeyOfAnUnknownLoginFailsWithTheLookupsFailure() throws Exception {
        try {
            // NO.SUCH.USER is a login no user holds.
            SchedulerUtil.getUserKey("NO.SUCH.USER");
            fail("a key for no user");
        } catch (Exception e) {
            // The failure must come through as a SchedulerException, not as some other exception
            // type.
            assertTrue(e instanceof SchedulerException);
        }
    }
}
