/*
 * Builds the launch intent and packs a returned result code and intent into an ActivityResult.
 */
package unnamed;

import android.content.Intent;

public final class ResultContract {
    public final byte kind;

    public ResultContract(byte kind) {
        this.kind = kind;
    }

    /**
     * The input must already be an Intent; any other object makes the cast throw
     * ClassCastException.
     */
    public Intent createIntent(Object input) {
        return (Intent) input;
    }

    public Object parseResult(int resultCode, Intent data) {
        return new ActivityResult(data, resultCode);
    }
}
