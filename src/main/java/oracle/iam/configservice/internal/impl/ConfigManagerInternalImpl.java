/*
 * Inherits all ConfigManagerImpl behavior, overriding only the hook so that it reports no
 * authorization check is required.
 */
package oracle.iam.configservice.internal.impl;

import oracle.iam.configservice.impl.ConfigManagerImpl;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;

public class ConfigManagerInternalImpl extends ConfigManagerImpl implements
        ConfigManagerInternal {

    private static final long serialVersionUID = 1L;

    @Override
    protected boolean isAuthorizationCheckRequired() {

        return false;
    }
}
