/*
 * Describes a relation between entities rather than a single entity, for use as an orchestration
 * target. It carries a relation type, which getType reports, and a map from participant type to a
 * list of entity ids. The single-entity and existing-entity accessors return null or an empty
 * array, and the entity-id setters ignore their input, so consumers must read the participants.
 * The default handler and previewer are the platform's relation defaults.
 */
package oracle.iam.identity.rolemgmt.impl;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareArrayList;
import oracle.iam.platform.kernel.impl.DefaultEntityPreviewer;
import oracle.iam.platform.kernel.impl.RelationDefaultActionHandler;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.vo.AbstractOrchestrationTarget;

public class RoleRelationOrchestration extends AbstractOrchestrationTarget 
{
	private static final long serialVersionUID = 1L;

	private String relationType;
	private HashMap<String, ContextAware> participants;
	
	/**
	 * Leaves participants null; only the typed constructor creates the map, so the participant
	 * methods need that constructor.
	 */
	public RoleRelationOrchestration() 
	{
		super();
	}

	public RoleRelationOrchestration(String type) 
	{
		super();
		this.relationType = type;
		this.participants = new HashMap<String, ContextAware>();
	}

	public void setRelationType(String type) 
	{
		this.relationType = type;
	}

	public String getRelationType() 
	{
		return this.relationType;
	}

	/**
	 * Putting a type again replaces its earlier id list.
	 */
	public void addParticipant(String type, ContextAwareArrayList entityIds) 
	{
		((HashMap) this.participants).put(type, entityIds);
	}

	public void deleteParticipant(String type) 
	{
		this.participants.remove(type);
	}

	/**
	 * Returns the live map, so changes made by callers affect this target.
	 */
	public HashMap<String, ContextAware> getParticipants() 
	{
		return this.participants;
	}

	@Override
	public Object getExisting() 
	{
		return null;
	}

	@Override
	public String getType() 
	{
		return this.relationType;
	}

	@Override
	public String getEntityId() 
	{
		return null;
	}

	public Class<? extends ActionHandler> getDefaultActionHandler() 
	{
		return RelationDefaultActionHandler.class;
	}

	public Class<? extends EntityPreviewer> getDefaultPreviewer() 
	{
		return DefaultEntityPreviewer.class;
	}

	@Override
	public void setEntityId(String entityId) 
	{
	}

	@Override
	public String[] getAllEntityId() {
		return null;
	}

	public Object[] getAllExisting() {
		return new Object[0];
	}

	@Override
	public void setAllEntityId(String[] entityId) {
	}

}
