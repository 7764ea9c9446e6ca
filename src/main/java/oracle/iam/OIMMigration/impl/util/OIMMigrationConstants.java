/*
 * Names shared by the migration utilities: folder and entry names for plugins, jars and resource
 * bundles inside an import or export package, the export archive name, and label keys paired with
 * the column names of the RESOURCES and OIMHOME_JARS tables that OIMMigrationUtil writes to.
 */
package oracle.iam.OIMMigration.impl.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class  OIMMigrationConstants {
	
	
    public static String Plugins="Plugins";
	public static String PluginExtension=".zip";
	public static String ScheduleTasks="ScheduleTask";
	public static String ThirdParty="ThirdParty";
	public static String JavaTasks="JavaTask";
	
	public static String Jars="/Jars";
	public static String CRBs="/ResourceBundles";
	public static String CustomResources="customResources";
	public static String ConnectorResources="connectorResources";
	public static String importPackage="/exportPackage";
	/**
	 * The timestamp is taken once, when the class is initialised, so every read in the same JVM
	 * sees the same archive name; hh is the 12-hour clock.
	 */
	public static  String exportPackage ="/exportPackage_"+new SimpleDateFormat("yyyy:MM:dd::hh:mm:ss").format(new Date())+".zip";
	public static String JarsType="Jars";
	public static String CRBType="ResourceBundles";

	
	
	public static String resource_bundle_type_key="Resource_Type";
	public static  String resource_bundle_type_value="RES_TYPE";
	public static String resource_bundle_name_key="Resource_Name";
	public static String resource_bundle_name_value="RES_NAME";
	
	public static String plugin_id_key="Plugin_Name";
	public static String plugin_id_value="plugins.ID";
	
	public static String jar_type_key="Jar_Type";
	public static String jar_type_value="OJ_TYPE";
	public static String jar_name_key="Jar_Name";
	public static String jar_name_value="OJ_NAME";
	
}
