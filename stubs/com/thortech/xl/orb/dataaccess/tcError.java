// Stand-in for com.thortech.xl.orb.dataaccess.tcError, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.orb.dataaccess;

import java.io.Serializable;

/** An error or rejection that a legacy data object reports: its code, description and action. */
public class tcError implements Serializable {

    private static final long serialVersionUID = 1L;

    public String isCode;

    public String isDescription;

    public String isAction;

    public tcError(String code, String description, String action) {
        isCode = code;
        isDescription = description;
        isAction = action;
    }
}
