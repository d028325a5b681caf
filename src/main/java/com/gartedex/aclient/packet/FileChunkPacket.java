package com.gartedex.aclient.packet;

import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Часть файла: размер файла (8 байт), смещение (8), длина части (4) и байты. Байты читаются из
 * файла только при кодировании, чтобы не держать в памяти весь файл.
 */
public class FileChunkPacket extends Packet {
    final int opcode;
    final int length;
    final long offset;
    final String path;

    public FileChunkPacket(int opcode, int length, long offset, String path) {
        this.opcode = opcode;
        this.length = length;
        this.offset = offset;
        this.path = path;
    }

    /**
     * Поля перед данными части
     */
    void writeHeader(PacketBuilder builder) {
    }

    @Override
    public ByteBuffer encode() {
        PacketBuilder header = new PacketBuilder(opcode);
        writeHeader(header);
        header.writeLong(new File(path).length());
        header.writeLong(offset);
        header.writeInt(length);
        ByteBuffer head = header.encode();

        ByteBuffer buffer = ByteBuffer.allocate(head.remaining() + length).order(ByteOrder.LITTLE_ENDIAN);
        buffer.put(head);
        // Поле длины кадра учитывает данные части
        buffer.putShort(0, (short) (buffer.position() - 2 + length));
        try {
            RandomAccessFile file = new RandomAccessFile(path, "r");
            try {
                file.seek(offset);
                file.readFully(buffer.array(), buffer.position(), length);
            } finally {
                file.close();
            }
        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        buffer.position(0);
        return buffer;
    }
}
