package oracle.iam.notification.api;

import oracle.iam.notification.exception.EventException;
import oracle.iam.notification.exception.MultipleTemplateException;
import oracle.iam.notification.exception.NotificationException;
import oracle.iam.notification.exception.NotificationResolverNotFoundException;
import oracle.iam.notification.exception.TemplateNotFoundException;
import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.exception.UserDetailsNotFoundException;
import oracle.iam.notification.vo.NotificationEvent;

/**
 * Service that sends notifications: the message of an event's template, resolved for each of its
 * recipients.
 */
public interface NotificationService {

    boolean notify(NotificationEvent event) throws EventException, UnresolvedNotificationDataException,
            TemplateNotFoundException, MultipleTemplateException, NotificationResolverNotFoundException,
            UserDetailsNotFoundException, NotificationException;
}
