/*
 * Converts a parent organization name parameter into its organization key and back. transform
 * leaves params alone when the attribute's OIM name is absent, removes the entry for a null name
 * and throws InvalidEventException for an unknown name, but stores a found key as a String, e.g.
 * key 5 becomes "5". reverseTransform reads the entry as a Long key, looks up its name and puts it
 * under the attribute's ref, or its name when ref is null, only when a name is found.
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

public class ParentOrgNameToKeyTransformer implements Transformer {

    public void transform(Profile profile, Form form,
            TargetAttribute ta, Map<String, Serializable> params) {
        String parentOrgKey = ta.getOIMDescName();
        if (params.containsKey(parentOrgKey)) {
            Object orgName = params.get(parentOrgKey);
            if (null == orgName) {
                params.remove(parentOrgKey);
                return;
            }
            ReconActionDao dao = new ReconActionDao();
            Long actKey = dao.getActKeyFromOrgName((String) orgName);
            if (null == actKey) {
                params.put(parentOrgKey, actKey); 
                throw new InvalidEventException("Invalid Parent Organization : "+orgName);
            }
            params.put(parentOrgKey, actKey.toString()); 
        }
    }

    public void reverseTransform(Profile obj, Form form,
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
