// Stand-in for com.thortech.xl.util.tcUtilityFactoryInternal, from the legacy operations API (no registry serves it).
package com.thortech.xl.util;

import Thor.API.tcUtilityFactory;

import java.util.Hashtable;

/** The utility factory used inside the server, on behalf of the user named. */
public class tcUtilityFactoryInternal extends tcUtilityFactory {

    private final String user;

    public tcUtilityFactoryInternal(Hashtable<?, ?> environment, String user) {
        this.user = user;
    }
}
