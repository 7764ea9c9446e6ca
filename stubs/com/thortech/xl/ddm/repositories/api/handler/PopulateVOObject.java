// Stand-in for com.thortech.xl.ddm.repositories.api.handler.PopulateVOObject, from the legacy operations API (no registry serves it).
package com.thortech.xl.ddm.repositories.api.handler;

import com.thortech.xl.ddm.repositories.api.intf.ApiSchemaInstanceIntf;

import java.beans.PropertyDescriptor;
import java.beans.Introspector;
import java.util.Map;

/**
 * Fills a value object from an imported object: each attribute through the setter of that name, a
 * text value made the setter's type where that is a primitive, a number, a boolean or an enum.
 */
public class PopulateVOObject {

    protected void populateVoObject(Object vo, ApiSchemaInstanceIntf instance) throws Exception {
        Map<String, Object> values = instance.getAttributeValues();
        for (PropertyDescriptor property : Introspector.getBeanInfo(vo.getClass()).getPropertyDescriptors()) {
            if (property.getWriteMethod() != null && values.containsKey(property.getName())) {
                property.getWriteMethod().invoke(vo, convert(values.get(property.getName()), property.getPropertyType()));
            }
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object convert(Object value, Class<?> type) throws Exception {
        if (!(value instanceof String) || type == String.class || type == Object.class) {
            return value;
        }
        if (type.isEnum()) {
            return Enum.valueOf((Class<Enum>) type, (String) value);
        }
        if (type.isPrimitive()) {
            type = java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(type, 1), 0).getClass();
        }
        return type.getMethod("valueOf", String.class).invoke(null, value);
    }
}
