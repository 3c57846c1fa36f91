/*
 * Static helpers for parsing three-part versions, packing colours, loading colour lists and
 * wrapping text in a layout box.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class CoroutineUtils {
    public static Version parseVersion(String text) {
        // "1.2.3" gives Version(1, 2, 3); extra parts are ignored, fewer than three throw
        // ArrayIndexOutOfBoundsException, and non-digits throw NumberFormatException.
        String[] parts = text.split("\\.");
        return new Version(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
    }

    public static long color(long argb) {
        // Keeps the low 32 bits and moves them to the high half: 0xFF00FF00 becomes
        // 0xFF00FF0000000000.
        return (argb & 0xffffffffL) << 32;
    }

    public static ColorStateList loadColorStateList(Context context, int resourceId) {
        return context.getColorStateList(resourceId);
    }

    public static List listOf(Object element) {
        return Collections.singletonList(element);
    }

    public static void basicText(String text, Pipeline modifier, TextStyleSpec style, int overflow, boolean softWrap,
            int maxLines, int minLines, UiComposer composer, int changed) {
        Boxes.box(modifier.then(new TextElement(text, style, overflow, softWrap, maxLines, minLines)),
                (UiComposerImpl) composer, changed);
    }

    public static void basicRichText(RichText text, Pipeline modifier, TextStyleSpec style, LazyValue onLayout,
            int overflow, boolean softWrap, int maxLines, int minLines, Map inlineContent, UiComposer composer,
            int changed, int changed1) {
        // Both text helpers attach a TextElement to the modifier chain and render it as one box.
        Boxes.box(modifier.then(new TextElement(text, style, overflow, softWrap, maxLines, minLines)),
                (UiComposerImpl) composer, changed);
    }
}
