/*
 * Reads and writes rows in the SIL_* configuration tables through plain JDBC and hands results
 * back as LookupResultSet objects of column-name maps. findObjectsFromDB and saveObjectToDB are
 * the two entry points. Each picks a private per-table helper by the table name it is given and by
 * the number or presence of filter entries. Every helper opens its own connection from the
 * platform's operational data source and closes it in a finally block, so no connection or
 * transaction spans two calls. Parameter values pass through a crypto implementation that a static
 * initializer picks once at class load from the SIL configuration registry.
 */
package oracle.iam.grc.sod.impl.util;

import com.thortech.util.logging.Logger;
import com.thortech.xl.util.logging.LoggerMessages;

import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.iam.grc.sod.SoDObjectFactory;
import oracle.iam.grc.sod.exception.SILAPIException;
import oracle.iam.grc.sod.exception.SILDBException;
import oracle.iam.grc.sod.exception.SILException;
import oracle.iam.grc.sod.exception.SILInfrastructureException;
import oracle.iam.grc.sod.exception.SILSecurityException;
import oracle.iam.grc.sod.infrastructure.CryptoOperations;
import oracle.iam.grc.sod.vo.LookupResultSet;
import oracle.iam.grc.sod.xmloperation.SILConfigXMLRegistry;
import oracle.iam.platform.Platform;

import org.w3c.dom.Document;

public class DatabaseOperations {

	private static Logger logger = Logger
			.getLogger("Xellerate.JavaClient");

	/**
	 * Starts true, so encryption stays on unless the configuration explicitly turns it off. The
	 * read path and all three parameter write paths branch on it.
	 */
	private static boolean cryptoEnabled = true;
	/**
	 * Shared by the decrypt call in the parameter select and the encrypt calls in the parameter
	 * insert and update. It is assigned only in the static initializer.
	 */
	private static CryptoOperations cryptoOperImpl = null;

	static {
		// Runs once, when the class is first loaded, before any lookup or save method can run.
		// Both catch blocks only log, so a configuration failure here does not stop the class from
		// loading.
		try {
			if (cryptoOperImpl == null) {
				SILConfigXMLRegistry configRegistry = SILConfigXMLRegistry
						.getInstance();
				SoDObjectFactory objFactory = SoDObjectFactory
						.getInstance(configRegistry);

				// The comparison is case-sensitive and null-safe. Only the exact string "FALSE"
				// disables encryption, so "false", "False" or a missing key all leave
				// cryptoEnabled true.
				if ("FALSE".equals(configRegistry
						.getConfigValue("Infrastructure.SecurityEnabled"))) {
					cryptoEnabled = false;
				}

				// The crypto implementation is created only when encryption is enabled. With
				// "FALSE" it stays null, and the parameter read and write paths keep the values
				// as they are.
				if (cryptoEnabled) {
					String cryptoOperImplClass = configRegistry
							.getConfigValue("Infrastructure.SecurityImpl");

					// The value of Infrastructure.SecurityImpl is passed as-is to the object
					// factory, which returns the CryptoOperations implementation used for every
					// parameter value.
					cryptoOperImpl = objFactory
							.getCryptoOperationsImpl(cryptoOperImplClass);
				}
			}
		} catch (SILInfrastructureException e) {
			// SILInfrastructureException is caught before the broader SILException. Both are
			// logged with the same message and neither is rethrown.
			logger.error(
					LoggerMessages.getMessage(
							"DatabaseOperations: Error in getting encryption model",
							e.getMessage()), e);
		} catch (SILException e) {
			logger.error(
					LoggerMessages.getMessage(
							"DatabaseOperations: Error in getting encryption model",
							e.getMessage()), e);
		}
	}

	/**
	 * Dispatches on the exact table name. The seven names are distinct, so at most one helper runs
	 * and overwrites result. Any other name returns the freshly constructed LookupResultSet with
	 * nothing set. The meaning of the filter map depends on the table; each helper reads its own
	 * keys and often decides by filter.size(), not by which keys are present.
	 */
	public static LookupResultSet findObjectsFromDB(String objectName,
			Map filter) throws SILDBException {

		logger.debug("entered method DatabaseOperations.findObjectsFromDB");

		LookupResultSet result = new LookupResultSet();

		try {
			if ("SIL_TYPES".equals(objectName))
				result = selectEntriesFromTypesTable(filter);
			if ("SIL_SYSTEM_TYPE".equals(objectName))
				result = selectEntriesFromSystemTypeTable(filter);
			if ("SIL_SYSTEM".equals(objectName))
				result = selectEntriesFromSystemTable(filter);
			if ("SIL_PARAMETERS".equals(objectName))
				result = selectEntriesFromParametersTable(filter);
			if ("SIL_SERVICE_COMP".equals(objectName))
				result = selectEntriesFromServiceComponentTable(filter);
			if ("SIL_SCO_STY_JOIN".equals(objectName))
				result = selectEntriesFromScompSysTypeJoin(filter);
			if ("SIL_ASYNCH_INFO".equals(objectName))
				result = selectEntriesFromSilAsynchInfo(filter);
		} catch (SILDBException e) {
			// Only SILDBException can come out of the helpers. It is logged here as a second time
			// and rethrown unchanged, so callers see the helper's original message.
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/findObjectsFromDB: Error in getting the DB Connection",
									e.getMessage()), e);
			throw e;
		}

		logger.debug("exit method DatabaseOperations.findObjectsFromDB");

		return result;
	}

	/**
	 * Called at the start of every helper, so each read or write gets a new connection. The
	 * matching closeSifDBCtx in that helper's finally block returns it.
	 */
	private static Connection getSifDBCtx() throws SQLException {
		logger.debug("entered method DatabaseOperations.getSifDBCtx");

		Connection silDBCtx = null;

		// The data source comes from the platform on every call and is not cached in this class.
		DataSource ds = Platform.getOperationalDS();

		try {
			// A failure to get a connection is logged and rethrown as the raw SQLException. The
			// calling helper's catch then wraps it into SILDBException.
			silDBCtx = ds.getConnection();
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/getSifDBCtx: Error in getting the DB Connection",
									e.getMessage()), e);
			throw e;
		}

		logger.debug("exit method DatabaseOperations.getSifDBCtx");

		return silDBCtx;
	}

	/**
	 * Looks up SIL_TYPES either by name, returning only the key, or by key, returning key, name
	 * and category key. Name wins when both are present. With neither present, no query runs and
	 * the empty result is returned. At most one record is produced.
	 */
	private static LookupResultSet selectEntriesFromTypesTable(Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromTypesTable");
		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		try {
			silDBCtx = getSifDBCtx();
			// Checks presence by a null value, not by containsKey. A key mapped to null counts as
			// absent and falls through to the key lookup.
			if ((String) filter.get("SIL_TYPES_NAME") != null) {
				statement = silDBCtx
						.prepareStatement("select SIL_TYPES_KEY FROM SIL_TYPES WHERE SIL_TYPES_NAME=?");
				statement.setString(1, (String) filter
						.get("SIL_TYPES_NAME"));
				oimResult = statement.executeQuery();
				// Only the first matching row is read. When nothing matches, setRecords and
				// setMetadata are never called on the result.
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					// The metadata array names the key column of the returned record.
					String[] metadata = { "SIL_TYPES_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter.get("SIL_TYPES_KEY") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_TYPES WHERE SIL_TYPES_KEY=?");
				statement.setString(1, (String) filter
						.get("SIL_TYPES_KEY"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					record.put("SIL_TYPES_NAME",
							oimResult.getString("SIL_TYPES_NAME"));
					record.put("SIL_TYPE_CATEGORY_KEY",
							oimResult.getString("SIL_TYPE_CATEGORY_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_TYPES_KEY" };
					result.setMetadata(metadata);
				}
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromTypesTable: Error in querying SIL_TYPES DB Table",
									e.getMessage()), e);
			// The SQL error code and message are joined with no separator. For example, code 17
			// and message "Bad" give "17Bad".
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			// Runs on success and on failure. oimResult and statement may still be null if the
			// failure happened earlier; closeSifDBCtx skips nulls.
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromTypesTable");
		return result;
	}

	/**
	 * Looks up one SIL_SYSTEM_TYPE row and returns key, name, info XML and types key. A filter
	 * with exactly two entries means name plus types key. Otherwise the key is used, then the name
	 * alone.
	 */
	private static LookupResultSet selectEntriesFromSystemTypeTable(Map filter)
			throws SILDBException {
		LookupResultSet result = new LookupResultSet();
		logger.debug("entered method DatabaseOperations.selectEntriesFromSystemTypeTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		try {
			silDBCtx = getSifDBCtx();
			// The branch is chosen by entry count only. Any two-entry map binds
			// SIL_SYSTEM_TYPE_NAME and SIL_TYPES_KEY, and a missing one is bound as null. For
			// example, {SIL_SYSTEM_TYPE_KEY, SIL_TYPES_KEY} still takes this branch.
			if (filter.size() == 2) {
				statement = silDBCtx
						.prepareStatement("SELECT * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_NAME=? AND SIL_TYPES_KEY=? ");
				statement.setString(1,
						(String) filter.get("SIL_SYSTEM_TYPE_NAME"));
				statement.setString(2,
						(String) filter.get("SIL_TYPES_KEY"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					oimResult.getString("SIL_SYSTEM_TYPE_KEY");
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					record.put("SIL_SYSTEM_TYPE_NAME",
							oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
					record.put("SIL_SYSTEM_TYPE_INFO_XML",
							oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_TYPE_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter.get("SIL_SYSTEM_TYPE_KEY") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_KEY=?");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_TYPE_KEY"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					record.put("SIL_SYSTEM_TYPE_NAME",
							oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
					record.put("SIL_SYSTEM_TYPE_INFO_XML",
							oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter.get("SIL_SYSTEM_TYPE_NAME") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SYSTEM_TYPE WHERE SIL_SYSTEM_TYPE_NAME=?");
				statement.setString(1,
						(String) filter.get("SIL_SYSTEM_TYPE_NAME"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					record.put("SIL_SYSTEM_TYPE_NAME",
							oimResult.getString("SIL_SYSTEM_TYPE_NAME"));
					record.put("SIL_SYSTEM_TYPE_INFO_XML",
							oimResult.getString("SIL_SYSTEM_TYPE_INFO_XML"));
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_KEY" };
					result.setMetadata(metadata);
				}
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromSystemTypeTable: Error in quering the SIL_TYPES table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromSystemTypeTable");
		return result;
	}

	/**
	 * Looks up SIL_SYSTEM rows. A two-entry filter returns only the key of the system with that
	 * type key and name. Otherwise, lookup by key or by name returns key, name and type key. Only
	 * the first matching row is read in every branch.
	 */
	private static LookupResultSet selectEntriesFromSystemTable(Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromSystemTable");
		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		try {
			silDBCtx = getSifDBCtx();
			if (filter.size() == 2) {
				// Both sides are upper-cased, so the name match ignores case. A stored "Hr_Apps"
				// is found with "HR_APPS" or "hr_apps".
				statement = silDBCtx
						.prepareStatement("select SIL_SYSTEM_KEY FROM SIL_SYSTEM WHERE SIL_SYSTEM_TYPE_KEY=? AND UPPER(SIL_SYSTEM_NAME)=UPPER(?)");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_TYPE_KEY"));
				statement.setString(2, (String) filter
						.get("SIL_SYSTEM_NAME"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SYSTEM_KEY",
							oimResult.getString("SIL_SYSTEM_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter.get("SIL_SYSTEM_KEY") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SYSTEM WHERE SIL_SYSTEM_KEY=?");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_KEY"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SYSTEM_KEY",
							oimResult.getString("SIL_SYSTEM_KEY"));
					record.put("SIL_SYSTEM_NAME",
							oimResult.getString("SIL_SYSTEM_NAME"));
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter.get("SIL_SYSTEM_NAME") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SYSTEM WHERE SIL_SYSTEM_NAME=?");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_NAME"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SYSTEM_KEY",
							oimResult.getString("SIL_SYSTEM_KEY"));
					record.put("SIL_SYSTEM_NAME",
							oimResult.getString("SIL_SYSTEM_NAME"));
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SYSTEM_KEY" };
					result.setMetadata(metadata);
				}
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromSystemTable: Error in quering the SIL_SYSTEM table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromSystemTable");
		return result;
	}

	/**
	 * Reads SIL_PARAMETERS. A two-entry filter (system key plus parameter name) returns one record
	 * holding only the parameter key. Any other filter returns every parameter of SIL_SYSTEM_KEY,
	 * with values decrypted when encryption is on.
	 */
	private static LookupResultSet selectEntriesFromParametersTable(Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromParametersTable");
		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		try {
			silDBCtx = getSifDBCtx();
			// Entry count decides the branch. Any map with exactly two entries binds
			// SIL_SYSTEM_KEY and SIL_PARAMETERS_NAME.
			if (filter.size() == 2) {
				statement = silDBCtx
						.prepareStatement("select SIL_PARAMETERS_KEY FROM SIL_PARAMETERS WHERE SIL_SYSTEM_KEY=? AND SIL_PARAMETERS_NAME=?");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_KEY"));
				statement.setString(2, (String) filter
						.get("SIL_PARAMETERS_NAME"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_PARAMETERS_KEY",
							oimResult.getString("SIL_PARAMETERS_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_PARAMETERS_KEY" };
					result.setMetadata(metadata);
				}
			} else {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_PARAMETERS WHERE SIL_SYSTEM_KEY=?");
				statement.setString(1, (String) filter
						.get("SIL_SYSTEM_KEY"));
				oimResult = statement.executeQuery();
				List records = new ArrayList();
				// Collects all rows, not just the first. Each value is decrypted row by row, so
				// one failing decrypt aborts the whole lookup through the SILSecurityException
				// catch below.
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_PARAMETERS_KEY",
							oimResult.getString("SIL_PARAMETERS_KEY"));
					record.put("SIL_PARAMETERS_NAME",
							oimResult.getString("SIL_PARAMETERS_NAME"));
					// parameter values are stored encrypted when encryption is enabled
					record.put("SIL_PARAMETERS_VALUE", cryptoEnabled
							? cryptoOperImpl.decrypt(oimResult
									.getString("SIL_PARAMETERS_VALUE"))
							: oimResult.getString("SIL_PARAMETERS_VALUE"));
					records.add(record);
					// Set inside the loop, so metadata is present only when at least one row
					// matched. The records list is set below in either case, so the caller may get
					// an empty list with no metadata.
					String[] metadata = { "SIL_PARAMETERS_KEY" };
					result.setMetadata(metadata);
				}
				result.setRecords(records);
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromParametersTable: Error in quering the SIL_PARAMETERS table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} catch (SILSecurityException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromParametersTable: Error in quering the SIL_PARAMETERS table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromParametersTable");
		return result;
	}

	/**
	 * Looks up SIL_SERVICE_COMP rows. More than one filter entry means types key plus service name
	 * and returns only the key. Otherwise, lookup by service name, then by component key, returns
	 * key, types key, name, class and info XML. Only the first row is read in every branch.
	 */
	private static LookupResultSet selectEntriesFromServiceComponentTable(
			Map filter) throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromServiceComponentTable");

		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		String parameters = (String) filter
				.get("SIL_SERVICE_COMP_SERVICE_NAME");

		try {
			silDBCtx = getSifDBCtx();
			// Counts entries only: any filter with two or more entries takes the composite lookup.
			// Extra keys are ignored and missing ones are bound as null.
			if (filter.size() > 1) {
				statement = silDBCtx
						.prepareStatement(
								"select SIL_SERVICE_COMP_KEY FROM SIL_SERVICE_COMP WHERE SIL_TYPES_KEY=? AND SIL_SERVICE_COMP_SERVICE_NAME=?");
				statement.setString(1, (String) filter
						.get("SIL_TYPES_KEY"));
				statement.setString(2,
						(String) filter.get("SIL_SERVICE_COMP_SERVICE_NAME"));
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
					String[] metadata = { "SIL_SERVICE_COMP_KEY" };
					result.setMetadata(metadata);
				}
			} else if ((String) filter
					.get("SIL_SERVICE_COMP_SERVICE_NAME") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SERVICE_COMP WHERE  SIL_SERVICE_COMP_SERVICE_NAME=?");
				statement.setString(1,
						(String) filter.get("SIL_SERVICE_COMP_SERVICE_NAME"));
				statement.execute();
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					record.put("SIL_SERVICE_COMP_SERVICE_NAME",
							oimResult.getString("SIL_SERVICE_COMP_SERVICE_NAME"));
					record.put("SIL_SERVICE_COMP_CLASS",
							oimResult.getString("SIL_SERVICE_COMP_CLASS"));
					record.put("SIL_SERVICE_COMP_INFO_XML",
							oimResult.getString("SIL_SERVICE_COMP_INFO_XML"));

					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
				}
			} else if ((String) filter
					.get("SIL_SERVICE_COMP_KEY") != null) {
				statement = silDBCtx
						.prepareStatement("select * FROM SIL_SERVICE_COMP WHERE  SIL_SERVICE_COMP_KEY=?");
				statement.setString(1,
						(String) filter.get("SIL_SERVICE_COMP_KEY"));
				statement.execute();
				oimResult = statement.executeQuery();
				if (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					record.put("SIL_TYPES_KEY",
							oimResult.getString("SIL_TYPES_KEY"));
					record.put("SIL_SERVICE_COMP_SERVICE_NAME",
							oimResult.getString("SIL_SERVICE_COMP_SERVICE_NAME"));
					record.put("SIL_SERVICE_COMP_CLASS",
							oimResult.getString("SIL_SERVICE_COMP_CLASS"));
					record.put("SIL_SERVICE_COMP_INFO_XML",
							oimResult.getString("SIL_SERVICE_COMP_INFO_XML"));

					List records = new ArrayList();
					records.add(record);
					result.setRecords(records);
				}
			}

			// Applied after whichever branch ran, so metadata is set even when no row matched or
			// when no branch applied.
			String[] metadata = { "SIL_SERVICE_COMP_KEY" };
			result.setMetadata(metadata);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromServiceComponentTable: Error in quering the SIL_SERVICE_COMP table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromServiceComponentTable");

		return result;
	}

	/**
	 * Reads the SIL_SCO_STY_JOIN link table between service components and system types. Three or
	 * more filter entries run query4. Two entries run the exact pair lookup. One entry looks up by
	 * component key if present, otherwise by system type key. Every branch collects all matching
	 * rows into a list, which may be empty.
	 */
	private static LookupResultSet selectEntriesFromScompSysTypeJoin(Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromScompSysTypeJoin");
		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		// query1 through query3 return both link columns, so each record carries
		// SIL_SERVICE_COMP_KEY and SIL_SYSTEM_TYPE_KEY.
		String query1 = "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SERVICE_COMP_KEY=?";
		String query2 = "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SYSTEM_TYPE_KEY=?";
		String query3 = "select * FROM SIL_SCO_STY_JOIN WHERE SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY=?";
		// service components linked to all three system types
		String query4 = "select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY in (select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=? and SIL_SERVICE_COMP_KEY in (select SIL_SERVICE_COMP_KEY from SIL_SCO_STY_JOIN where SIL_SYSTEM_TYPE_KEY=?))";
		List records = new ArrayList();
		try {
			silDBCtx = getSifDBCtx();
			// Branches are ordered from the largest filter down. A three-entry filter must be
			// tested before the two-entry one, because every size above 2 is also above 1.
			if (filter.size() > 2) {
				statement = silDBCtx.prepareStatement(query4);
				// Placeholder 1 filters the outer query and 3 the innermost subquery. Because the
				// nesting is an intersection, the order does not change the result. For example, a
				// component linked to types A, B and C is returned, while one linked only to A and
				// B is not.
				statement.setString(1, (String) filter
						.get("idmSystemType"));
				statement.setString(2, (String) filter
						.get("sodEngineType"));
				statement.setString(3, (String) filter
						.get("srcSystemType"));

				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));

					records.add(record);
				}
				result.setRecords(records);
				String[] metadata = { "SIL_SCO_STY_JOIN" };
				result.setMetadata(metadata);
			} else if (filter.size() > 1) {
				statement = silDBCtx.prepareStatement(query3);
				statement.setString(1,
						(String) filter.get("SIL_SYSTEM_TYPE_KEY"));
				statement.setString(2,
						(String) filter.get("SIL_SERVICE_COMP_KEY"));
				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					records.add(record);
				}
				result.setRecords(records);
				String[] metadata = { "SIL_SCO_STY_JOIN" };
				result.setMetadata(metadata);
			} else if (filter.get("SIL_SERVICE_COMP_KEY") != null) {
				statement = silDBCtx.prepareStatement(query1);
				statement.setString(1,
						(String) filter.get("SIL_SERVICE_COMP_KEY"));
				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					records.add(record);
				}
				result.setRecords(records);
				String[] metadata = { "SIL_SCO_STY_JOIN" };
				result.setMetadata(metadata);
			} else {
				statement = silDBCtx.prepareStatement(query2);
				statement.setString(1,
						(String) filter.get("SIL_SYSTEM_TYPE_KEY"));
				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_SERVICE_COMP_KEY",
							oimResult.getString("SIL_SERVICE_COMP_KEY"));
					record.put("SIL_SYSTEM_TYPE_KEY",
							oimResult.getString("SIL_SYSTEM_TYPE_KEY"));
					records.add(record);
				}
				result.setRecords(records);
				String[] metadata = { "SIL_SCO_STY_JOIN" };
				result.setMetadata(metadata);
			}

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromScompSysTypeJoin: Error in quering the SIL_SCO_STY_JOIN table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromScompSysTypeJoin");
		return result;
	}

	/**
	 * Reads SIL_ASYNCH_INFO. More than one filter entry selects by analysis type and current
	 * status. Otherwise it selects by SoD analysis id. Both branches collect every matching row
	 * into records with operation id, analysis id, row key and system key.
	 */
	private static LookupResultSet selectEntriesFromSilAsynchInfo(Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.selectEntriesFromSilAsynchInfo");
		LookupResultSet result = new LookupResultSet();
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet oimResult = null;
		String query = null;
		List records = new ArrayList();

		try {
			silDBCtx = getSifDBCtx();
			// Entry count again decides the branch. Any two-or-more-entry map binds
			// SIL_ASYNCH_INFO_ANL_TYPE and SIL_ASYNCH_INFO_CURRENT_STA.
			if (filter.size() > 1) {
				query = "select SIL_ASYNCH_INFO_KEY, SIL_SYSTEM_KEY, SIL_ASYNCH_INFO_IDM_OPER_ID, SIL_ASYNCH_INFO_SOD_ANL_ID, SIL_ASYNCH_INFO_ANL_RESULT FROM SIL_ASYNCH_INFO WHERE SIL_ASYNCH_INFO_ANL_TYPE=? AND SIL_ASYNCH_INFO_CURRENT_STA=?";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) filter.get("SIL_ASYNCH_INFO_ANL_TYPE"));
				statement.setString(2,
						(String) filter.get("SIL_ASYNCH_INFO_CURRENT_STA"));
				statement.execute();

				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_ASYNCH_INFO_IDM_OPER_ID",
							oimResult.getString("SIL_ASYNCH_INFO_IDM_OPER_ID"));
					record.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
							oimResult.getString("SIL_ASYNCH_INFO_SOD_ANL_ID"));

					record.put("SIL_ASYNCH_INFO_KEY",
							oimResult.getString("SIL_ASYNCH_INFO_KEY"));
					record.put("SIL_SYSTEM_KEY",
							oimResult.getString("SIL_SYSTEM_KEY"));
					records.add(record);
				}
			} else {
				query = "select * FROM SIL_ASYNCH_INFO WHERE SIL_ASYNCH_INFO_SOD_ANL_ID=?";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) filter.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
				statement.execute();

				oimResult = statement.executeQuery();
				while (oimResult.next()) {
					Map record = new HashMap();
					record.put("SIL_ASYNCH_INFO_IDM_OPER_ID",
							oimResult.getString("SIL_ASYNCH_INFO_IDM_OPER_ID"));
					record.put("SIL_ASYNCH_INFO_SOD_ANL_ID",
							oimResult.getString("SIL_ASYNCH_INFO_SOD_ANL_ID"));
					record.put("SIL_ASYNCH_INFO_KEY",
							oimResult.getString("SIL_ASYNCH_INFO_KEY"));
					record.put("SIL_SYSTEM_KEY",
							oimResult.getString("SIL_SYSTEM_KEY"));
					records.add(record);
				}

			}
			// Records are set for both branches, even when empty. No metadata is set for this
			// table.
			result.setRecords(records);
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/selectEntriesFromSilAsynchInfo: Error in quering the SIL_ASYNCH_INFO table",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(oimResult, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.selectEntriesFromSilAsynchInfo");
		return result;
	}

	/**
	 * Closes in the reverse order of creation: result set, then statement, then connection. Null
	 * arguments are skipped, which is why the update helpers pass null for the result set. A close
	 * failure is logged and rethrown as SILDBException without an error-code prefix.
	 */
	private static void closeSifDBCtx(ResultSet rs, Statement s,
			Connection sifDBCtx) throws SILDBException {
		logger.debug("entered method DatabaseOperations.closeSifDBCtx");
		try {
			if (rs != null) {
				rs.close();
			}

			if (s != null) {
				s.close();
			}

			if (sifDBCtx != null) {
				sifDBCtx.close();
			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/closeSifDBCtx: Error in closing the DB Connection",
									e.getMessage()), e);
			throw new SILDBException(e.getMessage());
		}
		logger.debug("exit method DatabaseOperations.closeSifDBCtx");
	}

	/**
	 * Inserts a row when update is false, or updates the row named by filter when it is true. It
	 * returns the row's key, or 0 when nothing was written or objectName matches no table. Each
	 * table test is independent, so only the block for objectName runs.
	 */
	public static long saveObjectToDB(Map objectData, String objectName,
			Map filter, boolean update) throws SILDBException {
		logger.debug("entered method DatabaseOperations.saveObjectToDB");
		String strDoc;
		long objectKey = 0;
		try {
			// For system types, the info XML is not taken from objectData. It is built from
			// XML_NAME_SPACE and XML_BASE_TAG and stored as a serialized string.
			if ("SIL_SYSTEM_TYPE".equals(objectName)) {
				Document doc = null;

				try {
					doc = XMLOperations.getSoDXMLDoc(
							(String) objectData.get("XML_NAME_SPACE"),
							(String) objectData.get("XML_BASE_TAG"));
					strDoc = getStringFromDocument(doc);

				} catch (SILAPIException e) {
					logger.error(LoggerMessages
									.getMessage(
											"ErrorMethodDebug",
											"DatabaseOperations/saveObjectToDB: Error in getting the Registration XML",
											e.getMessage()), e);
					throw new SILDBException(e.getMessage());
				}

				// Only these three columns reach the insert or update helper. Other entries of
				// objectData, such as the XML inputs, are dropped here.
				Map objectInputData = new HashMap();

				objectInputData.put("SIL_SYSTEM_TYPE_NAME",
						objectData.get("SIL_SYSTEM_TYPE_NAME"));
				objectInputData.put("SIL_SYSTEM_TYPE_INFO_XML", strDoc);
				objectInputData.put("SIL_TYPES_KEY",
						objectData.get("SIL_TYPES_KEY"));

				// An update needs SIL_SYSTEM_TYPE_KEY in filter. The returned key is then parsed
				// from that filter value rather than read back from the database.
				if (!update)
					objectKey = insertEntryIntoSystemTypeTable(objectInputData);
				else
					objectKey = updateEntryOfSystemTypeTable(objectInputData,
							filter);
			}
			// System rows are written directly from objectData. The helpers read SIL_SYSTEM_NAME
			// and SIL_SYSTEM_TYPE_KEY, and an update also needs SIL_SYSTEM_KEY in filter.
			if ("SIL_SYSTEM".equals(objectName)
					&& (!update))
				objectKey = insertEntryIntoSystemTable(objectData);

			else if ("SIL_SYSTEM".equals(objectName)
					&& (update))
				objectKey = updateEntryOfSystemTable(objectData, filter);
			
			// objectData carries the plaintext SIL_PARAMETERS_VALUE. Encryption happens inside the
			// helpers. An update needs SIL_PARAMETERS_KEY in filter.
			if ("SIL_PARAMETERS".equals(objectName)
					&& (!update))
				objectKey = insertEntryIntoParametersTable(objectData);

			else if ("SIL_PARAMETERS".equals(objectName)
					&& (update))
				objectKey = updateEntryOfParametersTable(objectData, filter);
			
			// Service components get their info XML generated the same way as system types, with
			// the same three-step flow: build, serialize, then insert or update.
			if ("SIL_SERVICE_COMP".equals(objectName)) {
				Document doc = null;

				try {
					doc = XMLOperations.getSoDXMLDoc(
							(String) objectData.get("XML_NAME_SPACE"),
							(String) objectData.get("XML_BASE_TAG"));
					strDoc = getStringFromDocument(doc);

				} catch (SILAPIException e) {
					logger.error(LoggerMessages
									.getMessage(
											"ErrorMethodDebug",
											"DatabaseOperations/saveObjectToDB: Error in getting the Registration XML",
											e.getMessage()), e);
					throw new SILDBException(e.getMessage());
				}

				Map objectInputData = new HashMap();

				objectInputData.put("SIL_TYPES_KEY",
						objectData.get("SIL_TYPES_KEY"));
				objectInputData.put("SIL_SERVICE_COMP_SERVICE_NAME",
						objectData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
				objectInputData.put("SIL_SERVICE_COMP_CLASS",
						objectData.get("SIL_SERVICE_COMP_CLASS"));
				objectInputData.put("SIL_SERVICE_COMP_INFO_XML", strDoc);

				if (!update)
					objectKey = insertEntryIntoServiceComponentTable(objectInputData);
				else
					objectKey = updateEntryOfServiceComponentTable(
							objectInputData, filter);
			}

			// The join table has only an insert path, and that insert always reports 0. With
			// update set to true, nothing is written and 0 is returned.
			if ("SIL_SCO_STY_JOIN".equals(objectName)
					&& (!update))
				objectKey = insertEntryIntoScomSysTypeJoinTable(objectData);
			// An update needs SIL_ASYNCH_INFO_KEY in filter and changes only the status and result
			// columns.
			if ("SIL_ASYNCH_INFO".equals(objectName)
					&& (!update))
				objectKey = insertEntryIntoSILAsynchInfoTable(objectData);

			else if ("SIL_ASYNCH_INFO".equals(objectName)
					&& (update))
				objectKey = updateEntryOfSILAsynchInfoTable(objectData, filter);
			
		} catch (SILDBException e) {
			// Helper failures are logged again here and rethrown unchanged.
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/saveObjectToDB: Error in inerting/updating the DB Tables",
									e.getMessage()), e);
			throw e;
		}
		logger.debug("exit method DatabaseOperations.saveObjectToDB");
		// 0 also means an update matched no row, because the update helpers return the filter key
		// only when the update count is nonzero.
		return objectKey;
	}

	/**
	 * Inserts one SIL_SYSTEM_TYPE row and returns its generated key, or 0 if the database reported
	 * no inserted row. The key source depends on the JDBC driver name.
	 */
	private static long insertEntryIntoSystemTypeTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoSystemTypeTable");
		long primaryKey = 0;
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet rs_seq = null;

		try {
			silDBCtx = getSifDBCtx();
			// The driver is detected by the exact string returned by getDriverName. Any other
			// name, including a differently worded one, takes the identity-column branch.
			DatabaseMetaData meta = silDBCtx.getMetaData();
			String query = null;

			// Oracle takes the key from a sequence, other databases from an identity column
			if (meta.getDriverName().equals("Oracle JDBC driver")) {
				// The next sequence value is fetched before the insert, so the key is known
				// without reading it back. A value taken here is used up even if the insert below
				// fails.
				String sqlStatement = "select SIL_SYSTEM_TYPE_SEQ.NEXTVAL from Dual";
				Statement stmt = silDBCtx.createStatement();
				rs_seq = stmt.executeQuery(sqlStatement);
				rs_seq.next();
				long system_type_seq = rs_seq.getLong("NEXTVAL");
				// Closing stmt also closes rs_seq under JDBC rules. The later close of rs_seq in
				// finally acts on a result set that is already closed.
				stmt.close();
				// The numeric key is concatenated into the SQL text, while the user-supplied
				// columns stay as bound parameters.
				query = "insert into SIL_SYSTEM_TYPE(SIL_SYSTEM_TYPE_KEY,SIL_SYSTEM_TYPE_NAME,SIL_SYSTEM_TYPE_INFO_XML,SIL_TYPES_KEY)values("
						+ system_type_seq + ",?,?,?)";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
				statement.setString(2,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
				statement.setString(3,
						(String) objectInputData.get("SIL_TYPES_KEY"));

				int executed = statement.executeUpdate();

				// The sequence value is returned only when executeUpdate reports at least one row,
				// so a zero count leaves primaryKey at 0.
				if (executed != 0) {
					primaryKey = system_type_seq;
				}
			} else {
				// A single batch: SET NOCOUNT ON suppresses the insert's row-count result, so the
				// only result is the SELECT of SCOPE_IDENTITY(). That is the identity value the
				// insert just generated in this scope.
				query = "SET NOCOUNT ON insert into SIL_SYSTEM_TYPE(SIL_SYSTEM_TYPE_NAME,SIL_SYSTEM_TYPE_INFO_XML,SIL_TYPES_KEY)values(?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
				statement.setString(2,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
				statement.setString(3,
						(String) objectInputData.get("SIL_TYPES_KEY"));

				// executeQuery is used because the batch ends in a SELECT. next() moves to its one
				// row, and the alias is read as a long.
				rs_seq = statement.executeQuery();
				rs_seq.next();
				primaryKey = rs_seq.getLong("SCOPE_IDENTITY");
			}

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoSystemTypeTable: Error in inserting values into SIL_SYSTEM_TYPE DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(rs_seq, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.insertEntryIntoSystemTypeTable");
		return primaryKey;
	}

	/**
	 * Overwrites name, info XML and types key of the row whose key is in filter. It returns that
	 * key parsed as a long if a row changed, otherwise 0.
	 */
	private static long updateEntryOfSystemTypeTable(Map objectInputData,
			Map filter) throws SILDBException {
		logger.debug("entered method DatabaseOperations.updateEntryOfSystemTypeTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		long primaryKey = 0;
		// Must be a decimal string when a row is updated. Long.parseLong throws an unchecked
		// NumberFormatException otherwise, which the SQLException catch does not handle. For
		// example, "42" gives 42.
		String system_type_key = (String) filter
				.get("SIL_SYSTEM_TYPE_KEY");
		String query = "update SIL_SYSTEM_TYPE set SIL_SYSTEM_TYPE_NAME=?,SIL_SYSTEM_TYPE_INFO_XML=?,SIL_TYPES_KEY=? where SIL_SYSTEM_TYPE_KEY= ?";

		try {
			silDBCtx = getSifDBCtx();

			statement = silDBCtx.prepareStatement(query);
			statement.setString(1,
					(String) objectInputData.get("SIL_SYSTEM_TYPE_NAME"));
			statement.setString(2,
					(String) objectInputData.get("SIL_SYSTEM_TYPE_INFO_XML"));
			statement.setString(3, (String) objectInputData
					.get("SIL_TYPES_KEY"));

			statement.setString(4, system_type_key);
			int executed = statement.executeUpdate();

			if (executed != 0)
				primaryKey = Long.parseLong(system_type_key);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfSystemTypeTable: Error in updating values into SIL_SYSTEM_TYPE DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());

		} finally {
			// No result set is created by an update, so null is passed and skipped.
			closeSifDBCtx(null, statement, silDBCtx);

		}
		logger.debug("exit method DatabaseOperations.updateEntryOfSystemTypeTable");
		return primaryKey;
	}

	/**
	 * Same key strategy as the system type insert, using SIL_SYSTEM_SEQ on the sequence branch.
	 * Name and type key come straight from the caller's map.
	 */
	private static long insertEntryIntoSystemTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoSystemTable");
		long primaryKey = 0;
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet rs_seq = null;
		String insertSystemTableString = null;
		try {
			silDBCtx = getSifDBCtx();
			DatabaseMetaData meta = silDBCtx.getMetaData();
			if (meta.getDriverName().equals("Oracle JDBC driver")) {
				String sqlStatement = "select SIL_SYSTEM_SEQ.NEXTVAL from Dual";
				Statement stmt = silDBCtx.createStatement();
				rs_seq = stmt.executeQuery(sqlStatement);
				rs_seq.next();
				long system_seq = rs_seq.getLong("NEXTVAL");
				stmt.close();
				insertSystemTableString = "insert into SIL_SYSTEM(SIL_SYSTEM_KEY,SIL_SYSTEM_NAME,SIL_SYSTEM_TYPE_KEY) values("
						+ system_seq + ",?,?)";
				statement = silDBCtx.prepareStatement(insertSystemTableString);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_NAME"));
				statement.setString(2,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_KEY"));
				int executed = statement.executeUpdate();
				// Returns the sequence value only when the insert reported a row. Otherwise the
				// result stays 0.
				if (executed != 0) {
					primaryKey = system_seq;
				}
			} else {
				insertSystemTableString = "SET NOCOUNT ON insert into SIL_SYSTEM(SIL_SYSTEM_NAME,SIL_SYSTEM_TYPE_KEY) values(?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
				statement = silDBCtx.prepareStatement(insertSystemTableString);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_NAME"));
				statement.setString(2,
						(String) objectInputData.get("SIL_SYSTEM_TYPE_KEY"));
				rs_seq = statement.executeQuery();
				rs_seq.next();
				primaryKey = rs_seq.getLong("SCOPE_IDENTITY");

			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoSystemTable: Error in inserting values into SIL_SYSTEM DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(rs_seq, statement, silDBCtx);
		}

		logger.debug("exit method DatabaseOperations.insertEntryIntoSystemTable");
		return primaryKey;
	}

	/**
	 * Rewrites name and type key of the SIL_SYSTEM row keyed by filter's SIL_SYSTEM_KEY. The
	 * returned key follows the same parse-on-success rule as the system type update.
	 */
	private static long updateEntryOfSystemTable(Map objectInputData, Map filter)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.updateEntryOfSystemTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		long primaryKey = 0;
		String system_key = (String) filter
				.get("SIL_SYSTEM_KEY");
		String query = "update SIL_SYSTEM set SIL_SYSTEM_NAME=?, SIL_SYSTEM_TYPE_KEY=? where SIL_SYSTEM_KEY= ?";

		try {
			silDBCtx = getSifDBCtx();
			statement = silDBCtx.prepareStatement(query);
			statement.setString(1,
					(String) objectInputData.get("SIL_SYSTEM_NAME"));
			statement.setString(2,
					(String) objectInputData.get("SIL_SYSTEM_TYPE_KEY"));

			statement.setString(3, system_key);
			int executed = statement.executeUpdate();

			if (executed != 0)
				primaryKey = Long.parseLong(system_key);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfSystemTable: Error in updating values into SIL_SYSTEM DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(null, statement, silDBCtx);

		}

		logger.debug("exit method DatabaseOperations.updateEntryOfSystemTable");
		return primaryKey;

	}

	/**
	 * Inserts a parameter row and returns its key. The value column is encrypted first when
	 * encryption is on, so the table holds ciphertext that the parameter select decrypts on read.
	 */
	private static long insertEntryIntoParametersTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoParametersTable");
		long primaryKey = 0;
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet rs_seq = null;
		try {
			silDBCtx = getSifDBCtx();
			DatabaseMetaData meta = silDBCtx.getMetaData();
			String query = null;
			if (meta.getDriverName().equals("Oracle JDBC driver")) {
				String sqlStatement = "select SIL_PARAMETERS_SEQ.NEXTVAL from Dual";
				Statement stmt = silDBCtx.createStatement();
				rs_seq = stmt.executeQuery(sqlStatement);
				rs_seq.next();
				long parameter_seq = rs_seq.getLong("NEXTVAL");
				stmt.close();
				query = "insert into SIL_PARAMETERS(SIL_PARAMETERS_KEY,SIL_SYSTEM_KEY,SIL_PARAMETERS_NAME,SIL_PARAMETERS_VALUE) values("
						+ parameter_seq + ",?,?,?)";
				statement = silDBCtx.prepareStatement(query);

				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_KEY"));
				statement.setString(2,
						(String) objectInputData.get("SIL_PARAMETERS_NAME"));
				// Encryption runs after the sequence value is taken. If encrypt throws, that
				// sequence number is used up without a row.
				statement.setString(3, cryptoEnabled
						? cryptoOperImpl.encrypt((String) objectInputData
								.get("SIL_PARAMETERS_VALUE"))
						: (String) objectInputData.get("SIL_PARAMETERS_VALUE"));

				int executed = statement.executeUpdate();

				if (executed != 0)
					primaryKey = parameter_seq;

			} else {
				// Same identity batch as the other inserts. The value is encrypted identically on
				// both branches so reads decrypt consistently.
				query = "SET NOCOUNT ON insert into SIL_PARAMETERS(SIL_SYSTEM_KEY,SIL_PARAMETERS_NAME,SIL_PARAMETERS_VALUE) values(?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_KEY"));
				statement.setString(2,
						(String) objectInputData.get("SIL_PARAMETERS_NAME"));
				statement.setString(3, cryptoEnabled
						? cryptoOperImpl.encrypt((String) objectInputData
								.get("SIL_PARAMETERS_VALUE"))
						: (String) objectInputData.get("SIL_PARAMETERS_VALUE"));
				rs_seq = statement.executeQuery();
				rs_seq.next();
				primaryKey = rs_seq.getLong("SCOPE_IDENTITY");

			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoParametersTable: Error in inserting values into SIL_PARAMETERS DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} catch (SILSecurityException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoParametersTable: Error in encrypting values while inserting into SIL_PARAMETERS DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getMessage());
		} finally {
			closeSifDBCtx(rs_seq, statement, silDBCtx);
		}

		logger.debug("exit method DatabaseOperations.insertEntryIntoParametersTable");
		return primaryKey;
	}

	/**
	 * Replaces system key, name and value of the parameter whose key is in filter. It returns that
	 * key when a row changed, otherwise 0.
	 */
	private static long updateEntryOfParametersTable(Map objectInputData,
			Map filter) throws SILDBException {
		logger.debug("entered method DatabaseOperations.updateEntryOfParametersTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		long primaryKey = 0;
		String parameter_key = (String) filter
				.get("SIL_PARAMETERS_KEY");
		String query = "update SIL_PARAMETERS set SIL_SYSTEM_KEY=?,SIL_PARAMETERS_NAME=?,SIL_PARAMETERS_VALUE=? where SIL_PARAMETERS_KEY= ?";
		try {
			silDBCtx = getSifDBCtx();
			statement = silDBCtx.prepareStatement(query);

			statement.setString(1,
					(String) objectInputData.get("SIL_SYSTEM_KEY"));
			statement.setString(2,
					(String) objectInputData.get("SIL_PARAMETERS_NAME"));
			// An update re-encrypts the value when encryption is enabled. The caller passes
			// plaintext, the same as on insert.
			statement.setString(3, cryptoEnabled
					? cryptoOperImpl.encrypt((String) objectInputData
							.get("SIL_PARAMETERS_VALUE"))
					: (String) objectInputData.get("SIL_PARAMETERS_VALUE"));

			// The filter key is bound as a string and later parsed with Long.parseLong, so it must
			// be numeric text.
			statement.setString(4, parameter_key);
			int executed = statement.executeUpdate();

			if (executed != 0)
				primaryKey = Long.parseLong(parameter_key);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfParametersTable: Error in updating values into SIL_PARAMETERS DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} catch (SILSecurityException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfParametersTable: Error in encrypting values into SIL_PARAMETERS DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getMessage());
		} finally {
			closeSifDBCtx(null, statement, silDBCtx);

		}

		logger.debug("exit method DatabaseOperations.updateEntryOfParametersTable");
		return primaryKey;

	}

	/**
	 * Inserts a service component row with its serialized info XML and returns the generated key,
	 * or 0 when the sequence branch reports no inserted row.
	 */
	private static long insertEntryIntoServiceComponentTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoServiceComponentTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet rs_seq = null;
		long primaryKey = 0;

		try {
			silDBCtx = getSifDBCtx();
			DatabaseMetaData meta = silDBCtx.getMetaData();
			String query = null;
			if (meta.getDriverName().equals("Oracle JDBC driver")) {
				String sqlStatement = "select SIL_SERVICE_COMP_SEQ.NEXTVAL from Dual";
				Statement stmt = silDBCtx.createStatement();
				rs_seq = stmt.executeQuery(sqlStatement);
				rs_seq.next();

				long service_component_seq = rs_seq.getLong("NEXTVAL");
				stmt.close();
				query = " insert into SIL_SERVICE_COMP(SIL_SERVICE_COMP_KEY,SIL_TYPES_KEY,SIL_SERVICE_COMP_SERVICE_NAME,SIL_SERVICE_COMP_CLASS,SIL_SERVICE_COMP_INFO_XML) values ("
						+ service_component_seq + ",?,?,?,?)";
				statement = silDBCtx.prepareStatement(query);

				statement.setString(1,
						(String) objectInputData.get("SIL_TYPES_KEY"));

				statement.setString(2,
						(String) objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
				statement.setString(3,
						(String) objectInputData.get("SIL_SERVICE_COMP_CLASS"));
				statement.setString(4,
						(String) objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));

				// The row count from the insert decides whether the sequence value is handed back
				// to the caller.
				int executed = statement.executeUpdate();

				if (executed != 0)
					primaryKey = service_component_seq;
			} else {
				query = "SET NOCOUNT ON insert into SIL_SERVICE_COMP(SIL_TYPES_KEY,SIL_SERVICE_COMP_SERVICE_NAME,SIL_SERVICE_COMP_CLASS,SIL_SERVICE_COMP_INFO_XML) values (?,?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
				statement = silDBCtx.prepareStatement(query);

				statement.setString(1,
						(String) objectInputData.get("SIL_TYPES_KEY"));
				statement.setString(2,
						(String) objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
				statement.setString(3,
						(String) objectInputData.get("SIL_SERVICE_COMP_CLASS"));
				statement.setString(4,
						(String) objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));
				rs_seq = statement.executeQuery();
				rs_seq.next();
				primaryKey = rs_seq.getLong("SCOPE_IDENTITY");

			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoServiceComponentTable: Error in inserting values into SIL_SERVICE_COMP DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(rs_seq, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.insertEntryIntoServiceComponentTable");
		return primaryKey;
	}

	/**
	 * Rewrites types key, service name, class and info XML of the component keyed by filter's
	 * SIL_SERVICE_COMP_KEY.
	 */
	private static long updateEntryOfServiceComponentTable(
			Map objectInputData, Map filter) throws SILDBException {
		logger.debug("entered method DatabaseOperations.updateEntryOfServiceComponentTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		long primaryKey = 0;
		String service_componenet_key = (String) filter
				.get("SIL_SERVICE_COMP_KEY");
		String query = "update SIL_SERVICE_COMP set SIL_TYPES_KEY=?,SIL_SERVICE_COMP_SERVICE_NAME=?,SIL_SERVICE_COMP_CLASS=?,SIL_SERVICE_COMP_INFO_XML=? where SIL_SERVICE_COMP_KEY= ?";
		try {
			silDBCtx = getSifDBCtx();
			statement = silDBCtx.prepareStatement(query);

			statement.setString(1,
					(String) objectInputData.get("SIL_TYPES_KEY"));
			statement.setString(2,
					(String) objectInputData.get("SIL_SERVICE_COMP_SERVICE_NAME"));
			statement.setString(3,
					(String) objectInputData.get("SIL_SERVICE_COMP_CLASS"));
			statement.setString(4,
					(String) objectInputData.get("SIL_SERVICE_COMP_INFO_XML"));

			statement.setString(5, service_componenet_key);
			statement.executeUpdate();
			int executed = statement.executeUpdate();

			// The filter key is returned only when the update count is nonzero, and it is parsed
			// the same way as in the other update helpers.
			if (executed != 0)
				primaryKey = Long.parseLong(service_componenet_key);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfServiceComponentTable: Error in updating values into SIL_SERVICE_COMP DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(null, statement, silDBCtx);
		}

		logger.debug("exit method DatabaseOperations.updateEntryOfServiceComponentTable");
		return primaryKey;
	}

	/**
	 * Links a system type to a service component. The table has no generated key here, so the
	 * method always returns 0 whether or not the insert succeeds.
	 */
	private static long insertEntryIntoScomSysTypeJoinTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoScomSysTypeJoinTable");
		long primaryKey = 0;
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		String query = "insert into SIL_SCO_STY_JOIN(SIL_SYSTEM_TYPE_KEY,SIL_SERVICE_COMP_KEY) values(?,?)";

		try {
			silDBCtx = getSifDBCtx();
			statement = silDBCtx.prepareStatement(query);

			statement.setString(1, (String) objectInputData
					.get("SIL_SYSTEM_TYPE_KEY"));

			statement.setString(2, (String) objectInputData
					.get("SIL_SERVICE_COMP_KEY"));

			// The update count is not checked. Success is signalled only by the absence of an
			// exception.
			statement.executeUpdate();
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoScomSysTypeJoinTable: Error in inserting values into SIL_SCO_STY_JOIN DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(null, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.insertEntryIntoScomSysTypeJoinTable");
		return primaryKey;
	}

	/**
	 * Inserts an async analysis record with all six data columns and returns its generated key,
	 * using the same sequence or identity split as the other inserts.
	 */
	private static long insertEntryIntoSILAsynchInfoTable(Map objectInputData)
			throws SILDBException {
		logger.debug("entered method DatabaseOperations.insertEntryIntoSILAsynchInfoTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		ResultSet rs_seq = null;
		long primaryKey = 0;

		try {
			silDBCtx = getSifDBCtx();
			DatabaseMetaData meta = silDBCtx.getMetaData();
			String query = null;
			if (meta.getDriverName().equals("Oracle JDBC driver")) {
				String sqlStatement = "select SIL_ASYNCH_INFO_SEQ.NEXTVAL from Dual";
				Statement stmt = silDBCtx.createStatement();
				rs_seq = stmt.executeQuery(sqlStatement);
				rs_seq.next();

				long asynch_info_seq = rs_seq.getLong("NEXTVAL");
				stmt.close();
				query = "insert into SIL_ASYNCH_INFO(SIL_ASYNCH_INFO_KEY,SIL_SYSTEM_KEY,SIL_ASYNCH_INFO_IDM_OPER_ID,SIL_ASYNCH_INFO_SOD_ANL_ID,SIL_ASYNCH_INFO_ANL_TYPE,SIL_ASYNCH_INFO_CURRENT_STA,SIL_ASYNCH_INFO_ANL_RESULT) values("
						+ asynch_info_seq + ",?,?,?,?,?,?)";
				statement = silDBCtx.prepareStatement(query);
				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_KEY"));
				statement.setString(2,
						(String) objectInputData.get("SIL_ASYNCH_INFO_IDM_OPER_ID"));
				statement.setString(3,
						(String) objectInputData.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
				statement.setString(4,
						(String) objectInputData.get("SIL_ASYNCH_INFO_ANL_TYPE"));
				statement.setString(5,
						(String) objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
				statement.setString(6,
						(String) objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));

				int executed = statement.executeUpdate();

				// As in the other sequence-based inserts, a zero row count returns 0 instead of
				// the sequence value.
				if (executed != 0)
					primaryKey = asynch_info_seq;
			} else {
				query = "SET NOCOUNT ON insert into SIL_ASYNCH_INFO(SIL_SYSTEM_KEY,SIL_ASYNCH_INFO_IDM_OPER_ID,SIL_ASYNCH_INFO_SOD_ANL_ID,SIL_ASYNCH_INFO_ANL_TYPE,SIL_ASYNCH_INFO_CURRENT_STA,SIL_ASYNCH_INFO_ANL_RESULT) values(?,?,?,?,?,?) select SCOPE_IDENTITY() AS [SCOPE_IDENTITY]";
				statement = silDBCtx.prepareStatement(query);

				statement.setString(1,
						(String) objectInputData.get("SIL_SYSTEM_KEY"));
				statement.setString(2,
						(String) objectInputData.get("SIL_ASYNCH_INFO_IDM_OPER_ID"));
				statement.setString(3,
						(String) objectInputData.get("SIL_ASYNCH_INFO_SOD_ANL_ID"));
				statement.setString(4,
						(String) objectInputData.get("SIL_ASYNCH_INFO_ANL_TYPE"));
				statement.setString(5,
						(String) objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
				statement.setString(6,
						(String) objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));

				rs_seq = statement.executeQuery();
				rs_seq.next();
				primaryKey = rs_seq.getLong("SCOPE_IDENTITY");

			}
		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/insertEntryIntoSILAsynchInfoTable: Error in inserting  values into SIL_ASYNCH_INFO DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(rs_seq, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.insertEntryIntoSILAsynchInfoTable");
		return primaryKey;
	}

	/**
	 * Changes only the current status and analysis result of the row whose key is in filter.
	 * System key, operation id, analysis id and type stay as inserted.
	 */
	private static long updateEntryOfSILAsynchInfoTable(Map objectInputData,
			Map filter) throws SILDBException {

		logger.debug("entered method DatabaseOperations.updateEntryOfSILAsynchInfoTable");
		Connection silDBCtx = null;
		PreparedStatement statement = null;
		long primaryKey = 0;
		String silAsynchInfoKey = (String) filter
				.get("SIL_ASYNCH_INFO_KEY");
		String query = "update SIL_ASYNCH_INFO set SIL_ASYNCH_INFO_CURRENT_STA=?,SIL_ASYNCH_INFO_ANL_RESULT=? where SIL_ASYNCH_INFO_KEY= ?";
		try {
			silDBCtx = getSifDBCtx();
			statement = silDBCtx.prepareStatement(query);

			statement.setString(1,
					(String) objectInputData.get("SIL_ASYNCH_INFO_CURRENT_STA"));
			statement.setString(2,
					(String) objectInputData.get("SIL_ASYNCH_INFO_ANL_RESULT"));
			statement.setString(3, silAsynchInfoKey);
			int executed = statement.executeUpdate();

			// A nonzero count returns the filter key parsed as a long. When no row matches, 0 is
			// returned.
			if (executed != 0)
				primaryKey = Long.parseLong(silAsynchInfoKey);

		} catch (SQLException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/updateEntryOfSILAsynchInfoTable: Error in updating values into SIL_ASYNCH_INFO DB Tables",
									e.getMessage()), e);
			throw new SILDBException(e.getErrorCode() + e.getMessage());
		} finally {
			closeSifDBCtx(null, statement, silDBCtx);
		}
		logger.debug("exit method DatabaseOperations.updateEntryOfSILAsynchInfoTable");

		return primaryKey;
	}

	/**
	 * Serializes a DOM Document to a string for storage in the INFO_XML columns. saveObjectToDB
	 * calls it right after building the registration document.
	 */
	private static String getStringFromDocument(Document doc)
			throws SILAPIException {
		logger.debug("entered method DatabaseOperations.getStringFromDocument");
		DOMSource domSource = null;
		StringWriter writer = null;
		StreamResult result = null;
		TransformerFactory tf = null;
		try {
			domSource = new DOMSource(doc);
			writer = new StringWriter();
			result = new StreamResult(writer);
			// A new factory and transformer are created on each call, so no transformer instance
			// is shared between threads.
			tf = TransformerFactory.newInstance();
			Transformer transformer = tf.newTransformer();
			// newTransformer() with no stylesheet performs an identity copy. The whole DOM is
			// written unchanged into the StringWriter.
			transformer.transform(domSource, result);
			logger.debug("exit method DatabaseOperations.getStringFromDocument");
			return writer.toString();
		} catch (TransformerException e) {
			logger.error(LoggerMessages
							.getMessage(
									"ErrorMethodDebug",
									"DatabaseOperations/getStringFromDocument: Error in converting the document object to string",
									e.getMessage()), e);
			// Transformer errors are rethrown as SILAPIException. saveObjectToDB converts these
			// into SILDBException.
			throw new SILAPIException(e.getMessage());
		}

	}
}
