package oracle.iam.certification.dao.jpa;

import oracle.iam.certification.dao.SequenceDao;

/**
 * <code>JpaSequenceDaoImpl</code> draws the ids of the certification rows (definitions,
 * certifications, action history) from the database sequences named by its callers.
 */
public class JpaSequenceDaoImpl extends BaseJpaDao implements SequenceDao {

    /**
     * Each call advances the named sequence, and a rollback of the caller's transaction does not
     * give the drawn value back.
     */
    @Override
    public Long getNextSequenceId(String sequenceName) {
        // a sequence name can't be bound: the callers pass their own constant names
        return getJdbcTemplate().queryForObject("SELECT " + sequenceName + ".NEXTVAL FROM DUAL", Long.class);
    }
}
