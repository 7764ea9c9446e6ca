/*
 * Implements the certification service as a facade over the type-specific managers, helpers and
 * DAO. Public calls check the configuration, phase and arguments where needed, turn search
 * criteria into entity id sets, and pass them to the manager for the certification type. Decision
 * and comment methods end with updateCertProgress, and most decision methods also write action
 * history. Completion, delegation, reassignment and the task callbacks move a certification
 * through its phase states via changeCertificationStateIfRequired, which may create follow-up
 * tasks, recurse once, or complete the certification. Task callbacks for one certification run one
 * at a time on a lock object kept per certification id.
 */
package oracle.iam.certification.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.catalog.vo.MetaDataDefinition;
import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.certification.exception.CertificationEngineException;
import oracle.iam.certification.exception.CertificationIllegalStateException;
import oracle.iam.certification.exception.CertificationServiceException;
import oracle.iam.certification.exception.InvalidArgumentException;
import oracle.iam.certification.exception.InvalidPasswordException;
import oracle.iam.certification.exception.NotYetCompletedException;
import oracle.iam.certification.impl.support.ApplicationCertificationHelper;
import oracle.iam.certification.impl.support.DataOwnerCertificationHelper;
import oracle.iam.certification.impl.support.RoleCertificationHelper;
import oracle.iam.certification.impl.support.UserCertificationHelper;
import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.manager.ActionHistoryManager;
import oracle.iam.certification.manager.ApplicationInstanceCertificationManager;
import oracle.iam.certification.manager.CertificationTaskManager;
import oracle.iam.certification.manager.EntitlementCertificationManager;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RemediationManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.manager.UserCertificationManager;
import oracle.iam.certification.soa.CertificationTaskService;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.certification.vo.CertificationInstance;
import oracle.iam.certification.vo.CertificationStats;
import oracle.iam.certification.vo.CertificationTaskInfo;
import oracle.iam.certification.vo.IDCConfiguration;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.certification.vo.PaginationContext;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.oimcommon.api.ApplicationInstanceService;
import oracle.iam.oimcommon.api.UserService;
import oracle.iam.oimcommon.vo.base.AbstractEntity;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.springframework.beans.BeanUtils;
import org.springframework.context.support.ApplicationObjectSupport;


import java.util.Date;
import java.util.HashSet;
import oracle.iam.certification.exception.PrimaryReviewerDelegationException;
import oracle.iam.certification.exception.SelfCertificationException;
import oracle.iam.certification.vo.CertificationTaskAction;
import oracle.iam.oimcommon.vo.User;
import oracle.iam.certification.dao.domain.IDCActionHistoryScope;
import oracle.iam.certification.vo.AppInstCertificationStats;
import oracle.iam.certification.vo.CertificationHistory;
import oracle.iam.certification.vo.IDCAccountAttributeWrapper;
import oracle.iam.certification.vo.IDCActionHistory;
import oracle.iam.certification.vo.IDCApplicationInstance;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRoleUser;
import oracle.iam.certification.vo.RoleCertificationStats;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import oracle.iam.certification.vo.IDCAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IDCUserAccountAttributeAndRoleWrapper;
import oracle.iam.certification.vo.UserCertificationStats;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.certification.vo.CatalogItemWrapper;
import oracle.iam.certification.vo.IDCAccount;
import oracle.iam.certification.vo.IDCEndPointUser;
import oracle.iam.oimcommon.vo.RiskConstants;
import oracle.iam.certification.vo.EntitlementCertificationStats;
import oracle.iam.certification.vo.IDCEndPointAttributeValue;
import oracle.iam.certification.vo.IDCUser;
import oracle.iam.certification.vo.base.AbstractDomainObject;
import java.util.concurrent.Executor;
import oracle.iam.certification.util.CertificationCompletionUpdateRunnable;
import oracle.iam.oimcommon.vo.Role;
import oracle.iam.certification.vo.base.BaseCatalog;/**
 * Certification service implementation. Service facade over the certification managers: it hands
 * work to the managers and DAO, fills in UDF maps and hierarchy data on page 1 items, and covers
 * entitlement certification actions, user filtering and the task lifecycle callbacks (complete,
 * reset, proxy, reassign, expire and acquire). Each method that changes decisions or comments ends
 * with updateCertProgress, and decision methods also write action history.
 * Implementing CertificationConstants lets the state constants such as STATE_PHASE_1 be used
 * unqualified.
 */
public class CertificationServiceImpl extends ApplicationObjectSupport
    implements CertificationService, CertificationConstants {
  /**
   * Passed as the source class name to the entering, exiting and throwing log calls, so log
   * records from all methods of this service carry the same class name whichever logger reference
   * a method uses.
   */
  private static String CLASSNAME = CertificationServiceImpl.class.getName();
  /**
   * Entity type label compared against CatalogItemWrapper.getEntityType() when page 1 items of a
   * phase 2 user certification are split into role, application instance and entitlement ids. At
   * those same sites the other two labels are written as string literals rather than through the
   * constants below.
   */
  private static final String ROLE = "Role";
  private static final String ENTITLEMENT = "Entitlement";
  private static final String APP_INSTANCE = "ApplicationInstance";
  /**
   * Holds the same name that signOffEmptyTasks and the private completeCertificationTask pass to
   * the task service as the assignee when a task's reviewer type is the role key; those methods
   * write the literal directly instead of this constant.
   */
  private static final String ADMIN_USER = "oiminternal";

  /**
   * Instance logger that takes the value of the static LOGGER when the service is constructed;
   * some methods log through this field and others through the static reference directly.
   */
  private Logger logger = __.LOGGER;

  /**
   * One monitor object per certification id, created on demand by getCertificationLock. The task
   * callbacks synchronize on it, so callbacks for the same certification run one after another
   * while callbacks for different certifications can proceed in parallel.
   */
  private final ConcurrentHashMap<Long, Object> certificationLockMap = new ConcurrentHashMap<>();

  /**
   * Main certification manager: it loads, updates and completes certifications, returns their
   * configuration, reports the current login through whoami, and supplies statistics, history and
   * UDF data.
   */
  private IDCManager idcManager;
  /**
   * Stores action history entries together with their scope rows in one insert, and answers the
   * line item and line item detail history queries.
   */
  private ActionHistoryManager actionHistoryManager;
  /**
   * Type managers for role (12), user (3), application instance (16) and entitlement (32)
   * certifications, matching the labels in delegateItems; each filters, delegates, reassigns and
   * decides the line items of its own type.
   */
  private RoleCertificationManager roleCertificationManager;
  private UserCertificationManager userCertificationManager;
  private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
  private EntitlementCertificationManager entitlementCertificationManager;
  /**
   * DAO used directly for risk counts, the count of users not reassigned away, account lookups and
   * the hierarchical flags of catalog entries.
   */
  private IdentityCertificationDao identityCertificationDao;

  /**
   * Helpers that move reassigned phase 1 items into a new certification owned by the new reviewer,
   * one helper per certification type.
   */
  private UserCertificationHelper userCertificationHelper;
  private RoleCertificationHelper roleCertificationHelper;
  private ApplicationCertificationHelper applicationCertificationHelper;
  private DataOwnerCertificationHelper dataOwnerCertificationHelper;

  /**
   * Instance of CertificationUtil used for password validation and certifier and role lookups; its
   * static helpers such as logAndConstructServerException and convertSearchCriteria are called on
   * the class itself.
   */
  private CertificationUtil idcUtil;
  /**
   * Builds and stores action history events for delegation, undelegation, reassignment, line item
   * decisions, sign-offs, phase changes and the task callbacks.
   */
  private ActionHistoryHelper actionHistoryHelper;

  /**
   * Resolves users by id or by login; the login returned by whoami is turned into a user id
   * through it whenever an acting user must be recorded.
   */
  private UserService userService;
  /**
   * Works with the external task service: it reads task titles, sends sign-off updates with an
   * assignee and state, and closes tasks on expiry.
   */
  private CertificationTaskService certificationTaskService;
  private RemediationManager remediationManager;
  private ApplicationInstanceService applicationInstanceService;

  /**
   * Reads and changes certification tasks: open and delegated task lists, completion checks,
   * sign-off, reviewer updates, task actions, empty task detection and the creation of
   * reassignment tasks.
   */
  private CertificationTaskManager certificationTaskManager;

  /**
   * Read by getCertificationGlobalConfiguration to load the configuration that is not tied to one
   * certification.
   */
  private CertificationAdministrationServiceInternal certificationAdministrationServiceInternal;

  /*
   * ----------------------------------------------------------------------------- Start CertificationService.java
   * implementation
   * ----------------------------------------------------------------------------
   */

  @Override
  public List<CertificationInstance> findCertifications(SearchCriteria searchCriteria, Set<String> retAttrs,
      Map<String, Object> configParams) throws CertificationServiceException {
    String METHODNAME = "findCertifications";
    __.LOGGER.entering(CLASSNAME, METHODNAME);

    List<CertificationInstance> certifications;
    // Returns whatever list the manager builds for the criteria, requested attributes and
    // configuration parameters; nothing is checked, filtered or wrapped here, so the manager's
    // exceptions reach the caller unchanged.
    certifications = idcManager.findCertifications(searchCriteria, retAttrs, configParams);

    __.LOGGER.exiting(CLASSNAME, METHODNAME, certifications);
    return certifications;
  }

  @Override
  public long countCertifications(SearchCriteria searchCriteria) {
    String METHODNAME = "countCertifications";
    __.LOGGER.entering(CLASSNAME, METHODNAME, searchCriteria);
    // The count comes straight from the manager with no argument checks; the criteria are passed
    // through exactly as given.
    long count = idcManager.countCertifications(searchCriteria);
    __.LOGGER.exiting(CLASSNAME, METHODNAME, count);
    return count;
  }

  /**
   * Method to perform completion of a certification. Iterates over the open tasks of the certification and
   * completes each of them, or moves the certification to its next phase or completes it when no task is open.
   */
  @Override
  public CertificationInstance completeCertification(Long certificationId, String taskUid, char[] cleartextPassword)
      throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException,
      CertificationIllegalStateException {
    String METHODNAME = "completeCertification";
    if (logger.isLoggable(Level.FINER)) {
      // The password itself is not logged: the entering record carries a fixed mask, or null when
      // no password was given, and the argument array is only built when FINER is enabled.
      String opaquePassword = (null == cleartextPassword) ? null : "********"; //$NON-NLS-1$
      Object[] arguments = { certificationId, taskUid, opaquePassword };
      logger.entering(CLASSNAME, METHODNAME, arguments);
    }

    // Only certification-level completion is handled here, so a non-null task uid is refused with
    // IAM-8050039 before anything is loaded; a single task is completed through
    // completeCertificationTask instead.
    if (null != taskUid) {
      InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    IdentityCertification certification = null;
    try {
      certification = idcManager.getActiveCertification(certificationId);

      IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
      // The configuration is attached to the loaded certification because the private
      // completeCertificationTask and changeCertificationStateIfRequired read the composite name
      // and the phase flags from the object rather than loading them again.
      certification.setConfiguration(config);

      // The password is checked only when the configuration requires it; with the flag off,
      // validateCurrentPassword is not called and a null password is accepted. A failed check
      // falls to the else branch and throws InvalidPasswordException.
      if (!config.isPasswordRequiredToCompleteCertification() || this.idcUtil.validateCurrentPassword(cleartextPassword)) {
        // get list of all open tasks
        List<CertificationTaskInfo> listOfOpenTaskInfo = certificationTaskManager.getTaskInfoListByTaskState(certificationId, 1);

        // With open tasks present the method either signs them all off or throws. The phase-change
        // branch runs only when no task is open, for example after every task of the current phase
        // was already signed off.
        if (listOfOpenTaskInfo != null && !listOfOpenTaskInfo.isEmpty()) {

          // collect the open tasks that cannot be completed yet
          List<String> incompleteTaskUids = new ArrayList<String>();
          // Every open task is checked before any is signed off, so one task that cannot be
          // completed stops the whole operation and leaves all open tasks untouched.
          for (CertificationTaskInfo openTask : listOfOpenTaskInfo) {
            if (!certificationTaskManager.canBeCompleted(openTask.getUid())) {
              incompleteTaskUids.add(openTask.getUid());
            }
          }
          
          if (!incompleteTaskUids.isEmpty()) {
            // Get the titles for the tasks given their corresponding uuids
            Map<String, String> taskTitleMap = this.certificationTaskService.getTaskTitles(incompleteTaskUids);

            // The titles of the blocking tasks are joined with pipes plus a trailing pipe: titles
            // A and B give " | A | B | ". When the title map is null or empty the message data is
            // the empty string.
            String incompleteTaskTitles = "";
            if (taskTitleMap != null && !taskTitleMap.isEmpty()) {
              // concatenate all the titles with a pipe symbol
              for (String taskTitle : taskTitleMap.values()) {
                incompleteTaskTitles += " | " + taskTitle;
              }
              incompleteTaskTitles += " | ";
            }

            String[] errorData = { incompleteTaskTitles };
            NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010011", errorData);
            logger.throwing(CLASSNAME, METHODNAME, nyce);
            throw nyce;
          }

          // Each sign-off goes through the private completeCertificationTask, which for legacy
          // composites also checks for a state change after every task.
          for (CertificationTaskInfo openTaskInfo : listOfOpenTaskInfo) {
            completeCertificationTask(certification, openTaskInfo.getUid());
          }
        } else { // multi-level feature
          // No open task remains. A phase change is chosen only for multi-phase configurations:
          // when final review is allowed and the state is numbered below STATE_FINAL_REVIEW, or
          // else when phase two is allowed and the state is below STATE_PHASE_2. Every other case
          // completes the certification directly.
          int certificationState = certification.getCertificationState();
          boolean phaseChangeRequired = false;
          if (certification.getConfiguration().isAllowMultiPhase()) {
            if (certification.getConfiguration().isAllowFinalReview() && (STATE_FINAL_REVIEW.intValue() > certificationState)) {
              phaseChangeRequired = true;
            } else if (certification.getConfiguration().isAllowPhaseTwo() && (STATE_PHASE_2.intValue() > certificationState)) {
              phaseChangeRequired = true;
            }
          }

          if (phaseChangeRequired) {
            changeCertificationStateIfRequired(certification);
          } else {
            // publish is true on this path, so completion also starts the completion update
            // thread.
            completeCertificationInternal(certification, true);
          }
        }
      } else {
        InvalidPasswordException ipe = new InvalidPasswordException();
        __.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
        throw ipe;
      }
    } catch (InvalidPasswordException ex) {
      // Known exceptions are logged and rethrown unchanged. CertificationEngineException is caught
      // before Exception so it is not wrapped again; anything else becomes a server exception
      // built by logAndConstructServerException.
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (NotYetCompletedException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (InvalidArgumentException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (CertificationIllegalStateException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (CertificationEngineException e) {
      logger.throwing(CLASSNAME, METHODNAME, e);
      throw e;
    } catch (Exception e) {
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    // The returned instance is converted from the certification object loaded at the start,
    // including any fields set on it along the phase-change path.
    CertificationInstance certificationInstance = (null == certification) ? null : CertificationUtil
        .toCertificationInstance(certification);
    logger.exiting(CLASSNAME, METHODNAME, String.valueOf(certificationInstance.getCertificationId()));
    return certificationInstance;
  }

  /**
   * Method to perform the completion of the passed in certification task
   *
   * @param certificationId
   *          - id of the certification
   * @param taskUid
   *          - uid of the task
   * @param cleartextPassword
   *          - password of the current user
   * @throws InvalidPasswordException
   * @throws NotYetCompletedException
   * @throws InvalidArgumentException
   * @throws CertificationIllegalStateException
   **/
  @Override
  public void completeCertificationTask(Long certificationId, String taskUid, char[] cleartextPassword)
      throws InvalidPasswordException, NotYetCompletedException, InvalidArgumentException,
      CertificationIllegalStateException {
    String METHODNAME = "completeCertificationTask";
    if (logger.isLoggable(Level.FINER)) {
      String opaquePassword = (null == cleartextPassword) ? null : "********"; //$NON-NLS-1$
      Object[] arguments = { certificationId, taskUid, opaquePassword };
      logger.entering(CLASSNAME, METHODNAME, arguments);
    }

    // The active task lookup runs before the try block and its result is not kept, so anything it
    // throws reaches the caller without the logging and wrapping applied below.
    certificationTaskManager.getActiveTaskInfo(taskUid);

    try {
      // The loaded certification is copied onto a new object with Spring BeanUtils.copyProperties,
      // and the resolved certifier and the configuration are set on the copy; the sign-off and any
      // state change then work with the copy.
      IdentityCertification cert = idcManager.getCertification(certificationId);
      IdentityCertification certification = new IdentityCertification();
      BeanUtils.copyProperties(cert, certification);
      AbstractEntity certifier = idcUtil.getCertifier(cert.getCertifierId(), cert.getCertifierType());
      certification.setCertifier(certifier);
      IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
      certification.setConfiguration(config);
      if (!config.isPasswordRequiredToCompleteCertification() || this.idcUtil.validateCurrentPassword(cleartextPassword)) {

        // The completion check runs only after the password test passed, and a task that is not
        // ready raises IAM-8010010 with its uid as message data.
        if (!certificationTaskManager.canBeCompleted(taskUid)) {
          NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010010", new String[] { taskUid });
          logger.throwing(CLASSNAME, METHODNAME, nyce);
          throw nyce;
        }

        // Signs off this one task only; other open tasks of the certification are not touched.
        completeCertificationTask(certification, taskUid);
      } else {
        InvalidPasswordException ipe = new InvalidPasswordException();
        __.LOGGER.throwing(CLASSNAME, METHODNAME, ipe);
        throw ipe;
      }
    } catch (InvalidPasswordException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (NotYetCompletedException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (InvalidArgumentException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (CertificationIllegalStateException ex) {
      logger.throwing(CLASSNAME, METHODNAME, ex);
      throw ex;
    } catch (CertificationEngineException e) {
      logger.throwing(CLASSNAME, METHODNAME, e);
      throw e;
    } catch (Exception e) {
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    logger.exiting(CLASSNAME, METHODNAME);
  }

  @Override
  public boolean canBeCompleted(Long certificationId, String taskUid) throws CertificationServiceException {
    // With a task uid the answer is that task's own completion check, and the certification is not
    // consulted.
    if (null != taskUid) {
      return this.certificationTaskManager.canBeCompleted(taskUid);
    } else {
      // At certification level all decisions must be complete and, when the certification is in a
      // delegated state, every delegated task in that state must also be completable; both
      // conditions are combined at the end.
      boolean decisionsComplete = this.idcManager.canBeCompleted(certificationId);

      boolean allDelegatedTasksComplete = true;
      IdentityCertification certification = this.idcManager.loadCertification(certificationId);
      // Delegated tasks matter only in STATE_PHASE_1_D or STATE_PHASE_2_D; in every other state
      // allDelegatedTasksComplete stays true and the decision check alone decides.
      if (certification.getCertificationState() == STATE_PHASE_1_D
          || certification.getCertificationState() == STATE_PHASE_2_D) {
        // get the tasks assigned to delegated.
        List<Integer> states = new ArrayList<Integer>();
        states.add(certification.getCertificationState());
        List<CertificationTaskInfo> delegatedTasks = this.certificationTaskManager.getTaskInfosByCertificationIdAndState(
            certification.getId(), states, null);
        if (delegatedTasks != null && !delegatedTasks.isEmpty()) {
          for (CertificationTaskInfo delegatedTask : delegatedTasks) {
            // Tasks with status 2, the value waitForCertificationCompletionUpdate waits for as
            // completion, are skipped, so delegate tasks that are already finished do not block
            // the result.
            if ( delegatedTask.getStatus().equals(2) ) {
              continue;  
            }
            if (!this.certificationTaskManager.canBeCompleted(delegatedTask.getUid())) {
              // even if one task delegated cannot be completed, we have to fail the check.
              allDelegatedTasksComplete = false;
              // One task that cannot be completed settles the answer, so the loop stops. Example:
              // for three delegated tasks where the first has status 2 and the second is not
              // ready, the result is false and the third is never checked.
              break;
            }
          }
        }
      }

      return (decisionsComplete && allDelegatedTasksComplete);
    }
  }

  @Override
  public CertificationStats getCertificationStats(Long certId, String taskUid) throws CertificationServiceException {
    CertificationStats certStats = null;
    IdentityCertification cert = idcManager.getCertification(certId);
    int certType = cert.getType();

    // The certification type picks the statistics source: 3 user, 12 role, 16 application instance
    // and 32 entitlement, as labelled in delegateItems. Any other type leaves certStats null, and
    // null is returned.
    switch (certType) {
    case 3:
      certStats = getUserCertificationStats(certId, taskUid);
      break;
    case 12:
      certStats = getRoleCertificationStats(certId, taskUid);
      break;
    case 16:
      certStats = getAppInstCertificationStats(certId, taskUid);
      break;
    case 32:
      certStats = getEntitlementCertificationStats(certId, taskUid);
      break;
    }

    return certStats;
  }

  @Override
  public CertificationInstance loadCertification(Long certificationId)
      throws CertificationServiceException {

    IdentityCertification certification = idcManager.loadCertification(certificationId);

    // The certifier is resolved to a full entity only when the loaded certification already
    // carries one; otherwise it stays null in the returned instance.
    if (certification.getCertifier() != null) {
      AbstractEntity certifier = idcUtil.getCertifier(certification.getCertifierId(), certification.getCertifierType());
      certification.setCertifier(certifier);
    }

    return CertificationUtil.toCertificationInstance(certification);
  }

  @Override
  public CertificationInstance loadCertification(Long certificationId, String taskUid)
      throws CertificationServiceException {

    IdentityCertification certification = idcManager.loadCertification(certificationId);
    // Unlike the single-argument overload, the certifier is always resolved from the stored id and
    // type, even when none was set on the object; the task uid is not used.
    AbstractEntity certifier = idcUtil.getCertifier(certification.getCertifierId(), certification.getCertifierType());
    certification.setCertifier(certifier);

    return CertificationUtil.toCertificationInstance(certification);
  }

  @Override
  public IDCConfiguration getCertificationConfiguration(Long certificationId, String taskUid) throws CertificationEngineException {
    final String METHODNAME = "getCertificationConfiguration";
    __.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);
    IDCConfiguration configuration;
    try {
      // Every exception, including a CertificationEngineException, goes through
      // logAndConstructServerException here, whereas getCertificationGlobalConfiguration below
      // rethrows that type unchanged.
      configuration = idcManager.getCertificationConfiguration(certificationId);
    } catch (Exception e) {
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }
    __.LOGGER.exiting(CLASSNAME, METHODNAME);
    return configuration;
  }

  @Override
  public IDCConfiguration getCertificationGlobalConfiguration(Long certificationId, String taskUid)
      throws CertificationEngineException {
    final String METHODNAME = "getCertificationGlobalConfiguration";
    __.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);
    IDCConfiguration globalConfig;
    try {
      // The global configuration does not depend on the certification or task; the certification
      // id only appears in the entering log record.
      globalConfig = certificationAdministrationServiceInternal.loadCertificationConfiguration();
    } catch (CertificationEngineException e) {
      logger.throwing(CLASSNAME, METHODNAME, e);
      throw e;
    } catch (Exception e) {
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }
    __.LOGGER.exiting(CLASSNAME, METHODNAME);
    return globalConfig;
  }

  @SuppressWarnings("boxing")
  @Override
  public Map<String, Object> getListOfUDFAttributes(Long certificationId, String taskUid) {
    // Keys are prefixed so names from the two sources cannot collide: a user attribute named Title
    // becomes u_Title and a catalog column UDF_1 becomes c_UDF_1. Within one source a repeated
    // name overwrites the earlier entry, and values are the raw definition objects of either kind.
    Map<String, Object> udfAttributesMap = new HashMap<String, Object>();

    // get user service UDF Attribute definitions
    Set<AttributeDefinition> setOfUserUDFAttributes = userService.getUserUDFAttributes();

    // get Catalog UDF Attribute definitions
    Set<MetaDataDefinition> setOfCatalogUDFAttributes = userCertificationManager.getCatalogUDFAttributes();

    for (AttributeDefinition attributeDef : setOfUserUDFAttributes) {
      udfAttributesMap.put("u_" + attributeDef.getName(), attributeDef);
    }

    for (MetaDataDefinition metaDef : setOfCatalogUDFAttributes) {
      udfAttributesMap.put("c_" + metaDef.getDbColumnName(), metaDef);
    }

    return udfAttributesMap;
  }

  @Override
  public String getTaskTitle(Long certificationId,  String taskUid) {
    // Only the task uid is used; the title comes from the task service.
    return certificationTaskService.getTaskTitle(taskUid); 
  }

  @Override
  public CertificationTaskInfo getTaskInfo(Long certificationId, String taskUid)
      throws CertificationServiceException {

    CertificationTaskInfo certificationTaskInfo = certificationTaskManager.getTaskInfo(taskUid);

    return certificationTaskInfo;
  }

  @Override
  public List<CertificationTaskInfo> getTaskInfoListByCert(Long certificationId, String taskUid,
      PaginationContext context, SearchCriteria searchCriteria) throws InvalidArgumentException,
      CertificationEngineException {

    String METHODNAME = "getTaskInfoListByCert";
    if (logger.isLoggable(Level.FINER)) {
      logger.entering(CLASSNAME, METHODNAME, searchCriteria);
    }
    // Task listing here is certification-wide, so any task uid is refused with IAM-8050039.
    if (null != taskUid) {
      InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    List<CertificationTaskInfo> result = new ArrayList<CertificationTaskInfo>();
    try {
      // The certification is loaded before the task query and the result is discarded; an
      // InvalidArgumentException from either call is rethrown as is, and any other exception is
      // wrapped as a server exception.
      idcManager.getCertification(certificationId);
      result = certificationTaskManager.getTaskInfoListByCert(certificationId, context, searchCriteria);
    } catch (InvalidArgumentException e) {
      logger.throwing(CLASSNAME, METHODNAME, e);
      throw e;
    } catch (Exception e) {
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    logger.exiting(CLASSNAME, METHODNAME);
    return result;
  }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String delegateItems(Long certificationId,
			                    String taskUid,
			                    Long recipientId,
			                    SearchCriteria criteria,
			                    String comments)
			                    throws CertificationServiceException
	{
		// Resolves the criteria into entity id sets for the certification type and base phase,
		// then hands them to the private delegateItems. The four sets start empty and only the one
		// for the matching type is filled, so the private method receives empty lists for the
		// rest.
		final String METHODNAME = "delegateItems-with-criteria";

		// Call the helper method to delegate items to the IdentityCertification service implementation.
		String delegatedTaskUid;
        // findCertificationBasePhase throws for verify and final review phases; a delegated
        // certification state maps back to its base phase, while a current task that is itself in
        // a delegated phase is refused.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

        	// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(taskUid, idc);

            // Compute the filtered Id lists by the criteria.
            Set<Long> userEntityIds = new HashSet<Long>();
            Set<Long> roleEntityIds = new HashSet<Long>();
            Set<Long> appInstanceEntityIds = new HashSet<Long>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

    		// Based on the type of certification selected, obtain the filtered entity Ids.
    		switch (idc.getType())
    		{
    			case 3: // user certification
    				// A phase 1 user certification delegates whole users; in phase 2 the
    				// selectable items are roles, application instances and entitlement
    				// definitions, so the criteria are converted into those three sets. Any other
    				// base phase leaves all four sets empty.
    				if (STATE_PHASE_1.equals(certificationBasePhase)) {
        				// For a user-based certification in phase 1, obtain the List of filtered
        				// entity Ids from the user certification manager.
        				List<Long> userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId,
                                									  											     taskUid,
                              									  											     criteria);
        				if (null != userEIds) {
        					// Copying into a HashSet drops duplicate ids; ordering is lost when
        					// the sets are turned into lists below.
        					userEntityIds = new HashSet<Long>(userEIds);
        				}
    				}
    				else if (STATE_PHASE_2.equals(certificationBasePhase)) {
    					// Convert the search criteria to phase 2 page1 entity Ids.
    					convertSearchCriteriaToPhase2Page1EntityIds(certificationId,
    								                                taskUid,
    								                                criteria,
    								                                roleEntityIds,
    								                                appInstanceEntityIds,
    								                                entitlementDefinitionEntityIds);
    				}
    				break;

    			case 12: // role certification
    				// Obtain the List of filtered entity Ids from the role certification manager.
    				List<Long> roleEIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId,
            									  															    taskUid,
            									  															    criteria);
    				if (null != roleEIds) {
    					roleEntityIds = new HashSet<Long>(roleEIds);
    				}

    				break;

                case 16: // application instance certification
                	// Get the list of application instance entity Ids filtered by the search
                	// criteria via the application instance certification manager.
                	List<Long> applicationEIds =
                		this.applicationInstanceCertificationManager.getFilteredApplicationInstanceEntityIdsByCertification(certificationId,
                				                                                                                            taskUid,
                				                                                                                            criteria,
                				                                                                                            true);
                	if (null != applicationEIds) {
                		appInstanceEntityIds = new HashSet<Long>(applicationEIds);
                	}

                    break;

                case 32: // entitlement certification
                	// Obtain the List of filtered entitlement definition entity Ids from the entitlement
                	// certification manager.
                	List<Long> entitlementEIds = this.entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId,
    					                                                  											  taskUid,
    					                                                  											  criteria);
                	if (null != entitlementEIds) {
                		entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
                	}
                	break;
    		}

            // Each set is turned into a fresh ArrayList, so the private method may replace its
            // list parameters with filtered lists without affecting these sets.
            delegatedTaskUid = delegateItems(idc,
            		                         taskUid,
            		                         certificationBasePhase,
            		                         recipientId,
            		                         new ArrayList<Long>(userEntityIds),
            		                         new ArrayList<Long>(roleEntityIds),
            		                         new ArrayList<Long>(appInstanceEntityIds),
                                             new ArrayList<Long>(entitlementDefinitionEntityIds),
                                             comments);
        }
        catch (InvalidArgumentException e) {
            // The four declared failures pass through unchanged after logging; anything else, such
            // as a runtime failure inside a manager, is wrapped by logAndConstructServerException.
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (SelfCertificationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (PrimaryReviewerDelegationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String delegateItems(Long certificationId,
			                   String currentTaskUid,
			                   Long recipientId,
			                   List<Long> userEntityIds,
			                   List<Long> roleEntityIds,
			                   List<Long> appInstanceEntityIds,
			                   List<Long> entitlementDefinitionEntityIds,
			                   String comments)
			                   throws InvalidArgumentException,
			                          CertificationIllegalStateException,
			                          SelfCertificationException,
			                          PrimaryReviewerDelegationException,
			                          CertificationEngineException
	{
		// Same flow as the criteria variant but with caller-supplied id lists, which reach the
		// private method unchanged; the private method itself narrows them to active line items
		// for the current task.
		final String METHODNAME = "delegateItems";

		// The argument array is built only at FINER, and String.valueOf turns a null certification
		// or recipient id into the text null.
		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = {String.valueOf(certificationId),
					              currentTaskUid,
					              String.valueOf(recipientId)
					  };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		// Call the helper method to delegate items to the IdentityCertification service implementation.
		String delegatedTaskUid;
        // Loads the active certification and its base phase before delegating, so a certification
        // or task in a verify or final review phase is refused before any configuration or user
        // lookup.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

    		// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            // Pass the certification instance and IDs to the private method with all the
            // arguments added.
            delegatedTaskUid = delegateItems(idc,
            		                         currentTaskUid,
            		                         certificationBasePhase,
            		                         recipientId,
            		                         userEntityIds,
            		                         roleEntityIds,
            		                         appInstanceEntityIds,
                                             entitlementDefinitionEntityIds,
                                             comments);
        }
        catch (InvalidArgumentException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (SelfCertificationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (PrimaryReviewerDelegationException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * Helper method to delegate the specified line item entities to the specified recipient user.
	 *
	 * The remaining arguments are as described for the delegateItems(Long certificationId,
	 * String currentTaskUid, Long recipientId, List<Long> userEntityIds, List<Long> roleEntityIds,
	 * List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
	 * String comments) method.
	 *
	 * @param idc {@link IdentityCertification}
	 * @param currentTaskUid the task the items are delegated from, or null when delegating from the dashboard
	 * @param certificationBasePhase the phase the certification or task is in
	 * @param recipientId
	 * @param userEntityIds
	 * @param roleEntityIds
	 * @param appInstanceEntityIds
	 * @param entitlementDefinitionEntityIds
	 * @param comments
	 *
	 * @return A String representing the primary key of the task to which the items were
	 *         delegated, or null if no active line items remain to delegate.
	 * 
	 * @throws InvalidArgumentException
	 *         - If the configuration doesn't allow delegation, or the recipient user doesn't exist.
	 * @throws CertificationIllegalStateException - If the certification type is not supported.
	 * @throws SelfCertificationException
	 * @throws PrimaryReviewerDelegationException - If the recipient is a primary reviewer for the phase,
	 *                                              or, when multiple phase 1 primary reviewers are allowed,
	 *                                              the recipient is the current user.
	 * @throws CertificationEngineException
	 */
	private String delegateItems(IdentityCertification idc,
			                     String currentTaskUid,
			                     Integer certificationBasePhase,
			                     Long recipientId,
			                     List<Long> userEntityIds,
			                     List<Long> roleEntityIds,
			                     List<Long> appInstanceEntityIds,
			                     List<Long> entitlementDefinitionEntityIds,
			                     String comments)
			                    throws InvalidArgumentException,
			                           CertificationIllegalStateException,
			                           SelfCertificationException,
			                           PrimaryReviewerDelegationException,
			                           CertificationEngineException
	{
		// Every public delegation path ends here; it enforces the configuration and reviewer
		// rules, delegates through the manager for the certification type, records history, moves
		// the certification to its delegated state and, for dashboard calls, signs off primary
		// reviewer tasks that no longer hold any items.
		final String METHODNAME = "delegateItems-private";

		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = {String.valueOf(idc.getId()),
					              currentTaskUid,
					              String.valueOf(recipientId)
					  };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		// Fetch configuration.
        IDCConfiguration config =
        	this.idcManager.getCertificationConfiguration(idc.getId());
        // The configuration is loaded fresh and attached to the certification, because the manager
        // delegate calls receive the certification and the rules below read the delegation flags
        // from it.
        idc.setConfiguration(config);

		// Delegation must be enabled in the configuration; otherwise IAM-8010040 is thrown with
		// the certification name and id before the recipient is looked up.
		if (!config.isAllowDelegation()) {
			throw new InvalidArgumentException("IAM-8010040",
					                           new String[] {idc.getName(),
					                                         String.valueOf(idc.getId())});
		}

		// Look up the recipient user.
        User delegateUser = this.userService.getUser(recipientId);
        // An unknown recipient id yields a null user and IAM-8010041 with the id as message data.
        if (null == delegateUser) {
	    	throw new InvalidArgumentException("IAM-8010041",
						                           							   new String[] {String.valueOf(recipientId)});
        }

        // Obtain the user Id of the currently logged in user.
        String userLogin = this.idcManager.whoami();
        // The acting user is the logged-in login from whoami resolved to a user id; it is passed
        // to the managers and recorded as the delegating user in the history event.
        User user = this.userService.getUserByUsername(userLogin);
        Long currentUserId = user.getId();

        // Check if the recipient is a primary reviewer for the current phase in this certification, if its
        // configuration doesn't allow this to be possible.
    	boolean isPrimaryReviewer = this.idcManager.isPrimaryReviewerForPhase(recipientId,
    	                                                                      idc.getId(),
    	                                                                      certificationBasePhase);

    	// isPrimaryReviewer is computed in every case but consulted only when multiple phase 1
    	// primary reviewers are not allowed. With them allowed, the only refusal is delegating to
    	// oneself; otherwise any primary reviewer for the base phase is refused, including the
    	// acting user when that user is one.
    	if (config.isAllowMultipleP1PrimaryReviewers()) {
    		// Test to see if the delegate user is the current user.
    		if (currentUserId.equals(recipientId)) {
    			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
    		}
    	}
    	else if (isPrimaryReviewer) {
			throw new PrimaryReviewerDelegationException(delegateUser.getDisplayName());
        }

        // Ids and task actions that end up in the delegate history event; the task action list
        // stays null except on the phase 2 user path.
        List<Long> delegatedEntityIds = null;
        List<CertificationTaskAction> listOfDelegatedTaskActions = null;

        // Collects uids of open primary reviewer tasks that hold the delegated entities; it is
        // filled only for dashboard delegation and later used to find tasks left with nothing to
        // decide.
        Set<String> prTasksForDelegatedEntities = new HashSet<String>();
        // A null current task means the call came from the dashboard rather than from inside a
        // task.
        boolean isDelegationFromDashboard = (currentTaskUid == null) ? true : false;

        // Delegate items based on the certification type.
        idc.setConfiguration(config);
        String delegatedTaskUid;
        switch (idc.getType())
        {
            case 3: // user certification
            	// Phase 1 of a user certification delegates whole users. The ids are first
            	// narrowed to active line items for the current task; when none remain the method
            	// returns null before writing history, changing state or saving.
            	if (STATE_PHASE_1.equals(certificationBasePhase)) {
            		userEntityIds = this.userCertificationManager.activeLineItemFilterPhaseOne(userEntityIds, currentTaskUid);
            		if (userEntityIds.isEmpty()) {
            			return null;
            		}
            		delegatedTaskUid = this.userCertificationManager.delegateItemsPhaseOne(idc,
                                                                                       currentTaskUid,
                                                                                       currentUserId,
                                                                                       recipientId,
                                                                                       userEntityIds,
                                                                                       comments);
            		delegatedEntityIds = userEntityIds;
            		// The trailing 1 asks getTaskUidsByEntities for tasks with status 1, the value
            		// completeCertification uses when it lists open tasks.
            		if (isDelegationFromDashboard)
            			prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(userEntityIds, EntityType.USER, certificationBasePhase, 1));
                }
            	else {
            		// Every base phase other than phase 1 takes this branch and delegates page 1
            		// items; no active-item filter or empty check runs first, so empty lists still
            		// reach delegateItemsPhaseTwo.
            		delegatedTaskUid = this.userCertificationManager.delegateItemsPhaseTwo(idc,
                            currentTaskUid,
                            currentUserId,
                            recipientId,
                            roleEntityIds,
                            appInstanceEntityIds,
                            entitlementDefinitionEntityIds,
                            comments);
            		// The ids passed in are rotated page 1 item ids; they are mapped back to the
            		// user certification's own role, account and account attribute value entity
            		// ids so the primary reviewer tasks holding those entities can be found.
            		if (isDelegationFromDashboard)
            		{
	                    //Get Actual (not rotated) RoleCert, AICert, AttrCert EntityIds.
	                    Set<Long> realRoleEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(roleEntityIds), EntityType.USER_ROLE, false);
	                    Set<Long> realAccountEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(appInstanceEntityIds), EntityType.ACCOUNT, false);
	                    Set<Long> realAccountAttributeEntityIds = this.userCertificationManager.getUserCertEntityIdsByRotatedItemIds(idc.getId(), currentTaskUid, new HashSet<Long>(entitlementDefinitionEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realRoleEntityIds), EntityType.USER_ROLE, certificationBasePhase, 1));
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realAccountEntityIds), EntityType.ACCOUNT, certificationBasePhase, 1));
                		prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(new ArrayList<Long>(realAccountAttributeEntityIds), EntityType.ACCOUNT_ATTRIBUTE_VALUE, certificationBasePhase, 1));
            		}
            		// Only this branch loads the task actions of the new delegated task for the
            		// history record; the other branches leave the list null.
            		listOfDelegatedTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(delegatedTaskUid);
            	}

                break;

            case 12: // role certification
            	// Role, application instance and entitlement certifications share one pattern:
            	// narrow to active items for the task, return null when none remain, delegate
            	// through the type's manager, and keep the ids for the history event and the
            	// dashboard task lookup.
            	roleEntityIds = this.roleCertificationManager.activeLineItemFilterPhaseOne(roleEntityIds, currentTaskUid);
            	if (roleEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.roleCertificationManager.delegateItems(idc,
                                                                               currentTaskUid,
                                                                               currentUserId,
                                                                               recipientId,
                                                                               roleEntityIds,
                                                                               comments);
                delegatedEntityIds = roleEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(roleEntityIds, EntityType.ROLE, certificationBasePhase, 1));
                }
                break;

            case 16: // application instance certification
            	appInstanceEntityIds = this.applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(appInstanceEntityIds, currentTaskUid);
            	if (appInstanceEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.applicationInstanceCertificationManager.delegateItems(idc,
                                                                                              currentTaskUid,
                                                                                              currentUserId,
                                                                                              recipientId,
                                                                                              appInstanceEntityIds,
                                                                                              comments);
                delegatedEntityIds = appInstanceEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(appInstanceEntityIds, EntityType.APPLICATION_INSTANCE, certificationBasePhase, 1));
                }
                break;

            case 32: // entitlement certification
            	entitlementDefinitionEntityIds = this.entitlementCertificationManager.activeLineItemFilterPhaseOne(entitlementDefinitionEntityIds, currentTaskUid);
            	if (entitlementDefinitionEntityIds.isEmpty()) {
            		return null;
            	}
                delegatedTaskUid = this.entitlementCertificationManager.delegateItems(idc,
                                                                                      currentTaskUid,
                                                                                      currentUserId,
                                                                                      recipientId,
                                                                                      entitlementDefinitionEntityIds,
                                                                                      comments);
                delegatedEntityIds = entitlementDefinitionEntityIds;
                if (isDelegationFromDashboard) {
                	prTasksForDelegatedEntities.addAll(this.certificationTaskManager.getTaskUidsByEntities(entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION, certificationBasePhase, 1));
                }
                break;

            default:
            	// Any type other than the four handled above is refused with IAM-8010045 carrying
            	// the name, id and type, before history or state are touched.
            	throw new CertificationIllegalStateException("IAM-8010045",
            			                                     new String[] {idc.getName(),
            			                                                   String.valueOf(idc.getId()),
            			                                                   String.valueOf(idc.getType())
            			                                     });
        }

        // Log the delegation action into the action history.
        this.actionHistoryHelper.insertDelegateEvent(idc.getId(),
        		                                     new Date(),
        		                                     currentUserId,
        		                                     currentTaskUid,
        		                                     recipientId,
        		                                     delegatedTaskUid,
        		                                     comments,
        		                                     delegatedEntityIds,
        		                                     listOfDelegatedTaskActions);

        // Move the certification into its delegated state.
        if (idc.getCertificationState() != null){
        	// Reached only after the delegate event was written. Only the plain phase states move
        	// to their delegated forms, for example STATE_PHASE_1 to STATE_PHASE_1_D with a new
        	// update date; a certification already delegated, or in another state, keeps its
        	// state. The certification is then saved either way.
        	if (idc.getCertificationState().equals(STATE_PHASE_1)){
        		idc.setCertificationState(STATE_PHASE_1_D);
        		idc.setUpdateDate(new Date());
        	}
        	else if (idc.getCertificationState().equals(STATE_PHASE_2)){
        		idc.setCertificationState(STATE_PHASE_2_D);
        		idc.setUpdateDate(new Date());
        	}
        }

        // Save the certification.
        this.idcManager.updateCertification(idc);

        // Sign-off any primary reviewer task that is now completely delegated, if this method was
        // called from the dashboard.
        if (isDelegationFromDashboard) {
        	logger.fine("--> Delegation from dashboard for certification Id:" +
        			    idc.getId());

        	// Dashboard delegation can empty whole primary reviewer tasks;
        	// findCompletelyDelegatedPRTasks picks those from the collected uids, and each is
        	// signed off like a normal task completion.
        	if (prTasksForDelegatedEntities == null ||
        			prTasksForDelegatedEntities.isEmpty()) {
        		// No primary reviewer tasks found, do nothing.
        	}
        	else {
        		logger.fine("----> Found " + prTasksForDelegatedEntities.size() +
                			" primary reviewer tasks for delegated entities in certification Id:" +
                			idc.getId());

        		// Only tasks whose items were all delegated are returned here; a task that still
        		// holds undelegated items stays open for its reviewer.
        		Set<String> completelyDelegatedPRTaskUids =
        			this.certificationTaskManager.findCompletelyDelegatedPRTasks(prTasksForDelegatedEntities);
        		if (completelyDelegatedPRTaskUids == null ||
        			completelyDelegatedPRTaskUids.isEmpty()) {
            		// No completely delegated primary reviewer tasks found, do nothing.
        		}
        		else {
	            	logger.fine("----> Found " + completelyDelegatedPRTaskUids.size() +
	            			" primary reviewer tasks for certification Id:" +
	            			idc.getId());

	            	// Each fully delegated task goes through the private
	            	// completeCertificationTask, which writes a sign-off event, updates the task
	            	// service and, for legacy composites, may move the certification to its next
	            	// phase.
	            	for (String completelyDelegatedTaskUid : completelyDelegatedPRTaskUids) {
		           		logger.fine("-----> Signing-off completely delegated primary reviewer task with Uid:" +
    		                		completelyDelegatedTaskUid);

	           			// Complete the task.
	           			this.completeCertificationTask(idc,
		           			                           completelyDelegatedTaskUid);
	            	}
        		}
        	}
        }

        logger.exiting(CLASSNAME, METHODNAME, delegatedTaskUid);

        return delegatedTaskUid;
	}

	/**
	 * Finds the certification's base phase: the phase of the current task when a task is
	 * given, otherwise the phase of the certification itself. Either check also verifies
	 * that the phase is compatible with delegation.
	 * 
	 * @param currentTaskUid
	 * @param idc {@link IdentityCertification}
	 * 
	 * @return An Integer representing the appropriate certification phase.
	 */
	private Integer findCertificationBasePhase(String currentTaskUid, IdentityCertification idc) {
		// Example: with no task uid and the certification in STATE_PHASE_2_D the base phase is
		// STATE_PHASE_2; with a task uid whose task is in STATE_PHASE_1_D the call throws
		// IAM-8010042 instead. Both checks receive true, so the delegation message codes are used.
		Integer certificationBasePhase;

		// Test if the task, in which this method was called, is non-null.
		if (null != currentTaskUid) {
			// Obtain the task's phase.
			Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid, true);

			certificationBasePhase = taskPhase;
		}
		else {
			// Obtain the certification's phase.
			Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, true);

			certificationBasePhase = certificationPhase;
		}

		return certificationBasePhase;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void unDelegateItems(Long certificationId,
			                    String currentTaskUid,
			                    SearchCriteria criteria,
			                    String comments)
			                    throws InvalidArgumentException,
			                           CertificationIllegalStateException, CertificationEngineException
	{
		// Builds the entity id sets the same way the criteria variant of delegateItems does, then
		// calls the private unDelegateItems; only InvalidArgumentException and
		// CertificationIllegalStateException pass through without wrapping.
		final String METHODNAME = "unDelegateItems-with-criteria";

		if (logger.isLoggable(Level.FINER)) {
			String[] arguments = { String.valueOf(certificationId),
									currentTaskUid
								 };

			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

        // The base phase is computed before any ids are gathered, so a certification or task in a
        // verify or final review phase fails before the criteria are evaluated.
        try {
        	// Obtain the active certification.
        	IdentityCertification idc =
        		this.idcManager.getActiveCertification(certificationId);

    		// Compute the certification base phase, from the current task in which this
    		// certification is on.
    		Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            // Compute the filtered Id lists by the criteria.
            Set<Long> userEntityIds = new HashSet<Long>();
            Set<Long> roleEntityIds = new HashSet<Long>();
            Set<Long> appInstanceEntityIds = new HashSet<Long>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<Long>();

    		// Based on the type of certification selected, obtain the filtered entity Ids.
    		switch (idc.getType())
    		{
    			case 3: // user certification
    				// Phase 1 user undelegation works on whole users and phase 2 on page 1 items,
    				// the id shapes the private unDelegateItems expects for each base phase; other
    				// types fill only their own set.
    				if (STATE_PHASE_1.equals(certificationBasePhase)) {
        				// For a user-based certification in phase 1, obtain the List of filtered
        				// entity Ids from the user certification manager.
        				List<Long> userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId,
                                									  											     currentTaskUid,
                              									  											     criteria);
        				if (null != userEIds) {
        					userEntityIds = new HashSet<Long>(userEIds);
        				}
    				}
    				else if (STATE_PHASE_2.equals(certificationBasePhase)) {
    					// Convert the search criteria to phase 2 page1 entity Ids.
    					convertSearchCriteriaToPhase2Page1EntityIds(certificationId,
    								                                currentTaskUid,
    								                                criteria,
    								                                roleEntityIds,
    								                                appInstanceEntityIds,
    								                                entitlementDefinitionEntityIds);
    				}
    				break;

    			case 12: // role certification
    				// Obtain the List of filtered entity Ids from the role certification manager.
    				List<Long> roleEIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId,
            									  															    currentTaskUid,
            									  															    criteria);
    				if (null != roleEIds) {
    					roleEntityIds = new HashSet<Long>(roleEIds);
    				}

    				break;

                case 16: // application instance certification
                	// Get the list of application instance entity Ids filtered by the search
                	// criteria via the application instance certification manager.
                	List<Long> applicationEIds =
                		this.applicationInstanceCertificationManager.getFilteredApplicationInstanceEntityIdsByCertification(certificationId,
                				                                                                                            currentTaskUid,
                				                                                                                            criteria,
                				                                                                                            true);
                	if (null != applicationEIds) {
                		appInstanceEntityIds = new HashSet<Long>(applicationEIds);
                	}

                    break;

                case 32: // entitlement certification
                	// Obtain the List of filtered entitlement definition entity Ids from the entitlement
                	// certification manager.
                	List<Long> entitlementEIds = this.entitlementCertificationManager.getEntitlementEntityIdsByFilter(certificationId,
    					                                                  											  currentTaskUid,
    					                                                  											  criteria);
                	if (null != entitlementEIds) {
                		entitlementDefinitionEntityIds = new HashSet<Long>(entitlementEIds);
                	}
                	break;
    		}

            // Pass the certification instance and IDs to the private method with all the
            // arguments added.
    		unDelegateItems(idc,
                            currentTaskUid,
                            certificationBasePhase,
            		        new ArrayList<Long>(userEntityIds),
            		        new ArrayList<Long>(roleEntityIds),
            		        new ArrayList<Long>(appInstanceEntityIds),
                            new ArrayList<Long>(entitlementDefinitionEntityIds),
                            comments);
        }
        catch (InvalidArgumentException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        }
        catch (Exception e) {
        	CertificationEngineException exceptionToThrow =
        		CertificationUtil.logAndConstructServerException(CLASSNAME,
        				                                         METHODNAME,
        				                                         e);

            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);

            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME);
	}
    @Override
    public void unDelegateItems(Long certificationId, String currentTaskUid, List<Long> userEntityIds,
            List<Long> roleEntityIds, List<Long> appInstanceEntityIds, List<Long> entitlementDefinitionEntityIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException {

        // List variant: the caller's lists reach the private method as given; the base phase is
        // found first, so a task in a delegated or verify phase is refused before anything
        // changes.
        String METHODNAME = "unDelegateItems";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(certificationId), currentTaskUid };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        // Unlike delegation, there is no configuration flag or recipient to check; the private
        // method works only with the acting user and the selected ids.
        try {
            IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);
            Integer certificationBasePhase = findCertificationBasePhase(currentTaskUid, idc);

            unDelegateItems(idc, currentTaskUid, certificationBasePhase, userEntityIds, roleEntityIds,
                    appInstanceEntityIds, entitlementDefinitionEntityIds, comments);
        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }

        this.logger.exiting(CLASSNAME, METHODNAME);

    }

    private void unDelegateItems(IdentityCertification idc, String currentTaskUid, Integer certificationBasePhase,
            List<Long> userEntityIds, List<Long> roleEntityIds, List<Long> appInstanceEntityIds,
            List<Long> entitlementDefinitionEntityIds, String comments) throws InvalidArgumentException,
            CertificationIllegalStateException, CertificationEngineException {

        String METHODNAME = "unDelegateItems";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(idc.getId()), currentTaskUid };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        // The configuration is attached because the managers receive the certification and
        // signOffEmptyTasks needs the composite name.
        IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
        idc.setConfiguration(config);

        // The acting user's id is passed to the managers and stored in the undelegate history
        // event.
        String userLogin = this.idcManager.whoami();

        User currentUser = userService.getUserByUsername(userLogin);
        Long currentUserId = currentUser.getId();

        List<CertificationTaskAction> listOfUndelegatedTaskActions;

        switch (idc.getType()) {
        case 3:

            // Task actions for the history event are collected before the filter and the
            // undelegation call, so they describe the items as passed in; the role, application
            // instance and entitlement cases read theirs through getDelegatedTaskActions at the
            // same point.
            listOfUndelegatedTaskActions = this.actionHistoryHelper.getUserCertificationUndelegatedTaskActions(
                    idc.getId(), currentTaskUid, userEntityIds, roleEntityIds, appInstanceEntityIds,
                    entitlementDefinitionEntityIds);

            // In phase 1 the ids are narrowed to users currently delegated from this task; when
            // none remain the method returns without history, reviewer restore or empty-task
            // sign-off.
            if (STATE_PHASE_1.equals(certificationBasePhase)) {
                userEntityIds = this.userCertificationManager.undelegationFilterPhaseOne(userEntityIds, currentTaskUid);
                if (userEntityIds.isEmpty()) {
                    return;
                }
                this.userCertificationManager.unDelegateItemsPhaseOne(idc, currentTaskUid, currentUserId, userEntityIds,
                        comments);
            } else {
                // Phase 2 ids are rotated page 1 item ids; counterRotatePhaseTwoItems maps them to
                // per-type entity sets, and undelegationFilterPhaseTwo keeps only the delegated
                // ones, giving an empty map when nothing qualifies.
                Map<EntityType, Set<Long>> details = this.userCertificationManager.counterRotatePhaseTwoItems(
                        idc.getId(), currentTaskUid, roleEntityIds, appInstanceEntityIds, entitlementDefinitionEntityIds);
                Map<EntityType, List<Long>> delegatedDetails = this.userCertificationManager.undelegationFilterPhaseTwo(
                        details, currentTaskUid);
                if (delegatedDetails.isEmpty()) {
                    return;
                }
                this.userCertificationManager.unDelegateItemsPhaseTwo(idc, currentUserId, delegatedDetails, comments);
            }
            break;

        case 12:

            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(roleEntityIds,
                    EntityType.ROLE, idc.getId());
            roleEntityIds = this.roleCertificationManager.undelegationFilterPhaseOne(roleEntityIds, currentTaskUid);
            if (roleEntityIds.isEmpty()) {
                return;
            }
            this.roleCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId, roleEntityIds, comments);
            break;

        case 16:

            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(appInstanceEntityIds,
                    EntityType.APPLICATION_INSTANCE, idc.getId());
            appInstanceEntityIds = this.applicationInstanceCertificationManager.undelegationFilterPhaseOne(
                    appInstanceEntityIds, currentTaskUid);
            if (appInstanceEntityIds.isEmpty()) {
                return;
            }
            this.applicationInstanceCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId,
                    appInstanceEntityIds, comments);
            break;

        case 32:

            listOfUndelegatedTaskActions = this.certificationTaskManager.getDelegatedTaskActions(
                    entitlementDefinitionEntityIds, EntityType.ENTITLEMENT_DEFINITION, idc.getId());
            entitlementDefinitionEntityIds = this.entitlementCertificationManager.undelegationFilterPhaseOne(
                    entitlementDefinitionEntityIds, currentTaskUid);
            if (entitlementDefinitionEntityIds.isEmpty()) {
                return;
            }
            this.entitlementCertificationManager.unDelegateItems(idc, currentTaskUid, currentUserId,
                    entitlementDefinitionEntityIds, comments);
            break;

        default:
            throw new CertificationIllegalStateException("IAM-8010045", new String[] { idc.getName(),
                    String.valueOf(idc.getId()), String.valueOf(idc.getType()) });
        }

        // Earlier reviewer details are restored on the undelegated task actions only while the
        // certification is in STATE_PHASE_2_D.
        if (CertificationConstants.STATE_PHASE_2_D.equals(idc.getCertificationState())) {
           certificationTaskManager.restoreLastReviewerInfoForUndelegatedItems(listOfUndelegatedTaskActions,
                    certificationBasePhase);
        }

        /* Sign off tasks left empty by the un-delegation */
        List<String> emptyTasks = certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
        // Undelegation can leave delegate tasks without items; those are signed off before the
        // state is reconsidered.
        if (emptyTasks != null && !emptyTasks.isEmpty()) {
            logger.info(" found " + emptyTasks.size() + " empty tasks.");
            signOffEmptyTasks(config, emptyTasks);
            // Lists every task in the certification's current state. When each of them was empty,
            // no delegated work remains and the state reverts to the base phase. Example: in
            // STATE_PHASE_1_D with two such tasks, both empty, the state becomes STATE_PHASE_1;
            // with one of two empty it stays delegated.
            List<CertificationTaskInfo> delegatedTasks = certificationTaskManager.getTaskInfo(idc.getId(),
                    idc.getCertificationState());
            if (delegatedTasks != null && !delegatedTasks.isEmpty()) {
                logger.fine("found " + delegatedTasks.size() + " delegated tasks, certId : " + idc.getId());
                if (emptyTasks.size() == delegatedTasks.size()) {
                    logger.fine("all delegated tasks are empty, updating certification state to its base state , certId : "
                            + idc.getId());
                    idc.setCertificationState(certificationBasePhase);
                    idc.setUpdateDate(new Date());
                    this.idcManager.updateCertification(idc);
                }
            }
        }
        // Written whenever the method did not return early, even when no task was emptied.
        this.actionHistoryHelper.insertUnDelegateEvent(idc.getId(), new Date(), currentUserId, currentTaskUid,
                listOfUndelegatedTaskActions, comments);

        this.logger.exiting(CLASSNAME, METHODNAME);
    }

    /**
     * Each task is first signed off in the certification tables with the current time, and only
     * then is the task service told. When the task has no reviewer id, or its reviewer user cannot
     * be found, the task service update is skipped although the table sign-off has already
     * happened.
     */
    private void signOffEmptyTasks(IDCConfiguration config, List<String> emptyTasks) {
        for (String uid : emptyTasks) {
            String taskAssignee = null;
            Date signOffTimestamp = new Date();
            certificationTaskManager.signOffTask(uid, signOffTimestamp);
            CertificationTaskInfo emptyTaskInfo = certificationTaskManager.getTaskInfo(uid);
            if (emptyTaskInfo != null && emptyTaskInfo.getReviewerId() != null) {
                if (emptyTaskInfo.getReviewerType() != null
                        && emptyTaskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey())) {
                    taskAssignee = "oiminternal";
                } else {
                    User user = userService.getUser(emptyTaskInfo.getReviewerId());
                    if (user != null) {
                        taskAssignee = user.getUserName();
                    }
                }
                if (taskAssignee != null) {
                    String signOffState = "Sign Off";
                    // Legacy composites always receive Sign Off; other composites receive OK
                    // instead when the task is in phase 1 or phase 2 and still holds delegated
                    // items, as getSignOffState decides.
                    if (!IDCConfiguration.isLegacyComposite(config.getCompositeName())) {
                        signOffState = getSignOffState(emptyTaskInfo.getCertificationState(), uid);
                    }
                    certificationTaskService.updateCertificationSignOff(uid, taskAssignee, signOffState);
                }
            }
        }

    }
    @Override
    public IdentityCertification reassignItemsPhase1(Long certificationId, String taskId, Long recipientId,
            SearchCriteria criteria, String comments) throws InvalidArgumentException,
            CertificationIllegalStateException, CertificationEngineException {
        // Resolves ids only for user (3) and role (12) certifications; for other types all four
        // sets stay empty and go to the set overload, which narrows them to active items itself.
        String METHODNAME = "reassignItemsPhae1-with-criteria";

        IdentityCertification newCert = null;
        try {
            Set<Long> userEntityIds = new HashSet<>();
            Set<Long> roleEntityIds = new HashSet<>();
            Set<Long> appInstanceEntityIds = new HashSet<>();
            Set<Long> entitlementDefinitionEntityIds = new HashSet<>();

            IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);

            List<Long> userEIds;
            List<Long> roleEIds;

            // Application instance and entitlement ids are not derived from the criteria here;
            // only user and role ids are.
            switch (idc.getType()) {
            case 3:
                userEIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskId, criteria);
                if (userEIds != null) {
                    userEntityIds = new HashSet<>(userEIds);
                }
                break;

            case 12:
                roleEIds = roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskId, criteria);
                if (roleEIds != null) {
                    roleEntityIds = new HashSet<>(roleEIds);
                }
                break;
            default:
                break;
            }

            // The overload performs all checks, the reassignment and the history; its result is
            // the new certification or null.
            newCert = reassignItemsPhase1(certificationId, taskId, recipientId, userEntityIds, roleEntityIds,
                    appInstanceEntityIds, entitlementDefinitionEntityIds, comments);

        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }
        this.logger.exiting(CLASSNAME, METHODNAME, newCert);
        return newCert;
    }
    @Override
    public IdentityCertification reassignItemsPhase1(Long certificationId, String currentTaskUid, Long recipientId,
            Set<Long> userEntityIds, Set<Long> roleEntityIds, Set<Long> appInstEntityIds, Set<Long> entDefnEntityIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException, SelfCertificationException {
        // Phase 1 reassignment either moves items to a new task in the same certification, when
        // multiple phase 1 primary reviewers are allowed, or splits them into a new certification
        // owned by the new reviewer.
        String METHODNAME = "reassignItemsPhase1";
        if (logger.isLoggable(Level.FINER)) {
            String[] arguments = { String.valueOf(certificationId), currentTaskUid, String.valueOf(recipientId) };
            this.logger.entering(CLASSNAME, METHODNAME, arguments);
        }
        IdentityCertification newCert = null;
        try {

            IdentityCertification origCert = this.idcManager.getActiveCertification(certificationId);
            IDCConfiguration config = this.idcManager.getCertificationConfiguration(origCert.getId());
            // Reassignment must be enabled in the configuration (IAM-8010050) and the new reviewer
            // must exist (IAM-8010051); both checks run before any phase check.
            if (!config.isAllowReassignment()) {
                throw new InvalidArgumentException("IAM-8010050",
                        new String[] { origCert.getName(), String.valueOf(origCert.getId()) });
            }

            User newReviewer = this.userService.getUser(recipientId);
            if (null == newReviewer) {
                throw new InvalidArgumentException("IAM-8010051", new String[] { String.valueOf(recipientId) });
            }

            Integer certificationBasePhase;

            // Passing false selects the reassignment message codes. A certification in
            // STATE_PHASE_1_D with no task maps to STATE_PHASE_1 and is accepted; a task in a
            // delegated phase is refused.
            if (null != currentTaskUid) {
                Integer taskPhase = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(currentTaskUid,
                        false);
                certificationBasePhase = taskPhase;
            } else {
                Integer certificationPhase = checkCertificationPhaseCompatibleWithDelegationAndReassignment(origCert,
                        false);
                certificationBasePhase = certificationPhase;
            }

            // Only phase 1 items are reassigned here; phase 2 items go through
            // reassignItemsPhase2, and any other base phase raises IAM-8010054 with that phase.
            if (!STATE_PHASE_1.equals(certificationBasePhase)) {
                throw new CertificationIllegalStateException("IAM-8010054",
                        new String[] { String.valueOf(certificationBasePhase) });
            }

            // The acting user becomes the original reviewer recorded in the reassignment marks and
            // the history event.
            String userLogin = this.idcManager.whoami();
            User origReviewer = this.userService.getUserByUsername(userLogin);
            origCert.setConfiguration(config);
            // One timestamp is shared by the item marks and the history record so both carry the
            // same time.
            Date actionDate = new Date();
            String reassignmentTaskUid = null;

            Set<Long> reassignedEntityIds;
            switch (origCert.getType()) {

            case 3:
                // Only active line items of the current task are kept; when none remain null is
                // returned and nothing is written, not even progress.
                userEntityIds = new HashSet<Long>(this.userCertificationManager.activeLineItemFilterPhaseOne(
                        userEntityIds, currentTaskUid));
                if (userEntityIds.isEmpty()) {
                    return null;
                }
                // With several phase 1 primary reviewers allowed, users stay in the same
                // certification: a new phase 1 task is created for the new reviewer, the entities
                // move to it and their reviewer info is updated. No new certification is made, so
                // this path returns null.
                if (config.isAllowMultipleP1PrimaryReviewers()) {
                    reassignmentTaskUid = certificationTaskManager.createPhase1ReassignmentTask(origCert, newReviewer);
                    certificationTaskManager.reassignEntitiesForPhase1(origCert, newReviewer, reassignmentTaskUid,
                            userEntityIds);
                    this.userCertificationManager.updateReviewerInfoByEntities(origCert, newReviewer,
                            reassignmentTaskUid, userEntityIds);
                    reassignedEntityIds = userEntityIds;
                    /* Sign off tasks left empty by the reassignment */
                    List<String> emptyTasks = certificationTaskManager.getEmptyTaskUids(origCert.getId(),
                            origCert.getCertificationState());
                    // Moving entities can leave the old task empty; such tasks are signed off the
                    // same way undelegation does it.
                    if (emptyTasks != null && !emptyTasks.isEmpty()) {
                        signOffEmptyTasks(config, emptyTasks);
                    }
                } else {
                    // Otherwise the selected users are split into a new certification owned by the
                    // new reviewer, and the items in the original are marked reassigned.
                    newCert = this.userCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                            userEntityIds, comments);
                    // Dashboard calls have no task, so the certification's phase 1 primary
                    // reviewer task is used for the reassignment marks and the history record.
                    if (currentTaskUid == null) {
                        currentTaskUid = certificationTaskManager
                                .getPhase1PrimaryReviewerTaskUid(certificationId);
                    }
                    this.userCertificationManager.markItemsReassigned(currentTaskUid, userEntityIds,
                            EntityType.USER, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                    reassignedEntityIds = userEntityIds;
                }
                break;

            case 12:
                // Role, application instance and entitlement certifications always take the
                // new-certification path, each with its own helper, manager and entity type.
                roleEntityIds = new HashSet<Long>(this.roleCertificationManager.activeLineItemFilterPhaseOne(
                        roleEntityIds, currentTaskUid));
                if (roleEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.roleCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        roleEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.roleCertificationManager.markItemsReassigned(currentTaskUid, roleEntityIds, EntityType.ROLE,
                        origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                reassignedEntityIds = roleEntityIds;
                break;

            case 16:
                appInstEntityIds = new HashSet<Long>(this.applicationInstanceCertificationManager.activeLineItemFilterPhaseOne(
                        appInstEntityIds, currentTaskUid));
                if (appInstEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.applicationCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        appInstEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.applicationInstanceCertificationManager.markItemsReassigned(currentTaskUid, appInstEntityIds,
                        EntityType.APPLICATION_INSTANCE, origReviewer.getId(), newReviewer.getId(), comments, actionDate);
                reassignedEntityIds = appInstEntityIds;
                break;

            case 32:
                entDefnEntityIds = new HashSet<Long>(this.entitlementCertificationManager.activeLineItemFilterPhaseOne(
                        entDefnEntityIds, currentTaskUid));
                if (entDefnEntityIds.isEmpty()) {
                    return null;
                }
                newCert = this.dataOwnerCertificationHelper.createCertFromItems(origCert, origReviewer, newReviewer,
                        entDefnEntityIds, comments);
                if (currentTaskUid == null) {
                    currentTaskUid = certificationTaskManager.getPhase1PrimaryReviewerTaskUid(certificationId);
                }
                this.entitlementCertificationManager.markItemsReassigned(currentTaskUid, entDefnEntityIds,
                        EntityType.ENTITLEMENT_DEFINITION, origReviewer.getId(), newReviewer.getId(), comments,
                        actionDate);
                reassignedEntityIds = entDefnEntityIds;
                break;

            default:
                throw new CertificationIllegalStateException("IAM-8010045",
                        new String[] { origCert.getName(), String.valueOf(origCert.getId()),
                                String.valueOf(origCert.getType()) });
            }

            // The history target differs by path: the reassignment task with no new certification
            // id, or the first task of the new certification in its current state together with
            // that certification's id.
            if (config.isAllowMultipleP1PrimaryReviewers()) {
                this.actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(),
                        currentTaskUid, newReviewer.getId(), reassignmentTaskUid, comments, null,
                        new ArrayList<>(reassignedEntityIds));
            } else {
                List<CertificationTaskInfo> listOfNewCertTaskInfo = certificationTaskManager.getTaskInfo(
                        newCert.getId(), newCert.getCertificationState());
                // Requires the new certification to have at least one task in its current state;
                // with an empty list get(0) throws and the failure is wrapped as a server
                // exception below.
                String newReviewerTaskUid = listOfNewCertTaskInfo.get(0).getUid();

                this.actionHistoryHelper.insertReassignEvent(certificationId, actionDate, origReviewer.getId(),
                        currentTaskUid, newReviewer.getId(), newReviewerTaskUid, comments, newCert.getId(),
                        new ArrayList<>(reassignedEntityIds));
            }

            // Marks the original certification in progress when it was new and refreshes its
            // statistics.
            this.updateCertProgress(certificationId, true, true);

        } catch (InvalidArgumentException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (SelfCertificationException e) {
            this.logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            this.logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }
        this.logger.exiting(CLASSNAME, METHODNAME, newCert != null ? newCert.getName() : "Phase 1 reassign complete.");
        return newCert;
    }
	/**********************************************************************************************************
	 * CertificationServiceImpl METHODS                                                                        *
	 **********************************************************************************************************/
	
		
	
	@Override
    public String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID,
            Set<Long> userGroupCertEntityIds, Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException, CertificationEngineException {
        // Phase 2 reassignment exists only for user certifications and always stays within the
        // same certification, moving the selected items to a newly created reassignee task.
        final String METHODNAME = "reassignItemsPhase2";

        if (logger.isLoggable(Level.FINER)){
            String[] arguments = {String.valueOf(certificationId), processId, String.valueOf(assigneeID)};
            logger.entering(CLASSNAME, METHODNAME, arguments);
        }

        String phase2ReassigneeTaskUid = null;
        try {
            //verify certification itself
            final IdentityCertification idc = this.idcManager.getActiveCertification(certificationId);
            final IDCConfiguration config = this.idcManager.getCertificationConfiguration(idc.getId());
            idc.setConfiguration(config);

            //verify certification allows reassignment
            if (!config.isAllowReassignment()) {
                throw new InvalidArgumentException("IAM-8010050",
                        new String[] { idc.getName(), String.valueOf(idc.getId()) });
            }

            // Checks mirror reassignItemsPhase1: reassignment enabled, assignee present, and the
            // base phase taken from the task when one is given, otherwise from the certification.
            final User assigneeUser = this.userService.getUser(assigneeID);

            if (null == assigneeUser) {
                throw new InvalidArgumentException("IAM-8010051", new String[] { String.valueOf(assigneeID) });
            }

            final Integer phaseState;
            //verify consistent state of the certification process level or certification itself
            if (null != processId) {
                phaseState = checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(processId, false);
            } else {
                phaseState = checkCertificationPhaseCompatibleWithDelegationAndReassignment(idc, false);
            }

            // Here the base phase must be STATE_PHASE_2; anything else raises IAM-8010054 with the
            // phase found.
            if (!STATE_PHASE_2.equals(phaseState)) {
                throw new CertificationIllegalStateException("IAM-8010054",
                        new String[] { String.valueOf(phaseState) });
            }

            Map<EntityType, Set<Long>> counterRotatingEntities;
            // Only user certifications have this phase 2 item model; any other type raises
            // IAM-8010045.
            switch (idc.getType()) {
                //user certification
                case 3:
                    // The page 1 ids are rotated item ids; they are mapped to per-type entity sets
                    // and then narrowed to active line items.
                    counterRotatingEntities = userCertificationManager.counterRotatePhaseTwoItems(certificationId, processId,
                            roleIds, appInstanceIds, entitlementDefinitionIds);

                    final Map<EntityType, Set<Long>> activeEntitiesDetails =
                            userCertificationManager.activeLineItemDetailFilterPhaseTwo(counterRotatingEntities, processId);

                    // An empty result returns null with nothing written: no task is created and no
                    // progress is updated.
                    if (activeEntitiesDetails.isEmpty()) {
                        return null;
                    }

                    //create phase2 reassignee task
                    phase2ReassigneeTaskUid = this.certificationTaskManager.createPhase2ReassignmentTask(idc, assigneeUser);
                    
                    //reassign counterrotated entities between two task uid
                    this.certificationTaskManager.reassignEntitiesForPhase2(idc, assigneeUser, phase2ReassigneeTaskUid
                            , activeEntitiesDetails);
                    
                    //update target reviewer info
                    this.userCertificationManager.updateReviewerInfoByEntities(idc, assigneeUser, phase2ReassigneeTaskUid, activeEntitiesDetails);

                    //sign off tasks that no longer hold any entities
                    final List<String> emptyTaskUids = this.certificationTaskManager.getEmptyTaskUids(idc.getId(), idc.getCertificationState());
                    // Entities are moved and reviewer info updated before getEmptyTaskUids runs,
                    // so tasks emptied by the move are among those signed off; history is written
                    // last.
                    if(emptyTaskUids != null && !emptyTaskUids.isEmpty()) {
                        signOffEmptyTasks(config, emptyTaskUids);
                    }
                    
                    //action history record insertion
                    this.actionHistoryHelper.insertUserCertificationPhase2ReassignEvent(certificationId, new Date(), processId,
                            assigneeID, phase2ReassigneeTaskUid, activeEntitiesDetails, comments);
                    
                    //update certification stats without setting in-progress
                    updateCertProgress(certificationId, false, true);
                    break;

                default:
                    throw new CertificationIllegalStateException("IAM-8010045",
                            new String[] {idc.getName(), String.valueOf(idc.getId()), String.valueOf(idc.getType())});
            }
        } catch (InvalidArgumentException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (CertificationIllegalStateException e) {
            logger.throwing(CLASSNAME, METHODNAME, e);
            throw e;
        } catch (Exception e) {
            final CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
                    METHODNAME, e);
            logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
            throw exceptionToThrow;
        }

        logger.exiting(CLASSNAME, METHODNAME, phase2ReassigneeTaskUid);
        // Returns the new reassignee task uid, or null when no active items were selected.
        return phase2ReassigneeTaskUid;
    }
	
	/**
     * {@inheritDoc}
     */
	@Override
    public String reassignItemsPhase2(Long certificationId, String processId, Long assigneeID, SearchCriteria searchCriteria,
            String comments) throws InvalidArgumentException, CertificationIllegalStateException,
            CertificationEngineException {
        // The criteria variant fills three id sets from the unpaged page 1 list and passes null
        // for the user group ids, which the set variant does not read.
        final Set<Long> roleIds = new HashSet<>();
        final Set<Long> appInstanceIds = new HashSet<>();
        final Set<Long> entitlementDefinitionIds = new HashSet<>();
        
        // The sets are filled in place by convertSearchCriteriaToPhase2Page1EntityIds, using each
        // item's entity id.
        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, processId, searchCriteria, roleIds, appInstanceIds, entitlementDefinitionIds);
        
        return reassignItemsPhase2(certificationId, processId, assigneeID, null, roleIds, appInstanceIds, entitlementDefinitionIds,
                comments);
    }

    /**
     * {@inheritDoc}
     */
	@Override
	public Integer getPhase(Long idcId, String processId) {
		// Starts at 0 and keeps it when the task or certification is not found. A task uid, when
		// given, wins: its task state is returned and the certification is not consulted. Example:
		// a task in STATE_PHASE_2_V returns STATE_PHASE_2_V even if the certification is in a
		// different state.
		Integer retState = new Integer( 0 );
		if(processId != null){			
			final CertificationTaskInfo tInfo = certificationTaskManager.getTaskInfo(processId); 
			if(tInfo != null) {
			    retState = tInfo.getCertificationState();
			}
		} else {
		    final IdentityCertification certification = this.idcManager.getCertification(idcId); 
		    if(certification != null) {
		        retState = certification.getCertificationState();
		    }
		}	
		
		return retState;
	}
	
	/**
     * {@inheritDoc}
     */
	@Override
	public List<CertificationHistory> getCertificationHistory(Long certificationID, String processId, EntityType entityType, Long userID, Long accountID) throws CertificationServiceException{
	    // The task id is accepted by the signature but not passed on; history is looked up by
	    // certification, entity type, user and account.
	    return this.idcManager.getCertificationHistory(certificationID, entityType, userID, accountID );
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public AppInstCertificationStats getAppInstCertificationStats(Long certificationID, String processId) throws CertificationServiceException {	    	   	
	    return this.idcManager.getAppInstCertificationStats(certificationID, processId);
	}	
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCApplicationInstance> getIDCApplicationInstancesByBatch(Long certificationID, String processId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return this.applicationInstanceCertificationManager.getBatchIDCApplicationInstancesByCertification(certificationID, processId, context, filter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public long getIndexForIDCApplicationInstance(Long certificationID, String processId, long entityId, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return this.applicationInstanceCertificationManager.getIndexForIDCApplicationInstance(certificationID, processId, entityId, context, filter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCAccountAttributeWrapper> loadBatchApplicationInstanceAccounts(Long certificationID, String processId, Long applicationInstanceID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		
		return applicationInstanceCertificationManager.loadBatchApplicationInstanceAccounts(certificationID, processId, applicationInstanceID, context, filter);
	}
	
	@Override
	public Long getFilteredAccountAttributeValueCountByCertification(
			Long certificationID, String processId, Long applicationInstanceID, SearchCriteria filter)	throws CertificationServiceException {
		
		return applicationInstanceCertificationManager.getFilteredAccountAttributeValueCountByCertification(certificationID, processId, applicationInstanceID, filter);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateApplicationInstanceCertificationComments(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException {
		
	    // Comments alone move a new certification to in progress but do not refresh statistics,
	    // because updateCertProgress runs here with updateStats false.
	    applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationID, processId, applicationInstanceIds, comments);
	    //update process and certification level stats
	    updateCertProgress(certificationID, true, false);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateApplicationInstanceCertificationComments(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException
	{
		// The criteria become a filter map through convertSearchCriteria before the manager
		// resolves ids; the result is copied into a HashSet, which drops duplicates.
		Set<Long> filteredAPKeySet = new HashSet<Long>(
					applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
							certificationID,
							processId,
							CertificationUtil.convertSearchCriteria( filter )
					)
			);

		// The manager is called only when the filter matched something, but progress is updated
		// either way.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			applicationInstanceCertificationManager.updateApplicationInstanceCertificationComments(certificationID, processId, filteredAPKeySet, comments);
		}
		
	    //update process and certification level stats
		updateCertProgress(certificationID, true, false);
	}	


	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, Set<Long> applicationInstanceIds, String comments) throws CertificationServiceException  {

	    // Hands the ids to the manager, then marks progress and refreshes statistics; this method
	    // itself writes no action history.
	    applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationID, processId, applicationInstanceIds, comments);
	    
        updateCertProgress(certificationID, true, true);
	}	

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyRemainingApplicationInstanceContent(Long certificationID, String processId, SearchCriteria filter, String comments) throws CertificationServiceException {

		Set<Long> filteredAPKeySet = new HashSet<Long>(
					applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
							certificationID,
							processId,
							CertificationUtil.convertSearchCriteria( filter )
					)
			);

		// Unlike the comment variant above, progress is updated only when the filter matched at
		// least one application instance.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			applicationInstanceCertificationManager.certifyRemainingApplicationInstanceContent(certificationID, processId, filteredAPKeySet, comments);

            updateCertProgress(certificationID, true, true);
		}
	}		
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyApplicationInstances(Long certificationID, String processId, Integer status, SearchCriteria filter, String comments) throws CertificationServiceException {
		
		Set<Long> filteredAPKeySet = new HashSet<Long>(
				applicationInstanceCertificationManager.getApplicationInstanceEntityIdsByFilter(
						certificationID,
						processId,
						CertificationUtil.convertSearchCriteria( filter )
				)
			);
		
		// An empty match does nothing at all; a non-empty one runs the set variant, which writes
		// the decision, the history and the progress.
		if( filteredAPKeySet != null && filteredAPKeySet.size() > 0 ) {
			
			certifyApplicationInstances(certificationID, processId, status, filteredAPKeySet, comments);
		}
	}
		
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void certifyApplicationInstances( Long certificationID, String processId, Integer status, Set<Long> applicationInstanceIds, String comments ) throws CertificationServiceException {
		
		// The manager takes the ids before the status while this method's signature has the status
		// first, so the argument order must be kept when editing the call. History records the
		// same ids as APPLICATION_INSTANCE line item decisions.
		applicationInstanceCertificationManager.certifyApplicationInstances(certificationID, processId, applicationInstanceIds, status, comments);
		
		actionHistoryHelper.insertLineItemDecisionEvent(certificationID, new Date(), status, processId, new ArrayList<Long>( applicationInstanceIds ), EntityType.APPLICATION_INSTANCE, comments);
		
		updateCertProgress(certificationID, true, true);
	}

	@Override
	public void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, Integer code,
			Date endDate, String comment) throws CertificationServiceException {
		
		// One history event with the decision, the acting user and the comment is built first;
		// both manager calls then append their scope entries to the shared lists, and everything
		// is stored in one insert. Entitlement assignments are certified before accounts.
		final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
	     
	    actionHistoryHelper.addEventData(
	    		actionHistoryHelper.getAction(code), certificationId, userService.getUserByUsername( idcManager.whoami() ).getId(),
				processId, null, null, comment, new Date(), null, actionHistoryList );
		
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, processId, appInstEntityId, entAsgnEntityIds, code, endDate, comment, actionHistoryList, actionHistoryScopeList);		    
		applicationInstanceCertificationManager.certifyAccounts(certificationId, processId, appInstEntityId, accountEntityIds, code, endDate, comment, actionHistoryList, actionHistoryScopeList);
			    
		//update action history and action history scope
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
			    
		this.updateCertProgress(certificationId, true, true);		    
	}
	
	@Override
    public void certifyApplicationInstanceEntitlements(Long certificationId, String processId, Long appInstEntityId, SearchCriteria searchCriteria,
            Integer code, Date endDate, String comment) throws CertificationServiceException {
		// The criteria variant follows the same order, but the managers resolve the criteria
		// themselves, so no id sets are built here.
		final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
	     
	    actionHistoryHelper.addEventData(
	    		actionHistoryHelper.getAction(code), certificationId, userService.getUserByUsername( idcManager.whoami() ).getId(),
				processId, null, null, comment, new Date(), null, actionHistoryList );
		
		applicationInstanceCertificationManager.certifyEntitlementAssignment(certificationId, processId, appInstEntityId, searchCriteria, code, endDate, comment, actionHistoryList, actionHistoryScopeList);		    
		applicationInstanceCertificationManager.certifyAccounts(certificationId, processId, appInstEntityId, searchCriteria, code, endDate, comment, actionHistoryList, actionHistoryScopeList);
			    
		//update action history and action history scope
		actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
			    
		this.updateCertProgress(certificationId, true, true);
	}

    @Override
    public void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId,
            Set<Long> accountEntityIds, Set<Long> entAsgnEntityIds, String comment) throws CertificationServiceException {
        // Assignment comments are written before account comments; this variant does not pass the
        // application instance id to either manager call, unlike the criteria variant below.
        applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, processId, entAsgnEntityIds, comment);
        applicationInstanceCertificationManager.updateAccountComments(certificationId, processId, accountEntityIds, comment);
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public void updateApplicationInstanceEntitlementComments(Long certificationId, String processId, Long applicationInstEntityId,
            SearchCriteria searchCriteria, String comment) throws CertificationServiceException {
        applicationInstanceCertificationManager.updateEntitlementAssignmentComments(certificationId, processId, applicationInstEntityId, searchCriteria, comment);
        applicationInstanceCertificationManager.updateAccountComments(certificationId, processId, applicationInstEntityId, searchCriteria, comment);
        updateCertProgress(certificationId, true, false);
    }

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Long getFilteredApplicationInstanceCountByCertification(Long certificationID, String processId, SearchCriteria filter) throws CertificationServiceException { 

		return this.applicationInstanceCertificationManager.getFilteredApplicationInstanceCountByCertification(certificationID, processId, filter, true);
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public RoleCertificationStats getRoleCertificationStats(Long certificationID, String processId) throws CertificationServiceException {
		
	    return this.idcManager.getRoleCertificationStats(certificationID, processId);
	}

	/**
	 * @deprecated not implemented; always throws UnsupportedOperationException
	 */
	@Deprecated
	public Long getRolePolicyEntitlementCount( Long certificationID, Map<String, Object> params ) throws CertificationServiceException
	{
		throw new UnsupportedOperationException("method not implemented");
	}
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCRoleUser> getRoleMembersByBatch(Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter) throws CertificationServiceException {
		return this.roleCertificationManager.getRoleMembersByBatch(certificationID, processId, roleEntityID, context, filter);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public List<IDCPolicyAttributeWrapper> getRolePolicyEntitlementsByBatch( Long certificationID, String processId, Long roleEntityID, PaginationContext context, SearchCriteria filter ) throws CertificationServiceException {
		// Returns the manager's list unchanged; the status and comment filter methods below reuse
		// it with a null pagination context to collect ids.
		final List<IDCPolicyAttributeWrapper> idcPolicyAttributeWrappers = this.roleCertificationManager.getRolePolicyEntitlementsByBatch(certificationID, processId, roleEntityID, context, filter);
		
		return idcPolicyAttributeWrappers;
	}

    @Override
    public Long getRoleMemberCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria)
            throws CertificationServiceException {
        return this.roleCertificationManager.getRoleMemberCount(certificationId, processId, roleEntityId, searchCriteria);
    }

    @Override
    public Long getRolePolicyEntitlementCount(Long certificationId, String processId, Long roleEntityId, SearchCriteria searchCriteria)
            throws CertificationServiceException {
        return this.roleCertificationManager.getRolePolicyEntitlementCount(certificationId, processId, roleEntityId, searchCriteria);
    }
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRoleMemberStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException {

		// Member ids matching the filter are copied into a set, dropping duplicates, and handled
		// by updateSelectedRoleMemberStatus, which writes the decision, the history and the
		// progress.
		List<Long> userIds = this.roleCertificationManager.getRoleMemberIdsByFilter(certificationID, processId, roleEntityID, filter);

		updateSelectedRoleMemberStatus(certificationID, processId, roleEntityID, new HashSet<Long>(userIds), status, decisionDate, comments);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRoleMemberCommentsWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, String comments) throws CertificationServiceException {

	    List<Long> userIds = this.roleCertificationManager.getRoleMemberIdsByFilter(certificationID, processId, roleEntityID, filter);
	    
	    updateSelectedRoleMemberComments(certificationID, processId, roleEntityID, new HashSet<Long>(userIds), comments);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateSelectedRoleMemberStatus(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, Integer status, Date decisionDate, String comments) throws CertificationServiceException {
		
		// The manager takes a list, so the set is copied; history records the members as user ids
		// with null policy and attribute value lists.
		this.roleCertificationManager.updateSelectedRoleMemberStatus( certificationID, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), status, decisionDate, comments );
		
		//insert action history
		actionHistoryHelper.insertRoleCertificationCertifyEvent(certificationID, new Date(), status, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), null, null, comments);
		
		updateCertProgress(certificationID, true, true);	
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateSelectedRoleMemberComments(Long certificationID, String processId, Long roleEntityID, Set<Long> userEntityIDs, String comments) throws CertificationServiceException {
		
	    this.roleCertificationManager.updateSelectedRoleMemberComments( certificationID, processId, roleEntityID, new ArrayList<Long>( userEntityIDs ), comments );
	    
	    // Comments mark progress without refreshing statistics.
	    updateCertProgress(certificationID, true, false);    
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void updateRolePolicyStatusWithFilter(Long certificationID, String processId, Long roleEntityID, SearchCriteria filter, Integer status, Date decisionDate, String comments) throws CertificationServiceException {
		
		// All policy entitlement rows matching the filter are loaded with a null pagination
		// context. A row without an attribute name is a policy and one with a name is an attribute
		// value. Example: rows (10, no name) and (11, Dept) give policies {10} and values {11}.
		List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch( certificationID, processId, roleEntityID, null, filter );
		List<Long> policyEntityIDs = new ArrayList<Long>();
		List<Long> attributeValueEntityIDs = new ArrayList<Long>();
		List<Long> valueContainerEntityIDs = new ArrayList<Long>();
		
		if (null != wrappers && !wrappers.isEmpty()) {
			for(IDCPolicyAttributeWrapper w : wrappers) { 
				if (null == w.getAttributeName()) {
					policyEntityIDs.add( w.getEntityId() );
				} else {
					attributeValueEntityIDs.add( w.getEntityId() );
				}
			}
		}
		
		updateSelectedRolePolicyStatus(certificationID, processId, roleEntityID, new HashSet<Long>(policyEntityIDs), new HashSet<Long>(attributeValueEntityIDs), status, decisionDate, comments);	
	}

    @Override
    public void updateRolePolicyCommentsWithFilter(Long certificationId, String taskUid, Long roleEntityId, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        // Same split as updateRolePolicyStatusWithFilter; the raw lists become sets before the
        // call.
        List<IDCPolicyAttributeWrapper> wrappers = getRolePolicyEntitlementsByBatch(certificationId, taskUid, roleEntityId, null, searchCriteria);
        List<Long> policyEntityIds = new ArrayList();
        List<Long> valueEntityIds = new ArrayList();
        if (wrappers != null && !wrappers.isEmpty()) {
            Iterator iterator = wrappers.iterator();

            while(iterator.hasNext()) {
                IDCPolicyAttributeWrapper w = (IDCPolicyAttributeWrapper)iterator.next();
                if (w.getAttributeName() == null) {
                    policyEntityIds.add(w.getEntityId());
                } else {
                    valueEntityIds.add(w.getEntityId());
                }
            }
        }

        this.updateSelectedRolePolicyComments(certificationId, taskUid, roleEntityId, new HashSet(policyEntityIds), new HashSet(valueEntityIds), comments);
    }

    @Override
    public void updateSelectedRolePolicyStatus(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, Integer status, Date endDate, String comments) throws CertificationServiceException {
        // Decision first, then history with policy and attribute value ids and no member ids, then
        // progress and statistics.
        this.roleCertificationManager.updateSelectedRolePolicyStatus(certificationId, taskUid, roleEntityId, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), status, endDate, comments);
        this.actionHistoryHelper.insertRoleCertificationCertifyEvent(certificationId, new Date(), status, taskUid, roleEntityId, null, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), comments);
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void updateSelectedRolePolicyComments(Long certificationId, String taskUid, Long roleEntityId, Set<Long> policyEntityIds, Set<Long> attributeValueEntityIds, String comments) throws CertificationServiceException {
        this.roleCertificationManager.updateSelectedRolePolicyComments(certificationId, taskUid, roleEntityId, new ArrayList(policyEntityIds), new ArrayList(attributeValueEntityIds), comments);
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public List<IDCRole> getIDCRolesByBatch(Long certificationId, String taskUid, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        return this.roleCertificationManager.getIDCRolesByBatch(certificationId, taskUid, context, criteria, true);
    }

    @Override
    public long getIndexForIDCRole(Long certificationId, String taskUid, long roleEntityId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
        return this.roleCertificationManager.getIndexForIDCRole(certificationId, taskUid, roleEntityId, context, searchCriteria);
    }

    @Override
    public Long getFilteredRoleCountByCertification(Long certificationId, String taskUid, SearchCriteria criteria) {
        return this.roleCertificationManager.getFilteredRoleCountByCertification(certificationId, taskUid, criteria, true);
    }

    @Override
    public void certifyRoles(Long certificationId, String taskUid, List<Long> roleEntityIds, Integer certified, String comments) throws CertificationServiceException {
        // Decide, record one ROLE line item decision event, then mark progress and refresh
        // statistics; the criteria overload below resolves ids and calls this one.
        this.roleCertificationManager.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
        this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid, roleEntityIds, EntityType.ROLE, comments);
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void certifyRoles(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified, String comments) throws CertificationServiceException {
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.certifyRoles(certificationId, taskUid, roleEntityIds, certified, comments);
    }

    @Override
    public void certifyRemainingRoleContent(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
        // The completion history entries are built before the manager writes the remaining
        // decisions, and they are stored after those decisions in one insert.
        List<IDCActionHistory> actionHistoryList = new ArrayList();
        List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList();
        this.actionHistoryHelper.createCompleteEventForRemainingRoleContent(certificationId, new Date(), taskUid, roleEntityIds, comments, actionHistoryList, actionHistoryScopeList);
        this.roleCertificationManager.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
        this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
        updateCertProgress(certificationId, true, true);
    }

    @Override
    public void certifyRemainingRoleContent(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.certifyRemainingRoleContent(certificationId, taskUid, roleEntityIds, comments);
    }

    @Override
    public void updateRoleCertificationComments(Long certificationId, String taskUid, List<Long> roleEntityIds, String comments) throws CertificationServiceException {
        this.roleCertificationManager.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
        updateCertProgress(certificationId, true, false);
    }

    @Override
    public void updateRoleCertificationComments(Long certificationId, String taskUid, SearchCriteria criteria, String comments) throws CertificationServiceException {
        List<Long> roleEntityIds = this.roleCertificationManager.getRoleEntityIdsByCertification(certificationId, taskUid, criteria);
        this.updateRoleCertificationComments(certificationId, taskUid, roleEntityIds, comments);
    }

    @Override
    public List<CertificationHistory> findCertificationHistoryForRole(String roleKey, SearchCriteria searchCriteria) {
        String METHODNAME = "findCertificationHistoryForRole";
        if (this.logger.isLoggable(Level.FINER)) {
            Object[] arguments = new Object[]{roleKey, searchCriteria};
            this.logger.entering(CLASSNAME, "findCertificationHistoryForRole", arguments);
        }

        List certHistoryForRoleList;
        // Any failure from the manager, checked or not, is logged and wrapped by
        // logAndConstructServerException; on success the exiting record logs only the number of
        // history items.
        try {
            certHistoryForRoleList = this.idcManager.getCertificationHistoryForRole(roleKey, searchCriteria);
        } catch (Exception e) {
            CertificationUtil idcUtil = this.idcUtil;
            CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME, "findCertificationHistoryForRole", e);
            this.logger.throwing(CLASSNAME, "findCertificationHistoryForRole", exceptionToThrow);
            throw exceptionToThrow;
        }

        this.logger.exiting(CLASSNAME, "findCertificationHistoryForRole", certHistoryForRoleList != null ? certHistoryForRoleList.size() + " history items returning" : null);
        return certHistoryForRoleList;
    }

    @Override
    public double getUserCertPhase2Progress(Long certId, String taskUid, String entityType, long lineItemId) throws CertificationServiceException {
        double retValue = 0.0D;
        // Maps the label to the type the manager expects: Role to ROLE, Entitlement to
        // ACCOUNT_ATTRIBUTE_VALUE and ApplicationInstance to ACCOUNT. Any other label, including
        // null, leaves the type null, and null is passed on.
        EntityType t = null;
        if ("Role".equals(entityType)) {
            t = EntityType.ROLE;
        } else if ("Entitlement".equals(entityType)) {
            t = EntityType.ACCOUNT_ATTRIBUTE_VALUE;
        } else if ("ApplicationInstance".equals(entityType)) {
            t = EntityType.ACCOUNT;
        }

        retValue = this.userCertificationManager.getUserCertPhase2Progress(certId.longValue(), taskUid, t, lineItemId);
        return retValue;
    }

    @Override
    public UserCertificationStats getUserCertificationStats(Long certId, String taskUid) throws CertificationServiceException {
        return this.idcManager.getUserCertificationStats(certId, taskUid);
    }

    @Override
    public Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, SearchCriteria searchCriteria) {
        // The criteria are converted to a filter map and counted by the map overload.
        Map<String, Object> filters = CertificationUtil.convertSearchCriteria(searchCriteria);
        return getUserEntitlementCount(certificationId, taskUid, userId, filters);
    }

    @Override
    public Long getUserEntitlementCount(Long certificationId, String taskUid, Long userId, Map<String, Object> filters) {
        // Counts by loading every matching row without pagination and taking the list size, or 0
        // when the manager returns null. This manager overload takes userId before taskUid.
        List<IDCAccountAttributeAndRoleWrapper> resultList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, userId, taskUid, null, filters);
        if (resultList != null) {
            return new Long(resultList.size());
        } else {
            return 0L;
        }
    }

    @Override
    public List<IDCUserAccountAttributeAndRoleWrapper> loadBatchUserEntitlementForXls(Long certificationId, String taskUid) throws CertificationServiceException {
        List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList();
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        // States from STATE_PHASE_2 up to STATE_FINAL_REVIEW inclusive use the phase 2 export,
        // which depends on the numeric order of the state constants; every other state uses the
        // phase 1 export.
        if (cert.getCertificationState() >= CertificationConstants.STATE_PHASE_2 && cert.getCertificationState() <= CertificationConstants.STATE_FINAL_REVIEW) {
            listOfUsersWithEntitlements = this.loadUserCertDataForXlsInPhase2(certificationId, taskUid);
        } else {
            listOfUsersWithEntitlements = this.loadUserCertDataForXls(certificationId, taskUid);
        }

        return listOfUsersWithEntitlements;
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
        // The manager loads the rows; the method then enriches them in two passes. The first pass
        // only collects keys per type, so UDF data is fetched with one lookup per type instead of
        // one per row.
        List<IDCAccountAttributeAndRoleWrapper> entityList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, taskUid, userId, searchCriteria, context);
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierEntRelationMap = new LinkedHashMap();
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierRoleRelationMap = new LinkedHashMap();
        LinkedHashMap<IDCAccountAttributeAndRoleWrapper, Long> hierAccountRelationMap = new LinkedHashMap();
        // Loaded to decide whether final review decision history is attached to each row.
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        if (entityList != null) {
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet();
            Set<Long> entEntityKeys = new HashSet();
            Set<Long> roleEntityKeys = new HashSet();
            Iterator iterator = entityList.iterator();

            EntityType entityType;
            Long id;
            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                entityType = idcEntity.getEntityType();
                id = null;
                // Role rows are keyed by role id, account rows by application instance snapshot id
                // and attribute value rows by attribute value id; rows of other types get no UDF
                // data.
                switch (entityType) {
                    case USER_ROLE:
                        roleEntityKeys.add(idcEntity.getRoleId());
                        break;
                    case ACCOUNT:
                        appEntityKeys.add(idcEntity.getAppInstanceSnapshotId());
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        entEntityKeys.add(idcEntity.getAttributeValueId());
                }
            }

            if (appEntityKeys != null && !appEntityKeys.isEmpty()) {
                appUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            }

            if (entEntityKeys != null && !entEntityKeys.isEmpty()) {
                entUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entEntityKeys);
            }

            if (roleEntityKeys != null && !roleEntityKeys.isEmpty()) {
                roleUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);
            }

            // Second pass over the same rows. The nested loops are left through the return once
            // the iterator is exhausted, so each row is visited once.
            iterator = entityList.iterator();

            while (true) {
                while (true) {
                    while (true) {
                        while (iterator.hasNext()) {
                            IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                            entityType = idcEntity.getEntityType();
                            switch (entityType) {
                                case USER_ROLE:
                                    if (roleUdfMap != null && !roleUdfMap.isEmpty()) {
                                        // A key absent from the UDF map sets a null UDF map on the
                                        // row.
                                        idcEntity.setUdfMap(roleUdfMap.get(idcEntity.getRoleId()));
                                    }

                                    // Each row is also recorded with its catalog key so the
                                    // hierarchical flags can be set in bulk after the loop.
                                    hierRoleRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                                    break;
                                case ACCOUNT:
                                    if (appUdfMap != null && !appUdfMap.isEmpty()) {
                                        idcEntity.setUdfMap(appUdfMap.get(idcEntity.getAppInstanceSnapshotId()));
                                    }

                                    hierAccountRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                                    break;
                                case ACCOUNT_ATTRIBUTE_VALUE:
                                    if (entUdfMap != null && !entUdfMap.isEmpty()) {
                                        idcEntity.setUdfMap(entUdfMap.get(idcEntity.getAttributeValueId()));
                                    }

                                    hierEntRelationMap.put(idcEntity, idcEntity.getCatalogEntityKey());
                            }

                            // In final review each row gets three actions, for phase 1, phase 2
                            // and the final decision; only the final one is filled from the row
                            // here, and the list is then passed to fillCertTaskActions with
                            // STATE_FINAL_REVIEW.
                            if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
                                List<CertificationTaskAction> certTaskActList = new LinkedList();
                                CertificationTaskAction p1Decision = new CertificationTaskAction();
                                p1Decision.setEntityId(idcEntity.getEntityId());
                                p1Decision.setEntityType(entityType);
                                certTaskActList.add(p1Decision);
                                CertificationTaskAction p2Decision = new CertificationTaskAction();
                                p2Decision.setEntityId(idcEntity.getEntityId());
                                p2Decision.setEntityType(entityType);
                                certTaskActList.add(p2Decision);
                                CertificationTaskAction finalDecision = new CertificationTaskAction();
                                finalDecision.setEntityId(idcEntity.getEntityId());
                                finalDecision.setEntityType(entityType);
                                certTaskActList.add(finalDecision);
                                finalDecision.setAction(idcEntity.getCertified());
                                finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
                                finalDecision.setActionDate(idcEntity.getCertificationDate());
                                finalDecision.setActionComments(idcEntity.getComments());
                                this.certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
                                idcEntity.setTaskActions(certTaskActList);
                            }
                        }

                        // One hierarchy lookup per catalog type, made only for types that had
                        // rows.
                        if (!hierEntRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
                        }

                        if (!hierRoleRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
                        }

                        if (!hierAccountRelationMap.isEmpty()) {
                            this.fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
                        }

                        return entityList;
                    }
                }
            }
        } else {
            return entityList;
        }
    }

    @Override
    public List<IDCAccountAttributeAndRoleWrapper> loadBatchUserEntitlements(Long certificationId, String taskUid, Long userId, PaginationContext context, Map<String, Object> params) throws CertificationServiceException {
        // The map overload performs the same UDF and final review enrichment but sets no
        // hierarchical flags; it also passes userId before taskUid to the manager.
        List<IDCAccountAttributeAndRoleWrapper> entityList = this.userCertificationManager.loadBatchUserEntitlements(certificationId, userId, taskUid, context, params);
        IdentityCertification cert = this.idcManager.getCertification(certificationId);
        if (entityList != null) {
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet();
            Set<Long> entEntityKeys = new HashSet();
            Set<Long> roleEntityKeys = new HashSet();
            Iterator iterator = entityList.iterator();

            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                EntityType entityType = idcEntity.getEntityType();
                switch (entityType) {
                    case USER_ROLE:
                        roleEntityKeys.add(idcEntity.getRoleId());
                        break;
                    case ACCOUNT:
                        appEntityKeys.add(idcEntity.getAppInstanceSnapshotId());
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        entEntityKeys.add(idcEntity.getAttributeValueId());
                }
            }

            if (appEntityKeys != null && !appEntityKeys.isEmpty()) {
                appUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            }

            if (entEntityKeys != null && !entEntityKeys.isEmpty()) {
                entUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, entEntityKeys);
            }

            if (roleEntityKeys != null && !roleEntityKeys.isEmpty()) {
                roleUdfMap = this.getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);
            }

            iterator = entityList.iterator();

            while (iterator.hasNext()) {
                IDCAccountAttributeAndRoleWrapper idcEntity = (IDCAccountAttributeAndRoleWrapper) iterator.next();
                EntityType entityType = null;
                switch (idcEntity.getEntityType()) {
                    case USER_ROLE:
                        if (roleUdfMap != null && !roleUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(roleUdfMap.get(idcEntity.getRoleId()));
                        }
                        break;
                    case ACCOUNT:
                        if (appUdfMap != null && !appUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(appUdfMap.get(idcEntity.getAppInstanceSnapshotId()));
                        }
                        break;
                    case ACCOUNT_ATTRIBUTE_VALUE:
                        if (entUdfMap != null && !entUdfMap.isEmpty()) {
                            idcEntity.setUdfMap(entUdfMap.get(idcEntity.getAttributeValueId()));
                        }
                }

                if (cert.getCertificationState() == CertificationConstants.STATE_FINAL_REVIEW) {
                    List<CertificationTaskAction> certTaskActList = new LinkedList();
                    CertificationTaskAction p1Decision = new CertificationTaskAction();
                    p1Decision.setEntityId(idcEntity.getEntityId());
                    p1Decision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(p1Decision);
                    CertificationTaskAction p2Decision = new CertificationTaskAction();
                    p2Decision.setEntityId(idcEntity.getEntityId());
                    p2Decision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(p2Decision);
                    CertificationTaskAction finalDecision = new CertificationTaskAction();
                    finalDecision.setEntityId(idcEntity.getEntityId());
                    finalDecision.setEntityType(idcEntity.getEntityType());
                    certTaskActList.add(finalDecision);
                    finalDecision.setAction(idcEntity.getCertified());
                    finalDecision.setReviewerLoginName(idcEntity.getCertifiedBy());
                    finalDecision.setActionDate(idcEntity.getCertificationDate());
                    finalDecision.setActionComments(idcEntity.getComments());
                    this.certificationTaskManager.fillCertTaskActions(certTaskActList, CertificationConstants.STATE_FINAL_REVIEW);
                    idcEntity.setTaskActions(certTaskActList);
                }
            }
        }

        return entityList;
    }

    @Override
    public List<CatalogItemWrapper> getUserCertPh2Pg1ItemList(Long certificationId, String taskUid,
                                                              PaginationContext context, SearchCriteria criteria)
            throws CertificationServiceException {

        __.LOGGER.log(Level.FINEST, "CertificationServiceImpl.getUserCertPh2Pg1ItemList starts.");
        List<CatalogItemWrapper> catalogItemWrappers =
          userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, context, criteria);
        __.LOGGER.log(Level.FINEST, "userCertificationManager.getUserCertPh2Pg1ItemList call done.");
        /* Prepare UDF map for enriching Catalog Items */
        if(catalogItemWrappers != null) {
            LinkedHashMap<CatalogItemWrapper, Long> hierEntRelationMap = new LinkedHashMap<>();
            LinkedHashMap<CatalogItemWrapper, Long> hierRoleRelationMap = new LinkedHashMap<>();
            LinkedHashMap<CatalogItemWrapper, Long> hierAccountRelationMap = new LinkedHashMap<>();
            Map<Long, Long> assignIdKeyMap = null;
            Map<Long, Map<String, Object>> appUdfMap = null;
            Map<Long, Map<String, Object>> entUdfMap = null;
            Map<Long, Map<String, Object>> roleUdfMap = null;
            Set<Long> appEntityKeys = new HashSet<>();
            Set<Long> entEntityKeys = new HashSet<>();
            Set<Long> roleEntityKeys = new HashSet<>();
            // Page 1 items are sorted by entity type label: application instances are keyed by
            // snapshot id, entitlements and roles by entity id.
            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType()))
                    appEntityKeys.add(catalogItemWrapper.getAppInstanceSnapshotId());
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()))
                    entEntityKeys.add(catalogItemWrapper.getEntityId());
                if (ROLE.equals(catalogItemWrapper.getEntityType()))
                    roleEntityKeys.add(catalogItemWrapper.getEntityId());
            }
            // Entitlement UDF data is stored under assignment ids, so entitlement definition ids
            // are first mapped to assignment ids and the lookup uses those. Example: an item with
            // entity id 40 and a map {40 -> 900} gets the UDF map stored under 900.
            if(entEntityKeys != null && !entEntityKeys.isEmpty())
                assignIdKeyMap = userCertificationManager.getIDCEntityAssignIdsByEntityDefnIds(certificationId, entEntityKeys);
            if(appEntityKeys != null && !appEntityKeys.isEmpty())
                appUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.APPLICATION_INSTANCE, appEntityKeys);
            if(entEntityKeys != null && !entEntityKeys.isEmpty())
                entUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ACCOUNT_ATTRIBUTE_VALUE, new HashSet<>(assignIdKeyMap.values()));
            if(roleEntityKeys != null && !roleEntityKeys.isEmpty())
                roleUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ROLE, roleEntityKeys);

            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                Long entityKey = null;
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType())) {
                    entityKey = catalogItemWrapper.getAppInstanceSnapshotId();
                    if(appUdfMap != null && !appUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(appUdfMap.get(entityKey));
                    hierAccountRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }

                // Entitlement items are enriched only when the assignment id map exists, which
                // requires at least one entitlement item in the list.
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()) && assignIdKeyMap != null) {
                    entityKey = assignIdKeyMap.get(catalogItemWrapper.getEntityId());
                    if(entUdfMap != null && !entUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(entUdfMap.get(entityKey));
                    hierEntRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }

                if (ROLE.equals(catalogItemWrapper.getEntityType())) {
                    entityKey = catalogItemWrapper.getEntityId();
                    if(roleUdfMap != null && !roleUdfMap.isEmpty())
                        catalogItemWrapper.setUdfMap(roleUdfMap.get(entityKey));
                    hierRoleRelationMap.put(catalogItemWrapper, catalogItemWrapper.getCatalogEntityKey());
                }
            }

            // Progress values are filled into the wrappers before the hierarchical flags are set.
            userCertificationManager.getUserCertPhase2Progress(certificationId, taskUid, catalogItemWrappers);

            if(!hierEntRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierEntRelationMap, OIMType.Entitlement);
            }
            if(!hierAccountRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierAccountRelationMap, OIMType.ApplicationInstance);
            }
            if(!hierRoleRelationMap.isEmpty()) {
                fillHierarhicalEntitlements(hierRoleRelationMap, OIMType.Role);
            }
        }
        __.LOGGER.log(Level.FINEST, "CertificationServiceImpl.getUserCertPh2Pg1ItemList end.");
        return catalogItemWrappers;
    }

    private Map<Long, Map<String, Object>> getEntityUDFMapByEntityDefnKeys(CertificationConstants.EntityType entityType,
            Set<Long> catalogEntityKeys) {
		return idcManager.getEntityUDFMapByEntityDefnKeys(entityType, catalogEntityKeys);
	}

	@Override
    public Long getUserCertPh2Pg1ItemCount(Long certificationId, String taskUid, SearchCriteria criteria)
            throws CertificationServiceException {

        // Counts by loading the whole unpaged page 1 list and returning its size, or 0 when the
        // manager returns null.
        List<CatalogItemWrapper> list =
                userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, null, criteria);
        if (list != null) {
            return new Long(list.size());
        }

        return 0l;
    }

    @Override
    public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, Set<Long> roleIds,
            Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate,
            String comments) throws CertificationServiceException {
        // get entity ids
        Set<Long> roleEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, roleIds, EntityType.USER_ROLE, false);

        // Rotated page 1 ids are mapped back to the user certification's role, account and account
        // attribute value entity ids; the false flag distinguishes this call from the
        // remaining-content variant, which passes true.
        Set<Long> accountEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, appInstanceIds, EntityType.ACCOUNT, false);

        Set<Long> accountAttributeEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, false);

        // Roles are decided in one call, attribute values and accounts one id at a time, in that
        // order. The user entity id is 0 and the history lists are null; history is written
        // afterwards as one phase 2 line item decision event.
        if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
            userCertificationManager.certifyUserRoles(certificationId, taskUid, 0L, new ArrayList<Long>(roleEntityIds),
                    certified, statusEndDate, comments, null, null);
        }

        if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
            for (Long accountAttributeEntityId : accountAttributeEntityIds) {
                userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountAttributeEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
            for (Long accountEntityId : accountEntityIds) {
                userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        actionHistoryHelper.insertUserCertificationPhase2LineItemDecisionEvent(certificationId, new Date(), certified, taskUid,
                roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);
        // Phase 2 decisions refresh statistics without touching the in-progress state.
        updateCertProgress(certificationId, false, true);
    }

    @Override
    public void certifyUserCertPh2Pg1Items(Long certificationId, String taskUid, SearchCriteria criteria, Integer certified,
            Date statusEndDate, String comments) throws CertificationServiceException {
        Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();

        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds,
                entitlementDefinitionIds);
        certifyUserCertPh2Pg1Items(certificationId, taskUid, roleIds, appInstanceIds, entitlementDefinitionIds, certified,
                statusEndDate, comments);

    }

    @Override
    public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, Set<Long> roleIds,
            Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds, Integer certified, Date statusEndDate,
            String comments) throws CertificationServiceException {
        // get entity ids
        Set<Long> roleEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, roleIds, EntityType.USER_ROLE, true);

        // Same flow as certifyUserCertPh2Pg1Items except that rotated ids are resolved with the
        // flag set to true and history is recorded as a phase 2 complete event.
        Set<Long> accountEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, appInstanceIds, EntityType.ACCOUNT, true);

        Set<Long> accountAttributeEntityIds = userCertificationManager.getUserCertEntityIdsByRotatedItemIds(certificationId,
                taskUid, entitlementDefinitionIds, EntityType.ACCOUNT_ATTRIBUTE_VALUE, true);

        if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
            userCertificationManager.certifyUserRoles(certificationId, taskUid, 0L, new ArrayList<Long>(roleEntityIds),
                    certified, statusEndDate, comments, null, null);
        }

        if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
            for (Long accountAttributeEntityId : accountAttributeEntityIds) {
                userCertificationManager.certifyUserAccountAttribute(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountAttributeEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
            for (Long accountEntityId : accountEntityIds) {
                userCertificationManager.certifyUserAccount(certificationId, STATE_PHASE_2, taskUid, 0L,
                        accountEntityId, certified, statusEndDate, comments, null, null);
            }
        }

        actionHistoryHelper.insertUserCertificationPhase2CompleteEvent(certificationId, new Date(), certified, taskUid,
                roleEntityIds, accountEntityIds, accountAttributeEntityIds, comments);
        updateCertProgress(certificationId, false, true);
    }

    @Override
    public void certifyRemainingUserCertPh2Pg1ItemContent(Long certificationId, String taskUid, SearchCriteria criteria,
            Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {

        Set<Long> roleIds = new HashSet<>();
        Set<Long> appInstanceIds = new HashSet<>();
        Set<Long> entitlementDefinitionIds = new HashSet<>();

        convertSearchCriteriaToPhase2Page1EntityIds(certificationId, taskUid, criteria, roleIds, appInstanceIds,
                entitlementDefinitionIds);
        certifyRemainingUserCertPh2Pg1ItemContent(certificationId, taskUid, roleIds, appInstanceIds, entitlementDefinitionIds,
                certified, statusEndDate, comments);
    }

    private void convertSearchCriteriaToPhase2Page1EntityIds(Long certificationId, String taskUid, SearchCriteria criteria,
            Set<Long> roleIds, Set<Long> appInstanceIds, Set<Long> entitlementDefinitionIds) {

        // Fills the caller's three sets from the unpaged page 1 list using each item's entity id;
        // unlike the UDF lookup, application instances are keyed here by entity id, not snapshot
        // id. Items with other labels are ignored.
        List<CatalogItemWrapper> catalogItemWrappers =
                userCertificationManager.getUserCertPh2Pg1ItemList(certificationId, taskUid, null, criteria);

        if (catalogItemWrappers != null) {
            for (CatalogItemWrapper catalogItemWrapper : catalogItemWrappers) {
                if ("ApplicationInstance".equals(catalogItemWrapper.getEntityType()))
                    appInstanceIds.add(catalogItemWrapper.getEntityId());
                if ("Entitlement".equals(catalogItemWrapper.getEntityType()))
                    entitlementDefinitionIds.add(catalogItemWrapper.getEntityId());
                if (ROLE.equals(catalogItemWrapper.getEntityType()))
                    roleIds.add(catalogItemWrapper.getEntityId());
            }
        }
    }

    @Override
    public Map<String, Map<Integer, Integer>> getUserRiskSummary(Long certificationId, String taskUid, Long userId) {
        // Starts from the counts the DAO returns and adds entries to that same map, so the
        // returned map must accept puts.
        Map<String, Map<Integer, Integer>> userRiskSummary = identityCertificationDao.getRiskCountMap(certificationId,
                userId);
        String[] categories = new String[] {
                "roleRiskCount",
                "accountRiskCount",
                "entitlementRiskCount"
        };
        Integer[] riskLevels = new Integer[] {
                RiskConstants.RISK_LEVEL_LOW,
                RiskConstants.RISK_LEVEL_MEDIUM,
                RiskConstants.RISK_LEVEL_HIGH
        };
        // Every category gets every risk level, with 0 where absent, so callers can read all nine
        // cells without null checks.
        for (String category : categories) {
            Map<Integer, Integer> riskCountMap = userRiskSummary.get(category);
            if (riskCountMap == null) {
                riskCountMap = new HashMap<>();
                userRiskSummary.put(category, riskCountMap);
            }
            for (Integer riskLevel : riskLevels) {
                Integer count = riskCountMap.get(riskLevel);
                if (count == null) {
                    riskCountMap.put(riskLevel, 0);
                }
            }
        }

        // Totals add up each level across all categories in the map, including any extra ones the
        // DAO returned, and are stored under totalRiskCount. Example: role {LOW 2} and account
        // {HIGH 1} give totals LOW 2, MEDIUM 0, HIGH 1.
        Map<Integer, Integer> userRiskSummaryTotals = new HashMap<>();
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_LOW, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_MEDIUM, 0);
        userRiskSummaryTotals.put(RiskConstants.RISK_LEVEL_HIGH, 0);
        for (Map.Entry<String, Map<Integer, Integer>> objectEntry : userRiskSummary.entrySet()) {
            for (Map.Entry<Integer, Integer> riskCountEntry : objectEntry.getValue().entrySet()) {
                Integer count = userRiskSummaryTotals.get(riskCountEntry.getKey());
                if (count == null) {
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue());
                } else {
                    userRiskSummaryTotals.put(riskCountEntry.getKey(), riskCountEntry.getValue() + count);
                }
            }
        }
        userRiskSummary.put("totalRiskCount", userRiskSummaryTotals);
        return userRiskSummary;
    }

    @Override
    public List<IDCRoleUser> getUserCertPh2Pg2UserItemList(Long certificationId, String taskUid, Long roleId,
            PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        // The criteria are decoded in place before the query, so the caller's criteria object is
        // changed by this call, as in the other page 2 methods below.
        return userCertificationManager.getUserPh2Pg2UserItems(certificationId, taskUid, roleId, context, criteria);
    }

    @Override
    public Long getUserCertPh2Pg2UserItemCount(Long certificationId, String taskUid, Long roleId, SearchCriteria criteria)
            throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2UserItemCount(certificationId, taskUid, roleId, criteria);
    }

    @Override
    public List<IDCAccount> getUserCertPh2Pg2AppInstanceAccountItemList(Long certificationId, String taskUid,
            Long appInstanceId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId,
                context, criteria);
    }

    @Override
    public Long getUserCertPh2Pg2AppInstanceAccountItemCount(Long certificationId, String taskUid, Long appInstanceId,
            SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2AppInstanceAccountItemCount(certificationId, taskUid, appInstanceId,
                criteria);
    }

    @Override
    public List<IDCEndPointUser> getUserCertPh2Pg2EntDefinitionEntAssignItemList(Long certificationId, String taskUid,
            Long entDefinitionId, PaginationContext context, SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        // Each returned row gets its account loaded from the DAO, one lookup per row.
        List<IDCEndPointUser> users = userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId,
                taskUid, entDefinitionId, context, criteria);
        for (IDCEndPointUser user : users) {
            user.setAccount(identityCertificationDao.getIDCAccount(user.getAccountId()));
        }
        return users;

    }

    @Override
    public Long getUserCertPh2Pg2EntDefinitionEntAssignItemCount(Long certificationId, String taskUid, Long entDefinitionId,
            SearchCriteria criteria) throws CertificationServiceException {
        // Decode the criteria values first.
        CertificationUtil.decodeCertificationSearchCriteria(criteria);
        return userCertificationManager.getUserCertPh2Pg2EntDefinitionEntAssignItemCount(certificationId, taskUid, entDefinitionId,
                criteria);
    }

    @Override
    public void certifyUserCertPh2Pg2Items(Long certificationId, String taskUid, Long entityId, EntityType entityType,
            SearchCriteria criteria, Integer certified, Date statusEndDate, String comments)
                    throws CertificationServiceException {
        // Nothing happens, not even a progress update, when the entity id or type is null.
        if (entityId != null && entityType != null) {
            Map<Long, Set<Long>> userEntityIdAccessMap =
                    prepareUserEntityIdAccessMap(certificationId, taskUid, entityId, entityType, criteria);
            // Each user gets one certifyUserEntitlements call covering that user's rows under the
            // chosen entity; that call writes history and refreshes progress per user, and one
            // final refresh follows. Types other than the three listed decide nothing but still
            // refresh progress.
            switch (entityType) {
            case ROLE: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, userEntityIdAccessMap.get(userEntityId),
                            null, null, certified, statusEndDate, comments);
                }
                break;
            }

            case APPLICATION_INSTANCE: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, null,
                            userEntityIdAccessMap.get(userEntityId), null, certified, statusEndDate, comments);
                }
                break;
            }

            case ENTITLEMENT_DEFINITION: {
                for (Long userEntityId : userEntityIdAccessMap.keySet()) {
                    certifyUserEntitlements(certificationId, taskUid, userEntityId, null, null,
                            userEntityIdAccessMap.get(userEntityId), certified, statusEndDate, comments);
                }
                break;
            }
            default: {
                break;
            }
            }

            updateCertProgress(certificationId, false, true);
        }
    }

	private Map<Long, Set<Long>> prepareUserEntityIdAccessMap(Long certificationId, String taskUid, Long entityId,
			EntityType entityType, SearchCriteria criteria) throws CertificationServiceException {
		// Groups the detail rows under their parent user entity id. Example: rows (parent 7,
		// entity 101), (7, 102), (8, 103) give {7: {101, 102}, 8: {103}}. Rows are loaded without
		// pagination, and an unsupported type yields an empty map.
		Map<Long, Set<Long>> userEntityIdAccessMap = new HashMap<Long, Set<Long>>();
		List<AbstractDomainObject> rotatedViewAccess = new ArrayList<AbstractDomainObject>();
		switch (entityType) {
		case ROLE:
			List<IDCRoleUser> roleMembers = getUserCertPh2Pg2UserItemList(certificationId, taskUid, entityId, null,
					criteria);
			rotatedViewAccess.addAll(roleMembers);
			break;
		case APPLICATION_INSTANCE:
			List<IDCAccount> userAccounts = getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid,
					entityId, null, criteria);
			rotatedViewAccess.addAll(userAccounts);
			break;
		case ENTITLEMENT_DEFINITION:
			List<IDCEndPointUser> entitlementAssignments = getUserCertPh2Pg2EntDefinitionEntAssignItemList(
					certificationId, taskUid, entityId, null, criteria);
			rotatedViewAccess.addAll(entitlementAssignments);
			break;
		}
		if (CertificationUtil.isValidEntitySet(rotatedViewAccess)) {
			for (AbstractDomainObject userAccess : rotatedViewAccess) {
				Long userEntityId = userAccess.getParentEntityId();
				if (userEntityIdAccessMap.get(userEntityId) == null)
					userEntityIdAccessMap.put(userEntityId, new HashSet<Long>());
				userEntityIdAccessMap.get(userEntityId).add(userAccess.getEntityId());
			}
		}
		return userEntityIdAccessMap;
	}

	@Override
	public long getIndexForIDCUser(Long certificationId, String taskUid, long userId, PaginationContext context,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		// The manager takes the criteria before the pagination context, the reverse of this
		// method's signature.
		return this.userCertificationManager.getIndexForIDCUser(certificationId, taskUid, userId, searchCriteria,
				context);
	}

	@Override
	public List<IDCUser> getIDCUsersByBatch(Long certificationId, String taskUid, PaginationContext context,
			SearchCriteria searchCriteria) throws CertificationServiceException {
		return this.userCertificationManager.getIDCUsersByBatch(certificationId, taskUid, searchCriteria, true,
				context);
	}

	@Override
	public Long getFilteredUserCountByCertification(Long certificationId, String taskUid, SearchCriteria searchCriteria)
			throws CertificationServiceException {
		return this.userCertificationManager.countIDCUsersByBatch(certificationId, taskUid, searchCriteria);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, List<Long> userEntityIds, Integer certified,
			String certificationComments) throws CertificationServiceException {
		// Decide, record a USER line item decision event, then mark progress and refresh
		// statistics; the log label reads Revoked when certified is null.
		this.logger.fine("Certify/Revoke users : " + userEntityIds + " for certification:" + certificationId
				+ " and taskUid:" + taskUid);
		this.userCertificationManager.certifyUsers(certificationId, taskUid, userEntityIds, certified,
				certificationComments);
		this.logger.fine((certified == null ? "Revoked Users:" : "Certified Users:") + userEntityIds);
		this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), certified, taskUid,
				userEntityIds, EntityType.USER, certificationComments);
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, List<Long> userEntityIds,
			String certificationComments) throws CertificationServiceException {
		// Unlike certifyUsers, this method writes no history event itself.
		this.userCertificationManager.certifyRemainingUserContent(certificationId, taskUid, userEntityIds,
				certificationComments);
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyUsers(Long certificationId, String taskUid, SearchCriteria sc, Integer certified,
			String comments) throws CertificationServiceException {
		// A null or empty match skips both the decision and the progress update.
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if (userEntityIds != null && !userEntityIds.isEmpty())
			certifyUsers(certificationId, taskUid, userEntityIds, certified, comments);
	}

	@Override
	public void certifyRemainingUserContent(Long certificationId, String taskUid, SearchCriteria sc, String comments)
			throws CertificationServiceException {
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid, sc);
		if (userEntityIds != null && !userEntityIds.isEmpty())
			certifyRemainingUserContent(certificationId, taskUid, userEntityIds, comments);
	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, List<Long> userEntityIds,
			String comments) throws CertificationServiceException {
		this.userCertificationManager.updateUserCertificationComments(certificationId, taskUid, userEntityIds,
				comments);
		updateCertProgress(certificationId, true, false);

	}

	@Override
	public void updateUserCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria,
			String comments) throws CertificationServiceException {
		// The map returned by convertSearchCriteria is not used; the criteria object itself goes
		// to the manager.
		CertificationUtil.convertSearchCriteria(searchCriteria);
		List<Long> userEntityIds = this.userCertificationManager.getUserEntityIdsByFilter(certificationId, taskUid,
				searchCriteria);
		if (userEntityIds != null && !userEntityIds.isEmpty()) {
			updateUserCertificationComments(certificationId, taskUid, userEntityIds, comments);
		}
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria,
			Integer certified, Date statusEndDate, String comments) throws CertificationServiceException {
		// Resolves the user's rows matching the criteria into id sets keyed by entity type.
		Map<EntityType, Set<Long>> entMap = this.userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(
				certId, taskUid, userEntityId, criteria);
		// The certification state is needed only by the attribute value and account calls, so the
		// certification is loaded only when the criteria matched one of those types; otherwise the
		// STATE_NEW default is not used by any call.
		Integer certificationState = STATE_NEW;
		if (entMap.containsKey(EntityType.ACCOUNT) || entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)) {
			IdentityCertification certification = this.idcManager.getCertification(certId);
			if (certification != null)
				certificationState = certification.getCertificationState();
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		// One history event for the acting user is created first; each manager call adds scope
		// entries to the shared lists, and everything is inserted together after the decisions.
		this.actionHistoryHelper.addEventData(this.actionHistoryHelper.getAction(certified), certId,
				this.userService.getUserByUsername(this.idcManager.whoami()).getId(), taskUid, null, null, comments,
				new Date(), null, actionHistoryList);

		if (entMap.containsKey(EntityType.USER_ROLE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE)))
			this.userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(entMap
					.get(EntityType.USER_ROLE)), certified, statusEndDate, comments, actionHistoryList,
					actionHistoryScopeList);

		if (entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for (Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))
				this.userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid,
						userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList,
						actionHistoryScopeList);
		}
		if (entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for (Long accountEntityId : entMap.get(EntityType.ACCOUNT))
				this.userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId,
						accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}

		this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		updateCertProgress(certId, true, true);
	}

	@Override
	public void certifyUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Integer certified, Date statusEndDate,
			String comments) throws CertificationServiceException {
		Integer certificationState = STATE_NEW;
		// Here the state lookup is triggered by a non-null account or attribute value set, even an
		// empty one.
		if (accountEntityIds != null || accountAttributeEntityIds != null) {
			IdentityCertification certification = this.idcManager.getCertification(certId);
			if (certification != null)
				certificationState = certification.getCertificationState();
		}
		List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
		List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();
		this.actionHistoryHelper.addEventData(this.actionHistoryHelper.getAction(certified), certId,
				this.userService.getUserByUsername(this.idcManager.whoami()).getId(), taskUid, null, null, comments,
				new Date(), null, actionHistoryList);
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.logger.fine("Certify/Revoke roles : " + roleEntityIds + " for user:" + userEntityId
					+ " and certification:" + certId + " and taskUid:" + taskUid);
			this.userCertificationManager.certifyUserRoles(certId, taskUid, userEntityId, new ArrayList<Long>(
					roleEntityIds), certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			this.logger.fine("Certify/Revoke account attributes : "
					+ accountAttributeEntityIds
					+ " for user:" + userEntityId + " and certification:" + certId + " and taskUid:" + taskUid);
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.certifyUserAccountAttribute(certId, certificationState, taskUid,
						userEntityId, accountAttributeEntityId, certified, statusEndDate, comments, actionHistoryList,
						actionHistoryScopeList);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			this.logger.fine("Certify/Revoke accounts: " + accountEntityIds + " for user:" + userEntityId
					+ " and certification:" + certId + " and taskUid:" + taskUid);
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.certifyUserAccount(certId, certificationState, taskUid, userEntityId,
						accountEntityId, certified, statusEndDate, comments, actionHistoryList, actionHistoryScopeList);
		}
		this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);
		updateCertProgress(certId, true, true);
	}

	@Override
	public void approveUserEntitlements(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, Date statusEndDate)
			throws CertificationServiceException {
		// Approvals write no action history in this method; roles go in one call, attribute values
		// and accounts one id at a time.
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.approveUserRoles(certId, taskUid,
					new ArrayList<Long>(roleEntityIds), statusEndDate, userEntityId);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.approveUserAccountAttribute(certId, taskUid, accountAttributeEntityId,
						statusEndDate, userEntityId);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.approveUserAccount(certId, taskUid, accountEntityId, statusEndDate,
						userEntityId);
		}
		updateCertProgress(certId, true, true);
	}

	@Override
	public void approveUserEntitlements(Long certificationId, String taskUid, Long entityId, EntityType entityType,
			SearchCriteria criteria, Date statusEndDate) throws CertificationServiceException {
		// Returns without any update when the entity id or type is null.
		if (entityId == null || entityType == null)
			return;
		Map<Long, Set<Long>> userEntityIdAccessMap = prepareUserEntityIdAccessMap(certificationId, taskUid, entityId,
				entityType, criteria);
		switch (entityType) {
		case ROLE:
			for (Long userEntityId : userEntityIdAccessMap.keySet())
				approveUserEntitlements(certificationId, taskUid, userEntityId,
						userEntityIdAccessMap.get(userEntityId), null, null, statusEndDate);
			break;
		case APPLICATION_INSTANCE:
			for (Long userEntityId : userEntityIdAccessMap.keySet())
				approveUserEntitlements(certificationId, taskUid, userEntityId, null, userEntityIdAccessMap
						.get(userEntityId), null, statusEndDate);
			break;
		case ENTITLEMENT_DEFINITION:
			for (Long userEntityId : userEntityIdAccessMap.keySet()) {
				approveUserEntitlements(certificationId, taskUid, userEntityId, null, null, userEntityIdAccessMap
						.get(userEntityId), statusEndDate);
			}
			break;
		}
		// Each per-user approval has already refreshed progress with in-progress set; this final
		// call refreshes statistics once more.
		updateCertProgress(certificationId, false, true);
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, Set<Long> roleEntityIds,
			Set<Long> accountEntityIds, Set<Long> accountAttributeEntityIds, String comments)
			throws CertificationServiceException {
		// Role comments go in one call, attribute value and account comments one id at a time;
		// progress is marked without refreshing statistics.
		if (CertificationUtil.isValidEntitySet(roleEntityIds)) {
			this.userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(roleEntityIds), comments);
		}
		if (CertificationUtil.isValidEntitySet(accountAttributeEntityIds)) {
			for (Long accountAttributeEntityId : accountAttributeEntityIds)
				this.userCertificationManager.updateUserAccountAttributeComments(certId, taskUid,
						accountAttributeEntityId, comments);
		}
		if (CertificationUtil.isValidEntitySet(accountEntityIds)) {
			for (Long accountEntityId : accountEntityIds)
				this.userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
		}
		updateCertProgress(certId, true, false);
	}

	@Override
	public void updateUserEntitlementComments(Long certId, String taskUid, Long userEntityId, SearchCriteria criteria,
			String comments) throws CertificationServiceException {
		// The criteria are resolved into per-type id sets for this user first, and only non-empty
		// sets are processed.
		Map<EntityType, Set<Long>> entMap = this.userCertificationManager.getUserEntitlementEntityTypeMapByCriteria(
				certId, taskUid, userEntityId, criteria);

		if (entMap.containsKey(EntityType.USER_ROLE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.USER_ROLE))) {
			this.userCertificationManager.updateUserRoleComments(certId, taskUid, new ArrayList(entMap
					.get(EntityType.USER_ROLE)), comments);
		}
		if (entMap.containsKey(EntityType.ACCOUNT_ATTRIBUTE_VALUE)
				&& CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))) {
			for (Long accountAttributeEntityId : entMap.get(EntityType.ACCOUNT_ATTRIBUTE_VALUE))
				this.userCertificationManager.updateUserAccountAttributeComments(certId, taskUid,
						accountAttributeEntityId, comments);
		}
		if (entMap.containsKey(EntityType.ACCOUNT) && CertificationUtil.isValidEntitySet(entMap.get(EntityType.ACCOUNT))) {
			for (Long accountEntityId : entMap.get(EntityType.ACCOUNT))
				this.userCertificationManager.updateUserAccountComments(certId, taskUid, accountEntityId, comments);
		}
		updateCertProgress(certId, true, false);
	}

	@Override
	public EntitlementCertificationStats getEntitlementCertificationStats(Long certId, String taskUid)
			throws CertificationServiceException {
		return this.idcManager.getEntitlementCertificationStats(certId, taskUid);
	}

	@Override
	public List<IDCEndPointAttributeValue> getIDCEntitlementsByBatch(Long certificationId, String taskUid,
			PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		// The converted map is not used; the criteria object itself goes to the manager, together
		// with the certification id as a primitive long.
		CertificationUtil.convertSearchCriteria(searchCriteria);
		LinkedHashMap<IDCEndPointAttributeValue, Long> hierarchicalRelationMap = new LinkedHashMap<IDCEndPointAttributeValue, Long>();
		List<IDCEndPointAttributeValue> valueList = this.entitlementCertificationManager.getIDCEntitlementsByBatch(
				certificationId.longValue(), taskUid, context, searchCriteria, true);
		if (valueList != null && !valueList.isEmpty()) {
			Map<Long, Map<String, Object>> entUdfMap = null;
			Set<Long> entEntityKeys = new HashSet<Long>();
			// UDF data is keyed by each value's id, while the hierarchical flags use its catalog
			// key.
			for (IDCEndPointAttributeValue v : valueList) {
				entEntityKeys.add(v.getId());
				hierarchicalRelationMap.put(v, v.getCatalogEntityKey());
			}
			if (entEntityKeys != null && !entEntityKeys.isEmpty())
				entUdfMap = getEntityUDFMapByEntityDefnKeys(EntityType.ENTITLEMENT_DEFINITION, entEntityKeys);

			if (entUdfMap != null && !entUdfMap.isEmpty()) {
				for (IDCEndPointAttributeValue v : valueList) {
					// A failure while setting one row's UDF map is logged at SEVERE and the loop
					// continues, so one row does not fail the whole page.
					try {
						v.setUdfMap(entUdfMap.get(v.getId()));
					} catch (Exception e) {
						this.logger.log(Level.SEVERE,
								"exception while retrieving entitlements, certid : " + certificationId, e);
					}
				}
			}
			// Both the filled and the empty path return the same list object the manager produced.
			if (!hierarchicalRelationMap.isEmpty())
				fillHierarhicalEntitlements(hierarchicalRelationMap, OIMType.Entitlement);
			return valueList;
		}
		return valueList;
	}

	@Override
	public long getIndexForIDCEntitlement(Long certificationId, String taskUid, long entDefnEntityId,
			PaginationContext context, SearchCriteria searchCriteria) throws CertificationServiceException {
		return this.entitlementCertificationManager.getIndexForIDCEntitlement(certificationId, taskUid,
				entDefnEntityId, context, searchCriteria);
	}

	@Override
	public Long getEntitlementCount(Long certificationId, String taskUid, SearchCriteria searchCriteria) {
		return this.entitlementCertificationManager.getEntitlementCount(certificationId.longValue(), taskUid,
				searchCriteria, true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe, Set<Long> entityIds,
			String comments) throws CertificationServiceException {
		// belongsToMe is the decision stored for each entitlement and recorded as the history
		// action.
		this.entitlementCertificationManager.certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds,
				comments);

		this.actionHistoryHelper.insertLineItemDecisionEvent(certificationId, new Date(), belongsToMe, taskUid,
				new ArrayList<Long>(entityIds), EntityType.ENTITLEMENT_DEFINITION, comments);
		updateCertProgress(certificationId, true, true);
	}

	@Override
	public void certifyEntitlements(Long certificationId, String taskUid, Integer belongsToMe,
			SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
		// The criteria overload loads all matching entitlements unpaged, with UDF and hierarchy
		// enrichment, only to collect their ids.
		List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null,
				searchCriteria);

		Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);

		certifyEntitlements(certificationId, taskUid, belongsToMe, entityIds, comments);
	}

    /**
     * Certify remaining entitlement content.
     */
    @Override
    public void certifyRemainingEntitlementContent(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException {

        final List<IDCActionHistory> actionHistoryList = new ArrayList<IDCActionHistory>();
        final List<IDCActionHistoryScope> actionHistoryScopeList = new ArrayList<IDCActionHistoryScope>();

        // History entries are built before the manager writes the remaining decisions and are
        // inserted after them in one call.
        this.actionHistoryHelper.createCompleteEventForRemainingEntitlementContent(certificationId, new Date(), taskUid, new ArrayList<Long>(entityIds), comments, actionHistoryList,
                actionHistoryScopeList);

        this.entitlementCertificationManager.certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);

        this.actionHistoryManager.insertActionHistory(actionHistoryList, actionHistoryScopeList);

        updateCertProgress(certificationId, true, true);
    }

    /**
     * Batch version
     */
    @Override
    public void certifyRemainingEntitlementContent(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
        Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
        certifyRemainingEntitlementContent(certificationId, taskUid, entityIds, comments);
    }

    /**
     * Update entitlement certification comments.
     */
    @Override
    public void updateEntitlementCertificationComments(Long certificationId, String taskUid, Set<Long> entityIds, String comments) throws CertificationServiceException {

        this.entitlementCertificationManager.updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);

        updateCertProgress(certificationId, true, false);
    }

    /**
     * Batch version
     */
    @Override
    public void updateEntitlementCertificationComments(Long certificationId, String taskUid, SearchCriteria searchCriteria, String comments) throws CertificationServiceException {
        List<IDCEndPointAttributeValue> entitlements = getIDCEntitlementsByBatch(certificationId, taskUid, null, searchCriteria);
        Set<Long> entityIds = CertificationUtil.getEntityIds(entitlements);
        updateEntitlementCertificationComments(certificationId, taskUid, entityIds, comments);
    }

    /**
     * Obtain entitlement users belonging to an attribute value.
     *
     * @param certificationId           the certification id
     * @param taskUid                   the task uid or null for all tasks
     * @param attributeValueEntityId    the attribute value id
     * @param paginationContext         the pagination context or null to return all values
     * @param filters                   the search filters
     * @return the entitlement users
     * @throws CertificationServiceException If a failure occurs.
     */
    @Deprecated
    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, Map<String, Object> filters) throws CertificationServiceException {
        // Deprecated map-filter variant; it returns the manager's rows without the UDF population
        // done by the criteria variant.
        return this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, paginationContext, filters);
    }

    /**
     * Obtain entitlement users belonging to an attribute value.
     *
     * @param certificationId        		the certification id
     * @param taskUid                		the task uid or null for all tasks
     * @param attributeValueEntityId 		the attribute value id
     * @param paginationContext      		the pagination context or null to return all values
     * @param searchCriteria         		the search criteria
     * @return the entitlement users
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public List<IDCEndPointUser> getIDCEndPointUsersByBatch(Long certificationId, String taskUid, Long attributeValueEntityId, PaginationContext paginationContext, SearchCriteria searchCriteria) throws CertificationServiceException {
        // The criteria variant adds UDF data through the user certification manager before
        // returning the rows.
        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, paginationContext, searchCriteria);
        return this.userCertificationManager.populateUDFData(users, searchCriteria);
    }

    /**
     * Obtain count of entitlement users belonging to an attribute value.
     *
     * @param certificationId        the certification
     * @param taskUid                the task uid or null for all tasks
     * @param attributeValueEntityId the attribute value
     * @param filters                the search filters
     * @return the user count
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters) throws CertificationServiceException {
        // Counting loads every matching user unpaged and returns the list size, or 0 when the list
        // is null.
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        if (users != null)
            return new Long(users.size());

        return 0L;
    }

    /**
     * Obtain count of entitlement users belonging to an attribute value.
     *
     * @param certificationId        the certification
     * @param taskUid                the task uid or null for all tasks
     * @param attributeValueEntityId the attribute value
     * @param searchCriteria         the search criteria
     * @return the user count
     * @throws CertificationServiceException If a failure occurs.
     */
    @Override
    public Long getAttributeValueUsersCountWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria) throws CertificationServiceException {
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);
        if (users != null)
            return new Long(users.size());

        return 0L;
    }

    /**
     * Certify entitlement users using a filter.
     */
    @Override
    public void certifyEntitlementUsersWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // Resolves the filter to the users' entity ids and decides them through
        // certifySelectedEntitlementUsers.
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
        certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, status, endDate, comments);
    }

    /**
     * Update entitlement user comments using a filter.
     */
    @Override
    public void updateEntitlementUserCommentsWithFilter(Long certificationId, String taskUid, Long attributeValueEntityId, Map<String, Object> filters, String comments)
            throws CertificationServiceException {
        List<IDCEndPointUser> users = getIDCEndPointUsersByBatch(certificationId, taskUid, attributeValueEntityId, null, filters);
        Set<Long> entitlementUserAccountEntityIds = CertificationUtil.getEntityIdSet(users);
        updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, comments);
    }

    /**
     * Certify selected users.
     */
    @Override
    public void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // Decide, record an entitlement certification event with the user account ids, then mark
        // progress and refresh statistics.
        this.entitlementCertificationManager.certifyEndPointUsers(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityIds, status, endDate, comments);

        this.actionHistoryHelper.insertEntitlementCertificationCertifyEvent(certificationId, new Date(), status, taskUid, attributeValueEntityId, new ArrayList<Long>(entitlementUserAccountEntityIds),
                comments);

        updateCertProgress(certificationId, true, true);
    }

    /**
     * Certify selected entitlement users using a filter.
     */
    @Override
    public void certifySelectedEntitlementUsers(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, Integer status, Date endDate, String comments)
            throws CertificationServiceException {

        // Reads the users straight from the manager, without UDF population, and uses only their
        // entity ids.
        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);

        List<Long> userIds = new ArrayList<Long>();
        for (IDCEndPointUser user : users) {
            userIds.add(user.getEntityId());
        }
        certifySelectedEntitlementUsers(certificationId, taskUid, attributeValueEntityId, new HashSet(userIds), status, endDate, comments);
    }

    /**
     * Update selected users.
     */
    @Override
    public void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, Set<Long> entitlementUserAccountEntityIds, String comments)
            throws CertificationServiceException {

        // A null set does nothing, not even a progress update; each id gets its own manager call.
        if (entitlementUserAccountEntityIds != null) {

            Iterator<Long> iterator = entitlementUserAccountEntityIds.iterator();

            while (iterator.hasNext()) {
                Long entitlementUserAccountEntityId = iterator.next();
                this.entitlementCertificationManager.updateEndPointUserComments(certificationId, taskUid, attributeValueEntityId, entitlementUserAccountEntityId, comments);
            }
            updateCertProgress(certificationId, true, false);
        }
    }

    /**
     * Update selected entitlement users using a filter.
     */
    @Override
    public void updateSelectedEntitlementUserComments(Long certificationId, String taskUid, Long attributeValueEntityId, SearchCriteria searchCriteria, String comments)
            throws CertificationServiceException {

        List<IDCEndPointUser> users = this.entitlementCertificationManager.getAttributeValueUsersWithFilter(certificationId, taskUid, attributeValueEntityId, null, searchCriteria);

        List<Long> userIds = new ArrayList<Long>();
        for (IDCEndPointUser user : users) {
            userIds.add(user.getEntityId());
        }
        updateSelectedEntitlementUserComments(certificationId, taskUid, attributeValueEntityId, new HashSet(userIds), comments);
    }


    @Override
    public List<IDCActionHistory> getLineItemActionHistory(Long certificationId, String taskUid, Long lineItemEId) {
        return this.actionHistoryManager.getLineItemActionHistory(certificationId, taskUid, lineItemEId);
    }

    @Deprecated
    @Override
    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, int lineItemDetailType) {
        // Converts the legacy int key with EntityType.findByKey; an unknown key returns null
        // without querying.
        final EntityType entityType = EntityType.findByKey(lineItemDetailType);
        if (entityType == null)
            return null;

        return getLineItemDetailActionHistory(certificationId, taskUid, lineItemEId, lineItemDetailEId, entityType);
    }

    @Override
    public List<IDCActionHistory> getLineItemDetailActionHistory(Long certificationId, String taskUid, Long lineItemEId, Long lineItemDetailEId, EntityType lineItemDetailType) {
        return this.actionHistoryManager.getLineItemDetailActionHistory(certificationId, taskUid, lineItemEId, lineItemDetailEId, lineItemDetailType);
    }

    /**
     * Handles the completion of a task and changes the certification state if required.
     *
     * @param certificationId Long value representing the certification id
     * @param taskUid The string value representing task uid
     * @throws CertificationServiceException Throws in case of any error.
     */
    @Override
    public void taskComplete(Long certificationId, String taskUid) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            final String METHODNAME = "taskComplete";
            logger.fine("Complete event :  complete task " + taskUid + " Certification Id : " + certificationId);
            // Waits, while holding the lock, for the task to reach status 2: up to 10 polls 5000
            // ms apart, so about 50 seconds at most, during which other callbacks for this
            // certification wait.
            waitForCertificationCompletionUpdate(certificationId, taskUid);

            // The certification is copied into a fresh object and given the stored certifier and a
            // freshly loaded configuration, which changeCertificationStateIfRequired reads.
            final IdentityCertification cert = this.idcManager.getCertification(certificationId);
            IdentityCertification certification = new IdentityCertification();
            BeanUtils.copyProperties(cert, certification);
            certification.setCertifier(cert.getCertifier());

            IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
            certification.setConfiguration(config);

            logger.fine("---> Using SOA composite: " + config.getCompositeName());
            logger.fine( "---> Checking certification state change from SOA callback.");
            changeCertificationStateIfRequired(certification);
            logger.fine( "---> Finished checking certification state change from SOA callback.");

            logger.exiting(CLASSNAME, "taskComplete");
        }
    }

    /**
     * This API is used when OIG Reset Task action is performed on the task.
     *
     * @param   certificationId   The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param   newReviewer        The new reviewer's name
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskReset(Long certificationId, String taskUid, String newReviewer) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            logger.fine("reset event :  Assign task " + taskUid + " to  " + newReviewer);
            // The task's reviewer is set to the named user with the user reviewer type, and the
            // task status goes back to 1, the value used for open tasks.
            updateReviewerInfo(taskUid, newReviewer);
            this.certificationTaskManager.updateTaskStatus(taskUid, 1);

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            Long reviewerId = null;

            // The new reviewer is resolved by login only to put its id into the history record.
            User proxy = this.userService.getUserByUsername(newReviewer);
            reviewerId = proxy.getId();

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();


            logger.fine(" update action history for reset event :  Assign task " + taskUid + " to  " + newReviewer);
            // Event code 25 is recorded with the server id constant as actor and the new reviewer
            // as target, along with the task's actions and the certification state.
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 25, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Finished reset event  :  Assign task " + taskUid + " to  " + newReviewer);
        }
    }

    /**
     * This API is used when OIG Proxy Task action is performed on the task.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param	reviewer			The reviewer's name to be proxied to
     * @param	originalReviewer	The reviewer's name which is to be proxied
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskProxy(Long certificationId, String taskUid, String reviewer, String originalReviewer, String taskStatus)
            throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {

            // Same shape as taskReset but without changing the task status; the event code is 29,
            // and the original reviewer and task status arguments appear only in the log line.
            logger.fine("Proxy event :  Assign task " + taskUid + "   from   " + originalReviewer + "  to  " + reviewer);
            updateReviewerInfo(taskUid, reviewer);
            Long reviewerId = null;

            User proxy = this.userService.getUserByUsername(reviewer);
            reviewerId = proxy.getId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();

            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 29, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Proxy event: completed setting reviewer to " + reviewer + " for certificationId " + certificationId + " and  taskUid " + taskUid);
        }
    }

    /**
     * This API is called when the task is reassigned to another reviewer.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param	reviewer			The reviewer to whom the task is reassigned.
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskReassign(Long certificationId, String taskUid, String reviewer) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {

            logger.fine("Reassign Task " + taskUid + "  to " + reviewer);
            // Reviewer update plus history event code 23; the task status is left unchanged.
            updateReviewerInfo(taskUid, reviewer);

            Long reviewerId = null;
            User proxy = this.userService.getUserByUsername(reviewer);
            reviewerId = proxy.getId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            final Integer certState = certification.getCertificationState();

            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 23, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            logger.fine("Reassign Task " + taskUid + "  to " + reviewer + " completed");
        }
    }

    /**
     * Satisfy the SOA request to expire a task.
     *
     * @param   certificationId    The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     *
     * @throws  CertificationServiceException    thrown in case of any failure.
     */
    @Override
    public void taskExpire(Long certificationId, String taskUid) throws CertificationServiceException {

        // Task callbacks of one certification are serialized on the certification lock.
        synchronized (getCertificationLock(certificationId)) {
            logger.fine("Expire Task " + taskUid + " for certificationId " + certificationId);
            // The task is read first because its phase decides whether only this task or the whole
            // certification expires.
            final CertificationTaskInfo taskInfo = this.certificationTaskManager.getTaskInfo(taskUid);
            final Integer certPhase = taskInfo.getCertificationState();

            boolean singleInstanceCert = false;
            boolean isPhaseTransitionRequired = false;

            // Loaded through loadCertification; nothing is done when it cannot be loaded or is
            // already in STATE_COMPLETE.
            final IdentityCertification certification = this.idcManager.loadCertification(certificationId);

            // If certification is not found in the database or already in complete state, simply log and return.
            if (certification == null || certification.getState().equals(STATE_COMPLETE)) {
                logger.fine("Returning without processing: the certification is either null(doesn't exist) " +
                        "or taskExpire() is called for an already completed certification, taskUid: " + taskUid + " certificationId: " + certificationId + " phase: " + certPhase);
                return;
            }

            // Single instance cert: allowMultipleP1PrimaryReviewers is checked and the certification type is 3.
            if (certification.getConfiguration() != null && certification.getConfiguration().isAllowMultipleP1PrimaryReviewers() && certification.getType() == 3) {
                // Multiple phase 1 primary reviewers on a type 3 certification mean one reviewer's
                // task can expire on its own.
                singleInstanceCert = true;
            }

            // In the delegated phases or for a single instance certification only this task expires;
            // otherwise all tasks are closed and the whole certification moves to the expired state.
            if (STATE_PHASE_1_D.equals(certPhase) || STATE_PHASE_2_D.equals(certPhase) || singleInstanceCert) {
                // Only this task expires: status 3 and an end date are written, the certifier
                // becomes the task's reviewer role or the current certifier user reloaded, and a
                // phase transition check is queued. A task whose certification state equals 3 is
                // left as is.
                if (taskInfo != null && taskInfo.getCertificationState() != null && !taskInfo.getCertificationState().equals(3)) {
                    // Update the status of this task.
                    taskInfo.setStatus(3);
                    taskInfo.setEndDate(new Date());
                    this.certificationTaskManager.updateTaskInfo(taskInfo);

                    // Set the certifier to the reviewer role of the task or to the current certifier user.
                    AbstractEntity certifier = null;
                    if (taskInfo.getReviewerType() != null && taskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey()))
                        certifier = this.idcUtil.getRole(taskInfo.getReviewerId());
                    else
                        certifier = this.userService.getUser(certification.getCertifier().getId());
                    certification.setCertifier(certifier);

                    isPhaseTransitionRequired = true;
                }
            } else {
                logger.fine( " task belongs to primary reviewer in phase:" + certPhase + " certification will " + "expire.");
                // Expiry of any other task ends the whole certification: every open task other
                // than this one is closed in the task service, every task of the certification
                // gets status 3 and an end date, and the state becomes STATE_EXPIRED. With no
                // tasks at all the state is left unchanged.
                final List<CertificationTaskInfo> certificationTasks = this.certificationTaskManager.getTaskInfoListByCert(taskInfo.getCertificationId());
                if (certificationTasks != null && certificationTasks.size() > 0) {
                    for (CertificationTaskInfo certificationTaskInfo : certificationTasks) {
                        if (certificationTaskInfo.getStatus() != null && certificationTaskInfo.getStatus().equals(1) && !taskUid.equals(certificationTaskInfo.getUid())) {
                            // close this task in SOA.
                            this.certificationTaskService.closeTask(certificationTaskInfo.getUid());
                        }
                        // Update the status of this task.
                        certificationTaskInfo.setStatus(3);
                        certificationTaskInfo.setEndDate(new Date());
                        this.certificationTaskManager.updateTaskInfo(certificationTaskInfo);
                    }
                    certification.setState(STATE_EXPIRED);
                    updateCertification(certification);
                }
            }

            final Long reviewerId = taskInfo.getReviewerId();

            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final Integer certState = certification.getCertificationState();
            // History, event code 24, is written before any phase transition, so the expiry
            // precedes the events the transition records.
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 24, ACTION_HISTORY_CERT_SERVER_ID, null, reviewerId, taskUid, listOfCertTaskActions, certState);

            // Only the single-task branch leads to a transition check; a whole-certification
            // expiry does not.
            if (isPhaseTransitionRequired) {
                changeCertificationStateIfRequired(certification);
            }

            logger.fine("Expire Task " + taskUid + " for certificationId " + certificationId + " completed");
        }
    }

    /**
     * Record the acquired by for a task .
     * This API is called when the task is acquired by someone.
     *
     * @param	certificationId		The certification Id associated with this task uid
     * @param   taskUid            The task uid of the task.
     * @param   acquiredBy         The name of the user who has acquired this task uid.
     * @throws                     CertificationServiceException thrown in case of any failure.
     */
    @Override
    public void taskAcquire(Long certificationId, String taskUid, String acquiredBy) throws CertificationServiceException {
        synchronized (getCertificationLock(certificationId)) {
            logger.fine("Task " + taskUid + "  acquired by " + acquiredBy + " Cert ID : " + certificationId);
            Long reviewerId = null;
            User reviewer = this.userService.getUserByUsername(acquiredBy);
            // The acquiring user becomes the certifier and is saved before the task, the decision
            // tables and the task actions receive the new reviewer id.
            reviewerId = reviewer.getId();
            final IdentityCertification certification = this.idcManager.getCertification(certificationId);
            logger.fine("Fetched Certification " + certification.getId() + " certification state " + certification.getState());
            certification.setCertifier(reviewer);
            this.idcManager.updateCertification(certification);

            //Update reviewer information in task
            updateReviewerInfo(taskUid, reviewer.getUserName());
            //Update reviewer in decision tables
            this.idcManager.updateReviewerInDecisionTables(certificationId, certification.getType(), taskUid, reviewerId);
            //Update In Certification Task Action table
            this.certificationTaskManager.updateTaskActionReviewer(taskUid, reviewerId);
            //Create Action History Entry
            List<CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
            if (taskUid != null)
                listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);

            final Integer certState = certification.getCertificationState();

            // Unlike the other callbacks, the acquirer is recorded as the actor with no target
            // user; the event code is 27.
            this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 27, reviewerId, null, null, taskUid, listOfCertTaskActions, certState);
            logger.fine("Finished (Task Acquire action ) Task " + taskUid + "  acquired by " + acquiredBy);
        }
    }

	/**************************************************************************
	 * Implementation of CertificationService methods
	 **************************************************************************/
	/* (non-Javadoc)
	 * @see oracle.iam.certification.api.CertificationService#taskRelease(java.lang.Long, java.lang.String, java.lang.String)
	 */
	@Override
	public void taskRelease(Long certificationId, String taskUid, String releasedTo) throws CertificationServiceException {
		synchronized (getCertificationLock(certificationId)) {
			logger.fine("Trying to process certification task release callback : " + taskUid + "  released to group/role " + releasedTo);

			//	Retrieve the role
			Role role = this.idcUtil.getRole(releasedTo);

			Long reviewerId = null;

			// A release to a name that does not resolve to a role changes nothing and only logs.
			// Otherwise the previous certifier id is kept for history, and the role becomes both
			// certifier and task reviewer with the role reviewer type and its display name.
			if(role != null) {
				reviewerId = role.getId();
				IdentityCertification certification = idcManager.getCertification(certificationId);

				Long currentReviewerId = certification.getCertifier().getId();	// used into the audit

				certification.setCertifier(role);				
				idcManager.updateCertification(certification);
				
				
				this.certificationTaskManager.updateTaskReviewer(taskUid, reviewerId, this.idcUtil.getCertifierDisplayName(role), ReviewerType.ROLE.getKey());				
				Integer certState = certification.getCertificationState();
				List <CertificationTaskAction> listOfCertTaskActions = new ArrayList<CertificationTaskAction>();
				
				if(taskUid != null){
					listOfCertTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
				}
				// 30 is the action history event type recorded for the release
				this.actionHistoryHelper.insertReviewTaskEvent(certificationId, new Date(), 30, currentReviewerId, null, reviewerId, taskUid, listOfCertTaskActions, certState);
			}			

			logger.fine("Certification task release callback completed " + taskUid + "  released to group/role " + releasedTo);

		}
	}



	/**************************************************************************
	 * Utility methods
	 ***************************************************************************/

	private Integer checkCertificationPhaseCompatibleWithDelegationAndReassignment(IdentityCertification idc, boolean isDelegation) {

		// Certification-level phase check: verify phases and final review throw IAM-8010043 for
		// delegation or IAM-8010053 for reassignment, delegated phases map to their base phase,
		// and any other state is returned unchanged. Example: STATE_PHASE_1_D returns
		// STATE_PHASE_1.
		Integer certificationPhase = idc.getCertificationState();
		if(STATE_PHASE_1_V.equals(certificationPhase) ||
				STATE_PHASE_2_V.equals(certificationPhase) ||
				STATE_FINAL_REVIEW.equals(certificationPhase)) {
			//verify & verify entitlement can not be delegated
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
		} else if(STATE_PHASE_2_D.equals(certificationPhase)) {
			certificationPhase = STATE_PHASE_2;			
		} else if(STATE_PHASE_1_D.equals(certificationPhase)) {
			certificationPhase = STATE_PHASE_1;
		}
		return certificationPhase;
	}


	/**
	 * Similar check to above. The difference though is that we need to check the phase compatability at the task level
	 * The phase of the current reviewer's active task is checked; delegated and verify phases throw an exception
	 * 
	 * @param currentTaskUid task id
	 * @param isDelegation true if delegation else false
	 * @return the integer value of certificationTaskPhase if delegation is allowed else throws exception
	 */
	private Integer checkCertificationTaskPhaseCompatibleWithDelegationAndReassignment(String currentTaskUid, boolean isDelegation) {
		// Unlike the certification-level check, a task in a delegated phase is refused rather than
		// mapped, with IAM-8010042 or IAM-8010052.
		CertificationTaskInfo taskInfo = this.certificationTaskManager.getActiveTaskInfo(currentTaskUid);
		Integer taskPhase = taskInfo.getCertificationState();

		if(STATE_PHASE_1_D.equals(taskPhase) || STATE_PHASE_2_D.equals(taskPhase) ) {
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010042" : "IAM-8010052", null);
		} else if(STATE_PHASE_1_V.equals(taskPhase) ||
				STATE_PHASE_2_V.equals(taskPhase) ||
				STATE_FINAL_REVIEW.equals(taskPhase)) {
			//verify & verify entitlement can not be delegated
			throw new CertificationIllegalStateException(isDelegation ? "IAM-8010043" : "IAM-8010053", null);
		}

		return taskPhase;
	}

	private void completeCertificationInternal(IdentityCertification certification, boolean publish) {
		final String METHODNAME = "completeCertification";

		logger.entering(CLASSNAME, METHODNAME);

		// Reloads the configuration, completes the certification through the manager, then writes
		// the close event.
		logger.fine("certification state, entering completeCertificationInternal ---> " + certification.getState() + "  certification id : " + certification.getId());

		//	initialize the certification with the configuration
		certification.setConfiguration(this.idcManager.getCertificationConfiguration(certification.getId()));

		//	update the certification and make status as completed
		IdentityCertification completedCertification = this.idcManager.completeCertification(certification.getId());

		logger.fine(" \n Completed Certification " + completedCertification.getId() + " certification state " + certification.getState());

		// update the certification close event in action history
		this.actionHistoryHelper.insertCloseEvent(certification.getId(), new Date());

		// publish the change if required
		if(publish) {
			// With publish true the completion update runs on a new thread started by an inline
			// Executor, and the caller does not wait for it. changeCertificationStateIfRequired
			// passes false only when phase 1 ends with every user reassigned away.
			CertificationCompletionUpdateRunnable runnable = new CertificationCompletionUpdateRunnable(certification.getId());

			// run the completion update on its own thread
			Executor executor = new Executor() {
				public void execute(Runnable r) {
					new Thread(r).start();
				}
			};
			executor.execute(runnable);
		}

		logger.fine("certification state, exiting completeCertificationInternal ---> " + certification.getState());
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * @param taskUid
	 * @return either Sign Off or OK, depending upon the phase and the delegated count
	 * Phase1                   --> (Sign Off or OK)
	 * Phase2                   --> (Sign Off or OK)
	 * Verify/VerifyEntitlement --> Sign Off
	 * Final Verification       --> Sign Off
	 */
	private String getSignOffState(Integer certState, String taskUid) {
		// Example: a phase 1 or phase 2 task with two delegated items yields OK; a phase 1 task
		// with none, or a verify or final review task, yields Sign Off. The delegated count is
		// queried only when the phase matches.
		String signOffState = "Sign Off";

		if(certState == CertificationConstants.STATE_PHASE_1 && this.certificationTaskManager.getDelegatedCount(taskUid) > 0) {
			signOffState = "OK";
		}
		else if(certState == CertificationConstants.STATE_PHASE_2 && this.certificationTaskManager.getDelegatedCount(taskUid) > 0) {
			signOffState = "OK";
		}
		return signOffState;
	}

	private void completeCertificationTask(IdentityCertification certification, String taskUid) {
		final String METHODNAME = "[private]completeCertificationTask";

		if(logger.isLoggable(Level.FINER)) {
			Object arguments[] = {certification.getId(), taskUid};
			logger.entering(CLASSNAME, METHODNAME, arguments);
		}

		//	sign off the task in the cert tables
		Date signOffTimestamp = new Date();
		logger.fine("---> Signing off certification task in cert tables: " + signOffTimestamp);
		// The table sign-off comes first, and its timestamp is reused for the history event so
		// both carry the same time.
		this.certificationTaskManager.signOffTask(taskUid, signOffTimestamp);
		logger.fine("---> Finished signing off certification task in cert tables.");

		String taskAssignee = null;	//	could be role or user
		CertificationTaskInfo certificationTaskInfo = this.certificationTaskManager.getTaskInfo(taskUid);

		logger.fine("\n ********** Certification Task Details ********** \n");	
		logger.fine(new StringBuilder(" Task UID : ").append(certificationTaskInfo.getUid()).append(" \n ")
		.append(" Task Name : ").append(certificationTaskInfo.getTaskName()).append(" \n Task Status  : ").append(certificationTaskInfo.getStatus()).toString());
		logger.fine(" Reviewer Type " + certificationTaskInfo.getReviewerType() + " \n  Reviewer Id " + certificationTaskInfo.getReviewerId());
		logger.fine("\n ***************************\n");

		// Role-reviewed tasks are assigned to the fixed internal name for the task service;
		// otherwise the reviewer user's login is used, and that user must exist.
		if(certificationTaskInfo.getReviewerType() != null && certificationTaskInfo.getReviewerType().equals(ReviewerType.ROLE.getKey()))
			taskAssignee = "oiminternal";
		else {
			User user = this.userService.getUser(certificationTaskInfo.getReviewerId());
			taskAssignee = user.getUserName();
		}

		String signOffState = "Sign Off";	//	default value

		logger.fine("---> Composite from cert config: " + certification.getConfiguration().getCompositeName());
		// Legacy composites always get Sign Off; other composites may get OK as getSignOffState
		// decides.
		if(!IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())) {
			logger.fine("This is not a legacy composite: " + certification.getConfiguration().getCompositeName());

			// get the state to send to the SOA task
			// OK for phase 1 and phase 2 tasks with delegated items; otherwise sign off
			signOffState = getSignOffState(certificationTaskInfo.getCertificationState(), taskUid);
		}

		logger.fine("----> Sign-off state is: " + signOffState);

		long then = System.currentTimeMillis();
		logger.fine("---> Fetching signOff Task Actions...");
		List <CertificationTaskAction> listOfSignedOffTaskActions = this.certificationTaskManager.getTaskActionByTaskUid(taskUid);
		logger.fine("---> Finished fetching signOff Task Actions, it took: " + (System.currentTimeMillis()-then) + " millis");
		
		// The actor is the logged-in user rather than the task reviewer; for dashboard sign-offs
		// of fully delegated tasks the two can differ.
		Long actorId = this.userService.getUserByUsername(this.idcManager.whoami()).getId();

		// store in action history; 13 is the sign-off event type
		then = System.currentTimeMillis();
		logger.fine("---> Inserting action history...");
		// Event code 13 is recorded with the actor and the task's actions as they stand after the
		// sign-off.
		this.actionHistoryHelper.insertReviewTaskEvent(certification.getId(), signOffTimestamp, 13, actorId, taskUid, null, null, listOfSignedOffTaskActions, certification.getCertificationState());
		logger.fine("---> Finished inserting action hisotry, it took " + (System.currentTimeMillis()-then) + " millis");

		// update SOA task
		logger.fine("---> Updating SOA task with signOffState: " + signOffState);
		this.certificationTaskService.updateCertificationSignOff(taskUid, taskAssignee, signOffState);
		logger.fine("---> Finished updating SOA task with signOffState: " + signOffState);

		// For legacy composites the state check runs here; for other composites it runs in
		// taskComplete when that callback arrives.
		if(IDCConfiguration.isLegacyComposite(certification.getConfiguration().getCompositeName())){
			logger.fine("--> Checking for cert state change in CertificationServiceImpl(no SOA callback).");
			changeCertificationStateIfRequired(certification);
			logger.fine("--> Finished checking for cert state change in CertificationServiceImpl(no SOA callback).");
		}
		
		logger.exiting(CLASSNAME, METHODNAME);
	}

	/**
	 * 
	 * @param entityType
	 * @param entityKey
	 * @param certType
	 * @return Map<String, Object>
	 * @throws CertificationServiceException
	 */
	private Map<String, Object> getEntityUDFData(EntityType entityType, Long entityKey, Integer certType) throws CertificationServiceException {
		// Only the key and type are passed, in the manager's order; certType is not used.
		return idcManager.getEntityUDFData(entityKey, entityType);
	}



	/**
	 * Updates certification's update stats. Optionally, the certification
	 * status can be changed to 'In Progress'.
	 * 
	 * @param certId
	 *            certification id
	 * @param setInProgress
	 *            true to update certification status to 'In Progress';
	 *            otherwise false
	 * @param updateStats
	 *            true if to update certification's statistics; otherwise false
	 */
	private void updateCertProgress(Long certId, boolean setInProgress, boolean updateStats) {

		IdentityCertification idc = this.idcManager.getCertification(certId);

		// A certification that cannot be loaded is ignored. Across the service, comment updates
		// pass (true, false), decisions pass (true, true), and phase 2 and state transition paths
		// pass (false, true).
		if(idc == null)
			return;

		idc.setUpdateDate(new Date());
		idc.setUpdateUser(this.idcManager.whoami());

		// update certification in-progress
		if(setInProgress && idc.getState().equals(CertificationConstants.STATE_NEW)) {
			// Only a certification still in STATE_NEW moves to STATE_IN_PROGRESS; this save also
			// stores the update date and user set above.
			idc.setState(CertificationConstants.STATE_IN_PROGRESS);
			this.idcManager.updateCertification(idc);
		}
		
		// Statistics are refreshed with the same object, which carries the new update date and
		// user.
		if(updateStats) {
			this.idcManager.updateCertificationUpdateStats(idc);
		}

	}    

	/**
	 * @param certificationId
	 * @param taskUid
	 * @return List<IDCUserAccountAttributeAndRoleWrapper>
	 * @throws CertificationServiceException
	 */
	
	private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXls(Long certificationId, String taskUid) throws CertificationServiceException {

		
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		
		//	Step 1	- get all the user/entitlements for the taskUid 
		Long userId = null;
		//	no pagination: all rows are loaded
		PaginationContext context = null;
		
		SearchCriteria searchCriteria = null;
		// Loads every entitlement row for the task and every user, both unpaged, then joins rows
		// to users by user id.
		List<IDCAccountAttributeAndRoleWrapper> listOfEntitlements = this.loadBatchUserEntitlements(certificationId, taskUid, userId, context, searchCriteria);

		//	Step 2	-	get the users
		List<IDCUser> listOfUsers = this.getIDCUsersByBatch(certificationId, taskUid, context, searchCriteria);

		Map<Long, Object> userMap = new HashMap<Long, Object>();

		// A user is kept unless their worksForMe decision is abstained, reassigned, delegated or
		// revoked; a null decision keeps the user. Rows of users left out are dropped from the
		// export.
		for(IDCUser individualUser : listOfUsers){
			
			Integer worksForMe = individualUser.getWorksForMe();
			
			if ( worksForMe != null ){
			
			if( ( !worksForMe.equals(LINE_ITEM_ABSTAINED) ) && ( !worksForMe.equals(LINE_ITEM_REASSIGNED) )
					&& ( !worksForMe.equals(LINE_ITEM_DELEGATED) ) && ( !worksForMe.equals(LINE_ITEM_REVOKED) ) ){
				userMap.put(individualUser.getId(), individualUser);
			}
			}else{
				userMap.put(individualUser.getId(), individualUser);
			}
		}
		
		for (IDCAccountAttributeAndRoleWrapper individualEntitlement : listOfEntitlements ){
			
			Long currentUserId = individualEntitlement.getUserId();
			
			// Example: user 1 with a null decision and user 2 revoked, with rows for both, give
			// output records for user 1 only.
			if ( userMap.containsKey(currentUserId) ){
				
				IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
				userEntitlementRecord.setIdcUser( (IDCUser )userMap.get(currentUserId) );
				userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(individualEntitlement);
				
				listOfUsersWithEntitlements.add(userEntitlementRecord);
				
			}
		}
		
		return listOfUsersWithEntitlements;
	
	}  


	
	/**
	 * @param certificationId
	 * @param taskUid
	 * @return List<IDCUserAccountAttributeAndRoleWrapper>
	 * @throws CertificationServiceException
	 */
	
	private List<IDCUserAccountAttributeAndRoleWrapper> loadUserCertDataForXlsInPhase2(Long certificationId, String taskUid) throws CertificationServiceException {

		
		List<IDCUserAccountAttributeAndRoleWrapper> listOfUsersWithEntitlements = new ArrayList<IDCUserAccountAttributeAndRoleWrapper>();
		
		//	no pagination: all rows are loaded
		PaginationContext context = null;
		SearchCriteria criteria = null;
				
		// Starts from the unpaged page 1 list and drills into each item's detail rows.
		List<CatalogItemWrapper> listOfItemsInPage1 = this.getUserCertPh2Pg1ItemList(certificationId, taskUid, context, criteria);
		
		for(CatalogItemWrapper individualCatalogItem : listOfItemsInPage1){
			
			// Items already handed to a delegated reviewer are left out of the export.
			if ( individualCatalogItem.getDelegatedReviewerId() != null ){
				continue;
			}else{
				
			
					// Role items yield one record per member, using the member row itself as the
					// user; the item's description, display name, risk and UDF map fill the
					// wrapper.
					if ( individualCatalogItem.getEntityType().equalsIgnoreCase("Role") ){
						
						Long roleId = individualCatalogItem.getEntityId() ;
						
						List<IDCRoleUser> listOfIdcUsers = this.getUserCertPh2Pg2UserItemList(certificationId, taskUid, roleId, context, criteria);
					
						for ( IDCRoleUser idcUser : listOfIdcUsers){
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
							
							idcAccountAttributeAndRoleWrapper.setEntityId(idcUser.getEntityId());
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.USER_ROLE);
							idcAccountAttributeAndRoleWrapper.setAccountId(null);
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
							idcAccountAttributeAndRoleWrapper.setDefinition(individualCatalogItem.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcUser.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(individualCatalogItem.getItemRisk());
							idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
							idcAccountAttributeAndRoleWrapper.setRoleId(roleId);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcUser.getSummaryRisk());
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcUser.getTaskActions());
							idcAccountAttributeAndRoleWrapper.setComments(idcUser.getCertificationComments());
							idcAccountAttributeAndRoleWrapper.setStatusEndDate(idcUser.getStatusEndDate());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);
							
							listOfUsersWithEntitlements.add(userEntitlementRecord);
						}
						
					}else if ( individualCatalogItem.getEntityType().equalsIgnoreCase("ApplicationInstance") ){
						
						Long appInstanceId = individualCatalogItem.getEntityId() ;
						
						List<IDCAccount> listOfIdcAccounts = this.getUserCertPh2Pg2AppInstanceAccountItemList(certificationId, taskUid, appInstanceId, context, criteria);
						
						for( IDCAccount idcAccount : listOfIdcAccounts ) {
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();
							
							// Account and entitlement rows carry only a user id, so the
							// certification user is loaded per row and copied into a fresh
							// IDCUser; comments and status end date are set only on role records.
							IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId, idcAccount.getUserId());
							IDCUser idcUser = new IDCUser();
							BeanUtils.copyProperties(idcUserResult, idcUser);
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
														
							idcAccountAttributeAndRoleWrapper.setEntityId(idcAccount.getEntityId());
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.ACCOUNT);
							idcAccountAttributeAndRoleWrapper.setAccountId(idcAccount.getId());
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(null);
							idcAccountAttributeAndRoleWrapper.setDefinition(idcAccount.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcAccount.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(idcAccount.getItemRisk());
							idcAccountAttributeAndRoleWrapper.setName(idcAccount.getName());
							idcAccountAttributeAndRoleWrapper.setRoleId(null);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcAccount.getSummaryRisk());
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcAccount.getTaskActions());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);

							listOfUsersWithEntitlements.add(userEntitlementRecord);
						
						}
						
					}else if ( individualCatalogItem.getEntityType().equalsIgnoreCase("Entitlement") ){
						
						Long entDefinitionId = individualCatalogItem.getEntityId() ;
						
						List<IDCEndPointUser> listOfIdcEndPointUsers = this.getUserCertPh2Pg2EntDefinitionEntAssignItemList(certificationId, taskUid, entDefinitionId, context, criteria);
						
						for( IDCEndPointUser idcEndPointUser : listOfIdcEndPointUsers ){
							
							IDCUserAccountAttributeAndRoleWrapper userEntitlementRecord = new IDCUserAccountAttributeAndRoleWrapper();

							// The endpoint user's id is used as the user id for this lookup.
							IDCUser idcUserResult = this.idcManager.getIDCUserByCertification(certificationId, idcEndPointUser.getId() );
							IDCUser idcUser = new IDCUser();
							BeanUtils.copyProperties(idcUserResult, idcUser);
							userEntitlementRecord.setIdcUser(idcUser);
							
							IDCAccountAttributeAndRoleWrapper idcAccountAttributeAndRoleWrapper = new IDCAccountAttributeAndRoleWrapper();
														
							idcAccountAttributeAndRoleWrapper.setEntityId(idcEndPointUser.getEntityId());
							idcAccountAttributeAndRoleWrapper.setEntityType(EntityType.ACCOUNT_ATTRIBUTE_VALUE);
							idcAccountAttributeAndRoleWrapper.setAccountId(idcEndPointUser.getAccountId());
							idcAccountAttributeAndRoleWrapper.setAttributeValueId(idcEndPointUser.getAttributeValueId());
							idcAccountAttributeAndRoleWrapper.setDefinition(idcEndPointUser.getDescription());
							idcAccountAttributeAndRoleWrapper.setCertificationDate(idcEndPointUser.getCertificationDate());
							idcAccountAttributeAndRoleWrapper.setItemRisk(idcEndPointUser.getItemRisk());
							// The entitlement name comes from the page 1 item, while the
							// description and risk come from the assignment row.
							idcAccountAttributeAndRoleWrapper.setName(individualCatalogItem.getEntityDisplayName());
							idcAccountAttributeAndRoleWrapper.setRoleId(null);
							idcAccountAttributeAndRoleWrapper.setSummaryRisk(idcEndPointUser.getSummaryRisk());
							idcAccountAttributeAndRoleWrapper.setUdfMap(individualCatalogItem.getUdfMap());
							idcAccountAttributeAndRoleWrapper.setTaskActions(idcEndPointUser.getTaskActions());
							
							userEntitlementRecord.setIdcAccountAttributeAndRoleWrapper(idcAccountAttributeAndRoleWrapper);

							listOfUsersWithEntitlements.add(userEntitlementRecord);
						}
					}
			}
		}
		return listOfUsersWithEntitlements;
	}
	
	private void changeCertificationStateIfRequired(IdentityCertification certification) {
		// If no tasks of the current phase remain incomplete, go to the next phase.
		// What the next phase is depends on the multi-phase certification configuration.
		logger.fine("checking for phase transition, current phase : "+certification.getCertificationState() +" certification name:"+certification.getName() + "  certification id: "+certification.getId());
		boolean checkForForceClose = false;
		IDCConfiguration config = certification.getConfiguration();
		// Nothing happens unless the current phase has no incomplete tasks; then the next state
		// depends on whether multi-phase with phase two is enabled.
		Long incompleteTaskCount = certificationTaskManager.getInCompleteTaskCount(certification.getId(),certification.getCertificationState());
		logger.fine("incomplete task count :"+incompleteTaskCount +" certification name:"+certification.getName());
		List<String> recipientTaskUids = null;
		if (incompleteTaskCount == 0) {
			if (config.isAllowMultiPhase() && config.isAllowPhaseTwo())
			{
				if (certification.getCertificationState().equals(STATE_PHASE_1)
						|| certification.getCertificationState().equals(STATE_PHASE_1_V))
				{
					// If every user in the certification was reassigned away, phase 1 completes
					// the certification without publishing. Otherwise boundary decisions are
					// computed and the state becomes STATE_PHASE_2, saved before the phase 2
					// primary reviewer tasks are created.
					if (identityCertificationDao.getNonreassignedUserCount(certification.getId()) == 0) {
						completeCertificationInternal(certification,false);
					} else {
						calculatePhaseBoundaryDecision(certification,STATE_PHASE_2);
						certification.setCertificationState(STATE_PHASE_2);
						updateCertification(certification);
						logger.info("IAM-8010062");
						createP2PrimaryReviewerTasks(certification);
						// re-verify if any tasks have been completed yet(they
						// might have).
						checkForForceClose = true;
						actionHistoryHelper.insertEnterPhase2Event(certification, new Date());
					}
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_1_D))
				{
					// Delegated phase 1 ends in verification: createP1VerificationTask sets
					// STATE_PHASE_1_V and creates the tasks. One task gets a plain verification
					// event, several get one line-item-scoped event each, and an empty list
					// records nothing.
					recipientTaskUids = createP1VerificationTask(certification);
					if (recipientTaskUids != null && recipientTaskUids.size() > 0)
					{
						if (recipientTaskUids.size() == 1)
						{
							actionHistoryHelper.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUids.get(0));
						}
						else
						{
							for (String recipientTaskUid : recipientTaskUids)
							{
								actionHistoryHelper.insertEnterPhase1VerificationEventWithLineItemScope(
										certification, new Date(), recipientTaskUid);
							}
						}
					}
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_2)
						|| certification.getCertificationState().equals(STATE_PHASE_2_V))
				{
					// Leaving phase 2 runs the post-processing, boundary decisions and initial
					// final review decisions whether or not final review is enabled; then the
					// state goes to final review with its tasks, or the certification completes
					// and publishes.
					phase2PostFix(certification);
					calculatePhaseBoundaryDecision(certification, STATE_FINAL_REVIEW);
					populateInitialFinalReviewDecision(certification);
					if (config.isAllowFinalReview())
					{
						certification.setCertificationState(STATE_FINAL_REVIEW);
						// Update certificatoin to reflect the new status
						updateCertification(certification);
						List<String> finalReviewTaskUids = createFinalReviewTask(certification);
						if (finalReviewTaskUids != null && finalReviewTaskUids.size() > 0)
						{
							if (finalReviewTaskUids.size() == 1)
							{
								actionHistoryHelper.insertEnterFinalReviewEvent(certification,
										new Date(), finalReviewTaskUids.get(0));
							}
							else
							{
								for (String finalReviewTaskUid : finalReviewTaskUids)
								{
									actionHistoryHelper.insertEnterFinalReviewEventWithLineItemScope(
											certification, new Date(), finalReviewTaskUid);
								}
							}
						}
					}
					else
					{
						completeCertificationInternal(certification,true);
					}
					
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_2_D))
				{
					// Delegated phase 2 goes to phase 2 verification: the state is saved first,
					// then the tasks are created, then the event is written.
					certification.setCertificationState(STATE_PHASE_2_V);
					updateCertification(certification);
					createP2VerificationTasks(certification);
					actionHistoryHelper.insertEnterPhase2VerificationEvent(certification, new Date());
				}
				else if (certification.getCertificationState().equals(STATE_FINAL_REVIEW))
				{
					// Final review is done; close the certification
					completeCertificationInternal(certification, true);
				}
			} else {
				// Without multi-phase phase two, phase 1 or its verification ends in completion,
				// delegated phase 1 goes to verification, and any other state is left as is.
				logger.info("certification is not multi-phased, certification name:"+certification.getName()+" certification state "+certification.getState() );
				if (certification.getCertificationState().equals(STATE_PHASE_1)
						|| certification.getCertificationState().equals(STATE_PHASE_1_V))
				{
					completeCertificationInternal(certification,true);
				}
				else if (certification.getCertificationState().equals(STATE_PHASE_1_D))
				{
					recipientTaskUids = createP1VerificationTask(certification);
					if (recipientTaskUids != null && recipientTaskUids.size() > 0)
					{
						if (recipientTaskUids.size() == 1)
						{
							actionHistoryHelper.insertEnterPhase1VerificationEvent(certification,
									new Date(), recipientTaskUids.get(0));
						}
						else
						{
							for (String recipientTaskUid : recipientTaskUids)
							{
								actionHistoryHelper.insertEnterPhase1VerificationEventWithLineItemScope(
										certification, new Date(), recipientTaskUid);
							}
						}
					}
				}
			}
			// Check again once the certification has entered phase two in
			// this method
			if (checkForForceClose)
			{
				// Runs the check again for the new STATE_PHASE_2; when no phase 2 task is
				// incomplete, for example because none were created, the certification moves
				// straight on. The flag is set only on entry to phase 2, so the recursion is one
				// level deep.
				changeCertificationStateIfRequired(certification);
				checkForForceClose = false;
			}

			/*
			 * Update progress of the Certification. We pass updateStats as true
			 * - this will make sure the counts are updated.
			 */
			updateCertProgress(certification.getId(), false, true);
		}
	}
	
	private void calculatePhaseBoundaryDecision(IdentityCertification certification, Integer phaseState)
	{
		// Boundary decisions exist only for type 3 certifications; other types skip the step.
		switch (certification.getType())
		{
		case 3:
			userCertificationManager.calculatePhaseBoundaryDecision(certification.getId(), phaseState);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Stamps the update date and the current login before saving, unlike the direct
	 * idcManager.updateCertification calls elsewhere in this class.
	 */
	private void updateCertification(IdentityCertification certification) {
		certification.setUpdateDate(new Date());
		certification.setUpdateUser(idcManager.whoami());
		idcManager.updateCertification(certification);
	}
	
	private void createP2PrimaryReviewerTasks(IdentityCertification certification) {
		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2PrimaryReviewerTasks(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for types other than 3, and changeCertificationStateIfRequired then records no
	 * final review event.
	 */
	private List<String> createFinalReviewTask(IdentityCertification certification){
		List<String> finalReviewTaskUids = null;
		switch (certification.getType()) {
		case 3:
			finalReviewTaskUids = userCertificationManager.createFinalReviewTask(certification, new Date());
			return finalReviewTaskUids;
		default:
			break;
		}
		return null;
	}

	private void createP2VerificationTasks(IdentityCertification certification) {
		logger.fine("creating p2 verification task, certification name:"+certification.getName());
		switch (certification.getType()) {
		case 3:
			userCertificationManager.createP2VerificationTasks(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Types 1, 2 and 3 seed final review decisions through the user certification manager; other
	 * types do nothing.
	 */
	private void populateInitialFinalReviewDecision(IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.calculateFRD(certification);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Types 1, 2 and 3 run the phase 2 post-processing through the user certification manager;
	 * other types do nothing.
	 */
	private void phase2PostFix(IdentityCertification certification) {
		switch (certification.getType()) {
		case 1:
		case 2:
		case 3:
			userCertificationManager.fixUnrevokedEntitlementsOfRevokedAccounts(certification.getId());
			break;
		default:
			break;
		}
	}

	private List<String> createP1VerificationTask(IdentityCertification idc)
	{
		// The state is set to STATE_PHASE_1_V and saved before any verification task exists. Type
		// 3 returns the manager's list as is, types 12, 16 and 32 return a one-element list, and
		// other types return an empty list.
		idc.setCertificationState(STATE_PHASE_1_V);
		updateCertification(idc);
		List<String> recepientTaskUids = new ArrayList<String>();
		switch (idc.getType())
		{
		case 3:
			return userCertificationManager.createP1VerificationTask(idc, new Date());

		case 12:
			recepientTaskUids.add(
					roleCertificationManager.createP1VerificationTask(idc, new Date()));
			break;
		case 16:
			recepientTaskUids.add(
					applicationInstanceCertificationManager.createP1VerificationTask(idc, new Date()));
			break;
		case 32:
			recepientTaskUids.add(
					entitlementCertificationManager.createP1VerfificationTask(idc, new Date()));
			break;
		default:
			break;
		}
		return recepientTaskUids;
	}
	
	//below method is used to dynamically get reviewer info
	private void updateReviewerInfo(String taskUid, String reviewer) throws CertificationServiceException{
		Long reviewerId = null;
		String reviewerDisplayName = null;
		// An unknown login leaves id and display name null, and those nulls are still written to
		// the task with the user reviewer type.
		User user = userService.getUserByUsername(reviewer);
		if(user != null){
			reviewerId = user.getId();
			reviewerDisplayName = user.getDisplayName();
		}
		certificationTaskManager.updateTaskReviewer(taskUid, reviewerId, reviewerDisplayName,ReviewerType.USER.getKey());
	}
	
	/**
	 * populate boolean hierarchical attribute in catalog values.
	 * @param relationMap mapping between catalog object and catalog key
	 * @param oimType type of the catalog entities
	 */
	private void fillHierarhicalEntitlements(Map<? extends BaseCatalog, Long> relationMap, OIMType oimType){
		// All catalog keys go to the DAO in one call; each object then gets the flag stored under
		// its own catalog key, or null when the DAO returned none. Callers fill the map values
		// with those same catalog keys.
		Map<Long, Boolean> hierBooleanMap  = identityCertificationDao.getEntitlementHierarchicalList(relationMap.values(), oimType);
		for(BaseCatalog obj : relationMap.keySet()){
			obj.setHierarchical(hierBooleanMap.get(obj.getCatalogEntityKey()));
		}
	}

	/**
	 * putIfAbsent returns the existing lock, or null when it stored the new one, in which case the
	 * stored object is read back. Example: the first call for id 5 stores and returns a new lock,
	 * and later calls return that same object.
	 */
	private synchronized Object getCertificationLock(Long certificationId){
		// Check if such a certification lock already exists. If not, create one
		Object lock = certificationLockMap.putIfAbsent(certificationId,new Object());
		// If lock was returned as null, then a new lock was created
		if (lock == null)
		{
			return (certificationLockMap.get(certificationId));
		}
		return lock;
	}

	/**
     * Polls the task status a limited number of times until it shows completion.
     */
    private void waitForCertificationCompletionUpdate(Long certificationId, String taskUid)
            throws CertificationServiceException
    {
        logger.fine("Waiting for the certification engine sign off to complete ");

        // A task with no status, or one that cannot be found, is not waited for.
        CertificationTaskInfo certificationTaskInfo = getTaskInfo(certificationId, taskUid);
        if (certificationTaskInfo != null && certificationTaskInfo.getStatus() != null)
        {
            Integer taskStatus = certificationTaskInfo.getStatus();

            int noOfRetries = 10;
            int retries = 0;
            int delay = 5000;

            // Example: if the status turns 2 on the third poll, the wait lasts about 15 seconds;
            // if it never does, 10 polls of 5000 ms end the wait after about 50 seconds and
            // processing continues anyway. An interrupted sleep is not counted as a poll.
            while (taskStatus != null && !taskStatus.equals(2) && (retries < noOfRetries))
            {
                try
                {
                    logger.fine("Certification Task Update is not complete. Retry after a sleep");
                    Thread.sleep(delay);
                    retries++;
                    logger.info("Retry attempt : " + retries);
                    certificationTaskInfo = getTaskInfo(certificationId, taskUid);
                    taskStatus = certificationTaskInfo.getStatus();
                }
                catch (InterruptedException e)
                {
                    logger.fine("Error delaying fetching certification task details " + certificationId);
                }
            }
            logger.fine("Task Status after delay " + taskStatus);
        }
    }
    

	/** ---------------------------------------
	  * Setters
	  * ---------------------------------------
	  */
	
	
	
    public void setIdentityCertificationDao(IdentityCertificationDao identityCertificationDao) {
		// Setters supply the collaborators; each field must be set before the service methods that
		// read it are called.
		this.identityCertificationDao = identityCertificationDao;
	}



	public void setIdcManager(IDCManager idcManager) {
		this.idcManager = idcManager;
	}



	public void setActionHistoryManager(ActionHistoryManager actionHistoryManager) {
		this.actionHistoryManager = actionHistoryManager;
	}



	public void setUserService(UserService userService) {
		this.userService = userService;
	}


	public void setUserCertificationHelper(UserCertificationHelper userCertificationHelper) {
		this.userCertificationHelper = userCertificationHelper;
	}
	
	
	
	public void setIdcUtil(CertificationUtil idcUtil) {
		this.idcUtil = idcUtil;
	}
	

	
	public void setCertificationTaskService(CertificationTaskService certificationTaskService) {
		this.certificationTaskService = certificationTaskService;
	}



	public void setRoleCertificationHelper(RoleCertificationHelper roleCertificationHelper) {
		this.roleCertificationHelper = roleCertificationHelper;
	}



	public void setApplicationCertificationHelper(
			ApplicationCertificationHelper applicationCertificationHelper) {
		this.applicationCertificationHelper = applicationCertificationHelper;
	}
	
	
	
	public void setDataOwnerCertificationHelper(DataOwnerCertificationHelper dataOwnerCertificationHelper) {
		this.dataOwnerCertificationHelper = dataOwnerCertificationHelper;
	}



	public void setRoleCertificationManager(RoleCertificationManager roleCertificationManager) {
		this.roleCertificationManager = roleCertificationManager;
	}



	public void setRemediationManager(RemediationManager remediationManager) {
		this.remediationManager = remediationManager;
	}



	public void setApplicationInstanceService(
			ApplicationInstanceService applicationInstanceService) {
		this.applicationInstanceService = applicationInstanceService;
	}



	public void setUserCertificationManager(
			UserCertificationManager userCertificationManager) {
		this.userCertificationManager = userCertificationManager;
	}



	public void setCertificationTaskManager(
			CertificationTaskManager certificationTaskManager) {
		// Task manager used by nearly every flow here: completion checks, delegation,
		// reassignment, sign-off and the task callbacks.
		this.certificationTaskManager = certificationTaskManager;
	}



	public void setActionHistoryHelper(ActionHistoryHelper actionHistoryHelper) {
		this.actionHistoryHelper = actionHistoryHelper;
	}


	public void setApplicationInstanceCertificationManager(
			ApplicationInstanceCertificationManager applicationInstanceCertificationManager) {
		this.applicationInstanceCertificationManager = applicationInstanceCertificationManager;
	}
	
	
	
	public void setEntitlementCertificationManager(EntitlementCertificationManager entitlementCertificationManager) {
		this.entitlementCertificationManager = entitlementCertificationManager;
	}


	
	public void setCertificationAdministrationServiceInternal(
			CertificationAdministrationServiceInternal certificationAdminsitrationServiceInternal) {
		// Stores the internal administration service read by getCertificationGlobalConfiguration.
		this.certificationAdministrationServiceInternal = certificationAdminsitrationServiceInternal;
	}
}
