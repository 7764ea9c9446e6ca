package oracle.iam.provisioning;

import java.sql.Connection;
import java.sql.Statement;

import oracle.iam.platform.Platform;

/**
 * The tables of the operational database that the provisioning tests read and write, created
 * once with the columns the provisioning code names.
 */
public class ProvisioningTables {

    private static final String[] TABLES = {
        "USR (USR_KEY NUMBER, USR_LOGIN VARCHAR(256), USR_STATUS VARCHAR(32))",
        "OBJ (OBJ_KEY NUMBER, OBJ_NAME VARCHAR(256))",
        "SVR (SVR_KEY NUMBER, SVR_NAME VARCHAR(256))",
        "PKG (PKG_KEY NUMBER, OBJ_KEY NUMBER)",
        "TOS (TOS_KEY NUMBER, PKG_KEY NUMBER, SDK_KEY NUMBER)",
        "SDK (SDK_KEY NUMBER, SDK_NAME VARCHAR(256), SDK_ACTIVE_VERSION NUMBER)",
        "SDH (SDH_PARENT_KEY NUMBER, SDH_CHILD_KEY NUMBER, SDH_PARENT_VERSION NUMBER, SDH_CHILD_VERSION NUMBER)",
        "SDC (SDC_KEY NUMBER, SDK_KEY NUMBER, SDC_NAME VARCHAR(256), SDC_LABEL VARCHAR(256), SDC_FIELD_TYPE VARCHAR(64), "
                + "SDC_VARIANT_TYPE VARCHAR(64), SDC_VERSION NUMBER, SDC_ORDER NUMBER)",
        "SDP (SDC_KEY NUMBER, SDP_PROPERTY_NAME VARCHAR(256), SDP_PROPERTY_VALUE VARCHAR(256))",
        "LKV (LKV_KEY NUMBER)",
        "OIU (OIU_KEY NUMBER, USR_KEY NUMBER, APP_INSTANCE_KEY NUMBER, ORC_KEY NUMBER, OST_KEY NUMBER, "
                + "OIU_SERVICEACCOUNT VARCHAR(1), OIU_POLICY_BASED VARCHAR(1), OIU_PROV_MECHANISM VARCHAR(32), ACCOUNT_TYPE VARCHAR(32))",
        "ORC (ORC_KEY NUMBER, TOS_KEY NUMBER, PKG_KEY NUMBER, ACT_KEY NUMBER, SDK_KEY NUMBER)",
        "OST (OST_KEY NUMBER, OBJ_KEY NUMBER, OST_STATUS VARCHAR(32))",
        "MIL (MIL_KEY NUMBER, MIL_TRIGGER_TYPE VARCHAR(32), MIL_CHILD_TABLE_NAME VARCHAR(256))",
        "APP_INSTANCE (APP_INSTANCE_KEY NUMBER, APP_INSTANCE_NAME VARCHAR(256), APP_INSTANCE_DISPLAY_NAME VARCHAR(256), "
                + "APP_INSTANCE_DESCRIPTION VARCHAR(256), OBJECT_KEY NUMBER, ITRESOURCE_KEY NUMBER, APP_INSTANCE_PARENT_KEY NUMBER, "
                + "APP_INSTANCE_IS_SOFT_DELETE VARCHAR(1), APP_INSTANCE_TYPE VARCHAR(32))",
        "ENT_LIST (ENT_LIST_KEY NUMBER, ENT_CODE VARCHAR(256), ENT_VALUE VARCHAR(256), ENT_DISPLAY_NAME VARCHAR(256), "
                + "ENT_DESCRIPTION VARCHAR(256), SVR_KEY NUMBER, OBJ_KEY NUMBER, SDK_KEY NUMBER, SDC_KEY NUMBER, LKV_KEY NUMBER, "
                + "ENT_VALID VARCHAR(1))" };

    /** Creates the tables that are not there yet. */
    public static void create() throws Exception {
        execute(new String[0]);
    }

    /** Runs the statements, after creating the tables that are not there yet. */
    public static void execute(String... statements) throws Exception {
        Connection con = Platform.getNonXADataSource().getConnection();
        try {
            Statement st = con.createStatement();
            for (String table : TABLES) {
                st.execute("CREATE TABLE IF NOT EXISTS " + table);
            }
            for (String statement : statements) {
                st.execute(statement);
            }
        } finally {
            con.close();
        }
    }
}
