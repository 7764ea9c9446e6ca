/*
 * Checks what UserModificationHandler.execute passes on for a user modification. A dynamic proxy
 * stands in for the internal certification administration service and records the ModifiedUser
 * given to processModifiedUser. Each test builds an orchestration by hand and then reads the
 * recorded value. JUnit 4 makes a new instance of the class for every test method, so the handler
 * is new and received starts null in each test.
 */
package oracle.iam.certification.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;

import oracle.iam.certification.internal.api.CertificationAdministrationServiceInternal;
import oracle.iam.certification.vo.ModifiedUser;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.Before;
import org.junit.Test;

/**
 * The post-process handler that hands a user's change to the certification event listeners.
 */
public class UserModificationHandlerTest {

    private final UserModificationHandler handler = new UserModificationHandler();

    /**
     * Set only by the proxy and only for processModifiedUser, so it stays null when the handler
     * forwards nothing; two of the tests assert exactly that.
     */
    private ModifiedUser received;

    @Before
    public void setUp() {
        // Installed before every test. Every method on the proxy returns null, so the handler sees
        // no result from any service call.
        handler.setCertificationAdministrationServiceInternal((CertificationAdministrationServiceInternal) Proxy.newProxyInstance(
            getClass().getClassLoader(), new Class<?>[] { CertificationAdministrationServiceInternal.class },
            new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    // Methods are matched by name only, so an overload of processModifiedUser with
                    // the same name would be recorded as well.
                    if (method.getName().equals("processModifiedUser")) {
                        received = (ModifiedUser) args[0];
                    }
                    return null;
                }
            }));
    }

    /**
     * Builds a User with key "7" whose only attribute is Title, so a test can tell the new state
     * from the old one by that single value.
     */
    private static User user(String title) {
        HashMap<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("Title", title);
        return new User("7", attributes);
    }

    /**
     * The orchestration carries one changed parameter (Title = Manager), and its inter-event data
     * holds the two states under NEW_USER_STATE and CURRENT_USER. The two arguments may be any
     * object, so a test can pass a non-User as the new state.
     */
    private static Orchestration modification(Object newState, Object currentState) {
        Orchestration orchestration = new Orchestration("MODIFY", true, null);
        orchestration.addParameter("Title", "Manager");
        HashMap<String, Object> interEventData = new HashMap<String, Object>();
        interEventData.put("NEW_USER_STATE", (java.io.Serializable) newState);
        interEventData.put("CURRENT_USER", (java.io.Serializable) currentState);
        orchestration.setInterEventData(interEventData);
        return orchestration;
    }

    @Test
    public void theNewStateGoesOutAsCurrentAndTheOldAsPrevious() {
        // Traced: NEW_USER_STATE has Title Manager and CURRENT_USER has Title Clerk, so the
        // ModifiedUser's current value must read Manager and its previous value Clerk.
        handler.execute(1L, 2L, modification(user("Manager"), user("Clerk")));
        assertEquals("Manager", received.getCurrentValue().getAttributes().get("Title"));
        assertEquals("Clerk", received.getPreviousValue().getAttributes().get("Title"));
    }

    @Test
    public void anOrchestrationWithoutChangesIsSkipped() {
        // This orchestration has no parameters and no inter-event data, so the handler has to
        // return without calling processModifiedUser.
        handler.execute(1L, 2L, new Orchestration("MODIFY", true, null));
        assertNull(received);
    }

    @Test
    public void aStateThatIsNoIdentityFailsTheEvent() {
        try {
            // A String stands where a User is expected. fail raises an AssertionError, which the
            // EventFailedException catch does not take, so the test fails if execute returns
            // normally.
            handler.execute(1L, 2L, modification("not a user", user("Clerk")));
            fail();
        } catch (EventFailedException e) {
            assertNull(received);
        }
    }
}
