package stub;

/**
 * Functions of part J (new shares (IPO) and funds). Register each one in register(), e.g.
 * server.on(1400, 6, IpoFundHandlers::order) with a method static Table order(State state, Request req).
 */
final class IpoFundHandlers {
    static void register(StubServer server) {
    }
}
