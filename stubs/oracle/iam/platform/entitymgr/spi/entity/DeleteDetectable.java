// Stand-in for the host platform's DeleteDetectable: a data provider that detects deleted entities.
package oracle.iam.platform.entitymgr.spi.entity;

/**
 * A data provider that detects deleted entities.
 */
public interface DeleteDetectable extends DataProvider {
}
