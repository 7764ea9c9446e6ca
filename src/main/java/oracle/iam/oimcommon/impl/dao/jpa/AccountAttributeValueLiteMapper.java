/*
 * Spring RowMapper that turns one row into an AccountAttributeValue holding only the attribute
 * key, list value key, label and name.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.oimcommon.vo.AccountAttributeValue;

import org.springframework.jdbc.core.RowMapper;

class AccountAttributeValueLiteMapper implements RowMapper{

	@Override
	public Object mapRow(ResultSet rs, int i) throws SQLException {
		
		AccountAttributeValue aa = new AccountAttributeValue();
		
		// getLong returns 0 for SQL NULL, so a missing key appears as 0, not null.
		aa.setAttributeId(rs.getLong("SDC_KEY"));
		aa.setAttributeValueId(rs.getLong("ENT_LIST_KEY"));
		aa.setAttributeLabel(rs.getString("SDC_LABEL"));
		aa.setAttributeName(rs.getString("SDC_NAME"));
		return aa;
	}

}
