/*
 * Finds connector packages deployed on disk, describes each one as a CIBean, and builds the bundle
 * jar to upload. Scanning reads every XML descriptor in a package's configuration folder through
 * ConnectorPackageInfo and records the connector name, version, package path, descriptor path and
 * bundle jar path. The filtered variant keeps only descriptors whose connector and version match a
 * parsed template. The lookup methods match name and version over that list. getJarToBeUploaded
 * copies the bundle jar into a fresh temporary folder and appends third-party jars under lib/.
 */
package oracle.iam.application.impl.util;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;
import java.util.logging.Logger;

import oracle.iam.application.impl.ApplicationLogger;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.CIBean;
import oracle.iam.connectormgmt.install.ConnectorArtifact;
import oracle.iam.connectormgmt.install.ConnectorPackageInfo;

/**
 * Contains methods to scan deployed connector packages and prepare connector
 * bundles for upload.
 * 
 */
public class BundleUploadUtil {
    private static Logger logger = ApplicationLogger.LOGGER;

    public static final String CONFIG_FOLDER_NAME = "configuration";
    /**
     * Used both as a name suffix and as the name of the template folder; the suffix check has no
     * dot, so any name ending in "xml" is accepted.
     */
    public static final String XMLEXTENSIONFILE = "xml";
    public static String fileSeparator = System.getProperty("file.separator");
    /**
     * Sibling of the connector directory; it holds one third-party jar folder per connector.
     */
    public static String TARGETSYSTEMS_LIB = "targetsystems-lib";
    /**
     * Created inside the connector directory; it is wiped and recreated each time a patched bundle
     * is built.
     */
    public static String TEMP_DIR = "tmp_dir";
    public static String LIB_DIR = "lib";
    /**
     * Marks the connector bundle jar among a package's jar artifacts.
     */
    private static final String CONNECTOR_BUNDLE_ARTIFACT_TYPE = "ICFBundle";

    /**
     * This methods check whether the path is a directory. True if it is
     * otherwise false
     * 
     * @param filePath
     * @return
     */

    public static boolean checkPath(String filePath) {

	logger.entering(BundleUploadUtil.class.getName(), "checkPath", new Object[] { filePath });

	boolean pathCheckResult = false;
	File f = new File(filePath);
	// False both for a missing path and for a regular file.
	pathCheckResult = f.isDirectory();

	logger.exiting(BundleUploadUtil.class.getName(), "checkPath");
	return pathCheckResult;

    }

    /**
     * Get all XML file from connector package and put in List
     * 
     * @param connectorPkgPath
     * @return
     */
    public static List<File> getAllCIXmlFile(String connectorPkgPath) throws Exception {

	// Returns an empty list when the package has no configuration directory; the suffix match is
	// case-sensitive, so "a.XML" is skipped.
	List lstCIXmlFiles = new ArrayList();
	String configFolderPath = connectorPkgPath + File.separator + CONFIG_FOLDER_NAME;
	File connectorConfigFolder = new File(configFolderPath);
	if (checkPath(configFolderPath)) {

	    File[] configFiles = connectorConfigFolder.listFiles();
	    for (File configFile : configFiles) {
		if (configFile.getName().endsWith(XMLEXTENSIONFILE)) {
		    lstCIXmlFiles.add(configFile);
		}
	    }
	}
	return lstCIXmlFiles;
    }

    public static String getConnectorPkgDeploymentPath(String connectorName, String connectorVersion,
	    String connectorDeploymentDir) throws Exception {

	logger.entering(BundleUploadUtil.class.getName(), "getConnectorPkgDeploymentPath");

	// Each child of the deployment directory is scanned as a package. The first bean with an
	// exact, case-sensitive name and version match wins.
	List<CIBean> lstBeans = getAllDeployedConnectorPkgInfo(connectorDeploymentDir);

	for (CIBean ciBean : lstBeans) {

	    if (ciBean.getConnectorName().equals(connectorName)
		    && ciBean.getConnectorVersion().equals(connectorVersion)) {
		return ciBean.getBundlePkgPath();

	    }
	}

	logger.exiting(BundleUploadUtil.class.getName(), "getConnectorPkgDeploymentPath");
	// Returns an empty string, not null, when no package matches.
	return "";
    }

    private static List<CIBean> getDeployedConnectorPkgInfo(String connectorDeploymentPath) throws Exception {
	logger.entering(BundleUploadUtil.class.getName(), "getDeployedConnectorPkgInfo");
	logger.info("Connector bundle package deployment directory path ::" + connectorDeploymentPath);
	List<File> lstCIXmlFiles = new ArrayList();
	File connectorPkgDirectory = new File(connectorDeploymentPath);
	// Wraps the directory itself so the scan treats it as a single package rather than as a parent
	// of packages.
	File[] f = new File[] { connectorPkgDirectory };

	return scanDeployedConnectorPkges(f);

    }

    public static List<CIBean> getAllDeployedConnectorPkgInfo(String deploymentPath) throws Exception {
	logger.entering(BundleUploadUtil.class.getName(), "getAllDeployedConnectorPkgInfo");
	logger.info("Connector bundle deployment directory path ::" + deploymentPath);

	File connectorDeploymentDir = new File(deploymentPath);
	// Each child directory is one package; plain files are skipped by the scan.
	return scanDeployedConnectorPkges(connectorDeploymentDir.listFiles());
    }

    public static List<CIBean> getAllDeployedConnectorPkgInfoByType(String deploymentPath, boolean isAuthoritative)
	    throws Exception {

	logger.entering(BundleUploadUtil.class.getName(), "getAllDeployedConnectorPkgInfoByType");
	logger.info("Connector bundle deployment directory path ::" + deploymentPath);

	File connectorDeploymentDir = new File(deploymentPath);
	// Filtering is on, and the flag picks auth templates or target templates.
	return scanDeployedConnectorPkges(connectorDeploymentDir.listFiles(), true, isAuthoritative);

    }

    public static List<CIBean> scanDeployedConnectorPkges(File[] fList) throws Exception {

	return scanDeployedConnectorPkges(fList, false, false);

    }

    public static List<CIBean> scanDeployedConnectorPkges(File[] fList, boolean filterRequired, boolean isAuthoratative)
	    throws Exception {

	List<CIBean> lstCIBean = new ArrayList<CIBean>();

	String bundlePkgPath = null;
	ConnectorPackageInfo connectorPackageInfo = null;
	CIBean ciBean = null;
	// Filled across all packages in the list and never cleared, so a package's descriptors are
	// checked against templates parsed from any package scanned so far.
	List<Application> applicationsList = new ArrayList<Application>();

	for (File file : fList) {
	    bundlePkgPath = file.getAbsolutePath();
	    File[] lstTemplates = null;
	    if (file.isDirectory()) {
		if (filterRequired) {

		    // Templates live in a folder named "xml" directly under the package.
		    String xmlFolderPath = bundlePkgPath + File.separator + XMLEXTENSIONFILE;
		    File xmlFolder = new File(xmlFolderPath);

		    if (!xmlFolder.exists()) {

			logger.info("xml folder does not exist at location :" + xmlFolderPath);
			continue;
		    }

		    lstTemplates = getTemplateFileFromDirectory(xmlFolder, isAuthoratative);
		    // A package with no template of the wanted kind is skipped entirely, including its
		    // descriptors.
		    if (lstTemplates == null || lstTemplates.length <= 0) {

			if (isAuthoratative) {
			    logger.info("No xml file with name endsWith auth-template.xml at  :" + xmlFolderPath);
			} else {
			    logger.info("No xml file with name endsWith  target-template.xml at  :" + xmlFolderPath);
			}
			continue;
		    }

		    if (null != lstTemplates) {
			for (File xmlFile : lstTemplates) {
			    try {
				Application application = (Application) Utility
					.unmarshallXML(Application.class, xmlFile.getAbsolutePath());
				if (null != application)
				    applicationsList.add(application);
			    } catch (Exception e) {
				// A template that fails to parse is logged and skipped; the rest of the templates
				// are still read.
				logger.info("Error in parsing xml " + xmlFile.getAbsolutePath());
			    }
			}
		    }
		}

		List<File> ciXmlFiles = getAllCIXmlFile(bundlePkgPath);
		if (ciXmlFiles != null && ciXmlFiles.size() > 0) {
		    for (File ciXmlFile : ciXmlFiles) {
			ciBean = new CIBean();
			connectorPackageInfo = new ConnectorPackageInfo(ciXmlFile, bundlePkgPath);
			if (filterRequired) {

			    for (Application application : applicationsList) {
				// A bean is added only when a parsed template has the same connector display name
				// and version as the descriptor.
				if (application.getConnectorDisplayName().equals(connectorPackageInfo.getConnectorName()) && application.getConnectorVersion().equals(connectorPackageInfo.getConnectorVersion())) {
					ciBean.setConnectorName(connectorPackageInfo.getConnectorName());
			   	ciBean.setConnectorVersion(connectorPackageInfo.getConnectorVersion());
			    	ciBean.setBundlePkgPath(bundlePkgPath);
				ciBean.setCiXMLPath(ciXmlFile.getAbsolutePath());

			    	Set<ConnectorArtifact> jarArtifacts = connectorPackageInfo.getJarArtifacts();
			    	for (ConnectorArtifact connectorArtifact : jarArtifacts) {
					// The jar path is the artifact's source folder plus its first element; for
					// example "/p/lib" and ["b.jar"] give "/p/lib/b.jar". If several bundle
					// artifacts have elements, the last one visited sets the path.
					if (connectorArtifact.getArtifactType().equals(CONNECTOR_BUNDLE_ARTIFACT_TYPE)) {
					    	List<String> artifactElements = connectorArtifact.getArtifactElements();
					    	String bundleJarPath = "";
					    	if (artifactElements != null && artifactElements.size() > 0) {
							bundleJarPath = connectorArtifact.getSourceFolder() + fileSeparator
						 		   + artifactElements.get(0);
				  			ciBean.setBundleJarPath(bundleJarPath);
				    		}
			 		}
			   	}

				    lstCIBean.add(ciBean);

			
				}
				
			    }
			} else {
			    // Without filtering, every descriptor in the package becomes a bean.
			    ciBean.setConnectorName(connectorPackageInfo.getConnectorName());
			    ciBean.setConnectorVersion(connectorPackageInfo.getConnectorVersion());
			    ciBean.setBundlePkgPath(bundlePkgPath);
			    ciBean.setCiXMLPath(ciXmlFile.getAbsolutePath());

			    Set<ConnectorArtifact> jarArtifacts = connectorPackageInfo.getJarArtifacts();
			    for (ConnectorArtifact connectorArtifact : jarArtifacts) {
				if (connectorArtifact.getArtifactType().equals(CONNECTOR_BUNDLE_ARTIFACT_TYPE)) {
				    List<String> artifactElements = connectorArtifact.getArtifactElements();
				    String bundleJarPath = "";
				    if (artifactElements != null && artifactElements.size() > 0) {
					bundleJarPath = connectorArtifact.getSourceFolder() + fileSeparator
						+ artifactElements.get(0);
					ciBean.setBundleJarPath(bundleJarPath);
				    }
				}
			    }
			    lstCIBean.add(ciBean);
			}
		    }
		}
	    }

	}

	return lstCIBean;
    }

    public static File[] getTemplateFileFromDirectory(File xmlDir, boolean isAuthoratative) throws IOException {

	// Names are lowercased before the suffix check, so "App-Auth-Template.XML" matches.
	final String fileSuffix = isAuthoratative ? "auth-template.xml"
		: "target-template.xml";
	FileFilter templateFilter = new FileFilter() {

	    @Override
	    public boolean accept(File file) {
		String fileName = file != null ? file.getName().toLowerCase() : "";

		if (fileName.endsWith(fileSuffix)) {
		    return true;
		}
		return false;
	    }
	};
	// The result is null when xmlDir is not a readable directory; the scan treats null like an
	// empty result.
	return xmlDir.listFiles(templateFilter);

    }

    public static CIBean getConnectorPkgInfo(String connectorDisplayName, String connectorVersion,
	    String connectorDeploymentPath) throws Exception {

	List<CIBean> lstBeans = null;
	// When a path is given, it is treated as one package itself. Otherwise the children of the
	// default media directory are scanned.
	if (connectorDeploymentPath != null && !connectorDeploymentPath.isEmpty()) {
	    lstBeans = getDeployedConnectorPkgInfo(connectorDeploymentPath);
	} else {

	    lstBeans = getAllDeployedConnectorPkgInfo(getConnMediaInstallationDir());

	}

	for (CIBean ciBean : lstBeans) {
	    if (ciBean.getConnectorName().equals(connectorDisplayName)
		    && ciBean.getConnectorVersion().equals(connectorVersion)) {
		return ciBean;
	    }
	}

	// Null signals that no package has that display name and version.
	return null;
    }

    /**
     * Changes the given artifacts themselves: for each bundle artifact with elements, it puts the
     * new jar name first and sets the source folder to the jar's parent, so the source folder plus
     * the first element now names the new jar. The returned set holds the same objects.
     */
    public static Set<ConnectorArtifact> updateJarArtifactToUpload(Set<ConnectorArtifact> jarArtifacts,
	    File bundleJar) {
	Set<ConnectorArtifact> updatesJarArtifacts = new HashSet<ConnectorArtifact>();
	for (ConnectorArtifact jarArtifact : jarArtifacts) {

	    if (jarArtifact.getArtifactType().equals(CONNECTOR_BUNDLE_ARTIFACT_TYPE)) {

		List<String> artifactElements = jarArtifact.getArtifactElements();
		String bundleJarPath = "";
		if (artifactElements != null && artifactElements.size() > 0) {

		    artifactElements.add(0, bundleJar.getName());

		    jarArtifact.setSourceFolder(bundleJar.getParentFile().getAbsolutePath());
		}
	    }
	    updatesJarArtifacts.add(jarArtifact);
	}
	jarArtifacts = null;
	return updatesJarArtifacts;
    }

    private static File patchThirdPartyLibs(String updateBundleName, String parentJar, File[] filesToAdd)
	    throws IOException {

	File updatedBundle = new File(updateBundleName);
	JarInputStream inputStream = null;
	FileInputStream tempFileInputStream = null;
	FileOutputStream updatedJarOutputStream = null;
	JarOutputStream outputStream = null;
	try {

	    final String fileSeparator = "/";
	    JarEntry entry;

	    File jarFile = new File(parentJar);
	    tempFileInputStream = new FileInputStream(jarFile);
	    inputStream = new JarInputStream(tempFileInputStream);
	    // JarInputStream reads the manifest separately and does not return it as an entry, so it
	    // is passed to the output here to keep it.
	    Manifest manifest = inputStream.getManifest();

	    updatedJarOutputStream = new FileOutputStream(updatedBundle);
	    outputStream = new JarOutputStream(updatedJarOutputStream, manifest);

	    // Copy all from the original JAR file...
	    entry = inputStream.getNextJarEntry();
	    byte buf[] = new byte[1024];

	    while (entry != null) {
		String name = entry.getName();
		// Only the entry name is carried over, not the original entry's other metadata.
		outputStream.putNextEntry(new JarEntry(name));
		int len;
		while ((len = inputStream.read(buf)) > 0) {
		    outputStream.write(buf, 0, len);
		}
		entry = inputStream.getNextJarEntry();
	    }

	    // Now add all the new files to the JAR
	    for (File fileToAdd : filesToAdd) {

		FileInputStream fileInputStream = null;
		// Jar entry names always use "/", whatever the platform separator is.
		outputStream.putNextEntry(new JarEntry(LIB_DIR + fileSeparator + fileToAdd.getName()));
		fileInputStream = new FileInputStream(fileToAdd.getAbsolutePath());
		int len;
		while ((len = fileInputStream.read(buf)) > 0) {
		    outputStream.write(buf, 0, len);

		}
		fileInputStream.close();
	    }
	} catch (Exception ex) {
	    ex.printStackTrace();
	    // Any failure is rethrown as an IOException that carries only the original message.
	    throw new IOException(ex.getMessage());

	} finally {

	    outputStream.close();
	    inputStream.close();
	    tempFileInputStream.close();
	    updatedJarOutputStream.close();
	}
	return updatedBundle;
    }

    public static File getJarToBeUploaded(File fFromFile, String connectorDir) throws IOException {
	// The connector name is the grandparent directory of the jar; for example "/c/pkg/lib/b.jar"
	// gives "pkg".
	String connectorName = fFromFile.getParentFile().getParentFile().getName();
	String bundleJarName = fFromFile.getName();
	// The folder sits beside the connector directory; for example connectorDir "/h/conn" gives
	// "/h/targetsystems-lib".
	String thirdPartyDir = new File(connectorDir).getParent() + fileSeparator + TARGETSYSTEMS_LIB;

	if (!new File(thirdPartyDir).exists()) {
	    System.out.println(TARGETSYSTEMS_LIB + " directory not present at " + thirdPartyDir);
	    return fFromFile;
	}

	String connectorThirdPartyDir = thirdPartyDir + fileSeparator + connectorName;

	// Every entry in the connector's folder is added, not only files ending in .jar.
	File[] thirdPartyJars = getAllJars(connectorThirdPartyDir);
	if (thirdPartyJars == null || thirdPartyJars.length == 0) {
	    // The original jar is returned unchanged when the connector has no third-party folder or
	    // the folder is empty.
	    return fFromFile;
	}

	String tmpDirName = connectorDir + fileSeparator + TEMP_DIR;
	String tmpBundleName = tmpDirName + fileSeparator + bundleJarName;

	if (createTmpDir(tmpDirName)) {
	    // The patched jar is written to <connectorDir>/tmp_dir/<bundle name>, replacing any
	    // earlier one.
	    return patchThirdPartyLibs(tmpBundleName, fFromFile.getAbsolutePath(), thirdPartyJars);
	} else {
	    throw new IOException("Could not create the tmp directory to update the bundle");
	}
    }

    private static File[] getAllJars(String thirdPartyLocation) {
	File directory = new File(thirdPartyLocation);
	if (!directory.exists()) {
	    return null;
	}
	File[] files = directory.listFiles();
	return files;
    }

    public static boolean createTmpDir(String tmpDirName) {
	File tempDir = new File(tmpDirName);
	boolean dirExist = false;
	if (tempDir.exists()) {
	    logger.info("Deleting old tmp directory.");
	    deleteDirectory(tempDir);
	}

	// Any old directory is removed recursively first. The result is mkdirs', so false means the
	// directory could not be created.
	return tempDir.mkdirs();

    }

    /**
     * Deletes depth-first, files before their directory. The result reflects only the deletion of
     * the given path, so it is false when the path did not exist.
     */
    public static boolean deleteDirectory(File path) {
	if (path.exists()) {
	    File[] files = path.listFiles();
	    for (int i = 0; i < files.length; i++) {
		if (files[i].isDirectory()) {
		    deleteDirectory(files[i]);
		} else {
		    files[i].delete();
		}
	    }
	}
	return (path.delete());
    }

    public static String getConnMediaInstallationDir() {
	// Gives <XL.HomeDir>/ConnectorDefaultDirectory, which is where packages are scanned when no
	// deployment path is given.
	return System.getProperty("XL.HomeDir") + System.getProperty("file.separator") + "ConnectorDefaultDirectory";
    }

    /**
     * Uses the same case-insensitive suffix match as the template lookup, with "pre-config.xml" as
     * the suffix.
     */
    public static File[] getPreConfigFileFromDirectory(File xmlDir) throws IOException {
	final String fileSuffix = "pre-config.xml";
	FileFilter preConfigFilter = new FileFilter() {

	    @Override
	    public boolean accept(File file) {
		String fileName = file != null ? file.getName().toLowerCase() : "";

		if (fileName.endsWith(fileSuffix)) {
		    return true;
		}
		return false;
	    }
	};
	return xmlDir.listFiles(preConfigFilter);

    }

}
