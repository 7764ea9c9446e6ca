package oracle.iam.ida.vo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import oracle.iam.certification.vo.BasicSelectionCriteria;
import oracle.iam.platform.entitymgr.vo.AbstractFixedEntity;

/**
 * The definition of an identity audit scan: which users (base selection criteria) it checks
 * against which policies (policy selection criteria), with its own settings. The criteria and the
 * settings travel in the attribute map under their names while the definition is stored.
 */
public class ScanDefinition extends AbstractFixedEntity implements Serializable
{
	private static final long serialVersionUID = 1L;

	private static final String SCAN_DEFINITION_BLOB = "scanDefinitionBlob";
	private static final String OWNER_ID = "ownerId";

	/**
	 * The attributes a fetch adds from the runs of the definition; they are not stored with it.
	 */
	public static enum ForeignAttribute
	{
		SCAN_RUN_COUNT("scanRunCount");

		public final String attributeName;

		private ForeignAttribute(String attributeName)
		{
			this.attributeName = attributeName;
		}
	}

	/**
	 * These three reach the map only through setAdditionalAttributesInMap; a change made after
	 * that call is not in the blob until it is called again.
	 */
	private BasicSelectionCriteria baseSelectionCriteria;

	private PolicySelectionCriteria policySelectionCriteria;

	private IDAConfiguration configuration;

	public ScanDefinition()
	{
	}

	public ScanDefinition(String entityId, boolean childEntity)
	{
		super(entityId, childEntity);
	}

	@Override
	public String getEntityType()
	{
		return "ScanDefinition";
	}

	public BasicSelectionCriteria getBaseSelectionCriteria()
	{
		return baseSelectionCriteria;
	}

	public void setBaseSelectionCriteria(BasicSelectionCriteria baseSelectionCriteria)
	{
		this.baseSelectionCriteria = baseSelectionCriteria;
	}

	public PolicySelectionCriteria getPolicySelectionCriteria()
	{
		return policySelectionCriteria;
	}

	public void setPolicySelectionCriteria(PolicySelectionCriteria policySelectionCriteria)
	{
		this.policySelectionCriteria = policySelectionCriteria;
	}

	public IDAConfiguration getConfiguration()
	{
		return configuration;
	}

	public void setConfiguration(IDAConfiguration configuration)
	{
		this.configuration = configuration;
	}

	public void setOwnerId(String ownerId)
	{
		setAttribute(OWNER_ID, ownerId);
	}

	public int getScanRunCount()
	{
		Object count = getAttribute(ForeignAttribute.SCAN_RUN_COUNT.attributeName);
		// No count gives 0. Any Number is accepted, so an Integer or a Long both work; a value
		// past the int range is truncated by intValue.
		return count == null ? 0 : ((Number) count).intValue();
	}

	public void setScanRunCount(int scanRunCount)
	{
		setAttribute(ForeignAttribute.SCAN_RUN_COUNT.attributeName, Integer.valueOf(scanRunCount));
	}

	/** Puts the criteria and the settings in the attribute map, to be stored with the definition. */
	public void setAdditionalAttributesInMap()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// Positions 0, 1 and 2 are read back by fetchAdditionalAttributes in this order;
			// reordering or inserting breaks blobs already stored. Each object has to be
			// Serializable or writeObject throws.
			out.writeObject(new Object[] { baseSelectionCriteria, policySelectionCriteria, configuration });
			// Closing flushes the stream's buffer; taking the bytes before it can give a blob cut
			// short.
			out.close();
			setAttribute(SCAN_DEFINITION_BLOB, bytes.toByteArray());
		}
		catch (IOException e)
		{
			// Wrapped so callers need not handle a checked exception; a NotSerializableException
			// ends here too.
			throw new IllegalStateException(e);
		}
	}

	/** Takes the criteria and the settings of a fetched definition from its attribute map. */
	public void fetchAdditionalAttributes()
	{
		byte[] blob = (byte[]) getAttribute(SCAN_DEFINITION_BLOB);
		// No blob leaves the three fields as they were; they are not cleared.
		if (blob == null)
			return;
		try
		{
			// A corrupt blob, a missing class or a wrong element type in the casts below all end
			// in IllegalStateException.
			Object[] values = (Object[]) new ObjectInputStream(new ByteArrayInputStream(blob)).readObject();
			baseSelectionCriteria = (BasicSelectionCriteria) values[0];
			policySelectionCriteria = (PolicySelectionCriteria) values[1];
			configuration = (IDAConfiguration) values[2];
		}
		catch (Exception e)
		{
			throw new IllegalStateException(e);
		}
	}
}
