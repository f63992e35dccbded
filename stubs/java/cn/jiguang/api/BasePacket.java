// Stand-in for JCore's cn.jiguang.api.BasePacket (JPush core SDK, not served): the packet base that the
// bundled cn.jiguang.api.ResultPacket extends. A request packet is built with its header values and its
// body written by writeBody(); a received packet wraps the bytes and reads them with parseBody().
package cn.jiguang.api;

import java.nio.ByteBuffer;

public abstract class BasePacket {
    private static final int MAX_BODY = 8192;

    protected boolean isRequest;
    protected int type;
    protected int version;
    protected long sid;
    protected int rid;
    protected long timeHeader;
    protected Object head;
    protected ByteBuffer body;

    public BasePacket(boolean isRequest, int type, int version, long sid, int rid, long timeHeader) {
        this.isRequest = isRequest;
        this.type = type;
        this.version = version;
        this.sid = sid;
        this.rid = rid;
        this.timeHeader = timeHeader;
        this.body = ByteBuffer.allocate(MAX_BODY);
    }

    public BasePacket(boolean isRequest, Object head, ByteBuffer body) {
        this.isRequest = isRequest;
        this.head = head;
        this.body = body;
        if (body != null) {
            parseBody();
        }
    }

    public BasePacket(boolean isRequest, ByteBuffer head, byte[] body) {
        this.isRequest = isRequest;
        this.head = head;
        this.body = body == null ? null : ByteBuffer.wrap(body);
        if (this.body != null) {
            parseBody();
        }
    }

    /** A received packet starts with the server's result code. */
    public boolean isNeedParseeErrorMsg() {
        return !isRequest;
    }

    public void writeInt2(int value) {
        body.putShort((short) value);
    }

    protected void parseBody() {
    }

    protected void writeBody() {
    }
}
