package unnamed;

public abstract class ToggleStyleMaps {
    public static final int[] $SwitchMap$com$norvanix$ui$compose$components$controls$toggle$ToggleStyle = {1, 2};
}
