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

public class CertificationServiceImpl extends ApplicationObjectSupport
    implements CertificationService, CertificationConstants {
  private static String CLASSNAME = CertificationServiceImpl.class.getName();
  private static final String ROLE = "Role";
  private static final String ENTITLEMENT = "Entitlement";
  private static final String APP_INSTANCE = "ApplicationInstance";
  private static final String ADMIN_USER = "oiminternal";

  private Logger logger = __.LOGGER;

  private final ConcurrentHashMap<Long, Object> certificationLockMap = new ConcurrentHashMap<>();

  private IDCManager idcManager;
  private ActionHistoryManager actionHistoryManager;
  private RoleCertificationManager roleCertificationManager;
  private UserCertificationManager userCertificationManager;
  private ApplicationInstanceCertificationManager applicationInstanceCertificationManager;
  private EntitlementCertificationManager entitlementCertificationManager;
  private IdentityCertificationDao identityCertificationDao;

  private UserCertificationHelper userCertificationHelper;
  private RoleCertificationHelper roleCertificationHelper;
  private ApplicationCertificationHelper applicationCertificationHelper;
  private DataOwnerCertificationHelper dataOwnerCertificationHelper;

  private CertificationUtil idcUtil;
  private ActionHistoryHelper actionHistoryHelper;

  private UserService userService;
  private CertificationTaskService certificationTaskService;
  private RemediationManager remediationManager;
  private ApplicationInstanceService applicationInstanceService;

  private CertificationTaskManager certificationTaskManager;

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
    certifications = idcManager.findCertifications(searchCriteria, retAttrs, configParams);

    __.LOGGER.exiting(CLASSNAME, METHODNAME, certifications);
    return certifications;
  }

  @Override
  public long countCertifications(SearchCriteria searchCriteria) {
    String METHODNAME = "countCertifications";
    __.LOGGER.entering(CLASSNAME, METHODNAME, searchCriteria);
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
      // The cleartext password is never passed to the logger; only a mask or null is logged, and
      // only when FINER is enabled.
      String opaquePassword = (null == cleartextPassword) ? null : "********"; //$NON-NLS-1$
      Object[] arguments = { certificationId, taskUid, opaquePassword };
      logger.entering(CLASSNAME, METHODNAME, arguments);
    }

    // This operation works on the whole certification, so a task uid is rejected before anything
    // is loaded.
    if (null != taskUid) {
      InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    IdentityCertification certification = null;
    try {
      certification = idcManager.getActiveCertification(certificationId);

      IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
      certification.setConfiguration(config);

      // The password is validated only when the configuration requires it; otherwise
      // cleartextPassword is never read and may be null.
      if (!config.isPasswordRequiredToCompleteCertification() || this.idcUtil.validateCurrentPassword(cleartextPassword)) {
        // get list of all open tasks
        List<CertificationTaskInfo> listOfOpenTaskInfo = certificationTaskManager.getTaskInfoListByTaskState(certificationId, 1);

        if (listOfOpenTaskInfo != null && !listOfOpenTaskInfo.isEmpty()) {

          // collect the open tasks that cannot be completed yet
          List<String> incompleteTaskUids = new ArrayList<String>();
          // Every open task is checked before any is completed, so one incomplete task leaves all
          // of them untouched and nothing is completed by this call.
          for (CertificationTaskInfo openTask : listOfOpenTaskInfo) {
            if (!certificationTaskManager.canBeCompleted(openTask.getUid())) {
              incompleteTaskUids.add(openTask.getUid());
            }
          }
          
          if (!incompleteTaskUids.isEmpty()) {
            // Get the titles for the tasks given their corresponding uuids
            Map<String, String> taskTitleMap = this.certificationTaskService.getTaskTitles(incompleteTaskUids);

            String incompleteTaskTitles = "";
            if (taskTitleMap != null && !taskTitleMap.isEmpty()) {
              // concatenate all the titles with a pipe symbol
              for (String taskTitle : taskTitleMap.values()) {
                // Titles are joined with a leading and trailing separator, e.g. titles "A" and "B"
                // give " | A | B | ". If no titles are returned, the message data is an empty
                // string.
                incompleteTaskTitles += " | " + taskTitle;
              }
              incompleteTaskTitles += " | ";
            }

            String[] errorData = { incompleteTaskTitles };
            NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010011", errorData);
            logger.throwing(CLASSNAME, METHODNAME, nyce);
            throw nyce;
          }

          // This loop runs only after every open task has passed canBeCompleted, and it uses the
          // certification loaded above with its configuration attached.
          for (CertificationTaskInfo openTaskInfo : listOfOpenTaskInfo) {
            completeCertificationTask(certification, openTaskInfo.getUid());
          }
        } else { // multi-level feature
          int certificationState = certification.getCertificationState();
          boolean phaseChangeRequired = false;
          // Phase changes apply only to multi-phase certifications. Final review takes priority:
          // when it is allowed and the state is below STATE_FINAL_REVIEW, phase two is not
          // considered. Both comparisons assume the state constants increase as the certification
          // progresses.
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
            // The certification is completed here only when there are no open tasks and no further
            // phase is due.
            completeCertificationInternal(certification, true);
          }
        }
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

    certificationTaskManager.getActiveTaskInfo(taskUid);

    try {
      IdentityCertification cert = idcManager.getCertification(certificationId);
      // The certifier and configuration are set on a copy, so the object returned by
      // getCertification is not modified here.
      IdentityCertification certification = new IdentityCertification();
      BeanUtils.copyProperties(cert, certification);
      AbstractEntity certifier = idcUtil.getCertifier(cert.getCertifierId(), cert.getCertifierType());
      certification.setCertifier(certifier);
      IDCConfiguration config = idcManager.getCertificationConfiguration(certificationId);
      certification.setConfiguration(config);
      if (!config.isPasswordRequiredToCompleteCertification() || this.idcUtil.validateCurrentPassword(cleartextPassword)) {

        // Completing a single task is refused while that task still has unfinished work. The
        // password check comes first, so a wrong password is reported even for an incomplete task.
        if (!certificationTaskManager.canBeCompleted(taskUid)) {
          NotYetCompletedException nyce = new NotYetCompletedException("IAM-8010010", new String[] { taskUid });
          logger.throwing(CLASSNAME, METHODNAME, nyce);
          throw nyce;
        }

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
    // With a task uid, only that task is checked. Without one, the certification's own decisions
    // must be complete, and in a delegated state every delegated task in that same state must be
    // completable as well.
    if (null != taskUid) {
      return this.certificationTaskManager.canBeCompleted(taskUid);
    } else {
      boolean decisionsComplete = this.idcManager.canBeCompleted(certificationId);

      boolean allDelegatedTasksComplete = true;
      IdentityCertification certification = this.idcManager.loadCertification(certificationId);
      if (certification.getCertificationState() == STATE_PHASE_1_D
          || certification.getCertificationState() == STATE_PHASE_2_D) {
        // get the tasks assigned to delegated.
        List<Integer> states = new ArrayList<Integer>();
        states.add(certification.getCertificationState());
        List<CertificationTaskInfo> delegatedTasks = this.certificationTaskManager.getTaskInfosByCertificationIdAndState(
            certification.getId(), states, null);
        // A null or empty list of delegated tasks leaves the check true.
        if (delegatedTasks != null && !delegatedTasks.isEmpty()) {
          for (CertificationTaskInfo delegatedTask : delegatedTasks) {
            // Tasks with status 2 are skipped and do not affect the result.
            if ( delegatedTask.getStatus().equals(2) ) {
              continue;  
            }
            if (!this.certificationTaskManager.canBeCompleted(delegatedTask.getUid())) {
              // even if one task delegated cannot be completed, we have to fail the check.
              allDelegatedTasksComplete = false;
              // The first delegated task that cannot be completed settles the result, so the
              // remaining tasks are not checked.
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

    // Only types 3, 12, 16 and 32 have stats; for any other type this method returns null.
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

    // The certifier is re-resolved from its id and type only when the loaded certification already
    // carries a certifier.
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
    // Unlike the single-argument overload, this one always resolves the certifier; the task uid is
    // not used.
    AbstractEntity certifier = idcUtil.getCertifier(certification.getCertifierId(), certification.getCertifierType());
    certification.setCertifier(certifier);

    return CertificationUtil.toCertificationInstance(certification);
  }

  @Override
  public IDCConfiguration getCertificationConfiguration(Long certificationId, String taskUid) throws CertificationEngineException {
    // The task uid is not used; the configuration is looked up by certification id only.
    final String METHODNAME = "getCertificationConfiguration";
    __.LOGGER.entering(CLASSNAME, METHODNAME, certificationId);
    IDCConfiguration configuration;
    try {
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
      // certificationId is only logged here; the configuration returned is the global one, the
      // same for every certification.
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
    Map<String, Object> udfAttributesMap = new HashMap<String, Object>();

    // get user service UDF Attribute definitions
    Set<AttributeDefinition> setOfUserUDFAttributes = userService.getUserUDFAttributes();

    // get Catalog UDF Attribute definitions
    Set<MetaDataDefinition> setOfCatalogUDFAttributes = userCertificationManager.getCatalogUDFAttributes();

    // The prefixes keep the two sources apart, so a user attribute and a catalog column with the
    // same name do not overwrite each other. For example, user attribute "dept" becomes "u_dept"
    // and catalog column "DEPT" becomes "c_DEPT". A repeated key from the same source keeps the
    // later entry.
    for (AttributeDefinition attributeDef : setOfUserUDFAttributes) {
      // User attributes are keyed by name, while catalog attributes are keyed by database column
      // name.
      udfAttributesMap.put("u_" + attributeDef.getName(), attributeDef);
    }

    for (MetaDataDefinition metaDef : setOfCatalogUDFAttributes) {
      udfAttributesMap.put("c_" + metaDef.getDbColumnName(), metaDef);
    }

    return udfAttributesMap;
  }

  @Override
  public String getTaskTitle(Long certificationId,  String taskUid) {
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
    // Like completeCertification, this operation covers the whole certification and accepts no
    // task uid.
    if (null != taskUid) {
      InvalidArgumentException exceptionToThrow = new InvalidArgumentException("IAM-8050039", null);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    List<CertificationTaskInfo> result = new ArrayList<CertificationTaskInfo>();
    try {
      // The result is discarded. The call runs first, so anything it throws is reported before the
      // task list is read.
      idcManager.getCertification(certificationId);
      result = certificationTaskManager.getTaskInfoListByCert(certificationId, context, searchCriteria);
    } catch (InvalidArgumentException e) {
      logger.throwing(CLASSNAME, METHODNAME, e);
      throw e;
    } catch (Exception e) {
      // Anything other than InvalidArgumentException, including a CertificationEngineException, is
      // wrapped through logAndConstructServerException.
      CertificationEngineException exceptionToThrow = CertificationUtil.logAndConstructServerException(CLASSNAME,
          METHODNAME, e);
      logger.throwing(CLASSNAME, METHODNAME, exceptionToThrow);
      throw exceptionToThrow;
    }

    logger.exiting(CLASSNAME, METHODNAME);
    return result;
  }
}
