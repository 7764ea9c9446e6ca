// Stand-in for com.thortech.xl.dataobj.tcCatalog, from the legacy operations API and its database layer (no registry serves it).
package com.thortech.xl.dataobj;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import oracle.iam.catalog.vo.Catalog;

/** A catalog item (table CATALOG). */
public class tcCatalog extends tcTableDataObj {

    public tcCatalog(tcDataBase database, long catalogKey, byte[] rowVersion) {
        super(database, "CATALOG", String.valueOf(catalogKey), rowVersion);
    }

    /** Takes the item's properties as the stored values (the "before" of the audit trail). */
    public void setCurrentData(Catalog catalog, boolean replace) {
        setCurrentData(properties(catalog), replace);
    }

    /** Sets the item's properties. */
    public void setData(Catalog catalog, boolean replace) {
        setData(properties(catalog), replace);
    }

    private static Map<String, String> properties(Catalog catalog) {
        Map<String, String> data = new HashMap<String, String>();
        if (catalog != null) {
            try {
                BeanInfo info = Introspector.getBeanInfo(Catalog.class, Object.class);
                for (PropertyDescriptor property : info.getPropertyDescriptors()) {
                    if (property.getReadMethod() != null) {
                        Object value = property.getReadMethod().invoke(catalog);
                        data.put(property.getName(), value == null ? null : value.toString());
                    }
                }
            } catch (IntrospectionException | IllegalAccessException | InvocationTargetException e) {
                throw new IllegalStateException(e);
            }
        }
        return data;
    }
}
