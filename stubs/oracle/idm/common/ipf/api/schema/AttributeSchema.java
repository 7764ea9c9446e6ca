// Stand-in for oracle.idm.common.ipf.api.schema.AttributeSchema, from the identity and password framework API (no registry serves it).
package oracle.idm.common.ipf.api.schema;

/** One attribute of the identity store that the framework uses, by its name there. */
public class AttributeSchema {

    /** The status attributes the framework knows. */
    public enum Id {
        ENABLED_FLAG
    }

    /** Why an account is locked. */
    public enum LockedReason {
        MANUAL, TOO_MANY_PW_RESET_ATTEMPTS;

        /** The reason of a stored reason code (1 is a manual lock, as the manually-locked flag holds it), or null. */
        public static LockedReason valueOf(int code) {
            return code >= 1 && code <= values().length ? values()[code - 1] : null;
        }
    }

    private final String name;

    public AttributeSchema(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
