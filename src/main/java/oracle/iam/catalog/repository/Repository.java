package oracle.iam.catalog.repository;

/**
 * The repository contract.
 */
public interface Repository {
}
