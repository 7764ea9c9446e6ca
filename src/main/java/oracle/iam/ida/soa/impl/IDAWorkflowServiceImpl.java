/*
 * Opens, completes and reassigns violation remediation tasks, and lists composites, through the
 * platform WorkflowService, which is looked up afresh on each use. createViolationRemediationTasks
 * splits the payloads into batches run on a short-lived fixed thread pool. Each payload is turned
 * into XML by getPayloadXML and started as an instance of its composite, and the method sums the
 * started counts. Workflow errors from the other calls are rethrown as IllegalStateException.
 */
package oracle.iam.ida.soa.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.iam.ida.soa.IDAWorkflowService;
import oracle.iam.ida.soa.payload.IdentityAuditRemediationTaskPayload;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Composite;

/**
 * The bean "idaWorkflowService": runs the remediation tasks of policy violations through the
 * platform's workflow service, one instance of the payload's composite a violation.
 */
public class IDAWorkflowServiceImpl implements IDAWorkflowService {

    private static final String CLASSNAME = IDAWorkflowServiceImpl.class.getName();
    private static final Logger logger = SuperLogger.getLogger();

    private WorkflowService getWorkflowService() {
        return Platform.getService(WorkflowService.class);
    }

    @Override
    public long createViolationRemediationTasks(List<IdentityAuditRemediationTaskPayload> payloads,
        int numberOfThreads, int batchSize) {
        if (payloads == null || payloads.isEmpty()) {
            return 0;
        }
        // A batch size below 1 is treated as 1. Example: 45 payloads with batchSize 20 give (45 +
        // 19) / 20 = 3 batches, and numberOfThreads 4 yields a pool of min(4, 3) = 3 threads; zero
        // or negative threads still get one.
        int size = Math.max(1, batchSize);
        int batches = (payloads.size() + size - 1) / size;
        ExecutorService pool = Executors.newFixedThreadPool(Math.max(1, Math.min(numberOfThreads, batches)));
        List<Future<Long>> results = new ArrayList<Future<Long>>();
        for (int from = 0; from < payloads.size(); from += size) {
            // Each batch is a subList view of the caller's list, so that list must not be
            // structurally changed until the method returns.
            final List<IdentityAuditRemediationTaskPayload> batch =
                payloads.subList(from, Math.min(from + size, payloads.size()));
            results.add(pool.submit(new Callable<Long>() {
                public Long call() {
                    long started = 0;
                    for (IdentityAuditRemediationTaskPayload payload : batch) {
                        // A failing payload is logged at WARNING with its violation ID and is
                        // simply not counted, so it does not stop the rest of its batch.
                        try {
                            getWorkflowService().initiate(payload.getCompositeName(), getPayloadXML(payload));
                            started++;
                        } catch (Exception e) {
                            logger.logp(Level.WARNING, CLASSNAME, "createViolationRemediationTasks",
                                payload.getPolicyViolationId(), e);
                        }
                    }
                    return started;
                }
            }));
        }
        long count = 0;
        try {
            for (Future<Long> result : results) {
                // get blocks in submission order. An interruption or a failure of any batch ends
                // the loop and becomes an IllegalStateException, and the partial count is lost.
                count += result.get();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e.getMessage(), e);
        } finally {
            // shutdown lets batches already queued finish but does not wait for them.
            pool.shutdown();
        }
        return count;
    }

    @Override
    public void completeViolationRemediationTask(String taskId, String assignee, String outcome) {
        try {
            getWorkflowService().completeTask(taskId, assignee, outcome);
        } catch (IAMWorkflowException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    @Override
    public void reassignViolationRemediationTasks(List<String> taskIds, String assignee, String assigneeType) {
        try {
            getWorkflowService().reassignTasks(taskIds, assignee, assigneeType);
        } catch (IAMWorkflowException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
    }

    /** The default revisions whose "domain/name!revision" holds the expression (any case), by "domain/name". */
    @Override
    public Map<String, Composite> findIdentityAuditDefaultComposites(String searchExpression) {
        // A null expression matches every default revision. Otherwise the match is a
        // case-insensitive substring test on the composite's string DN, and composites without a
        // DN or not the default revision are skipped.
        Map<String, Composite> composites = new HashMap<String, Composite>();
        try {
            for (Composite composite : getWorkflowService().getAllSOAComposites()) {
                CompositeDN dn = composite.getCompositeDN();
                if (dn == null || !composite.isDefaultRevision() || (searchExpression != null
                    && !dn.getStringDN().toLowerCase().contains(searchExpression.toLowerCase()))) {
                    continue;
                }
                // The key is the domain and composite name without the revision, so a later
                // composite with the same pair replaces an earlier one.
                composites.put(dn.getDomainName() + "/" + dn.getCompositeName(), composite);
            }
        } catch (IAMWorkflowException e) {
            throw new IllegalStateException(e.getMessage(), e);
        }
        return composites;
    }

    /** The payload of the composite: the violation, its policy, the violator, the remediator and the custom attributes. */
    static String getPayloadXML(IdentityAuditRemediationTaskPayload payload) {
        // Fields are written in a fixed order, and each null becomes an empty element. Custom
        // attributes follow in the map's iteration order, with values rendered by toString.
        StringBuilder xml = new StringBuilder("<IdentityAuditRemediation composite=\"")
            .append(escape(payload.getCompositeName())).append("\">");
        element(xml, "PolicyId", payload.getPolicyId());
        element(xml, "PolicyViolationId", payload.getPolicyViolationId());
        element(xml, "PolicyName", payload.getPolicyName());
        element(xml, "ViolatingEntity", payload.getViolatingEntity());
        element(xml, "ViolatingEntityType", payload.getViolatingEntityType());
        element(xml, "Remediator", payload.getRemediator());
        element(xml, "RemediatorType", payload.getRemediatorType());
        element(xml, "Severity", payload.getSeverity());
        if (payload.getCustomAttributeMap() != null) {
            for (Map.Entry<String, Object> attribute : payload.getCustomAttributeMap().entrySet()) {
                xml.append("<Attribute name=\"").append(escape(attribute.getKey())).append("\">")
                    .append(escape(attribute.getValue() == null ? null : attribute.getValue().toString()))
                    .append("</Attribute>");
            }
        }
        return xml.append("</IdentityAuditRemediation>").toString();
    }

    private static void element(StringBuilder xml, String name, String value) {
        xml.append('<').append(name).append('>').append(escape(value)).append("</").append(name).append('>');
    }

    private static String escape(String value) {
        // The ampersand must be replaced first: for "a<b" this gives "a&lt;b", whereas replacing
        // it last would turn that into "a&amp;lt;b". Double quotes are escaped because the
        // composite name sits in a double-quoted attribute.
        return value == null ? "" : value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
