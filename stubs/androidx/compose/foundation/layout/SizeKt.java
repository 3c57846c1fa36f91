// Stands in for Jetpack Compose's size modifiers in androidx.compose.foundation.layout.
package androidx.compose.foundation.layout;

import unnamed.Pipeline;

public final class SizeKt {
    public static final class Size implements Pipeline {
        public final String kind;
        public final float value;

        Size(String kind, float value) {
            this.kind = kind;
            this.value = value;
        }
    }

    /**
     * Records only a kind and value; Compose's height adds a size element fixing minimum and
     * maximum height.
     */
    public static Pipeline height(Pipeline modifier, float height) {
        return modifier.then(new Size("height", height));
    }

    public static Pipeline width(Pipeline modifier, float width) {
        return modifier.then(new Size("width", width));
    }

    public static Pipeline e(Pipeline modifier) {
        return modifier.then(new Size("e", Float.NaN));
    }

    public static Pipeline f(Pipeline modifier) {
        return modifier.then(new Size("f", Float.NaN));
    }

    public static Pipeline j(Pipeline modifier) {
        return modifier.then(new Size("j", Float.NaN));
    }
}
