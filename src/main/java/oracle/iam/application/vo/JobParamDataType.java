package oracle.iam.application.vo;

/**
 * The data types of a reconciliation job's parameters, named as the scheduler names them.
 */
public enum JobParamDataType {
    String, Number, Boolean, ITResource;

    /** The data type of the scheduler's name given, in any case. */
    public static JobParamDataType enumOf(java.lang.String name) {
        for (JobParamDataType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        // Null or unknown names throw here rather than return null.
        throw new IllegalArgumentException(name);
    }
}
