package oracle.iam.templatefeature.impl.util;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.vo.Orchestration;

public class templatefeatureUtil {
    /**
     * Get the value of a parameter in the orchestration
     * 
     * @param paramName
     * @param orchestration
     * 
     * @return the value @see ContextAware
     */
    public static Object getParamValue(String paramName, Orchestration orchestration) {
        HashMap<String, ContextAware> contextParams = orchestration.getParameters();
        // A name with no entry makes get return null, so this line throws NullPointerException
        // rather than returning null.
        return contextParams.get(paramName).getObjectValue();
    }
}
