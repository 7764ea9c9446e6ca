/*
 * Connects to a remote SoD server over HTTP(S), and to the database named by jdbcURL over JDBC. It
 * turns user and duty data into simulation requests and turns the server's replies into values.
 * Requests made here go through connectToUrl as base/action?query, and each reply is read whole;
 * the useful payload sits between <ns:return> and </ns:return>, which getXmlDoc cuts out and
 * getFeed parses with Apache Abdera into an Atom feed, while getAttributeValue slices single
 * values out of the raw text. intialize must run first: it stores connection settings in the
 * static properties and returns the token that later calls take as sessionToken.
 * populateDataSourceIdList then fills the static dsIdMap and dsTypeDuties, which both simulation
 * methods read; because these, properties and version are static, every instance and both static
 * simulation methods share one configuration.
 */
package oracle.iam.grc.sod.scomp.impl.oaacg.analysis;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.security.NoSuchAlgorithmException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILRegistrationException;
import oracle.iam.grc.sod.exception.SoDEngineConnectionException;
import oracle.iam.grc.sod.scompregn.RegistrationQueryEngine;
import oracle.iam.grc.sod.vo.AsynchAnalysisReference;
import oracle.iam.grc.sod.vo.Attribute;
import oracle.iam.grc.sod.vo.Duty;
import oracle.iam.grc.sod.vo.SILContext;
import oracle.iam.grc.sod.vo.SoDAnalysisInput;
import oracle.iam.platform.Platform;

import org.apache.abdera.Abdera;
import org.apache.abdera.model.Category;
import org.apache.abdera.model.Document;
import org.apache.abdera.model.Entry;
import org.apache.abdera.model.Feed;
import org.apache.abdera.parser.Parser;
import org.apache.abdera.parser.ParserOptions;

/**
 * Only silContext is held per instance; connection settings, lookup maps and version are static,
 * so a second intialize or populateDataSourceIdList call changes what every other instance and
 * both static simulation methods see.
 */
public class RESTUtilityImpl {
	/**
	 * Prefix for the log messages of startSyncSimulation, getControlDetails and buildQueryString;
	 * the other methods spell the class name inline.
	 */
	public static String className = "RESTUtilityImpl";
	/**
	 * Maps access type name to access type id, both as strings, for the data source chosen in
	 * populateDataSourceIdList; simulations look up each duty's type name here and skip types that
	 * are absent. Entries are added and never removed, so names from earlier calls stay.
	 */
	private static HashMap dsTypeDuties = new HashMap();
	/**
	 * Maps data source title to its id text for every entry of the data source list feed;
	 * simulations look up the value of the 'Source Datastore Name' property here, with exact,
	 * case-sensitive HashMap keys.
	 */
	private static HashMap dsIdMap = new HashMap();
	/**
	 * Connection settings copied from the IT resource map by intialize and read by connectToUrl,
	 * login and getConnection. It is never cleared, so a key set by an earlier intialize stays in
	 * effect until a later call overwrites it; for example a sodServerURL from a first call still
	 * wins in connectToUrl after a second call that gives only server and port.
	 */
	private static Properties properties = new Properties();
	private SILContext silContext;
	/**
	 * Server version text; intialize resets it to empty and fills it only on the isSynch path, and
	 * startSyncSimulation sends it as the version parameter, which buildQueryString leaves out
	 * while it is empty.
	 */
	private static String version = "";
	private static Logger logger = Logger.getLogger("Xellerate.JavaClient");
	
	/**
	 * Does no setup of its own; intialize has to run before any method that talks to the server or
	 * the database.
	 */
	public RESTUtilityImpl() {
		
	}
	
	/**
	 * Getting the properties required for connecting to SoD engine.
	 * 
	 * @param connParams
	 * @param silCtx 
	 * @throws java.net.SocketException 
	 * @throws java.io.UnsupportedEncodingException 
	 * @throws java.io.IOException 
	 * @throws java.security.NoSuchAlgorithmException 
	 * @throws oracle.iam.grc.sod.exception.SoDEngineConnectionException 
	 */
	public String intialize(Map connParams, SILContext silCtx) throws SocketException, UnsupportedEncodingException, IOException, NoSuchAlgorithmException, SoDEngineConnectionException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/intialize"));
		String token = "";
		// Cleared first so a version from an earlier call does not survive when this call takes
		// the non-synchronous path, which never sets it.
		version = "";
		try {
			// A non-empty sodServerURL is taken as the whole base address and makes server, port
			// and sslEnable unnecessary; an empty one counts as absent, and then server and port
			// are both required.
			if ((connParams.get("sodServerURL") != null)
					&& (((String) connParams.get("sodServerURL")).length() != 0)) {
				properties.setProperty("sodServerURL", (String) connParams.get("sodServerURL"));
			} else {
				if (connParams.get("server") != null) {
					properties.setProperty("server", (String) connParams.get("server"));
					if (connParams.get("port") != null) {
						properties.setProperty("port", (String) connParams.get("port"));
						// A missing sslEnable is only logged; connectToUrl then treats it like
						// any value other than "false".
						if (connParams.get("sslEnable") != null) {
							properties.setProperty("sslEnable", (String) connParams.get("sslEnable"));
						} else {
							//For Invalid SSL Enable in properties file
							logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server SSL Enablement info is missing"));
						}
					} else {
						//For Invalid Port in properties file
						logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server port info is missing"));
						// This and the other SoDEngineConnectionExceptions thrown inside the try
						// are caught by the catch at the end of the method and rethrown as new
						// SoDEngineConnectionExceptions with the same message and the original as
						// cause.
						throw new SoDEngineConnectionException("SoD Server Port is missing from IT resource");
					}
				} else { 
					//For Invalid Server in properties file
					logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server IP address info is missing"));
					throw new SoDEngineConnectionException("SoD Server is missing from IT resource");
				}
			}

			// The credential and database checks below test only for null; an empty username or
			// password passes here and is rejected later by login, while empty database values
			// reach DriverManager unchanged.
			if (connParams.get("username") != null) {
				properties.setProperty("username", (String) connParams.get("username"));
			} else {
				//For Invalid username in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server Login Username info is missing"));
				throw new SoDEngineConnectionException("SoD Server username is missing from IT resource");
			}
			if (connParams.get("password") != null) {
				properties.setProperty("password", (String) connParams.get("password"));
			} else {
				//For Invalid password in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server Login Password info is missing"));
				throw new SoDEngineConnectionException("SoD Server password is missing from IT resource");
			}
			if (connParams.get("jdbcURL") != null) {
				properties.setProperty("jdbcURL", (String) connParams.get("jdbcURL"));
			} else {
				//For Invalid JDBC URL in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server JDBC URL info is missing"));
				throw new SoDEngineConnectionException("SoD Server DB URL is missing from IT resource");
			}
			if (connParams.get("dbuser") != null) {
				properties.setProperty("dbuser", (String) connParams.get("dbuser"));
			} else {
				//For Invalid Database User in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server DB User info is missing"));
				throw new SoDEngineConnectionException("SoD Server DB User is missing from IT resource");
			}
			if (connParams.get("dbpassword") != null) {
				properties.setProperty("dbpassword", (String) connParams.get("dbpassword"));
			} else {
				//For Invalid Database Password in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "SoD Server DB Password info is missing"));
				throw new SoDEngineConnectionException("SoD Server DB Password is missing from IT resource");
			}
			// The datastore name stored here is the key both simulation methods later look up in
			// dsIdMap.
			if (connParams.get("Source Datastore Name") != null) {
				properties.setProperty("Source Datastore Name", (String) connParams.get("Source Datastore Name"));
			} else {
				//For Invalid source system in properties file
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Source System info is missing in SoD Server"));
				throw new SoDEngineConnectionException("SoD Server Datasource name is missing from IT resource");
			}
			// Assigned only after every required key passed, so a call that failed above leaves
			// the previous context in place.
			this.silContext = silCtx;
			//Create AuthorizeService and get Token
			if (((Boolean)(connParams.get("isSynch"))).booleanValue()) {
				logger.debug("Calling method: AuthorizeUtility/getAuthorizeResponse");
				AuthorizeUtility authUtil = new AuthorizeUtility();
				// The authorize reply goes through the same two steps as the other feed replies:
				// getXmlDoc cuts out the <ns:return> body and getFeed parses it into a Feed whose
				// categories carry the token and version.
				String response = authUtil.getAuthorizeResponse(connParams);
				String xmlDoc = getXmlDoc(response);
				Feed feed = getFeed(xmlDoc);
				List categories = feed.getCategories();
				Map accessTypeIdNameMap = new HashMap();
				Iterator categoriesItr = categories.iterator();
				// Each category overwrites token and version, so with several categories the last
				// one's attributes win; with no categories the token stays the empty string set
				// above and version stays empty.
				while (categoriesItr.hasNext()) {
					Category category = (Category) categoriesItr.next();
					token = category.getAttributeValue("authtoken");
					logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Authtoken received"));
					version = category.getAttributeValue("version");
					logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Version: " + version));
				}
				// A null or empty version from the server leads to a lookup of the
				// 'SoD.GRC.Version' system property through the platform's
				// SystemConfigurationService; a SystemConfigurationServiceException there goes
				// straight to the fixed fallback version string.
				if (version == null || version.equalsIgnoreCase("")) {
					logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Getting version from System Property 'SoD.GRC.Version'"));
					try {
						SystemConfigurationService systemConfigurationService = Platform.getService(SystemConfigurationService.class);
						SystemProperty grcVersionProperty = systemConfigurationService.getSystemProperty("SoD.GRC.Version");
						version = grcVersionProperty.getPtyValue();
						logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Version from Sytem Property: " + version));
					} catch (SystemConfigurationServiceException e) {
						logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Unable to get GRC version from GRC and from system property, hence setting version to 8.6.3"));
						version = "8.6.3";
					}
				}
				// Second check covers a system property that exists but holds a null or empty
				// value, so when this branch completes normally version is non-empty.
				if (version == null || version.equalsIgnoreCase("")) {
					logger.debug(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Unable to get GRC version from GRC and from system property, hence setting version to 8.6.3"));
					version = "8.6.3";
				}
			} else {
				logger.debug("Calling method: getXmlDoc(login())");
				// Without isSynch the token is the text inside <ns:return> of the Authenticate
				// reply, with &lt; unescaped and no feed parsing, and version stays empty.
				token = getXmlDoc(login());
			}
			logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/intialize"));
			return token;
		} catch (Exception e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/intialize", "Error connecting to SoD Engine : " + e.getMessage() + " : " + e.getCause() + " : " + e));
			throw new SoDEngineConnectionException(e.getMessage(), e);
		}
	}

	/**
	 * Logs into the ASCG Web Service using the ASCG REST API
	 * 
	 * @throws UnsupportedEncodingException 
	 * @throws java.net.SocketException 
	 * @throws java.io.IOException 
	 */
	private String login() throws SocketException, UnsupportedEncodingException, IOException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/login"));
		StringBuffer response = new StringBuffer();

		String userName = properties.getProperty("username");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/login", "userName :", userName));
		String password = properties.getProperty("password");
		// These checks reject empty strings as well as null, which intialize lets through.
		if (userName == null || userName.length() == 0) {
			throw new RuntimeException("user name not specified in properties file");
		}
		if (password == null || password.length() == 0) {
			throw new RuntimeException("password not specified in properties file");
		}
		// Both values are URL-encoded as UTF-8, so a password such as a&b becomes a%26b and cannot
		// split the query; the debug line that follows logs only the username part.
		String queryParams = "username" + "=" + URLEncoder.encode(userName, "UTF-8") + "&" + "password" + "="
				+ URLEncoder.encode(password, "UTF-8");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/login", "queryParams before Calling method: connectToUrl", "username=" + URLEncoder.encode(userName, "UTF-8")));
		// connectToUrl hands back a reader over either the normal body or the server's error body,
		// so an HTTP error reply that has a body comes back here as text. readLine drops line
		// breaks, so the lines are joined without them.
		BufferedReader in = connectToUrl("Authenticate", queryParams);
		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/login"));
		return response.toString();
	}

	/**
	 * Fetches the data source list with the given token and returns it as a parsed Atom feed:
	 * getDataSourceListQuery gets the raw reply, getXmlDoc cuts out the <ns:return> body, then
	 * getFeed parses it. Parse failures propagate as thrown by getFeed.
	 */
	private Feed setDataSourceListFeed(String token) throws SocketException, UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/setDataSourceListFeed"));
		Feed datasourceListFeed = null;
		String datasourceListResponse = getDataSourceListQuery(token);
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/setDataSourceListFeed", "datasourceListResponse: ", datasourceListResponse));
		String datasourceListXmlDoc = getXmlDoc(datasourceListResponse);
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/setDataSourceListFeed", "datasourceListXmlDoc: ", datasourceListXmlDoc));
		datasourceListFeed = getFeed(datasourceListXmlDoc);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/setDataSourceListFeed"));
		return datasourceListFeed;
	}

	/**
	 * Method to get a buffered reader of the specified web service. 
	 */
	private static BufferedReader connectToUrl(String action, String queryParams) throws FileNotFoundException, IOException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/connectToUrl"));

		URL connectionWSUrl = null;
		URLConnection connection = null;
		BufferedReader in = null;
		String connectionUrl = null;

		// A non-empty sodServerURL wins over server and port; only a slash is appended, so the
		// configured value must already end at the path under which actions such as Authenticate
		// are found.
		String serverURL = properties.getProperty("sodServerURL");
		if ((serverURL != null) && (serverURL.length() != 0)) {
			connectionUrl = serverURL + "/";
		} else {
			String wsServer = properties.getProperty("server");
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/connectToUrl", "Server: ", wsServer));
			String wsPort = properties.getProperty("port");
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/connectToUrl", "Port: ", wsPort));
			String sslEnable = properties.getProperty("sslEnable");
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/connectToUrl", "SSL Enable: ", sslEnable));
			if (wsServer == null || wsServer.length() == 0) {
				throw new RuntimeException("server not specified in properties file");
			}
			if (wsPort == null || wsPort.length() == 0) {
				throw new RuntimeException("port not specified in properties file");
			}
			// Only the text false, in any letter case, selects plain HTTP; a missing or any other
			// sslEnable value selects HTTPS. The base is then the scheme, server, port and the
			// fixed service path, to which the action and query are added below.
			if ("false".equalsIgnoreCase(sslEnable)) {
				connectionUrl = "http://" + wsServer + ":" + wsPort + "/ags/services/AGService/";
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/connectToUrl", "Connection URL: ", connectionUrl));
			} else {
				connectionUrl = "https://" + wsServer + ":" + wsPort + "/ags/services/AGService/";
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/connectToUrl", "Connection URL: ", connectionUrl));
			}
		}
		// queryParams is appended after '?' exactly as given, so callers must URL-encode each
		// value themselves, as every caller here does with URLEncoder.
		connectionWSUrl = new URL(connectionUrl + action + "?" + queryParams);
		connection = connectionWSUrl.openConnection();
		connection.setDoOutput(true);

		try {
			in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
		} catch (FileNotFoundException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/connectToUrl", e.getMessage()), e);

			// HttpURLConnection's getInputStream throws FileNotFoundException for a not-found
			// status; when the server also sent an error body, that body is returned as if it were
			// the normal reply so callers can look for an error element in it, and without one the
			// original exception propagates. The cast relies on the URL being http or https, which
			// the server and port branch always builds.
			InputStream err = ((HttpURLConnection) connection).getErrorStream();
			if (err == null) {
				throw e;
			} else {
				in = new BufferedReader(new InputStreamReader(err, "UTF-8"));
			}
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/connectToUrl"));
		return in;
	}

	/**
	 * Parses an XML string, normally the output of getXmlDoc, into an Atom Feed using the parser
	 * from AbderaCreator.getInstance(). A RuntimeException while getting the parser is logged and
	 * rethrown, and parse errors propagate unchanged. The root is cast to Feed, so a document
	 * whose root is some other element throws ClassCastException. response must not be null,
	 * because it is logged through toString before anything else.
	 */
	public Feed getFeed(String response) throws Exception {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getFeed"));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getFeed Response:", response.toString()));
		Parser parser = null;
		try {
			Abdera abdera = AbderaCreator.getInstance();
			parser = abdera.getParser();
		} catch (RuntimeException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/getFeed", e.getMessage()), e);
			throw e;
		}
		// The options are fetched, changed and stored back as the parser's defaults: charset fixed
		// to UTF-8 instead of detected, restricted characters kept rather than filtered,
		// whitespace not preserved and no parse filter. Being defaults, they also hold for later
		// parse calls on the same parser.
		ParserOptions options = parser.getDefaultParserOptions();
		options.setAutodetectCharset(false);
		options.setCharset("utf8");
		options.setFilterRestrictedCharacters(false);
		options.setMustPreserveWhitespace(false);
		options.setParseFilter(null);
		parser.setDefaultParserOptions(options);
		Document doc = parser.parse(new StringReader(response));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getFeed doc:", doc.toString()));
		Feed feed = (Feed) doc.getRoot();
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getFeed feed:", feed.toString()));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getFeed"));
		return feed;
	}

	/**
	 * Returns the text between the first <ns:return> and the first </ns:return> of a reply, with
	 * each &lt; turned back into <. Both tags must be present with the closing one after the
	 * opening one; otherwise the end index is -1 or lies before the start and subSequence throws
	 * StringIndexOutOfBoundsException.
	 */
	public String getXmlDoc(String response) {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getXmlDoc"));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getXmlDoc Response:", response.toString()));
		// Extract the content between the return tags
		int beginIndex = response.indexOf("<ns:return>");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getXmlDoc", "beginIndex: ", String.valueOf(beginIndex)));
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getXmlDoc", "endIndex: ", String.valueOf(endIndex)));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getXmlDoc", "response: ", response));
		// 11 is the length of <ns:return>, so the slice starts right after the tag. For a reply
		// ...<ns:return>&lt;feed>x&lt;/feed></ns:return>, the slice is &lt;feed>x&lt;/feed>, which
		// the next step turns into <feed>x</feed>.
		String xmlDoc = (String) response.subSequence(beginIndex + 11, endIndex);
		// performing xml replacements
		xmlDoc = xmlDoc.replaceAll("&lt;", "<");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getXmlDoc", "xmlDoc: ", xmlDoc));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getXmlDoc"));
		return xmlDoc;
	}

	/**
	 * Sends DataSourceListQuery with only the URL-encoded token and returns the reply as one
	 * string with line breaks removed, error bodies included; only the masked form authtoken=****
	 * is logged.
	 */
	private String getDataSourceListQuery(String token) throws SocketException, UnsupportedEncodingException, IOException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getDataSourceListQuery"));
		String errorMsg = null;
		StringBuffer response = new StringBuffer();
		String queryParams = "authtoken" + "=" + URLEncoder.encode(token, "UTF-8");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getDataSourceListQuery", "queryParams submit ", "authtoken=****"));
		BufferedReader in = connectToUrl("DataSourceListQuery", queryParams);
		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getDataSourceListQuery", "DataSourceListQuery response: ", response.toString()));
		if (response.toString().startsWith("Invalid")) {
			errorMsg = response.toString();
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getDataSourceListQuery"));
		return response.toString();
	}

	/**
	 * Method to get the access orig id for the specified access from repository 
	 * 
	 * @param map
	 * @param dutyName
	 */
	public ArrayList getAccessOrigId(HashMap map, String dutyName) throws SQLException, SILInfrastructureException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getAccessOrigId"));
		ArrayList origIdMapList = new ArrayList();
		HashMap origIdMap = new HashMap();
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;
		String select = "SELECT orig_id FROM laa_access WHERE display_name = ?";
		try {
			// Each call opens its own connection with getConnection and closes it in the finally
			// block, so intialize must have stored jdbcURL, dbuser and dbpassword first.
			con = getConnection();
			ps = con.prepareStatement(select);
			// The name is bound as a statement parameter, so it is matched exactly as given rather
			// than spliced into the SQL text.
			ps.setString(1, dutyName);
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAccessOrigId", "Executing Query: SELECT orig_id FROM laa_access WHERE display_name = " + dutyName));
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAccessOrigId", "Executing Query: SELECT orig_id FROM laa_access WHERE display_name =", dutyName));
			rs = ps.executeQuery();            
            if(!rs.next()) {
                logger.debug(LoggerMessages.getMessage("DataMethodDebug","RESTUtilityImpl/getAccessOrigId","No records returned for query : SELECT orig_id FROM laa_access WHERE display_name =", dutyName));
            } else {
				do {
					String retrievedDutyName = dutyName;
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAccessOrigId", "Retrieved value", rs.getString("orig_id")));
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAccessOrigId", "Retrieved value: " + retrievedDutyName));
					// The map is keyed by the requested name, so when several rows share that
					// display_name each later row overwrites the earlier one and only the last
					// orig_id read remains; row order is whatever the database returns.
					origIdMap.put(dutyName, rs.getString("orig_id"));
				} while (rs.next());
			}
			// The result holds no map when nothing matched and exactly one map otherwise.
			if (origIdMap.size() > 0) {
				origIdMapList.add(origIdMap);
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
			throw e;
		} catch (SILInfrastructureException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
			throw e;
		} finally {
			// Closes in reverse order of opening; a SQLException raised while closing is logged
			// and rethrown from the finally block, where it takes the place of any exception
			// already leaving the try.
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
				throw e;
			}
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getAccessOrigId"));
		return origIdMapList;
	}

	/**
	 * Opens a new JDBC connection from jdbcURL, dbuser and dbpassword stored by intialize, after
	 * loading the driver class by name so DriverManager can find it. A missing driver class
	 * becomes SILInfrastructureException; connection failures pass through as SQLException. The
	 * caller owns the returned connection and must close it, as getAccessOrigId and
	 * createDummyUser do.
	 */
	public Connection getConnection() throws SILInfrastructureException, SQLException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getConnection"));
		Connection con = null;
		try {
			Class.forName("oracle.jdbc.driver.OracleDriver");
			con = DriverManager.getConnection(properties.getProperty("jdbcURL"), properties.getProperty("dbuser"), properties.getProperty("dbpassword"));
		} catch (ClassNotFoundException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/getConnection", e.getMessage()), e);
			throw new SILInfrastructureException(e.getMessage(), e);
		} catch (SQLException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/getConnection", e.getMessage()), e);
			throw e;
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getConnection"));
		return con;
	}

	/**
	 * Method to populate dsIdMap with the data source name as key and data source id as value, 
	 * and dsTypeDuties with the access types of the given data source.
	 */
	public void populateDataSourceIdList(String sessionToken, String dataSourceName) throws SocketException, UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/populateDataSourceIdList"));
		// The list is fetched fresh on each call with the given token, so this must run after
		// intialize has produced a token and before any simulation that reads the two maps.
		Feed datasourceListFeed = setDataSourceListFeed(sessionToken);
		List entries = datasourceListFeed.getEntries();
		Iterator entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			Entry entry = (Entry) entriesItr.next();
			// Every entry of the feed is recorded, not only the requested one; ids are stored as
			// the text of the entry's id, and a repeated title keeps the id of the later entry.
			dsIdMap.put(entry.getTitle(), (entry.getId()).toString());
		}
		Iterator titleEntriesItr = entries.iterator();
		Entry entry = null;
		while (titleEntriesItr.hasNext()) {
			entry = (Entry) titleEntriesItr.next();
			String title = entry.getTitle();
			// Titles match the requested name ignoring case, unlike the exact-case lookups in
			// dsIdMap later; a null dataSourceName matches nothing and leaves dsTypeDuties
			// unchanged. If several titles match, the categories of all of them are merged into
			// the map.
			if ((dataSourceName != null) && dataSourceName.equalsIgnoreCase(title)) {
				List categories = entry.getCategories();
				Map accessTypeIdNameMap = new HashMap();
				Iterator categoriesItr = categories.iterator();
				while (categoriesItr.hasNext()) {
					Category category = (Category) categoriesItr.next();
					String accesstypeid = category.getAttributeValue("accesstypeid");
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/populateDataSourceIdList", "Access Type ID: " + accesstypeid));
					String accesstypename = category.getAttributeValue("accesstypename");
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/populateDataSourceIdList", "Access Type Name: " + accesstypename));
					// Keyed by type name: a name that appears twice keeps the id from the last
					// category read. Each category is expected to carry accesstypeid and
					// accesstypename attributes.
					dsTypeDuties.put(accesstypename, accesstypeid);
				}
			}
		}
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/populateDataSourceIdList", "dsTypeDuties\t" + dsTypeDuties));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/populateDataSourceIdList", "Outer dsIdMap\t" + dsIdMap));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/populateDataSourceIdList"));
	}

	/**
	 * This method will convert the REST response to Abdera Feed element and get the entries objects.
	 * 
	 * @param response
	 * @return List of entry objects
	 * @throws Exception
	 */
	public List getEntries(String response) throws Exception {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getEntries"));
		// Same two steps as the other feed readers: cut out the <ns:return> body, parse it, and
		// return the feed's entries, which may be an empty list.
		String token = getXmlDoc(response);
		Feed feed = getFeed(token);
		List entries = feed.getEntries();
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getEntries"));
		return entries;
	}

	/**
	 * Method to get the policy details, for the input list of policies on the console.
	 */
	public List getPolicyDetails(String policyId, String sessionToken) throws SocketException, UnsupportedEncodingException, IOException, Exception {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getPolicyDetails"));

		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getPolicyDetails", "Getting Policy Details for Policy Id: " + policyId));
		if (sessionToken == null || sessionToken.length() == 0) {
			throw new RuntimeException("session token not specified in properties file");
		}
		String errorMsg = null;

		StringBuffer response = new StringBuffer();

		String queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
		String printQueryParams = "";
		// Without a policyId only the token is sent, so PolicyQuery runs with no ruleIds filter;
		// the result still uses only the first entry returned.
		if (policyId != null && policyId.length() > 0) {
			queryParams = queryParams + "&" + "ruleIds" + "=" + URLEncoder.encode(policyId, "UTF-8");
			printQueryParams = printQueryParams + "&" + "ruleIds" + "=" + URLEncoder.encode(policyId, "UTF-8");

		}
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getPolicyDetails", "Query Parameters:" + printQueryParams));
		BufferedReader in = connectToUrl("PolicyQuery", queryParams);

		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getPolicyDetails", "Policy details:" + response.toString()));
		// An error reply is recognized by getAttributeValue finding text between <error and
		// </error>; then the same request is sent once more with the parameter spelled ruleids
		// instead of ruleIds. The second reply is used as it is, with no further error check.
		if (getAttributeValue(response.toString(), "<error", "</error>") != null) {
			errorMsg = response.toString();
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getPolicyDetails", "Error Message:" + errorMsg));

			// Retry with the lower case parameter name
			queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
			printQueryParams = "";
			if (policyId != null && policyId.length() > 0) {
				queryParams = queryParams + "&" + "ruleids" + "=" + URLEncoder.encode(policyId, "UTF-8");
				printQueryParams = printQueryParams + "&" + "ruleids" + "=" + URLEncoder.encode(policyId, "UTF-8");
			}
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getPolicyDetails", "Query Parameters:" + printQueryParams));
			in = connectToUrl("PolicyQuery", queryParams);
			response = new StringBuffer();
			while ((line = in.readLine()) != null) {
				response.append(line);
			}
			in.close();
		}
		String policyDetailsXmlDoc = getXmlDoc(response.toString());
		Feed policyDetailsFeed = getFeed(policyDetailsXmlDoc);
		List entries = policyDetailsFeed.getEntries();
		Iterator entriesItr = entries.iterator();
		// Only the first entry is read: a feed with no entries makes next() throw
		// NoSuchElementException, and extra entries are ignored. The returned list therefore holds
		// exactly one map whenever the method returns normally.
		Entry entry = (Entry) entriesItr.next();
		List result = new ArrayList();
		Map policyDetails = new HashMap();
		// Each value is an attribute of the entry element itself, not of its child elements.
		policyDetails.put("type", entry.getAttributeValue("type"));
		policyDetails.put("version", entry.getAttributeValue("version"));
		policyDetails.put("priority", entry.getAttributeValue("priority"));
		policyDetails.put("description", entry.getAttributeValue("description"));
		policyDetails.put("expression", entry.getAttributeValue("expression"));
		result.add(policyDetails);
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getPolicyDetails"));
		return result;

	}

	/**
	 * Method to get the analysis result for the specified request
	 * 
	 * @param reference
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws java.net.SocketException 
	 */
	public String getAnalysisResult(String reference, String sessionToken) throws SocketException, UnsupportedEncodingException, IOException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getAnalysisResult"));
		String analysisId = reference;
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisResult", "Analysis ID: " + analysisId));
		String errorMsg = null;
		if (sessionToken == null || sessionToken.length() == 0) {
			throw new RuntimeException("session token not specified in properties file");
		}
		StringBuffer response = new StringBuffer();
		String queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisResult", "Generating Query Parameters : authtoken=****"));
		String printQueryParams = "";
		// A null or empty reference sends only the token; otherwise the id parameter names the
		// analysis whose conflict list is wanted.
		if (analysisId != null && analysisId.length() > 0) {
			queryParams = queryParams + "&" + "id" + "=" + URLEncoder.encode(analysisId, "UTF-8");
			printQueryParams = printQueryParams + "&" + "id" + "=" + URLEncoder.encode(analysisId, "UTF-8");
		}
		
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisResult", "Query Parameters : " + printQueryParams));
		BufferedReader in = connectToUrl("ConflictListQuery", queryParams);
		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisResult", "response: " + response.toString()));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getAnalysisResult"));
		// The reply is returned raw, envelope and all, with no error check or feed parsing, so
		// callers must do the parsing.
		return response.toString();
	}

	/**
	 * Method to get the value of the input attribute name from the response string passed into it. <br> 
	 * Note: Response will not be XML string in this case.
	 */
	public String getAttributeValueFromConflict(String response, String attribute, String closingTag) {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getAttributeValueFromConflict"));
		int beginIndex = response.indexOf(attribute);
		int length = attribute.length();
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValueFromConflict", "Response: " + response.toString()));
		// The value starts one character after the attribute text, skipping a separator such as
		// '=', and runs up to the closing marker, with one more character dropped before it. For
		// attribute name, closing marker ; and a reply containing name=ABC,;...</ns:return>, the
		// slice is ABC,;..., the marker sits at 4, and the result is ABC.
		String xmlDoc = (String) response.subSequence(beginIndex + length + 1, endIndex);
		int closingtagIndex = xmlDoc.indexOf(closingTag);
		String valueWithComma = (String) xmlDoc.subSequence(0, closingtagIndex);
		// There is no guard on the marker: if it is missing, or the reply lacks </ns:return> after
		// the attribute, subSequence throws StringIndexOutOfBoundsException.
		String value = (String) xmlDoc.subSequence(0, valueWithComma.length() - 1);

		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValueFromConflict", "Value: " + value));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getAttributeValueFromConflict"));
		return value;
	}

	/**
	 * Method to parse and get only the session token from the response string passed into it. <br> 
	 * Note: Response will not be XML string in this case.
	 */
	public String getSessionToken(String response) {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getSessionToken"));
		int beginIndex = response.indexOf("<ns:return>");
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getSessionToken", "Response: " + response.toString()));
		// Same slicing as getXmlDoc: 11 skips <ns:return>, the text up to </ns:return> is returned
		// with &lt; unescaped, and both tags must be present.
		String xmlDoc = (String) response.subSequence(beginIndex + 11, endIndex);
		// performing xml replacements
		xmlDoc = xmlDoc.replaceAll("&lt;", "<");
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getSessionToken"));
		return xmlDoc;
	}

	/**
	 * Method to get the analysis status/progress for the specified request.
	 * 
	 * @param reference
	 * @return
	 * @throws UnsupportedEncodingException 
	 * @throws java.net.SocketException 
	 */
	public String getAnalysisStatus(String reference, String sessionToken) throws SocketException, UnsupportedEncodingException, IOException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getAnalysisStatus"));
		String analysisId = reference;
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisStatus", "Analysis ID: " + analysisId));
		if (sessionToken == null || sessionToken.length() == 0) {
			throw new RuntimeException("session token not specified in properties file");
		}
		String errorMsg = null;
		StringBuffer response = new StringBuffer();
		String queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisStatus", "Generating Query Parameters: authtoken=****"));
		String printQueryParams = "";
		if (analysisId != null && analysisId.length() > 0) {
			queryParams = queryParams + "&" + "id" + "=" + URLEncoder.encode(analysisId, "UTF-8");
			printQueryParams = printQueryParams + "&" + "id" + "=" + URLEncoder.encode(analysisId, "UTF-8");
		}
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisStatus", "Query Parameters: " + printQueryParams));
		// The AnalysisSummaryQuery reply is read whole, and its status is taken from the raw text
		// rather than from a parsed feed.
		BufferedReader in = connectToUrl("AnalysisSummaryQuery", queryParams);
		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAnalysisStatus", "Analysis progress data:" + response.toString()));
		if (response.toString().startsWith("Invalid")) {
			errorMsg = response.toString();
		}
		String percentcomplete = "0.0";
		// The result is only ever 0.0 or 100.0: a status beginning with COMPLETED counts as done
		// and anything else as 0.0. For ...status="COMPLETED" />... the slice starts after the
		// quote, /> sits at 11, the quote and the space are dropped, and the status is COMPLETED.
		// The reply must contain </ns:return>.
		String status = getAttributeValue(response.toString(), "status=", "/>");
		if (status != null && status.startsWith("COMPLETED")) {
			percentcomplete = "100.0";
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getAnalysisStatus"));
		return percentcomplete;
	}

	/**
	 * Method to get the value of the input attribute name from the response string passed into it. 
	 * Note: Response will not be XML string in this case. 
	 */
	public static String getAttributeValue(String response, String attribute, String closingTag) {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/getAttributeValue"));
		int beginIndex = response.indexOf(attribute);
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValue", "Begin Index: " + beginIndex));
		int length = attribute.length();
		int endIndex = response.indexOf("</ns:return>");
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValue", "End Index: " + endIndex));
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValue", "Response" + response.toString()));
		// When attribute is absent, beginIndex is -1 and the slice starts at offset
		// attribute.length(); for <error that is offset 6, and the result is null unless </error>
		// occurs in the rest of the reply.
		String xmlDoc = (String) response.subSequence(beginIndex + length + 1, endIndex);
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValue", "XML Doc: " + xmlDoc));
		int closingtagIndex = xmlDoc.indexOf(closingTag);
		String valueWithComma = null;
		String value = null;
		if (closingtagIndex > 0) {
			valueWithComma = (String) xmlDoc.subSequence(0, closingtagIndex);
			// Two characters are dropped before the closing tag, which fits values written as
			// attr="v" followed by a space: for analysisid="42" /> the slice is 42" />, /> sits at
			// 4, and the result is 42. With any other layout the two dropped characters are simply
			// whatever precedes the tag.
			value = (String) xmlDoc.subSequence(0, valueWithComma.length() - 2);
		}
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/getAttributeValue", "Value: " + value));
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/getAttributeValue"));
		return value;
	}

	/**
	 * Method to start an asynchronous simulation for each of the given analysis inputs.
	 * 
	 * @param soDAnalysisInput
	 * @param sessionToken
	 * @return one analysis reference per input
	 */
	public static synchronized AsynchAnalysisReference[] startAsyncSimulation(SoDAnalysisInput[] soDAnalysisInput, String sessionToken)
			throws SILRegistrationException, SILInfrastructureException, IOException, SQLException, ClassNotFoundException {
		// The method is static synchronized, so this one-second pause runs while holding the class
		// lock; startSyncSimulation callers wait through it too, and two asynchronous starts are
		// at least a second apart. An interrupt only ends the pause early.
		try {
			// wait one second before sending the request
			Thread.sleep(1000);
		} catch (InterruptedException e) {
		}
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/startAsyncSimulation"));
		// One reference per input, in the same order; an empty input array returns an empty array
		// after the pause, with no request and no token check.
		AsynchAnalysisReference[] asynchAnalysisReferenceOAACG80Array = new AsynchAnalysisReference[soDAnalysisInput.length];
		StringBuffer response = new StringBuffer();
		String errorMsg = "";
		StringBuffer userKeys;
		StringBuffer userValues;
		Duty[] dutyList = null;
		for (int i = 0; i < soDAnalysisInput.length; i++) {
			dutyList = null;
			userKeys = new StringBuffer();
			userValues = new StringBuffer();
			// Inputs that carry their own duties send empty userkeys and uservalues; otherwise the
			// user's attributes with non-empty values become two parallel comma-separated lists
			// and the user's duty list is used.
			if (soDAnalysisInput[i].getDuties() != null && soDAnalysisInput[i].getDuties().length != 0) {
				dutyList = soDAnalysisInput[i].getDuties();
			} else {
				Attribute[] userAttrs = soDAnalysisInput[i].getUser().getAttributes();
				int usrArrayLimit = userAttrs.length;
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Number of User Attributes:" + usrArrayLimit));
				for (int u = 0; u < usrArrayLimit; u++) {
					String value = userAttrs[u].getValue();
					if (value != null && (!"".equals(value))) {
						userKeys.append(userAttrs[u].getName());
						userKeys.append(",");
						userValues.append(value);
						userValues.append(",");
					}
				}
				// Trims the trailing comma from each list; at least one user attribute must have a
				// non-empty value, since with none lastIndexOf returns -1 and deleteCharAt throws
				// StringIndexOutOfBoundsException.
				userKeys.deleteCharAt(userKeys.lastIndexOf(","));
				userValues.deleteCharAt(userValues.lastIndexOf(","));
				dutyList = soDAnalysisInput[i].getUser().getDutyList();
			}
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Size of Duty List: " + dutyList.length));
			// The token is checked per input after the user lists are built, so a missing token
			// fails on the first input before any request is sent.
			if (sessionToken == null || sessionToken.length() == 0) {
				throw new RuntimeException("session token not specified in properties file");
			}
			StringBuffer accessOrigIds = new StringBuffer();
			StringBuffer accessTypeIds = new StringBuffer();
			StringBuffer accessDSIds = new StringBuffer();
			String ruleIds = "";
			asynchAnalysisReferenceOAACG80Array[i] = new AsynchAnalysisReference();
			StringBuffer line = new StringBuffer();
			int dutyLength = 0;
			// All non-empty attribute values of all duties are pooled into one accessorigids list,
			// while each duty adds at most one access type id and exactly one data source slot.
			// With duty D1 holding A1 and A2, duty D2 holding B1, both of known types t1 and t2,
			// and data source id 5, the lists become A1,A2,B1 and t1,t2 and 5,5.
			for (int d = 0; d < dutyList.length; d++) {
				Attribute[] dutyAttrs = dutyList[d].getAttributes();
				for (int di = 0; di < dutyAttrs.length; di++) {
					if (dutyAttrs[di] != null) {
						String value = dutyAttrs[di].getValue();
						if (value != null && (!"".equals(value))) {
							accessOrigIds.append(value);
							accessOrigIds.append(",");
							dutyLength++;
						}
					}
				}
				String accessTypeName = dutyList[d].getDutyType().getName();
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Access Type Name: " + accessTypeName));
				// Types missing from dsTypeDuties are skipped rather than sent as blanks, so
				// accesstypeids can be shorter than the duty list, and its positions then no
				// longer line up with the duties.
				if (dsTypeDuties.get(accessTypeName) != null) {
					accessTypeIds.append((String) dsTypeDuties.get(accessTypeName));
					accessTypeIds.append(",");
				} else {
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Duty Type of '" + accessTypeName + "' is not present"));
				}
				RegistrationQueryEngine regQEngine = RegistrationQueryEngine.getInstance(null);
				regQEngine.getSystemContextAndType(dutyList[d].getSourceDatastoreContextRegID());
				if (properties.getProperty("Source Datastore Name") != null) {
					// Every duty gets the id of the one datastore named in the properties, not one
					// taken from the duty. If that name is absent from dsIdMap, appending the null
					// lookup result adds the text null; if the property is unset, the slot stays
					// empty but its comma is still added below.
					accessDSIds.append((String) dsIdMap.get(properties.getProperty("Source Datastore Name")));
				} else {
					logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Source Datastore Name from the sourcesystem type parameter is null"));
				}

				accessDSIds.append(",");
			}
			// Each list loses only its final trailing comma; the guards skip lists that stayed
			// empty.
			if (accessOrigIds.lastIndexOf(",") >= 0)
				accessOrigIds.deleteCharAt(accessOrigIds.lastIndexOf(","));
			if (accessTypeIds.lastIndexOf(",") >= 0)
				accessTypeIds.deleteCharAt(accessTypeIds.lastIndexOf(","));
			if (accessDSIds.lastIndexOf(",") >= 0)
				accessDSIds.deleteCharAt(accessDSIds.lastIndexOf(","));
			
			// Every parameter is always sent, with an empty value when its list is empty, and
			// values are URL-encoded so commas travel as %2C. For the duties traced above and no
			// user attributes, the query is
			// authtoken=...&userkeys=&uservalues=&accessorigids=A1%2CA2%2CB1&accesstypeids=t1%2Ct2&accessdatasourceids=5%2C5&ruleIds=.
			String queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Generating Query Params authtoken=****"));
			String printQueryParams = "";
			if (userKeys != null && userKeys.length() > 0) {
				queryParams = queryParams + "&" + "userkeys" + "=" + URLEncoder.encode(userKeys.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&" + "userkeys" + "=" + URLEncoder.encode(userKeys.toString(), "UTF-8");
			} else {
				queryParams = queryParams + "&" + "userkeys" + "=";
				printQueryParams = printQueryParams + "&" + "userkeys" + "=";
			}
			
			if (userValues != null && userValues.length() > 0) {
				queryParams = queryParams + "&" + "uservalues" + "=" + URLEncoder.encode(userValues.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&" + "uservalues" + "=" + URLEncoder.encode(userValues.toString(), "UTF-8");
			} else {
				queryParams = queryParams + "&" + "uservalues" + "=";
				printQueryParams = printQueryParams + "&" + "uservalues" + "=";
			}
			
			if (accessOrigIds != null && accessOrigIds.length() > 0) {
				queryParams = queryParams + "&" + "accessorigids" + "=" + URLEncoder.encode(accessOrigIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&" + "accessorigids" + "=" + URLEncoder.encode(accessOrigIds.toString(), "UTF-8");
			} else {
				queryParams = queryParams + "&" + "accessorigids" + "=";
				printQueryParams = printQueryParams + "&" + "accessorigids" + "=";
			}
			
			if (accessTypeIds != null && accessTypeIds.length() > 0) {
				queryParams = queryParams + "&" + "accesstypeids" + "=" + URLEncoder.encode(accessTypeIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&" + "accesstypeids" + "=" + URLEncoder.encode(accessTypeIds.toString(), "UTF-8");
			} else {
				queryParams = queryParams + "&" + "accesstypeids" + "=";
				printQueryParams = printQueryParams + "&" + "accesstypeids" + "=";
			}
			
			if (accessDSIds != null && accessDSIds.length() > 0) {
				queryParams = queryParams + "&" + "accessdatasourceids" + "=" + URLEncoder.encode(accessDSIds.toString(), "UTF-8");
				printQueryParams = printQueryParams + "&" + "accessdatasourceids" + "=" + URLEncoder.encode(accessDSIds.toString(), "UTF-8");
			} else {
				queryParams = queryParams + "&" + "accessdatasourceids" + "=";
				printQueryParams = printQueryParams + "&" + "accessdatasourceids" + "=";
			}
			
			if (ruleIds != null && ruleIds.length() > 0) {
				queryParams = queryParams + "&" + "ruleIds" + "=" + URLEncoder.encode(ruleIds, "UTF-8");
				printQueryParams = printQueryParams + "&" + "ruleIds" + "=" + URLEncoder.encode(ruleIds, "UTF-8");
			} else {
				queryParams = queryParams + "&" + "ruleIds" + "=";
				printQueryParams = printQueryParams + "&" + "ruleIds" + "=";
			}
			
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Final Query Params: " + printQueryParams));
			BufferedReader in = connectToUrl("StartAsyncSimulation", queryParams);
			// The reply buffer is shared across loop passes and emptied here so each input's reply
			// is examined on its own.
			response.setLength(0);
			String netRes;
			while ((netRes = in.readLine()) != null) {
				response.append(netRes);
			}
			in.close();
			logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "StartAsyncSimulation response:" + response.toString()));
			if (response.toString().startsWith("Invalid")) {
				errorMsg = response.toString();
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Error Message when response starts with word Invalid :" + errorMsg));
			}
			// An <error ... </error> section marks the request as failed: the reference gets id -1
			// and a message taken from the <message element, where getAttributeValue's rule of
			// dropping two characters before </message> applies.
			if (getAttributeValue(response.toString(), "<error", "</error>") != null) {
				errorMsg = response.toString();
				logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/startAsyncSimulation", "Error Message:" + errorMsg));
				asynchAnalysisReferenceOAACG80Array[i].setMessage(getAttributeValue(response.toString(), "<message", "</message>"));
				asynchAnalysisReferenceOAACG80Array[i].setReferenceId("-1");
			} else {
				// On success the reference id is the analysisid attribute value, cut out as traced
				// in getAttributeValue.
				asynchAnalysisReferenceOAACG80Array[i].setReferenceId(getAttributeValue(response.toString(), "analysisid=", "/>"));
			}
		}

		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/startAsyncSimulation"));
		return asynchAnalysisReferenceOAACG80Array;
	}

	/**
	 * Inserts one fixed row into LAA_USER through a new connection from getConnection, commits,
	 * and returns the login name that row carries. The values are constants, so every call tries
	 * to insert the same row. A SQLException while closing is rethrown from the finally block and
	 * replaces any exception already leaving the try.
	 */
	public String createDummyUser() throws SILInfrastructureException, SQLException {
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", "RESTUtilityImpl/createDummyUser"));
		Statement stmt = null;

		Connection con = null;

		String query = "Insert into LAA_USER values (10,'FIN115',' ','unknown-FIN115','FIN115@company.example','FND_USR','1002111',1,0)";
		logger.debug(LoggerMessages.getMessage("DataMethodDebug", "RESTUtilityImpl/createDummyUser", "Query: " + query));
		try {
			con = getConnection();
			stmt = con.createStatement();
			stmt.executeUpdate(query);
			con.commit();
		} catch (SQLException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
			throw e;
		} catch (SILInfrastructureException e) {
			logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
			throw e;
		} finally {
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (SQLException e) {
				logger.error(LoggerMessages.getMessage("ErrorMethodDebug", "RESTUtilityImpl/createDummyUser", e.getMessage()), e);
				throw e;
			}
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", "RESTUtilityImpl/createDummyUser"));
		return "FIN115";
	}

	
	
	/**
	 * Sends one UserProvisioningRequest for a single input and returns the raw reply, envelope
	 * included, with no error check. It shares the class lock with startAsyncSimulation but has no
	 * pause. Values are gathered into comma-terminated buffers, one per query parameter, and
	 * buildQueryString trims, encodes and drops empty ones, so unlike the asynchronous version
	 * empty lists are not sent at all.
	 */
	public static synchronized String startSyncSimulation(SoDAnalysisInput soDAnalysisInput, String sessionToken)
			throws SILRegistrationException, SILInfrastructureException, IOException, SQLException, ClassNotFoundException {
		final String methodName = "startSyncSimulation";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		StringBuffer response = new StringBuffer();
		StringBuffer userKeys;
		StringBuffer userValues;
		Duty[] dutyList = null;
		userKeys = new StringBuffer();
		userValues = new StringBuffer();
		// With explicit duties the user lists stay empty and this loop only logs the duty
		// attribute values.
		if (soDAnalysisInput.getDuties() != null && soDAnalysisInput.getDuties().length != 0) {
			dutyList = soDAnalysisInput.getDuties();
			
			for (int dut = 0; dut < dutyList.length; dut++) {
				
				Attribute[] dutyAttrs = dutyList[dut].getAttributes();
				logger.debug("\n ---- In RestUtiltiy dutes---");
				for (int j = 0; j < dutyAttrs.length; j++)
					logger.debug("\n ----attr:" + dutyAttrs[j].getValue());

			}
			logger.debug(className + "/" + methodName + ":Size of Duty List: " + dutyList.length);
		} else {
			Attribute[] userAttrs = soDAnalysisInput.getUser().getAttributes();
			int usrArrayLimit = userAttrs.length;
			logger.debug(className + "/" + methodName + ":Number of User Attributes:" + usrArrayLimit);
			for (int u = 0; u < usrArrayLimit; u++) {
				String name = userAttrs[u].getName();
				String value = userAttrs[u].getValue();
				logger.debug(className + "/" + methodName + ":User Attribute: " + name + " : " + value);
				if (value != null && (!"".equals(value))) {
					// An attribute named ID, in any letter case, is sent under the key origuserid,
					// and every other name as given; null and empty values are left out of both
					// lists, which keeps keys and values at the same positions.
					if ("ID".equalsIgnoreCase(name)) {
						userKeys.append("origuserid");
						userKeys.append(",");
						userValues.append(value);
						userValues.append(",");
					} else {
						userKeys.append(name);
						userKeys.append(",");
						userValues.append(value);
						userValues.append(",");
					}
				}
			}
			// A positive retry interval adds the pair resend=true at the end of the user lists.
			if (soDAnalysisInput.getRetryInterval() > 0 ) {
				logger.debug(className + "/" + methodName + ":Resend Request");
				userKeys.append("resend");
				userKeys.append(",");
				userValues.append("true,");
			}

			dutyList = soDAnalysisInput.getUser().getDutyList();
			
			for (int dut = 0; dut < dutyList.length; dut++) {
				
				Attribute[] dutyAttrs = dutyList[dut].getAttributes();
				logger.debug("\n ---- In RestUtiltiy dutes---");
				for (int j = 0; j < dutyAttrs.length; j++)
					logger.debug("\n ----attr:" + dutyAttrs[j].getValue());

			}
			logger.debug(className + "/" + methodName + ":Size of Duty List: " + dutyList.length);
		}

		if (sessionToken == null || sessionToken.length() == 0) {
			throw new RuntimeException("session token not specified in properties file");
		}

		Calendar cal = Calendar.getInstance();
		Date startDate = cal.getTime();
		// Today's date, in the default time zone and formatted as month/day/four-digit year, is
		// used as the user start date and as every access and user-access start date.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		String startDateString = sdf.format(startDate);

		StringBuffer accessOrigIds = new StringBuffer();
		StringBuffer accessNames = new StringBuffer();
		StringBuffer accessKeys = new StringBuffer();
		StringBuffer accessStartDates = new StringBuffer();
		StringBuffer accessEndDates = new StringBuffer();
		StringBuffer accessTypeIds = new StringBuffer();
		StringBuffer accessDSIds = new StringBuffer();
		StringBuffer userAccessStartDates = new StringBuffer();
		StringBuffer userAccessEndDates = new StringBuffer();
		StringBuffer justifications = new StringBuffer();
		for (int d = 0; d < dutyList.length; d++) {
			Attribute[] dutyAttrs = dutyList[d].getAttributes();
			for (int di = 0; di < dutyAttrs.length; di++) {
				if (dutyAttrs[di] != null) {
					String value = dutyAttrs[di].getValue();
					logger.debug(className + "/" + methodName + ":Duty assigned: " + value);
					// For each non-empty duty attribute value, one position is filled in eight
					// lists at once so they stay parallel: the value in accessorigids, today in
					// both start-date lists, the literal text null in names, keys and both
					// end-date lists, and the literal justifications. Two values A1 and A2 give
					// accessorigids A1,A2, and accessnames null,null, before trimming.
					if (value != null && (!"".equals(value))) {
						accessOrigIds.append(value);
						accessOrigIds.append(",");
						logger.debug(className + "/" + methodName + "accessorigid:" + accessOrigIds.toString());

						accessNames.append("null,");
						accessKeys.append("null,");
						accessStartDates.append(startDateString);
						accessStartDates.append(",");
						accessEndDates.append("null,");
						userAccessStartDates.append(startDateString);
						userAccessStartDates.append(",");
						userAccessEndDates.append("null,");
						justifications.append("justifications,");
					}
				}
			}
			// Type id and data source id are added once per duty, not once per value, and unknown
			// types are skipped, so these two lists can differ in length from the eight per-value
			// lists.
			String accessTypeName = dutyList[d].getDutyType().getName();
			logger.debug(className + "/" + methodName + ":Access Type Name: " + accessTypeName);
			if (dsTypeDuties.get(accessTypeName) != null) {
				accessTypeIds.append((String) dsTypeDuties.get(accessTypeName));
				accessTypeIds.append(",");
			} else {
				logger.debug(className + "/" + methodName + ":Duty Type of '" + accessTypeName + "' is not present");
			}

			if (properties.getProperty("Source Datastore Name") != null) {
				logger.debug(className + "/" + methodName + ":Getting the Source Datastore Name from the SoD Server IT Resource");
				accessDSIds.append((String) dsIdMap.get(properties.getProperty("Source Datastore Name")));
			} else {
				logger.debug(className + "/" + methodName + ":Source Datastore Name from the sourcesystem type parameter is null");
			}

			// The comma is added even when no id was appended, leaving an empty slot for that
			// duty.
			accessDSIds.append(",");
		}

		// A HashMap keeps no insertion order, so the parameters appear in the query in the map's
		// iteration order, not in the order of the puts below.
		Map<String, StringBuffer> queryParamsMap = new HashMap<String, StringBuffer>();
		// The buffers are handed over as they are; buildQueryString trims their trailing commas in
		// place.
		queryParamsMap.put("authtoken", new StringBuffer(sessionToken));
		queryParamsMap.put("requesttype", new StringBuffer("OVERRIDE_MODE"));
		queryParamsMap.put("userkeys", userKeys);
		queryParamsMap.put("uservalues", userValues);
		queryParamsMap.put("userstartdate", new StringBuffer(startDateString));
		queryParamsMap.put("userenddate", new StringBuffer("null"));
		queryParamsMap.put("accessorigids", accessOrigIds);
		queryParamsMap.put("accessnames", accessNames);
		queryParamsMap.put("accesskeys", accessKeys);
		queryParamsMap.put("accessstartdates", accessStartDates);
		queryParamsMap.put("accessenddates", accessEndDates);
		queryParamsMap.put("accesstypeids", accessTypeIds);
		queryParamsMap.put("accessdatasourceids", accessDSIds);
		queryParamsMap.put("useraccessstartdates", userAccessStartDates);
		queryParamsMap.put("useraccessenddates", userAccessEndDates);
		queryParamsMap.put("justifications", justifications);
		// Locale.US as text, which is en_US.
		queryParamsMap.put("locale", new StringBuffer("" + Locale.US));
		// Empty after an intialize that did not take the isSynch path, in which case
		// buildQueryString leaves the version parameter out.
		queryParamsMap.put("version", new StringBuffer(version));

		logger.debug(className + "/" + methodName + ":Generating Query Params ");

		String queryParams = buildQueryString(queryParamsMap);
		String printQueryParams = queryParams.substring(queryParams.indexOf('&'));

		logger.debug(className + "/" + methodName + ":Query Params: " + printQueryParams);
		// The reply is read whole and returned unparsed, so the caller decides whether it is an
		// error.
		BufferedReader in = connectToUrl("UserProvisioningRequest", queryParams);
		String netRes;

		while ((netRes = in.readLine()) != null) {
			response.append(netRes);
		}
		in.close();
		logger.debug(className + "/" + methodName + ": UserProvisioningRequest response:" + response.toString());
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return response.toString();
	}

	/**
	 * Method to get the control details, for the input list of controls on the console.
	 */
	public List getControlDetails(String controlId, String sessionToken) throws SocketException, UnsupportedEncodingException, IOException, Exception {
		final String methodName = "getControlDetails";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));

		logger.debug(className + "/" + methodName + ":Getting Control Details for Control Id: " + controlId);
		if (sessionToken == null || sessionToken.length() == 0) {
			throw new RuntimeException("session token not specified in properties file");
		}

		StringBuffer response = new StringBuffer();
		String queryParams = "authtoken" + "=" + URLEncoder.encode(sessionToken, "UTF-8");
		String printQueryParams = "";
		// Without a controlId only the token is sent; controlId must still be non-null whenever
		// the reply has entries, because the filter below calls equalsIgnoreCase on it.
		if (controlId != null && controlId.length() > 0) {
			queryParams = queryParams + "&" + "controlids" + "=" + URLEncoder.encode(controlId, "UTF-8");
			printQueryParams = printQueryParams + "&" + "controlids" + "=" + URLEncoder.encode(controlId, "UTF-8");
			logger.debug(className + "/" + methodName + ":Query Parameters:" + printQueryParams);
		}
		BufferedReader in = connectToUrl("ControlQuery", queryParams);

		String line;
		while ((line = in.readLine()) != null) {
			response.append(line);
		}
		in.close();
		logger.debug(className + "/" + methodName + ":Control details:" + response.toString());
		// Unlike getPolicyDetails there is no retry on an error reply; the reply goes straight to
		// getXmlDoc and getFeed.
		String policyDetailsXmlDoc = getXmlDoc(response.toString());
		Feed policyDetailsFeed = getFeed(policyDetailsXmlDoc);
		List entries = policyDetailsFeed.getEntries();
		List result = new ArrayList();
		Iterator entriesItr = entries.iterator();
		while (entriesItr.hasNext()) {
			Entry entry = (Entry) entriesItr.next();
			// Every entry whose id attribute equals controlId, ignoring case, is kept as its own
			// map of name, type, priority, description and expression, so the list is empty when
			// nothing matches and may hold several maps.
			if (controlId.equalsIgnoreCase(entry.getAttributeValue("id"))) {
				Map policyDetails = new HashMap();
				policyDetails.put("name", entry.getAttributeValue("name"));
				policyDetails.put("type", entry.getAttributeValue("type"));
				policyDetails.put("priority", entry.getAttributeValue("priority"));
				policyDetails.put("description", entry.getAttributeValue("description"));
				policyDetails.put("expression", entry.getAttributeValue("expression"));
				result.add(policyDetails);

			}
		}
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return result;
	}

	/**
	 * Joins name=value pairs with & in the map's key iteration order, skipping null or empty
	 * values, and returns the string without a final &. Each value first loses its last comma,
	 * which for the comma-terminated lists is the trailing separator, and is then URL-encoded as
	 * UTF-8; the buffers in the map are changed in place. For userkeys empty and accessorigids
	 * A1,A2, the result is accessorigids=A1%2CA2, with userkeys left out.
	 */
	public static String buildQueryString(Map<String, StringBuffer> queryParamsMap) throws UnsupportedEncodingException{
		final String methodName = "buildQueryString";
		logger.debug(LoggerMessages.getMessage("EnteredMethodDebug", className + "/" + methodName));
		StringBuffer query = new StringBuffer();
		for (String queryParamName : queryParamsMap.keySet()) {
			StringBuffer queryParamVaue = queryParamsMap.get(queryParamName);
			if (queryParamVaue != null && queryParamVaue.length() > 0) {
				if (queryParamVaue.lastIndexOf(",") >= 0)
					queryParamVaue.deleteCharAt(queryParamVaue.lastIndexOf(","));
				// Names are appended without encoding, so they must be plain query-safe text, as
				// every name used here is.
				query.append(queryParamName + "=" + URLEncoder.encode(queryParamVaue.toString(), "UTF-8") + "&");
			}
		}
		if(query.lastIndexOf("&") >= 0)
			query.deleteCharAt(query.lastIndexOf("&"));
		
		String printQuery = query.substring(query.toString().indexOf('&'));
		logger.debug(className + "/" + methodName + ":Final Query : " + printQuery);
			
		logger.debug(LoggerMessages.getMessage("LeftMethodDebug", className + "/" + methodName));
		return query.toString();
	}
}
