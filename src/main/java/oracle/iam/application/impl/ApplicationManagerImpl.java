/*
 * Manages applications end to end: it creates them, either standalone or as instances of a base
 * application, and it updates, deletes and searches them. It also reads and writes their
 * templates, looks up connector bundles and gathers UI option lists. Create and update each run a
 * fixed chain: permission check, validation, IT resource and object configuration, application
 * instance, reconciliation and catalog settings, organization publication, then the template
 * record, ending with a cache flush. The only state shared between calls is one cache entry
 * holding a map from application name to Application. getApplication fills that map, and create,
 * update and delete drop it whole.
 */
package oracle.iam.application.impl;

import com.thortech.xl.dataobj.tcOBD;

import java.io.FileNotFoundException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.exception.TemplateAlreadyExistException;
import oracle.iam.application.impl.spi.ConfigFactory;
import oracle.iam.application.impl.spi.ConfigurationManager;
import oracle.iam.application.impl.spi.ProvisioningConfigManager;
import oracle.iam.application.impl.spi.ReconciliationConfigManager;
import oracle.iam.application.impl.util.BundleUploadUtil;
import oracle.iam.application.impl.util.CommonUtil;
import oracle.iam.application.impl.util.DisconnectedAppUtil;
import oracle.iam.application.impl.util.ProvisioningUtil;
import oracle.iam.application.impl.util.ValidationUtil;
import oracle.iam.application.impl.vo.Template;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.vo.Action;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.ApplicationUIMetadata;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.CIBean;
import oracle.iam.application.vo.Condition;
import oracle.iam.application.vo.Constants;
import oracle.iam.application.vo.DataType;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.GroovyScriptExecutor;
import oracle.iam.application.vo.ICFAdvanceFlags;
import oracle.iam.application.vo.JobMode;
import oracle.iam.application.vo.JobParamDataType;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.RuleElementOperator;
import oracle.iam.application.vo.RuleOperator;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.exception.EntityAlreadyExistsException;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperRuntimeException;
import oracle.iam.platform.utils.cache.Cache;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.provisioning.api.ApplicationInstanceService;
import oracle.iam.provisioning.exception.ApplicationInstanceNotFoundException;
import oracle.iam.provisioning.vo.ApplicationInstance;

import org.identityconnectors.common.StringUtil;

/**
 * Holds no fields; each call fetches its platform services and builds its own helper objects, so
 * instances carry nothing from one call to the next.
 */
public class ApplicationManagerImpl implements ApplicationManager
{
    /**
     * Applies an edited application over the stored one. A base application name switches the
     * action to INSTANCE_UPDATE. In that case the advance configuration, form, provisioning
     * configuration, trusted lookups and reconciliation settings are left alone, and the base's
     * settings are copied in instead. Catalog attributes, publication, template, cache and
     * instance details are refreshed for both actions. Throws when the named base application is
     * not found, or when the stored and new base names differ.
     */
    @Override
    public void update(Application app) throws Exception {
        hasAuthorizedForOperation(PolicyConstants.ApplicationInstanceActions.MODIFY);

        // Starts true and turns false when updateBasicConfig returns a null or blank lookup code;
        // a disconnected application never calls it, so its flag always ends false.
        boolean isAppCreatedViaCI=true;
        // The keys objKey, itResKey and appKey are read from the map and cast to Long; they feed
        // the parent relinking, form, provisioning and publication steps below.
        HashMap<String, Object> objITResMap = CommonUtil.getAppInstance(app.getApplicationName());
        Long objKey = (Long) objITResMap.get("objKey");
        Long itResKey = (Long) objITResMap.get("itResKey");
        Long appInstKey = (Long) objITResMap.get("appKey");
        Map.Entry<String, String> objClassLookupEntry=null;
        String objClassLookupName=null;
        String lookupCode=null;

        String baseApplicationName = app.getBaseApplicationName();
        ValidationUtil.ACTION action = ValidationUtil.ACTION.UPDATE;
        Application baseApplication = null;
        // A null, empty or all-blank base name counts as no base, leaving the action at UPDATE.
        if(baseApplicationName != null && !baseApplicationName.trim().isEmpty()) {
            baseApplication = getApplication(app.getBaseApplicationName());
            if(baseApplication == null) {
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050143", new Object[]{app.getBaseApplicationName()}));
                throw new Exception(LRB.DEFAULT.getString("IAM-9050143", new Object[]{app.getBaseApplicationName()}));
            }
            action = ValidationUtil.ACTION.INSTANCE_UPDATE;
        }
        // Validation runs only after the action is settled, so an instance is checked against
        // INSTANCE_UPDATE rules rather than UPDATE rules.
        new ValidationUtil(action).validate(app);
        // The stored state is read before anything is written. It feeds the base-name check, the
        // parent comparison, the form and lookup diffs and the final display name and description
        // update. updateTemplate further down overwrites it, so it cannot be read later.
        Application savedAppOldState =  this.getTemplate(app.getApplicationName());
        // Null base names are normalised to "" and both sides are trimmed before comparing. A
        // stored null and a new "  " therefore match, while "A" against "B" throws: update cannot
        // change which base an application has.
        String savedBaseApplicationName = (savedAppOldState.getBaseApplicationName() == null) ? "" : savedAppOldState.getBaseApplicationName();
        String updatedBaseApplicationName = (app.getBaseApplicationName() == null) ? "" : app.getBaseApplicationName();
        if(!savedBaseApplicationName.trim().equals(updatedBaseApplicationName.trim())) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050226"));
            throw new Exception(LRB.DEFAULT.getString("IAM-9050226"));
        }
        //Below code for Parent App
        String oldParentAppName = (null != savedAppOldState.getParentApplicationName() ) ? savedAppOldState.getParentApplicationName() : "";
        // The parent name gets the same normalisation. Changing "P1" to "P2" first unlinks P1,
        // then links P2. "P1" to "" only unlinks, "" to "P2" only links, and names equal after
        // trimming skip both.
        String newParentAppName = (null != app.getParentApplicationName() ) ? app.getParentApplicationName() : "";
        if (!oldParentAppName.trim().equals(newParentAppName.trim())) {
            ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050227", new Object[]{newParentAppName, oldParentAppName}));
            if (!oldParentAppName.trim().isEmpty()) {
                updateAppInstanceToDeleteOldParentApp(appInstKey, oldParentAppName, app.getApplicationName(), objKey);
            }
            if (!newParentAppName.trim().isEmpty()) {
                updateAppInstanceToSetNewParentApp(appInstKey, newParentAppName, app.getApplicationName(), objKey);
            }
        }
        ConfigurationManager confMgr = ConfigFactory.getInstance().getConfigurationManager();
        if (!app.isDisconnected() ) {
            // Rewrites the basic configuration held on the IT resource; the returned lookup code,
            // when present, names the lookup that the advance configuration step edits.
            lookupCode=confMgr.updateBasicConfig(itResKey, app.getBasicConfig());
        }
        if(null==lookupCode || lookupCode.trim().isEmpty()) {
            isAppCreatedViaCI=false;
            }
        if(action == ValidationUtil.ACTION.UPDATE) {
            if (!app.isDisconnected()) {
                // The entry's value becomes the object class lookup name used by the form and
                // trusted lookup steps; a null entry leaves that name null.
                objClassLookupEntry = confMgr.updateAdvanceConfig(lookupCode, app.getAdvanceConfig(), isAppCreatedViaCI);
                objClassLookupName = objClassLookupEntry == null ? objClassLookupName : objClassLookupEntry.getValue();
            }
        }
        // For target (non-authoritative) applications, the form is rewritten only on UPDATE and
        // catalog attributes on every update. The provisioning configuration changes only on
        // UPDATE of a connected application.
        if (!app.isAuthoritative() )
        {
            ProvisioningConfigManager provConfigManager = ConfigFactory.getInstance().getProvisioningConfig();

            if(action == ValidationUtil.ACTION.UPDATE) {
                provConfigManager.updateForm(objKey, app, objClassLookupName,isAppCreatedViaCI, savedAppOldState);
            }

            // fetch  catalog  values -  for catalog attrs only and update into DB
            updateCatalogAttributes(app);
            // update provisiong attributes and save in DB
            if(action == ValidationUtil.ACTION.UPDATE && !app.isDisconnected() ) {
                provConfigManager.updateProvisioningConfig(objKey, app);
            }
        }
        // Authoritative applications with a lookup code get their recon lookups edited under the
        // trusted form of the lookup name. "Lookup.X" becomes "Lookup.X.Trusted", while a name
        // already ending in ".Trusted" is kept as is.
        if(action == ValidationUtil.ACTION.UPDATE && app.isAuthoritative() && isAppCreatedViaCI==true) {
            if(!objClassLookupName.endsWith(".Trusted")) {
                objClassLookupName = objClassLookupName + ".Trusted";
            }
            manageLookupsForAuthApp(app,objClassLookupName,savedAppOldState);
        }
        if(action == ValidationUtil.ACTION.UPDATE) {
            // Reconciliation settings are updated on every plain UPDATE, authoritative or not,
            // with the same CI flag.
            ReconciliationConfigManager reconConfigManager = ConfigFactory.getInstance().getReconciliationConfigManager();
            reconConfigManager.updateReconConfig(app,isAppCreatedViaCI);
        }
        // publish the application to selected organization
        updatePublication(appInstKey, app.getOrganization());
        // Before the template is saved, an instance takes the base application's connector, object
        // classes and status, so its stored template matches its base. Publication to the
        // organizations listed on app has already run by this point.
        if(baseApplication != null) {
            copyApplication(app, baseApplication);
        }
        // Passing true selects the template bound to an application instance rather than an
        // unbound template of the same name.
        updateTemplate(app, true);
        // The cached map may hold the old version of this application; flushing makes the next
        // getApplication reload it.
        flushApplicationFromCache();
        // Runs last and compares against the state read at the start, pushing display name and
        // description onto the application instance.
        updateAppInstanceDetails(savedAppOldState, app);
    }

    /**
     * Detaches an application instance from its old parent. The parent's instance and object keys
     * are looked up by name, which throws when no such application exists. When the parent key is
     * not 0, the instance's parent key is reset to 0 and the tcOBD row joining the parent's object
     * and this object is deleted. A failed delete goes to handleLegacyDataObjFailure with code
     * IAM-9050145.
     */
    private void updateAppInstanceToDeleteOldParentApp(Long appInstanceKey, String oldParentAppName, String appName, Long objKey) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updateAppInstanceToDeleteOldParentApp");
        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
        // 0 stands for no parent; with update as the caller the name is never null, so the lookup
        // always runs.
        Long oldParentAppKey = 0L;
        Long oldParentObjKey = 0L;
        if(null!=oldParentAppName) {
            HashMap<String, Long> appInstDetails = getAppInstanceDetails(appName, oldParentAppName);
            oldParentAppKey = appInstDetails.get("APP_KEY");
            oldParentObjKey = appInstDetails.get("OBJ_KEY");
        }
        System.out.println("Going to update App Instance with Key :"+appInstanceKey +" to remove old parent appName : "+oldParentAppName);
        // The instance is reloaded by key before its parent key is changed and it is saved back.
        ApplicationInstance appInst = appInstanceService.findApplicationInstanceByKey(appInstanceKey.longValue());
        if(0L!=oldParentAppKey)
        {
            appInst.setParentKey(0L);
            tcOBD objDependency = new tcOBD(CommonUtil.getDataBase(), oldParentObjKey.toString(), objKey.toString(),new byte[0]);
            if (!objDependency.delete())
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(objDependency.getErrors(),objDependency.getRejections(),"IAM-9050145", oldParentObjKey, objKey);
        }
        appInstanceService.updateApplicationInstance(appInst);
    }

    /**
     * Attaches an application instance to a new parent, the counterpart of the removal above. A
     * parent key other than 0 is set on the instance, and a tcOBD row joining the parent's object
     * and this object is saved. A failed save is reported with code IAM-9050144.
     */
    private void updateAppInstanceToSetNewParentApp(Long appInstanceKey, String newParentAppName, String appName, Long objKey) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updateAppInstanceToSetNewParentKey");
        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
        Long parentAppKey = 0L;
        Long parentObjKey = 0L;

        if(null!=newParentAppName) {
            HashMap<String, Long> appInstDetails = getAppInstanceDetails(appName, newParentAppName);
            parentAppKey = appInstDetails.get("APP_KEY");
            parentObjKey = appInstDetails.get("OBJ_KEY");
        }
        System.out.println("Going to update App Instance with Key :"+appInstanceKey +" to set parent appName : "+newParentAppName);
        ApplicationInstance appInst = appInstanceService.findApplicationInstanceByKey(appInstanceKey.longValue());
        if(0L!=parentAppKey)
        {
            appInst.setParentKey(parentAppKey);
            // record the dependency between the parent object and this object
            tcOBD objDependency = new tcOBD(CommonUtil.getDataBase(), parentObjKey.toString(), objKey.toString(),new byte[0]);

            if (!objDependency.save())
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(objDependency.getErrors(),objDependency.getRejections(),"IAM-9050144", parentObjKey, objKey);
        }
        appInstanceService.updateApplicationInstance(appInst);
    }

    /**
     * Copies the new display name and description onto the application instance found by
     * application name and saves it; the instance service is fetched only when the branch is
     * taken.
     */
    private void updateAppInstanceDetails(Application savedAppOldState, Application app) throws Exception{
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updateAppInstanceDetails");
        ApplicationInstanceService appInstanceService = null;
        ApplicationInstance oldAppInstance = null;
        if((savedAppOldState.getDescription() != app.getDescription()) || (savedAppOldState.getApplicationDisplayName() != app.getApplicationDisplayName())){

            appInstanceService = Platform.getService(ApplicationInstanceService.class);
            oldAppInstance = appInstanceService.findApplicationInstanceByName(app.getApplicationName());
            oldAppInstance.setDisplayName(app.getApplicationDisplayName());
            oldAppInstance.setDescription(app.getDescription());
            appInstanceService.updateApplicationInstance(oldAppInstance);
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateAppInstanceDetails");
    }

    /**
     * Keeps the reconciliation lookups of an authoritative application in step with its forms.
     * Each new object class is paired with the stored object class of the same name; classes
     * present on only one side are not touched. For each pair, added, deleted and updated schema
     * attributes become removals and additions on two lookups under objClassLookupName. "Recon
     * Attribute Map" takes attributes that have a name. "Recon Attribute Defaults" takes
     * default-only entries, which have a default value and no name.
     */
    private void manageLookupsForAuthApp(Application app, String objClassLookupName,Application savedAppOldState) throws Exception
    {
        List<ObjectClass> objClassList = app.getObjectClass();
        List<ObjectClass> oldObjClassList = savedAppOldState.getObjectClass();
        for(ObjectClass objClass: objClassList)
        {
            for(ObjectClass oldObjClass : oldObjClassList)
            {
                // Names are compared with equals, so pairing is case-sensitive; pairs come from a
                // nested scan, so cost grows with the product of both list sizes.
                if(oldObjClass.getName().equals(objClass.getName()))
                {
                    Form newForm = objClass.getForm();
                    Form oldForm = oldObjClass.getForm();
                    // The returned map holds three values under fixed keys, cast below to lists of
                    // added and deleted attributes and to a string-keyed map of updated
                    // attributes.
                    HashMap<String, Object> formDelta = CommonUtil.findAddedDeletedUpdatedFields(newForm.getSchemaAttribute(), oldForm.getSchemaAttribute(), oldForm, false);
                    ArrayList<SchemaAttribute> addedSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("addedSchemaAttributes");
                    ArrayList<SchemaAttribute> deletedSchemaAttributes = (ArrayList<SchemaAttribute>) formDelta.get("deletedSchemaAttributes");
                    HashMap<String , SchemaAttribute> mapForReconLookupUpdates = (HashMap<String, SchemaAttribute>) formDelta.get("mapForReconLookupUpdates");
                    System.out.println("addedSchemaAttributes" + addedSchemaAttributes);
                    System.out.println("deletedSchemaAttributes" + deletedSchemaAttributes);
                    HashSet<String> reconRemovedLookups = new HashSet<String>();
                    HashMap<String, String> reconAddedLookups = new HashMap<String, String>();
                    HashSet<String> reconDefaultRemovedLookups = new HashSet<String>();
                    HashMap<String, String> reconDefaultAddedLookups = new HashMap<String, String>();
                    // When a matched object class has no added, deleted or updated attributes, it
                    // is skipped and any further object classes are still looked at.
                    if(addedSchemaAttributes.isEmpty() && deletedSchemaAttributes.isEmpty() && mapForReconLookupUpdates.isEmpty())
                        continue;
                    // Only added attributes marked reconcileable go into a lookup, while deleted
                    // ones are removed whatever their flag.
                    for(SchemaAttribute addedAttr : addedSchemaAttributes) {
                        // The lookup key is the display name, followed by the advance flags'
                        // string form in square brackets when flags are present and non-empty.
                        String encodedName = null!=addedAttr.getAdvanceFlags() && !addedAttr.getAdvanceFlags().isEmpty() ? addedAttr.getDisplayName()+"["+addedAttr.getAdvanceFlags()+"]" :  addedAttr.getDisplayName();
                        if(addedAttr.isReconcileable()) {
                            if( null != addedAttr.getDefaultValue() && null == addedAttr.getName() )  { // Default value is selected..Only this is lookup. No Attribute.
                                // A default-only attribute maps its encoded name to its default
                                // value; any other maps it to the attribute name.
                                reconDefaultAddedLookups.put(encodedName, addedAttr.getDefaultValue());
                            } else {
                                reconAddedLookups.put(encodedName, addedAttr.getName());
                            }
                        }
                    }

                    for(SchemaAttribute deletedAttr : deletedSchemaAttributes) {
                        // Deleted entries are identified by their default value when default-only,
                        // otherwise by their attribute name.
                        if( null != deletedAttr.getDefaultValue() && null == deletedAttr.getName() )  { // Default value is selected..Only this is lookup. No Attribute.
                            reconDefaultRemovedLookups.add(deletedAttr.getDefaultValue());
                        } else {
                            reconRemovedLookups.add(deletedAttr.getName());
                        }
                    }

                    HashMap<String, SchemaAttribute>  mapForReconDefaultLookupUpdates = new HashMap<String, SchemaAttribute>();
                    Iterator<String> lookupIterator = mapForReconLookupUpdates.keySet().iterator();
                    String oldEncodedOIMVal;
                    SchemaAttribute newAttr;
                    // Moves default-only updates into their own map. Removal goes through the
                    // iterator, because removing through the map while iterating its key set would
                    // throw ConcurrentModificationException.
                    while(lookupIterator.hasNext()) {
                        oldEncodedOIMVal = lookupIterator.next();
                        newAttr = mapForReconLookupUpdates.get(oldEncodedOIMVal);
                        if(null!= newAttr.getDefaultValue() && null == newAttr.getName()) {
                            lookupIterator.remove();
                            mapForReconDefaultLookupUpdates.put(oldEncodedOIMVal, newAttr);
                        }
                    }

                    System.out.println("Recon Default Map : " + mapForReconDefaultLookupUpdates);
                    System.out.println("Recon Attribute Map : " + mapForReconLookupUpdates);

                    // Both calls add to the removed and added collections built above; they differ
                    // only in the last flag, which is true for the default-value map.
                    CommonUtil.findAddedRemovedLookupsForSchemaAttrUpdates(mapForReconLookupUpdates, reconRemovedLookups,reconAddedLookups, false, oldForm.getName(), true, true,false);
                    CommonUtil.findAddedRemovedLookupsForSchemaAttrUpdates(mapForReconDefaultLookupUpdates, reconDefaultRemovedLookups,reconDefaultAddedLookups, false, oldForm.getName(), true, true, true);
                    System.out.println("reconRemovedLookups : " + reconRemovedLookups);
                    System.out.println("reconAddedLookups : " + reconAddedLookups);
                    System.out.println("reconDefaultRemovedLookups : " + reconDefaultRemovedLookups);
                    System.out.println("reconDefaultAddedLookups : " + reconDefaultAddedLookups);
                    // The collected removals and additions are applied to the lookup named
                    // objClassLookupName, attribute mappings first, then defaults.
                    CommonUtil.alterLookupAttrMap(objClassLookupName, "Recon Attribute Map", reconRemovedLookups, reconAddedLookups, true);
                    CommonUtil.alterLookupAttrMap(objClassLookupName, "Recon Attribute Defaults", reconDefaultRemovedLookups, reconDefaultAddedLookups, true);

                }
            }
        }
    }

    /**
     * Returns summary Application objects for the templates matching the criteria within the
     * caller's application scope. The authorization check on the logged-in user and configParams
     * runs before the search. Only name, display name, description, flags, status, connector
     * display name and base name are filled. Status is upper-cased before
     * Constants.Status.valueOf, so "active" becomes ACTIVE, and a value naming no constant throws
     * IllegalArgumentException.
     */
    @Override
    public List<Application> findApplications(SearchCriteria searchCriteria, HashMap<String, Object> configParams) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "findApplications");

        List<Application> appList=new ArrayList<Application>();
        String loggedinUsrKey=(String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());

        //Authorization Check for Admin-User based on Application Scope
        CommonUtil.checkAppSearchAuth(loggedinUsrKey,configParams);
        List<Template> templateList = CommonUtil.getScopedApplicationList(searchCriteria, configParams);

        for(Template template : templateList){
            Application app=new Application();
            app.setApplicationName(template.getName());
            app.setApplicationDisplayName(template.getDisplayName());
            app.setDescription(template.getDescription());
            app.setDisconnected(template.isDisconnected());
            app.setAuthoritative(template.isAuthoritative());
            app.setStatus(Constants.Status.valueOf(template.getApplicationStatus().toUpperCase()));
            app.setConnectorDisplayName(template.getConnectorName());
            app.setBaseApplicationName(template.getBaseApplicationName());
            appList.add(app);
        }

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "findApplications");
        return appList;
    }


    /**
     * Tests the application's connection through a new ICFBundleManagerImpl. Any exception is
     * logged and turned into a SuperRuntimeException. Its text is the localized IAM-9050005
     * message for the display name, then " :: ", then the cause's message; the cause object itself
     * is not attached. Exit is logged on both paths.
     */
    @Override
    public void testConnection(final Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "testConnection");
        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();

        try {
            icfBundleManager.testApplicationConnection(application);
        } catch (Exception e) {
            String errorMessage = LRB.DEFAULT.getString("IAM-9050005", new Object[]{application.getApplicationDisplayName()});
            ApplicationLogger.LOGGER.log(Level.SEVERE, errorMessage, e);
            ApplicationLogger.LOGGER.exiting(getClass().getName(), "testConnection");
            throw new SuperRuntimeException(errorMessage + " :: " + e.getMessage());
        }
        ApplicationLogger.LOGGER.log(Level.INFO, "IAM-9050006", application.getApplicationDisplayName());
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "testConnection");
    }

    /**
     * Checks the script text through GroovyScriptExecutor.validateScript; anything that throws
     * reaches the caller unchanged.
     */
    @Override
    public void compileScript(String scriptText) throws Exception
    {
        GroovyScriptExecutor.validateScript(scriptText);
    }

    /**
     * Lists connector bundles found under the given path, filtered by the authoritative flag; the
     * overload below searches the connector media installation directory instead.
     */
    @Override
    public List<CIBean> listAvailableConnectors(String alternatePath, boolean isAuthoritative) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "listAvailableConnectors(String alternatePath)");
        ApplicationLogger.LOGGER.log(Level.INFO, "Connector Name: " + alternatePath + " - connectorVersion : " + alternatePath);
        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();

        List<CIBean> lstBeans = icfBundleManager.getAllCIConnecorBundles(alternatePath, isAuthoritative);

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "listAvailableConnectors(String alternatePath)");
        return lstBeans;
    }

    @Override
    public List<CIBean> listAvailableConnectors(boolean isAuthoritative) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "listAvailableConnectors()");
        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();

        List<CIBean> lstBeans = icfBundleManager.getAllCIConnecorBundles(BundleUploadUtil.getConnMediaInstallationDir(), isAuthoritative);

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "listAvailableConnectors()");
        return lstBeans;
    }

    /**
     * Writes an application's catalog attributes into the catalog entry of its application
     * instance. The instance key is found by name (0 when absent), and the current metadata list
     * is loaded. User and role attributes are then turned into ids, and each attribute's value is
     * set on the first metadata item whose display name or column name matches. The whole list,
     * minus the tags item, goes back as one Catalog update, so items no attribute names are resent
     * with their loaded values.
     */
    private void updateCatalogAttributes(Application app) throws Exception {
        ApplicationLogger.LOGGER.log(Level.INFO, "Updating Catalog Attributes");
        long startTime = System.currentTimeMillis();

        CatalogService catalogService = Platform.getService(CatalogService.class);
        HashMap<String,Object> appInst = CommonUtil.getAppInstance(app.getApplicationName());
        // An unknown application gives an empty map and key 0, which is then used as the entity
        // key "0".
        long appId = appInst.isEmpty() ? 0L : (Long)appInst.get("appKey");

        List<MetaData> metaList = catalogService.getCatalogDetailsAsMetadata(null, String.valueOf(appId), OIMType.ApplicationInstance, null);

        oracle.iam.application.util.Constants.CATALOG catEnumArr[] = oracle.iam.application.util.Constants.CATALOG.values();
        List<Attribute> catAttr = app.getCatalogAttribute();

        // Ids must replace logins and role names before values are copied into the metadata below.
        fillUserAndRoleValues(catAttr);

        MetaData tagsMetaData = null;
        for ( Attribute attr: catAttr) {
            String key = attr.getName();
            String colName = key;
            // A name matching an enum constant's getName() ignoring case is replaced by that
            // constant's toString(); a name with no match is used as given.
            for (oracle.iam.application.util.Constants.CATALOG c : catEnumArr) {
                if(colName.equalsIgnoreCase(c.getName())) {
                    colName = c.toString();
                    break;
                }
            }

            // A Category attribute with a null or empty value is skipped, leaving the loaded
            // category metadata unchanged.
            if(colName.equalsIgnoreCase("Category")) {
                if (attr.getValue() == null || attr.getValue().isEmpty()) {
                    continue;
                }
            }

            for(MetaData metaData : metaList) {
                MetaDataDefinition metaDataDefinition = metaData.getMetaDataDefinition();
                // remember the tags entry so it can be left out of the update
                if (metaDataDefinition.getDbColumnName().equalsIgnoreCase("tags")) {
                    // The tags item is recorded as the scan passes it, even when the current
                    // attribute matches nothing.
                    tagsMetaData = metaData;
                }

                // Matching ignores case and stops at the first hit, so one attribute updates at
                // most one metadata item.
                if (colName.equalsIgnoreCase(metaDataDefinition.getDisplayName()) || colName.equalsIgnoreCase(metaDataDefinition.getDbColumnName())) {
                    metaData.setValue(attr.getValue());
                    break;
                }
            }
        }

        // remove tags from metadata so that post update call does not updates tags
        if(tagsMetaData != null) {
            metaList.remove(tagsMetaData);
        }

        // A single Catalog item, keyed by the instance key and typed as an application instance,
        // carries the whole list.
        Catalog catalogItem = new Catalog();
        catalogItem.setMetadata(metaList);
        catalogItem.setEntityType(OIMType.ApplicationInstance);
        catalogItem.setEntityKey(String.valueOf(appId));
        List<Catalog> catalogItemList = new ArrayList<Catalog>();
        catalogItemList.add(catalogItem);

        catalogService.updateCatalogMetadataValues(catalogItemList);

        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time while updating catalog attributes :: " + (endTime-startTime));
    }

    /**
     * Rewrites catalog attributes in place before they are stored. IS_AUDITABLE, CERTIFIABLE and
     * IS_REQUESTABLE become "1" when their value is "true" in any case, and "0" otherwise.
     * Approver, certifier and fulfillment user logins become user ids. Approver, certifier and
     * fulfillment role names become role ids.
     */
    private void fillUserAndRoleValues(List<Attribute> catAttr) throws Exception{
        Set<String> userLoginSet = new HashSet<>();
        String fulFillmentRoleAttrName = null;
        String certRoleName = null;
        String approverRoleName = null;

        HashMap<String, Attribute> roleList = new HashMap<>();

        Attribute approverUserAttr = null;
        Attribute certifierUserAttr = null;
        Attribute fulfillemntUserAttr = null;
        Attribute fulFillmentRoleAttr = null;
        Attribute certRoleAttr = null;
        Attribute approverRoleAttr = null;

        for ( Attribute attr: catAttr) {
            String key = attr.getName();
            if (key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.IS_AUDITABLE.getName()) || key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.CERTIFIABLE.getName()) ||
                    key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.IS_REQUESTABLE.getName())) {
                // "TRUE" gives "1"; "yes" or "false" gives "0".
                if (attr.getValue().equalsIgnoreCase("true")) {
                    attr.setValue("1");
                } else {
                    attr.setValue("0");
                }
            }

            // Each attribute is tested against the six user and role names in turn and the first
            // match wins; a later attribute of the same kind replaces the earlier one's reference,
            // though both logins stay in the set.
            if (key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.APPROVER_USER.getName())) {
                userLoginSet.add(attr.getValue());
                approverUserAttr = attr;
            } else if (key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.APPROVER_ROLE.getName())) {
                approverRoleName = attr.getValue();
                if (approverRoleName != null) {
                    approverRoleAttr = attr;
                    // Keyed by attribute name, so each role kind holds at most one attribute; a
                    // null role name is not collected.
                    roleList.put(approverRoleAttr.getName(), approverRoleAttr);
                }
            }else if(key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.CERTIFIER_USER.getName())){
                userLoginSet.add(attr.getValue());
                certifierUserAttr = attr;
            }else if(key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.FULFILLMENT_USER.getName())) {
                userLoginSet.add(attr.getValue());
                fulfillemntUserAttr = attr;
            } else if (key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.FULFILLMENT_ROLE.getName())) {
                fulFillmentRoleAttrName = attr.getValue();
                if (fulFillmentRoleAttrName != null) {
                    fulFillmentRoleAttr = attr;
                    roleList.put(fulFillmentRoleAttr.getName(), fulFillmentRoleAttr);
                }
            }else if (key.equalsIgnoreCase(oracle.iam.application.util.Constants.CATALOG.CERTIFIER_ROLE.getName())){
                certRoleName = attr.getValue();
                if (certRoleName != null) {
                    certRoleAttr = attr;
                    roleList.put(certRoleAttr.getName(), certRoleAttr);
                }
            }
        }

        // User ids are fetched only when some user attribute was seen, in one lookup for all
        // logins. "XELSYSADM" joins the set so its id can stand in for any login not found.
        // Example: approver "user1" found gives that user's id, and certifier "user2" not found
        // gives the id of XELSYSADM. If that login is not returned either, the value becomes null.
        if (!userLoginSet.isEmpty()) {
            userLoginSet.add("XELSYSADM");
            List<User> users = CommonUtil.getUserId(userLoginSet);
            Map<String, String> userMap = new HashMap<>();

            // Logins are matched exactly as the lookup returns them, since HashMap keys compare
            // case-sensitively.
            for (User user : users) {
                userMap.put(user.getLogin(), user.getId());
            }

            if (approverUserAttr != null) {
                if (userMap.containsKey(approverUserAttr.getValue())) {
                    approverUserAttr.setValue(userMap.get(approverUserAttr.getValue()));
                } else {
                    approverUserAttr.setValue(userMap.get("XELSYSADM"));
                }
            }

            if (certifierUserAttr != null) {
                if (userMap.containsKey(certifierUserAttr.getValue())) {
                    certifierUserAttr.setValue(userMap.get(certifierUserAttr.getValue()));
                } else {
                    certifierUserAttr.setValue(userMap.get("XELSYSADM"));
                }
            }

            if (fulfillemntUserAttr != null) {
                if (userMap.containsKey(fulfillemntUserAttr.getValue())) {
                    fulfillemntUserAttr.setValue(userMap.get(fulfillemntUserAttr.getValue()));
                } else {
                    fulfillemntUserAttr.setValue(userMap.get("XELSYSADM"));
                }
            }
        }

        // Each role name is resolved by its own getRoleId call; a null id leaves the role name in
        // place.
        for (Map.Entry<String, Attribute> entry : roleList.entrySet()) {
            Attribute roleAttr = entry.getValue();
            String roleName = roleAttr.getValue();
            if (roleName != null && roleAttr != null) {
                String key = CommonUtil.getRoleId(roleName);
                if (key != null) {
                    roleAttr.setValue(key);
                }
            }
        }
    }

    /**
     * Reads every row of APP_TEMPLATE with no filter or ordering and returns one Application per
     * row holding only name, display name and description.
     */
    public List<Application> listAvailableTemplates() throws Exception {
        ApplicationLogger.LOGGER.log(Level.INFO, "Getting list of templates");
        long startTime = System.currentTimeMillis();

        String sql="select NAME, DISPLAY_NAME, DESCRIPTION from APP_TEMPLATE";

        // The processor walks the whole result set; an empty table yields an empty list.
        List<Application> templates=new DBAccessTemplate().executeQuery(sql, new QueryProcessor<List<Application>>(){
            @Override
            public List<Application> process(ResultSet rs) throws Exception{
                List<Application> list=new ArrayList<Application>();
                while(rs.next()){
                    Application app=new Application();
                    app.setApplicationName(rs.getString("NAME"));
                    app.setApplicationDisplayName(rs.getString("DISPLAY_NAME"));
                    app.setDescription(rs.getString("DESCRIPTION"));
                    list.add(app);
                }

                return list;
            }
        });

        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time while fetching list of templates :: " +(endTime-startTime));
        return templates;
    }

    @Override
    public void clone(String applicationName) throws Exception {

    }

    /**
     * Deletes an application in this order: permission check, load (cache first), find its
     * instance by name, delete the instance, then save its template with status DELETED rather
     * than removing it, and flush the cache. A missing instance is logged and rethrown as
     * NoApplicationException with the cause attached, before anything is deleted.
     */
    public void delete(String applicationName) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "delete");
        hasAuthorizedForOperation(PolicyConstants.ApplicationInstanceActions.DELETE);

        Application app = getApplication(applicationName);

        ApplicationInstanceService appService = Platform.getService(ApplicationInstanceService.class);
        ApplicationInstance appInst=null;
        try {
            appInst = appService.findApplicationInstanceByName(applicationName);
        } catch (ApplicationInstanceNotFoundException e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, "IAM-9050030", new Object[] {applicationName});
            throw new NoApplicationException(LRB.DEFAULT.getString("IAM-9050030", new Object[] {applicationName}), e);
        }
        appService.deleteApplicationInstance(appInst.getApplicationInstanceKey());
        app.setStatus(Constants.Status.DELETED);
        // The application's own template is the one bound to its application instance.
        updateTemplate(app, true);
        flushApplicationFromCache();
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "delete");
    }

    /**
     * Creates a standalone application: the private create with isInstance false.
     */
    @Override
    public void create(Application application) throws Exception {
        this.create(application, false);
    }

    /**
     * Creates an application as an instance of the application named by its base name: the private
     * create with isInstance true.
     */
    @Override
    public void createInstanceFromApplication(Application application) throws Exception {
        this.create(application, true);
    }

    /**
     * Builds a new application in order: permission check, validation, bundle upload, IT resource,
     * object, application instance, reconciliation configuration, catalog attributes, publication,
     * template, master template, cache flush. With isInstance, the upload and reconciliation steps
     * are skipped and the base must exist. Basic configuration is then derived from the base, the
     * base's object key is reused, and the base's settings are copied in before the template is
     * saved. Later steps need earlier keys: IT resource and object keys feed the instance, whose
     * key feeds publication.
     */
    private void create(Application application, boolean isInstance) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "create");

        hasAuthorizedForOperation(PolicyConstants.ApplicationInstanceActions.CREATE);

        if(isInstance) {
            new ValidationUtil(ValidationUtil.ACTION.INSTANCE_CREATE).validate(application);
        }else {
            new ValidationUtil(ValidationUtil.ACTION.CREATE).validate(application);
        }

        Application baseApplication = null;
        if(!isInstance) {
            ICFBundleManagerImpl bundleManager = new ICFBundleManagerImpl();
            try{
                // A bundle is uploaded and importPreConfigDMXml run only for a connected
                // application with both connector display name and version non-blank;
                // StringUtil.isBlank treats null and whitespace-only text as blank.
                if(!application.isDisconnected() && !StringUtil.isBlank(application.getConnectorDisplayName()) && !StringUtil.isBlank(application.getConnectorVersion())){
                    // upload bundle
                    bundleManager.uploadConnectorBundle(application.getConnectorDisplayName(),application.getConnectorVersion(),application.getConnectorDeploymentPath());
                    bundleManager.importPreConfigDMXml(application.getConnectorDisplayName(),application.getConnectorVersion(),application.getConnectorDeploymentPath());
                }
            }catch (ConnectorInstallException cie){
                ApplicationLogger.LOGGER.log(Level.SEVERE, cie.getMessage(), cie);
                // Only ConnectorInstallException is caught here, logged and rethrown; other
                // exceptions pass up without this log.
                throw cie;
            }
        } else {
            //Get/Set Base Application...
            baseApplication = getApplication(application.getBaseApplicationName());
            // The base is loaded through getApplication, so a cached copy may serve; a missing
            // base throws before any resource is created.
            if(baseApplication == null) {
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050143", new Object[]{application.getBaseApplicationName()}));
                throw new Exception(LRB.DEFAULT.getString("IAM-9050143", new Object[]{application.getBaseApplicationName()}));
            }
        }

        ValidationUtil validationUtil = new ValidationUtil();
        // Runs validateICRUserAttribute through a ValidationUtil built without an action.
        validationUtil.validateICRUserAttribute(application);
         // create IT Resource

        long itrKey=0;
        // Standalone disconnected applications share one IT resource named
        // "DisconnectedITResource", created only when it does not exist yet. An instance always
        // gets a new IT resource named after the application, since its key stays null and the
        // name lookup is skipped.
        if(application.isDisconnected()){
            Long itResKey=null;
            String itResourceName = "DisconnectedITResource";
            if(!isInstance) {
                itResKey = CommonUtil.getITResourceKeyByName(itResourceName);
            } else {
                itResourceName = application.getApplicationName();
            }

            if(itResKey==null) {
                try {
                    itResKey=DisconnectedAppUtil.createITRessouce(itResourceName);
                } catch (Exception e) {
                    ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050113"), e);
                    throw e;
                }
            }
            itrKey=itResKey;
        }
        else{
            ConfigurationManager configManager = ConfigFactory.getInstance().getConfigurationManager();
            try{
                // For a connected application the configuration manager creates the IT resource
                // from the basic configuration and returns its key; for an instance the base
                // application is passed in too.
                if(isInstance) {
                    itrKey = configManager.addBasicConfig(application, baseApplication);
                }  else  {
                    itrKey = configManager.addBasicConfig(application);
                }
            }
            catch(Exception e){
                ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050113"), e);
                throw e;
            }
        }
        //  create OBJ

        long objKey = 0;
        ProvisioningConfigManager provConfigManager = ConfigFactory.getInstance().getProvisioningConfig();
        try {
            if(isInstance) {
                // An instance shares the base application's object: the key is read from the base
                // instance instead of a new object being created.
                objKey = CommonUtil.getObjectKeyFromAppInstanceName(baseApplication.getApplicationName());
            }  else  {
                objKey = provConfigManager.addProvisioningConfig(application);   // Only in case of App Instance Objkey will be of Base App Instance Ojbkey...
            }
        }
        catch(Exception e){
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050114"), e);
            throw e;
        }

        // createApplicationInstance
        ApplicationInstance appInst = createApplicationInstance(application, itrKey, objKey);
        // Reconciliation configuration is added only for a standalone application.
        if(!isInstance) {
            ReconciliationConfigManager reconConfigManager = ConfigFactory.getInstance().getReconciliationConfigManager();
            reconConfigManager.addReconConfig(application);
        }

        // Catalog attributes are stored only for target applications whose status is not DELETED.
        if (!application.isAuthoritative() && !application.getStatus().equals(Constants.Status.DELETED)) {
            // save catalog attrs
            updateCatalogAttributes(application);
        }
        // update publication
        updatePublication(appInst.getApplicationInstanceKey(), application.getOrganization());

        // Copying happens before createTemplate reads the connector and disconnected settings, so
        // the instance's template carries the base's values.
        if(isInstance) {
            copyApplication(application, baseApplication);
        }
        //save template
        createTemplate(application);
        // A failure here is logged and ignored, so create still completes.
        saveMasterTemplate(application);

        // Dropping the cached map makes later reads see the new application.
        flushApplicationFromCache();
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "create");
    }

   /**
    * Overwrites nine settings of the instance with the base's: advance configuration,
    * authoritative flag, connector deployment path, connector display name and version, deployment
    * mode, disconnected flag, object classes and status. Name, display name, description,
    * organizations, catalog attributes and parent stay as the instance had them.
    */
   private void copyApplication(Application application, Application baseApplication) {
        // take over the base application's settings
        application.setAdvanceConfig(baseApplication.getAdvanceConfig());
        application.setAuthoritative(baseApplication.isAuthoritative());
        application.setConnectorDeploymentPath(baseApplication.getConnectorDeploymentPath());
        application.setConnectorDisplayName(baseApplication.getConnectorDisplayName());
        application.setConnectorVersion(baseApplication.getConnectorVersion());
        application.setDeploymentMode(baseApplication.getDeploymentMode());
        application.setDisconnected(baseApplication.isDisconnected());
        application.setObjectClass(baseApplication.getObjectClass());
        application.setStatus(baseApplication.getStatus());
    }

    /**
     * Adds the application instance for the given IT resource and object keys, linking it to a
     * parent when one is named. The display name falls back to the application name when null or
     * empty, e.g. name "HR" with display "" gives display "HR". The parent dependency row is saved
     * before the instance is added.
     */
    private ApplicationInstance createApplicationInstance(Application application, Long itrKey, Long objKey) throws Exception{
        ApplicationLogger.LOGGER.entering(getClass().getName(), "createApplicationInstance", new Object[]{application.getApplicationName(),itrKey,objKey});
        ApplicationLogger.LOGGER.log(Level.INFO, "Application Instance creation start");

        ApplicationInstanceService appInstanceService = Platform.getService(ApplicationInstanceService.class);
        String appDisplayName=application.getApplicationName();
        String parentAppName = application.getParentApplicationName();
        Long parentAppKey = 0L;
        Long parentObjKey = 0L;
        // A null or all-blank parent name means no parent; a named parent that does not exist
        // throws from getAppInstanceDetails.
        if(null != parentAppName && !parentAppName.trim().equals(""))
        {
            HashMap<String,Long> appInstDetails = getAppInstanceDetails(application.getApplicationName(), parentAppName);
            parentAppKey = appInstDetails.get("APP_KEY");
            parentObjKey = appInstDetails.get("OBJ_KEY");
        }
        if(application.getApplicationDisplayName()!=null && !application.getApplicationDisplayName().equals("")) {
            appDisplayName=application.getApplicationDisplayName();
        }
        ApplicationInstance appInst = new ApplicationInstance(application.getApplicationName(), appDisplayName,
                                                              application.getDescription(), objKey, itrKey, null, null);
        if(0L!=parentAppKey)
        {
            appInst.setParentKey(parentAppKey);
            // record the dependency between the parent object and this object
            tcOBD objDependency = new tcOBD(CommonUtil.getDataBase(), parentObjKey.toString(), objKey.toString(),new byte[0]);

            if (!objDependency.save())
                ProvisioningUtil.getInstance().handleLegacyDataObjFailure(objDependency.getErrors(),objDependency.getRejections(),"IAM-9050144", parentObjKey, objKey);
        }

        // Any status other than ACTIVE, DELETED included, marks the new instance as soft-deleted.
        boolean softDelete=(application.getStatus()==Constants.Status.ACTIVE?false:true);
        appInst.setSoftDelete(softDelete);

        // A failure to add is logged with IAM-9050128 and rethrown unchanged.
        try {
            appInst = appInstanceService.addApplicationInstance(appInst);
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050128"), e);
            throw e;
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "createApplicationInstance");
        return appInst;
    }

    /**
     * Looks up an application instance by the name in parentAppName. It returns the instance key
     * under "APP_KEY" and the object key under "OBJ_KEY". applicationName appears only in the
     * error text. Only the first row is read; no row throws an Exception with message IAM-9050031
     * naming both applications.
     */
    private HashMap<String,Long> getAppInstanceDetails(String applicationName, String parentAppName){
        // This map is replaced by the query result on the next line.
        HashMap<String,Long> appInstDetails = new HashMap<String,Long> ();
        appInstDetails = new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_APP_DETAILS_FROM_NAME"), new String[]{parentAppName},
               new QueryProcessor<HashMap<String,Long>>() {
                   @Override
                   public HashMap<String,Long> process(ResultSet rs) throws Exception{
                       HashMap<String,Long> appInstDetails = new HashMap<String,Long>();
                       if(rs.next()) {
                           appInstDetails.put("APP_KEY", rs.getLong("app_instance_key"));
                           appInstDetails.put("OBJ_KEY", rs.getLong("object_key"));
                           return appInstDetails;
                       }
                   throw new Exception(LRB.DEFAULT.getString("IAM-9050031", new Object[]{parentAppName, applicationName}));
                   }
               });
       return appInstDetails;
    }

    /**
     * Brings the organizations an application instance is published to in line with the given
     * list: new organizations, and existing ones whose hierarchy flag differs, are published;
     * organizations no longer listed are revoked. No list lists no organization.
     */
    private void updatePublication(long appId, List<Organization> orgs)  throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updatePublication");
        // A null list is treated as empty, so every existing publication is revoked.
        if (orgs == null) {
            orgs = new ArrayList<Organization>();
        }
        String appInstanceId= String.valueOf(appId);

        List<EntityPublication> existingOrgs=CommonUtil.listEntityPublication(appInstanceId);

        Set<String> newOrgSet=new HashSet<String>();
        // Current publications are indexed by scope name; if two share a name, the later one wins.
        Map<String, EntityPublication> existingOrgMap= new HashMap<String, EntityPublication>();
        for(EntityPublication org:existingOrgs)
            existingOrgMap.put(org.getScopeName(), org);
        List<Organization> addPubList = new ArrayList<Organization>();
        List<EntityPublication> revokePubList = new ArrayList<EntityPublication>();
        // Example: existing A (hierarchical) and B, new A (not hierarchical) and C. A is
        // republished because its hierarchy flag differs, C is published and B is revoked. An
        // unchanged A lands in neither list.
        for(Organization org:orgs){
            String oname=org.getName();
            newOrgSet.add(oname);
            if(existingOrgMap.containsKey(oname))
            {
                EntityPublication tempOrg=existingOrgMap.get(oname);
                if(tempOrg.isHierarchicalScope()!=org.isHeirarchy())
                    addPubList.add(org);
            }
            else{
                addPubList.add(org);
            }
        }
        for(String key:existingOrgMap.keySet()){
            if(!newOrgSet.contains(key))
                revokePubList.add(existingOrgMap.get(key));
        }

        // Publishing runs before revoking; when it throws, the revocations are not attempted.
        try {
            CommonUtil.publishAppInstance(appInstanceId, addPubList);
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050129",new Object[]{appInstanceId, e.getMessage()}),e);
            throw e;
        }

        try {
            CommonUtil.removeAppInstancePublication(appInstanceId, revokePubList);
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050130",new Object[]{appInstanceId, e.getMessage()}),e);
            throw e;
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "updatePublication");
    }

    @Override
    public Application getTemplate(String templateName) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getTemplate");
        Application app=CommonUtil.getTemplate(templateName);
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getTemplate");
        return app;
    }

    @Override
    public List<Application> findTemplates(SearchCriteria searchCriteria) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), " findTemplates (Search Criteria )");
        ApplicationLogger.LOGGER.log(Level.INFO, "searchCriteria : "+searchCriteria);

        SearchCriteria postSc = new SearchCriteria("appInstanceKey", null, SearchCriteria.Operator.EQUAL);
        SearchCriteria consolidateSc = new SearchCriteria(postSc, searchCriteria, SearchCriteria.Operator.AND);
        List<Application> appList =CommonUtil.getTemplates(consolidateSc, null, null);

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "findTemplates(Search Criteria )");
        return appList;
    }

    @Override
    public Application getTemplateFromBundle(String connectorName, String connectorVersion, boolean isAuthoritative) throws FileNotFoundException, Exception{
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getTemplateFromBundle");

        ApplicationLogger.LOGGER.log(Level.INFO, "Connector Name: " + connectorName + " - connectorVersion : " + connectorVersion);
        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();

        Application app= icfBundleManager.loadTemplateFromBundle(connectorName, connectorVersion, null, isAuthoritative);

        if(!isAuthoritative) {
            CommonUtil.fillCatalogAttributes(app);
        }

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getTemplateFromBundle");
        return app;
    }

    @Override
    public Application getTemplateFromBundle(String connectorName, String connectorVersion, String connectorPkgPath, boolean isAuthoritative) throws FileNotFoundException, Exception
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getTemplateFromBundle");

        ApplicationLogger.LOGGER.log(Level.INFO, "Connector Name: " + connectorName + " - connectorVersion : " + connectorVersion +" - connectorPkgPath : "+connectorPkgPath);
        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();

        Application app= icfBundleManager.loadTemplateFromBundle(connectorName, connectorVersion, connectorPkgPath, isAuthoritative);

        if(!isAuthoritative) {
            CommonUtil.fillCatalogAttributes(app);
        }

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getTemplateFromBundle");
        return app;
    }

    @Override
    public List<SchemaAttribute> readSchemaAttributesFromBundle(Application application, String objectClassName) throws Exception
    {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "readSchemaAttributesFromBundle");
        ApplicationLogger.LOGGER.log(Level.INFO, "Object Class Name : " +objectClassName+"Connector Name: " +application.getConnectorDisplayName()+" - connectorVersion : "+application.getConnectorVersion());

        ICFBundleManagerImpl icfBundleManager = new ICFBundleManagerImpl();
        List<SchemaAttribute> list=icfBundleManager.readSchemaFromBundle(application, objectClassName);

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "readSchemaAttributesFromBundle");
        return list;
    }

    @Override
    public void updateTemplate(Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updateTemplate");
        updateTemplate(application, false);
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateTemplate");
    }

    /**
     * Saves application fields onto the existing template of the same name. isAppType true matches
     * a template whose appInstanceKey is set; false matches one whose appInstanceKey is null. Only
     * the id is fetched, and a new Template with that id receives the application's attributes
     * through setTemplateAttributes before going to modifyEntity. When nothing matches, an
     * Exception with IAM-9050142 is thrown.
     */
    protected void updateTemplate(Application application, boolean isAppType) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "updateTemplateHelper");
        EntityManager em = Platform.getService(EntityManager.class);

        SearchCriteria sc = new SearchCriteria("name",
                application.getApplicationName(), SearchCriteria.Operator.EQUAL);

        SearchCriteria postSc = null;
        if(isAppType) {
            postSc = new SearchCriteria("appInstanceKey", null, SearchCriteria.Operator.NOT_EQUAL);
        }else {
            postSc = new SearchCriteria("appInstanceKey", null, SearchCriteria.Operator.EQUAL);
        }

        SearchCriteria consolidateSc = new SearchCriteria(postSc, sc, SearchCriteria.Operator.AND);

        Template template=null;
        String id=null;
        HashSet<String> returnedAttrs = new HashSet<String>();
        returnedAttrs.add("id");

        List<Entity> matchedTemplates = em.findEntities("Template", consolidateSc, returnedAttrs, 1L, -1L, null, null);
        // If several templates match, only the first returned is updated.
        if(matchedTemplates!=null && matchedTemplates.size()>0){
            System.out.println("Able to find template with name : " + application.getApplicationName() +" and id  :: "+ matchedTemplates.get(0).getID());
            Entity existingTemplate=matchedTemplates.get(0);
            id=existingTemplate.getID();

            template= new Template(id, false);
            CommonUtil.setTemplateAttributes(application, template);
            try {
                template = EntityTypeManagerHelper.modifyEntity(template);
            } catch (Exception e) {
                 ApplicationLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
                throw e;
            }

            ApplicationLogger.LOGGER.exiting(getClass().getName(), "updateTemplateHelper");
        }
        else{
            // The exit is logged only on the success path.
            throw new Exception(LRB.DEFAULT.getString("IAM-9050142", new Object[]{application.getApplicationName()}));
        }
    }

    /**
     * Creates a new template entity from the application. A disconnected application records
     * "Disconnected" as both connector name and version. When a base name is given and an
     * application-type template exists for it, the base's entity id and name are stored; otherwise
     * the link stays unset. A duplicate surfaces as TemplateAlreadyExistException; any other
     * failure is logged and rethrown.
     */
    @Override
    public void createTemplate(Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "create Template");
        Template template = null;
        template = new Template();

        if (application.isDisconnected()) {
            template.setConnectorVersion("Disconnected");
            template.setConnectorName("Disconnected");
            template.setDisconnected(true);
        } else {
            template.setDisconnected(false);
            template.setConnectorVersion(application.getConnectorVersion());
            template.setConnectorName(application.getConnectorDisplayName());
        }

        // Only null skips the base lookup; an empty name is still searched.
        if(application.getBaseApplicationName()!= null) {
            Template baseTemplate = CommonUtil.findTemplateOfApplicationType(application.getBaseApplicationName());
            if(baseTemplate!= null) {
                // Long.parseLong throws NumberFormatException when the entity id is not a decimal
                // number.
                template.setBaseApplicationKey(Long.parseLong(baseTemplate.getEntityId()));
                template.setBaseApplicationName(baseTemplate.getName());
            }
        }
        CommonUtil.setTemplateAttributes(application, template);
        try {
            template = EntityTypeManagerHelper.createEntity(template);
        } catch (EntityAlreadyExistsException e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050117", new Object[]{application.getApplicationName()}), e);
            throw new TemplateAlreadyExistException(LRB.DEFAULT.getString("IAM-9050117", new Object[]{application.getApplicationName()}), e);
        }catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            throw e;
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "create Template");
    }

    /**
     * Serves reads from the cache first: a hit returns the cached object without a database read.
     * A miss loads the application and caches it when found. Job details are filled on every call,
     * including on the object held in the cache map.
     */
    @Override
    public Application getApplication(String appName) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getApplication");

        Application app = getApplicationFromCache(appName);

        if(app == null) {
            app = CommonUtil.getApplication(appName);

            if (app != null) {
                putApplicationIntoCache(app);
            }
        }
        CommonUtil.fillJobDetails(app);
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getApplication");
        return app;
    }

    /**
     * Returns the server names, from column SVR_NAME, of all IT resources of type "Connector
     * Server"; none gives an empty list.
     */
    @Override
    public List<String> getConnectorServers() throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getConnectorServers");

        String itResourceType = "Connector Server";
        List<String> connectorServers = (new DBAccessTemplate().executeQuery((ApplicationEngine.getEngine()).getQuery("GET_IT_RESOURCES_OF_TYPE_QUERY"), new String[] { itResourceType }, new QueryProcessor<List<String>>() {
            @Override
            public List<String> process(ResultSet rs) throws Exception {
                List<String> connectorServerNameList = new ArrayList<>();
                while (rs.next()) {
                    connectorServerNameList.add(rs.getString("SVR_NAME"));
                }
                return connectorServerNameList;
            }
        }));

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getConnectorServers");

        return connectorServers;
    }


    /**
     * Gathers option lists for the application UI. These are the names of every recon condition,
     * action, job mode and advance flag, plus job parameter types and User entity attribute names.
     * It adds the required job parameters for full, incremental, delete and entitlement jobs,
     * along with rule operators, catalog risk levels and data types.
     */
    @Override
    public ApplicationUIMetadata getApplicationUIMetadata() throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "getApplicationUIMetadata");

        ApplicationUIMetadata appMetadata = new ApplicationUIMetadata();

        List<String> supportedSituations = new ArrayList<>();
        for(Condition condition : Condition.values()) {
            supportedSituations.add(condition.toString());
        }
        appMetadata.setReconSituations(supportedSituations);


        // The same variable is reused for the recon responses list.
        supportedSituations = new ArrayList<>();
        for(Action action : Action.values()) {
            supportedSituations.add(action.toString());
        }
        appMetadata.setReconResponses(supportedSituations);


        List<String> supportedJobModes = new ArrayList<>();
        for(JobMode mode : JobMode.values()) {
            supportedJobModes.add(mode.toString());
        }
        appMetadata.setReconJobModes(supportedJobModes);

        List<String> supportedICFAdvanceFlags = new ArrayList<>();
        for(ICFAdvanceFlags advanceFlags : ICFAdvanceFlags.values()) {
            supportedICFAdvanceFlags.add(advanceFlags.toString());
        }

        appMetadata.setAdvanceFlags(supportedICFAdvanceFlags);

        List<String> jobParamDataTypes = new ArrayList<>();
        String type;

        for(JobParamDataType dataType : JobParamDataType.values()) {
             type = dataType.toString();
            // Every job parameter type except "ITResource" is offered.
            if(!type.equals("ITResource")) {
                jobParamDataTypes.add(type);
            }
        }

        appMetadata.setJobParamDataTypes(jobParamDataTypes);

        List<String> attrList=null;
        EntityManager em = Platform.getService(EntityManager.class);
        EntityMetadata entityMetaData= em.getEntityMetadata("User");
        // attrList stays null when the User entity has no metadata or attribute map.
        if(entityMetaData!=null && entityMetaData.getAttributeMap()!=null){
             attrList=new ArrayList<String>(entityMetaData.getAttributeMap().keySet());
        }
        appMetadata.setIdentityuserattributes(attrList);
        // Each job mode's default task name selects the required parameters offered for that mode.
        appMetadata.setFullTypeJobReqParams(CommonUtil.getJobRequiredParams(JobMode.Full.getDefaultTaskName()));
        appMetadata.setIncrementalTypeJobReqParams(CommonUtil.getJobRequiredParams(JobMode.Incremental.getDefaultTaskName()));
        appMetadata.setDeleteTypeJobReqParams(CommonUtil.getJobRequiredParams(JobMode.Delete.getDefaultTaskName()));
        appMetadata.setEntitlementTypeJobReqParams(CommonUtil.getJobRequiredParams(JobMode.Entitlement.getDefaultTaskName()));
        appMetadata.setRuleElementOperator(RuleElementOperator.getListOfValues());
        appMetadata.setRuleOperator(RuleOperator.getListOfValues());

        appMetadata.setCatalogRiskLevelCodeDecodeValueSet(CommonUtil.getLookupCodeDecodeValues("Lookup.Catalog.Risk.Level"));

        appMetadata.setDataTypes(DataType.getDataTypeList());

        ApplicationLogger.LOGGER.exiting(getClass().getName(), "getApplicationUIMetadata");

        return appMetadata;
    }


    /**********************Operation Check for APPLICATION INSTANCE *************************/
    private void hasAuthorizedForOperation(PolicyConstants.ApplicationInstanceActions operation) {

        // Checks the logged-in user's key against the given application instance action. A denial
        // is logged at WARNING and thrown as AccessDeniedException with error code IAM-9050902.
        // Create, update and delete call this before touching any data.
        String usrKey = (String) ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey());
        boolean hasAccess = oracle.iam.provisioning.util.CommonUtil.hasAccessForAppInstance(usrKey, operation);

        if (!hasAccess) {
            String msg = LRB.DEFAULT.getString("IAM-9050902", new Serializable[] { usrKey, operation.getId(), PolicyConstants.Resources.APPLICATION_INSTANCE.getId() });
            ApplicationLogger.LOGGER.logp(Level.WARNING, getClass().getName(), "hasAuthorizedForOperation", msg);

            AccessDeniedException exception = new AccessDeniedException(msg);
            exception.setErrorCode("IAM-9050902");
            throw exception;
        }
    }

    /**
     * Adds one application to the shared name-to-application map, then puts the whole map back
     * under "applicationVOMap" with "AppInstanceDetails" as third argument. A second put for the
     * same name replaces the first, and a null application is ignored.
     */
    private void putApplicationIntoCache(Application application) {
        if(application == null) {
            return;
        }
        Cache cache = Cache.getInstance();
        Map<String, Application> cachedAppMap = (Map<String, Application>)cache.getFromCache("applicationVOMap");

        if(cachedAppMap == null) {
            cachedAppMap = new HashMap<>();
        }

        cachedAppMap.put(application.getApplicationName(), application);
        cache.putInCache("applicationVOMap", cachedAppMap, "AppInstanceDetails");
    }

    /**
     * Returns null when nothing has been cached yet or the name is absent.
     */
    private Application getApplicationFromCache(String appName) {
        Cache cache = Cache.getInstance();
        Map<String, Application> cachedAppMap = (Map<String, Application>)cache.getFromCache("applicationVOMap");
        if(cachedAppMap == null) {
            return null;
        }
        return cachedAppMap.get(appName);
    }

    /**
     * Flushes the whole map, so every cached application is reloaded on its next read, not just
     * the one changed.
     */
    private void flushApplicationFromCache(){
        Cache cache = Cache.getInstance();
        cache.flushEntry("applicationVOMap");
    }

    /**
     * Saves the master template through ICFBundleManagerImpl; any exception is logged with
     * IAM-9050154 and swallowed, so callers never see it.
     */
    private void saveMasterTemplate(Application application) {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "saveMasterTemplate");
        ICFBundleManagerImpl bundleManager = new ICFBundleManagerImpl();

        try{
            bundleManager.saveMasterTemplate(application);
        }catch (Exception exception){
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050154"), exception);
        }
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "saveMasterTemplate");
    }
}
