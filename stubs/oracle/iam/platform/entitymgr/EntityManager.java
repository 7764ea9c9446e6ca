// Stand-in for the host platform's EntityManager: the store of entities by entity type and key: find, search, create, modify and delete.
package oracle.iam.platform.entitymgr;

/**
 * The store of entities by entity type and key: find, search, create, modify and delete.
 */
public interface EntityManager {
}
