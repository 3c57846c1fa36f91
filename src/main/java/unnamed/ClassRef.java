/*
 * Record wrapping a Class; simpleName comes from its Kotlin class.
 */
package unnamed;

import kotlin.jvm.JvmClassMappingKt;

public record ClassRef(Class<?> type) {
    public String simpleName() {
        return JvmClassMappingKt.getKotlinClass(type).getSimpleName();
    }
}
