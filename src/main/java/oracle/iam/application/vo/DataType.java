package oracle.iam.application.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * The data types of an application's schema attributes, with the form field variant type that
 * each is stored as and the length a new field of the type gets.
 */
public enum DataType {
    /**
     * Date's default length is 0. Int is matched both by its name and by its text "int".
     */
    String("String", 256), Long("Long", 19), Int("int", 10), Double("Double", 20), Date("Date", 0), Boolean("Boolean", 1);

    private final java.lang.String legacyDataType;

    private final int defaultLength;

    DataType(java.lang.String legacyDataType, int defaultLength) {
        this.legacyDataType = legacyDataType;
        this.defaultLength = defaultLength;
    }

    public java.lang.String getLegacyDataType() {
        return legacyDataType;
    }

    public int getDefaultLength() {
        return defaultLength;
    }

    /** The data type of a form field variant type, matched without regard to case; String when none matches. */
    public static DataType covertLegacyDataTypeToDataTypeEnum(java.lang.String legacyDataType) {
        // A null or unknown text matches nothing and falls through to String instead of failing.
        for (DataType type : values()) {
            if (type.legacyDataType.equalsIgnoreCase(legacyDataType) || type.name().equalsIgnoreCase(legacyDataType)) {
                return type;
            }
        }
        return String;
    }

    /** The names of all data types. */
    public static List<java.lang.String> getDataTypeList() {
        List<java.lang.String> names = new ArrayList<java.lang.String>();
        for (DataType type : values()) {
            names.add(type.name());
        }
        return names;
    }
}
