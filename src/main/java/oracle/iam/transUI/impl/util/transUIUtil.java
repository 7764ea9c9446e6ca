/*
 * Static helper that reads one named parameter from an orchestration, unwrapping it to its plain
 * object value.
 */
package oracle.iam.transUI.impl.util;

import java.util.HashMap;

import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.kernel.vo.Orchestration;

public class transUIUtil {
	public transUIUtil() {
	}

	public static Object getParamValue(String name, Orchestration orchestration)
	{
		HashMap<String, ContextAware> contextParams = orchestration.getParameters();
		// A name missing from the parameters yields null here, so the getObjectValue call throws
		// NullPointerException.
		return ((ContextAware)contextParams.get(name)).getObjectValue();
	}

}
