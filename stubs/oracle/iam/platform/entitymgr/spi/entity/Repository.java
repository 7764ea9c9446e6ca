// Stand-in for the host platform's Repository: the repository (a directory or a database) that data providers read and write.
package oracle.iam.platform.entitymgr.spi.entity;

import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

/**
 * The repository (a directory or a database) that data providers read and write: it hands out
 * connections (a JDBC connection or a directory context) and reads and changes the schema of its
 * tables.
 */
public interface Repository {

    /**
     * What a schema change does to a table.
     */
    public enum SchemaOperation {
        Add, Modify, Remove
    }

    void initialize(HashMap<String, Object> attributes);

    HashMap<String, Object> getRepositoryParameters();

    List<String> getEntityTypes();

    Object getConnection();

    void returnConnection(Object connection, boolean broken);

    Schema getSchema(String tableName);

    void updateSchema(String tableName, SchemaOperation operation, List<SchemaModification> changes);
}
