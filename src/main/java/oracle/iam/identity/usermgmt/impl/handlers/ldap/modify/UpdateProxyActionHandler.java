/*
 * Updates a proxy rule for a user. execute passes the orchestration parameters to the inherited
 * setup, builds an attribute map with prepareMap, and hands it to BPELUtils.updateVacationRule for
 * proxyId, using a BPELUtils created from originalUserLogin.
 */
package oracle.iam.identity.usermgmt.impl.handlers.ldap.modify;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.usermgmt.impl.handlers.base.ProxyActionHandler;
import oracle.iam.identity.usermgmt.utils.BPELUtils;
import oracle.iam.identity.usermgmt.utils.UserManagerUtils;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.vo.Orchestration;

public class UpdateProxyActionHandler extends ProxyActionHandler {


    public UpdateProxyActionHandler() {
        super();
    }
    
    @Override
    public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        
        final String METHOD_NAME = "execute";
        HashMap<String, Serializable> contextParams = orchestration.getParameters();
        
        setup(contextParams);
        
        Map<String, Object> proxyAttrsMap = prepareMap();
        
        // Any failure during the update is rethrown as an event failure with IAM-3050159, using
        // the cause when there is one.
        try {
            BPELUtils bpelUtility = new BPELUtils(originalUserLogin);
            bpelUtility.updateVacationRule(proxyId, proxyAttrsMap);
        } catch (Exception e) {
                
            throw UserManagerUtils.createEventFailedException(e.getCause() == null ? e
                                                                             : e.getCause(), 
                                                            METHOD_NAME, 
                                                            "IAM-3050159");
        }
        
        // On success, returns a ContextAwareString that holds an empty string.
        ContextAware ca = new ContextAwareString("");
        return ca;

    }
}
