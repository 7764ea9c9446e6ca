/*
 * Declares storage of jars and resource bundles in the database, described by sets of JarElement
 * and ResourceElement, plus purging and checking caches. Upload, download and delete declare
 * PlatformServiceException, and purgeCache declares InvalidCacheCategoryException.
 */
package oracle.iam.platformservice.api;

import java.util.Set;

import oracle.iam.platformservice.exception.InvalidCacheCategoryException;
import oracle.iam.platformservice.exception.PlatformServiceException;
import oracle.iam.platformservice.vo.JarElement;
import oracle.iam.platformservice.vo.ResourceElement;

/**
 * Service of platform utilities: stores connector and task jars and resource bundles in the database, reads and removes them, and purges caches.
 */
public interface PlatformUtilsService {

    void uploadJars(Set<JarElement> jarElements) throws PlatformServiceException;

    void downloadJars(Set<JarElement> jarElements) throws PlatformServiceException;

    void deleteJars(Set<JarElement> jarElements) throws PlatformServiceException;

    /**
     * purgeCache takes a category name, while hasCache takes a cache key.
     */
    void purgeCache(String category) throws InvalidCacheCategoryException;

    boolean hasCache(String cacheKey);

    void uploadResourceBundles(Set<ResourceElement> resourceElements) throws PlatformServiceException;

    void downloadResourceBundles(Set<ResourceElement> resourceElements) throws PlatformServiceException;

    void deleteResourceBundles(Set<ResourceElement> resourceElements) throws PlatformServiceException;

    /**
     * Unlike the other jar methods, updateJars declares no checked exception.
     */
    void updateJars(Set<JarElement> jarElements);
}
