package unnamed;

public abstract class ComponentActivityHolder extends ComponentActivityBase {
    public Controller controller;
}
