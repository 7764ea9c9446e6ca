/*
 * Manages connector bundles for applications. It tests a live connector and reads its schema
 * through the identity connector framework, lists deployed connector packages, and uploads a
 * package's bundle jar, other jars and resource bundles. It also loads an application template XML
 * from a package, imports pre-config XML through the import service, and stores a master template
 * row in the database. Several methods share one path rule: a missing package path is resolved
 * from display name and version under the connector media installation directory, and template and
 * pre-config files are looked up in its "xml" subfolder. Each public method logs its entry, and
 * most also log elapsed milliseconds and exit.
 */
package oracle.iam.application.impl;

import Thor.API.Operations.tcImportOperationsIntf;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import javax.xml.bind.JAXBException;

import oracle.iam.application.impl.util.BundleUploadUtil;
import oracle.iam.application.impl.util.ICFIntegrationUtil;
import oracle.iam.application.resources.LRB;
import oracle.iam.application.util.DBAccessTemplate;
import oracle.iam.application.util.QueryProcessor;
import oracle.iam.application.util.Utility;
import oracle.iam.application.vo.Application;
import oracle.iam.application.vo.CIBean;
import oracle.iam.application.vo.SchemaAttribute;
import oracle.iam.connectormgmt.exception.ConnectorInstallException;
import oracle.iam.connectormgmt.install.ConnectorArtifact;
import oracle.iam.connectormgmt.install.ConnectorPackageInfo;
import oracle.iam.connectormgmt.install.JarUploader;
import oracle.iam.connectormgmt.install.ResourceBundleUploader;
import oracle.iam.platform.OIMInternalClient;
import oracle.iam.platform.Platform;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;

import org.apache.commons.io.FileUtils;
import org.identityconnectors.framework.api.ConnectorFacade;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class ICFBundleManagerImpl {
	// Created once per instance and reused by every upload call; it receives the package's jar
	// artifact set, possibly with the bundle jar replaced by the file chosen for upload.
	private JarUploader jarUploader = new JarUploader();
	// Receives the package's resource bundle artifacts, always after the jars have been uploaded.
	private ResourceBundleUploader resourceBundleUploader = new ResourceBundleUploader();
	
    // Builds a connector facade from the application's configuration and runs the framework's test
    // operation; any exception from the test reaches the caller unchanged, and elapsed time is
    // logged only when the test succeeds.
    public void testApplicationConnection(Application application) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "testApplicationConnection");
        long startTime = System.currentTimeMillis();
        
        ConnectorFacade connector = ICFIntegrationUtil.getConnectorFacade(application);
        connector.test();
        
        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time in Application Connection Test :: "+(endTime - startTime));
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "testApplicationConnection");
    }
    
    @SuppressWarnings({ "static-access", "unchecked" })
	public List<CIBean> getAllCIConnecorBundles(String deploymentPath,
			boolean  isAuthoritative) throws  Exception {
    	ApplicationLogger.LOGGER.entering(getClass().getName(), "getAllCIConnecorBundles");
		List<CIBean> lstBeans = null;
		
        // A null path, an empty path or the literal text "null" in any letter case all fall back
        // to the connector media installation directory.
        if (deploymentPath == null|| "null".equalsIgnoreCase(deploymentPath) || deploymentPath.isEmpty()) {
        	deploymentPath = BundleUploadUtil.getConnMediaInstallationDir();
        }
		lstBeans = BundleUploadUtil.getAllDeployedConnectorPkgInfoByType(deploymentPath, isAuthoritative); 
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "getAllCIConnecorBundles");
		return lstBeans;
	}
    
    
    @SuppressWarnings("unused")
	public void uploadConnectorBundle(String connectorDispName, String connectorVersion, String connectorDeploymentPath) throws Exception{
        String METHOD_NAME = "uploadConnectorBundle";
        ApplicationLogger.LOGGER.entering(getClass().getName(), METHOD_NAME);
        long startTime = System.currentTimeMillis();
        
		File ciXmlFile = null;
		String connectorPkgPath = null;
		String bundleJarName = null;
		
		try{
			CIBean ciBean =	BundleUploadUtil.getConnectorPkgInfo(connectorDispName, connectorVersion, connectorDeploymentPath);
			File bundleJar = null;
			// A null lookup result means no package matched, which is handled in the else branch.
			if(ciBean!=null){
				String bundleJarPath = ciBean.getBundleJarPath();
				String fileSeparator =  System.getProperty("file.separator"); 
				ciXmlFile = new File(ciBean.getCiXMLPath());
				connectorPkgPath = ciBean.getBundlePkgPath();
				ConnectorPackageInfo connectorPackageInfo = new ConnectorPackageInfo(ciXmlFile, connectorPkgPath);
				Set<ConnectorArtifact> connectorArtifacts = connectorPackageInfo.getJarArtifacts();
				
				ApplicationLogger.LOGGER.log(Level.INFO, "Installing Connector: " + connectorPackageInfo.getConnectorName() + connectorPackageInfo.getConnectorVersion());
				if(bundleJarPath != null) {
					// Keeps the text after the last separator, e.g. "/opt/pkg/lib/x.jar" gives
					// "x.jar"; with no separator, lastIndexOf returns -1 and the whole path is
					// kept.
					bundleJarName = bundleJarPath.substring(bundleJarPath.lastIndexOf(fileSeparator)+1, bundleJarPath.length());
					boolean flag = new File(bundleJarPath).exists();
					if(flag) {
				    	ApplicationLogger.LOGGER.log(Level.INFO, "bundleJarPath-----" + bundleJarPath + " bundleJarName-----" + bundleJarName);
				    	ApplicationLogger.LOGGER.log(Level.INFO, "Connector bundle jar/resource bundles/ScheduleTask/JavaTasks jars upload process initiated............");
				    	// The file returned here can differ from the recorded bundle jar; when its
				    	// path contains TEMP_DIR, its parent directory is deleted after the
				    	// uploads.
				    	bundleJar = BundleUploadUtil.getJarToBeUploaded(new File(bundleJarPath), connectorPkgPath);
				    	if(bundleJar.exists()){
				    		// Puts the chosen jar into the artifact set so that it is uploaded
				    		// with the package's other jars.
				    		connectorArtifacts = BundleUploadUtil.updateJarArtifactToUpload(connectorArtifacts, bundleJar);		    		
				    	}else{
				            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
				            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050607", new Object[]{bundleJar.getAbsolutePath()}));
				            throw new ConnectorInstallException(LRB.DEFAULT.getString("IAM-9050607", new Object[]{bundleJar.getAbsolutePath()}));
				    	}
				    }else {
				    	ApplicationLogger.LOGGER.log(Level.SEVERE, "Connector bundle jar does not exist at  location  :'" + bundleJarPath);
				    	throw new ConnectorInstallException("Connector bundle jar does not exist at  location  :'" + bundleJarPath);
				    }
				}				
				// Jars go up before resource bundles; a failure in either step lands in the outer
				// catch.
				jarUploader.upload(connectorArtifacts);
				resourceBundleUploader.upload(connectorPackageInfo.getResouceBundleArtifacts());
				ApplicationLogger.LOGGER.log(Level.INFO, "Connector bundle jar/resource bundles/ScheduleTask/JavaTasks jars upload process completed............");
				
			}else{
	            String connectorMediaInstallDir = BundleUploadUtil.getConnMediaInstallationDir();
	            
	            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
	            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050608", new Object[]{connectorMediaInstallDir}));
	            throw new ConnectorInstallException(LRB.DEFAULT.getString("IAM-9050608", new Object[]{connectorMediaInstallDir}));
			}
			
			// This runs only after both uploads succeed, so an exception leaves any temporary
			// directory in place.
			if(bundleJar!=null && bundleJar.getAbsolutePath().contains(BundleUploadUtil.TEMP_DIR)){
				BundleUploadUtil.deleteDirectory(bundleJar.getParentFile());
			}
			
		}catch(Exception e){
            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050609", new Object[]{connectorDispName, connectorVersion}), e);
            throw new ConnectorInstallException(LRB.DEFAULT.getString("IAM-9050609", new Object[]{connectorDispName, connectorVersion}), e);
		}
        
        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time in Connector Bundle upload :: "+(endTime - startTime));
        ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
	}
	
	// Unmarshals the package's template XML files for the authoritative or target mode, with XSD
	// validation, and returns the first whose connector display name equals the trimmed argument
	// ignoring case. That match gets the package path set and its attribute metadata filled. A
	// missing xml folder, an empty file list or no match all throw FileNotFoundException.
	public Application loadTemplateFromBundle(String connectorDisplayName, String connectorVersion, String connectorPkgPath, boolean isAuthoritative) 
			throws FileNotFoundException, Exception{
		String METHOD_NAME = "loadTemplateFromBundle";
        ApplicationLogger.LOGGER.entering(getClass().getName(), METHOD_NAME);
        long startTime = System.currentTimeMillis();
		
        ApplicationLogger.LOGGER.log(Level.INFO, "Connector Name: " + connectorDisplayName  + " - connectorVersion : "+ connectorVersion);
        
        if (connectorDisplayName == null || connectorDisplayName.isEmpty() || connectorVersion == null || connectorVersion.isEmpty()) {
            throw new Exception(LRB.DEFAULT.getString("IAM-9050610"));
        }
        
		Application application = null;
		boolean isTemplateExist = false;
		// A null or empty package path is resolved from name and version under the media
		// installation directory.
		if (connectorPkgPath == null || "".equals(connectorPkgPath)) {
			connectorPkgPath = BundleUploadUtil.getConnectorPkgDeploymentPath(connectorDisplayName, connectorVersion,
					BundleUploadUtil.getConnMediaInstallationDir());
		}
		// For example "/media/conn" gives "/media/conn/xml" where the separator is "/".
		String xmlFolderPath = connectorPkgPath + File.separator + "xml";
		File xmlFolder = new File(xmlFolderPath);
		
		if(xmlFolder.exists()){
			File[] fList = BundleUploadUtil.getTemplateFileFromDirectory(xmlFolder, isAuthoritative);
			
			if ((fList != null) && (fList.length > 0)) {
				for (int i = 0; i < fList.length; i++) {
					String templateFilePath = fList[i].getAbsolutePath();
					// A JAXB error on any candidate ends the whole search with a plain Exception
					// instead of moving on to the next file.
					try {
						application = Utility.unmarshallXMLWithXSDValidation(Application.class, templateFilePath);
					} catch (JAXBException jaxe) {
			            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
			            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050611", new Object[]{connectorDisplayName, connectorVersion}));
			            throw new Exception(LRB.DEFAULT.getString("IAM-9050611", new Object[]{connectorDisplayName, connectorVersion}));
					}
					// Only the display name decides the match; break stops at the first match, so
					// later files are not unmarshalled.
					if ((application != null)  && connectorDisplayName.trim().equalsIgnoreCase(application.getConnectorDisplayName())
							 && connectorVersion.trim().equalsIgnoreCase(connectorVersion)) {
						
						application.setConnectorDeploymentPath(connectorPkgPath);
						ICFIntegrationUtil.fillAttributesMetaData(application);
						isTemplateExist = true;
						break;
					}
				}
				
				// Reaching here means every candidate parsed but none had a matching display name.
				if(!isTemplateExist){
		            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
		            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
		            throw new FileNotFoundException(LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
				}
			  } else {
		            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
		            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
		            throw new FileNotFoundException(LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
			  }
			} else {
	            ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
	            ApplicationLogger.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
	            throw new FileNotFoundException(LRB.DEFAULT.getString("IAM-9050612", new Object[]{connectorDisplayName, connectorVersion, xmlFolderPath}));
			}
		
		long endTime = System.currentTimeMillis();
		ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time in loading Application Template from Connector Package :: "+(endTime - startTime));
		ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
		return application;
	}
	
	// Imports each file ending in "pre-config.xml" from the package's xml folder through the
	// import service, logged in as admin, unless the connector already counts as imported. For
	// each file, in listing order, the import lock is acquired, the file text is added, and the
	// returned items are imported. A missing xml folder or no matching files ends without error.
	public void importPreConfigDMXml(String connectorDisplayName, String connectorVersion, String connectorPkgPath) throws FileNotFoundException, Exception {
		String METHOD_NAME = "importPreConfigDMXML";
		File[] fList = null;
		ApplicationLogger.LOGGER.entering(getClass().getName(), METHOD_NAME);
        long startTime = System.currentTimeMillis();
		
		ApplicationLogger.LOGGER.log(Level.INFO, "Connector Name: " + connectorDisplayName + " - connectorVersion : " + connectorVersion);

		if (connectorDisplayName == null || connectorDisplayName.isEmpty() || connectorVersion == null
				|| connectorVersion.isEmpty()) {
			throw new Exception(LRB.DEFAULT.getString("IAM-9050610"));
		}

		// The early return also skips the elapsed-time and exit logging.
		boolean isPreImportDone = checkIfPreImportAlreadyDone(connectorDisplayName, connectorVersion);
		if (isPreImportDone)
			return;

		if (connectorPkgPath == null || "".equals(connectorPkgPath)) {
			connectorPkgPath = BundleUploadUtil.getConnectorPkgDeploymentPath(connectorDisplayName, connectorVersion,
					BundleUploadUtil.getConnMediaInstallationDir());
		}

		String xmlFolderPath = connectorPkgPath + File.separator + "xml";
		File xmlFolder = new File(xmlFolderPath);

		if (xmlFolder.exists()) {
			fList = getPreConfigDMXmlFileFromDirectory(xmlFolder);
			// The admin login happens once, before the file loop, and only when the xml folder
			// exists.
			OIMInternalClient oimClient = new OIMInternalClient();
			oimClient.loginAsAdmin();
			tcImportOperationsIntf tcImportIntf = oimClient
					.getService(tcImportOperationsIntf.class);

			if ((fList != null) && (fList.length > 0)) {
				for (int i = 0; i < fList.length; i++) {
					String xmlFileName = fList[i].getAbsolutePath();

					StringBuffer dmXml = new StringBuffer();
					FileReader fr = new FileReader(xmlFileName);
					BufferedReader br = new BufferedReader(fr);
					String line = null;
					// readLine strips line terminators and nothing is appended in their place, so
					// each file reaches the import as one continuous line.
					while ((line = br.readLine()) != null) {
						dmXml.append(line);
					}
					br.close();

					// The lock is acquired before each file is added, so files are imported one at
					// a time in listing order.
					tcImportIntf.acquireLock(true);
					Collection items;
					items = tcImportIntf.addXMLFile(xmlFileName, dmXml.toString());
					tcImportIntf.performImport(items);
				}

			}

		}
		long endTime = System.currentTimeMillis();
		ApplicationLogger.LOGGER.log(Level.INFO,
				"Elapsed time in importing Pre-config xml from Connector Package :: " + (endTime - startTime));
		ApplicationLogger.LOGGER.exiting(getClass().getName(), METHOD_NAME);
	}
		
	// Returns true when an application exists whose connector name and version both equal the
	// arguments, and otherwise when the GET_CONNECTOR_IMPORT_HISTORY query yields at least one row
	// for that pair. The application search runs first, so the database query is skipped when an
	// application is found.
	private Boolean checkIfPreImportAlreadyDone(String connectorDisplayName, String connectorVersion)
			throws Exception {
		SearchCriteria connectorDispNameSc = new SearchCriteria("connectorName", connectorDisplayName,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria connectorVersionSc = new SearchCriteria("connectorVersion", connectorVersion,
				SearchCriteria.Operator.EQUAL);
		SearchCriteria consolidateSc = new SearchCriteria(connectorDispNameSc, connectorVersionSc,
				SearchCriteria.Operator.AND);

		HashMap<String, Object> configParams = new HashMap<String, Object>();
		ApplicationManagerImpl appMngr = new ApplicationManagerImpl();
		List<Application> apps = appMngr.findApplications(consolidateSc, configParams);

		if (apps.size() > 0) {
			ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050147",
					new Object[] { connectorDisplayName, connectorVersion }));
			return true;
		}

		// Only whether a first row exists matters; none of its columns are read.
		return new DBAccessTemplate().executeQuery(
				ApplicationEngine.getEngine().getQuery("GET_CONNECTOR_IMPORT_HISTORY"),
				new Object[] { connectorDisplayName, connectorVersion }, new QueryProcessor<Boolean>() {
					@Override
					public Boolean process(ResultSet rs) throws Exception {
						if (rs.next()) {
							System.out.println("Connector Imported via CI/DM with name " + connectorDisplayName
									+ " and version :" + connectorVersion);
							ApplicationLogger.LOGGER.log(Level.INFO, LRB.DEFAULT.getString("IAM-9050148",
									new Object[] { connectorDisplayName, connectorVersion }));
							return true;
						}
						return false;
					}
				});

	}
	
	// Accepts names ending in "pre-config.xml", e.g. "ad-pre-config.xml", but not
	// "pre-config.xml.bak". File.listFiles returns null when the path is not a readable directory,
	// and the caller checks for that.
	private File[] getPreConfigDMXmlFileFromDirectory(File xmlDir) throws IOException {
		FileFilter preConfigFilter = new FileFilter() {
			@Override
			public boolean accept(File file) {
				if (file.getName().endsWith("pre-config.xml")) {
					return true;
				}
				return false;
			}
		};
		return xmlDir.listFiles(preConfigFilter);
	}
    
    // A null or blank object class name defaults to the framework's account object class
    // "__ACCOUNT__". Any other name is first mapped through convertObjectType to its object class
    // value, and the schema attributes for that class are then read from the live connector.
    public List<SchemaAttribute> readSchemaFromBundle(Application application, String objectClassName) throws Exception {
        ApplicationLogger.LOGGER.entering(getClass().getName(), "readSchemaFromBundle");
        long startTime = System.currentTimeMillis();
        
        ConnectorFacade connector = ICFIntegrationUtil.getConnectorFacade(application);
        if (objectClassName == null || objectClassName.trim().isEmpty()) {
            objectClassName = "__ACCOUNT__";
        }else {
            objectClassName = ICFIntegrationUtil.convertObjectType(objectClassName).getObjectClassValue();
        }
        List<SchemaAttribute> attributeList = ICFIntegrationUtil.readSchemaAttributesFromBundle(connector, objectClassName);
        
        long endTime = System.currentTimeMillis();
        ApplicationLogger.LOGGER.log(Level.INFO, "Elapsed time in readSchemaFromBundle :: "+(endTime - startTime));
        ApplicationLogger.LOGGER.exiting(getClass().getName(), "readSchemaFromBundle");
        return attributeList;
    }
    
    // Writes at most one MASTER_TEMPLATE row per connector name, version and authoritative flag,
    // storing the package's template XML text and its first pre-config XML text. If a row already
    // exists for that triple, nothing is written. The flag is stored as 1 for authoritative and 0
    // otherwise, in both the lookup and the insert.
    public void saveMasterTemplate(Application application) throws Exception {
    	ApplicationLogger.LOGGER.entering(getClass().getName(), "saveMasterTemplate");
    	
		String connectorDisplayName = application.getConnectorDisplayName();
		String connectorVersion = application.getConnectorVersion();
		int isAuth = (application.isAuthoritative() ? 1 : 0);
		// A count(*) query returns exactly one row, so the loop below leaves count holding that
		// number.
		Long count = new DBAccessTemplate()
				.executeQuery(
						"select count(*) from MASTER_TEMPLATE where connector_name = ? AND connector_version = ? and authoritative = ?",
						new Object[] { connectorDisplayName, connectorVersion, isAuth },
						new QueryProcessor<Long>() {
							
							@Override
							public Long process(ResultSet rs) throws Exception {
								Long count = null;
								while (rs.next()) {
									count = rs.getLong(1);
								}
								return count;
							}
						});
		if(count.longValue() == 0l) {
			String connectorPkgPath = application.getConnectorDeploymentPath();
			if("".equals(connectorPkgPath) || null == connectorPkgPath) {
				connectorPkgPath = BundleUploadUtil.getConnectorPkgDeploymentPath(connectorDisplayName, connectorVersion, BundleUploadUtil.getConnMediaInstallationDir());
			}
			String xmlFolderPath = connectorPkgPath + File.separator + "xml";
			File xmlFolder = new File(xmlFolderPath);
			File[] files = BundleUploadUtil.getTemplateFileFromDirectory(xmlFolder, application.isAuthoritative());
			String tempalteXml = "";
			// Files are read until one's display name matches ignoring case; tempalteXml then
			// holds that file's raw text, or the last file's text when none matches. The parsed
			// object is used only for this comparison.
			for(File file : files) {
				tempalteXml = FileUtils.readFileToString(file);
				Application app = Utility.unmarshallXML(Application.class,new StringReader(tempalteXml));
				if(null != app.getConnectorDisplayName() && app.getConnectorDisplayName().equalsIgnoreCase(application.getConnectorDisplayName())){
					break;
				}
			}
			// Only the first pre-config file listed is stored; with none, an empty string is
			// stored.
			File[] preConfigFiles = BundleUploadUtil.getPreConfigFileFromDirectory(xmlFolder);
			String preConfigXml = "";
			if(preConfigFiles != null && preConfigFiles.length > 0) {
				preConfigXml = FileUtils.readFileToString(preConfigFiles[0]);
			}
			Connection conn = null;
			PreparedStatement pstmt = null;
			try {
				conn = Platform.getOperationalDS().getConnection();
				// Column values follow the table's column order: a sequence-generated id, then
				// name, version, template XML, authoritative flag and pre-config XML.
				pstmt = conn.prepareStatement("INSERT INTO MASTER_TEMPLATE VALUES (MASTER_TEMPLATE_ID_SEQUENCE.NEXTVAL,?,?,?,?,?)");

				
				pstmt.setString(1,connectorDisplayName);
				pstmt.setString(2,connectorVersion);
				pstmt.setString(3,tempalteXml);
				pstmt.setLong(4,(application.isAuthoritative() ? 1L : 0L));
				pstmt.setString(5,preConfigXml);
				
				pstmt.execute();

				conn.commit();
	
			} finally {
				// Failures while closing are ignored, so an exception from the insert or the
				// commit is the one that reaches the caller.
				try {
					pstmt.close();
				} catch (Exception e) {
					
				}
				try {
					conn.close();
				} catch (Exception e) {
					
				}
			}
		}
		ApplicationLogger.LOGGER.exiting(getClass().getName(), "saveMasterTemplate");
    }
}
