/*
 * Checks a CONFIGURE_SEARCH_ATTRIBUTES request before it runs. All three attribute lists must be
 * non-empty, the simple-search list must be contained in the advanced list, and no search-result
 * attribute may be one the entity marks as encrypted. The checks run in that order, and the first
 * failure throws its own exception with its message code. Other operations and bulk orchestrations
 * pass without checks.
 */
package oracle.iam.configservice.impl.handlers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.iam.configservice.api.Constants;
import oracle.iam.configservice.exception.EmptyAdvancedSearchAttributesException;
import oracle.iam.configservice.exception.EmptySearchResultsException;
import oracle.iam.configservice.exception.EmptySimpleSearchAttributesException;
import oracle.iam.configservice.exception.SearchResultsCanNotHaveEncryptedAttributeException;
import oracle.iam.configservice.exception.SimpleSearchNotSubsetException;
import oracle.iam.configservice.impl.EntityUtil;
import oracle.iam.configservice.utils.ConfigurationUtil;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.platform.kernel.ValidationException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.spi.ValidationHandler;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.Orchestration;

public class ConfigureSearchValidationHandler implements ValidationHandler {

	@Override
	public void validate(long pid, long eventid, Orchestration orchestration) 
			throws ValidationException, ValidationFailedException {
		
		String operation = orchestration.getOperation();
		HashMap<String, Serializable> contextParams = orchestration.getParameters();
		String configEntityType = (String)contextParams.get("entity_type");
		
		@SuppressWarnings("unchecked")
		List<String> simpleSearchAttrs = (ArrayList<String>)contextParams.get("simple_search_attrs");
		
		@SuppressWarnings("unchecked")
		List<String> advancedSearchAttrs = (ArrayList<String>)contextParams.get("advanced_search_attrs");
		
		@SuppressWarnings("unchecked")
		ArrayList<String> searchResultsParam = (ArrayList<String>)contextParams.get("search_results_attrs");
		// copied so that retainAll below does not modify the caller's list
		List<String> searchResultsAttrs = searchResultsParam == null ? null : new ArrayList<String>(searchResultsParam);
		
		if(operation.equals("CONFIGURE_SEARCH_ATTRIBUTES")) {
			// The advanced list is checked first, so a request with both the advanced and simple
			// lists empty reports the advanced-list error, IAM-3022030.
			if(advancedSearchAttrs == null || advancedSearchAttrs.size() == 0) {
				throw new EmptyAdvancedSearchAttributesException("IAM-3022030",null);
			} 
			
			if(simpleSearchAttrs == null || simpleSearchAttrs.size() == 0) {
				throw new EmptySimpleSearchAttributesException("IAM-3022031",null);
			}			
			
			if(searchResultsAttrs == null || searchResultsAttrs.size() == 0) {
				throw new EmptySearchResultsException("IAM-3022032",null);
			}
			
			// containsAll compares elements with equals. For example, simple [a] passes with
			// advanced [a, b], while simple [c] fails, and repeated entries in the simple list
			// change nothing.
			if(!advancedSearchAttrs.containsAll(simpleSearchAttrs)) {
				throw new SimpleSearchNotSubsetException("IAM-3022033",null);
			}
			
			Map <String, AttributeDefinition> attrListWithOnlyEncrypted = new HashMap<String, AttributeDefinition>();
			try {
				EntityUtil entityUtils = EntityUtil.getInstance();
				
				// Fetches the entity's attributes whose ENCRYPTION property equals ENCRYPT; their
				// map keys are what the result names are matched against below.
				attrListWithOnlyEncrypted = entityUtils.getAttributes(Constants.Entity.valueOf(configEntityType),
						Constants.Properties.ENCRYPTION,Constants.Encryption.ENCRYPT.toString());
				
			} catch (Exception e) {
				// The cause is unwrapped when there is one, so the validation failure carries the
				// underlying error rather than its wrapper.
				throw ConfigurationUtil.createValidationFailedException(
						e.getCause() == null ? e :e.getCause(),
						"IAM-3020049");
			}
			
			// After retainAll the copy holds only encrypted result attributes. For example,
			// results [login, password] with encrypted keys {password} leave [password], which is
			// then named in the IAM-3022034 error.
			searchResultsAttrs.retainAll(attrListWithOnlyEncrypted.keySet());

			if(searchResultsAttrs.size() > 0) {
				throw new SearchResultsCanNotHaveEncryptedAttributeException(
						"IAM-3022034",new String[] { searchResultsAttrs.toString() });
			}
		}
		
	}

	@Override
	public void validate(long pid, long eventid, BulkOrchestration bulkOrchestration) 
			throws ValidationException,ValidationFailedException {
		return;
	}

	@Override
	public void initialize(HashMap<String, String> args) {
		return;
	}
}
