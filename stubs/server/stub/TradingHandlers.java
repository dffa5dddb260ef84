package stub;

/**
 * Functions of part G (orders, cancels, positions, assets, queries). Register each one in register(), e.g.
 * server.on(1400, 6, TradingHandlers::order) with a method static Table order(State state, Request req).
 */
final class TradingHandlers {
    static void register(StubServer server) {
    }
}
