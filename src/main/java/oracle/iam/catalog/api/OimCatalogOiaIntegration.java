package oracle.iam.catalog.api;

/**
 * The oim catalog oia integration contract.
 */
public interface OimCatalogOiaIntegration {
}
