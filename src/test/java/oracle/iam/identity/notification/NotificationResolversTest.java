/*
 * Checks that notification templates get their variables filled for three event types. Each test
 * uses its own user and mailbox. The class-wide setup swaps the authorization service for the
 * test's own and signs in as user key "1"; the teardown restores the saved service name. Each test
 * makes a user whose email address is where send reads the delivered mail. It then has send
 * register a template for the event, raise the event and return the delivered body, which it
 * compares with the expected substitution.
 */
package oracle.iam.identity.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Locale;

import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.notification.Mailboxes;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notification resolvers registered as plug-ins, reached by the notification service through
 * the events that their plug-in documents define.
 */
public class NotificationResolversTest {

    /**
     * Read when the class loads, before login replaces it, so restore can put the earlier service
     * name back.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    private static final NotificationService SERVICE = Platform.getService(NotificationService.class);

    @BeforeClass
    public static void login() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        // Pushes a new context and puts user key "1" in its details, so the calls that follow run
        // as that user.
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Creates an active user whose last name equals the login and whose email is the login at
     * quay.example, the address send later reads; returns the new entity's ID.
     */
    private static String user(String login) {
        HashMap<String, Object> user = new HashMap<String, Object>();
        user.put("User Login", login);
        user.put("Last Name", login);
        user.put("Status", "Active");
        user.put("Email", login + "@quay.example");
        return Platform.getService(EntityManager.class).createEntity("User", user).getID();
    }

    /** Sends the event's notification, of a template whose body is the given variables, to the user's mailbox. */
    private static String send(String eventType, String body, String login, HashMap<String, Object> params)
        throws Exception {
        // The template name is the event type plus "Template", e.g. EndDateNotification gives
        // EndDateNotificationTemplate; the US locale added next supplies its subject, type, body
        // and encoding.
        SERVICE.addTemplate(eventType, eventType + "Template", null, false);
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("MESSAGESUBJECT", eventType);
        values.put("TYPE", "text/plain");
        values.put("LONGMESSAGEBODY", body);
        values.put("ENCODING", "UTF-8");
        SERVICE.addLocaleToTemplate(eventType + "Template", Locale.US, values);
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName(eventType + "Template");
        // The recipient is named by login, not by the entity ID that user returns.
        event.setUserIds(new String[] { login });
        event.setParams(params);
        assertTrue(SERVICE.notify(event));
        // Takes the first message of the mailbox, so each test needs a login that no other test
        // mails to; the subject check ties the message to this event's template.
        EmailPayload mail = Mailboxes.getMessages(login + "@quay.example").get(0);
        assertEquals(eventType, mail.getSubject());
        return mail.getLongMessage();
    }

    @Test
    public void anEndDateNotificationCarriesTheUsersAttributes() throws Exception {
        HashMap<String, Object> params = new HashMap<String, Object>();
        // The user key lets the template's $User_Login and $Status be filled from the stored user,
        // giving "ENDA.VIK Active".
        params.put("usr_key", user("ENDA.VIK"));
        assertEquals("ENDA.VIK Active", send("EndDateNotification", "$User_Login $Status", "ENDA.VIK", params));
    }

    @Test
    public void aBulkUploadSuccessCarriesItsCounts() throws Exception {
        // Made only so the login resolves to a recipient with an email; the counts come from
        // params alone, giving "3 2 1".
        user("PAAS.LUND");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("numberOfUsers", "3");
        params.put("uploadedUsers", "2");
        params.put("failedUsers", "1");
        assertEquals("3 2 1", send("PaasBulkUploadSuccess", "$numberOfUsers $uploadedUsers $failedUsers",
                                   "PAAS.LUND", params));
    }

    @Test
    public void aFailedJobNotificationCarriesTheJobAndItsError() throws Exception {
        user("JOB.OWNER");
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("failedjobname", "Nightly Sync");
        params.put("failedjobexception", "timed out");
        assertEquals("Nightly Sync timed out", send("FailedJobNotification", "$failedjobname $failedjobexception",
                                                    "JOB.OWNER", params));
    }
}
