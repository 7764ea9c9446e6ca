package oracle.iam.oimupgrade.standalone;

import java.sql.Connection;
import java.util.Map;
import java.util.logging.Logger;

import oracle.iam.oimupgrade.exceptions.OIMUpgradeException;

/**
 * One feature's part of an upgrade: whether it applies, its reports before and after, and the
 * upgrade itself, each given the database connection and the settings of the upgrade.
 */
public interface OIMUpgradable {

    /**
     * Whether this feature's upgrade applies to the database and settings given; it answers with
     * true or false and throws no checked exception.
     */
    boolean examine(Connection connection, Map<String, String> params, Logger logger);

    void preUpgradeReport(Connection connection, Map<String, String> params, Logger logger)
        throws OIMUpgradeException;

    void doUpgrade(Connection connection, Map<String, String> params, Logger logger) throws OIMUpgradeException;

    void postUpgradeReport(Connection connection, Map<String, String> params, Logger logger)
        throws OIMUpgradeException;
}
