// Stand-in for com.thortech.xl.ddm.engine.SchemaFacade, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.engine;

import com.thortech.util.logging.Logger;

/** The deployment manager's import engine; the project uses its log. */
public class SchemaFacade {

    public static final Logger ddm = Logger.getLogger("XELLERATE.DDM");
}
