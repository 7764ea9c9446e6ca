// Stand-in for the host platform's external entity resolver (oracle.iam.platform.utils.entityresolver.IExternalEntityResolver).
package oracle.iam.platform.utils.entityresolver;

import java.util.List;
import java.util.Map;

/**
 * Finds the external entities of one type by their ids, and converts their ids.
 */
public interface IExternalEntityResolver {

    /** The conversions of an entity's id. */
    enum Transform {
        ID_STRING_TO_LONG, ID_LONG_TO_STRING
    }

    IExternalEntity getExternalEntity(String entityId);

    Map<String, IExternalEntity> getExternalEntities(List<String> entityIds);

    IExternalEntity.EntityType getExternalEntityType();

    <T> T transform(Transform transformType, IExternalEntity entity);

    IExternalEntity.EntityType getParentEntityType();

    IExternalEntity getParentEntity(String childEntityId);
}
