/*
 * Checks that the catalog DAO closes the entity manager its query obtained when no transaction is
 * open, given a factory wrapped in a dynamic proxy. The proxy forwards every factory call to the
 * platform's real factory and records any result that is an EntityManager. The test can then count
 * the managers handed out and inspect their state after the query has returned.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;

import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The catalog DAO called outside any transaction: the entity manager that its query opens is closed
 * once the query has run.
 */
public class CatalogDaoImplTest {

    @Test
    public void aQueryOutsideATransactionClosesTheEntityManagerItOpened() {
        final EntityManagerFactory factory = (EntityManagerFactory) Platform.lookup(EntityManagerFactory.class.getName());
        final List<EntityManager> opened = new ArrayList<EntityManager>();
        CatalogDaoImpl dao = new CatalogDaoImpl();
        dao.setEntityManagerFactory((EntityManagerFactory) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { EntityManagerFactory.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        Object result = method.invoke(factory, args);
                        if (result instanceof EntityManager) {
                            opened.add((EntityManager) result);
                        }
                        return result;
                    }
                }));
        assertTrue(dao.getEntityIdsByDataOwnerId(1L).isEmpty());
        // Exactly one manager must have been created. A second one would mean the query opened
        // another manager, which the check of the first would not cover.
        assertEquals(1, opened.size());
        assertFalse(opened.get(0).isOpen());
    }
}
