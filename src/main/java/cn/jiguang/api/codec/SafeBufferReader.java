/*
 * Reads primitives from a ByteBuffer without letting a buffer failure reach the caller. Each read
 * method catches any exception, logs the packet, the buffer and the stack trace through logError,
 * sets errorCode on the optional packet, and returns a sentinel in place of a value. Because the
 * int, short and long sentinels are also valid data, a failed read can be told apart from a real
 * value only by checking the packet's code, and only when a packet was passed.
 */
package cn.jiguang.api.codec;

import cn.jiguang.api.ResultPacket;
import cn.jpush.android.storage.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.BufferOverflowException;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class SafeBufferReader {
    /**
     * The code set on the packet after any failed read.
     */
    public static final int errorCode = 10000;
    private static final String[] messages = new String[]{
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
            "".intern(),
    };

    /**
     * Returns the next four bytes as an int in the buffer's byte order. On failure it returns -1
     * and sets param.code to 10000 when param is given, and an underflow leaves the buffer
     * position unchanged.
     */
    public static int readInt(ByteBuffer buffer, ResultPacket param) {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), param, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), param, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), param, buffer);
        }
        if (param != null) {
            param.code = errorCode;
        }
        return -1;
    }

    /**
     * Adds the packet and buffer state to the description only when param is non-null, logs that
     * text, then logs the stack trace. An exception while printing the trace is swallowed, so
     * logging cannot make a read fail.
     */
    private static String logError(Throwable cause, ResultPacket param, ByteBuffer buffer) {
        StringBuilder sb = new StringBuilder();
        if (param != null) {
            sb.append(param.toString());
            sb.append(new StringBuilder(messages[4]).append((buffer == null ? messages[1] : buffer.toString())).toString());
        }
        Logger.error(messages[0], new StringBuilder(messages[3]).append(sb.toString()).toString());
        try {
            StringWriter traceBuffer = new StringWriter();
            cause.printStackTrace(new PrintWriter(traceBuffer));
            Logger.error(messages[0], new StringBuilder(messages[2]).append(traceBuffer.toString()).toString());
        } catch (Exception e) {
            // stack trace logging is best effort
        }
        return sb.toString();
    }

    /**
     * Fills all of values or nothing: if fewer than values.length bytes remain, the bulk get
     * throws and null is returned in place of the buffer.
     */
    public static ByteBuffer readBytes(ByteBuffer buffer, byte[] values, ResultPacket param) {
        try {
            return buffer.get(values);
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), param, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), param, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), param, buffer);
        }
        if (param != null) {
            param.code = errorCode;
        }
        return null;
    }

    public static short readShort(ByteBuffer buffer, ResultPacket param) {
        try {
            return buffer.getShort();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), param, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), param, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), param, buffer);
        }
        if (param != null) {
            param.code = errorCode;
        }
        return -1;
    }

    /**
     * The result is boxed so that a failure can return null, which means callers must check for
     * null before unboxing it.
     */
    public static Byte readByte(ByteBuffer buffer, ResultPacket param) {
        try {
            return buffer.get();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), param, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), param, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), param, buffer);
        }
        if (param != null) {
            param.code = errorCode;
        }
        return null;
    }

    /**
     * A failure returns 0 here, not the -1 that readInt and readShort return.
     */
    public static long readLong(ByteBuffer buffer, ResultPacket param) {
        try {
            return buffer.getLong();
        } catch (BufferUnderflowException e) {
            logError(e.fillInStackTrace(), param, buffer);
        } catch (BufferOverflowException e2) {
            logError(e2.fillInStackTrace(), param, buffer);
        } catch (Exception e3) {
            logError(e3.fillInStackTrace(), param, buffer);
        }
        if (param != null) {
            param.code = errorCode;
        }
        return 0;
    }
}
