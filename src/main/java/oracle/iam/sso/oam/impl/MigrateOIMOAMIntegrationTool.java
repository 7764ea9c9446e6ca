/*
 * Command-line tool that moves an OIM installation from LDAP sync to SSO integration. main parses
 * the command, and processCommand loads a config file under ORACLE_HOME into the inherited params
 * map. migrateOIMOAMIntegration connects to the domain runtime and deletes the scheduled jobs
 * whose names begin with LDAPSYNC or FUSION. It then exports and deletes the LDAP event handler
 * document through the MDS runtime MBean. When not verbose, it copies each LDAP change-detection
 * job's last change number into the matching SSO incremental reconciliation job for the directory
 * type. Failures are logged with stack traces; metadata failures end the JVM with specific exit
 * codes.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;
import javax.management.ObjectName;
import javax.management.openmbean.TabularData;

import oracle.iam.platform.Platform;
import oracle.iam.platform.mbeans.SSOIntegrationMXBean;
import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.exception.ValidationFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;
import oracle.iam.scheduler.api.SchedulerService;
import oracle.iam.scheduler.vo.JobDetails;
import oracle.iam.scheduler.vo.JobParameter;
import oracle.iam.sso.api.Constants;

public class MigrateOIMOAMIntegrationTool extends
		OIMIntegrationAutomationTool {
	
	/**
	 * Parameter read from each LDAP sync detection job.
	 */
	static final String LAST_CHANGE_NUMBER = "Last Change Number";
	/**
	 * Parameter written into each SSO incremental reconciliation job, carrying the change number
	 * read from LAST_CHANGE_NUMBER.
	 */
	static final String LATEST_TOKEN = "Latest Token";
	
	/**
	 * Server used in the MDS MBean name and for the SSO integration MXBean; set from
	 * OIM_SERVER_NAME, or "oim_server1" when that is empty.
	 */
	String oimServerName;

    public MigrateOIMOAMIntegrationTool() {
    }

    /**
     * Does nothing; the tool's work starts from main and migrateOIMOAMIntegration.
     */
    public void execute(Map<String, Object> params)
    throws ExecutionFailedException
    {
        //No-Op
        return;
		
	}

	/**
	 * The steps run in a fixed order: connect, remove jobs, remove the event handler document,
	 * then read the MXBean and update change numbers. Any exception is logged with its stack trace
	 * and rethrown. The finally block closes the server connection on both normal and exceptional
	 * exit.
	 */
	public void migrateOIMOAMIntegration(Map<String, Object> paramsMap)
			throws Exception {

			try
			{
			    connectToDomainRuntime(paramsMap,false);
	
			    oimServerName = (String)paramsMap.get("OIM_SERVER_NAME");
	
			    if (oimServerName.isEmpty())
				oimServerName = "oim_server1";
			    
	
			    // The detection job names in LDAPSYNC_Recon do not start with LDAPSYNC or FUSION,
			    // so this removal leaves them for updateLastChangelogNumbers to read.
			    removeLDAPSyncScheduledJobs();
	    
			    removeLDAPSyncEventHandlersXML();
			    
				
				SSOIntegrationMXBean ssoIntegrationMXBean =
					getSSOIntegrationMXBean(oimServerName);
				if (ssoIntegrationMXBean != null) {
				    Utils.log
					("MigrateOIMOAMIntegrationTool: got SSOIntegrationMXBean...");
				    
				    // The login ID attribute and integration mode are read only to be logged.
				    String loginIdAttribute =
					ssoIntegrationMXBean.getLoginIdAttribute();
				    Utils.log
					("current value of loginIdAttribute=" +
					 loginIdAttribute);
				    
		    
				    String integrationMode =
					ssoIntegrationMXBean.getIntegrationMode();
				    Utils.log
					("current value of integrationMode=" +
					 integrationMode);
		    
				    String ldapUserContainer =
					(String)paramsMap.get("IDSTORE_USERSEARCHBASE");
				    
				    String ldapRoleContainer =
					(String)paramsMap.get("IDSTORE_GROUPSEARCHBASE");
				    
				    String userContainerDescription =
					(String)paramsMap.get("IDSTORE_USERSEARCHBASE_DESCRIPTION");
				    
				    String roleContainerDescription =
					(String)paramsMap.get("IDSTORE_GROUPSEARCHBASE_DESCRIPTION");
				    
				    String dirType =
					(String)paramsMap.get("IDSTORE_DIRECTORYTYPE");
				    
				    // The change numbers are copied only in non-verbose runs, and only when the
				    // MXBean was found.
				    if (!isVerbose())
					updateLastChangelogNumbers(dirType);
					
				}
				else {
				    Utils.log
					("MigrateOIMOAMIntegrationTool: failed to get SSOIntegrationMXBean.");
				}
			}
		    catch (Exception ex) {
				Utils.log("MigrateOIMOAMIntegrationTool.configureSSOIntegration: exception: type: " +
				                   ex.getClass().getName() + " msg: " + ex.getMessage());
				Writer sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				ex.printStackTrace(pw);
				Utils.log(sw.toString());
				
			    throw ex;
			}
			finally {
			    closeServerConnection();
			}
	}
	
	/**
	 * For each of the five ReconType values, the method reads the LDAP sync job named in
	 * LDAPSYNC_Recon and takes its "Last Change Number". It stores that value as "Latest Token" in
	 * the SSO job for the same type, replacing any existing entry, then saves the job. Updates
	 * already saved stay in place if a later iteration fails; the exception is logged and
	 * rethrown.
	 */
	private void updateLastChangelogNumbers(String dirType) throws Exception {

		try {

			SchedulerService svc = Platform.getService(SchedulerService.class);
			JobDetails job;
			HashMap<String, JobParameter> jobParams;

			for (ReconType reconType : ReconType.values()) {
				String ldapSyncJobName = LDAPSYNC_Recon.get(reconType);
				job = svc.getJobDetail(ldapSyncJobName);
				jobParams = job.getAttributes();
				JobParameter ldapLastChangeNumberParam = jobParams
						.get(LAST_CHANGE_NUMBER);
				String lastChangeNumber = (String) ldapLastChangeNumberParam
						.getValue();
				String ssointgJobName = getSSOIncrementalJobName(dirType, reconType);

				job = svc.getJobDetail(ssointgJobName);
				jobParams = job.getAttributes();
				JobParameter ssoLastChangeNumberParam = new JobParameter();
				ssoLastChangeNumberParam.setName(LATEST_TOKEN);
				ssoLastChangeNumberParam.setValue(lastChangeNumber);
				jobParams.put(LATEST_TOKEN, ssoLastChangeNumberParam);
				job.setParams(jobParams);
				svc.updateJob(job);
			}
		} catch (Exception ex) {
			Utils.log("MigrateOIMOAMIntegrationTool: exception: type: "
					+ ex.getClass().getName() + " msg: " + ex.getMessage());
			Writer sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			ex.printStackTrace(pw);
			Utils.log(sw.toString());

			throw ex;
		}
	}

	/**
	 * The five reconciliation kinds; each is a key in every job-name map below.
	 */
	private static enum ReconType {
		USER, GROUP, GROUP_DELETE, GROUP_MEMBERSHIP, GROUP_HIERARCHY
	}

	/**
	 * The LDAP sync job names that change numbers are read from.
	 */
	private static HashMap<ReconType, String> LDAPSYNC_Recon = new HashMap<ReconType, String>();
	/**
	 * The AD, OUD and OID maps hold the same SSO job names; the directory type only selects which
	 * map is consulted.
	 */
	private static HashMap<ReconType, String> AD_Recon = new HashMap<ReconType, String>();
	private static HashMap<ReconType, String> OUD_Recon = new HashMap<ReconType, String>();
	private static HashMap<ReconType, String> OID_Recon = new HashMap<ReconType, String>();

	static {
		LDAPSYNC_Recon.put(ReconType.USER, "LDAP User Changes Detection");
		LDAPSYNC_Recon.put(ReconType.GROUP, "Role Changes Detection");
		LDAPSYNC_Recon.put(ReconType.GROUP_DELETE, "Role Delete Detection");
		LDAPSYNC_Recon.put(ReconType.GROUP_MEMBERSHIP,
				"LDAP Role Membership Detection");
		LDAPSYNC_Recon.put(ReconType.GROUP_HIERARCHY,
				"LDAP Group Hierarchy Detection");

		OID_Recon.put(ReconType.USER, "SSO User Incremental Reconciliation");
		OID_Recon
				.put(ReconType.GROUP,
						"SSO Group Create And Update Incremental Reconciliation");
		OID_Recon.put(ReconType.GROUP_DELETE,
				"SSO Group Delete Incremental Reconciliation");
		OID_Recon
				.put(ReconType.GROUP_MEMBERSHIP,
						"SSO Group Membership Incremental Reconciliation");
		OID_Recon
				.put(ReconType.GROUP_HIERARCHY,
						"SSO Group Hierarchy Sync Incremental Reconciliation");

		OUD_Recon.put(ReconType.USER, "SSO User Incremental Reconciliation");
		OUD_Recon
				.put(ReconType.GROUP,
						"SSO Group Create And Update Incremental Reconciliation");
		OUD_Recon.put(ReconType.GROUP_DELETE,
				"SSO Group Delete Incremental Reconciliation");
		OUD_Recon
				.put(ReconType.GROUP_MEMBERSHIP,
						"SSO Group Membership Incremental Reconciliation");
		OUD_Recon
				.put(ReconType.GROUP_HIERARCHY,
						"SSO Group Hierarchy Sync Incremental Reconciliation");

		AD_Recon.put(ReconType.USER, "SSO User Incremental Reconciliation");
		AD_Recon
				.put(ReconType.GROUP,
						"SSO Group Create And Update Incremental Reconciliation");
		AD_Recon.put(ReconType.GROUP_DELETE,
				"SSO Group Delete Incremental Reconciliation");
		AD_Recon
				.put(ReconType.GROUP_MEMBERSHIP,
						"SSO Group Membership Incremental Reconciliation");
		AD_Recon.put(ReconType.GROUP_HIERARCHY,
				"SSO Group Hierarchy Sync Incremental Reconciliation");
	}

	/**
	 * Matches the directory type without regard to case against AD, OID or OUD. Any other value is
	 * logged and the method returns null.
	 */
	private static String getSSOIncrementalJobName(String dirType, ReconType reconType) {
		String jobName = null;
		if (dirType.equalsIgnoreCase("AD")) {
			return AD_Recon.get(reconType);
		} else if (dirType.equalsIgnoreCase("OID")) {
			return OID_Recon.get(reconType);
		} else if (dirType.equalsIgnoreCase("OUD")) {
			return OUD_Recon.get(reconType);
		} else {
			Utils.log("Incorrect directory type found from context in migrateOIMOAMIntegrationTool : "+dirType);
			
		}
		return jobName;
	}

	/**
	 * Logs every operation and parameter type of the application's MDSAppRuntime MBean. It then
	 * exports /db/ldapMetadata/EventHandlers.xml to MDS_EXPORT_PATH and afterwards deletes that
	 * document. If the export fails the JVM exits, so the delete runs only after a successful
	 * export.
	 */
	private void removeLDAPSyncEventHandlersXML()
	    throws Exception {
	    
	    String beanName = "oracle.mds.lcm:Location=" + oimServerName +
		",name=MDSAppRuntime,type=MDSAppRuntime,Application=oim";
	    
	    Utils.log("MDSAppRuntime name: " + beanName);
	    ObjectName mdsAppRuntimeBeanName  = new ObjectName(beanName);

	    MBeanInfo beanInfo = connection.getMBeanInfo(mdsAppRuntimeBeanName);
	    for (MBeanOperationInfo operation : beanInfo.getOperations()) {
		Utils.log("operation: " + operation.getName() + " returnType: " +
			     operation.getReturnType());
		
		MBeanParameterInfo[] paramsInfo = operation.getSignature();
		
		for (MBeanParameterInfo info : paramsInfo) {
		    Utils.log("   name: " + info.getName() + " type: " + 
				 info.getType());
		}
		Utils.log("*---------------------------------------------------------------------*");
	    }

	    String toLocation =
		(String)params.get("MDS_EXPORT_PATH");
	    
	    // The runtime class name of the export path, java.lang.String, is reused in the signature
	    // for the path and both label arguments, which are passed as null.
	    String stringClassName = toLocation.getClass().getName();
            boolean createSubDir = false;
	    
	    String[] docs = new String[1];
	    docs[0] = "/db/ldapMetadata/EventHandlers.xml";
	    
	    // An empty customization filter, with all exclusion flags false, is used for both export
	    // and delete.
	    String[] restrictCustTo = new String[0];
	    boolean excludeAllCust = false;
	    boolean excludeBaseDocs = false;
	    boolean excludeExtendedMetadata = false;
	    String fromLabel = null;
	    String toLabel = null;
	    
	    Object[] expParams = { toLocation, createSubDir, docs, 
				   restrictCustTo, excludeAllCust, 
				   excludeBaseDocs, excludeExtendedMetadata,
				   fromLabel, toLabel };
	    // The signature types must line up one-to-one and in order with expParams for the MBean
	    // server to find the exportMetadata overload.
	    String[] expSig = { stringClassName, "boolean",
				docs.getClass().getName(), 
				restrictCustTo.getClass().getName(),
				"boolean", "boolean", "boolean", 
				stringClassName, stringClassName };
	    
	    
	    Utils.log("invoke exportMetadata...");
	    try {
		TabularData tData =
		    (TabularData)connection.invoke(mdsAppRuntimeBeanName,
                                                   "exportMetadata",
                                                     expParams, 
						   expSig);
		
		Utils.log("exportMetadata returned " + tData);
	    }
	    catch (Exception ex) {
		Utils.debug(ex);
		Utils.log("System.exit: " + Constants.ExitCode.EXPORTMETADATA_FAILED); 
		// Ends the process with the EXPORTMETADATA_FAILED code instead of returning an error to
		// the caller.
		System.exit(Constants.ExitCode.EXPORTMETADATA_FAILED.getValue());
	    }
	    
	    // False is passed as the last deleteMetadata argument, after the same document and filter
	    // values used for export.
	    boolean cancelOnException = false;
	    
	    Object[] delParams = { docs, restrictCustTo, excludeAllCust, 
				   excludeBaseDocs, excludeExtendedMetadata, 
				   cancelOnException };
	    
	    String[] delSig = { docs.getClass().getName(), 
				restrictCustTo.getClass().getName(),
				"boolean", "boolean", "boolean", "boolean" };
	    
	    
	    Utils.log("invoke deleteMetadata...");
	    try {
		String retCode = 
		    (String)connection.invoke(mdsAppRuntimeBeanName, "deleteMetadata",
						  delParams, 
						  delSig);
		
		Utils.log(" deleteMetadata returned " + retCode);
	    }
	    catch (Exception ex) {
		Utils.debug(ex);
		Utils.log("System.exit: " + Constants.ExitCode.DELETEMETADATA_FAILED); 
		// Ends the process with the DELETEMETADATA_FAILED code.
		System.exit(Constants.ExitCode.DELETEMETADATA_FAILED.getValue());
	    }
	}

    /**
     * Case-insensitive prefix test; for example "ldapSyncUser" becomes "LDAPSYNCUSER" and matches,
     * and "FusionJob" also matches.
     */
    private boolean shouldRemoveScheduledJob(String jobName)
    {
	boolean retCode = false;
	
	jobName = jobName.toUpperCase();
	
	if (jobName.startsWith("LDAPSYNC") || jobName.startsWith("FUSION"))
	    retCode = true;
	
	return retCode;
    }

    /**
     * Gets an OIM client from the inherited params. It lists every scheduled job, logs each name,
     * and deletes the jobs that shouldRemoveScheduledJob selects.
     */
    private void removeLDAPSyncScheduledJobs()
	throws Exception {
	
	String msgPrefix = "MigrateOIMOAMIntegrationTool.removeLDAPSyncScheduledJobs: ";
	Utils.log(msgPrefix + " begin...");
	
	oimClient = getOIMClient(params);
	SchedulerService svc = oimClient.getService(SchedulerService.class);
	String[] jobNames = svc.getAllJobs();
	for (String jobName : jobNames) {
	    Utils.log("   jobName: " + jobName);
	    if (shouldRemoveScheduledJob(jobName)) {
		Utils.log("     *** attempting to remove job " + jobName);
		JobDetails jd = svc.getJobDetail(jobName);
		svc.deleteJob(jd);
	    }
	}
	
	Utils.log(msgPrefix + " return");
    }

    /**
     * ORACLE_HOME must be set, or a ValidationFailedException with code IAM-0079006 is thrown.
     */
    private void processCommand(
				Command command) 
	throws Exception {
	System.out.println("migrateOIMOAMIntegrationTool.processCommand: " + command);
	String oracleHome = System.getenv("ORACLE_HOME");
	if (Utils.isEmpty(oracleHome))
	{
	    String message=null;
	    if (Utils.isEmpty(oracleHome))
		message = "ORACLE_HOME";
	    throw new ValidationFailedException(message,Utils.createException(null,
									      "IAM-0079006",
									      new String[]{message}));
	}
	
	// Only a default branch exists, so every parsed command runs the same migration.
	switch (command) {
	default:
	    // The config path is ORACLE_HOME followed by SSOINTG_CONFIG_PATH, a separator and
	    // "migrateOIMOAMIntegration.config".
	    automationPropertiesFile = 
		oracleHome +
		SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator +
		"migrateOIMOAMIntegration.config";
	    
	    try {	
		Map<String,String> installProps = Utils.readProperties(automationPropertiesFile);
		
		if(installProps != null) {
		    // File entries overwrite params with the same key. A read failure becomes a
		    // ValidationFailedException with code IAM-0079001.
		    for(Map.Entry<String,String> entry : installProps.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		    }
		}
		
	    }
	    catch(IOException e) {
		throw new ValidationFailedException(e.getMessage(),
						    Utils.createException(e,"IAM-0079001",
									  new String[]{e.getMessage()}));
	    }
	    
	    // These three values are set after the file is merged, so they override any file entries
	    // with the same keys.
	    params.put("ORACLE_HOME",oracleHome);
	    params.put("IS_COMMAND_EXECUTION","true");
	    params.put("IS_VERBOSE",isVerbose);
	    
	    migrateOIMOAMIntegration(params);
	    
	    break;
	}
    }
	
    /**
     * Exits with 0 on success. Any exception prints its message and exits with 1.
     */
    public static void main(String[] args)
    {
	try {
	    
	    Utils.log("MigrateOIMOAMIntegrationTool: begin...");
	    
	    MigrateOIMOAMIntegrationTool tool = new MigrateOIMOAMIntegrationTool();
	    Command cmd = tool.parseCmdLine(args);
	    tool.processCommand(cmd);
	    
	    System.out.println("MigrateOIMOAMIntegrationTool executed successfully");
		System.exit(0);	
	}
	catch (Exception e) {
		System.out.println(e.getMessage());
		System.exit(1);	
	}
	
    }
}
