package oracle.iam.notification.resolver.spi;

import java.util.Map;

import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.vo.MessageContent;

/**
 * A plug-in that finds the placeholders of a message that it can fill, and what to put in their
 * place.
 */
public interface TemplateContentProcessor {

    /**
     * Adds to findReplaceMap each placeholder of the content (with the given prefix) and its value
     * for the user.
     */
    void processData(MessageContent content, String userLogin, String prefix, Map<String, String> findReplaceMap,
            Map<String, Object> mapFromClient) throws UnresolvedNotificationDataException;
}
