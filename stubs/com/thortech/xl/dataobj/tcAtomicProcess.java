// Stand-in for com.thortech.xl.dataobj.tcAtomicProcess, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

/**
 * A process of a resource object (table PKG, with its process definition): the definition's
 * columns (TOS_*) and its form (SDK_KEY) are kept in its TOS row, stored under the process.
 */
public class tcAtomicProcess extends tcTableDataObj {

    private final tcTOS definition;

    public tcAtomicProcess(tcDataBase database, String processKey, String definitionKey, byte[] rowVersion, byte[] definitionRowVersion) {
        super(database, "PKG", processKey, rowVersion);
        definition = new tcTOS(database, definitionKey, definitionRowVersion);
    }

    private static boolean ofDefinition(String column) {
        return column.toUpperCase().startsWith("TOS_") || column.equalsIgnoreCase("SDK_KEY");
    }

    @Override
    public void setString(String column, String value) {
        if (ofDefinition(column)) {
            definition.setString(column, value);
        } else {
            super.setString(column, value);
        }
    }

    @Override
    public String getString(String column) {
        return ofDefinition(column) ? definition.getString(column) : super.getString(column);
    }

    @Override
    public com.thortech.xl.orb.dataaccess.tcError[] getErrors() {
        return definition.hasError() ? definition.getErrors() : super.getErrors();
    }

    /** Stores the process, then its definition under it. */
    @Override
    public boolean save() {
        if (!super.save()) {
            return false;
        }
        if (!definition.updating()) {
            definition.setString("PKG_KEY", getString("PKG_KEY"));
        }
        return definition.save();
    }
}
