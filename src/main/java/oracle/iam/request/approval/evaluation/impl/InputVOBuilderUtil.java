/*
 * Static helpers that fill a policy-engine input object with entries from entity data and catalog
 * metadata. Each key is a caller-given prefix plus an attribute or display name.
 * populateExistingEntityData copies every attribute of a stored entity. populateVOAttributes
 * copies one request attribute, or, when that attribute refers to another entity, the summary
 * attributes of that entity. populateInputVOWithCatalogMetaData copies catalog metadata. Map
 * values are reduced to their "base" entry, and lookup failures are logged and rethrown as
 * PolicyEngineInputVOBuilderException.
 */
package oracle.iam.request.approval.evaluation.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;

import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.exception.OperationNotSupportedException;
import oracle.iam.catalog.vo.MetaData;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.utils.SearchRuleUtils;
import oracle.iam.identity.utils.Utils;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.MultiValueSet;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.policyengine.vo.ValueObject;
import oracle.iam.request.approval.evaluation.exception.PolicyEngineInputVOBuilderException;
import oracle.iam.request.impl.RequestLogger;
import oracle.iam.request.resources.LRB;

/**
 * Utility class for building Input-VO for Policy Engine Impl.
 * 
 */
public class InputVOBuilderUtil {

    /**
     * The role category entity goes by these two spellings; populateVOAttributes switches between
     * them.
     */
    private static final String ROLE_CATEGORY = "Role_Category";
    private static final String ROLECATEGORY = "RoleCategory";
    /**
     * Key read from map-valued attributes to get the single value placed in the input object.
     */
    private static final String BASE = "base";

    static void printInputVO(ValueObject vo) {
	StringBuffer sb = new StringBuffer();
	RequestLogger.LOGGER.fine("\n" + sb.toString());
    }

    static ValueObject populateExistingEntityData(String entityType, String entityKey, ValueObject inputVO,
	    String inputPrefix) throws PolicyEngineInputVOBuilderException {
	RequestLogger.LOGGER.entering(InputVOBuilderUtil.class.getName(), "populateExistingEntityData");
	EntityManager em = Platform.getService(EntityManager.class);
	try {

	    EntityDefinition entityDefinition = em.getEntityDefinition(entityType);
	    Set<String> retAttributes = new HashSet<String>();
	    // Every attribute named in the entity definition is requested, plus the foreign search
	    // attributes added by Utils. The loop below visits each requested name, so the keys follow
	    // the definition rather than what the entity holds.
	    retAttributes.addAll(entityDefinition.getAttributeNames());
	    Utils.insertForeignSearchAttrs(retAttributes, entityType);
	    Entity entity = em.findEntity(entityType, entityKey, retAttributes);
	    for (String retAttribute : retAttributes) {
	    	Object  value = entity.getAttribute(retAttribute);
	    	// A MultiValueSet is copied into a new ArrayList, so the input object holds a plain
	    	// List under prefix plus attribute name.
	    	if (null!=value && value instanceof MultiValueSet) {
	    		MultiValueSet mValues = (MultiValueSet) value;
	    		List listOfVal = new ArrayList();
	    		listOfVal.addAll(mValues);
	    		inputVO.put(inputPrefix + retAttribute, listOfVal);
	    	}  else if(null!=value && value instanceof Map){
	    		Map<String, String> map= (Map<String, String>) value;
	    		 value = map.get(BASE);
	    		 if(value!=null){
	    			 inputVO.put(inputPrefix + retAttribute, value);	    		 }
	    	} else {
	    		inputVO.put(inputPrefix + retAttribute, value);
	    	}
	    }
	} catch (Exception e) {
	    Serializable[] params = new Serializable[] { entityType, entityKey, e.getMessage() };
	    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053026", params), e);
	    throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053026", params), e);
	}
	RequestLogger.LOGGER.fine("InputVOBuilderUtil: Populated existing " + entityType + " data successfully.");

	RequestLogger.LOGGER.exiting(InputVOBuilderUtil.class.getName(), "populateExistingEntityData");
	return inputVO;
    }

    public static void populateVOAttributes(String entityType, String attrName, Object attrValue,
	    ValueObject inputVO, String inputPrefix, Map<String, AttributeDefinition> attrDefMap, String entityKey)
	    throws PolicyEngineInputVOBuilderException {
	RequestLogger.LOGGER.entering(InputVOBuilderUtil.class.getName(), "populateVOAttributes");
	EntityManager em = Platform.getService(EntityManager.class);
	try {

	    // attrDefMap decides the path. An attribute with a definition may be resolved through a
	    // foreign entity; an attribute without one is copied directly.
	    AttributeDefinition attrDef = attrDefMap.get(attrName);

	    if (null != attrDef) {
		Set<String> retAttributes = new HashSet<String>();
		String foreignAttributeEntityName = attrDef.getEntityType();

		// With a null value or no foreign entity type, nothing is put for this attribute.
		if (null != attrValue && null != foreignAttributeEntityName) {

		    // After these two checks the definition always carries Role_Category while the lookup
		    // uses RoleCategory. For input RoleCategory the definition is rewritten; for input
		    // Role_Category the local name is. The definition object from attrDefMap is changed in
		    // place.
		    if (ROLECATEGORY.equals(foreignAttributeEntityName)) {
			attrDef.setEntityType(ROLE_CATEGORY);
		    }

		    if (ROLE_CATEGORY.equals(foreignAttributeEntityName)) {
			foreignAttributeEntityName = ROLECATEGORY;
		    }

		    // The map links each summary attribute name, which becomes the key, to the foreign
		    // entity attribute that is fetched. An entry A to B puts the foreign entity's B value
		    // under prefix+A.
		    Map<String, String> summAttrToForeignAttrMap = SearchRuleUtils.getSummAttrToForeignAttrMap(entityType,
			    attrDef);
		    retAttributes.addAll(summAttrToForeignAttrMap.values());
		    Set<String> keys = summAttrToForeignAttrMap.keySet();
		    Entity entity = em.findEntity(foreignAttributeEntityName, attrValue.toString(), retAttributes);

		    if (null != entity) {
			for (String retAttribute : keys) {
			    Object value = entity.getAttribute(summAttrToForeignAttrMap.get(retAttribute));
			      // There is no MultiValueSet handling here. Maps are still reduced to base and
			      // skipped when base is null, and a null entity adds nothing.
			      if(null!=value && value instanceof Map){
			    		Map<String, String> map= (Map<String, String>) value;
			    		 value = map.get(BASE);
			    		 if(value!=null){
			    			 inputVO.put(inputPrefix + retAttribute, value);
			    		 }
			    	} else {
			    		inputVO.put(inputPrefix + retAttribute, value);
			    	}
			}
		    }
		}
	    } else {
	    	  // Without a definition, a map value is replaced by its base entry and put even when
	    	  // that entry is null.
	    	  if(null!=attrValue && attrValue instanceof Map){
		    		Map<String, String> map= (Map<String, String>) attrValue;
		    		attrValue = map.get(BASE);
	    	  } 
		inputVO.put(inputPrefix + attrName,attrValue);
	    }
	} catch (Exception e) {
	    Serializable[] params = new Serializable[] { entityType, entityKey, e.getMessage() };
	    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053026", params), e);
	    throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053026", params), e);
	}
	RequestLogger.LOGGER.fine("InputVOBuilderUtil: Populated attribute " + attrName + " for entity " + entityType
		+ " successfully.");
	RequestLogger.LOGGER.exiting(InputVOBuilderUtil.class.getName(), "populateVOAttributes");
    }

    /**
     * Recursively flattens nested objects into dotted keys: prefix user and key name give the line
     * "user.name : value". List elements that are ValueObjects get [listName] or [#index]
     * appended, and list elements of other types produce no line.
     */
    private static void printInputVO(String prefix, ValueObject vo, StringBuffer sb) {

	for (Object mapKey : vo.getAttributes().keySet()) {
	    Object value = vo.getAttributes().get(mapKey);
	    String key = ("".equals(prefix) ? "" : prefix + ".") + (String) mapKey;
	    if (value instanceof ValueObject) {
		printInputVO(key, (ValueObject) value, sb);
	    } else if (value instanceof List) {
		List list = (List) value;
		int count = 0;
		for (Object lo : list) {
		    String outputKey = key;
		    // getListName scans the whole list, so every element gets the same name when any
		    // element has one; otherwise the running index is used.
		    if (!"".equals(getListName(list))) {
			outputKey = outputKey + "[" + getListName(list) + "]";
		    } else {
			outputKey = outputKey + "[#" + count + "]";
		    }

		    if (lo instanceof ValueObject) {
			printInputVO(outputKey, (ValueObject) lo, sb);
		    }
		    count++;
		}
	    } else {
		sb.append(key + " : " + value + "\n");
	    }
	}

    }

    /*
     * Traverses through list and if finds an VO with 'name' attribute. Then Value of that
     * attribute will be returned.
     */
    private static String getListName(List list) {
	// Returns the name attribute of the first ValueObject element that has one, or an empty string
	// when none does. The cast assumes that value is a String.
	for (Object e : list) {
	    if (e instanceof ValueObject) {
		for (Object key : ((ValueObject) e).getAttributes().keySet()) {
		    if (key instanceof String && "name".equals(key)) {
			return (String) ((ValueObject) e).getAttributes().get(key);
		    }
		}
	    }
	}
	return "";
    }

    /**
     * Builds catalog metadata and adds it to the provided input VO.
     */
    public static ValueObject populateInputVOWithCatalogMetaData(String catalogID, ValueObject inputVO,
	    OIMType oimType, String prefix) throws PolicyEngineInputVOBuilderException {
	RequestLogger.LOGGER.entering("InputVOBuilderUtil", "populateInputVOWithCatalogMetaData");

	// A null or empty catalog ID skips the service call and returns the input object unchanged,
	// logging IAM-2053032 at INFO.
	if (catalogID == null || "".equals(catalogID)) {
	    Serializable[] params = new Serializable[] { oimType, catalogID };
	    RequestLogger.LOGGER.info(LRB.DEFAULT.getString("IAM-2053032", params));
	    return inputVO;
	}

	CatalogService catalogService = Platform.getService(CatalogService.class);
	

	List<oracle.iam.catalog.vo.MetaData> catalogMetadataLst = null;
	try {
	    catalogMetadataLst = catalogService.getCatalogDetailsAsMetadata(null, catalogID, oimType, null);
	} catch (OperationNotSupportedException e) {
	    RequestLogger.LOGGER.log(Level.FINE, "Error occured while retriving Catalog details as metadata.", e);
	} catch (Exception e) {
	    Serializable[] params = new Serializable[] { oimType, catalogID, e.getMessage() };
	    RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2053030", params), e);
	    throw new PolicyEngineInputVOBuilderException(LRB.DEFAULT.getString("IAM-2053030", params), e);
	}
	// When there is no metadata, the input object is returned unchanged with IAM-2053031 logged at
	// INFO.
	if (catalogMetadataLst == null || catalogMetadataLst.isEmpty()){
	    Serializable[] params = new Serializable[] { oimType, catalogID };
	    RequestLogger.LOGGER.info(LRB.DEFAULT.getString("IAM-2053031", params));
	    return inputVO;
	}

	for (MetaData metaData : catalogMetadataLst) {
	    // Entries without a definition have no display name to build the key from, so they are
	    // skipped.
	    if (metaData.getMetaDataDefinition() == null) {
		continue;
	    }
	    inputVO.put(prefix + metaData.getMetaDataDefinition().getDisplayName(), metaData.getValue());
	}

	RequestLogger.LOGGER.fine("populateInputVOWithCatalogMetaData: Populated catalog Metadata successfully.");

	RequestLogger.LOGGER.exiting("InputVOBuilderUtil", "populateInputVOWithCatalogMetaData");

	return inputVO;
    }

}
