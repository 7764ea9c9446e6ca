package oracle.iam.notification.impl.util;

import java.util.HashMap;

import oracle.iam.notification.exception.ITResourceNotFoundException;

/**
 * It provides methods to get IT Resource parameter, using this parameter UMS would be configured.
 */
public interface ITResourceParameterSupport {
    
    /**
     * Get IT Resource parameter name and value, as name and value pair.
     * 
     * @param resourceName name of IT resource.
     * @return <code>HashMap</code> of name, value pair.
     * @throws oracle.iam.notification.exception.ITResourceNotFoundException if IT Resources not found.
     */
    public HashMap<String, String> getParameters(String resourceName) throws ITResourceNotFoundException;
}
