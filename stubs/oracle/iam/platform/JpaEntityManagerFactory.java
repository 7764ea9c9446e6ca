// Stand-in for the host platform's container-managed JPA entity manager factory and its per-call persistence context.
package oracle.iam.platform;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.HashMap;
import java.util.Map;

import javax.persistence.Cache;
import javax.persistence.EntityGraph;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.Persistence;
import javax.persistence.PersistenceUnitUtil;
import javax.persistence.Query;
import javax.persistence.SynchronizationType;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.metamodel.Metamodel;

import org.springframework.jdbc.datasource.ConnectionHolder;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.transaction.support.TransactionSynchronizationManager;

/**
 * The entity manager factory that the platform hands to the DAOs (registered under
 * javax.persistence.EntityManagerFactory): the persistence unit {@value #UNIT} of
 * META-INF/persistence.xml over the operational data source, opened on first use. As the host's
 * container does, the platform runs each outermost service call with a persistence context of its
 * own ({@link #open()}): an entity manager, created when a DAO first asks for it, whose transaction
 * is committed when the call returns and rolled back when it throws.
 */
public class JpaEntityManagerFactory implements EntityManagerFactory {

    /** The name of the persistence unit. */
    public static final String UNIT = "oim";

    private static EntityManagerFactory factory;

    private static synchronized EntityManagerFactory factory() {
        if (factory == null) {
            Map<String, Object> properties = new HashMap<String, Object>();
            properties.put("javax.persistence.nonJtaDataSource", Platform.getOperationalDS());
            factory = Persistence.createEntityManagerFactory(UNIT, properties);
        }
        return factory;
    }

    /**
     * Binds a persistence context to the calling thread for a service call, unless one is bound
     * or no factory is registered; the caller closes what it gets (null: nothing to close).
     */
    static Context open() {
        if (Platform.getServiceRegistry().getProperty(EntityManagerFactory.class.getName()) == null) {
            return null;
        }
        Object key = Platform.lookup(EntityManagerFactory.class.getName());
        if (TransactionSynchronizationManager.hasResource(key)) {
            return null;
        }
        Context context = new Context(key);
        TransactionSynchronizationManager.bindResource(key, new EntityManagerHolder((EntityManager) Proxy.newProxyInstance(
            EntityManager.class.getClassLoader(), new Class<?>[] { EntityManager.class }, context)));
        return context;
    }

    /** The persistence context of one service call: its entity manager is created on first use. */
    static final class Context implements InvocationHandler {
        private final Object key;
        private EntityManager em;
        private EntityTransaction tx;
        private boolean bound;

        Context(Object key) {
            this.key = key;
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (em == null) {
                em = factory().createEntityManager();
                tx = em.getTransaction();
                tx.begin();
                // the call's JDBC work runs on the entity manager's connection: one transaction per call
                if (!TransactionSynchronizationManager.hasResource(Platform.getNonXADataSource())) {
                    TransactionSynchronizationManager.bindResource(Platform.getNonXADataSource(),
                        new ConnectionHolder(em.unwrap(Connection.class)));
                    bound = true;
                }
            }
            try {
                // Every call reaches the entity manager itself, close included, so a DAO can close
                // the call's entity manager here; a container-managed entity manager throws
                // IllegalStateException on close.
                return method.invoke(em, args);
            } catch (InvocationTargetException e) {
                throw e.getCause();
            }
        }

        /** Ends the call: commits (or rolls back) what its entity manager did, and closes it. */
        void close(boolean commit) {
            TransactionSynchronizationManager.unbindResource(key);
            if (bound) {
                TransactionSynchronizationManager.unbindResource(Platform.getNonXADataSource());
            }
            if (em == null) {
                return;
            }
            try {
                if (tx.isActive()) {
                    if (commit && !tx.getRollbackOnly()) {
                        tx.commit();
                    } else {
                        tx.rollback();
                    }
                }
            } finally {
                em.close();
            }
        }
    }

    public EntityManager createEntityManager() {
        return factory().createEntityManager();
    }

    @SuppressWarnings("rawtypes")
    public EntityManager createEntityManager(Map map) {
        return factory().createEntityManager(map);
    }

    public EntityManager createEntityManager(SynchronizationType synchronizationType) {
        return factory().createEntityManager(synchronizationType);
    }

    @SuppressWarnings("rawtypes")
    public EntityManager createEntityManager(SynchronizationType synchronizationType, Map map) {
        return factory().createEntityManager(synchronizationType, map);
    }

    public CriteriaBuilder getCriteriaBuilder() {
        return factory().getCriteriaBuilder();
    }

    public Metamodel getMetamodel() {
        return factory().getMetamodel();
    }

    public boolean isOpen() {
        return factory().isOpen();
    }

    public void close() {
        factory().close();
    }

    public Map<String, Object> getProperties() {
        return factory().getProperties();
    }

    public Cache getCache() {
        return factory().getCache();
    }

    public PersistenceUnitUtil getPersistenceUnitUtil() {
        return factory().getPersistenceUnitUtil();
    }

    public void addNamedQuery(String name, Query query) {
        factory().addNamedQuery(name, query);
    }

    public <T> T unwrap(Class<T> cls) {
        return factory().unwrap(cls);
    }

    public <T> void addNamedEntityGraph(String graphName, EntityGraph<T> entityGraph) {
        factory().addNamedEntityGraph(graphName, entityGraph);
    }
}
