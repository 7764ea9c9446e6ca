/*
 * Runs configured adapter events before a user is created, modified or deleted. execute gathers
 * the orchestration parameters, merging them over the current user's attributes for modify and
 * delete. getData turns that map into a map keyed by upper-cased database column names and stores
 * it in a shared field. execute then queries the events bound to the user data object for this
 * operation, in their configured sequence. runEvent loads and runs each adapter on the column map,
 * and populateReturnValuesToOrchestration maps the adapter's output columns back to attribute
 * names and writes them into the orchestration through addOrchParameter. getData must run before
 * runEvent, because it also fills attrDBFieldMap.
 */
package oracle.iam.identity.usermgmt.impl.handlers.custom;

import com.thortech.xl.adapterfactory.events.tcAdpEvent;
import com.thortech.xl.dataobj.tcADPClassLoader;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.tcUSR;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.util.DirectDB;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.NamingException;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.utils.LocaleUtil;

/**
 * The fields are written by execute and read by the helpers during the same call, so a handler
 * instance carries state from its most recent execute call.
 */
public class CustomPreProcessHandler implements PreProcessHandler {
	private static final String CURRENT_USER = "CURRENT_USER";
	/**
	 * Used in the event query to keep only events bound to this data object name.
	 */
	private static final String dobName = "com.thortech.xl.dataobj.tcUSR";

	Orchestration orchestrationData;
	/**
	 * Built by getData as upper-cased column name to value, and handed to every adapter that runs.
	 */
	private HashMap<String, Object> dbcolumnAttrNameValueMap = null;
	/**
	 * Attribute name to column name from the User entity metadata; set in getData and read when
	 * adapter output is mapped back.
	 */
	private Map<String, String> attrDBFieldMap = null;
	@SuppressWarnings("rawtypes")
	Map<String, Object> params = new HashMap();

	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		LogHolder.LOGGER.entering(this.getClass().getName(),
				"Inside custom pre process handler execute", new Object[] {
						Long.valueOf(processId), Long.valueOf(eventId) });

		// Values may arrive wrapped as ContextAware; they are unwrapped so getData and the
		// adapters see plain values.
		@SuppressWarnings("unchecked")
		HashMap<String, Serializable> contextParams = (HashMap<String, Serializable>) orchestration.getParameters();
		OrchestrationTarget target = orchestration.getTarget();
		String operation = orchestration.getOperation();
		target.getType();
		target.getEntityId();

		Map<String, Object> params = new HashMap<>();

		// Null parameters leave the map empty rather than failing.
		if (contextParams != null) {
			Object value = "";
			for (String name : contextParams.keySet()) {
				value = contextParams.get(name);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(name, value);
			}
		}

		orchestrationData = orchestration;

		HashMap orchParameters = new HashMap();
		HashMap orchParams = new HashMap();

		// For modify and delete, the map starts from the current user in inter-event data, so
		// unchanged attributes still reach the adapters. Request values are added last and win:
		// the stored user has First Name Ann and the request sets it to Anne, so the adapters see
		// Anne.
		if ((UserManagerConstants.Operations.MODIFY.toString().equals(operation))
				|| (UserManagerConstants.Operations.DELETE.toString()
						.equals(operation))) {

			@SuppressWarnings("rawtypes")
			HashMap ied = orchestration.getInterEventData();

			if ((ied != null) && (ied.containsKey("CURRENT_USER"))) {
				Identity user = (Identity) ied.get("CURRENT_USER");
				Set<String> userAttributes = user.getAttributeNames();

				for (String attrName : userAttributes) {
					orchParameters.put(attrName, user.getAttribute(attrName));
				}
			}

			orchParams = new HashMap(params);
			orchParameters.putAll(orchParams);
		} else {
			// Create and any other operation use only the request parameters.
			orchParameters = new HashMap(params);
		}

		// Must run before any adapter, since runEvent and populateReturnValuesToOrchestration read
		// the two maps it fills.
		dbcolumnAttrNameValueMap = getData(orchParameters);

		// Other operations run no adapters and return an empty result.
		if ((UserManagerConstants.Operations.CREATE.toString()
				.equals(operation))
				|| (UserManagerConstants.Operations.MODIFY.toString()
						.equals(operation))
				|| (UserManagerConstants.Operations.DELETE.toString()
						.equals(operation))) {
			try {
				// Each suffix keeps only events with a positive sequence for this operation and
				// orders by it. Events with sequences 2, 0 and 1 run as 1 then 2, and the one with
				// 0 is skipped.
				String querySuffix = "";

				if (UserManagerConstants.Operations.CREATE.toString().equals(
						operation)) {
					querySuffix = " and dvt.dvt_pre_insert_sequence>0 order by dvt.dvt_pre_insert_sequence";
				}

				if (UserManagerConstants.Operations.MODIFY.toString().equals(
						operation)) {
					querySuffix = " and dvt.dvt_pre_update_sequence>0 order by dvt.dvt_pre_update_sequence";
				}

				if (UserManagerConstants.Operations.DELETE.toString().equals(
						operation)) {
					querySuffix = " and dvt.dvt_pre_delete_sequence>0 order by dvt.dvt_pre_delete_sequence";
				}

				String query = getEventQueryBase() + querySuffix;
				tcDataSet dataSet = new tcDataSet();
				dataSet.setQuery(XLDatabase.getInstance(), query);
				dataSet.executeQuery();

				if (!dataSet.isEmpty()) {
					for (int i = 0; i < dataSet.getRowCount(); i++) {
						dataSet.goToRow(i);
						String eventPackage = dataSet.getString(2);
						if (eventPackage.indexOf("adapterGlue") > -1) {
							// The return value is ignored, but an exception goes to the catch
							// below and stops the remaining events.
							runEvent(dataSet, true, orchestration);
						}
					}
				}
			} catch (Throwable e) {
				// Any failure, including one inside an adapter, is logged and rethrown unchecked
				// so the orchestration fails.
				LogHolder.LOGGER
						.logp(Level.SEVERE, this.getClass().getName(),
								"custompreprocess handler", e.getMessage());
				throw new RuntimeException(e);
			}
		}
		// The result carries nothing; adapter output reaches the orchestration only through its
		// parameters.
		EventResult result = new EventResult();

		return result;
	}

	/**
	 * Bulk orchestrations run no adapters and get an empty result.
	 */
	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();
		return result;
	}

	/**
	 * Only logs; nothing done by the adapters is undone.
	 */
	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		LogHolder.LOGGER.logp(Level.INFO, this.getClass().getName(),
				"compensate", "IAM-3050144", new Object[] {
						orchestration.getOperation(),
						Long.valueOf(processId), Long.valueOf(eventId) });
	}

	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		throw new RuntimeException("method not implemented");
	}

	public void initialize(HashMap<String, String> args) {
	}

	/**
	 * The caller appends the per-operation filter and ordering after the closing parenthesis.
	 */
	private String getEventQueryBase() {
		String s = "select evt.evt_key, evt.evt_name, evt.evt_package from dob dob, evt evt, dvt dvt where dob.dob_key=dvt.dob_key and dvt.evt_key=evt.evt_key and (";

		s = s + "dob.dob_name='" + dobName + "' ";
		s = s + ") ";
		return s;
	}

	/**
	 * Returns the adapter's own return value, or 12245934 when the adapter is marked for recompile;
	 * the caller ignores these, so such adapters are skipped silently. Throws when the adapter
	 * cannot be loaded.
	 */
	private int runEvent(tcDataSet dataSet, boolean pbPreWrite,
			Orchestration orchestration) throws Exception {
		// The class to load is the trimmed package and event name joined by a dot.
		String msEvtName = dataSet.getString("evt_name").trim();
		String msFullClassName = dataSet.getString("evt_package").trim() + "."
				+ msEvtName;
		tcAdpEvent moEvent = null;
		long mlEvtKey = -1L;
		try {
			// Glue classes are loaded by event key through the database-backed adapter loader
			// after a status check. Any other class is loaded by name and created with its
			// no-argument constructor.
			if (msFullClassName.startsWith("com.thortech.xl.adapterGlue")) {
				tcADPClassLoader moAdpClassLoader = tcADPClassLoader
						.getClassLoader(XLDatabase.getInstance());
				String msEvtKey = dataSet.getString("evt_key").trim();
				mlEvtKey = Long.parseLong(msEvtKey);

				// The check runs before loading, so an adapter marked for recompilation is never
				// loaded.
				int adpStatus = checkAdapterStatus(mlEvtKey);

				if (adpStatus == 12245934) {
					LogHolder.LOGGER.log(Level.FINEST, "adapter not in a valid state");
					return 12245934;
				}

				moEvent = (tcAdpEvent) moAdpClassLoader.loadAdapter(mlEvtKey,
						msFullClassName, true);
			} else {
				moEvent = (tcAdpEvent) Class
						.forName(msFullClassName, true,
								tcADPClassLoader.getClassLoader()).newInstance();
			}
		} catch (Exception e) {
			// Load failures are logged and rethrown unchanged.
			LogHolder.LOGGER.log(Level.FINEST, "adapter class not found");
			throw e;
		}
		int mnRetVal = -1;
		try {
			// A fresh tcUSR flagged as a pre-event is passed to the adapter along with the
			// database.
			tcUSR tcUsr = new tcUSR();
			tcUsr.setPreEvent();
			long startTime = System.currentTimeMillis();
			moEvent.setHandlerEntityData(dbcolumnAttrNameValueMap);
			mnRetVal = moEvent.run(XLDatabase.getInstance(), tcUsr);
			long endTime = System.currentTimeMillis();
			LogHolder.LOGGER.log(Level.FINEST, "time for execution in mili seconds : " + (endTime - startTime));
			// The adapter's output is keyed by column name and copied back into the orchestration.
			HashMap<String, Object> map = moEvent.getAdapterFieldValueMap();
			populateReturnValuesToOrchestration(map, orchestration);
			LogHolder.LOGGER.log(Level.FINEST, "orchestration parameters : " + orchestration.getParameters());
		} catch (Throwable t) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custom preprocess handler while executing entity adapter ", t.getMessage());
			throw new RuntimeException(t);
		}
		return mnRetVal;
	}

	private void populateReturnValuesToOrchestration(
			HashMap<String, Object> returnValuesMap, Orchestration orchestration) {
		LogHolder.LOGGER.log(Level.FINEST, "Values to be populated in orchestration : " + returnValuesMap);
		// For each returned key, every attribute whose upper-cased column equals the key is
		// updated. Keys are compared exactly, so a returned key must be upper-case: a column
		// usr_first_name matches the key USR_FIRST_NAME.
		for (String key : returnValuesMap.keySet()) {
			for (String attributeName : attrDBFieldMap.keySet()) {
				String value = attrDBFieldMap.get(attributeName)
						.toUpperCase();
				if (key.equals(value)) {
					Object attributeValue = returnValuesMap.get(key);
					// The Object overload is chosen because attributeValue is declared as Object.
					addOrchParameter(orchestration, attributeName,
							attributeValue);
				}
			}
		}
	}

	// Adapters marked for recompilation are reported as not runnable
	private int checkAdapterStatus(long mlEvtKey) {
		Connection con = null;
		String adpQuery = "";
		Statement stmt = null;
		ResultSet rs = null;
		try {
			// The connection is handed back in the finally block on every path.
			con = DirectDB.getConnection(1);
			adpQuery = "select adp.adp_status from adp where evt_key = "
					+ mlEvtKey;

			stmt = con.createStatement();
			rs = stmt.executeQuery(adpQuery);
			// No adapter row for the event counts as runnable.
			if (!rs.next()) {
				return 1;
			}

			String adpStatus = rs.getString("adp_status");
			if (!adpStatus.equalsIgnoreCase("Recompile")) {
				return 1;
			}
			return 12245934;
		} catch (SQLException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess ", "An SQL error occurred", e);
			return 1;
		} catch (NamingException ne) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess ", "Naming error occurred", ne);
			return 1;
		}finally{
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (SQLException e) {
				LogHolder.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"custompreprocess ", "Error closing result set", e);
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (SQLException e) {
				LogHolder.LOGGER.logp(Level.FINEST, this.getClass().getName(),
						"custompreprocess ", "Error closing statement", e);
			}
			DirectDB.returnConnection(con);
		}		
	}

	/**
	 * Stores the value as given, replacing an existing parameter or adding a new one.
	 */
	private void addOrchParameter(Orchestration orch, String paramName,
			ContextAware val) {
		if (orch.getParameters().containsKey(paramName)) {
			orch.getParameters().put(paramName, val);
		} else {
			orch.addParameter(paramName, val);
		}
	}

	/**
	 * Converts the value to the attribute's declared type before storing it. A multi-language
	 * attribute is stored as a locale map and any other attribute as a serializable value.
	 */
	private void addOrchParameter(Orchestration orch, String paramName,
			Object val) {

		ConfigManagerInternal confMgr = Platform
				.getService(ConfigManagerInternal.class);
		try {
			Map<String, AttributeDefinition> map = confMgr
					.getAttributes(Constants.Entity.USER);
			LocaleUtil.getAvailableLocales();

			// An attribute name unknown to the configuration leaves attrDef null; the resulting
			// exception is caught below, so the parameter is not set.
			AttributeDefinition attrDef = map.get(paramName);
			String targetType = attrDef.getType();
			val = CustomHandlerUtil.getActualValueForOrchestration(targetType,
					val);

			// When no locale map can be built, the name is dropped from params and the
			// orchestration is left unchanged.
			if ((attrDef.isMLS()) && (val != null)) {
				Map<String, Object> mlsMap = LocaleUtil.populateWithDefault(val,
						null);
				if (mlsMap == null) {
					params.remove(paramName);
				} else {
					params.put(paramName, mlsMap);
					if (orch.getParameters().containsKey(paramName)) {
						orch.getParameters().put(paramName,
								UserManagerUtils.getSerializable(mlsMap));
					} else {
						orch.addParameter(paramName,
								UserManagerUtils.getSerializable(mlsMap));
					}
				}
			} else if (orch.getParameters().containsKey(paramName)) {
				orch.getParameters().put(paramName,
						UserManagerUtils.getSerializable(val));
			} else {
				orch.addParameter(paramName,
						UserManagerUtils.getSerializable(val));
			}
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		}
	}

	@SuppressWarnings("unchecked")
	private HashMap<String, Object> getData(HashMap uimap) {
		EntityManager em = Platform
				.getService(EntityManager.class);
		HashMap<String, Object> returnMap = new HashMap();
		try {
			EntityMetadata entityMetaData = em.getEntityMetadata("User");
			attrDBFieldMap = entityMetaData.getAttributeMap();
			Set uikeySet = uimap.keySet();
			@SuppressWarnings("rawtypes")
			Iterator iter = uikeySet.iterator();

			String dbColumnName = "";
			while (iter.hasNext()) {
				String key = (String) iter.next();
				if (attrDBFieldMap.containsKey(key)) {
					// Upper-cased to match how adapter output keys are compared in
					// populateReturnValuesToOrchestration.
					dbColumnName = attrDBFieldMap.get(key)
							.toUpperCase();
					Object value = getFieldValue(key, uimap);
					returnMap.put(dbColumnName, value);
				}
			}
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		}

		return returnMap;
	}

	@SuppressWarnings("unchecked")
	private Object getFieldValue(String key, HashMap uimap) {

		ConfigManagerInternal confMgr = Platform
				.getService(ConfigManagerInternal.class);

		Object returnValue = uimap.get(key);

		try {
			Map<String, AttributeDefinition> map = confMgr
					.getAttributes(Constants.Entity.USER);

			AttributeDefinition attrDef = map.get(key);
			if ((attrDef.isMLS()) && (returnValue instanceof Map)) {

				Map<String, Object> mlsMap = (HashMap<String, Object>) returnValue;
				returnValue = mlsMap.get("en_US");
			}
		} catch (NoSuchEntityException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (ConfigManagerException e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (Exception e) {
			LogHolder.LOGGER.logp(Level.SEVERE, this.getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		}
		return returnValue;
	}
}
