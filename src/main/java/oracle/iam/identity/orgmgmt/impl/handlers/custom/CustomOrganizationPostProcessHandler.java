/*
 * Runs the entity adapters attached to the organization data object after an organization is
 * created, modified or deleted, then writes the values they return back onto that organization.
 * execute unwraps the orchestration parameters and builds a map of values keyed by upper-cased
 * database column. It then queries the events whose post-insert, post-update or post-delete
 * sequence is positive and passes each adapterGlue event to runEvent in sequence order. runEvent
 * loads and runs the adapter class and sends its output through
 * populateReturnValuesToOrchestration to updateOrganization, which issues one modify per matched
 * attribute. These private steps read instance fields that execute sets, so they depend on execute
 * having run first for the same event.
 */
package oracle.iam.identity.orgmgmt.impl.handlers.custom;

import com.thortech.xl.adapterfactory.events.tcAdpEvent;
import com.thortech.xl.dataobj.tcACT;
import com.thortech.xl.dataobj.tcADPClassLoader;
import com.thortech.xl.dataobj.tcDataSet;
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
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;

import javax.naming.NamingException;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.usermgmt.impl.handlers.custom.CustomHandlerUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * Per-event state (params, orgKey, orchestrationData and the two column maps) is kept in instance
 * fields. Each execute call overwrites these fields, and the helper methods read them rather than
 * taking them as arguments.
 */
public class CustomOrganizationPostProcessHandler implements PostProcessHandler {

	/**
	 * Data Object ActData name
	 */
	private static final String dobName = "com.thortech.xl.dataobj.tcACT";

	/**
	 * Contains orchestration data of current operation
	 */
	Orchestration orchestrationData;

	/**
	 * HashMap of db column name and value pairs handed to the entity adapters
	 */

	private HashMap<String, Object> dbcolumnAttrNameValueMap = null;

	/**
	 * Used to store attribute and its corresponding db field
	 */
	private Map<String, String> attrDBFieldMap = null;
	
	/**
	 * The current orchestration's parameters, unwrapped; set on each execute, like orgKey.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * Starts as an empty string. It holds the act_key parameter after execute and becomes null
	 * when the orchestration carries no act_key.
	 */
	private String orgKey = "";

	/**
	 * Runs the post-process entity adapters registered on the organization
	 * data object for the current create, modify or delete operation.
	 * 
	 * @return EventResult
	 */
	public EventResult execute(long processId, long eventId,
			Orchestration orchestration) {
		HandlerLog.LOGGER.entering(getClass().getName(),
				"Inside custom pre process handler execute",
				new Object[] { processId, eventId });
		
		// When the orchestration has no parameters, params stays empty, orgKey becomes null and
		// getData receives an empty map.
		HashMap<String, Serializable> contextParams = orchestration
				.getParameters();
		String operation = orchestration.getOperation();
		params = new HashMap<String, Object>();
		if (contextParams != null) {
			for (String name : contextParams.keySet()) {
				Object value = contextParams.get(name);
				// ContextAware wrappers are replaced by their plain values, so the adapter data
				// and the equality check in updateOrganization compare raw values rather than
				// wrappers.
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				params.put(name, value);
			}
		}
		
		orgKey = (String)params.get("act_key");

		orchestrationData = orchestration;
		// getData works on a copy, so nothing it does touches params, which updateOrganization
		// later reads.
		HashMap orchParameters = new HashMap<String, Object>(params);
		// Built from the unwrapped parameters above; it also fills attrDBFieldMap, which
		// populateReturnValuesToOrchestration relies on.
		dbcolumnAttrNameValueMap = getData(orchParameters);
		// Any other operation skips the adapter lookup entirely and just returns an empty
		// EventResult.
		if (OrganizationManagerConstants.Operations.CREATE.toString().equals(
				operation)
				|| OrganizationManagerConstants.Operations.MODIFY.toString()
						.equals(operation)
				|| OrganizationManagerConstants.Operations.DELETE.toString()
						.equals(operation)) {
			try {
				// Each operation filters and sorts on its own sequence column. Rows with a
				// sequence of 0 or less are excluded, and adapters with sequences 2 and 1 run as 1
				// then 2.
				String querySuffix = "";

				if (OrganizationManagerConstants.Operations.CREATE.toString()
						.equals(operation)) {
					querySuffix = " and dvt.dvt_post_insert_sequence>0 order by dvt.dvt_post_insert_sequence";
				}
				if (OrganizationManagerConstants.Operations.MODIFY.toString()
						.equals(operation)) {
					querySuffix = " and dvt.dvt_post_update_sequence>0 order by dvt.dvt_post_update_sequence";
				}
				if (OrganizationManagerConstants.Operations.DELETE.toString()
						.equals(operation)) {
					querySuffix = " and dvt.dvt_post_delete_sequence>0 order by dvt.dvt_post_delete_sequence";
				}
				String query = getEventQueryBase() + querySuffix;
				tcDataSet dataSet = new tcDataSet();
				dataSet.setQuery(XLDatabase.getInstance(), query);
				dataSet.executeQuery();

				// Only rows whose string at index 2 contains adapterGlue are run. runEvent applies
				// its own check on the package prefix.
				if (dataSet.isEmpty() == false) {
					for (int i = 0; i < dataSet.getRowCount(); i++) {
						dataSet.goToRow(i);
						String eventPackage = dataSet.getString(2);
						if (eventPackage.indexOf("adapterGlue") > -1) {
							// Every adapter in the loop receives the same dbcolumnAttrNameValueMap
							// built before the loop. Values an earlier adapter returns reach the
							// organization through modify, not through this map.
							runEvent(dataSet, true, orchestration);
						}
					}
				}
			} catch (Throwable e) {
				// Any failure, whether in the query or in loading or running an adapter, is
				// wrapped in a RuntimeException. This stops the adapters that would have run after
				// it.
				HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
						"custompreprocess handler", e.getMessage());
				throw new RuntimeException(e);
			}
		}
		EventResult result = new EventResult();

		return result;
	}

	public BulkEventResult execute(long processId, long eventId,
			BulkOrchestration orchestration) {
		BulkEventResult result = new BulkEventResult();

		return result;
	}

	public void compensate(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		throw new RuntimeException("method not implemented");
	}

	public boolean cancel(long processId, long eventId,
			AbstractGenericOrchestration orchestration) {
		throw new RuntimeException("method not implemented");
	}

	public void initialize(HashMap<String, String> args) {
	}

	/**
	 * This Method will generate the Query for getting the Event details based
	 * on the DOB name
	 * 
	 * @return String (Query)
	 */
	private String getEventQueryBase() {
		// Joins dob, dvt and evt to list the events attached to the data object named dobName.
		// execute appends the sequence filter and ORDER BY after the closing parenthesis.
		String s = "select evt.evt_key, evt.evt_name, evt.evt_package from dob dob, evt evt, dvt dvt where dob.dob_key=dvt.dob_key and dvt.evt_key=evt.evt_key and (";

		s = s + "dob.dob_name='" + dobName + "' ";

		s = s + ") ";

		return s;
	}

	/**
	 * This method uses dynamic loading to find the java class associated with
	 * the event and runs it
	 * 
	 * @param dataSet
	 *            (This contains data fetched from round one)
	 * 
	 * @return int the adapter's return value, or 12245934 if the adapter needs
	 *         recompiling
	 * @throws Exception if the adapter could not be loaded
	 */
	private int runEvent(tcDataSet dataSet, boolean pbPreWrite,
			Orchestration orchestration) throws Exception {
		// The class name is the trimmed package plus "." plus the trimmed event name, so package
		// "p" and name "N" give "p.N".
		String msEvtName = dataSet.getString("evt_name").trim();
		String msFullClassName = dataSet.getString("evt_package").trim() + "."
				+ msEvtName;
		int mnRetVal = 1;
		tcAdpEvent moEvent = null;
		tcADPClassLoader moAdpClassLoader;
		long mlEvtKey = -1;
		try {
			// Classes under the adapterGlue package are loaded by event key through the adapter
			// class loader after a status check. Any other class is instantiated by name through
			// the same loader family.
			if (msFullClassName.startsWith("com.thortech.xl.adapterGlue")) {
				moAdpClassLoader = tcADPClassLoader.getClassLoader(XLDatabase
						.getInstance());
				String msEvtKey = dataSet.getString("evt_key").trim();
				mlEvtKey = Long.parseLong(msEvtKey);
				int adpStatus = checkAdapterStatus(mlEvtKey);
				// When checkAdapterStatus returns this marker, the adapter is neither loaded nor
				// run, and execute moves on to the next row.
				if (adpStatus == 12245934) {
					HandlerLog.LOGGER.log(Level.FINEST, "adapter not in a valid state");
					return (12245934);
				} else {
					moEvent = (tcAdpEvent) moAdpClassLoader.loadAdapter(
							mlEvtKey, msFullClassName, true);
				}
			} else {
				moEvent = (tcAdpEvent) Class.forName(msFullClassName, true,
						tcADPClassLoader.getClassLoader()).newInstance();
			}
		} catch (Exception e) {
			HandlerLog.LOGGER.log(Level.FINEST, "adapter class not found");
			throw e;
		}
		try {
			tcACT tcAct = new tcACT();
			tcAct.setPostEvent();
			long startTime = System.currentTimeMillis();
			// The entity data must be set before run, because the adapter reads its input from
			// these column-keyed values.
			moEvent.setHandlerEntityData(dbcolumnAttrNameValueMap);
			mnRetVal = moEvent.run(XLDatabase.getInstance(), tcAct);
			long endTime = System.currentTimeMillis();
			HandlerLog.LOGGER.log(Level.FINEST,
					"time for execution in mili seconds : "
							+ (endTime - startTime));
			// Whatever the adapter returns is mapped back to organization attributes and applied
			// through a separate modify call for each value.
			HashMap<String, Object> map = moEvent.getAdapterFieldValueMap();
			populateReturnValuesToOrchestration(map, orchestration);
			HandlerLog.LOGGER.log(Level.FINEST,
					"orchestration parameters : " + orchestration.getParameters());
			return (mnRetVal);
		} catch (Throwable t) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custom preprocess handler while executing entity adapter ",
					t.getMessage());
			throw new RuntimeException(t);
		}
	}

	private void populateReturnValuesToOrchestration(
			HashMap<String, Object> returnValuesMap,
			Orchestration orchestration) {
		HandlerLog.LOGGER.log(Level.FINEST,
				"Values to be populated in orchestration : " + returnValuesMap);
		// A returned key matches an attribute when it equals that attribute's column name
		// upper-cased, so attribute "A" mapped to column "act_x" matches the key "ACT_X". Each
		// match triggers its own updateOrganization call.
		for (String key : returnValuesMap.keySet()) {
			for (String attributeName : attrDBFieldMap.keySet()) {
				String value = attrDBFieldMap.get(attributeName).toUpperCase();
				if (key.equals(value)) {
					Object attributeValue = returnValuesMap.get(key);
					updateOrganization(attributeName, attributeValue);
				}
			}
		}
	}

	private void updateOrganization(String attributeName, Object attributeValue) {
		// The attribute's declared type from the organization configuration drives the conversion
		// of the adapter's value into the form the orchestration uses.
		ConfigManager confMgr = Platform.getService(ConfigManager.class);
		try {
			Map<String, AttributeDefinition> map = confMgr
					.getAttributes(Constants.Entity.ORGANIZATION);
			AttributeDefinition attrDef = map.get(attributeName);
			String dataType = attrDef.getType();
			attributeValue = CustomHandlerUtil.getActualValueForOrchestration(dataType, attributeValue);			
		} catch (AccessDeniedException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess", "IAM-3050070", e);
		} catch (NoSuchEntityException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess", "IAM-3050070", e);
		} catch (ConfigManagerException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess", "IAM-3050070", e);
		} catch (Exception e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess", "IAM-3050070", e);
		}

		OrganizationManager orgMgr = Platform
				.getService(OrganizationManager.class);
		// The map holds a single attribute, so each modify changes only this attribute of the
		// organization identified by orgKey.
		HashMap orgAttr = new HashMap();
		orgAttr.put(attributeName, attributeValue);

		try {
			// The modify is sent even when the type conversion above failed, so the raw adapter
			// value is written in that case; orgKey must already hold the act_key of this event. A
			// value this orchestration already carries is not modified again, as that modify would
			// run this handler and its adapters once more.
			if (!params.containsKey(attributeName) || !Objects.equals(attributeValue, params.get(attributeName)))
				orgMgr.modify(new Organization(orgKey, orgAttr));
		} catch (OrganizationManagerException e) {
			// Failures of modify are logged and not rethrown, so the remaining returned values and
			// later adapters still run.
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess ", "error while modifying", e);
		} catch (oracle.iam.platform.authz.exception.AccessDeniedException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompostprocess ", "IAM-3050070", e);
		}
	}

	/**
	 * Returns 12245934 if the adapter of the event is marked for
	 * recompilation, 1 otherwise.
	 */
	private int checkAdapterStatus(long mlEvtKey) {
		String adpQuery = "";
		Connection con = null;
		Statement stmt = null;
		try {
			// The statement is closed and the connection returned in finally, on both the success
			// and the error paths.
			con = DirectDB.getConnection(1);
			adpQuery = "select adp.adp_status from adp where evt_key = "
					+ mlEvtKey;
			stmt = con.createStatement();
			ResultSet rs = stmt.executeQuery(adpQuery);
			// Only the first row is read. A status equal to "Recompile" in any letter case gives
			// the marker, and no row or a logged SQL or naming error falls through to 1.
			if (rs.next()) {
				String adpStatus = rs.getString("adp_status");
				if (adpStatus.equalsIgnoreCase("Recompile"))
					return (12245934);
				else
					return (1);
			}
		} catch (SQLException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"checkAdapterStatus", "IAM-3050070", e);
		} catch (NamingException ne) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"checkAdapterStatus", "IAM-3050070", ne);
		} finally {
			if (stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					HandlerLog.LOGGER.logp(Level.FINEST, getClass().getName(),
							"checkAdapterStatus", "IAM-3050070", e);
				}
			}
			DirectDB.returnConnection(con);
		}
		return (1);
	}
	
	/**
	 * This method fetched UI handler maps fields and getting corresponding valued from it based on
	 * attribute name
	 * value.
	 * 
	 * @param uimap
	 *            - UI Handler map
	 * 
	 * @return HashMap
	 */
	private HashMap<String, Object> getData(HashMap uimap) {
		// Builds the adapter input, keyed by upper-cased column name. An attribute mapped to
		// column "act_x" with value v becomes the entry "ACT_X" → v. If anything throws, the error
		// is logged and the entries gathered so far are returned.
		EntityManager em = Platform.getService(EntityManager.class);
		HashMap<String, Object> returnMap = new HashMap<String, Object>();
		try {
			// Attribute-to-column names come from the Organization entity metadata, as do the
			// field types below.
			EntityMetadata entityMetaData = em.getEntityMetadata("Organization");
			// populateReturnValuesToOrchestration reads this field later to turn returned column
			// keys back into attribute names.
			attrDBFieldMap = entityMetaData.getAttributeMap();

			Set uikeySet = uimap.keySet();

			Iterator iter = uikeySet.iterator();
			String key = "";
			String dbColumnName = "";
			while (iter.hasNext()) {
				key = (String) iter.next();
				// Parameters that have no column mapping in the entity metadata are left out of
				// the adapter input.
				if (attrDBFieldMap.containsKey(key)) {
					dbColumnName = attrDBFieldMap.get(key).toUpperCase();
					Object value = getFieldValue(key, uimap);
					returnMap.put(dbColumnName, value);
				}
			}
		} catch (Exception e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		}
		return returnMap;
	}
	
	/**
	 * A multi-language attribute supplied as a map is reduced to its "en_US" entry, which is null
	 * when that entry is absent. Every other value is returned unchanged, and if a lookup fails
	 * the error is logged and the raw value is kept.
	 */
	private Object getFieldValue(String key, HashMap uimap) {
		ConfigManager confMgr = Platform.getService(ConfigManager.class);
		Object returnValue = uimap.get(key);

		try {
			Map<String, AttributeDefinition> map = confMgr
					.getAttributes(Constants.Entity.ORGANIZATION);
			AttributeDefinition attrDef = map.get(key);
			if (attrDef.isMLS() && (returnValue instanceof Map)) {
				Map<String, Object> mlsMap = (HashMap) returnValue;
				returnValue = mlsMap.get("en_US");
			}
		} catch (NoSuchEntityException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (ConfigManagerException e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		} catch (Exception e) {
			HandlerLog.LOGGER.logp(Level.SEVERE, getClass().getName(),
					"custompreprocess", "IAM-3050070", e);
		}
		return returnValue;

	}

}
