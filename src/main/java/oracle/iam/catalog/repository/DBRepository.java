package oracle.iam.catalog.repository;

/**
 * Db repository.
 */
public class DBRepository {
}
