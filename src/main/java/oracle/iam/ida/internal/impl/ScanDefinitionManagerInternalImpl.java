/*
 * Creates, modifies, deletes, fetches and searches scan definitions by handing them to
 * EntityTypeManagerHelper under the ScanDefinition entity type, and reports each write as
 * COMPLETED. Before a write, each definition's extra attributes are moved into its attribute map.
 * After a read, fetchAdditionalAttributes is called on each entity found. Scan-run counts come
 * from a search on a lazily looked-up scan-run service, and delete uses that count to refuse
 * definitions that still have runs. The service references are static, so every instance of the
 * class shares them.
 */
package oracle.iam.ida.internal.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBException;

import oracle.iam.ida.internal.api.ScanDefinitionManagerInternal;
import oracle.iam.ida.internal.api.ScanRunManagerInternal;
import oracle.iam.ida.vo.ScanDefinition;
import oracle.iam.ida.vo.ScanDefinitionManagerResult;
import oracle.iam.ida.vo.ScanRun;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.util.EntityTypeManagerHelper;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.SuperException;

public class ScanDefinitionManagerInternalImpl
        implements ScanDefinitionManagerInternal {
    

    /**
     * Cached per class by the static getter. The instance setter also writes this static field, so
     * a value set through any instance is seen by all instances.
     */
    private static ScanRunManagerInternal scanRunManagerInternal;
    private static UserManagerInternal userManagerInternal;
    
    /**
     * Entity type name passed to every get, delete and search call made on EntityTypeManagerHelper
     * here.
     */
    public static final String ENTITY_TYPE = "ScanDefinition";
    public static final String COMPLETED = "COMPLETED";
    public static final String ERROR = "ERROR";
    private Map<String, User> userMap = new HashMap<String, User>();

    public ScanDefinitionManagerInternalImpl() {
        super();
    }

    @Override
    public ScanDefinitionManagerResult create(ScanDefinition scanDefinition)
            throws SuperException, JAXBException {

        if (scanDefinition != null) {
            // Extra attributes are copied into the map before the scanType check, so a scanType
            // held among them counts. A definition with no scanType at all is stored as DETECTIVE.
            scanDefinition.setAdditionalAttributesInMap();
            if (null == scanDefinition.getAttribute("scanType")) {
                scanDefinition.setAttribute("scanType", ScanRunConstants.ScanRunType.DETECTIVE.toString());
            }
        }
        
        // A null definition skips the preparation above and goes straight to createEntity. The
        // caller gets back the id of the entity that createEntity returns.
        ScanDefinition createdScanDefinition = (ScanDefinition) EntityTypeManagerHelper.createEntity(scanDefinition);
        ScanDefinitionManagerResult result = 
            new ScanDefinitionManagerResult(createdScanDefinition.getEntityId(), 
                                            COMPLETED);
        
        return result;
    }

    @Override
    public ScanDefinitionManagerResult delete(String scanDefinitionId)
            throws SuperException {
        // A null id is rejected before any lookup is made.
        if (scanDefinitionId == null) {
            throw new SuperException("ScanDefinition ID can't be null");
        }

        ScanDefinition existingDefinition =
            (ScanDefinition) EntityTypeManagerHelper.getEntity(ENTITY_TYPE,
                                                               scanDefinitionId,
                                                               null);

        if (existingDefinition != null) {
            // Runs are recounted from the scan-run service instead of using a stored count. One
            // run or more blocks the delete, for example a count of 1 throws.
            updateScanRunCount(existingDefinition);

            if (existingDefinition.getScanRunCount() > 0) {
                throw new SuperException("Can't delete scan definition with id " +
                                         scanDefinitionId +
                                         ". Scan Runs detected");
            }
            
            // The definition's name is passed along with its id.
            EntityTypeManagerHelper.deleteEntity(ENTITY_TYPE,
                                                 scanDefinitionId,
                                                 existingDefinition.getName());
            
            return new ScanDefinitionManagerResult(COMPLETED);
        } else {
            // An id that matches nothing is reported as an error, not treated as a no-op.
            throw new SuperException("Scan Definition with id " +
                                     scanDefinitionId + "  not found ");
        }
    }

    @Override
    public ScanDefinitionManagerResult modify(ScanDefinition scanDefinition)
            throws SuperException, JAXBException {

        ScanDefinition definition = null;
        if (scanDefinition != null) {
            scanDefinition.setAdditionalAttributesInMap();
            // The name and every foreign attribute are removed from the map before the modify
            // call, so modifyEntity is not given them.
            scanDefinition.getAttributes().remove("name");
            for (ScanDefinition.ForeignAttribute fa : ScanDefinition.ForeignAttribute.values()) {
                scanDefinition.getAttributes().remove(fa.attributeName);
            }
        }
      
        definition =
                (ScanDefinition) EntityTypeManagerHelper.modifyEntity(scanDefinition);
        return new ScanDefinitionManagerResult(definition.getEntityId(),COMPLETED );
    }

    @Override
    public ScanDefinition getDetails(String id, Set<String> retAttrs) throws SuperException {
        //ALWAYS return scanDefinitionBlob in getDetials
        if (retAttrs!=null) retAttrs.add("scanDefinitionBlob");
        //include foreign attribute by default
        if (retAttrs == null || retAttrs.size() == 0) { 
            // The blob is added before this check. As a result, a non-null empty set already holds
            // scanDefinitionBlob and skips this branch. Only a null set is replaced, and the new
            // set holds includeForeignAttributes without the blob. A non-null set passed by the
            // caller is itself modified.
            retAttrs = new HashSet<String>();
            retAttrs.add("includeForeignAttributes");
        }

        ScanDefinition scanDefinition = null;
         //lets just search for scandefinition by this id.
         ScanDefinition existingDefinition =
             (ScanDefinition) EntityTypeManagerHelper.getEntity(ENTITY_TYPE, id,
                                                                retAttrs);
         
         // Additional attributes are fetched only for a found entity. An unknown id returns null.
         if  (existingDefinition != null ) {
             existingDefinition.fetchAdditionalAttributes();
         }

        return existingDefinition;
        
    }

    @Override
    public List<ScanDefinition> search(SearchCriteria criteria,
                                       Set<String> retAttrs,
                                       Map<String, Object> configParams) throws SuperException {
         //ALWAYS return scanDefinitionBlob
          if (retAttrs!=null) retAttrs.add("scanDefinitionBlob");
          //include foreign attribute by default
          if (retAttrs == null || retAttrs.size() == 0) { 
              // Same defaulting as getDetails. For example, null becomes
              // {includeForeignAttributes} and an empty set becomes {scanDefinitionBlob}.
              retAttrs = new HashSet<String>();
              retAttrs.add("includeForeignAttributes");
          }
        // A new list is always returned, so a search with no matches gives an empty list, never
        // null.
        List<ScanDefinition> scanDefinitions = new ArrayList<ScanDefinition>();
        List<ScanDefinition> entities =
            (List<ScanDefinition>) EntityTypeManagerHelper.getEntities(ENTITY_TYPE,
                                                                       criteria,
                                                                       retAttrs,
                                                                       configParams);
        if(entities!=null && entities.size()> 0) {
            for(ScanDefinition entity:entities ){
                // Each entity loads its additional attributes before it is added to the result.
                entity.fetchAdditionalAttributes();
                scanDefinitions.add(entity);
                
            }
        }
        
        return scanDefinitions;
    }

    @Override
    public ScanDefinition getScanDefinitionByName(String definitionName) throws SuperException {
        ScanDefinition scanDefinition = null;
        // Exact-match search on name with null return attributes, so the results get the
        // includeForeignAttributes default. When several match, the first in search order is
        // returned. When none match, null is returned.
        SearchCriteria criteria =
            new SearchCriteria("name",
                               definitionName, SearchCriteria.Operator.EQUAL);
        List<ScanDefinition> scanDefinitions = search(criteria, null, null);
        if (scanDefinitions != null && scanDefinitions.size() > 0) {
            scanDefinition = scanDefinitions.get(0);
        }
        return scanDefinition;
    }
    
    @Override
    public List<ScanDefinition> search(SearchCriteria criteria,
                                       Set<String> retAttrs,
                                       Map<String, Object> configParams,
                                       boolean includeScanRunCount) throws SuperException {
        if(!includeScanRunCount){
            // Without counts this is the plain search, and no scan-run lookups are made.
            return search(criteria, retAttrs, configParams);     
        }
        List<ScanDefinition> scanDefinitions = search(criteria, retAttrs, configParams);     
       // Makes one scan-run search for each definition returned.
       for(ScanDefinition scanDefinition: scanDefinitions){
           updateScanRunCount(scanDefinition);
       }
        return scanDefinitions;
    }

    /*
     * Sets the number of scanruns for which this scandefinition is the parent
     * 
     */
    private void updateScanRunCount(ScanDefinition scanDefinition) throws SuperException{
        
        // Counts every scan run whose scan definition id equals this definition's id. A null or
        // empty result sets 0. For example, three matching runs set the count to 3.
        String definitionId = scanDefinition.getEntityId();
        SearchCriteria sc = new SearchCriteria(ScanRun.ATTRIBUTE.SCAN_DEFINITION_ID.getId(), definitionId,
                SearchCriteria.Operator.EQUAL);
        //search for these in scanrun for a specific definitionId
        List<ScanRun> scanRuns =
            getScanRunManagerInternal().search(sc, null, null);
        
        if (scanRuns != null && scanRuns.size() > 0 ) {
            scanDefinition.setScanRunCount(scanRuns.size());
        }else {
            //set to 0
            scanDefinition.setScanRunCount(0);
        }
    }

    /**
     * Looked up from Platform on the first call and reused afterwards. If a service was set
     * through the setter first, that service is returned and no lookup is made.
     */
    static public ScanRunManagerInternal getScanRunManagerInternal(){
        if (scanRunManagerInternal== null){
                scanRunManagerInternal =
                      Platform.getService(ScanRunManagerInternal.class);
      }
        return scanRunManagerInternal;
    }

  public void setScanRunManagerInternal(ScanRunManagerInternal scanRunManagerInternal) {
      ScanDefinitionManagerInternalImpl.scanRunManagerInternal = scanRunManagerInternal;
  }
    
    /**
     * Lazily looked up from Platform and cached in a static field, the same way as the scan-run
     * service.
     */
    static public UserManagerInternal getUserManagerInternal() {
        if (userManagerInternal == null) {

            userManagerInternal =
                    Platform.getService(UserManagerInternal.class);
        }
        return userManagerInternal;
    }

}
