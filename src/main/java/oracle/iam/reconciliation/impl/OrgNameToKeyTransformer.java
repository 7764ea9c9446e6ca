/*
 * Converts an organization name parameter into its organization key and back. transform leaves
 * params alone when the attribute's OIM name is absent, removes the entry when the name is null,
 * otherwise replaces it with the Long key from ReconActionDao and throws InvalidEventException for
 * an unknown name. reverseTransform reads the Long key, looks up its name and puts it under the
 * attribute's ref, or its name when ref is null, only when a name is found.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.Map;

import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.dao.ReconActionDao;
import oracle.iam.reconciliation.dao.event.EventMgmtDao;
import oracle.iam.reconciliation.exception.InvalidEventException;

public class OrgNameToKeyTransformer implements Transformer {
    
    public void transform(Profile profile, Form form,
            TargetAttribute ta, Map<String, Serializable> params) {
        String orgKey = ta.getOIMDescName();
        if (params.containsKey(orgKey)) {
            Object orgName = params.get(orgKey);
            if (null == orgName) {
                params.remove(orgKey);
                return;
            }
            ReconActionDao dao = new ReconActionDao();
            Long actKey = dao.getActKeyFromOrgName((String) orgName);
            params.put(orgKey, actKey);
            if (null == actKey) {
                throw new InvalidEventException("Invalid Organization Name : "+orgName);
            }
        }
    }

    public void reverseTransform(Profile profile, Form form,
            TargetAttribute ta, Map<String, Serializable> params) {
        Long orgId = (Long) params.get(ta.getOIMDescName());
        EventMgmtDao dao = new EventMgmtDao();
        String orgName = dao.getOrgNameForId(orgId);
        String attrName = ((null == ta.getRef()) ? ta.getName() : ta.getRef());
        if (null != orgName) {
            params.put(attrName, orgName);
        }
    }
}
