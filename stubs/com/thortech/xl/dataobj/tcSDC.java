// Stand-in for com.thortech.xl.dataobj.tcSDC, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/** A form field (table SDC): a new field adds its column to its form's table (named by the form), a deleted one drops it. */
public class tcSDC extends tcTableDataObj {

    public tcSDC(tcDataBase database, String fieldKey, String formKey, byte[] rowVersion) {
        super(database, "SDC", fieldKey, rowVersion);
        setParentKey("SDK_KEY", formKey);
    }

    /** A form field to point at a row later, through initialize. */
    public tcSDC(tcDataBase database) {
        super(database, "SDC", (String) null, (byte[]) null);
    }

    /** Points the data object at the field of the key given, of the form given. */
    protected void initialize(String fieldKey, String formKey, byte[] rowVersion) {
        initialize(fieldKey, rowVersion);
        setParentKey("SDK_KEY", formKey);
    }

    @Override
    public boolean save() {
        boolean inserting = !updating();
        String formKey = getString("SDK_KEY");
        String column = inserting ? getString("SDC_NAME") + " " + sqlType(getString("SDC_VARIANT_TYPE"), getLong("SDC_SQL_LENGTH")) : null;
        return super.save() && (!inserting || alterFormTable(formKey, "ADD COLUMN IF NOT EXISTS " + column));
    }

    @Override
    public boolean delete() {
        String formKey = getString("SDK_KEY");
        String column = getString("SDC_NAME");
        return super.delete() && alterFormTable(formKey, "DROP COLUMN IF EXISTS " + column);
    }

    /** The column type of a field of the variant type (String, int, long, double, Date, boolean) and length. */
    private static String sqlType(String variantType, long length) {
        if ("Date".equalsIgnoreCase(variantType)) {
            return "DATE";
        } else if ("int".equalsIgnoreCase(variantType) || "long".equalsIgnoreCase(variantType)) {
            return "NUMBER(19)";
        } else if ("double".equalsIgnoreCase(variantType)) {
            return "DOUBLE";
        }
        return "VARCHAR(" + (length > 0 ? length : 4000) + ")";
    }

    /**
     * Changes the table of the form, where it has one yet (a process form's is made on its first use) and the platform keeps
     * not the rows itself (the organizations' ACT is a view of the platform's).
     */
    private boolean alterFormTable(String formKey, String change) {
        try (Connection connection = database.getConnection();
             PreparedStatement form = connection.prepareStatement("SELECT TABLE_NAME FROM SDK, INFORMATION_SCHEMA.TABLES WHERE SDK_KEY = ?"
                 + " AND TABLE_NAME = UPPER(SDK_NAME) AND TABLE_SCHEMA = SCHEMA() AND TABLE_TYPE = 'BASE TABLE'")) {
            form.setString(1, formKey);
            try (ResultSet rs = form.executeQuery(); Statement alter = connection.createStatement()) {
                if (rs.next()) {
                    alter.execute("ALTER TABLE " + rs.getString(1) + " " + change);
                }
            }
            return true;
        } catch (SQLException e) {
            return failed(e);
        }
    }
}
