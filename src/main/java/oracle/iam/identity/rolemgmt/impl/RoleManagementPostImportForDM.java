/*
 * Runs after a deployment-manager import. It scans the imported schema instances, and for each one
 * whose subtype is "Role and Orgs UDF" with display value "UGP", it creates a role manager and
 * refreshes the role entity definition. The single-instance post-import and pre-import hooks do
 * nothing.
 */
package oracle.iam.identity.rolemgmt.impl;

import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

public class RoleManagementPostImportForDM implements DMImportOperation {

    public void postImport(SchemaInstanceIntf sinstance, ICache icache) {
    }

    public void postImport(List<SchemaInstanceIntf> instances, ICache cache, Document doc) 
	{
    	Iterator<SchemaInstanceIntf> inIterator = instances.iterator();
		SchemaInstanceIntf instanceIntf = null;
		while(inIterator.hasNext())
		{
			instanceIntf = inIterator.next();
			// Each matching instance triggers its own refresh, so two matches refresh twice.
			if("Role and Orgs UDF".equals(instanceIntf.getSubType()) //$NON-NLS-1$
					&& "UGP".equals(instanceIntf.getDisplayValue())) { //$NON-NLS-1$
				RoleManagerImpl roleManager= new RoleManagerImpl();									
				roleManager.updateEntityDefinition();
				
			}
			
		}
		
    }

    public void preImport(SchemaInstanceIntf sinstance, ICache icache) {
    }

}
