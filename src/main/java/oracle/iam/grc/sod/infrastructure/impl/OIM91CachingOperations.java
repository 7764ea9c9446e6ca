/*
 * Implements CacheReference as a thin layer over the static CacheUtil and keeps no state of its
 * own. The insert, get and remove methods each log entry and call the matching CacheUtil method.
 * If that call throws a RuntimeException, they log it and rethrow it as a
 * SILInfrastructureException with the original cause. Because initialize does nothing, callers
 * need no particular call order. Category management is fixed: adding a category always throws,
 * isNewCategoryAdditionSupported returns false, and every module is given the "API" category.
 */
package oracle.iam.grc.sod.infrastructure.impl;

import com.thortech.util.logging.Logger;
import com.thortech.xl.cache.CacheUtil;
import com.thortech.xl.util.logging.LoggerMessages;

import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.infrastructure.CacheReference;

/**
 * Class which handles operations related to Cache. In this implementation
 * class we used to the functionalities available in com.thortech.xl.cache.CacheUtil.
 *
 */
public class OIM91CachingOperations implements CacheReference {
    private static Logger logger = Logger.getLogger("Xellerate.JavaClient");

    /**
     * Initialize method is not used in this implementation because we are using
     * com.thortech.xl.cache.CacheUtil
     *
     * @param context
     */
    @Override
    public void initialize(Object context) {
        //not implemented in this implementation
    }

    /**
     * Specific : This method is not supported in this implementation
     *
     * @param categoryName
     * @throws SILInfrastructureException
     */
    @Override
    public void addCacheCategory(String categoryName) throws SILInfrastructureException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/addCacheCategory"));
        // This throws on every call. isNewCategoryAdditionSupported returns false, so callers can
        // check that first.
        throw new SILInfrastructureException("Operation not supported");
    }

    /**
     * Specific : This method is not supported in this implementation
     * @return false always for this implementation since the above method is
     * not supported
     * @throws SILInfrastructureException
     */
    @Override
    public boolean isNewCategoryAdditionSupported() throws SILInfrastructureException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/isNewCategoryAdditionSupported"));
        // The value is a constant that matches addCacheCategory, which always throws.
        return false;
    }

    /**
     * Specific : This method always returns 'API' in this implementation
     *
     * @return
     * @throws SILInfrastructureException
     */
    @Override
    public String getAppropriateCacheCategory(String moduleName) throws SILInfrastructureException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/getAppropriateCacheCategory"));
        // moduleName is ignored, so objects from different modules share the "API" category and
        // depend on distinct identifiers to avoid overwriting each other.
        return "API";
    }

    /**
     * Stores the object under the identifier and category through CacheUtil. The exit log line is
     * written only if the store succeeds.
     */
    @Override
    public void insertObjectIntoCache(String uniqueIdentifier, Object object,
                                      String cacheCategory) throws
        SILInfrastructureException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/insertObjectIntoCache"));
        try {
            CacheUtil.putObjectIntoCache(uniqueIdentifier, object,
                                         cacheCategory);
        } catch (RuntimeException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "OIM91CachingOperations/insertObjectIntoCache",
                                                   e.getMessage()), e);
            // The cause is kept so the CacheUtil failure stays visible through
            // SILInfrastructureException.
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                               "OIM91CachingOperations/insertObjectIntoCache"));
    }

    /**
     * Returns exactly what CacheUtil returns for the identifier and category. A failure there
     * never yields null here; it is thrown as a SILInfrastructureException.
     */
    @Override
    public Object getObjectFromCache(String uniqueIdentifier,
                                     String cacheCategory) throws
        SILInfrastructureException {
        Object result = null;
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/getObjectFromCache"));
        try {
            result = CacheUtil.getCachedObject(uniqueIdentifier, cacheCategory);
        } catch (RuntimeException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "OIM91CachingOperations/getObjectFromCache",
                                                   e.getMessage()), e);
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                               "OIM91CachingOperations/getObjectFromCache"));
        return result;
    }

    /**
     * Removes the entry through CacheUtil, wrapping any RuntimeException the same way the other
     * methods do.
     */
    @Override
    public void removeObjectFromCache(String uniqueIdentifier,
                                      String cacheCategory) throws
        SILInfrastructureException {
        logger.debug(LoggerMessages.getMessage("EnteredMethodDebug",
                                               "OIM91CachingOperations/removeObjectFromCache"));
        try {
            CacheUtil.removeObjectFromCache(uniqueIdentifier, cacheCategory);
        } catch (RuntimeException e) {
            logger.error(LoggerMessages.getMessage("ErrorMethodDebug",
                                                   "OIM91CachingOperations/removeObjectFromCache",
                                                   e.getMessage()), e);
            throw new SILInfrastructureException(e.getMessage(), e);
        }
        logger.debug(LoggerMessages.getMessage("LeftMethodDebug",
                                               "OIM91CachingOperations/removeObjectFromCache"));
    }
}
