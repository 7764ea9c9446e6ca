// Stand-in for com.thortech.xl.dataobj.util.ChangeSet, from the legacy operations API (no registry serves it).
package com.thortech.xl.dataobj.util;

import java.util.HashMap;
import java.util.Set;

/** The fields of an entity that changed, with their old and new values. */
public class ChangeSet {

    private final Set<String> changedFields;

    private final HashMap<String, Object> oldValues;

    private final HashMap<String, Object> newValues;

    public ChangeSet(Set<String> changedFields, HashMap<String, Object> oldValues, HashMap<String, Object> newValues) {
        this.changedFields = changedFields;
        this.oldValues = oldValues;
        this.newValues = newValues;
    }

    /** The changes as XML: a ChangeSet element with a Change element (old and new value) for each field. */
    public String getXmlRepresentation() {
        StringBuilder xml = new StringBuilder("<ChangeSet>");
        for (String field : changedFields) {
            xml.append("<Change field=\"").append(escape(field)).append("\"><Old>")
               .append(escape(oldValues.get(field))).append("</Old><New>")
               .append(escape(newValues.get(field))).append("</New></Change>");
        }
        return xml.append("</ChangeSet>").toString();
    }

    private static String escape(Object value) {
        return value == null ? "" : value.toString().replace("&", "&amp;").replace("<", "&lt;")
            .replace(">", "&gt;").replace("\"", "&quot;");
    }
}
