package oracle.iam.policyengine.vo;

/**
 * Constants of the policy engine: the kinds of path elements, the data types that choose the
 * operators of a condition, the severities of policies, the workflow policy types and the request
 * attributes that workflow rules may test.
 */
public class PolicyConstants {

    /** The kind of a path element. */
    public enum PathElemType {
        ENTITY,
        ATTRIBUTE,
        VALUE,
        COMPLEX;

        /** The kind of the given name, whatever its case; null when there is none. */
        public static PathElemType getType(String type) {
            return lookup(PathElemType.class, type);
        }
    }

    /** The type of the data of a path element; it decides which operators a condition may use. */
    public enum OperatorType {
        STRING,
        LIST,
        INTEGER,
        LONG,
        DATE,
        BOOLEAN;

        /** The type of the given name, whatever its case; null when there is none. */
        public static OperatorType getType(String type) {
            return lookup(OperatorType.class, type);
        }
    }

    /** The severity of a policy. */
    public enum Severity {
        LOW,
        MEDIUM,
        HIGH;

        /** The severity of the given name, whatever its case; null when there is none. */
        public static Severity stringToPolicySeverity(String severity) {
            return lookup(Severity.class, severity);
        }
    }

    /** The policy types of the role workflow policies. */
    public enum WorkflowPolicyType {
        ROLE_CREATE_WORKFLOW,
        ROLE_MODIFY_WORKFLOW,
        ROLE_DELETE_WORKFLOW,
        /** The type of the workflow policies of the other operations (a guess of its name). */
        DEFAULT_WORKFLOW;

        /** The name of the policy type. */
        public String getName() {
            // Returns the constant name itself, so renaming a constant changes the policy type
            // name this returns.
            return name();
        }
    }

    /** The attributes of a request that the rules of workflow policies may test. */
    public enum RequestPathElementAttribute {
        /**
         * name is the key a condition path uses, displayName the label. Being BOOLEAN, the value
         * is compared as text, so Boolean.TRUE equals "true" in any case.
         */
        IS_CERT_REQUEST("isCertification", "Is Certification", OperatorType.BOOLEAN);

        private final String name;

        private final String displayName;

        private final OperatorType operatorType;

        RequestPathElementAttribute(String name, String displayName, OperatorType operatorType) {
            this.name = name;
            this.displayName = displayName;
            this.operatorType = operatorType;
        }

        public String getName() {
            return name;
        }

        public String getDisplayName() {
            return displayName;
        }

        public OperatorType getOperatorType() {
            return operatorType;
        }
    }

    /**
     * Shared by the lookup methods. A null name gives null. Otherwise the name is trimmed and
     * matched ignoring case, so " high " gives HIGH, and an unknown name gives null, not an
     * exception as valueOf would.
     */
    private static <E extends Enum<E>> E lookup(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        for (E value : type.getEnumConstants()) {
            if (value.name().equalsIgnoreCase(name.trim())) {
                return value;
            }
        }
        return null;
    }
}
