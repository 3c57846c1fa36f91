package unnamed;

public final class TextStyleSet {
    public final TextStyleSpec displayLarge;
    public final TextStyleSpec displayMedium;
    public final TextStyleSpec displaySmall;
    public final TextStyleSpec headlineLarge;
    public final TextStyleSpec headlineMedium;
    public final TextStyleSpec headlineSmall;
    public final TextStyleSpec titleLarge;

    /**
     * Every style uses the default font family; each spec takes size, weight, family, a second sp
     * value and a flag int.
     */
    public TextStyleSet() {
        TextFont fontFamily = Fonts.defaultFamily;
        TextWeight regular = TextWeight.regular;
        new TextStyleSpec(TextUnits.sp(30), regular, fontFamily, 0L, 16777177);
        new TextStyleSpec(TextUnits.sp(20), regular, fontFamily, 0L, 16777177);
        TextStyleSpec displayLarge = new TextStyleSpec(TextUnits.sp(35), regular, fontFamily, 0L, 16777177);
        // A zero second value goes with flag 16777177 and a set one with 16646105; e.g.
        // displayMedium is 18sp regular with 20sp.
        TextStyleSpec displayMedium = new TextStyleSpec(TextUnits.sp(18), regular, fontFamily, TextUnits.sp(20), 16646105);
        TextWeight mediumWeight = TextWeight.medium;
        TextStyleSpec displaySmall = new TextStyleSpec(TextUnits.sp(16), mediumWeight, fontFamily, TextUnits.sp(18), 16646105);
        TextStyleSpec headlineLarge = new TextStyleSpec(TextUnits.sp(16), regular, fontFamily, TextUnits.sp(18), 16646105);
        TextStyleSpec headlineMedium = new TextStyleSpec(TextUnits.sp(20), mediumWeight, fontFamily, TextUnits.sp(30), 16646105);
        TextStyleSpec headlineSmall = new TextStyleSpec(TextUnits.sp(20), regular, fontFamily, TextUnits.sp(30), 16646105);
        new TextStyleSpec(TextUnits.sp(14), mediumWeight, fontFamily, TextUnits.sp(16), 16646105);
        TextStyleSpec titleLarge = new TextStyleSpec(TextUnits.sp(14), regular, fontFamily, TextUnits.sp(16), 16646105);
        new TextStyleSpec(TextUnits.sp(12), mediumWeight, fontFamily, 0L, 16777177);
        new TextStyleSpec(TextUnits.sp(12), regular, fontFamily, 0L, 16777177);
        // displayLarge is the largest at 35sp with no second value; titleLarge is 14sp regular
        // with 16sp.
        this.displayLarge = displayLarge;
        this.displayMedium = displayMedium;
        this.displaySmall = displaySmall;
        this.headlineLarge = headlineLarge;
        this.headlineMedium = headlineMedium;
        this.headlineSmall = headlineSmall;
        this.titleLarge = titleLarge;
    }
}
