package stub;

/**
 * Functions of part F (trade login, session lock, trade home (1400/1001, 501, 1004, 1007, 545, 1002, 1003, 1031 ...)). Register each one in register(), e.g.
 * server.on(1400, 6, TradeLoginHandlers::order) with a method static Table order(State state, Request req).
 */
final class TradeLoginHandlers {
    static void register(StubServer server) {
    }
}
