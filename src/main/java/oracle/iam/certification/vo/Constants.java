package oracle.iam.certification.vo;

/**
 * Selection criteria of the certification creation jobs: whether the criteria select users or
 * roles, and by what they search.
 */
public class Constants {

    public static final Integer SELECTION_CRITERIA_TYPE_USER = 1;
    public static final Integer SELECTION_CRITERIA_TYPE_ROLE = 2;

    /**
     * The BY_TYPE values reuse 1 and 2 from the TYPE values, so equal numbers mean different
     * things in the two sets.
     */
    public static final Integer SELECTION_CRITERIA_BY_TYPE_USER = 1;
    public static final Integer SELECTION_CRITERIA_BY_TYPE_ROLE = 2;
    public static final Integer SELECTION_CRITERIA_BY_TYPE_BUSINESS_UNIT = 3;
}
