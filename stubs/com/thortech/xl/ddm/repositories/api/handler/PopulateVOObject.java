// Stand-in for com.thortech.xl.ddm.repositories.api.handler.PopulateVOObject, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.repositories.api.handler;

import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;

import java.beans.PropertyDescriptor;
import java.beans.Introspector;
import java.util.Map;

/** Fills a value object from an imported object: each attribute through the setter of that name. */
public class PopulateVOObject {

    protected void populateVoObject(Object vo, ApiSchemaInstanceIntf instance) throws Exception {
        Map<String, Object> values = instance.getAttributeValues();
        for (PropertyDescriptor property : Introspector.getBeanInfo(vo.getClass()).getPropertyDescriptors()) {
            if (property.getWriteMethod() != null && values.containsKey(property.getName())) {
                property.getWriteMethod().invoke(vo, values.get(property.getName()));
            }
        }
    }
}
