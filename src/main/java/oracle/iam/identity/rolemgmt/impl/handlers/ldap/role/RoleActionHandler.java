package oracle.iam.identity.rolemgmt.impl.handlers.ldap.role;

import java.util.HashMap;

import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.Orchestration;

/**
 * This class is used as an eventhandler on Role entity. It overrides the method addContainer() to create a VO
 * object and sets Role as the scope. This is a part of ldap registration of the Role entity.
 *
 */

public class RoleActionHandler extends oracle.iam.identity.rolemgmt.impl.handlers.role.RoleActionHandler  implements ActionHandler {
    protected static final String ENTITY_CONTAINER = "container";
    
    /**
     * add container to hashmap of controls. This container is created by newly created VO LDAPContainer that has type as ROLE
     * @param params
     * @param controls
     *
     * @throws Exception
     */
    @Override
    protected void addContainer(HashMap<String, Object> params,
                                        HashMap<String, Object> controls) throws Exception {
        // Builds a role-scoped LDAP container from the request parameters and stores its string
        // form in the controls under "container".
        LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, params);

        if (container != null) {
            controls.put(ENTITY_CONTAINER, container.toString());
        }
    }

    /**
     * Overridden as a no-op, so the membership rule is not sent to the rule engine from this
     * handler.
     */
    public void callRuleEngine(String entityId, Object newUserMermbershipRule, Orchestration orchestration) throws Exception {

    }
}
