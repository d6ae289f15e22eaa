package net.zenvotro.winbase.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reads the type arguments of a generic type, e.g. Item of List<Item>.
 */
public class TypeWrap {

    private final Type mType;

    public TypeWrap(Type type) {
        mType = type;
    }

    /**
     * The first type argument, or null for a raw type.
     */
    public Type getActuralType0() {
        if (mType instanceof ParameterizedType) {
            return ((ParameterizedType) mType).getActualTypeArguments()[0];
        }
        return null;
    }
}
