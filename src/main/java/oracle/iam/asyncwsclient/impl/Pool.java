/*
 * Keeps one process-wide pool of PostProcessingPluginRequestPort proxies so a port can be reused
 * instead of built for every call. A caller gets a port from take, uses it, and hands it back with
 * recycle; take builds a fresh port through create only when the queue is empty. The pool is tied
 * to one security policy name at a time: when take sees a different name, it clears the queue and
 * adopts the new name, and recycle queues a port only while its name still matches. The queue is
 * static and shared, and getInstance builds the single instance once.
 */
package oracle.iam.asyncwsclient.impl;

import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.logging.Level;

import javax.xml.ws.BindingProvider;
import javax.xml.ws.WebServiceFeature;

import oracle.iam.callbacks.common.CallbackLogger;

import weblogic.wsee.jws.jaxws.owsm.SecurityPolicyFeature;

public class Pool {

    /**
     * Factory used by create for every new port; fixed by the first getInstance call.
     */
    private FaCallbackClientEp service;
    /**
     * Policy that every queued port was built with; take replaces it and empties the queue when a
     * caller asks for another policy.
     */
    private String policyName;
    private static volatile ConcurrentLinkedQueue<PostProcessingPluginRequestPort> queue;

    private static volatile Pool pool = null;

    private Pool(FaCallbackClientEp service, String policyName) {
        super();
        this.service = service;
        this.policyName = policyName;
        queue = new ConcurrentLinkedQueue<PostProcessingPluginRequestPort>();
    }

    /**
     * Only the first call's service and policy are used; later calls return the existing pool and
     * ignore their arguments.
     */
    public static synchronized Pool getInstance(FaCallbackClientEp service, String policyName) {
        if (pool == null)
            pool = new Pool(service, policyName);
        return pool;
    }

    protected Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }

    public final PostProcessingPluginRequestPort take(String endPoint, String policyName) {
        // On a policy change the queued ports, built for the old policy, are discarded so they are
        // never handed out under the new one.
        if (!this.policyName.equals(policyName)) {
            Object args[] = { this.policyName, policyName };
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030306", args);
            this.policyName = policyName;
            queue.clear();
        }

        Object args[] = { endPoint, policyName, queue.size() };
        CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030302", args);
        PostProcessingPluginRequestPort port = queue.poll();
        // Ports are pooled by policy only, not by endpoint, so a reused port has its address
        // overwritten here; a new port gets its address in create.
        if (port == null) {
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030303", args);
            port = create(endPoint, policyName);
        } else {
            ((BindingProvider)port).getRequestContext().put("javax.xml.ws.service.endpoint.address", endPoint);
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030304", args);
        }

        return port;
    }

    public final void recycle(String endPoint, String policyName, PostProcessingPluginRequestPort port) {
        // A port whose policy no longer matches the pool's is not queued and is simply left for
        // the garbage collector.
        if (this.policyName.equals(policyName)) {
            Object args[] = { endPoint, policyName, queue.size() };
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030307", args);
            queue.offer(port);
        } else {
            port = null;
            CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030301");
        }
    }

    protected PostProcessingPluginRequestPort create(String endPoint, String policyName) {

        Object args[] = { endPoint, policyName, queue.size() };
        CallbackLogger.LOGGER.log(Level.WARNING, "IAM-2030308", args);
        PostProcessingPluginRequestPort port;
        // A null or empty policy builds a plain port; any other name attaches a
        // SecurityPolicyFeature with that name.
        if (policyName == null || policyName.equals("")) {
            port = service.getPostProcessingPluginRequestPortPt();
        } else {
            WebServiceFeature spf[] = new WebServiceFeature[] { new SecurityPolicyFeature(policyName) };
            port = service.getPostProcessingPluginRequestPortPt(spf);
        }

        ((BindingProvider)port).getRequestContext().put("javax.xml.ws.service.endpoint.address", endPoint);
        return port;

    }
}
