package oracle.iam.OIMMigration.vo;

import java.io.File;
import java.io.Serializable;

/**
 * One file that a migration moves: its name (or path), its type (jar, plug-in, resource bundle),
 * its sub-type (the jar type or bundle type), its size and its contents.
 */
public class MigrationDO implements Serializable {

    private static final long serialVersionUID = 1L;

    private String fileName;
    private String fileType;
    private String subType;
    private long fileSize;
    private byte[] fileContent;

    /**
     * A file as the export writes it to its package, its path .../&lt;type folder&gt;/&lt;sub-type&gt;/&lt;name&gt;
     * under the type's folder ("/Jars"): its name and sub-type are the path's last two names, its type the
     * folder's name, as the import reads them. A plain name has no sub-type.
     */
    public MigrationDO(String fileName, String fileType, long fileSize, byte[] fileContent) {
        File path = new File(fileName);
        this.fileName = path.getName();
        // A plain name such as "a.jar" has no parent, so no sub-type; "x/y/a.jar" gives name
        // "a.jar" and sub-type "y".
        this.subType = path.getParentFile() == null ? null : path.getParentFile().getName();
        // fileType must not be null; "/Jars" becomes "Jars".
        this.fileType = fileType.startsWith("/") ? fileType.substring(1) : fileType;
        this.fileSize = fileSize;
        this.fileContent = fileContent;
    }

    public MigrationDO(String fileName, String fileType, String subType, byte[] fileContent) {
        // The size comes from the content, 0 when the content is null.
        this(fileName, fileType, fileContent == null ? 0 : fileContent.length, fileContent);
        // Set after this(...), so the given sub-type replaces the one read from the name.
        this.subType = subType;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Changes only the name; the sub-type read from the path stays.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileType() {
        return fileType;
    }

    public String getSubType() {
        return subType;
    }

    public long getFileSize() {
        return fileSize;
    }

    public byte[] getFileContent() {
        return fileContent;
    }

    public void setFileContents(byte[] fileContent) {
        this.fileContent = fileContent;
        // Keeps the size in step with the content.
        this.fileSize = fileContent == null ? 0 : fileContent.length;
    }
}
