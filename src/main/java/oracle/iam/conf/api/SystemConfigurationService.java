/*
 * Declares the operations on system properties, which are looked up by keyword: read, add, update
 * and delete; search by criteria with optional returned attributes, parameters, resource bundle
 * and paging; list all properties; and read one for unauthenticated users. Update and delete take
 * a timestamp along with the property or keyword.
 */
package oracle.iam.conf.api;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.conf.exception.InvalidSearchOptionException;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SearchResult;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

/**
 * Service for the system properties of the product.
 */
public interface SystemConfigurationService {

    SystemProperty getSystemProperty(String ptyKeyword) throws SystemConfigurationServiceException;
    long addSystemProperty(SystemProperty sysProp) throws SystemConfigurationServiceException;

    void updateSystemProperty(SystemProperty sysProp, Date timeStamp) throws SystemConfigurationServiceException;

    long deleteSystemProperty(String keyword, Date timeStamp) throws SystemConfigurationServiceException;

    /**
     * Paged search that returns SearchResult items instead of SystemProperty objects, with start
     * and end bounding the slice.
     */
    List<SearchResult> search(SearchCriteria criteria, int start, int end) throws InvalidSearchOptionException;

    List<SystemProperty> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
            Map<String, Object> resourceBundle) throws InvalidSearchOptionException;

    List<SystemProperty> search(SearchCriteria criteria, Set<String> retAttrs, HashMap<String, Object> configParams,
            Map<String, Object> resourceBundle, int start, int end) throws InvalidSearchOptionException;

    List<SystemProperty> getAllSystemProperties();

    SystemProperty getSystemPropertiesForUnauthenticatedUsers(String ptyKeyword)
            throws SystemConfigurationServiceException;
}
