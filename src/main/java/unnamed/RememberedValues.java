/*
 * Keeps a shared NoValue placeholder and a helper that returns a KeyedValue remembered by the
 * UiComposer. When the key is the default and the fallback equals the primary one, the helper
 * records an empty group and returns NoValue. Otherwise it reuses the remembered value, and stores
 * a new KeyedValue only when the key changed or the slot is empty.
 */
package unnamed;

public abstract class RememberedValues {
    public static final KeyedValue NoValue = new KeyedValue(Keys.defaultKey, Fallbacks.primary);
    
    public static final KeyedValue rememberValue(ValueKey key, UiComposer composer, int i) {
        boolean z;

        ValueFallback fallback = Fallbacks.secondary;
        if (key.equals(Keys.defaultKey) && fallback.equals(Fallbacks.primary)){
            UiComposerImpl composerImpl = (UiComposerImpl) composer;
            composerImpl.startGroup(-1073830487);
            composerImpl.endGroup(false);
            return NoValue;
        }
        UiComposerImpl composerImpl2 = (UiComposerImpl) composer;
        composerImpl2.startGroup(-1073779616);
        // With i = 4, (4 & 14) ^ 6 = 2 is not above 4, so changed() is skipped, but (4 & 6) == 4
        // forces a new value. With i = 0, 0 ^ 6 = 6 > 4, so changed(key) decides.
        if ((((i & 14) ^ 6) > 4 && composerImpl2.changed(key)) || (i & 6) == 4) {
            z = true;
        } else {
            z = false;
        }
        Object value = composerImpl2.nextRememberedValue();
        if (z || value == Remembered.EMPTY) {
            value = new KeyedValue(key, fallback);
            composerImpl2.updateRememberedValue(value);
        }
        KeyedValue keyedValue = (KeyedValue) value;
        composerImpl2.endGroup(false);
        return keyedValue;
    }
}
