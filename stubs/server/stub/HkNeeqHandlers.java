package stub;

/**
 * Functions of part L (HK Stock Connect, NEEQ share transfer, voting, e-contracts, business handling). Register each one in register(), e.g.
 * server.on(1400, 6, HkNeeqHandlers::order) with a method static Table order(State state, Request req).
 */
final class HkNeeqHandlers {
    static void register(StubServer server) {
    }
}
