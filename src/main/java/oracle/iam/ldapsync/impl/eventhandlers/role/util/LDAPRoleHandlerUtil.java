/*
 * Answers role questions for LDAP synchronization in two ways: database queries fetched by name
 * from LDAPSyncUtil, which list or check the out-of-the-box roles, and EntityManager searches over
 * the Role and LDAPRole entities. isRoleSyncedWithLDAP chains the two entity searches. It first
 * reads a role's stored LDAP GUID and DN, then confirms that an LDAP role with that GUID exists.
 * Each method is static, builds its own statement or service lookup on every call, and shares no
 * state with the others.
 */
package oracle.iam.ldapsync.impl.eventhandlers.role.util;

import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;

public class LDAPRoleHandlerUtil
{
  /**
   * Reads the first column of every row as a long. An empty result gives an empty list, never
   * null.
   */
  public static List<Long> getOOTBRoles()
    throws Exception
  {
    PreparedStatementUtil pstmnt = new PreparedStatementUtil();
    String msQuery = LDAPSyncUtil.getQuery("GET_OOTB_ROLES");
    pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
    pstmnt.execute();
    tcDataSet dataSet = pstmnt.getDataSet();
    List<Long> result = new ArrayList();
    if (!dataSet.isEmpty()) {
      int rowCount = dataSet.getRowCount();
      
      // Each row is read before the cursor moves, and next is skipped after the last row. With
      // three rows it reads row 1, advances, reads row 2, advances, reads row 3 and stops.
      for (int i = 1; i <= rowCount; i++) {
        result.add(Long.valueOf(dataSet.getLong(0)));
        if (i < rowCount) {
          dataSet.next();
        }
      }
    }
    RoleUtilLogger.LOGGER.fine("LDAPRoleHandlerUtil.getOOTBRoles : " + result);
    return result;
  }
  
  public static boolean isOOTBRole(String entityId)
    throws Exception
  {
    boolean retVal = false;
    PreparedStatementUtil pstmnt = new PreparedStatementUtil();
    String msQuery = LDAPSyncUtil.getQuery("CHECK_OOTB_ROLE");
    pstmnt.setStatement(LDAPSyncUtil.getDatabase(), msQuery);
    // The role id binds to the query's first parameter, and any returned row marks the role as
    // protected.
    pstmnt.setString(1, entityId);
    pstmnt.execute();
    if (!pstmnt.getDataSet().isEmpty()) {
      RoleUtilLogger.LOGGER.fine("LDAPRoleHandlerUtil.isOOTBRole - Protected role id : " + entityId);
      return true;
    }
    return retVal;
  }
  
  public static boolean doesRoleExistInLDAP(String entityId) throws Exception {
    boolean retVal = false;
    
    EntityManager entMgr = oracle.iam.platform.Platform.getService(EntityManager.class);
    java.util.Set<String> retAttr = new java.util.HashSet();
    retAttr.add("LDAP GUID");
    
    oracle.iam.platform.entitymgr.vo.SearchCriteria filter = new oracle.iam.platform.entitymgr.vo.SearchCriteria("LDAP GUID", entityId, oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator.EQUAL);
    List<Entity> role = entMgr.findEntities("LDAPRole", filter, retAttr, 1L, -1L, null, null);
    
    // Zero matches and more than one match both give false.
    if ((role != null) && (role.size() == 1)) {
      return true;
    }
    
    return retVal;
  }
  
  public static boolean isRoleSyncedWithLDAP(String key) throws Exception {
    boolean retVal = false;
    
    EntityManager entMgr = oracle.iam.platform.Platform.getService(EntityManager.class);
    java.util.Set<String> retAttr = new java.util.HashSet();
    retAttr.add("LDAP GUID");
    retAttr.add("LDAP DN");
    
    oracle.iam.platform.entitymgr.vo.SearchCriteria filter = new oracle.iam.platform.entitymgr.vo.SearchCriteria(oracle.iam.identity.rolemgmt.api.RoleManagerConstants.ROLE_KEY, key, oracle.iam.platform.entitymgr.vo.SearchCriteria.Operator.EQUAL);
    List<Entity> role = entMgr.findEntities("Role", filter, retAttr, 1L, -1L, null, null);
    
    if ((role != null) && (role.size() == 1)) {
      String guid = (String)role.get(0).getAttribute("LDAP GUID");
      String dn = (String)role.get(0).getAttribute("LDAP DN");
      // A role missing either its GUID or its DN counts as not synced, and no LDAP search is made
      // for it.
      if ((guid != null) && (dn != null)) {
        retVal = doesRoleExistInLDAP(guid);
      }
    }
    
    return retVal;
  }
}
