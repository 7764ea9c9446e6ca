package oracle.iam.certification.manager;

import java.util.Map;
/**
 * Stores certification objects, such as the configuration, in the metadata repository.
 */
public interface MDSManager {

    /**
     * Stores the object under the id and gives the name it is stored under.
     */
    String createObject(String id, Object obj) throws Exception;

    /**
     * Replaces the stored object of the bean's type under the id, and gives its stored name.
     */
    String modifyObject(String id, Object bean, Map<String, Object> attribs) throws Exception;

    /**
     * Removes the object stored under this id, the id that createObject stores it under and
     * getEntity reads it by.
     */
    void deleteObject(String id) throws Exception;

    /**
     * The object of the given type stored under the id.
     */
    Object getEntity(String entityType, String id) throws Exception;
}
