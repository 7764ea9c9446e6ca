package oracle.iam.oimcommon.impl.dao;

/**
 * BaseDao is a base for all DAO modules in Identity Audit Service providing default access to constants.
 */
public interface BaseDao {

    /**
     * BATCH_SIZE is used to set the number of records that will be processed at one time during bulk processing iterations.
     */
    int BATCH_SIZE = 1000;

    /**
     * JDBC_BATCH_SIZE is used to set the number of records that will be processed at one time during bulk JDBC processing iterations.
     */
    int JDBC_BATCH_SIZE = 100;
}
