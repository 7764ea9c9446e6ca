package oracle.iam.certification.vo;

/**
 * How many review phases a certification has.
 */
public enum TotalPhases {
    ONE_PHASE,
    TWO_PHASE,
    /**
     * FINAL_REVIEW names no count of phases, unlike the two constants before it.
     */
    FINAL_REVIEW
}
