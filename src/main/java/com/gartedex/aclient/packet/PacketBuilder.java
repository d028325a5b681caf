package com.gartedex.aclient.packet;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;

/**
 * Пакет команды с полями: целые little-endian, строки - длина в байтах (2 байта) и UTF-8
 */
public class PacketBuilder extends Packet {
    private final int opcode;
    private final ByteArrayOutputStream body = new ByteArrayOutputStream();

    public PacketBuilder(int opcode) {
        this.opcode = opcode;
    }

    public void writeInt(int value) {
        for (int i = 0; i < 4; i++)
            body.write(value >>> (8 * i));
    }

    public void writeLong(long value) {
        for (int i = 0; i < 8; i++)
            body.write((int) (value >>> (8 * i)));
    }

    public void writeBoolean(boolean value) {
        body.write(value ? 1 : 0);
    }

    public void writeString(String value) {
        byte[] bytes = (value == null ? "" : value).getBytes(Charset.forName("UTF-8"));
        body.write(bytes.length);
        body.write(bytes.length >>> 8);
        body.write(bytes, 0, bytes.length);
    }

    @Override
    public ByteBuffer encode() {
        byte[] data = body.toByteArray();
        return frame(opcode, data, data.length);
    }
}
