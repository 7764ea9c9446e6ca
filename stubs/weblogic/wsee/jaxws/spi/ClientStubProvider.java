// Stand-in for the application server's JAX-WS runtime (weblogic.wsee): Apache CXF's runtime, whose client ports are JAX-RPC stubs too, as the server's are, taking its transport timeouts;
// a port's SOAP handlers are kept in its chain but not run, as no SAAJ implementation that CXF works with is served outside the server's maker's.
package weblogic.wsee.jaxws.spi;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import javax.xml.namespace.QName;
import javax.xml.rpc.Stub;
import javax.xml.ws.Binding;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceFeature;
import javax.xml.ws.handler.Handler;
import javax.xml.ws.handler.soap.SOAPHandler;
import javax.xml.ws.spi.ServiceDelegate;

import org.apache.cxf.BusFactory;
import org.apache.cxf.jaxws.ServiceImpl;
import org.apache.cxf.jaxws.spi.ProviderImpl;

/**
 * The JAX-WS provider of the platform (registered in META-INF/services): services whose ports are
 * also {@link Stub}s; a stub's transport timeouts (seconds) become the port's request timeouts, and
 * its binding runs the handlers of its chain but the SOAP handlers.
 */
public class ClientStubProvider extends ProviderImpl {

    private static final Map<String, String> TIMEOUTS = new HashMap<String, String>();
    static {
        TIMEOUTS.put("weblogic.wsee.transport.read.timeout", "javax.xml.ws.client.receiveTimeout");
        TIMEOUTS.put("weblogic.wsee.transport.connection.timeout", "javax.xml.ws.client.connectionTimeout");
    }

    @Override
    public ServiceDelegate createServiceDelegate(URL wsdl, QName service, Class serviceClass) {
        return createServiceDelegate(wsdl, service, serviceClass, new WebServiceFeature[0]);
    }

    @Override
    public ServiceDelegate createServiceDelegate(URL wsdl, QName service, Class serviceClass, WebServiceFeature... features) {
        return new ServiceImpl(BusFactory.getThreadDefaultBus(), wsdl, service, serviceClass, features) {
            @Override
            public <T> T getPort(QName port, Class<T> type) {
                return stub(super.getPort(port, type), type);
            }

            @Override
            public <T> T getPort(QName port, Class<T> type, WebServiceFeature... portFeatures) {
                return stub(super.getPort(port, type, portFeatures), type);
            }
        };
    }

    /** The port, as a stub too. */
    static <T> T stub(final T port, Class<T> type) {
        if (port instanceof Stub) {
            return port;
        }
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type, BindingProvider.class, Stub.class },
            new InvocationHandler() {
                private final Map<String, Object> properties = new HashMap<String, Object>();

                public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                    // Any name and value is stored here, whereas a JAX-RPC Stub throws
                    // JAXRPCException for an unsupported name or a wrong value type. Here, only a
                    // timeout value that is not a Number fails, and it fails with a
                    // ClassCastException after it has been stored.
                    if (method.getName().equals("_setProperty")) {
                        properties.put((String) args[0], args[1]);
                        if (TIMEOUTS.containsKey(args[0])) {
                            ((BindingProvider) port).getRequestContext().put(TIMEOUTS.get(args[0]),
                                Integer.valueOf(((Number) args[1]).intValue() * 1000));
                        }
                        return null;
                    }
                    if (method.getName().equals("_getProperty")) {
                        return properties.get(args[0]);
                    }
                    if (method.getName().equals("_getPropertyNames")) {
                        return properties.keySet().iterator();
                    }
                    if (method.getName().equals("getBinding")) {
                        return binding(((BindingProvider) port).getBinding());
                    }
                    return call(port, method, args);
                }
            }));
    }

    private static final Map<Binding, Binding> BINDINGS = new java.util.WeakHashMap<Binding, Binding>();

    /** The port's binding, which keeps the whole handler chain and gives the port the handlers but the SOAP ones. */
    static synchronized Binding binding(final Binding binding) {
        if (!BINDINGS.containsKey(binding)) {
            LinkedHashSet<Class<?>> types = new LinkedHashSet<Class<?>>();
            for (Class<?> c = binding.getClass(); c != null; c = c.getSuperclass()) {
                types.addAll(java.util.Arrays.asList(c.getInterfaces()));
            }
            BINDINGS.put(binding, (Binding) Proxy.newProxyInstance(ClientStubProvider.class.getClassLoader(), types.toArray(new Class<?>[0]),
                new InvocationHandler() {
                    private List<Handler> chain = binding.getHandlerChain();

                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("getHandlerChain")) {
                            return new ArrayList<Handler>(chain);
                        }
                        if (method.getName().equals("setHandlerChain")) {
                            chain = new ArrayList<Handler>((List<Handler>) args[0]);
                            List<Handler> run = new ArrayList<Handler>();
                            for (Handler handler : chain) {
                                if (!(handler instanceof SOAPHandler)) {
                                    run.add(handler);
                                }
                            }
                            binding.setHandlerChain(run);
                            return null;
                        }
                        return call(binding, method, args);
                    }
                }));
        }
        return BINDINGS.get(binding);
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }
}
