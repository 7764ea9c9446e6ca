// Stand-in for oracle.mds.change.ChangeType, from the metadata store API (no registry serves it).
package oracle.mds.change;

/** What a change did to a metadata document. */
public enum ChangeType {
    CREATE, UPDATE, DELETE
}
