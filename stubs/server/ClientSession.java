// Part of the replacement exchange server (see ExchangeServer): one client connection, frame by frame.
// A frame is a 2-byte little-endian payload length, then the payload: a 2-byte opcode and the fields
// (integers little-endian, strings as a 2-byte byte count and UTF-8).
package exchangeserver;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class ClientSession implements Runnable {
    static final int CHUNK = 30720;

    private final ExchangeServer server;
    private final Socket socket;
    private OutputStream out;

    private String imei = "";
    private File uploadPart;
    //номер сеанса загрузки данных клиента в этом соединении, -1 - данные не загружались
    private int uploadSession = -1;
    private File exportZip;
    private File backupPart;

    ClientSession(ExchangeServer server, Socket socket) {
        this.server = server;
        this.socket = socket;
    }

    public void run() {
        try {
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = socket.getOutputStream();
            while (true) {
                int low = in.read();
                if (low < 0)
                    break;
                byte[] payload = new byte[low | in.readUnsignedByte() << 8];
                in.readFully(payload);
                ByteBuffer packet = ByteBuffer.wrap(payload).order(ByteOrder.LITTLE_ENDIAN);
                if (!handle(packet.getShort() & 0xffff, packet))
                    break;
            }
        } catch (EOFException e) {
            ExchangeServer.log(imei + ": connection closed");
        } catch (Exception e) {
            ExchangeServer.log(imei + ": " + e);
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                ExchangeServer.log("close: " + e);
            }
        }
    }

    /** @return false to close the connection */
    private boolean handle(int opcode, ByteBuffer p) throws Exception {
        switch (opcode) {
            case 10: //проверка связи
                new Frame(11).send();
                return true;
            case 1: { //вход: версия, IMEI, пользователь, пароль
                p.getInt();
                imei = string(p);
                int result = server.store.login(imei, string(p), string(p));
                ExchangeServer.log(imei + ": login " + result);
                Frame reply = new Frame(2).i8(result);
                if (result == 1)
                    reply.i32(40).bool(false);
                reply.send();
                return result == 1;
            }
            case 12: //хэш последних принятых данных клиента
                new Frame(13).str(server.store.lastHash(imei)).send();
                return true;
            case 14: { //размер файла данных клиента
                long size = p.getLong();
                uploadPart = new File(server.store.deviceDir(imei), "download_data.part");
                uploadPart.delete();
                if (size == 0) {
                    uploadPart.createNewFile();
                    finishUpload();
                }
                return true;
            }
            case 16: //часть файла данных клиента
                if (receiveChunk(p, uploadPart))
                    finishUpload();
                return true;
            case 17: { //запрос обновления и версия клиента
                boolean wantUpdate = p.get() != 0;
                String version = string(p);
                //обновление уходит клиенту в архиве с данными
                File update = wantUpdate ? server.store.newerUpdate(version) : null;
                ExchangeServer.log(imei + ": client " + version + (wantUpdate ? (update != null ? ", update " + update.getName() : ", no newer update held") : ""));
                prepareExport(update);
                return true;
            }
            case 18: //готовы ли данные
                prepareExport(null);
                return true;
            case 21: { //все части или недостающие
                boolean all = p.get() != 0;
                int count = p.getInt();
                List<Integer> ids = new ArrayList<Integer>();
                for (int i = 0; i < count; i++)
                    ids.add(p.getInt());
                //продолжение прерванного обмена: части того же файла
                if (exportZip == null)
                    exportZip = server.store.lastExport(imei);
                sendChunks(22, exportZip, all ? null : ids, null, null);
                return true;
            }
            case 27: //начало списка файлов
                new Frame(28).send();
                return true;
            case 25: { //файл по имени: имя, дата файла у клиента, признак файла
                String name = string(p);
                String clientDate = string(p);
                sendFile(name, clientDate, p.get() != 0);
                new Frame(28).send();
                return true;
            }
            case 36: { //часть файла клиента с его именем
                String name = new File(string(p)).getName();
                File file = new File(server.store.deviceDir(imei), "files/" + name);
                file.getParentFile().mkdirs();
                if (receiveChunk(p, file)) {
                    server.store.recordFile(imei, name, file);
                    new Frame(37).str(name).str(Store.md5(file)).send();
                }
                return true;
            }
            case 38: //файлы клиента отправлены
                ExchangeServer.log(imei + ": files received");
                return true;
            case 40: //файл принят с ошибкой, клиент пришлёт его в следующий раз
                ExchangeServer.log(imei + ": hash mismatch for " + string(p));
                return true;
            case 30: //режим резервной копии
                backupPart = new File(server.store.deviceDir(imei), "backup.part");
                backupPart.delete();
                return true;
            case 31: //часть резервной копии
                if (receiveChunk(p, backupPart)) {
                    server.store.saveBackup(imei, backupPart);
                    new Frame(32).send();
                }
                return true;
            case 33: { //запрос резервной копии по IMEI
                File backup = server.store.backupFile(string(p));
                new Frame(33).bool(backup != null).send();
                if (backup != null) {
                    sendChunks(34, backup, null, null, null);
                    new Frame(32).send();
                }
                return true;
            }
            case 3: //завершение обмена
                new Frame(32).send();
                return false;
            case 8: //отмена клиентом
                new Frame(9).send();
                return false;
            default:
                ExchangeServer.log(imei + ": unknown opcode " + opcode);
                return true;
        }
    }

    /** Writes a chunk {i64 total, i64 offset, i32 length, bytes}; true when the file is complete. */
    private boolean receiveChunk(ByteBuffer p, File file) throws IOException {
        long total = p.getLong();
        long offset = p.getLong();
        int length = p.getInt();
        RandomAccessFile data = new RandomAccessFile(file, "rw");
        try {
            data.seek(offset);
            data.write(p.array(), p.position(), length);
        } finally {
            data.close();
        }
        return offset + length == total;
    }

    private void finishUpload() throws Exception {
        uploadSession = server.store.saveUpload(imei, uploadPart);
        new Frame(15).send();
    }

    private void prepareExport(File update) throws IOException {
        try {
            exportZip = server.store.buildExport(imei, uploadSession, update);
            new Frame(20).i8(0).send();
        } catch (Exception e) {
            ExchangeServer.log(imei + ": export failed: " + e);
            new Frame(20).i8(7).send();
        }
    }

    /**
     * Sends a held file as chunks (26 pictures, 29 files with their date), 39 when it is not held.
     * A file that is not newer than the client's copy is not sent.
     */
    private void sendFile(String name, String clientDate, boolean isFile) throws Exception {
        File file = new File(server.filesDir, isFile ? name : "products_pics/" + name);
        String root = server.filesDir.getCanonicalPath() + File.separator;
        if (!file.isFile() || !file.getCanonicalPath().startsWith(root)) {
            new Frame(39).send();
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String fileDate = format.format(new Date(file.lastModified()));
        if (isFile) {
            try {
                if (format.parse(fileDate).getTime() <= format.parse(clientDate).getTime())
                    return;
            } catch (java.text.ParseException e) {
                ExchangeServer.log(imei + ": client date " + clientDate);
            }
            sendChunks(29, file, null, name, fileDate);
        } else {
            sendChunks(26, file, null, name, null);
        }
    }

    /**
     * Chunks {[str name], [str date], i64 total, i64 packetSize, i32 index, bool isLast, i32 length,
     * bytes}: all of them, or the listed indexes; isLast on the last one sent.
     */
    private void sendChunks(int opcode, File file, List<Integer> ids, String name, String date) throws IOException {
        long total = file.length();
        int count = Math.max(1, (int) ((total + CHUNK - 1) / CHUNK));
        List<Integer> indexes = new ArrayList<Integer>();
        for (int i = 0; i < count; i++) {
            if (ids == null || ids.contains(i))
                indexes.add(i);
        }
        RandomAccessFile data = new RandomAccessFile(file, "r");
        try {
            for (int n = 0; n < indexes.size(); n++) {
                int index = indexes.get(n);
                byte[] bytes = new byte[(int) Math.min(CHUNK, total - (long) index * CHUNK)];
                data.seek((long) index * CHUNK);
                data.readFully(bytes);
                Frame frame = new Frame(opcode);
                if (name != null)
                    frame.str(name);
                if (date != null)
                    frame.str(date);
                frame.i64(total).i64(CHUNK).i32(index).bool(n == indexes.size() - 1).i32(bytes.length).bytes(bytes).send();
            }
        } finally {
            data.close();
        }
    }

    private static String string(ByteBuffer p) {
        byte[] bytes = new byte[p.getShort() & 0xffff];
        p.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** An outgoing frame. */
    private class Frame {
        private final ByteArrayOutputStream body = new ByteArrayOutputStream();

        Frame(int opcode) {
            le(opcode, 2);
        }

        private Frame le(long value, int size) {
            for (int i = 0; i < size; i++)
                body.write((int) (value >>> (8 * i)));
            return this;
        }

        Frame i8(int value) { return le(value, 1); }
        Frame bool(boolean value) { return le(value ? 1 : 0, 1); }
        Frame i32(int value) { return le(value, 4); }
        Frame i64(long value) { return le(value, 8); }

        Frame str(String value) {
            byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
            le(bytes.length, 2);
            return bytes(bytes);
        }

        Frame bytes(byte[] bytes) {
            body.write(bytes, 0, bytes.length);
            return this;
        }

        void send() throws IOException {
            byte[] payload = body.toByteArray();
            synchronized (ClientSession.this) {
                out.write(new byte[]{(byte) payload.length, (byte) (payload.length >>> 8)});
                out.write(payload);
                out.flush();
            }
        }
    }
}
