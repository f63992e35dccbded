/*
 * Response packet that carries a numeric result code, which is read from the body as a signed
 * short, written back only when it is non-negative, and shown by toString.
 */
package cn.jiguang.api;

import cn.jiguang.api.codec.SafeBufferReader;

import java.nio.ByteBuffer;

public abstract class ResultPacket extends BasePacket {
    private static final String prefix = "".intern();

    public int code;

    public ResultPacket(int type, int version, long sid, long timeHeader, int opCode, String appKey) {
        super(false, type, version, sid, -1, timeHeader);
        this.code = opCode;
    }

    public ResultPacket(Object size, ByteBuffer buffer) {
        super(false, size, buffer);
    }

    public ResultPacket(ByteBuffer size, byte[] src) {
        super(false, size, src);
    }

    @Override
    protected void parseBody() {
        if (isNeedParseeErrorMsg()) {
            // If fewer than two bytes remain, code ends up as -1, because the reader sets 10000 on
            // this packet and its -1 return value is then assigned over that.
            this.code = SafeBufferReader.readShort(this.body, this);
        }
    }

    @Override
    public String toString() {
        return new StringBuilder(prefix).append(this.code).append('}').toString();
    }

    @Override
    protected void writeBody() {
        // A negative code writes nothing here.
        if (this.code >= 0) {
            writeInt2(this.code);
        }
    }
}
