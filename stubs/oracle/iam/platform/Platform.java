// Stand-in for the host platform's entry point (oracle.iam.platform.Platform); the platform itself is not part of this project.
package oracle.iam.platform;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.sql.DataSource;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.utils.NoSuchServiceException;
import oracle.iam.platform.utils.config.PlatformConfiguration;
import oracle.jdbc.OracleConnection;
import oracle.mds.core.MDSInstance;

import org.eclipse.persistence.internal.databaseaccess.DatabaseCall;
import org.eclipse.persistence.internal.expressions.ExpressionSQLPrinter;
import org.eclipse.persistence.internal.expressions.SQLSelectStatement;
import org.eclipse.persistence.platform.database.H2Platform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.DatabaseSession;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.Session;
import org.h2.jdbcx.JdbcDataSource;
import org.h2.tools.SimpleResultSet;
import org.aopalliance.aop.Advice;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.aop.support.NameMatchMethodPointcutAdvisor;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.jdbc.datasource.DelegatingDataSource;
import org.springframework.jdbc.datasource.TransactionAwareDataSourceProxy;

/**
 * What the host platform hands to the project's code: its services (one shared instance of the
 * class that services.properties names for each interface, behind a reference), the data sources (an embedded H2
 * database in Oracle mode, URL from the system property oim.db.url), the transaction manager,
 * the persistence session, the metadata store and the configuration.
 */
public final class Platform {

    /** The registry of services: interface=implementation, both fully qualified. */
    public static final String SERVICES = "services.properties";

    /** The tables that the jobs need, created when the database is opened. */
    public static final String SCHEMA = "db/schema.sql";

    /** The advices that the host applies to the services' methods: service=advice: method, method...; advice: ... */
    public static final String ADVICES = "advices.properties";

    private static final Map<String, Object> INSTANCES = new HashMap<String, Object>();
    private static final Map<String, Object> ADVISED = new HashMap<String, Object>();
    private static Properties services;
    private static Properties advices;
    private static DataSource database;
    private static DataSource operationalDS;
    private static DataSourceTransactionManager txManager;
    private static DatabaseSession session;
    private static MDSInstance mdsInstance;
    private static Configuration configuration;

    private Platform() {
    }

    /** The registry of services, read once from the class path. */
    public static synchronized Properties getServiceRegistry() {
        if (services == null) {
            services = properties(SERVICES);
        }
        return services;
    }

    private static Properties properties(String resource) {
        Properties p = new Properties();
        InputStream in = Platform.class.getClassLoader().getResourceAsStream(resource);
        if (in != null) {
            try {
                p.load(in);
                in.close();
            } catch (IOException e) {
                throw new NoSuchServiceException(resource + ": " + e);
            }
        }
        return p;
    }

    /**
     * The instance of the service under the key, behind the advices that the host applies to its methods (ADVICES,
     * each advice a bean of the registry), where it names the service.
     */
    private static synchronized Object advised(String name) {
        if (advices == null) {
            advices = properties(ADVICES);
        }
        String names = advices.getProperty(name);
        if (names == null) {
            return lookup(name);
        }
        Object proxy = ADVISED.get(name);
        if (proxy == null) {
            ProxyFactory factory = new ProxyFactory(lookup(name));
            for (String advice : names.split(";")) {
                NameMatchMethodPointcutAdvisor advisor = new NameMatchMethodPointcutAdvisor((Advice) lookup(advice.split(":")[0].trim()));
                advisor.setMappedNames(advice.split(":")[1].trim().split("\\s*,\\s*"));
                factory.addAdvisor(advisor);
            }
            proxy = factory.getProxy(Platform.class.getClassLoader());
            ADVISED.put(name, proxy);
        }
        return proxy;
    }

    /**
     * The service: for an interface, a reference that hands each call to the one shared instance
     * of the implementation registered for it, created on the first call (so services can refer to
     * each other when they are created); for a class, that instance itself.
     */
    public static <T> T getService(Class<T> serviceClass) {
        if (!serviceClass.isInterface()) {
            return serviceClass.cast(lookup(serviceClass.getName()));
        }
        return reference(serviceClass, serviceClass.getName());
    }

    /**
     * A reference of the given interface to the service registered under the key; like the host's
     * proxies, it also has the other public interfaces of the registered class, where they go together.
     */
    private static <T> T reference(Class<T> type, String key) {
        Set<Class<?>> types = new LinkedHashSet<Class<?>>(Collections.<Class<?>> singleton(type));
        try {
            for (Class<?> c = Class.forName(getServiceRegistry().getProperty(key).trim(), false, type.getClassLoader()); c != null;
                c = c.getSuperclass()) {
                for (Class<?> i : c.getInterfaces()) {
                    if (Modifier.isPublic(i.getModifiers())) {
                        types.add(i);
                    }
                }
            }
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), types.toArray(new Class<?>[0]), new ServiceReference(key)));
        } catch (Exception e) { // a service not registered, or interfaces that don't go together
            return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new ServiceReference(key)));
        }
    }

    /** Hands the calls on a service reference to the service's instance, through the advices of its methods. */
    private static final class ServiceReference implements InvocationHandler {
        private final String name;

        ServiceReference(String name) {
            this.name = name;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            Object service = advised(name);
            // an outermost service call gets a persistence context of its own
            JpaEntityManagerFactory.Context context = method.getDeclaringClass() == Object.class ? null : JpaEntityManagerFactory.open();
            boolean returned = false;
            try {
                Object result = method.invoke(service, args);
                returned = true;
                return result;
            } catch (InvocationTargetException e) {
                throw e.getCause();
            } finally {
                if (context != null) {
                    context.close(returned);
                }
            }
        }
    }

    /** A bean of the platform: served from the same registry as the services. */
    public static <T> T getBean(Class<T> beanClass) {
        return getService(beanClass);
    }

    /** The one shared instance of the class that the registry names under the key (an interface or a bean name). */
    public static synchronized Object lookup(String name) {
        String impl = getServiceRegistry().getProperty(name);
        if (impl == null) {
            throw new NoSuchServiceException("No service registered for " + name);
        }
        impl = impl.trim();
        Object instance = INSTANCES.get(impl);
        if (instance == null) {
            try {
                Class<?> implClass = Class.forName(impl);
                try {
                    // the container creates a bean whatever the access of its constructor
                    java.lang.reflect.Constructor<?> constructor = implClass.getDeclaredConstructor();
                    constructor.setAccessible(true);
                    instance = constructor.newInstance();
                } catch (NoSuchMethodException e) {
                    java.lang.reflect.Constructor<?> constructor = implClass.getConstructors()[0];
                    Class<?> type = constructor.getParameterTypes()[0];
                    // a bean that keeps its data in the metadata store is handed the store, one made
                    // on a registered service (such as the profile manager) that service
                    instance = constructor.newInstance(type == MDSInstance.class ? getMDSInstance() : lookup(type.getName()));
                }
            } catch (Exception e) {
                throw new NoSuchServiceException("Cannot create " + impl + " for " + name + ": " + e);
            }
            INSTANCES.put(impl, instance);
            handCollaborators(instance);
        }
        return instance;
    }

    /**
     * Hands a new instance its collaborators as the host's container would: each public setter of one
     * argument whose property name or argument type is a key of the registry gets that service (for an
     * interface, a reference to it, so services that refer to each other are created on first call), unless
     * the property's getter gives a default of the class's own.
     */
    private static void handCollaborators(Object instance) {
        for (Method setter : instance.getClass().getMethods()) {
            Class<?>[] types = setter.getParameterTypes();
            String name = setter.getName();
            if (types.length != 1 || name.length() < 4 || !name.startsWith("set")
                || java.lang.reflect.Modifier.isStatic(setter.getModifiers())) {
                continue;
            }
            String key = types[0].getName();
            if (getServiceRegistry().getProperty(key) == null) {
                key = Character.toLowerCase(name.charAt(3)) + name.substring(4);
            }
            String impl = getServiceRegistry().getProperty(key);
            try {
                if (impl == null || !types[0].isAssignableFrom(Class.forName(impl.trim(), false, Platform.class.getClassLoader()))) {
                    continue;
                }
            } catch (ClassNotFoundException e) {
                continue; // the registry's own check reports it
            }
            try {
                // a property whose getter gives a default of the class's own (such as an internal service) keeps it
                if (instance.getClass().getMethod("get" + name.substring(3)).invoke(instance) != null) {
                    continue;
                }
            } catch (Exception e) {
                // no getter, or none that gives a default
            }
            try {
                setter.invoke(instance, types[0].isInterface() ? reference(types[0], key) : lookup(key));
            } catch (Exception e) {
                throw new NoSuchServiceException("Cannot hand " + key + " to " + instance.getClass().getName() + ": " + e);
            }
        }
    }

    /** The instance behind a service reference. */
    public static <T> T getTargetImplementation(Object service, Class<T> implClass) {
        if (Proxy.isProxyClass(service.getClass()) && Proxy.getInvocationHandler(service) instanceof ServiceReference) {
            return implClass.cast(lookup(((ServiceReference) Proxy.getInvocationHandler(service)).name));
        }
        return implClass.cast(service);
    }

    private static synchronized DataSource getDatabase() {
        if (database == null) {
            JdbcDataSource h2 = new JdbcDataSource();
            // Unlike the host, whose operational database is the vendor's own server, the data
            // lives here in an in-memory H2 database that DB_CLOSE_DELAY=-1 keeps for the JVM's
            // life, so each run starts with only what db/schema.sql creates.
            h2.setURL(System.getProperty("oim.db.url", "jdbc:h2:mem:oim;MODE=Oracle;DB_CLOSE_DELAY=-1;NON_KEYWORDS=KEY"));
            h2.setUser(System.getProperty("oim.db.user", "sa"));
            h2.setPassword(System.getProperty("oim.db.password", ""));
            try {
                Connection con = h2.getConnection();
                try {
                    con.createStatement().execute("RUNSCRIPT FROM 'classpath:/" + SCHEMA + "'");
                } finally {
                    con.close();
                }
            } catch (SQLException e) {
                throw new IllegalStateException(SCHEMA + ": " + e, e);
            }
            // the host's connections are its vendor driver's, which the data providers unwrap
            database = new DelegatingDataSource(h2) {
                public Connection getConnection() throws SQLException {
                    return vendorConnection(super.getConnection());
                }
            };
        }
        return database;
    }

    /** A connection of the embedded database that unwraps as the vendor driver's connection. */
    private static Connection vendorConnection(final Connection connection) {
        return (Connection) Proxy.newProxyInstance(Platform.class.getClassLoader(),
                new Class<?>[] { OracleConnection.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
                            return proxy;
                        }
                        if (method.getName().equals("isWrapperFor") && ((Class<?>) args[0]).isInstance(proxy)) {
                            return true;
                        }
                        if (method.getName().equals("equals")) {
                            return proxy == args[0];
                        }
                        if (method.getName().equals("hashCode")) {
                            return System.identityHashCode(proxy);
                        }
                        if (method.getName().startsWith("prepare")) {
                            args[0] = vendorSql(connection, (String) args[0]);
                            if (INSERT_ALL.matcher((String) args[0]).matches()) {
                                return insertAll(connection, (String) args[0]);
                            }
                        }
                        Object result = call(connection, method, args);
                        if (method.getName().equals("getMetaData")) {
                            // the vendor driver's name, by which the code picks the vendor's statements
                            final DatabaseMetaData metaData = (DatabaseMetaData) result;
                            return Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] { DatabaseMetaData.class },
                                new InvocationHandler() {
                                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                                        return m.getName().equals("getDriverName") ? "Oracle JDBC driver" : call(metaData, m, a);
                                    }
                                });
                        }
                        if (method.getName().equals("createStatement")) {
                            final Statement statement = (Statement) result;
                            return Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] { Statement.class },
                                new InvocationHandler() {
                                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                                        if (a != null && a.length > 0 && a[0] instanceof String) {
                                            a[0] = vendorSql(connection, (String) a[0]);
                                        }
                                        return call(statement, m, a);
                                    }
                                });
                        }
                        if (method.getName().equals("prepareStatement") && ((String) args[0]).matches("(?is)\\s*(INSERT|UPDATE|DELETE|MERGE)\\b.*")) {
                            // the vendor driver runs a change through executeQuery too, giving back no rows
                            final PreparedStatement statement = (PreparedStatement) result;
                            return Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
                                new InvocationHandler() {
                                    public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                                        if (m.getName().equals("executeQuery") && a == null) {
                                            statement.executeUpdate();
                                            return new SimpleResultSet();
                                        }
                                        return call(statement, m, a);
                                    }
                                });
                        }
                        return result;
                    }
                });
    }

    /**
     * The vendor's statement as the embedded database takes it: a sequence's value read alone is named as the vendor names it,
     * and what {@link VendorSql} carries out.
     */
    private static String vendorSql(Connection connection, String sql) throws SQLException {
        return VendorSql.of(connection, sql).replaceFirst("(?is)^(\\s*SELECT\\s+[\\w.]+\\.(NEXTVAL|CURRVAL))(\\s+FROM\\s+DUAL\\s*)$", "$1 $2$3");
    }

    private static final Pattern INSERT_ALL = Pattern.compile("(?is)\\s*INSERT\\s+ALL\\s+(INTO\\b.*?)\\s*SELECT\\s+\\*\\s+FROM\\s+DUAL\\s*");

    /**
     * The vendor's multi-table insert of one row (INSERT ALL INTO ... INTO ... SELECT * FROM DUAL), which the
     * embedded database can't parse, as its single inserts: each takes its own of the statement's parameters, and
     * for each row they run in the statement's order (a sequence's CURRVAL reads the value the insert before took).
     */
    private static PreparedStatement insertAll(Connection connection, String sql) throws Throwable {
        Matcher all = INSERT_ALL.matcher(sql);
        all.matches();
        final List<PreparedStatement> inserts = new ArrayList<PreparedStatement>();
        final List<Integer> firsts = new ArrayList<Integer>();
        int first = 1;
        for (String into : all.group(1).split("(?i)(?<=\\))\\s*(?=INTO\\b)")) {
            inserts.add(connection.prepareStatement("INSERT " + into));
            firsts.add(first);
            first += into.replaceAll("[^?]", "").length();
        }
        firsts.add(first);
        final List<Object[]> row = new ArrayList<Object[]>();
        final List<List<Object[]>> batch = new ArrayList<List<Object[]>>();
        return (PreparedStatement) Proxy.newProxyInstance(Platform.class.getClassLoader(), new Class<?>[] { PreparedStatement.class },
            new InvocationHandler() {
                public Object invoke(Object p, Method m, Object[] a) throws Throwable {
                    if (m.getName().startsWith("set") && a != null && a.length > 1 && a[0] instanceof Integer) {
                        row.add(new Object[] { m, a });
                    } else if (m.getName().equals("clearParameters")) {
                        row.clear();
                    } else if (m.getName().equals("addBatch") && a == null) {
                        batch.add(new ArrayList<Object[]>(row));
                    } else if (m.getName().equals("clearBatch")) {
                        batch.clear();
                    } else if (m.getName().equals("executeBatch")) {
                        int[] counts = new int[batch.size()];
                        for (int i = 0; i < counts.length; i++) {
                            counts[i] = run(batch.get(i));
                        }
                        batch.clear();
                        return counts;
                    } else if (m.getName().matches("execute(Update)?") && a == null) {
                        int count = run(row);
                        return m.getReturnType() == int.class ? (Object) count : Boolean.FALSE;
                    } else {
                        Object result = null;
                        for (PreparedStatement insert : inserts) {
                            result = call(insert, m, a);
                        }
                        return result;
                    }
                    return null;
                }

                private int run(List<Object[]> parameters) throws Throwable {
                    int count = 0;
                    for (int i = 0; i < inserts.size(); i++) {
                        for (Object[] parameter : parameters) {
                            Object[] a = ((Object[]) parameter[1]).clone();
                            int index = (Integer) a[0] - firsts.get(i) + 1;
                            if (index >= 1 && index <= firsts.get(i + 1) - firsts.get(i)) {
                                a[0] = index;
                                call(inserts.get(i), (Method) parameter[0], a);
                            }
                        }
                        count += inserts.get(i).executeUpdate();
                    }
                    return count;
                }
            });
    }

    private static Object call(Object target, Method method, Object[] args) throws Throwable {
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** The operational data source: its connections take part in the running transaction. */
    public static synchronized DataSource getOperationalDS() {
        if (operationalDS == null) {
            operationalDS = new TransactionAwareDataSourceProxy(getDatabase());
        }
        return operationalDS;
    }

    /** The data source outside any transaction. */
    public static DataSource getNonXADataSource() {
        return getDatabase();
    }

    /** A transaction manager over the operational database; each caller sets its own propagation. */
    public static synchronized OIMTransactionManager getOIMTransactionManager() {
        if (txManager == null) {
            txManager = new DataSourceTransactionManager(getDatabase());
        }
        return new OIMTransactionManager(txManager);
    }

    /** The persistence session over the operational database, logged in on first use. */
    public static synchronized Session getToplinkSession() {
        if (session == null) {
            DatabaseLogin login = new DatabaseLogin();
            login.setConnector(new JNDIConnector(getOperationalDS()));
            login.setPlatform(new H2Platform() {
                // the embedded database takes a procedure's arguments in the order of the call; its
                // procedures (db/schema.sql) answer them by name
                public boolean shouldPrintStoredProcedureArgumentNameInCall() {
                    return false;
                }

                // a page of rows as the vendor's mode, in which the platform opens the database, takes it
                public void printSQLSelectStatement(DatabaseCall call, ExpressionSQLPrinter printer, SQLSelectStatement statement) {
                    if (statement.getQuery() == null || statement.getQuery().getMaxRows() <= 0 || !shouldUseRownumFiltering()) {
                        super.printSQLSelectStatement(call, printer, statement);
                        return;
                    }
                    statement.setUseUniqueFieldAliases(true);
                    call.setFields(statement.printSQL(printer));
                    printer.printString(" OFFSET ");
                    printer.printParameter(DatabaseCall.FIRSTRESULT_FIELD);
                    printer.printString(" ROWS FETCH NEXT ");
                    printer.printParameter(DatabaseCall.MAXROW_FIELD);
                    printer.printString(" ROWS ONLY");
                    call.setIgnoreFirstRowSetting(true);
                    call.setIgnoreMaxResultsSetting(true);
                }
            });
            login.setUsesExternalConnectionPooling(true);
            Project project = new Project(login);
            PersistenceDescriptors.addTo(project);
            session = new PersistenceSession(project);
            session.dontLogMessages();
            session.login();
        }
        return session;
    }

    public static DocumentBuilderFactory getDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory;
    }

    public static synchronized MDSInstance getMDSInstance() {
        if (mdsInstance == null) {
            mdsInstance = new MDSInstance();
        }
        return mdsInstance;
    }

    /** The platform's configuration. */
    public static synchronized Configuration getConfiguration() {
        if (configuration == null) {
            configuration = new PlatformConfiguration();
        }
        return configuration;
    }
}
