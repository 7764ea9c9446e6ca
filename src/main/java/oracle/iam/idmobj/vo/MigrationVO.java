/*
 * Carries one migrated object between export and import. Name, type, sub-type and encoded content
 * are given only through the four-argument constructor and have no setters. Size, identifier,
 * handler and import outcome are filled in afterwards through setters. PluginObject.exportObj
 * builds it with the size and identifier set, and importObj reads the name and encoded content
 * back.
 */
package oracle.iam.idmobj.vo;

import java.io.Serializable;

/**
 * An identity management object as a migration carries it: name, type and sub-type, contents in
 * Base64, the handler that moves it and whether its import succeeded.
 */
public class MigrationVO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String objectName;
    private ObjectType objectType;
    private String subType;
    private String encodedObjContent;
    /**
     * PluginObject.exportObj sets this to the byte length before encoding, not the length of the
     * encoded string; for example, 3 raw bytes become 4 Base64 characters.
     */
    private long contentSize;
    /**
     * Built from the "<name>,type:<type>" pattern, so name P1 and type T give "P1,type:T".
     */
    private String identifierString;
    private String migrationHandler;
    /**
     * False until a caller records a successful import.
     */
    private boolean importSuccessfull;

    /**
     * Leaves the constructor-only fields null, and there are no setters to fill them later.
     */
    public MigrationVO() {
    }

    public MigrationVO(String objectName, ObjectType objectType, String subType, String encodedObjContent) {
        this.objectName = objectName;
        this.objectType = objectType;
        this.subType = subType;
        this.encodedObjContent = encodedObjContent;
    }

    public String getObjectName() {
        return objectName;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    public String getSubType() {
        return subType;
    }

    public String getEncodedObjContent() {
        return encodedObjContent;
    }

    public long getContentSize() {
        return contentSize;
    }

    public void setContentSize(long contentSize) {
        this.contentSize = contentSize;
    }

    public String getIdentifierString() {
        return identifierString;
    }

    public void setIdentifierString(String identifierString) {
        this.identifierString = identifierString;
    }

    public String getMigrationHandler() {
        return migrationHandler;
    }

    public void setMigrationHandler(String migrationHandler) {
        this.migrationHandler = migrationHandler;
    }

    public boolean isImportSuccessfull() {
        return importSuccessfull;
    }

    public void setImportSuccessfull(boolean importSuccessfull) {
        this.importSuccessfull = importSuccessfull;
    }
}
