/*
 * Converts one JDBC result-set row into an IDCUser by reading each column by name and copying it
 * into the matching setter, as a Spring RowMapper. The query feeding it must select every column
 * named here, because reading an absent column raises SQLException. Text and timestamp columns
 * keep SQL NULL as null. Numeric and boolean columns go through primitive getters, so NULL there
 * turns into a default value. The status column is collapsed into a two-value enum, and the raw
 * Object return means callers must cast the result.
 */
package oracle.iam.certification.dao.jpa;

import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.iam.certification.vo.IDCUser;
import oracle.iam.oimcommon.vo.User;

import org.springframework.jdbc.core.RowMapper;

class IDCUserMapper implements RowMapper {
	/**
	 * The row index argument is not read; the mapping relies only on the row the caller has
	 * already positioned the cursor on.
	 */
	public Object mapRow(ResultSet rs, int row) throws SQLException {
		IDCUser idcUser = new IDCUser();
		// getLong returns 0 for SQL NULL, so a missing ID or IAM_USER_ID cannot be told apart from
		// zero once mapped.
		idcUser.setId(rs.getLong("ID"));
		idcUser.setIamUserId(rs.getLong("IAM_USER_ID"));
		idcUser.setUserName(rs.getString("USERNAME"));
		idcUser.setFirstName(rs.getString("FIRSTNAME"));
		idcUser.setLastName(rs.getString("LASTNAME"));
		idcUser.setMiddleName(rs.getString("MIDDLENAME"));
		idcUser.setStreet(rs.getString("STREET"));
		idcUser.setCity(rs.getString("CITY"));
		idcUser.setStateOrProvince(rs.getString("STATEORPROVINCE"));
		idcUser.setZipOrPostalCode(rs.getString("ZIPORPOSTALCODE"));
		idcUser.setCountryOrRegion(rs.getString("COUNTRYORREGION"));
		idcUser.setFax(rs.getString("FAX"));
		idcUser.setPhone(rs.getString("PHONE"));
		idcUser.setExtension(rs.getString("EXTENSION"));
		idcUser.setMobile(rs.getString("MOBILE"));
		idcUser.setPager(rs.getString("PAGER"));
		idcUser.setTitle(rs.getString("TITLE"));
		idcUser.setPrimaryEmail(rs.getString("PRIMARYEMAIL"));
		idcUser.setSecondaryEmail(rs.getString("SECONDARYEMAIL"));
		idcUser.setOfficeName(rs.getString("OFFICENAME"));
		idcUser.setDescription(rs.getString("DESCRIPTION"));
		idcUser.setComments(rs.getString("COMMENTS"));
		idcUser.setSuspendedDate(rs.getTimestamp("SUSPENDEDDATE"));
		idcUser.setEnabledDate(rs.getTimestamp("ENABLEDDATE"));
		idcUser.setDisabledDate(rs.getTimestamp("DISABLEDDATE"));
		idcUser.setDeletedDate(rs.getTimestamp("DELETEDDATE"));
		idcUser.setUserData(rs.getString("USERDATA"));
		idcUser.setEmployeeId(rs.getString("EMPLOYEEID"));
		idcUser.setCustomProperty1(rs.getString("CUSTOMPROPERTY1"));
		idcUser.setCustomProperty2(rs.getString("CUSTOMPROPERTY2"));
		idcUser.setCustomProperty3(rs.getString("CUSTOMPROPERTY3"));
		idcUser.setCustomProperty4(rs.getString("CUSTOMPROPERTY4"));
		idcUser.setCustomProperty5(rs.getString("CUSTOMPROPERTY5"));
		idcUser.setCustomProperty6(rs.getString("CUSTOMPROPERTY6"));
		idcUser.setCustomProperty7(rs.getString("CUSTOMPROPERTY7"));
		idcUser.setCustomProperty8(rs.getString("CUSTOMPROPERTY8"));
		idcUser.setCustomProperty9(rs.getString("CUSTOMPROPERTY9"));
		idcUser.setCustomProperty10(rs.getString("CUSTOMPROPERTY10"));
		idcUser.setCustomProperty11(rs.getString("CUSTOMPROPERTY11"));
		idcUser.setCustomProperty12(rs.getString("CUSTOMPROPERTY12"));
		idcUser.setCustomProperty13(rs.getString("CUSTOMPROPERTY13"));
		idcUser.setCustomProperty14(rs.getString("CUSTOMPROPERTY14"));
		idcUser.setCustomProperty15(rs.getString("CUSTOMPROPERTY15"));
		idcUser.setCustomProperty16(rs.getString("CUSTOMPROPERTY16"));
		idcUser.setCustomProperty17(rs.getString("CUSTOMPROPERTY17"));
		idcUser.setCustomProperty18(rs.getString("CUSTOMPROPERTY18"));
		idcUser.setCustomProperty19(rs.getString("CUSTOMPROPERTY19"));
		idcUser.setCustomProperty20(rs.getString("CUSTOMPROPERTY20"));
		idcUser.setCreateUser(rs.getString("CREATEUSER"));
		idcUser.setUpdateUser(rs.getString("UPDATEUSER"));
		idcUser.setCreateDate(rs.getTimestamp("CREATEDATE"));
		idcUser.setUpdateDate(rs.getTimestamp("UPDATEDATE"));
		idcUser.setEmployeeType(rs.getString("EMPLOYEETYPE"));
		idcUser.setServiceDeskTicketNumber(rs.getString("SERVICEDESKTICKETNUMBER"));
		idcUser.setStartDate(rs.getTimestamp("STARTDATE"));
		idcUser.setEndDate(rs.getTimestamp("ENDDATE"));
		idcUser.setManager(rs.getString("MANAGER"));
		idcUser.setBusinessApprover(rs.getString("BUSINESSAPPROVER"));
		idcUser.setTechnicalApprover(rs.getString("TECHNICALAPPROVER"));
		idcUser.setDelegate(rs.getString("DELEGATE"));
		// This field comes from the column USER_LOCATION, breaking the name-for-name pattern the
		// other fields follow.
		idcUser.setLocation(rs.getString("USER_LOCATION"));
		idcUser.setJobCodes(rs.getString("JOBCODES"));
		// The four risk scores use getInt, so a NULL score is mapped as 0.
		idcUser.setSummaryRisk(rs.getInt("SUMMARY_RISK"));
		idcUser.setRoleSummaryRisk(rs.getInt("ROLE_SUMMARY_RISK"));
		idcUser.setEntitlementSummaryRisk(rs.getInt("ENTITLEMENT_SUMMARY_RISK"));
		idcUser.setAccountSummaryRisk(rs.getInt("ACCOUNT_SUMMARY_RISK"));
		idcUser.setOrganizationName(rs.getString("ORGANIZATION_NAME"));
		idcUser.setDepartment(rs.getString("DEPARTMENT"));
		idcUser.setGenerationQualifier(rs.getString("GENERATION_QUALIFIER"));
		// Only a non-null value equal to Active ignoring case gives Active, e.g. "ACTIVE" or
		// "active"; NULL or any other text, such as "Locked", becomes Disabled. The first read
		// guards the second against null.
		if((rs.getString("ID_STATUS") != null) && (rs.getString("ID_STATUS").equalsIgnoreCase(User.UserStatus.Active.name()))) {
			idcUser.setIdentityStatus(User.UserStatus.Active);
		}
		else {
			idcUser.setIdentityStatus(User.UserStatus.Disabled);
		}
		idcUser.setCommonName(rs.getString("COMMON_NAME"));
		// getBoolean maps a NULL ACCOUNT_LOCKED to false, so the user reads as unlocked.
		idcUser.setAccountLocked(rs.getBoolean("ACCOUNT_LOCKED"));
		return idcUser;
	}
}
