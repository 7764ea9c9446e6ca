/*
 * Objects are stored, fetched and removed by a unique id within a named category; callers can
 * check isNewCategoryAdditionSupported before addCacheCategory, or ask getAppropriateCacheCategory
 * which category a module uses.
 */
package oracle.iam.grc.sod.infrastructure;

import oracle.iam.grc.sod.exception.SILInfrastructureException;

/**
 * The cache that the SoD integration layer keeps its objects in, by category.
 */
public interface CacheReference {

    /**
     * Takes an untyped context and, unlike the other methods, declares no checked exception.
     */
    void initialize(Object context);

    void addCacheCategory(String categoryName) throws SILInfrastructureException;

    boolean isNewCategoryAdditionSupported() throws SILInfrastructureException;

    String getAppropriateCacheCategory(String moduleName) throws SILInfrastructureException;

    void insertObjectIntoCache(String uniqueIdentifier, Object object, String cacheCategory)
        throws SILInfrastructureException;

    Object getObjectFromCache(String uniqueIdentifier, String cacheCategory)
        throws SILInfrastructureException;

    void removeObjectFromCache(String uniqueIdentifier, String cacheCategory)
        throws SILInfrastructureException;
}
