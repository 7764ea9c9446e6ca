/*
 * Checks the app role that a certification context gives for an IT resource entitlement. The
 * helper is wired with proxies for the two certification managers and the authorization service,
 * and it grants the certification viewer role for the entitlement's own catalog key but no access
 * for its data owner's key. The certification, role and entitlement are fixed objects that the
 * proxies hand back. The certification context is pushed around the calls and popped after them.
 */
package oracle.iam.certification.impl.authorization;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;

import oracle.iam.certification.manager.IDCManager;
import oracle.iam.certification.manager.RoleCertificationManager;
import oracle.iam.certification.vo.IDCPolicyAttributeWrapper;
import oracle.iam.certification.vo.IDCRole;
import oracle.iam.certification.vo.IdentityCertification;
import oracle.iam.platform.authopss.api.AuthorizationResult;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.authopss.api.PolicyConstants;
import oracle.iam.platform.context.ContextManager;

import org.junit.Test;

/**
 * The app role that a certification context gives a viewer of an entity: an entitlement of a role
 * in a role certification is found by its own key, not by its data owner's.
 */
public class CertificationContextHelperImplTest {

    @Test
    public void anEntitlementOfARoleInARoleCertificationIsFoundByItsKey() {
        final IdentityCertification certification = new IdentityCertification();
        certification.setType(12);
        final IDCRole role = new IDCRole();
        role.setEntityId(3L);
        final IDCPolicyAttributeWrapper entitlement = new IDCPolicyAttributeWrapper();
        entitlement.setCatalogEntityKey(9352L);
        entitlement.setDataOwner(7L);
        // One handler serves all three proxies and answers by method name: the loaded
        // certification, an authorization result that allows, the role for the batch lookup, and
        // the entitlement as a one-element list for any other call.
        InvocationHandler answers = new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                return "loadCertification".equals(name) ? certification
                    : "hasAccess".equals(name) ? new AuthorizationResult(true, null)
                    : "getIDCRolesByBatch".equals(name) ? Collections.singletonList(role)
                    : Collections.singletonList(entitlement);
            }
        };
        CertificationAuthorizationEngine engine = new CertificationAuthorizationEngine();
        engine.setCertificationManager(proxy(IDCManager.class, answers));
        engine.setRoleCertificationManager(proxy(RoleCertificationManager.class, answers));
        PlatformServicesWrapper platformServices = new PlatformServicesWrapper();
        platformServices.setAuthorizationService(proxy(AuthorizationService.class, answers));
        engine.setPlatformServices(platformServices);
        CertificationContextHelperImpl helper = new CertificationContextHelperImpl();
        helper.setCertificationAuthorizationEngine(engine);

        // The helper's calls run inside this certification context, so it is pushed first and
        // popped in finally, which keeps it from staying on for other tests.
        ContextManager.pushContext("2", ContextManager.ContextTypes.CERTIFICATION, "ContextSubtypeAuthorization");
        try {
            assertEquals(PolicyConstants.OperationContextAppRoles.REQUEST_CERTIFICATION_VIEWER,
                helper.getCertificationContextAppRole("5", PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, "9352"));
            // 7 is the entitlement's data owner, not its key, so no access is given.
            assertEquals(PolicyConstants.OperationContextAppRoles.NO_ACCESS,
                helper.getCertificationContextAppRole("5", PolicyConstants.Resources.IT_RESOURCE_ENTITLEMENT, "7"));
        } finally {
            ContextManager.popContext();
        }
    }

    /**
     * Builds a proxy of the interface with the interface's own class loader and casts it to that
     * type, so it can be passed to the typed setters.
     */
    private static <T> T proxy(Class<T> type, InvocationHandler answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, answers));
    }
}
