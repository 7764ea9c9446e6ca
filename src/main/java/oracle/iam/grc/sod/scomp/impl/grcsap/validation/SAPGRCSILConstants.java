package oracle.iam.grc.sod.scomp.impl.grcsap.validation;

/**
 * SoD Context Properties
 */
public class SAPGRCSILConstants {
    /**
     * SoD specific event properties name
     */
    public static final String SOD_USER_ID = "userid";
    /**
     * Key under which the system identifier is looked up in the SoD context properties.
     */
    public static final String SOD_SYSTEM_ID = "systemid";

}
