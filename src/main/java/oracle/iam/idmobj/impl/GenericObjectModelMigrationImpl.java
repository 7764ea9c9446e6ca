/*
 * Exports and imports plugins, jars and custom resource bundles as portable MigrationVO records.
 * On export, each request is matched by object type to a search. Bundles and jars come from the
 * migration service by exact name, while plugins are gathered from plugin directories on disk and
 * from the service's plugin store. Each hit then becomes a MigrationVO through its own exportObj.
 * On import, each record gets a fresh object of its type, whose importObj sends the decoded
 * content back through the migration service. Any failure is logged with the object's type or name
 * and rethrown, which ends the whole batch.
 */
package oracle.iam.idmobj.impl;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.idmobj.api.MigrationProvider;
import oracle.iam.idmobj.utils.MigrationUtils;
import oracle.iam.idmobj.vo.CRBObject;
import oracle.iam.idmobj.vo.IDMRootObject;
import oracle.iam.idmobj.vo.JarObject;
import oracle.iam.idmobj.vo.MigrationConstants;
import oracle.iam.idmobj.vo.MigrationVO;
import oracle.iam.idmobj.vo.ObjectType;
import oracle.iam.idmobj.vo.PluginObject;
import oracle.iam.platform.Platform;
import oracle.iam.platform.config.PluginConfig;
import oracle.iam.platform.config.PluginStoreConfig;
import oracle.iam.platform.entitymgr.vo.SearchCriteria;
import oracle.iam.platform.utils.Configuration;

public class GenericObjectModelMigrationImpl implements MigrationProvider {
    /**
     * Looked up once, when the provider is constructed, and shared by every search method; the
     * object classes fetch their own service instance when they import.
     */
    OIMMigrationService hmService =
        Platform.getService(OIMMigrationService.class);

    public GenericObjectModelMigrationImpl() {
        super();
    }

    @Override
    public List<MigrationVO> exportOperation(List<MigrationVO> migrationVO) throws Exception {
        // One request can yield zero or many results, so the output need not match the input in
        // size; results keep request order, and within a request the order the search returned
        // them.
        List<IDMRootObject> idmObjects = listObjects(migrationVO);
        List<MigrationVO> exportableObjects = new ArrayList<MigrationVO>();
        for (IDMRootObject idmObject : idmObjects) {
            exportableObjects.add(idmObject.exportObj());
        }
        return exportableObjects;
    }

    /**
     * Collects hits for the requests in order; if a search throws, its type is logged and the
     * exception rethrown, and the hits gathered so far are dropped.
     */
    private List<IDMRootObject> listObjects(List<MigrationVO> migrationVO) throws Exception {
        List<IDMRootObject> listOfObjects = new ArrayList<IDMRootObject>();
        for (MigrationVO obj : migrationVO) {
            try {
                // The three type checks are independent ifs, so a type that matches none of them
                // adds nothing and raises no error.
                if (obj.getObjectType().equals(ObjectType.Plugin)) {
                    //search plugin jars from file store and DB store
                    listOfObjects.addAll(searchPlugins(obj.getObjectName()));
                }
                if (obj.getObjectType().equals(ObjectType.Jar)) {
                    listOfObjects.addAll(searchJars(obj.getObjectName()));
                }
                if (obj.getObjectType().equals(ObjectType.CustomResourceBundle)) {
                    listOfObjects.addAll(searchCRBs(obj.getObjectName()));
                }
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-7860004", new Object[] {
                                        obj.getObjectType() });
                __.LOGGER.log(Level.SEVERE, "IAM-7860010", e);
                throw e;
            }
        }
        return listOfObjects;
    }

    private List<IDMRootObject> searchCRBs(String searchString) {
        SearchCriteria criteria =
            new SearchCriteria(MigrationConstants.resource_bundle_name_value, searchString,
                               SearchCriteria.Operator.EQUAL);
        // The stored bundle name must equal the requested name, and the second argument is passed
        // as null; each returned record becomes one bundle.
        List<MigrationDO> hmObjects = hmService.exportResourceBundles(criteria, null);
        List<IDMRootObject> CRBObjects = new ArrayList<IDMRootObject>();
        for (MigrationDO hmObject : hmObjects) {
            CRBObject crb = new CRBObject();
            crb.setFileName(hmObject.getFileName());
            // The record's sub type becomes the bundle's resource type, which export later places
            // in the identifier string.
            crb.setResourceType(hmObject.getSubType());
            crb.setFileContents(hmObject.getFileContent());
            CRBObjects.add(crb);
        }
        return CRBObjects;
    }

    private List<IDMRootObject> searchJars(String searchString) {
        SearchCriteria criteria =
            new SearchCriteria(MigrationConstants.jar_name_value, searchString,
                               SearchCriteria.Operator.EQUAL);
        List<MigrationDO> hmObjects = hmService.exportJars(criteria, null);
        List<IDMRootObject> jarObjects = new ArrayList<IDMRootObject>();
        for (MigrationDO hmObject : hmObjects) {
            JarObject jar = new JarObject();
            //keep only the last path segment as the jar file name
            String fullPathFromHM = hmObject.getFileName();
            // For example, "a/b/custom.jar" splits into three pieces and index 2 gives
            // "custom.jar"; a name without a slash stays whole; Java drops trailing empty pieces,
            // so "a/b/" gives "b".
            String[] pathCrumbs = fullPathFromHM.split("/");
            int size = pathCrumbs.length;
            jar.setFileName(pathCrumbs[size - 1]);
            // The record's sub type is kept as the jar type and reused in the exported identifier.
            jar.setJarType(hmObject.getSubType());
            jar.setFileContents(hmObject.getFileContent());
            jarObjects.add(jar);
        }
        return jarObjects;
    }

    private List<IDMRootObject> searchPlugins(String searchString) throws Exception {
        List<IDMRootObject> collection = new ArrayList<IDMRootObject>();
        // File-store hits come first and store hits second; the two lists are simply joined, so a
        // plugin found in both places appears twice.
        collection.addAll(searchPluginsFromFileStore(searchString));
        collection.addAll(searchPluginsFromDBStore(searchString));
        return collection;
    }

    private List<IDMRootObject> searchPluginsFromDBStore(String searchString) {
        SearchCriteria criteria =
            new SearchCriteria(MigrationConstants.plugin_id_value, searchString,
                               SearchCriteria.Operator.EQUAL);
        // Store records are matched on the plugin id field, and each record's file name becomes
        // the plugin name.
        List<MigrationDO> hmObjects = hmService.exportPlugins(criteria, null);
        List<IDMRootObject> pluginObjects = new ArrayList<IDMRootObject>();
        for (MigrationDO hmObject : hmObjects) {
            PluginObject plugin = new PluginObject();
            plugin.setPluginName(hmObject.getFileName());
            plugin.setFileContents(hmObject.getFileContent());
            pluginObjects.add(plugin);
        }
        return pluginObjects;
    }

    private List<IDMRootObject> searchPluginsFromFileStore(String searchString) throws Exception {
        Configuration config = null;
        config = Platform.getConfiguration();
        PluginConfig pluginConfig = config.getPluginConfig();
        PluginStoreConfig pluginStoreConfig = pluginConfig.getStoreConfig();
        List<String> regDirList = pluginStoreConfig.getRegisteredDirs();
        List<IDMRootObject> pluginObjectsFromFileStore = new ArrayList<IDMRootObject>();
        //Add oim.homeDir -plugins directory, if it was not already added 
        //and iterate over the dir list and call a method to 
        //compile a list of all plugins.
        String oimHomeDir = System.getProperty("XL.HomeDir");
        // When the XL.HomeDir property is set, its plugins subdirectory is searched too, e.g.
        // "/opt/oim" gives "/opt/oim/plugins" with a "/" separator; the duplicate check compares
        // exact strings, so one directory spelled two ways is searched twice.
        if (oimHomeDir != null) {
            String pluginHomeDir = oimHomeDir + File.separator + "plugins";
            if (!regDirList.contains(pluginHomeDir)) {
                regDirList.add(pluginHomeDir);
            }
        }

        for (String pluginDir : regDirList) {
            File pluginDirFile = new File(pluginDir);
            // listFiles returns null when the path is not a readable directory, and the check
            // below then skips that entry; subdirectories are not searched.
            File[] pluginFileList = pluginDirFile.listFiles();
            if (pluginFileList != null) {
                for (File pluginFile : pluginFileList) {
                    // Only the entry's bare name is tested against the search string, by
                    // MigrationUtils.isStringMatchingPattern.
                    if (MigrationUtils.isStringMatchingPattern(pluginFile.getName(), searchString)) {
                        FileInputStream input = new FileInputStream(pluginFile);
                        long len = pluginFile.length();
                        if (len > Integer.MAX_VALUE) {
                            __.LOGGER.log(Level.SEVERE, "IAM-7860101", new Object[] {
                                                    len });
                        }
                        byte[] fileData = new byte[input.available()];
                        input.read(fileData);
                        input.close();
                        // The plugin gets the bare file name, without its directory, together with
                        // the bytes just read.
                        PluginObject pluginObject =
                            new PluginObject(pluginFile.getName(), fileData);
                        pluginObjectsFromFileStore.add(pluginObject);
                    }
                }

            }

        }
        return pluginObjectsFromFileStore;
    }


    @Override
    public List<MigrationVO> importOperation(List<MigrationVO> migrationVO) throws Exception {
        IDMRootObject rootObj = null;
        for (MigrationVO obj : migrationVO) {
            // Reset for each record, so a record of unknown type never reuses the object built for
            // the record before it.
            rootObj = null;
            try {
                boolean importSucceded = false;
                // At most one of these checks matches; a type matching none leaves rootObj null
                // and takes the warning branch below.
                if (obj.getObjectType().equals(ObjectType.Plugin)) {
                    rootObj = new PluginObject();
                }

                if (obj.getObjectType().equals(ObjectType.Jar)) {
                    rootObj = new JarObject();
                }

                if (obj.getObjectType().equals(ObjectType.CustomResourceBundle)) {
                    rootObj = new CRBObject();
                }

                if (rootObj != null) {
                    // The result of importObj is stored on the record; records of unknown type
                    // keep whatever success flag they came with.
                    importSucceded = rootObj.importObj(obj);
                    obj.setImportSuccessfull(importSucceded);
                    __.LOGGER.log(Level.INFO, "IAM-7860001", new Object[] {
                                            obj.getObjectName(), obj.getObjectType() });
                } else {
                    __.LOGGER.log(Level.WARNING, "IAM-7860002", new Object[] {
                                            obj.getObjectType(), obj.getObjectName(),
                                            obj.getObjectType() });
                }
            } catch (Exception e) {
                __.LOGGER.log(Level.SEVERE, "IAM-7860003", new Object[] {
                                        obj.getObjectName(), obj.getObjectType() });
                __.LOGGER.log(Level.SEVERE, "IAM-7860010", e);

                //Note: importOperation can result in partial import, as some objects might have already been created by the time exception is logged here.
                throw e;
            }
        }
        // Returns the caller's own list, now carrying the success flags, not a new list.
        return migrationVO;
    }
}
