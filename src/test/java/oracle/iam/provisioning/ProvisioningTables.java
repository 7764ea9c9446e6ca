package oracle.iam.provisioning;

import java.sql.Connection;
import java.sql.Statement;

import oracle.iam.platform.Platform;

/**
 * Runs the statements of the provisioning tests on the operational database (its tables are
 * those of db/schema.sql).
 */
public class ProvisioningTables {

    /** The start of an insert into APP_INSTANCE that names its columns. */
    public static final String APP_INSTANCE = "INSERT INTO APP_INSTANCE (APP_INSTANCE_KEY, APP_INSTANCE_NAME, "
            + "APP_INSTANCE_DISPLAY_NAME, APP_INSTANCE_DESCRIPTION, OBJECT_KEY, ITRESOURCE_KEY, APP_INSTANCE_PARENT_KEY, "
            + "APP_INSTANCE_IS_SOFT_DELETE, APP_INSTANCE_TYPE) VALUES ";

    /** Runs the statements. */
    public static void execute(String... statements) throws Exception {
        // Closing the connection in finally also closes the statement; a failing statement throws,
        // and the ones after it are not run.
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            Statement st = con.createStatement();
            for (String statement : statements) {
                st.execute(statement);
            }
        } finally {
            con.close();
        }
    }
}
