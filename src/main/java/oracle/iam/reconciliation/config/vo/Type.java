package oracle.iam.reconciliation.config.vo;

/**
 * The data type of a reconciled attribute and of its staging column, with the column length it
 * takes when none is given (null when the type needs none).
 */
public enum Type {
    /**
     * Number and ITResource share the entity manager type "long", so a value read back by that
     * type comes back as Number. Date takes no default size.
     */
    String(256, "string"), Number(19, "long"), Double(20, "double"), Date(null, "date"), ITResource(19, "long");

    private final Integer defaultSize;

    private final String emType;

    Type(Integer defaultSize, String emType) {
        this.defaultSize = defaultSize;
        this.emType = emType;
    }

    /** The type of the entity manager attribute and column that hold a value of this type. */
    public String getEMType() {
        return emType;
    }

    /** The value of the text given in this type: a Long for a number or key, a Double, else the text itself. */
    public java.io.Serializable valueOfData(String data) {
        // Null text gives a null value for every type.
        if (data == null) {
            return null;
        }
        switch (this) {
        case Number:
        case ITResource:
            // Spaces around the text are dropped first, so " 42 " gives 42L. Text that is not a
            // whole number throws NumberFormatException.
            return Long.valueOf(data.trim());
        case Double:
            return java.lang.Double.valueOf(data.trim());
        default:
            // String and Date text is given back as it is, untrimmed.
            return data;
        }
    }

    public Integer getDefaultSize() {
        return defaultSize;
    }

    /** The type of a form field's data type ("String", "Long", "int", "Double", "Date", "IT Resource"...); String when none fits. */
    public static Type typeOf(String fieldType) {
        if (fieldType == null) {
            return String;
        }
        // Spaces are dropped and case folded before comparing, so "IT Resource" gives "itresource"
        // and "Long" gives "long".
        String t = fieldType.replace(" ", "").toLowerCase();
        if (t.equals("long") || t.equals("int") || t.equals("integer") || t.equals("number")) {
            return Number;
        } else if (t.equals("double") || t.equals("float")) {
            return Double;
        } else if (t.equals("date")) {
            return Date;
        } else if (t.equals("itresource")) {
            return ITResource;
        }
        return String;
    }

    /** The type of an entity manager attribute's type ("string", "long", "date", "double"...). */
    public static Type valueOfEMType(String emType) {
        Type type = typeOf(emType);
        // ITResource is folded to Number because an entity manager column holds only the key.
        return type == ITResource ? Number : type;
    }
}
