// Stand-in for com.thortech.util.VelocityUtils, from the legacy operations API (no registry serves it).
package com.thortech.util;

import org.apache.velocity.app.VelocityEngine;

/** Hands out the server's Velocity template engine. */
public class VelocityUtils {

    private static VelocityEngine engine;

    public static synchronized VelocityEngine getVelocityEngine() throws Exception {
        if (engine == null) {
            engine = new VelocityEngine();
            engine.init();
        }
        return engine;
    }
}
