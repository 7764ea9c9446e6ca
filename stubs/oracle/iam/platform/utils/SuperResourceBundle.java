// Stand-in for the host platform's message bundle base (oracle.iam.platform.utils.SuperResourceBundle).
package oracle.iam.platform.utils;

import java.util.Collections;
import java.util.Enumeration;
import java.util.ResourceBundle;

/**
 * A message bundle that gives back the key, followed by its arguments: the message texts are not
 * part of the project.
 */
public abstract class SuperResourceBundle extends ResourceBundle {

    @Override
    protected Object handleGetObject(String key) {
        return key;
    }

    @Override
    public Enumeration<String> getKeys() {
        return Collections.enumeration(Collections.<String>emptyList());
    }

    /** The key followed by its arguments. */
    public String getString(String key, Object... args) {
        if (args == null || args.length == 0) {
            return key;
        }
        StringBuilder sb = new StringBuilder(key);
        for (int i = 0; i < args.length; i++) {
            sb.append(i == 0 ? ": " : ", ").append(args[i]);
        }
        return sb.toString();
    }
}
