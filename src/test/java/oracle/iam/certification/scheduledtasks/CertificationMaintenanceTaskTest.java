/*
 * Tests that the maintenance job hands every certification id returned by the IDC manager, and no
 * other, to that manager once. A proxy on the shared service implementation returns three ids for
 * the lookup and records the first argument of every other call. The job runs with a batch size
 * and a thread count of 2.
 */
package oracle.iam.certification.scheduledtasks;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.internal.impl.CertificationAdministrationServiceInternalImpl;
import oracle.iam.certification.manager.IDCManager;
import oracle.iam.platform.Platform;

import org.junit.Test;

/**
 * The certification maintenance job: the statistics of the certifications that have none.
 */
public class CertificationMaintenanceTaskTest {

    @Test
    public void everyCertificationWithoutStatisticsGetsThemInBatchesOnThreads() throws Exception {
        // Synchronized because the job calls the proxy from its worker threads.
        final List<Object> initialized = Collections.synchronizedList(new ArrayList<Object>());
        Platform.getTargetImplementation(Platform.getService(CertificationAdministrationServiceInternal.class),
                                         CertificationAdministrationServiceInternalImpl.class).setIdcManager(
            (IDCManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IDCManager.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        if (method.getName().equals("findCertificationsWithoutStatistics")) {
                            // Three ids with a batch size of 2 cannot fit in one batch.
                            return new ArrayList<Long>(Arrays.asList(3L, 4L, 5L));
                        }
                        // Every other IDC manager call is taken as the work for one certification
                        // and records its id.
                        initialized.add(args[0]);
                        return null;
                    }
                }));
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("Batch Size", 2L);
        params.put("Number of Concurrent Threads", 2L);
        new CertificationMaintenanceTask().execute(params);
        // Sorted because the threads may finish in any order.
        Collections.sort((List) initialized);
        // Each id appears exactly once: none is skipped or repeated across batches.
        assertEquals(Arrays.asList(3L, 4L, 5L), initialized);
    }
}
