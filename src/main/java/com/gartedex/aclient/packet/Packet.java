package com.gartedex.aclient.packet;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Исходящий пакет обмена. Кадр: длина полезных данных (2 байта, little-endian), затем код
 * команды (2 байта, little-endian) и поля команды.
 */
public abstract class Packet {

    /**
     * Новый буфер с кадром целиком: позиция 0, предел - конец кадра
     */
    public abstract ByteBuffer encode();

    /**
     * Кадр из кода команды и готовых полей
     */
    static ByteBuffer frame(int opcode, byte[] body, int length) {
        ByteBuffer buffer = ByteBuffer.allocate(4 + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.putShort((short) (length + 2));
        buffer.putShort((short) opcode);
        buffer.put(body, 0, length);
        buffer.flip();
        return buffer;
    }
}
