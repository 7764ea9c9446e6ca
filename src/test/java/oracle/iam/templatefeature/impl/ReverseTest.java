/*
 * Builds REVERSE orchestrations that carry an inputstring parameter and calls the validator and
 * action on them directly, without the kernel. The validator reports its specific failure as the
 * cause of a ValidationFailedException, so rejections are checked through getCause; the action
 * yields a value only when the operation is REVERSE.
 */
package oracle.iam.templatefeature.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.templatefeature.exception.MoreThanOneSpaceException;
import oracle.iam.templatefeature.exception.NoSpaceException;

import org.junit.Test;

/**
 * The REVERSE operation's validation and action handlers.
 */
public class ReverseTest {

    /**
     * Wraps the input in a ContextAwareString under the key inputstring, the parameter both
     * handlers read.
     */
    private static Orchestration reverse(String input) {
        Orchestration orchestration = new Orchestration("REVERSE", true, new EntityOrchestration("myentity"));
        orchestration.addParameter("inputstring", new ContextAwareString(input));
        return orchestration;
    }

    @Test
    public void actionSwapsTheTwoParts() {
        Orchestration orchestration = reverse("John Smith");
        // Validation runs before the action, as in a kernel run; "John Smith" has exactly one
        // space, so the action splits there and returns "Smith John".
        new ReverseValidator().validate(1L, 1L, orchestration);
        assertEquals("Smith John", new ReverseAction().execute(1L, 1L, orchestration).getObjectValue());
    }

    @Test
    public void validatorWantsExactlyOneSpace() {
        // Zero spaces and two spaces are the two ways to fail, each with its own cause type.
        assertRejected("John", NoSpaceException.class);
        assertRejected("John Paul Smith", MoreThanOneSpaceException.class);
    }

    private static void assertRejected(String input, Class<?> cause) {
        try {
            new ReverseValidator().validate(1L, 1L, reverse(input));
            fail(input);
        } catch (ValidationFailedException e) {
            // Only the type of the cause is compared; the wrapping exception's message is not
            // checked.
            assertTrue(cause.isInstance(e.getCause()));
        }
    }

    @Test
    public void otherOperationsGiveNoValue() {
        Orchestration orchestration = new Orchestration("CREATE", true, new EntityOrchestration("myentity"));
        // A CREATE orchestration carries no inputstring, and the action still returns a result,
        // one whose value is null.
        assertEquals(null, new ReverseAction().execute(1L, 1L, orchestration).getObjectValue());
    }
}
