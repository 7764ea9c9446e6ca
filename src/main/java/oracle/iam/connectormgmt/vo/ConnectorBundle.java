package oracle.iam.connectormgmt.vo;

import java.io.Serializable;

/**
 * A connector bundle stored on the server: its file name and its bytes.
 */
public class ConnectorBundle implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private byte[] bundle;

    /**
     * Leaves name and bytes null until they are set.
     */
    public ConnectorBundle() {
    }

    public ConnectorBundle(String name, byte[] bundle) {
        this.name = name;
        this.bundle = bundle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the array itself, not a copy; changing it changes the bundle.
     */
    public byte[] getBundle() {
        return bundle;
    }

    public void setBundle(byte[] bundle) {
        this.bundle = bundle;
    }
}
