/*
 * Carries one custom resource bundle (its file name, resource type and raw bytes) between the
 * migration service and the portable MigrationVO form. exportObj turns the bytes into Base64 text
 * with the raw size and a name-and-type identifier. importObj decodes such a record back into the
 * fields and sends it to the service's resource bundle import.
 */
package oracle.iam.idmobj.vo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oracle.iam.OIMMigration.api.OIMMigrationService;
import oracle.iam.OIMMigration.vo.MigrationDO;
import oracle.iam.platform.Platform;
import oracle.iam.platform.utils.Base64;

public class CRBObject extends IDMRootObject {
    private String fileName = "";
    private byte[] fileContents;
    private String resourceType = "";


    public CRBObject() {
        super();
    }

    public CRBObject(String fileName) {
        super();
        this.fileName = fileName;
    }


    public CRBObject(String fileName, byte[] fileContents) {
        super();
        this.fileName = fileName;
        this.fileContents = fileContents;
    }

    public CRBObject(String fileName, byte[] fileContents, String resourceType) {
        super();
        this.fileName = fileName;
        this.fileContents = fileContents;
        this.resourceType = resourceType;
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

    public String getResourceType() {
        return resourceType;
    }

    public void setResourceType(String resourceType) {
        this.resourceType = resourceType;
    }


    @Override
    public MigrationVO exportObj() {
        MigrationVO migrationObject =
            new MigrationVO(getFileName(), ObjectType.CustomResourceBundle, getResourceType(),
                            new String(Base64.encodeToString(getFileContents(), false)));
        // The size is the count of raw bytes, not of Base64 characters, so 300 bytes are recorded
        // as 300 even though their encoded text is longer.
        migrationObject.setContentSize(getFileContents().length);
        migrationObject.setIdentifierString(getIdentifierString());
        return migrationObject;
    }

    private String getIdentifierString() {
        // Each <name> in the shared pattern becomes the file name, then each <type> becomes the
        // resource type; the second replace runs over the whole string, so a file name that
        // contains <type> is changed too.
        String identifierPattern = MigrationConstants.nameTypeIdentifierStringPattern;
        String identifierString = identifierPattern.replace("<name>", getFileName());
        identifierString = identifierString.replace("<type>", getResourceType());
        return identifierString;
    }


    @Override
    public boolean importObj(MigrationVO data) { 
        // The fields are overwritten from the record first, so values set earlier on this object
        // play no part in the import.
        populateObjectFromMigrationVO(data);
        OIMMigrationService hmService =
          Platform.getService(OIMMigrationService.class);
        HashMap<String, List<MigrationDO>> hmObjectMap = new HashMap<String, List<MigrationDO>>();
        List<MigrationDO> listHMObjects = new ArrayList<MigrationDO>();
        MigrationDO hmObj =
            new MigrationDO(getFileName(), MigrationConstants.CRBType, getResourceType(),
                            getFileContents());
        listHMObjects.add(hmObj);
        // The service takes a map from resource type to the bundles of that type; here it holds
        // one entry with one bundle.
        hmObjectMap.put(getResourceType(), listHMObjects);

        hmService.importResourceBundles(hmObjectMap);
        // True is returned whenever the service call does not throw; failures reach the caller
        // only as exceptions.
        return true;
    }

    private void populateObjectFromMigrationVO(MigrationVO data) {
        setFileContents(Base64.decode(data.getEncodedObjContent()));
        setFileName(data.getObjectName());
        setResourceType(data.getSubType());
    }
}
