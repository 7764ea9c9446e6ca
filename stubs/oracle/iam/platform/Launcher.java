// Stand-in for the host server's start of the platform (not part of this project): boots the stand-in platform.
package oracle.iam.platform;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Logger;

import javax.management.MBeanServer;
import javax.management.ObjectName;
import javax.management.StandardMBean;
import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.as.jmx.framework.PortableMBeanFactory;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.impl.EventHandlerRegistry;
import oracle.iam.platform.kernel.impl.OrchestrationEngineImpl;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.spi.EntityPreviewer;
import oracle.iam.platform.kernel.spi.EventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.pluginframework.Plugin;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.scheduler.vo.TaskSupport;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Boots the platform as the server would: creates every registered service, event handler,
 * scheduled task and plug-in and checks that each is of the type its registry says, calls the
 * start-up listeners in their order, registers the management beans, starts the scheduler service when one is registered, prints
 * one line per registry, and runs until stopped.
 */
public final class Launcher {

    /** The start-up listeners, one class a line, in the order they are called. */
    public static final String LISTENERS = "listeners.txt";
    /**
     * The management beans, one a line: the class, then the object name where the bean doesn't name
     * itself (a StandardMBean names itself as it is registered).
     */
    public static final String MBEANS = "mbeans.txt";
    /** The metadata document of the scheduled tasks. */
    public static final String SCHEDULED_TASKS = "/db/scheduledTasks.xml";
    /** The scheduler service, started once the rest is up. */
    public static final String SCHEDULER_SERVICE = "oracle.iam.scheduler.api.SchedulerService";

    private static final Logger LOGGER = Logger.getLogger(Launcher.class.getPackage().getName());

    private static final Map<Stage, Class<?>> STAGE_TYPES = new HashMap<Stage, Class<?>>();
    static {
        STAGE_TYPES.put(Stage.VALIDATE, ValidationHandler.class);
        STAGE_TYPES.put(Stage.PREPROCESS, PreProcessHandler.class);
        STAGE_TYPES.put(Stage.ACTION, ActionHandler.class);
        STAGE_TYPES.put(Stage.AUDIT, AuditHandler.class);
        STAGE_TYPES.put(Stage.POSTPROCESS, PostProcessHandler.class);
        STAGE_TYPES.put(Stage.FINALIZATION, FinalizationHandler.class);
        STAGE_TYPES.put(Stage.FAILED, FailedHandler.class);
        STAGE_TYPES.put(Stage.PREVIEW, EntityPreviewer.class);
        STAGE_TYPES.put(Stage.VETO, EventHandler.class);
    }

    private Launcher() {
    }

    public static void main(String[] args) throws Exception {
        Map<String, List<String>> started = boot();
        for (Map.Entry<String, List<String>> e : started.entrySet()) {
            System.out.println(e.getKey() + ": " + e.getValue().size() + " started " + e.getValue());
        }
        System.out.println("The platform runs; stop it with Ctrl-C.");
        new CountDownLatch(1).await();
    }

    /**
     * Boots the platform; gives back, per registry, what it started. Fails, naming each, when a
     * registered class cannot be created or started or is not of its registry's type.
     */
    public static Map<String, List<String>> boot() {
        Map<String, List<String>> started = new LinkedHashMap<String, List<String>>();
        List<String> problems = new ArrayList<String>();
        // the platform's home directory, as the host's start sets it, before the services that read it
        home();
        // the directory sync mode, where a directory is set, before the services that serve it
        DirectoryConfiguration.configure();
        started.put("services", startServices(problems));
        started.put("event handlers", startHandlers(problems));
        started.put("scheduled tasks", startTasks(problems));
        started.put("plug-ins", startPlugins(problems));
        started.put("listeners", startListeners(problems));
        started.put("management beans", startBeans(problems));
        started.put("scheduler", startScheduler(problems));
        if (!problems.isEmpty()) {
            throw new IllegalStateException("The platform did not boot:\n" + join(problems));
        }
        return started;
    }

    /**
     * The platform's home directory, the system property XL.HomeDir (where the connector packages are read,
     * ConnectorDefaultDirectory): the one set, else a new folder; its ConnectorDefaultDirectory is made empty where none is.
     */
    private static void home() {
        try {
            if (System.getProperty("XL.HomeDir") == null) {
                System.setProperty("XL.HomeDir", Files.createTempDirectory("xlhome").toString());
            }
            Files.createDirectories(Paths.get(System.getProperty("XL.HomeDir"), "ConnectorDefaultDirectory"));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot make the platform's home directory: " + e, e);
        }
    }

    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String l : lines) {
            sb.append(l).append('\n');
        }
        return sb.toString();
    }

    private static List<String> startServices(List<String> problems) {
        List<String> done = new ArrayList<String>();
        List<String> names = new ArrayList<String>(Platform.getServiceRegistry().stringPropertyNames());
        Collections.sort(names);
        for (String name : names) {
            try {
                Object service = Platform.lookup(name);
                Class<?> type = type(name);
                if (type != null && !type.isInstance(service)) {
                    problems.add("service " + name + ": " + service.getClass().getName() + " is not a " + name);
                } else {
                    done.add(name);
                }
            } catch (RuntimeException e) {
                problems.add("service " + name + ": " + e);
            }
        }
        return done;
    }

    /** The class of a registry key, or null for a bean name that is no class. */
    private static Class<?> type(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    private static List<String> startHandlers(List<String> problems) {
        List<String> done = new ArrayList<String>();
        OrchestrationEngine engine = Platform.getTargetImplementation(Platform.getService(OrchestrationEngine.class),
                                                                      OrchestrationEngine.class);
        EventHandlerRegistry registry = engine instanceof OrchestrationEngineImpl
            ? ((OrchestrationEngineImpl) engine).getRegistry() : new EventHandlerRegistry();
        for (EventHandlerRegistry.Entry e : registry.getEntries()) {
            try {
                Object handler = e.getHandler();
                if (!STAGE_TYPES.get(e.stage).isInstance(handler)) {
                    problems.add("event handler " + e + ": not a " + STAGE_TYPES.get(e.stage).getName());
                } else {
                    done.add(e.className);
                }
            } catch (Exception ex) {
                problems.add("event handler " + e + ": " + ex);
            }
        }
        return done;
    }

    private static List<String> startTasks(List<String> problems) {
        List<String> done = new ArrayList<String>();
        NodeList tasks;
        try {
            tasks = Platform.getMDSInstance().createSession(null, null).getMetadataObject(SCHEDULED_TASKS)
                .getDocument().getElementsByTagNameNS("*", "task");
        } catch (Exception e) {
            problems.add("scheduled tasks " + SCHEDULED_TASKS + ": " + e);
            return done;
        }
        for (int i = 0; i < tasks.getLength(); i++) {
            Element task = (Element) tasks.item(i);
            String className = task.getElementsByTagNameNS("*", "class").item(0).getTextContent().trim();
            try {
                if (!(Class.forName(className).newInstance() instanceof TaskSupport)) {
                    problems.add("scheduled task " + className + ": not a " + TaskSupport.class.getName());
                } else {
                    done.add(className);
                }
            } catch (Exception e) {
                problems.add("scheduled task " + className + ": " + e);
            }
        }
        return done;
    }

    private static List<String> startPlugins(List<String> problems) {
        List<String> done = new ArrayList<String>();
        for (Map.Entry<String, List<Plugin>> point : PluginFramework.getPluginRegistry().getAllPlugins().entrySet()) {
            for (Plugin plugin : point.getValue()) {
                try {
                    Object instance = plugin.getInstance();
                    if (!Class.forName(point.getKey()).isInstance(instance)) {
                        problems.add("plug-in " + plugin.getPluginID() + ": not a " + point.getKey());
                    } else {
                        done.add(plugin.getPluginID());
                    }
                } catch (Exception e) {
                    problems.add("plug-in " + plugin.getPluginID() + ": " + e);
                }
            }
        }
        return done;
    }

    private static List<String> startListeners(List<String> problems) {
        List<String> done = new ArrayList<String>();
        ServletContextEvent event = new ServletContextEvent(servletContext());
        for (String className : lines(LISTENERS)) {
            try {
                Object listener = Class.forName(className).newInstance();
                if (!(listener instanceof ServletContextListener)) {
                    problems.add("listener " + className + ": not a " + ServletContextListener.class.getName());
                    continue;
                }
                ((ServletContextListener) listener).contextInitialized(event);
                done.add(className);
            } catch (Exception e) {
                problems.add("listener " + className + ": " + e);
            }
        }
        return done;
    }

    /**
     * Registers each management bean in the platform's MBean server (the one the JMX connections
     * reach) unless one of its name is there; a bean that is no StandardMBean is exposed as an MXBean
     * of its interface.
     */
    private static List<String> startBeans(List<String> problems) {
        List<String> done = new ArrayList<String>();
        MBeanServer server = new PortableMBeanFactory().getPrivilegedMBeanServer();
        for (String line : lines(MBEANS)) {
            String[] parts = line.split("\\s+", 2);
            try {
                Class<?> type = Class.forName(parts[0]);
                ObjectName name = parts.length > 1 ? new ObjectName(parts[1])
                    : (ObjectName) type.getField("objectName").get(null);
                if (!server.isRegistered(name)) {
                    Object bean = type.newInstance();
                    server.registerMBean(bean instanceof StandardMBean ? bean
                        : new StandardMBean(bean, (Class<Object>) type.getInterfaces()[0], true), name);
                }
                done.add(name.toString());
            } catch (Exception e) {
                problems.add("management bean " + line + ": " + e);
            }
        }
        return done;
    }

    private static List<String> startScheduler(List<String> problems) {
        List<String> done = new ArrayList<String>();
        if (Platform.getServiceRegistry().getProperty(SCHEDULER_SERVICE) != null) {
            try {
                Object scheduler = Platform.lookup(SCHEDULER_SERVICE);
                scheduler.getClass().getMethod("start").invoke(scheduler);
                done.add(SCHEDULER_SERVICE);
            } catch (Exception e) {
                problems.add("scheduler " + SCHEDULER_SERVICE + ": " + e);
            }
        }
        return done;
    }

    /** The lines of a class-path file, without blank lines and "#" comments. */
    private static List<String> lines(String resource) {
        List<String> lines = new ArrayList<String>();
        InputStream in = Launcher.class.getClassLoader().getResourceAsStream(resource);
        if (in == null) {
            return lines;
        }
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                line = line.trim();
                if (line.length() > 0 && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
            reader.close();
        } catch (IOException e) {
            throw new IllegalStateException(resource + ": " + e, e);
        }
        return lines;
    }

    /**
     * The web application's context as the listeners see it: attributes, no init parameters,
     * resources from the class path, and the log; other questions get no answer.
     */
    private static ServletContext servletContext() {
        final Map<String, Object> attributes = Collections.synchronizedMap(new HashMap<String, Object>());
        return (ServletContext) Proxy.newProxyInstance(Launcher.class.getClassLoader(), new Class<?>[] { ServletContext.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) {
                    String n = m.getName();
                    if (n.equals("getAttribute")) {
                        return attributes.get(args[0]);
                    } else if (n.equals("setAttribute")) {
                        // A null value is kept under its name here, so getAttributeNames still
                        // lists it; a servlet container treats setAttribute with a null value as
                        // removeAttribute.
                        attributes.put((String) args[0], args[1]);
                    } else if (n.equals("removeAttribute")) {
                        attributes.remove(args[0]);
                    } else if (n.equals("getAttributeNames")) {
                        return Collections.enumeration(new ArrayList<String>(attributes.keySet()));
                    } else if (n.equals("getInitParameterNames")) {
                        return Collections.enumeration(Collections.<String>emptyList());
                    } else if (n.equals("getResourceAsStream")) {
                        return Launcher.class.getClassLoader().getResourceAsStream(((String) args[0]).replaceFirst("^/", ""));
                    } else if (n.equals("getResource")) {
                        // A path without a leading slash is looked up as well; a servlet container
                        // requires the slash and throws MalformedURLException from getResource
                        // without it.
                        return Launcher.class.getClassLoader().getResource(((String) args[0]).replaceFirst("^/", ""));
                    } else if (n.equals("getContextPath")) {
                        return "";
                    } else if (n.equals("log")) {
                        // Only the message is logged, so log(String, Throwable) drops the
                        // throwable here, where a servlet container writes its stack trace too.
                        LOGGER.info(String.valueOf(args[0]));
                    } else if (n.equals("toString")) {
                        return "ServletContext of the platform";
                    } else if (n.equals("hashCode")) {
                        return System.identityHashCode(proxy);
                    } else if (n.equals("equals")) {
                        return proxy == args[0];
                    } else if (m.getReturnType() == boolean.class) {
                        return false;
                    } else if (m.getReturnType() == int.class) {
                        return 0;
                    }
                    return null;
                }
            });
    }
}
