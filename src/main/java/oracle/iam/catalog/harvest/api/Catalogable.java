package oracle.iam.catalog.harvest.api;

/**
 * The catalogable contract.
 */
public interface Catalogable {
}
