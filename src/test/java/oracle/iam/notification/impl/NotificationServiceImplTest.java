/*
 * Exercises the notification service taken from the platform: templates are added with a US
 * English locale, then looked up, disabled, searched, deleted and used to send mail that the last
 * test reads back from mailboxes. Before all tests, the authorization service property is pointed
 * at a test authorization class, and a context is pushed for user key 1; after all tests, the
 * property is restored. The template helper is the shared setup for the first two tests. Each test
 * uses its own template name so its template cannot collide with another test's.
 */
package oracle.iam.notification.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import oracle.iam.notification.api.NotificationService;
import oracle.iam.notification.exception.TemplateAlreadyExistsException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.notification.vo.NotificationEvent;
import oracle.iam.notification.vo.NotificationTemplate;
import oracle.iam.platform.Platform;
import oracle.iam.platform.authopss.api.AuthorizationService;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.kernel.StaleDataException;
import oracle.iam.platform.notification.Mailboxes;
import oracle.iam.provisioning.impl.EntitlementServiceImplTest;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The notification service, as the platform serves it: its templates, their locales and status.
 */
public class NotificationServiceImplTest {

    /**
     * Read at class load, before login() swaps it, so restore() can put the configured value back.
     */
    private static final String AUTHORIZATION = Platform.getServiceRegistry().getProperty(AuthorizationService.class.getName());

    private static final NotificationService SERVICE = Platform.getService(NotificationService.class);

    @BeforeClass
    public static void login() {
        // Every service call in this class then runs under the test authorization class instead of
        // the configured one.
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(),
                                                  EntitlementServiceImplTest.Authorization.class.getName());
        HashMap<String, Object> details = new HashMap<String, Object>();
        details.put(ContextManager.USERDETAILS.KEY.getKey(), "1");
        // The context is pushed before the details are set, so user key 1 lands on the fresh
        // context.
        ContextManager.pushContext();
        ContextManager.setUserDetails(details);
    }

    @AfterClass
    public static void restore() {
        Platform.getServiceRegistry().setProperty(AuthorizationService.class.getName(), AUTHORIZATION);
    }

    /**
     * Adds a template under the ResetPassword event, attaches the US English subject, type, body
     * and encoding, and returns it as looked up for Locale.US. Calling it twice with one name is
     * expected to throw TemplateAlreadyExistsException.
     */
    private static NotificationTemplate template(String name) throws Exception {
        SERVICE.addTemplate("ResetPassword", name, "sent on a reset", false);
        HashMap<String, Object> values = new HashMap<String, Object>();
        values.put("MESSAGESUBJECT", "Your password");
        values.put("TYPE", "text/plain");
        values.put("LONGMESSAGEBODY", "It was reset");
        values.put("ENCODING", "UTF-8");
        SERVICE.addLocaleToTemplate(name, Locale.US, values);
        // The looked-up template carries the last-updated timestamp that callers must pass to
        // modify and delete.
        return SERVICE.lookupTemplate(name, Locale.US);
    }

    @Test
    public void aDisabledTemplateSendsNothing() throws Exception {
        NotificationTemplate template = template("Reset");
        // Locale.US is keyed as en_US in the localized template collection.
        assertEquals("Your password", template.getLocaltemplateCollection().get("en_US").getSubject());
        HashMap<String, Object> status = new HashMap<String, Object>();
        status.put("Status", "Disabled");
        // Only the Status value is changed, and the template's current last-updated timestamp
        // serves as the version check.
        SERVICE.modifyTemplate("Reset", status, null, template.getLastupdated());
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName("Reset");
        event.setUserIds(new String[] { "JDOE" });
        // A disabled template makes notify return false rather than throw.
        assertFalse(SERVICE.notify(event));
    }

    @Test
    public void templatesAreFoundByNameAndLocaleOnlyAndChangedOnlyWithTheirLastTimestamp() throws Exception {
        NotificationTemplate template = template("Welcome");
        try {
            // Same name with a different description: the name alone makes it a duplicate.
            SERVICE.addTemplate("ResetPassword", "Welcome", null, false);
            fail("added twice");
        } catch (TemplateAlreadyExistsException e) {
        }
        try {
            // The template has only en_US, so a lookup for Locale.FRANCE is expected to fail
            // rather than fall back to another locale.
            SERVICE.lookupTemplate("Welcome", Locale.FRANCE);
            fail("found in a locale it lacks");
        } catch (TemplateNotFoundException e) {
        }
        try {
            // A timestamp one millisecond older than the stored one is already stale; deletion
            // needs the exact last-updated value, as the delete below uses.
            SERVICE.deleteTemplate("Welcome", new Date(template.getLastupdated().getTime() - 1));
            fail("deleted with a stale timestamp");
        } catch (StaleDataException e) {
        }
        SearchCriteria byName = new SearchCriteria("TEMPLATENAME", "Welcome", SearchCriteria.Operator.EQUAL);
        // The same name criterion is checked before and after the deletion: 1 match, then 0.
        assertEquals(1, SERVICE.searchTemplate(byName, 1, 10).size());
        SERVICE.deleteTemplate("Welcome", template.getLastupdated());
        assertEquals(0, SERVICE.searchTemplate(byName, 1, 10).size());
    }

    @Test
    public void aShippedTemplatesNotificationReachesEachUsersMailboxAndAMissingTemplateIsRefused() throws Exception {
        // The two users are created active and with email so that the shipped
        // ResetPasswordNotification template, not one added here, can address them.
        EntityManager entities = Platform.getService(EntityManager.class);
        for (String login : new String[] { "ANNA.HOLM", "BO.RANTA" }) {
            HashMap<String, Object> user = new HashMap<String, Object>();
            user.put("User Login", login);
            user.put("Last Name", login);
            user.put("Status", "Active");
            user.put("Email", login + "@harbour.example");
            entities.createEntity("User", user);
        }
        NotificationEvent event = new NotificationEvent();
        event.setTemplateName("ResetPasswordNotification");
        event.setUserIds(new String[] { "ANNA.HOLM", "BO.RANTA" });
        HashMap<String, Object> params = new HashMap<String, Object>();
        params.put("userLoginId", "ANNA.HOLM");
        // The password parameter is a char array, yet both mail bodies are expected to contain it
        // as text.
        params.put("password", "Tide42".toCharArray());
        event.setParams(params);
        // With an existing, enabled template, notify returns true.
        assertTrue(SERVICE.notify(event));
        for (String address : new String[] { "ANNA.HOLM@harbour.example", "BO.RANTA@harbour.example" }) {
            // get(0) reads the first message at each address, which assumes nothing else mailed
            // that address earlier in the run.
            EmailPayload mail = Mailboxes.getMessages(address).get(0);
            assertEquals("ResetPassword", mail.getSubject());
            // Both recipients receive the same parameters, so each body mentions the first login,
            // not the recipient's own.
            assertTrue(mail.getLongMessage().contains("ANNA.HOLM") && mail.getLongMessage().contains("Tide42"));
        }
        // Reusing the event with an unknown template name is expected to throw
        // TemplateNotFoundException, unlike the disabled case, which returns false.
        event.setTemplateName("No such template");
        try {
            SERVICE.notify(event);
            fail("sent without a template");
        } catch (TemplateNotFoundException e) {
        }
    }
}
