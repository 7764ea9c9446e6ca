package oracle.iam.notification.resolver.util;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Constants of the template content processors.
 */
public final class TemplateContentProcessorConstants {

    /**
     * The attribute keys that are no longer offered as placeholders.
     */
    public static final Set<String> OBSELETE_KEYS = Collections.unmodifiableSet(new HashSet<String>());

    /**
     * Never instantiated; the class holds only constants, such as the unmodifiable key set.
     */
    private TemplateContentProcessorConstants() {
    }
}
