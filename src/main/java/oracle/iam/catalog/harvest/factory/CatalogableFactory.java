package oracle.iam.catalog.harvest.factory;

/**
 * Catalogable factory.
 */
public class CatalogableFactory {
}
