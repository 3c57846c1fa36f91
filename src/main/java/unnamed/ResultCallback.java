package unnamed;

public final class ResultCallback {
}
