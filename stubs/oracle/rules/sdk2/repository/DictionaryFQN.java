// Stand-in for oracle.rules.sdk2.repository.DictionaryFQN, from the business rules API (no registry serves it).
package oracle.rules.sdk2.repository;

/** The full name of a rule dictionary: its package and name. */
public class DictionaryFQN {

    private final String packageName;

    private final String name;

    public DictionaryFQN(String packageName, String name) {
        this.packageName = packageName;
        this.name = name;
    }

    public String getPackage() {
        return packageName;
    }

    public String getName() {
        return name;
    }
}
