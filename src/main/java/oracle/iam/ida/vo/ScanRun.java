package oracle.iam.ida.vo;

import java.io.Serializable;
import java.util.Date;

import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * One run of an identity audit scan: the definition it runs, when it ran, its status, the kind of
 * scan and how many users and violations it went through.
 */
public class ScanRun extends AbstractFixedEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The attributes of the entity, by the names they are kept under.
	 */
	public static enum ATTRIBUTE
	{
		SCAN_DEFINITION_ID("scanDefinitionId"),
		START_TIME("startTime"),
		END_TIME("endTime"),
		RUN_STATUS("runStatus"),
		SCAN_JOB_NAME("scanJobName"),
		PARENT_SCAN_ID("parentScanId"),
		EXPECTED_USER_COUNT("expectedUserCount"),
		ACTUAL_USER_COUNT("actualUserCount"),
		VIOLATION_COUNT("violationCount"),
		SCAN_TYPE("scanType");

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

	/**
	 * The states of a run; each is kept under its id.
	 */
	public static enum RUN_STATUS
	{
		/**
		 * The ids are the stored text and getRunStatus matches on them, so changing one leaves
		 * runs stored under the old text with no status.
		 */
		IN_PROGRESS("IN_PROGRESS"),
		COMPLETED("COMPLETED"),
		COMPLETED_WITH_WARNINGS("COMPLETED_WITH_WARNINGS"),
		COMPLETED_WITH_ERRORS("COMPLETED_WITH_ERRORS"),
		INTERRUPTED("INTERRUPTED"),
		FAILED("FAILED");

		private final String id;

		private RUN_STATUS(String id)
		{
			this.id = id;
		}

		public String getId()
		{
			return id;
		}
	}

	/**
	 * The attributes a fetch adds from other entities; they are not stored with the run. The runs
	 * have none of their own yet.
	 */
	public static enum FOREIGNATTRIBUTE
	{
		/**
		 * No constants yet, so values() is empty and the constructor never runs.
		 */
		;

		public final String attributeName;

		private FOREIGNATTRIBUTE(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	public ScanRun()
	{
	}

	public ScanRun(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "ScanRun";
	}

	public String getScanDefinitionId()
	{
		Object id = getAttribute(ATTRIBUTE.SCAN_DEFINITION_ID.getId());
		// Any stored type comes back as its text; a missing ID stays null.
		return id == null ? null : id.toString();
	}

	public void setScanDefinitionId(String scanDefinitionId)
	{
		setAttribute(ATTRIBUTE.SCAN_DEFINITION_ID.getId(), scanDefinitionId);
	}

	public void setStartTime(Date startTime)
	{
		setAttribute(ATTRIBUTE.START_TIME.getId(), startTime);
	}

	public void setEndTime(Date endTime)
	{
		setAttribute(ATTRIBUTE.END_TIME.getId(), endTime);
	}

	/** The status kept on the run, or null. */
	public RUN_STATUS getRunStatus()
	{
		// The status is stored as its id text, not as the enum.
		Object id = getAttribute(ATTRIBUTE.RUN_STATUS.getId());
		for (RUN_STATUS status : RUN_STATUS.values())
			if (status.getId().equals(id))
				return status;
		return null;
	}

	public void setRunStatus(RUN_STATUS runStatus)
	{
		// Stores the id text; a null status stores null and reads back as null.
		setAttribute(ATTRIBUTE.RUN_STATUS.getId(), runStatus == null ? null : runStatus.getId());
	}

	public void setScanJobName(String scanJobName)
	{
		setAttribute(ATTRIBUTE.SCAN_JOB_NAME.getId(), scanJobName);
	}

	public void setParentScanId(String parentScanId)
	{
		setAttribute(ATTRIBUTE.PARENT_SCAN_ID.getId(), parentScanId);
	}

	public void setExpectedUserCount(int expectedUserCount)
	{
		// Widened to Long so both user counts are stored as the same type.
		setAttribute(ATTRIBUTE.EXPECTED_USER_COUNT.getId(), Long.valueOf(expectedUserCount));
	}

	public void setActualUserCount(long actualUserCount)
	{
		setAttribute(ATTRIBUTE.ACTUAL_USER_COUNT.getId(), Long.valueOf(actualUserCount));
	}

	public long getViolationCount()
	{
		Object count = getAttribute(ATTRIBUTE.VIOLATION_COUNT.getId());
		// A missing count reads as 0; any Number is accepted.
		return count == null ? 0 : ((Number) count).longValue();
	}

	public void setViolationCount(long violationCount)
	{
		setAttribute(ATTRIBUTE.VIOLATION_COUNT.getId(), Long.valueOf(violationCount));
	}

	public String getScanType()
	{
		// Cast: the map has to hold a String or null under scanType.
		return (String) getAttribute(ATTRIBUTE.SCAN_TYPE.getId());
	}

	public void setScanType(String scanType)
	{
		setAttribute(ATTRIBUTE.SCAN_TYPE.getId(), scanType);
	}
}
