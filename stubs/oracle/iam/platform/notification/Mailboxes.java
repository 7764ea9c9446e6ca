// Stand-in for the host's messaging channel (its e-mail notification provider), which is not here.
package oracle.iam.platform.notification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.notification.provider.EmailPayload;
import oracle.iam.notification.provider.NotificationProviderBase;

/**
 * The e-mail channel of the notification service: each message is delivered to a mailbox per
 * address (to, cc and bcc), where a caller reads it.
 */
public class Mailboxes extends NotificationProviderBase {

    private static final Map<String, List<EmailPayload>> MAILBOXES = new HashMap<String, List<EmailPayload>>();

    public Mailboxes() {
        setEnabled(true);
    }

    public String getName() {
        return "Email";
    }

    /**
     * Unlike the host's mail provider, this keeps the message in memory per address and mails
     * nothing.
     */
    public void sendNotification(Object payload) {
        EmailPayload mail = (EmailPayload) payload;
        List<String> addresses = new ArrayList<String>();
        for (List<String> list : new List[] { mail.getToEmailIds(), mail.getCcEmailIds(), mail.getBccEmailIds() }) {
            if (list != null) {
                addresses.addAll(list);
            }
        }
        synchronized (MAILBOXES) {
            for (String address : addresses) {
                if (!MAILBOXES.containsKey(address)) {
                    MAILBOXES.put(address, new ArrayList<EmailPayload>());
                }
                MAILBOXES.get(address).add(mail);
            }
        }
    }

    /** The messages delivered to the address, oldest first. */
    public static List<EmailPayload> getMessages(String address) {
        synchronized (MAILBOXES) {
            List<EmailPayload> messages = MAILBOXES.get(address);
            return messages == null ? new ArrayList<EmailPayload>() : new ArrayList<EmailPayload>(messages);
        }
    }
}
