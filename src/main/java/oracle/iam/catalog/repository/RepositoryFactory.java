package oracle.iam.catalog.repository;

/**
 * Repository factory.
 */
public class RepositoryFactory {
}
