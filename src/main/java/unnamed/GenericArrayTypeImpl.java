/*
 * GenericArrayType whose component type is canonicalized through TypeUtils at construction, and
 * which can be serialized. Equality goes through TypeUtils.equalsType, so it can compare with any
 * GenericArrayType implementation. hashCode is just the component's hash. toString appends "[]" to
 * the component's type name.
 */
package unnamed;

import java.io.Serializable;
import java.lang.reflect.GenericArrayType;
import java.lang.reflect.Type;
import java.util.Objects;

public final class GenericArrayTypeImpl implements GenericArrayType, Serializable {
    public final Type componentType;

    public GenericArrayTypeImpl(Type type) {
        // A null component type throws NullPointerException before canonicalization.
        Objects.requireNonNull(type);
        this.componentType = TypeUtils.canonicalize(type);
    }

    @Override
    public final Type getGenericComponentType() {
        return this.componentType;
    }

    @Override
    public final String toString() {
        return TypeUtils.typeName(this.componentType) + "[]";
    }

    @Override
    public final boolean equals(Object obj) {
        return obj instanceof GenericArrayType && TypeUtils.equalsType(this, (GenericArrayType) obj);
    }

    @Override
    public final int hashCode() {
        return this.componentType.hashCode();
    }
}
