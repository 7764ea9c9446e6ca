/*
 * Moves a plug-in's zip bytes into and out of migration form. exportObj Base64-encodes the bytes
 * into a MigrationVO and records their raw length and a name,type identifier. importObj decodes
 * such a VO back into this object's fields. It then hands the bytes, grouped under the plug-ins
 * type, to the migration service's plug-in import.
 */
package oracle.iam.idmobj.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.Base64;

/**
 * A plug-in (its zip file) as a migration moves it.
 */
public class PluginObject extends IDMRootObject {
    /**
     * Starts as an empty name rather than null; exportObj substitutes it into the identifier
     * pattern.
     */
    private String pluginName = "";
    /**
     * Must be set before exportObj, which both encodes these bytes and reads their length.
     */
    private byte[] fileContents;

    public PluginObject() {
        super();
    }

    public PluginObject(String pluginName, byte[] fileContents) {
        super();
        this.pluginName = pluginName;
        this.fileContents = fileContents;
    }

    public String getPluginName() {
        return pluginName;
    }

    public void setPluginName(String pluginName) {
        this.pluginName = pluginName;
    }

    public byte[] getFileContents() {
        return fileContents;
    }

    public void setFileContents(byte[] fileContents) {
        this.fileContents = fileContents;
    }

    @Override
    public MigrationVO exportObj() {
        MigrationVO migrationObject =
            new MigrationVO(getPluginName(), ObjectType.Plugin, MigrationConstants.PluginsType,
                            Base64.encodeToString(getFileContents(), false));
        // Stores the raw byte count; for example, a 300-byte zip records 300 even though its
        // encoded string is 400 characters.
        migrationObject.setContentSize(getFileContents().length);
        migrationObject.setIdentifierString(MigrationConstants.nameTypeIdentifierStringPattern
            .replace("<name>", getPluginName()).replace("<type>", MigrationConstants.PluginsType));
        return migrationObject;
    }

    @Override
    public boolean importObj(MigrationVO data) {
        // The fields are set from the VO first because the MigrationDO below is built from the
        // getters.
        setFileContents(Base64.decode(data.getEncodedObjContent()));
        setPluginName(data.getObjectName());
        OIMMigrationService hmService = Platform.getService(OIMMigrationService.class);
        HashMap<String, List<MigrationDO>> hmPluginMap = new HashMap<String, List<MigrationDO>>();
        List<MigrationDO> listHMPluginObjects = new ArrayList<MigrationDO>();
        listHMPluginObjects.add(new MigrationDO(getPluginName(), MigrationConstants.PluginsType, MigrationConstants.PluginsType,
                                                getFileContents()));
        // The service takes plug-ins grouped by type, so the one-element list is stored under the
        // plug-ins type key.
        hmPluginMap.put(MigrationConstants.PluginsType, listHMPluginObjects);
        hmService.importPlugins(hmPluginMap);
        // True is returned whenever the import call returns normally.
        return true;
    }
}
