/*
 * Turns one row of a JDBC result set into an Account, reading every field by column label.
 * Spring's JDBC template calls mapRow once per row, and callers cast the returned Object because
 * the raw RowMapper type is used. The query must select all of these labels, or the matching
 * getter throws SQLException.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.Account;

import org.springframework.jdbc.core.RowMapper;

class AccountRowMapper implements RowMapper
{
    @Override
    public Object mapRow(ResultSet rs, int rowNum) throws SQLException
    {
        Account account = new Account();
        
        // getLong and getInt return 0 for SQL NULL, so an absent key or risk value arrives as 0,
        // not null.
        account.setId(rs.getLong("OIU_KEY"));
        account.setOrcId(rs.getLong("ORC_KEY"));
        account.setAppInstanceId(rs.getLong("APP_INSTANCE_KEY"));
        account.setAppInstanceName(rs.getString("APP_INSTANCE_NAME"));
        account.setAppInstanceDisplayName(rs.getString("APP_INSTANCE_DISPLAY_NAME"));
        account.setAccountType(rs.getString("ACCOUNT_TYPE"));
        account.setRequestKey(rs.getLong("REQUEST_KEY"));
        account.setUserId(rs.getLong("USR_KEY"));
        // Timestamps and strings, by contrast, stay null when the column is NULL.
        account.setCreateDate(rs.getTimestamp("ORC_CREATE"));
        account.setUpdateDate(rs.getTimestamp("ORC_UPDATE"));
        account.setStatus(rs.getString("OST_STATUS"));
        account.setSdkId(rs.getLong("SDK_KEY"));
        account.setItemRisk(rs.getInt("OIU_ITEM_RISK"));
        account.setOpenSod(rs.getBoolean("OIU_OPEN_SOD_VIOLATION"));
        int lastCertDecision = rs.getInt("OIU_LAST_CERT_DECISION");
        // wasNull reports only on the last column read, so it must follow this getInt directly;
        // putting another read in between would test the wrong column.
        if (rs.wasNull()) {
            // No decision stored: use the default decision value
            account.setLastCertificationDecision(5);
        }
        else {
            account.setLastCertificationDecision(lastCertDecision);
        }
        account.setLastCertificationRisk(rs.getInt("OIU_LAST_CERT_RISK"));
        account.setRiskUpdateDate(rs.getTimestamp("OIU_RISK_UPDATE_DATE"));
        account.setSummaryRisk(rs.getInt("OIU_SUMMARY_RISK"));
        account.setProvisioningMethodString(rs.getString("OIU_PROV_MECHANISM"));
        account.setProvisioningMethodRisk(rs.getInt("OIU_PROV_MECH_RISK"));
        account.setProvisionedBy(rs.getLong("OIU_PROV_BY"));
        account.setItResourceTypeId(rs.getLong("IT_RESOURCE_TYPE_ID"));
        account.setItResourceTypeName(rs.getString("IT_RESOURCE_TYPE_NAME"));
        
        return account;
    }
}
