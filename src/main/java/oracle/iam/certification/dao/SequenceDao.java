package oracle.iam.certification.dao;

/**
 * SequenceDao.
 */
public interface SequenceDao {

    /**
     * The next value of the named database sequence.
     */
    Long getNextSequenceId(String sequenceName);
}
