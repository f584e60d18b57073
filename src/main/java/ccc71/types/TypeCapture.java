/*
 * Type token. The canonical type, its raw class and its hash are computed once in either
 * constructor. Equality compares canonical types, so two separately created captures of the same
 * type are equal.
 */
package ccc71.types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import ccc71.reflect.GenericTypes;

/**
 * Captures a generic type argument from an anonymous subclass so that it can
 * be read at runtime.
 *
 * @param <T> the captured type parameter
 */
public class TypeCapture<T> {

    public final Type type;
    public final Class<? super T> rawType;
    public final int hash;

    /**
     * Reads the type argument from the direct superclass, so it works only through a subclass such
     * as new TypeCapture<List<String>>(){}. A plain new TypeCapture() sees a Class superclass and
     * throws.
     */
    public TypeCapture() {
        Type superclass = getClass().getGenericSuperclass();
        if (superclass instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }
        ParameterizedType parameterized = (ParameterizedType) superclass;
        this.type = GenericTypes.canonicalize(parameterized.getActualTypeArguments()[0]);
        this.rawType =
                (Class<? super T>) GenericTypes.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    /**
     * Builds a token from an existing Type without subclassing. Null is rejected at once.
     */
    public TypeCapture(Type type) {
        if (type == null) {
            throw new NullPointerException();
        }
        this.type = GenericTypes.canonicalize(type);
        this.rawType = (Class<? super T>) GenericTypes.getRawType(this.type);
        this.hash = this.type.hashCode();
    }

    @Override
    public final boolean equals(Object o) {
        return o instanceof TypeCapture<?>
                && GenericTypes.typesEqual(this.type, ((TypeCapture<?>) o).type);
    }

    @Override
    public final int hashCode() {
        // Uses the hash cached from the canonical type, so captures that are equal have equal
        // hashes.
        return this.hash;
    }

    @Override
    public final String toString() {
        return GenericTypes.typeToString(this.type);
    }
}
