/*
 * Checks Packet's encode and decode on raw byte arrays, and checks TcpConnect's stream decoding.
 * sealed() encodes an RPC frame with a sequence id and type 2. A reader takes the leading int,
 * keeps its low 30 bits as the total length, sets that on a fresh header, and decodes the bytes
 * after the first four. decode returns 0 for a good packet and 3 when a body byte was changed.
 */
package com.dravilix.poppy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PacketTest {

    /**
     * Copies exactly capacity() bytes of the encoded buffer's backing array; this is the wire
     * image the tests inspect and alter.
     */
    private static byte[] sealed(byte[] rpcFrame, long seq) {
        ByteBuffer wire = new Packet(seq, ByteBuffer.wrap(rpcFrame), 2).encode();
        return Arrays.copyOf(wire.array(), wire.capacity());
    }

    @Test
    public void aSealedPacketCarriesHeaderAndBodyBackAndHidesTheBody() {
        byte[] frame = "an rpc frame of some 35 bytes......".getBytes();
        byte[] wire = sealed(frame, 7);

        // The first int has both top bits set and the total length in the low 30 bits. That length
        // is the small header size plus the 35-byte frame.
        assertEquals(0xC0000000 | (HeaderSizes.SMALL_HEADER_SIZE + frame.length), ByteBuffer.wrap(wire).getInt());
        // Only the whole 8-byte blocks, 32 of the 35 bytes, are compared, to show the body does
        // not go out as plain text.
        byte[] onWire = Arrays.copyOfRange(wire, HeaderSizes.SMALL_HEADER_SIZE, HeaderSizes.SMALL_HEADER_SIZE + 32);
        assertFalse(Arrays.equals(Arrays.copyOf(frame, 32), onWire));

        Packet packet = new Packet();
        packet.header.setTotalLength(ByteBuffer.wrap(wire).getInt() & 0x3FFFFFFF);
        assertEquals(0, packet.decode(ByteBuffer.wrap(Arrays.copyOfRange(wire, 4, wire.length))));
        assertEquals(7, packet.header.getSequenceId());
        assertEquals(2, packet.header.getType());
        assertArrayEquals(frame, packet.getBody().array());
    }

    @Test
    public void aPacketChangedOnTheWayFailsTheChecksum() {
        byte[] wire = sealed("an rpc frame of some 35 bytes......".getBytes(), 7);
        // Flips one bit in the tenth body byte, leaving the header and its length intact.
        wire[HeaderSizes.SMALL_HEADER_SIZE + 9] ^= 0x01;

        Packet packet = new Packet();
        packet.header.setTotalLength(ByteBuffer.wrap(wire).getInt() & 0x3FFFFFFF);
        assertEquals(3, packet.decode(ByteBuffer.wrap(Arrays.copyOfRange(wire, 4, wire.length))));
    }

    @Test
    public void theConnectionDropsACorruptedPacketAndPassesTheNextOneOn() throws Exception {
        TcpConnect connect = new TcpConnect("127.0.0.1", 1, true);
        final StringBuilder seen = new StringBuilder();
        connect.setPacketListener(new PacketListener() {
            @Override
            public int onPacket(ByteBuffer packet) {
                seen.append(new String(packet.array(), 0, packet.limit())).append('|');
                return packet.limit();
            }
        });
        byte[] bad = sealed("first frame, 24 bytes...".getBytes(), 1);
        // Flips a bit three bytes before the end of the first packet. Only its body is damaged,
        // and its length still frames the stream.
        bad[bad.length - 3] ^= 0x10;
        byte[] good = sealed("second frame, 25 bytes...".getBytes(), 2);
        byte[] stream = Arrays.copyOf(bad, bad.length + good.length);
        System.arraycopy(good, 0, stream, bad.length, good.length);

        // split inside the second packet: the rest arrives later
        connect.decode(ByteBuffer.wrap(Arrays.copyOf(stream, bad.length + 10)));
        assertEquals("", seen.toString());
        // The remaining bytes complete the good packet, whose body reaches the listener exactly
        // once.
        connect.decode(ByteBuffer.wrap(Arrays.copyOfRange(stream, bad.length + 10, stream.length)));
        assertEquals("second frame, 25 bytes...|", seen.toString());
    }
}
