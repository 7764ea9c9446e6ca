// Stand-in for the host platform's database repository: connections and table schemas of the platform's operational database.
package oracle.iam.platform.entitymgr.provider.rdbms;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.SchemaRetrieveException;
import oracle.iam.platform.entitymgr.SchemaUpdateException;
import oracle.iam.platform.entitymgr.spi.entity.Repository;
import oracle.iam.platform.entitymgr.vo.ConnectivityException;
import oracle.iam.platform.entitymgr.vo.Schema;
import oracle.iam.platform.entitymgr.vo.SchemaAttribute;
import oracle.iam.platform.entitymgr.vo.SchemaModification;

/**
 * The repository over the platform's operational database: it hands out JDBC connections, reads
 * the columns of a table and adds, changes or drops tables, columns and their indexes.
 */
public class RDBMSRepository implements Repository {

    private HashMap<String, Object> parameters = new HashMap<String, Object>();

    public void initialize(HashMap<String, Object> attributes) {
        parameters = attributes;
    }

    public HashMap<String, Object> getRepositoryParameters() {
        return parameters;
    }

    public List<String> getEntityTypes() {
        List<String> tables = new ArrayList<String>();
        Connection connection = (Connection) getConnection();
        try {
            ResultSet rs = connection.getMetaData().getTables(null, null, "%", new String[] { "TABLE" });
            while (rs.next()) {
                tables.add(rs.getString("TABLE_NAME"));
            }
            rs.close();
            return tables;
        } catch (SQLException e) {
            throw new SchemaRetrieveException("Cannot list the tables", e);
        } finally {
            returnConnection(connection, false);
        }
    }

    public Object getConnection() {
        try {
            return Platform.getOperationalDS().getConnection();
        } catch (SQLException e) {
            throw new ConnectivityException(e);
        }
    }

    public void returnConnection(Object connection, boolean broken) {
        try {
            ((Connection) connection).close();
        } catch (SQLException e) {
            throw new ConnectivityException(e);
        }
    }

    /**
     * The columns of the table; a table that does not exist can't be read (SchemaRetrieveException).
     */
    public Schema getSchema(String tableName) {
        Schema schema = new Schema();
        Connection connection = (Connection) getConnection();
        try {
            DatabaseMetaData metaData = connection.getMetaData();
            ResultSet rs = metaData.getColumns(null, null, tableName.toUpperCase(), "%");
            while (rs.next()) {
                String column = rs.getString("COLUMN_NAME");
                schema.getAllAttributes().put(column, new SchemaAttribute(column, rs.getString("TYPE_NAME"),
                        rs.getString("COLUMN_DEF"), rs.getInt("COLUMN_SIZE"), rs.getInt("DECIMAL_DIGITS"),
                        rs.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls, null));
            }
            rs.close();
            if (schema.getAllAttributes().isEmpty()) {
                throw new SchemaRetrieveException("No table " + tableName, null);
            }
            return schema;
        } catch (SQLException e) {
            throw new SchemaRetrieveException("Cannot read the columns of " + tableName, e);
        } finally {
            returnConnection(connection, false);
        }
    }

    /**
     * Creates the table with the columns added (Add), changes its columns (Modify) or drops it
     * (Remove, with no changes) or its removed columns.
     */
    public void updateSchema(String tableName, SchemaOperation operation, List<SchemaModification> changes) {
        List<String> statements = new ArrayList<String>();
        if (operation == SchemaOperation.Remove && changes == null) {
            statements.add("DROP TABLE " + tableName);
        } else if (operation == SchemaOperation.Add) {
            StringBuilder create = new StringBuilder("CREATE TABLE " + tableName + " (");
            List<String> keys = new ArrayList<String>();
            for (SchemaModification change : changes) {
                create.append(change.getName()).append(' ').append(change.getColumnType()).append(", ");
                if (change.isPrimaryKey()) {
                    keys.add(change.getName());
                }
            }
            create.setLength(create.length() - 2);
            if (!keys.isEmpty()) {
                create.append(", PRIMARY KEY (").append(String.join(", ", keys)).append(')');
            }
            statements.add(create.append(')').toString());
        } else {
            for (SchemaModification change : changes) {
                switch (change.getOperation()) {
                case Add:
                    statements.add("ALTER TABLE " + tableName + " ADD COLUMN " + change.getName() + " "
                            + change.getColumnType());
                    break;
                case Modify:
                    statements.add("ALTER TABLE " + tableName + " ALTER COLUMN " + change.getName() + " "
                            + change.getColumnType());
                    break;
                default:
                    statements.add("ALTER TABLE " + tableName + " DROP COLUMN " + change.getName());
                }
            }
        }
        if (changes != null && operation != SchemaOperation.Remove) {
            for (SchemaModification change : changes) {
                if (change.isIndexed() && change.getOperation() == SchemaModification.Operation.Add) {
                    statements.add("CREATE INDEX " + tableName + "_" + change.getName() + "_IDX ON " + tableName + " ("
                            + change.getName() + ")");
                }
            }
        }
        Connection connection = (Connection) getConnection();
        try {
            Statement statement = connection.createStatement();
            for (String sql : statements) {
                statement.execute(sql);
            }
            statement.close();
        } catch (SQLException e) {
            throw new SchemaUpdateException("Cannot change the table " + tableName, e);
        } finally {
            returnConnection(connection, false);
        }
    }
}
