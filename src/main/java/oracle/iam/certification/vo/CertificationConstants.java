package oracle.iam.certification.vo;

import oracle.iam.request.template.vo.EntityType;

/**
 * Codes shared by the certification service, its managers and DAOs: certification states and
 * phases, line-item decisions, certifier types, action history ids, and the kinds of entities a
 * certification holds. Classes implement it to use the codes unqualified.
 */
public interface CertificationConstants {

    /** Certification types, as stored with the certification and its statistics. */
    Integer TYPE_USER = 3;
    /**
     * These codes are boxed Integer or Long objects: compare them with equals, since == on boxed
     * values compares references.
     */
    Integer TYPE_ROLE = 12;
    Integer TYPE_APPINSTANCE = 16;
    Integer TYPE_ENTITLEMENT = 32;

    /** Certification states: values below 3 are the active ones. */
    Integer STATE_NEW = 1;
    Integer STATE_IN_PROGRESS = 2;
    Integer STATE_COMPLETE = 3;
    Integer STATE_EXPIRED = 4;

    /**
     * Certification phases, in order: review, delegated review and verification of each phase; the first is 11, as a
     * new certification's task actions are stored (DaoQueriesJDBC.INSERT_TASK_ACTIONS_FOR_USERS), the others follow it.
     */
    Integer STATE_PHASE_1 = 11;
    Integer STATE_PHASE_1_D = 12;
    Integer STATE_PHASE_1_V = 13;
    Integer STATE_PHASE_2 = 21;
    Integer STATE_PHASE_2_D = 22;
    Integer STATE_PHASE_2_V = 23;
    Integer STATE_FINAL_REVIEW = 31;

    /** Decisions on a certification item: a revoked item is stored with 0. */
    Integer STATUS_NEVER_ACTED_ON = -1;
    Integer STATUS_REVOKED = 0;
    Integer STATUS_CERTIFIED = 1;
    Integer STATUS_EXCEPTION_ALLOWED = 2;
    Integer STATUS_ABSTAIN = 3;
    Integer STATUS_IN_PROGRESS = 4;

    /** Line-item (works for me) states. */
    int USER_DOES_NOT_WORK_FOR_ME = 0;
    Integer LINE_ITEM_CLAIMED = 1;
    Integer LINE_ITEM_REVOKED = 2;
    Integer LINE_ITEM_ABSTAINED = 4;
    Integer LINE_ITEM_DELEGATED = 5;
    Integer LINE_ITEM_REASSIGNED = 6;

    Integer ATTRIBUTE_VALUE_BELONGS_TO_ME = 1;

    Integer REMEDIATION_STATUS_REQUESTED = 1;

    /** Selection type of a certification created for selected users rather than an organization. */
    Long SELECTION_TYPE_USER_SELECTION = -1L;

    /** Certifier (main reviewer) types of a certification definition. */
    Long CERTIFIER_TYPE_GLOBAL_USER_MANAGER = -1L;
    Long CERTIFIER_TYPE_BUSINESS_UNIT_MANAGER = -2L;
    Long CERTIFIER_TYPE_ROLE_OWNER = -3L;
    Long CERTIFIER_TYPE_ROLE_OWNER_ROLE = -4L;
    Long CERTIFIER_TYPE_APP_INSTANCE_OWNER = -5L;
    Long CERTIFIER_TYPE_APP_INSTANCE_OWNER_ROLE = -6L;
    Long CERTIFIER_TYPE_DATA_OWNER = -7L;
    Long CERTIFIER_TYPE_DATA_OWNER_ROLE = -8L;
    Long CERTIFIER_TYPE_CUSTOM_METHOD = -9L;
    Long CERTIFIER_TYPE_CUSTOM_ACCESS_REVIEWER = -10L;
    Long CERTIFIER_TYPE_REVIEWERS_IN_ROLE = -11L;

    /** Actors and id types of action history events that no user made. */
    Long ACTION_HISTORY_CERT_SERVER_ID = -1L;
    Long ACTION_HISTORY_SCHEDULER_ID = -2L;
    Long ACTION_HISTORY_CALC_FRD_ID = -3L;
    /**
     * Same value as ACTION_HISTORY_CERT_SERVER_ID; only the context tells an actor from an id
     * type.
     */
    Long ACTION_HISTORY_ID_TYPE_ALL = -1L;
    Long ACTION_HISTORY_ID_TYPE_NONE = 0L;

    /** Keys of the map of what depends on a certification definition. */
    Integer CERTIFICATION_DEFINITION_DEPENDENCY_JOB = 1;
    Integer CERTIFICATION_DEFINITION_DEPENDENCY_EVENT_LISTENER = 2;

    /**
     * The kinds of entities a certification holds, with the key stored in the entity type columns
     * and the table that holds their decisions.
     */
    enum EntityType {
        /**
         * Keys do not follow declaration order (ROLE is 10, ACCOUNT is 1); store key(), not
         * ordinal().
         */
        NONE(0, null),
        /**
         * NONE and ALL have no decision table, so decisionTableName() returns null for them.
         */
        ALL(-1, null),
        ROLE(10, "certd_role"),
        POLICY(11, "certd_role_policy"),
        POLICY_ATTRIBUTE_VALUE(3, "certd_pol_ent_defn"),
        /**
         * ROLE_USER and USER_ROLE share a decision table, so a table name does not identify one
         * type.
         */
        ROLE_USER(4, "certds_user_role_asgn"),
        APPLICATION_INSTANCE(5, "certd_app_inst"),
        ENTITLEMENT_DEFINITION(8, "certd_ent_defn"),
        ENTITLEMENT_DEFINITION_USER(7, "certds_ent_asgn"),
        USER_ROLE(6, "certds_user_role_asgn"),
        USER(9, "certd_user"),
        ACCOUNT(1, "certd_user_acct"),
        ACCOUNT_ATTRIBUTE_VALUE(2, "certd_acct_ent_asgn");

        private final int key;

        private final String decisionTableName;

        EntityType(int key, String decisionTableName) {
            this.key = key;
            this.decisionTableName = decisionTableName;
        }

        public int key() {
            return key;
        }

        /**
         * Same value as key().
         */
        public int getId() {
            return key;
        }

        public String decisionTableName() {
            return decisionTableName;
        }

        /**
         * The entity type stored under the given key, or null when none is.
         */
        public static EntityType findByKey(Number key) {
            // A null key and an unknown key both give null; key 0 gives NONE, not null.
            if (key == null) {
                return null;
            }
            for (EntityType type : values()) {
                // intValue() keeps only the low 32 bits: a Long of 4294967306 becomes 10 and finds
                // ROLE.
                if (type.key == key.intValue()) {
                    return type;
                }
            }
            return null;
        }
    }

    /** Whether a reviewer id names a user or a role. */
    enum ReviewerIdType {
        USER,
        ROLE
    }

    /** Reviewer types as stored with a task. */
    enum ReviewerType {
        USER(1),
        ROLE(2);

        private final Integer key;

        ReviewerType(Integer key) {
            this.key = key;
        }

        public Integer getKey() {
            return key;
        }
    }

    /** Whether the decisions of the two phases on an item disagree. */
    enum PhaseDecisionConflict {
        NO_CONFLICT(0),
        DECISION_CONFLICT(1);

        private final int id;

        PhaseDecisionConflict(int id) {
            this.id = id;
        }

        public int getId() {
            return id;
        }
    }
}
