/*
 * After a deployment import, collects the distinct resource object names touched by the imported
 * instances and asks ReconConfigService to configure each one's profile. configure and delete
 * offer the same service calls for a single name. A name comes from the instance's table: OBJ
 * gives it directly, PKG takes it from an OBJ parent, and SDK walks parents recursively. Any other
 * table yields "", which is skipped.
 */
package oracle.iam.reconciliation.impl.config;

import com.thortech.xl.dataobj.util.ReconConfigInterface;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.reconciliation.api.ReconConfigService;

import org.w3c.dom.Document;

/**
 * Configures the reconciliation profiles of the resource objects once an import is done.
 */
public class ReconPostImportConfigHandler implements DMImportOperation, ReconConfigInterface{

	/**
	 * Only the list-based postImport does any work; the single-instance hooks are empty.
	 */
	@Override
	public void preImport(SchemaInstanceIntf instance, ICache cache) {
	}

	@Override
	public void postImport(SchemaInstanceIntf instance, ICache cache) {
	}

	@Override
	public void postImport(List<SchemaInstanceIntf> instances, ICache cache,
			Document document) {
		
		String objName="";
		ArrayList<String> objList=new ArrayList<String>();
				
		Iterator<SchemaInstanceIntf> inIterator=instances.iterator();
		while(inIterator.hasNext()){
			
			SchemaInstanceIntf instanceIntf=inIterator.next();
			objName=this.getResourceObjInfo(instanceIntf);	
			// Empty names are skipped and repeats dropped, keeping first-seen order. OBJ "A", a
			// PKG under "A" and OBJ "B" give [A, B].
			if(!objName.equals("")&&!objList.contains(objName)){				
				LoggerHolder.LOGGER.log(Level.INFO, "IAM-5010000", "obj name being imported:"+objName);
				objList.add(objName);
			}			
		}
		// Profiles are configured only after every instance has been scanned.
		for(int i=0; i<objList.size();i++)
			reconUpdate(objList.get(i));
	}
	

	@Override
	public void delete(String objName) {

		ReconConfigService configService=Platform.getService(ReconConfigService.class);
		configService.deleteProfile(objName);			
	}


	@Override
	public void configure(String objectName) {
		reconUpdate(objectName);
	}
	
	
	public void reconUpdate(String objName){
		ReconConfigService configService=Platform.getService(ReconConfigService.class);
		
		configService.configureProfile(objName);		
	}
	
	private String getResourceObjInfo(SchemaInstanceIntf instanceIntf){
		
		String tblName=instanceIntf.getTableName();
		String objName="";
		
		if(tblName.equals("OBJ")){
			objName=instanceIntf.getDisplayValue();
		}
		else if(tblName.equals("PKG")){		
			objName=this.getObjNameFromPKG(instanceIntf);
		}
		else if(tblName.equals("SDK")){
			objName=this.getObjNameFromSDK(instanceIntf);
		}
		return objName;
	}
	
	/**
	 * The first OBJ parent wins; with none, "" is returned.
	 */
	private String getObjNameFromPKG(SchemaInstanceIntf intf){
		
		SchemaInstanceIntf parent=null;
		List<SchemaInstanceIntf> parents=intf.getParentList();
		String objName="";
		
		Iterator<SchemaInstanceIntf> iter=parents.iterator();
		while(iter.hasNext()){
			parent=iter.next();
			if(parent.getTableName().equals("OBJ")){
				objName=parent.getDisplayValue();
				break;
			}
		}
		return objName;
	}
	
	private String getObjNameFromSDK(SchemaInstanceIntf intf){
		
		SchemaInstanceIntf parent=null;
		String objName="";
		List<SchemaInstanceIntf> parents=intf.getParentList();
		
		Iterator<SchemaInstanceIntf> iter=parents.iterator();
		// Every parent is visited and each PKG or SDK parent overwrites objName, so the last such
		// parent decides the result, even when it yields "".
		while(iter.hasNext()){
			parent=iter.next();
			if(parent.getTableName().equals("PKG")){				
				objName=this.getObjNameFromPKG(parent);
			}		
			else if(parent.getTableName().equals("SDK")){
				
				objName=this.getObjNameFromSDK(parent);			
			}
		}
		return objName;
	}

}
