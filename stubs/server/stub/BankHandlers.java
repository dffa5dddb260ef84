package stub;

/**
 * Functions of part H (bank transfers, passwords, statements, rights, risk test, other orders). Register each one in register(), e.g.
 * server.on(1400, 6, BankHandlers::order) with a method static Table order(State state, Request req).
 */
final class BankHandlers {
    static void register(StubServer server) {
    }
}
