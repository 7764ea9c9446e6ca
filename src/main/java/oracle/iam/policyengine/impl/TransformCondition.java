/*
 * Converts a stored condition string into display text by deserializing it into a Condition and
 * returning that object's toString; the input value must be a String.
 */
package oracle.iam.policyengine.impl;

import oracle.iam.platform.entitymgr.vo.TransformationIntf;
import oracle.iam.policyengine.impl.utils.Utils;
import oracle.iam.policyengine.vo.Condition;

public class TransformCondition implements TransformationIntf {

	@Override
	public Object transform(Object value) throws Exception {
		//convert to condition object and invoke toString
		Condition c = Utils.deserializeCondition((String) value);
		return c.toString();
	}

}
