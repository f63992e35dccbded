/*
 * Stand-in server (stubs/server): the launch, category, feed, burst, series, preload, detail and comment paths (part: server).
 */
package stubserver;

class ContentRoutes {
    static void register(StubServer server) {
    }
}
