/*
 * Stand-in server (stubs/server): the upload paths: file, status, media info, my uploads, delete (part: creation).
 */
package stubserver;

class UploadRoutes {
    static void register(StubServer server) {
    }
}
