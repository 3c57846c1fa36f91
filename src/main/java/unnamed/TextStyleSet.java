/*
 * Builds text styles on the default font family and keeps seven of them in final fields. Each
 * TextStyleSpec is built from a size in sp, a weight, the family, a second sp value or 0, and an
 * int argument.
 */
package unnamed;

public final class TextStyleSet {
    public final TextStyleSpec displayLarge;
    public final TextStyleSpec displayMedium;
    public final TextStyleSpec displaySmall;
    public final TextStyleSpec headlineLarge;
    public final TextStyleSpec headlineMedium;
    public final TextStyleSpec headlineSmall;
    public final TextStyleSpec titleLarge;

    public TextStyleSet () {
        TextFont fontFamily = Fonts.defaultFamily;
        TextWeight regular = TextWeight.regular;
        // In this constructor every spec with 0 as its second value takes 16777177 as its last
        // argument, and every spec with a second sp value takes 16646105.
        long t = TextUnits.sp(30);
        new TextStyleSpec(t, regular, fontFamily, 0L, 16777177);
        long t1 = TextUnits.sp(20);
        new TextStyleSpec(t1, regular, fontFamily, 0L, 16777177);
        long t2 = TextUnits.sp(35);
        // displayLarge: 35 sp, regular weight, 0 as the second value.
        TextStyleSpec displayLarge = new TextStyleSpec(t2, regular, fontFamily, 0L, 16777177);
        long t3 = TextUnits.sp(18);
        long t4 = TextUnits.sp(20);
        // displayMedium: 18 sp regular with 20 sp; displaySmall below is 16 sp medium with 18 sp.
        TextStyleSpec displayMedium = new TextStyleSpec(t3, regular, fontFamily, t4, 16646105);
        TextWeight mediumWeight = TextWeight.medium;
        long t5 = TextUnits.sp(16);
        long t6 = TextUnits.sp(18);
        TextStyleSpec displaySmall = new TextStyleSpec(t5, mediumWeight, fontFamily, t6, 16646105);
        long t7 = TextUnits.sp(16);
        long t8 = TextUnits.sp(18);
        TextStyleSpec headlineLarge = new TextStyleSpec(t7, regular, fontFamily, t8, 16646105);
        long t9 = TextUnits.sp(20);
        long t10 = TextUnits.sp(30);
        TextStyleSpec headlineMedium = new TextStyleSpec(t9, mediumWeight, fontFamily, t10, 16646105);
        long t11 = TextUnits.sp(20);
        long t12 = TextUnits.sp(30);
        TextStyleSpec headlineSmall = new TextStyleSpec(t11, regular, fontFamily, t12, 16646105);
        long t13 = TextUnits.sp(14);
        long t14 = TextUnits.sp(16);
        new TextStyleSpec(t13, mediumWeight, fontFamily, t14, 16646105);
        long t15 = TextUnits.sp(14);
        long t16 = TextUnits.sp(16);
        TextStyleSpec titleLarge = new TextStyleSpec(t15, regular, fontFamily, t16, 16646105);
        long t17 = TextUnits.sp(12);
        new TextStyleSpec(t17, mediumWeight, fontFamily, 0L, 16777177);
        long t18 = TextUnits.sp(12);
        new TextStyleSpec(t18, regular, fontFamily, 0L, 16777177);
        // Sizes do not follow the names. displayMedium at 18 sp is smaller than headlineMedium and
        // headlineSmall at 20/30 sp, which differ only in weight. headlineLarge matches
        // displaySmall's 16/18 sp but is regular, and titleLarge is 14/16 sp regular.
        this.displayLarge = displayLarge;
        this.displayMedium = displayMedium;
        this.displaySmall = displaySmall;
        this.headlineLarge = headlineLarge;
        this.headlineMedium = headlineMedium;
        this.headlineSmall = headlineSmall;
        this.titleLarge = titleLarge;
    }
}
