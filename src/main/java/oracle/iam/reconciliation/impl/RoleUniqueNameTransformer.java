/*
 * Fills in a role's unique name in the reconciliation parameters, working in place on the params
 * map; it uses the role name and a namespace, deriving the namespace when none is present. The
 * reverse direction leaves params unchanged.
 */
package oracle.iam.reconciliation.impl;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.reconciliation.config.api.Transformer;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.impl.config.ProfileUtil;

/**
 * Class to generate role unique name.
 */

public class RoleUniqueNameTransformer implements Transformer
{
    @Override
    public void transform(Profile profile, Form form, TargetAttribute ta, Map params)
    {
        
        //only applies when a role name is present
        if( null == params.get(RoleManagerConstants.ROLE_NAME))
            return;
        
        // A missing namespace is derived from the whole params map and written back, so later
        // readers of params see the same namespace the unique name was built with.
        Object namespace = params.get(RoleManagerConstants.ROLE_NAMESPACE);        
        if(null == namespace){
            // get the namespace
            namespace = RoleManagerUtils.getRoleNamespace((HashMap)params);
            // set the namespace in the parms
            params.put(RoleManagerConstants.ROLE_NAMESPACE,namespace);
        }

        // The name is taken first from the attribute mapped to the form's RDN target attribute. If
        // that mapping is absent, or its value is null or empty, the plain role name is used,
        // which the guard above ensures is non-null.
        TargetAttribute targetAttrib =
            ProfileUtil.getTargetAttribute(form.getTargetAttributes(),"RDN");
        
        String roleName = null;
        if(null != targetAttrib)
            roleName = (String)params.get(targetAttrib.getOIMDescName());

        if ((roleName == null) || (roleName.isEmpty())){
            roleName = (String)params.get(RoleManagerConstants.ROLE_NAME);
        }
        
        // The unique name is built from the chosen name and the namespace, then stored under
        // ROLE_UNIQUE_NAME, replacing any earlier value.
        String uniquename = RoleManagerUtils.getRoleNameUnique(roleName, namespace);
    
        params.put(RoleManagerConstants.ROLE_UNIQUE_NAME,uniquename);
    }

    /**
     * Leaves params unchanged.
     */
    @Override
    public void reverseTransform(Profile profile, Form form, TargetAttribute ta, Map<String, Serializable> params){
    }
}
