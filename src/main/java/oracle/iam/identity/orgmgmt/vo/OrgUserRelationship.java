package oracle.iam.identity.orgmgmt.vo;

import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.vo.Relationship;

/**
 * The membership of a user in an organization: the organization-user relationship, joining the
 * organization and the user, and whether the membership was given directly or by the
 * organization's membership rule.
 */
public class OrgUserRelationship extends Relationship {

    private static final long serialVersionUID = 1L;

    /** How the user became a member: directly, or by the membership rule; HOME for the user's home organization. */
    public enum RelationType {
        STATIC, DYNAMIC, HOME
    }

    /**
     * Stays STATIC until setRelationType is called.
     */
    private RelationType relationType = RelationType.STATIC;

    public OrgUserRelationship(String orgKey, String userKey) {
        // The relationship itself gets no id. The organization is entity 1 and the user is entity
        // 2, and setOrganization and setUser keep that order.
        super(null);
        setId1Entity(new Organization(orgKey));
        setId2Entity(new User(userKey));
    }

    public void setOrganization(Organization organization) {
        setId1Entity(organization);
    }

    public void setUser(User user) {
        setId2Entity(user);
    }

    public RelationType getRelationType() {
        return relationType;
    }

    /** Sets the type from the rule-based flag of the membership: "1" for a rule-based one. */
    public void setRelationType(String ruleBased) {
        // Any value but exactly "1", including null and "0", gives STATIC. HOME is never set here.
        relationType = "1".equals(ruleBased) ? RelationType.DYNAMIC : RelationType.STATIC;
    }
}
