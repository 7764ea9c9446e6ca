package oracle.iam.request.plugins;

import java.util.Map;
import java.util.Set;

/**
 * Plug-in point that gives the user interface what it needs about approval policies.
 */
public interface ApprovalPolicyUIHelper {

    String getResourceName(String objkey);

    /**
     * Resource keys come back as a Set, so a name yields each key at most once.
     */
    Set<String> getResourceKeys(String resName);

    Map<String, String> getResourceAttr(String entitykey);

    Map<String, String> getObjKeyAndName(String objsearch);
}
