/*
 * Turns array classes and foreign GenericArrayType values into GenericArrayTypeImpl over the same
 * component type, so both kinds of array reach equals in one form. equalsType peels matching
 * generic-array layers recursively, then compares canonical forms with Objects.equals, and
 * typeName prints a Class by its binary name and any other Type by toString.
 */
package unnamed;

import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class TypeUtils {
    public static Type canonicalize(Type type) {
        if (type instanceof Class && ((Class<?>) type).isArray()) {
            return new GenericArrayTypeImpl(((Class<?>) type).getComponentType());
        }
        // The impl check returns an already canonical value as it is instead of wrapping it again.
        if (type instanceof GenericArrayType && !(type instanceof GenericArrayTypeImpl)) {
            return new GenericArrayTypeImpl(((GenericArrayType) type).getGenericComponentType());
        }
        return type;
    }

    public static String typeName(Type type) {
        return type instanceof Class ? ((Class<?>) type).getName() : type.toString();
    }

    public static boolean equalsType(Type a, Type b) {
        if (a instanceof GenericArrayType && b instanceof GenericArrayType) {
            return equalsType(((GenericArrayType) a).getGenericComponentType(),
                    ((GenericArrayType) b).getGenericComponentType());
        }
        return Objects.equals(canonicalize(a), canonicalize(b));
    }
}
