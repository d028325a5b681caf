package com.gartedex.aclient.packet;

/**
 * Часть файла с коротким именем файла для сервера перед полями части
 */
public class NamedFileChunkPacket extends FileChunkPacket {
    final String shortName;

    public NamedFileChunkPacket(int opcode, int length, long offset, String shortName, String fullPath) {
        super(opcode, length, offset, fullPath);
        this.shortName = shortName;
    }

    @Override
    void writeHeader(PacketBuilder builder) {
        builder.writeString(shortName);
    }
}
