/*
 * A full reconciliation job for LDAP roles. It pages through all entries matching the configured
 * search base and filter and raises one regular reconciliation event per role. execute drives
 * paging with the provider's cookie, and processResult turns each entry into a flat attribute map.
 * createRoleReconciliationEvent adds the namespace, RDN and business category, creating categories
 * that are missing. A failure on one role is recorded in errors and dataErrorDetected, and execute
 * raises them together after the last page; the category cache is reloaded on each run.
 */
package oracle.iam.ldapsync.scheduletasks.role;

import Thor.API.Exceptions.tcAPIException;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import javax.naming.InvalidNameException;
import javax.naming.ldap.LdapName;
import javax.naming.ldap.Rdn;

import oracle.iam.identity.exception.RoleCategoryAlreadyExistsException;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.identity.utils.Utils;
import oracle.iam.ldapsync.exception.ProcessLDAPReconDataException;
import oracle.iam.ldapsync.exception.ReconEventCreationException;
import oracle.iam.ldapsync.impl.util.LDAPSyncUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.scheduletasks.utils.LdapSyncReconUtils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.provider.ldap.LDAPUtil;
import oracle.iam.platform.entitymgr.provider.ldap.vo.LDAPDataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderLookupResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderResult;
import oracle.iam.platform.entitymgr.spi.entity.DataProviderSearchResult;
import oracle.iam.platform.entitymgr.spi.entity.Listable;
import oracle.iam.reconciliation.api.ChangeType;
import oracle.iam.reconciliation.api.EventAttributes;
import oracle.iam.reconciliation.api.ReconOperationsService;
import oracle.iam.scheduler.vo.TaskSupport;

public class LDAPRoleFullReconTask
  extends TaskSupport
{
  ReconOperationsService reconSrvce;
  String datePattern;
  EntityManager mgr = null;
  
  private static final String MT_ROLE_NAME = "cn";
  
  private String reconSearchBase;
  private String reconSearchFilter;
  /**
   * Result map keys are compared case-sensitively with these lower-case names, and a matching
   * attribute is left out of the event.
   */
  private static final List<String> EXCLUDE_ATTRS = Arrays.asList(new String[] { "createtimestamp".toLowerCase(), "modifiersname".toLowerCase(), "pwdchangedtime".toLowerCase(), "creatorsname".toLowerCase(), "userpassword".toLowerCase(), "uniquemember".toLowerCase() });
  /**
   * Loaded once per run and extended with each created category, so later roles with the same
   * category do not trigger another create call.
   */
  private List<RoleCategory> roleCategories = null;
  /**
   * Set by any per-role failure; execute checks it once all pages are processed.
   */
  private boolean dataErrorDetected = false;
  private StringBuilder errors = new StringBuilder();
  
  public LDAPRoleFullReconTask()
    throws Exception
  {
    this.reconSrvce = (Platform.getService(ReconOperationsService.class));
    this.mgr = (Platform.getService(EntityManager.class));
    this.datePattern = "yyyy/MM/dd HH:mm:ss z";
  }
  
  public void execute(HashMap attributes)
    throws Exception
  {
    // Reset on each run so errors from an earlier execution do not fail this one or repeat in its
    // errors text.
    this.dataErrorDetected = false;
    this.errors.setLength(0);
    
    int count = ((Long)attributes.get("Batch Size")).intValue();
    this.reconSearchBase = 
      ((String)attributes.get("Reconciliation Search Base"));
    this.reconSearchFilter = 
      ((String)attributes.get("Reconciliation Role Search Filter"));
    this.roleCategories = LdapSyncReconUtils.getAllRoleCategories();
    
    Listable listable = (Listable)this.mgr.getEntityCapability("LDAPRole", Listable.class);
    // The first list call carries only base and filter; later calls also carry the previous page's
    // cookie, while hasNext sees only the cookie.
    HashMap<String, Object> controls = null;
    
    controls = new HashMap();
    int loopCnt = 0;
    do
    {
      // A stop returns without raising the errors collected so far.
      if (isStop()) {
        return;
      }
      loopCnt++;
      controls.put("Reconciliation Search Base", this.reconSearchBase);
      controls.put("Reconciliation Search Filter", this.reconSearchFilter);
      
      LDAPDataProviderSearchResult result = (LDAPDataProviderSearchResult)listable.list(count, controls, null);
      if (isStop()) {
        return;
      }
      __.LOGGER.logp(Level.FINEST, "LDAPRoleFullReconTask", "execute", "Loop Count : " + loopCnt + ", Size of results : " + result.getResultSet().size());
      if (result.getResultSet().size() > 0) {
        processResult(result);
      }
      controls = new HashMap();
      controls.put("cookie", result.getCookie());
    }while (listable.hasNext(controls));
    
    // Raised once, after all pages, with every collected message, so one bad role does not stop
    // the others from being reconciled.
    if (this.dataErrorDetected) {
      throw new Exception(LRB.DEFAULT.getString("IAM-3010091", new Object[] { this.errors }));
    }
  }
  
  public HashMap getAttributes()
  {
    return null;
  }
  
  public void setAttributes() {}
  
  private void processResult(DataProviderSearchResult result)
    throws Exception
  {
    List<DataProviderResult> rsetList = result.getResultSet();
    if (rsetList != null)
    {
      for (int i = 0; i < rsetList.size(); i++)
      {
        String roleDN = null;
        String roleGuid = null;
        // Each role gets its own try so one failure is recorded and the loop goes on; roleDN and
        // roleGuid are declared outside it for the error message.
        try
        {
          if (isStop()) {
            return;
          }
        DataProviderLookupResult rset = (DataProviderLookupResult)rsetList.get(i);
        DataProviderResult.Status status = rset.getStatus();
        
        __.LOGGER.logp(Level.FINEST, "LDAPRoleFullReconTask", "processResult", "rsetSequence : " + i + ", rsetSatus : " + status);
        // Entries the provider marks FAILURE produce no event and no recorded error.
        if (!status.equals(DataProviderResult.Status.FAILURE))
        {
          HashMap<String, Object> data = rset.getResult();
          
          roleDN = (String)data.get("dn");
          roleGuid = (String)data.get("orclguid");
         
          HashMap reconData = new HashMap();
          
          Iterator<String> iter = data.keySet().iterator();
          while (iter.hasNext())
          {
            String key = iter.next();
            if (!EXCLUDE_ATTRS.contains(key))
            {
              Object val = data.get(key);
              if ((val != null) && ((val instanceof Date)))
              {
                // Date values become text in datePattern, with a new formatter for each value.
                SimpleDateFormat sdf = new SimpleDateFormat(this.datePattern);
                reconData
                  .put(key, sdf.format((Date)val));
              }
              else if (key.equalsIgnoreCase("dn"))
              {
                reconData.put(key, LDAPUtil.OIMNormalizeDN((String)val));
              }
              else if ((key.equalsIgnoreCase("cn")) && (Utils.isMTFriendly()))
              {
                String tenantName = (String)data.get("orclmttenantuname");
                String roleName = (String)data.get("cn");
                reconData.put(key, roleName);
                roleName = Utils.generateName(tenantName, roleName, false);
                reconData.put("orclMTUid", roleName);
              }
              else
              {
                // For array values only the first element is kept.
                if (val.getClass().isArray()) {
                  val = ((Object[])val)[0];
                }
                reconData.put(key, val);
              }
            } 
          }
          __.LOGGER.logp(Level.FINEST, "LDAPRoleFullReconTask", 
            "processResult", "size of reconData : " + reconData.size() + ", reconData : " + reconData);
          // An entry whose attributes were all excluded produces no event.
          if (reconData.size() > 0) {
            createRoleReconciliationEvent(reconData);
          }
        } } catch (Exception e) {
          String error = LRB.DEFAULT.getString("IAM-3010092", new Object[] { roleDN, roleGuid, e.getMessage() });
          __.LOGGER.log(Level.SEVERE, error, e);
          this.errors.append(error);
          this.dataErrorDetected = true;
        }
      }
    }
    else
    {
      // A null result set is outside the per-role try, so it aborts the whole run.
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3010090"));
      throw new ProcessLDAPReconDataException(LRB.DEFAULT.getString("IAM-3010090"));
    }
  }
  
  /**
   * LdapName indexes RDNs from the right, so size()-1 is the leftmost one. Example:
   * "cn=Admins,ou=Roles" gives "Admins".
   */
  String getRDNValue(HashMap data)
    throws InvalidNameException
  {
    String dn = (String)data.get("dn");
    LdapName name = new LdapName(dn);
    Rdn rdn = name.getRdn(name.size() - 1);
    return rdn.getValue().toString();
  }
  
  private void createRoleReconciliationEvent(HashMap reconData)
    throws Exception
  {
    String roleName = (String)reconData.get("cn");
    String container = null;
    // Consulted only when the entry has no business category.
    String ADMINISTRATORS_ROLE_NAME = RoleManagerUtils.getSystemProperty("FA.AdministratorsRole");
    try
    {
      container = LDAPSyncUtil.getNamespaceForRecon(roleName, reconData);
      reconData.put("role namespace", container);
      
      reconData.put("RDN", getRDNValue(reconData));
      
      String businessCategory = (String)LDAPUtil.getIgnoreCase(reconData, "businesscategory");
      
      // A probe holding only the name, used to look up the cache through contains and indexOf.
      RoleCategory rc = new RoleCategory((String)null);
      rc.setName(businessCategory);
      if ((businessCategory != null) && (!businessCategory.equals(""))) {
        if (this.roleCategories.contains(rc))
        {
          // An existing category is written back using the cached category's name.
          reconData.put("businesscategory", this.roleCategories.get(this.roleCategories.indexOf(rc)).getName());
        }
        else if (!this.roleCategories.contains(rc))
        {
          try
          {
            // An "already exists" error is ignored and the category is still cached; reconData
            // keeps the LDAP value.
            LdapSyncReconUtils.createRoleCategory(businessCategory);
          }
          catch (RoleCategoryAlreadyExistsException roleCatAlreadyExsitErr) {}
          this.roleCategories.add(rc);
        }
      }
      else if (ADMINISTRATORS_ROLE_NAME.equalsIgnoreCase(roleName)) {
        reconData.put("businesscategory", "OIM Roles");
      } else {
        reconData.put("businesscategory", "Default");
      }
      EventAttributes evntAttr = new EventAttributes();
      // A REGULAR, finished event, raised after all derived attributes are in place.
      evntAttr.setChangeType(ChangeType.REGULAR);
      evntAttr.setEventFinished(true);
      
      long rceKey = this.reconSrvce.createReconciliationEvent("LDAPRole", reconData, evntAttr);
      
      __.LOGGER.logp(Level.FINEST, "LDAPRoleFullReconTask", "createRoleReconciliationEvent", "Created ReconEvent : " + rceKey);
    }
    catch (tcAPIException e)
    {
      __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-3010038", new Object[] { e.getMessage() }), e);
      throw new ReconEventCreationException(e);
    }
    catch (Exception e)
    {
      __.LOGGER.log(Level.WARNING, "Error Processing DN during role category creation" + container, e);
      throw e;
    }
  }
}
