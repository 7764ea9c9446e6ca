// Stand-in for com.oracle.iam.platform.utils.dbschema.RecompilePackages, from the host server libraries (no registry serves it).
package com.oracle.iam.platform.utils.dbschema;

/** Stand-in class; holds only the members that the project calls. */
public class RecompilePackages {
}
