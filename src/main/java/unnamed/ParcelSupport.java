package unnamed;

final class ParcelSupport {
    static int flag;
}
