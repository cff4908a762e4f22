// Part of the Weex SDK stand-in (no class of this name in the SDK): does the JS bridge's share of a
// call into native code. It finds a @JSMethod (by alias) or @WXComponentProp (by name) method, turns
// JSON-like arguments into the parameter types as the bridge does when it decodes a call's JSON, and
// invokes the method.
package com.taobao.weex.bridge;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.annotation.JSMethod;
import com.taobao.weex.ui.component.WXComponentProp;

import java.lang.reflect.Array;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public final class WXMethodInvoker {

    private WXMethodInvoker() {
    }

    /** The @JSMethod method of the class (or a superclass) called name, preferring one taking argCount arguments. */
    public static Method findJSMethod(Class<?> cls, String name, int argCount) {
        Method found = null;
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                JSMethod annotation = method.getAnnotation(JSMethod.class);
                if (annotation == null || method.isBridge() || method.isSynthetic()) {
                    continue;
                }
                String alias = JSMethod.NOT_SET.equals(annotation.alias()) ? method.getName() : annotation.alias();
                if (alias.equals(name)) {
                    if (method.getParameterTypes().length == argCount) {
                        return method;
                    }
                    if (found == null) {
                        found = method;
                    }
                }
            }
        }
        return found;
    }

    /** The method of the class (or a superclass) annotated @WXComponentProp(name = name), or null. */
    public static Method findPropSetter(Class<?> cls, String name) {
        for (Class<?> c = cls; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                WXComponentProp prop = method.getAnnotation(WXComponentProp.class);
                if (prop != null && prop.name().equals(name) && method.getParameterTypes().length == 1
                        && !method.isBridge() && !method.isSynthetic()) {
                    return method;
                }
            }
        }
        return null;
    }

    /**
     * Calls method on target with args converted to its parameter types. Missing trailing arguments
     * become null/0/false, extra ones are dropped. An exception thrown by the method is rethrown as
     * it is when unchecked, else wrapped in a RuntimeException.
     */
    public static Object invoke(Object target, Method method, Object[] args) {
        Type[] types = method.getGenericParameterTypes();
        Object[] converted = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            converted[i] = convert(args != null && i < args.length ? args[i] : null, types[i]);
        }
        method.setAccessible(true);
        try {
            return method.invoke(target, converted);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
                throw (Error) cause;
            }
            throw new RuntimeException(cause);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Converts a JSON-like value (Map, List, String, Number, Boolean, JSCallback) to the given type. */
    public static Object convert(Object value, Type type) {
        Class<?> raw = rawClass(type);
        if (raw.isPrimitive()) {
            return toPrimitive(value, raw);
        }
        if (value == null) {
            return null;
        }
        if (JSCallback.class.isAssignableFrom(raw)) {
            if (value instanceof JSCallback) {
                return value;
            }
            throw new IllegalArgumentException("a JSCallback is needed, got " + value.getClass().getName());
        }
        if (raw == String.class) {
            if (value instanceof String) {
                return value;
            }
            if (value instanceof Map || value instanceof Collection || value.getClass().isArray()) {
                return JSON.toJSONString(value);
            }
            return String.valueOf(value);
        }
        if (Number.class.isAssignableFrom(raw) || raw == Boolean.class || raw == Character.class) {
            return box(toPrimitive(value, primitiveOf(raw)), raw);
        }
        if (raw == JSONObject.class) {
            if (value instanceof JSONObject) {
                return value;
            }
            if (value instanceof String) {
                return JSON.parseObject((String) value);
            }
            if (value instanceof Map) {
                return new JSONObject(castMap(value));
            }
            return JSON.toJSON(value);
        }
        if (raw == JSONArray.class) {
            if (value instanceof JSONArray) {
                return value;
            }
            if (value instanceof String) {
                return JSON.parseArray((String) value);
            }
            return new JSONArray(toList(value));
        }
        if (raw.isArray()) {
            List<Object> list = toList(value instanceof String ? JSON.parseArray((String) value) : value);
            Type componentType = type instanceof GenericArrayType
                    ? ((GenericArrayType) type).getGenericComponentType() : raw.getComponentType();
            Object array = Array.newInstance(raw.getComponentType(), list.size());
            for (int i = 0; i < list.size(); i++) {
                Array.set(array, i, convert(list.get(i), componentType));
            }
            return array;
        }
        if (Map.class.isAssignableFrom(raw)) {
            if (value instanceof String) {
                value = JSON.parseObject((String) value);
            }
            if (raw.isInstance(value)) {
                return value;
            }
            return JSON.parseObject(JSON.toJSONString(value), type);
        }
        if (Collection.class.isAssignableFrom(raw)) {
            if (value instanceof String) {
                value = JSON.parseArray((String) value);
            } else if (value.getClass().isArray()) {
                value = toList(value);
            }
            if (raw.isInstance(value) && !(type instanceof ParameterizedType)) {
                return value;
            }
            return JSON.parseObject(JSON.toJSONString(value), type);
        }
        if (raw.isInstance(value)) {
            return value;
        }
        // a bean: the way the bridge would decode the value's JSON
        String json = value instanceof String ? (String) value : JSON.toJSONString(value);
        return JSON.parseObject(json, type);
    }

    private static Class<?> rawClass(Type type) {
        if (type instanceof Class) {
            return (Class<?>) type;
        }
        if (type instanceof ParameterizedType) {
            return rawClass(((ParameterizedType) type).getRawType());
        }
        if (type instanceof GenericArrayType) {
            return Array.newInstance(rawClass(((GenericArrayType) type).getGenericComponentType()), 0).getClass();
        }
        return Object.class;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> castMap(Object value) {
        return (Map<String, Object>) value;
    }

    private static List<Object> toList(Object value) {
        if (value instanceof List) {
            return castList(value);
        }
        if (value instanceof Collection) {
            return new ArrayList<Object>((Collection<?>) value);
        }
        if (value.getClass().isArray()) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < Array.getLength(value); i++) {
                list.add(Array.get(value, i));
            }
            return list;
        }
        return new ArrayList<Object>(Arrays.asList(value));
    }

    @SuppressWarnings("unchecked")
    private static List<Object> castList(Object value) {
        return (List<Object>) value;
    }

    private static Class<?> primitiveOf(Class<?> boxed) {
        if (boxed == Integer.class) return int.class;
        if (boxed == Long.class) return long.class;
        if (boxed == Float.class) return float.class;
        if (boxed == Double.class) return double.class;
        if (boxed == Short.class) return short.class;
        if (boxed == Byte.class) return byte.class;
        if (boxed == Boolean.class) return boolean.class;
        if (boxed == Character.class) return char.class;
        return double.class;
    }

    private static Object box(Object primitive, Class<?> boxed) {
        if (boxed == Number.class || boxed.isInstance(primitive)) {
            return primitive;
        }
        // BigDecimal/BigInteger and the like
        return JSON.parseObject(String.valueOf(primitive), boxed);
    }

    private static Object toPrimitive(Object value, Class<?> primitive) {
        if (primitive == boolean.class) {
            if (value instanceof Boolean) {
                return value;
            }
            if (value instanceof Number) {
                return ((Number) value).doubleValue() != 0;
            }
            return value != null && "true".equalsIgnoreCase(value.toString().trim());
        }
        if (primitive == char.class) {
            String text = value == null ? "" : value.toString();
            return text.isEmpty() ? '\0' : text.charAt(0);
        }
        double number;
        if (value instanceof Number) {
            number = ((Number) value).doubleValue();
        } else if (value instanceof Boolean) {
            number = (Boolean) value ? 1 : 0;
        } else if (value == null || value.toString().trim().isEmpty()) {
            number = 0;
        } else {
            try {
                number = Double.parseDouble(value.toString().trim());
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException("not a number: " + value);
            }
        }
        if (value instanceof Long && primitive == long.class) return value;
        if (primitive == int.class) return (int) number;
        if (primitive == long.class) return (long) number;
        if (primitive == float.class) return (float) number;
        if (primitive == short.class) return (short) number;
        if (primitive == byte.class) return (byte) number;
        return number;
    }
}
