/*
 * Text composer whose quoted printing either defers to the superclass or writes the raw string
 * straight to the sink, chosen by a constructor flag.
 */
package unnamed;

public final class ConditionalStringWriter extends TextComposer {
    public final boolean propagateToSuper;

    public ConditionalStringWriter(TextSink output, boolean strict) {
        super(output);
        this.propagateToSuper = strict;
    }

    @Override
    public final void printQuoted(String string) {
        // Throws NullPointerException on a null string before either branch runs.
        string.getClass();
        if (this.propagateToSuper) {
            super.printQuoted(string);
        } else {
            ((TextSink) this.secondary).write(string);
        }
    }
}
