/*
 * On reverse transformation, reads a numeric role category key from the parameter map, looks up
 * its name through the event DAO, and writes that name back into the same map; forward
 * transformation does nothing.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;

/**
 * Converts a role category key to its name during reverse transformation.
 */
public class RoleCategoryNameToKeyTransformer implements Transformer {

	/**
	 * Forward direction is a no-op, so params pass through unchanged.
	 */
	@Override
	public void transform(Profile p, Form f, TargetAttribute ta,
			Map<String, Serializable> params) {
	}

	@Override
	public void reverseTransform(Profile p, Form f, TargetAttribute ta,
			Map<String, Serializable> params) {
		// Role category key is replaced by the category name
		Long roleCategoryId = (Long)params.get(ta.getOIMDescName());
		EventMgmtDao dao = new EventMgmtDao();
		String categoryName = dao.getCategoryNameForId(roleCategoryId);
		// Writes under the referenced attribute when one is set, else under the attribute's own
		// name.
		String attrName = null == ta.getRef() ? ta.getName() : ta.getRef();

		// If no category name is found, params are left untouched rather than given a null entry.
		if (null != categoryName)
			params.put(attrName, categoryName);
	}
}
