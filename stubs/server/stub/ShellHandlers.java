package stub;

/**
 * Functions of part C (the start, shell, home, settings, messages, register, share). Register each one in register(), e.g.
 * server.on(1400, 6, ShellHandlers::order) with a method static Table order(State state, Request req).
 */
final class ShellHandlers {
    static void register(StubServer server) {
    }
}
