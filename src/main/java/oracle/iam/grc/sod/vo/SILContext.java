package oracle.iam.grc.sod.vo;

import java.io.Serializable;

/**
 * The context a SoD service component runs in: the home directory of the SoD integration layer.
 */
public class SILContext implements Serializable {

    private static final long serialVersionUID = 1L;

    private String homeDirectory;

    public String getHomeDirectory() {
        return homeDirectory;
    }

    /**
     * Takes the home directory from the XL.SIL.Home.Dir system property.
     */
    public void setHomeDirectory() {
        // Null when the property is not set. Each call reads the property again, so later changes
        // show up.
        this.homeDirectory = System.getProperty("XL.SIL.Home.Dir");
    }
}
