/*
 * Static helpers that carry user lifecycle operations (enable, disable, delete, password reset,
 * lock, unlock) from a platform User entity to its matching LDAPUser entry. Each operation looks
 * up the User by key through the EntityManager service, reads its LDAP GUID, and confirms with
 * doesUserExistInLDAP that exactly one LDAPUser carries that GUID. It then calls the matching
 * entity capability synchronously or, for delete, removes the LDAPUser entity. A missing User, a
 * null GUID, or a GUID with no LDAP match each end in an event-failed exception from LDAPSyncUtil,
 * with a message code distinct per operation and case. The remaining helpers load the
 * getOOTBUserKeys list through a SQL query, delegate to identity utilities, and derive an enabled
 * flag from a start and end date.
 */
package oracle.iam.ldapsync.impl.eventhandlers.user.util;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.spi.entity.AccountLockable;
import oracle.iam.platform.entitymgr.spi.entity.DataProvider;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderAccountLockResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResetPasswordResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderStatusChangeResult;
import oracle.iam.platform.entitymgr.spi.entity.ResetPasswordable;
import oracle.iam.platform.entitymgr.spi.entity.StatusChangeable;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

public class LDAPUserHandlerUtil
{

  /**
   * Returns the result of the synchronous StatusChangeable enable on the LDAPUser entry; every
   * other path throws. The User is fetched with all attributes, so LDAP DN and User Login are
   * available for the failure messages.
   */
  public static DataProviderStatusChangeResult enableUser(String USER_KEY)
    throws Exception
  {
    String METHOD_NAME = "enableUser";
    EntityManager entityMgr = Platform.getService(EntityManager.class);

    LDAPUserHandlerLog.LOGGER.fine("Looking for user with key " + USER_KEY);

    Entity userEntity = entityMgr.findEntity("User", USER_KEY);
    if (userEntity == null) {
      // The SEVERE entry logs the key under one message code, while the thrown exception carries a
      // different code and no parameters.
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    // A null GUID means the User has no LDAP link, so the failure reports the login name rather
    // than a DN.
    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = userEntity.getAttribute("LDAP GUID").toString();

      // A GUID can be stored on the User even when no LDAP entry with it exists; in that case the
      // DN kept on the User is reported instead.
      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Enabling user in LDAP with GUID " + orclguid);
        StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("LDAPUser", StatusChangeable.class);

        return statusChange.enable(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010055", new Object[] { userDN });
    }

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010061", new Object[] { userID });
  }

  public static DataProviderStatusChangeResult disableUser(String USER_KEY)
    throws Exception
  {
    String METHOD_NAME = "disableUser";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    Set<String> attrs = new HashSet<>();
    attrs.add("LDAP GUID");

    LDAPUserHandlerLog.LOGGER.fine("Looking for user with key " + USER_KEY);

    // Only LDAP GUID is requested from the lookup, unlike enableUser and deleteUser, which fetch
    // the entity without an attribute set.
    Entity userEntity = entityMgr.findEntity("User", USER_KEY, attrs);
    if (userEntity == null) {
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    if (userEntity.getAttribute("LDAP GUID") != null) {
      // The GUID is cast rather than converted with toString, so it must be stored as a String or
      // a ClassCastException is raised.
      String orclguid = (String)userEntity.getAttribute("LDAP GUID");

      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Disabling user in LDAP with GUID " + orclguid);
        StatusChangeable statusChange = (StatusChangeable)entityMgr.getEntityCapability("LDAPUser", StatusChangeable.class);

        return statusChange.disable(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010056", new Object[] { userDN });
    }

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010062", new Object[] { userID });
  }

  /**
   * Deletes the linked LDAPUser entry and returns its GUID; the User entity itself is not removed
   * here.
   */
  public static String deleteUser(String USER_KEY)
    throws Exception
  {
    String METHOD_NAME = "deleteUser";
    EntityManager mgr = Platform.getService(EntityManager.class);
    Entity userEntity = mgr.findEntity("User", USER_KEY);

    if (userEntity == null) {
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = userEntity.getAttribute("LDAP GUID").toString();

      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Deleting user in LDAP with GUID " + orclguid);
        // The LDAPUser entity is addressed by GUID, the same key used in the existence check just
        // before.
        mgr.deleteEntity("LDAPUser", orclguid, true);
        LDAPUserHandlerLog.LOGGER.fine("Deleted user in LDAP with GUID " + orclguid);

        return orclguid;
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010054", new Object[] { userDN });
    }

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010060", new Object[] { userID });
  }

  /**
   * Passes the new password and the caller's controls map unchanged to the LDAPUser
   * ResetPasswordable capability and returns its synchronous result. The entering trace records
   * the key and controls but not the password.
   */
  public static DataProviderResetPasswordResult resetPassword(String USER_KEY, String PASSWORD, HashMap<String, Object> controls)
    throws Exception
  {
    String METHOD_NAME = "resetPassword";
    LDAPUserHandlerLog.LOGGER.entering(LDAPUserHandlerUtil.class.getName(), METHOD_NAME, new Object[] { USER_KEY, controls });

    EntityManager entityMgr = Platform.getService(EntityManager.class);

    LDAPUserHandlerLog.LOGGER.fine("Looking for user with key " + USER_KEY);
    Entity userEntity = entityMgr.findEntity("User", USER_KEY);

    // The FINEST trace prints the whole entity, so it shows null when the key matched nothing.
    LDAPUserHandlerLog.LOGGER.logp(Level.FINEST, LDAPUserHandlerUtil.class.getName(), METHOD_NAME, " Looking for user with key : " + USER_KEY + ", userEntity : " + userEntity);

    if (userEntity == null) {
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = userEntity.getAttribute("LDAP GUID").toString();
      LDAPUserHandlerLog.LOGGER.logp(Level.FINEST, LDAPUserHandlerUtil.class.getName(), METHOD_NAME, " USER_ORCLGUID : " + orclguid);

      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Resetting password for user in LDAP with GUID " + orclguid);
        ResetPasswordable resetPassword = (ResetPasswordable)entityMgr.getEntityCapability("LDAPUser", ResetPasswordable.class);

        return resetPassword.resetPassword(orclguid, PASSWORD, DataProvider.OperationMode.SYNCHRONUS, controls);
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");

      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, LDAPUserHandlerUtil.class.getName(), METHOD_NAME, " createt Event Failed for userDN : " + userDN);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010067", new Object[] { userDN });
    }

    // Only this operation logs the null-GUID case before throwing; the others throw without a log
    // entry.
    LDAPUserHandlerLog.LOGGER.log(Level.SEVERE, METHOD_NAME + ": Error reseting password of user " + USER_KEY + " because " + "LDAP GUID" + " is null.");

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010068", new Object[] { userID });
  }

  public static DataProviderAccountLockResult lockUser(String USER_KEY)
    throws Exception
  {
    String METHOD_NAME = "lockUser";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    Set<String> attrs = new HashSet<>();
    attrs.add("LDAP GUID");

    LDAPUserHandlerLog.LOGGER.fine("Looking for user with key " + USER_KEY);

    Entity userEntity = entityMgr.findEntity("User", USER_KEY, attrs);
    if (userEntity == null) {
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = (String)userEntity.getAttribute("LDAP GUID");

      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Locking user in LDAP with GUID " + orclguid);

        AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability("LDAPUser", AccountLockable.class);

        return accntLock.lock(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010057", new Object[] { userDN });
    }

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010063", new Object[] { userID });
  }

  public static DataProviderAccountLockResult unlockUser(String USER_KEY)
    throws Exception
  {
    String METHOD_NAME = "unlockUser";
    EntityManager entityMgr = Platform.getService(EntityManager.class);
    Set<String> attrs = new HashSet<>();
    attrs.add("LDAP GUID");

    LDAPUserHandlerLog.LOGGER.fine("Looking for user with key " + USER_KEY);

    Entity userEntity = entityMgr.findEntity("User", USER_KEY, attrs);
    if (userEntity == null) {
      LDAPUserHandlerLog.LOGGER.logp(Level.SEVERE, new LDAPUserHandlerUtil().getClass().getName(), METHOD_NAME, "IAM-3010001", USER_KEY);

      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010003");
    }

    if (userEntity.getAttribute("LDAP GUID") != null) {
      String orclguid = (String)userEntity.getAttribute("LDAP GUID");

      if (doesUserExistInLDAP(orclguid)) {
        LDAPUserHandlerLog.LOGGER.fine("Unlocking user in LDAP with GUID " + orclguid);
        AccountLockable accntLock = (AccountLockable)entityMgr.getEntityCapability("LDAPUser", AccountLockable.class);

        return accntLock.unlock(orclguid, DataProvider.OperationMode.SYNCHRONUS, null);
      }

      String userDN = (String)userEntity.getAttribute("LDAP DN");
      throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010058", new Object[] { userDN });
    }

    String userID = (String)userEntity.getAttribute("User Login");
    throw LDAPSyncUtil.createEventFailedException(METHOD_NAME, "IAM-3010064", new Object[] { userID });
  }

  /**
   * Thin pass-through so callers in this package need not reference the identity utilities
   * directly.
   */
  public static void updateOrchWithPwdAttr(HashMap<String, Serializable> orchParams, HashMap<String, Object> controls)
  {
    Utils.updateOrchWithPwdAttr(orchParams, controls);
  }

  /**
   * Reads the statement named GET_OOTB_USER_KEYS from the META-INF/IdentityScripts.sql properties
   * resource, runs it, and collects the first column of each row as a Long. IO, data-access and
   * data-set exceptions are logged and the list built so far is returned, which may be empty;
   * other exceptions propagate to the caller.
   */
  public static List<Long> getOOTBUserKeys()
    throws Exception
  {
    List<Long> result = new ArrayList<>();
    try
    {
      InputStream queriesIS = Utils.class.getClassLoader().getResourceAsStream("META-INF/IdentityScripts.sql");
      Properties queries = new Properties();
      // The resource is read as a properties file, so each query is a key/value entry rather than
      // plain SQL text.
      queries.load(queriesIS);
      queriesIS.close();

      PreparedStatementUtil pstmnt = new PreparedStatementUtil();

      pstmnt.setStatement(XLDatabase.getInstance(), (String)queries.get("GET_OOTB_USER_KEYS"));

      pstmnt.execute();
      tcDataSet dataSet = pstmnt.getDataSet();
      // The data set starts on its first row, so it is read before any call to next.
      if (!dataSet.isEmpty()) {
        int rowCount = dataSet.getRowCount();
        // next is called only between rows, never after the last one. For three rows: read row 1,
        // next, read row 2, next, read row 3, stop.
        for (int i = 1; i <= rowCount; i++) {
          result.add(Long.valueOf(dataSet.getLong(0)));
          if (i < rowCount)
            dataSet.next();
        }
      }
    }
    catch (IOException e)
    {
      LDAPUserHandlerLog.LOGGER.log(Level.SEVERE, "IAM-3056050", e);
    }
    catch (tcDataAccessException e) {
      LDAPUserHandlerLog.LOGGER.log(Level.SEVERE, "IAM-3056050", e);
    }
    catch (tcDataSetException e) {
      LDAPUserHandlerLog.LOGGER.log(Level.SEVERE, "IAM-3056050", e);
    }

    return result;
  }

  /**
   * Delegates the check to UserManagerUtils with the key unchanged.
   */
  public static boolean isOOTBUser(String USER_KEY)
    throws Exception
  {
    return UserManagerUtils.isOOTBUser(USER_KEY);
  }

  /**
   * Returns true only when the LDAPUser search by exact GUID match yields exactly one entity; a
   * null list, zero results or several results all give false. Only the GUID attribute is
   * requested, since the result is used just for counting.
   */
  public static boolean doesUserExistInLDAP(String orclguid)
    throws Exception
  {
    boolean retVal = false;

    EntityManager entMgr = Platform.getService(EntityManager.class);

    Set<String> retAttr = new HashSet<>();
    retAttr.add("LDAP GUID");

    // The GUID is compared with EQUAL, so partial or pattern matches are not accepted.
    SearchCriteria filter = new SearchCriteria("LDAP GUID", orclguid, SearchCriteria.Operator.EQUAL);

    List<Entity> entities = entMgr.findEntities("LDAPUser", filter, retAttr, 1L, -1L, null, null);

    if ((entities != null) && (entities.size() == 1)) {
      return true;
    }
    return retVal;
  }

  /**
   * Returns "0" (disabled) when the start date lies after the end of today or the end date lies
   * before it, and "1" otherwise. A null start or end places no bound on that side, so two nulls
   * give "1".
   */
  public static String computeEnableFlag(Date start, Date end) {
    String ACCOUNT_ENABLED = "1";
    String ACCOUNT_DISABLED = "0";

    // last millisecond of the current day
    Calendar calendar = Calendar.getInstance();
    // The fields are set in the default time zone.
    calendar.set(Calendar.HOUR_OF_DAY, 23);
    calendar.set(Calendar.MINUTE, 59);
    calendar.set(Calendar.SECOND, 59);
    calendar.set(Calendar.MILLISECOND, 999);
    // The date part stays at the current date from Calendar.getInstance; only the time of day is
    // moved to its last millisecond.
    Date todayEnd = calendar.getTime();

    // Comparing against the last millisecond of today makes both bounds day-based. If today ends
    // at 23:59:59.999, a start of tomorrow 00:00 is after it and gives "0"; an end of today at
    // 10:00 is before it and gives "0"; an end exactly at 23:59:59.999 is not before it and gives
    // "1"; a start of today at 10:00 is not after it and gives "1".
    if (((start != null) && (start.after(todayEnd))) || ((end != null) && (end.before(todayEnd)))) {
      return "0";
    }

    return "1";
  }
}
