/*
 * Swaps the registered notification service for a subclass that records the event it is handed,
 * then creates a self-registered user through the orchestration engine. The service registry
 * entry, an e-mail validation pattern in the system property cache and a pushed context marked
 * with the Self initiator are all set up before the orchestration. All three are undone in a
 * finally block. The template name, user id and e-mail parameter are then checked on the event the
 * subclass kept.
 */
package oracle.iam.selfservice.uself.uselfmgmt.impl.handlers.create;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import oracle.iam.conf.repository.SystemPropertyRepository;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.utils.Utils;
import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.impl.NotificationServiceImpl;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.OrchestrationEngine;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

import org.junit.Test;

/**
 * A self-registered user, created through the kernel with the registered handler, is sent the
 * self-service creation notification.
 */
public class SelfServiceNotificationHandlerTest {

    /** The notification service that keeps the event it is handed. */
    public static class Sent extends NotificationServiceImpl {
        /**
         * Static because the platform makes the service instance from the registered class name,
         * so the test has no reference to that instance and reads the event here.
         */
        static NotificationEvent event;

        /**
         * Keeps the event and reports success without sending anything.
         */
        public boolean notify(NotificationEvent e) {
            event = e;
            return true;
        }
    }

    @Test
    public void aSelfRegisteredUserIsSentTheSelfServiceCreationNotification() throws Exception {
        String key = NotificationService.class.getName();
        // The previous class name is saved so the finally block can put it back.
        String service = Platform.getServiceRegistry().getProperty(key);
        Platform.getServiceRegistry().setProperty(key, Sent.class.getName());
        SystemProperty emailPattern = new SystemProperty();
        emailPattern.setPtyKeyword("XL.EmailValidationPattern");
        emailPattern.setPtyValue(".+@.+");
        SystemPropertyRepository.getInstance().addSystemPropertyToCache(emailPattern);
        ContextManager.pushContext();
        try {
            // Marks this create as self-initiated in the pushed context; clearContext in finally
            // removes it again.
            ContextManager.setValue("createuserinitiator", new ContextAwareString("Self"));
            Orchestration create = new Orchestration("CREATE", true, new EntityOrchestration("User"));
            create.addParameter("User Login", "SELFREG");
            create.addParameter("First Name", "Self");
            create.addParameter("Last Name", "Registered");
            create.addParameter("Email", "selfreg@harbour.example");
            // Gives the user an existing organization, looked up by name.
            create.addParameter("act_key", Utils.getEntityId("Organization", "Xellerate Users", true));
            create.addParameter("Role", "Full-Time");
            // The orchestration must finish COMPLETED; the recorded event is checked only after
            // cleanup has run.
            assertEquals(OrchestrationEngine.ProcessStatus.COMPLETED,
                         Platform.getService(OrchestrationEngine.class).orchestrate(create).getProcessStatus());
        } finally {
            ContextManager.clearContext();
            SystemPropertyRepository.getInstance().deleteFromSystemPropertyCache(emailPattern);
            Platform.getServiceRegistry().setProperty(key, service);
        }
        assertEquals("CreateUserSelfServiceNotification", Sent.event.getTemplateName());
        assertArrayEquals(new String[] { "SELFREG" }, Sent.event.getUserIds());
        assertEquals("selfreg@harbour.example", Sent.event.getParams().get("userEmail"));
    }
}
