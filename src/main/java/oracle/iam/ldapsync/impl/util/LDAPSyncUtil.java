/*
 * Static helpers for the LDAP synchronization handlers: they read SQL text and row versions, look
 * up users and roles through EntityManager, evaluate exclude-entity filter rules, generate and
 * validate the user common name and relative distinguished name, and build EventFailedException
 * and ValidationFailedException objects with coded messages. Two pieces of static state are shared
 * by all callers: the query Properties loaded once when the class initializes, and a map of filter
 * rules filled by isExcludeEntityFilterRulePresent. Filter evaluation runs
 * getExcludeEntityFilterRule, then parseExcludeEntityFilterRule to produce postfix tokens, then
 * evaluateRule with applyOperator. generateAndValidateRDN drives the common-name path, calling
 * getExistingUserDetails, generateCommonName, isCommonNameExistingOrReserved and, for modify,
 * validateReferentialIntegrity, and it edits the caller's parameter map in place.
 */
package oracle.iam.ldapsync.impl.util;

import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.tcResultSet;

import com.thortech.xl.crypto.tcCryptoUtil;
import com.thortech.xl.dataaccess.tcDataSetException;
import com.thortech.xl.dataobj.PreparedStatementUtil;
import com.thortech.xl.dataobj.tcDataBase;
import com.thortech.xl.dataobj.tcDataSet;
import com.thortech.xl.dataobj.util.XLDatabase;
import com.thortech.xl.orb.dataaccess.tcDataAccessException;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.security.auth.login.LoginException;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.configservice.exception.ConfigManagerException;
import oracle.iam.configservice.exception.NoSuchAttributeException;
import oracle.iam.configservice.internal.api.ConfigManagerInternal;
import oracle.iam.configservice.vo.AttributeDefinition;
import oracle.iam.identity.exception.NoSuchUserException;
import oracle.iam.identity.exception.UserLookupException;
import oracle.iam.identity.rolemgmt.api.RoleManagerConstants;
import oracle.iam.identity.rolemgmt.utils.RoleManagerUtils;
import oracle.iam.identity.rolemgmt.vo.Role;
import oracle.iam.identity.usermgmt.api.UserManagerConstants;
import oracle.iam.identity.usermgmt.vo.User;
import oracle.iam.identity.utils.Utils;
import oracle.iam.identity.vo.Identity;
import oracle.iam.ldapsync.exception.CommonNameGenerationException;
import oracle.iam.ldapsync.exception.LDAPContainerMappingException;
import oracle.iam.ldapsync.resources.LRB;
import oracle.iam.ldapsync.scheduletasks.utils.LdapSyncReconUtils;
import oracle.iam.ldapsync.vo.LDAPContainer;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.context.ContextAware;
import oracle.iam.platform.context.ContextManager;
import oracle.iam.platform.entitymgr.EntityManager;
import oracle.iam.platform.entitymgr.NoSuchEntityException;
import oracle.iam.platform.entitymgr.ProviderException;
import oracle.iam.platform.entitymgr.vo.Entity;
import oracle.iam.platform.entitymgr.vo.EntityDefinition;
import oracle.iam.platform.entitymgr.vo.EntityMetadata;
import oracle.iam.platform.kernel.EventFailedException;
import oracle.iam.platform.kernel.ValidationFailedException;
import oracle.iam.platform.kernel.vo.AbstractGenericOrchestration;
import oracle.iam.platform.kernel.vo.BulkOrchestration;
import oracle.iam.platform.kernel.vo.EntityOrchestration;
import oracle.iam.platform.kernel.vo.OrchestrationTarget;
import oracle.iam.platform.kernel.vo.PostProcessOnlyOrchestration;
import oracle.iam.platform.utils.SuperResourceBundle;
import oracle.iam.request.api.RequestService;
import oracle.iam.request.dataset.vo.AttributeReference;
import oracle.iam.request.dataset.vo.RequestDataSet;
import oracle.iam.request.exception.RequestServiceException;
import oracle.iam.request.util.RequestUtil;
import oracle.iam.request.vo.Beneficiary;
import oracle.iam.request.vo.RequestBeneficiaryEntity;
import oracle.iam.request.vo.RequestBeneficiaryEntityAttribute;
import oracle.iam.request.vo.RequestData;
import oracle.iam.request.vo.RequestEntity;
import oracle.iam.request.vo.RequestEntityAttribute;

public class LDAPSyncUtil {
	/**
	 * Classpath resource holding named SQL statements in Properties format; getQuery looks keys up
	 * in it, for example GET_USER_ROW_VERSION and GET_ROLE_ROW_VERSION.
	 */
	private static final String LDAP_SYNC_QUERIES = "META-INF/LDAPSyncQueries.sql";

	/**
	 * System property read by isReferentialIntegrityEnabled; only the text true, in any letter
	 * case, turns the check on.
	 */
	private static final String REFERENTIAL_INTEGRITY_SYS_PROP = "XL.IsReferentialIntegrityEnabledInLDAP";

	/**
	 * A ProviderException must carry exactly this message for findEntity to turn it into
	 * NoSuchUserException rather than UserLookupException.
	 */
	public static final String USER_NOT_FOUND = "USER_NOT_FOUND";

	public static final boolean USER_REQUEST_GROUP_FORMAT = true;

	/**
	 * Filled once by the static initializer; it stays an empty Properties object if loading throws
	 * IOException, so getQuery then returns null for every key.
	 */
	private static Properties queries = null;
	
	/**
	 * evaluateRule excludes an entity only when its excludeEntityActions contain this exact token;
	 * the set lookup is case-sensitive and the tokens are not trimmed.
	 */
	private static final String ACTION_DATA="ALL"; // exclude action that covers every operation
	/* Map for holding the LDAP Entity name and corresponding Exclude entity Filter rule */
	private static Map<String, String> excludeEntityFilterRules = new HashMap<String, String>();
	static {
		// Runs once when the class initializes. The stream is closed only after a successful load,
		// and an IOException is caught here, leaving queries empty instead of failing class
		// initialization.
		try {
			InputStream queriesIS = LDAPSyncUtil.class.getClassLoader()
					.getResourceAsStream(LDAP_SYNC_QUERIES);
			queries = new Properties();
			queries.load(queriesIS);
			queriesIS.close();
		} catch (IOException e){
			__.LOGGER.log(Level.SEVERE, "IAM-3010000", getStackTrace(e));
		}
	}

	/**
	 * Returns detailed trace of the exception
	 * 
	 * @param e
	 *            the exception
	 * @return the stack trace of the exception
	 */
	public static String getStackTrace(Exception e) {
		// Captures the full printed trace, including nested causes, as one string so it can be
		// passed as a single message parameter.
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Returns the query defined in the queries file
	 * 
	 * @param queryKey
	 *            the query key
	 * @return the query
	 */
	public static String getQuery(String queryKey) {
		// Returns null when the key is absent or the query file failed to load; callers such as
		// getUserRowVersion pass the result straight to PreparedStatementUtil.
		return queries.getProperty(queryKey);
	}

	/**
	 * Returns the tcDataBase object
	 * 
	 * @return the tcDataBase object
	 */
	public static tcDataBase getDatabase() {
		return XLDatabase.getInstance();
	}

	/**
	 * Return a string containing the context information in the format of
	 * ContextTypes - ContextSubType
	 * 
	 * @param contextType
	 * @param contextSubType
	 * @return
	 */
	public static String getContextInfo(ContextManager.ContextTypes contextType,
			String contextSubType) {
		// Builds the label from whichever parts are present: type REQUEST with subtype Create
		// gives REQUEST - Create, a null type with subtype X gives X, and with neither part the
		// result stays null.
		String contextInfo = null;

		if (contextType != null && !isNullOrEmpty(contextType.toString()))
			contextInfo = contextType.toString();

		if (!isNullOrEmpty(contextSubType))
			contextInfo = (contextInfo == null) ? contextSubType : contextInfo
					+ " - " + contextSubType;
		return contextInfo;
	}

	/**
	 * Return the long value of the context key. If the context key can not be
	 * parsed into long value, zero is returned.
	 * 
	 * @param contextKey
	 * @return
	 */
	public static long getContextKey(String contextKey) {
		long key = 0;

		if (isNullOrEmpty(contextKey))
			return 0;

		try {
			// A plain number such as 42 parses directly; anything else falls to the catch below.
			key = Long.parseLong(contextKey);
		} catch (NumberFormatException e) {
			// The context key may be a comma-separated list; use its first token
			StringTokenizer tokenizer = new StringTokenizer(contextKey, ",");
			// Only the first comma-separated token is tried: 12,34 yields 12, while abc or x,5
			// leave key at zero, the same value returned for null or empty input.
			if (tokenizer.hasMoreTokens()) {
				try {
					key = Long.parseLong(tokenizer.nextToken());
				} catch (NumberFormatException e1) {
					__.LOGGER.log(Level.WARNING, "IAM-3010007", contextKey);
				}
			}
		}
		return key;
	}

	/**
	 * Return true is the specified string is null or empty string. False is
	 * returned otherwise.
	 * 
	 * @param value
	 *            is the string to be checked
	 * @return true if the string value is null or empty, false otherwise
	 */
	public static boolean isNullOrEmpty(String value) {
		// Whitespace is not trimmed, so a string made only of spaces counts as non-empty.
		if (value == null || value.equals("")) {
			return true;
		}
		return false;
	}

	/**
	 * Return the row version binary array of the user with the specified user
	 * key.
	 * 
	 * @param userKey
	 * @return
	 */
	public static byte[] getUserRowVersion(String userKey) {
		// Stays null for a null or empty key and when the query or data set access fails; a key
		// that is not a number throws NumberFormatException from Long.parseLong, which is not
		// caught here. The value is read from the first result row as the raw USR_ROWVER bytes.
		byte[] rowver = null;
		if (!isNullOrEmpty(userKey)) {
			try {
				PreparedStatementUtil pstmt = new PreparedStatementUtil();
				pstmt.setStatement(getDatabase(), getQuery("GET_USER_ROW_VERSION"));
				pstmt.setLong(1, Long.parseLong(userKey));
				pstmt.execute();
				tcDataSet rowverDS = pstmt.getDataSet();
				rowverDS.goToRow(0);
				rowver = rowverDS.getByteArray("USR_ROWVER");

			} catch (tcDataAccessException e) {
				__.LOGGER.log(Level.WARNING, "IAM-3010006", userKey);
			} catch (tcDataSetException e) {
				__.LOGGER.log(Level.WARNING, "IAM-3010006", userKey);
			}
		}
		return rowver;
	}

	/**
	 * Return the row version binary array of the role with the specified role
	 * key.
	 * 
	 * @param roleKey
	 * @return
	 */
	public static byte[] getRoleRowVersion(String roleKey) {
		// Same lookup as getUserRowVersion, but with the role query and the UGP_ROWVER column; on
		// a data access or data set failure it returns null.
		byte[] rowver = null;
		if (!isNullOrEmpty(roleKey)) {
			try {
				PreparedStatementUtil pstmt = new PreparedStatementUtil();
				pstmt.setStatement(getDatabase(), getQuery("GET_ROLE_ROW_VERSION"));
				pstmt.setLong(1, Long.parseLong(roleKey));
				pstmt.execute();
				tcDataSet rowverDS = pstmt.getDataSet();
				rowverDS.goToRow(0);
				rowver = rowverDS.getByteArray("UGP_ROWVER");

			} catch (tcDataAccessException e) {
				__.LOGGER.log(Level.WARNING, "IAM-3010012", roleKey);
				__.LOGGER.logp(Level.WARNING, "LDAPSyncUtil", "getRoleRowVersion", "IAM-3010012",e);
			} catch (tcDataSetException e) {
				__.LOGGER.log(Level.WARNING, "IAM-3010012", roleKey);
				__.LOGGER.logp(Level.WARNING, "LDAPSyncUtil", "getRoleRowVersion", "IAM-3010012",e);
			}
		}
		return rowver;
	}

	/**
	 * Return true if the operation can be audited and false otherwise.
	 * 
	 * @param operation
	 * @return
	 */
	public static boolean isAuditedOperation(String operation) {
		// Only SELFSETCHALLENGE is excluded from auditing; a null operation throws
		// NullPointerException because equals is called on it.
		return !operation.equals("SELFSETCHALLENGE");
	}

	/**
	 * Produces the same text as getStackTrace.
	 */
	public static String getPrintableStackTrace(Exception e) {
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		return sw.toString();
	}

	/**
	 * Joins the language and region properties with an underscore, for example en and US give
	 * en_US. With only the region property found the result starts with the underscore, as _US,
	 * and with neither it is the empty string.
	 */
	public static String getDefaultLocale() throws Exception {
		String defLocale = "";

		SystemConfigurationService sysService = Platform
				.getService(SystemConfigurationService.class);
		SystemProperty defLanguage = sysService.getSystemProperty("user.language");
		SystemProperty defRegion = sysService.getSystemProperty("user.region");

		if (defLanguage != null && !defLanguage.equals("")) {
			defLocale = defLanguage.getPtyValue();
		}
		if (defRegion != null && !defRegion.equals("")) {
			defLocale = defLocale + "_" + defRegion.getPtyValue();
		}
		return defLocale;
	}

	/**
	 * Returns the first value of the rdnattribute provider parameter from the entity metadata, or
	 * null when that parameter is missing or empty; NoSuchEntityException from the metadata lookup
	 * propagates to the caller.
	 */
	public static String getRDNAttribute(String entityName) throws NoSuchEntityException {
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityMetadata entityMetadata = entityManager.getEntityMetadata(entityName);
		Map<String, List<String>> ldapProvider = entityMetadata.getProviderParameters();
		List<String> rdnNameList = ldapProvider.get("rdnattribute");
		String rdnName = null;
		if (rdnNameList != null && rdnNameList.size() > 0) {
			rdnName = rdnNameList.get(0);
		}
		return rdnName;
	}

	/**
	 * Converts an exclude filter rule to a postfix token list, using tokenStack for open
	 * parentheses and the AND and OR prefixes. Trace: AND((a EQ 'x')(b EQ 'y')) becomes a, 'x', =,
	 * b, 'y', =, &&. A null rule gives an empty list; an unmatched closing parenthesis, a leftover
	 * open parenthesis or more than one leftover stack entry gives null.
	 */
	public static List<String> parseExcludeEntityFilterRule(String rule) {

		final String METHOD_NAME = "parseExcludeEntityFilterRule"; //$NON-NLS-1$

		List<String> output = new ArrayList<String>();
		if (rule != null) {
			List<String> tokenStack = new ArrayList<String>();

			// Rewrites the word operators EQ to =, CO to <> and NE to !=, but only when each is
			// surrounded by single spaces: aEQ'x' is not rewritten and is read as one operand.
			String mungedRule = rule.replaceAll(" EQ ", "=");
			mungedRule = mungedRule.replaceAll(" CO ", "<>");
			mungedRule = mungedRule.replaceAll(" NE ", "!=");

			int index = 0;
			int strLength = mungedRule.length();
			while (index < strLength) {
				char c = mungedRule.charAt(index);
				if (c == '(') {
					tokenStack.add("(");
					index++;
				} else if (c == ')') {
					// Pops operators into the output until the matching open parenthesis, which is
					// dropped; running out of stack first means an unmatched closing parenthesis
					// and the whole parse returns null.
					while (true) {
						if (tokenStack.isEmpty()) {
							__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
									"IAM-3012079", rule);
							return null;
						}
						String token = tokenStack.remove(tokenStack.size() - 1);
						if ("(".equals(token)) {
							index++;
							break;
						}
						output.add(token);
					}
				} else if (c == ' ') {
					index++;
				}
				// ORs and ANDs followed by a parenthesis
				else if (((index + 4) <= strLength)
						&& (mungedRule.substring(index, index + 4).equalsIgnoreCase("AND("))) {
					// AND and OR are keywords only when immediately followed by an opening
					// parenthesis, in any letter case; AND followed by a space falls through and
					// is read as the start of an operand.
					tokenStack.add("&&"); //$NON-NLS-1$
					index += 3; // stop at the parenthesis so it is pushed next
				} else if (((index + 3) <= strLength)
						&& (mungedRule.substring(index, index + 3).equalsIgnoreCase("OR("))) {
					tokenStack.add("||"); //$NON-NLS-1$
					index += 2; // stop at the parenthesis so it is pushed next
				} else if (((index + 1) <= strLength)
						&& (mungedRule.substring(index, index + 1).equalsIgnoreCase("="))) {
					// The single = is tested before the two-character forms; since neither <> nor
					// != starts with =, this order does not hide them.
					tokenStack.add("="); //$NON-NLS-1$
					index++;
				} else if (((index + 2) <= strLength)
						&& (mungedRule.substring(index, index + 2).equalsIgnoreCase("<>"))) {
					tokenStack.add("<>"); //$NON-NLS-1$
					index += 2;
				} else if (((index + 2) <= strLength)
						&& (mungedRule.substring(index, index + 2).equalsIgnoreCase("!="))) {
					tokenStack.add("!="); //$NON-NLS-1$
					index += 2;
				} else {
					// an operand: read up to the next operator or closing parenthesis
					int delimitor = indexOfOperator(mungedRule, index + 1);
					if (delimitor == -1) {
						delimitor = mungedRule.indexOf(')', index + 1);
					} else {
						int delimitor2 = mungedRule.indexOf(')', index + 1);
						if ((delimitor2 != -1) && (delimitor2 < delimitor)) {
							delimitor = delimitor2;
						}
					}
					if (delimitor == -1) {
						delimitor = strLength;
					}
					String token = mungedRule.substring(index, delimitor);
					output.add(token);
					index = delimitor;
				}
			}
			// One leftover entry is an outer AND or OR whose operands were closed by their own
			// parentheses and is appended last; a leftover open parenthesis or several entries
			// make the rule malformed.
			if (tokenStack.size() == 1) {
				String token = tokenStack.remove(0);
				if ("(".equals(token)
						|| ")".equals(token)) {
					// error
					__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
							"IAM-3012079", rule);
					return null;
				}
				output.add(token);
			} else if (tokenStack.size() > 1) {
				// error
				__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
						"IAM-3012079", rule);
				return null;
			}
		}
		return output;
	}

	/**
	 * @param entityName
	 * @return
	 */
	public static String getExcludeEntityFilterRule(String entityName) {
		// Returns the first value of the excludeEntityFilter provider parameter, or null when the
		// parameter is absent or empty or the entity is unknown.
		try {
			EntityManager entityManager = Platform.getService(EntityManager.class);
			EntityMetadata entityMetadata = entityManager.getEntityMetadata(entityName);
			Map<String, List<String>> ldapProvider = entityMetadata.getProviderParameters();
			List<String> excludeEntityFilterList = ldapProvider.get("excludeEntityFilter");

			if (excludeEntityFilterList != null && excludeEntityFilterList.size() > 0) {
				String excludeEntityFilterRule = excludeEntityFilterList.get(0);
				return excludeEntityFilterRule;
			}
			// No message is logged if the rule is not found
		} catch (oracle.iam.platform.entitymgr.NoSuchEntityException e) {
			return null;
		}
		return null;
	}

	/**
	 * @param entityName
	 * @param params
	 * @return
	 */
	public static boolean evaluateExcludeEntityFilterRule(String entityName, HashMap<String, Serializable> params) {
		// Returns true, meaning the entity is not excluded, for null params, for any exception,
		// and for every outcome of evaluateRule other than false; only evaluateRule can make this
		// method return false.
		final String METHOD_NAME = "evaluateExcludeEntityFilterRule"; //$NON-NLS-1$

		boolean result = true;
		try {
			if (params == null) {
				__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
						"IAM-3012059");
				return true;
			}
			Map<String, String> entityAttrs = new HashMap<String, String>();
			// Values are flattened to strings for comparison: ContextAware wrappers are unwrapped
			// first, and String.valueOf turns a null value into the four-letter text null.
			for (String key : params.keySet()) {
				Object value = params.get(key);
				if (value instanceof ContextAware) {
					value = ((ContextAware) value).getObjectValue();
				}
				entityAttrs.put(key, String.valueOf(value));
			}

			// Maps the public entity names to the LDAP entity names whose metadata carries the
			// rule; any other name is used as given.
			if ("User".equals(entityName)) {
				entityName = "LDAPUser";
			} else if ("Role".equals(entityName)) {
				entityName = "LDAPRole";
			}

			String filterRule = getExcludeEntityFilterRule(entityName);

			return evaluateRule(entityName, filterRule, entityAttrs);
		} catch (Exception ex) {
			__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012053", ex);
			return result;
		}
	}

	/**
	 * @param entityName
	 * @param filterRule
	 * @param entityAttrs
	 * @return
	 */
	public static boolean evaluateRule(String entityName, String filterRule,
			Map<String, String> entityAttrs) {
		// Evaluates the postfix list with workStack used as a stack whose top is index zero.
		// Operands are pushed as strings, a comparison operator turns two strings into a Boolean,
		// and AND or OR combine two Booleans. Returns false only when the rule evaluates to true
		// and the entity's excludeEntityActions include ALL; every other outcome, including any
		// exception, returns true.
		final String METHOD_NAME = "evaluateExcludeEntityFilterRule"; //$NON-NLS-1$
		boolean result = true;
		try {

			List<String> parsedFilterRule = parseExcludeEntityFilterRule(filterRule);

			// parseExcludeEntityFilterRule gives null only for a malformed rule; a null rule gives
			// an empty list instead, which ends below with an empty stack and true.
			if (parsedFilterRule == null)
				return true;

			List<Object> workStack = new ArrayList<Object>();

			String token;
			while (!parsedFilterRule.isEmpty()) {
				token = parsedFilterRule.remove(0);
				if (isOperator(token)) {
					if (workStack.size() < 2) {
						__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
								"IAM-3012059");
						return true;
					}
					// The top of the stack is the operand pushed last. For a, 'x', = this makes
					// operand1 the literal 'x' and operand2 the attribute name a, the order
					// applyOperator expects; an operator with fewer than two entries available
					// returns true above.
					Object operand1 = workStack.remove(0);
					Object operand2 = workStack.remove(0);
					Object answer = applyOperator(token, operand1, operand2, entityAttrs);
					workStack.add(0, answer);
				} else {
					workStack.add(0, token);
				}
			}
			// A rule that leaves zero or several values, or a bare operand such as abc that never
			// becomes a Boolean, is treated as not matching.
			if (workStack.size() != 1) {
				// malformed expression
				return true;
			}
			Object finalAnswer = workStack.remove(0);
			if (!(finalAnswer instanceof Boolean)) {
				return true;
			}
			Boolean b = (Boolean) finalAnswer;
			if (b) {
				// A match alone does not exclude: the action list must also contain ALL. A
				// NoSuchEntityException from getExcludeEntityActions lands in the catch below and
				// yields true.
				Set excludeEntityActionSet = getExcludeEntityActions(entityName);
				boolean containsAll = excludeEntityActionSet.contains(ACTION_DATA);
				if (containsAll)
					return false;
			}
		} catch (Exception ex) {
			__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012053", ex);
			return result;
		}

		return result;
	}

	/**
	 * @param token
	 * @return
	 */
	private static boolean isOperator(String token) {
		// Recognises the five operator tokens the parser emits; every other token, including
		// quoted literals and attribute names, is treated as an operand.
		if (!"=".equals(token)
				&& !"<>".equals(token)
				&& !"!=".equals(token)
				&& !"&&".equals(token)
				&& !"||".equals(token)) {
			return false;
		}
		return true;
	}

	/**
	 * @param str
	 * @param startIndex
	 * @return
	 */
	public static int indexOfOperator(String str, int startIndex) {
		// Returns the position of the first =, >, < or ! at or after startIndex, or -1 when none
		// occurs; each character counts alone, so for ab<>c from zero the answer is 2.
		char[] operators = new char[] { '=', '>', '<', '!' };

		for (int i = startIndex; i < str.length(); i++) {
			char ch = str.charAt(i);
			for (int j = 0; j < operators.length; j++) {
				if (operators[j] == ch) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * @param attributeName
	 * @return
	 */
	private static String getAttributeName(String attributeName) {
		// Keeps only the text after the last dot: Users.mail gives mail and mail stays mail; an
		// empty name, or one made only of dots, gives the empty string.
		String result = "";
		StringTokenizer st = new StringTokenizer(attributeName, ".");
		while (st.hasMoreTokens()) {
			result = st.nextToken();
		}
		return result;
	}

	/**
	 * @param expressionValue
	 * @return
	 */
	private static String getAttributeValue(String expressionValue) {
		// Strips one pair of matching single or double quotes, so 'x' and "x" both give x, while
		// an unquoted value is returned as is. An empty value makes charAt throw, which the catch
		// in applyOperator turns into FALSE.
		String result = expressionValue;
		if ((expressionValue.charAt(0) == '\'')
				&& (expressionValue.charAt(expressionValue.length() - 1) == '\'')) {
			result = expressionValue.substring(1, expressionValue.length() - 1);
		} else if ((expressionValue.charAt(0) == '"')
				&& (expressionValue.charAt(expressionValue.length() - 1) == '"')) {
			result = expressionValue.substring(1, expressionValue.length() - 1);
		}
		return result;
	}

	/**
	 * @param operator
	 * @param operand1
	 * @param operand2
	 * @param entityAttrs
	 * @return
	 */
	private static Object applyOperator(String operator, Object operand1, Object operand2,
			Map<String, String> entityAttrs) {
		// The three comparisons share one pattern: operand2 names the attribute, reduced by
		// getAttributeName, and operand1 holds the literal, unquoted by getAttributeValue. An
		// attribute absent from entityAttrs gives FALSE for each of them, != included, and any
		// cast or string failure also yields FALSE instead of an exception.
		if ("=".equals(operator)) {
			try {
				String attrName = (String) operand2;

				attrName = getAttributeName(attrName);

				String exprValue = (String) operand1;
				exprValue = getAttributeValue(exprValue);

				if (!entityAttrs.containsKey(attrName)) {
					return Boolean.FALSE;
				}

				String attrValue = entityAttrs.get(attrName);
				// Equality ignores case: with entityAttrs holding mail as A@B, the rule mail EQ
				// 'a@b' gives TRUE.
				if (!exprValue.equalsIgnoreCase(attrValue)) {
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			} catch (Exception ex) {
				return Boolean.FALSE;
			}
		} else if ("<>".equals(operator)) {
			try {
				String attrName = (String) operand2;

				attrName = getAttributeName(attrName);

				String exprValue = (String) operand1;
				exprValue = getAttributeValue(exprValue);

				if (!entityAttrs.containsKey(attrName)) {
					return Boolean.FALSE;
				}

				String attrValue = entityAttrs.get(attrName);

				// convert both the values to upper case and then compare
				attrValue = attrValue.toUpperCase();
				exprValue = exprValue.toUpperCase();

				// The <> token comes from CO and tests containment, not inequality: both sides are
				// upper-cased first, so title CO 'mgr' matches a stored title of Senior MGR.
				boolean result = attrValue.contains(exprValue);
				if (result == false) {
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			} catch (Exception ex) {
				return Boolean.FALSE;
			}
		} else if ("!=".equals(operator)) {
			try {
				String attrName = (String) operand2;

				attrName = getAttributeName(attrName);

				String exprValue = (String) operand1;
				exprValue = getAttributeValue(exprValue);

				if (!entityAttrs.containsKey(attrName)) {
					return Boolean.FALSE;
				}

				String attrValue = entityAttrs.get(attrName);
				// The != token comes from NE and is a case-insensitive inequality, so a value
				// differing only in letter case still counts as equal and gives FALSE.
				if ((exprValue.equalsIgnoreCase(attrValue))) {
					return Boolean.FALSE;
				}
				return Boolean.TRUE;
			} catch (Exception ex) {
				return Boolean.FALSE;
			}
		} else if ("&&".equals(operator)) {
			try {
				// Both operands must already be Booleans from earlier comparisons; a raw string
				// operand makes the cast throw and the result FALSE. The same holds for the OR
				// branch below.
				Boolean b1 = (Boolean) operand1;
				Boolean b2 = (Boolean) operand2;
				if (b1 && b2) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			} catch (Exception ex) {
				return Boolean.FALSE;
			}
		} else if ("||".equals(operator)) {
			try {
				Boolean b1 = (Boolean) operand1;
				Boolean b2 = (Boolean) operand2;
				if (b1 || b2) {
					return Boolean.TRUE;
				}
				return Boolean.FALSE;
			} catch (Exception ex) {
				return Boolean.FALSE;
			}
		}
		return Boolean.FALSE;
	}
	
	/**
	 * @param ldapEntityName
	 * @return
	 * @throws oracle.iam.platform.entitymgr.NoSuchEntityException
	 */
	public static boolean isExcludeEntityFilterRulePresent(String ldapEntityName) throws oracle.iam.platform.entitymgr.NoSuchEntityException {
		// Looks up the rule for the LDAP entity behind ldapEntityName and, when one exists,
		// records it in excludeEntityFilterRules under that LDAP entity name before returning
		// true. RoleUser and RoleRole are checked against LDAPRole first; RoleUser falls back to
		// LDAPUser when LDAPRole has no rule, so it returns true if either entity has one.
		String excludeEntityFilterRule = null;

		if ("RoleUser".equals(ldapEntityName) || "RoleRole".equals(ldapEntityName)) {
			excludeEntityFilterRule = getExcludeEntityFilterRule("LDAPRole");
			if (excludeEntityFilterRule != null) {
				excludeEntityFilterRules.put("LDAPRole", excludeEntityFilterRule);
				return true;
			}
			if ("RoleUser".equals(ldapEntityName)) { // rulefilter need to check
														// in LDAP user apart
														// from LDAPRole
				excludeEntityFilterRule = getExcludeEntityFilterRule("LDAPUser");
				if (excludeEntityFilterRule != null) {
					excludeEntityFilterRules.put("LDAPUser", excludeEntityFilterRule);
					return true;
				}
			}

		} else {

			// User and Role map to their LDAP entity names, as in evaluateExcludeEntityFilterRule;
			// any other name is looked up unchanged.
			if ("User".equals(ldapEntityName)) {
				ldapEntityName = "LDAPUser";
			} else if ("Role".equals(ldapEntityName)) {
				ldapEntityName = "LDAPRole";
			}
			excludeEntityFilterRule = getExcludeEntityFilterRule(ldapEntityName);
			if (excludeEntityFilterRule != null) {
				excludeEntityFilterRules.put(ldapEntityName, excludeEntityFilterRule);
				return true;
			}
		}
		return false;
	}

	/*
	 * get all excludeEntityActions from provider parameter.
	 */
	public static Set<String> getExcludeEntityActions(String entityName) throws NoSuchEntityException {
		// Splits the first value of excludeEntityActions on commas into a set: ALL,CREATE gives
		// ALL and CREATE. Tokens are not trimmed, so ALL, CREATE gives ALL and a CREATE token with
		// a leading space. A missing parameter gives an empty set, so evaluateRule then never
		// excludes.
		final String METHOD_NAME = "getExcludeEntityActions"; //$NON-NLS-1$

		HashSet<String> vSet = new HashSet<String>();
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityMetadata entityMetadata = entityManager.getEntityMetadata(entityName);

		Map<String, List<String>> ldapProvider = entityMetadata.getProviderParameters();

		List<String> excludeEntityActionList = ldapProvider.get("excludeEntityActions");

		if (excludeEntityActionList != null && excludeEntityActionList.size() > 0) {
			StringTokenizer tok = new StringTokenizer(excludeEntityActionList.get(0), ",");
			while (tok.hasMoreTokens()) {
				vSet.add(tok.nextToken());
			}
		} else {
			__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012063");
		}
		return vSet;
	}

	public static HashMap<String, Serializable> getParamsFromRoleIdentity(String entityType,
			String roleKey) {
		// Copies each attribute of the role found by lookupRole into a new map; a null key, a role
		// that cannot be loaded or an exception leaves the map empty or partly filled, and the
		// result is never null.
		final String METHOD_NAME = "getParamsFromRoleIdentity"; //$NON-NLS-1$

		HashMap<String, Serializable> roleIdParams = new HashMap<String, Serializable>();
		if (roleKey != null) {
			try {
				Identity idn = lookupRole(entityType, roleKey);
				if (idn != null) {
					Map<String, Object> attrMap = idn.getAttributes();
					Iterator<String> it = attrMap.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						Object value = attrMap.get(key);
						// Each value is cast to Serializable; a value that is not Serializable
						// makes the cast throw, ending the copy with the entries added so far.
						roleIdParams.put(key, (Serializable) value);
					}
				} else {
					__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
							"IAM-3012058");
				}
			} catch (Exception e) {
				__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
						"IAM-3012057",
						new Object[] { roleKey, getStackTrace(e)});
			}
		} else {
			__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012056");
		}
		return roleIdParams;
	}

	/**
	 * Loads the role with every attribute name from the Role entity definition and copies those
	 * attributes into a new Role; any failure is caught and gives null.
	 */
	private static Identity lookupRole(String entityType, String roleKey) {
		Identity role = null;
		if (roleKey != null) {
			try {
				Set<String> roleAttributes = getRoleAttributes();
				EntityManager entityManager = Platform.getService(EntityManager.class);
				Entity roleEntity = entityManager.findEntity(entityType, roleKey,
						roleAttributes);
				role = new Role(roleEntity.getID());
				for (String attrName : roleAttributes) {
					role.setAttribute(attrName, roleEntity.getAttribute(attrName));
				}

			} catch (Exception e) {
				__.LOGGER.log(Level.SEVERE, "IAM-3012060",
						new Object[] { roleKey, getStackTrace(e)});
			}
		}
		return role;

	}

	/**
	 * Returns a separate mutable copy of the attribute names defined for the Role entity, so
	 * callers can change it without touching the definition's set.
	 */
	private static Set<String> getRoleAttributes() {
		EntityDefinition entityDef = null;
		try {
			EntityManager entityManager = Platform.getService(EntityManager.class);
			entityDef = entityManager.getEntityDefinition("Role");
		} catch (NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, "IAM-3012061");
		}

		Set<String> attrs = entityDef.getAttributeNames();
		return new HashSet<String>(attrs);
	}

	public static HashMap<String, Serializable> getParamsFromUserIdentity(String entityType,
			String userKey) {
		// Same copying as getParamsFromRoleIdentity, but the identity comes from lookupUser.
		final String METHOD_NAME = "getParamsFromUserIdentity"; //$NON-NLS-1$

		HashMap<String, Serializable> userIdParams = new HashMap<String, Serializable>();
		if (userKey != null) {
			try {
				Identity idn = lookupUser(entityType, userKey);
				if (idn != null) {
					Map<String, Object> attrMap = idn.getAttributes();
					Iterator<String> it = attrMap.keySet().iterator();
					while (it.hasNext()) {
						String key = it.next();
						Object value = attrMap.get(key);
						userIdParams.put(key, (Serializable) value);
					}
				} else {
					__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
							"IAM-3012058");
				}
			} catch (Exception e) {
				__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), METHOD_NAME,
						"IAM-3012057",
						new Object[] { userKey, getStackTrace(e)});
			}
		} else {
			__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012056");
		}
		return userIdParams;
	}

	public static HashMap<String, Serializable> getOrchParamsForMembership(
			HashMap<String, Serializable> membershipParams) {
		// Looks for a key named userkeys in any letter case whose value is an ArrayList of user
		// key strings, and fills the result through getParamsFromUserIdentity with entity type
		// User. A null map gives an empty map.
		final String METHOD_NAME = "getOrchParamsForMembership"; //$NON-NLS-1$

		HashMap<String, Serializable> memParams = new HashMap<String, Serializable>();
		if (membershipParams != null) {
			for (String name : membershipParams.keySet()) {
				if (name.equalsIgnoreCase("userkeys")) {
					Serializable value = membershipParams.get(name);
					if (value instanceof ArrayList) {
						ArrayList myArr = (ArrayList)value;
						for (int i = 0; i < myArr.size(); i++) {
							String userKey = (String) myArr.get(i);
							memParams = getParamsFromUserIdentity("User", userKey);
						}
					}
				}
			}
		} else {
			__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), METHOD_NAME,
					"IAM-3012055");
		}
		return memParams;
	}

	public static String getOIMAttributeForTargetAttribute(String entityName, String attrName)
			throws NoSuchEntityException {
		// Reverse lookup in the entity's attribute map, whose values are target attribute names:
		// with an entry A to cn, asking for cn returns A. When no entry matches, attrName itself
		// is returned; when several do, the one met last in the map's iteration wins.
		EntityManager entityManager = Platform.getService(EntityManager.class);

		EntityMetadata entityMetadata = entityManager.getEntityMetadata(entityName);
		Map<String, String> attrMap = entityMetadata.getAttributeMap();
		String OIMAttr = attrName;
		for (String attr : attrMap.keySet()) {
			if (attrMap.get(attr).equals(attrName)) {
				OIMAttr = attr;
			}
		}
		return OIMAttr;
	}

	/**
	 * @param entityType
	 * @param logicalAttrNameSet
	 * @return
	 * @throws oracle.iam.platform.entitymgr.NoSuchEntityException
	 */
	public static Map<String, String> getTargetAttrsForlogicalAttrs(String entityType,
			Set<String> logicalAttrNameSet)
			throws NoSuchEntityException {

		EntityManager mgr = Platform.getService(EntityManager.class);

		mgr.getEntityDefinition(entityType);

		Map<String, String> targetAttrMap = mgr.mapEntityTargetFields(entityType,
				logicalAttrNameSet);

		return targetAttrMap;
	}

	public static boolean isReferentialIntegrityEnabled() {

		// Any text equal to true ignoring case enables the check; every other value gives false.
		// If the property cannot be read, the configuration exception becomes an
		// EventFailedException with code IAM-3010082 and the property name, which propagates to
		// callers such as validateReferentialIntegrity and validateRoleRDN.
		boolean value = false;
		try {
			SystemConfigurationService confService = Platform.getService(SystemConfigurationService.class);
			SystemProperty sysProp = confService
					.getSystemProperty(REFERENTIAL_INTEGRITY_SYS_PROP);
			String ptyVal = sysProp.getPtyValue().toLowerCase();

			if (ptyVal.equalsIgnoreCase("true")) {
				value = true;
			}

			return value;
		} catch (SystemConfigurationServiceException e) {
			__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.toString(), "execute", "IAM-3010082",
					new Object[] { REFERENTIAL_INTEGRITY_SYS_PROP });
			throw LDAPSyncUtil.createEventFailedException("isReferentialIntegrityEnabled",
					"IAM-3010082",
					new Object[] { REFERENTIAL_INTEGRITY_SYS_PROP });
		}
	}

	public static Map<String, Object> getAttributeMapping(RequestData requesterData)
			throws RequestServiceException {
		// Fetches the request data set for the request's type under an internal signature login,
		// then renames request attributes through that data set's attribute references. The
		// finally block logs out even when the data set lookup throws.
		OIMInternalClient oimClient = new OIMInternalClient();
		String initiator = (String) ContextManager.getValue("createuserinitiator");
		if ((initiator != null) && (initiator.equals("Self"))) {
		}
		ContextManager.getOIMUser();
		Map<String, String> attrRefNameMap = new HashMap<String, String>();
		RequestDataSet reqdataset = null;
		try {
			oimClient.signatureLogin("OIMINTERNAL");

			RequestService reqService = oimClient
					.getService(RequestService.class);

			reqdataset = reqService.getRequestDataSet(
					RequestUtil.getInstance().getRequestType(
							requesterData), "User");
		} finally {
			oimClient.logout();
		}
		// Builds name to attrRef pairs; only attributes listed in the data set are carried over
		// below, stored under their reference.
		List<AttributeReference> attrRefList = reqdataset.getAttributeReference();

		for (AttributeReference attrref : attrRefList) {
			attrRefNameMap.put(attrref.getName(), attrref.getAttrRef());
		}

		HashMap<String, Object> usrAttrs = new HashMap<String, Object>();

		// Beneficiary target entities take precedence; the request's own target entities are read
		// only when there are no beneficiaries. Later attributes mapping to the same reference
		// overwrite earlier ones, and a null value is stored as null.
		if ((requesterData.getBeneficiaries() != null)
				&& (requesterData.getBeneficiaries().size() > 0)) {
			List<Beneficiary> beneficiaries = requesterData.getBeneficiaries();
			for (Beneficiary beneficiary : beneficiaries) {
				List<RequestBeneficiaryEntity> entities = beneficiary.getTargetEntities();

				if ((entities != null) && (entities.size() > 0)) {
					for (RequestBeneficiaryEntity entity : entities) {
						List<RequestBeneficiaryEntityAttribute> attributes = entity
								.getEntityData();
						if ((attributes != null) && (attributes.size() > 0)) {
							for (RequestBeneficiaryEntityAttribute attribute : attributes) {
								if (!attrRefNameMap.containsKey(attribute.getName()))
									continue;
								String attrVal = null;
								if (attribute.getValue() != null) {
									// Beneficiary values must already be strings because of this
									// cast, whereas the target-entity branch below converts any
									// value with String.valueOf.
									attrVal = (String) attribute.getValue();
								}
								usrAttrs.put(attrRefNameMap.get(attribute.getName()), attrVal);
							}
						}
					}
				}
			}
		} else if ((requesterData.getTargetEntities() != null)
				&& (requesterData.getTargetEntities().size() > 0)) {
			List<RequestEntity> targetEntities = requesterData.getTargetEntities();
			for (RequestEntity entity : targetEntities) {
				List<RequestEntityAttribute> attributes = entity.getEntityData();
				if ((attributes != null) && (attributes.size() > 0)) {
					for (RequestEntityAttribute attribute : attributes) {
						if (!attrRefNameMap.containsKey(attribute.getName()))
							continue;
						String attrVal = null;
						if (attribute.getValue() != null) {
							attrVal = String.valueOf(attribute.getValue());
						} 
						usrAttrs.put(attrRefNameMap.get(attribute.getName()), attrVal);
					}
				}
			}
		}
		return usrAttrs;
	}

	public static String getEmailValidationPattern() {
		SystemConfigurationService scs = Platform
				.getService(SystemConfigurationService.class);
		String propValue = null;

		try {
			// Uses the lookup variant available without an authenticated user; when it throws, the
			// method returns null.
			SystemProperty prop = scs
					.getSystemPropertiesForUnauthenticatedUsers("XL.EmailValidationPattern");
			propValue = prop.getPtyValue();
		} catch (SystemConfigurationServiceException e) {
			__.LOGGER.log(Level.SEVERE, "LDAPSyncUtils", e.getMessage());
		}
		return propValue;
	}
	
	public static String extractErrorMessage(String message){
		// Pulls the readable part out of a coded message. IAM-3010001 : text : more matches the
		// first pattern and returns the piece between the first and second colon, spaces kept;
		// getErrorMessage output C:M:data with a seven-digit code returns M. A message like a : b
		// without a code returns the piece before the first colon. Anything else comes back
		// unchanged, and null or blank input gives the empty string.
		if(message==null || message.trim().equalsIgnoreCase("")) return "";
		if(Pattern.matches("IAM-[0-9]{7}\\s*:.*", message)){			
			int firstIndex=message.indexOf(":");
			if (firstIndex<0) return message;
			String[] contents=message.split(":");
			if(contents.length>=2) return contents[1];				
		}else if(Pattern.matches(".*\\s:\\s.*", message)){
			int firstIndex=message.indexOf(":");
			if (firstIndex<0) return message;
			String[] contents=message.split(":");
			if(contents.length>=1) return contents[0];
		}		
		return message;		
	}
	
	public static boolean isUserAttribValueReservedInOIM(String userAttributeName, String userAttributeValue) {

		/*
		 * Calling below class through reflection. Class:
		 * UserAttributeReservationUtil Package:
		 * oracle.iam.identity.usermgmt.utils
		 */
		boolean isReserved = false;
		try {
			// The reservation check is called by reflection on a fresh instance; a missing class
			// or method, or any exception from the call, is caught and gives false, as does a
			// result that is not a Boolean.
			Class cls = Class.forName("oracle.iam.identity.usermgmt.utils.UserAttributeReservationUtil");
			Object t = cls.newInstance(); // No need to do Class.cast, because
											// we are not using the new object.
			Class<?>[] parTypes = new Class[2];
			parTypes[0] = String.class;
			parTypes[1] = String.class;
			Method meth = cls.getMethod("isUserAttribValueReservedInOIM", parTypes);
			String[] arglist = new String[2];
			arglist[0] = userAttributeName;
			arglist[1] = userAttributeValue;
			// Passing the String array directly supplies its two elements as the two method
			// arguments.
			Object value = meth.invoke(t, arglist);
			if (value instanceof Boolean) {
				isReserved = ((Boolean) value).booleanValue();
			}
		} catch (Exception e) {
			__.LOGGER.logp(Level.WARNING, "LDAPSyncUtil",
					"isUserAttribValueReservedInOIM",
					"IAM-3010012",e);
		}

		return isReserved;
	}	
	public static String getErrorMessage(String message,String errCode,Object[] errData){
		// Builds errCode:message:data, with errData items separated by colons and nested Object
		// arrays flattened with commas. For code C, message M and data {ou=x, {a, b}} the result
		// is C:M:ou=x:a,b. With null or empty errData the result ends with the colon after the
		// message, as C:M:.
		StringBuilder msg=new StringBuilder();
		msg.append(errCode).append(":");
		msg.append(message).append(":");
		if(errData != null){			
			int count = 0;
			for(Object errDatum:errData){				
				if(errDatum instanceof Object[])	{
					Object[] errors=null;
					errors=(Object[]) errDatum;
					int count1 = 0;
					for(Object error : errors){
						msg.append(error);
						count1++;
						if (count1<errors.length) msg.append(",");
					}
				}else{
					msg.append(errDatum);
				}
				count++;
				if(count<errData.length) msg.append(":");								
			}
		}
		return msg.toString();
	}
	
	/**
	 * Loads the user entity through findEntity, whose exceptions propagate, then copies the
	 * requested attributes, or every USER attribute in the configuration when attrs is null, into
	 * a new User. String values of attributes marked for encryption and not shown as secret are
	 * decrypted with DBSecretKey. The user key attribute is copied from the entity last.
	 */
	public static Identity findUser(String id, Set<String> attrs) throws NoSuchUserException,UserLookupException {		
		Entity entity = findEntity(id, attrs);
		Identity user = null;		
		try {
			ConfigManagerInternal configManager = Platform.getService(ConfigManagerInternal.class);
			Map<String, AttributeDefinition> attributes = configManager.getAttributes(oracle.iam.configservice.api.Constants.Entity.USER);
			if(attrs == null) {
				attrs = new HashSet<String>(attributes.keySet());
			}
			user = new User(entity.getID());

			for(String attrName : attrs) {
				Object value = entity.getAttribute(attrName);
				// Decrypt data which is stored in encrypted form.
				try {
					AttributeDefinition ad = configManager.getAttribute(oracle.iam.configservice.api.Constants.Entity.USER, attrName);
					// Decrypt only user attributes which are marked for encryption in OIM
					if (oracle.iam.configservice.api.Constants.Encryption.ENCRYPT.toString().equals(ad.getEncryption()) &&
							// Skip attributes displayed as secret
							!oracle.iam.configservice.api.Constants.DisplayType.SECRET.toString().equals(ad.getDisplayType())) {
						// Decrypt the entity attribute
						if(value != null && value instanceof String) {
							value = tcCryptoUtil.decrypt((String)value, "DBSecretKey");
						}
					}
				} catch (NoSuchAttributeException e) {
					// Do nothing. Some attributes may not be defined in USR definition.
				} catch (Exception e) {
					// Decryption or definition problems other than an undefined attribute leave
					// value as read from the entity, and that value is still set on the user
					// below.
					String message = LRB.DEFAULT.getString("IAM-3010083", new Object[] {attrName, id});
					__.LOGGER.logp(Level.WARNING, LDAPSyncUtil.class.getName(), "findUser", message, e);
				}
				user.setAttribute(attrName, value);
			}
		} catch (oracle.iam.configservice.exception.NoSuchEntityException e) {
			String message = LRB.DEFAULT.getString("IAM-3010084", new Object[] {oracle.iam.configservice.api.Constants.Entity.USER});
			__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), "findUser", message, e);
		} catch (ConfigManagerException e) {
			String message = LRB.DEFAULT.getString("IAM-3010085");
			__.LOGGER.logp(Level.SEVERE, LDAPSyncUtil.class.getName(), "findUser", message, e);
		}
		user.setAttribute(
				UserManagerConstants.AttributeName.USER_KEY.getId(), 
				entity.getAttribute(UserManagerConstants.AttributeName.USER_KEY.getId()));
		return user;
	}

	/**
	 * Finds the entity from the Entity Manager
	 * 
	 * @param id
	 * @param attrs
	 * @return
	 * @throws NoSuchUserException
	 * @throws UserLookupException
	 */
	public static Entity findEntity(String id, Set<String> attrs) throws NoSuchUserException, UserLookupException {
		// Error mapping: a ProviderException whose message is exactly USER_NOT_FOUND becomes
		// NoSuchUserException IAM-3010001; any other ProviderException or exception becomes
		// UserLookupException IAM-3010086 with type and id; a null result also becomes
		// NoSuchUserException. Exceptions thrown inside the ProviderException catch are not caught
		// by the later catch clause, since Java never routes them to a sibling catch.
		String entityType = "User";
	
		Entity entity = null;
		try {
			EntityManager entityMgr = Platform.getService(EntityManager.class);
			entity = entityMgr.findEntity(entityType, id, attrs);
		} catch(ProviderException pe) {
			if(pe.getMessage() != null && pe.getMessage().equals(USER_NOT_FOUND)) {
				NoSuchUserException exception = new NoSuchUserException(LRB.DEFAULT.getString("IAM-3010001", new Object[] {id}), "IAM-3010001");
				exception.setParameters(new String[] {id});
				throw exception;					
			} else {
				String message = LRB.DEFAULT.getString("IAM-3010086", new Object[] {entityType, id});
				__.LOGGER.logp(Level.INFO, LDAPSyncUtil.class.getName(), "findEntity", message, pe);
				UserLookupException exception = new UserLookupException(message, pe, "IAM-3010086");
				exception.setParameters(new String[] {entityType, id});
				throw exception;
			}
		}catch(Exception e) {
			String message = LRB.DEFAULT.getString("IAM-3010086", new Object[] {entityType, id});
			__.LOGGER.logp(Level.INFO, LDAPSyncUtil.class.getName(), "findEntity", message, e);
			UserLookupException exception = new UserLookupException(message, e, "IAM-3010086");
			exception.setParameters(new String[] {entityType, id});
			throw exception;
		} 
		if(entity == null) {
			String message = LRB.DEFAULT.getString("IAM-3010001", new Object[] {id});
			NoSuchUserException exception = new NoSuchUserException(message, "IAM-3010001");
			exception.setParameters(new String[] {id});
			throw exception;
		}
		return entity;
	}
	
	/**
	 * Same loading pattern as lookupRole, using every attribute from the User entity definition;
	 * failures give null. Unlike findUser, values are copied without decryption.
	 */
	public static Identity lookupUser(String entityType, String userKey) {
		Identity user = null;
		if (userKey != null) {
			try {
				Set<String> userAttributes = getUserAttributes();
				EntityManager entityManager = Platform.getService(EntityManager.class);
				Entity userEntity = entityManager.findEntity(entityType, userKey,
						userAttributes);
				user = new User(userEntity.getID());
				for (String attrName : userAttributes) {
					user.setAttribute(attrName, userEntity.getAttribute(attrName));
				}

			} catch (Exception e) {
				__.LOGGER.log(Level.SEVERE, "IAM-3012060",
						new Object[] { userKey, getStackTrace(e)});
			}
		}
		return user;

	}

	/**
	 * Returns a separate mutable copy of the User entity's attribute names.
	 */
	private static Set<String> getUserAttributes() {
		EntityDefinition entityDef = null;
		try {
			EntityManager entityManager = Platform.getService(EntityManager.class);
			entityDef = entityManager.getEntityDefinition("User");
		} catch (NoSuchEntityException e) {
			__.LOGGER.log(Level.SEVERE, "IAM-3012061");
		}

		Set<String> attrs = entityDef.getAttributeNames();
		return new HashSet<String>(attrs);
	}
	
	public static EventFailedException createEventFailedException(Throwable cause, String eventName, String errCode, Object[] errData)
	{
		// Uses the default resource bundle LRB.DEFAULT for the message text.
		return createEventFailedException(cause, eventName, errCode, errData, LRB.DEFAULT);
	}


	public static EventFailedException createEventFailedException(Throwable cause, String eventName, String errCode, Object[] errData, SuperResourceBundle bundle)
	{
		// Formats the bundle text, with errData as arguments when present, then passes it through
		// getErrorMessage so the final message reads code:text:data.
		String message;
		if(errData != null){
			message = bundle.getString(errCode, errData);
		}
		else{
			message = bundle.getString(errCode);
		}
		// Walks the cause chain to the first NamingException and clears its resolved object. After
		// the loop cause holds that NamingException, or null when the chain has none, and that
		// value supplies the additional message and the cause given to the new exception.
		while(cause != null){
			if(cause instanceof NamingException) {
				((NamingException) cause).setResolvedObj(null);
				break;
			}else{
				cause = cause.getCause();
			}
		}
		message=getErrorMessage(message,errCode,errData);
		String adlMessage = null;				
		if(cause != null) adlMessage = cause.getMessage();						

			EventFailedException efe = new EventFailedException(errCode, message, adlMessage, eventName, cause);
			// Error data is attached only when given, so a null errData leaves the exception's
			// data unset.
			if(errData != null) {
			    efe.setErrorData(errData);
			}
    		return efe;

	}		
	
	public static EventFailedException createEventFailedException(Throwable cause, String eventName, String errCode)
	{
		return createEventFailedException(cause, eventName, errCode, null, LRB.DEFAULT);
	}


	/**
	 * Overload without a cause; the message still takes the code:text:data form.
	 */
	public static EventFailedException createEventFailedException(String eventName, String errCode, Object[] errData)
	{
		return createEventFailedException(null, eventName, errCode, errData, LRB.DEFAULT);
	}


	public static EventFailedException createEventFailedException(String eventName, String errCode)
	{
		return createEventFailedException(null, eventName, errCode, null, LRB.DEFAULT);
	}

	
	public static ValidationFailedException createValidationFailedException(Throwable cause, String errCode, Object[] errData)
	{
		// Builds the message like createEventFailedException, in code:text:data form, but keeps
		// the given cause as passed. When the cause is a ProviderException and no errData was
		// given, the provider message becomes the error data.
		String message;
		if(errData != null){
			message = LRB.DEFAULT.getString(errCode, errData);
		}else{
			message = LRB.DEFAULT.getString(errCode);
		}
		message=getErrorMessage(message,errCode,errData);
		ValidationFailedException vfe;
		if(cause != null){
			vfe = new ValidationFailedException(message, cause);
		}
		else{
			vfe = new ValidationFailedException(message);
		}
		vfe.setErrorCode(errCode);
		if(errData != null){
		    vfe.setErrorData(errData);
		}
                if(cause != null) {
            	   if(cause instanceof ProviderException) {
            	        ProviderException pe = (ProviderException) cause;
            	        if(errData == null) {
            	           vfe.setErrorData(new Object[] {pe.getMessage()});
            	        }
                   }
                }
		return vfe;
	}
	
	/**
	 * Generates common name when we are not expecting the common name update
	 *
	 * @param userData user attributes stored in the map should be in Resource Object attribute as map key
	 */
	private static String generateCommonName(Map<String, Object> userData)
	{
		final String CLASS_NAME = "LDAPSyncUtil";
		final String METHOD_NAME = "generateCommonName";

		String commonName = null;
		// CommonNameGenerationUtil builds the name from the attribute map; a generation failure
		// becomes an EventFailedException carrying the generator's message and the original
		// exception as cause.
		try {
			CommonNameGenerationUtil commonNameGenerationUtil = CommonNameGenerationUtil.getInstance();
			commonName = commonNameGenerationUtil.generateCommonName(userData);
			__.LOGGER.logp(Level.INFO, "LDAPSyncUtil", "generateCommonName", "IAM-3010187", 
					new Object[] {UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName});
		} catch (CommonNameGenerationException e) {
			__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", "generateCommonName", e.getMessage());
			throw new EventFailedException(null, e.getMessage(), null, null, e);
		}
		return commonName;
	}
	
	/**
	 * Checks whether common name already exists in matching Provisioning Organization in LDAP or its reserved in OIM. 
	 *
	 * @param userData user attributes stored in the map should be in Resource Object attribute as map key
	 */
	private static void isCommonNameExistingOrReserved(Map<String, Object> userData, String newContainer)
	{
		final String CLASS_NAME = "LDAPSyncUtil";
		final String METHOD_NAME = "isCommonNameExistingOrReserved";
		String ERROR_CODE;
		// Returns normally when the common name in userData is free. When it exists or is reserved
		// it throws EventFailedException: IAM-3010189 naming newContainer when a container is
		// given, IAM-3010199 otherwise. A failure of the check itself throws IAM-3010191.
		try {			
			String commonName = (String) userData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
			if (CommonNameGenerationUtil.isCommonNameExistingOrReserved(userData)){
				if (newContainer!=null){
					ERROR_CODE = "IAM-3010189";
					__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
							"isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {newContainer, 
							UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName});
			 		throw LDAPSyncUtil.createEventFailedException("isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {newContainer, 
			 				UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName});
				}
				else {
					ERROR_CODE = "IAM-3010199";
					__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
							"isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {
							UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName, UserManagerConstants.AttributeName.COMMONNAME.getId()});
			 		throw LDAPSyncUtil.createEventFailedException("isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {
			 				UserManagerConstants.AttributeName.COMMONNAME.getId(), commonName, UserManagerConstants.AttributeName.COMMONNAME.getId()});
				}
			}
		} catch (CommonNameGenerationException e) {
			ERROR_CODE = "IAM-3010191";
			__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
					"isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {UserManagerConstants.AttributeName.COMMONNAME.getId()});
	 		throw LDAPSyncUtil.createEventFailedException("isCommonNameExistingOrReserved", ERROR_CODE, new Object[] {
	 				UserManagerConstants.AttributeName.COMMONNAME.getId()});			
		} 
	}
	
	/**
	 * Return the existing user identity.
	 * 
	 * @param entityId The user entity is
	 * @param orchestration The orchestration handle
	 * @return The user identity
	 */
	public static Map<String, Object> getExistingUserDetails(String entityId, 
			AbstractGenericOrchestration orchestration) {
		final String CLASS_NAME = "LDAPSyncUtil";
		final String METHOD_NAME = "getExistingUserDetails";
		final String CURRENT_USER_STR = "CURRENT_USER";
		String ERROR_CODE;
	
		// Prefers the user state already held by the orchestration under CURRENT_USER in
		// inter-event data: an Identity array, as in bulk orchestrations, is searched by entity
		// id, and any other value is cast to Identity. Only when nothing is found is the user
		// reloaded through findUser with every attribute.
		try {
			Identity user = null;
	
			HashMap<String, Serializable> ieData = orchestration.getInterEventData();
	
			if(ieData != null) {
				Object data = ieData.get(CURRENT_USER_STR);
				if(data instanceof Identity[]) {
					Identity[] users = (Identity[])data;
					for(Identity identity : users) {
						if(identity.getEntityId().equals(entityId)) {
							user = identity;
							break;
						}
					}
				} else {
					user = (Identity)data;
				}
			}
			if(user == null) {
				user = findUser(entityId, null);
			}
	
			if(user != null) {
				return user.getAttributes();
			} else {
				return new HashMap<String, Object>();
			}
		} catch (NoSuchUserException e) {
			// Lookup failures become EventFailedException: IAM-3010001 for a missing user,
			// IAM-3010087 for other lookup errors.
			ERROR_CODE = "IAM-3010001";
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, 
					ERROR_CODE, new Object[] {entityId});
	        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
			        ERROR_CODE, new Object[] {entityId});
		} catch (UserLookupException e) {
			ERROR_CODE = "IAM-3010087";
			__.LOGGER.logp(Level.SEVERE, CLASS_NAME, METHOD_NAME, 
					ERROR_CODE, e);
	        throw LDAPSyncUtil.createEventFailedException(e, METHOD_NAME,
			        ERROR_CODE);
		}
	}
	
	/**
	 * Return the params in the map after replacing the ContextAware objects with
	 * actual value.
	 * 
	 * @param params ContextAware user attributes
	 * @return User attributes after replacing the ContextAware objects with actual value
	 */
	public static Map<String, Object> getContextPrams(Map<String, Serializable> params) {
		// Unwraps ContextAware values and trims plain strings, so a value of jdoe with surrounding
		// spaces becomes jdoe; unwrapped values are stored untrimmed, and a null params map gives
		// an empty map.
		Map<String, Object> contextParams = new HashMap<String, Object>();
	
		if(params != null) {
			for(String name : params.keySet()) {
				Serializable value = params.get(name);
				if(value instanceof ContextAware) {
					value = (Serializable)(((ContextAware)value).getObjectValue());
				} else {
					if(value instanceof String) {
						value = ((String)value).trim();
					}
				}
				contextParams.put(name, value);
			}
		}
		return contextParams;
	}
	
	/*
	 * Handles different scenarios where common name needs to be generated and when not.
	 *  
	 */
	public static void generateAndValidateRDN(String entityId, AbstractGenericOrchestration orchestration, 
			Map<String, Serializable> contextParams
			){
		// Decides whether the common name is generated or validated, and edits contextParams in
		// place: it may set, replace or remove the common name and its generated flag, and for
		// modify it may also drop an unchanged RDN attribute. Data for generation is layered so
		// later sources win: stored user attributes, then parameters saved by an earlier approval
		// step, then this request's values.
		final String CLASS_NAME = "LDAPSyncUtil";
		final String METHOD_NAME = "generateAndValidateRDN";
		String ERROR_CODE;
		String newCommonName = null;
		Map<String, Object> existingUserData = new HashMap<String, Object>();
		Map<String, Object> autoGenerationData = new HashMap<String, Object>();
		String operation = orchestration.getOperation();
	
		String entityType = oracle.iam.identity.utils.Utils.getEntityType(oracle.iam.configservice.api.Constants.Entity.USER.getValue());
	
		// If its a modify event, determine the existing user attributes
		boolean isCNGenerated=false;
		// Only a modify with an entity id loads the stored user; a create has nothing stored, so
		// both maps start empty.
		if(entityId != null && UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)) {
			existingUserData = getExistingUserDetails(entityId, orchestration);
			autoGenerationData.putAll(existingUserData);
		}
		
		// During approval of a create or modify request, the original orchestration parameters
		// saved in inter-event data are merged into both the stored data and the generation data.
		if(isUserRequestInApprovalStage(operation)) {
			HashMap<String, Serializable> data = orchestration.getInterEventData();	
			HashMap<String, Serializable> existingOrchestrationParameters = (HashMap<String, Serializable>)data.get("ExistingOrchestrationParameters");
			if(existingOrchestrationParameters != null) {
				existingUserData.putAll(existingOrchestrationParameters);	
				autoGenerationData.putAll(existingOrchestrationParameters);
			}	
		}	
		// Determine other attributes sent in this request.
		autoGenerationData.putAll(getContextPrams(contextParams));
		// Request values were merged last so they override stored and saved values during
		// generation. A COMMONNAME_GENERATED value of 1 marks the sent name as generated; a
		// non-numeric flag throws NumberFormatException from Integer.parseInt.
		Serializable val = contextParams.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
		if(val!=null)
			newCommonName = val.toString();
		Object cngValue=contextParams.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());
		if (cngValue !=null && Integer.parseInt(cngValue.toString())==1){
			isCNGenerated=true;
		}
		// Modify, or create/modify request in approval stage
		if(UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation) || isUserRequestInApprovalStage(operation))
		{			
			// The stored name counts as generated unless its flag is exactly 0, so a user with no
			// flag stored is treated as having a generated name and may receive a new one.
			boolean wasCNGenerated=true;
			cngValue=existingUserData.get(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());
			if (cngValue !=null && Integer.parseInt(cngValue.toString())==0){
				wasCNGenerated=false;
			}	
			//Check if provisioning org has changed.
			String oldContainer=null;
			String newContainer=null;
			// Containers are derived from the attribute maps before and after this request; a
			// mapping failure ends the call with ValidationFailedException IAM-3010194.
			try {
				oldContainer=new LDAPContainer(LDAPContainer.Type.USER, (HashMap<String, Object>) existingUserData).toString();
				newContainer=new LDAPContainer(LDAPContainer.Type.USER, (HashMap<String, Object>) autoGenerationData).toString();
			} catch (LDAPContainerMappingException e) {
				throw LDAPSyncUtil.createValidationFailedException(e,"IAM-3010194",null);
			}
			// With the container unchanged, the stored data is handed to the generator under
			// EXISTING_DATA.
			if (oldContainer.equalsIgnoreCase(newContainer)){
				//organization unchanged: use the existing data to generate the common name
				autoGenerationData.put("EXISTING_DATA", existingUserData);
			}
			// A new name is generated only when the stored name was generated and either no name
			// was sent or Utils reports that approver edits require regeneration. Example: stored
			// flag 1 with a blank name sent leads to generation; stored flag 0 keeps whatever was
			// sent, and a name edited by the approver clears isCNGenerated.
			if (((null==newCommonName || newCommonName.trim().isEmpty())||
					oracle.iam.identity.utils.Utils.isCommonNameToBeGeneratedAfterApproverEdits(orchestration, wasCNGenerated))
					&& wasCNGenerated){
				//Common name will be generated
				newCommonName=generateCommonName(autoGenerationData);
				isCNGenerated=true;
			} else {
				//A common name edited by the approver is not treated as generated
				if (Utils.isAttributeModifiedByApprover(orchestration, UserManagerConstants.AttributeName.COMMONNAME.getId())){
					isCNGenerated=false;
				}
			}
			// Names compare ignoring case, so a stored jdoe and a new JDOE count as unchanged.
			// Outside approval an unchanged name is removed from contextParams and no longer
			// counts as generated; inside approval it stays.
			String oldCommonName=(String)existingUserData.get(UserManagerConstants.AttributeName.COMMONNAME.getId());
			//if common name has not changed remove it from params.
			if (newCommonName!=null){				
				if (newCommonName.equalsIgnoreCase(oldCommonName)){
					if (!oracle.iam.identity.utils.Utils.isRequestInApprovalStage())
					{
						contextParams.remove(UserManagerConstants.AttributeName.COMMONNAME.getId());						
						isCNGenerated=false;
					}
				}else{
					contextParams.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), newCommonName);
				}				
				//If common name has changed and common name generated is not set, set it.
				//If the common name modified is not getting modified in this request, remove common name generated flag.
				if(UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation) ||
					contextParams.containsKey(UserManagerConstants.AttributeName.COMMONNAME.getId()))
				{
					// The generated flag is written only when the operation is create or the name
					// is still part of this update, as 1L or 0L; otherwise any flag sent is
					// removed.
					if (isCNGenerated){
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 1L);						
					}else{
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 0L);						
					}
				}
				else{
					contextParams.remove(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId());					
				}
			}
			
			// A name that was not generated is checked for clashes. A container change checks it
			// against the new container; otherwise it is checked only when the name stays in
			// contextParams, and skipped during approval when it equals the stored name.
			if (!isCNGenerated){
				if (!oldContainer.equalsIgnoreCase(newContainer)){
					isCommonNameExistingOrReserved(autoGenerationData, newContainer);
				}else if (contextParams.containsKey(UserManagerConstants.AttributeName.COMMONNAME.getId())){
					boolean bypassvalidation=false;
					//bypass when in approval stage and the new name equals the old common name
					if ((newCommonName!= null && newCommonName.equalsIgnoreCase(oldCommonName)) && Utils.isRequestInApprovalStage())
					{
						bypassvalidation=true;
					}
					if (!bypassvalidation){
						isCommonNameExistingOrReserved(autoGenerationData, null);
					}
				}
			}
			// Referential-integrity rules apply only to an actual modify, not to a create being
			// approved.
			if (UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)){
				validateReferentialIntegrity(entityType, existingUserData, contextParams, newContainer, oldContainer, isCNGenerated);			
			}
		}
		else if(UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation))
		{
			//If common name is not sent, either commonname will be generated by us, or it should be empty so that oim framework will fail if it is a mandatory attribute.
			if(null==newCommonName || newCommonName.trim().isEmpty()){
				// With no name sent, one is generated unless the request already flagged the name
				// as generated; in that case newCommonName stays blank and the IAM-3010188 error
				// below is thrown. A blank generated name ends in the same error.
				if (!isCNGenerated){
					newCommonName=generateCommonName(autoGenerationData);
					isCNGenerated=true;
				}
				//if common name generated is null or empty then it should be validation error
				if (newCommonName!=null && !newCommonName.trim().isEmpty()){
					contextParams.put(UserManagerConstants.AttributeName.COMMONNAME.getId(), newCommonName);				
					if (isCNGenerated){
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 1L);						
					}else{
						contextParams.put(UserManagerConstants.AttributeName.COMMONNAME_GENERATED.getId(), 0L);						
					}
				}else{
					ERROR_CODE = "IAM-3010188";
					__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
							"generateAndValidateRDN", ERROR_CODE, 
							new Object[] {UserManagerConstants.AttributeName.COMMONNAME.getId(), UserManagerConstants.AttributeName.COMMONNAME.getId()});
			 		throw LDAPSyncUtil.createEventFailedException("generateAndValidateRDN", ERROR_CODE, new Object[] {UserManagerConstants.AttributeName.COMMONNAME.getId(), 
			 				UserManagerConstants.AttributeName.COMMONNAME.getId()});
				}							
			}
			else{
				// A create that sends its own name is checked for an existing or reserved name,
				// with no container named in the error.
				isCommonNameExistingOrReserved(autoGenerationData, null);
			}	
		}
	}
	
	/**
	 * Return the true if the pending request involves user Create Or modify operation
	 * 
	 * @param operation
	 * @return 
	 */
	public static boolean isUserRequestInApprovalStage(String operation){
		// True only for create or modify operations running in a REQUEST context while Utils
		// reports an approval stage; other operations and contexts give false.
		return (UserManagerConstants.Operations.CREATE.toString().equalsIgnoreCase(operation) ||
				UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation))
				&& ContextManager.getContextType()== ContextManager.ContextTypes.REQUEST
				&& Utils.isRequestInApprovalStage();
	}
	
	/**
	 * Validates RDN and container changes against the referential integrity setting
	 * 
	 * @param oldUser
	 * @param params
	 * @param newContainer
	 * @param oldContainer
	 * @param isCNGenerated
	 */
	private static void validateReferentialIntegrity(String entityType, Map<String, Object> oldUser, 
			Map<String, Serializable> params, String newContainer, String oldContainer, boolean isCNGenerated) {
		final String CLASS_NAME = "LDAPSyncUtil";
		final String METHOD_NAME = "validateReferentialIntegrity";
		String ERROR_CODE;
	
		// Finds the RDN target attribute in the entity metadata, maps it back to the platform
		// attribute name, and drops it from params when the new value equals the stored one
		// outside approval. With referential integrity off, a container change fails with
		// IAM-3010197, and an RDN still in params fails with IAM-3010190 unless the common name
		// was generated, in which case the common name is removed from params instead. With it on,
		// nothing more is checked.
		try {
			String RDN = getRDNAttribute(entityType);
	
			String rdnAttribute = getOIMAttributeForTargetAttribute(entityType, RDN);
	
			Object oldRDNValue = oldUser.get(rdnAttribute);
			Object newRDNValue = params.get(rdnAttribute);
			//Remove RDN if its value has not changed
			if(oldRDNValue != null && newRDNValue != null) {
				// equals is case-sensitive here, unlike the common-name comparison in
				// generateAndValidateRDN, so an RDN differing only in letter case stays in params.
				if(oldRDNValue.equals(newRDNValue) && !Utils.isRequestInApprovalStage()){
					params.remove(rdnAttribute);
				}
			}			
			boolean isReferentialIntegrityEnabled = LDAPSyncUtil.isReferentialIntegrityEnabled();
			if(!isReferentialIntegrityEnabled) {
				if (!newContainer.equalsIgnoreCase(oldContainer)){
					ERROR_CODE = "IAM-3010197";
					__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
							"validateReferentialIntegrity", ERROR_CODE, new Object[] {newContainer});
			 		throw LDAPSyncUtil.createEventFailedException("validateReferentialIntegrity", ERROR_CODE, new Object[] {newContainer});
				}
				if(params.containsKey(rdnAttribute)){
					if (isCNGenerated){
						params.remove(UserManagerConstants.AttributeName.COMMONNAME.getId());
						__.LOGGER.logp(Level.WARNING, "LDAPSyncUtil", 
							"validateReferentialIntegrity", "IAM-3010198", new Object[] {rdnAttribute});
					}else {
						ERROR_CODE = "IAM-3010190";
						__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
								"validateReferentialIntegrity", ERROR_CODE, new Object[] {rdnAttribute});
				 		throw LDAPSyncUtil.createEventFailedException("validateReferentialIntegrity", ERROR_CODE, new Object[] {rdnAttribute});
					}
				}
			} else {
				//Allow to update RDN attribute.
			}
		} catch (NoSuchEntityException e) {
			// An unknown entity type becomes EventFailedException IAM-3010084 naming that type.
			ERROR_CODE = "IAM-3010084";
			__.LOGGER.logp(Level.SEVERE, "LDAPSyncUtil", 
					"validateReferentialIntegrity", ERROR_CODE, new Object[] {entityType});
	 		throw LDAPSyncUtil.createEventFailedException(e, "validateReferentialIntegrity", ERROR_CODE, new Object[] {entityType});
		}
	}
	

	/**
	 * This method validates the modification of RDN attribute
	 * of role
	 * @param entityId
	 * @param operation
	 * @param params
	 */
	public static void validateRoleRDN(String entityId, String operation, Map<String, Object> params){
		// Applies only to modify. The role's distinguished name is computed from its stored
		// attributes and again with params merged over them; a change in the RDN attribute or in
		// that computed name is refused with ValidationFailedException IAM-3010196 when
		// referential integrity is off.
		String entityType = Utils.getEntityType(oracle.iam.configservice.api.Constants.Entity.ROLE.getValue());
		if(UserManagerConstants.Operations.MODIFY.toString().equalsIgnoreCase(operation)){
			try{
				Role role = RoleManagerUtils.getRole(entityId);
				Map<String,Object> roleAttrs=new HashMap<String,Object>();		
				roleAttrs.putAll(role.getAttributes());
				String oldDN = new LDAPContainer(LDAPContainer.Type.ROLE, (HashMap<String, Object>)roleAttrs).toString();
				roleAttrs.putAll(params);
				String newDN = new LDAPContainer(LDAPContainer.Type.ROLE, (HashMap<String, Object>)roleAttrs).toString();
				String RDN = getRDNAttribute(entityType);
				String rdnAttribute = getOIMAttributeForTargetAttribute(entityType, RDN);
				Map<String,Object> oldAttrs = role.getAttributes();
				String oldRDNVal=oldAttrs==null?null:(String)oldAttrs.get(rdnAttribute);
				String newRDNVal=(String)params.get(rdnAttribute);
				boolean isRDNValChanged=false;
				// The RDN counts as changed only when params contains the attribute and its value
				// differs from the stored one by equals, nulls included: stored x with new null is
				// a change, stored x with new x is not.
				if(params.containsKey(rdnAttribute)){
					if ((oldRDNVal==null && newRDNVal!=null) || (newRDNVal==null && oldRDNVal!=null)){
						isRDNValChanged=true;
					}else if (oldRDNVal!=null && !oldRDNVal.equals(newRDNVal)){
						isRDNValChanged=true;
					}
				}		
				if(isRDNValChanged || (newDN !=null && !oldDN.equalsIgnoreCase(newDN))) {
					boolean isReferentialIntegrityEnabled = LDAPSyncUtil.isReferentialIntegrityEnabled(); 
					if(!isReferentialIntegrityEnabled) {
						throw LDAPSyncUtil.createValidationFailedException(null,"IAM-3010196",new Object[] {rdnAttribute});
					}
				}
			} catch(NoSuchEntityException e){
				throw LDAPSyncUtil.createValidationFailedException(e,"IAM-3010084", new Object[] {entityType});
			} catch (LDAPContainerMappingException e) {
				throw LDAPSyncUtil.createValidationFailedException(e,"IAM-3010194",null);
			}
		}
	}
	
	/**
	 * This method returns true if it is running in 
	 * LDAP user reconciliation process and false otherwise
	 * @return
	 */
	public static boolean isLDAPReconProfile(){
		// True only in a RECON context whose profileName context value is exactly LDAPUser.
		if(ContextManager.getContextType()!=null && ContextManager.getContextType()==ContextManager.ContextTypes.RECON){
			String profileName = (String) ContextManager.getValue("profileName");
			if(profileName!=null && profileName.equals("LDAPUser")){
				return true;
			}
		}
		return false;
	}
	
	/**
	 * This method returns the namespace value based on the role name passed to this method as one of the parameter.
	 * Rest of parameters are required to identify the default container/organization name
	 * @param roleName
	 * @param reconData
	 * @return String
	 * @throws Exception
	 */
	public static String getNamespaceForRecon(String roleName, HashMap reconData) throws Exception{
		String container=null;
		String namespace=null;
		// The administrators role, matched by name ignoring case, gets namespace Default when it
		// already carries both the LDAP GUID and DN attributes; any error while reading it is
		// ignored. Every other case uses the container description derived from the DN in
		// reconData.
		String ADMINISTRATORS_ROLE_NAME = RoleManagerUtils.getSystemProperty("FA.AdministratorsRole");
		if(ADMINISTRATORS_ROLE_NAME.equalsIgnoreCase(roleName)){				
			try{
				String roleKey = RoleManagerUtils.getOOTBRoleKey(ADMINISTRATORS_ROLE_NAME);				
				Role adminRole = RoleManagerUtils.getRole(roleKey);					
				if(adminRole.getAttribute(RoleManagerConstants.ROLE_LDAP_GUID)!=null &&
						adminRole.getAttribute(RoleManagerConstants.ROLE_LDAP_DN)!=null){
					namespace = "Default";
				}
			}catch(Exception e){
				//If the administrators role can't be read, fall back to the container namespace
			}
		}		
		container = LdapSyncReconUtils.getContainerDescrFromDN((String)reconData.get("dn"), reconData);	
		namespace=namespace==null?container:namespace;		
		return namespace;
	}
	
	/**
	 * This method returns the value of a given paramater of a given IT resource
	 * @param parameterName
	 * @return String
	 * @throws Exception
	 */
	public static String getITResourceParamValue(String parameterName) throws Exception{
		// Finds the IT resource named Directory Server and returns the value of the first
		// parameter whose name matches parameterName ignoring case, or null when none matches;
		// lookup errors propagate.
		String value = null;
		tcITResourceInstanceOperationsIntf itRes = Platform.getService(tcITResourceInstanceOperationsIntf.class);
		Map<String, String> itResAttr = new HashMap<String,String>();
		itResAttr.put("IT Resources.Name", "Directory Server");					
		tcResultSet res = itRes.findITResourceInstances(itResAttr);
		long itReskey = res.getLongValue("IT Resources.Key");
		tcResultSet paramsRS = itRes.getITResourceInstanceParameters(itReskey);
		for(int i=0; i<paramsRS.getRowCount(); i++){
			paramsRS.goToRow(i);
			String paramName = paramsRS.getStringValue("IT Resources Type Parameter.Name");
			String paramValue = paramsRS.getStringValue("IT Resource.Parameter.Value");
			if(parameterName.equalsIgnoreCase(paramName)){
				value = paramValue;
				break;
			}
		}
		return value;
	}
	
    /**
     * This utility will prepare a post process orchestration which is part of the bulk orchestration. This new non bulk
     * orchestration will contain relevant information like orchestration parameters and inter event data of the failed entity.
     */
    public static PostProcessOnlyOrchestration createPostProcessOrchestration(BulkOrchestration orchestration, int i, String entityId)
    {
        // Builds a single-entity post-process orchestration for bulk item i: the target becomes an
        // EntityOrchestration of the same type for entityId, the parameters are bulk parameter set
        // i, and each inter-event entry keeps only element i. Every inter-event value must be an
        // Identity array indexed like the bulk parameters; any other value fails the cast.
        OrchestrationTarget target = orchestration.getTarget();
        target = new EntityOrchestration(target.getType(), entityId);

        HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();
        PostProcessOnlyOrchestration failurePPOO =  new PostProcessOnlyOrchestration(orchestration.getOperation(), orchestration.isSync(), target);
        failurePPOO.setParameter(orchParamArray[i]);

        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if(interEventData != null)
        {
            Set<String> keys = interEventData.keySet();
            HashMap<String, Serializable> failedIeData = new HashMap<String, Serializable>(keys.size());
            for(String key : keys)
            {
                Object statesObj = interEventData.get(key);
                Identity[] stateIdentities = (Identity[]) statesObj;
                failedIeData.put(key, stateIdentities[i]);
            }
            failurePPOO.setInterEventData(failedIeData);
        }

        return failurePPOO;
    }

    /**
     * This utility will stop the bulk orchestration from proceeding for failed entities.
     */
    public static void filterFailuresFromOrchestration(BulkOrchestration orchestration, String[] entityIds, List<Integer> failureIds, int successCount)
    {

        // Keeps the entries whose index is not in failureIds, both in the bulk parameters and in
        // every inter-event Identity array. Example: four entities, failureIds 1 and 3 and
        // successCount 2 keep indices 0 and 2. successCount must equal the number of kept indices:
        // a smaller count overflows the new array and a larger one leaves trailing nulls.
        List<HashMap<String, Serializable>> parmsList = new ArrayList<HashMap<String, Serializable>>();

        HashMap<String, Serializable>[] orchParamArray = orchestration.getBulkParameters();

        for(int i=0; i<entityIds.length; i++)
        {
               // contains boxes i to Integer, so it matches the Integer elements of failureIds.
               if(!failureIds.contains(i))
               {
                       parmsList.add(orchParamArray[i]);
               }
        }

        HashMap<String, Serializable>[] filteredParams = parmsList.toArray(new HashMap[0]);

        // Filter orchestration parameters
        orchestration.setBulkParameters(filteredParams);

        // Filter interevent data
        HashMap<String, Serializable> interEventData = orchestration.getInterEventData();
        if(interEventData != null)
        {
               Set<String> keys = interEventData.keySet();
               HashMap<String, Serializable> filteredIEData = new HashMap<String, Serializable>(keys.size());
               for(String key : keys)
               {
                   Object statesObj = interEventData.get(key);
                   Identity[] stateIdentities = (Identity[]) statesObj;
                   Identity[] filteredStateIdentities = new Identity[successCount];
                   int j = 0;
                   for(int i=0; i<entityIds.length; i++)
                   {
                           if(!failureIds.contains(i))
                           {
                                   filteredStateIdentities[j] = stateIdentities[i];
                                   j++;
                           }
                   }
                   filteredIEData.put(key, filteredStateIdentities);
               }
               orchestration.setInterEventData(filteredIEData);
        }
    }		
}
