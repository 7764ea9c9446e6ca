// Stand-in for the host platform's orchestration kernel (oracle.iam.platform.kernel.OrchestrationEngine).
package oracle.iam.platform.kernel.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.LoginException;

import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ProcessNotFoundException;
import oracle.iam.platform.kernel.ProcessState;
import oracle.iam.platform.kernel.Stage;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.spi.AuditHandler;
import oracle.iam.platform.kernel.spi.ConditionalEventHandler;
import oracle.iam.platform.kernel.spi.FailedHandler;
import oracle.iam.platform.kernel.spi.FinalizationHandler;
import oracle.iam.platform.kernel.spi.PostProcessHandler;
import oracle.iam.platform.kernel.spi.PreProcessHandler;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.AbstractOrchestrationTarget;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EventResult;
import oracle.iam.platform.kernel.vo.FailedEventResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;
import oracle.iam.platform.kernel.vo.OrchestrationStep;
import oracle.iam.platform.kernel.vo.PostProcessOnlyBulkOrchestration;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;
import org.springframework.transaction.support.DefaultTransactionStatus;
import org.springframework.transaction.support.TransactionCallback;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs each orchestration, in the calling thread, through the handlers that the registry holds
 * for its entity type and operation, stage by stage (validation, pre-process, action, audit,
 * post-process, finalization) and by their order. A validation failure stops it before the
 * action stage and is thrown; a later failure runs the failed-stage handlers and ends the
 * process FAILED (or as they say), with the failure as its result. The failure reason of a process that an event
 * failed is the kernel's EventFailedException, of the event's code and message, whose cause is what the event failed
 * with (a handler's exception, an event result's failure reason), or the event's own EventFailedException where it
 * names its cause. The result of a completed process is what its action gave back (a context value's plain value,
 * such as a created entity's key). A handler's immediate changes (but the process's own orchestration) run as child
 * processes right away, its deferred ones after the process; a handler that asks to wait (or a
 * pre-process handler that gives back no result) leaves the process ACTIVE until setEventResult,
 * which lets it go on. Processes are kept in memory.
 */
public class OrchestrationEngineImpl implements OrchestrationEngine {

    private static final Stage[] STAGES = { Stage.VALIDATE, Stage.PREPROCESS, Stage.ACTION, Stage.AUDIT,
        Stage.POSTPROCESS, Stage.FINALIZATION };

    private static final class Process {
        final ProcessState state;
        final AbstractGenericOrchestration orchestration;
        final List<OrchestrationStep> steps = new ArrayList<OrchestrationStep>();
        final List<Object> ran = new ArrayList<Object>();
        final List<Orchestration> deferred = new ArrayList<Orchestration>();
        Object actionResult;
        Throwable failure;
        OrchestrationStep waiting;
        long parentProcessId;
        int resumeHandler;
        /** The contexts of the thread that the process waited in, which it goes on in. */
        Object contexts;

        Process(ProcessState state, AbstractGenericOrchestration orchestration) {
            this.state = state;
            this.orchestration = orchestration;
        }
    }

    private final EventHandlerRegistry registry;
    private final Map<Long, Process> processes = Collections.synchronizedMap(new HashMap<Long, Process>());
    private long nextProcessId = 1;
    private long nextEventId = 1;

    public OrchestrationEngineImpl() {
        this(new EventHandlerRegistry());
    }

    public OrchestrationEngineImpl(EventHandlerRegistry registry) {
        this.registry = registry;
    }

    public EventHandlerRegistry getRegistry() {
        return registry;
    }

    public OrchestrationResult orchestrate(Orchestration orchestration) {
        return run(orchestration, 0, firstStage(orchestration));
    }

    public OrchestrationResult orchestrate(Orchestration orchestration, long parentProcessId) {
        return run(orchestration, parentProcessId, firstStage(orchestration));
    }

    public OrchestrationResult orchestrate(AbstractGenericOrchestration orchestration, Stage startStage) {
        return run((Orchestration) orchestration, 0, startStage);
    }

    public OrchestrationResult orchestrate(Orchestration orchestration, Stage startStage, boolean request) {
        return run(orchestration, 0, startStage);
    }

    private static Stage firstStage(Orchestration orchestration) {
        return orchestration instanceof PostProcessOnlyOrchestration
            || orchestration instanceof PostProcessOnlyBulkOrchestration ? Stage.POSTPROCESS : Stage.VALIDATE;
    }

    public void validate(Orchestration orchestration) throws ValidationFailedException {
        Process p = start(orchestration, 0);
        try {
            runStage(p, Stage.VALIDATE, 0);
            p.state.setProcessStatus(ProcessStatus.COMPLETED);
        } catch (ValidationFailedException e) {
            p.failure = e;
            p.state.setProcessStatus(ProcessStatus.FAILED);
            e.setProcessID(p.state.getProcessId());
            throw e;
        }
    }

    private synchronized Process start(AbstractGenericOrchestration orchestration, long parentProcessId) {
        long id = nextProcessId++;
        Process p = new Process(new ProcessState(id, parentProcessId, orchestration.getOperation()), orchestration);
        orchestration.setProcessId(id);
        processes.put(id, p);
        Process parent = processes.get(parentProcessId);
        if (parent != null) {
            parent.state.addChild(id);
        }
        return p;
    }

    private OrchestrationResult run(Orchestration orchestration, long parentProcessId, Stage startStage) {
        Process p = start(orchestration, parentProcessId);
        p.parentProcessId = parentProcessId;
        // a post-process-only orchestration carries the result of the action done before it
        p.actionResult = orchestration.getActionResult();
        if (ContextManager.getUserPreference(ContextManager.USERDETAILS.KEY.getKey()) != null) {
            return proceed(p, startStage, 0);
        }
        // nobody signed in (an unauthenticated caller's change, such as the forgot-password service's): the
        // platform runs it as its internal user, as it runs its own work
        OIMInternalClient internal = new OIMInternalClient();
        try {
            internal.loginAsOIMInternal();
        } catch (LoginException e) {
            throw new IllegalStateException(e);
        }
        try {
            return proceed(p, startStage, 0);
        } finally {
            internal.logout();
        }
    }

    /**
     * Runs the process from the handler at the index of the stage on, to its end or until it waits.
     * Its handlers share the persistence session's unit of work, written when the process ends and
     * dropped when it fails.
     */
    private OrchestrationResult proceed(final Process p, final Stage startStage, final int firstHandler) {
        TransactionTemplate scope = new TransactionTemplate(Platform.getOIMTransactionManager().getTransactionManager(),
            new DefaultTransactionDefinition(TransactionDefinition.PROPAGATION_SUPPORTS));
        return scope.execute(new TransactionCallback<OrchestrationResult>() {
            public OrchestrationResult doInTransaction(TransactionStatus status) {
                OrchestrationResult result = runStages(p, startStage, firstHandler);
                if (p.failure != null && ((DefaultTransactionStatus) status).isNewSynchronization()) {
                    status.setRollbackOnly();
                }
                return result;
            }
        });
    }

    private OrchestrationResult runStages(Process p, Stage startStage, int firstHandler) {
        long id = p.state.getProcessId();
        long parentProcessId = p.parentProcessId;
        try {
            for (Stage stage : STAGES) {
                if (stage.ordinal() < startStage.ordinal()) {
                    continue;
                }
                p.state.setStage(stage);
                if (runStage(p, stage, stage == startStage ? firstHandler : 0)) {
                    return new OrchestrationResult(id, ProcessStatus.ACTIVE, null);
                }
            }
            p.state.setProcessStatus(ProcessStatus.COMPLETED);
        } catch (ValidationFailedException e) {
            if (p.state.getStage() == Stage.VALIDATE) {
                p.failure = e;
                p.state.setProcessStatus(ProcessStatus.FAILED);
                e.setProcessID(id);
                throw e;
            }
            fail(p, e);
        } catch (RuntimeException e) {
            fail(p, e);
        }
        Process parent = processes.get(parentProcessId);
        if (parent != null && p.state.getProcessStatus() != ProcessStatus.COMPLETED) {
            parent.state.getFailedProcesses().add(id);
        }
        for (Orchestration o : p.deferred) {
            runChild(o, id);
        }
        ProcessStatus status = p.state.getProcessStatus();
        return new OrchestrationResult(id, status, status == ProcessStatus.COMPLETED ? p.actionResult : p.failure);
    }

    /** Runs the handlers of the stage from the index on; true when one of them asks the process to wait. */
    private boolean runStage(Process p, Stage stage, int firstHandler) {
        AbstractGenericOrchestration o = p.orchestration;
        long id = p.state.getProcessId();
        List<Object> handlers = new ArrayList<Object>();
        List<String> names = new ArrayList<String>();
        try {
            for (EventHandlerRegistry.Entry e : registry.getEntries(o.getTarget().getType(), o.getOperation(), stage)) {
                handlers.add(e.getHandler());
                names.add(e.className);
            }
            if (stage == Stage.ACTION && handlers.isEmpty() && o.getTarget() instanceof AbstractOrchestrationTarget) {
                Class<?> c = ((AbstractOrchestrationTarget) o.getTarget()).getDefaultActionHandler();
                handlers.add(c.newInstance());
                names.add(c.getName());
            }
        } catch (ReflectiveOperationException e) {
            throw new EventFailedException("Cannot create the handlers of " + stage.getName(), e);
        }
        for (int i = firstHandler; i < handlers.size(); i++) {
            Object h = handlers.get(i);
            if (h instanceof ConditionalEventHandler && !((ConditionalEventHandler) h).isApplicable(o)) {
                continue;
            }
            OrchestrationStep step;
            synchronized (this) {
                step = new OrchestrationStep(nextEventId++, names.get(i), stage, o.isSync());
            }
            p.steps.add(step);
            p.ran.add(h);
            Object result;
            Object contexts = ContextManager.copyContexts();
            try {
                result = invoke(h, stage, id, step.getEventId(), o);
            } catch (RuntimeException e) {
                step.complete(EventStatus.FAILED, e);
                // a validation handler's refusal is thrown as it is
                throw stage == Stage.VALIDATE && e instanceof ValidationFailedException ? e : failure(id, names.get(i), e);
            } finally {
                // a handler runs in the process's contexts: what it pushed and left (an internal client's login) ends with it
                restore(contexts);
            }
            step.complete(EventStatus.COMPLETED, result);
            if (stage == Stage.ACTION) {
                // a bulk action's result is what its bulk result holds, a context value's its plain value
                p.actionResult = result instanceof oracle.iam.platform.kernel.vo.BulkResult
                    ? ((oracle.iam.platform.kernel.vo.BulkResult) result).getResult()
                    : result instanceof ContextAware ? ((ContextAware) result).getObjectValue() : result;
                if (p.actionResult instanceof Serializable) {
                    o.setActionResult((Serializable) p.actionResult);
                }
            }
            if (result == null && stage == Stage.PREPROCESS && !(o instanceof BulkOrchestration)) {
                // a pre-process handler that gives back no result has started work that ends later
                // (an approval, a check): the process waits for its event's result
                step.complete(EventStatus.PENDING, null);
                p.waiting = step;
                p.resumeHandler = i + 1;
                p.contexts = ContextManager.copyContexts();
                return true;
            }
            if (result instanceof EventResult) {
                EventResult er = (EventResult) result;
                if (er.getFailureReason() != null) {
                    throw failure(id, names.get(i), er.getFailureReason());
                }
                for (Orchestration child : er.getImmediateChanges()) {
                    // the orchestration the process runs, handed back, is no new change
                    if (child != o) {
                        runChild(child, id);
                    }
                }
                p.deferred.addAll(er.getDeferredChanges());
                if (er.isProcessingWait()) {
                    step.complete(EventStatus.PENDING, result);
                    p.waiting = step;
                    p.resumeHandler = i + 1;
                    p.contexts = ContextManager.copyContexts();
                    return true;
                }
            }
        }
        return false;
    }

    /** Runs a child process in the contexts its orchestration was made in (a child request's, with its request data). */
    private void runChild(Orchestration child, long parentProcessId) {
        Object contexts = ContextManager.copyContexts();
        restore(child.getContexts());
        try {
            run(child, parentProcessId, firstStage(child));
        } finally {
            restore(contexts);
        }
    }

    /** Gives the thread the contexts of ContextManager.copyContexts again. */
    private static void restore(Object contexts) {
        ContextManager.clearContext();
        ContextManager.pushContexts(contexts);
        ContextManager.popContext();
    }

    private static Object invoke(Object h, Stage stage, long processId, long eventId, AbstractGenericOrchestration o) {
        boolean bulk = o instanceof BulkOrchestration;
        Orchestration single = (Orchestration) o;
        switch (stage) {
        case VALIDATE:
            if (bulk) {
                ((ValidationHandler) h).validate(processId, eventId, (BulkOrchestration) o);
            } else {
                ((ValidationHandler) h).validate(processId, eventId, single);
            }
            return null;
        case PREPROCESS:
            return bulk ? ((PreProcessHandler) h).execute(processId, eventId, (BulkOrchestration) o)
                : ((PreProcessHandler) h).execute(processId, eventId, single);
        case ACTION:
            return bulk ? ((ActionHandler) h).execute(processId, eventId, (BulkOrchestration) o)
                : ((ActionHandler) h).execute(processId, eventId, single);
        case AUDIT:
            if (bulk) {
                ((AuditHandler) h).audit(processId, eventId, (BulkOrchestration) o);
            } else {
                ((AuditHandler) h).audit(processId, eventId, single);
            }
            return null;
        case POSTPROCESS:
            return bulk ? ((PostProcessHandler) h).execute(processId, eventId, (BulkOrchestration) o)
                : ((PostProcessHandler) h).execute(processId, eventId, single);
        case FINALIZATION:
            if (bulk) {
                ((FinalizationHandler) h).finalize(processId, eventId, (BulkOrchestration) o);
            } else {
                ((FinalizationHandler) h).finalize(processId, eventId, single);
            }
            return null;
        default:
            throw new IllegalArgumentException("The kernel does not run the " + stage.getName() + " stage");
        }
    }

    /**
     * The kernel's failure reason of the process whose event failed with the reason, as the kernel's callers read it: an
     * event's own EventFailedException that names its cause is that already.
     */
    private static EventFailedException failure(long processId, String eventName, Throwable reason) {
        if (reason instanceof EventFailedException && reason.getCause() != null) {
            return (EventFailedException) reason;
        }
        EventFailedException e = new EventFailedException(processId, null, reason.getMessage(), null, eventName, reason);
        if (reason instanceof SuperRuntimeException) {
            e.setErrorCode(((SuperRuntimeException) reason).getErrorCode());
            e.setErrorData(((SuperRuntimeException) reason).getErrorData());
        }
        return e;
    }

    /** Ends the process as failed: its failed-stage handlers say whether to compensate or cancel. */
    private void fail(Process p, Throwable failure) {
        p.failure = failure;
        p.state.setProcessStatus(ProcessStatus.FAILED);
        AbstractGenericOrchestration o = p.orchestration;
        long id = p.state.getProcessId();
        for (EventHandlerRegistry.Entry e : registry.getEntries(o.getTarget().getType(), o.getOperation(), Stage.FAILED)) {
            FailedEventResult r;
            try {
                FailedHandler h = (FailedHandler) e.getHandler();
                if (h instanceof ConditionalEventHandler && !((ConditionalEventHandler) h).isApplicable(o)) {
                    continue;
                }
                r = o instanceof BulkOrchestration ? h.execute(id, 0, (BulkOrchestration) o) : h.execute(id, 0, (Orchestration) o);
            } catch (Exception ex) {
                continue;
            }
            if (r != null && r.getResponse() == FailedEventResult.Response.COMPENSATE) {
                compensate(p);
                p.state.setProcessStatus(ProcessStatus.COMPENSATED);
            } else if (r != null && r.getResponse() == FailedEventResult.Response.CANCEL) {
                p.state.setProcessStatus(ProcessStatus.CANCELLED);
            }
        }
    }

    private void compensate(Process p) {
        for (int i = p.ran.size() - 1; i >= 0; i--) {
            Object h = p.ran.get(i);
            long id = p.state.getProcessId();
            long eventId = p.steps.get(i).getEventId();
            if (h instanceof ActionHandler) {
                ((ActionHandler) h).compensate(id, eventId, p.orchestration);
            } else if (h instanceof PreProcessHandler) {
                ((PreProcessHandler) h).compensate(id, eventId, p.orchestration);
            } else if (h instanceof PostProcessHandler) {
                ((PostProcessHandler) h).compensate(id, eventId, p.orchestration);
            }
        }
    }

    private Process process(long processId) {
        Process p = processes.get(processId);
        if (p == null) {
            throw new ProcessNotFoundException("No process " + processId);
        }
        return p;
    }

    public AbstractGenericOrchestration getOrchestration(long processId) {
        return process(processId).orchestration;
    }

    public void updateOrchestration(long processId, Orchestration orchestration) {
        Process old = process(processId);
        Process p = new Process(old.state, orchestration);
        p.steps.addAll(old.steps);
        p.ran.addAll(old.ran);
        p.deferred.addAll(old.deferred);
        p.waiting = old.waiting;
        p.resumeHandler = old.resumeHandler;
        p.parentProcessId = old.parentProcessId;
        p.actionResult = old.actionResult;
        p.failure = old.failure;
        orchestration.setProcessId(processId);
        processes.put(processId, p);
    }

    public Object getActionResult(long processId) {
        return process(processId).actionResult;
    }

    public Throwable getFailureReason(long processId) {
        return process(processId).failure;
    }

    public List<OrchestrationStep> getStatus(long processId) {
        return new ArrayList<OrchestrationStep>(process(processId).steps);
    }

    public ProcessState getProcessState(long processId) {
        return process(processId).state;
    }

    /** Processes are kept until the platform stops. */
    public boolean isProcessCleanedUp(long processId) {
        return !processes.containsKey(processId);
    }

    /** The waiting event ends with the result: a failure in it fails the process, else the process goes on. */
    public void setEventResult(long processId, long eventId, EventResult result) {
        Process p = waiting(processId, eventId);
        OrchestrationStep step = p.waiting;
        step.complete(EventStatus.COMPLETED, result);
        p.waiting = null;
        if (result != null && result.getFailureReason() != null) {
            fail(p, failure(processId, step.getEventName(), result.getFailureReason()));
        } else if (result != null && result.isVeto()) {
            // a vetoed event (a rejected approval) ends the process there
            p.state.setProcessStatus(ProcessStatus.CANCELLED);
        } else {
            // in the contexts that the process waited in (its request's), as the host's kernel goes on
            Object current = ContextManager.copyContexts();
            ContextManager.clearContext();
            ContextManager.pushContexts(p.contexts);
            try {
                proceed(p, p.state.getStage(), p.resumeHandler);
            } finally {
                restore(current);
            }
        }
    }

    public void setEventResult(long processId, long eventId, EventFailedException failure) {
        Process p = waiting(processId, eventId);
        OrchestrationStep step = p.waiting;
        step.complete(EventStatus.FAILED, failure);
        p.waiting = null;
        fail(p, failure(processId, step.getEventName(), failure));
    }

    private Process waiting(long processId, long eventId) {
        Process p = process(processId);
        if (p.waiting == null || p.waiting.getEventId() != eventId) {
            throw new ProcessNotFoundException("Process " + processId + " does not wait for event " + eventId);
        }
        return p;
    }

    public void populateOrchTargetUsers(long processId, String[] userIds) {
        process(processId).orchestration.setTargetUserIds(userIds);
    }

    public void cancel(long processId, boolean compensate, boolean force) {
        Process p = process(processId);
        if (p.state.getProcessStatus() == ProcessStatus.ACTIVE || force) {
            if (compensate) {
                compensate(p);
            }
            p.waiting = null;
            p.state.setProcessStatus(compensate ? ProcessStatus.CANCELLED_WITH_COMPENSATION : ProcessStatus.CANCELLED);
        }
    }
}
