// Stand-in for oracle.mds.core.IsolationLevel, from the metadata store API (no registry serves it).
package oracle.mds.core;

/** How a metadata session sees the changes of other sessions. */
public enum IsolationLevel {
    READ_COMMITTED
}
