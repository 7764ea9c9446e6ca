package oracle.iam.application.vo;

/**
 * The advance flags that an attribute's encoded name carries in brackets, e.g. "Email[LOOKUP]";
 * IGNORE marks an attribute that is not provisioned.
 */
public enum ICFAdvanceFlags {
    LOOKUP, IGNORE
}
