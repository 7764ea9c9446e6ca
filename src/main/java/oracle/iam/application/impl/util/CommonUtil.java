/*
 * Loads, saves and searches application definitions, and keeps attribute-mapping lookups in step
 * with form edits. Applications come from template entities: the stored XML is unmarshalled,
 * overlaid with fields of a base application, given catalog attributes and decrypted, while
 * setTemplateAttributes encrypts in place and marshals back. Most lookups run SQL through
 * DBAccessTemplate with an anonymous QueryProcessor that maps the ResultSet to a key, map, flag or
 * list. Form edits pass from findAddedDeletedUpdatedFields through
 * findAddedRemovedLookupsForSchemaAttrUpdates to alterLookupAttrMap, and checkAppSearchAuth stores
 * the "ORGSCOPEFILTER" entry that getScopedApplicationList reads. All methods are static and share
 * only two constant fields.
 */
package oracle.iam.application.impl.util;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcLookupOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.util.XLEJBContext;

import java.io.StringReader;
import java.io.StringWriter;
import java.sql.ResultSet;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.application.exception.NoApplicationException;
import oracle.iam.application.impl.ApplicationEngine;
import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.impl.vo.Template;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.application.vo.BasicAttribute;
import oracle.iam.application.vo.Constants;
import oracle.iam.application.vo.Form;
import oracle.iam.application.vo.ICFAdvanceFlags;
import oracle.iam.application.vo.JobParamDataType;
import oracle.iam.application.vo.LookupValue;
import oracle.iam.application.vo.ObjectClass;
import oracle.iam.application.vo.Organization;
import oracle.iam.application.vo.ReconConfig;
import oracle.iam.application.vo.ReconJobDetail;
import oracle.iam.application.vo.ReconJobParameter;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.catalog.api.MetaDataDefinitionManager;
import oracle.iam.catalog.internal.api.CatalogServiceInternal;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.OrganizationScopeObligation;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.authopss.api.SearchAuthorizationUtil;
import oracle.iam.platform.authopss.exception.AccessDeniedException;
import oracle.iam.platform.authopss.vo.EntityPublication;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.spi.entity.Searchable;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.AttributeDefinition;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.crypto.CryptoException;
import oracle.iam.platform.utils.crypto.CryptoUtil;
import oracle.iam.platformservice.api.EntityPublicationService;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.scheduler.vo.ScheduledTask;

public class CommonUtil {

    /**
     * First bind value of getFieldLength's query; a column whose DATA_TYPE equals this text
     * reports DATA_PRECISION as its length.
     */
    private static final String NUMBER = "NUMBER";

    /**
     * Every template lookup in this class ends here. The cast is unchecked because
     * EntityTypeManagerHelper returns an untyped list for the "Template" entity; attrs and config
     * are passed through as given, and the other finders pass null for both.
     */
    @SuppressWarnings("unchecked")
    public static List<Template> findTemplates(final SearchCriteria sc, final Set<String> attrs,
            final Map<String, Object> config) throws Exception {
        final List<Template> templates = (List<Template>) EntityTypeManagerHelper.getEntities("Template", sc, attrs,
                config);
        return templates;
    }

    /**
     * Returns the first template whose name equals appName and whose application instance key
     * passes a NOT_EQUAL null test, a second condition that findTemplate does not apply. With no
     * match it returns null; with several, the first in the entity helper's order wins.
     */
    public static Template findApplicationTemplate(final String appName) throws Exception {
        final SearchCriteria sc1 = new SearchCriteria("name", appName, SearchCriteria.Operator.EQUAL);
        final SearchCriteria sc2 = new SearchCriteria(Constants.APP_INSTANCE_KEY, null, SearchCriteria.Operator.NOT_EQUAL);
        final SearchCriteria finalSc = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
        final List<Template> templates = findTemplates(finalSc, null, null);
        if (templates != null && !templates.isEmpty()) {
            return templates.get(0);
        }
        return null;
    }

    /**
     * Builds the same AND of name match and NOT_EQUAL null instance-key test as
     * findApplicationTemplate and returns the first hit or null, so the two methods give equal
     * results for the same name.
     */
    public static Template findTemplateOfApplicationType(final String appName) throws Exception {
        final SearchCriteria sc1 = new SearchCriteria("name", appName, SearchCriteria.Operator.EQUAL);
        final SearchCriteria sc2 = new SearchCriteria(Constants.APP_INSTANCE_KEY, null, SearchCriteria.Operator.NOT_EQUAL);
        final SearchCriteria sc3 = new SearchCriteria(sc1, sc2, SearchCriteria.Operator.AND);
        final List<Template> templates = findTemplates(sc3, null, null);
        if (templates != null && !templates.isEmpty()) {
            return templates.get(0);
        }
        return null;
    }

    /**
     * Matches on name alone, so unlike findApplicationTemplate it can return a template whether or
     * not it has an application instance key; null when nothing matches.
     */
    public static Template findTemplate(final String templateName) throws Exception {
        final SearchCriteria sc1 = new SearchCriteria("name", templateName, SearchCriteria.Operator.EQUAL);
        final List<Template> templates = findTemplates(sc1, null, null);
        if (templates != null && !templates.isEmpty()) {
            return templates.get(0);
        }
        return null;
    }

    /**
     * Resolves a named application from its template and never returns null: a missing template is
     * logged and raised as NoApplicationException. Because the base application is fetched through
     * this same method, a missing base name raises that exception for the base name instead. A
     * chain of base applications is resolved from the deepest one upward, each level copying
     * fields from the already merged level below it.
     */
    public static Application getApplication(final String appName) throws Exception {
        final Template temp = findApplicationTemplate(appName);
        if (temp != null) {
            final String baseApp = temp.getBaseApplicationName();
            // The template keeps the whole Application as XML text in its template data, which is
            // turned back into an Application object here.
            final Application app = Utility.unmarshallXML(Application.class, new StringReader(temp.getTemplateData()));
            if (baseApp != null && !baseApp.isEmpty()) {
                final Application baseApplication = getApplication(baseApp);
                if (baseApplication != null) {
                    // Eight settings from the base application replace the instance's own: advance
                    // config, authoritative flag, connector deployment path, display name and
                    // version, deployment mode, disconnected flag and object classes. Everything
                    // else, basic configuration included, stays as read from this template, so the
                    // base application's already decrypted basic configuration is never copied and
                    // nothing is decrypted twice.
                    app.setAdvanceConfig(baseApplication.getAdvanceConfig());
                    app.setAuthoritative(baseApplication.isAuthoritative());
                    app.setConnectorDeploymentPath(baseApplication.getConnectorDeploymentPath());
                    app.setConnectorDisplayName(baseApplication.getConnectorDisplayName());
                    app.setConnectorVersion(baseApplication.getConnectorVersion());
                    app.setDeploymentMode(baseApplication.getDeploymentMode());
                    app.setDisconnected(baseApplication.isDisconnected());
                    app.setObjectClass(baseApplication.getObjectClass());
                }
            }

            // The authoritative flag may just have come from the base application, so this check
            // must follow the overlay. Only non-authoritative applications get their catalog
            // attributes rebuilt from the catalog service.
            if (!app.isAuthoritative()) {
                fillCatalogAttributes(app);
            }

            // Basic configuration values are stored encrypted because setTemplateAttributes
            // encrypts before marshalling, so callers of getApplication receive plain values.
            // Decryption runs after the merge, on this application's own basic configuration only.
            decryptBasicConfiguration(app);
            return app;
        } else {
            // The same localized message is logged at SEVERE and carried by the exception.
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050032", new Object[] { appName }));
            throw new NoApplicationException(LRB.DEFAULT.getString("IAM-9050032", new Object[] { appName }));
        }
    }

    /**
     * Looks a template up by name only and returns null when it is absent;
     * decryptBasicConfiguration does nothing for a null application. Unlike getApplication it
     * merges no base application, so base-derived fields stay as stored in the XML.
     */
    public static Application getTemplate(final String templateName) throws Exception {
        final Template temp = findTemplate(templateName);
        Application app = null;
        if (temp != null) {
            app = Utility.unmarshallXML(Application.class, new StringReader(temp.getTemplateData()));
            if (!app.isAuthoritative()) {
                fillCatalogAttributes(app);
            }
        }
        decryptBasicConfiguration(app);
        return app;
    }

    /**
     * Converts every template found by the criteria into an Application, keeping list order and
     * size: a null template yields a null entry. Catalog attributes are filled for
     * non-authoritative entries, but basic configuration values are left as stored, without the
     * decryption getTemplate applies.
     */
    public static List<Application> getTemplates(SearchCriteria sc, final Set<String> attrs,
            final Map<String, Object> config) throws Exception {

        final List<Template> templates = (List<Template>) findTemplates(sc, attrs, config);
        final List<Application> templateList = new ArrayList<Application>();
        Application app;
        for (Template temp : templates) {
            app = null;
            if (temp != null) {
                app = Utility.unmarshallXML(Application.class, new StringReader(temp.getTemplateData()));
                if (!app.isAuthoritative()) {
                    fillCatalogAttributes(app);
                }
            }
            templateList.add(app);
        }
        return templateList;
    }

    /**
     * Refreshes recon job parameter values in the application from jobs already saved in the
     * scheduler. For each job detail of each object class, a scheduler job with the same name is
     * looked up; when it exists and runs the task class of the job's mode, each of its parameters
     * copies its value, as a string, into every ReconJobParameter of that name. Jobs not found,
     * jobs of another task class and unmatched parameters keep their values. Null object classes,
     * recon configs, job lists and parameter maps are skipped.
     */
    public static void fillJobDetails(final Application app) throws Exception {
        ApplicationLogger.LOGGER.entering("CommonUtil", "fillJobDetails");
        final SchedulerService schedulerSvc = Platform.getService(SchedulerService.class);
        final List<ObjectClass> objClasses = app.getObjectClass();
        if (objClasses != null) {
            for (final ObjectClass objClass : objClasses) {
                if (objClass != null) {
                    final ReconConfig reconConfig = objClass.getReconConfig();
                    if (reconConfig != null) {
                        final List<ReconJobDetail> jobDetailsList = reconConfig.getJobDetail();
                        if (jobDetailsList != null) {
                            for (final Iterator<ReconJobDetail> iterator = jobDetailsList.iterator(); iterator.hasNext();) {
                                final ReconJobDetail job = iterator.next();
                                final JobDetails existingScheduleJob = schedulerSvc.getJobDetail(job.getJobName());
                                if (existingScheduleJob != null) {
                                    // A scheduler job that shares the name but runs a different
                                    // task class is ignored, so its values never reach this mode's
                                    // parameters.
                                    if (existingScheduleJob.getTaskClassName()
                                            .equals(job.getMode().getScheduleTaskClassName())) {
                                        final HashMap<String, JobParameter> paramsList = existingScheduleJob.getParams();
                                        if (null != paramsList && !paramsList.isEmpty()) {
                                            for (final String paramName : paramsList.keySet()) {
                                                final JobParameter scheduleJobParam = paramsList.get(paramName);
                                                if (scheduleJobParam != null) {
                                                    for (final ReconJobParameter jobParam : job.getParameter()) {
                                                        if (jobParam.getName().equals(paramName)) {
                                                            // The inner loop does not stop at the first name
                                                            // match, so duplicate parameter names in the job all
                                                            // receive the value.
                                                            jobParam.setValue(scheduleJobParam.getValue().toString());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        ApplicationLogger.LOGGER.exiting("CommonUtil", "fillJobDetails");
    }

    /**
     * Rebuilds the application's catalog attribute list from the catalog item of its application
     * instance, found through getAppInstance. The list always starts with thirteen fixed entries
     * in a set order, then one entry per catalog metadata value. When no instance exists the fixed
     * entries take defaults: requestable "true", certifiable and auditable "false", the rest null,
     * and one null-valued entry follows for each user-defined metadata definition.
     */
    @SuppressWarnings("ucd")
    public static void fillCatalogAttributes(final Application application) throws Exception {
        CatalogServiceInternal catalogService = Platform.getService(CatalogServiceInternal.class);
        final HashMap<String, Object> appInst = getAppInstance(
                application.getApplicationName());
        Catalog catalog = null;
        List<MetaData> metaList = null;
        final List<Attribute> attributes = new ArrayList<Attribute>();
        // getAppInstance returns an empty map when no instance row matches, which becomes key 0
        // here; every later branch tests appId against 0 rather than checking catalog for null.
        final long appId = appInst.isEmpty() ? 0 : (long) appInst.get("appKey");
        if (appId != 0) {
            catalog = catalogService.getCatalog("ApplicationInstance",
                    appId);
            metaList = catalog.getMetadata();
        }
        // Each ternary falls back to the no-instance default, so catalog is only dereferenced when
        // appId is non-zero.
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.CATEGORY.getName(),
                appId != 0 ? catalog.getCategoryName() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.USER_DEFINED_TAGS.getName(),
                appId != 0 ? catalog.getUserDefinedTags() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.IS_REQUESTABLE.getName(),
                appId != 0 ? String.valueOf(catalog.isRequestable()) : "true"));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.APPROVER_USER.getName(),
                appId != 0 ? catalog.getApproverUserLogin() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.APPROVER_ROLE.getName(),
                appId != 0 ? catalog.getApproverRoleDisplayName() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.FULFILLMENT_USER.getName(),
                appId != 0 ? catalog.getFulFillMentUserLogin() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.FULFILLMENT_ROLE.getName(),
                appId != 0 ? catalog.getFulFillMentRoleDisplayName() : null));
        attributes.add(
                new Attribute(oracle.iam.application.util.Constants.CATALOG.CERTIFIABLE.getName(),
                        appId != 0 ? String.valueOf(catalog.isCertifiable()) : "false"));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.CERTIFIER_USER.getName(),
                appId != 0 ? catalog.getCertifierUserLogin() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.CERTIFIER_ROLE.getName(),
                appId != 0 ? catalog.getCertifierRoleDisplayName() : null));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.AUDIT_OBJECTIVE.getName(),
                appId != 0 ? catalog.getAuditObjectives() : null));
        attributes.add(
                new Attribute(oracle.iam.application.util.Constants.CATALOG.IS_AUDITABLE.getName(),
                        appId != 0 ? String.valueOf(catalog.isAuditable()) : "false"));
        attributes.add(new Attribute(oracle.iam.application.util.Constants.CATALOG.ITEM_RISK.getName(),
                appId != 0 ? String.valueOf(catalog.getItemRisk()) : null));

        if (metaList != null) {
            // Metadata values are keyed by their definition's display name, the same kind of name
            // the user-defined entries use in the no-instance branch.
            for (final MetaData metaData : metaList) {
                final MetaDataDefinition metaDataDefinition = metaData.getMetaDataDefinition();
                attributes.add(new Attribute(metaDataDefinition.getDisplayName(), metaData.getValue()));
            }
        }

        // Without an application instance, add empty UDF attributes from the catalog metadata definitions
        if (appId == 0) {
            final MetaDataDefinitionManager metadataDefinitionManager = Platform
                    .getService(MetaDataDefinitionManager.class);
            List<MetaDataDefinition> metadataDefinitionList = null;
            metadataDefinitionList = metadataDefinitionManager.getMetadataForCatalogItem();
            for (final MetaDataDefinition metaData : metadataDefinitionList) {
                if (metaData.isUdf()) {
                    attributes.add(new Attribute(metaData.getDisplayName(), null));
                }
            }
        }

        // The previous catalog attribute list is replaced, not merged.
        application.setCatalogAttribute(attributes);
    }

    /**
     * Reads the organizations an application instance is published to, creating one Organization
     * per publication from its scope name, hierarchical flag and scope type, in the order the
     * service returns them.
     */
    @SuppressWarnings("ucd")
    public static List<Organization> listAppInstancePublications(final String appInstanceId) throws Exception {

        final EntityPublicationService publicationService = Platform.getService(EntityPublicationService.class);

        final List<EntityPublication> entPubbList = publicationService.listEntityPublications(
                PolicyConstants.Resources.APPLICATION_INSTANCE, appInstanceId,
                null);

        final List<Organization> orgs = new ArrayList<>();
        Organization org = null;
        for (final EntityPublication ep : entPubbList) {
            org = new Organization(ep.getScopeName(), ep.isHierarchicalScope(), ep.getScopeType());
            orgs.add(org);
        }

        return orgs;
    }

    /**
     * Returns the publication records themselves, the type removeAppInstancePublication accepts as
     * input.
     */
    public static List<EntityPublication> listEntityPublication(final String appInstanceId) throws Exception {
        final EntityPublicationService publicationService = Platform.getService(EntityPublicationService.class);

        final List<EntityPublication> entPubList = publicationService.listEntityPublications(
                PolicyConstants.Resources.APPLICATION_INSTANCE, appInstanceId,
                null);
        return entPubList;
    }

    /**
     * Publishes the instance to the named organizations in one bulk call. Each name is resolved
     * through getOrganizationKey; names that resolve to 0 are dropped without notice, so if none
     * resolve the service still receives an empty list. A null id, null list or empty list does
     * nothing.
     */
    @SuppressWarnings("ucd")
    public static void publishAppInstance(final String appInstanceId, final List<Organization> orgs) throws Exception {
        if (appInstanceId != null && orgs != null && !orgs.isEmpty()) {
            List<EntityPublication> list = new ArrayList<>();
            for (final Organization org : orgs) {
                final long id = getOrganizationKey(org.getName());
                if (id != 0) {
                    list.add(new EntityPublication(appInstanceId, PolicyConstants.Resources.APPLICATION_INSTANCE,
                            id, org.isHeirarchy()));
                }
            }

            final EntityPublicationService publicationService = Platform.getService(EntityPublicationService.class);
            publicationService.addEntityPublications(list);
        }
    }

    /**
     * Removes the given publication records in one call; appInstanceId is only checked for null
     * and is not passed on, so the records themselves decide what is removed.
     */
    @SuppressWarnings("ucd")
    public static void removeAppInstancePublication(final String appInstanceId,
            final List<EntityPublication> orgs) throws Exception {
        if (appInstanceId != null && orgs != null && !orgs.isEmpty()) {
            final EntityPublicationService publicationService = Platform.getService(EntityPublicationService.class);
            publicationService.removeEntityPublications(orgs);
        }
    }

    /**
     * Returns the key of the first organization whose name matches exactly, or 0 when none does; 0
     * is the value publishAppInstance treats as not found.
     */
    public static long getOrganizationKey(final String organizationName) throws Exception {

        long orgKey = 0;
        final OrganizationManager organizationManagerService = Platform
                .getService(OrganizationManager.class);
        final SearchCriteria orgSrchCriteria = new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_NAME.getId(),
                organizationName, SearchCriteria.Operator.EQUAL);
        final List<oracle.iam.identity.orgmgmt.vo.Organization> organizations = organizationManagerService
                .search(orgSrchCriteria, null, null);
        if (organizations != null && !organizations.isEmpty()) {
            orgKey = (long) organizations.get(0)
                    .getAttribute(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());
        }
        return orgKey;
    }

    /**
     * A new database handle is made on each call, bound to the user currently held by
     * ContextManager.
     */
    public static tcDataBase getDataBase() {
        return new tcDataBase(new XLEJBContext(ContextManager.getOIMUser()));
    }

    /**
     * This method checks for the App Instance and returns some of its key values
     *
     * @param appInstName
     *            The name of the given Application Instance.
     *
     * @return The key values of the instance if it exists, otherwise an empty map.
     */
    public static HashMap<String, Object> getAppInstance(final String appInstName) {

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate().executeQuery(
                ApplicationEngine.getEngine().getQuery("GET_APP_INSTANCE_QUERY"),
                new String[] { appInstName }, new QueryProcessor<HashMap<String, Object>>() {

                    @Override
                    public HashMap<String, Object> process(ResultSet rs) throws Exception {
                        final HashMap<String, Object> objITResMap = new HashMap<String, Object>();
                        // Only the first row is read. No row leaves the map empty, which
                        // fillCatalogAttributes and setTemplateAttributes test with isEmpty()
                        // before reading "appKey".
                        if (rs.next()) {
                            // JDBC getLong and getBoolean give 0 and false for SQL NULL, so
                            // numeric entries such as "parentAppKey" hold 0 when the column is
                            // empty, and every key is present once a row exists.
                            final Long objKey = rs.getLong("objKey");
                            final Long itResKey = rs.getLong("itRes");
                            final Long appKey = rs.getLong("app_instance_key");

                            objITResMap.put("objKey", objKey);
                            objITResMap.put("appType", rs.getString("app_instance_type"));
                            objITResMap.put("itResKey", itResKey);
                            objITResMap.put("appKey", appKey);
                            objITResMap.put("appInstAllowMultiple", rs.getLong("app_instance_allow_multiple"));
                            objITResMap.put("appName", rs.getString("app_instance_name"));
                            objITResMap.put("appDisplayName", rs.getString("app_instance_display_name"));
                            // The key is spelled "appDecription"; readers of this map must use
                            // that exact spelling.
                            objITResMap.put("appDecription", rs.getString("app_instance_description"));
                            objITResMap.put("isAuthoritative", rs.getBoolean("isAuthoritative"));
                            objITResMap.put("parentAppKey", rs.getLong("APP_INSTANCE_PARENT_KEY"));
                            objITResMap.put("isAppDeleted", rs.getBoolean("APP_INSTANCE_IS_SOFT_DELETE"));

                        }
                        return objITResMap;
                    }

                });
    }

    /**
     * This method gets the OIM to Target Attribute name Map for the given lookup.
     */
    @SuppressWarnings("ucd")
    public static HashMap<String, String> getOimToTargetAttrNameMap(final String provOrReconMapName,
            final String objClassLookupName) throws Exception {

        // Two-step lookup: the inner select finds, in the lookup whose type key is
        // objClassLookupName, the decoded value of the entry encoded as provOrReconMapName; that
        // value names a second lookup, and all of its encoded and decoded pairs are returned. The
        // bind order is therefore map name first, then class lookup name. For example, if entry
        // "M" of lookup "C" decodes to "L2", the result is every entry of "L2".
        final String sql = "select lkv1.lkv_encoded oimName , lkv1.lkv_decoded targetName from lkv lkv1, lku lku1 where lkv1.lku_key = lku1.lku_key "
                + "and lku1.lku_type_string_key = (select lkv_decoded from lkv, lku where lkv.lku_key = lku.lku_key"
                + " and lkv.lkv_encoded =? and lku.lku_type_string_key = ?)";

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate().executeQuery(sql,
                new String[] { provOrReconMapName, objClassLookupName }, new QueryProcessor<HashMap<String, String>>() {

                    @Override
                    public HashMap<String, String> process(ResultSet rs) throws Exception {
                        final HashMap<String, String> oimToTargetNameMap = new HashMap<String, String>();
                        while (rs.next()) {
                            // Pairs become encoded-to-decoded map entries; if two rows share an
                            // encoded value the later one overwrites the earlier. An unmatched map
                            // name yields an empty map.
                            oimToTargetNameMap.put(rs.getString("oimName"), rs.getString("targetName"));
                        }
                        return oimToTargetNameMap;
                    }

                });

    }

    /**
     * The method get the ITResource Key based on the name.
     */
    public static Long getITResourceKeyByName(final String itResourceName) {
        // Returns SVR_KEY from the first row of the engine query ITRESOURCE_SINGLE_SELECT_QUERY,
        // or null when no row matches, so callers must test for null before unboxing.
        ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getITResourceKeyByName",
                new Object[] { itResourceName });

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate()
                .executeQuery(ApplicationEngine.getEngine().getQuery("ITRESOURCE_SINGLE_SELECT_QUERY"),
                        new String[] { itResourceName }, new QueryProcessor<Long>() {

                            @Override
                            public Long process(ResultSet rs) throws Exception {
                                if (rs.next()) {
                                    return rs.getLong("SVR_KEY");
                                }
                                return null;
                            }
                        });
    }

    /**
     * The method gets the ITResource parameters based on the name.
     *
     * @throws Exception
     */
    public static Map getITResourceProperties(final String itResourceName) throws Exception {
        ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getITResourceProperties",
                new Object[] { itResourceName });

        final Long itResourceKey = getITResourceKeyByName(itResourceName);

        final tcITResourceInstanceOperationsIntf itResource = Platform
                .getService(tcITResourceInstanceOperationsIntf.class);
        final Map<String, String> attributes = new HashMap<String, String>();
        // Both null and non-positive keys skip the service call, so an unknown IT resource name
        // returns an empty map rather than an exception.
        if (itResourceKey != null && itResourceKey.intValue() > 0) {

            // Rows are visited by index from 0 with goToRow before each read; each row is one
            // parameter stored under its type parameter name, so a repeated name keeps the last
            // value.
            tcResultSet itrParams = itResource.getITResourceInstanceParameters(itResourceKey);

            final int paramCount = itrParams.getRowCount();
            for (int i = 0; i < paramCount; i++) {
                itrParams.goToRow(i);
                attributes.put(itrParams.getStringValue("IT Resources Type Parameter.Name"),
                        itrParams.getStringValue("IT Resource.Parameter.Value"));
            }
        }
        return attributes;

    }

    /**
     * The method get the ITResource Type Key based on the name.
     */
    public static Long getITResourceTypeKeyByName(final String itResourceName) {
        // Same pattern as getITResourceKeyByName, reading SVD_KEY through
        // ITRESOURCE_TYPE_SINGLE_SELECT_QUERY; null when no row matches.
        ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getITResourceTypeKeyByName",
                new Object[] { itResourceName });

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate()
                .executeQuery(ApplicationEngine.getEngine().getQuery("ITRESOURCE_TYPE_SINGLE_SELECT_QUERY"),
                        new String[] { itResourceName }, new QueryProcessor<Long>() {

                            @Override
                            public Long process(ResultSet rs) throws Exception {
                                if (rs.next()) {
                                    return rs.getLong("SVD_KEY");
                                }
                                return null;
                            }
                        });
    }

    public static Long getITResourceTypeKeyByApplicationName(final String itResourceName) {
        // Reads SVD_KEY of the first row returned by GET_ITRESOURCE_TYPE_KEY_BY_APPLICATION_NAME
        // for the given name, or null when there is none.
        ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getITResourceTypeKeyByApplicationName",
                new Object[] { itResourceName });

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine()
                .getQuery("GET_ITRESOURCE_TYPE_KEY_BY_APPLICATION_NAME"), new String[] { itResourceName },
                new QueryProcessor<Long>() {
                    @Override
                    public Long process(ResultSet rs) throws Exception {
                        if (rs.next()) {
                            return rs.getLong("SVD_KEY");
                        }
                        return null;
                    }
                });
    }

    public static Long getObjectKeyFromAppInstanceName(final String itResourceName) {
        // Returns OBJECT_KEY of the first row from GET_OBJ_KEY_FROM_APPINST, or null when the
        // instance name matches nothing.
        ApplicationLogger.LOGGER.entering(CommonUtil.class.getName(), "getObjectNameFromAppInstanceName",
                new Object[] { itResourceName });

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate()
                .executeQuery(ApplicationEngine.getEngine().getQuery("GET_OBJ_KEY_FROM_APPINST"),
                        new String[] { itResourceName }, new QueryProcessor<Long>() {

                            @Override
                            public Long process(ResultSet rs) throws Exception {
                                if (rs.next()) {
                                    return rs.getLong("OBJECT_KEY");
                                }
                                return null;
                            }
                        });
    }

    /**
     * Reports only whether GET_SDC_PROPERTY_BY_NAME returns at least one row for the key and
     * property name; the row's content is not read.
     */
    public static boolean isSDCPropertyPresent(final long sdcKey, final String propName) {
        return new DBAccessTemplate().executeQuery(ApplicationEngine.getEngine().getQuery("GET_SDC_PROPERTY_BY_NAME"),
                new Object[] { sdcKey, propName }, new QueryProcessor<Boolean>() {

                    @Override
                    public Boolean process(ResultSet rs) throws Exception {
                        if (rs.next()) {
                            return true;
                        }
                        return false;
                    }
                });
    }

    // Encrypts the basic configuration values
    public static void encryptBasicConfiguration(final Application application) {
        List<BasicAttribute> attributes = null;
        if (application != null) {
            attributes = application.getBasicConfig();
        }
        // A null application or a null basic configuration list leaves everything unchanged, and
        // attributes with null values are skipped.
        if (attributes != null) {
            for (final Attribute attribute : application.getBasicConfig()) {
                if (null != attribute.getValue()) {
                    try {
                        // Values are replaced in place on the caller's Application, using the key
                        // alias "DBSecretKey" and UTF-8. A CryptoException for one attribute is
                        // logged with its name and leaves that value as it was while the loop
                        // continues, so the list can end up partly encrypted.
                        attribute.setValue(CryptoUtil.encrypt(attribute.getValue(), "DBSecretKey", "UTF-8"));
                    } catch (CryptoException ce) {
                        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050132", new Object[] { attribute.getName() }), ce);
                    }
                }
            }
        }
    }

    // Decrypts the basic configuration values
    public static void decryptBasicConfiguration(final Application application) {
        List<BasicAttribute> attributes = null;
        if (application != null) {
            attributes = application.getBasicConfig();
        }
        // Mirror of encryptBasicConfiguration with the same null rules; it expects values produced
        // by that method with the same key alias.
        if (attributes != null) {
            for (final Attribute attribute : application.getBasicConfig()) {
                if (null != attribute.getValue()) {
                    try {
                        // A failure is logged with the attribute name and leaves the value in its
                        // stored form while the remaining attributes are still processed.
                        attribute.setValue(CryptoUtil.decrypt(attribute.getValue(), "DBSecretKey", "UTF-8"));
                    } catch (CryptoException ce) {
                        ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050133", new Object[] { attribute.getName() }), ce);
                    }
                }
            }
        }
    }

    /**
     * Searches users whose login equals any of the given logins and returns only their login and
     * key attributes.
     */
    public static List<User> getUserId(final Set<String> userLogin) throws Exception {
        SearchCriteria criteria = null;
        for (final Iterator<String> itr = userLogin.iterator(); itr.hasNext();) {
            final String user = itr.next();
            // The first non-null login starts the criteria and each later one is ORed onto the
            // left, so logins a, b and c give ((a OR b) OR c). Null logins are skipped; an empty
            // set or one holding only nulls leaves criteria null, which is passed to the search as
            // is.
            if (user != null && criteria == null) {
                criteria = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(), user,
                        SearchCriteria.Operator.EQUAL);
            } else if (user != null && criteria != null) {
                final SearchCriteria criteria1 = new SearchCriteria(UserManagerConstants.AttributeName.USER_LOGIN.getId(),
                        user, SearchCriteria.Operator.EQUAL);
                criteria = new SearchCriteria(criteria,
                        criteria1, SearchCriteria.Operator.OR);
            }

        }
        final Set<String> searchAttrs = new HashSet<String>();
        searchAttrs.add(UserManagerConstants.AttributeName.USER_LOGIN.getId());
        searchAttrs.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        final UserManagerInternal internal = Platform.getService(UserManagerInternal.class);
        final List<User> users = internal.search(criteria, searchAttrs, null);
        return users;
    }

    /**
     * Finds roles by exact display name and returns the ROLE_KEY of the first, cast to String, or
     * null when no role matches.
     */
    public static String getRoleId(final String roleName) throws Exception {
        final SearchCriteria roleSearchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_DISPLAY_NAME, roleName,
                SearchCriteria.Operator.EQUAL);
        final Set<String> roleSearchAttrs = new HashSet<String>();
        roleSearchAttrs.add(RoleManagerConstants.ROLE_DISPLAY_NAME);
        roleSearchAttrs.add(RoleManagerConstants.ROLE_KEY);
        final RoleManagerInternal roleManagerinternal = Platform.getService(RoleManagerInternal.class);
        final List<Role> roles = roleManagerinternal.search(roleSearchCriteria, roleSearchAttrs, null);

        if (roles.size() > 0) {
            return (String) roles.get(0).getAttribute(RoleManagerConstants.ROLE_KEY);
        } else {
            return null;
        }

    }

    /**
     * This method reterives the parameters which are required for the task while creating a reconciliation job.This takes in a task name and returns an
     * ArrayList containing the job parameters.
     *
     *
     * @param taskName
     *            The name of the task.
     * @return ArrayList<ReconJobParameter>
     * @throws Exception
     *             If the scheduled task cannot be looked up.
     *
     */
    public static ArrayList<ReconJobParameter> getJobRequiredParams(final String taskName) throws Exception {
        // Turns every parameter of the named scheduled task into a ReconJobParameter with a null
        // value, carrying help text, data type, required and encrypted flags; optional parameters
        // are included too, marked by their required flag. A null or empty task name returns an
        // empty list, and an unknown task is logged at INFO and also yields an empty list. Order
        // follows the iteration of the task's parameter HashMap.
        ApplicationLogger.LOGGER.entering("CommonUtil", "getJobRequiredParams", new Object[] { taskName });
        final SchedulerService schedulerSvc = Platform.getService(SchedulerService.class);
        ScheduledTask jobTask = null;
        final ArrayList<ReconJobParameter> reqJobParams = new ArrayList<ReconJobParameter>();
        if (taskName != null && !taskName.isEmpty()) {
            jobTask = schedulerSvc.lookupScheduledTask(taskName);

            if (jobTask != null) {
                final HashMap<String, JobParameter> jobParams = jobTask.getParameters();
                for (final Map.Entry<String, JobParameter> parameter : jobParams.entrySet()) {
                    final JobParameter param = parameter.getValue();
                    reqJobParams.add(new ReconJobParameter(param.getName(), null, param.getHelpText(),
                            JobParamDataType.enumOf(param.getDataType()), Boolean.valueOf(param.isRequired()),
                            Boolean.valueOf(param.isEncrypted())));
                }

            } else {
                ApplicationLogger.LOGGER.log(Level.INFO, "Schedule Task :" + taskName + "is not exist in MDS");
            }

        }
        ApplicationLogger.LOGGER.exiting("CommonUtil", "getJobRequiredParams");
        return reqJobParams;

    }

    /**
     * Determines, if UGP field is encrypted or not.
     *
     * @param oimAttrib
     *            OIMAttributeType
     * @return boolean
     */
    public static boolean isEncrypted(final AttributeDefinition oimAttrib) {
        // True only when the "encryption" entry of the attribute's "properties" metadata is
        // exactly "ENCRYPT"; a missing entry or a different case gives false.
        final String encryptionValue = (String) oimAttrib.getAttachedMetadata("properties").get("encryption");
        return "ENCRYPT".equals(encryptionValue);
    }

    /**
     * Data Types for String fields in OIM DB table.
     */
    private static final ArrayList<String> dataType = new ArrayList<String>() {
        {
            // Double-brace initialization builds an anonymous ArrayList subclass holding five
            // string column types. getFieldLength uses its size for the number of placeholders and
            // binds its entries in this order.
            add("VARCHAR");
            add("NVARCHAR");
            add("NVARCHAR2");
            add("VARCHAR2");
            add("CHAR");
        }
    };

    /**
     * The method returns the field length for the UGP mapping with OIM user field specified by oimColName.
     *
     * @param oimTableName
     * @param oimColName
     * @throws Exception
     * Return: return field length for the user profile fields
     */
    public static Integer getFieldLength(final String oimTableName, final String oimColName) throws Exception {
        // Reads the length of one column from the USER_TAB_COLUMNS dictionary view: DATA_PRECISION
        // for NUMBER, CHAR_LENGTH for the five string types, DATA_LENGTH for anything else.
        final StringBuilder builder = new StringBuilder();

        // One "?," per string type gives "?,?,?,?,?," and deleteCharAt then drops the trailing
        // comma, so the IN list holds five placeholders.
        for (int i = 0; i < dataType.size(); i++) {
            builder.append("?,");
        }

        final String stmt = "SELECT COLUMN_NAME, DATA_TYPE, CASE WHEN DATA_TYPE = ? THEN DATA_PRECISION WHEN DATA_TYPE IN ("
                + builder.deleteCharAt(builder.length() - 1).toString()
                + ") THEN CHAR_LENGTH  ELSE DATA_LENGTH END AS COL_LEN FROM USER_TAB_COLUMNS WHERE TABLE_NAME = ? "
                + " AND   COLUMN_NAME = ?";

        // Bind order must follow the text: NUMBER for the CASE test, the five types for the IN
        // list, then table and column, eight values for eight placeholders. Only the column name
        // is upper-cased, so the table name must already match the stored case.
        final List<Object> args = new ArrayList<Object>();
        args.add(CommonUtil.NUMBER);
        args.addAll(dataType);
        args.add(oimTableName);
        args.add(oimColName.toUpperCase());
        return new DBAccessTemplate().executeQuery(stmt,
                args.toArray(),
                new QueryProcessor<Integer>() {

                    @Override
                    public Integer process(final ResultSet rs) throws Exception {
                        rs.next();
                        // Only the first row is read; getInt returns 0 when COL_LEN is SQL NULL,
                        // as for a NUMBER column declared without precision.
                        final Integer len = rs.getInt("COL_LEN");
                        return len;
                    }

                });
    }

    /**
     *
     * API is used to return map of trusted reconciliation fixed attributes.
     */
    public static HashMap<String, String> getTrustedReconFixedAttributes() {
        // A new map is built per call, so callers may change it freely. Both the display labels
        // and the column names map to a column name, so either form resolves to the same column.
        final HashMap<String, String> fixedAttribs = new HashMap<String, String>();
        fixedAttribs.put("Organization Name", "act_key");
        fixedAttribs.put("Manager Login", "usr_manager_key");
        fixedAttribs.put("act_key", "act_key");
        fixedAttribs.put("usr_manager_key", "usr_manager_key");
        return fixedAttribs;
    }

    /**
     * This method fetches code-decode pair.
     * The method ,given the lookup who's codeDecode values we would like to fetch.
     *
     * @param lookupName
     *            The name of the given lookup whose code-decode value has to be fetched.
     *
     * @return codeDecodeValuesList returns the code(key)-decode(value) pair of the given lookup.
     *         In the case of any exception being thrown, it returns an empty list.
     *
     */
    public static List<LookupValue> getLookupCodeDecodeValues(final String lookupName) {
        // Reads every code and decode pair of the lookup in row order. Any exception is logged and
        // the values collected before it are returned, so a failure at the start yields an empty
        // list and a failure part way yields a partial one.
        final tcLookupOperationsIntf intf = Platform.getService(tcLookupOperationsIntf.class);
        final List<LookupValue> codeDecodeValuesList = new ArrayList<>();
        try {
            final tcResultSet resultSet = intf.getLookupValues(lookupName);
            for (int i = 0; i < resultSet.getRowCount(); i++) {
                resultSet.goToRow(i);
                codeDecodeValuesList
                        .add(new LookupValue(resultSet.getStringValue("LKV_ENCODED"), resultSet.getStringValue(
                                "LKV_DECODED")));

            }
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050701", new Object[] { lookupName }), e);
        }

        return codeDecodeValuesList;

    }

    /**
     * Compares new and old schema attributes of a form and returns the differences in a map keyed
     * by fixed names. Attributes are paired by display name, null counting as empty, and each new
     * attribute is compared only with the first old one of that name. A paired attribute can land
     * in several update lists at once; unpaired new ones are added, unpaired old ones deleted. The
     * two lookup maps key the old encoded lookup name to the new attribute for later lookup
     * rewriting.
     */
    public static HashMap<String, Object> findAddedDeletedUpdatedFields(
            final List<SchemaAttribute> newSchemaAttrs,
            final List<SchemaAttribute> oldSchemaAttrs,
            Form form,
            Boolean isChild) {

        HashMap<String, Object> formDelta = new HashMap<String, Object>();
        List<SchemaAttribute> commonSchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> updatedSchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> updatedReqPropertySchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> updatedAccDiscPropertySchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> updatedListOfValuesSchemaAttributes = new ArrayList<>();
        List<SchemaAttribute> updatedEntitlePropertySchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> addedSchemaAttrList = new ArrayList<>();
        List<SchemaAttribute> deletedSchemaAttrList = new ArrayList<>();
        HashMap<String, SchemaAttribute> mapForProvLookupUpdates = new HashMap<>();
        HashMap<String, SchemaAttribute> mapForReconLookupUpdates = new HashMap<>();
        SchemaAttribute oldPasswordTargetAtrribute = null;
        SchemaAttribute newPasswordTargetAtrribute = null;
        boolean contains;
        for (final SchemaAttribute newAttr : newSchemaAttrs) {
            contains = false;
            for (final SchemaAttribute oldAttr : oldSchemaAttrs) {
                final String newDisplayName = null != newAttr.getDisplayName() ? newAttr.getDisplayName() : "";
                final String oldDisplayName = null != oldAttr.getDisplayName() ? oldAttr.getDisplayName() : "";
                // Pairing is by display name, so a changed display name shows up as one deleted
                // and one added attribute, not as an update.
                if (newDisplayName.equals(oldDisplayName)) {
                    commonSchemaAttrList.add(newAttr);
                    contains = true;
                    final String newTargetName = null != newAttr.getName() ? newAttr.getName() : "";
                    final String oldTargetName = null != oldAttr.getName() ? oldAttr.getName() : "";

                    /*
                     * Checking if length, isEncrypted Name is not changed
                     */
                    if (!((newAttr.getLength().equals(oldAttr.getLength())
                            && newAttr.isEncrypted().equals(oldAttr.isEncrypted()))
                            && newTargetName.equals(oldTargetName))) {
                        // An update here means length, encryption flag or target name changed;
                        // other property changes go to their own lists below.
                        updatedSchemaAttrList.add(newAttr);
                    }
                    if (!newAttr.isRequired().equals(oldAttr.isRequired())) {
                        updatedReqPropertySchemaAttrList.add(newAttr);
                    }
                    if (!newAttr.isAccountDiscriminator().equals(oldAttr.isAccountDiscriminator())) {
                        updatedAccDiscPropertySchemaAttrList.add(newAttr);
                    }
                    if (!newAttr.isEntitlement().equals(oldAttr.isEntitlement())) {
                        updatedEntitlePropertySchemaAttrList.add(newAttr);
                    }

                    /*
                     * Checking if any lookup in any of the column List of Values on form in updated Lookup
                     */
                    if ((ckForNullOrBlank(newAttr.getListOfValues())
                            && !ckForNullOrBlank(oldAttr.getListOfValues()))
                            || (!ckForNullOrBlank(newAttr.getListOfValues())
                                    && !newAttr.getListOfValues().equalsIgnoreCase(oldAttr.getListOfValues()))) {
                        // A list of values counts as changed when the new one became blank while
                        // the old was not, or when the new one is set and differs from the old
                        // ignoring case. For example old "L1" and new "l1" is no change, old blank
                        // and new "L2" is a change, and both blank is no change.
                        updatedListOfValuesSchemaAttributes.add(newAttr);
                    }
                    /*
                     *  Remember the old main password attribute when its target attribute name changes.
                     */
                    if (null == oldPasswordTargetAtrribute && !newTargetName.equals(oldTargetName)
                            && null != oldAttr.getName() && oldAttr.getName().equals("__PASSWORD__")) {
                        // Only the first such pairing is kept: an old attribute targeting
                        // __PASSWORD__ whose target name has now changed.
                        oldPasswordTargetAtrribute = oldAttr;
                    }
                    final String newAdvanceFlags = null != newAttr.getAdvanceFlags() ? newAttr.getAdvanceFlags() : "";
                    final String oldAdvanceFlags = null != oldAttr.getAdvanceFlags() ? oldAttr.getAdvanceFlags() : "";
                    // Check for provisionable field change
                    if (!newAdvanceFlags.equals(oldAdvanceFlags) || !newTargetName.equals(oldTargetName)
                            || newAttr.isProvisionable() != oldAttr.isProvisionable()) {
                        // The old lookup entry name is the display name with the advance flags in
                        // brackets: "Status" with flags "A,B" gives "Status[A,B]", and plain
                        // "Status" when the flags are blank.
                        String oldEncodedName = !oldAdvanceFlags.trim().isEmpty()
                                ? oldAttr.getDisplayName() + "[" + oldAttr.getAdvanceFlags() + "]"
                                : oldAttr.getDisplayName();
                        if (!oldAttr.isProvisionable()) {
                            // A non-provisionable old attribute gets an IGNORE flag in its key:
                            // text up to the first ']' plus ",IGNORE]" turns "Status[A,B]" into
                            // "Status[A,B,IGNORE]", and "Status" becomes "Status[IGNORE]".
                            final String oldEncodedValWithIgnore = oldEncodedName.contains("[")
                                    ? oldEncodedName.split("\\]")[0] + ",IGNORE]"
                                    : oldEncodedName + "[IGNORE]";
                            oldEncodedName = oldEncodedValWithIgnore;
                        }

                        // Provisioning keys use the form's backend name as child prefix, while the
                        // reconciliation map below uses the form's name.
                        mapForProvLookupUpdates
                                .put(getEncodedForChildName(isChild, form.getBackendName(), oldEncodedName), newAttr);
                    }

                    // Check for reconciliation field change
                    final String newDefaultVal = null != newAttr.getDefaultValue() ? newAttr.getDefaultValue() : "";
                    final String oldDefaultVal = null != oldAttr.getDefaultValue() ? oldAttr.getDefaultValue() : "";

                    // Reconciliation keys also change when the default value changes, and unlike
                    // provisioning keys they never carry an IGNORE flag.
                    if (!newAdvanceFlags.equals(oldAdvanceFlags) || !newTargetName.equals(oldTargetName)
                            || newAttr.isReconcileable() != oldAttr.isReconcileable()
                            || !(newDefaultVal.equals(oldDefaultVal))) {
                        String oldEncodedName = !oldAdvanceFlags.trim().isEmpty()
                                ? oldAttr.getDisplayName() + "[" + oldAttr.getAdvanceFlags() + "]"
                                : oldAttr.getDisplayName();
                        mapForReconLookupUpdates
                                .put(getEncodedForChildName(isChild, form.getName(), oldEncodedName), newAttr);
                    }
                    // Stopping after the first match means a later old attribute with the same
                    // display name is never compared with this new one.
                    break;
                }
            }
            if (!contains) {
                addedSchemaAttrList.add(newAttr);
            }
            // The first new attribute targeting __PASSWORD__ is recorded whether or not it was
            // paired.
            if (null == newPasswordTargetAtrribute && null != newAttr.getName()
                    && newAttr.getName().equals("__PASSWORD__")) {
                newPasswordTargetAtrribute = newAttr;
            }
        }

        // Old attributes whose display name is absent from the common list are deleted. A deleted
        // old attribute targeting __PASSWORD__ overwrites any value recorded in the first loop,
        // and the last such attribute wins.
        for (final SchemaAttribute oldAttr : oldSchemaAttrs) {
            contains = false;
            for (final SchemaAttribute updatedAttr : commonSchemaAttrList) {
                final String updatedDisplayName = null != updatedAttr.getDisplayName() ? updatedAttr.getDisplayName()
                        : "";
                final String oldDisplayName = null != oldAttr.getDisplayName() ? oldAttr.getDisplayName() : "";

                if (oldDisplayName.equals(updatedDisplayName)) {
                    contains = true;
                }
            }
            if (!contains) {
                if (null != oldAttr.getName() && oldAttr.getName().equals("__PASSWORD__")) {
                    oldPasswordTargetAtrribute = oldAttr;
                }
                deletedSchemaAttrList.add(oldAttr);
            }
        }

        // Callers read the results by these exact key strings, including the spelling "Atrribute"
        // in the two password keys; the password entries may be null.
        formDelta.put("addedSchemaAttributes", addedSchemaAttrList);
        formDelta.put("updatedSchemaAttributes", updatedSchemaAttrList);
        formDelta.put("updatedReqPropertySchemaAttrList", updatedReqPropertySchemaAttrList);
        formDelta.put("updatedAccDiscPropertySchemaAttrList", updatedAccDiscPropertySchemaAttrList);
        formDelta.put("updatedListOfValuesSchemaAttributes", updatedListOfValuesSchemaAttributes);
        formDelta.put("updatedEntitlePropertySchemaAttrList", updatedEntitlePropertySchemaAttrList);
        formDelta.put("deletedSchemaAttributes", deletedSchemaAttrList);
        formDelta.put("mapForProvLookupUpdates", mapForProvLookupUpdates);
        formDelta.put("mapForReconLookupUpdates", mapForReconLookupUpdates);
        formDelta.put("newPasswordTargetAtrribute", newPasswordTargetAtrribute);
        formDelta.put("oldPasswordTargetAtrribute", oldPasswordTargetAtrribute);

        System.out.println("mapForProvLookupUpdates : " + mapForProvLookupUpdates);
        System.out.println("mapForReconLookupUpdates : " + mapForReconLookupUpdates);
        return formDelta;
    }

    /**
     * Child form lookup entries are prefixed with the form name and a tilde: isChild true, prefix
     * "Child1" and name "Role" give "Child1~Role"; otherwise the name is returned unchanged.
     */
    public static String getEncodedForChildName(boolean isChild, String prefix, String encodedName) {
        if (isChild) {
            encodedName = prefix + "~" + encodedName;
        }
        return encodedName;
    }

    /**
     * Turns one lookup map from findAddedDeletedUpdatedFields into entries to remove and add,
     * writing into the caller's set and map. Each key is an old encoded name; the new decoded
     * value is the default value when isAuthDefault is set, else the target name, and the new
     * encoded name is built from display name and advance flags. An empty input map returns at
     * once.
     */
    public static void findAddedRemovedLookupsForSchemaAttrUpdates(
            final HashMap<String, SchemaAttribute> mapForLookupUpdates, HashSet<String> removedLookups,
            HashMap<String, String> addedLookups, Boolean isChild, String prefixForChildEncodedName, boolean isRecon,
            boolean isAuthoritative, boolean isAuthDefault) {

        if (mapForLookupUpdates.isEmpty()) {
            return;
        }

        for (String oldEncodedOIMVal : mapForLookupUpdates.keySet()) {
            System.out.println("oldEncoded val for LKV updates :" + oldEncodedOIMVal);
            SchemaAttribute newAttr = mapForLookupUpdates.get(oldEncodedOIMVal);
            String decoded = null;
            if (isAuthDefault) {
                decoded = newAttr.getDefaultValue();
            } else {
                decoded = newAttr.getName();
            }
            String newEncodedVal = null != newAttr.getAdvanceFlags() && !newAttr.getAdvanceFlags().isEmpty()
                    ? newAttr.getDisplayName() + "[" + newAttr.getAdvanceFlags() + "]"
                    : newAttr.getDisplayName();
            System.out.println(
                    "Printing new LKV encoded : " + newEncodedVal + " and decoded : " + decoded);
            // Authoritative lookups record the removal by decoded value, which alterLookupAttrMap
            // later swaps for the stored encoded key; others record the old encoded name directly.
            if (isAuthoritative) {
                removedLookups.add(decoded);
            } else {
                removedLookups.add(oldEncodedOIMVal);
            }

            boolean isReconOrProvFlagTrue = true;
            // A null decoded value still records the removal but adds nothing.
            if (null == decoded) {
                continue;
            }
            // Reconciliation entries are added only for reconcileable attributes. Provisioning
            // entries are always added, a non-provisionable attribute getting the IGNORE flag the
            // same way as in findAddedDeletedUpdatedFields.
            if (isRecon) {
                isReconOrProvFlagTrue = newAttr.isReconcileable();
            } else {
                if (!newAttr.isProvisionable()) {
                    final String newEncodedValWithIgnore = newEncodedVal.contains("[")
                            ? newEncodedVal.split("\\]")[0] + ",IGNORE]"
                            : newEncodedVal + "[IGNORE]";
                    newEncodedVal = newEncodedValWithIgnore;
                }
            }
            if (isReconOrProvFlagTrue) {
                if (isChild) {
                    // The child prefix is applied last, so "Status[A]" under prefix "Child1"
                    // becomes "Child1~Status[A]".
                    newEncodedVal = prefixForChildEncodedName + "~" + newEncodedVal;
                }
                addedLookups.put(newEncodedVal, decoded);
            }
        }
    }

    /**
     * Applies collected removals and additions to the attribute map lookup named by the class
     * lookup and map name. It reads the current entries, records for each stored encoded name a
     * form with upper-cased bracketed flags, and for authoritative lookups swaps removals given as
     * decoded values for stored encoded names. Removals are matched against the upper-cased forms,
     * so one is found only when it equals that form; unmatched ones are dropped. The service
     * removes first and adds second, so a name removed and re-added in one call ends up present.
     */
    public static void alterLookupAttrMap(final String objClassLookupName, final String reconProvMapName,
            final HashSet<String> removedLookups, final HashMap<String, String> addedUpdatedLookups,
            boolean isAuthoritative) throws Exception {

        HashSet<String> updatedRemovedLookups = removedLookups;
        // The lookup name is the decoded value of the map entry, found with the same inner query
        // getOimToTargetAttrNameMap uses; the two helpers take the same two names in opposite
        // parameter orders.
        final String lookupName = getAttrLookupNameForReconOrProv(objClassLookupName, reconProvMapName);
        final HashMap<String, String> origLookupReconOrProvAttrMap = getOimToTargetAttrNameMap(reconProvMapName,
                objClassLookupName);
        System.out.println("Original lookup values before changes :" + origLookupReconOrProvAttrMap +
                " for Lookup : " + lookupName);
        /*
         * Removing encoded value in case of removed lookups
         */
        final Iterator<Map.Entry<String, String>> originalEncodedIterator = origLookupReconOrProvAttrMap.entrySet()
                .iterator();
        Map<String, String> templateLookupAndDBLookupMap = new HashMap<>();
        while (originalEncodedIterator.hasNext()) {
            Map.Entry<String, String> lookupEncoded = originalEncodedIterator.next();
            // For example a stored name "Status[ignore]" is recorded under "Status[IGNORE]",
            // mapping back to the stored text needed by the removal call.
            templateLookupAndDBLookupMap.put(getOIMNameWithUpperCaseAdvanceFlag(lookupEncoded.getKey()),
                    lookupEncoded.getKey());
            // Every element of removedLookups is looked at, and every original entry is
            // dropped from the working map whenever the set is non-empty, so the bulk add that
            // follows writes the added and updated lookups together with nothing from the old map.
            Iterator<String> iterator = removedLookups.iterator();
            if (iterator.hasNext()) {
                for (String removedLookup : new ArrayList<String>(removedLookups)) {
                    // Authoritative removals arrive as decoded values; a stored entry whose
                    // decoded value matches has that value replaced in the removal set by the
                    // entry's stored encoded name.
                    if (isAuthoritative && lookupEncoded.getValue().equals(removedLookup)) {
                        // updatedRemovedLookups is the same set object as removedLookups, so this
                        // change is visible to the caller and to the copy made on the next pass.
                        updatedRemovedLookups.remove(removedLookup);
                        updatedRemovedLookups.add(lookupEncoded.getKey());
                    }
                }
                originalEncodedIterator.remove();
            }
        }
        /*
         * Adding added,updated lookups
         */
        for (String addedLookup : addedUpdatedLookups.keySet()) {
            // Added or updated entries overwrite any same-named entry left in the working map.
            origLookupReconOrProvAttrMap.put(addedLookup, addedUpdatedLookups.get(addedLookup));
        }

        /*
         * Map removed lookups back to the encoded names as stored in DB
         */
        final Set<String> finalRemoveLookupList = new HashSet<String>();
        // Removal names with no stored counterpart are dropped here, so only names present in the
        // lookup are sent to the service.
        for (String lookup : updatedRemovedLookups) {
            final String lookupAsInDB = templateLookupAndDBLookupMap.get(lookup);
            if (null != lookupAsInDB) {
                finalRemoveLookupList.add(lookupAsInDB);
            }
        }

        final tcLookupOperationsIntf lookup = Platform.getService(tcLookupOperationsIntf.class);
        lookup.removeBulkLookupValues(lookupName, finalRemoveLookupList);
        // The add call receives the whole working map, with empty strings for the last two
        // arguments.
        lookup.addBulkLookupValues(lookupName, origLookupReconOrProvAttrMap, "", "");

    }

    /**
     * Upper-cases the bracketed flag part of a lookup entry name: "Status[a,b]" gives
     * "Status[A,B]", and a name without '[' is returned unchanged. Only the text after the first
     * '[' and before any second '[' is kept.
     */
    private static String getOIMNameWithUpperCaseAdvanceFlag(final String oimAttrName) {

        final String[] splitString = oimAttrName.split("\\[");

        if (oimAttrName.contains("[")) {
            return splitString[0] + "[" + splitString[1].toUpperCase();
        } else {
            return oimAttrName;
        }
    }

    /**
     * Returns the decoded value of the entry encoded as lookupAttributeMapName in the lookup whose
     * type key is objClassLookupName, taking the first row, or null when none matches. Bind order
     * is map name first, then class lookup name.
     */
    private static String getAttrLookupNameForReconOrProv(final String objClassLookupName,
            final String lookupAttributeMapName) {

        String sql = "select lkv_decoded attrLookup from lkv, lku where lkv.lku_key = lku.lku_key "
                + "and lkv.lkv_encoded =?  and lku.lku_type_string_key = ?";

        // Execute the QUERY by passing SQL Query key & QueryProcessor object
        return new DBAccessTemplate().executeQuery(sql,
                new String[] { lookupAttributeMapName, objClassLookupName }, new QueryProcessor<String>() {

                    @Override
                    public String process(ResultSet rs) throws Exception {
                        String attrLookupName = null;
                        if (rs.next())
                            attrLookupName = rs.getString("attrLookup");
                        return attrLookupName;
                    }

                });
    }

    /**
     * This method adds lookup code if it does not already exists.
     *
     * It executes the QUERY by passing SQL Query key & QueryProcessor object.
     *
     * @param lookupCode
     *            The name of lookup code.
     * @return boolean result of the operation.
     *
     */
    public static boolean createLookupIfNotExists(String lookupCode) {
        // Returns true both when the lookup already existed and when it was just created, and
        // false only when an exception is caught and logged. Existence is checked with the
        // upper-cased code through LOOKUP_SELECT_QUERY, but a new lookup is added with the code
        // exactly as given.
        ApplicationLogger.LOGGER.entering("CommonUtil", "createLookupIfNotExists",
                new Object[] { lookupCode });
        try {
            final boolean lookupExists = new DBAccessTemplate()
                    .executeQuery(ApplicationEngine.getEngine().getQuery("LOOKUP_SELECT_QUERY"),
                            new String[] { lookupCode.toUpperCase() }, new QueryProcessor<Boolean>() {
                                @Override
                                public Boolean process(ResultSet rs) throws Exception {
                                    if (rs.next()) {
                                        return true;
                                    }
                                    return false;
                                }
                            });
            if (lookupExists == false) {
                ApplicationLogger.LOGGER.log(Level.INFO, "Adding new lookup:" + lookupCode);
                tcLookupOperationsIntf lookupIntf = Platform.getService(tcLookupOperationsIntf.class);
                lookupIntf.addLookupCode(lookupCode);
            } else {
                ApplicationLogger.LOGGER.log(Level.INFO, "Lookup alreday exists:" + lookupCode);
            }
        } catch (Exception e) {
            ApplicationLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
        ApplicationLogger.LOGGER.exiting("CommonUtil", "createLookupIfNotExists");
        return true;
    }

    /**
     * This method generate flags for Recon field Lookup Update without Ignore Advance flag
     *
     * @param flag
     *            The name of attribute source value which contains [ and brackets.
     * @return flags
     *         String return lookup Encoded name to be added to OIM
     *
     */
    public static String generateFlagsWithoutIgnore(String flag) {
        // Removes the IGNORE flag and one adjacent comma from a comma-separated flag list.
        // "A,IGNORE,B" splits into "A," and ",B", joined as "A,B" after the first piece loses its
        // last character; "IGNORE,B" gives an empty first piece, so the second drops its leading
        // comma to "B"; "A,IGNORE" leaves only "A," because split drops trailing empty strings,
        // giving "A".
        final StringBuilder flagsWithoutIgnore = new StringBuilder();
        final String[] removingIgnore = flag.split(ICFAdvanceFlags.IGNORE.toString().toUpperCase());
        if (removingIgnore.length > 1) {
            if (!removingIgnore[0].isEmpty() && !removingIgnore[1].isEmpty()) {
                flagsWithoutIgnore.append(removingIgnore[0]).deleteCharAt(removingIgnore[0].length() - 1);
                flagsWithoutIgnore.append(removingIgnore[1]);
            } else if (!removingIgnore[1].isEmpty()) {
                flagsWithoutIgnore.append(removingIgnore[1]).deleteCharAt(0);
            }
        } else {
            if (!removingIgnore[0].isEmpty()) {
                flagsWithoutIgnore.append(removingIgnore[0]).deleteCharAt(removingIgnore[0].length() - 1);
            }
        }

        return flagsWithoutIgnore.toString();
    }

    /**
     * This method looks for the the Name of
     * Object class of the application instance
     * from {@param mainLookUpValue} and
     * {@param List<Attribute> attributes}
     *
     * @param mainLookUpValue
     *            The value of the lookup corresponding to UserConfiguration.
     *
     * @return Object Class Name
     */
    public static Map.Entry<String, String> getObjectClassNameEntry(final String mainLookUpValue, final List<Attribute> attributes) {

        // Finds the user configuration attribute naming the object class lookup. A main value
        // containing ".Configuration" yields a prefix cut before "Configuration", such as
        // "Lookup.X." from "Lookup.X.Configuration". The first attribute whose value starts with
        // "Lookup" and contains ".UM." wins and ends the loop; failing that, the last attribute
        // whose value starts with the prefix is kept. With neither, the result is null; without a
        // usable main value only the first rule applies.
        Map.Entry<String, String> objectClassLookupEntry = null;
        String mainLookUpSearchString = null;
        if (mainLookUpValue != null && mainLookUpValue.contains(".Configuration")) {
            mainLookUpSearchString = mainLookUpValue.substring(0, mainLookUpValue.indexOf("Configuration"));
        }
        for (final Attribute attr : attributes) {
            final String userConfigLookUpValue = attr.getValue();
            if (userConfigLookUpValue.startsWith("Lookup") && userConfigLookUpValue.contains(".UM.")) {
                objectClassLookupEntry = new AbstractMap.SimpleEntry<String, String>(attr.getName(), attr.getValue());
                break;
            } else if (mainLookUpSearchString != null && userConfigLookUpValue.startsWith(mainLookUpSearchString)) {
                objectClassLookupEntry = new AbstractMap.SimpleEntry<String, String>(attr.getName(), attr.getValue());
            }
        }

        return objectClassLookupEntry;

    }

    /**
     * Set Template attributes
     *
     * @param application
     *            The application VO.
     * @param template
     *            The template VO.
     *
     * @throws Exception
     */
    public static void setTemplateAttributes(final Application application, final Template template) throws Exception {

        // Copies authoritative flag, name, display name, description and status name from the
        // application into the template, sets the instance key only when getAppInstance finds a
        // row, then stores the application as XML.
        ApplicationLogger.LOGGER.entering("CommonUtil", "setTemplateAttributes");
        template.setAuthoritative(application.isAuthoritative());
        template.setName(application.getApplicationName());
        template.setDisplayName(application.getApplicationDisplayName());
        template.setDescription(application.getDescription());

        final HashMap<String, Object> appInst = getAppInstance(
                application.getApplicationName());
        final long appId = appInst.isEmpty() ? 0 : (long) appInst.get("appKey");
        if (appId != 0) {
            template.setAppInstanceKey(appId);
        }
        template.setApplicationStatus(application.getStatus().getName());
        // Encryption happens in place on the caller's Application before marshalling, so
        // afterwards its basic configuration holds encrypted values; calling this again on the
        // same object encrypts them a second time.
        encryptBasicConfiguration(application);
        /* Put Application in Template */
        final StringWriter sw = new StringWriter();
        Utility.marshallApplicationVO(Application.class, application, sw);
        template.setTemplateData(sw.toString());
        ApplicationLogger.LOGGER.exiting("CommonUtil", "setTemplateAttributes");

    }

    /**
     * This method checks if string is null or empty.
     *
     * @param name
     *            The input string.
     *
     */
    public static boolean ckForNullOrBlank(String name) {
        // True for null, empty or whitespace-only text: null returns before trim is reached, "  "
        // gives true and " a " gives false.
        if (name == null || (name != null && name == null || name.trim().isEmpty())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks that the logged in user may search application instances and, if the access is
     * scoped to organizations, puts the organization scope filter into the config parameters.
     *
     * @param loggedinUsrKey
     *            logged in user key
     * @param configParams
     *            application engine config parameters
     * @throws AccessDeniedException
     *             if the user is not allowed to search application instances
     */
    public static void checkAppSearchAuth(String loggedinUsrKey, HashMap<String, Object> configParams) {

        // Authorizes a view-search on application instances for the given user. A denied check
        // logs a warning and throws AccessDeniedException with error code IAM-9050901. When the
        // result carries an organization scope obligation, a SearchAuthorizationUtil built from
        // its organizations with and without hierarchy is stored under "ORGSCOPEFILTER" in
        // configParams for getScopedApplicationList; without the obligation configParams is left
        // untouched and the search is not limited by organization.
        ApplicationLogger.LOGGER.entering("CommonUtil", "checkAppSearchAuth");

        SearchAuthorizationUtil searchAuthorizationUtil = null;
        final AuthorizationService authzService = Platform.getService(AuthorizationService.class);

        // check for vertical search authorization
        AuthorizationResult authzResult = authzService.hasAccess(loggedinUsrKey,
                PolicyConstants.Resources.APPLICATION_INSTANCE,
                PolicyConstants.ApplicationInstanceActions.VIEW_SEARCH);

        if (!authzResult.isAllowed()) {
            String message = LRB.DEFAULT.getString("IAM-9050901");
            ApplicationLogger.LOGGER.logp(Level.WARNING, "CommonUtil", "checkAppSearchAuth", message);
            AccessDeniedException exception = new AccessDeniedException(message);
            exception.setErrorCode("IAM-9050901");
            throw exception;
        }
        //  Check for horizontal search restriction i.e. OrganizationObligations
        if (authzResult.getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId()) != null) {
            OrganizationScopeObligation organizationScopeObligation = (OrganizationScopeObligation) authzResult
                    .getObligation(PolicyConstants.Obligations.ORGANIZATION_SCOPE.getId());
            if (organizationScopeObligation != null) {
                Set<String> orgNoHieararchy = organizationScopeObligation.getOrganizationsWithOutHierarchy();
                Set<String> orgsWithHierarchy = organizationScopeObligation.getOrganizationsWithHierarchy();
                searchAuthorizationUtil = new SearchAuthorizationUtil(orgNoHieararchy, orgsWithHierarchy,
                        PolicyConstants.Resources.APPLICATION_INSTANCE);
                configParams.put("ORGSCOPEFILTER", searchAuthorizationUtil);
            }
        }
        ApplicationLogger.LOGGER.exiting("CommonUtil", "checkAppSearchAuth");
    }


    /**
     * This method gets list of applications & templates
     * based on search criteria (vertical & horizontal
     * search authorization policies).
     *
     * @param searchCriteria
     *            filter to be applied on query.
     * @param configParams
     *            application engine config parameters
     *
     * @return List<Template> list of application instances
     */
    public static List<Template> getScopedApplicationList(SearchCriteria searchCriteria,
            HashMap<String, Object> configParams) throws Exception {
        // Builds and runs one SQL query over APP_TEMPLATE rows that have an application instance
        // key, optionally narrowed by the criteria and the organization scope filter. Sorting
        // defaults to name descending when configParams gives no "order" or "sortAttrName".
        List<String> filterValues = new ArrayList<String>();
        String securityFilterFromClause = null;
        boolean blnSecurityFilterAvailable = false;
        List<String> pstmtArgs = new ArrayList<String>();
        // default values...
        Searchable.SortOrder sortOrder = Searchable.SortOrder.DESCENDING;
        String sortBy = "name";

        if (configParams != null) {
            if (configParams.get("order") != null) {
                sortOrder = (Searchable.SortOrder) configParams.get("order");
            }
            if (configParams.get("sortAttrName") != null) {
                sortBy = (String) configParams.get("sortAttrName");
            }
            // This is the entry checkAppSearchAuth stores; its security filter becomes a subquery
            // aliased ENTITY_PUB, and its bind values lead the parameter list.
            if (configParams.get("ORGSCOPEFILTER") != null) {
                SearchAuthorizationUtil searchAuthorizationUtil = (SearchAuthorizationUtil) configParams
                        .get("ORGSCOPEFILTER");
                if (searchAuthorizationUtil != null) {
                    securityFilterFromClause = searchAuthorizationUtil.getSecurityFilter();
                    filterValues = searchAuthorizationUtil.getFilterValues();
                    blnSecurityFilterAvailable = true;
                }
            }
        }
        // Fetch the application list directly from Template; the ENTITY_PUB condition is added when scoped.
        StringBuffer sql = new StringBuffer(
                "SELECT ID,NAME,DISPLAY_NAME,DESCRIPTION,DISCONNECTED,AUTHORITATIVE,CONNECTOR_NAME,BASE_APPLICATION_NAME,APPLICATION_STATUS FROM APP_TEMPLATE template ");
        if (blnSecurityFilterAvailable) {
            sql.append(" , (" + securityFilterFromClause + ") ENTITY_PUB WHERE " +
                    "template.APP_INSTANCE_KEY IS NOT NULL");
        } else {
            sql.append(" WHERE template.APP_INSTANCE_KEY IS NOT NULL");
        }
        // Criteria are turned into SQL against the Template attribute-to-column mapping by the
        // provisioning CommonUtil, which appends the bind values to pstmtArgs; the parentheses
        // keep any OR in the criteria inside its own group.
        if (searchCriteria != null) {
            HashMap templateFieldMap = new HashMap();

            templateFieldMap = (HashMap) Utility.getAllAttrsDBMapping("Template");
            sql.append(" AND ");
            sql.append(" ( ");
            sql.append(oracle.iam.provisioning.util.CommonUtil.buildSearchWhereClause(searchCriteria,
                    templateFieldMap, pstmtArgs));
            sql.append(" ) ");
        }

        // The join to ENTITY_PUB comes after the criteria group and is ANDed at the top level, so
        // only rows whose instance key equals an ENTITY_ID of the filter subquery remain.
        if (blnSecurityFilterAvailable) {
            String securityFilterWhereClause = " AND  template.APP_INSTANCE_KEY = " +
                    " ENTITY_PUB.ENTITY_ID ";
            sql.append(securityFilterWhereClause);
        }

        // The sort attribute is appended as SQL text, so only plain column names are accepted
        if (sortBy != null && !sortBy.trim().equals("") && sortBy.trim().matches("[\\w.]+")) {
            sql.append(" ORDER BY ").append(sortBy);

            // A null order, or one other than ASCENDING and DESCENDING, adds no direction and
            // leaves the database default.
            if (sortOrder != null) {
                if (sortOrder.equals(Searchable.SortOrder.ASCENDING)) {
                    sql.append(" ASC ");
                } else if (sortOrder.equals(Searchable.SortOrder.DESCENDING)) {
                    sql.append(" DESC ");
                }
            }
        }
        // Placeholders appear in the text as subquery first, then criteria, so bind values follow
        // that order: filter values, then criteria arguments. When a filter is present,
        // filterValues is the list returned by getFilterValues, and the criteria arguments are
        // appended to that list object.
        for (int i = 1; i <= pstmtArgs.size(); i++) {
            filterValues.add(pstmtArgs.get(i - 1));
        }
        return new DBAccessTemplate().executeQuery(sql.toString(), filterValues.toArray(),
                new QueryProcessor<List<Template>>() {

                    @Override
                    public List<Template> process(ResultSet rs) throws Exception {
                        final List<Template> apps = new ArrayList<Template>();
                        Template template = null;
                        // Rows arrive in ORDER BY order, and each Template carries only the eight
                        // columns copied here, not its template data.
                        while (rs.next()) {
                            template = new Template();
                            template.setName(rs.getString("NAME"));
                            template.setDisplayName(rs.getString("DISPLAY_NAME"));
                            template.setDescription(rs.getString("DESCRIPTION"));
                            template.setDisconnected(rs.getBoolean("DISCONNECTED"));
                            template.setAuthoritative(rs.getBoolean("AUTHORITATIVE"));
                            template.setConnectorName(rs.getString("CONNECTOR_NAME"));
                            template.setBaseApplicationName(rs.getString("BASE_APPLICATION_NAME"));
                            template.setApplicationStatus(rs.getString("APPLICATION_STATUS"));
                            apps.add(template);
                        }
                        return apps;
                    }
                });
    }
}
