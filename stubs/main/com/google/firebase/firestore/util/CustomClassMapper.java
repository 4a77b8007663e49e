// Stand-in for Firebase (com.google.firebase.firestore, .database): maps objects to stored values and back.
package com.google.firebase.firestore.util;

import com.google.firebase.Timestamp;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object is stored as a map of its properties: public getters (getX, isX) and public fields. It
 * is rebuilt with its no-argument constructor and setters (setX) or public fields; stored fields
 * the class lacks are skipped. Whole numbers are stored as Long, others as Double, dates as
 * Timestamp, enums by name.
 */
public final class CustomClassMapper {
    private CustomClassMapper() {
    }

    public static Object serialize(Object o) {
        if (o == null || o instanceof String || o instanceof Boolean || o instanceof Timestamp) {
            return o;
        }
        if (o instanceof Integer || o instanceof Long || o instanceof Short || o instanceof Byte) {
            return ((Number) o).longValue();
        }
        if (o instanceof Number) {
            return ((Number) o).doubleValue();
        }
        if (o instanceof Character) {
            return o.toString();
        }
        if (o instanceof Date) {
            return new Timestamp((Date) o);
        }
        if (o instanceof Enum) {
            return ((Enum<?>) o).name();
        }
        if (o instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                // Keys are turned into strings here, unlike Firebase's mapper, which rejects maps
                // whose keys are not strings.
                map.put(String.valueOf(e.getKey()), serialize(e.getValue()));
            }
            return map;
        }
        if (o instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object item : (Collection<?>) o) {
                list.add(serialize(item));
            }
            return list;
        }
        if (o.getClass().isArray()) {
            throw new IllegalArgumentException("arrays are not supported; use a List");
        }
        // Annotations such as @Exclude and @PropertyName are not read here, unlike Firebase's
        // mapper, which honours them.
        Map<String, Object> map = new LinkedHashMap<>();
        for (Method m : o.getClass().getMethods()) {
            String name = getterProperty(m);
            if (name != null) {
                map.put(name, serialize(invoke(m, o)));
            }
        }
        for (Field f : o.getClass().getFields()) {
            if (!Modifier.isStatic(f.getModifiers())) {
                try {
                    map.put(f.getName(), serialize(f.get(o)));
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        // A class with no properties gives an empty map here, unlike Firebase's mapper, which
        // throws.
        return map;
    }

    @SuppressWarnings("unchecked")
    public static <T> T convertToCustomClass(Object value, Class<T> type) {
        return (T) convert(value, type);
    }

    private static Object convert(Object value, Class<?> type) {
        if (type.isPrimitive()) {
            if (value == null) {
                throw new IllegalArgumentException("null for a " + type + " property");
            }
            if (type == boolean.class) return (Boolean) value;
            Number n = (Number) value;
            // Out-of-range numbers wrap here (3000000000L becomes -1294967296), unlike Firebase's
            // mapper, which rejects values outside int's range.
            if (type == int.class) return n.intValue();
            if (type == long.class) return n.longValue();
            if (type == double.class) return n.doubleValue();
            if (type == float.class) return n.floatValue();
            if (type == short.class) return n.shortValue();
            if (type == byte.class) return n.byteValue();
            throw new IllegalArgumentException("unsupported type " + type);
        }
        if (value == null) return null;
        if (type == Integer.class) return ((Number) value).intValue();
        if (type == Long.class) return ((Number) value).longValue();
        if (type == Double.class) return ((Number) value).doubleValue();
        if (type == Float.class) return ((Number) value).floatValue();
        if (type == Date.class) return ((Timestamp) value).toDate();
        if (type.isEnum()) return enumValue(type, (String) value);
        // Lists and maps pass through as stored, so a List<Person> property receives maps, unlike
        // Firebase's mapper, which converts elements by the generic type.
        if (type.isInstance(value)) return value;
        if (!(value instanceof Map)) {
            throw new IllegalArgumentException("cannot store " + value.getClass().getName() + " in " + type.getName());
        }
        Object bean = newInstance(type);
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
            setProperty(bean, (String) e.getKey(), e.getValue());
        }
        return bean;
    }

    private static void setProperty(Object bean, String name, Object value) {
        String setter = "set" + Character.toUpperCase(name.charAt(0)) + name.substring(1);
        for (Method m : bean.getClass().getMethods()) {
            if (m.getName().equals(setter) && m.getParameterTypes().length == 1 && !Modifier.isStatic(m.getModifiers())) {
                try {
                    m.invoke(bean, convert(value, m.getParameterTypes()[0]));
                } catch (ReflectiveOperationException ex) {
                    throw new IllegalStateException(ex);
                }
                return;
            }
        }
        // A stored field with no setter and no public field is skipped silently here, unlike
        // Firebase's mapper, which logs a warning.
        try {
            Field f = bean.getClass().getField(name);
            if (!Modifier.isStatic(f.getModifiers())) {
                f.set(bean, convert(value, f.getType()));
            }
        } catch (NoSuchFieldException ignored) {
            // a stored field the class does not have
        } catch (IllegalAccessException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private static String getterProperty(Method m) {
        if (Modifier.isStatic(m.getModifiers()) || m.getParameterTypes().length != 0
                || m.getDeclaringClass() == Object.class || m.getReturnType() == void.class) {
            return null;
        }
        String n = m.getName();
        String rest;
        if (n.startsWith("get") && n.length() > 3) {
            rest = n.substring(3);
        } else if (n.startsWith("is") && n.length() > 2 && (m.getReturnType() == boolean.class || m.getReturnType() == Boolean.class)) {
            rest = n.substring(2);
        } else {
            return null;
        }
        return Character.toLowerCase(rest.charAt(0)) + rest.substring(1);
    }

    private static Object invoke(Method m, Object o) {
        try {
            return m.invoke(o);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object newInstance(Class<?> type) {
        try {
            Constructor<?> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(type.getName() + " needs a no-argument constructor", e);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object enumValue(Class<?> type, String name) {
        return Enum.valueOf((Class<Enum>) type, name);
    }
}
