// Stand-in for the host platform's external entity (oracle.iam.platform.utils.entityresolver.IExternalEntity).
package oracle.iam.platform.utils.entityresolver;

/**
 * An entity that another part of the platform refers to by id, with the attributes that the
 * referring part shows.
 */
public interface IExternalEntity {

    /** The types of external entities. */
    enum EntityType {
        USER, ROLE, ORGANIZATION, APPLICATION_INSTANCE, ENTITLEMENT
    }

    /** The attributes an external entity can give. */
    enum Attribute {
        USER_KEY, USER_NAME, ROLE_KEY, ROLE_NAME, ORG_KEY, ORG_NAME, APP_INSTANCE_NAME, ENTITLEMENT_NAME
    }

    /** Whether the entity still exists. */
    enum Status {
        ACTIVE, DELETED
    }

    /** The value of the attribute. */
    String resolve(Attribute attribute);

    /** The entity's Status, as its name. */
    String getStatus();
}
