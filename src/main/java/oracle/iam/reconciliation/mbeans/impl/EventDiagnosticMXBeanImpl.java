/*
 * Exposes a JMX MXBean that builds a plain-text diagnostic report for one reconciliation event
 * key. diagnose reads the event and its job through the persistence session and takes the batch
 * from the event. It then appends each section to one shared StringBuilder in a fixed order:
 * event, batch, job, history rows, staging-table rows, old-state rows, and finally every
 * orchestration named in the batch or event note. The table sections run parameterised queries
 * through DBAccessTemplate, and anonymous QueryProcessor callbacks append into the same builder.
 * getOrchestrationIds reuses the same note parsing to return only the orchestration IDs.
 */
package oracle.iam.reconciliation.mbeans.impl;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;

import oracle.iam.platform.Platform;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.OrchestrationException;
import oracle.iam.platform.kernel.ProcessNotFoundException;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.reconciliation.config.api.ProfileManager;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.dao.event.ReconBatch;
import oracle.iam.reconciliation.dao.event.ReconEvent;
import oracle.iam.reconciliation.dao.event.ReconJob;
import oracle.iam.reconciliation.mbeans.EventDiagnosticMXBean;
import oracle.iam.reconciliation.utils.DBAccessTemplate;
import oracle.iam.reconciliation.utils.QueryProcessor;
import oracle.iam.reconciliation.utils.Utility;

import org.eclipse.persistence.sessions.Session;

/**
 * Extends StandardMBean so that the protected getDescription and getParameterName overrides below
 * can replace the text that JMX clients show for the MBean, its operations and their parameters.
 */
public class EventDiagnosticMXBeanImpl extends StandardMBean implements
    EventDiagnosticMXBean
{
    /**
     * Built once during class initialisation; if the ObjectName constructor threw, the wrapping
     * RuntimeException would make loading of this class fail.
     */
    public static final ObjectName objectName = getObjectName();

    public EventDiagnosticMXBeanImpl()
    {
        // The true flag registers this instance as an MXBean, so the interface's values are
        // exposed to JMX clients as open types.
        super(EventDiagnosticMXBean.class, true);
    }

    private static ObjectName getObjectName()
    {
        ObjectName objName = null;
        try
        {
            objName = new ObjectName("oracle.iam:type=Reconciliation,name=EventDiagnostic");

        }
        catch (Exception e)
        {
            throw new RuntimeException(e);
        }

        return objName;
    }

    @Override
    public ObjectName preRegister(MBeanServer server, ObjectName name)
        throws Exception
    {
        // When the caller registers without a name, the fixed objectName is used; the name
        // returned from here is the one the MBean server registers under.
        if (null == name)
        {
            name = objectName;
        }

        super.preRegister(server, name);

        return name;
    }

    @Override
    protected String getDescription(MBeanInfo info)
    {
        // The superclass result is discarded, so the fixed text below is the MBean description.
        super.getDescription(info);
        return "Displays diagnostic details for a particular recon event Id";
    }

    @Override
    protected String getDescription(MBeanOperationInfo info)
    {
        // Only the two operations named here get custom text; any other operation keeps the
        // default description.
        if ("diagnose".equals(info.getName()))
        {
            return "Displays diagostic details associated with a particular recon event Id";
        }
        else
            if ("getOrchestrationIds".equals(info.getName()))
            {
                return "Displays orchestration Ids associated with a particular recon event Id";
            }

        return super.getDescription(info);
    }

    @Override
    protected String getDescription(MBeanOperationInfo op,
        MBeanParameterInfo param, int sequence)
    {
        // Every parameter position of every operation gets this same text, whatever the sequence;
        // the two operations implemented here each take only the event key.
        super.getDescription(op, param, sequence);
        return "Recon Event key which needs to be diagnosed";

    }

    @Override
    protected String getParameterName(MBeanOperationInfo op,
        MBeanParameterInfo param, int sequence)
    {
        // Same fixed name for every parameter position, matching the single event-key argument.
        super.getParameterName(op, param, sequence);
        return "Recon Event Key";
    }

    //Get the event details
    @Override
    public String diagnose(Long eventId)
    {
        // All sections are appended to this one builder, which the helpers and query callbacks
        // share, so the section order in the output follows the call order below.
        StringBuilder strResult = new StringBuilder();
        Session session = Platform.getToplinkSession();
        // Reads the event by the primary key carried in a new ReconEvent; the key must name an
        // existing event, because the result is dereferenced directly below.
        ReconEvent event = (ReconEvent) session.readObject(new ReconEvent(
                        eventId));

        setEventDetails(event, strResult);

        // The batch comes from the event's relationship, while the job is read separately by the
        // job key stored on the event.
        ReconBatch batch = (ReconBatch) event.getReconBatch();

        setBatchDetails(batch, strResult);

        ReconJob job = (ReconJob) session.readObject(new ReconJob(event.getRjKey()));

        setJobDetails(job, strResult);
        // Unlike the profile-dependent sections below, the history query is not guarded by the try
        // block.
        setEventHistoryDetails(eventId, strResult);

        ProfileManager mgr = Platform.getBean(ProfileManager.class);

        try
        {
            // The profile named on the batch decides which staging and old-state tables are read.
            // Any exception in the lookup or in either query is appended as a trace and the report
            // continues; if the staging query throws, the old-state section is skipped.
            Profile prof = mgr.getProfile(batch.getRbProfileName());

            getStagingTableData(eventId, strResult, prof);
            getOldStateData(eventId, strResult, prof);
        }
        catch (Exception e)
        {
            strResult.append(Utility.getExceptionTrace(e));
        }

        // Batch-level and event-level notes are parsed separately, so an ID present in both notes
        // is printed twice, once per level.
        Map<String, Set<Long>> orchIdsMap = getOrchestrationIdsMap(batch
                        .getRbNote(), event.getReNote());

        if (orchIdsMap.isEmpty())
        {
            strResult.append("\n No orchestration associated with eventId :" +
                eventId);
        }
        else
        {

            // HashMap iteration order is not fixed, so the BATCH entries may print before or after
            // the EVENT entries.
            for (String batchOrEvent : orchIdsMap.keySet())
            {
                for (Long orchId : orchIdsMap.get(batchOrEvent))
                {

                    strResult.append("\n Printing details for Orchestration ID : " +
                        orchId + " executed at " + batchOrEvent + " level.");
                    getOrchestrationDetails(orchId, strResult);
                }
            }
        }

        return strResult.toString();
    }

    private void setJobDetails(ReconJob job, StringBuilder strResult)
    {

        strResult.append("\n JOB DETAILS");

        strResult.append("\n Job Id :" + job.getRjKey() +
            " with JobName :" + job.getRjName() + " has  JobStatus :" +
            job.getRjJobStatus());

        strResult.append("\n Job Event Count : " + job.getRjEventCnt());
        strResult.append("\n -----------------------------------------------------------------");

    }

    private void setEventDetails(ReconEvent event, StringBuilder strResult)
    {
        strResult.append("\n EVENT DETAILS");
        strResult.append("\n Job Id : " + event.getRjKey());
        strResult.append("\n Batch Id : " +
            event.getReconBatch().getRbKey());
        strResult.append("\n Event Note : " + event.getReNote());
        strResult.append("\n Event Status : " + event.getReStatus());
        strResult.append("\n Retry Count : " + event.getReRetryCount());
        strResult.append("\n Entity Type : " + event.getReEntityType());
        strResult.append("\n -----------------------------------------------------------------");

    }

    private void setBatchDetails(ReconBatch batch, StringBuilder strResult)
    {
        strResult.append("\n BATCH DETAILS");

        strResult.append("\n Batch Id :" + batch.getRbKey() +
            " has  BatchStatus :" + batch.getRbBatchStatus());
        strResult.append("\n Batch Note : " + batch.getRbNote());
        strResult.append("\n Batch Event Count : " + batch.getRbEventCnt());
        strResult.append("\n Profile Name : " + batch.getRbProfileName());
        strResult.append("\n -----------------------------------------------------------------");

    }

    /**
     * Picks the old-state table from the profile's resource type: Account, User and Role each map
     * to a fixed table, and any other type adds no section at all. The table name is concatenated
     * into the SQL because JDBC parameters bind only values; the event key is bound as a
     * parameter.
     */
    private void getOldStateData(final Long eventId, final StringBuilder strResult,
        final Profile prof)
    {

        String oldStateTableName;

        ResourceType resourceType = prof.getResourceType();

        if (ResourceType.Account.equals(resourceType))
        {
            oldStateTableName = "RECON_ACCOUNT_OLDSTATE";
        }
        else
            if (ResourceType.User.equals(resourceType))
            {
                oldStateTableName = "RECON_USER_OLDSTATE";
            }
            else
                if (ResourceType.Role.equals(resourceType))
                {
                    oldStateTableName = "RECON_UGP_OLDSTATE";
                }
                else
                {
                    return;
                }

        // A final copy is needed because the anonymous callback below reads it, and
        // oldStateTableName is assigned on several branches, so it is not effectively final.
        final String oldStateTableName1 = oldStateTableName;

        StringBuilder stmt = new StringBuilder(
                        "select *  from " + oldStateTableName + " where re_key=?");
        DBAccessTemplate template = new DBAccessTemplate();

        template.executeQuery(stmt.toString(), new Object[]
            { eventId }, new QueryProcessor<String>()
            {
                public String process(ResultSet rs)
                    throws Exception
                {

                    // Only the first matching row is shown; displayRowDetails reads whichever row
                    // the cursor is on after this next() call.
                    if (!rs.next())
                    {
                        strResult.append("\n OLDSTATE TABLE DOES NOT HAVE DATA : " +
                            oldStateTableName1);
                        strResult.append("\n -----------------------------------------------------------------");

                        // The callback's return value is ignored by the caller; all output goes
                        // into strResult.
                        return null;
                    }

                    strResult.append("\n OLDSTATE TABLE DATA : " +
                        oldStateTableName1);

                    displayRowDetails(strResult, rs);

                    return strResult.toString();
                }
            });

    }

    /**
     * Prints each column of the current row as name : value. JDBC columns are 1-based, so the loop
     * runs from 1 up to getColumnCount() inclusive; for a three-column table, i takes 1, 2 and 3.
     */
    private void displayRowDetails(StringBuilder strResult, ResultSet rs)
        throws SQLException
    {
        ResultSetMetaData rsmd = rs.getMetaData();

        for (int i = 1; i < rsmd.getColumnCount() + 1; i++)
        {
            String colName = rsmd.getColumnName(i);
            strResult.append("\n " +
                colName + " : " + rs.getObject(colName));
        }

        strResult.append("\n -----------------------------------------------------------------");
    }

    /**
     * Reads the staging table of the profile's top-level form first, then the staging table of
     * each direct child form; deeper nested forms are not visited. A null child array ends the
     * section after the top-level table.
     */
    private void getStagingTableData(Long eventId, StringBuilder strResult,
        Profile prof)
    {
        final String stagingTblName = prof.getForm().getStagingTableName();
        getStagingTableDetails(eventId, stagingTblName, strResult);

        Form childForms[] = prof.getForm().getForm();

        if (null == childForms)
        {
            return;
        }

        for (Form childForm : childForms)
        {
            getStagingTableDetails(eventId, childForm.getStagingTableName(),
                strResult);
        }
    }

    /**
     * Same pattern as getOldStateData, except that the table name comes from the profile's form
     * and is not a fixed constant.
     */
    private void getStagingTableDetails(Long eventId, final String stgTblName,
        final StringBuilder strResult)
    {
        StringBuilder stmt = new StringBuilder(
                        "select *  from " + stgTblName + " where re_key=?");
        DBAccessTemplate template = new DBAccessTemplate();

        template.executeQuery(stmt.toString(), new Object[]
            { eventId }, new QueryProcessor<String>()
            {
                public String process(ResultSet rs)
                    throws Exception
                {

                    // An event with no row in this table still gets a marker line, so every
                    // staging table that was queried appears in the report.
                    if (!rs.next())
                    {
                        strResult.append("\n STAGING TABLE DOES NOT HAVE DATA : " +
                            stgTblName);
                        strResult.append("\n -----------------------------------------------------------------");

                        return null;
                    }

                    strResult.append("\n STAGING TABLE DATA : " + stgTblName);

                    displayRowDetails(strResult, rs);

                    return strResult.toString();
                }
            });
    }

    /**
     * Returns the same IDs that diagnose would print, flattened into one array; the array is empty
     * when neither note starts with the Orch[ prefix.
     */
    @Override
    public Long[] getOrchestrationIds(Long eventId)
    {
        List<Long> orchIdsList = new ArrayList<Long>();
        Map<String, Set<Long>> orchIdsMap = new HashMap<String, Set<Long>>();

        Session session = Platform.getToplinkSession();
        ReconEvent event = (ReconEvent) session.readObject(new ReconEvent(
                        eventId));

        orchIdsMap = getOrchestrationIdsMap(event.getReconBatch().getRbNote(),
                        event.getReNote());

        for (String batchOrEvent : orchIdsMap.keySet())
        {
            for (Long orchId : orchIdsMap.get(batchOrEvent))
            {
                orchIdsList.add(orchId);
            }
        }

        return orchIdsList.toArray(new Long[0]);
    }

    /**
     * Lists every history row for the event in ascending rh_key order. The header and closing rule
     * are written even when no rows match.
     */
    private void setEventHistoryDetails(final Long eventId,
        final StringBuilder strResult)
    {

        StringBuilder stmt = new StringBuilder(
                        "select *  from recon_history where re_key=? order by rh_key");
        DBAccessTemplate template = new DBAccessTemplate();

        template.executeQuery(stmt.toString(), new Object[]
            { eventId }, new QueryProcessor<String>()
            {
                public String process(ResultSet rs)
                    throws Exception
                {

                    strResult.append("\n EVENT HISTORY");

                    while (rs.next())
                    {
                        strResult.append("\n History Id : " +
                            rs.getLong("rh_key") + " has history Status : " +
                            rs.getString("RH_STATUS"));
                        strResult.append("\n Action Performed : " +
                            rs.getString("RH_ACTION_PERFORMED"));
                        strResult.append("\n History Note : " +
                            rs.getString("RH_NOTE"));

                        strResult.append("\n ..............................................");
                    }

                    strResult.append("\n -----------------------------------------------------------------");

                    return strResult.toString();
                }
            });
    }

    /**
     * Only notes that start exactly with Orch[ are parsed; null or other notes add no entry. The
     * keys are BATCH and EVENT, so the map holds at most two entries.
     */
    private Map<String, Set<Long>> getOrchestrationIdsMap(String rbNote,
        String reNote)
    {
        HashMap<String, Set<Long>> orchIdsList = new HashMap<String, Set<Long>>();

        if ((null != rbNote) &&
            rbNote.startsWith("Orch["))
        {
            orchIdsList.put("BATCH", getOrchestrationIdsFromNote(rbNote));
        }

        if ((null != reNote) &&
            reNote.startsWith("Orch["))
        {
            orchIdsList.put("EVENT", getOrchestrationIdsFromNote(reNote));
        }

        return orchIdsList;
    }

    /**
     * Looks up the orchestration through the platform's OrchestrationEngine and appends, in order,
     * its target and parameters, its process state, its action result and then each step with its
     * handler outcome.
     */
    private void getOrchestrationDetails(Long orchId,
        StringBuilder strResult)
    {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        AbstractGenericOrchestration orch = null;

        try
        {
            orch = (AbstractGenericOrchestration) engine.getOrchestration(orchId);
        }
        catch (ProcessNotFoundException ex)
        {
            // A missing orchestration appends a short note instead of a trace and skips the rest
            // of this section; any other OrchestrationException appends its trace and also stops.
            strResult.append("Orchestration Details not available since the orchestration with Id : " +
                orchId + " must be processed successfully.");

            return;
        }
        catch (OrchestrationException e)
        {
            strResult.append(Utility.getTrace(e));

            return;
        }

        strResult.append("\n Operation is : " + orch.getOperation() +
            " for entity type : " + orch.getTarget().getType());
        strResult.append("\n Parameters : " + orch.getParameters());
        strResult.append("\n EntityIds : " +
            Arrays.toString(orch.getTarget().getAllEntityId()));
        strResult.append("\n Target Entity Ids : " +
            Arrays.toString(orch.getTargetUserIds()));
        strResult.append("\n InterEventData  : " + orch.getInterEventData());

        // Process state is fetched separately from the orchestration object and supplies the
        // status, stage, parent, retry, change-type, failure and dependency fields.
        ProcessState state = engine.getProcessState(orchId);

        strResult.append("\n Status : " + state.getProcessStatus());
        strResult.append("\n Stage : " + state.getStage());
        strResult.append("\n Parent processId : " +
            state.getParentProcessId());
        strResult.append("\n Retry Count : " + state.getRetryCount());
        strResult.append("\n ChangeType : " + state.getChangeType());
        strResult.append("\n Failed Process : " +
            state.getFailedProcesses());

        Long dependentProcessId = state.getDependentProcessId();

        strResult.append("\n Dependent processId : " + dependentProcessId);

        getActionResult(orchId, strResult, engine);

        java.util.List<OrchestrationStep> steps = engine.getStatus(orchId);

        strResult.append("\n\n\n Listing the associated Event Handlers");

        for (OrchestrationStep step : steps)
        {
            strResult.append("\n EventHandler name is : " +
                step.getEventName() + "  stage is : " + step.getStage() +
                " status  is: " + step.getStatus());

            Object handlerResult = step.getResult();

            // Step results are printed according to their type: a Throwable gives its cause, its
            // message and its full stack, an array is expanded element by element, and anything
            // else, including null, goes through string concatenation.
            if (handlerResult instanceof Throwable)
            {
                Throwable handlerError = (Throwable) handlerResult;

                strResult.append("\n EventHandler Error Cause : " +
                    handlerError.getCause());
                strResult.append("\n EventHandler Error Message : " +
                    handlerError.getMessage());

                for (StackTraceElement element : handlerError.getStackTrace())
                {
                    strResult.append("\n" + element.toString());
                }

            }
            else
                if (handlerResult instanceof Object[])
                {
                    strResult.append("\n EventHandler result : " +
                        Arrays.toString((Object[]) handlerResult));
                }
                else
                {
                    strResult.append("\n EventHandler result : " +
                        handlerResult);
                }

            strResult.append("\n Is synchronous : " +
                step.isSynchronous());
            strResult.append("\n ---------------------------------------------\n");
        }

        strResult.append("\n ========================================================");

    }

    private void getActionResult(Long orchId, StringBuilder strResult,
        OrchestrationEngine engine)
    {
        Object result = engine.getActionResult(orchId);

        // Arrays are expanded with Arrays.toString so that their elements print, not the array's
        // identity string.
        if (result instanceof Object[])
        {
            strResult.append("\n Orchestration result : " +
                Arrays.toString((Object[]) result));

        }
        else
        {
            // A null action result is printed as "null".
            strResult.append("\n Orchestration result : " +
                result);
        }

    }

    /**
     * Parses IDs from a note such as Orch[101:A, 102:B]. The text after the first [ is split on
     * commas, and each piece is cut at its first colon and trimmed, which gives 101 and 102. The
     * text after each colon is ignored, and repeated IDs collapse in the set. A piece whose
     * leading part is not a number makes parseLong throw NumberFormatException.
     */
    public HashSet<Long> getOrchestrationIdsFromNote(String note)
    {
        String[] orchDetails = note.split("\\[")[1].split(",");
        HashSet<Long> orchIdsList = new HashSet<Long>();

        for (String orchDetail : orchDetails)
        {
            Long orchId = Long.parseLong(orchDetail.split(":")[0].trim());
            orchIdsList.add(orchId);
        }

        return orchIdsList;
    }

}
