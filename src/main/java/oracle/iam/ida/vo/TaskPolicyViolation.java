package oracle.iam.ida.vo;

import java.io.Serializable;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * Links a policy violation to the workflow task that remediates it, with the state of the task.
 */
public class TaskPolicyViolation extends AbstractFixedEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** The task is assigned and not yet done. */
	public static final Integer TASK_ASSIGNED_STATUS = 1;

	/** The task is done. */
	public static final Integer TASK_COMPLETED_STATUS = 2;

	public static enum ATTRIBUTE
	{
		POLICY_VIOLATION_ID("policyViolationId"),
		TASK_ID("taskId"),
		TASK_STATUS("taskStatus");

		private final String id;

		private ATTRIBUTE(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	public TaskPolicyViolation()
	{
	}

	public TaskPolicyViolation(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "TaskPolicyViolation";
	}

	/** The ID of the link, the same as its entity ID. */
	public String getId()
	{
		// Another name for getEntityId; there is no separate id attribute.
		return getEntityId();
	}

	public String getPolicyViolationId()
	{
		return (String) getAttribute(ATTRIBUTE.POLICY_VIOLATION_ID.getId());
	}

	public void setPolicyViolationId(String policyViolationId)
	{
		setAttribute(ATTRIBUTE.POLICY_VIOLATION_ID.getId(), policyViolationId);
	}

	public String getTaskId()
	{
		return (String) getAttribute(ATTRIBUTE.TASK_ID.getId());
	}

	public void setTaskId(String taskId)
	{
		setAttribute(ATTRIBUTE.TASK_ID.getId(), taskId);
	}

	public Integer getTaskStatus()
	{
		// Cast, not converted: a Long in the map throws ClassCastException. The result may be
		// null, so compare it with TASK_ASSIGNED_STATUS or TASK_COMPLETED_STATUS by equals.
		return (Integer) getAttribute(ATTRIBUTE.TASK_STATUS.getId());
	}

	public void setTaskStatus(Integer taskStatus)
	{
		setAttribute(ATTRIBUTE.TASK_STATUS.getId(), taskStatus);
	}
}
