package stubserver;

/** Every endpoint group of the server. */
final class Apis {
    private Apis() {
    }

    static void registerAll(StubServer s) {
        AuthApi.register(s);
        CommonApi.register(s);
    }
}
