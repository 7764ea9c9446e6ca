package oracle.iam.conf.api;

import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;

/**
 * Service for the system properties of the product.
 */
public interface SystemConfigurationService {

    SystemProperty getSystemProperty(String ptyKeyword) throws SystemConfigurationServiceException;
}
