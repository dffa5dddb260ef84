package stub;

/**
 * Functions of part D (quotes and watchlist (1100/*, watchlist 1300/4-5)). Register each one in register(), e.g.
 * server.on(1400, 6, QuoteHandlers::order) with a method static Table order(State state, Request req).
 */
final class QuoteHandlers {
    static void register(StubServer server) {
    }
}
