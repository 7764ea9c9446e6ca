package oracle.iam.notification.resolver;

import java.util.HashMap;
import java.util.Map;

import oracle.iam.notification.exception.UnresolvedNotificationDataException;
import oracle.iam.notification.resolver.impl.TemplateContentProcessorFactory;
import oracle.iam.notification.resolver.util.TemplateContentProcessorUtil;
import oracle.iam.notification.vo.MessageContent;

/**
 * Fills the placeholders that no event resolver fills: the receiver's fields ("$(User.") and
 * those of the event's request ("$(Request.", from its "requestId" parameter), through the
 * template content processors, then those of the processor plug-ins.
 */
public final class GenericNotificationResolver {

    /**
     * Holds only static methods, so it is never instantiated.
     */
    private GenericNotificationResolver() {
    }

    /** Whether the content holds the prefix of a template content processor. */
    public static boolean isGenericResolverApplicable(MessageContent content) {
        // True at the first registered prefix the content holds; with no processor registered,
        // always false.
        for (String prefix : TemplateContentProcessorFactory.getInstance().getTemplateContentProcessorProviders().keySet()) {
            if (TemplateContentProcessorUtil.checkMessageContentForString(content, prefix)) {
                return true;
            }
        }
        return false;
    }

    /** The content with the placeholders replaced; the receiver's login is the input "recieverLogin". */
    public static MessageContent processContentTagsWithGenericResolver(Map<String, Object> params, MessageContent content,
            Map<String, String> inputs) throws UnresolvedNotificationDataException {
        Map<String, String> findReplaceMap = new HashMap<String, String>();
        // The key is spelt "recieverLogin", and callers must use that spelling; a null inputs map
        // means no receiver.
        String receiver = inputs == null ? null : inputs.get("recieverLogin");
        if (receiver != null) {
            TemplateContentProcessorUtil.processContent(content, receiver, "$(User.", findReplaceMap, params);
        }
        // Any object serves as the request id; its toString is passed on as the key.
        Object requestId = params == null ? null : params.get("requestId");
        if (requestId != null) {
            TemplateContentProcessorUtil.processContent(content, requestId.toString(), "$(Request.", findReplaceMap, params);
        }
        // The plug-ins run last and add to the same map, after the user and request pairs.
        TemplateContentProcessorUtil.procesPlugins(content, findReplaceMap, params);
        // The subject and both messages get the same replacements, and a null field stays null.
        return new MessageContent(replace(content.getSubject(), findReplaceMap), replace(content.getShortMessage(), findReplaceMap),
                replace(content.getLongMessage(), findReplaceMap), content.isHtml(), content.getEncoding());
    }

    private static String replace(String text, Map<String, String> findReplaceMap) {
        return text == null ? null : TemplateContentProcessorUtil.replaceOwn(text, findReplaceMap);
    }
}
