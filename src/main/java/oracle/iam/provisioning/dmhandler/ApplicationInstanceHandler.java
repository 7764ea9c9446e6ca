/*
 * Creates, updates and finds application instances through ApplicationInstanceService, filling
 * value objects from schema instances. Creation resolves the object and IT resource keys from
 * their names with direct SQL lookups, adds the instance, then removes every entity publication
 * for its key. Update saves an instance found by name and removes its publications the same way.
 * Searches choose the criteria attribute from the input, and child lookups map a column name to a
 * search attribute.
 */
package oracle.iam.provisioning.dmhandler;

import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.ddm.engine.util.Utility;
import com.thortech.xl.ddm.repositories.api.handler.ApiHandler;
import com.thortech.xl.ddm.repositories.api.handler.PopulateVOObject;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;
import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaMetaDataIntf;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.EntityPublicationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.vo.ApplicationInstance;

public class ApplicationInstanceHandler
  extends PopulateVOObject
  implements ApiHandler
{
  /**
   * Fetched once when the handler is constructed and shared by create, search, child lookup and
   * update.
   */
  ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
  
  /**
   * Returns null for every name and object.
   */
  public Object getAttributeValue(String name, Object obj)
    throws Exception
  {
    return null;
  }
  
  public void createObject(ApiSchemaInstanceIntf apiSchemaInstance)
    throws Exception
  {
    ApplicationInstance appInstance = populateApplicationInstanceVo(apiSchemaInstance);
    // Keys are looked up from the names on the populated object and set on it before the add call.
    long objectKey = getObjectKey(appInstance.getObjectName());
    appInstance.setObjectKey(objectKey);
    long itResourceKey = getITResourceKey(appInstance.getItResourceName());
    appInstance.setItResourceKey(itResourceKey);
    // The returned instance supplies the key used for unpublishing.
    appInstance = this.appInstanceService.addApplicationInstance(appInstance);
    unpublishAppInstance(appInstance.getApplicationInstanceKey());
  }
  
  /**
   * Lists the publications of the APPLICATION_INSTANCE resource whose id is the key as a decimal
   * string, passing null as the third argument, and removes all that are listed.
   */
  private void unpublishAppInstance(long applicationInstanceKey)
  {
    EntityPublicationService entityPublicationService = Platform.getService(EntityPublicationService.class);
    
    List<EntityPublication> publications = entityPublicationService.listEntityPublications(PolicyConstants.Resources.APPLICATION_INSTANCE, String.valueOf(applicationInstanceKey), null);
    entityPublicationService.removeEntityPublications(publications);
  }
  
  /**
   * Returns svr_key of the svr row whose svr_name equals the given name; getObjectKey does the
   * same with obj_key and obj_name.
   */
  private long getITResourceKey(String itResourceName)
    throws tcDataAccessException, tcDataSetException
  {
    PreparedStatementUtil psUtil = new PreparedStatementUtil();
    String query = "select svr_key from svr where svr_name=?";
    psUtil.setStatement(XLDatabase.getInstance(), query);
    psUtil.setString(1, itResourceName);
    psUtil.execute();
    tcDataSet dataSet = psUtil.getDataSet();
    return dataSet.getLong("svr_key");
  }
  
  private long getObjectKey(String objectName)
    throws tcDataAccessException, tcDataSetException
  {
    PreparedStatementUtil psUtil = new PreparedStatementUtil();
    String query = "select obj_key from obj where obj_name=?";
    psUtil.setStatement(XLDatabase.getInstance(), query);
    psUtil.setString(1, objectName);
    psUtil.execute();
    tcDataSet dataSet = psUtil.getDataSet();
    return dataSet.getLong("obj_key");
  }
  
  private ApplicationInstance populateApplicationInstanceVo(ApiSchemaInstanceIntf apiSchemaInstance)
    throws Exception
  {
    ApplicationInstance appInstance = new ApplicationInstance();
    populateVoObject(appInstance, apiSchemaInstance);
    return appInstance;
  }
  
  public Object searchObject(ApiSchemaMetaDataIntf schemaMetadata, String searchString)
    throws Exception
  {
    // For example "42" is searched as appInstanceKey, while "HR" or "3000000000", which overflows
    // int, falls through to appInstanceName.
    String searchField = "";
    try
    {
      // numeric search strings are treated as keys, everything else as names
      Integer.parseInt(searchString);
      searchField = "appInstanceKey";
    }
    catch (NumberFormatException e)
    {
      searchField = "appInstanceName";
    }
    // The chosen field and the raw string are turned into criteria by the shared utility, and the
    // service result is returned as is.
    SearchCriteria searchCriteria = Utility.getSearchCriteriaFromSearchString(searchField, searchString);
    
    return this.appInstanceService.findApplicationInstance(searchCriteria, null);
  }
  
  public Object reteriveChildren(ApiSchemaMetaDataIntf apiSchemaMetaData, String keyColumn, String valuesToInvokeMethod, String parentXmlTag)
    throws Exception
  {
    Object result = null;
    String searchableCol = null;
    // OBJ_KEY and SVR_KEY map to the object and IT resource key attributes, and
    // applicationInstanceKey maps to the instance key; any other column leaves searchableCol null.
    if (keyColumn.equals("OBJ_KEY")) {
      searchableCol = "APP_INSTANCE.OBJECT_KEY";
    } else if (keyColumn.equals("SVR_KEY")) {
      searchableCol = "itResourceKey";
    } else if (keyColumn.equals("applicationInstanceKey")) {
      searchableCol = "appInstanceKey";
    }
    // valuesToInvokeMethod is the single value compared with EQUAL.
    SearchCriteria searchCriteria = new SearchCriteria(searchableCol, valuesToInvokeMethod, SearchCriteria.Operator.EQUAL);
    
    result = this.appInstanceService.findApplicationInstance(searchCriteria, null);
    
    return result;
  }
  
  public void updateObject(ApiSchemaInstanceIntf apiSchemaInstance)
    throws Exception
  {
    // The display value is used as the instance name; schema values are written onto the loaded
    // instance, which is then saved and unpublished just as after creation.
    ApplicationInstance oldAppInstance = this.appInstanceService.findApplicationInstanceByName(apiSchemaInstance.getDisplayValue());
    populateVoObject(oldAppInstance, apiSchemaInstance);
    ApplicationInstance updatedAppInstance = this.appInstanceService.updateApplicationInstance(oldAppInstance);
    unpublishAppInstance(updatedAppInstance.getApplicationInstanceKey());
  }
}
