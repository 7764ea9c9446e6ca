/*
 * After an import transaction, turns each imported UGP instance into an LDAPRole entity and writes
 * the resulting LDAP GUID and DN back onto the Role with the same identifier. The list form of
 * postImport first asks MDS whether an LDAP event-handler document exists and returns at once if
 * not. Otherwise it loads Role and LDAPRole metadata once, builds an attribute map per instance
 * from its imported values plus per-locale values from MLS_UGP children, and creates or modifies
 * the LDAPRole according to the instance state. preImport and the single-instance postImport do
 * nothing. Any exception is rethrown as DMLDAPRoleCreateUpdateException.
 */
package oracle.iam.ldapsync.impl;

import com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.internal.api.RoleCategoryManagerInternal;
import oracle.iam.identity.rolemgmt.vo.RoleCategory;
import oracle.iam.ldapsync.exception.DMLDAPRoleCreateUpdateException;
import oracle.iam.ldapsync.impl.eventhandlers.role.util.LDAPRoleHandlerUtil;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.mds.core.MDSInstance;
import oracle.mds.query.ConditionFactory;
import oracle.mds.query.DocumentQuery;
import oracle.mds.query.DocumentResult;
import oracle.mds.query.NameCondition;
import oracle.mds.query.QueryFactory;

import org.w3c.dom.Document;

/**
 * Custom DM import Post-operation handler to create or update a Group LDAPRole
 * after the Group has been imported.
 */
public class LDAPSyncDMImportHandler implements DMImportOperation {
    /**
     * Perform any pre-import operations, if desired
     *
     * @param schemaInstanceIntf - instance about to be imported
     * @param iCache - cache
     */
    public void preImport(SchemaInstanceIntf schemaInstanceIntf, ICache iCache) {
    }

    /**
     * Perform any post-import operations on a single instance, if desired
     *
     * @param schemaInstanceIntf - instance imported
     * @param iCache - cache
     */
    public void postImport(SchemaInstanceIntf schemaInstanceIntf, ICache iCache) {
    }

    /**
     * Perform any post-import operations on the entire set of instances imported in the current transaction operation, if desired
     *
     * @param listOfInstances - List of instances which were included in the transaction
     * @param iCache - cache
     * @param document - import file document
     */
    public void postImport(List<SchemaInstanceIntf> listOfInstances, ICache iCache,
                           Document document) {
        Map attrsMap = null;
       
        // Without the LDAP event-handler document no instance is examined and nothing is created
        // or modified.
        if(!isLDAPProviderEnabled())
            return;
                
        try {
            // Services and metadata are fetched once for the whole list and shared by every
            // instance in the loop.
            EntityManager entityMgr = Platform.getService(EntityManager.class);
            // A fresh attrs map is created for each UGP instance, so values from one instance
            // do not carry over to the next.
            HashMap<String,Object> attrs = new HashMap<String, Object>();
            // The Role attribute map turns an entity attribute name into the name whose
            // upper-cased form keys the imported attribute values.
            EntityMetadata roleMetadata = entityMgr.getEntityMetadata("Role");
            Map<String,String> attrMap = roleMetadata.getAttributeMap();
            EntityDefinition LDAPRoleEntityDef = entityMgr.getEntityDefinition("LDAPRole");
            // Attributes in this set are stored as a map keyed by locale code rather than as a
            // single string.
            Set<String> mlsAttr = LDAPRoleEntityDef.getMLSAttributeNames();
            Set<String> entAttrs = LDAPRoleEntityDef.getAttributeNames();
            RoleCategoryManagerInternal roleCatMgr = Platform.getService(RoleCategoryManagerInternal.class);
            String Val;
            
            // Instances whose metadata name is not UGP are passed over without any change.
            for (SchemaInstanceIntf instanceIntf : listOfInstances) {
                attrsMap = instanceIntf.getAttributeValueMap();
                int state = instanceIntf.getState();

                // check if instance is UGP and CreateOrUpdate ldap role
                if("UGP".equalsIgnoreCase(instanceIntf.getMetaData().getName())){
                	// A state-3 instance whose identifier LDAPRoleHandlerUtil reports as an OOTB
                	// role is skipped, so no LDAPRole is modified and no Role is updated for it.
                	if(state == 3 && LDAPRoleHandlerUtil.isOOTBRole(instanceIntf.getUniqueIdentifier())){
                		continue;
                	}
                	
                	attrsMap = instanceIntf.getAttributeValueMap();
                	attrs = new HashMap<String, Object>();
                	Iterator<String> i = entAttrs.iterator();
                	while ( i.hasNext()){
                		String entAttr = i.next();
                		// LDAP GUID and LDAP DN are not copied from the import. They come from the
                		// LDAPRole created or modified below and are then saved on the Role.
                		if(entAttr.equalsIgnoreCase("LDAP GUID") || entAttr.equalsIgnoreCase("LDAP DN"))
                			continue;
                		Val = "";
                		// An attribute with no Role mapping, or with no imported value, is left
                		// out of attrs entirely rather than set to an empty string.
                		if(attrMap.get(entAttr) != null){
                			AttributeDataInstanceIntf attributeDataInstanceIntf = (AttributeDataInstanceIntf) attrsMap.get((attrMap.get(entAttr)).toUpperCase());
                			if(null!=attributeDataInstanceIntf){
                				Val =  (String)attributeDataInstanceIntf.getNewValue(); 
                				if(mlsAttr.contains(entAttr)){
                					// The base value goes under the empty-string key, and MLS_UGP
                					// children add one entry per locale below. For example, a base
                					// value plus one child with locale fr gives {"": base, "fr":
                					// that child's value}.
                					HashMap mlsHash = new HashMap<String,String>();
                					mlsHash.put("",Val);
                					attrs.put(entAttr, mlsHash);
                					continue;
                				} else if(entAttr.equals(RoleManagerConstants.ROLE_CATEGORY_KEY) && Val != null) {
                	    			Set<String> retAttr = new HashSet<>();
                	        		retAttr.add(RoleManagerConstants.ROLE_CATEGORY_NAME);
                	        		RoleCategory roleCategory=roleCatMgr.getDetails(Val, retAttr);
                	        		if(roleCategory!=null)
                	        			Val=(String)roleCategory.getAttribute(RoleManagerConstants.ROLE_CATEGORY_NAME);
                	        	}
                				attrs.put(entAttr, Val);
                			}
                		}
                	}
                	// Get ready for mls
                	List<SchemaInstanceIntf> children = instanceIntf.getChildrenList();
                	// Each MLS_UGP child adds its MLS_LOCALE_CODE and its values for the
                	// attributes in the MLS set. Children with any other name are ignored.
                	for (SchemaInstanceIntf child : children){
                		if ("MLS_UGP".equalsIgnoreCase(child.getMetaData().getName())) {
                			attrsMap = child.getAttributeValueMap();
                			// The locale code read here becomes the key for every MLS value taken
                			// from this child.
                			AttributeDataInstanceIntf attributeDataInstanceIntf = (AttributeDataInstanceIntf) attrsMap.get("MLS_LOCALE_CODE");
                			String langCode = (String)attributeDataInstanceIntf.getNewValue();
                			 i = entAttrs.iterator();
                			 while ( i.hasNext()){
                				 String entAttr = i.next();
                				 Val = "";
                				 if((attrMap.get(entAttr) != null) && mlsAttr.contains(entAttr)){
                					 attributeDataInstanceIntf = (AttributeDataInstanceIntf) attrsMap.get((attrMap.get(entAttr)).toUpperCase());
                					 if(null!=attributeDataInstanceIntf){
                						 Val =  (String)attributeDataInstanceIntf.getNewValue(); 
                						 // This reuses the map created for the parent's value, so
                						 // the map exists only when the parent instance supplied
                						 // that attribute.
                						 HashMap mlsHash = (HashMap)attrs.get(entAttr);
                						 mlsHash.put(langCode, Val);
                					 }
                				 } 
                			 }
                		} 
                	}

                    // The container is built from the attributes gathered so far and is then added
                    // to attrs itself under the key container.
                    LDAPContainer container = new LDAPContainer(LDAPContainer.Type.ROLE, attrs);
                    attrs.put("container", container);
                    Entity LDAPRole = null;
                    // State 2 creates a new LDAPRole from attrs. State 3 looks up the LDAP GUID
                    // stored on the Role and modifies that LDAPRole.
                    if (state == 2) {
                    	LDAPRole = entityMgr.createEntity("LDAPRole", attrs);
                    }
                    if (state == 3) {
                    	Set<String> retAttr = new HashSet<String>();
                    	retAttr.add("LDAP GUID");
                    	// The Role is found by the instance's unique identifier, fetching only
                    	// LDAP GUID.
                    	Entity role = entityMgr.findEntity("Role", instanceIntf.getUniqueIdentifier(), retAttr);
                    	String roleGuid = (String)role.getAttribute("LDAP GUID");
                    	LDAPRole = entityMgr.modifyEntity("LDAPRole", roleGuid, attrs);                 	
                    }
                    // Save LDAP Info to Role
                    HashMap<String,Object> params = new HashMap<String,Object>();
                    // GUID and DN are read from the entity returned by create or modify and saved
                    // on the Role with the same identifier, linking the two records.
                    params.put("LDAP GUID", (String) LDAPRole.getAttribute("LDAP GUID"));
                    params.put("LDAP DN", (String) LDAPRole.getAttribute("LDAP DN"));
                    entityMgr.modifyEntity("Role", instanceIntf.getUniqueIdentifier(), params);
                }
            }
        } catch (Exception e) {
            // The first failure, including any from the metadata and category lookups, stops
            // processing the remaining instances and is wrapped with one localized message.
            throw new DMLDAPRoleCreateUpdateException(LRB.DEFAULT.getString("IAM-3010069"), e);
        }
    }
    
    /**
     * Returns true only when an MDS query finds EventHandlers.xml under /db/ldapMetadata.
     */
    private boolean isLDAPProviderEnabled(){
    	
    	boolean isEnabled=false;
    	 // check if the LDAP event handler is present.
        MDSInstance mdsInstance = Platform.getMDSInstance();
        NameCondition nameCondition = ConditionFactory.createNameCondition(
                                                 "/db/ldapMetadata",
                                                 "EventHandlers.xml",true);

        // Only whether the query yields at least one result matters. The document's content is
        // never read.
        DocumentQuery docQuery = QueryFactory.createDocumentQuery(mdsInstance,nameCondition);
        Iterator<DocumentResult> docResults = docQuery.execute();
        if (docResults != null && docResults.hasNext()){
           isEnabled = true;
        }
        return isEnabled;
    }
    
}
