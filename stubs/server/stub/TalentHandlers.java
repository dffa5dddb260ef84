package stub;

/**
 * Functions of part E (advisers (1800/*)). Register each one in register(), e.g.
 * server.on(1400, 6, TalentHandlers::order) with a method static Table order(State state, Request req).
 */
final class TalentHandlers {
    static void register(StubServer server) {
    }
}
