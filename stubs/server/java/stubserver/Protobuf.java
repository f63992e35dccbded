/*
 * Stand-in server (stubs/server): the protobuf wire format of the IM link's messages (the app's
 * src/main/proto, generated into com.dravilix.probuf), by hand so that the server needs the JDK only.
 * Read: a message's fields by number (varints as Long, length-delimited as byte[]); write: fields in turn.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class Protobuf {
    private final Map<Integer, List<Object>> fields = new LinkedHashMap<Integer, List<Object>>();

    private Protobuf() {
    }

    static Protobuf read(byte[] data) {
        Protobuf message = new Protobuf();
        int[] pos = {0};
        while (pos[0] < data.length) {
            long key = varint(data, pos);
            int wireType = (int) (key & 7);
            Object value;
            if (wireType == 0) {
                value = varint(data, pos);
            } else if (wireType == 2) {
                int length = (int) varint(data, pos);
                byte[] bytes = new byte[length];
                System.arraycopy(data, pos[0], bytes, 0, length);
                pos[0] += length;
                value = bytes;
            } else if (wireType == 1 || wireType == 5) {
                pos[0] += wireType == 1 ? 8 : 4;
                continue;
            } else {
                // Groups (wire types 3 and 4) end the read with an exception here, while protobuf
                // parsers accept them.
                throw new IllegalArgumentException("wire type " + wireType);
            }
            message.fields.computeIfAbsent((int) (key >>> 3), k -> new ArrayList<Object>()).add(value);
        }
        return message;
    }

    private static long varint(byte[] data, int[] pos) {
        long value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = data[pos[0]++];
            value |= (long) (b & 0x7F) << shift;
            if (b >= 0) {
                return value;
            }
        }
    }

    long number(int field) {
        List<Object> values = fields.get(field);
        return values == null ? 0 : (Long) values.get(values.size() - 1);
    }

    byte[] bytes(int field) {
        List<Object> values = fields.get(field);
        return values == null ? new byte[0] : (byte[]) values.get(values.size() - 1);
    }

    String string(int field) {
        return new String(bytes(field), StandardCharsets.UTF_8);
    }

    /** Every value of a repeated message field, read. */
    List<Protobuf> messages(int field) {
        List<Protobuf> messages = new ArrayList<Protobuf>();
        for (Object value : fields.getOrDefault(field, new ArrayList<Object>())) {
            messages.add(read((byte[]) value));
        }
        return messages;
    }

    /** Writes a message field by field. */
    static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Writer number(int field, long value) {
            writeVarint((long) field << 3);
            writeVarint(value);
            return this;
        }

        Writer bytes(int field, byte[] value) {
            writeVarint((long) field << 3 | 2);
            writeVarint(value.length);
            out.write(value, 0, value.length);
            return this;
        }

        Writer string(int field, String value) {
            return bytes(field, value.getBytes(StandardCharsets.UTF_8));
        }

        private void writeVarint(long value) {
            while ((value & ~0x7FL) != 0) {
                out.write((int) (value & 0x7F) | 0x80);
                value >>>= 7;
            }
            out.write((int) value);
        }

        byte[] build() {
            return out.toByteArray();
        }
    }
}
