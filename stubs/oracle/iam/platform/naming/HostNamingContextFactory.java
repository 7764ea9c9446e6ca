// Stand-in for the host's naming service: the JNDI names the host hands out, here its default work manager (java:global/wm/default).
package oracle.iam.platform.naming;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.InitialContextFactory;

import commonj.work.Work;
import commonj.work.WorkEvent;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkListener;
import commonj.work.WorkManager;

/**
 * The initial context of the host (named in jndi.properties): looks names up among the host's objects;
 * a name it doesn't hold is not found, and nothing else is supported.
 */
public class HostNamingContextFactory implements InitialContextFactory {

    private static final Map<String, Object> NAMES = new ConcurrentHashMap<String, Object>();

    static {
        NAMES.put("java:global/wm/default", new ThreadWorkManager());
    }

    public Context getInitialContext(Hashtable<?, ?> environment) {
        return (Context) Proxy.newProxyInstance(Context.class.getClassLoader(), new Class<?>[] { Context.class }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) throws Exception {
                if (method.getName().equals("close")) {
                    return null;
                }
                if (!method.getName().equals("lookup")) {
                    throw new OperationNotSupportedException(method.getName());
                }
                Object found = NAMES.get(String.valueOf(args[0]));
                if (found == null) {
                    throw new NameNotFoundException(String.valueOf(args[0]));
                }
                return found;
            }
        });
    }

    /** A work manager that runs each work on a daemon thread of its pool and tells its listener. */
    static class ThreadWorkManager implements WorkManager {

        private final ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "work-manager");
                t.setDaemon(true);
                return t;
            }
        });

        public WorkItem schedule(Work work) throws WorkException {
            return schedule(work, null);
        }

        /**
         * Unlike a commonj work manager, which may refuse work and tell its listener through
         * workRejected, this stub queues every work and never calls workRejected; workAccepted
         * runs on the caller's thread before the work is queued, while workStarted and
         * workCompleted run on the pool thread.
         */
        public WorkItem schedule(final Work work, final WorkListener listener) throws WorkException {
            if (listener != null) {
                listener.workAccepted(event(null));
            }
            return new Item(pool.submit(new Runnable() {
                public void run() {
                    WorkException failure = null;
                    if (listener != null) {
                        listener.workStarted(event(null));
                    }
                    try {
                        work.run();
                    } catch (RuntimeException e) {
                        failure = new WorkException(String.valueOf(e));
                        failure.initCause(e);
                    } finally {
                        if (listener != null) {
                            listener.workCompleted(event(failure));
                        }
                    }
                }
            }));
        }

        public boolean waitForAll(Collection<? extends WorkItem> items, long timeout) throws InterruptedException {
            long end = System.currentTimeMillis() + timeout;
            for (WorkItem item : items) {
                try {
                    ((Item) item).future.get(Math.max(0, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS);
                } catch (TimeoutException e) {
                    return false;
                } catch (java.util.concurrent.ExecutionException e) {
                    // the listener was told of the failure
                }
            }
            return true;
        }

        private static WorkEvent event(final WorkException failure) {
            return new WorkEvent() {
                public WorkException getException() {
                    return failure;
                }
            };
        }
    }

    /** Scheduled work, done when its future is. */
    static class Item implements WorkItem {
        final Future<?> future;

        Item(Future<?> future) {
            this.future = future;
        }
    }
}
