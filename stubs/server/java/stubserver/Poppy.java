/*
 * Stand-in server (stubs/server): the IM link's "poppy" framing, the peer of the app's
 * com.dravilix.poppy classes (Packet, LargePacket, Tea, Checksum, RpcRequest, RpcResponse), by hand so
 * that the server needs the JDK only. A packet: a 4-byte length (0xC0000000 flag: 28-byte header,
 * else 44-byte header), then header and body TEA-encrypted; the header's checksum covers everything
 * after the length. The body is one RPC frame: a call (type 2, 44-byte header: cmd, seq, ...) or a
 * reply (type 3, 28-byte header: cmd, seq, error code), then the protobuf message.
 */
package stubserver;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class Poppy {
    static final int CALL = 2;
    static final int REPLY = 3;
    /** The app's CipherConstants. */
    private static final int SEED = 653116212;
    private static final long MAGIC = -2906504088100506882L;
    /** The app's Tea.KEYS. */
    private static final int[] KEY = {0, 0, 0, 0};
    private static final int DELTA = 0x9e3779b9;

    /** One RPC frame: a call or a reply. */
    static final class Frame {
        final int type;
        final int cmd;
        final long seq;
        final int errorCode;
        final byte[] body;

        Frame(int type, int cmd, long seq, int errorCode, byte[] body) {
            this.type = type;
            this.cmd = cmd;
            this.seq = seq;
            this.errorCode = errorCode;
            this.body = body;
        }
    }

    private Poppy() {
    }

    /** The RPC frame of the next packet whose checksum holds; null at the stream's end. */
    static Frame read(DataInputStream in) throws IOException {
        while (true) {
            int head;
            try {
                head = in.readInt();
            } catch (java.io.EOFException end) {
                return null;
            }
            byte[] plain = new byte[(head & 0x3FFFFFFF) - 4];
            in.readFully(plain);
            tea(plain, false);
            int headerSize = (head & 0x40000000) != 0 ? 24 : 40;
            long checksum = ByteBuffer.wrap(plain, 12, 8).getLong();
            ByteBuffer.wrap(plain, 12, 8).putLong(MAGIC);
            if (checksum(plain) != checksum) {
                continue;
            }
            ByteBuffer frame = ByteBuffer.wrap(plain, headerSize, plain.length - headerSize);
            int frameHead = frame.getInt();
            int type = (frameHead >>> 30) & 3;
            int cmd = frame.getInt();
            long seq = frame.getLong();
            int errorCode = 0;
            if (type == CALL) {
                frame.position(frame.position() + 28);
            } else {
                errorCode = frame.getInt();
                frame.getLong();
            }
            byte[] body = new byte[frame.remaining()];
            frame.get(body);
            return new Frame(type, cmd, seq, errorCode, body);
        }
    }

    /** Seals the frame in a packet (28-byte header) and writes it. */
    static void write(OutputStream out, Frame frame) throws IOException {
        int frameLength = (frame.type == CALL ? 44 : 28) + frame.body.length;
        ByteBuffer plain = ByteBuffer.allocate(24 + frameLength);
        plain.putInt((int) frame.seq).putLong(0).putLong(MAGIC).putInt(frame.type);
        if (frame.type == CALL) {
            plain.putInt(frameLength | 0x80000000).putInt(frame.cmd).putLong(frame.seq).putLong(0).putLong(0)
                    .putShort((short) 0).putShort((short) 5000).putLong(0);
        } else {
            plain.putInt(frameLength | 0xC0000000).putInt(frame.cmd).putLong(frame.seq).putInt(frame.errorCode).putLong(0);
        }
        plain.put(frame.body);
        byte[] bytes = plain.array();
        plain.putLong(12, checksum(bytes));
        tea(bytes, true);
        out.write(ByteBuffer.allocate(4).putInt((bytes.length + 4) | 0xC0000000).array());
        out.write(bytes);
        out.flush();
    }

    private static long checksum(byte[] data) {
        long sum = SEED;
        for (byte b : data) {
            sum = sum * 31 + (b & 0xFF);
        }
        return sum;
    }

    /** TEA with 16 rounds on each 8-byte block (ints in the machine's byte order); left-over bytes are inverted. */
    private static void tea(byte[] data, boolean encrypt) {
        ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.nativeOrder());
        int blocks = data.length / 8;
        for (int i = 0; i < blocks; i++) {
            int y = b.getInt(i * 8);
            int z = b.getInt(i * 8 + 4);
            int sum = encrypt ? 0 : DELTA * 16;
            for (int round = 0; round < 16; round++) {
                if (encrypt) {
                    sum += DELTA;
                    y += ((z << 4) + KEY[0]) ^ (z + sum) ^ ((z >>> 5) + KEY[1]);
                    z += ((y << 4) + KEY[2]) ^ (y + sum) ^ ((y >>> 5) + KEY[3]);
                } else {
                    z -= ((y << 4) + KEY[2]) ^ (y + sum) ^ ((y >>> 5) + KEY[3]);
                    y -= ((z << 4) + KEY[0]) ^ (z + sum) ^ ((z >>> 5) + KEY[1]);
                    sum -= DELTA;
                }
            }
            b.putInt(i * 8, y).putInt(i * 8 + 4, z);
        }
        for (int i = blocks * 8; i < data.length; i++) {
            data[i] ^= 0xFF;
        }
    }
}
