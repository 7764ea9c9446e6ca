/*
 * Builds .conf files by copying templates from the directory under oracleHome named by
 * SSOINTG_TEMPLATE_PATH and replacing %NAME% placeholders with values from a properties file. main
 * parses the command line, processCommand loads the properties into the inherited params map, and
 * populateOHSRules then writes oim.conf plus up to five optional virtual-host files. Nothing is
 * written in verbose mode. Every template and output file sits in that one directory, with each
 * output next to its template.
 */
package oracle.iam.sso.oam.impl;

import java.io.File;
import java.util.Map;

import oracle.iam.platform.mbeans.impl.util.ldapsync.Utility;
import oracle.iam.platform.utils.ldapconfig.exception.ExecutionFailedException;
import oracle.iam.platform.utils.ldapconfig.util.SSOIntegrationConstants;
import oracle.iam.platform.utils.ldapconfig.util.Utils;

/**
 * Relies on inherited state: params, oracleHome, automationPropertiesFile, isVerbose and
 * parseCmdLine. params must be filled by getPropertiesForCommand before populateOHSRules reads it.
 */
public class OHSRedirectAutomationTool extends OIMIntegrationAutomationTool {

    public OHSRedirectAutomationTool() {
        super();
    }


    public void execute(Map<String, Object> params) throws ExecutionFailedException {

    }

    /**
     * Expects params to be loaded already; processCommand sets it just before the call. When
     * isVerbose() is true, the paths are still computed but no file is copied or edited. Any
     * exception from copying or replacing ends the method, so files handled earlier stay written
     * and later ones are not produced.
     */
    public void populateOHSRules() throws Exception {
        if (isVerbose()) {

        }
        // Each value is cast to String, so every key must map to a String or be missing. A missing
        // key gives null, which hasValue treats as unset.
        String OIM_HOST = (String)params.get("OIM_HOST");
        String OIM_PORT = (String)params.get("OIM_PORT");
        String OAM_HOST = (String)params.get("OAM_HOST");
        String OAM_PORT = (String)params.get("OAM_PORT");
        String IADINTERNAL_SERVERNAME = (String)params.get("IADINTERNAL_SERVERNAME");
        String IADINTERNAL_PORT = (String)params.get("IADINTERNAL_PORT");
        String IADINTERNAL_WEBLOGIC_CLUSTER = (String)params.get("IADINTERNAL_WEBLOGIC_CLUSTER");        
        // Each output path is the template path with "_template" removed, so an output overwrites
        // nothing but its own generated file in the template directory.
        final String IADINTERNAL_VH_CONF_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "iadinternal_vh_template.conf";
        final String IADINTERNAL_VH_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "iadinternal_vh.conf";
        
        String LOGIN_SERVERNAME = (String)params.get("LOGIN_SERVERNAME");
        String LOGIN_PORT = (String)params.get("LOGIN_PORT");
        String LOGIN_WEBLOGIC_CLUSTER = (String)params.get("LOGIN_WEBLOGIC_CLUSTER");
        final String LOGIN_VH_CONF_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "login_vh_template.conf";
        final String LOGIN_VH_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "login_vh.conf";
        
        String IADADMIN_HOST = (String)params.get("IADADMIN_HOST");
        String IADADMIN_PORT = (String)params.get("IADADMIN_PORT");
        String IADADMIN_WEBLOGIC_CLUSTER = (String)params.get("IADADMIN_WEBLOGIC_CLUSTER");
        String IADADMIN_VIRTUALHOST = (String)params.get("IADADMIN_VIRTUALHOST");
        String IADADMIN_SERVERNAME = (String)params.get("IADADMIN_SERVERNAME");
        final String IADADMIN_VH_CONF_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "iadadmin_vh_template.conf";
        final String IADADMIN_VH_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "iadadmin_vh.conf";
        
        String IGDADMIN_HOST = (String)params.get("IGDADMIN_HOST");
        String IGDADMIN_PORT = (String)params.get("IGDADMIN_PORT");
        String IGDADMIN_WEBLOGIC_CLUSTER = (String)params.get("IGDADMIN_WEBLOGIC_CLUSTER");
        String IGDADMIN_VIRTUALHOST = (String)params.get("IGDADMIN_VIRTUALHOST");
        String IGDADMIN_SERVERNAME = (String)params.get("IGDADMIN_SERVERNAME");
        final String IGDADMIN_VH_CONF_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "igdadmin_vh_template.conf";
        final String IGDADMIN_VH_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "igdadmin_vh.conf";
        
        String PROV_WEBLOGIC_CLUSTER = (String)params.get("PROV_WEBLOGIC_CLUSTER");
        String PROV_VIRTUALHOST = (String)params.get("PROV_VIRTUALHOST");
        String PROV_SERVERNAME = (String)params.get("PROV_SERVERNAME");
        String PROV_VH_CONF_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "prov_vh_template.conf";
        String PROV_VH_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "prov_vh.conf";
        
        String OIM_TEMPLATE = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "oim_template.conf";
        String OIM_CONF = oracleHome + SSOIntegrationConstants.SSOINTG_TEMPLATE_PATH + File.separator + "oim.conf";
        
        // Output is written only when not verbose. This matches main, which logs success only in
        // the same case.
        if (!isVerbose()) {
            Utils.log("populateOHSRules: copy: " + OIM_TEMPLATE + " to: " + OIM_CONF);
            // oim.conf is produced on every non-verbose run, even when all four OIM and OAM values
            // are missing. In that case the copy keeps every placeholder unchanged.
            Utility.copyFilesRecursively(new File(OIM_TEMPLATE), new File(OIM_CONF));
            // A single Utility instance does all the placeholder replacements below. Each
            // replaceEnry call is given the path of the file to edit, not its contents.
            Utility utility = new Utility();
            // A placeholder is replaced only when its value is non-empty. Unset placeholders
            // remain as literal %NAME% text in the output for later editing.
            if (hasValue(OIM_HOST)) {
                utility.replaceEnry(OIM_CONF, "%OIM_HOST%", OIM_HOST);
            }
            if (hasValue(OIM_PORT)) {
                utility.replaceEnry(OIM_CONF, "%OIM_PORT%", OIM_PORT);
            }
            if (hasValue(OAM_HOST)) {
                utility.replaceEnry(OIM_CONF, "%OAM_HOST%", OAM_HOST);
            }
            if (hasValue(OAM_PORT)) {
                utility.replaceEnry(OIM_CONF, "%OAM_PORT%", OAM_PORT);
            }
            // A virtual-host file is generated only if at least one of its group's values is set.
            // For example, with only IADINTERNAL_PORT=7777, iadinternal_vh.conf is created with
            // %IADINTERNAL_PORT% replaced, while %IADINTERNAL_SERVERNAME% and
            // %IADINTERNAL_WEBLOGIC_CLUSTER% stay literal.
            if (hasValue(IADINTERNAL_SERVERNAME) || hasValue(IADINTERNAL_PORT) || 
                hasValue(IADINTERNAL_WEBLOGIC_CLUSTER)) {
                Utils.log("populateOHSRules: copy: " + IADINTERNAL_VH_CONF_TEMPLATE + 
                    " to: " + IADINTERNAL_VH_CONF);
                // The copy has to come before the replacements. replaceEnry edits the output path,
                // so without a fresh copy it would act on a missing file or on one left by an
                // earlier run whose placeholders are already filled.
                Utility.copyFilesRecursively(new File(IADINTERNAL_VH_CONF_TEMPLATE), 
                    new File(IADINTERNAL_VH_CONF));
                if (hasValue(IADINTERNAL_SERVERNAME)) { 
                    utility.replaceEnry(IADINTERNAL_VH_CONF, "%IADINTERNAL_SERVERNAME%", IADINTERNAL_SERVERNAME);
                }
                if (hasValue(IADINTERNAL_PORT)) {
                    utility.replaceEnry(IADINTERNAL_VH_CONF, "%IADINTERNAL_PORT%", IADINTERNAL_PORT);
                }
                if (hasValue(IADINTERNAL_WEBLOGIC_CLUSTER)) {
                    utility.replaceEnry(IADINTERNAL_VH_CONF, "%IADINTERNAL_WEBLOGIC_CLUSTER%", 
                                        IADINTERNAL_WEBLOGIC_CLUSTER);
                }
            }
            
            // The login group follows the same rule, keyed on server name, port and cluster.
            if (hasValue(LOGIN_SERVERNAME) || hasValue(LOGIN_PORT) || hasValue(LOGIN_WEBLOGIC_CLUSTER)) {
                Utils.log("populateOHSRules: copy: " + LOGIN_VH_CONF_TEMPLATE + " to: " + LOGIN_VH_CONF);
                Utility.copyFilesRecursively(new File(LOGIN_VH_CONF_TEMPLATE), new File(LOGIN_VH_CONF));
                if (hasValue(LOGIN_SERVERNAME)) {
                    utility.replaceEnry(LOGIN_VH_CONF, "%LOGIN_SERVERNAME%", LOGIN_SERVERNAME);
                }
                if (hasValue(LOGIN_PORT)) {
                    utility.replaceEnry(LOGIN_VH_CONF, "%LOGIN_PORT%", LOGIN_PORT);
                }
                if (hasValue(LOGIN_WEBLOGIC_CLUSTER)) {
                    utility.replaceEnry(LOGIN_VH_CONF, "%LOGIN_WEBLOGIC_CLUSTER%", LOGIN_WEBLOGIC_CLUSTER);
                }
            }
            
            // The IADADMIN group takes five values, host, port, cluster, virtual host and server
            // name. Any single one of them is enough to produce iadadmin_vh.conf.
            if (hasValue(IADADMIN_HOST) || hasValue(IADADMIN_PORT) || hasValue(IADADMIN_WEBLOGIC_CLUSTER) ||
                hasValue(IADADMIN_VIRTUALHOST) || hasValue(IADADMIN_SERVERNAME)) {
                Utils.log("populateOHSRules: copy: " + IADADMIN_VH_CONF_TEMPLATE + " to: " + IADADMIN_VH_CONF);
                Utility.copyFilesRecursively(new File(IADADMIN_VH_CONF_TEMPLATE), new File(IADADMIN_VH_CONF));
                if (hasValue(IADADMIN_HOST)) {
                    utility.replaceEnry(IADADMIN_VH_CONF, "%IADADMIN_HOST%", IADADMIN_HOST);
                }
                if (hasValue(IADADMIN_PORT)) {
                    utility.replaceEnry(IADADMIN_VH_CONF, "%IADADMIN_PORT%", IADADMIN_PORT);
                }
                if (hasValue(IADADMIN_WEBLOGIC_CLUSTER)) {
                    utility.replaceEnry(IADADMIN_VH_CONF, "%IADADMIN_WEBLOGIC_CLUSTER%", IADADMIN_WEBLOGIC_CLUSTER);
                }
                if (hasValue(IADADMIN_VIRTUALHOST)) {
                    utility.replaceEnry(IADADMIN_VH_CONF, "%IADADMIN_VIRTUALHOST%", IADADMIN_VIRTUALHOST);
                }
                if (hasValue(IADADMIN_SERVERNAME)) {
                    utility.replaceEnry(IADADMIN_VH_CONF, "%IADADMIN_SERVERNAME%", IADADMIN_SERVERNAME);
                }
            }
          
            // The IGDADMIN group mirrors IADADMIN, but it replaces server name before virtual
            // host.
            if (hasValue(IGDADMIN_HOST) || hasValue(IGDADMIN_PORT) || 
                hasValue(IGDADMIN_WEBLOGIC_CLUSTER) || hasValue(IGDADMIN_VIRTUALHOST) || hasValue(IGDADMIN_SERVERNAME)) {
                Utils.log("populateOHSRules: copy: " + IGDADMIN_VH_CONF_TEMPLATE + " to: " + IGDADMIN_VH_CONF);
                Utility.copyFilesRecursively(new File(IGDADMIN_VH_CONF_TEMPLATE), new File(IGDADMIN_VH_CONF));
                if (hasValue(IGDADMIN_HOST)) {
                    utility.replaceEnry(IGDADMIN_VH_CONF, "%IGDADMIN_HOST%", IGDADMIN_HOST);
                }
                if (hasValue(IGDADMIN_PORT)) {
                    utility.replaceEnry(IGDADMIN_VH_CONF, "%IGDADMIN_PORT%", IGDADMIN_PORT);
                }
                if (hasValue(IGDADMIN_WEBLOGIC_CLUSTER)) {
                    utility.replaceEnry(IGDADMIN_VH_CONF, "%IGDADMIN_WEBLOGIC_CLUSTER%", 
                                        IGDADMIN_WEBLOGIC_CLUSTER);
                }
                if (hasValue(IGDADMIN_SERVERNAME)) {
                    utility.replaceEnry(IGDADMIN_VH_CONF, "%IGDADMIN_SERVERNAME%", IGDADMIN_SERVERNAME);
                }
                if (hasValue(IGDADMIN_VIRTUALHOST)) {
                    utility.replaceEnry(IGDADMIN_VH_CONF, "%IGDADMIN_VIRTUALHOST%", IGDADMIN_VIRTUALHOST);
                }
            }
          
            // The PROV group has no host or port value. Its file is generated from cluster,
            // virtual host or server name only.
            if (hasValue(PROV_WEBLOGIC_CLUSTER) || hasValue(PROV_VIRTUALHOST) || hasValue(PROV_SERVERNAME)) {
                Utils.log("populateOHSRules: copy: " + PROV_VH_CONF_TEMPLATE + " to: " + PROV_VH_CONF);
                Utility.copyFilesRecursively(new File(PROV_VH_CONF_TEMPLATE), new File(PROV_VH_CONF));
                if (hasValue(PROV_WEBLOGIC_CLUSTER)) {
                    utility.replaceEnry(PROV_VH_CONF, "%PROV_WEBLOGIC_CLUSTER%", PROV_WEBLOGIC_CLUSTER);
                }
                if (hasValue(PROV_SERVERNAME)) {
                    utility.replaceEnry(PROV_VH_CONF, "%PROV_SERVERNAME%", PROV_SERVERNAME);
                }
                if (hasValue(PROV_VIRTUALHOST)) {
                    utility.replaceEnry(PROV_VH_CONF, "%PROV_VIRTUALHOST%", PROV_VIRTUALHOST);
                }
            }
        }
    }
    
    /**
     * Only null and the zero-length string count as unset. A value of spaces, such as " ", is not
     * trimmed, so it passes and is written into the file.
     */
    private boolean hasValue(String str) {
        if (str == null || str.isEmpty()) {
            return false;
        }
        return true;
    }
    
    /**
     * Every command reaches the default branch, so the command value only affects the log line.
     * Each run reads the same config file.
     */
    private void processCommand(Command command) throws Exception {
        Utils.log("OHSRedirectAutomationTool.processCommand: " + command);
        switch (command) {
            default:
                // The properties file is found in the config directory under oracleHome named by
                // SSOINTG_CONFIG_PATH. The path is stored in the inherited
                // automationPropertiesFile field.
                automationPropertiesFile = oracleHome + SSOIntegrationConstants.SSOINTG_CONFIG_PATH + File.separator + "populateOHSRedirectIdmConf.config";
                Utils.log("OHSRedirectAutomationTool::installPropertyFile: " + automationPropertiesFile);
                // This replaces params with the properties read for the ConfigureOHSConf keys. It
                // must run before populateOHSRules, which reads only from params.
                params = getPropertiesForCommand(SSOIntegrationConstants.ConfigureOHSConf.class, automationPropertiesFile);
                    populateOHSRules();
        }
    }
    /**
     * Entry point. Any exception is passed to Utils.debug and the process then exits with a
     * non-zero status.
     */
    public static void main(String[] args) {
        try {
            // parseCmdLine has to run before processCommand, because it produces the Command that
            // processCommand logs and switches on.
            final OHSRedirectAutomationTool oim = new OHSRedirectAutomationTool();
            final Command cmd = oim.parseCmdLine(args);
            oim.processCommand(cmd);
            // In verbose mode no file was written, so the message is left out.
            if (!oim.isVerbose()) {
                Utils.log("oim.conf updated successfully.");
            }
        } catch (Exception e) {
            Utils.debug(e);
            // Exit status 1 tells a calling script that the command-line parsing, the properties
            // loading or the file generation failed.
            System.exit(1);
        } // end try-catch
    } // end main
}
