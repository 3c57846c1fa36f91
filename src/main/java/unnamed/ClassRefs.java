/*
 * Two factories that both wrap the given Class in a new ClassRef.
 */
package unnamed;

public final class ClassRefs {
    public static ClassRef of(Class<?> type) {
        return new ClassRef(type);
    }

    public static ClassRef kotlinClass(Class<?> type) {
        return new ClassRef(type);
    }
}
