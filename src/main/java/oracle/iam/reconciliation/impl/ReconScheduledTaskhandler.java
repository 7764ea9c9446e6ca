/*
 * Base class for the reconciliation scheduled-task handlers. getMilObject finds the task row for
 * an operation and an object name, and createScheduleItem creates schedule items for that task on
 * a list of process instances. Subclasses call getMilObject first and pass its map, with the keys
 * MIL_KEY, TOS_KEY and EVT_KEY, to createScheduleItem. Items are created only when the task has an
 * event key, dependent tasks in dep, or response-generated tasks through rgm and rsc. When there
 * is no event key, each item is saved a second time marked "Event Processed".
 */
package oracle.iam.reconciliation.impl;

import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcError;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Level;

import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;

public abstract class ReconScheduledTaskhandler {

    protected void createScheduleItem(HashMap<String, String> mil,
            ArrayList<String> orcKeys) {

        String sql = "select count(1) from dep where dep.dep_key = "
                + mil.get("MIL_KEY");

        // A count query returns one row, so the processor gives null only if no row comes back.
        Long dependentTaskCount = new DBAccessTemplate().executeQuery(sql,
                new QueryProcessor<Long>() {
                    @Override
                    public Long process(ResultSet rs) throws Exception {
                        Long dependentTaskCount = null;
                        if (rs.next()) {
                            dependentTaskCount = rs.getLong(1);
                        }
                        return dependentTaskCount;
                    }
                });

        // Counts the rgm rows whose rsc row points at this task.
        sql = "select count(1) from rgm, rsc where rgm.rsc_key= rsc.rsc_key and rsc.mil_key = "
                + mil.get("MIL_KEY");
        Long responceGeneratedTasks = new DBAccessTemplate().executeQuery(sql,
                new QueryProcessor<Long>() {
                    @Override
                    public Long process(ResultSet rs) throws Exception {
                        Long responceGeneratedTasks = null;
                        if (rs.next()) {
                            responceGeneratedTasks = rs.getLong(1);
                        }
                        return responceGeneratedTasks;
                    }
                });

        // For example, with EVT_KEY null, two dependent tasks and zero response tasks, items are
        // still created; with no event key and both counts zero, nothing is scheduled for any
        // orcKey.
        if (null != mil.get("EVT_KEY") || 0L != dependentTaskCount
                || 0L != responceGeneratedTasks) {
            /*
             * Create a schedule item for each process instance when the task
             * has an event, dependent tasks or response-generated tasks.
             */
            for (String orcKey : orcKeys) {

                // A null key with empty row versions makes this a new schedule item for orcKey and
                // the task's MIL_KEY.
                tcScheduleItem moSch = new tcScheduleItem(
                        XLDatabase.getInstance(), null, orcKey,
                        mil.get("MIL_KEY"), new byte[0], new byte[0]);
                // A failed save is only logged, with the first error and the first rejection at
                // INFO; the second save below is still attempted, and the loop moves on to the
                // next key.
                if (!moSch.save()) {
                    tcError[] moSchErrors = moSch.getErrors();
                    tcError[] moSchRejections = moSch.getRejections();
                    if (moSchErrors.length > 0) {
                        ReconLogger.LOGGER
                                .log(Level.INFO,
                                	"ReconScheduledTaskhandler/createScheduleItem" +
                                        " Failed to save scheduled item. Error: "
                                        + moSchErrors[0]);
                    }
                    if (moSchRejections.length > 0) {
                        ReconLogger.LOGGER
                                .log(Level.INFO,
                                		"ReconScheduledTaskhandler/createScheduleItem" +
                                        " Failed to save scheduled item. Rejections: "
                                        + moSchRejections[0]);
                    }
                }
                /*
                 * Without an event key, mark the schedule item as processed.
                 */
                if (null == mil.get("EVT_KEY")) {
                    // Built from the key and row versions returned by the first save, so saving it
                    // updates that same row instead of inserting another.
                    tcScheduleItem moSch2 = new tcScheduleItem(
                            XLDatabase.getInstance(),
                            moSch.getString("sch_key"), orcKey,
                            mil.get("MIL_KEY"),
                            moSch.getByteArray("sch_rowver"),
                            moSch.getByteArray("osi_rowver"));
                    moSch2.setString("sch_data", "Event Processed");
                    if (!moSch2.save()) {
                        tcError[] moSch2Errors = moSch2.getErrors();
                        tcError[] moSch2Rejections = moSch2.getRejections();
                        if (moSch2Errors.length > 0) {
                            ReconLogger.LOGGER
                                    .log(Level.INFO,
                                    	"ReconScheduledTaskhandler/createScheduleItem" +
                                                " Failed to save scheduled item. Error: "
                                                + moSch2Errors[0]);
                        }
                        if (moSch2Rejections.length > 0) {
                            ReconLogger.LOGGER
                                    .log(Level.INFO,
                                    	"ReconScheduledTaskhandler/createScheduleItem" +
                                                " Failed to save scheduled item. Rejections: "
                                                + moSch2Rejections[0]);
                        }
                    }
                }
            }
        }

    }

    protected HashMap<String, String> getMilObject(String operation,
            String objName) {
        String taskName = null;
        // Maps the operation to a task name: CREATE gives Insert, Constants.DELETE gives Delete
        // and MODIFY gives Update; any other operation leaves taskName null.
        if ("CREATE".equals(operation)) {
            taskName = "Reconciliation Insert Received";
        } else if (Constants.DELETE.equals(operation)) {
            taskName = "Reconciliation Delete Received";
        } else if ("MODIFY".equals(operation)) {
            taskName = "Reconciliation Update Received";
        }

        // The task and object names are bound as LIKE patterns, and mil is joined to obj through
        // tos and pkg.
        String sql = "select * from mil,pkg,tos,obj "
                + "where mil.mil_name like ? "
                + "and mil.tos_key = tos.tos_key "
                + "and tos.pkg_key = pkg.pkg_key "
                + "and pkg.obj_key=obj.obj_key and obj.obj_name like ?";

        HashMap<String, String> mil = new DBAccessTemplate().executeQuery(sql,
                new Object[]{taskName, objName},
                new QueryProcessor<HashMap<String, String>>() {
                    @Override
                    public HashMap<String, String> process(ResultSet rs)
                            throws Exception {
                        HashMap<String, String> result = new HashMap<String, String>();
                        // Only the first matching row is read; with no match the map is empty and
                        // each get on it returns null.
                        if (rs.next()) {
                            result.put("MIL_KEY", rs.getString("MIL_KEY"));
                            result.put("TOS_KEY", rs.getString("TOS_KEY"));
                            result.put("EVT_KEY", rs.getString("EVT_KEY"));
                        }

                        return result;
                    }
                });

        return mil;

    }

    public boolean cancel(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {
        // Always declines cancellation; subclasses inherit this as their cancel implementation.
        return false;
    }

    public void initialize(HashMap<String, String> parameters) {

    }

    public void compensate(long processId, long eventId,
            AbstractGenericOrchestration orchestration) {

    }

    public boolean isApplicable(AbstractGenericOrchestration orchestration) {
        // Subclasses inherit this check, so they run only in the RECON context.
        return (ContextManager.getContextType() == ContextManager.ContextTypes.RECON);
    }

}
