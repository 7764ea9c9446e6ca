// Stand-in for the host platform's AbstractFixedEntity: the base of the value objects that are entities of a fixed entity type.
package oracle.iam.platform.entitymgr.vo;

/**
 * The base of the value objects that are entities of a fixed entity type (rules, policies,
 * templates, ...): the subclass names its type and keeps its fields as attributes.
 */
public abstract class AbstractFixedEntity extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    public AbstractFixedEntity() {
    }

    public AbstractFixedEntity(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    /** The entity's name, held as its "name" attribute. */
    public String getName() {
        return (String) getAttribute("name");
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    /** The entity's description, held as its "description" attribute. */
    public String getDescription() {
        return (String) getAttribute("description");
    }

    public void setDescription(String description) {
        setAttribute("description", description);
    }
}
