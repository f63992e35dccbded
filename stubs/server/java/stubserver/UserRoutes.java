/*
 * Stand-in server (stubs/server): login, users, follows, collections, history and the user centre (part: server).
 */
package stubserver;

class UserRoutes {
    static void register(StubServer server) {
    }
}
