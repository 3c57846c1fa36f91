/*
 * Builds eleven colors with CoroutineUtils.color when the class loads and keeps four of them in
 * static fields. The other seven results are thrown away.
 */
package unnamed;

public abstract class ColorPalette {
    public static final long colorDark;
    public static final long colorLight;
    public static final long colorMedium;
    public static final long colorDeep;

    static {
        // Unassigned calls keep no result; only the four assigned colors can be reached.
        CoroutineUtils.color(4294442727L);
        colorLight = CoroutineUtils.color(4293721291L);
        CoroutineUtils.color(4292475293L);
        colorMedium = CoroutineUtils.color(4290703972L);
        CoroutineUtils.color(4288931381L);
        colorDeep = CoroutineUtils.color(4286893078L);
        CoroutineUtils.color(4284850957L);
        CoroutineUtils.color(4283268111L);
        colorDark = CoroutineUtils.color(4282343954L);
        CoroutineUtils.color(4281750292L);
        CoroutineUtils.color(4279905797L);
    }
}
