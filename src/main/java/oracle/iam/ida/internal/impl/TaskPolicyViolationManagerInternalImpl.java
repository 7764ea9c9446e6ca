/*
 * Stores, updates, fetches and searches TaskPolicyViolation entities through the generic
 * EntityTypeManagerHelper, under entity type "TaskPolicyViolation". create and modify wrap the
 * saved entity's id in a result whose status is COMPLETED. getDetails raises SuperException when
 * the fetched entity carries no id. search forwards configParams to the query and returns an empty
 * list in place of null.
 */
package oracle.iam.ida.internal.impl;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal;
import oracle.iam.ida.vo.TaskPolicyViolation;
import oracle.iam.ida.vo.TaskPolicyViolationManagerResult;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;
import oracle.iam.platform.utils.logging.SuperLogger;

public class TaskPolicyViolationManagerInternalImpl
   implements TaskPolicyViolationManagerInternal {

  private static final Logger logger = SuperLogger.getLogger();
  private static final String CLASSNAME = TaskPolicyViolationManagerInternalImpl.class.getName();

  /**
   * Entity type name passed to getEntity and getEntities; create and modify rely on the object
   * passed in to identify its type.
   */
  public static final String EM_TYPE    = "TaskPolicyViolation";
  public static final String COMPLETED  = "COMPLETED";
  public static final String ERROR      = "ERROR";

  /** (non-Javadoc)
   * @see oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal#create(oracle.iam.ida.vo.TaskPolicyViolation)
   */
  @Override
  public TaskPolicyViolationManagerResult create(TaskPolicyViolation taskPolicyViolation)
      throws SuperException {
    final String METHODNAME = "create";
    logger.entering(CLASSNAME, METHODNAME);

    System.out.println(taskPolicyViolation.toString());
    // The helper returns the stored entity, and the result takes its entity id from that returned
    // object rather than from the argument.
    TaskPolicyViolation taskPV = (TaskPolicyViolation)EntityTypeManagerHelper.createEntity(taskPolicyViolation);

    logger.exiting(CLASSNAME, METHODNAME);

    // The status is COMPLETED on every return, because the result is built only after createEntity
    // has returned; an exception from the helper propagates instead.
    TaskPolicyViolationManagerResult result =
      new TaskPolicyViolationManagerResult(taskPV.getEntityId(), COMPLETED);

    return result;
  }

  /** (non-Javadoc)
   * @see oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal#modify(oracle.iam.ida.vo.TaskPolicyViolation)
   */
  @Override
  public TaskPolicyViolationManagerResult modify(TaskPolicyViolation taskPolicyViolation)
      throws SuperException {
    final String METHODNAME = "modify";
    logger.entering(CLASSNAME, METHODNAME);

    // As in create, the id in the result comes from the object modifyEntity returns.
    TaskPolicyViolation taskPV = (TaskPolicyViolation)EntityTypeManagerHelper.modifyEntity(taskPolicyViolation);

    logger.exiting(CLASSNAME, METHODNAME);

    TaskPolicyViolationManagerResult result =
      new TaskPolicyViolationManagerResult(taskPV.getEntityId(), COMPLETED);

    return result;
  }

  /** (non-Javadoc)
   * @see oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal#getDetails(java.lang.String, java.util.Set)
   */
  @Override
  public TaskPolicyViolation getDetails(String taskPolicyViolationID, Set<String> retAttrs)
      throws SuperException {
    final String METHODNAME = "getDetails";
    logger.entering(CLASSNAME, METHODNAME);

    TaskPolicyViolation tpv =  (TaskPolicyViolation)EntityTypeManagerHelper.getEntity(EM_TYPE, taskPolicyViolationID, retAttrs);

    // Not-found is detected by a null or empty id on the returned entity, and becomes a
    // SuperException naming the requested id.
    if ( tpv.getId() == null || tpv.getId().isEmpty() )
    {
      SuperException se = new SuperException("No entity found with id: " + taskPolicyViolationID);
      throw se;
    }

    // Not reached on the not-found path, so no exit entry is logged there.
    logger.exiting(CLASSNAME, METHODNAME);

    return tpv;
  }

  /** (non-Javadoc)
   * @see oracle.iam.ida.internal.api.TaskPolicyViolationManagerInternal#search(oracle.iam.platform.entitymgr.vo.SearchCriteria, java.util.Set, java.util.Map)
   */
  @Override
  public List<TaskPolicyViolation> search(SearchCriteria criteria, Set<String> retAttrs, Map<String, Object> configParams)
      throws SuperException
  {
    final String METHODNAME = "search";
    logger.entering(CLASSNAME, METHODNAME);

    EMUtil.getStartRow(configParams);
    EMUtil.getEndRow(configParams);
    EMUtil.getSortAttrName(configParams);
    EMUtil.getSortOrder(configParams);

    // configParams, which carries any paging and sort options, is passed straight to the query.
    List<TaskPolicyViolation> taskPolicyViolations =
      EntityTypeManagerHelper.getEntities(EM_TYPE, criteria, retAttrs, configParams);

    logger.exiting(CLASSNAME, METHODNAME);

    if (taskPolicyViolations != null)
    {
      return taskPolicyViolations;
    }
    else
    {
      // Callers always get a list; this one is the shared immutable empty list, so adding to it
      // throws UnsupportedOperationException.
      return Collections.emptyList();
    }
  }

}
