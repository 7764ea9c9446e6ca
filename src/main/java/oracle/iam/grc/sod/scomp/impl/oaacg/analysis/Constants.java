/*
 * Holds string constants shared by the analysis classes: group delimiters, request status texts,
 * action path segments, property keys and policy attribute names. AuthorizeUtility appends
 * ACTION_AUTHORIZE to the server URL after a slash to build its request URL. It also uses the same
 * segment, with a leading slash, as the uri in its digest authorization.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

public class Constants {

	/**
	 * The closing marks end with a trailing space, so text built from consecutive groups stays
	 * separated without extra spacing.
	 */
	public static final String OUTER_DELIM_START = "[";
	public static final String OUTER_DELIM_END = "] ";
	public static final String INNER_DELIM_START = "(";
	public static final String INNER_DELIM_END = ") ";

	/**
	 * Human-readable status and result texts for an SoD evaluation request.
	 */
	public static final String SOD_EVAL_REQ_STA_INCOMPLETE = "SoD Analysis in Progress";
	public static final String SOD_EVAL_REQ_STA_COMPLETE = "SoD Analysis Completed";
	public static final String SOD_EVAL_REQ_RES_FAIL = "SoD Conflicts are Identified";
	public static final String SOD_EVAL_REQ_RES_SUCCESS = "No SoD Conflicts Identified";

	public static final String ACTION_AUTHENTICATE = "Authenticate";
	public static final String ACTION_DATASOURCE_LIST_QUERY = "DataSourceListQuery";
	public static final String ACTION_POLICY_QUERY = "PolicyQuery";
	public static final String ACTION_START_ANALYSIS = "StartAsyncConflictAnalysis";
	public static final String ACTION_START_SIMULATION = "StartAsyncSimulation";
	public static final String ACTION_QUERY_ANALYSIS = "AnalysisSummaryQuery";
	public static final String ACTION_CONFLICT_LIST_QUERY = "ConflictListQuery";
	public static final String REFID_PROP = "referenceID";
	public static final String ORIG_USER_ID = "origuserid";
	public static final String RESEND = "resend";

	public static final String GRC_VERSION = "8.6.3";

	public static final String ATTR_RESPONSE_STATUS = "responseStatus";
	public static final String ATTR_SUGGESTED_RETRY = "suggestedRetry";

	/**
	 * Changing this value changes the request path. It also changes the uri and HA2 values that
	 * AuthorizeUtility hashes into its digest response, so the server must expect the same
	 * segment.
	 */
	public static final String ACTION_AUTHORIZE = "Authorize";
	public static final String ACTION_USER_PROVISION_REQUEST = "UserProvisioningRequest";
	public static final String ACTION_CONTROL_QUERY = "ControlQuery";
	public static final String OVERRIDE_MODE = "OVERRIDE_MODE";

	public static final String OAACG_CONTROLID = "controlDetailIds";
	// OAACG Policy attribute names
	public static final String POLICY_ATTRIB_NAME = "name";
	public static final String POLICY_ATTRIB_TYPE = "type";
	public static final String POLICY_ATTRIB_VERSION = "version";
	public static final String POLICY_ATTRIB_PRIORITY = "priority";
	public static final String POLICY_ATTRIB_DESC = "description";
	public static final String POLICY_ATTRIB_EXP = "expression";

}
