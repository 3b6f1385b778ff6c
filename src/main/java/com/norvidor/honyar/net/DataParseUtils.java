package com.norvidor.honyar.net;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

public class DataParseUtils {

    /** The instance fields of cls and its superclasses, up to but not including stopClass. */
    public static List<Field> getFields(Class<?> cls, Class<?> stopClass) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = cls; c != null && c != stopClass; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (!Modifier.isStatic(f.getModifiers())) {
                    fields.add(f);
                }
            }
        }
        return fields;
    }
}
