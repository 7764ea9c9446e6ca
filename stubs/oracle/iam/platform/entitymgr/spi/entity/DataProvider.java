// Stand-in for the host platform's DataProvider: a data provider: the store behind an entity type.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider: the store behind an entity type.
 */
public interface DataProvider {

    public enum OperationMode {
        SYNCHRONUS
    }
}
