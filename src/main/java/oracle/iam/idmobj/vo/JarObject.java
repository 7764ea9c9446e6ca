/*
 * Carries one jar (its bare file name, jar type and raw bytes) between the migration service and
 * the portable MigrationVO form. exportObj encodes the bytes as Base64 and adds the raw size and
 * an identifier built from name and jar type. importObj fills the fields from an incoming record
 * and passes a one-entry map, keyed by jar type, to the migration service.
 */
package oracle.iam.idmobj.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.Base64;

public class JarObject extends IDMRootObject {
    private String fileName = "";
    private byte[] fileContents;
    private String jarType = "";

    public JarObject() {
        super();
    }

    public JarObject(String fileName) {
        super();
        this.fileName = fileName;
    }

    public JarObject(String fileName, byte[] fileContents) {
        super();
        this.fileName = fileName;
        this.fileContents = fileContents;
    }

    public JarObject(String fileName, byte[] fileContents, String jarType) {
        super();
        this.fileName = fileName;
        this.fileContents = fileContents;
        this.jarType = jarType;
    }


    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public byte[] getFileContents() {
        return fileContents;
    }

    public void setFileContents(byte[] fileContents) {
        this.fileContents = fileContents;
    }

    public String getJarType() {
        return jarType;
    }

    public void setJarType(String jarType) {
        this.jarType = jarType;
    }


    @Override
    public MigrationVO exportObj() {
        MigrationVO migrationObject =
            new MigrationVO(getFileName(), ObjectType.Jar, getJarType(),
                            new String(Base64.encodeToString(getFileContents(), false)));
        // The recorded size is the length of the raw bytes, not of the encoded text; fileContents
        // must be set before export.
        migrationObject.setContentSize(getFileContents().length);
        migrationObject.setIdentifierString(getIdentifierString());
        return migrationObject;
    }

    private String getIdentifierString() {
        String identifierPattern = MigrationConstants.nameTypeIdentifierStringPattern;
        // Each <name> becomes the file name, then each <type> anywhere in the result becomes the
        // jar type, including any <type> inside the file name.
        String identifierString = identifierPattern.replace("<name>", getFileName());
        identifierString = identifierString.replace("<type>", getJarType());
        return identifierString;
    }

    @Override
    public boolean importObj(MigrationVO data) {
        // Decodes the Base64 content and takes name and sub type from the record, replacing
        // whatever this object held.
        populateObjectFromMigrationVO(data);
        OIMMigrationService hmService =
            Platform.getService(OIMMigrationService.class);
        HashMap<String, List<MigrationDO>> hmJarMap = new HashMap<String, List<MigrationDO>>();
        List<MigrationDO> listHMJarObjects = new ArrayList<MigrationDO>();
        MigrationDO hmObj =
            new MigrationDO(getFileName(), MigrationConstants.JarsType, getJarType(),
                            getFileContents());
        listHMJarObjects.add(hmObj);
        // Exactly one jar is sent, grouped under its jar type as the map key.
        hmJarMap.put(getJarType(), listHMJarObjects);

        hmService.importPlugins(hmJarMap);
        // The method reports true unless the service call throws.
        return true;
    }

    private void populateObjectFromMigrationVO(MigrationVO data) {
        setFileContents(Base64.decode(data.getEncodedObjContent()));
        setFileName(data.getObjectName());
        setJarType(data.getSubType());
    }
}
