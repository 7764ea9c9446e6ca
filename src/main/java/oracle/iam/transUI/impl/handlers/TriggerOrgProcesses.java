package oracle.iam.transUI.impl.handlers;

import com.thortech.util.logging.Logger;
import com.thortech.xl.audit.engine.AuditEngine;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcScheduleItem;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.transUI.resources.LRB;

/**
 * Post-process handler: on an organization MODIFY it finds the tasks listed in
 * Lookup.ACT_PROCESS_TRIGGERS for the changed attributes and schedules each one in every matching
 * process instance of that organization. Bulk orchestrations are only logged.
 */
public class TriggerOrgProcesses implements PostProcessHandler
{
	/**
	 * Constant for the event name.
	 */
	private static final String EVENT_NAME = "TriggerOrgProcesses";

	/**
	 * Constant for the handler name.
	 */
	private static final String TRIGGER_ORG_PROCESSES = "oracle.iam.transUI.impl.handlers.TriggerOrgProcesses";

	/**
	 * Loaded as a properties file, so every query below is fetched by key, e.g.
	 * GET_ORG_PROCESS_INSTANCES or CHECK_IF_OFFLINED.
	 */
	protected static final String QUERIES = "META-INF/TriggerUserProcessesQueries.sql";

	/**
	 * Inter-event data key under which the parent event keeps the organization as it was before
	 * the change.
	 */
	private static final String CURRENT_ORG_ATTR = "CURRENT_ORG";

	private Properties m_queries = null;
	private String auditOperation = null;
	private boolean bulkChange = false;

	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

	/**
	 * Creates a new TriggerOrgProcesses handler and loads its queries.
	 *
	 * @throws Exception
	 *             if the queries cannot be loaded
	 */
	public TriggerOrgProcesses() throws Exception
	{
		// Resolved by the class loader, so the path is relative to the classpath root, not to this
		// package.
		InputStream queriesIS = this.getClass().getClassLoader().getResourceAsStream(QUERIES);

		m_queries = new Properties();
		m_queries.load(queriesIS);

		queriesIS.close();
	}

	/**
	 * Initializes the EventHandler with parameter values specified through the Event Handler Manager.
	 * @param parameters Name value pairs of event handler parameters
	 */
	public void initialize(HashMap<String, String> parameters)
	{
	}

	/**
	 * Handles cancellation of the event, if required.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return false - No cancellation action was performed.
	 */
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
	{
		return false;
	}

	/**
	 * Handles compensation if any of the handlers fails and the user initiates a retry.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 */
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration)
	{
	}

	/**
	 * Executes the post processing event handler for bulk operations.
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return BulkEventResult by default.
	 */
	public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration)
	{
		logger.error("TriggerOrgProcesses: Bulk orchestration is not supported.");
		return new BulkEventResult();
	}

	/**
	 * Executes the post processing event handler.
	 * 
	 * @param processId The current orchestration's process identifier.
	 * @param eventId The identifier of the event to be handled.
	 * @param orchestration The event orchestration.
	 * @return an EventResult.
	 */
	public EventResult execute(long processId, long eventId, Orchestration orchestration)
	{
		// Handed to finishTransaction in the finally block. It stays false on any exception, and
		// also when the operation is not MODIFY or the organization could not be loaded.
		boolean successfullyAudited = false;
		String operation = orchestration.getOperation();
		this.auditOperation = operation;

		AuditEngine auditEngine = AuditEngine.getAuditEngine(getDatabase());
		try
		{
			// Start the Audit Engine
			auditEngine.startTransaction(operation, TRIGGER_ORG_PROCESSES, getDatabase());

			// Old state is the organization preserved by the parent event in the inter-event data
			Identity oldState = (Identity) getOldState(orchestration);

			Identity newState = (Identity) getNewState(orchestration);

			// The orchestration parameters tell which attributes were updated.
			HashMap<String, Serializable> params = orchestration.getParameters();

			// Only a MODIFY with a loadable organization schedules anything. Other events still
			// open an audit transaction and close it with false.
			if ((orchestration.getOperation().equals("MODIFY")) && (newState != null))
			{
				String orgKey = orchestration.getTarget().getEntityId();
				Set<String> changedAttrList = getChangedAttrNames(oldState, newState, params);

				HashMap<String, String> changedEntityAttributeMap = new HashMap<String, String>();
				HashMap<String, String> changedEntityTargetFieldMap = new HashMap<String, String>();

				// Builds two maps: attribute to upper-case column, and upper-case column to
				// attribute. Later column lookups therefore match regardless of case.
				prepareChangedEntityAttributeTargetFieldMaps(changedAttrList, changedEntityAttributeMap,
						changedEntityTargetFieldMap);

				List<String> pNames = getTaskNamesNeedTrigger(changedAttrList, changedEntityAttributeMap,
						"Lookup.ACT_PROCESS_TRIGGERS");
				// Queried once and reused for every triggered task name.
				HashMap<String, String> pInstances = getProcessInstances(orgKey);
				String oldValue = null;
				for (String pName : pNames)
				{
					// Empty string when there is no old state or the old attribute is null.
					oldValue = getOldValue(oldState, changedEntityTargetFieldMap, pName);
					// Insert the triggered task into every matching process instance of the organization
					insertTasks(oldValue, pInstances, pName);
				}
				successfullyAudited = true; // only if successful processing
			}
		} // end try
		catch (Exception e)
		{
			// Any failure fails the whole event with IAM-4058004, carrying the organization key.
			// The finally block still closes the audit transaction.
			e.printStackTrace();

			__.LOGGER.log(Level.SEVERE, "IAM-4058004", new Object[] {
					orchestration.getTarget().getEntityId(), e });

			throw new EventFailedException(
					processId,
					"IAM-4058004",
					LRB.DEFAULT.getString("IAM-4058004", new Object[] {
							orchestration.getTarget().getEntityId(), e }), null, EVENT_NAME, e);
		}
		finally
		{
			// End the Audit Engine
			// The first argument is "true" only if we have successfully
			// processed this function.
			auditEngine.finishTransaction(successfullyAudited, getDatabase());
		}
		return new EventResult();
	}

	/**
	 * Returns null when there is no inter-event data or no CURRENT_ORG entry. Callers then treat
	 * every parameter as changed.
	 */
	private Object getOldState(AbstractGenericOrchestration orchestration)
	{
		Object oldState = null;
		HashMap<String, Serializable> interEventData = orchestration.getInterEventData();

		// Check the inter-event data preserved by parent event
		if (interEventData != null)
		{
			oldState = interEventData.get(CURRENT_ORG_ATTR);
		}

		return oldState;
	}

	/**
	 * Loads the current organization that is the target of the orchestration.
	 * 
	 * @param orchestration The event orchestration.
	 * @return the organization, or null if it could not be loaded
	 */
	private Object getNewState(AbstractGenericOrchestration orchestration)
	{
		// Any lookup error is logged and null is returned, which makes execute skip scheduling.
		OrganizationManagerInternal orgManager = Platform
				.getService(OrganizationManagerInternal.class);

		Organization org = null;

		try
		{

			Set<String> retAttrs = new HashSet<String>();

			String orgKey = orchestration.getTarget().getEntityId();

			org = orgManager.getDetails(orgKey, retAttrs, false);
		}
		catch (Exception e)
		{
			logger.error(e.getMessage());
		}

		return org;
	}

	/**
	 * Collects the names of the orchestration parameters whose values differ between old and new state.
	 * 
	 * @param oldState
	 * @param newState
	 * @param orchParams 
	 * @return the changed attribute names
	 */
	private Set<String> getChangedAttrNames(Identity oldState, Identity newState, HashMap<String, Serializable> orchParams)
	{
		// Only names present in the orchestration parameters are compared. A change is old A to
		// new B, a value to null, or null to a value. Null to null is not a change.
		Set<String> changedAttrNames = new HashSet<String>();
		if ((oldState != null) && (orchParams != null))
		{
			for (String name : orchParams.keySet())
			{
				Object oldValue = oldState.getAttribute(name);
				Object newValue = newState.getAttribute(name);

				// check if the attribute value get changed
				if (((newValue == null) && (oldValue != null))
						|| ((newValue != null) && !newValue.equals(oldValue)))
				{
					changedAttrNames.add(name);
				}
			}
		}
		else if (oldState == null)
		{
			// Without an old state every parameter counts as changed. The set returned here is the
			// parameter map's live key set view.
			changedAttrNames = orchParams.keySet();
		}
		return changedAttrNames;
	}

	private void prepareChangedEntityAttributeTargetFieldMaps(Set<String> changedAttrList,
			Map<String, String> changedEntityAttributeMap, Map<String, String> changedEntityTargetFieldMap)
			throws Exception
	{
		EntityManager em = Platform.getService(EntityManager.class);
		Map<String, String> tempMap = em.mapEntityAttributes("Organization", changedAttrList);

		Iterator<String> iterator = tempMap.keySet().iterator();
		while (iterator.hasNext())
		{
			String changedAttr = iterator.next();
			String changedTargetField = tempMap.get(changedAttr);
			// Attributes that map to no column are left out of both maps, so they can never
			// trigger a task.
			if (changedTargetField != null)
			{
				changedEntityAttributeMap.put(changedAttr, changedTargetField.toUpperCase());
				changedEntityTargetFieldMap.put(changedTargetField.toUpperCase(), changedAttr);
			}
		}
	}

	/**
	 * Gets the organization's process instance keys with their corresponding process keys.
	 * 
	 * @param orgKey
	 * @return map of process instance key to process key
	 */
	private HashMap<String, String> getProcessInstances(String orgKey)
	{
		// Maps process instance key (orc_key) to process key (tos_key). On a data-access error the
		// map comes back empty or partial, and fewer or no tasks are scheduled.
		HashMap<String, String> ioOrcTosMap = new HashMap<String, String>();

		String msQuery = m_queries.getProperty("GET_ORG_PROCESS_INSTANCES");

		try
		{
			PreparedStatementUtil pInstancesPS = new PreparedStatementUtil();
			pInstancesPS.setStatement(getDatabase(), msQuery);
			pInstancesPS.setString(1, orgKey);
			pInstancesPS.execute();
			tcDataSet moDataSet = pInstancesPS.getDataSet();

			for (int i = 0; i < moDataSet.getRowCount(); i++)
			{
				moDataSet.goToRow(i);
				String msOrcKey = moDataSet.getString("orc_key");
				String msTosKey = moDataSet.getString("tos_key");
				ioOrcTosMap.put(msOrcKey, msTosKey);
			}
		}
		catch (tcDataAccessException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerOrgProcesses/getProcessInstances", e.getMessage()), e);
		}
		catch (tcDataSetException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerOrgProcesses/getProcessInstances", e.getMessage()), e);
		}

		return ioOrcTosMap;
	}

	/**
	 * Gets the old value of the attribute that triggers the given task.
	 * 
	 * @param currentOrg
	 * @param reverseAttributeMap
	 * @param taskName
	 * @return the old value, or an empty string if there is none
	 */
	private String getOldValue(Identity currentOrg, HashMap<String, String> reverseAttributeMap, String taskName)
	{
		String changedColumnName = null;

		try
		{
			PreparedStatementUtil ps = new PreparedStatementUtil();
			ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASKS_BY_COL_NAME"));
			ps.setString(1, "Lookup.ACT_PROCESS_TRIGGERS");
			ps.setString(2, taskName);

			ps.execute();
			tcDataSet moDataSet = ps.getDataSet();

			changedColumnName = moDataSet.getString("lkv_encoded");
		}
		catch (tcDataAccessException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerOrgProcesses/getOldValue", e.getMessage()), e);
		}
		catch (tcDataSetException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerOrgProcesses/getOldValue", e.getMessage()), e);
		}

		// Keys in the reverse map were stored upper-case, so the column name is upper-cased before
		// lookup.
		String changedAttributeName = reverseAttributeMap.get(changedColumnName.toUpperCase());

		String msValue = null;

		if (currentOrg != null)
		{
			Object value = currentOrg.getAttribute(changedAttributeName);
			if (value != null)
			{
				msValue = value.toString();
			}
		}

		return (msValue != null) ? msValue : "";
	}

	/**
	 * Gets the keys of the tasks with the given name in the given processes.
	 * 
	 * @param psMilName
	 * @param ioOrcTosMap
	 * @return map of task key to process key
	 */
	private HashMap<String, String> getTasksByName(String psMilName, HashMap<String, String> ioOrcTosMap)
	{
		HashMap<String, String> ioMilTosMap = new HashMap<String, String>();

		Collection<String> moTosKeyCollection = ioOrcTosMap.values();

		Iterator<String> moTosKeyIterator = moTosKeyCollection.iterator();

		while (moTosKeyIterator.hasNext())
		{
			String msTosKey = moTosKeyIterator.next();
			// Skips a process key whose tasks were already fetched. The result maps each task key
			// (mil_key) to its process key.
			if (!ioMilTosMap.containsValue(msTosKey))
			{

				try
				{
					PreparedStatementUtil ps = new PreparedStatementUtil();
					ps.setStatement(getDatabase(), m_queries.getProperty("GET_TASK_KEYS"));
					ps.setString(1, msTosKey);
					ps.setString(2, psMilName);

					ps.execute();
					tcDataSet moDataSet = ps.getDataSet();

					for (int i = 0; i < moDataSet.getRowCount(); i++)
					{
						moDataSet.goToRow(i);
						String msMilKey = moDataSet.getString("mil_key");
						ioMilTosMap.put(msMilKey, msTosKey);
					}
				}
				catch (tcDataAccessException e)
				{
					logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
							"TriggerOrgProcesses/getTasksByName", e.getMessage()), e);
				}
				catch (tcDataSetException e)
				{
					logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
							"TriggerOrgProcesses/getTasksByName", e.getMessage()), e);
				}
			}
		}
		return ioMilTosMap;
	}

	/**
	 * Insert the task into the Account or Organization Process.
	 * 
	 * @param oldValue
	 * @param ioOrcTosMap
	 * @param taskName
	 */
	private void insertTasks(String oldValue, HashMap<String, String> ioOrcTosMap, String taskName)
	{
		// Pairs each instance with every task of the same process. Example: instances {o1→t1,
		// o2→t1, o3→t2} and tasks {m1→t1} schedule (o1,m1) and (o2,m1).
		HashMap<String, String> ioMilTosMap = getTasksByName(taskName, ioOrcTosMap);
		Iterator<String> orcIterator = ioOrcTosMap.keySet().iterator();

		while (orcIterator.hasNext())
		{
			String msOrcKey = orcIterator.next();
			Iterator<String> moMilIterator = ioMilTosMap.keySet().iterator();
			while (moMilIterator.hasNext())
			{
				String msMilKey = moMilIterator.next();
				if (ioOrcTosMap.get(msOrcKey).equals(ioMilTosMap.get(msMilKey)))
				{
					// Offlined tasks are skipped
					if (isTaskOfflined(msMilKey))
					{
						logger.error("TriggerOrgProcesses:Offline tasks not supported for accounts for organizations");
						continue;
					}
					else
					{
						if (logger.isDebugEnabled())
						{
							logger.debug("TriggerOrgProcesses/insertTasks: Task with Milkey not offlined " + msMilKey);
						}
						tcScheduleItem moScheduleItem = new tcScheduleItem(getDatabase(), "",
								msOrcKey, msMilKey, new byte[] {}, new byte[] {});
						moScheduleItem.setString("sch_status", "P");
						moScheduleItem.setString("osi_note", oldValue);

						if (!bulkChange)
						{
							moScheduleItem.setString("osi_note", oldValue);
						}
						AuditEngine engine = AuditEngine.getAuditEngine(getDatabase());
						// The save is bracketed by pushReason and popReason, so the audit records
						// the schedule item under "Event Handler".
						engine.pushReason("Event Handler", 0L);
						moScheduleItem.save();
						engine.popReason();
					}
				}

			}
		}

	}

	/**
	 * Checks whether the task is offlined.
	 * 
	 * @param milKey
	 * @return true if the task is offlined
	 */
	private boolean isTaskOfflined(String milKey)
	{
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
				"TriggerUserProcesses/isTaskOfflined"));

		// Only mil_offlined equal to "1", in any case, counts as offlined. Any exception yields
		// false, and the task is then scheduled.
		boolean isOffLined = false;
		try
		{
			PreparedStatementUtil statement = new PreparedStatementUtil();
			tcDataSet resourceData = new tcDataSet();

			statement.setStatement(getDatabase(), m_queries.getProperty("CHECK_IF_OFFLINED"));
			statement.setString(1, milKey);

			statement.execute();
			resourceData = statement.getDataSet();

			if (resourceData.getString("mil_offlined").equalsIgnoreCase("1"))
			{
				isOffLined = true;
			}
		}
		catch (Exception e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerUserProcesses/isTaskOfflined", e.getMessage()), e);
			isOffLined = false;
		}

		logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
				"TriggerUserProcesses/isTaskOfflined"));

		return isOffLined;
	}

	/**
	 * Returns the lkv_decoded task names whose lkv_encoded column, compared upper-case, is among
	 * the changed columns. A task listed under two changed columns appears twice and is scheduled
	 * twice.
	 */
	private List<String> getTaskNamesNeedTrigger(Set<String> attrNames, HashMap<String, String> changedEntityAttributeMap,
			String psTypeStringKey)
	{
		List<String> mvMilNames = new ArrayList<String>();
		try
		{

			Set<String> colNames = new HashSet<String>();
			for (String name : attrNames)
			{
				if (changedEntityAttributeMap.containsKey(name))
				{
					colNames.add(changedEntityAttributeMap.get(name).toUpperCase());
				}
			}

			String msQuery = m_queries.getProperty("GET_USER_TASKS");
			PreparedStatementUtil ps = new PreparedStatementUtil();

			ps.setStatement(getDatabase(), msQuery);
			ps.setString(1, psTypeStringKey);

			ps.execute();
			tcDataSet moDataSet = ps.getDataSet();

			for (int i = 0; i < moDataSet.getRowCount(); i++)
			{
				moDataSet.goToRow(i);
				String msColumnName = moDataSet.getString("lkv_encoded");
				String msValue = moDataSet.getString("lkv_decoded");

				if (colNames.contains(msColumnName.toUpperCase()))
				{
					mvMilNames.add(msValue);
				}
			}
		}
		catch (tcDataAccessException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerUserProcesses/getTaskNamesNeedTrigger", e.getMessage()), e);
		}
		catch (tcDataSetException e)
		{
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
					"TriggerUserProcesses/getTaskNamesNeedTrigger", e.getMessage()), e);
		}
		return mvMilNames;
	}

	/**
	 * Gets the database handle to perform queries
	 * 
	 * @return the database handle
	 */
	private tcDataBase getDatabase()
	{
		return XLDatabase.getInstance();
	}
}
