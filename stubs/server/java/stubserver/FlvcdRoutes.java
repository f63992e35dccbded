/*
 * Stand-in server (stubs/server): the parse script's update path (part: play).
 */
package stubserver;

class FlvcdRoutes {
    static void register(StubServer server) {
    }
}
