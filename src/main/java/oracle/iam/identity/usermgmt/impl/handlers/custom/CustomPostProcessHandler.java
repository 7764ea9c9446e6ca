/*
 * Runs database-configured adapters after a user is created, modified or deleted, then writes
 * their output back onto the user. Both execute methods gather the post-operation user attributes
 * from inter-event data and call performAction for each entity. performAction loads the event rows
 * linked to the user data object in their configured order. It turns the attributes into a
 * DB-column map through getData and runs each adapter through runEvent. Adapter outputs go through
 * populateReturnValues and updateUser into UserManager.modify. getData fills the cached
 * attribute-to-column map that populateReturnValues later reads, so it must run before any
 * adapter.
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
import java.util.Map;
import java.util.logging.Level;

import javax.naming.NamingException;

import oracle.iam.configservice.api.ConfigManager;
import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.AccessDeniedException;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserModifyException;
import oracle.iam.identity.exception.ValidationFailedException;
import oracle.iam.identity.usermgmt.api.UserManager;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Identity;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkEventResult;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;

public class CustomPostProcessHandler
  implements PostProcessHandler {

  /**
   * Inter-event data key; its value is cast to a single Identity in the single execute and to an
   * Identity array in the bulk execute.
   */
  private static final String NEW_USER_STATE = "NEW_USER_STATE";
  /**
   * Data object name that the event query filters on, so only events attached to it are selected.
   */
  private static final String dobName = "com.thortech.xl.dataobj.tcUSR";
  /**
   * Attribute name to DB column name cache, filled lazily by populateAllAttrsDBMapping and read in
   * reverse by populateReturnValues.
   */
  private Map<String, String> attrDBFieldMap = null;

  @SuppressWarnings("unchecked")
  public EventResult execute(long processId, long eventId,
    Orchestration orchestration) {

    LogHolder.LOGGER.entering(getClass().getName(), "Inside custom pre process handler execute", new Object[] {new Long(processId), new Long(eventId)});

    HashMap<String, Serializable> contextParams = orchestration.getParameters();
    OrchestrationTarget target = orchestration.getTarget();
    String operation = orchestration.getOperation();
    String entityType = target.getType();
    String entityId = target.getEntityId();

    Map<String, Object> newUserState = new HashMap<String, Object>();
    HashMap ied = orchestration.getInterEventData();
    // Without a stored state the map stays empty, so getData yields no columns and updateUser
    // modifies without comparing.
    if ((ied != null) && (ied.containsKey(NEW_USER_STATE))) {
      Identity user = (Identity)ied.get(NEW_USER_STATE);
      newUserState.putAll(user.getAttributes());
    }
    performAction(entityId, entityType, operation, contextParams, newUserState);

    EventResult result = new EventResult();
    return result;
  }

  @SuppressWarnings("unchecked")
  public BulkEventResult execute(long processId, long eventId, BulkOrchestration orchestration) {
    HashMap<String, Serializable>[] contextParams = orchestration.getBulkParameters();
    OrchestrationTarget target = orchestration.getTarget();
    String operation = orchestration.getOperation();
    String entityType = target.getType();
    String[] entityIds = target.getAllEntityId();

    HashMap ied = orchestration.getInterEventData();
    // Slots stay null when no state array is present, and performAction then receives an empty
    // attribute map for them.
    HashMap<String, Object>[] newUserStates = new HashMap[entityIds.length];
    int i = 0;
    if ((ied != null) && (ied.containsKey(NEW_USER_STATE))) {
      Identity[] users = (Identity[]) ied.get(NEW_USER_STATE);
      for (Identity user : users) {
        newUserStates[i] = new HashMap<String, Object>();
        newUserStates[i].putAll(user.getAttributes());

        i++;
      }
    }

    i = 0;
    for (String entityId : entityIds) {
      performAction(entityId, entityType, operation, contextParams[0], newUserStates[i] != null ? newUserStates[i] : new HashMap<String, Object>());
      i++;
    }

    BulkEventResult result = new BulkEventResult();

    return result;
  }

  @SuppressWarnings("unchecked")
  private void performAction(String entityId, String entityType, String operation, Map<String, Serializable> orchParams, Map<String, Object> newUserState)
  {
    // Any other operation returns without querying or running anything.
    if ((UserManagerConstants.Operations.CREATE.toString().equals(operation)) ||
      (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) ||
      (UserManagerConstants.Operations.DELETE.toString().equals(operation))) {
      try {
        // The base query plus one operation filter. For MODIFY, only events with
        // dvt_post_update_sequence above 0 are kept, in ascending order of that sequence, so the
        // adapters run in that order.
        StringBuilder queryBuilder = new StringBuilder(getEventQueryBase());

        if (UserManagerConstants.Operations.CREATE.toString().equals(operation)) {
          queryBuilder.append(" and dvt.dvt_post_insert_sequence>0 order by dvt.dvt_post_insert_sequence");
        }

        if (UserManagerConstants.Operations.MODIFY.toString().equals(operation)) {
          queryBuilder.append(" and dvt.dvt_post_update_sequence>0 order by dvt.dvt_post_update_sequence");
        }

        if (UserManagerConstants.Operations.DELETE.toString().equals(operation))
        {
          queryBuilder.append(" and dvt.dvt_post_delete_sequence>0 order by dvt.dvt_post_delete_sequence");
        }

        String query = queryBuilder.toString();

        // Built once and shared by every adapter for this entity. It also fills attrDBFieldMap,
        // which populateReturnValues needs.
        HashMap<String, Object> dbAttrNameValueMap = getData(newUserState, entityType);

        tcDataSet dataSet = new tcDataSet();

        dataSet.setQuery(XLDatabase.getInstance(), query);
        dataSet.executeQuery();

        if (!dataSet.isEmpty())
        {

          for (int i = 0; i < dataSet.getRowCount(); i++) {
            dataSet.goToRow(i);
            String eventPackage = dataSet.getString(2);
            // Only rows whose column-2 value contains "adapterGlue" run. runEvent's return value
            // is discarded, so a Recompile status skips just that adapter and later rows still
            // run.
            if (eventPackage.indexOf("adapterGlue") > -1) {
              runEvent(entityId, dataSet, dbAttrNameValueMap, newUserState);
            }
          }
        }
      }
      catch (Throwable e)
      {
        LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess handler", e.getMessage());
        throw new RuntimeException(e);
      }
    }
  }

  public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
    throw new RuntimeException("method not implemented");
  }

  public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration)
  {
    throw new RuntimeException("method not implemented");
  }

  /**
   * No parameters are read; the handler's only state is built lazily on first use.
   */
  public void initialize(HashMap<String, String> params)
  {
  }

  private String getEventQueryBase()
  {
    // Joins the data object, its event links and the events; performAction appends the sequence
    // filter and ordering.
    String query = "select evt.evt_key, evt.evt_name, evt.evt_package from dob dob, evt evt, dvt dvt where dob.dob_key=dvt.dob_key and dvt.evt_key=evt.evt_key and (dob.dob_name='" + dobName + "')";
    return query;
  }

  /**
   * Returns the adapter's run result, or 12245934 when the adapter status is Recompile; throws
   * when the class cannot be loaded or instantiated.
   */
  private int runEvent(String userKey, tcDataSet dataSet, HashMap<String, Object> dbKeyValueMap, Map<String, Object> newUserState )
    throws Exception
  {
    String msEvtName = dataSet.getString("evt_name").trim();
    // The class name is the trimmed package, a dot and the trimmed event name: package "p.q" and
    // name "R" give "p.q.R".
    String msFullClassName = dataSet.getString("evt_package").trim() + "." + msEvtName;

    tcAdpEvent moEvent = null;
    long mlEvtKey = -1L;

    try {
      // A name that contains "adapterGlue" but does not start with this prefix takes the else
      // branch. There it is loaded by Class.forName without a status check.
      if (msFullClassName.startsWith("com.thortech.xl.adapterGlue")) {
        tcADPClassLoader moAdpClassLoader = tcADPClassLoader.getClassLoader(XLDatabase.getInstance());
        String msEvtKey = dataSet.getString("evt_key").trim();
        mlEvtKey = Long.parseLong(msEvtKey);

        int adpStatus = checkAdapterStatus(mlEvtKey);

        if (adpStatus == 12245934) {
          LogHolder.LOGGER.log(Level.FINEST, "adapter not in a valid state");
          return 12245934;
        }

        // The status check runs first, so an adapter marked Recompile is never loaded.
        moEvent = (tcAdpEvent)moAdpClassLoader.loadAdapter(mlEvtKey, msFullClassName, true);
      }
      else {
        moEvent = (tcAdpEvent)Class.forName(msFullClassName, true, tcADPClassLoader.getClassLoader()).newInstance();
      }
    }
    catch (Exception e)
    {
      LogHolder.LOGGER.log(Level.FINEST, "adapter class not found");
      throw e;
    }

    try
    {
      tcUSR tcUsr;

      // A fresh tcUSR object marked as a post event; the user's values reach the adapter only
      // through setHandlerEntityData.
      tcUsr = new tcUSR();

      tcUsr.setPostEvent();
      long startTime = System.currentTimeMillis();
      moEvent.setHandlerEntityData(dbKeyValueMap);
      int mnRetVal =  moEvent.run(XLDatabase.getInstance(), tcUsr);

      long endTime = System.currentTimeMillis();
      LogHolder.LOGGER.log(Level.FINEST,"time for execution in mili seconds : "+(endTime-startTime));
      // Output values are keyed by column name; populateReturnValues maps them back to attribute
      // names.
      HashMap<String, Object> map = moEvent.getAdapterFieldValueMap();
      populateReturnValues(userKey , map, newUserState);
      return mnRetVal; }
    catch (Throwable t) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custom postprocess handler while executing entity adapter ", t.getMessage());
      throw new RuntimeException(t);
    }
  }

  private void populateReturnValues(String entityId,  HashMap<String, Object> returnValuesMap, Map<String, Object> newUserState) {
    LogHolder.LOGGER.log(Level.FINEST, "Values to be populated : " + returnValuesMap);

    // Each returned key is compared with every cached column name in upper case. If attribute "A"
    // maps to "col_a", a returned "COL_A" updates A. A key matching no column is ignored.
    for (String key : returnValuesMap.keySet())
      for (String attributeName : this.attrDBFieldMap.keySet()) {
        String value = this.attrDBFieldMap.get(attributeName).toUpperCase();

        if (key.equals(value)) {
          Object attributeValue = returnValuesMap.get(key);
          updateUser(entityId, attributeName, attributeValue, newUserState);
        }
      }
  }

  private void updateUser(String userKey, String attributeName, Object attributeValue, Map<String, Object> newUserState)
  {
    // Converts the value to the attribute's declared type. Any failure, including an attribute
    // missing from the config map, is logged and the raw value is kept.
    ConfigManager confMgr = Platform.getService(ConfigManager.class);
    try {
      Map map = confMgr.getAttributes(Constants.Entity.USER);
      AttributeDefinition attrDef = (AttributeDefinition)map.get(attributeName);
      String dataType = attrDef.getType();

      attributeValue = CustomHandlerUtil.getActualValueForOrchestration(dataType, attributeValue);
    }
    catch (AccessDeniedException e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess", "IAM-3050070", e);
    }
    catch (NoSuchEntityException e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess", "IAM-3050070", e);
    }
    catch (ConfigManagerException e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess", "IAM-3050070", e);
    }
    catch (Exception e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess", "IAM-3050070", e);
    }

    // Each call sends a modify for one attribute, so an adapter returning three mapped values
    // causes up to three modify calls.
    UserManager usrMgr = Platform.getService(UserManager.class);
    HashMap userAttr = new HashMap();
    userAttr.put(attributeName, attributeValue);
    try {
      // Modifies only when the adapter value differs from the post-operation state, or when that
      // state lacks the attribute. Errors are logged, not rethrown.
      if (newUserState.containsKey(attributeName)) {
        Object newUserAttrValue = newUserState.get(attributeName);
        if (!attributeValue.equals(newUserAttrValue)) {
          usrMgr.modify(new User(userKey, userAttr));
        }
      }
      else
        usrMgr.modify(new User(userKey, userAttr));
    }
    catch (ValidationFailedException e)
    {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "error while validating", e);
    }
    catch (UserModifyException e)
    {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "error while modifying", e);
    }
    catch (NoSuchUserException e)
    {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "user non existent", e);
    }
    catch (oracle.iam.platform.authz.exception.AccessDeniedException e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "IAM-3050070", e);
    }
  }

  /**
   * Returns 12245934 only when the first row's status equals "Recompile", ignoring case. A missing
   * row, an SQL error or a naming error all give 1.
   */
  private int checkAdapterStatus(long mlEvtKey)
  {
    Connection con = null;
    Statement stmt = null;
    ResultSet rs = null;

    try {
      con = DirectDB.getConnection(1);
      // The key is a long, so the concatenated query text is always numeric.
      String adpQuery = "select adp.adp_status from adp where evt_key = " + mlEvtKey;
      stmt = con.createStatement();
      rs = stmt.executeQuery(adpQuery);

      if (rs.next()) {
        String adpStatus = rs.getString("adp_status");

        if (adpStatus.equalsIgnoreCase("Recompile")) {
          return 12245934;
        }
        return 1;
      }

      return 1;
    }
    catch (SQLException e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "An SQL error occurred", e);
      return 1;
    }
    catch (NamingException ne) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "Naming error occurred", ne);
    }
    finally {
      // The result set and statement are closed and the connection is returned on every path.
      try {
        if (rs != null) {
          rs.close();
        }
      }
      catch (SQLException e) {
        LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "An SQL error occurred", e);
      }
      try {
        if (stmt != null) {
          stmt.close();
        }
      }
      catch (SQLException e) {
        LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess ", "An SQL error occurred", e);
      }
      DirectDB.returnConnection(con);
    }

    return 1;
  }

  private Map<String, String> populateAllAttrsDBMapping(String entityType)
    throws Exception
  {
    // Refetched only when null or empty. The entity type of the first successful call therefore
    // fixes the mapping used by later calls on this instance.
    if ((this.attrDBFieldMap == null) || (this.attrDBFieldMap.isEmpty()))
    {
      EntityManager em = Platform.getService(EntityManager.class);
      EntityMetadata entityMetaData = em.getEntityMetadata(entityType);

      this.attrDBFieldMap = entityMetaData.getAttributeMap();
    }

    return this.attrDBFieldMap;
  }

  /**
   * Keeps only mapped attributes, keyed by upper-case column. Attribute "A" mapped to "col_a" with
   * value "x" gives {"COL_A": "x"}. On any exception the error is logged and the entries added so
   * far are returned.
   */
  private HashMap<String, Object> getData(Map<String, Object> uimap, String entityType)
  {
    HashMap returnMap = new HashMap();
    try {
      Map mappings = populateAllAttrsDBMapping(entityType);

      ConfigManager confMgr = Platform.getService(ConfigManager.class);
      Map map = confMgr.getAttributes(Constants.Entity.USER);
      for (Map.Entry<String, Object> pair : uimap.entrySet()) {

        String key = pair.getKey();
        if (mappings.containsKey(key)) {
          String dbColumnName = ((String)mappings.get(key)).toUpperCase();
          Object value = 
            getFieldValue(map, key, pair.getValue());
          returnMap.put(dbColumnName, value);
        }
      }
    } catch (Exception e) {
      LogHolder.LOGGER.logp(Level.SEVERE, getClass().getName(), "custompostprocess", "IAM-3050070", e);
    }
    return returnMap;
  }

  /**
   * For a multi-language attribute whose value is a map, only its "base" entry is passed on. Every
   * other value is returned unchanged.
   */
  private Object getFieldValue(Map<String, AttributeDefinition> map, String key, Object value)
  {
    Object returnValue = value;

    AttributeDefinition attrDef = (AttributeDefinition)map.get(key);
    if ((attrDef.isMLS()) && 
      ((returnValue instanceof Map))) {
      Map mlsMap = (HashMap)returnValue;
      returnValue = mlsMap.get("base");
    }

    return returnValue;
  }
}
