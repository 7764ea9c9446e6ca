package oracle.iam.idmobj.vo;

/**
 * The kinds of identity management objects that a migration moves.
 */
public enum ObjectType {
    /**
     * Enum constants serialize by name, so renaming one breaks MigrationVO data already
     * serialized.
     */
    Plugin, Jar, CustomResourceBundle
}
