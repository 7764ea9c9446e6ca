// Stand-in for com.thortech.xl.ddm.engine.repository.intf.ICache, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine.repository.intf;

/** The cache of an import run, handed to the import handlers. */
public interface ICache {
}
