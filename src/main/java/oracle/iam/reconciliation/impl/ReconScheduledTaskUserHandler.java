/*
 * Schedules the matching reconciliation task of the "Xellerate User" object for the process
 * instances of reconciled users. The user keys come from the orchestration engine's action result:
 * a single String or ContextAwareString for one orchestration, or a String array for a bulk one.
 * The keys select ORC rows under the task's TOS_KEY, and those ORC_KEY values go to the inherited
 * createScheduleItem. Both paths also remove re_key from the orchestration parameters, the single
 * path before scheduling and the bulk path after.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

public class ReconScheduledTaskUserHandler extends
        ReconScheduledTaskhandler implements PostProcessHandler,
        ConditionalEventHandler {

    @Override
    public EventResult execute(final long processId,
            final long eventId, final Orchestration orchestration) {
        EventResult result = new EventResult();

        //Delete the recon event key from orchestration
        deleteReconEventKeysFromOrchestration(orchestration);
        String usrKeys = null;
        OrchestrationEngine orchEngine = Platform
                .getService(OrchestrationEngine.class);
        // The result may arrive wrapped in a ContextAwareString or as a plain String; any other
        // type leaves usrKeys null, and a one-element list holding null is passed on.
        Object actionResult = orchEngine.getActionResult(processId);
        if (actionResult instanceof ContextAwareString) {
            usrKeys = (String) ((ContextAwareString) actionResult)
                    .getObjectValue();
        } else if (actionResult instanceof String) {
            usrKeys = (String) actionResult;
        }
        triggerWorkflow(orchestration.getOperation(), Arrays.asList(usrKeys));

        return result;
    }

    @Override
    public BulkEventResult execute(long processId, long eventId,
            BulkOrchestration orchestration) {
        BulkEventResult result = new BulkEventResult();
        OrchestrationEngine orchEngine = Platform
                .getService(OrchestrationEngine.class);
        // Bulk action results are expected to be a String array of user keys.
        final String[] entityIds = (String[]) orchEngine
                .getActionResult(processId);
        triggerWorkflow(orchestration.getOperation(),
                Arrays.asList(entityIds));
        //Delete the recon event key from orchestration
        deleteReconEventKeysFromOrchestration(orchestration);
        return result;
    }

    private void triggerWorkflow(String operation, List<String> usrKeys) {
        HashMap<String, String> mil = getMilObject(operation,
                "Xellerate User");

        // Only process instances under the task's TOS_KEY are selected, so a user's ORC rows for
        // other objects are not scheduled.
        String sql = "SELECT ORC_KEY FROM ORC WHERE ORC.TOS_KEY = "
                + mil.get("TOS_KEY")
                + " AND"
                + Utility.getInClause(usrKeys, "ORC.USR_KEY", "in", 1000);

        ArrayList<String> orcKeys = new DBAccessTemplate().executeQuery(sql,
                new QueryProcessor<ArrayList<String>>() {
                    @Override
                    public ArrayList<String> process(ResultSet rs)
                            throws Exception {
                        ArrayList<String> orcKeys = new ArrayList<String>();
                        while (rs.next()) {
                            orcKeys.add(rs.getString(1));
                        }
                        return orcKeys;
                    }
                });
        createScheduleItem(mil, orcKeys);

    }

    /**
    Removes the re_key parameter from the orchestration parameters.
     */
    private void deleteReconEventKeysFromOrchestration(
            AbstractGenericOrchestration orchestration) {
        // re_key is removed from the orchestration's own maps in place, so later handlers on the
        // same orchestration no longer see it.
        if (orchestration instanceof Orchestration) {
            HashMap<String, Serializable> orchestrationParams =
                    orchestration.getParameters();
            orchestrationParams.remove("re_key");
        } else if (orchestration instanceof BulkOrchestration) {
            HashMap<String, Serializable> orchestrationParams;
            HashMap<String, Serializable>[] allParams =
                    ((BulkOrchestration) orchestration).getBulkParameters();
            if (allParams.length > 0) {
                for (int i = 0; i < allParams.length; i++) {
                    orchestrationParams = allParams[i];
                    orchestrationParams.remove("re_key");
                }
            }
        }
    }

}
