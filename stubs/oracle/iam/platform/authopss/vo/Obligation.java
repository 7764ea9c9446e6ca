// Stand-in for the host platform's Obligation: an obligation of an authorization result: its name and values.
package oracle.iam.platform.authopss.vo;

import java.io.Serializable;
import java.util.List;

/**
 * An obligation of an authorization result: its name and values.
 */
public class Obligation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;
    private List<String> values;

    public Obligation(String name, List<String> values) {
        this.name = name;
        this.values = values;
    }

    public String getName() {
        return name;
    }

    public List<String> getValues() {
        return values;
    }
}
