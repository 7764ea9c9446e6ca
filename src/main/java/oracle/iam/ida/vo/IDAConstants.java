package oracle.iam.ida.vo;

/**
 * The constants of identity audit.
 */
public interface IDAConstants {
}
