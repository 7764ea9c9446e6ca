// Stand-in for com.oracle.iam.platform.utils.dbschema.RecompilePackages, from the host server libraries (no registry serves it).
package com.oracle.iam.platform.utils.dbschema;

/**
 * Recompiles the database's stored packages after the user schema changed. The embedded database
 * that the stand-in platform runs on has no stored packages, so there is nothing to recompile.
 */
public class RecompilePackages {

    public static void recompilePackages(String operation) {
    }
}
