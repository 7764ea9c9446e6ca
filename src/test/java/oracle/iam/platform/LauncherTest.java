/*
 * Boots the platform and checks that each registry group started something. It then runs the
 * REVERSE operation through the orchestration engine to show that validation runs before the
 * action and that a refused validation keeps the action from running. reverse builds a new
 * orchestration on each call.
 */
package oracle.iam.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.List;
import java.util.Map;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationResult;

import org.junit.Test;

/**
 * The platform's start, and the kernel running a registered operation through its handlers.
 */
public class LauncherTest {

    @Test
    public void bootCreatesEveryRegisteredClassOfItsType() throws Exception {
        // boot fails, naming them, when a registered class can't be created or isn't of its type
        Map<String, List<String>> started = Launcher.boot();
        assertFalse(started.get("services").isEmpty());
        assertFalse(started.get("event handlers").isEmpty());
        assertFalse(started.get("scheduled tasks").isEmpty());
        // the platform's home directory, as the host sets it: its connector directory holds no package yet
        assertEquals(0, Platform.getService(ApplicationManager.class).listAvailableConnectors(false).size());
    }

    /**
     * The input goes in as a ContextAwareString under "inputstring".
     */
    private static Orchestration reverse(String input) {
        Orchestration orchestration = new Orchestration("REVERSE", true, new EntityOrchestration("myentity"));
        orchestration.addParameter("inputstring", new ContextAwareString(input));
        return orchestration;
    }

    @Test
    public void kernelRunsValidationThenActionAndAFailedValidationStopsIt() {
        OrchestrationEngine engine = Platform.getService(OrchestrationEngine.class);
        OrchestrationResult result = engine.orchestrate(reverse("John Smith"));
        assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED, result.getProcessStatus());
        // The action swaps the words, so "John Smith" gives "Smith John", and two status entries
        // are kept, one for validation and one for the action.
        assertEquals("Smith John", result.getResult());
        assertEquals(2, engine.getStatus(result.getProcessId()).size());

        // A single word fails validation.
        Orchestration rejected = reverse("John");
        try {
            engine.orchestrate(rejected);
            fail("validation passed");
        } catch (ValidationFailedException e) {
            // The failure still carries the ID of the process it started, with a single status
            // entry and no action result.
            assertTrue(e.getProcessID() > 0);
            assertEquals(1, engine.getStatus(e.getProcessID()).size());
            assertEquals(null, engine.getActionResult(e.getProcessID()));
        }
    }
}
