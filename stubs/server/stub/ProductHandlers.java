package stub;

/**
 * Functions of part K (OTC (1700/*), cash and repo products, pledge loans (1900/*)). Register each one in register(), e.g.
 * server.on(1400, 6, ProductHandlers::order) with a method static Table order(State state, Request req).
 */
final class ProductHandlers {
    static void register(StubServer server) {
    }
}
