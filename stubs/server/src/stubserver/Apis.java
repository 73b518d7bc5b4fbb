/*
 * Calls each endpoint group's register on the server in turn.
 */
package stubserver;

/** Every endpoint group of the server. */
final class Apis {
    private Apis() {
    }

    static void registerAll(StubServer s) {
        AuthApi.register(s);
        CommonApi.register(s);
        WebApi.register(s);
        ArchivesApi.register(s);
        TravelApi.register(s);
        OssApi.register(s);
        TaskApi.register(s);
        WarningApi.register(s);
        DiscoverApi.register(s);
        FeedbackApi.register(s);
        UpgradeApi.register(s);
        PushApi.register(s);
        HomeApi.register(s);
        MessageApi.register(s);
        UserApi.register(s);
        ScheduleApi.register(s);
        SignApi.register(s);
        TrackerApi.register(s);
    }
}
