/*
 * Reads and updates rows of the USG table, which pairs a user key (USR_KEY) with a role key
 * (UGP_KEY) and carries risk and certification columns for that pair. Lookups by a list of user
 * keys run batched IN queries through the named-parameter template and turn rows into RoleGrant
 * objects with RoleGrantMapper. Lookups by one role key come in two forms: a JDBC map-based one
 * that builds UserRoleAssignment objects, and a JPA native query that builds RoleGrant objects.
 * Both updates go through the inherited JdbcTemplate: one writes risk columns for many grants in
 * batches, the other changes the open-SOD flag of a single grant.
 */
package oracle.iam.oimcommon.impl.dao.jpa;

import java.math.BigDecimal;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.persistence.Query;

import oracle.iam.certification.dao.jpa.DaoUtils;
import oracle.iam.certification.vo.CertificationConstants;
import oracle.iam.oimcommon.impl.dao.RoleGrantDao;
import oracle.iam.oimcommon.utils.ListBatcher;
import oracle.iam.oimcommon.utils.RiskUtils;
import oracle.iam.oimcommon.vo.RoleGrant;
import oracle.iam.oimcommon.vo.UserRoleAssignment;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

/**
 * DAO for USG-related operations.<br>
 */
public class RoleGrantDaoImpl extends BaseDaoImpl implements RoleGrantDao {

    private Logger              logger                     = SuperLogger.getLogger();
    private static final String CLASSNAME                  = RoleGrantDaoImpl.class.getName();
    /**
     * Shared SQL prefix that ends with an open "IN (", so every user of it must append a
     * placeholder and the closing parenthesis. The join keeps only grants whose UGP_KEY appears in
     * CATALOG as an entity of type 'Role'; the by-role queries below do not apply this filter.
     */
    private static String       sqlComm                    = "SELECT UGP_KEY," + " USR_KEY," + " RUL_KEY," +
                                                                     " REQUEST_KEY," + " USG_RULE_BASED," +
                                                                     " USG_DATA_LEVEL," + " USG_CREATE," +
                                                                     " USG_CREATEBY," + " USG_UPDATE," +
                                                                     " USG_UPDATEBY," + " USG_NOTE," + " USG_ROWVER," +
                                                                     " USG_SUMMARY_RISK," + " USG_ITEM_RISK," +
                                                                     " USG_SOD_RISK," + " USG_OPEN_SOD_VIOLATION," +
                                                                     " USG_LAST_CERT_DECISION," + " USG_LAST_CERT_RISK," +
                                                                     " USG_RISK_UPDATE_DATE," + " USG_PROV_MECHANISM," +
                                                                     " USG_PROV_BY," + " USG_PROV_MECH_RISK" +
                                                                     " FROM USG JOIN CATALOG" +
                                                                     " ON USG.UGP_KEY = CATALOG.ENTITY_KEY" +
                                                                     " WHERE CATALOG.ENTITY_TYPE = 'Role'" +
                                                                     " AND USG.USR_KEY IN (";

    /**
     * @see oracle.iam.oimcommon.impl.dao.RoleGrantDao#findRoleGrantsJDBC(java.util.List)
     *
     * @param userIds
     * @return
     */
    @SuppressWarnings ("unchecked")
    @Override
	public List<RoleGrant> findRoleGrantsJDBC(List<Long> userIds) {
        List<RoleGrant> usrRoles = new ArrayList<RoleGrant>();
        // The batcher is built with a size of 1000, which keeps each IN list within the
        // 1000-expression limit Oracle places on such lists. Split that way, 2500 ids would take
        // three queries of 1000, 1000 and 500.
        ListBatcher<Long> batcher = new ListBatcher<Long>(userIds, 1000);
        while (batcher.hasValues()) {
            StringBuilder sb = new StringBuilder();
            sb.append(sqlComm);
            // NamedParameterJdbcTemplate expands a List bound to :userIds into one placeholder per
            // element, so the SQL text changes with each batch's size.
            sb.append(" :userIds ");
            sb.append(" ) ");

            Map<String, List<Long>> paramMap = new HashMap<String, List<Long>>();
            paramMap.put("userIds", batcher.getValues());

            List<RoleGrant> userRoles = getNamedParameterJDBCTemplate().query(sb.toString(), paramMap,
                                                                              new RoleGrantMapper());
            if (userRoles != null) {
                usrRoles.addAll(userRoles);
            }
            // Moving the batcher on is the only thing that changes the loop condition.
            batcher.next();
        }

        return usrRoles;
    }

	/**
	 * @see oracle.iam.oimcommon.impl.dao.RoleGrantDao#updateRoleGrantRiskAttributes(java.util.List)
	 *
	 * @param roleGrants
	 */
	@Override
	public void updateRoleGrantRiskAttributes(final List<RoleGrant> roleGrants) {
	    // A null or empty list returns at once, so no statement is prepared.
	    if (roleGrants == null || roleGrants.isEmpty())
	        return;

        final String qStr =
                            "UPDATE USG SET USG_ITEM_RISK = ?, " +
                            "            USG_SUMMARY_RISK = ?, " +
                            "            USG_LAST_CERT_DECISION = ?, " +
                            "            USG_LAST_CERT_RISK = ?, " +
                            "            USG_PROV_MECH_RISK = ?, " +
    		                "            USG_OPEN_SOD_VIOLATION = ?, " +
    		                "            USG_SOD_RISK = ?, " +
    		                "            USG_RISK_UPDATE_DATE = ? " +
    		                " WHERE USR_KEY = ? AND UGP_KEY = ?";
        final JdbcTemplate jTemplate = getJdbcTemplate();
        // Each batchUpdate call below gets one slice of up to 100 grants and sends it as one JDBC
        // batch.
        ListBatcher<RoleGrant> batcher = new ListBatcher<>(roleGrants, 100);

        while (batcher.hasValues()) {
            final List<RoleGrant> roleGrantBatch = batcher.getValues();
            jTemplate.batchUpdate(qStr, new BatchPreparedStatementSetter() {
                // Spring calls this for i from 0 to getBatchSize() - 1, so i indexes the current
                // slice, not the whole input list. Passing Types.NUMERIC lets setObject bind a
                // null value.
                public void setValues(PreparedStatement ps, int i) throws SQLException {
                    RoleGrant roleGrant = roleGrantBatch.get(i);
                    ps.setObject(1, roleGrant.getItemRisk(), Types.NUMERIC);
                    ps.setObject(2, roleGrant.getSummaryRisk(), Types.NUMERIC);
                    ps.setObject(3, roleGrant.getLastCertificationDecision(), Types.NUMERIC);
                    ps.setObject(4, roleGrant.getLastCertificationRisk(), Types.NUMERIC);
                    ps.setObject(5, roleGrant.getProvisioningMethodRisk(), Types.NUMERIC);
                    ps.setObject(6, roleGrant.isOpenSod(), Types.NUMERIC);
                    ps.setObject(7, roleGrant.getSodRisk(), Types.NUMERIC);
                    ps.setTimestamp(8, getSQLTimestamp(roleGrant.getRiskUpdateDate()));
                    // The last two parameters pick the row by user key and role key; a grant with
                    // no matching row updates nothing and raises no error.
                    ps.setObject(9, roleGrant.getUserId(), Types.NUMERIC);
                    ps.setObject(10, roleGrant.getRoleId(), Types.NUMERIC);
                    }

                @Override
                public int getBatchSize() {
                    return roleGrantBatch.size();
                }
             });
            batcher.next();
        }
	}

	@Override
	public void updateRoleGrantOpenSod(final long userId, final long roleId, final boolean openSod) {
        // Unlike the batch update, this writes no risk scores and sets USG_RISK_UPDATE_DATE to
        // null rather than to a timestamp.
        final String qStr = "UPDATE USG SET USG_OPEN_SOD_VIOLATION = ?, USG_RISK_UPDATE_DATE = null WHERE USR_KEY = ? AND UGP_KEY = ?";
        final JdbcTemplate jTemplate = getJdbcTemplate();
        jTemplate.update(qStr, new PreparedStatementSetter() {

            @Override
            public void setValues(PreparedStatement ps) throws SQLException {
                ps.setBoolean(1, openSod);
                ps.setLong(2, userId);
                ps.setLong(3, roleId);
            }

        });
	}

	@Override
	public List<UserRoleAssignment> findRoleMembersJDBC(Long roleId) {
		// Reads rows as column-name maps instead of through RoleGrantMapper, so a null column
		// stays null in the assignment instead of becoming 0.
		List<UserRoleAssignment> assigns = new LinkedList<UserRoleAssignment>();
		
		List <Map<String,Object>> rows = getJdbcTemplate().queryForList("SELECT UGP_KEY,\n" + "USR_KEY,\n" + "RUL_KEY,\n" + "REQUEST_KEY,\n"
                + "USG_RULE_BASED,\n" + "USG_DATA_LEVEL,\n" + "USG_CREATE,\n" + "USG_CREATEBY,\n" + "USG_UPDATE,\n" + "USG_UPDATEBY,\n"
                + "USG_NOTE,\n" + "USG_ROWVER,\n" + "USG_SUMMARY_RISK,\n" + "USG_ITEM_RISK,\n" + "USG_SOD_RISK,\n"
                + "USG_OPEN_SOD_VIOLATION,\n" + "USG_LAST_CERT_DECISION,\n" + "USG_LAST_CERT_RISK,\n" + "USG_RISK_UPDATE_DATE,\n"
                + "USG_PROV_MECHANISM,\n" + "USG_PROV_BY,\n" + "USG_PROV_MECH_RISK\n" + "FROM USG\n" + "WHERE UGP_KEY = ?",
                new Object[]{roleId});
		
		// The casts below assume the driver returns NUMBER columns as BigDecimal and the mechanism
		// column as String; any other type would throw ClassCastException. RUL_KEY, REQUEST_KEY
		// and the audit columns are selected but not copied.
		for (Map row : rows) {
            UserRoleAssignment a = new UserRoleAssignment();

            String provMechStr  = (String)row.get("USG_PROV_MECHANISM");
            a.setProvisioningMethod(RiskUtils.provMethToInteger(provMechStr));
            
            BigDecimal bd = (BigDecimal)row.get("UGP_KEY");
            a.setRoleId( (bd != null) ? bd.longValue() : null );

            bd = (BigDecimal)row.get("USR_KEY");
            a.setUserId( (bd != null) ? bd.longValue() : null );

            bd = (BigDecimal)row.get("USG_ITEM_RISK");
            a.setItemRisk( (bd != null) ? bd.intValue() : null );

            // Any positive value counts as an open violation: 1 gives true, 0 gives false, and a
            // null column gives null.
            bd = (BigDecimal)row.get("USG_OPEN_SOD_VIOLATION");
            a.setOpenSod( (bd != null) ? (bd.intValue() >0) : null );                   

            bd = (BigDecimal)row.get("USG_SOD_RISK");
            a.setSODRisk( (bd != null) ? bd.intValue() : null );

            bd = (BigDecimal)row.get("USG_SUMMARY_RISK");
            a.setSummaryRisk( (bd != null) ? bd.intValue() : null );

            bd = (BigDecimal)row.get("USG_LAST_CERT_DECISION");
            a.setLastCertificationDecision( (bd != null) ? bd.intValue() : null );

            bd = (BigDecimal)row.get("USG_LAST_CERT_RISK");
            a.setLastCertRisk ( (bd != null) ? bd.intValue() : null );

            bd = (BigDecimal)row.get("USG_PROV_MECH_RISK");
            a.setProvMechRisk ( (bd != null) ? bd.intValue() : null );

            bd = (BigDecimal)row.get("USG_PROV_BY");
            a.setProvisionedBy ( (bd != null) ? bd.longValue() : null );

            assigns.add(a);
		}
		return assigns;
	}
	
    /**
     * @see oracle.iam.oimcommon.impl.dao.RoleGrantDao#findRoleMembers(java.lang.Long)
     *
     * @param roleId
     * @return
     */
    @Override
    @SuppressWarnings ({ "unused", "unchecked" })
    public List<RoleGrant> findRoleMembers(Long roleId) {
        List<RoleGrant> usrRoles = new ArrayList<RoleGrant>();

        Object predefinedParams[] = new Object[]{roleId};
        // Runs the same column list as a native query through the entity manager, with the
        // result-set mapping named "roleGrantMap" turning rows into RoleGrant objects.
        Query query = DaoUtils.prepareQueryWithParams(
                getEntityManager(),
                "SELECT UGP_KEY,\n" + "USR_KEY,\n" + "RUL_KEY,\n" + "REQUEST_KEY,\n"
                        + "USG_RULE_BASED,\n" + "USG_DATA_LEVEL,\n" + "USG_CREATE,\n" + "USG_CREATEBY,\n" + "USG_UPDATE,\n" + "USG_UPDATEBY,\n"
                        + "USG_NOTE,\n" + "USG_ROWVER,\n" + "USG_SUMMARY_RISK,\n" + "USG_ITEM_RISK,\n" + "USG_SOD_RISK,\n"
                        + "USG_OPEN_SOD_VIOLATION,\n" + "USG_LAST_CERT_DECISION,\n" + "USG_LAST_CERT_RISK,\n" + "USG_RISK_UPDATE_DATE,\n"
                        + "USG_PROV_MECHANISM,\n" + "USG_PROV_BY,\n" + "USG_PROV_MECH_RISK\n" + "FROM USG\n" + "WHERE UGP_KEY = ?",
                predefinedParams, null, null, null, "roleGrantMap", null);

        List<RoleGrant> userRoles = (List<RoleGrant>) query.getResultList();
        if (userRoles != null) {
            usrRoles.addAll(userRoles);
        }

        // Fill in provisioning method data
        for (RoleGrant r : usrRoles) {
            Integer provMechAsInt = RiskUtils.provMethToInteger(r.getProvisioningMethodString());
            r.setProvisioningMethod(provMechAsInt);
        }

        return usrRoles;
    }

    /**
     * Row mapper for findRoleGrantsJDBC. getLong and getInt return 0 and getBoolean returns false
     * for SQL NULL, so a null key, risk or flag shows up as 0 or false here.
     */
    private class RoleGrantMapper implements RowMapper {
        @Override
        public Object mapRow(ResultSet rs, int i) throws SQLException {
            RoleGrant roleGrant = new RoleGrant();
            roleGrant.setRoleId(rs.getLong("UGP_KEY"));
            roleGrant.setUserId(rs.getLong("USR_KEY"));
            roleGrant.setRuleKey(rs.getLong("RUL_KEY"));
            roleGrant.setRequestKey(rs.getLong("REQUEST_KEY"));
            roleGrant.setItemRisk(rs.getInt("USG_ITEM_RISK"));
            roleGrant.setRuleBased(rs.getBoolean("USG_RULE_BASED"));
            roleGrant.setDataLevel(rs.getInt("USG_DATA_LEVEL"));
            roleGrant.setCreateDate(rs.getTimestamp("USG_CREATE"));
            roleGrant.setCreatedBy(rs.getLong("USG_CREATEBY"));
            roleGrant.setUpdateDate(rs.getTimestamp("USG_UPDATE"));
            roleGrant.setUpdatedBy(rs.getLong("USG_UPDATEBY"));
            roleGrant.setNote(rs.getString("USG_NOTE"));
            roleGrant.setSummaryRisk(rs.getInt("USG_SUMMARY_RISK"));
            roleGrant.setOpenSod(rs.getBoolean("USG_OPEN_SOD_VIOLATION"));
            roleGrant.setSodRisk(rs.getInt("USG_SOD_RISK"));
            // wasNull reports on the column read most recently, so it must come straight after
            // this getInt. A null decision becomes STATUS_NEVER_ACTED_ON instead of 0, which keeps
            // "never certified" distinct from a stored decision code of 0.
            int certLastDecision = rs.getInt("USG_LAST_CERT_DECISION");
            roleGrant.setLastCertificationDecision(rs.wasNull() ? CertificationConstants.STATUS_NEVER_ACTED_ON : certLastDecision);
            roleGrant.setLastCertificationRisk(rs.getInt("USG_LAST_CERT_RISK"));
            roleGrant.setRiskUpdateDate(rs.getTimestamp("USG_RISK_UPDATE_DATE"));
            roleGrant.setProvisioningMethodString(rs.getString("USG_PROV_MECHANISM"));
            // Derives the integer provisioning method from the string just stored, so both forms
            // are set on every mapped grant.
            Integer provMechAsInt = RiskUtils.provMethToInteger(roleGrant.getProvisioningMethodString());
            roleGrant.setProvisioningMethod(provMechAsInt);
            roleGrant.setProvisioningMethodRisk(rs.getInt("USG_PROV_MECH_RISK"));
            roleGrant.setProvisionedBy(rs.getLong("USG_PROV_BY"));
            return roleGrant;
		}
    }

}
