/*
 * Puts one system configuration value into the policy engine input under a key; both the key and
 * the property name are fixed at construction. Each buildVO call fetches the property from
 * SystemConfigurationService again and stores the result, which is null when the lookup fails.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.util.logging.Level;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.platform.Platform;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.PolicyEngineInputVOBuilder;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.vo.Request;

public class SystemPropertyInputVOBuilder implements PolicyEngineInputVOBuilder {
    /**
     * Name of the system property to look up.
     */
    private String systemPropertyKeyWord;
    /**
     * Key under which the property value is put into the ValueObject.
     */
    private String allowedPathElem;

    SystemPropertyInputVOBuilder(final String allowedPathElem, final String systemPropertyKeyWord) {
        this.systemPropertyKeyWord = systemPropertyKeyWord;
        this.allowedPathElem = allowedPathElem;
    }


    @Override
    public ValueObject buildVO(ValueObject inputVO, Request request) {
        String ptyValue = getOIMSystemPropertyValue();

        // A null value is stored when the lookup failed.
        inputVO.put(allowedPathElem, ptyValue);
        return inputVO;
    }

    public String getOIMSystemPropertyValue() {
        SystemConfigurationService scs = Platform.getService(SystemConfigurationService.class);
        try {
            SystemProperty prop = scs.getSystemProperty(systemPropertyKeyWord);
            RequestLogger.LOGGER.log(Level.FINE, "OIM System property " + systemPropertyKeyWord + " is set to "+ prop.getPtyValue());
            return prop.getPtyValue();
        } catch (SystemConfigurationServiceException e) {
            // The service error is logged at SEVERE and not rethrown, so the method falls through
            // to return null.
            RequestLogger.LOGGER.log(Level.SEVERE, e.getMessage(), e);
        }
        return null;
    }
}
