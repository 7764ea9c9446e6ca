// Stand-in for com.thortech.xl.orb.dataaccess.tcDataSetData, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.orb.dataaccess;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** The rows and column names of a data set, as one value that can be handed on. */
public class tcDataSetData implements Serializable {

    private static final long serialVersionUID = 1L;

    public List<String> columns = new ArrayList<String>();

    public List<List<Object>> rows = new ArrayList<List<Object>>();
}
