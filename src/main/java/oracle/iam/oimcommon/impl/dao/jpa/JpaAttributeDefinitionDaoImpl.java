/*
 * Returns the form fields behind a policy's entitlement values for one resource object. A single
 * native query joins the field definitions of the active form version to the policy's recorded
 * field values and keeps only those whose value names an Entitlement catalog entry, mapping rows
 * through "attributeDefinitionMap".
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.util.List;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.BaseJpaDao;
import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.oimcommon.impl.dao.AttributeDefinitionDao;
import oracle.iam.oimcommon.vo.AttributeDefinition;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.dao.DataAccessException;

public class JpaAttributeDefinitionDaoImpl extends BaseJpaDao implements AttributeDefinitionDao {

	private Logger logger = SuperLogger.getLogger();
	
	@Override
	public List<AttributeDefinition> getAttributeDefinitions(Long policyKey,
			Long resourceObjectKey) throws DataAccessException {
		
		// The query has no DISTINCT, so a field appears once for each matching POC and CATALOG
		// pair.
		String sql =
				"select sdc_key, sdc_name, sdc_label,certifiable \n" +
				"from sdc\n" +
				"join sdk on sdc.sdk_key = sdk.sdk_key and sdc.sdc_version = sdk.sdk_active_version\n" +
				"join poc on sdk.sdk_key = poc.sdk_key and poc.poc_field_name = sdc.sdc_name\n" +
				"join catalog on catalog.entity_name = poc.poc_field_value and catalog.entity_type = 'Entitlement'\n" +
				"where poc.pol_key= ? and poc.obj_key= ?";
		
		logger.fine("attribtue definition query:" + sql);
		
		Query query = getEntityManager().createNativeQuery(sql, "attributeDefinitionMap");
		// Parameter 1 is the policy key and 2 the resource object key, in the order of the WHERE
		// clause.
		query.setParameter(1, policyKey);
		query.setParameter(2, resourceObjectKey);
		DaoUtils.setQueryHints(query);

		@SuppressWarnings("unchecked")
		List<AttributeDefinition> attributes = (List<AttributeDefinition>)query.getResultList();

		logger.fine("attribute definitions returned:" + attributes);
		
		return attributes;
	}

}
