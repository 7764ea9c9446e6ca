/*
 * Builds a RoleGrant from one result-set row, copying each column by label and then deriving the
 * numeric provisioning method from its stored string form. Spring's JDBC template calls mapRow
 * once per row, and the caller must cast the returned Object because the raw RowMapper type is
 * used.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.RoleGrant;

import org.springframework.jdbc.core.RowMapper;

class RolaGrantMapper implements RowMapper
{
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        RoleGrant roleGrant = new RoleGrant();
        
        roleGrant.setRoleId(rs.getLong("UGP_KEY"));
        roleGrant.setUserId(rs.getLong("USR_KEY"));
        roleGrant.setRuleKey(rs.getLong("RUL_KEY"));
        roleGrant.setRequestKey(rs.getLong("REQUEST_KEY"));
        roleGrant.setItemRisk(rs.getInt("USG_ITEM_RISK"));
        // getBoolean yields false for a NULL flag, and the numeric getters yield 0 for NULL
        // columns.
        roleGrant.setRuleBased(rs.getBoolean("USG_RULE_BASED"));
        roleGrant.setDataLevel(rs.getInt("USG_DATA_LEVEL"));
        roleGrant.setCreateDate(rs.getTimestamp("USG_CREATE"));
        roleGrant.setCreatedBy(rs.getLong("USG_CREATEBY"));
        roleGrant.setUpdateDate(rs.getTimestamp("USG_UPDATE"));
        roleGrant.setUpdatedBy(rs.getLong("USG_UPDATEBY"));
        roleGrant.setNote(rs.getString("USG_NOTE"));
        roleGrant.setSummaryRisk(rs.getInt("USG_SUMMARY_RISK"));
        roleGrant.setOpenSod(rs.getBoolean("USG_OPEN_SOD_VIOLATION"));
        int lastCertDecision = rs.getInt("USG_LAST_CERT_DECISION");
        // Checked right after the getInt above, since wasNull reflects only the most recently read
        // column.
        if (rs.wasNull()) {
            // No decision stored: use the default decision value
            roleGrant.setLastCertificationDecision(5);
        }
        else {
            roleGrant.setLastCertificationDecision(lastCertDecision);
        }
        roleGrant.setLastCertificationRisk(rs.getInt("USG_LAST_CERT_RISK"));
        roleGrant.setRiskUpdateDate(rs.getTimestamp("USG_RISK_UPDATE_DATE"));
        roleGrant.setProvisioningMethodString(rs.getString("USG_PROV_MECHANISM"));
        
        // Must run after the string setter above, because the integer form is computed from the
        // value already stored on the grant rather than read again from the row.
        Integer provMechAsInt = RiskUtils.provMethToInteger(roleGrant.getProvisioningMethodString());
        roleGrant.setProvisioningMethod(provMechAsInt);
        roleGrant.setProvisioningMethodRisk(rs.getInt("USG_PROV_MECH_RISK"));
        roleGrant.setProvisionedBy(rs.getLong("USG_PROV_BY"));
        
        return roleGrant;
    }
}
