// Stand-in for the host platform's SearchObligation: search criteria that the authorization service adds to a search.
package oracle.iam.platform.entitymgr.vo;

/**
 * Search criteria that the authorization service adds to a search.
 */
public class SearchObligation {
}
