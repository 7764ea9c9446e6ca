// Stand-in for the host platform's Repository: the repository (a directory or a database) that data providers read and write.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * The repository (a directory or a database) that data providers read and write.
 */
public interface Repository {

    public enum SchemaOperation {
        Add, Modify, Remove
    }
}
