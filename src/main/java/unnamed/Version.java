package unnamed;

public record Version(int major, int minor, int patch) {
}
