/*
 * Checks two things in the certification service. The user risk summary fills every category with
 * risk levels 1 to 3, puts zeros where the DAO returns nothing, and adds the categories up into a
 * total. The entitlement count for a user is taken with no filter map at all.
 */
package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.certification.api.CertificationService;
import oracle.iam.certification.dao.IdentityCertificationDao;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The risk summary of a user in a certification: counts by category and risk level; a user's entitlement count.
 */
public class CertificationServiceImplTest {

    @Test
    public void everyCategoryShowsEveryLevelAndTheTotalsAddThemUp() {
        final Map<String, Map<Integer, Integer>> counts = new HashMap<String, Map<Integer, Integer>>();
        counts.put("roleRiskCount", new HashMap<Integer, Integer>());
        counts.get("roleRiskCount").put(3, 2);
        counts.put("entitlementRiskCount", new HashMap<Integer, Integer>());
        counts.get("entitlementRiskCount").put(3, 1);
        counts.get("entitlementRiskCount").put(1, 4);
        CertificationServiceImpl service = Platform.getTargetImplementation(Platform.getService(CertificationService.class),
            CertificationServiceImpl.class);
        // The proxy answers every DAO call with the counts map, so the summary is built from these
        // counts alone.
        service.setIdentityCertificationDao(
            (IdentityCertificationDao) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IdentityCertificationDao.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return counts;
                    }
                }));

        Map<String, Map<Integer, Integer>> summary = service.getUserRiskSummary(5L, null, 8L);
        assertEquals("{1=0, 2=0, 3=0}", summary.get("accountRiskCount").toString());
        assertEquals("{1=0, 2=0, 3=2}", summary.get("roleRiskCount").toString());
        // Level 1 holds the entitlements' 4 and level 3 holds the roles' 2 plus the entitlements'
        // 1, making 3; accountRiskCount is absent from the DAO's map yet still shows all three
        // levels at 0.
        assertEquals("{1=4, 2=0, 3=3}", summary.get("totalRiskCount").toString());
    }

    @Test
    public void aUsersEntitlementsCountWithNoFiltersAtAll() {
        CertificationServiceImpl service = Platform.getTargetImplementation(Platform.getService(CertificationService.class),
            CertificationServiceImpl.class);
        // A null filter map is accepted and gives a count of 0 for these ids.
        assertEquals(Long.valueOf(0), service.getUserEntitlementCount(9399L, null, 9398L, (Map<String, Object>) null));
    }
}
