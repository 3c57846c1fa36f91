/*
 * Interface for objects that can return a reflection GenericDeclaration.
 */
package unnamed;

import java.lang.reflect.GenericDeclaration;

public interface GenericDeclarationOwner {
    GenericDeclaration getGenericDeclaration();
}
