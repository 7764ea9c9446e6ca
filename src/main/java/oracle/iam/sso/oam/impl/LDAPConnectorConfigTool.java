/*
 * Configures an LDAP-backed SSO connector from the command line. main parses the command, and
 * processCommand loads configureLDAPConnector.config into the shared params map and resolves the
 * admin password. It then either only pushes container rules, or runs the full sequence:
 * configureLDAPConnector, then updateContainerRules twice, then updateXelsysadm.
 * configureLDAPConnector copies per-directory templates into the connector media xml directory and
 * fills their placeholders. It unmarshals them into a target and an authoritative Application,
 * creates both, hides them from the catalog, and imports pre-config to create the SSO Group
 * resource object. It also updates IT resources, a system property, MXBean attributes and
 * scheduled-job parameters. State travels through the inherited params, dirType, oimClient and
 * ssoIntegrationMXBean fields, and most failures end the JVM with a step-specific exit code.
 */
package oracle.iam.sso.oam.impl;

import Thor.API.Exceptions.tcAPIException;
import Thor.API.Exceptions.tcITResourceNotFoundException;
import Thor.API.Exceptions.tcInvalidAttributeException;
import Thor.API.Operations.tcITResourceInstanceOperationsIntf;
import Thor.API.Operations.tcImportOperationsIntf;
import Thor.API.Operations.tcObjectOperationsIntf;
import Thor.API.tcResultSet;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.Unmarshaller;

import oracle.iam.application.api.ApplicationManager;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.Attribute;
import oracle.iam.catalog.api.CatalogService;
import oracle.iam.catalog.vo.Catalog;
import oracle.iam.catalog.vo.CatalogSearchCriteria;
import oracle.iam.catalog.vo.Result;
import oracle.iam.conf.api.SystemConfigurationService;
import oracle.iam.conf.exception.SystemConfigurationServiceException;
import oracle.iam.conf.vo.SystemProperty;
import oracle.iam.identity.orgmgmt.api.OrganizationManager;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.mbeans.impl.util.ldapsync.Utility;
import oracle.iam.platform.utils.ldapconfig.LDAPConfigAutomationTool;
import oracle.iam.platform.utils.ldapconfig.exception.ValidationFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.platform.utils.vo.OIMType;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.sso.api.Constants;

/**
 * The inherited fields params, dirType, oracleHome, oimOracleHome, pwdFile, oimClient, isVerbose
 * and ssoIntegrationMXBean carry state between the methods below, so each method depends on
 * earlier ones having filled them.
 */
public class LDAPConnectorConfigTool extends OIMIntegrationAutomationTool {

	ApplicationManager applicationManager = null;

	/**
	 * Any exception that reaches this catch is logged by message only and ends the process with
	 * CONNECTOR_CONFIGURATION_FAILED. Many inner steps call System.exit with their own codes and
	 * never get here. The success line is printed only when processCommand returns normally.
	 */
	public static void main(String args[]) {
		try {
			LDAPConnectorConfigTool tool = new LDAPConnectorConfigTool();
			OIMIntegrationAutomationTool.Command cmd = tool.parseCmdLine(args);
			tool.processCommand(cmd);
			Utils.log("LDAP connector successfully configured.");
		} catch (Exception ex) {
			Utils.log(ex.getMessage());
			Utils.log("System.exit: " + Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED);
			System.exit(Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED.getValue());
		}
	}

	/**
	 * Passes the user and group search bases and their descriptions from params, together with
	 * oracleHome and dirType, to addContainerRules on the MXBean of the named managed server. It
	 * relies on processCommand having already filled params and dirType. In verbose mode it only
	 * logs the arguments and opens no connection.
	 */
	private void updateContainerRules() throws Exception {
		String ldapUserContainer = (String) this.params.get("IDSTORE_USERSEARCHBASE");
		String ldapRoleContainer = (String) this.params.get("IDSTORE_GROUPSEARCHBASE");
		String userContainerDescription = (String) this.params.get("IDSTORE_USERSEARCHBASE_DESCRIPTION");
		String roleContainerDescription = (String) this.params.get("IDSTORE_GROUPSEARCHBASE_DESCRIPTION");

		String oimServerName = (String) this.params.get("OIM_SERVER_NAME");
		// A null or empty server name falls back to oim_server1. configureLDAPConnector applies
		// the same default when it reads the MXBean.
		if ((oimServerName == null) || (oimServerName.isEmpty())) {
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "OIM_SERVER_NAME not specified in config file; using default name "
					+ "oim_server1");
			oimServerName = "oim_server1";
		}

		Utils.log("");
		Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: BEGIN containerRules args:");
		Utils.log("\tIDSTORE_DIRECTORYTYPE: " + this.dirType);
		Utils.log("\tIDSTORE_USERSEARCHBASE: " + ldapUserContainer);
		Utils.log("\tIDSTORE_USERSEARCHBASE_DESCRIPTION: " + userContainerDescription);
		Utils.log("\tIDSTORE_GROUPSEARCHBASE: " + ldapRoleContainer);
		Utils.log("\tIDSTORE_GROUPSEARCHBASE_DESCRIPTION: " + roleContainerDescription);
		Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: END containerRules args.");

		Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: invoke 'addContainerRules' method on SSOIntegrationMXBean");
		// Verbose mode acts as a dry run here: the sleep, the JMX connection and the MXBean call
		// are all skipped.
		boolean canUpdate = !isVerbose();
		if (canUpdate) {
			try {
				// The 5-second pause comes before every connection attempt. An interruption during
				// the sleep is swallowed, and the method carries on.
				Thread.sleep(5000);
			} catch (Exception ex) {
			} // Sleep for 5 sec
			// Each call reconnects with the current params. The MXBean is stored in the inherited
			// field, so it replaces any bean obtained earlier.
			connectToDomainRuntime(this.params, false);
			ssoIntegrationMXBean = getSSOIntegrationMXBean(oimServerName);
			ssoIntegrationMXBean.addContainerRules(this.oracleHome, this.dirType, ldapUserContainer,
					userContainerDescription, ldapRoleContainer, roleContainerDescription);
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: 'addContainerRules' method on SSOIntegrationMXBean successfully executed.");
		}
	}

	/**
	 * Returns true for any non-null, non-empty string. Whitespace counts as a value, so " " gives
	 * true and "" gives false.
	 */
	private boolean hasValue(String str) {
		if ((str == null) || (str.isEmpty())) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Two paths share the same config file. updateContainerRules overlays only the connector keys
	 * onto the existing params and never creates oimClient. Every other command replaces params
	 * entirely and runs the full configuration.
	 */
	private void processCommand(OIMIntegrationAutomationTool.Command cmd) throws Exception {

		switch (cmd) {
		
		case updateContainerRules:
			// The path is oracleHome + SSOINTG_CONFIG_PATH + separator +
			// configureLDAPConnector.config. The default branch builds the identical path.
			this.automationPropertiesFile = this.oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH
					+ File.separator + "configureLDAPConnector.config";
			Utils.log("LDAPConnectorConfigTool::installPropertyFile: " + this.automationPropertiesFile);
			try {
				Map<String, String> installProps = Utils.readProperties(this.automationPropertiesFile);
				// load only connector related properties
				EnumSet.allOf(SSOIntegrationConstants.ConfigureLDAPConnector.class).stream()
						.forEach(connectorProps -> params.put(connectorProps.toString(),
								installProps.get(connectorProps.toString())));
			} catch (IOException ex) {
				// A read failure becomes a ValidationFailedException with message code
				// IAM-0079001. It propagates to main, which exits with
				// CONNECTOR_CONFIGURATION_FAILED.
				throw new ValidationFailedException(ex.getMessage(),
						Utils.createException(ex, "IAM-0079001", new String[] { ex.getMessage() }));
			}
			// dirType must be set before updateContainerRules runs, because it is passed to
			// addContainerRules as it is, without the OID default that configureLDAPConnector
			// applies.
			this.dirType = (String) this.params.get("IDSTORE_DIRECTORYTYPE");
			// These entries go into params so that every later call receiving the map sees the
			// homes, the command-execution flag and the verbose flag.
			this.params.put("ORACLE_HOME", this.oracleHome);
			this.params.put("OIM_ORACLE_HOME", this.oimOracleHome);
			this.params.put("IS_COMMAND_EXECUTION", "true");
			this.params.put("IS_VERBOSE", this.isVerbose);
			// The null check keeps equalsIgnoreCase from running on null. AD resolves
			// AD_DIRECTORY_ADMIN_PWD against AD_DIRECTORY_ADMIN_NAME. Any other type, or a missing
			// one, resolves IDSTORE_OIMADMINUSER_PWD against IDSTORE_OIMADMINUSERDN.
			if (this.dirType != null && this.dirType.equalsIgnoreCase("AD")) {
				handleInputPassword(this.params, this.pwdFile, "AD_DIRECTORY_ADMIN_PWD",
						(String) this.params.get("AD_DIRECTORY_ADMIN_NAME"));
			} else {
				handleInputPassword(this.params, this.pwdFile, "IDSTORE_OIMADMINUSER_PWD", (String) this.params.get("IDSTORE_OIMADMINUSERDN"));
			}
			updateContainerRules();
			break;
		
		// Full run. Each of the three stages exits with its own code on failure, so a later stage
		// starts only after the earlier ones return.
		default:

			// ##########################################################
			// 0. Process configureLDAPConnector.config file / passed
			// parameters
			// ##########################################################

			this.automationPropertiesFile = this.oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH
					+ File.separator + "configureLDAPConnector.config";
			Utils.log("LDAPConnectorConfigTool::installPropertyFile: " + this.automationPropertiesFile);
			// getPropertiesForCommand builds a fresh params map from the connector property enum
			// and the file, discarding whatever params held before.
			this.params = getPropertiesForCommand(SSOIntegrationConstants.ConfigureLDAPConnector.class,
					this.automationPropertiesFile);

			this.dirType = (String) this.params.get("IDSTORE_DIRECTORYTYPE");
			if (this.dirType != null && this.dirType.equalsIgnoreCase("AD")) {
				handleInputPassword(this.params, this.pwdFile, "AD_DIRECTORY_ADMIN_PWD",
						(String) this.params.get("AD_DIRECTORY_ADMIN_NAME"));
			} else {
				handleInputPassword(this.params, this.pwdFile, "IDSTORE_OIMADMINUSER_PWD", (String) this.params.get("IDSTORE_OIMADMINUSERDN"));
			}

			// oimClient has to exist before configureLDAPConnector, which uses it for every
			// service lookup and logs it out in its finally block.
			this.oimClient = getOIMClient(this.params);

			try {
				// configureLDAPConnector already exits on errors in its main body. This catch
				// handles what still escapes it, for example an exception thrown from its cleanup.
				configureLDAPConnector(this.params);
			} catch (Exception ex) {
				Utils.debug(ex);
				Utils.log("System.exit: " + Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED);
				System.exit(Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED.getValue());
			}

			try {
				// updateContainerRules runs twice with a pause in between, and each call sleeps 5
				// seconds itself. A non-verbose run therefore waits about 5 + 5 + 5 = 15 seconds
				// here, and a verbose run only the 5 seconds of the middle sleep.
				updateContainerRules();
				try {
					Thread.sleep(5000);
				} catch (Exception ex) {
				} // Sleep for 5 sec
				updateContainerRules();
			} catch (Exception ex) {
				Utils.debug(ex);
				Utils.log("System.exit: " + Constants.ExitCode.UPDATE_CONTAINER_RULES_FAILED);
				System.exit(Constants.ExitCode.UPDATE_CONTAINER_RULES_FAILED.getValue());
			}

			try {
				// Runs last with the same params map, which by now also holds the entries
				// configureLDAPConnector added. A failure exits with UPDATE_SYSADMIN_FAILED.
				LDAPConfigAutomationTool ldapTool = new LDAPConfigAutomationTool();
				ldapTool.updateXelsysadm(this.params);
			} catch (Exception ex) {
				Utils.debug(ex);
				Utils.log("System.exit: " + Constants.ExitCode.UPDATE_SYSADMIN_FAILED);
				System.exit(Constants.ExitCode.UPDATE_SYSADMIN_FAILED.getValue());
			}
		}
	}

	/**
	 * Steps run in this order: locate the media, back up the existing pre-config files, copy and
	 * fill the templates, build and validate both Application objects, create them and configure
	 * OIM (skipped in verbose mode), set the system property, set the MXBean attributes, then
	 * update the jobs. Any exception in the body exits with CONNECTOR_CONFIGURATION_FAILED. The
	 * finally block logs out, renames the copied files and restores the backups, but System.exit
	 * calls inside the body halt the JVM before the finally block runs.
	 */
	private void configureLDAPConnector(Map<String, Object> params) throws Exception {

		// Each flag becomes true only after its IT resource update call returns. Near the end, the
		// flags decide whether an error line is logged.
		boolean isSsoServerITResUpdated = false;
		boolean isSsoADConnServerITResUpdated = false;

		// Fixes the IT resource name used for the group target under this key, so later consumers
		// of params see it.
		params.put("SSO_TARGET_GROUP_ITRESOURCE_NAME", "SSO Server");

		// The list starts empty so that the restore loop in the finally block has something to
		// iterate when the body fails before the directory listing.
		List<File> preConfigFiles = new ArrayList<File>();
		String targetConnectorPath = null;
		String targetPreConfigPath = null;
		String targetAuthTemplatePath = null;
		try {
			String fileSeparator = File.separator;

			this.dirType = (String) params.get("IDSTORE_DIRECTORYTYPE");
			// A null or empty type defaults to OID. From here on, dirType is non-null for every
			// equalsIgnoreCase call in this method.
			if ((this.dirType == null) || (this.dirType.isEmpty())) {
				this.dirType = "OID";
			}

			String installMediaPath = (String) params.get("CONNECTOR_MEDIA_PATH");
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "installMediaPath: " + installMediaPath);

			// If CONNECTOR_MEDIA_PATH is not a directory, the code tries oracleHome +
			// CONNECTOR_DEFAULT_DIR_PATH + a directory-specific folder name. If that also fails,
			// it exits with CONNECTOR_INSTALL_DIRECTORY_NOT_FOUND.
			if (!Utils.isDirExists(installMediaPath)) {
				installMediaPath = this.oracleHome + SSOIntegrationConstants.CONNECTOR_DEFAULT_DIR_PATH;
				if (this.dirType.equalsIgnoreCase("AD")) {
					installMediaPath = installMediaPath + "activedirectory-12.2.1.3.0";
				} else {
					installMediaPath = installMediaPath + "OID-12.2.1.3.0";
				}

				Utils.log("The specified connector install directory doesn't exist. Trying default path - "
						+ installMediaPath);

				if (!Utils.isDirExists(installMediaPath)) {
					Utils.log("Connector install directory not found. Please specify a valid path to where "
							+ "the connector is unzipped.");
					Utils.log("System.exit: " + Constants.ExitCode.CONNECTOR_INSTALL_DIRECTORY_NOT_FOUND);
					System.exit(Constants.ExitCode.CONNECTOR_INSTALL_DIRECTORY_NOT_FOUND.getValue());
				}
			}

			if (this.dirType.equalsIgnoreCase("AD")) {
				// Only AD needs the connector server key, and it is resolved against the
				// AD_CONNECTORSERVER_HOST key name.
				handleInputPassword(params, this.pwdFile, "AD_CONNECTORSERVER_KEY", "AD_CONNECTORSERVER_HOST");
			}

			// OID names are the default. OUD and AD, matched case-insensitively, switch all three
			// names, and any other value such as "oud2" keeps the OID set.
			String templateName = "OID-OAM-Target-Template.xml";
			String preConfigTemplateName = "OID-OAM-pre-config.xml";
			String authTemplateName = "OID-auth-template.xml";
			if ((this.dirType != null) && ("OUD".equalsIgnoreCase(this.dirType))) {
				templateName = "OUD-OAM-Target-Template.xml";
				preConfigTemplateName = "OUD-OAM-pre-config.xml";
				authTemplateName = "OUD-auth-template.xml";
			} else if ((this.dirType != null) && ("AD".equalsIgnoreCase(this.dirType))) {
				templateName = "AD-OAM-target-template.xml";
				preConfigTemplateName = "AD-OAM-pre-config.xml";
				authTemplateName = "ad-auth-template.xml";
			}

			// All three destinations sit under <media>/xml, for example
			// <media>/xml/OUD-OAM-pre-config.xml for OUD.
			targetConnectorPath = installMediaPath + fileSeparator + "xml" + fileSeparator + templateName;
			targetPreConfigPath = installMediaPath + fileSeparator + "xml" + fileSeparator + preConfigTemplateName;
			targetAuthTemplatePath = installMediaPath + fileSeparator + "xml" + fileSeparator + authTemplateName;

			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "targetConnectorPath: " + targetConnectorPath);
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "targetPreConfigPath: " + targetPreConfigPath);
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "targetAuthTemplatePath: " + targetAuthTemplatePath);
			Utils.log("");

			// --------------------------------------------------------
			// check if there's an existing pre-config.xml, if one
			// exists, we need to back it up before we install a new
			// one
			// --------------------------------------------------------
			Utils.log("");
			String xmlDir = installMediaPath + File.separator + "xml";
			File dir = new File(xmlDir);
			// Every file whose name ends in pre-config.xml is renamed with a .bak suffix,
			// including one that already has the name about to be copied. For example,
			// OID-OAM-pre-config.xml becomes OID-OAM-pre-config.xml.bak, and the finally block
			// renames it back once the copied file has been moved aside. A failed rename is only
			// logged.
			preConfigFiles = Arrays.asList(dir.listFiles((d, name) -> name.endsWith("pre-config.xml")));
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: Found existing pre-config files: "
					+ preConfigFiles);
			for (File preConfigFile : preConfigFiles) {
				String newName = preConfigFile.getAbsolutePath() + ".bak";
				File newFile = new File(newName);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: backing up: "
						+ preConfigFile.getAbsolutePath() + " to: " + newName);
				boolean result = Utility.renameFiles(preConfigFile, newFile);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: backup result: " + result);
			}

			// --------------------------------------------------------
			// Copy templates
			// --------------------------------------------------------
			StringBuilder sb = new StringBuilder(this.oracleHome);
			sb.append(SSOIntegrationConstants.SSOINTG_CONNECTOR_PATH).append(File.separator);
			if (this.dirType.equalsIgnoreCase("OUD")) {
				sb.append("oud").append(File.separator);
			} else if (this.dirType.equalsIgnoreCase("AD")) {
				sb.append("AD").append(File.separator);
			} else {
				sb.append("oid").append(File.separator);
			}
			String aobTemplateDir = sb.toString();
			String templatePath = aobTemplateDir + File.separator + templateName;
			String preConfigPath = aobTemplateDir + File.separator + preConfigTemplateName;
			String authTemplatePath = aobTemplateDir + File.separator + authTemplateName;

			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: copy " + templatePath + " to "
					+ targetConnectorPath);
			// Each copy overwrites the media file of the same name, which was moved to .bak above
			// when it was a pre-config file.
			Utility.copy(new File(templatePath), new File(targetConnectorPath));
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: copy " + preConfigPath + " to "
					+ targetPreConfigPath);
			Utility.copy(new File(preConfigPath), new File(targetPreConfigPath));
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: copy " + authTemplatePath + " to "
					+ targetAuthTemplatePath);
			Utility.copy(new File(authTemplatePath), new File(targetAuthTemplatePath));

			// The resulting set is rwxr-xr-x, which is 755 in octal. The remove calls act on a
			// fresh set and change nothing.
			Set<PosixFilePermission> perms = new HashSet<PosixFilePermission>();
			perms.add(PosixFilePermission.OWNER_READ);
			perms.add(PosixFilePermission.OWNER_WRITE);
			perms.add(PosixFilePermission.OWNER_EXECUTE);

			perms.add(PosixFilePermission.GROUP_READ);
			perms.remove(PosixFilePermission.GROUP_WRITE);
			perms.add(PosixFilePermission.GROUP_EXECUTE);

			perms.add(PosixFilePermission.OTHERS_READ);
			perms.remove(PosixFilePermission.OTHERS_WRITE);
			perms.add(PosixFilePermission.OTHERS_EXECUTE);
			// setPosixFilePermissions throws on a file system without POSIX attributes, and that
			// exception reaches the outer catch.
			Files.setPosixFilePermissions(Paths.get(targetConnectorPath), perms);
			Files.setPosixFilePermissions(Paths.get(targetPreConfigPath), perms);
			Files.setPosixFilePermissions(Paths.get(targetAuthTemplatePath), perms);

			// --------------------------------------------------------
			// get the connector version and bundle version from the
			// OOTB application template
			// --------------------------------------------------------

			String oobTargetTemplateName = "OID-target-template.xml";
			if ((this.dirType != null) && ("OUD".equalsIgnoreCase(this.dirType))) {
				oobTargetTemplateName = "ODSEE-OUD-LDAPV3-target-template.xml";
			} else if ((this.dirType != null) && ("AD".equalsIgnoreCase(this.dirType))) {
				oobTargetTemplateName = "ad-target-template.xml";
			}

			String oobAOBTemplate = installMediaPath + fileSeparator + "xml" + fileSeparator + oobTargetTemplateName;

			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "unmarshall ootb template: "
					+ oobAOBTemplate);

			String connectorVersion = null;
			String bundleVersion = null;
			try {
				// The connector version comes from the unmarshalled Application. The bundle
				// version is the value of the first advanced-config attribute named exactly
				// "Bundle Version", and it stays null if there is none.
				Application ootbApplication = (Application) unmarshallXML(new File(oobAOBTemplate));
				connectorVersion = ootbApplication.getConnectorVersion();
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "connector version: " + connectorVersion);
				List<Attribute> advanceConfig = ootbApplication.getAdvanceConfig();
				for (Attribute attribute : advanceConfig) {
					if ("Bundle Version".equals(attribute.getName())) {
						bundleVersion = attribute.getValue();
						break;
					}
				}
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "bundle version: " + bundleVersion);
			} catch (FileNotFoundException ex) {
				// A missing stock template ends the run with OOTB_CONNECTOR_TEMPLATE_NOT_FOUND,
				// before any OIM changes have been made.
				Utils.log("OOTB template " + oobAOBTemplate + " not found.  Exiting with code "
						+ Constants.ExitCode.OOTB_CONNECTOR_TEMPLATE_NOT_FOUND);
				System.exit(Constants.ExitCode.OOTB_CONNECTOR_TEMPLATE_NOT_FOUND.getValue());
			}

			// --------------------------------------------------------
			// Update templates with bundle version
			// --------------------------------------------------------

			Utility utility = new Utility();

			// Replacement happens only when a value was found; otherwise the %BUNDLE_VERSION%
			// placeholder stays in the copied files as literal text. All three copies get the
			// bundle version.
			if (hasValue(bundleVersion)) {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "bundle version: " + bundleVersion);
				utility.replaceEnry(targetConnectorPath, "%BUNDLE_VERSION%", bundleVersion);
				utility.replaceEnry(targetAuthTemplatePath, "%BUNDLE_VERSION%", bundleVersion);
				utility.replaceEnry(targetPreConfigPath, "%BUNDLE_VERSION%", bundleVersion);
			}

			// --------------------------------------------------------
			// Update target and auth. templates with connector version
			// --------------------------------------------------------

			if (hasValue(connectorVersion)) {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "connector version: "
						+ connectorVersion);
				utility.replaceEnry(targetConnectorPath, "%CONNECTOR_VERSION%", connectorVersion);
				utility.replaceEnry(targetAuthTemplatePath, "%CONNECTOR_VERSION%", connectorVersion);
			}

			// --------------------------------------------------------
			// Update template - populate ldapPassword manually
			// --------------------------------------------------------
			String ldapPassword = (String) params.get("IDSTORE_BINDDN_PWD");

			if (hasValue(ldapPassword)) {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "inserting LDAP password into " + templatePath);
				utility.replaceEnry(targetConnectorPath, "%IDSTORE_BINDDN_PWD%", ldapPassword);
			} else {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "LDAP password not specified in config file");
			}

			// The authoritative name is derived from the target name. For example, "SSOTarget"
			// gives "SSOTrusted-for-SSOTarget", and a missing name gives "SSOTrusted-for-null".
			// The derived name is stored back in params.
			String applicationName = (String) params.get("SSO_TARGET_APPINSTANCE_NAME");
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "appName: " + applicationName);

			String authApplicationName = "SSOTrusted-for-" + applicationName;
			params.put("SSO_AUTHORITATIVE_APPINSTANCE_NAME", authApplicationName);
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
					+ "authApplicationName: " + authApplicationName);

			File templateForCreateApp = new File(targetConnectorPath);
			Application application;
			// The finally block restores the placeholder whether unmarshalling succeeds or throws,
			// so the password stays in the file only for this call.
			try {
				application = (Application) unmarshallXML(templateForCreateApp);
			} finally {
				// ##############################################################
				// Put the password placeholder back into the target template
				// ##############################################################
				if (hasValue(ldapPassword)) {
					Utils.log(new StringBuilder().append("LDAPConnectorConfigTool.configureLDAPConnector: ")
							.append("replacing password in ").append(templatePath).append(" with ").append("%")
							.append("IDSTORE_BINDDN_PWD").append("%").toString());
					// The application object has been read from the target template, so the file
					// no longer needs the value, and the placeholder is put back here.
					utility.replaceEnry(targetConnectorPath, ldapPassword, "%IDSTORE_BINDDN_PWD%");
				}
			}

			Application createdApp = null;
			File templateForAuthCreateApp = new File(targetAuthTemplatePath);
			// The authoritative template is read after its version placeholders have been filled.
			Application authApplication = (Application) unmarshallXML(templateForAuthCreateApp);
			Application authCreatedApp = null;

			String ldapHost = (String) params.get("IDSTORE_HOST");
			String ldapPort = (String) params.get("IDSTORE_PORT");
			// AD authenticates with the AD directory admin name and password; every other type
			// uses the OIM admin user DN and its password.
			String ldapProxyPassword = this.dirType.equalsIgnoreCase("AD")
					? (String) params.get("AD_DIRECTORY_ADMIN_PWD")
					: (String) params.get("IDSTORE_OIMADMINUSER_PWD");
			String ldapProxyUserDN = this.dirType.equalsIgnoreCase("AD")
					? (String) params.get("AD_DIRECTORY_ADMIN_NAME")
					: (String) params.get("IDSTORE_OIMADMINUSERDN");
			String ldapSearchBase = (String) params.get("IDSTORE_SEARCHBASE");
			String ldapUserSearchBase = (String) params.get("IDSTORE_USERSEARCHBASE");
			String activeDirectoryDomainName = (String) params.get("AD_DOMAIN_NAME");
			String ssl = (String) params.get("IS_LDAP_SECURE");

			// Host, port, proxy DN, proxy password and search base are all required, even for AD,
			// where the port is never applied. The message lists all five. For example, an empty
			// port yields "IDSTORE_PORT = ," in the text.
			if (Utils.isEmpty(ldapHost) || Utils.isEmpty(ldapPort)
					|| Utils.isEmpty(ldapProxyPassword) || Utils.isEmpty(ldapProxyUserDN)
					|| Utils.isEmpty(ldapSearchBase)) {
				StringBuilder errBuilder = new StringBuilder(" { ");
				errBuilder.append("IDSTORE_HOST").append(" = ").append(ldapHost).append(",");
				errBuilder.append("IDSTORE_PORT").append(" = ").append(ldapPort).append(",");
				errBuilder.append(this.dirType.equalsIgnoreCase("AD") ? "AD_DIRECTORY_ADMIN_NAME"
						: "IDSTORE_OIMADMINUSERDN").append(" = ").append(ldapProxyUserDN).append(",");
				// the password itself is masked; only its absence is reported
				errBuilder.append(this.dirType.equalsIgnoreCase("AD") ? "AD_DIRECTORY_ADMIN_PWD"
						: "IDSTORE_OIMADMINUSER_PWD").append(" = ")
						.append(Utils.isEmpty(ldapProxyPassword) ? ldapProxyPassword : "****").append(",");
				errBuilder.append("IDSTORE_SEARCHBASE").append(" = ").append(ldapSearchBase).append(" }");
				throw new InvalidPropertiesFormatException("Missing IDSTORE values. Please make sure all "
						+ "IDSTORE properties have values: " + errBuilder.toString());
			}

			// Collects the IT resource parameters alongside the Application attributes, so that
			// the SSO Server resource receives the same connection values as the applications.
			HashMap itResParams = new HashMap();
			if (this.dirType.equalsIgnoreCase("AD")) {
				// AD additionally requires AD_DOMAIN_NAME and fails before any attribute is
				// changed.
				if (Utils.isEmpty(activeDirectoryDomainName)) {
					throw new InvalidPropertiesFormatException("Missing IDSTORE values for AD. Please make "
							+ "sure all AD properties have values: AD_DOMAIN_NAME: " + activeDirectoryDomainName);
				}

				// Attributes are matched by name, case-insensitively, and any attribute not listed
				// keeps its template value. UseSSL becomes "yes" only for "true" or "yes" in any
				// case, so "TRUE" gives "yes" while "1", "" and null give "no".
				application.getBasicConfig().stream().forEach(basicAttr -> {

					if (basicAttr.getName().equalsIgnoreCase("Container")) {
						basicAttr.setValue(ldapSearchBase);
					}
					if (basicAttr.getName().equalsIgnoreCase("DomainName")) {
						basicAttr.setValue(activeDirectoryDomainName);
					}
					if (basicAttr.getName().equalsIgnoreCase("DirectoryAdminName")) {
						basicAttr.setValue(ldapProxyUserDN);
					}
					if (basicAttr.getName().equalsIgnoreCase("DirectoryAdminPassword")) {
						basicAttr.setValue(ldapProxyPassword);
					}
					if (basicAttr.getName().equalsIgnoreCase("LDAPHostName")) {
						basicAttr.setValue(ldapHost);
					}
					if (basicAttr.getName().equalsIgnoreCase("UseSSL")) {
						basicAttr.setValue((ssl == null) || (ssl.isEmpty()) ? "no"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "yes" : "no");
					}

				});

				// The authoritative application receives the same AD values, so both applications
				// point at the same directory.
				authApplication.getBasicConfig().stream().forEach(basicAttr -> {

					if (basicAttr.getName().equalsIgnoreCase("Container")) {
						basicAttr.setValue(ldapSearchBase);
					}
					if (basicAttr.getName().equalsIgnoreCase("DomainName")) {
						basicAttr.setValue(activeDirectoryDomainName);
					}
					if (basicAttr.getName().equalsIgnoreCase("DirectoryAdminName")) {
						basicAttr.setValue(ldapProxyUserDN);
					}
					if (basicAttr.getName().equalsIgnoreCase("DirectoryAdminPassword")) {
						basicAttr.setValue(ldapProxyPassword);
					}
					if (basicAttr.getName().equalsIgnoreCase("LDAPHostName")) {
						basicAttr.setValue(ldapHost);
					}
					if (basicAttr.getName().equalsIgnoreCase("UseSSL")) {
						basicAttr.setValue(Utils.isEmpty(ssl) ? "no"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "yes" : "no");
					}
				});

				itResParams.put("Container", ldapSearchBase);
				itResParams.put("DomainName", activeDirectoryDomainName);
				itResParams.put("DirectoryAdminName", ldapProxyUserDN);
				itResParams.put("DirectoryAdminPassword", ldapProxyPassword);
				itResParams.put("LDAPHostName", ldapHost);
				itResParams.put("UseSSL",
						Utils.isEmpty(ssl) ? "no"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "yes" : "no");
				// AD uses its own configuration lookup name; the non-AD branch below picks one by
				// type.
				itResParams.put("Configuration Lookup", "Lookup.Configuration.SSO");
			} else {
				// The non-AD mapping writes the port as well, and it normalises ssl to "true" or
				// "false". For example, "Yes" gives "true" and "no" gives "false".
				application.getBasicConfig().stream().forEach(basicAttr -> {

					if (basicAttr.getName().equalsIgnoreCase("baseContexts")) {
						basicAttr.setValue(ldapSearchBase);
					}
					if (basicAttr.getName().equalsIgnoreCase("principal")) {
						basicAttr.setValue(ldapProxyUserDN);
					}
					if (basicAttr.getName().equalsIgnoreCase("credentials")) {
						basicAttr.setValue(ldapProxyPassword);
					}
					if (basicAttr.getName().equalsIgnoreCase("host")) {
						basicAttr.setValue(ldapHost);
					}
					if (basicAttr.getName().equalsIgnoreCase("port")) {
						basicAttr.setValue(ldapPort);
					}
					if (basicAttr.getName().equalsIgnoreCase("ssl")) {
						basicAttr.setValue((ssl == null) || (ssl.isEmpty()) ? "false"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "true" : "false");
					}

				});

				// The same non-AD values go to the authoritative application.
				authApplication.getBasicConfig().stream().forEach(basicAttr -> {

					if (basicAttr.getName().equalsIgnoreCase("baseContexts")) {
						basicAttr.setValue(ldapSearchBase);
					}
					if (basicAttr.getName().equalsIgnoreCase("principal")) {
						basicAttr.setValue(ldapProxyUserDN);
					}
					if (basicAttr.getName().equalsIgnoreCase("credentials")) {
						basicAttr.setValue(ldapProxyPassword);
					}
					if (basicAttr.getName().equalsIgnoreCase("host")) {
						basicAttr.setValue(ldapHost);
					}
					if (basicAttr.getName().equalsIgnoreCase("port")) {
						basicAttr.setValue(ldapPort);
					}
					if (basicAttr.getName().equalsIgnoreCase("ssl")) {
						basicAttr.setValue((ssl == null) || (ssl.isEmpty()) ? "false"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "true" : "false");
					}
				});

				itResParams.put("baseContexts", ldapSearchBase);
				itResParams.put("principal", ldapProxyUserDN);
				itResParams.put("credentials", ldapProxyPassword);
				itResParams.put("host", ldapHost);
				itResParams.put("port", ldapPort);
				// The IT resource ssl value is normalised by the same rule as the ssl attribute
				// above.
				itResParams.put("ssl",
						Utils.isEmpty(ssl) ? "false"
								: (ssl.equalsIgnoreCase("true")) || (ssl.equalsIgnoreCase("yes")) ? "true" : "false");
				// OUD gets Lookup.SSO.OUD.Configuration; OID and any other non-AD type get
				// Lookup.SSO.Configuration.
				if (this.dirType.equalsIgnoreCase("OUD")) {
					itResParams.put("Configuration Lookup", "Lookup.SSO.OUD.Configuration");
				} else {
					itResParams.put("Configuration Lookup", "Lookup.SSO.Configuration");
				}
			}
			try {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "Target Application Instance Basic Configuration:");
				// Attributes flagged as encrypted are left out of the log, so credential fields
				// marked that way are never printed.
				application.getBasicConfig().stream().forEach(basicAttr -> {
					if (!basicAttr.isEncrypted()) {
						Utils.log("Attr: " + basicAttr.getName() + " = " + basicAttr.getValue());
					}
				});

				Utils.log("\nLDAPConnectorConfigTool.configureLDAPConnector: "
						+ "Authoritative Application Instance Basic Configuration:");
				authApplication.getBasicConfig().stream().forEach(basicAttr -> {
					if (!basicAttr.isEncrypted()) {
						Utils.log("Attr: " + basicAttr.getName() + " = " + basicAttr.getValue());
					}
				});
			} catch (Exception ex) {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "exception: " + ex);
				Writer sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				Utils.log(sw.toString());
				if (ex.getCause() != null) {
					sw = new StringWriter();
					pw = new PrintWriter(sw);
					ex.getCause().printStackTrace(pw);
					Utils.log(sw.toString());
				}
				// A logging failure here exits with APPLICATION_GET_CONFIG_FAILED, after both the
				// exception and its cause have been logged.
				Utils.log("System.exit: " + Constants.ExitCode.APPLICATION_GET_CONFIG_FAILED);
				System.exit(Constants.ExitCode.APPLICATION_GET_CONFIG_FAILED.getValue());
			}
			// The names from params override whatever names the templates contained. Display name
			// and description are set to the same string.
			application.setApplicationName(applicationName);
			application.setApplicationDisplayName(applicationName);
			application.setDescription(applicationName);
			authApplication.setApplicationName(authApplicationName);
			authApplication.setApplicationDisplayName(authApplicationName);
			authApplication.setDescription(authApplicationName);

			ApplicationManager applicationManager = oimClient.getService(ApplicationManager.class);
			// Verbose mode skips application creation, the catalog changes, the resource-object
			// import and the IT resource updates. The system property and job updates further down
			// still run.
			boolean canCreate = !isVerbose();
			if (canCreate) {
				try {

					try {
						// A lookup that throws is treated the same as "not found", which leads to
						// a create attempt.
						createdApp = applicationManager.getApplication(applicationName);
					} catch (Exception ae) {
						/* continue */
					}

					// An existing application is reused as it is, so the values set above reach
					// OIM only for a newly created instance. A null result after create is logged,
					// but the run continues.
					if (createdApp == null) {
						Utils.log("Creating application " + applicationName);
						Utils.debug("Creating application\n" + application);
						applicationManager.create(application);
						createdApp = applicationManager.getApplication(applicationName);
						if (createdApp != null) {
							Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
									+ "Target application instance " + applicationName);
						} else {
							Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
									+ "FAILED to create target application " + applicationName);
						}
					} else {
						Utils.log("----------------------------------------------");
						Utils.log("Application with the name " + applicationName
								+ " already exists! Continuing with updating rest of the configuration using this application instance.");
						Utils.log("----------------------------------------------");
					}

				} catch (Exception e) {
					Utils.debug(e);
					Utils.log("System.exit: " + Constants.ExitCode.CREATE_APPLICATION_INSTANCE_FAILED);
					System.exit(Constants.ExitCode.CREATE_APPLICATION_INSTANCE_FAILED.getValue());
				}

				try {
					try {
						// The authoritative application follows the same lookup-or-create rule,
						// with its own exit code on failure.
						authCreatedApp = applicationManager.getApplication(authApplicationName);
					} catch (Exception ae) {
						/* continue */
					}

					if (authCreatedApp == null) {
						Utils.log("Creating application " + authApplicationName);
						Utils.debug("Creating auth application\n" + authApplication);
						applicationManager.create(authApplication);
						authCreatedApp = applicationManager.getApplication(authApplicationName);
						if (authCreatedApp != null) {
							Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
									+ "Created authoritative application " + authApplicationName);
						} else {
							Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
									+ "FAILED to create authoritative application " + authApplicationName);
						}
					} else {
						Utils.log("----------------------------------------------");
						Utils.log("Auth Application with the name " + authApplicationName
								+ " already exists! Continuing with updating rest of the configuration using this application instance.");
						Utils.log("----------------------------------------------");
					}

				} catch (Exception e) {
					Utils.debug(e);
					Utils.log("System.exit: " + Constants.ExitCode.CREATE_AUTH_APPLICATION_FAILED);
					System.exit(Constants.ExitCode.CREATE_AUTH_APPLICATION_FAILED.getValue());
				}

				// --------------------------------------------------------
				// Disable the target and authoritative entries in the
				// catalog; they shouldn't be requestable.
				// --------------------------------------------------------
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "attempting to mark applications as non-requestable in the catalog...");
				CatalogService catalogService = oimClient.getService(CatalogService.class);
				// The criteria are ENTITY_TYPE = ApplicationInstance AND (ENTITY_NAME = target OR
				// ENTITY_NAME = authoritative). The query returns at most the first two matches,
				// sorted by name.
				SearchCriteria sc1 = new SearchCriteria("ENTITY_TYPE",
						OIMType.ApplicationInstance.toString(), SearchCriteria.Operator.EQUAL);
				SearchCriteria sc2 = new SearchCriteria("ENTITY_NAME", applicationName,
						SearchCriteria.Operator.EQUAL);
				SearchCriteria sc3 = new SearchCriteria("ENTITY_NAME", authApplicationName,
						SearchCriteria.Operator.EQUAL);
				SearchCriteria sc4 = new SearchCriteria(sc2, sc3, SearchCriteria.Operator.OR);
				SearchCriteria criteria = new SearchCriteria(sc1, sc4, SearchCriteria.Operator.AND);

				List<Catalog> catalogs = catalogService.findCatalog(criteria, 0, 2, "ENTITY_NAME",
						CatalogSearchCriteria.SortCriteria.ASCENDING);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "found " + catalogs.size()
						+ " catalogs.");

				for (Catalog catalog : catalogs) {
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
							+ "entity-name: " + catalog.getEntityName() + " requestable: "
							+ catalog.isRequestable());
					// Each match is set non-requestable individually. A failed update is only
					// logged, and the loop goes on to the next item.
					catalog.setRequestable(false);
					Result result = catalogService.updateCatalogItems(catalog);
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "result-success: "
							+ result.isStatusFlag() + " message: " + result.getMessage() + " exception: "
							+ result.getException());
					if (result.isStatusFlag()) {
						Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "catalog "
								+ catalog.getEntityName() + " successfully updated.");
					} else {
						Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "catalog "
								+ catalog.getEntityName() + " update FAILED");
					}
				}

				// Continue with creating the group resource object now that
				// the
				// application instance is created and marked non-requestable
				OrganizationManager orgMgrSvc = oimClient.getService(OrganizationManager.class);
				// Looks up the organisation named "Xellerate Users" by name and parses its entity
				// id as a long key for the resource-object search.
				long xellerateOrgKey = Long.valueOf(orgMgrSvc.getDetails("Xellerate Users", null, true)
						.getEntityId()).longValue();
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "xellerateOrgKey = " + xellerateOrgKey);
				long[] orgKeys = { xellerateOrgKey };

				tcObjectOperationsIntf objectOperationsService = oimClient.getService(tcObjectOperationsIntf.class);

				HashMap<String, String> objParams = new HashMap<>();
				objParams.put("Objects.Name", "SSO Group");

				tcResultSet resourceObjResultSet = objectOperationsService
						.findProvisionableObjectsForOrganizations(orgKeys, objParams);
				boolean isGroupResourceObjExists = false;
				// Only exactly one matching row counts as existing. Zero or several rows both lead
				// to the import below.
				if (resourceObjResultSet.getRowCount() == 1) {
					isGroupResourceObjExists = true;
				} else {
					isGroupResourceObjExists = false;
				}

				if (!isGroupResourceObjExists) {
					tcImportOperationsIntf tcImportIntf = oimClient.getService(tcImportOperationsIntf.class);

					StringBuffer dmXml = new StringBuffer();
					FileReader fr = null;
					BufferedReader br = null;
					try {
						fr = new FileReader(targetPreConfigPath);
						br = new BufferedReader(fr);
						String line = null;
						// Lines are appended without their terminators, so the XML text is passed
						// as one joined string.
						while ((line = br.readLine()) != null) {
							dmXml.append(line);
						}
					} finally {
						if (null != br) {
							br.close();
						}
						if (null != fr) {
							fr.close();
						}
					}

					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
							+ "Custom group resource object not found. Directly importing pre-config.xml "
							+ targetPreConfigPath);
					// The lock is acquired before the file is registered, and the items returned
					// by addXMLFile are what gets imported.
					tcImportIntf.acquireLock(true);
					Collection items = tcImportIntf.addXMLFile(targetPreConfigPath, dmXml.toString());
					tcImportIntf.performImport(items);
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
							+ "Direct importing of pre-config.xml completed");

					// The recheck searches without the organisation filter used in the first
					// lookup. Only a single row marks the resource object as created.
					resourceObjResultSet = objectOperationsService.findProvisionableObjects(objParams);
					if (resourceObjResultSet.getRowCount() == 1) {
						isGroupResourceObjExists = true;
					}
				}
				if (!isGroupResourceObjExists) {
					// A missing resource object is only logged. The message points at the source
					// template path, because the copied file is renamed away in the finally block.
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
							+ "FAILED to create group resource object. Try manual loading of pre-config.xml from "
							+ "Sysadmin UI -> Import. Pre-config.xml path: " + preConfigPath);
				}

				try {
					tcITResourceInstanceOperationsIntf tcITResIntf = oimClient
							.getService(
							tcITResourceInstanceOperationsIntf.class);
					String itResourceName = "SSO Server";
					HashMap hm = new HashMap();
					hm.put("IT Resources.Name", itResourceName);
					// Only the first row matching the name "SSO Server" is updated, and that
					// resource receives every entry of itResParams.
					tcResultSet rs = tcITResIntf.findITResourceInstances(hm);
					long key = 0L;
					if (rs.getRowCount() > 0) {
						rs.goToRow(0);
						key = rs.getLongValue("IT Resources.Key");
						tcITResIntf.updateITResourceInstanceParameters(key, itResParams);
						Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + itResourceName
								+ " IT Resource instance updated successfully");
						isSsoServerITResUpdated = true;
					}

					if (this.dirType.equalsIgnoreCase("AD")) {
						String itResourceConnServName = "SSO Connector Server";
						hm = new HashMap();
						hm.put("IT Resources.Name", itResourceConnServName);
						rs = tcITResIntf.findITResourceInstances(hm);
						key = 0L;
						if (rs.getRowCount() > 0) {
							rs.goToRow(0);
							key = rs.getLongValue("IT Resources.Key");

							String connServHost = (String) params.get("AD_CONNECTORSERVER_HOST");
							String connServKey = (String) params.get("AD_CONNECTORSERVER_KEY");
							String connServPort = (String) params.get("AD_CONNECTORSERVER_PORT");
							String connServTimeout = (String) params.get("AD_CONNECTORSERVER_TIMEOUT");
							String connServUseSSL = (String) params.get("AD_CONNECTORSERVER_USESSL");

							// The update runs when at least one of the five values is set, and all
							// five keys are then sent. For example, with only the host given, Key,
							// Port, Timeout and UseSSL go out as null.
							if (!Utils.isEmpty(connServHost) || !Utils.isEmpty(connServKey)
									|| !Utils.isEmpty(connServPort) || !Utils.isEmpty(connServTimeout)
									|| !Utils.isEmpty(connServUseSSL)) {
								HashMap itResConnServParams = new HashMap();

								itResConnServParams.put("Host", connServHost);
								itResConnServParams.put("Key", connServKey);
								itResConnServParams.put("Port", connServPort);
								itResConnServParams.put("Timeout", connServTimeout);
								itResConnServParams.put("UseSSL", connServUseSSL);

								tcITResIntf.updateITResourceInstanceParameters(key, itResConnServParams);
								Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
										+ itResourceConnServName + " IT Resource instance updated successfully");
								isSsoADConnServerITResUpdated = true;
							}
						}
					}
				} catch (tcITResourceNotFoundException | tcInvalidAttributeException | tcAPIException e) {
				}
			}

			// If the property is missing, it is created with the plain or AD-specific policy
			// class. If it exists and dirType is AD, it is overwritten with the AD class. An
			// existing value for any other type is left as it is.
			String propName = "SSO.DefaultCommonNamePolicyImpl";
			SystemConfigurationService sysService = oimClient
					.getService(SystemConfigurationService.class);

			SystemProperty sysProp = null;
			try {
				sysProp = sysService.getSystemProperty(propName);
			} catch (SystemConfigurationServiceException ssce) {
				Utils.log(propName + " not found!");
			}
			if (sysProp == null) { // create new property with default value
				String value = "oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl."
						+ "FirstNameLastNamePolicy";
				if (this.dirType.equalsIgnoreCase("AD")) {
					value = "oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl."
							+ "FirstNameLastNamePolicyForAD";
				}

				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "Creating system property:"
						+ propName + " with value as: " + value);
				sysProp = new SystemProperty();
				sysProp.setPtyKeyword(propName);
				sysProp.setPtyName(propName);
				sysProp.setPtyValue(value);
				try {
					sysService.addSystemProperty(sysProp);
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "System property:"
							+ propName + " created");
				} catch (Exception ex) {
					Utils.debug(ex);
					Utils.log("System.exit: " + Constants.ExitCode.UPDATE_SYSTEM_PROPERTY_FAILED);
					System.exit(Constants.ExitCode.UPDATE_SYSTEM_PROPERTY_FAILED.getValue());
				}
			} else if ((sysProp != null) && (this.dirType.equalsIgnoreCase("AD"))) {
				String value = "oracle.iam.ssointg.impl.handlers.account.commonname.plugins.impl."
						+ "FirstNameLastNamePolicyForAD";
				sysProp.setPtyValue(value);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "Updating system property:"
						+ propName + " value as: " + value);
				try {
					// The update is stamped with the current time. A failure exits with
					// UPDATE_SYSTEM_PROPERTY_FAILED, like the create branch.
					sysService.updateSystemProperty(sysProp, new Date());
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: " + "System property:"
							+ propName + " updated");
				} catch (Exception ex) {
					Utils.debug(ex);
					Utils.log("System.exit: " + Constants.ExitCode.UPDATE_SYSTEM_PROPERTY_FAILED);
					System.exit(Constants.ExitCode.UPDATE_SYSTEM_PROPERTY_FAILED.getValue());
				}
			}
			// ---------------------------------------------------
			// we need to connect to the admin server to update
			// the direcory type
			// ---------------------------------------------------
			connectToDomainRuntime(params, false);

			String oimServerName = (String) params.get("OIM_SERVER_NAME");
			if ((oimServerName == null) || oimServerName.isEmpty()) {
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: "
						+ "OIM_SERVER_NAME not specified in config file. Using default name oim_server1");
				oimServerName = "oim_server1";
			}

			// A null bean is logged as an error, and the run continues without setting any
			// attributes.
			ssoIntegrationMXBean = getSSOIntegrationMXBean(oimServerName);
			if (ssoIntegrationMXBean != null) {
				Utils.log("LDAPConnectorConfigTool: got SSOIntegrationMXBean: " + ssoIntegrationMXBean.getClass().getName());
				String attributeValue = ssoIntegrationMXBean.getTargetAppInstanceName();
				Utils.log("current value of targetAppInstanceName=" + attributeValue);
				String targetAppInstanceName = (String) params.get("SSO_TARGET_APPINSTANCE_NAME");
				if (targetAppInstanceName != null) {
					Utils.log("proposed value of targetAppInstanceName=" + targetAppInstanceName);
					// Each setter is followed by its getter, so the log shows the value the bean
					// now reports rather than the one that was sent.
					if (!isVerbose()) {
						ssoIntegrationMXBean.setTargetAppInstanceName(targetAppInstanceName);
						targetAppInstanceName = ssoIntegrationMXBean.getTargetAppInstanceName();
						Utils.log("new value of targetAppInstanceName=" + targetAppInstanceName);
					}
				}
				attributeValue = ssoIntegrationMXBean.getTargetITResourceNameForGroup();
				Utils.log("current value of targeITResourceNameForGroup=" + attributeValue);
				// --------------------------------------------------------
				// Set SSO Server IT resource
				// --------------------------------------------------------
				String targetITResourceNameForGroup = "SSO Server";
				params.put("SSO Server", targetITResourceNameForGroup);
				if (targetITResourceNameForGroup != null) {
					Utils.log("proposed value of targetITResourceNameForGroup=" + targetITResourceNameForGroup);
					if (!isVerbose()) {
						ssoIntegrationMXBean.setTargetITResourceNameForGroup(targetITResourceNameForGroup);
						targetITResourceNameForGroup = ssoIntegrationMXBean
								.getTargetITResourceNameForGroup();
						Utils.log("new value of targetITResourceNameForGroup=" + targetITResourceNameForGroup);
					}
				}
				// keep this at the end
				attributeValue = ssoIntegrationMXBean.getDirectoryType();
				Utils.log("current value of directory type=" + attributeValue);
				Utils.log("proposed value of directory type=" + this.dirType);
				if (!isVerbose()) {
					// dirType is non-empty here because of the OID default applied at the start.
					ssoIntegrationMXBean.setDirectoryType(this.dirType);
					attributeValue = ssoIntegrationMXBean.getDirectoryType();
					Utils.log("new value of directory type=" + attributeValue);
				}
			} else {
				Utils.log("LDAPConnectorConfigTool: ERROR: Failed to get SSOIntegrationMXBean. "
						+ "Please refer documentation to set SSOIntegrationMXBean details");
			}

			if (!isSsoServerITResUpdated) {
				Utils.log("LDAPConnectorConfigTool: ERROR: SSO Server IT Resource instance values not set. "
						+ "Please visit Sysadmin UI -> IT Resource to update SSO Server details");
			}

			if (!Utils.isEmpty(this.dirType) && this.dirType.equalsIgnoreCase("AD")
					&& !isSsoADConnServerITResUpdated) {
				Utils.log("LDAPConnectorConfigTool: ERROR: SSO Connector Server IT Resource instance values "
						+ "not set. Please visit Sysadmin UI -> IT Resource to update SSO Connector Server details ");
			}
			// Must run before the finally block logs oimClient out, because every job update goes
			// through that client.
			updateReconJobs();
		} catch (Exception ex) {
			// Any exception in the body ends up here and exits with
			// CONNECTOR_CONFIGURATION_FAILED.
			Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: exception: " + ex);
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			if (ex.getCause() != null) {
				sw = new StringWriter();
				pw = new PrintWriter(sw);
				ex.getCause().printStackTrace(pw);
			}
			Utils.log(sw.toString());
			Utils.log("System.exit: " + Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED);
			System.exit(Constants.ExitCode.CONNECTOR_CONFIGURATION_FAILED.getValue());
		} finally {
			// Cleanup happens in order: log out, then move the copied templates to .sso_bak, then
			// restore the .bak pre-config files. The copy has to be moved aside first because it
			// occupies the original file name.
			this.oimClient.logout();

			// --------------------------------------------------------
			// rename the SSO-installed AoB files, if they exist
			// --------------------------------------------------------
			Utils.log("");
			List<String> ssoAoBFiles = Arrays.asList(targetAuthTemplatePath, targetConnectorPath, targetPreConfigPath);
			File customFile = null;
			for (String ssoAoBFileName : ssoAoBFiles) {
				customFile = new File(ssoAoBFileName);
				// Only files that still exist are renamed. For example,
				// <media>/xml/OID-OAM-Target-Template.xml becomes
				// OID-OAM-Target-Template.xml.sso_bak.
				if (customFile.exists()) {
					String newName = ssoAoBFileName + ".sso_bak";
					File newFile = new File(newName);
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: renaming: " + ssoAoBFileName
							+ " to: " + newName);
					boolean result = Utility.renameFiles(customFile, newFile);
					Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: renaming result: " + result);
				}
			}

			// --------------------------------------------------------
			// restore the original pre-config file to its orig name
			// --------------------------------------------------------
			Utils.log("");
			// Restores every pre-config file listed at backup time by renaming name.bak back to
			// name. A failed rename is only logged.
			for (File preConfigFile : preConfigFiles) {
				String backupName = preConfigFile.getAbsolutePath() + ".bak";
				File backupFile = new File(backupName);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: restoring backup: "
						+ preConfigFile.getAbsolutePath() + " to: " + backupFile);
				boolean result = Utility.renameFiles(backupFile, preConfigFile);
				Utils.log("LDAPConnectorConfigTool.configureLDAPConnector: restore result: " + result);
			}
		}
	}

	/**
	 * SCHEDULE_JOBS maps each job name to an enum class. For each constant, in declaration order,
	 * the job parameter getParamName receives the params value under getPropName, or null if that
	 * key is absent. The first failure exits with UPDATE_JOB_PARAMETERS_FAILED, so the remaining
	 * parameters are not updated.
	 */
	private void updateReconJobs() throws Exception {
		Utils.log("");
		Utils.log("Updating the schedule jobs to update the SSO trusted and target parameters");
		SSOIntegrationConstants.SCHEDULE_JOBS.forEach((jobName, enumClass) -> {
			Set<SSOIntegrationConstants.ScheduleJobDetails> jobParameterEnums = EnumSet.allOf(enumClass);
			jobParameterEnums.stream().forEach(jobParam -> {
				String paramName = jobParam.getParamName();
				String propName = jobParam.getPropName();
				String value = (String) params.get(propName);
				try {
					updateJobParameter(jobName, paramName, value);
				} catch (Exception ex) {
					Utils.log("Failed to update the job " + jobName + " with " + paramName + "=" + value);
					Utils.debug(ex);
					Utils.log("System.exit: " + Constants.ExitCode.UPDATE_JOB_PARAMETERS_FAILED);
					System.exit(Constants.ExitCode.UPDATE_JOB_PARAMETERS_FAILED.getValue());
				}
			});
		});
	}

	/**
	 * Fetches the job, adds or replaces one entry in its attribute map, and saves the job. For
	 * example, with an existing parameter named "X", its previous value is overwritten. Each call
	 * makes its own fetch and update round trip.
	 */
	private void updateJobParameter(String jobName, String paramName, String value) throws Exception {
		Utils.log("Updating for job " + jobName + " { " + paramName + " : " + value + " }");
		SchedulerService svc = this.oimClient.getService(SchedulerService.class);
		JobDetails job = svc.getJobDetail(jobName);
		HashMap<String, JobParameter> jobParams = job.getAttributes();
		JobParameter jobParam = new JobParameter();
		jobParam.setName(paramName);
		jobParam.setValue(value);
		jobParams.put(paramName, jobParam);
		job.setParams(jobParams);
		svc.updateJob(job);
	}

	/**
	 * Convert XML to their corresponding object representation.
	 */
	protected static <T> T unmarshallXML(File file) throws Exception {
		// The context knows only Application, so every file is read as an Application. The generic
		// cast is unchecked, and a mismatched T fails at the caller's assignment.
		JAXBContext context = JAXBContext.newInstance(Application.class);
		Unmarshaller um = context.createUnmarshaller();
		return (T) um.unmarshal(file);
	}
}
