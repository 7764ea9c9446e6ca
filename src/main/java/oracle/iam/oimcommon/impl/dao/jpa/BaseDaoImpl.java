package oracle.iam.oimcommon.impl.dao.jpa;

import java.sql.Timestamp;
import java.util.Date;
import java.util.logging.Logger;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.sql.DataSource;

import oracle.iam.oimcommon.impl.dao.BaseDao;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.logging.SuperLogger;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.orm.jpa.EntityManagerFactoryUtils;
import org.springframework.orm.jpa.SharedEntityManagerCreator;

/**
 * BaseDaoImpl is a base implementation of {@link oracle.iam.oimcommon.impl.dao.BaseDao} using the JPA specification.
 */
public class BaseDaoImpl implements BaseDao {

    private EntityManagerFactory entityManagerFactory;
    /**
     * These fields are static, so the data source and templates are shared by every DAO instance.
     * They are created lazily on first use.
     */
    private static DataSource dataSource;
    private static JdbcTemplate jdbcTemplate;
    private static NamedParameterJdbcTemplate namedParameterJdbcTemplate;

    private Logger logger = SuperLogger.getLogger();

    /**
     * Returns the EntityManager for this Dao
     *
     * @return EntityManager
     */
    public EntityManager getEntityManager() {

        // Returns the EntityManager bound to the current transaction, or null when there is none.
        EntityManager em = EntityManagerFactoryUtils.getTransactionalEntityManager(this.entityManagerFactory, null);

        if (em == null) {

            logger.warning("Unable to get Transactional EntityManager. Check Transaction Demarcation.");
            logger.warning("Creating Entity Manager...");
            // Without a transaction, each call gets a shared EntityManager that makes one for each
            // query it creates and closes it once the query has run.
            em = SharedEntityManagerCreator.createSharedEntityManager(this.entityManagerFactory);
        }
        return em;
    }

    /**
     * Sets the entity manager factory.
     *
     * @param entityManagerFactory
     */
    public void setEntityManagerFactory(EntityManagerFactory entityManagerFactory) {

        this.entityManagerFactory = entityManagerFactory;
    }

    public DataSource getDataSource() {

        // Uses Platform's operational data source unless setDataSource supplied one first.
        if (null == dataSource) {

            dataSource = Platform.getOperationalDS();
        }

        return dataSource;
    }

    public JdbcTemplate getJdbcTemplate() {

        if (null == jdbcTemplate) {

            // The template keeps the data source that was current at its first use. A later
            // setDataSource does not rebuild templates already created.
            jdbcTemplate = new JdbcTemplate(getDataSource());
        }

        return jdbcTemplate;
    }

    public NamedParameterJdbcTemplate getNamedParameterJDBCTemplate() {

        if (null == namedParameterJdbcTemplate) {

            namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(getDataSource());
        }

        return namedParameterJdbcTemplate;
    }

    /**
     * Converts java.util.Date to java.sql.Timestamp
     *
     * @param tmpDate java.util.Date object
     * @return java.sql.Timstamp object
     */
    public Timestamp getSQLTimestamp(Date tmpDate) {

        // A null date gives null.
        Timestamp retDate = null;

        if (tmpDate != null)
            retDate = new java.sql.Timestamp(tmpDate.getTime());

        return retDate;
    }

    /**
     * Sets the data source.
     *
     * @param dataSource
     */

    public static void setDataSource(DataSource dataSource) {
        // This setter is static, so it changes the data source for all instances. It must run
        // before the first template is created to take effect there.
        BaseDaoImpl.dataSource = dataSource;
    }

}
