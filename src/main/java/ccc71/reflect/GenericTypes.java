package ccc71.reflect;

import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.Type;

/**
 * Generic type helpers for {@link ccc71.types.TypeCapture}, handed on to Gson's type utilities.
 */
public class GenericTypes {
    public static Type canonicalize(Type type) {
        return $Gson$Types.canonicalize(type);
    }

    public static Class<?> getRawType(Type type) {
        return $Gson$Types.getRawType(type);
    }

    public static boolean typesEqual(Type a, Type b) {
        return $Gson$Types.equals(a, b);
    }

    public static String typeToString(Type type) {
        return $Gson$Types.typeToString(type);
    }
}
