// Stand-in for the host platform's oracle.iam.platform.config.Property.
package oracle.iam.platform.config;

/**
 * Configuration values of the platform.
 */
public class Property {
    private String name;
    private String value;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
