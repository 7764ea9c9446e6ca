package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.pluginframework.PluginFramework;
import oracle.iam.platform.pluginframework.PluginRegistry;
import oracle.iam.platform.utils.ChildTableRecord;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.history.jaxb.BeneficiaryChange;
import oracle.iam.request.history.jaxb.EntityChange;
import oracle.iam.request.history.jaxb.EntityModified;
import oracle.iam.request.history.jaxb.RequestHistoryType;
import oracle.iam.request.model.vo.RequestModel;
import oracle.iam.request.plugins.orchestration.RequestOrchestration;
import oracle.iam.request.repository.RequestRepository;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;
import oracle.iam.request.vo.RequestHistory;

/**
 * Turns a request into history records and orchestrations, and prepares orchestration parameters
 * from its first entity.
 */
public class RequestEngine {

	/**
	 * For each attribute of every beneficiary entity and request target entity whose data set
	 * reference is marked MLS, replaces the value with its MLS map.
	 */
	private void restoreMLSValues(Request request) throws RequestServiceException{
		RequestUtil.getInstance();
		if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0){
			List<Beneficiary> beneficiaries = request.getBeneficiaries();
			for(Beneficiary beneficiary:beneficiaries){
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();
				for(RequestBeneficiaryEntity entity:entities){
					RequestDataSet dataSet = getRequestDataSet(entity);
					List<RequestBeneficiaryEntityAttribute> attributes = entity.getEntityData();
					for(RequestBeneficiaryEntityAttribute attribute:attributes){
						String attributeName = attribute.getName();
						AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
						if(attrReference !=null){
							// isMls() is a Boolean that may be null, and null counts as not MLS.
							// Only String attributes with a non-null MLS map take the map as their
							// value; all others keep theirs.
							if(attrReference.isMls()!=null && attrReference.isMls()){
								if(attribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String) && attribute.getMlsMap()!=null)
								{
									attribute.setValue((HashMap)attribute.getMlsMap());
								}
							}
							// Children are looked up in the parent's data set. They are skipped
							// along with the parent when the parent has no attribute reference.
							if (attribute.hasChild()) {
								List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
								for(RequestBeneficiaryEntityAttribute childAttribute:childAttributes){
									String childAttributeName = childAttribute.getName();
									AttributeReference childAttrReference = getAttributeReference(childAttributeName, dataSet);
									if(childAttrReference!=null && childAttrReference.isMls()!=null && childAttrReference.isMls()){
										if(childAttribute.getType().equals(RequestBeneficiaryEntityAttribute.TYPE.String) && childAttribute.getMlsMap()!=null){
											childAttribute.setValue((HashMap)childAttribute.getMlsMap());
										}
									}
								}	
							}							
						}
					}
				}
			}
		}

		if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
			List<RequestEntity> targetEntities = request.getTargetEntities();
			for(RequestEntity entity: targetEntities){
				RequestDataSet dataSet = getRequestDataSet(entity);
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				for(RequestEntityAttribute attribute:attributes){
					String attributeName = attribute.getName();
					AttributeReference attrReference = getAttributeReference(attributeName, dataSet);
					if(attrReference !=null){
						if(attrReference.isMls()!=null && attrReference.isMls()){
							if(attribute.getType().equals(RequestEntityAttribute.TYPE.String) && attribute.getMlsMap()!=null)
							{
								attribute.setValue((HashMap)attribute.getMlsMap());
							}
						}
						if(attribute.hasChild()){
							List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
							for(RequestEntityAttribute childAttribute:childAttributes){
								String childAttributeName = childAttribute.getName();
								AttributeReference childAttrReference = getAttributeReference(childAttributeName, dataSet);
								if(childAttrReference!=null && childAttrReference.isMls()!=null && childAttrReference.isMls()){
									if(childAttribute.getType().equals(RequestEntityAttribute.TYPE.String) && childAttribute.getMlsMap()!=null){
										childAttribute.setValue((HashMap)childAttribute.getMlsMap());
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private void updateRequestHistoryBeneficiariesAndEntities(Request request) throws RequestServiceException{
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		RequestHistoryType reqH = new RequestHistoryType();
		RequestRepository requestRepository = RequestRepository.getInstance();
		List<String> benList=new ArrayList<String>();
		
		if(beneficiaries!=null && beneficiaries.size()>0){
			for(Beneficiary beneficiary:beneficiaries){
				BeneficiaryChange benChange = new BeneficiaryChange();
				benChange.setChangeType("Add");
				benChange.setBenficiaryKey(beneficiary.getBeneficiaryKey());
				reqH.getBeneficiaryChange().add(benChange);	
				benList.add(beneficiary.getBeneficiaryKey());
			}
			if(benList!=null && benList.size()>0){
				if(request.getRequestID()!=null){
					RequestLogger.LOGGER.log(Level.INFO,"Request ID : "+request.getRequestID() + " , Beneficiary Keys :"+benList.toString());
				}
				
			}
			// History is stored only when there is at least one beneficiary.
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH, RequestHistory.BENEFICIARY_ADDITION_TYPE);
		}		
		if(request.getRequesterKey()!= null && request.getRequestID()!=null){
			RequestLogger.LOGGER.log(Level.INFO,"Request ID : "+request.getRequestID()+ " , Requestor Key :"+request.getRequesterKey());
		}


		List<RequestEntity> entities = request.getTargetEntities();
		// A fresh history object keeps the beneficiary changes out of the entity record. The two
		// are stored as separate history entries of different types.
		reqH = new RequestHistoryType();	
		if(entities!=null && entities.size()>0){
			for(RequestEntity entity:entities){
				EntityChange entityHist = new EntityChange();
				entityHist.setChangeType("Add");
				entityHist.setEntityName(entity.getEntityType());
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				if(attributes!=null && attributes.size()>0){
					EntityModified entityHistData = new EntityModified();
					for(RequestEntityAttribute attribute:attributes){
						oracle.iam.request.history.jaxb.Attribute histAttr = new oracle.iam.request.history.jaxb.Attribute();
						histAttr.setName(attribute.getName());

						// Clob values are held as char arrays and are turned into a String for the
						// history; other values use toString().
						if(attribute.getTypeHolder().equalsIgnoreCase("Clob")){
							
							if(attribute.getValue()!=null){
								histAttr.setNewValue(new String((char[])(char[])attribute.getValue()));
							}		
							else{
								histAttr.setNewValue(null);
							}
						}
						else{
							histAttr.setNewValue(attribute.getValue()==null?null:attribute.getValue().toString());
						}
						entityHistData.getAttribute().add(histAttr);
					}
					// Entities without attributes still get a change entry, with no modified data.
					entityHist.setEntityModified(entityHistData);
				}
				reqH.getEntityChange().add(entityHist);
			}
			requestRepository.storeRequestHistory(request.getRequestKey(), request.getRequesterKey(), reqH, RequestHistory.ENTITY_ADDITION_TYPE);
		}	
	}

	private Orchestration getOrchestrationFromPlugin(Request request, RequestModel model)throws RequestServiceException{
		Orchestration orchestration = null;
		// Returns null when the model defines no orchestration. Any failure, including one from
		// the plugin lookup, is rethrown as IAM-2050208 with the cause attached.
		if(model.getOrchestration()!=null){
			try{
				RequestOrchestration orchPlugin = getOrchestrationPlugin(request, model);
				orchestration = orchPlugin.createOrchestration(request);
			} catch(Exception e){
				Serializable[] params = new Serializable[]{model.getName(), String.valueOf(request.getRequestKey())};
				RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050208",params),e);
				RequestServiceException requestServiceException = new RequestServiceException("IAM-2050208",LRB.DEFAULT.getString("IAM-2050208",params),params,e);
				throw requestServiceException;
			}
		}
		return orchestration;
	}

	private RequestOrchestration getOrchestrationPlugin(Request request, RequestModel model)throws RequestServiceException{
		RequestOrchestration orchPlugin = null;
		if(model.getOrchestration()!=null){
			try{
				PluginRegistry pluginRegistry = PluginFramework.getPluginRegistry(); 
				orchPlugin = (RequestOrchestration) pluginRegistry.getPluginInstance(RequestOrchestration.class.getName(),model.getOrchestration().getPluginClassName());
				if(orchPlugin==null){
					Serializable[] params = new Serializable[]{String.valueOf(request.getRequestKey())};
					RequestLogger.LOGGER.log(Level.SEVERE,"IAM-2050210",params);
					// This exception is raised inside the try, so the catch below replaces it with
					// IAM-2050208, built from the model name and request key. Callers never
					// receive IAM-2050210 from this method.
					throw new RequestServiceException("IAM-2050210",LRB.DEFAULT.getString("IAM-2050210",params),params);
				}
			} catch(Exception e){
				Serializable[] params = new Serializable[]{model.getName(), String.valueOf(request.getRequestKey())};
				RequestLogger.LOGGER.log(Level.SEVERE,LRB.DEFAULT.getString("IAM-2050208",params),e);
				throw new RequestServiceException("IAM-2050208",LRB.DEFAULT.getString("IAM-2050208",params),params);
			}
		}
		return orchPlugin;
	}

	private Orchestration prepareDefaultOrchestration(Request request, RequestModel model, boolean isBulk)throws RequestServiceException{
		OrchestrationTarget target = null;
		Orchestration orchestration = null;
		if(model.isCreateRequest())
		{
			target = new EntityOrchestration(model.getEntityType());

		} else {
			String targetEntityKey = null;
			// Non-create requests take the key from the first target entity, or else from the
			// first entity of the first beneficiary. Create requests target the entity type
			// without a key.
			if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
				targetEntityKey = String.valueOf(request.getTargetEntities().get(0).getEntityKey());
			} else{
				if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0 && 
						request.getBeneficiaries().get(0).getTargetEntities()!=null &&
						request.getBeneficiaries().get(0).getTargetEntities().size()>0){
					targetEntityKey = String.valueOf(request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntityKey());
				}
			}
			target = new EntityOrchestration(model.getEntityType(),targetEntityKey);

		}
		orchestration = new Orchestration(model.getOperation(),false,target);
		HashMap<String,Serializable> orchParams= prepareRequestOrchestrationParameters(request, model);
		// An empty parameter map is not set on the orchestration.
		if(orchParams!=null && orchParams.size()>0){
			orchestration.setParameter(orchParams);
		}
		return orchestration;
	}


	private Orchestration prepareDefaultBulkRequestOrchestration(Request request)
	{
		OrchestrationTarget target = null;
		Orchestration orchestration = null;
		// Bulk requests always use a CREATE orchestration on "BulkRequest".
		target = new EntityOrchestration("BulkRequest");
		orchestration = new Orchestration("CREATE", false, target);
		List<String> targetUserIds = new ArrayList();
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		// User ids come first from beneficiaries of type "User", then from user target entities
		// that have a key. Duplicates are kept, and the array is empty when nothing matches.
		if ((beneficiaries != null) && (beneficiaries.size() > 0)) {
			for (Beneficiary beneficiary : beneficiaries) {
				if ("User".equals(beneficiary.getBeneficiaryType())) {
					targetUserIds.add(beneficiary.getBeneficiaryKey());
				}
			}
		}
		List<RequestEntity> entities = request.getTargetEntities();
		if ((entities != null) && (entities.size() > 0)) {
			for (RequestEntity entity : entities) {
				if ((OIMType.User.equals(entity.getRequestEntityType())) && (null != entity.getEntityKey())) {
					targetUserIds.add(entity.getEntityKey());
				}
			}
		}
		orchestration.setTargetUserIds((String[])targetUserIds.toArray(new String[targetUserIds.size()]));
		return orchestration;
	}

	public HashMap<String, Serializable> prepareRequestOrchestrationParameters(Request request, RequestModel model)throws RequestServiceException{
		HashMap<String,Serializable> orchParams = new HashMap<String,Serializable>();

		// Only the first target entity is read, or failing that the first entity of the first
		// beneficiary. Further entities and beneficiaries add no parameters, and with neither the
		// map comes back empty.
		if(request.getTargetEntities()!=null && request.getTargetEntities().size()>0){
			RequestEntity reqEntity = request.getTargetEntities().get(0);
			RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
			List<RequestEntityAttribute> attributes = reqEntity.getEntityData();
			List<String> childAttrNames = new ArrayList<String>();
			for(RequestEntityAttribute attribute:attributes){
				AttributeReference attrRef = getAttributeReference(attribute.getName(),requestDataSet);
				// Attributes with children are only collected here, by name and without
				// duplicates. They are turned into child table records in the second pass.
				if(attribute.hasChild()){
					if(!childAttrNames.contains(attribute.getName())){
						childAttrNames.add(attribute.getName());
					}
				} else{
					if(attrRef!=null){
						// Multi-valued values are copied into an ArrayList because the map's
						// values must be Serializable.
						if(attrRef.isMultiValued() && attribute.getValues()!=null){
							ArrayList<Serializable> values = new ArrayList<Serializable>();
							values.addAll(attribute.getValues());
							// Map keys are the data set's attribute reference, not the request
							// attribute name. Two attributes with the same reference overwrite
							// each other, and the last one wins.
							orchParams.put(attrRef.getAttrRef(),values);
						} else{
							orchParams.put(attrRef.getAttrRef(),attribute.getValue());
						}
					}
				}
			}
			if(childAttrNames.size()>0){
				for(String childAttrName: childAttrNames){
					ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
					AttributeReference attrRef = null;
					for(RequestEntityAttribute attribute:attributes){
						if(attribute.getName().equals(childAttrName)){
							attrRef = getAttributeReference(attribute.getName(),requestDataSet);
							if(attrRef!=null){
								ChildTableRecord childTableRecord = new ChildTableRecord();
								if(attribute.getAction()!=null){
									// The action is mapped by constant name. valueOf throws
									// IllegalArgumentException if ChildTableRecord.ACTION has no
									// constant of that name.
									childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction().toString()));
								}
								childTableRecord.setRowKey(attribute.getRowKey());
								HashMap<String,Object> childData = new HashMap<String,Object>();
								List<RequestEntityAttribute> childAttrs = attribute.getChildAttributes();
								for(RequestEntityAttribute childAttr:childAttrs){
									AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),requestDataSet);
									if(childAttrRef!=null){
										childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
									}
								}
								childTableRecord.setChildData(childData);
								childTableRecords.add(childTableRecord);
							}
						}
					}
					// One list holds a record for every attribute sharing this name; for example,
					// three rows of one child table give a list of three records. If the name has
					// no attribute reference, nothing is stored for it.
					if(attrRef!=null){
						orchParams.put(attrRef.getAttrRef(), childTableRecords);
					}
				}
			}
		}
		else if(request.getBeneficiaries()!=null && request.getBeneficiaries().size()>0 &&
				request.getBeneficiaries().get(0).getTargetEntities()!=null &&
				request.getBeneficiaries().get(0).getTargetEntities().size()>0){
			RequestBeneficiaryEntity reqEntity = ((RequestBeneficiaryEntity)request.getBeneficiaries().get(0).getTargetEntities().get(0));
			RequestDataSet requestDataSet = getRequestDataSet(reqEntity);
			// Beneficiary requests also carry the beneficiary key, its type and the entity sub
			// type under these fixed keys.
			orchParams.put("$BeneficiaryKey$",request.getBeneficiaries().get(0).getBeneficiaryKey());
			orchParams.put("$BeneficiaryType$", request.getBeneficiaries().get(0).getBeneficiaryType());
			orchParams.put("$ResourceName$",request.getBeneficiaries().get(0).getTargetEntities().get(0).getEntitySubType());
			List<RequestBeneficiaryEntityAttribute> attributes = reqEntity.getEntityData();
			List<String> childAttrNames = new ArrayList<String>();
			for(RequestBeneficiaryEntityAttribute attribute:attributes){
				AttributeReference attrRef = getAttributeReference(attribute.getName(),requestDataSet);
				if(attribute.hasChild()){
					if(!childAttrNames.contains(attribute.getName())){
						childAttrNames.add(attribute.getName());
					}
				} else{
					if(attrRef!=null){
						// Unlike the target entity branch, multi-valued attributes are not
						// expanded here; only the single value is stored.
						orchParams.put(attrRef.getAttrRef(),((RequestBeneficiaryEntityAttribute)attribute).getValue());
					}
				}
			}

			if(childAttrNames.size()>0){
				for(String childAttrName: childAttrNames){
					ArrayList<ChildTableRecord> childTableRecords = new ArrayList<ChildTableRecord>();
					AttributeReference attrRef = null;
					for(RequestBeneficiaryEntityAttribute attribute:attributes){
						if(attribute.getName().equals(childAttrName)){
							attrRef = getAttributeReference(attribute.getName(),requestDataSet);
							if(attrRef!=null){
								ChildTableRecord childTableRecord = new ChildTableRecord();
								if(attribute.getAction()!=null){
									childTableRecord.setAction(ChildTableRecord.ACTION.valueOf(attribute.getAction().toString()));
								}
								childTableRecord.setRowKey(attribute.getRowKey());
								HashMap<String,Object> childData = new HashMap<String,Object>();
								List<RequestBeneficiaryEntityAttribute> childAttrs = attribute.getChildAttributes();
								for(RequestBeneficiaryEntityAttribute childAttr:childAttrs){
									AttributeReference childAttrRef = getAttributeReference(childAttr.getName(),requestDataSet);
									if(childAttrRef!=null){
										childData.put(childAttrRef.getAttrRef(), childAttr.getValue());
									}
								}
								childTableRecord.setChildData(childData);
								childTableRecords.add(childTableRecord);
							}
						}
					}
					if(attrRef!=null){
						orchParams.put(attrRef.getAttrRef(), childTableRecords);
					}
				}
			}
		}
		return orchParams;
	}

	private void updateOrchestrationParameters(Request request,HashMap<String,Serializable> orchParams,
			List<RequestBeneficiaryEntity> beneficiaryEntities) throws RequestServiceException
			{
		// The entity swap applies only when an application instance entity is present and there is
		// exactly one beneficiary. With zero or several beneficiaries the request is passed on
		// unchanged.
		if (isEntityTypeAppInstance(request) && (request.getBeneficiaries() != null) && (request.getBeneficiaries().size()==1)) {
			// Temporarily use the given entities for the single beneficiary, then restore the original ones
			List<RequestBeneficiaryEntity> origBeneficiaryEntities = request.getBeneficiaries()
					.get(0).getTargetEntities();
			request.getBeneficiaries().get(0).setTargetEntities(beneficiaryEntities);
			updateOrchestrationParameters(request, orchParams);
			request.getBeneficiaries().get(0).setTargetEntities(origBeneficiaryEntities);
		} else {
			updateOrchestrationParameters(request, orchParams);
		}
			}

	/**
	 * This method updates request orchestration parameters, through the orchestration plugin of the request model
	 * if one is configured, otherwise through the default handling.
	 * @param request Request object with all the details provided by requestor.
	 * @param orchParams Current map of orchestration parameters.
	 * @throws RequestServiceException
	 */
	public void updateOrchestrationParameters(Request request,HashMap<String,Serializable> orchParams) throws RequestServiceException{
		RequestModel model = getRequestModel(request.getRequestModelName());
		boolean isBulk = false;
		// isParent() is compared as a string, so only exactly "true" marks the request as bulk.
		// The flag reaches only the default path, never a plugin.
		if(request.isParent().equals("true")){
			isBulk = true;
		}
		String orchstrationClass = null;
		oracle.iam.request.model.vo.Orchestration modelOrchestration = model.getOrchestration();
		if(modelOrchestration !=null){
			orchstrationClass = modelOrchestration.getPluginClassName();
		}
		RequestOrchestration orchPlugin = null;
		// getOrchestrationPlugin either returns a plugin or throws, so the default handling below
		// runs only when the model names no plugin class.
		if(orchstrationClass != null)
			orchPlugin = getOrchestrationPlugin(request, model) ;
		if(orchPlugin!=null){
			orchPlugin.updateOrchestrationParameters(request, orchParams);
		} else{
			updateRequestOrchestrationParameters(request, model, isBulk, orchParams);
		}

	}
	
	
	/**
	 * This method checks if any target entity of the beneficiaries is of type application instance.
	 */
	public boolean isEntityTypeAppInstance(Request request){
		if(null != request && null != request.getBeneficiaries() && request.getBeneficiaries().size()>0){
		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		for (int i = 0; i < beneficiaries.size(); i++) {
			Beneficiary beneficiary = beneficiaries.get(i);
			List<RequestBeneficiaryEntity> bTargetEntities = beneficiary.getTargetEntities();
			if(null != bTargetEntities && bTargetEntities.size() > 0){
				for(int j =0; j<bTargetEntities.size(); j++){
					RequestBeneficiaryEntity bTargetEntity = bTargetEntities.get(j);
					// Returns on the first matching entity. A null request, null lists and null
					// entities all give false.
					if(null != bTargetEntity && null != bTargetEntity.getRequestEntityType() && "ApplicationInstance".equals(bTargetEntity.getRequestEntityType().getValue())){
						return true;
					}				
				}
			}
		}
		}
		return false;
	}
	
}
