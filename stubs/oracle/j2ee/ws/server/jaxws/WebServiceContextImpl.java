// Stand-in for oracle.j2ee.ws.server.jaxws.WebServiceContextImpl, from the application server web-service runtime (no registry serves it).
package oracle.j2ee.ws.server.jaxws;

import java.security.Principal;
import java.util.HashMap;
import java.util.Map;

import javax.xml.ws.EndpointReference;
import javax.xml.ws.WebServiceContext;
import javax.xml.ws.handler.MessageContext;

import oracle.iam.platform.context.ContextManager;

import org.w3c.dom.Element;

/**
 * The context of the web-service request being served: its message properties (one set a thread)
 * and the signed-in user. The stand-in serves no endpoint, so it has no endpoint reference.
 */
public class WebServiceContextImpl implements WebServiceContext {

    /** Message properties with their scope. */
    private static final class Properties extends HashMap<String, Object> implements MessageContext {

        private static final long serialVersionUID = 1L;

        private final Map<String, Scope> scopes = new HashMap<String, Scope>();

        public void setScope(String name, Scope scope) {
            scopes.put(name, scope);
        }

        /**
         * Unknown names give HANDLER here, where the JAX-WS contract throws
         * IllegalArgumentException.
         */
        public Scope getScope(String name) {
            Scope scope = scopes.get(name);
            return scope == null ? Scope.HANDLER : scope;
        }
    }

    private static final ThreadLocal<MessageContext> MESSAGES = new ThreadLocal<MessageContext>() {
        protected MessageContext initialValue() {
            return new Properties();
        }
    };

    public MessageContext getMessageContext() {
        return MESSAGES.get();
    }

    public Principal getUserPrincipal() {
        final String user = ContextManager.getOIMUser();
        return new Principal() {
            public String getName() {
                return user;
            }
        };
    }

    /**
     * Always false in this stub, whereas JAX-WS checks the caller's roles.
     */
    public boolean isUserInRole(String role) {
        return false;
    }

    public EndpointReference getEndpointReference(Element... parameters) {
        throw new UnsupportedOperationException("No endpoint is served");
    }

    public <T extends EndpointReference> T getEndpointReference(Class<T> type, Element... parameters) {
        throw new UnsupportedOperationException("No endpoint is served");
    }
}
