package oracle.iam.reconciliation.impl.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.reconciliation.config.vo.Form;
import oracle.iam.reconciliation.config.vo.Profile;
import oracle.iam.reconciliation.config.vo.ResourceType;
import oracle.iam.reconciliation.config.vo.TargetAttribute;
import oracle.iam.reconciliation.config.vo.Type;
import oracle.iam.reconciliation.exception.ConfigException;

/**
 * Base validator; subclasses extend validate with checks for their resource type.
 */
public abstract class ProfileValidator {

	protected void validate(Profile profile) {

		this.validateDataLength(profile);
		// Individual profile validators will implement this
	}

	// --------------------------------------------------------------------------------- private methods

	private void validateDataLength(Profile profile) {

		// One list is shared across all forms, so a failure reports the first form whose
		// attributes lack a length.
		ArrayList<String> invalidAttribNames = new ArrayList<String>(0);
		Form form = profile.getForm();
		this.validateDataLength(profile, form, invalidAttribNames);
		if (!invalidAttribNames.isEmpty()) {
			throw new ConfigException(profile, profile.getName() + " : Invalid Staging Table Column Length for attributes : " + invalidAttribNames);
		}

		Form[] childForm = form.getForm();
		if (null == childForm)
			return;

		for (Form f : childForm) {
			this.validateDataLength(profile, f, invalidAttribNames);
			if (!invalidAttribNames.isEmpty()) {
				throw new ConfigException(profile, profile.getName() + "." + f.getName() + " : Invalid Staging Table Column Length for attributes : " + invalidAttribNames);
			}
		}
	}

	private void validateDataLength(Profile profile, Form form, ArrayList<String> invalidAttribNames) {

		TargetAttribute[] targetAttribs = form.getTargetAttributes();
		for (TargetAttribute targetAttrib : targetAttribs) {
			Type type = targetAttrib.getStagingField().getType();
			Integer length = targetAttrib.getStagingField().getLength();
			// Only types with a positive default size need a positive staging column length.
			if (null == type.getDefaultSize() || type.getDefaultSize() <= 0) {
				continue; // types without a default size need no length
			}
			if (length == null || length <= 0) {
				invalidAttribNames.add(targetAttrib.getName());
			}
		}
	}
	
	/**
	 * Rejects a null matching rule or one that is only whitespace.
	 */
	protected void profileMatchingRuleCheck(Profile profile){
		if ((null == profile.getMatchingRule() ||
				"".equals(profile.getMatchingRule().trim())))
				throw new ConfigException(profile,
				"Matching rule is null or empty");
	}
	
	/**
	 * Checks the mapped OIM attribute names and column names against the entity metadata
	 * and that each attribute is mapped to its own column.
	 * @param profile
	 */
	protected void validateDescNameColNameAndMapping(Profile profile) {

		ResourceType resType = profile.getResourceType();
		// Validate Targetattributes for valid mapping using existing metadata
		List<TargetAttribute> mapping = profile.getForm().getMappedAttributes();
		
		HashMap<String, String> mappedAttribMap = new HashMap<String, String>();

		// Keyed by OIM attribute name; if two attributes map the same name, only the last field
		// name is checked.
		for (TargetAttribute attrib : mapping) {
			mappedAttribMap.put(attrib.getOIMAttribute().getName(),
					attrib.getOIMAttribute().getFieldName());
		}

		EntityMetadata metadata = ProfileUtil.getEntityMetadata
				(resType.toString());
		// key - 'mappedfieldname' value -'column fieldname'
		Map<String, String> entityAttribMap = metadata.getAttributeMap(); 
		
		/** check for Mapping of Desc NAME is valid or not **/
		Set<String> attribNames = entityAttribMap.keySet(); 
		// Copied so removeAll does not change the map's key set; what remains are names unknown to
		// the entity.
		Set<String> mappedOIMDescNames = new TreeSet<String>(mappedAttribMap.keySet());
		mappedOIMDescNames.removeAll(attribNames);
		if (mappedOIMDescNames.size() > 0) {
			throw new ConfigException(profile, "Profile :" + profile.getName()
					+ " InvalidAttributes : " + mappedOIMDescNames);
		}

		/** check for Mapping of COL NAME is valid or not **/

		Set<String> fieldNames = new TreeSet<String>(entityAttribMap.values());
		Set<String> mappedOIMColNames = new TreeSet<String>(mappedAttribMap
				.values());
		mappedOIMColNames.removeAll(fieldNames);

		// column names that differ only in case are accepted
		for (String mappedColName : new TreeSet<String>(mappedOIMColNames)) {
			for (String fldName : fieldNames) {
				if (fldName.equalsIgnoreCase(mappedColName)) {
					mappedOIMColNames.remove(mappedColName);
				}
			}
		}
		if (mappedOIMColNames.size() > 0) {
			throw new ConfigException(profile, "Profile :" + profile.getName()
					+ " InvalidColumnNames : " + mappedOIMColNames);
		}

		/** check for Mapping of Desc NAME with COL NAME is valid or not**/

		ArrayList<Map.Entry<String, String>> wrongMappings = new ArrayList<Map.Entry<String, String>>();
		// Each attribute must map to the same column the entity metadata gives it, ignoring case.
		for (Map.Entry<String, String> entry : mappedAttribMap.entrySet()) {
			if (!(entry.getValue()).equalsIgnoreCase(entityAttribMap
					.get(entry.getKey()))) { // compared case-insensitively
				wrongMappings.add(entry);
			}
		}
		if (wrongMappings.size() > 0) {
			throw new ConfigException(profile, "Profile :" + profile.getName()
					+ "  Invalid OIM Attribute-Field mappings: " + wrongMappings);
		}
	}
}
