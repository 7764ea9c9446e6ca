// Stand-in for com.thortech.xl.orb.api.tcMapping, from the legacy operations API (no registry serves it).
package com.thortech.xl.orb.api;

import java.io.Serializable;

/** A name and value pair handed to legacy operations. */
public class tcMapping implements Serializable {

    private static final long serialVersionUID = 1L;

    public String name;

    public String value;

    public tcMapping(String name, String value) {
        this.name = name;
        this.value = value;
    }
}
