package oracle.iam.reconciliation.utils;

/**
 * Runs queries of reconciliation on the operational database: the application part's template,
 * under the name reconciliation uses.
 */
public class DBAccessTemplate extends oracle.iam.application.util.DBAccessTemplate {
}
