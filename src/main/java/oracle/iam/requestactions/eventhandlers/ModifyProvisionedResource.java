/*
 * Applies the changed process form values of one provisioned resource instance, as given in the
 * orchestration parameters. execute parses ResourceInstanceKey and hands it to modifyResource,
 * which resolves the process instance and its parent form key. updateProcessFormData then looks up
 * the form's table name and version and writes the parent form fields. When the form has child
 * forms, setChildFormData applies each child record's ADD, MODIFY or DELETE action. The requestKey
 * field is filled by execute and read by setChildFormData for its warnings, and errors surface as
 * EventFailedException.
 */
package oracle.iam.requestactions.eventhandlers;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcFormEntryNotFoundException;
import Thor.API.Exceptions.tcVersionNotFoundException;
import Thor.API.Operations.tcFormDefinitionOperationsIntf;
import Thor.API.Operations.tcFormInstanceOperationsIntf;
import Thor.API.Operations.tcProvisioningOperationsIntf;
import Thor.API.tcResultSet;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextAwareString;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.spi.ActionHandler;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.BulkResult;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.requestactions.resources.LRB;

/**
 * Updates the parent and child process form data of a provisioned resource instance
 * with the modified values given in the orchestration parameters.
 */
public class ModifyProvisionedResource implements ActionHandler {

    /**
     * Compared case-insensitively with the name of each child record's action. An action that
     * matches none of the three is skipped without error.
     */
    private static final String OPERATION_ADD = "ADD";
    private static final String OPERATION_MODIFY = "MODIFY";
    private static final String OPERATION_DELETE = "DELETE";
    
    /**
     * Instance state written by execute and read by setChildFormData, so each execute overwrites
     * the value used by later warnings.
     */
    private String requestKey="";
    
	public ModifyProvisionedResource() {
		super();
	}

	@Override
	public boolean cancel(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		return false;
	}

	@Override
	public void compensate(long processId, long eventId, AbstractGenericOrchestration orchestration) {
		
	}

	@Override
	public ContextAware execute(long processId, long eventId, Orchestration orchestration) {
        final String INFO_MODIFY_RESOURCE_START = "IAM-2040010";
                
        __.LOGGER.entering(getClass().getName(), "execute");
        __.LOGGER.log(Level.INFO, INFO_MODIFY_RESOURCE_START ,  "Process id "+processId+"."+"Event Id "+eventId+".");
        
        {
            // Each context value is cast to String. This copy runs outside the try, so an
            // exception here is not converted to EventFailedException.
            @SuppressWarnings("unchecked")
            final HashMap<String, ContextAware> requestContext = (HashMap<String, ContextAware>) ContextManager.getValue("requestData");
            
            HashMap<String, String> params = null;
            
            if (requestContext != null)
            {
                params = new HashMap<String, String>();
                for (String name : requestContext.keySet())
                {
                    params.put(name, (String) requestContext.get(name).getObjectValue());
                }
            }

            // No requestData context leaves requestKey empty. A context without a requestKey entry
            // sets it to null, which execute then returns.
            if (null != params) {
                requestKey = params.get("requestKey");
            }
            __.LOGGER.log(Level.FINE,"Request Key : "+requestKey);
        }
        
        HashMap orchParameters = orchestration.getParameters();
        
        try {
           
            long oiuKey; 
            String entityInstanceId = (String)orchParameters.get("ResourceInstanceKey");
            __.LOGGER.log(Level.FINE, "Resource Instance Key : "+entityInstanceId);
            try {
                // For example "1234" becomes 1234. A null key or non-numeric text raises
                // IAM-2040003, with the key shown through String.valueOf.
                oiuKey = Long.parseLong(entityInstanceId);
            } catch (Exception e) {
                Object[] paramsEx = {String.valueOf(entityInstanceId), e.getMessage()};
                __.LOGGER.log(Level.SEVERE, "IAM-2040003", paramsEx);
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040003", paramsEx), e);
            }
            
            // update the process forms of the resource instance
            modifyResource(oiuKey, orchParameters);
            
            
        }catch (EventFailedException efe) {
            // Rethrown unchanged, so messages built deeper in modifyResource and its helpers keep
            // their own text instead of being wrapped again.
            throw efe;
        }catch (Exception ex) {
            __.LOGGER.log(Level.SEVERE, "IAM-2040005", ex);
            // A cause without a message gets the generic IAM-2040005 text; otherwise its message
            // becomes the failure message.
            if (ex.getMessage()==null) 
            {
                throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040005"), ex);
            }
                throw new EventFailedException(ex.getMessage(), ex);
        }
        return new ContextAwareString(requestKey);
	}

	@Override
	public void initialize(HashMap<String, String> parameters) {
		
	}

	@Override
	public BulkResult execute(long processId, long eventId, BulkOrchestration orchestration) {
		return null;
	}
	
    
    /* processes modification of resource data.
     * finds the process instance and its parent form, then updates the process form data.
     */
    private void modifyResource(Long oiuKey, HashMap orchParameters) throws EventFailedException, Exception{
        __.LOGGER.entering(getClass().getName(), "modifyResource");
        
        
        // These services are used only for the two key lookups through EventHandlerUtil;
        // updateProcessFormData obtains its own.
        tcProvisioningOperationsIntf provisioningOpIntf = Platform.getService(tcProvisioningOperationsIntf.class);
        tcFormInstanceOperationsIntf formInstOpsIntf    = Platform.getService(tcFormInstanceOperationsIntf.class);
        
        // update provisioned entity process forms with modified data
        Long processInstKey = EventHandlerUtil.getProcessInstanceKey(provisioningOpIntf, oiuKey);
        __.LOGGER.log(Level.FINE,"Process Instance Key : "+processInstKey);
        
        long sdkKey = 0L;
        sdkKey = EventHandlerUtil.getSDKKey(formInstOpsIntf,processInstKey);
        
        __.LOGGER.log(Level.FINE,"Parent Form Key : "+sdkKey);
        
        // A parent form key of zero or below is treated as no parent form, and the event fails
        // with IAM-2040014 naming the process instance key.
        if (sdkKey>0){
            updateProcessFormData(sdkKey, processInstKey, orchParameters);
        }else {
            final Object[] paramsEx = {processInstKey};
            __.LOGGER.log(Level.SEVERE, "IAM-2040014", paramsEx);
            throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040014", paramsEx));
        }
    } // of modifyResource method
    
    /* gets parent and child forms under parent
     * gets parent form label field mappings
     * gets child form details (key and child form labelname)
     */
    private void updateProcessFormData(long sdkKey, long processInstKey, HashMap orchParameters ) 
      throws  EventFailedException, Exception{
        __.LOGGER.entering(getClass().getName(), "updateProcessFormData");
        
       
        
        tcFormDefinitionOperationsIntf formDefIntf =  Platform.getService(tcFormDefinitionOperationsIntf.class);
        tcFormInstanceOperationsIntf formInstOpsIntf = Platform.getService(tcFormInstanceOperationsIntf.class);
        
        Map<String, String> attr = new HashMap<String, String>();
        String sdkName = null;
        // The form definition search uses the parent form key as its single criterion. The table
        // name is read from the result set's current row and serves as the form name for the label
        // map and error messages.
        attr.put("Structure Utility.Key", Long.toString(sdkKey));
        
        tcResultSet formResultSet = formDefIntf.findForms(attr);
        sdkName = formResultSet.getStringValue("Structure Utility.Table Name");
        
        // check version exists or not
        int version;
        try
        {
            // The version recorded on the process form is preferred. Only if that version is not
            // found does the form definition's active version apply.
            version = formInstOpsIntf.getProcessFormVersion(processInstKey);
        } 
          catch (tcVersionNotFoundException e) {
            version = formInstOpsIntf.getActiveVersion(sdkKey);
        }
        
        __.LOGGER.log(Level.FINE,"Parent Form Version : "+version);
        
        // Set parent form data
        HashMap<String, String> parentLabelFieldMap = EventHandlerUtil.getParentFormLabelFieldMap(formDefIntf, sdkName, sdkKey, version);
        // Parent fields are written before any child form, so a failure here leaves child data
        // untouched.
        setParentFormData(sdkName, processInstKey, parentLabelFieldMap, orchParameters, formInstOpsIntf);
        
        //Get child form details
        tcResultSet childFormsResultSet = formInstOpsIntf.getChildFormDefinition(sdkKey, version);
        // Child forms are examined only when the definition for this version has rows; otherwise
        // only the parent form is updated.
        int numChildForms = childFormsResultSet.getRowCount();
        Map<String,HashMap> childFormDetails = null;
        if (numChildForms > 0) {
            childFormDetails = EventHandlerUtil.getChildFormDetails(childFormsResultSet, formDefIntf, version);
            __.LOGGER.log(Level.FINE, "Updating Child Form ");
            setChildFormData(processInstKey, childFormDetails, orchParameters, formInstOpsIntf);
        }
    } // of updateProcessForm method
    
    
    
    /* determines if parent form data is modified in the orchestration parameters.
     * if modified process modifies parent process form data
     */
    private void setParentFormData(  String sdkName, long processInstKey,
                                    HashMap<String, String> parentLabelFieldMap, 
                                    HashMap orchParameters,
                                    tcFormInstanceOperationsIntf formInstOpsIntf ) {

      // Writes nothing unless the helper reports parent values as changed. In that case the
      // orchestration values mapped through the label map are written in one setProcessFormData
      // call, and any failure becomes IAM-2040016 with the table name in upper case.
      __.LOGGER.entering(getClass().getName(), "setParentFormData");
                    
     if (EventHandlerUtil.isParentFormDataModified(parentLabelFieldMap, orchParameters)) {
         HashMap parentAttributesMap = EventHandlerUtil.getParentAttributes(orchParameters, parentLabelFieldMap);
         try {
             
             __.LOGGER.log(Level.FINE,"Updating Parent Form "+processInstKey);
             formInstOpsIntf.setProcessFormData(processInstKey,parentAttributesMap);
        } catch (Exception e) {
            Object[] params = { sdkName.toUpperCase() };
            __.LOGGER.log(Level.SEVERE, "IAM-2040016", e);
            throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040016", params), e);
        }
     } // of if isParentFormDataModified
    } // of setParentFormData method
    
    /* determines if child form data is modified in the orchestration parameters.
     * if modified process modifies child form data
     */
 private void setChildFormData( long processInstKey, Map<String,HashMap> childFormDetails, HashMap orchParameters,
         tcFormInstanceOperationsIntf formInstOpsIntf){

// Each orchestration parameter whose value is an ArrayList is taken as the record list for the
// child form stored in childFormDetails under the same key. Records are applied in list order, and
// the first failure stops the loop, leaving the remaining records and parameters unapplied.
__.LOGGER.entering(getClass().getName(), "setChildFormData");
            
     // child form details map contains child form key and name
     // child form records are the orchestration parameters whose value is a list
     
     if (EventHandlerUtil.isChildFormDataModified(childFormDetails, orchParameters)) {
         Set orchParamKeySet = orchParameters.keySet();
         Iterator iter = orchParamKeySet.iterator();
         while(iter.hasNext())
         {
             String key = (String)iter.next();
             Object value = orchParameters.get(key);
             
             // Only java.util.ArrayList instances count; a value held in any other type is ignored
             // here.
             if (value instanceof ArrayList) {
                 ArrayList<ChildTableRecord> childTableRecords = (ArrayList)value;
                 HashMap childFormDetail = childFormDetails.get(key); //master form data map of single child form
                             
                     // The child form definition key is held as a string in the detail map and is
                     // parsed once per child form.
                     long childFormDefKey =  Long.parseLong((String)childFormDetail.get("childFormDefKey"));
                     
                     for (ChildTableRecord childTableRecord: childTableRecords)
                     {
                         HashMap childAttrMap = childTableRecord.getChildData(); // child form data map of single child tab
                        
                         // The helper derives the attribute map passed to the add and update calls
                         // from the record data and the child form detail.
                         HashMap childAttrMapToPopulate = EventHandlerUtil.getChildAttrMapToPopulate(childFormDetail,childAttrMap);
                         
                         String operation = childTableRecord.getAction().name();
                         // Used only by MODIFY and DELETE, where Long.valueOf turns it into the
                         // row key. A non-numeric key then fails and is reported as IAM-2040016.
                         String childTableRecKey = childTableRecord.getRowKey(); // key of record to be modified or deleted
                         
                         
                         __.LOGGER.log(Level.FINE,"Child Form Operation : "+operation);
                         __.LOGGER.log(Level.FINE,"Child Form childTableRecKey : "+childTableRecKey);
                         __.LOGGER.log(Level.FINE,"Child Form With Key : "+childFormDefKey);
                         
                         try {
                            // Matching uses equalsIgnoreCase, so an action named "add" behaves the
                            // same as "ADD".
                            if (OPERATION_ADD.equalsIgnoreCase(operation)) {
                                try {
                                    
                                    formInstOpsIntf.addProcessFormChildData(childFormDefKey, 
                                                                            processInstKey, 
                                                                            childAttrMapToPopulate);
                                } catch ( tcAPIException tcapie ) {
                                  
                                    // A duplicateChildFormData error is logged as a warning with
                                    // requestKey, and the record is skipped. Any other error code
                                    // is rethrown and becomes IAM-2040016 in the catch below.
                                    if(tcapie.getErrorCode().equals("duplicateChildFormData")) {
                                        __.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2040505",new Object[]{requestKey}));
                                    }else{
                                        throw tcapie;
                                    }
                                }
                                
                            } else if (OPERATION_MODIFY.equalsIgnoreCase(operation)) {
                                
                                // Overwrites the existing row identified by the record's row key
                                // with the populated attribute map.
                                formInstOpsIntf.updateProcessFormChildData(
                                        childFormDefKey, 
                                        Long.valueOf(childTableRecKey),
                                        childAttrMapToPopulate);
                                
                            } else if (OPERATION_DELETE.equalsIgnoreCase(operation)){
                                
                                try{
                                    // A row that is already absent raises
                                    // tcFormEntryNotFoundException, which is only logged as a
                                    // warning, so deleting the same row twice does not fail the
                                    // event.
                                    formInstOpsIntf.removeProcessFormChildData(
                                        childFormDefKey, 
                                        Long.valueOf(childTableRecKey));
                                }catch(tcFormEntryNotFoundException tcfenfe){
                                    
                                    __.LOGGER.log(Level.WARNING, LRB.DEFAULT.getString("IAM-2040505",new Object[]{requestKey}));
                                    
                                }
                                
                                 
                            }
                         }catch(Exception e) {
                             // Any failure for a record, including rethrown API errors and key
                             // parsing errors, is reported with the child form name from the
                             // detail map.
                             Object[] params = { childFormDetail.get("childFormName")};
                             __.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2040016", params),e);
                                 throw new EventFailedException(LRB.DEFAULT.getString("IAM-2040016", params),e);
                         }
                     }
             } // of if value instanceof ArrayList
         } // of while loop to iter through orch parameters keys
     } // of if isChildFormDataModified
    } // of setChildFormData method
    
}
