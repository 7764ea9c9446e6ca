package oracle.iam.connectormgmt.install;

import java.util.ArrayList;
import java.util.List;

/**
 * A group of files of a connector package that are installed the same way: their type (a kind
 * of jar, resource bundles or DM xml files), the folder that holds them and their file names.
 */
public class ConnectorArtifact {

    /**
     * equals and hashCode are not overridden, so sets of artifacts compare them by identity.
     */
    private String artifactType;

    private String sourceFolder;

    private List<String> artifactElements = new ArrayList<String>();

    public ConnectorArtifact(String artifactType, String sourceFolder) {
        this.artifactType = artifactType;
        this.sourceFolder = sourceFolder;
    }

    public String getArtifactType() {
        return artifactType;
    }

    public String getSourceFolder() {
        return sourceFolder;
    }

    /**
     * The only field that can change after construction; ConnectorPackageInfo resets it on the
     * shared DMXml artifact.
     */
    public void setSourceFolder(String sourceFolder) {
        this.sourceFolder = sourceFolder;
    }

    /** The file names, in the order the package lists them; the list may be changed in place. */
    public List<String> getArtifactElements() {
        // Duplicates are kept.
        return artifactElements;
    }
}
