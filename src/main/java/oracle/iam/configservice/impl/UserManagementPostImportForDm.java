/*
 * Acts as a data-import hook that adds custom user attributes after a batch of instances is
 * imported. The list overload of postImport rebuilds entity metadata from the supplied XML
 * document and builds attribute definitions from the form fields of the first "User UDF" instance.
 * It then runs saveAttributes through the transaction manager with propagation NOT_SUPPORTED.
 * Before saving, each source list of search attributes (results table, simple, advanced) is
 * trimmed of names the target already has, and only categories the target lacks are kept. A
 * failure escaping saveAttributes marks the transaction rollback-only and is rethrown wrapped; the
 * two single-instance hooks do nothing.
 */
package oracle.iam.configservice.impl;

import com.thortech.xl.ddm.engine.repository.intf.AttributeDataInstanceIntf;
import com.thortech.xl.ddm.engine.repository.intf.DMImportOperation;
import com.thortech.xl.ddm.engine.repository.intf.ICache;
import com.thortech.xl.ddm.engine.repository.intf.SchemaInstanceIntf;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.InvalidLookupException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.exception.NoSuchEntityException;
import oracle.iam.configservice.resources.LRB;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.configservice.vo.CategoryDefinition;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.tx.OIMTransactionCallbackWithoutResult;
import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.SuperRuntimeException;

import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.w3c.dom.Document;

public class UserManagementPostImportForDm implements DMImportOperation {

	@Override
	public void preImport(SchemaInstanceIntf arg0, ICache arg1) {
	}

	@Override
	public void postImport(SchemaInstanceIntf arg0, ICache arg1) {
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void postImport(final List<SchemaInstanceIntf> instanceList,
			ICache arg1,
			final Document eomDocument) {
		LogConfig.LOGGER.log(Level.INFO,
				"Inside PostImport method of UserManagementPostImportForDm");
		// With no document nothing is built or saved and no transaction is started.
		if (eomDocument != null) {
			final EntityMetadata entityMetadata = new EntityMetadata();
			// The metadata must be populated first, because the attribute lookups and every
			// source-system query below read from it.
			entityMetadata.generateObject(eomDocument);
			// Attribute definitions are collected before execute, outside the transactional
			// callback.
			final List<AttributeDefinition> attributeDefinitionList = getListOfAttributeDefinition(instanceList, entityMetadata);
			OIMTransactionManager txMgr = Platform.getOIMTransactionManager();
			// Spring's NOT_SUPPORTED runs the callback without a transaction, suspending any
			// current one; it is set before execute so it applies to this call.
			txMgr.setPropagationBehavior(TransactionDefinition.PROPAGATION_NOT_SUPPORTED);
			txMgr.execute(new OIMTransactionCallbackWithoutResult() {
				@Override
				public void processWithoutResult(TransactionStatus txStatus)
						throws Throwable {
					try {
						// NoSuchEntityException and ConfigManagerException are caught and logged
						// inside saveAttributes, so only other throwables reach the catch below.
						saveAttributes(entityMetadata, attributeDefinitionList);
					}
					catch (Throwable t) {
						// Rollback is flagged before rethrowing, and the wrapper keeps both the
						// message and the original cause.
						txStatus.setRollbackOnly();
						LogConfig.LOGGER.logp(
								Level.FINE,
								getClass().getName(),
								"PostImport",
								"Error inside PostImport method", t);
						throw new SuperRuntimeException(t.getMessage(), t);
					}
				}
			});
		}
	}

	private void saveAttributes(final EntityMetadata entityMetadata,
			final List<AttributeDefinition> attributeDefinitionList) {
		EntityUtil entityUtil = EntityUtil.getInstance();
		try {
			// Each target/source pair is reduced in place, e.g. target [A, B] and source [B, C]
			// leave source [C]. The source lists must therefore be modifiable, and only names new
			// to the target reach addAttribute.
			List<String> targetSearchResultsTableAttribute = entityUtil
					.getSearchResultsTableAttributes(Constants.Entity.USER);
			List<String> sourceSearchResultsTableAttribute = entityUtil
					.getSearchResultsTableAttributesForSourceSystem(Constants.Entity.USER, entityMetadata);
			updateAttributeList(targetSearchResultsTableAttribute, sourceSearchResultsTableAttribute);
			
			List<String> targetSimpleSearchAttributes = entityUtil.getSimpleSearchAttributes(Constants.Entity.USER);
			List<String> sourceSimpleSearchAttributes = entityUtil.getSimpleSearchAttributesForSourceSystem(Constants.Entity.USER, entityMetadata);
			updateAttributeList(targetSimpleSearchAttributes, sourceSimpleSearchAttributes);
			
			// Advanced search attributes arrive as a map, so its keys are copied into a fresh list
			// for the comparison.
			List<String> targetAdvancedSearchAttributes = new ArrayList<String>();		
			targetAdvancedSearchAttributes.addAll(entityUtil
					.getAdvancedSearchAttributes(Constants.Entity.USER).keySet());
			List<String> sourceAdvancedSearchAttributes = entityUtil
					.getAdvancedSearchAttributesForSourceSystem(Constants.Entity.USER, entityMetadata);
			updateAttributeList(targetAdvancedSearchAttributes, sourceAdvancedSearchAttributes);

			List<CategoryDefinition> categoryDefinition = handleCategories(entityUtil, entityMetadata);

			// The full attribute list is passed unfiltered, while the three search lists and the
			// categories hold only entries the target lacks.
			entityUtil.addAttribute(Constants.Entity.USER, attributeDefinitionList,
					categoryDefinition, sourceSimpleSearchAttributes, sourceAdvancedSearchAttributes, sourceSearchResultsTableAttribute);
		}
		catch (NoSuchEntityException e) {
			LogConfig.LOGGER.logp(
					Level.SEVERE,
					getClass().getName(),
					"saveAttributes",
					"IAM-3020000",
					new Object[] { Constants.Entity.USER.getValue() });
		}
		catch (ConfigManagerException e) {
			LogConfig.LOGGER.logp(
					Level.SEVERE,
					getClass().getName(),
					"saveAttributes",
					"IAM-3020011",
					e.getMessage());
		}
	}

	/**
	 * @param entityUtil
	 *          the entity util instance
	 * @param entityMetadata
	 *          the entity metadata
	 * @return list of CategoryDefinition
	 * @throws NoSuchEntityException
	 */
	private List<CategoryDefinition> handleCategories(
			EntityUtil entityUtil, EntityMetadata entityMetadata)
			throws NoSuchEntityException {
		// Both maps are keyed by category name, and only the source entries whose names the target
		// lacks are returned.
		final Map<String, CategoryDefinition> categoriesSourceSystem = entityUtil
				.getCategoriesForSourceSystem(Constants.Entity.USER, entityMetadata);
		final Map<String, CategoryDefinition> categoriesTargetSystem = entityUtil
				.getCategories(Constants.Entity.USER);
		return getNewCategories(categoriesTargetSystem, categoriesSourceSystem);
	}

	/**
	 * @param categoriesTargetSystem
	 *          categories of target system
	 * @param categoriesSourceSystem
	 *          categories of source system
	 * @return return new categories definition
	 */
	private List<CategoryDefinition> getNewCategories(
			Map<String, CategoryDefinition> categoriesTargetSystem,
			Map<String, CategoryDefinition> categoriesSourceSystem) {
		final List<CategoryDefinition> categoryDefinition = new ArrayList<CategoryDefinition>();
		// For example, source {X, Y} and target {Y} yield [X's definition]; the result order
		// follows the source map's key iteration.
		for (String categoryName : categoriesSourceSystem.keySet()) {
			if (!categoriesTargetSystem.containsKey(categoryName)) {
				categoryDefinition
						.add(categoriesSourceSystem.get(categoryName));
			}
		}
		return categoryDefinition;
	}

	/**
	 * Removes from the source list every attribute already present in the target list.
	 *
	 * @param targetSearchAttr
	 *          attributes of target system
	 * @param sourceSerachAttr
	 *          attributes of source system
	 */
	private void updateAttributeList(
			List<String> targetSearchAttr, List<String> sourceSerachAttr) {
			// removeAll deletes every occurrence, so a name duplicated in the source is dropped
			// entirely when the target has it.
			sourceSerachAttr.removeAll(targetSearchAttr);
	}

	@SuppressWarnings("rawtypes")
	private List<AttributeDefinition> getListOfAttributeDefinition(
			final List<SchemaInstanceIntf> instanceList,
			final EntityMetadata entityMetadata) {
		// Stops at the first "User UDF" instance; if none matches, or the list is empty, no
		// attribute is returned.
		SchemaInstanceIntf instance = null;
		for (int i = 0; i < instanceList.size(); i++) {
			// The literal is the receiver, so a null subtype simply fails the case-insensitive
			// match.
			if ("User UDF".equalsIgnoreCase(instanceList.get(i).getSubType())) {
				instance = instanceList.get(i);
				break;
			}
		}
		if (instance != null) {
			return getAttributeListFromInstance(instance, entityMetadata);
		}
		return new ArrayList<AttributeDefinition>();
	}

	/**
	 * @param instance
	 *          The schemaInstance
	 * @param entityMetadata
	 *          The EntityMetadata
	 * @return list of AttributeDefinition
	 */
	@SuppressWarnings("unchecked")
	private List<AttributeDefinition> getAttributeListFromInstance(
			SchemaInstanceIntf instance,
			EntityMetadata entityMetadata) {
		final List<AttributeDefinition> attributeDefinitionList = new ArrayList<AttributeDefinition>();
		AttributeDefinition attributeDefinition;
		final List<SchemaInstanceIntf> childrenList = instance.getChildrenList();
		Iterator<SchemaInstanceIntf> childreIterator = childrenList.iterator();
		while (childreIterator.hasNext()) {
			SchemaInstanceIntf instanceIntf = childreIterator.next();
			// Only children tagged FormField, in any case, produce attributes; other children are
			// ignored.
			if ("FormField".equalsIgnoreCase(instanceIntf.getMetaData()
					.getXmlTag())) {
				Map<String, AttributeDataInstanceIntf> map = instanceIntf
						.getAttributeValueMap();
				// The attribute map must contain the SDC_LABEL key. A field whose label value is
				// null is skipped, and the label becomes both the attribute name and the lookup
				// key below.
				if (map.get("SDC_LABEL").getNewValue() != null) {
					attributeDefinition = new AttributeDefinition(
							(String) map.get("SDC_LABEL").getNewValue());
					attributeDefinition.setBackendName(instanceIntf
							.getDisplayValue());
					// Type and backend type get the same normalized value, e.g. "FLOAT" gives
					// "double". A null variant leaves both unset.
					if (map.get("SDC_VARIANT_TYPE").getNewValue() != null) {
						attributeDefinition
							.setBackendType(getVariantTypeValues((String) map
								.get("SDC_VARIANT_TYPE").getNewValue()));
						attributeDefinition
							.setType(getVariantTypeValues((String) map
								.get("SDC_VARIANT_TYPE").getNewValue()));
					}
					// Unlike the other keys, SDC_SQL_LENGTH may be absent. The Long passes through
					// its decimal text into an Integer, e.g. 100L becomes "100" and then 100, and
					// a length beyond int range throws NumberFormatException.
					if (map.get("SDC_SQL_LENGTH") != null
							&& map.get("SDC_SQL_LENGTH").getNewValue() != null) {
						attributeDefinition.setMaxSize((Integer.valueOf(String
								.valueOf((Long) map.get("SDC_SQL_LENGTH")
										.getNewValue()))));
					}
					Map<String, AttributeDataInstanceIntf> formField = null;
					List<SchemaInstanceIntf> subChildList = instanceIntf
							.getChildrenList();
					// If several FormFieldProperty children exist, the last one wins; with none,
					// formField stays null and visibility defaults to true.
					for (int i = 0; i < subChildList.size(); i++) {
						SchemaInstanceIntf formFieldPropety = subChildList.get(i);
						if ("FormFieldProperty".equalsIgnoreCase(formFieldPropety
								.getMetaData().getXmlTag())) {
							formField = formFieldPropety.getAttributeValueMap();
						}
					}
					// The SDC_ENCRYPTED key must be present; its value "0" gives CLEAR, "1" gives
					// ENCRYPT, and anything else, including null, gives null.
					attributeDefinition
							.setEncryption(getEncryptionValue((String) map.get(
									"SDC_ENCRYPTED")
									.getNewValue()));
					attributeDefinition.setVisible(getVisibility(formField));
					attributeDefinition.setDefaultValue(map.get("SDC_DEFAULT")
							.getNewValue());
					// The display type is taken from the raw variant string rather than the
					// normalized type, e.g. "int" gives NUMBER.
					attributeDefinition.setDisplayType(getDisplayType((String) map
							.get("SDC_VARIANT_TYPE").getNewValue()));
					// This fixed category applies only when no existing source-system definition
					// replaces the built one.
					attributeDefinition.setCategory("CustomAttributes");
					AttributeDefinition attributeDefinitionUtil = null;
					EntityUtil entityUtil = EntityUtil.getInstance();
					try {
						// if the attribute exists for the source system, its
						// existing definition is used instead.
						attributeDefinitionUtil = entityUtil
							.getAttributeForSourceSystem(
								Constants.Entity.USER,
								(String) map.get("SDC_LABEL").getNewValue(),
								entityMetadata);
					}
					catch (NoSuchAttributeException e) {
						String message = LRB.DEFAULT
								.getString("IAM-3020003",
										new Object[] { attributeDefinition
												.getName() });
						LogConfig.LOGGER.logp(Level.SEVERE, getClass().getName(),
								"getAttributeListFromInstance", message, e.getMessage());
					}
					catch (InvalidLookupException e) {
						String message = LRB.DEFAULT
								.getString("IAM-3020010",
										new Object[] { attributeDefinition
												.getName() });
						LogConfig.LOGGER.logp(Level.SEVERE, getClass().getName(),
								"getAttributeListFromInstance", message, e.getMessage());
					}
					catch (ConfigManagerException e) {
						LogConfig.LOGGER.logp(
								Level.FINE,
								getClass().getName(),
								"getAttributeListFromInstance",
								"Error while getting attribute list from instance",
								e);
					}
					finally {
						// The finally block adds exactly one entry for each labelled form field,
						// preferring the looked-up definition.
						if (attributeDefinitionUtil != null)
							attributeDefinitionList.add(attributeDefinitionUtil);
						else
							attributeDefinitionList.add(attributeDefinition);
					}
				}
			}
		}
		return attributeDefinitionList;
	}

	/**
	 * @param string
	 *          variant type value
	 * @return variant type value
	 */
	private static String getVariantTypeValues(String string) {
		// Matching ignores case, and anything unmatched, including null or e.g. "Long", falls
		// through to "boolean".
		if ("String".equalsIgnoreCase(string))
			return "String";
		else if ("int".equalsIgnoreCase(string))
			return "int";
		else if ("Date".equalsIgnoreCase(string))
			return "Date";
		else if ("float".equalsIgnoreCase(string)
				|| "double".equalsIgnoreCase(string))
			return "double";
		else
			return "boolean";
	}

	/**
	 * @param variantType
	 *          variant type
	 * @return Display type
	 */
	private String getDisplayType(String variantType) {
		// Unlike getVariantTypeValues, boolean is matched explicitly here, and any unmatched or
		// null input returns null.
		if ("String".equalsIgnoreCase(variantType))
			return "TEXT";
		else if ("int".equalsIgnoreCase(variantType))
			return "NUMBER";
		else if ("Date".equalsIgnoreCase(variantType))
			return "DATE_ONLY";
		else if ("boolean".equalsIgnoreCase(variantType))
			return "BOOLEAN";
		else if ("float".equalsIgnoreCase(variantType)
				|| "double".equalsIgnoreCase(variantType))
			return "DOUBLE";
		return null;
	}

	/**
	 * @param encryptionvalue
	 *          encryption value
	 * @return encryption value
	 */
	private Constants.Encryption getEncryptionValue(String encryptionvalue) {
		// The comparison is case-sensitive and exact, so values such as " 1" or null give null.
		if ("0".equals(encryptionvalue))
			return Constants.Encryption.CLEAR;
		else if ("1".equals(encryptionvalue))
			return Constants.Encryption.ENCRYPT;
		return null;
	}

	/**
	 * @param formField
	 *          The Map<String, AttributeDataInstanceIntf>
	 * @return boolean
	 */
	private boolean getVisibility(
			Map<String, AttributeDataInstanceIntf> formField) {
		// A field is hidden only when its property name is "Visible Field" and its value is
		// "false", both ignoring case. A null map or any other property leaves it visible. A
		// non-null map must contain the SDP_PROPERTY_NAME key.
		if (formField != null
				&& "Visible Field".equalsIgnoreCase((String) formField.get(
						"SDP_PROPERTY_NAME").getNewValue())) {
			if ("false".equalsIgnoreCase((String) formField.get(
					"SDP_PROPERTY_VALUE").getNewValue()))
				return false;
			else
				return true;
		}
		return true;
	}
}
