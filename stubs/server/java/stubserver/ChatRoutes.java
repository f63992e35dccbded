/*
 * Stand-in server (stubs/server): the IM connect info and the chat list/history paths (part: im).
 */
package stubserver;

class ChatRoutes {
    static void register(StubServer server) {
    }
}
