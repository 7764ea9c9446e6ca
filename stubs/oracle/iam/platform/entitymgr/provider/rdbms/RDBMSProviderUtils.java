// Stand-in for the host platform's RDBMSProviderUtils: database helpers of the data providers.
package oracle.iam.platform.entitymgr.provider.rdbms;

/**
 * Database helpers of the data providers.
 */
public class RDBMSProviderUtils {
}
