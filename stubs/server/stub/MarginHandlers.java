package stub;

/**
 * Functions of part I (margin trading). Register each one in register(), e.g.
 * server.on(1400, 6, MarginHandlers::order) with a method static Table order(State state, Request req).
 */
final class MarginHandlers {
    static void register(StubServer server) {
    }
}
