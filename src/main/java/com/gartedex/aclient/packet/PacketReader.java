package com.gartedex.aclient.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;

/**
 * Разбор принятого кадра (вместе с 2 байтами длины): код команды и поля по порядку
 */
public class PacketReader {
    private final ByteBuffer buffer;
    private final int length;
    private final int code;

    public PacketReader(byte[] frame) {
        buffer = ByteBuffer.wrap(frame).order(ByteOrder.LITTLE_ENDIAN);
        length = buffer.getShort() & 0xffff;
        code = buffer.getShort() & 0xffff;
    }

    public int getCode() {
        return code;
    }

    /**
     * Длина полезных данных вместе с кодом команды
     */
    public int getLength() {
        return length;
    }

    public boolean hasRemaining() {
        return buffer.hasRemaining();
    }

    public byte readByte() {
        return buffer.get();
    }

    public boolean readBoolean() {
        return buffer.get() != 0;
    }

    public int readInt() {
        return buffer.getInt();
    }

    public long readLong() {
        return buffer.getLong();
    }

    public String readString() {
        int size = buffer.getShort() & 0xffff;
        return new String(readBytes(size), Charset.forName("UTF-8"));
    }

    public byte[] readBytes(int count) {
        byte[] bytes = new byte[count];
        buffer.get(bytes);
        return bytes;
    }
}
