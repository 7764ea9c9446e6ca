/*
 * Scheduled job that turns one stored certification definition into certifications by collecting
 * the users, roles, organizations, application instances or entitlements it selects and passing
 * them to the internal certification administration service. execute checks the workflow state and
 * job attributes, loads the definition by name, builds a fresh creation context and sets its
 * thread permits, then dispatches on the certification type to one of four create methods. Each
 * create method resolves ids through the user, role, organization and catalog services, checks
 * isStop before the service call, and wraps any failure in a localized exception. The
 * certCreateContext field is written in execute and read by every create method, so execute must
 * run before any of them.
 */
package oracle.iam.certification.scheduledtasks;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.bind.JAXBException;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.CatalogException;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.CategoryTally;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.impl.CertificationUtil;
import oracle.iam.certification.impl.IDCCatalogUtil;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.CertificationWorkManager;
import oracle.iam.certification.resources.LRB;
import oracle.iam.certification.scheduledtasks.impl.CertificationCreationContextImpl;
import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationCreationContext;
import oracle.iam.certification.vo.CertificationDefinition;
import oracle.iam.certification.vo.Constants;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.util.jaxb.JAXBProcessor;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.exception.OrganizationManagerException;
import oracle.iam.identity.exception.RoleSearchException;
import oracle.iam.identity.exception.UserSearchException;
import oracle.iam.identity.orgmgmt.api.OrganizationManagerConstants;
import oracle.iam.identity.orgmgmt.internal.api.OrganizationManagerInternal;
import oracle.iam.identity.orgmgmt.vo.Organization;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleManagerInternal;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.oimcommon.api.OrganizationService;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authz.exception.AccessDeniedException;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SpringBeanFactory;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.scheduler.vo.TaskSupport;

/**
 * Runs as a scheduler task and implements CertificationConstants so the constants can be used
 * without a prefix. The service fields start null and are filled on first use by their getters, or
 * earlier through the setters, so a caller can inject its own instances before execute runs.
 */
public class CertificationCreationTask extends TaskSupport implements CertificationConstants {
    /**
     * Passed as the source-class argument to logp calls so that log records name this task.
     */
    private static final String CLASSNAME = CertificationCreationTask.class.getName();
    private CertificationService certificationService;
    private UserManagerInternal userManagerInternal;
    private OrganizationManagerInternal organizationManagerInternal;
    private RoleManagerInternal roleManagerInternal;
    private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;
    private CertificationUtil idcUtils;
    private IDCCatalogUtil idcCatalogUtil;
    private CatalogService catalogService;
    private OrganizationService organizationService;
    /**
     * Holds the context for the current run; execute replaces it with a new instance each time,
     * and the create methods add certifiable application instance ids and flags to it before
     * handing it to the administration service.
     */
    private CertificationCreationContext certCreateContext = null;
    private static final Logger logger = SuperLogger.getLogger();
    /**
     * Caps how many ids go into one user IN search in getUsers and how many catalog rows
     * getCatalogEntityIds asks for in each page.
     */
    private final int BATCH_SIZE = 900;
    /**
     * Name of the system property read by configureContextForWorkManager to size the work manager
     * helper and worker permits.
     */
    private final String WM_THREAD_LIMIT_PROPERTY = "OIM.CertificationThreadLimit";

    /**
     * Entry point called by the scheduler with the job parameters; every validation failure throws
     * an Exception carrying a localized message, and an unknown certification type also throws, so
     * the job run fails rather than creating nothing silently.
     */
    @Override
    public void execute(HashMap attributes) throws Exception {
        final String METHODNAME = "execute";

        __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "Starting the schedule task");

        // Certification creation depends on workflows, so the job refuses to run when RequestUtil
        // reports them disabled; a null RequestUtil instance skips the check.
        RequestUtil requestUtil = RequestUtil.getInstance();
        if (null != requestUtil && requestUtil.isWorkflowsDisabled()) {
            String msg = LRB.getLocalizedStringByServerLocale("IAM-8030040", null);
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, msg);
            throw new Exception(msg);
        }

        String msg;
        String definitionName;
        String certificationCreator;
        CertificationDefinition certDefn;
        Integer certType;

        //check for the scheduler task attributes.
        if (null == attributes) {
            //throw exception, that we don't have attributes to run task with.
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030004");
            // A missing attribute map means there is no definition name to load, so the job stops
            // before touching any service.
            msg = LRB.getLocalizedStringByServerLocale("IAM-8030004", null);
            throw new Exception(msg);
        }

        // The scheduler attribute key includes spaces and must match the job parameter name
        // exactly; a value of any type other than String would fail the cast here.
        definitionName = (String)attributes.get("Certification Definition Name");

        // Both null and the empty string are rejected, because loadCertificationDefinition needs a
        // real name.
        if (null == definitionName || definitionName.isEmpty()) {
            //throw exception, as we don't have certification definition name to load the definition.
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030003");
            msg = LRB.getLocalizedStringByServerLocale("IAM-8030003", null);
            throw new Exception(msg);
        } else {
            __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "Definition Name " + definitionName);
        }

        //get the certification creator from the attributes.
        certificationCreator = (String)attributes.get("certificationCreator");

        //load the certification definition.
        certDefn = getCertificationAdministrationServiceInternal().loadCertificationDefinition(definitionName);

        // A null result means no definition with that name could be loaded; the name is passed
        // both to the log record and to the localized message.
        if (null == certDefn) {
            //could not load the defnition. Throw exception.
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030002", new Object[] { definitionName });
            msg = LRB.getLocalizedStringByServerLocale("IAM-8030002", new String[] { definitionName });
            throw new Exception(msg);
        }

        __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "Certification Definition " + certDefn);

        // A new context per run keeps ids and messages from an earlier run out of this one; the
        // task registers itself so code holding the context can reach back to it.
        certCreateContext = new CertificationCreationContextImpl();

        certCreateContext.setCertificationCreationTask(this);
        // Thread permits must be set on the context before any create method passes the context on
        // to the administration service.
        configureContextForWorkManager(certCreateContext);

        // Only definitions whose main reviewer is the custom access reviewer type carry a reviewer
        // map name into the context; for every other reviewer type the map name stays unset.
        if(certDefn.getMainReviewerId().equals(CertificationConstants.CERTIFIER_TYPE_CUSTOM_ACCESS_REVIEWER)) {
        	certCreateContext.setCustomAccessReviewerMapName(certDefn.getCustomAccessReviewerMapName());
        }

        // First stop check: if the scheduler asked the job to stop while the definition was
        // loading, it returns quietly with a warning instead of throwing.
        if (isStop()) {
            logger.logp(Level.WARNING, getClass().getName(), "execute", LRB
                .getLocalizedStringByServerLocale("IAM-8030132", new String[] { certDefn.getCertificationName() }));
            return;
        }

        //get the cert type and invoke the appropriate flow.
        certType = certDefn.getCertificationType();

        // Type 3 goes to the user flow, 12 to the role flow, 16 to the application instance flow
        // and 32 to the data owner flow; any other value falls to the default branch and throws.
        switch (certType) {
            case 3:
                createUserCertifications(certDefn, certificationCreator);
                break;

            case 12:
                createRoleCertifications(certDefn, certificationCreator);
                break;

            case 16:
                createApplicationCertification(certDefn, certificationCreator);
                break;

            case 32:
                createDataOwnerCertification(certDefn, certificationCreator);
                break;

            // The unknown type value appears in both the log record and the exception message.
            default:
                __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030001", new Object[] { certType });
                msg = LRB.getLocalizedStringByServerLocale("IAM-8030001", new String[] { certType.toString() });
                throw new Exception(msg);
        }
    }

    //Set parameters for controlling the WorkManager task threads.
    public void configureContextForWorkManager(CertificationCreationContext context){
        //property value is either "<size>" or "<helperSize>:<workerSize>"
        SystemProperty prop = null;
        // Stays null when the configuration service is absent, the property is missing, or the
        // lookup throws, and a null value leaves both sizes at zero.
        String stringVal = null;
        try {
            // A SystemConfigurationServiceException is swallowed on purpose, so a missing
            // configuration backend never stops certification creation.
            SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
            if(scs != null){
                prop = scs.getSystemProperty(WM_THREAD_LIMIT_PROPERTY);
            }
            if(prop != null){
                stringVal = prop.getPtyValue();
            }
        } catch (SystemConfigurationServiceException e) {
            //System config impl may not be available at times
            //If not available, do nothing.
        }
        // Zero is the value handed to the work manager when no usable size was configured.
        int workerSize = 0;
        int helperSize = 0;
        if(stringVal == null){
            //Null means system prop was not present. Let CWM decide the default.
        }else{
            // A value such as "4:8" splits into two parts and gives helperSize 4 and workerSize 8.
            String[] vals = stringVal.split(":");
            // Any count of parts other than two takes the else branch, which parses only the first
            // part; for example "6" gives 6 to both sizes.
            if(vals.length == 2){
                helperSize = Integer.parseInt(vals[0]);
                workerSize = Integer.parseInt(vals[1]);
            }else{
                // A part that is not an integer makes parseInt throw NumberFormatException, which
                // is not caught here and so reaches execute and fails the run.
                helperSize = workerSize = Integer.parseInt(vals[0]);
            }

            // Each size is checked on its own, so "0:5" logs a warning for the helper, sets it to
            // 0 and keeps worker 5.
            if(workerSize <= 0){
                logWarning("Ignoring "+ WM_THREAD_LIMIT_PROPERTY +" size of " + workerSize + ". The size must be greater than zero.");
                workerSize = 0;
            }
            if(helperSize <= 0){
                logWarning("Ignoring " + WM_THREAD_LIMIT_PROPERTY + " size of " + helperSize + ". The size must be greater than zero.");
                helperSize = 0;
            }
        }
        // Always called, even when both sizes are zero, so the context always has its permits set
        // before a create method uses it.
        CertificationWorkManager.setSemaphorePermit(context, workerSize,helperSize);
    }

    /**
     * Create Role Certifications
     * @param data - the Certification Definition Data
     * @throws java.lang.Exception
     */
    private void createRoleCertifications(final CertificationDefinition data, String certificationCreator) throws Exception {
        final String METHODNAME = "createRoleCertifications";

        // The definition's basic selection criteria decide both which roles are covered and how
        // they are found; the criteria object is assumed to be non-null.
        final BasicSelectionCriteria criteria = data.getBasicSelectionCriteria();

        // Only role-type criteria are valid for a role certification; any other type goes to the
        // else branch, which throws with the criteria type in the message.
        if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_ROLE) {
            try {
                if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_ROLE) {
                    // The criteria's explicit ids, a role search filter, or all roles are used, in
                    // that order; search errors give an empty or partial list rather than an
                    // exception.
                    List<Long> roleIds = evaluateRoleSelectionCriteria(criteria);

                    // Returning here also skips the final check for creation messages, so a
                    // stopped job ends without any certification errors being reported.
                    if (isStop()) {
                        logger.logp(
                            Level.WARNING, getClass().getName(), "createRoleCertifications", LRB
                            .getLocalizedStringByServerLocale("IAM-8030138",
                            new String[] { data.getCertificationName() }));

                        return;
                    }

                    //create role certifications
                    getCertificationAdministrationServiceInternal()
                    .createRoleCertificationsBySelectedRoles(data, roleIds, null, certificationCreator,certCreateContext);
                } else if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT) {
                    // The organization list is either the criteria's explicit ids or every active
                    // organization when none are listed.
                    List<Long> orgIds = new ArrayList<Long>();

                    // A non-null but empty id list is passed on as it is and is not replaced by
                    // all organizations.
                    if (criteria.getIds() != null) {
                        orgIds = criteria.getIds();
                    } else {
                        orgIds = getAllOrganizationIds();
                    }

                    if (isStop()) {
                        logger.logp(
                            Level.WARNING, getClass().getName(), "createRoleCertifications", LRB
                            .getLocalizedStringByServerLocale("IAM-8030137",
                            new String[] { data.getCertificationName() }));

                        return;
                    }

                    //create role certifications
                    getCertificationAdministrationServiceInternal()
                        .createRoleCertificationsByOrganizations(data, orgIds, null, certificationCreator, certCreateContext);
                }
            } catch (Exception e) {
                // Every failure inside the try, including ones from the administration service, is
                // logged with its stack trace and then rethrown as a new Exception that keeps only
                // the localized message text, not the original cause.
                final String exMsg = e.getMessage();

                String msg = LRB.getLocalizedStringByServerLocale("IAM-8030034", new String[] { exMsg });
                logException(e);

                StringBuilder bldr = new StringBuilder(msg);

                throw new Exception(bldr.toString());
            }

            // Runs only when the try block completes without a stop; it reads the messages the
            // administration service left in the context and uses the given key for its report. A
            // search type that is neither role nor business unit reaches this line without
            // creating anything.
            CertificationUtil.checkForCertificationCreationMessages(certCreateContext, "IAM-8030035");
        } else {
            // The log record carries only the message key, while the thrown exception carries the
            // criteria type.
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030005");

            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030005", new String[] { criteria.getCriteriaType().toString() });

            throw new Exception(msg);
        }
    }

    /**
     * Returns an empty list when the criteria are null or not a role search, returns the
     * criteria's own id list when one is set, and otherwise searches roles; access and search
     * errors are logged and give an empty result.
     */
    public List<Long> evaluateRoleSelectionCriteria(final BasicSelectionCriteria criteria) {
        List<Role> roles = null;
        List<Long> roleIds = new ArrayList<Long>();

        if ((criteria != null) && (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_ROLE)) {
            if (criteria.getIds() == null) {
                logDebug(" no ids present, trying to resolve search criteria");

                if (criteria.getSearchFilter() == null) {
                    logDebug("no ids and no search filter, getting all roles");

                    //just get all roles.
                    roleIds = getAllRoleIds();
                } else {
                    //search for roles.
                    final Set<String> roleAttributes = new HashSet<String>();

                    // Only the role key is fetched, because only the entity id is read from each
                    // result.
                    roleAttributes.add(RoleManagerConstants.ROLE_KEY);

                    try {
                        // Rows 1 through Integer.MAX_VALUE are requested so that the search is not
                        // cut to a single page.
                        HashMap<String, Object> configParams = getAllEntitiesConfigParams();
                        roles = getRoleManagerInternal().search(criteria.getSearchFilter().getSearchCriteria(), roleAttributes, configParams);

                        logDebug(" got back roles :" + roles);
                        if (roles != null) {
                            for (final Role u : roles) {
                                // The entity id is parsed as a long; a non-numeric id would throw
                                // NumberFormatException, which these catch blocks do not handle.
                                roleIds.add(Long.valueOf(Long.parseLong(u.getEntityId())));
                            }
                        } else {
                            logDebug("no roles found for criteria:" +
                                criteria.getSearchFilter().getSearchCriteria());
                        }
                    } catch (AccessDeniedException e) {
                        logException(e);
                    } catch (RoleSearchException e) {
                        logException(e);
                    }
                }
            } else {
                // Explicit ids take priority over any search filter on the same criteria.
                roleIds = criteria.getIds();
            }
        }

        return roleIds;
    }

    /**
     * Searches with a ROLE_NAME EQUAL "*" criterion and fetches only the role key; errors are
     * logged and leave whatever ids were already gathered, which is an empty list when the search
     * itself fails.
     */
    private List<Long> getAllRoleIds() {
        final List<Long> roleIds = new ArrayList<Long>();

        final SearchCriteria searchCriteria = new SearchCriteria(RoleManagerConstants.ROLE_NAME, "*", SearchCriteria.Operator.EQUAL);
        final Set<String> roleAttributes = new HashSet<String>();

        roleAttributes.add(RoleManagerConstants.ROLE_KEY);

        HashMap<String, Object> configParams = getAllEntitiesConfigParams();
        try {
            List<Role> roles = getRoleManagerInternal().search(searchCriteria, roleAttributes, configParams);

            if (roles != null) {
                for (final Role r : roles) {
                    roleIds.add(Long.valueOf(Long.parseLong(r.getEntityId())));
                }
            } else {
                logDebug("no roles found for criteria:" + searchCriteria);
            }
        } catch (AccessDeniedException e) {
            logException(e);
        } catch (RoleSearchException e) {
            logException(e);
        }

        return roleIds;
    }

    /**
     * Create User Certifications
     * @param certDefn - the Certification Definition Data
     * @throws java.lang.Exception
     */
    private void createUserCertifications(final CertificationDefinition certDefn, String certificationCreator) throws Exception {
        final String METHODNAME = "createUserCertifications";
        __.LOGGER.logp(
            Level.INFO, CLASSNAME, METHODNAME,
            "Starting with certDefn : " + certDefn + ", certificationCreator : " + certificationCreator);

        // Like the role flow, this assumes the definition has basic selection criteria and only
        // accepts user-type criteria.
        final BasicSelectionCriteria criteria = certDefn.getBasicSelectionCriteria();

        // The certifiable application instances are put into the context before users are chosen,
        // because the administration service reads them from there when building each user's
        // certification.
        if (criteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_USER) {
            //set the app instance ids.

            final List<Long> selectedAppInstanceIds = certDefn.getConfiguration().getSelectedAppInstanceIds();

            if ((selectedAppInstanceIds != null) && !selectedAppInstanceIds.isEmpty()) {
                // Explicitly selected instances are kept only if their catalog entry is marked
                // certifiable; for example, selecting three instances where one is not certifiable
                // leaves two in the context.
                List<Long> filteredAppInstanceIds = filterCertifiableAppinstances(selectedAppInstanceIds);

                certCreateContext.getCertifiableAppInstanceIds().addAll(filteredAppInstanceIds);
            } else {
                // With no selection, every application instance the catalog utility reports as
                // certifiable is used.
                certCreateContext.getCertifiableAppInstanceIds().addAll(getAllApplicationInstanceIds());
            }

            try {
                __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "criteria.getSearchType : " + criteria.getSearchType());
                // A search type that is neither user nor business unit creates nothing and still
                // runs the message check at the end.
                if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_USER) {
                    // Users are loaded with the minimal attribute set; when no ids or filter are
                    // given this means all active users, or active and disabled users depending on
                    // the configuration.
                    final List<User> userList = getUsersByBasicSelectionCriteria(criteria, certDefn.getConfiguration());

                    __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "userList : " + userList);
                    // A stop request here comes after the users are loaded but before any
                    // certification is created, so nothing is half-made.
                    if (isStop()) {
                        logger.logp(Level.WARNING, getClass().getName(), "createUserCertifications", LRB
                            .getLocalizedStringByServerLocale("IAM-8030133", new String[] { certDefn.getCertificationName() }));
                        return;
                    }

                    //now create the certs only for the items within the selectCriteria.
                    getCertificationAdministrationServiceInternal()
                            .createUserCertificationsBySelectedUsers(certDefn, userList, certificationCreator,certCreateContext);
                } else if (criteria.getSearchType() == Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT) {
                    // Explicit organization ids win; otherwise every active organization is used.
                    List<Long> orgIds = new ArrayList<Long>();

                    if (criteria.getIds() != null) {
                        orgIds = criteria.getIds();
                    } else {
                        orgIds = getAllOrganizationIds();
                    }

                    __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "orgIds : " + orgIds);
                    if (isStop()) {
                        logger.logp(Level.WARNING, getClass().getName(), "createUserCertifications", LRB
                            .getLocalizedStringByServerLocale("IAM-8030137", new String[] { certDefn.getCertificationName() }));
                        return;
                    }

                    //now create the certs for the users in the orgIds.
                    final Set<Long> userIdFilterSet = null;
                    __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "Calling getCertificationAdministrationServiceInternal().createUserCertificationsByBusinessUnits");
                    // A null user filter set is passed, so every user in the chosen organizations
                    // is considered.
                    getCertificationAdministrationServiceInternal()
                        .createUserCertificationsByBusinessUnits(certDefn, orgIds, certificationCreator, userIdFilterSet, certCreateContext);
                    __.LOGGER.logp(Level.INFO, CLASSNAME, METHODNAME, "Finished getCertificationAdministrationServiceInternal().createUserCertificationsByBusinessUnits");
                }
            } catch (Exception e) {
                // The failure is logged twice, once as a short warning and once with its stack,
                // before being rethrown with only the localized message.
                logger.warning("User certification creation failed. Caught exception: " + e);

                final String exMsg = e.getMessage();

                final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030006", new String[] { exMsg });
                logException(e);

                StringBuilder bldr = new StringBuilder(msg);

                throw new Exception(bldr.toString());
            }

            // The key passed here labels creation messages that the service stored in the context
            // for user certifications.
            CertificationUtil.checkForCertificationCreationMessages(certCreateContext, "IAM-8030008");
        } else {
            // Reached only when the criteria are not of user type.
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030005");

            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030005", new String[] { criteria.getCriteriaType().toString() });

            throw new Exception(msg);
        }
    }

    /**
     * Finds organizations whose status equals active and returns their ids; a null search result
     * or a search error yields an empty list, and errors are logged rather than thrown.
     */
    public List<Long> getAllOrganizationIds() {
        final List<Long> orgIds = new ArrayList<Long>();

        final SearchCriteria searchCriteria =
            new SearchCriteria(OrganizationManagerConstants.AttributeName.ORG_STATUS.getId(),
            OrganizationManagerConstants.AttributeValue.ORG_STATUS_ACTIVE.getId(), SearchCriteria.Operator.EQUAL);
        final Set<String> orgAttributes = new HashSet<String>();

        // Only the id field is fetched, since only the entity id is read.
        orgAttributes.add(OrganizationManagerConstants.AttributeName.ID_FIELD.getId());

        HashMap<String, Object> configParams = getAllEntitiesConfigParams();
        try {
            List<Organization> orgs = getOrganizationManagerInternal().search(searchCriteria, orgAttributes, configParams);

            if (orgs != null) {
                for (final Organization o : orgs) {
                    orgIds.add(Long.valueOf(Long.parseLong(o.getEntityId())));
                }
            } else {
                logDebug("no orgs found for criteria:" + searchCriteria);
            }
        } catch (AccessDeniedException e) {
            logException(e);
        } catch (OrganizationManagerException e) {
            logException(e);
        }

        return orgIds;
    }

    /**
     * Builds the set of user ids that limits a data owner certification to certain users; a null
     * or non-user criteria gives an empty set, and a set removes users found through more than one
     * organization.
     */
    private Set<Long> evaluateContentSelectionCriteria(BasicSelectionCriteria contentSelectionCriteria,
                                                       IDCConfiguration configuration) {
        Set<Long> userIds = new HashSet<Long>();
        try {
            if ((contentSelectionCriteria != null) && (contentSelectionCriteria.getCriteriaType() == Constants.SELECTION_CRITERIA_TYPE_USER)) {
                // The business unit branch gets users from each organization, following the
                // configuration's hierarchy flag and depth.
                if (contentSelectionCriteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT)) {
                    List<Long> listOfOrgIds = new ArrayList<Long>();

                    if (contentSelectionCriteria.getIds() != null) {
                        // Explicit organization ids win; otherwise all active organizations are
                        // expanded.
                        listOfOrgIds = contentSelectionCriteria.getIds();
                    } else {
                        listOfOrgIds = getAllOrganizationIds();
                    }

                    List<oracle.iam.oimcommon.vo.Organization> listOfOrganizations =
                        getOrganizationService().getOrganizations(listOfOrgIds);
                    for (oracle.iam.oimcommon.vo.Organization organization : listOfOrganizations) {
                        Set<Long> setOfUserIds =
                            getIdcUtils().getUserIds(organization, configuration.isHierarchical(),
                                                     configuration.getHierarchyDepth());
                        userIds.addAll(setOfUserIds);
                    }
                } else if (contentSelectionCriteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_USER)) {
                    // The user branch reuses the same user lookup as the other flows and keeps
                    // only the ids.
                    List<Long> listOfUserIds =
                        evaluateUserSelectionCriteria(contentSelectionCriteria, configuration);
                    userIds.addAll(listOfUserIds);
                }
            }
        } catch (Exception ex) {
            // Any exception stops evaluation and returns the ids gathered so far, so a failure
            // partway through narrows the filter instead of stopping the job.
            logException(ex);
            ex.printStackTrace();
        }
        return userIds;
    }

    /**
     * Resolves the criteria to users with the minimal attribute set and turns them into ids with
     * the utility bean; an empty user list gives whatever that utility returns for an empty input.
     */
    public List<Long> evaluateUserSelectionCriteria(final BasicSelectionCriteria criteria,
                                                    IDCConfiguration config) {

        List<User> users = getUsersByBasicSelectionCriteria(criteria, config);
        List<Long> userIds = getIdcUtils().getUserIdsFromUserList(users);
        return userIds;
    }

    /**
     * Returns users from the first source present: explicit ids, then the search filter, then a
     * status search. Criteria that are null or not a user search give an empty list, and search
     * errors are logged, giving an empty list too.
     */
    public List<User> getUsersByBasicSelectionCriteria(final BasicSelectionCriteria criteria,
                                                       IDCConfiguration config) {
        logger.fine("Start getUsersByBasicSelectionCriteria");
        if ((null != criteria) &&
            Constants.SELECTION_CRITERIA_BY_TYPE_USER.equals(criteria.getSearchType())) {

            List<User> userList = null;

            // A fresh mutable set is used on each call because getUsers may add extra attribute
            // names to it.
            Set<String> userAttributes = getMinimalUserQueryAttributes();
            HashMap<String, Object> configParams = getAllEntitiesConfigParams();
            if (criteria.getIds() != null) {
                logger.fine(" Getting userList using list of userIds");
                userList = new ArrayList<User>();
                // Ids are fetched in batches with no extra attributes; a failure in one batch
                // returns the users from the batches before it.
                userList = getUsers(criteria.getIds(), userAttributes, null);
            } else if (criteria.getSearchFilter() != null) {
                logger.fine(" Getting userList using search criteria");
                try {
                    userList =
                            getUserManagerInternal().search(criteria.getSearchFilter().getSearchCriteria(), userAttributes, configParams);
                } catch (AccessDeniedException e) {
                    logException(e);
                } catch (UserSearchException e) {
                    logException(e);
                }
            } else {
                // The default search matches only users whose status is active.
                SearchCriteria statusCriteria = new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(),
                                                                   UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(),
                                                                   SearchCriteria.Operator.EQUAL);

                // When the configuration does not limit the search to active users, disabled users
                // are added with an OR, so for example a user with status disabled is included
                // only in that case.
                if (getIdcUtils().includeActiveUsersOnly(config)) {
                    logger.fine(" No userIds list and no search criteria. Getting all active users");
                } else {
                    logger.fine(" No userIds list and no search criteria. Getting all active and inactive users");
                    SearchCriteria disabledUserCriteria =
                        new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId(),
                                           SearchCriteria.Operator.EQUAL);
                    statusCriteria = new SearchCriteria(statusCriteria, disabledUserCriteria, SearchCriteria.Operator.OR);
                }
                try {
                    userList =
                            getUserManagerInternal().search(statusCriteria, userAttributes, configParams);
                } catch (AccessDeniedException e) {
                    logException(e);
                } catch (UserSearchException e) {
                    logException(e);
                }
            }
            // Search errors leave userList null, so the result is replaced with an empty list;
            // that list is immutable, so callers must not add to it.
            if (userList == null)
                userList = Collections.emptyList();

            logger.fine("Stop getUsersByBasicSelectionCriteria. User count: " + userList.size());
            return userList;
        }
        return Collections.emptyList();
    }

    /**
     * The key, manager key, organization and display name are all the certification flows read
     * from a user, so nothing more is loaded.
     */
    public Set<String> getMinimalUserQueryAttributes() {
        Set<String> userAttributes = new HashSet<String>();
        userAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.MANAGER_KEY.getId());
        userAttributes.add(UserManagerConstants.AttributeName.USER_ORGANIZATION.getId());
        userAttributes.add(UserManagerConstants.AttributeName.DISPLAYNAME.getId());
        return userAttributes;
    }

    /**
     * Asks for rows 1 through Integer.MAX_VALUE in one page, so searches that use these parameters
     * are not cut short by paging.
     */
    public HashMap<String, Object> getAllEntitiesConfigParams() {
        HashMap<String, Object> configParams = new HashMap<>();
        configParams.put("STARTROW", 1);
        configParams.put("ENDROW", Integer.MAX_VALUE);
        return configParams;
    }

    /**
     * Splits the ids with a ListBatcher of BATCH_SIZE and runs one IN search on the user key for
     * each slice, adding each slice's users to the result; null or empty ids return an empty list
     * without any search.
     */
    public List<User> getUsers(List<Long> userIds, Set<String> userAttributesToFetch,
                               Set<String> udfAttributesToFetch) {
        List<User> users = new ArrayList<User>();
        List<User> batchOfUsers = new ArrayList<User>();
        if ((userIds != null) && !userIds.isEmpty()) {
            HashMap<String, Object> configParams = getAllEntitiesConfigParams();
            ListBatcher batcher = new ListBatcher(userIds, BATCH_SIZE);

            while (batcher.hasValues()) {
                List<Long> batchOfUserIds = batcher.getValues();

                final SearchCriteria sc =
                    new SearchCriteria(oracle.iam.identity.usermgmt.api.UserManagerConstants.AttributeName.USER_KEY.getId(),
                                       batchOfUserIds, SearchCriteria.Operator.IN);

                try {
                    // Extra attributes are added into the caller's set itself, so the caller's set
                    // is changed and later searches with it also fetch them.
                    if ((udfAttributesToFetch != null) && !udfAttributesToFetch.isEmpty()) {
                        userAttributesToFetch.addAll(udfAttributesToFetch);
                    }

                    batchOfUsers =
                            getUserManagerInternal().search(sc, userAttributesToFetch, configParams);
                    users.addAll(batchOfUsers);
                } catch (AccessDeniedException e) {
                    logger.log(Level.FINE, " AccessDeniedException : while trying to find users by Ids: ");
                    logException(e);

                    // A failure on any batch returns the users gathered so far, so the caller gets
                    // a shorter list and no exception.
                    return users;
                } catch (UserSearchException e) {
                    logger.log(Level.FINE, " UserSearchException : while trying to find users by Ids: ");
                    logException(e);

                    return users;
                }

                // Advancing after the search means a failed batch is not retried; the method
                // returns before reaching this line.
                batcher.next();
            }

            return users;
        }

        return users;
    }

    /**
     * Searches active users, plus disabled users when the configuration allows, fetching only the
     * key and parsing each entity id; errors are logged and give the ids collected so far.
     */
    private List<Long> getAllUserIds(IDCConfiguration config) {
        List<Long> userIds = new ArrayList<Long>();

        HashMap<String, Object> configParams = getAllEntitiesConfigParams();

        SearchCriteria searchCriteria =
            new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_ACTIVE.getId(),
                               SearchCriteria.Operator.EQUAL);

        if (!getIdcUtils().includeActiveUsersOnly(config)) {
            SearchCriteria disabledUserCriteria =
                new SearchCriteria(UserManagerConstants.AttributeName.STATUS.getId(), UserManagerConstants.AttributeValues.USER_STATUS_DISABLED.getId(),
                                   SearchCriteria.Operator.EQUAL);
            searchCriteria = new SearchCriteria(searchCriteria, disabledUserCriteria, SearchCriteria.Operator.OR);
        }

        final Set<String> userAttributes = new HashSet<String>();

        userAttributes.add(UserManagerConstants.AttributeName.USER_KEY.getId());

        try {
            List<User> users =
                getUserManagerInternal().search(searchCriteria, userAttributes, configParams);

            if (users != null) {
                for (final User o : users) {
                    userIds.add(Long.valueOf(Long.parseLong(o.getEntityId())));
                }
            } else {
                logDebug("no users found for criteria:" + searchCriteria);
            }
        } catch (AccessDeniedException e) {
            logException(e);
        } catch (UserSearchException e) {
            logException(e);
        }

        return userIds;
    }

    /**
     * A null string gives null; a JAXB or encoding failure is logged and also gives null, so the
     * caller has to check for null.
     */
    private CertificationDefinition parseDefinitionString(final String definitionString) {
        CertificationDefinition definition = null;

        if (null != definitionString) {
            try {
                definition = (CertificationDefinition)JAXBProcessor.getObject(definitionString);
            } catch (final JAXBException e) {
                logException(e);
            } catch (final UnsupportedEncodingException e) {
                logException(e);
            }
        }

        return definition;
    }

    /**
     * Create Data Owner Certification
     * @param certDefn - the Certification Definition VO
     * @throws java.lang.Exception
     */
    private void createDataOwnerCertification(final CertificationDefinition certDefn, final String certificationCreator) throws Exception {
        final String METHODNAME = "createDataOwnerCertification";

        // The basic criteria are required for this flow; a null value throws before any lookup is
        // done.
        final BasicSelectionCriteria baseCriteria = certDefn.getBasicSelectionCriteria();
        String msg;

        if (baseCriteria == null) {
            final String exMsg = "null BaseSelectionCriteria";

            msg = LRB.getLocalizedStringByServerLocale("IAM-8030030", new String[] { exMsg });
            logger.log(Level.SEVERE, msg);

            final StringBuilder bldr = new StringBuilder(msg);

            throw new Exception(bldr.toString());
        }

        // The content criteria are evaluated first into a user id set that every data owner
        // service call below receives as a filter.
        final BasicSelectionCriteria contentCriteria = certDefn.getContentSelectionCriteria();
        final Long certifierType = certDefn.getMainReviewerId();
        // The search type, explicit ids and search criteria together decide which of the four
        // branches below runs.
        final Integer searchType = baseCriteria.getSearchType();
        final List<Long> baseCriteriaIds = baseCriteria.getIds();
        final SearchCriteria searchCriteria = baseCriteria.getSearchCriteria();
        final Set<Long> setOfUserIds = evaluateContentSelectionCriteria(contentCriteria, certDefn.getConfiguration());

        // This stop check comes after the content users are resolved but before the context is
        // changed or any certification is made.
        if (isStop()) {
            logger.logp(
                Level.WARNING, getClass().getName(), "createDataOwnerCertification", LRB
                .getLocalizedStringByServerLocale("IAM-8030133",
                new String[] { certDefn.getCertificationName() }));

            return;
        }

        // The access policy grants flag and all certifiable application instances go into the
        // context for the administration service to read.
        certCreateContext.setIncludeAccessPolicyGrants(certDefn.getConfiguration().isIncludeAccessPolicyGrants());
        certCreateContext.getCertifiableAppInstanceIds().addAll(getAllApplicationInstanceIds());

        try {
            // With no search type, no ids and no search criteria, every entitlement in the catalog
            // is certified; if the catalog returns none, getAllEntitlementIds throws and the catch
            // below rewraps that.
            if (((searchType == null) && (baseCriteriaIds == null) && (searchCriteria == null))) {
                //all entitlement certification
                List<Long> listOfEntitlementIds = getAllEntitlementIds();

                // Each entitlement id is wrapped in an endpoint attribute value that has only its
                // IAM attribute value id set.
                List<IDCEndPointAttributeValue> epAttrValList = new LinkedList<IDCEndPointAttributeValue>();

                for (Long id : listOfEntitlementIds) {
                    IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
                    v.setIamAttributeValueId(id);
                    epAttrValList.add(v);
                }
                getCertificationAdministrationServiceInternal()
                          .createDataOwnerCertifications(certDefn, epAttrValList, certificationCreator, setOfUserIds, certCreateContext);
            } else if (searchCriteria != null) {
                List<Long> listOfEntitlementIds = getEntitlementIds(baseCriteria.getSearchCriteria());

                List<IDCEndPointAttributeValue> epAttrValList = new LinkedList<IDCEndPointAttributeValue>();

                for (Long id : listOfEntitlementIds) {
                    IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();
                    v.setIamAttributeValueId(id);
                    epAttrValList.add(v);
                }
                //search criteria certification
                getCertificationAdministrationServiceInternal()
                          .createDataOwnerCertifications(certDefn, epAttrValList, certificationCreator, setOfUserIds, certCreateContext);
            } else if (Constants.SELECTION_CRITERIA_BY_TYPE_USER.equals(searchType)) {
                // This exception is thrown inside the try, so the catch below wraps its message
                // inside the general data owner failure message.
                if ((baseCriteriaIds == null) || baseCriteriaIds.isEmpty()) {
                    msg = LRB.getLocalizedStringByServerLocale("IAM-8030037", null);
                    logger.log(Level.SEVERE, msg);

                    final StringBuilder bldr = new StringBuilder(msg);

                    throw new Exception(bldr.toString());
                }

                //do user cert creation
                getCertificationAdministrationServiceInternal()
                          .createDataOwnerCertifications(certDefn, null, baseCriteriaIds, certificationCreator, setOfUserIds, certCreateContext);
            }
            //account certification
            else {
                // Every other case is treated as certifying the listed entitlement ids, which must
                // not be null or empty.
                if ((baseCriteriaIds == null) || baseCriteriaIds.isEmpty()) {
                    msg = LRB.getLocalizedStringByServerLocale("IAM-8030038", null);
                    logger.log(Level.SEVERE, msg);

                    final StringBuilder bldr = new StringBuilder(msg);

                    throw new Exception(bldr.toString());
                }

                final List<IDCEndPointAttributeValue> epAttrValList = new ArrayList<IDCEndPointAttributeValue>();

                for (final Long id : baseCriteria.getIds()) {
                    final IDCEndPointAttributeValue v = new IDCEndPointAttributeValue();

                    v.setIamAttributeValueId(id);
                    epAttrValList.add(v);
                }

                // The main reviewer id picks the service call: a value above zero, such as 2, goes
                // to the single-certification method with a null extra argument, while zero or a
                // negative value goes to the plural method.
                if (certifierType > 0) {
                    getCertificationAdministrationServiceInternal()
                           .createDataOwnerCertification(certDefn, epAttrValList, null, certificationCreator, setOfUserIds, certCreateContext);
                } else {
                    getCertificationAdministrationServiceInternal()
                           .createDataOwnerCertifications(certDefn, epAttrValList, certificationCreator, setOfUserIds, certCreateContext);
                }
            }
        } catch (final Exception e) {
            // Every exception in the try, including the empty-id exceptions thrown above, is
            // logged with its cause and rethrown with only the localized message.
            final String exMsg = e.getMessage();

            msg = LRB.getLocalizedStringByServerLocale("IAM-8030030", new String[] { exMsg });
            logger.log(Level.SEVERE, msg, e);

            final StringBuilder bldr = new StringBuilder(msg);

            throw new Exception(bldr.toString());
        }

        // Reached only when the try block finishes; it checks the context for messages the service
        // left during creation.
        CertificationUtil.checkForCertificationCreationMessages(certCreateContext, "IAM-8030031");
    }

    /**
     * Create Application Instance Certification
     * @param certDefn - the Certification Definition VO
     * @throws java.lang.Exception
     */
    private void createApplicationCertification(final CertificationDefinition certDefn, final String certificationCreator) throws Exception {
        final String METHODNAME = "createApplicationCertification";

        // Logged at warning level, so the start of this flow shows up in logs set to the default
        // level.
        logger.warning("Begin App Instance Cert Task Creation .. ");

        final BasicSelectionCriteria selectionCriteria = certDefn.getBasicSelectionCriteria();

        final List<Long> selectedAppInstanceIds = certDefn.getConfiguration().getSelectedAppInstanceIds();

        // Explicitly selected instances are kept only when certifiable; otherwise every
        // certifiable instance is used.
        if ((selectedAppInstanceIds != null) && !selectedAppInstanceIds.isEmpty()) {
            List<Long> filteredAppInstanceIds = filterCertifiableAppinstances(selectedAppInstanceIds);
            certCreateContext.getCertifiableAppInstanceIds().addAll(filteredAppInstanceIds);
        } else {
            certCreateContext.getCertifiableAppInstanceIds().addAll(getAllApplicationInstanceIds());
        }

        List<Long> certifiableAppInstances = certCreateContext.getCertifiableAppInstanceIds();

        // An empty certifiable set throws here, outside the try, so the message is not wrapped a
        // second time.
        if (certifiableAppInstances.size() == 0) {
            final String exMsg = "Nothing to certify, please check certification definition's selection criteria.";

            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030032", new String[] { exMsg });

            logger.log(Level.SEVERE, msg);

            final StringBuilder bldr = new StringBuilder(msg);

            throw new Exception(bldr.toString());
        }

        try {
            // The instances passed to the service come from the definition's endpoint ids, which
            // are kept apart from the certifiable ids already put in the context.
            List<Long> appInstanceIds = certDefn.getEndPointIds();

            // When the configuration's certify-instance option is 0, the endpoint ids are replaced
            // by all certifiable instances; a null configuration keeps the endpoint ids.
            if ((certDefn.getConfiguration() != null) &&
                (certDefn.getConfiguration().getCertifyApplicationInstanceOptions() == 0)) {
                appInstanceIds = getAllApplicationInstanceIds();
            }

            if (isStop()) {
                logger.logp(
                    Level.WARNING, getClass().getName(), "createApplicationCertification", LRB
                    .getLocalizedStringByServerLocale("IAM-8030139",
                    new String[] { certDefn.getCertificationName() }));

                return;
            }

            // Basic selection criteria, when present, win over the definition's business unit and
            // global user lists.
            if (selectionCriteria != null) {
                // A criteria type other than user throws inside the try, so the catch rewraps it
                // under the application certification failure message.
                if (selectionCriteria.getCriteriaType() != Constants.SELECTION_CRITERIA_TYPE_USER) {
                    __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030005");

                    final String msg =
                        LRB
                        .getLocalizedStringByServerLocale("IAM-8030005",
                                                          new String[] { selectionCriteria.getCriteriaType().toString() });

                    throw new Exception(msg);
                }

                // Explicit organization ids, or all active organizations when none are listed, are
                // passed with a null user filter so every member user is considered.
                if (selectionCriteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT)) {
                    List<Long> orgIds;

                    if (selectionCriteria.getIds() != null) {
                        orgIds = selectionCriteria.getIds();
                    } else {
                        orgIds = getAllOrganizationIds();
                    }

                    final Set<Long> userIdFilterSet = null;

                    getCertificationAdministrationServiceInternal()
                     .createApplicationCertificationsByBusinessUnits(certDefn, orgIds, appInstanceIds, certificationCreator,
                                                                     userIdFilterSet, certCreateContext);
                } else if (selectionCriteria.getSearchType().equals(Constants.SELECTION_CRITERIA_BY_TYPE_USER)) {
                    // The user branch resolves the criteria to user ids with the same lookup as
                    // the user flow.
                    List<Long> guIds = evaluateUserSelectionCriteria(selectionCriteria, certDefn.getConfiguration());

                    getCertificationAdministrationServiceInternal()
                     .createApplicationCertificationsBySelectedUsers(certDefn, guIds, appInstanceIds, certificationCreator, certCreateContext);
                }
            } else if ((certDefn.getBusinessUnitIds() != null) && (certDefn.getBusinessUnitIds().size() > 0)) {
                final Set<Long> userIdFilterSet = null;

                getCertificationAdministrationServiceInternal()
                     .createApplicationCertificationsByBusinessUnits(certDefn, certDefn.getBusinessUnitIds(), appInstanceIds,
                                                                     certificationCreator, userIdFilterSet, certCreateContext);
            } else if ((certDefn.getGlobalUserIds() != null) && (certDefn.getGlobalUserIds().size() > 0)) {
                getCertificationAdministrationServiceInternal()
                 .createApplicationCertificationsBySelectedUsers(certDefn, certDefn.getGlobalUserIds(), appInstanceIds, certificationCreator,
                                                                 certCreateContext);
            }
        } catch (final Exception e) {
            // Only the original message survives in the rethrown exception; the full exception is
            // logged first.
            final String exMsg = e.getMessage();

            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030032", new String[] { exMsg });

            logException(e);

            final StringBuilder bldr = new StringBuilder(msg);

            throw new Exception(bldr.toString());
        }

        CertificationUtil.checkForCertificationCreationMessages(certCreateContext, "IAM-8030033");
    }

    /**
     * Looks up the catalog entries of the given instances and keeps only the keys of those marked
     * certifiable; instances with no catalog entry are dropped, and a null catalog result gives an
     * empty list.
     */
    private List<Long> filterCertifiableAppinstances(List<Long> appInstanceIds) {
        List<Long> certifiableAppInstanceIds = new ArrayList<Long>();

        final List<Catalog> catalogs = getIdcCatalogUtil().findCatalogs(OIMType.ApplicationInstance, appInstanceIds);

        if (catalogs != null) {
            for (final Catalog catalog : catalogs) {
                if (catalog.isCertifiable()) {
                    logger.fine("Application Instance " + catalog.getEntityDisplayName() + " is certifiable.");
                    // The catalog entity key is parsed back to a long; a non-numeric key would
                    // throw NumberFormatException.
                    certifiableAppInstanceIds.add(Long.valueOf(Long.parseLong(catalog.getEntityKey())));
                } else {
                    logger.fine("Application Instance " + catalog.getEntityDisplayName() + " is not certifiable.");
                }
            }
        }

        return certifiableAppInstanceIds;
    }

    /**
     * Delegates to the catalog utility bean, which supplies the list every flow uses when no
     * instances are selected.
     */
    public List<Long> getAllApplicationInstanceIds() {
        return getIdcCatalogUtil().getCertifiableAppInstanceIds();
    }

    /**
     * Builds a catalog criteria of TYPE equal to the entitlement type value and throws through
     * getEntitlementIds if nothing matches.
     */
    public List<Long> getAllEntitlementIds() throws Exception {
        final OIMType type = OIMType.Entitlement;
        final SearchCriteria searchCriteria = new SearchCriteria("TYPE", type.getValue(), SearchCriteria.Operator.EQUAL);

        return getEntitlementIds(searchCriteria);
    }

    /**
     * An empty result is an error here: a null or empty list, including one left empty after a
     * swallowed catalog error, throws a localized exception.
     */
    public List<Long> getEntitlementIds(final SearchCriteria searchCriteria) throws Exception {
        final String METHODNAME = "getEntitlementIds";

        final List<Long> entitlementIds = getCatalogEntityIds(searchCriteria);

        if ((entitlementIds != null) && !entitlementIds.isEmpty()) {
            return entitlementIds;
        } else {
            __.LOGGER.logp(Level.SEVERE, CLASSNAME, METHODNAME, "IAM-8030039");

            final String msg = LRB.getLocalizedStringByServerLocale("IAM-8030039", null);

            throw new Exception(msg);
        }
    }

    /**
     * Counts the matching catalog entries first, then reads them in pages of BATCH_SIZE sorted by
     * entity name, parsing each entity key into a long. A zero count returns a new empty list, and
     * a CatalogException is logged at fine level and returns the keys gathered before it.
     */
    public List<Long> getCatalogEntityIds(SearchCriteria searchCriteria) throws Exception {
        final String METHODNAME = "getCatalogs";
        final List<Long> entityKeys = new ArrayList<Long>();

        try {
            CategoryTally categoryTally =
                getCatalogService().getCategoryWithCountForComplexSearchCriteria(searchCriteria);
            int catalogCount = categoryTally.getTotalCount();

            if (catalogCount == 0) {
                return new ArrayList<Long>();
            }

            // The first page asks for bounds 0 to 900.
            int lowerBound = 0;
            int higherBound = BATCH_SIZE;

            while (catalogCount > 0) {
                final List<Catalog> catalogs =
                    getCatalogService().findCatalog(searchCriteria, lowerBound, higherBound,
                                                    "ENTITY_NAME", CatalogSearchCriteria.SortCriteria.ASCENDING);

                if (catalogs != null) {
                    for (final Catalog catalog : catalogs) {
                        entityKeys.add(Long.valueOf(Long.parseLong(catalog.getEntityKey())));
                    }
                }

                // For a count of 2000, the loop asks for 0 to 900, then 901 to 1800, then 1801 to
                // 2700, and stops when the remaining count becomes -700 after the third page.
                catalogCount = catalogCount - BATCH_SIZE;
                lowerBound = higherBound + 1;
                higherBound = higherBound + BATCH_SIZE;
            }
        } catch (CatalogException e) {
            logger.fine("Unable to retrieve catalogs:" + e);
        }

        return entityKeys;
    }

    /**
     * Debug messages go out at FINE level, so they are hidden unless that logger is set to FINE or
     * lower.
     */
    public void logDebug(final String msg) {
        logger.log(Level.FINE, msg);
    }

    /**
     * Logs the message and the full stack trace at WARNING level; the create methods call this
     * before rethrowing so the cause is not lost.
     */
    public void logException(final Exception e) {
        logger.log(Level.WARNING, "Exception:" + e.getMessage(), e);
    }

    public void logError(final String msg) {
        logger.log(Level.SEVERE, msg);
    }

    public void logWarning(final String msg) {
        logger.log(Level.WARNING, msg);
    }

    /**
     * Returns null; this task exposes no attribute map of its own.
     */
    @Override
    public HashMap getAttributes() {
        return null;
    }

    /**
     * Does nothing; the attributes are read straight from the map given to execute.
     */
    @Override
    public void setAttributes() {
    }

    /**
     * Lets a caller supply the certification service; otherwise the getter looks it up on first
     * use.
     */
    public void setCertificationService(CertificationService certificationService) {
        this.certificationService = certificationService;
    }

    /**
     * Looks the service up from Platform on the first call and keeps it in the field for later
     * calls.
     */
    public CertificationService getCertificationService() {
        if (certificationService == null) {
            certificationService = Platform.getService(CertificationService.class);
        }

        return certificationService;
    }

    /**
     * Looks up the internal user manager from Platform on the first call; the user searches in
     * this class all go through this getter.
     */
    public UserManagerInternal getUserManagerInternal() {
        if (userManagerInternal == null) {
            userManagerInternal =
                    Platform.getService(UserManagerInternal.class);
        }

        return userManagerInternal;
    }

    /**
     * Looks up the internal organization manager on the first call for the active organization
     * search.
     */
    public OrganizationManagerInternal getOrganizationManagerInternal() {
        if (organizationManagerInternal == null) {
            organizationManagerInternal =
                    Platform.getService(OrganizationManagerInternal.class);
        }

        return organizationManagerInternal;
    }

    /**
     * Looks up the internal role manager on the first call for the role searches.
     */
    public RoleManagerInternal getRoleManagerInternal() {
        if (roleManagerInternal == null) {
            roleManagerInternal =
                    Platform.getService(RoleManagerInternal.class);
        }

        return roleManagerInternal;
    }

    /**
     * An injected instance takes priority over the Platform bean lookup in the getter.
     */
    public void setCertificationAdministrationServiceInternal(CertificationAdministrationServiceInternal certificationAdministrationServiceInternal) {
        this.certificationAdministrationServiceInternal = certificationAdministrationServiceInternal;
    }

    /**
     * Uses Platform.getBean rather than getService, and is called for loading the definition and
     * for every certification creation call.
     */
    public CertificationAdministrationServiceInternal getCertificationAdministrationServiceInternal() {
        if (certificationAdministrationServiceInternal == null) {
            certificationAdministrationServiceInternal =
                    Platform.getBean(CertificationAdministrationServiceInternal.class);
        }

        return certificationAdministrationServiceInternal;
    }

    /**
     * Lets a caller supply the utility bean; without it the getter reads it from Spring by name.
     */
    public void setIdcUtils(CertificationUtil util) {
        idcUtils = util;
    }

    /**
     * Reads the bean named certificationUtil from Spring on the first call; it is used for the
     * active-users rule and for turning users and organizations into ids.
     */
    public CertificationUtil getIdcUtils() {
        if (idcUtils == null) {
            idcUtils = (CertificationUtil)SpringBeanFactory.getBean("certificationUtil");
        }

        return idcUtils;
    }

    /**
     * Lets a caller supply the catalog utility used for certifiable application instance lookups.
     */
    public void setIdcCatalogUtil(IDCCatalogUtil util) {
        idcCatalogUtil = util;
    }

    /**
     * Reads the bean named idcCatalogUtil from Spring on the first call.
     */
    public IDCCatalogUtil getIdcCatalogUtil() {
        if (idcCatalogUtil == null) {
            idcCatalogUtil = (IDCCatalogUtil)SpringBeanFactory.getBean("idcCatalogUtil");
        }

        return idcCatalogUtil;
    }

    /**
     * Lets a caller supply the catalog service used for entitlement counting and paging.
     */
    public void setCatalogService(CatalogService catalogService) {
        this.catalogService = catalogService;
    }

    /**
     * Looks up the catalog service from Platform on the first call and keeps it.
     */
    public CatalogService getCatalogService() {
        if (catalogService == null) {
            catalogService = Platform.getService(CatalogService.class);
        }

        return catalogService;
    }

    /**
     * Lets a caller supply the organization service used to expand organization ids into users.
     */
    public void setOrganizationService(OrganizationService organizationService) {
        this.organizationService = organizationService;
    }

    /**
     * Reads the bean named organizationService from Spring on the first call; it turns
     * organization ids into the value objects that the utility expands into users.
     */
    public OrganizationService getOrganizationService() {
        if (organizationService == null) {
            organizationService =
                    (OrganizationService)SpringBeanFactory.getBean("organizationService");
        }

        return organizationService;
    }
}
