/*
 * Spring RowMapper that builds a full AccountAttributeValue from one row of an
 * entitlement-assignment query: the assignment, user, account, attribute and list-value keys, the
 * display value, risk and certification figures, provisioning details and the child table name and
 * key. The query must return every column read here, or the getter throws SQLException.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

import org.springframework.jdbc.core.RowMapper;

class AccountAttributeValueMapper implements RowMapper{

	@Override
	public Object mapRow(ResultSet rs, int i) throws SQLException {
		AccountAttributeValue aa = new AccountAttributeValue();		
		aa.setId(rs.getLong("ENT_ASSIGN_KEY"));
		aa.setUserId(rs.getLong("USR_KEY"));
		aa.setAccountId(rs.getLong("OIU_KEY"));
		aa.setAttributeId(rs.getLong("SDC_KEY"));
		aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));
		aa.setAttributeValue(rs.getString("ENTITY_DISPLAY_NAME"));
		// getInt and getBoolean return 0 and false for SQL NULL, so an unset risk reads as 0 and
		// an unknown SoD state as no open violations.
		aa.setSummaryRisk(rs.getInt("ENT_ASSIGN_SUMMARY_RISK"));
		aa.setItemRisk(rs.getInt("ENT_ASSIGN_ITEM_RISK"));
		aa.setOpenSodViolations(rs.getBoolean("ENT_ASSIGN_OPEN_SOD_VIOLATION"));
		aa.setSodRisk(rs.getInt("ENT_ASSIGN_SOD_RISK"));
		aa.setLastCertificationDecision(rs.getInt("ENT_ASSIGN_LAST_CERT_DECISION"));
		aa.setLastCertificationRisk(rs.getInt("ENT_ASSIGN_LAST_CERT_RISK"));
		// Unlike the numeric getters, getTimestamp gives null for SQL NULL.
		aa.setRiskUpdateDate(rs.getTimestamp("ENT_ASSIGN_RISK_UPDATE_DATE"));
		aa.setProvisioningMethodString(rs.getString("ENT_ASSIGN_PROV_MECHANISM"));
		aa.setProvisionedBy(rs.getLong("ENT_ASSIGN_PROV_BY"));
		aa.setProvisioningMethodRisk(rs.getInt("ENT_ASSIGN_PROV_MECH_RISK"));
		aa.setUdChildName(rs.getString("SDK_NAME"));
		aa.setUdChildKey(rs.getLong("UD_CHILD_KEY"));
		// SDC_NAME fills both the child value column name and, below, the attribute name.
		aa.setUdChildValueColumnName(rs.getString("SDC_NAME"));
		aa.setAttributeLabel(rs.getString("SDC_LABEL"));
		aa.setAttributeName(rs.getString("SDC_NAME"));
		return aa;
	}

}
