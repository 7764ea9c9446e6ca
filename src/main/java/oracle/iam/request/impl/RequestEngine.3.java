package oracle.iam.request.impl;

import java.io.Serializable;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import oracle.iam.exception.OIMError;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.usermgmt.internal.api.UserManagerInternal;
import oracle.iam.platform.Platform;
import oracle.iam.request.dataset.vo.Attribute;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.InvalidRequestDataException;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.resources.LRB;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.Request;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

/**
 * Checks request and beneficiary attribute data against dataset definitions. Most findings are
 * collected in a RequestDataValidationResult. Exceptions are thrown only for attributes unknown to
 * the dataset and for beneficiary problems.
 */
public class RequestEngine {

	/*
	 * Validates a request entity attribute against the dataset.
	 * Looks it up as an attribute reference first, then as a dataset attribute,
	 * and recurses into child attributes of parent attributes.
	 */
	public void validateRequestEntityAttribute(
			RequestEntityAttribute attribute, RequestDataSet dataSet,RequestDataValidationResult result,
			boolean isBulkRequest) throws RequestServiceException {
	String	attributeName	= attribute.getName();

		
	boolean isAttrRequired = false;
	
	// An attribute reference takes precedence over a plain dataset attribute of the same name. The
	// dataset attribute is consulted only when no reference matches.
	AttributeReference attrReference = getAttributeReference(attributeName,dataSet);
	if (attrReference != null) 
	{
		// isSystemType is a Boolean, so it is null-checked before unboxing. A null flag counts as
		// not a system type.
		if (attrReference.isSystemType() != null && attrReference.isSystemType()) 
		{
			result.getSystemTypeAttributes().add(attrReference.getName());
		}
		if (isBulkRequest && !attrReference.isAvailableInBulk()) 
		{
			result.getNonBulkAttributes().add(attrReference.getName());
		}
		isAttrRequired = isRequiredAttributeReference(attrReference);
		
		List<AttributeReference>	daSets = attrReference.getAttributeReference();
		// A non-empty child list marks a parent node. A null or empty list makes the attribute a
		// leaf that gets value validation.
		boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

		if (isNotAttributeNode) 
		{
			// A non-required parent sent without children is accepted and records nothing here.
			if (isAttrRequired && !attribute.hasChild()) 
			{
				result.getMissingAttributes().add(attribute.getName());
			} 
			else 
				if (attribute.hasChild()) 
				{
					List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
					// The required-child check looks only at direct children. The recursion then
					// validates each child by looking its name up in the whole dataset, not just
					// under this parent.
					checkForRequiredChildAttrRef(daSets, childAttributes, null,	result);
					for (RequestEntityAttribute childAttribute : childAttributes)
					{
						validateRequestEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
		} 
		else 
		{
			try 
			{
				// Leaf errors are collected, not thrown, so validation goes on over sibling
				// attributes. Only the first OIMError of the exception is kept.
				validateEntityAttribute(attribute, attrReference);
			} 
			catch (RequestServiceException rse) 
			{
				result.addError((OIMError) rse.getErrors().get(0));
			}
			
			
		}
	} 
	else 
	{
		Attribute attr = getDataSetAttribute(attributeName, dataSet);
		if (attr == null) 
		{
			Serializable[] params = { attribute.getName(),
					dataSet.getName() };
			// Unlike leaf errors, an attribute unknown to the dataset aborts the whole validation,
			// including when it appears as a nested child.
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050033", params);
			throw new RequestServiceException(
							"IAM-2050033",
							LRB.DEFAULT.getString("IAM-2050033", params), params);
		} 
		else 
		{
			if (isBulkRequest && !attr.isAvailableInBulk()) {
				result.getNonBulkAttributes().add(attr.getName());
			}
			isAttrRequired = isRequiredAttribute(attr);
			
			List<Attribute>	daSets = attr.getAttribute();
			boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

			if (isNotAttributeNode) {
				if (isAttrRequired && !attribute.hasChild()) {
					result.getMissingAttributes().add(attribute.getName());
				} else if (attribute.hasChild()) {
					List<RequestEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttr(daSets, childAttributes, null, result);
					for (RequestEntityAttribute childAttribute : childAttributes) {
						validateRequestEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
			} else 
			{
				
					try 
					{
						validateEntityAttribute(attribute, attr);
					} catch (RequestServiceException rse) 
					{
						result.addError((OIMError) rse.getErrors().get(0));
					}
					
	
			}
		}
	}

	// Required names are recorded even when the attribute produced an error or was reported
	// missing.
	if (isAttrRequired) {
		result.getRequiredAttributes().add(attribute.getName());
	}
	
		
	}

	/*
	 * Checks if the child attributes provided in request
	 * contain all mandatory child attributes
	 */
	private void checkForRequiredChildAttr(
			List<Attribute> datasetChildAttrs,
			List<RequestEntityAttribute> requestEntityAttributes,
			List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
			RequestDataValidationResult result) {
		// Only required dataset children are checked. Each one missing by exact, case-sensitive
		// name is added to the missing list once.
		for (Attribute datasetChildAttr : datasetChildAttrs) {
			if (datasetChildAttr.isRequired()) {
				boolean isChildAttributePresent = false;
				search: {
					// If the request list is non-null, the beneficiary list is ignored. Callers
					// pass exactly one of them and null for the other.
					if (requestEntityAttributes != null) {
						for (RequestEntityAttribute childAttribute : requestEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttr.getName())) {
								isChildAttributePresent = true;
								// The labeled break leaves both the inner loop and the if/else at
								// the first match.
								break search;
							}
						}
					} else if (beneficiaryEntityAttributes != null) {
						for (RequestBeneficiaryEntityAttribute childAttribute : beneficiaryEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttr.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					}

				}
				if (!isChildAttributePresent) {
					result.getMissingAttributes().add(
							datasetChildAttr.getName());
				}
			}
		}
	}

	/*
	 * Checks if the child attributes provided in request
	 * contain all mandatory child attributes
	 */	
	private void checkForRequiredChildAttrRef(
			List<AttributeReference> datasetChildAttrRefs,			
			List<RequestEntityAttribute> requestEntityAttributes,
			List<RequestBeneficiaryEntityAttribute> beneficiaryEntityAttributes,
			RequestDataValidationResult result) {
		
		for (AttributeReference datasetChildAttrRef : datasetChildAttrRefs) {
			// Unlike checkForRequiredChildAttr, this goes through isRequiredAttributeReference
			// rather than reading the required flag directly.
			if (isRequiredAttributeReference(datasetChildAttrRef)) {
				boolean isChildAttributePresent = false;
				search: {
					if (requestEntityAttributes != null) {
						for (RequestEntityAttribute childAttribute : requestEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttrRef.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					} else if (beneficiaryEntityAttributes != null) {
						for (RequestBeneficiaryEntityAttribute childAttribute : beneficiaryEntityAttributes) {
							if (childAttribute.getName().equals(
									datasetChildAttrRef.getName())) {
								isChildAttributePresent = true;
								break search;
							}
						}
					}

				}
				if (!isChildAttributePresent) {
					result.getMissingAttributes().add(
							datasetChildAttrRef.getName());
				}
			}
		}
	}

	/*
	 * Validates a beneficiary entity attribute against the dataset.
	 * Looks it up as an attribute reference first, then as a dataset attribute,
	 * and recurses into child attributes of parent attributes.
	 */
	public void validateBeneficiaryEntityAttribute(
			RequestBeneficiaryEntityAttribute attribute, RequestDataSet dataSet,RequestDataValidationResult result,
			boolean isBulkRequest) throws RequestServiceException {
	// Mirrors validateRequestEntityAttribute for beneficiary data, with the same lookup order,
	// collection rules and abort on unknown attributes.
	String	attributeName	= attribute.getName();

	boolean isAttrRequired = false;
	
	AttributeReference attrReference = getAttributeReference(attributeName,dataSet);
	if (attrReference != null) 
	{
		if (attrReference.isSystemType() != null && attrReference.isSystemType()) 
		{
			result.getSystemTypeAttributes().add(attrReference.getName());
		}
		if (isBulkRequest && !attrReference.isAvailableInBulk()) 
		{
			result.getNonBulkAttributes().add(attrReference.getName());
		}
		isAttrRequired = isRequiredAttributeReference(attrReference);
		
		List<AttributeReference>	daSets = attrReference.getAttributeReference();
		boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

		if (isNotAttributeNode) 
		{
			if (isAttrRequired && !attribute.hasChild()) 
			{
				result.getMissingAttributes().add(attribute.getName());
			} 
			else 
				if (attribute.hasChild()) 
				{
					List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttrRef(daSets, null, childAttributes,	result);
					for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes)
					{
						validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
		} 
		else 
		{
			try 
			{
				validateBeneficiaryEntityAttribute(attribute, attrReference);
			} 
			catch (RequestServiceException rse) 
			{
				result.addError((OIMError) rse.getErrors().get(0));
			}
		}
	} 
	else 
	{
		Attribute attr = getDataSetAttribute(attributeName, dataSet);
		if (attr == null) 
		{
			Serializable[] params = { attribute.getName(),
					dataSet.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050033", params);
			throw new RequestServiceException(
							"IAM-2050033",
							LRB.DEFAULT.getString("IAM-2050033", params), params);
		} 
		else 
		{
			if (isBulkRequest && !attr.isAvailableInBulk()) {
				result.getNonBulkAttributes().add(attr.getName());
			}
			isAttrRequired = isRequiredAttribute(attr);
			
			List<Attribute>	daSets = attr.getAttribute();
			boolean	isNotAttributeNode	= (	(daSets != null) && (daSets.size() > 0) ) ? true : false;

			if (isNotAttributeNode) {
				if (isAttrRequired && !attribute.hasChild()) {
					result.getMissingAttributes().add(attribute.getName());
				} else if (attribute.hasChild()) {
					List<RequestBeneficiaryEntityAttribute> childAttributes = attribute.getChildAttributes();
					checkForRequiredChildAttr(daSets, null, childAttributes, result);
					for (RequestBeneficiaryEntityAttribute childAttribute : childAttributes) {
						validateBeneficiaryEntityAttribute(childAttribute, dataSet, result, isBulkRequest);
					}
				}
			} else 
			{
					try 
					{
						validateBeneficiaryEntityAttribute(attribute, attr);
					} catch (RequestServiceException rse) 
					{
						result.addError((OIMError) rse.getErrors().get(0));
					}
			}
		}
	}

	if (isAttrRequired) {
		result.getRequiredAttributes().add(attribute.getName());
	}
	}
	
	public void validateEntityAttribute(RequestEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException 
	{
		// Defaults apply when the definition leaves these unset. With no length, values are
		// validated against 255; required and masked default to false.
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		boolean isMultiValued = attrRef.isMultiValued();
		
		// The MLS flag on the request attribute is overwritten only when the reference defines
		// one. Otherwise the caller's setting stays.
		if (attrRef.isMls()!=null)
		{
			attribute.setMLS(attrRef.isMls());
		}
		
		validateEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked,isMultiValued);
	}
 	
	public void validateEntityAttribute(RequestEntityAttribute attribute, Attribute attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		// dataset attributes are always treated as single valued
		validateEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked,false);
	}
	
	public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, AttributeReference attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		if (attrRef.isMls()!=null)
		{
			attribute.setMLS(attrRef.isMls());
		}
		
		validateBeneficiaryEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked);
	}
	
	public void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, Attribute attrRef) throws RequestServiceException 
	{
		int		nlength		= (attrRef.getLength() != null ? attrRef.getLength() : 255);
		boolean	isRequired	= (attrRef.isRequired() != null? attrRef.isRequired() : false);
		boolean	isMasked	= (attrRef.isMasked() != null? attrRef.isMasked() : false);
		
		validateBeneficiaryEntityAttribute(attribute,	attrRef.getType(), isRequired, nlength, isMasked);
	}

	
	/**
	 * Checks run in a fixed order: missing type, type mismatch, masked sync, value shape, then
	 * value content. The first failure throws.
	 */
	private void validateEntityAttribute(RequestEntityAttribute attribute, String attrType, boolean isAttrRequired, int length, boolean masked, boolean isMultiValued)
			throws RequestServiceException {
		if (attribute.getType() == null) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050060", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050060",
					LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
		}
		
		// attrType must be the exact name of a TYPE constant. Enum.valueOf throws
		// IllegalArgumentException for any other string and NullPointerException for null.
		RequestEntityAttribute.TYPE rf = RequestEntityAttribute.TYPE
				.valueOf(attrType);
		
		if (!(rf.equals(attribute.getType()))) {
			Serializable[] params = { attribute.getName(),
					attribute.getType().toString(),
					attrType };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050061",params);
			throw new RequestServiceException(
					"IAM-2050061",
					LRB.DEFAULT.getString("IAM-2050061", params), params);
		}
		// The dataset's masked setting overrides whatever the caller sent. validateRequest later
		// encrypts exactly the attributes flagged masked.
		if (attribute.isMasked() != masked) {
			attribute.setMasked(masked);
		}
		// a single valued attribute must not carry a list of values
		if (!isMultiValued && (attribute.getValues()!=null && attribute.getValues().size()>0))
		{
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050233", attribute.getName());
            Serializable[] params = {attribute.getName()};
			throw new RequestServiceException("IAM-2050233",
					LRB.DEFAULT.getString("IAM-2050233", new Object[] { attribute.getName() }),params);

		}
		
		
		// a multi valued attribute must not carry a single value
		if(isMultiValued && attribute.getValue()!=null)
		{
            Serializable[] params = {attribute.getName()};
			RequestLogger.LOGGER.log(Level.SEVERE, "IAM-2050232", attribute.getName());
			throw new RequestServiceException("IAM-2050232",
					LRB.DEFAULT.getString("IAM-2050232", new Object[] { attribute.getName() }),params);
		}
		
		
		// Content is validated only when a value is present. For a single-valued attribute, the
		// values list was already rejected above, so only getValue counts.
		if (attribute.getValue() != null || ((isMultiValued) && (attribute.getValues()!=null && attribute.getValues().size()>0))) 
		{
			
			isValidValue(attribute, length);
			// The String type test comes before the cast in the && chain, so non-String values are
			// never cast. For example, a required String value of "   " trims to "" and is
			// rejected as IAM-2050246.
			if (attribute.getValue() != null && isAttrRequired && (rf == RequestEntityAttribute.TYPE.String
					&& ((String) attribute.getValue()).trim().equalsIgnoreCase(
							""))) {
				Serializable[] params = { attribute.getName() };
				RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050246", attribute.getName());
				throw new RequestServiceException(
						"IAM-2050246",
						LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
			}
		} else if (isAttrRequired) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050063", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050063",
					LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }), params);
		}
	}
	
	/**
	 * Beneficiary attributes have no multi-valued handling. Only getValue is considered, so a
	 * values list alone counts as no value.
	 */
	private void validateBeneficiaryEntityAttribute(RequestBeneficiaryEntityAttribute attribute, String attrType, boolean isAttrRequired, int length, boolean masked)
			throws RequestServiceException {
		if (attribute.getType() == null) {
			Serializable[] params = { attribute.getName() };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050060", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050060",
					LRB.DEFAULT.getString("IAM-2050060", new Object[] { attribute.getName() }), params);
		}
		
		RequestBeneficiaryEntityAttribute.TYPE rf = RequestBeneficiaryEntityAttribute.TYPE
				.valueOf(attrType);
		
		if (!(rf.equals(attribute.getType()))) {
			Serializable[] params = { attribute.getName(),
					attribute.getType().toString(),
					attrType };
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050061",params);
			throw new RequestServiceException(
					"IAM-2050061",
					LRB.DEFAULT.getString("IAM-2050061", params), params);
		}
		if (attribute.isMasked() != masked) {
			attribute.setMasked(masked);
		}
		if (attribute.getValue() != null) 
		{
			isValidValue(attribute, length);
			if (attribute.getValue() != null && isAttrRequired && (rf == RequestBeneficiaryEntityAttribute.TYPE.String
					&& ((String) attribute.getValue()).trim().equalsIgnoreCase(
							""))) {
				Serializable[] params = { attribute.getName() };
				RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050246", attribute.getName());
				throw new RequestServiceException(
						"IAM-2050246",
						LRB.DEFAULT.getString("IAM-2050246", new Object[] { attribute.getName() }), params);
			}
		} else if (isAttrRequired) {
			RequestLogger.LOGGER.log(java.util.logging.Level.SEVERE, "IAM-2050063", attribute.getName());
			throw new RequestServiceException(
					"IAM-2050063",
					LRB.DEFAULT.getString("IAM-2050063", new Object[] { attribute.getName() }),
					new Serializable[] { attribute.getName() });
		}
	}

	/*
	 * Validates the beneficiaries of a top level request: checks the beneficiary
	 * type, verifies user beneficiaries exist, and runs the request data validator
	 * plugin with masked attributes encrypted, decrypting them afterwards.
	 * Without beneficiaries, the plugin runs on the target entities.
	 */
	public void validateRequest(Request request, String modelName) throws RequestServiceException,
			InvalidRequestDataException {

		List<Beneficiary> beneficiaries = request.getBeneficiaries();
		List<RequestEntity> targetEntities = request.getTargetEntities();

		RequestUtil.getInstance();

		// Only top-level requests are validated here. A request with a parent skips all of these
		// checks and the plugin.
		if (request.getParentRequest() == null) {
			// Beneficiaries take precedence. Target entities are passed to the plugin only when
			// the beneficiary list is null or empty.
			if (beneficiaries != null && beneficiaries.size() > 0) {
				for (Beneficiary beneficiary : beneficiaries) {
					List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

					// A null or empty beneficiary type is rejected before any lookup. The error
					// reports the beneficiary's display name.
					if (beneficiary.getBeneficiaryType() == null
							|| beneficiary.getBeneficiaryType().equals("")) {
						String beneficiaryDisplayName = RequestUtil.getInstance()
								.getUserDisplayName(beneficiary.getBeneficiaryKey());
						Serializable[] ss = {beneficiaryDisplayName};
						throw new InvalidRequestDataException(
								"IAM-2050230",
								LRB.DEFAULT.getString("IAM-2050230", ss),
								ss);
					}

					// The type comparison ignores case, so "user" and "USER" are treated the same
					// as "User".
					if (beneficiary.getBeneficiaryType().equalsIgnoreCase("User")) {
						// Validate User Key in UserStore
						UserManagerInternal userManager = (UserManagerInternal)Platform.getService(UserManagerInternal.class);
						String userKey = beneficiary.getBeneficiaryKey();
						Set<String> retAttrs = new HashSet<String>();
						// Only the login attribute is requested, because the call serves solely as
						// an existence check on the user key.
						retAttrs.add("User Login");

						try 
						{
							// getting basic information will do
							userManager.getDetails(userKey, retAttrs, false);
						} 
						catch (NoSuchUserException nex) 
						{
							Serializable[] params1 = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050114", params1), nex);
							InvalidRequestDataException invalidRequestDataException = new InvalidRequestDataException("IAM-2050114",
									LRB.DEFAULT.getString("IAM-2050114", params1), params1, nex);
							throw invalidRequestDataException;
						} 
						catch (Exception ex) 
						{
							Serializable[] params1 = { userKey };
							RequestLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2050115", params1), ex);
							RequestServiceException requestServiceException = new RequestServiceException("IAM-2050115",
									LRB.DEFAULT.getString("IAM-2050115", params1), params1, ex);
							throw requestServiceException;
						}

						// encrypt masked beneficiary attributes before the plugin runs
						for (RequestBeneficiaryEntity requestBeneficiaryEntity : entities) {
							List<RequestBeneficiaryEntityAttribute> requestBeneficiaryEntityAttributeList = requestBeneficiaryEntity
									.getEntityData();
							for (RequestBeneficiaryEntityAttribute requestBeneficiaryEntityAttribute : requestBeneficiaryEntityAttributeList) {
								if (requestBeneficiaryEntityAttribute.isMasked()) {
									RequestUtil.getInstance().encryptAttribute(
											requestBeneficiaryEntityAttribute);
								}
							}
						}
					}
					// The plugin runs for every beneficiary, whatever its type, after the User
					// checks and encryption.
					invokeRequestDataValidatorPlugin(request, beneficiary);

					// decrypt back if user beneficiary
					if (beneficiary.getBeneficiaryType().equalsIgnoreCase("User")) {
						for (RequestBeneficiaryEntity re : entities) {
							List<RequestBeneficiaryEntityAttribute> requestBeneficiaryEntityAttributeList = re
									.getEntityData();
							for (RequestBeneficiaryEntityAttribute requestBeneficiaryEntityAttribute : requestBeneficiaryEntityAttributeList) {
								if (requestBeneficiaryEntityAttribute.isMasked()) {
									RequestUtil.getInstance().decryptAttribute(
											requestBeneficiaryEntityAttribute);
									// The attribute is flagged masked again after decryption, so
									// it stays marked masked whatever decryptAttribute leaves in
									// the flag.
									requestBeneficiaryEntityAttribute.setMasked(true);
								}
							}
						}
					}
				}
			} else if (targetEntities != null && targetEntities.size() > 0) {
				invokeRequestDataValidatorPlugin(request);
			}
		}
	}
}
