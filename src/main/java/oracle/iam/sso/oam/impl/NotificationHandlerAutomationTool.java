/*
 * Uploads the OAM notification handler metadata file from the installation home into MDS for an
 * existing OIM server, as a command-line tool. main parses the arguments into a Command, and
 * processCommand loads the enableOAMSessionDeletion.config properties into the inherited params
 * field. uploadToMDS then reads that field to connect to the domain runtime and push the file
 * through the SSO integration MXBean, so params must be loaded before the upload runs. Any
 * exception ends the process with the FAILED_TO_IMPORT_NOTIFICATION_HANDLERS exit code.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.util.Map;

import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.sso.api.Constants;

/**
 * Setup tool that uploads the OAM notification handlers to MDS.
 */
public class NotificationHandlerAutomationTool extends OIMIntegrationAutomationTool {
	public NotificationHandlerAutomationTool() {
		super();
	}

	/**
	 * Execute function needed by abstract parent class. 
	 * Not used in this class
	 */
	public void execute(Map<String, Object> params) throws ExecutionFailedException {
		//No Action needed
	}
	
	private void uploadToMDS() throws Exception {
		// Relies on params already being filled by processCommand; it is read again below for the
		// server name.
		connectToDomainRuntime(params, false);
		
		String oimServerName = (String)params.get("OIM_SERVER_NAME");
		// A missing or empty OIM_SERVER_NAME falls back to oim_server1 rather than failing.
		if (oimServerName == null || oimServerName.isEmpty()) {
			Utils.log("OIM_SERVER_NAME not specified in config file; using default name oim_server1");
			oimServerName = "oim_server1";
		}
		
		ssoIntegrationMXBean = getSSOIntegrationMXBean(oimServerName);
		
		Utils.log("Uploading OAM Notification Handlers to MDS...");
		
		// The source is oracleHome plus a fixed relative location, and the MDS target path below
		// is fixed, so neither comes from the properties file.
		String METADATA_LOC = oracleHome +SSOIntegrationConstants.OAM_METADATA_FILE_LOC;
		
		Utils.log("Uploading from " +METADATA_LOC +" to MDS at " +"/db/ssointg/EventHandlers.xml");
	
		ssoIntegrationMXBean.uploadToMDS(METADATA_LOC, "/db/ssointg/EventHandlers.xml");
		
		Utils.log("Uploaded OAM Notification Handlers to MDS.");
	}
	
	/**
	 * Import OAM Notification Handlers into existing OIM installation.
	 * 
	 * @throws Exception If the upload to MDS fails
	 */
	public void importNotificationHandlers() throws Exception {		
		uploadToMDS();
	}

	private void processCommand(Command command) throws Exception {
		// The switch has only a default branch, so every parsed command takes the same path.
		switch(command) {
		default://Every command enables OAM session deletion
			automationPropertiesFile = oracleHome +SSOIntegrationConstants.SSOINTG_CONFIG_PATH
					+File.separator +"enableOAMSessionDeletion.config";
			
			Utils.log("NotificationHandlerAutomationTool::installPropertyFile: " +automationPropertiesFile);
			
			params = this.getPropertiesForCommand(SSOIntegrationConstants.EnableOAMSessionDeletion.class,
					automationPropertiesFile);
			
			importNotificationHandlers();
		    break;
		}
	}

	public static void main(String[] args) {
		try {
			NotificationHandlerAutomationTool tool = new NotificationHandlerAutomationTool();
			
			Command cmd = tool.parseCmdLine(args);
			tool.processCommand(cmd);
		} catch(Exception e) {
			Utils.debug(e);
			Utils.log("System.exit: " +Constants.ExitCode.FAILED_TO_IMPORT_NOTIFICATION_HANDLERS);
			System.exit(Constants.ExitCode.FAILED_TO_IMPORT_NOTIFICATION_HANDLERS.getValue());
		}
	}
}
