package oracle.iam.accesspolicy.vo;

import java.util.ArrayList;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.AbstractEntity;

/**
 * Value object: an access policy, an entity of the entity manager (type "AccessPolicy"): its name,
 * priority, owner, whether it is retrofitted to the users it already applies to, and its elements
 * (the application instances it provisions).
 */
public class AccessPolicy extends AbstractEntity {

    private static final long serialVersionUID = 1L;

    /** The kind of the owner of a policy. */
    public enum OwnerType {
        USER("USER"), ROLE("ROLE");

        private final String id;

        OwnerType(String id) {
            this.id = id;
        }

        public String getID() {
            return id;
        }
    }

    /**
     * Starts empty rather than null; only setPolicyElements can make it null.
     */
    private List<AccessPolicyElement> policyElements = new ArrayList<AccessPolicyElement>();

    private String ownerDisplayName;

    public AccessPolicy() {
    }

    public AccessPolicy(String entityId, boolean childEntity) {
        super(entityId, childEntity);
    }

    public String getEntityType() {
        return "AccessPolicy";
    }

    public String getName() {
        return (String) getAttribute("name");
    }

    public void setName(String name) {
        setAttribute("name", name);
    }

    /** The priority of the policy; -1 when it has none. */
    public long getPriority() {
        Object priority = getAttribute("priority");
        // The stored value may be of any type and is parsed through its text, so a non-numeric
        // priority throws NumberFormatException.
        return priority == null ? -1L : Long.parseLong(String.valueOf(priority));
    }

    public void setPriority(long priority) {
        setAttribute("priority", Long.valueOf(priority));
    }

    public boolean getRetrofit() {
        // A missing attribute becomes the text "null" and so reads as false; only "true", in any
        // case, reads as true.
        return Boolean.parseBoolean(String.valueOf(getAttribute("retrofit")));
    }

    public String getOwnerId() {
        return (String) getAttribute("ownerId");
    }

    public void setOwnerId(String ownerId) {
        setAttribute("ownerId", ownerId);
    }

    public OwnerType getOwnerType() {
        Object type = getAttribute("ownerType");
        // The stored text must match a constant's name exactly, or valueOf throws
        // IllegalArgumentException. Each id equals its constant's name, so what setOwnerType
        // stores reads back.
        return type == null ? null : OwnerType.valueOf(String.valueOf(type));
    }

    public void setOwnerType(OwnerType ownerType) {
        setAttribute("ownerType", ownerType == null ? null : ownerType.getID());
    }

    public String getOwnerDisplayName() {
        return ownerDisplayName;
    }

    public void setOwnerDisplayName(String ownerDisplayName) {
        this.ownerDisplayName = ownerDisplayName;
    }

    public List<AccessPolicyElement> getPolicyElements() {
        return policyElements;
    }

    public void setPolicyElements(List<AccessPolicyElement> policyElements) {
        this.policyElements = policyElements;
    }

    public byte[] getRowVer() {
        // The row version is set as hexadecimal text and returned decoded; null when none is
        // stored.
        return RowVersion.bytes(getAttribute("rowver"));
    }

    public void setRowVer(String rowVer) {
        setAttribute("rowver", rowVer);
    }
}
