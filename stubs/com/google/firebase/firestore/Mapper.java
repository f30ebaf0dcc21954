// Part of the in-memory Firestore replacement (firebase-firestore is not served): converts values and
// POJOs to the stored form and back, honouring @Exclude and @DocumentId.
package com.google.firebase.firestore;

import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

final class Mapper {
    private static final Map<Class<?>, Bean> BEANS = new ConcurrentHashMap<>();

    private Mapper() {}

    // A fresh copy in the stored form: integral numbers as Long, floating ones as Double, enums by
    // name, collections as lists, POJOs as maps.
    static Object toStored(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean || v instanceof Long || v instanceof Double) return v;
        if (v instanceof Float) return ((Float) v).doubleValue();
        // Every other Number type, including Short, Byte, BigDecimal and BigInteger, becomes a
        // long here, so a BigDecimal of 1.5 is stored as 1. Firestore instead rejects number types
        // other than int, long, float and double.
        if (v instanceof Number) return ((Number) v).longValue();
        // A Date stays a Date in this store, where Firestore stores a Timestamp.
        if (v instanceof Date) return new Date(((Date) v).getTime());
        if (v instanceof Enum) return ((Enum<?>) v).name();
        // Any Collection, including a Set, is stored as a list here, where Firestore accepts only
        // Lists.
        if (v instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object e : (Collection<?>) v) list.add(toStored(e));
            return list;
        }
        if (v instanceof Map) {
            Map<String, Object> map = new LinkedHashMap<>();
            // Keys of any type are turned into strings with String.valueOf, so a key 7 becomes
            // "7". Firestore refuses maps whose keys are not strings.
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) map.put(String.valueOf(e.getKey()), toStored(e.getValue()));
            return map;
        }
        if (v.getClass().isArray()) throw new IllegalArgumentException("Arrays are not supported; use Lists");
        return bean(v.getClass()).write(v);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> toMap(Object data) {
        if (data == null) throw new NullPointerException("Provided data must not be null.");
        Object stored = toStored(data);
        if (!(stored instanceof Map)) throw new IllegalArgumentException("Data must be a Map or a POJO: " + data);
        return (Map<String, Object>) stored;
    }

    static <T> T toObject(Map<String, Object> data, Class<T> type, String documentId) {
        return type.cast(bean(type).read(data, documentId));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static Object convert(Object v, Type type) {
        if (v == null) return null;
        Class<?> raw = raw(type);
        if (raw == Object.class) return toStored(v);
        if (v instanceof String && raw == String.class || v instanceof Boolean && (raw == Boolean.class || raw == boolean.class)) return v;
        if (v instanceof Number) {
            Number n = (Number) v;
            // intValue truncates and wraps without an error, so 2.9 gives 2 and 3000000000 gives a
            // negative int. Firestore refuses a decimal or out-of-range value for an int.
            if (raw == int.class || raw == Integer.class) return n.intValue();
            if (raw == long.class || raw == Long.class) return n.longValue();
            if (raw == double.class || raw == Double.class) return n.doubleValue();
            if (raw == float.class || raw == Float.class) return n.floatValue();
            if (raw == Number.class) return v;
        }
        if (v instanceof Date && raw == Date.class) return new Date(((Date) v).getTime());
        if (v instanceof String && raw.isEnum()) return Enum.valueOf((Class) raw, (String) v);
        if (v instanceof List && raw.isAssignableFrom(ArrayList.class)) {
            List<Object> list = new ArrayList<>();
            for (Object e : (List<?>) v) list.add(convert(e, argument(type, 0)));
            return list;
        }
        if (v instanceof Map && raw.isAssignableFrom(HashMap.class)) {
            Map<String, Object> map = new HashMap<>();
            for (Map.Entry<String, ?> e : ((Map<String, ?>) v).entrySet()) map.put(e.getKey(), convert(e.getValue(), argument(type, 1)));
            return map;
        }
        if (v instanceof Map && !raw.isPrimitive() && !raw.isInterface() && !raw.getName().startsWith("java.")) return bean(raw).read((Map<String, Object>) v, null);
        throw new RuntimeException("Could not convert a value of type " + v.getClass().getName() + " to " + raw.getName());
    }

    private static Class<?> raw(Type type) {
        if (type instanceof Class) return (Class<?>) type;
        if (type instanceof ParameterizedType) return raw(((ParameterizedType) type).getRawType());
        if (type instanceof WildcardType) return raw(((WildcardType) type).getUpperBounds()[0]);
        return Object.class;
    }

    private static Type argument(Type type, int i) {
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[i] : Object.class;
    }

    private static Bean bean(Class<?> type) {
        return BEANS.computeIfAbsent(type, Bean::new);
    }

    private static RuntimeException unwrap(Exception e) {
        Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
        return t instanceof RuntimeException ? (RuntimeException) t : new RuntimeException(t);
    }

    // The properties of a class: public getters (getX, isX), setters (setX) and fields. Names
    // under @Exclude or @DocumentId, on any of them or on a field of any visibility, are kept
    // lower-cased, so a private field "Id" also marks the property "id".
    private static final class Bean {
        final Class<?> type;
        final Map<String, Method> getters = new LinkedHashMap<>();
        final Map<String, Method> setters = new HashMap<>();
        final Map<String, Field> fields = new LinkedHashMap<>();
        final Map<String, Field> idFields = new HashMap<>();
        final Set<String> excluded = new HashSet<>();
        final Set<String> documentIds = new HashSet<>();

        Bean(Class<?> type) {
            this.type = type;
            for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) continue;
                    note(f, f.getName());
                    if (f.isAnnotationPresent(DocumentId.class)) idFields.put(lower(f.getName()), accessible(f));
                }
            }
            for (Method m : type.getMethods()) {
                if (Modifier.isStatic(m.getModifiers()) || m.isBridge() || m.getDeclaringClass() == Object.class) continue;
                String n = m.getName();
                String name = null;
                if (m.getParameterCount() == 0 && m.getReturnType() != void.class) {
                    name = property(n, n.startsWith("get") ? 3 : n.startsWith("is") ? 2 : 0);
                    if (name != null) getters.putIfAbsent(name, accessible(m));
                } else if (m.getParameterCount() == 1 && n.startsWith("set")) {
                    name = property(n, 3);
                    if (name != null) setters.putIfAbsent(name, accessible(m));
                }
                if (name != null) note(m, name);
            }
            for (Field f : type.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers())) fields.put(f.getName(), accessible(f));
            }
        }

        private static <A extends AccessibleObject> A accessible(A member) {
            member.setAccessible(true);
            return member;
        }

        private static String property(String name, int prefix) {
            if (prefix == 0 || name.length() <= prefix) return null;
            return Character.toLowerCase(name.charAt(prefix)) + name.substring(prefix + 1);
        }

        private static String lower(String name) {
            return name.toLowerCase(Locale.ROOT);
        }

        private void note(AccessibleObject member, String name) {
            if (member.isAnnotationPresent(Exclude.class)) excluded.add(lower(name));
            if (member.isAnnotationPresent(DocumentId.class)) documentIds.add(lower(name));
        }

        private boolean mapped(String name) {
            return !excluded.contains(lower(name)) && !documentIds.contains(lower(name));
        }

        Map<String, Object> write(Object o) {
            Map<String, Object> map = new LinkedHashMap<>();
            try {
                for (Map.Entry<String, Method> e : getters.entrySet()) {
                    if (mapped(e.getKey())) map.put(e.getKey(), toStored(e.getValue().invoke(o)));
                }
                for (Map.Entry<String, Field> e : fields.entrySet()) {
                    if (mapped(e.getKey())) map.put(e.getKey(), toStored(e.getValue().get(o)));
                }
            } catch (ReflectiveOperationException e) {
                throw unwrap(e);
            }
            return map;
        }

        // Unknown fields are ignored. A null is not given to a primitive, nor kept when a
        // (Kotlin) setter refuses it with a NullPointerException: the default value stays.
        Object read(Map<String, Object> data, String documentId) {
            Object o;
            try {
                Constructor<?> c = type.getDeclaredConstructor();
                c.setAccessible(true);
                o = c.newInstance();
            } catch (NoSuchMethodException e) {
                throw new RuntimeException("Class " + type.getName() + " does not define a no-argument constructor.");
            } catch (ReflectiveOperationException e) {
                throw unwrap(e);
            }
            for (Map.Entry<String, Object> e : data.entrySet()) {
                if (!mapped(e.getKey())) continue;
                Method setter = setters.get(e.getKey());
                Field field = fields.get(e.getKey());
                if (setter != null) set(o, setter, convert(e.getValue(), setter.getGenericParameterTypes()[0]));
                else if (field != null) set(o, field, convert(e.getValue(), field.getGenericType()));
            }
            if (documentId != null) {
                for (String name : documentIds) {
                    Method setter = null;
                    for (Map.Entry<String, Method> s : setters.entrySet()) if (lower(s.getKey()).equals(name)) setter = s.getValue();
                    if (setter != null) set(o, setter, documentId);
                    else if (idFields.containsKey(name)) set(o, idFields.get(name), documentId);
                }
            }
            return o;
        }

        private static void set(Object o, AccessibleObject member, Object value) {
            boolean isMethod = member instanceof Method;
            Class<?> t = isMethod ? ((Method) member).getParameterTypes()[0] : ((Field) member).getType();
            if (value == null && t.isPrimitive()) return;
            try {
                if (isMethod) ((Method) member).invoke(o, value);
                else ((Field) member).set(o, value);
            } catch (InvocationTargetException e) {
                if (value == null && e.getCause() instanceof NullPointerException) return;
                throw unwrap(e);
            } catch (IllegalAccessException e) {
                throw unwrap(e);
            }
        }
    }
}
