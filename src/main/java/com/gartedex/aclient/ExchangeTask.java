/*
 * Runs one exchange session with a server in the background over a non-blocking socket. It reads
 * the settings, connects to the first server that answers, logs in, and then drives a
 * packet-by-packet state machine in processPacket until the server ends the session or an error
 * stops it. Outgoing packets are appended to outgoingQueue with one semaphore release each, and a
 * separate sender thread transmits them; incoming packets are framed by a two-byte length header
 * and read through the selector. The stages run in this order: login, hash comparison with upload
 * of the local document file, download and import of the server database, then optional picture
 * upload and picture or file download. SessionState carries the hash, token and received chunk
 * indices, and progress reaches the dialog through publishProgress.
 */
package com.gartedex.aclient;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Button;

import com.crashlytics.android.Crashlytics;
import com.external.CustomClasses.Marker;
import com.gartedex.aclient.packet.FileChunkPacket;
import com.gartedex.aclient.packet.NamedFileChunkPacket;
import com.gartedex.aclient.packet.Packet;
import com.gartedex.aclient.packet.PacketBuilder;
import com.gartedex.aclient.packet.PacketReader;
import com.gartedex.aclient.packet.SessionState;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.nio.channels.ClosedSelectorException;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.nio.channels.UnresolvedAddressException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Semaphore;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *         Задача для обмена в фоновом режиме
 */
public class ExchangeTask  extends AsyncTask implements Marker {

    /**
     * When set, the reply to opcode 15 flags "empty" only if the data directory also lists no
     * files.
     */
    private boolean checkUpdates;
    /**
     * Compared with the IMEI in importDatabase and buildDataHash; a mismatch reported by
     * AppUtils.isEqual sets the key2Changed flag passed to ExchangeHelper.
     */
    private String key;
    /**
     * Ordered by readPreferences, with entries matching the selected server moved to the front;
     * exchange tries them in this order.
     */
    private String[] servers;
    /**
     * Default port, used for any server entry that lacks a ":digits" suffix.
     */
    private int port;
    private String username;
    private String password;
    /**
     * Document counter read from prefMessRecId and passed into buildExchangeData;
     * updateRequestStatus increments and stores it only after a successful exchange.
     */
    private int messageRecId = 1;
    /**
     * Filled at the start of exchange, which stops with an error while it is null; it is also
     * hashed into prefKey2.
     */
    private String imei;

    private boolean keyEnabled;//признак включения нового алгоритма защиты данных

    /**
     * Both flags start false and only readPreferences can turn them on; loadPictureQueue can turn
     * uploadPictures back off after a failure.
     */
    private boolean downloadPictures;
    private boolean uploadPictures;

    /**
     * 0 keeps exchange files in the app's internal files directory; any other value uses the
     * external data directory (see getDataDir).
     */
    private int dbLocationMode;
    private boolean useBom;

    /**
     * The entry last taken from pendingFiles by opcode 28; a failed or rejected write in opcodes
     * 26 and 29 sets its writeFailed, which skips the last-chunk completion step.
     */
    private FileEntry currentPicture;

    /**
     * Stays Integer.MIN_VALUE until the login reply carries a session id after the accept byte.
     */
    protected int sessionId = Integer.MIN_VALUE;

    protected Context context;

    //Параметры текущего обмена, которые сохраняются между фоновыми операциями
    protected SessionState state = null;
    protected AClientApp app;
    /**
     * True selects dialog mode 0, closes the dialog after finishing and navigates the MainActivity
     * on success; false leaves an OK button on the dialog.
     */
    private boolean background = false;
    /**
     * Read only in background mode on success: true shows the main menu, false shows the current
     * screen.
     */
    boolean returnToMain = true;
    /**
     * Each failing step overwrites it; finishExchange shows it only when the result is false.
     */
    protected String errorMessage = "";
    protected String statusMessage = "";
    /**
     * Shared counter for the lower indicator: some stages add one per step, opcodes 22 and 34
     * recompute it as kilobytes or a percentage, and fetchPictureList resets it to 0.
     */
    protected int progress = 0;

    private Selector selector;
    /**
     * Loaded from prefServerMoveNextOnFail; when false, exchange tries only servers[0].
     */
    private boolean tryNextServer = true;
    /**
     * Set by startDownloadPictures; from then on a false result from processPacket or a lost
     * connection still makes exchange report success.
     */
    private boolean pictureMode;

    /**
     * Milliseconds: readPreferences multiplies the seconds setting by 1000. It bounds each
     * selector wait in readBytes and is the duration of the abort timer.
     */
    int responseTimeout;
    SocketChannel channel;
    /**
     * The value "encodingUnicode" makes buildDataHash call the writeFile overload that takes the
     * BOM flag.
     */
    private String encoding = "encodingUnicode";

    private Thread thread;//поток отправки сообщений на сервер
    Semaphore sendPermits = new Semaphore(Integer.MAX_VALUE, true);//семафор для потока который посылает данные. В конструкторе обнуляем все разрешения
    Queue outgoingQueue = new ConcurrentLinkedQueue();//исходящая очередь сообщений к серверу
    protected boolean cancelled = false;//отмена задачи
    boolean stopped = false;//завершение обработки данных из сети
    private Timer timer;//таймер для посылки проверочных пакетов на сервер
    protected boolean finished = false;//успешное завершение работы
    /**
     * FileEntry objects consumed from the front, one per opcode 28 request from the server.
     */
    protected List pendingFiles = new ArrayList();//список файлов для загрузки с сервера
    /**
     * File paths; the head is the file being uploaded and stays in the list until opcode 37
     * confirms it.
     */
    private List pictureFiles = new ArrayList();// список файлов с изображениями для отправки на сервер
    protected ExchangeDialog dialog;//визуальное отображение состояния обмена

    boolean aborted = false;//сброс соединения по инициативе клиента
    CountDownTimer abortTimer = null;//таймер завершения обмена после отмены
    /**
     * Set once exchange has left the connection loop, before the sender thread starts.
     */
    boolean connected = false;

    /**
     * Builds the dialog in the constructor, so onPreExecute can show it and register it with the
     * application before any background work.
     */
    public ExchangeTask(Context context, boolean background) {
        this.app = (AClientApp)context.getApplicationContext();
        this.context = context;
        this.background = background;

        // The semaphore is created with Integer.MAX_VALUE permits and drained to zero here; from
        // then on the available permits equal the packets put in the queue, plus the extra release
        // in dispose.
        sendPermits.drainPermits();

        state = app.createSessionState();

        createDialog();
    }

    /**
     * Same as the two-argument constructor, but also chooses which screen a successful background
     * exchange returns to.
     */
    public ExchangeTask(Context context, boolean background, boolean returnToMain) {
        this(context, background);
        this.returnToMain = returnToMain;
    }

    /**
     * Создание диалога
     */
    protected void createDialog() {
        // Foreground runs use mode 1 and background runs mode 0; the cancel button is wired to
        // CancelClickListener, which receives this task.
        dialog = new ExchangeDialog(this,context);
        dialog.setMode(background ? 0 : 1);
        dialog.setButton("Отмена", new CancelClickListener(this));
    }

    /**
     * Задаёт максимальное значение индикатора прогресса на диалоге обмена
     */
    protected void setProgressMax(int max) {
        dialog.setMaxValue(max);
    }

    /**
     * Добавление сообщения в очередь на отправку
     *
     * @param packet сообщение
     */
    public void enqueueMessage(Packet packet) {
        // The packet goes into the queue before the release, so a permit never becomes available
        // without a packet behind it.
        outgoingQueue.add(packet);
        sendPermits.release();
    }

    /**
     * Формирование списка изображений для выгрузки на сервер
     */
    private boolean loadPictureQueue() {
        // Uses the DatabaseHelper class lock, as the other DatabaseHelper blocks here do, so only
        // one of them touches the database at a time.
        DatabaseHelper db = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // Collects the upload candidates for state.requests; the boolean result becomes
                // dataReady in opcode 13 and is true only for a non-empty list.
                pictureFiles = ExchangeHelper.collectFilesToUpload(db, state.requests);
                return pictureFiles.size() > 0;
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.v("ExchangeServer", "Ошибка при формировании списка изображений " + e.getMessage());
                AppUtils.logEvent("Ошибка при формировании списка изображений " + e.getMessage());
                // A failure turns picture upload off for the rest of this task, so the opcode 22
                // branch goes straight to downloads or to opcode 3.
                uploadPictures = false;
                e.printStackTrace();
            } finally {
                db.endTransaction();
                db.close();
            }
            return false;
        }
    }

    /**
     * завершение текущего обмена успешно или с ошибкой
     * @param result - результат обмена - true - успешно, false - ошибка
     */
    protected void finishExchange(Boolean result) {
        // dispose sets cancelled, so the first call releases everything and any repeated call
        // returns here; showProgress is silenced the same way after the finish.
        if (cancelled)
            return;

        Log.v("ExchangeServer", "onPostExecute " + result);

        // Runs before any UI update, so the socket, timers and sender thread stop whatever the
        // result.
        dispose();//освобождаем все ресурсы и закрываем задачи

        //обновления статусов документов все прошло хорошо
        if (result) {
            AppUtils.logEvent("Обмен произведён успешно!");

            // Document statuses and the data refresh are applied only when the dialog has an
            // action button.
            Button button = dialog.getActionButton();
            if (button != null) {
                //обновляем статусы документов
                updateRequestStatus();

                //вызываем обновление заявок, списаний, возвратов и т.п.
                app.refreshData();

                //автоматически закрываем диалог обмена и возвращаемся в главное окно
                if (background) {
                    // Navigation happens only when the context is a MainActivity; other contexts
                    // just get the dialog closed below.
                    if (context instanceof MainActivity) {
                        if (returnToMain)
                            ((MainActivity) context).showMainMenu();
                        else
                            ((MainActivity) context).showCurrent();
                    }
                } else {
                    //закрываем диалог по кнопке ОК
                    button.setText("OK");
                    button.invalidate();
                    button.setOnClickListener(new MainButtonListener(this));
                }
            }

            // Without these flags the dialog keeps the last statusMessage shown during the run.
            if (pictureMode || finished) {
                dialog.setMessageText("Обмен произведён успешно!");
            }

            //при успешном завершении рисуем дополнительный индикатор загрузки на полную лдиннну
            dialog.setMaxValue(100);
            dialog.setProgressValue(100);
        } else {
            //при появлении ошибок выводим их и завершаем обмен
            dialog.showMessageState(errorMessage);
            AppUtils.logEvent("Обмен произошёл с ОШИБКОЙ: " + errorMessage);
        }

         //заполным индикатор загрузки на всю длину
        dialog.setProgressValue(dialog.getMax2());

        //если обмен в фоновом режиме, то закрываем диалог обмена по результатам завершения
        if (background) {
           dialog.closeDialog();
        }
    }

    /**
     * Отображение прогресса выполнения задачи
     */
    protected void showProgress(Integer... values) {
        // Runs on the UI thread through onProgressUpdate; values[0] is the value passed to
        // publishProgress, which is the progress field at that moment.
        if (cancelled)
            return;

        dialog.setMessageText(statusMessage);

        //если прогресс нулевой, то делаем нижный инжикатор загрузки на неопределённую длину
        if (values[0] == 0) {
           dialog.setIndeterminate2(true);
        } else {
           dialog.setIndeterminate2(false);
           dialog.setProgressValue(values[0]);
        }
    }

    /**
     * Чтение данных, полученных с сервера
     *
     * @param packet пакет для обработки
     * @return результат операции false - завершить работу сервера, true - продолжить работу
     */
    protected boolean processPacket(PacketReader packet) {
        // Reads each opcode's fields in the order the server writes them, updates the shared state
        // and may queue replies. The receive loop in exchange stops on false, with errorMessage
        // set by the failing branch. Any exception, including reading past the end of a packet,
        // ends in the catch below with a generic message.
        Log.v("ExchangeServer", "ProcessDataReceived opcode " + packet.getCode() + " length " + packet.getLength());

        //для останова потока обработки пакетов в процессе работы маин нити
        if (cancelled)
            return false;

        try {
            //получаем код текущей команды пакета
            int opcode = packet.getCode();
            // Session id and key flag are optional trailing fields, read only while bytes remain,
            // so a reply carrying only the accept byte still parses.
            if (opcode == 2) {//открытие сессии после проверки логина и пароля
                byte accept = packet.readByte();
                if (packet.hasRemaining())
                    sessionId = packet.readInt();

                //признак включения нового алгоритма защиты данных
                if (packet.hasRemaining())
                    this.keyEnabled = packet.readBoolean();

                // Any accept value other than 1 ends the exchange: 2 to 6 map to specific
                // messages, and anything else gets the generic AUTH_SESSION text.
                if (accept != 1) {
                    if (accept == 3)
                        errorMessage = "Неподдерживаемая версия клиента";
                    else if (accept == 2)
                        errorMessage = "Данное устройство уже подключено";
                    else if (accept == 4)
                        errorMessage = "Не зарегистрированный IMEI!";
                    else if (accept == 5)
                        errorMessage = "Неверное имя пользователя!";
                    else if (accept == 6)
                        errorMessage = "Неверный пароль!";
                    else
                        errorMessage = "Неизвестная ошибка (AUTH_SESSION)!";

                    // Завершение работы сервера, всё плохо
                    return false;
                }

                Log.v("ExchangeServer", "AUTH_OK " + sessionId);

                statusMessage = "Проверка данных...";
                publishProgress(new Integer[]{++progress});

                // After a successful login it queues an opcode 12 request with no body.
                PacketBuilder request = new PacketBuilder(12);
                enqueueMessage(request);
            } else if (opcode == 9) {//принудительное отключение клиента со стороны сервера
                errorMessage = "Обмен отменен";
                // Only a packet longer than 2 carries the reason flag; when the flag is true, the
                // text that follows replaces the default message.
                if (packet.getLength() > 2) {//расширенная информация от сервера
                    boolean hasReason = packet.readBoolean();
                    if (hasReason)
                        errorMessage = packet.readString();
                }
                return false;
            } else if (opcode == 11) {
                //ответ сервера не требует действий
            } else if (opcode == 13) { //работа с хэшем
                // The server's hash decides whether the local document file must be uploaded
                // before the download stage.
                String oldHash = packet.readString();
                Log.v("ExchangeServer", "SM_DATA_HASH " + oldHash);

                statusMessage = "Подготовка данных...";
                publishProgress(new Integer[]{++progress});

                //узнаём какие файлы хотим загрузить на сервер
                dataReady = loadPictureQueue();

                // A valid saved state reuses the confirmed token as the local hash, so no new data
                // file is built and the download_data.dat already on disk is what gets sent if
                // needed.
                if (state.isValid()) {//идём по старому хэшу т.к. можно продожить обмен
                    state.name = state.token;
                    Log.v("ExchangeServer", "Проверка по старому хэшу");
                    AppUtils.logEvent("Проверка по старому хэшу");
                } else {//формирование данных самим для сравнения
                    // Otherwise the chunk bookkeeping is cleared before building a fresh file, so
                    // chunks from an older download are not counted toward the new one.
                    state.count = 0;
                    state.acknowledged.clear();
                    state.ready = false;

                    //генерация итогового хэша
                    state.name = buildDataHash(false);
                }

                // buildDataHash returns "" when building the data fails.
                if (state.name.equals("")) {
                    errorMessage = "Хэш пустой!";
                    return false;
                }

                if (cancelled) {
                    return false;
                }

                if (TextUtils.isEmpty(oldHash)) {
                    errorMessage = "Не удалось считать хэш!";
                    return false;
                }

                //признак для передачи данных на сервер. В случае, если хэш сервера равен 0 или хэши разные, посылаем на сервер заявки в документах
                boolean needUpload = true;
                // Example: a server hash of "0" always forces the upload; a server hash equal to
                // the local one skips it; any other value forces it.
                if (!oldHash.equals("0"))
                    needUpload = !state.name.equals(oldHash);

                if (needUpload) {//отправка данных на сервер
                    statusMessage = "Отправка заявок";
                    publishProgress(new Integer[]{++progress});

                    //файл с данными для отправки
                    String filename = getDataDir() + "download_data.dat";
                    // The size comes from disk; for a zero-length or missing file the loop below
                    // does not run, and only the size packet is sent.
                    long totalBytes = new File(filename).length();

                    // Сообщим серверу размер посылаемого пакета данных
                    PacketBuilder request = new PacketBuilder(14);
                    request.writeLong(totalBytes);
                    enqueueMessage(request);

                    Log.v("ExchangeServer", "totalBytes " + totalBytes);

                    long totalBytesSent = 0;
                    // Example: 70000 bytes give chunks of 30720, 30720 and 8560 at offsets 0,
                    // 30720 and 61440. The loop only records length, offset and path in each
                    // FileChunkPacket; it reads no file bytes itself.
                    while (totalBytesSent < totalBytes) {
                        //отправка файла по частям чтобы не выделять массив большого размера
                        long bufferLength = totalBytes - totalBytesSent;
                        if (bufferLength < 30720L) {//пакет конечный по размеру, остатки отсылаем
                            if (bufferLength <= 0) {
                                bufferLength = totalBytes;
                            }
                        } else {//пакет стандартного размера
                            bufferLength = 30720L;
                        }

                        FileChunkPacket chunkPacket = new FileChunkPacket(16, (int) bufferLength, totalBytesSent, filename);
                        totalBytesSent += bufferLength;

                        //добавляем пакет с данными на отправку
                        enqueueMessage(chunkPacket);
                    }

                    statusMessage = "Файл заявок отправляется. Подождите...";
                    publishProgress(new Integer[]{++progress});
                    //остаётся ждать получения подтверждения от сервера либо отмены
                } else {
                    // With equal hashes, a state already marked ready by an earlier opcode 20
                    // resumes the download by asking only for chunks not yet acknowledged.
                    if (state.ready) {
                        statusMessage = "Загрузка файла...";
                        publishProgress(new Integer[]{++progress});

                        //запрос на перепослку потерянных пакетов
                        requestLostPackets();
                    } else {//данных на сервере обновлёных нет, запрашиваем готовность данных на загрузку
                        PacketBuilder request = new PacketBuilder(18);
                        enqueueMessage(request);
                    }
                }
            } else if (opcode == 15) {//запрос на загрузку файла от сервера
                // сохраняем подтверждённый хэш и время обмена
                state.token = state.name;
                state.timestamp = Calendar.getInstance();

                Log.v("ExchangeServer", "SM_UPLOAD_DATA");

                //узнаём есть ли запросы на обновления
                statusMessage = "Загрузка обновления";
                publishProgress(new Integer[]{++progress});
                String[] files = AppUtils.listFiles(getDataDir() + "/");
                // isEmpty is true only when update checks are on and the data directory lists no
                // files.
                boolean isEmpty = checkUpdates && files.length == 0;

                //отправляем запрос на доступность обновлений на сервер
                PacketBuilder reply = new PacketBuilder(17);
                reply.writeBoolean(isEmpty);
                reply.writeString(AppUtils.getClientVersion(context));
                enqueueMessage(reply);
            } else if (opcode == 26) {//загрузка изображений с перепосылкой пакетов
                // The picture chunk layout is name, total size, chunk size, chunk index,
                // last-chunk flag, byte count and bytes, read in that order.
                String filename = packet.readString();
                long totalBytes = packet.readLong();
                long packetSize = packet.readLong();
                int packetIndex = packet.readInt();
                boolean isLastChunk = packet.readBoolean();
                int bufferLength = packet.readInt();
                byte[] packetData = packet.readBytes(bufferLength);

                // Widened to long before multiplying, so for example index 300000 times chunk size
                // 10240 gives 3072000000 without int overflow.
                long offset = (long) packetIndex * packetSize;

                // Example: offset 20480, 4096 bytes in this chunk and 24576 in total give (4096 +
                // 20480) * 100 / 24576 = 100%.
                statusMessage = "Загрузка изображения " + filename + " (" + (int) (((long) bufferLength + offset) * 100 / totalBytes) + "%)";
                publishProgress(new Integer[]{progress});

                Log.v("ExchangeServer", filename + " packetSize " + packetSize + " packetIndex " + packetIndex + " bufferLength " + bufferLength + " lastPacket " + isLastChunk);

                String picturesDir = AppUtils.resolvePath("products_pics/");
                File pictureFile = new File(AppUtils.resolvePath("products_pics/" + filename));
                // Canonical paths resolve "..", so a name such as "../x" that lands outside
                // products_pics is not written, and the current entry is marked failed.
                if (isWithinDirectory(picturesDir, pictureFile)) {
                    try {
                        // Mode "rw" creates the file when it is missing and writes at the offset
                        // without truncating, so chunks can land in any order.
                        RandomAccessFile data = new RandomAccessFile(pictureFile, "rw");
                        try {
                            data.seek(offset);
                            data.write(packetData);
                        } finally {
                            data.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.logEvent("Ошибка записи файла изображения " + e.getMessage());

                        if (currentPicture != null)
                            currentPicture.writeFailed=true;
                    }
                } else {
                    AppUtils.logEvent("Недопустимое имя файла изображения " + filename);

                    if (currentPicture != null)
                        currentPicture.writeFailed=true;
                }

                //обновление даты и времени файла
                if (isLastChunk) {
                    // Progress advances once per completed file; recording the server date in
                    // products_temp lets the next fetchPictureList treat this picture as current.
                    progress++;
                    if (currentPicture != null && !currentPicture.writeFailed) {
                        BaseDatabase db = new DatabaseHelper(context);
                        synchronized (DatabaseHelper.class) {
                            db.openDefault();
                            db.beginTransaction();
                            //пометка в базе как полученное изображение
                            try {
                                ContentValues values = new ContentValues();
                                values.put("picture_datetime", currentPicture.dateTime);

                                db.database.update("products_temp", values, "id_product=? AND picture_name=?", new String[]{currentPicture.productId, currentPicture.fileName});

                                db.commitTransaction();
                            } finally {
                                db.endTransaction();
                                db.close();
                            }
                        }
                    }
                }
            } else if (opcode == 37) {//подтверждение загрузки файла на сервере
                // The first string is skipped; the optional hash after it is compared with the
                // local file.
                packet.readString();

                //получаем хэш из пакета
                String oldHash = null;
                if (packet.hasRemaining())
                    oldHash = packet.readString();

                // The head of pictureFiles is taken as the file just confirmed, so confirmations
                // have to arrive in upload order.
                String name = (String) pictureFiles.remove(0);

                //отправляем файл с ошибкой
                if (oldHash!=null) {
                    File file = new File(name);
                    if (file.exists()) {
                        String md5New = AppUtils.hashFile(file);
                        // Both hashes are upper-cased, so case differences do not count. On a
                        // mismatch the bare name goes out in opcode 40, and the file's
                        // pictures_to_upload flag stays unchanged.
                        boolean error = !oldHash.toUpperCase().equals(md5New.toUpperCase());

                        if (error) {
                            AppUtils.logEvent("ERROR файл отправился с ошибкой " + name);

                            //отправка пакета с именем файла
                            PacketBuilder request = new PacketBuilder(40);
                            request.writeString(file.getName());
                            enqueueMessage(request);
                        } else {
                            markPictureSent(name);
                        }
                        //если файл отправлен, то сбрасываем для него признак обновления в таблице
                    } else {
                        // A local file that is gone, or a reply without a hash, counts as
                        // delivered.
                        markPictureSent(name);
                    }
                } else {
                    markPictureSent(name);
                }

                // Uploads continue one file per confirmation; once the list is empty, opcode 38 is
                // queued and the download stage starts.
                if (pictureFiles.size() > 0) {
                    if (!uploadNextPicture())
                        return false;
                } else {//файлы для загрузки закончились, переходим к следующему этапу
                    PacketBuilder request = new PacketBuilder(38);
                    enqueueMessage(request);
                    startDownloadPictures();
                }
            } else if (opcode == 39) {
                //от сервера ничего не нужно
            } else if (opcode == 5) {
                startDownloadPictures();
            } else if (opcode == 28) {
                // Each opcode 28 pops one pending entry and asks for it with opcode 25; an empty
                // list ends the session with opcode 3.
                if (pendingFiles.size() > 0) {
                    PacketBuilder request = new PacketBuilder(25);
                    currentPicture = (FileEntry) pendingFiles.remove(0);

                    //если имя файла содержит ':', берём только начальный блок
                    if (currentPicture.fileName.contains(":")) {
                        try {
                            currentPicture.fileName = currentPicture.fileName.split(":")[0];
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // The request carries name, date and isFile, in that order.
                    request.writeString(currentPicture.fileName);
                    request.writeString(currentPicture.dateTime);
                    request.writeBoolean(currentPicture.isFile);

                    enqueueMessage(request);
                } else {
                    PacketBuilder request = new PacketBuilder(3);
                    enqueueMessage(request);
                }
            } else if (opcode == 29) {//загрузка файлов с перепосылкой пакетов
                // Same chunk layout as opcode 26, plus the server's date string after the name.
                String filename = packet.readString();
                String dateTime = packet.readString();
                long totalBytes = packet.readLong();
                long packetSize = packet.readLong();
                int packetIndex = packet.readInt();
                boolean isLastChunk = packet.readBoolean();
                int bufferLength = packet.readInt();
                byte[] packetData = packet.readBytes(bufferLength);

                long offset = (long) packetIndex * packetSize;

                statusMessage = "Загрузка файла " + filename + " (" + (int) (((long) bufferLength + offset) * 100 / totalBytes) + "%)";
                publishProgress(new Integer[]{progress});

                Log.v("ExchangeServer", filename + " packetSize " + packetSize + " packetIndex " + packetIndex + " bufferLength " + bufferLength + " lastPacket " + isLastChunk);

                String destinationFile = AppUtils.resolvePath(filename);
                File file = new File(destinationFile);
                // Unlike picture chunks, these may go anywhere under the resolvePath("") root,
                // including subdirectories.
                boolean validPath = isWithinDirectory(AppUtils.resolvePath(""), file);

                if (validPath) {
                    // Parent directories are created for nested names such as "docs/a.pdf" before
                    // the first chunk is written.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                    }

                    try {
                        RandomAccessFile data = new RandomAccessFile(file, "rw");
                        try {
                            data.seek(offset);
                            data.write(packetData);
                        } finally {
                            data.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        AppUtils.logEvent("Ошибка записи файла " + e.getMessage());
                        if (currentPicture!=null)
                            currentPicture.writeFailed=true;
                    }
                } else {
                    AppUtils.logEvent("Недопустимое имя файла " + filename);
                    if (currentPicture!=null)
                        currentPicture.writeFailed=true;
                }

                //задаём дату для прочитанного файла
                if (isLastChunk) {
                    progress++;
                    // On the last chunk the file's modification time is set from the server date,
                    // but only when the path was valid and no write for this entry failed.
                    if (validPath && currentPicture!=null && !currentPicture.writeFailed) {
                        File file2 = new File(AppUtils.resolvePath(filename));
                        Calendar fileDate = AppUtils.parseCalendar(dateTime);
                        file2.setLastModified(fileDate.getTime().getTime());
                    }
                }
            } else if (opcode == 22) {//передача файла с данными с сервера
                // Chunks of the server's data archive, written into upload_data.zip at index times
                // chunk size.
                long totalBytes = packet.readLong();
                long packetSize = packet.readLong();
                int packetIndex = packet.readInt();
                boolean isLastChunk = packet.readBoolean();
                int bufferLength = packet.readInt();
                byte[] packetData = packet.readBytes(bufferLength);

                // Scales the indicator to kilobytes: 2500000 bytes give a maximum of 2500, and a
                // chunk at offset 1024000 with 10240 bytes sets progress to 1024 + 10 = 1034.
                setProgressMax((int) (totalBytes / 1000));
                statusMessage = "Загрузка файла...";

                long offset = (long) packetIndex * packetSize;
                progress = (int) ((offset / 1000) + bufferLength / 1000);
                publishProgress(new Integer[]{progress});

                Log.v("ExchangeServer", "packetSize " + packetSize + " packetIndex " + packetIndex + " bufferLength " + bufferLength + " lastPacket " + isLastChunk);

                boolean chunkWritten = false;
                try {
                    RandomAccessFile data = new RandomAccessFile(getDataDir() + "upload_data.zip", "rw");
                    try {
                        data.seek(offset);
                        data.write(packetData);
                    } finally {
                        data.close();
                    }
                    chunkWritten = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.logEvent("Ошибка записи файла базы данных " + e.getMessage());
                }

                // Example: 25000 bytes in chunks of 10240 give ceil(2.44) = 3 expected chunks,
                // which requestLostPackets can compare against the acknowledged set.
                state.count = (int) Math.ceil((double) totalBytes / (double) packetSize);
                // The index is recorded only when the disk write above succeeded.
                if (chunkWritten)
                    state.acknowledged.add(packetIndex);

                //обработка скаченого файла - разархивация, направление на основную базу
                if (!aborted && isLastChunk) {
                    statusMessage = "Распаковка данных...";
                    publishProgress(new Integer[]{progress});

                    Log.v("ExchangeServer", "unzipping");
                    try {
                        //распаковываем полученный файл
                        if (!AppUtils.unzip(getDataDir() + "upload_data.zip", getDataDir())) {
                            errorMessage = "Не удалось загрузить файл! Попробуйте повторить обновление.";
                            return false;
                        }

                        // переносим данные из полученной базы в основную базу
                        statusMessage = "Обработка данных...";
                        publishProgress(new Integer[]{progress});

                        if (!importDatabase(getDataDir() + "export_db")) {
                            errorMessage = "Ошибка обработки данных: " + errorMessage;
                            return false;
                        }

                        statusMessage = "Данные обработаны успешно!";
                        publishProgress(new Integer[]{progress});
                    } catch (IOException e) {
                        errorMessage = "Не удалось загрузить файл! Попробуйте повторить обновление.";
                        return false;
                    }

                    //проверка на загрузку изображений
                    statusMessage = "Ожидается ответ от сервера...";
                    publishProgress(new Integer[]{progress});
                    // After the import, upload takes priority over download; the upload chain
                    // moves on to downloads through opcode 37 or uploadNextPicture once the list
                    // is done.
                    if (!downloadPictures && !uploadPictures) {
                        //завершение работы - смогли получить и обработать файл
                        PacketBuilder request = new PacketBuilder(3);
                        enqueueMessage(request);
                    } else if (!aborted) {
                        if (uploadPictures) {
                            Log.v("ExchangeServer", "uploadPicture");
                            statusMessage = "Выгрузка изображений";
                            // The indicator is rescaled to the picture count only when there are
                            // pictures; otherwise the kilobyte scale stays.
                            if (pictureFiles.size() > 0) {
                                setProgressMax(pictureFiles.size());
                                progress=0;
                            }

                            publishProgress(new Integer[]{progress});
                            if (!uploadNextPicture())
                                return false;
                        } else if (downloadPictures) {
                            startDownloadPictures();
                        }
                    }
                }
            } else if (opcode == 23) {//текстовое сообщение о состоянии от сервера
                // The leading int is read and discarded; only the text is shown.
                packet.readInt();
                statusMessage = packet.readString();
                publishProgress(new Integer[]{progress});
            } else if (opcode == 19) {//время ожидания с сервера на проверку документов, если > 0 то ожидаем, иначе обмен завершается с ошибкой
                // A positive wait repeats the opcode 18 readiness request; zero or a negative
                // value ends the exchange.
                int timeOut = packet.readInt();
                if (timeOut <= 0) {
                    errorMessage = "Превышен лимит ожидания данных!";
                    return false;
                }

                statusMessage = "Ожидание (" + timeOut + ")";
                publishProgress(new Integer[]{progress});

                //повторный запрос готовности данных на загрузку
                PacketBuilder request = new PacketBuilder(18);
                enqueueMessage(request);
            } else if (opcode == 20) {//данные на сервере готовы к загрузке

                // This local byte shadows the state field, so the lines below use this.state.
                byte state = packet.readByte();
                if (state == 7) {//возникла ошибка при формировании данных на сервере. Выходим без продолжения обмена
                    errorMessage = "Ошибка при формировании данных на сервере. Обратитесь к администратору!";
                    return false;
                }

                //сбрасываем
                this.state.count = 0;
                this.state.acknowledged.clear();
                this.state.ready = true;

                File uploadFile = new File(getDataDir() + "upload_data.zip");
                if (uploadFile.exists())
                    uploadFile.delete();

                statusMessage = "Загрузка файла...";
                publishProgress(new Integer[]{++progress});

                requestLostPackets();
            } else if (opcode == 4 || opcode == 32) {//считаем что обмен окончен
                statusMessage = "Обмен произведён успешно!";
                finished = true;
                return true;
            } else if (opcode == 33) {//запрос резервной копии базы данных
                // A backup announcement without a backup ends the exchange; otherwise old backup
                // files are removed before opcode 34 chunks arrive.
                boolean hasBackup = packet.readBoolean();
                if (!hasBackup) {
                    errorMessage = "Резервные копии отсутствуют";
                    return false;
                }

                //удаление старых файлов на клиенте
                File deleteFile = new File(getDataDir() + "backup_archive.zip");
                if (deleteFile.exists())
                    deleteFile.delete();

                deleteFile = new File(getDataDir() + "backup_db");
                if (deleteFile.exists())
                    deleteFile.delete();
            } else if (opcode == 34) {//передача резервной копии с сервера
                long totalBytes = packet.readLong();
                long packetSize = packet.readLong();
                int packetIndex = packet.readInt();
                boolean isLastChunk = packet.readBoolean();
                int bufferLength = packet.readInt();
                byte[] packetData = packet.readBytes(bufferLength);

                long offset = (long) packetIndex * packetSize;
                // Progress here is a percentage of the backup size, computed as in the picture
                // branch.
                progress = (int) (((long) bufferLength + offset) * 100 / totalBytes);

                statusMessage = "Загрузка резервной копии (" + progress + "%)";
                publishProgress(new Integer[]{progress});

                Log.v("ExchangeServer", "backup packetSize " + packetSize + " packetIndex " + packetIndex + " bufferLength " + bufferLength + " lastPacket " + isLastChunk);

                try {
                    RandomAccessFile data = new RandomAccessFile(getDataDir() + "backup_archive.zip", "rw");
                    try {
                        data.seek(offset);
                        data.write(packetData);
                    } finally {
                        data.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    AppUtils.logEvent("Ошибка записи файла " + e.getMessage());
                }

                //обработка скаченого файла - разархивация, восстановление основной базы данных
                if (isLastChunk) {
                    statusMessage = "Распаковка данных...";
                    publishProgress(new Integer[]{progress});

                    Log.v("ExchangeServer", "unzipping");
                    try {
                        //распаковываем полученный файл
                        if (!AppUtils.unzip(getDataDir() + "backup_archive.zip", getDataDir())) {
                            errorMessage = "Не удалось загрузить файл! Попробуйте повторить обновление.";
                            return false;
                        }

                        //переносим данные
                        statusMessage = "Восстанавливаем базу данных...";
                        publishProgress(new Integer[]{progress});

                        // Restore: the database file is replaced from the unpacked backup_db,
                        // opened, and its schema upgraded; any failure ends the exchange.
                        DatabaseHelper db = new DatabaseHelper(context);
                        synchronized (DatabaseHelper.class) {
                            try {
                                db.copyDataBase(new FileInputStream(getDataDir() + "backup_db"));
                                db.openDefault();
                                //обновляем схему базы данных
                                db.upgradeSchema();
                            } catch (Exception e) {
                                e.printStackTrace();
                                errorMessage = "Ошибка восстановления данных";
                                return false;
                            } finally {
                                db.close();
                            }
                        }

                        statusMessage = "База данных восстановлена успешно!";
                        publishProgress(new Integer[]{progress});
                    } catch (IOException e) {//сбой распаковки данных
                        errorMessage = "Не удалось загрузить файл! Попробуйте повторить обновление.";
                        return false;
                    }
                }
            } else {
                // Unknown opcodes are logged and the session goes on.
                Log.v("ExchangeServer", "Принята несуществующая команда (" + packet.getCode() + ")");
                AppUtils.logEvent("Принята несуществующая команда (" + packet.getCode() + ")");
            }

            //обмен отменён пользователем
            if (aborted) {
                errorMessage = "Обмен отменен";
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Ошибка при обработки пакета (2)";
            AppUtils.logEvent("Ошибка при обработки пакета (2)" + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Переносит данные с файла базы данных полученной с сервера на основную базу данных
     *
     * @return true в случае успеха
     */
    private boolean importDatabase(String path) {
        // Both databases are opened under the class lock. The first phase loads exchange methods
        // into state.responses and clears the sync tables, then exchangeData copies the data; any
        // exception returns false with errorMessage set.
        boolean key2Changed = !AppUtils.isEqual(imei, key);

        //открываем базу с данными, которые получили с сервера
        DatabaseHelper db = new DatabaseHelper(context);
        //основная база
        DatabaseHelper targetDb = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openAt(path);
                targetDb.openDefault();

                ExchangeHelper.loadExchangeMethods(db, state.responses);

                ExchangeHelper.clearSyncTables(targetDb,state.responses);
            } catch (Exception e) {
                // Only the raw exception text is stored here, because the opcode 22 caller adds
                // its own prefix.
                errorMessage = e.getMessage();
                db.close();
                targetDb.close();
                return false;
            }

            try {
                FlagReader flagReader = new FlagReader(this);
                // Returns whatever exchangeData reports; a false result without an exception
                // leaves errorMessage untouched.
                return ExchangeHelper.exchangeData(context, db, targetDb, state.responses, key2Changed, flagReader);
            } catch (Exception e) {
                e.printStackTrace();
                errorMessage = "Ошибка при копировании данных: " + e.getMessage();
                AppUtils.logEvent("ERROR: ExchangeTask: " + errorMessage);
            } finally {
                db.close();
                targetDb.close();
            }
        }

        return false;
    }

    /**
     * Пометка изоюражения как отправленного
     *
     * @param name - путь к файлу изображения
     */
    private void markPictureSent(String name) {
        // Resets flag to 0 for the row with this path. Errors are only logged, so the upload chain
        // in opcode 37 goes on to the next file regardless.
        BaseDatabase baseDb = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                ContentValues values = new ContentValues();
                values.put("flag", 0);

                baseDb.openDefault();

                baseDb.beginTransaction();
                baseDb.database.update("pictures_to_upload", values, "picture_name=?", new String[]{name});
                baseDb.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                baseDb.endTransaction();
                baseDb.close();
            }
        }
    }

    /**
     * Читает данные из канала в буфер dest с позиции dstOffset, нужное кол-во байт numberOfBytes
     *
     * @return кол-во прочитанных байт
     * @throws IOException
     */
    private int readBytes(byte[]dest,int dstOffset,int numberOfBytes) throws IOException {
        // Gathers exactly numberOfBytes unless the task is cancelled or stopped, select times out,
        // or the stream ends; in those cases it returns the shorter count and leaves the check to
        // the caller.
        if (cancelled)
            return 0;

        int totalBytesRead=0;
        while (totalBytesRead<numberOfBytes) {
            if (cancelled)
                break;

            if (stopped)
                break;

            // select returns 0 when nothing becomes readable within responseTimeout milliseconds,
            // which ends the read short.
            int readyChannels = selector.select(responseTimeout);
            if (readyChannels==0)
                break;

            Iterator<SelectionKey> it = selector.selectedKeys().iterator();
            while (it.hasNext()) {
            	SelectionKey sk = it.next();
                // The key is removed from the selected set; otherwise it would stay there on the
                // next select.
                it.remove();

                if (!sk.isValid())
                    continue;

                if (sk.isReadable()) {
                    //читаем максимальное кол-во байт, которое не превышает длину пакета
                    int bufferLength = numberOfBytes- totalBytesRead;
                    // Each read is capped at 1024 bytes and at what remains, so a 3000-byte
                    // request fills in steps such as 1024, 1024 and 952, and no read takes bytes
                    // of the next packet.
                    if (bufferLength>1024)
                        bufferLength=1024;

                    ByteBuffer attr = ByteBuffer.allocate(bufferLength);
                    int bytesRead = channel.read(attr);
                    // A negative count means the peer closed the stream; whatever has been
                    // gathered so far is returned.
                    if (bytesRead < 0)
                        return totalBytesRead;
                    if (bytesRead > 0) {
                        attr.flip();
                        // Copies behind the bytes already gathered, starting at dstOffset, so the
                        // header and payload end up contiguous in the caller's buffer.
                        attr.get(dest, totalBytesRead + dstOffset, attr.remaining());
                        totalBytesRead+=bytesRead;
                    }
                }
            }
        }
        return totalBytesRead;
    }

    /**
     * Разбор адреса сервера вида хост:порт
     *
     * @param address адрес сервера
     * @param port порт по умолчанию
     */
    private static ServerAddress parseAddress(String address, int port) {
        // The lazy host group stops at the first colon followed by digits: "alpha:2000" gives host
        // alpha and port 2000, while "alpha" keeps the default port. Digits too large for an int
        // throw, and the catch keeps the default port.
        Matcher matcher = Pattern.compile("(.*?):(\\d+)").matcher(address);
        if (matcher.find()) {
            try {
                port = Integer.parseInt(matcher.group(2).trim());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new ServerAddress(matcher.group(1).trim(), port);
        }
        return new ServerAddress(address.trim(), port);
    }

    /**
     * Проверка, что файл находится внутри указанного каталога
     */
    private static boolean isWithinDirectory(String baseDir, File target) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links before the comparison.
        String base = new File(baseDir).getCanonicalPath();
        String path = target.getCanonicalPath();
        // The separator is added so that a base "/data/pics" accepts "/data/pics/a.jpg" but not
        // "/data/pics2/a.jpg".
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Каталог для файлов обмена
     */
    private String getDataDir() {
        // The internal path ends with "/" because callers append names such as "download_data.dat"
        // directly.
        if (dbLocationMode == 0) {
            return context.getFilesDir() + "/";
        }
        return AppUtils.getExternalDataDir();
    }

    /**
     * Проверка подключения к сети
     */
    private boolean isNetworkConnected() {
        // "Connected or connecting" counts as online, and the network type name is shown as
        // status.
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMan == null) {
            return false;
        }
        NetworkInfo info = conMan.getActiveNetworkInfo();
        if (info == null) {
            return false;
        }
        boolean isConnected = info.isConnectedOrConnecting();
        if (isConnected) {
            statusMessage = "Тип подключения: " + info.getTypeName();
            publishProgress(new Integer[]{progress});
        }
        return isConnected;
    }

    /**
     * Подключение к серверу и обработка полученных пакетов
     *
     * @return результат обмена
     */
    protected Boolean exchange() {
        // Runs on the AsyncTask worker thread. It connects, starts the sender thread and the poll
        // timer, queues the login, then loops reading framed packets into processPacket. Its
        // result becomes the onPostExecute argument.
        if (cancelled)
            return false;

        Log.v("ExchangeServer", "start");

        if (!isNetworkConnected()) {
            errorMessage = "Сеть не подключена.";
            return false;
        }

        imei = AppUtils.getImei(context);
        if (imei == null) {
            errorMessage = "IMEI не определен.";
            return false;
        }

        //при отключённом переходе на резервные серверы пробуем только первый
        int count;
        // When moving to backup servers is off, only the first entry is tried.
        if (tryNextServer)
            count = servers.length;
        else
            count = 1;

        // Each failed attempt overwrites errorMessage and moves on; only a failure on the last
        // server returns false, and a successful connection breaks out.
        for (int index = 0; index < count; index++) {
            String server = servers[index];
            try {
                ServerAddress address = parseAddress(server, port);
                statusMessage = "Соединение: " + address.host + ":" + address.port;
                Log.v("ExchangeServer", "connect " + statusMessage);
                publishProgress(new Integer[]{progress});

                // The previous attempt's channel and selector are closed before new ones are
                // opened, so only the last attempt's socket stays open.
                if (channel != null)
                    channel.close();
                if (selector != null)
                    selector.close();
                channel = SocketChannel.open();
                channel.configureBlocking(false);
                selector = Selector.open();
                try {
                    // In non-blocking mode connect returns at once; the finishConnect loop below
                    // completes the connection.
                    channel.connect(new InetSocketAddress(address.host, address.port));
                } catch (UnresolvedAddressException e) {
                    errorMessage = "Неверно указан адрес сервера!\nПроверте настройки соедиинения";
                    if (index >= count - 1)
                        return false;
                    continue;
                }
                // Registered for reads right away, so readBytes can use this selector as soon as
                // the connection is up.
                channel.register(selector, SelectionKey.OP_READ);

                //ожидание установки соединения
                int waited = 0;
                // wait needs this object's monitor, hence the synchronized block. There are at
                // most 15000 one-millisecond waits, about 15 s, with a status update every 1000.
                while (!channel.finishConnect() && waited < 15000) {
                    synchronized (this) {
                        wait(1L);
                        waited++;
                        if (waited % 1000 == 0) {
                            statusMessage = "Соединение... (" + waited / 1000 + ")";
                            publishProgress(new Integer[]{progress});
                        }
                    }
                }
                if (!channel.isConnected()) {
                    errorMessage = "Превышено время ожидания соединения";
                    if (index < count - 1)
                        continue;
                    return false;
                }
                break;
            } catch (IOException e) {
                e.printStackTrace();
                errorMessage = "Ошибка соединения (1): " + e.getMessage();
                AppUtils.logEvent("ExchangeServer.connect error (1) " + errorMessage);
                if (index < count - 1)
                    continue;
                return false;
            } catch (InterruptedException e) {
                errorMessage = "Ошибка соединения (2): " + e.getMessage();
                AppUtils.logEvent("ExchangeServer.connect error (2) " + errorMessage);
                if (index < count - 1)
                    continue;
                return false;
            } catch (Exception e) {
                errorMessage = "Ошибка соединения (3): " + e.getMessage();
                AppUtils.logEvent("ExchangeServer.connect error " + errorMessage);
                if (index < count - 1)
                    continue;
                return false;
            }
        }

        connected = true;

        try {
            // The sender thread starts before the login packet is queued, and the poll timer fires
            // at once and then every 5000 ms.
            thread = new Thread(new SendRunnable(this));
            thread.start();

            timer = new Timer();
            timer.schedule(new PollTimerTask(this), 0L, 5000L);

            //авторизация на сервере
            PacketBuilder request = new PacketBuilder(1);
            request.writeInt(4);
            request.writeString(imei);
            request.writeString(username);
            request.writeString(password);
            request.writeString("");
            outgoingQueue.add(request);
            sendPermits.release();
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = "Ошибка иницализации потоков " + e.getMessage();
            AppUtils.logEvent("ExchangeServer.threads error " + e.getMessage());
            return false;
        }

        try {
            // One buffer is reused for every packet, and each packet is copied out so PacketReader
            // gets an array of exactly its length.
            byte[] buffer = new byte[65535];
            do {
                //заголовок пакета - длина данных
                int bytesRead = readBytes(buffer, 0, 2);
                if (bytesRead <= 0 || cancelled || stopped)
                    break;

                // Little-endian length plus the 2 header bytes: bytes 0x10 and 0x01 give 0x0110 =
                // 272 + 2 = 274 bytes in total.
                int packetLength = ((buffer[1] & 0xff) << 8 | buffer[0] & 0xff) + 2;
                // Only the payload bytes after the header are requested, placed behind it in the
                // buffer. The exchange fails when the payload does not arrive in full, and also for
                // a header that announces a zero-length payload.
                int received = bytesRead + readBytes(buffer, bytesRead, packetLength - bytesRead);
                if (received == 2 || received < packetLength) {
                    errorMessage = "Невозможно считать данные";
                    return false;
                }

                byte[] packetData = new byte[packetLength];
                System.arraycopy(buffer, 0, packetData, 0, packetLength);
                // A false result returns pictureMode, so a failure once the picture stage has
                // started still counts as a successful exchange.
                if (!processPacket(new PacketReader(packetData)))
                    return pictureMode;
            } while (!finished);
        } catch (SocketException e) {
            AppUtils.logEvent("ExchangeServer.socket error " + e.getMessage());
            e.printStackTrace();
        } catch (ClosedSelectorException e) {
            AppUtils.logEvent("ExchangeServer.selector error " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            AppUtils.logEvent("Ошибка при обработки пакета (1) " + e.getMessage());
            e.printStackTrace();
        }

        // The saved token is dropped after a completed session or picture stage.
        if (finished || pictureMode)
            state.token = null;

        // Set even on success; finishExchange shows it only for a false result.
        errorMessage = "Связь потеряна.";
        return finished || pictureMode;
    }

    /**
     * Отмена обмена пользователем
     */
    void abort() {
        // The first call starts an AbortTimer lasting responseTimeout ms with 1000 ms ticks; later
        // calls queue another opcode 8 but keep the running timer.
        if (abortTimer == null) {
            abortTimer = new AbortTimer(this, responseTimeout, 1000L);
            abortTimer.start();
        }
        // processPacket checks this flag after each packet and ends the exchange with "Обмен
        // отменен".
        aborted = true;

        statusMessage = "Завершение обмена...";
        publishProgress(new Integer[]{progress});

        PacketBuilder request = new PacketBuilder(8);
        outgoingQueue.add(request);
        sendPermits.release();

        AppUtils.logEvent("Обмен отменен пользователем");
    }

    /**
     * cancelled is set first, so the read and packet loops exit on their next check. The extra
     * permit, the thread interrupt and closing the selector make sure none of the waits stay
     * blocked.
     */
    public void dispose() {
        Log.v("ExchangeServer","dispose");

        //остановка работы сервера
        cancelled = true;

        try {
            // Завершаем очередь отправки основного потока
            outgoingQueue.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }

        //освобождаем семафор, чтобы поток отправки не остался в ожидании
        sendPermits.release();

        //останавливаем таймер проверочных пакетов
        if (timer!=null) {
            timer.cancel();
            timer = null;
        }

        if (abortTimer != null) {
            abortTimer.cancel();
            abortTimer = null;
        }

        try {
            if (thread != null) {
                // The interrupt breaks the sender thread out of any blocking wait it is in.
                thread.interrupt();
                thread = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppUtils.logEvent("ExchangeServer.dispose (1) " + e.getMessage());
        }

        if (selector!=null) {
            try {
                // Вырубаем селектор
                selector.close();
            } catch (IOException e) {
                e.printStackTrace();
                AppUtils.logEvent("ExchangeServer.dispose (2) " + e.getMessage());
            }
        }

        // The channel is closed here whether or not it finished connecting.
        if (channel!=null) {
            try {
                // Closing the channel ends the socket; app.setExchangeRunning(false) then clears
                // the global running flag.
                channel.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        //снимаем флаг обмена с сервером по глобальному признаку в приложении
        app.setExchangeRunning(false);
    }

    /**
     * Запрос на получение пакетов с потерянными данными
     */
    private void requestLostPackets() {
        // The request is (true, 0) when nothing has been acknowledged or state.getMissingIds() is
        // empty, otherwise (false, n, ids...); for example, missing chunks 2 and 5 give false, 2,
        // 2, 5.
        boolean isEmpty = false;
        if (state.acknowledged.size() == 0)
            isEmpty = true;

        PacketBuilder request = new PacketBuilder(21);
        if (!isEmpty) {//проверяем если есть пропущенные пакеты
            Integer[] missingIds = state.getMissingIds();
            if (missingIds.length == 0) {
                isEmpty = true;
            } else {//запрос на пакеты, которых не хватает
                request.writeBoolean(false);
                request.writeInt(missingIds.length);
                for (Integer id : missingIds) {
                    Log.v("ExchangeServer", "lost packet=" + id);
                    request.writeInt(id);
                }
            }
        }
        if (isEmpty) {
            request.writeBoolean(true);
            request.writeInt(0);//пакеты не нужны - нет данных вообще
        }

        enqueueMessage(request);
    }

    /**
     * Формирование списка изображений и файлов для загрузки с сервера
     */
    private boolean fetchPictureList() {
        // Marks every products_temp row stale, re-marks the pictures still listed in products, and
        // queues those that are new or older than the products date. Files of rows left stale are
        // deleted. Message, task and logo files are added, and opcode 27 tells the server the list
        // is ready.
        pendingFiles.clear();

        int totalFiles=0;

        BaseDatabase baseDb = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                String productName;
                String pictureName;
                String pictureDate;

                baseDb.openDefault();
                Cursor cursor = baseDb.database.query("products", new String[]{"id_product", "picture_name", "picture_datetime"}, null, null, null, null, null);

                int numberOfRows = cursor.getCount();
                setProgressMax(numberOfRows);

                String path = AppUtils.resolvePath("products_pics/");
                AppUtils.ensureDirectory(path);

                //время последней модификации файла
                long remoteDate;
                long localDate;

                // The transaction covers the flag reset, inserts, updates and stale deletes; it is
                // committed before the message and task queries.
                baseDb.beginTransaction();

                ContentValues values = new ContentValues();
                //отмечаем все изображения как не обновлённые
                values.put("flag", 0);
                // Every row starts with flag 0; rows still at 0 after the loop belong to pictures
                // no longer listed.
                baseDb.database.update("products_temp",values, null, null);

                while (cursor.moveToNext()) {
                    productName = cursor.getString(cursor.getColumnIndex("id_product"));
                    pictureName = cursor.getString(cursor.getColumnIndex("picture_name"));

                    // A product without a picture still advances progress by one step.
                    if (TextUtils.isEmpty(pictureName)) {
                        publishProgress(new Integer[]{++progress});
                        continue;
                    }

                    //дата изображения в базе данных
                    pictureDate = cursor.getString(cursor.getColumnIndex("picture_datetime"));
                    remoteDate = AppUtils.parseDate(pictureDate).getTimeInMillis();

                    //названия файлов
                    String[] pictureNames = pictureName.split(";");

                    //увеличим максимум прогресс бара на кол-во изображений в строке
                    if (pictureNames.length > 1) {
                        // The maximum grows by the extra names beyond the first, so
                        // "a.jpg;b.jpg;c.jpg" raises it by 2 over the value from
                        // getDialogProgress.
                        int currentProgress = getDialogProgress();
                        setProgressMax(currentProgress + (pictureNames.length - 1));
                    }

                    //проходим по изображениям для товара
                    for (String name : pictureNames) {
                        Cursor c = baseDb.database.query("products_temp", new String[] {"picture_datetime"}, "id_product=? AND picture_name=?", new String[]{productName,name}, null,null,null);
                        boolean needUpdate = false;

                        //сведения по остутствуюшим в базе данным файлам помещаем в постоянную таблицу по обновлениям файлов
                        if (!c.moveToNext()) {
                            values.clear();
                            values.put("id_product",productName);
                            values.put("picture_name",name);
                            values.put("picture_datetime", "1970-01-01 00:00");
                            values.put("flag",1);

                            baseDb.database.insert("products_temp",null,values);

                            needUpdate = true;
                        } else {
                            //дата последней модфикации файла изображения
                            localDate = AppUtils.parseDate(c.getString(c.getColumnIndex("picture_datetime"))).getTimeInMillis();

                            values.clear();
                            //файл нужно обновить, если его дата старше даты в базе
                            needUpdate = localDate < remoteDate;

                            //отмечаем что запись об изображении актуальна
                            values.put("flag",1);
                            baseDb.database.update("products_temp",values, "id_product=? AND picture_name=?",new String[]{productName,name});

                        }
                        c.close ();

                        if (needUpdate) {
                            String destinationFile = path + name;

                            File file = new File(destinationFile);

                            //удаляем предыдущий файл в любом случае
                            file.delete();

                            //добавляем файл в список на загрузку
                            pendingFiles.add(new FileEntry(productName,name,pictureDate));

                            totalFiles++;
                        }

                        //отображение прогресса выполнения
                        publishProgress(new Integer[]{++progress});

                        // Cancelling or aborting leaves early without committing; the finally
                        // block still ends the transaction and closes the database.
                        if (cancelled || aborted) {
                            cursor.close();
                            return false;
                        }
                    }

                    if (cancelled || aborted) {
                        cursor.close();
                        return false;
                    }
                }
                cursor.close();

                //ищем старые записи с отсутствующими товарами, удаляем изображения и записи в таблице с файлами
                cursor = baseDb.database.query("products_temp",new String[]{"picture_name"},"flag=? AND id_record IS NULL",new String[]{"0"},null,null,null);
                while (cursor.moveToNext()) {
                    pictureName = cursor.getString(cursor.getColumnIndex("picture_name"));

                    File file = new File(path + pictureName);
                    if (file.exists())
                        file.delete();
                }
                cursor.close();

                baseDb.database.delete("products_temp", "flag=? AND id_record IS NULL", new String[]{"0"});

                baseDb.commitTransaction();

                //файлы сообщений
                cursor = baseDb.database.query("messages", new String[] {"filename"}, null,null,null,null,null);
                while (cursor.moveToNext()) {
                    if (cancelled || aborted)
                        return false;

                    String fileName = cursor.getString(0);
                    if (TextUtils.isEmpty(fileName))
                        continue;

                    File file = new File(AppUtils.resolvePath(fileName));

                    Calendar fileDate = Calendar.getInstance();
                    fileDate.setTimeInMillis(file.lastModified());

                    // Message and task files get productId "1", isFile true and their local
                    // modification time as date.
                    pendingFiles.add(new FileEntry("1",fileName,AppUtils.formatDate(fileDate), true));
                }
                cursor.close();

                //файлы задач
                cursor = baseDb.database.query("tasks", new String[] {"filename"}, null,null,null,null,null);
                while (cursor.moveToNext()) {
                    if (cancelled || aborted)
                        return false;

                    String fileName = cursor.getString(0);
                    if (TextUtils.isEmpty(fileName))
                        continue;

                    File file = new File(AppUtils.resolvePath(fileName));

                    Calendar fileDate = Calendar.getInstance();
                    fileDate.setTimeInMillis(file.lastModified());

                    pendingFiles.add(new FileEntry("1",fileName,AppUtils.formatDate(fileDate), true));
                }
                cursor.close();
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            } finally {
                baseDb.endTransaction();
                baseDb.close();
            }
        }

        //дополнительно отправляем логотип
        File file = new File(AppUtils.resolvePath("logo.png"));
        Calendar fileDate = Calendar.getInstance();
        fileDate.setTimeInMillis(file.lastModified());

        pendingFiles.add(new FileEntry("1", "logo.png", AppUtils.formatDate(fileDate), true));

        //отправляем данные по всем изображениям серверу
        PacketBuilder request = new PacketBuilder(27);
        enqueueMessage(request);

        statusMessage = "Запросы на загрузку изображений отправлены!";

        //задаём общее значение прогресса по количеству файлов
        setProgressMax(totalFiles);
        publishProgress(new Integer[]{progress = 0});

        return true;
    }

    /**
     * Признак наличия изображений для выгрузки на сервер
     */

    private boolean dataReady;

    /**
     * Начало загрузки изображений с сервера
     */
    private void startDownloadPictures() {
        // pictureMode is set first, so from here on exchange reports success even if the session
        // breaks.
        pictureMode=true;

        //начало загрузки картинок
        if (downloadPictures) {
            Log.v("ExchangeServer", "downloadPicture");

            statusMessage = "Подготовка к загрузке изображений";
            publishProgress(new Integer[]{progress});
            // Its boolean result is not used; a cancel inside it leaves pendingFiles partly
            // filled.
            fetchPictureList();
        } else {
            PacketBuilder request = new PacketBuilder(3);
            enqueueMessage(request);
        }
    }

    /**
     * Команда на загрузку следующего файла изображения на сервер с последующим подтверждением на выполнение
     * Иначе выполняется команда на загрузку изображений с сервера
     */
    private boolean uploadNextPicture() {
        // Sends the head of pictureFiles as opcode 36 chunks without removing it; opcode 37
        // removes it later. A file that is gone has its pictures_to_upload row deleted and is
        // skipped by recursion, and an empty list moves on to downloads.
        if (dataReady) {
            BaseDatabase db = new DatabaseHelper(context);

            synchronized (DatabaseHelper.class) {
                try {
                    db.openDefault();

                    String name = null;

                    if (pictureFiles.size() > 0)
                        name = (String) pictureFiles.get(0);

                    if (TextUtils.isEmpty(name)) {
                        startDownloadPictures();
                        return true;
                    }

                    File file = new File(name);
                    if (!file.exists()) {
                        db.beginTransaction();
                        //очищаем метки в базе данных
                        db.database.delete("pictures_to_upload", "picture_name=?", new String[]{name});
                        db.commitTransaction();

                        pictureFiles.remove(0);
                        return uploadNextPicture();
                    }

                    long totalBytes = file.length();

                    statusMessage = "Отправка файла " + file.getName();
                    publishProgress(new Integer[]{progress});

                    Log.v("ExchangeServer", "totalBytes " + totalBytes);

                    long totalBytesSent = 0;
                    while (totalBytesSent < totalBytes) {
                        //отправка файла по частям чтобы не выделять массив большого размера
                        long bufferLength = totalBytes - totalBytesSent;
                        if (bufferLength < 30720L) {//пакет конечный по размеру, остатки отсылаем
                            if (bufferLength <= 0) {
                                bufferLength = totalBytes;
                            }
                        } else {//пакет стандартного размера
                            bufferLength = 30720L;
                        }

                        // Each chunk carries the bare file name for the server and the full path
                        // for reading the bytes; chunk sizes follow the 30720-byte rule used for
                        // the document file.
                        NamedFileChunkPacket chunkPacket = new NamedFileChunkPacket(36, (int) bufferLength, totalBytesSent, file.getName(), name);
                        totalBytesSent += bufferLength;

                        //добавляем пакет с данными на отправку
                        outgoingQueue.add(chunkPacket);
                        sendPermits.release();
                    }

                    statusMessage = "Файл отправляется " + file.getName();
                    // One progress step per file, after all of its chunks are queued.
                    publishProgress(new Integer[]{++progress});
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    AppUtils.logEvent("Ошибка отправки архива: " + e.getMessage());
                    errorMessage = "Ошибка отправки файла";
                    return false;
                } finally {
                    db.endTransaction();
                    db.close();
                }
            }
        } else {
            startDownloadPictures();
        }
        return true;
    }

    /**
     * отправка резервной копии базы данных на сервер
     */
    protected void sendBackup() throws IOException {
        // The source is the internal client_data.db when prefMoveDB is 0, otherwise the copy under
        // the data directory. It is copied to backup_db, zipped to backup_archive.zip and queued
        // as opcode 31 chunks; IOExceptions go to the caller.
        int saveLocation = AppPreferences.from(context).getInt("prefMoveDB", 0);

        String dbPath;
        String dataDir = getDataDir();

        //база данных либо во внутренней либо во внешней памяти, зависит от настроек SharedPref "prefMoveDB"
        if (saveLocation == 0)
            dbPath = context.getDatabasePath("client_data.db").toString();
        else
            dbPath = dataDir + "databases/" + "client_data.db";

        String backupPath = dataDir + "backup_db";

        // Old copies are deleted before each step so the new backup does not mix with files from
        // an earlier run.
        File deleteFile = new File(backupPath);
        //удаляем старый файл если существует
        if (deleteFile.exists())
            deleteFile.delete();

        AppUtils.ensureDirectory(dataDir);

        //делаем копию базы данных
        AppUtils.copyFile(dbPath, backupPath);

        //упаковываем файл в архив для асинхронной отправки
        String zipPath = dataDir + "backup_archive.zip";
        deleteFile = new File(zipPath);

        if (deleteFile.exists())
            deleteFile.delete();

        AppUtils.zipFiles(new String[]{backupPath}, zipPath);

        File backupFile = new File(zipPath);
        long totalBytes = backupFile.length();
        Log.v("ExchangeServer", "totalBytes " + totalBytes);

        long totalBytesSent = 0;
        while (totalBytesSent < totalBytes) {
            //отправка файла по частям чтобы не выделять массив большого размера
            long bufferLength = totalBytes - totalBytesSent;
            if (bufferLength < 30720L) {//пакет конечный по размеру, остатки отсылаем
                if (bufferLength <= 0) {
                    bufferLength = totalBytes;
                }
            } else {//пакет стандартного размера
                bufferLength = 30720L;
            }

            FileChunkPacket chunkPacket = new FileChunkPacket(31, (int) bufferLength, totalBytesSent, zipPath);
            totalBytesSent += bufferLength;

            //добавляем пакет с данными на отправку
            outgoingQueue.add(chunkPacket);
            sendPermits.release();
        }

        statusMessage = "Резервная копия отправляется. Подождите...";
        publishProgress(new Integer[]{++progress});

        //остаётся ждать закачки файла бэкапа на сервер
    }

    /**
     * Формирование файла с данными документов для отправки на сервер
     *
     * @return хэш сформированных данных либо пустая строка при ошибке
     */
    private String buildDataHash(boolean isExport) {
        // Builds the document lines, hashes them, writes them to download_data.dat and returns the
        // hash, or "" when building fails. Opcode 13 calls it with isExport false, so no zip is
        // made on that path.
        boolean key2Changed = !AppUtils.isEqual(imei, key);
        List<String> lines = null;

        //флаг на добавление фоток
        boolean isPicturesNeed = uploadPictures;

        boolean hasError=false;
        DatabaseHelper db = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                db.openDefault();
                // state.responses and state.requests are passed in, so they match what this file
                // describes when importDatabase and updateRequestStatus use them later.
                lines = ExchangeHelper.buildExchangeData(context, db, messageRecId, imei, state.responses, state.requests, key2Changed, isPicturesNeed);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
                hasError=true;
                Log.v("ExchangeServer", "error prepareData");
                AppUtils.logEvent("ExchangeServer prepareData: " + e.getMessage());
            } finally {
                db.close();
            }
        }

        if (hasError) {
            return "";
        }

        //высчитываем хэш из тех данных, которые нужно отправить на сервер
        String hashString;
        Log.v("ExchangeServer", "Start hash string builder");
        StringBuilder builder = new StringBuilder("");
        // Every line, including the last, ends with "\n" in the hashed text.
        for (String row : lines) {
            builder.append(row).append("\n");
        }
        Log.v("ExchangeServer", "End hash string builder");
        // The hash is taken before the Hash and SessionId lines are inserted at positions 6 and 7,
        // so the random session id never affects it.
        hashString = AppUtils.hashString(builder.toString());
        Log.v("ExchangeServer", "Hash=" + hashString);

        //хэш добавляется в записываемые данные
        lines.add(6,"Hash=" + hashString);

        //добаляем идентификатор сессии
        lines.add(7,"SessionId=" + UUID.randomUUID().toString());

        //если записи нет, тогда ничего не должно быть отправлено
        if (lines.isEmpty())
            return "";

        String filename = getDataDir() + "download_data.dat";

        Log.v("ExchangeServer", "start write to file");
        // Only "encodingUnicode" uses the BOM-aware writer; any other setting calls the plain
        // overload.
        if (encoding.equals("encodingUnicode")) {
            AppUtils.writeFile(useBom ,lines, filename);
        } else {
            AppUtils.writeFile(lines, filename);
        }
        Log.v("ExchangeServer", "finish write to file");

        if (isExport) {
            //архивация файла для отправки на сервер
            try {
                // With isExport, the zip sits beside the data file with ".dat" replaced by ".zip";
                // a zip failure is only printed.
                String zippedFile = filename.replace(".dat", ".zip");
                AppUtils.zipFiles(new String[]{filename}, zippedFile);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return hashString;
    }

    /**
     * Обновляет параметры обмена и статусы документов после успешного обмена
     */
    protected void updateRequestStatus() {
        // The counter is incremented before saving, so the next exchange starts from the new
        // number, and prefKey2 is built from that same value.
        ++messageRecId;

        //записываем номенр следующего документа в данные SharedPreferences
        AppPreferences.from(context).edit()
                .putString("prefMessRecId", String.valueOf(messageRecId))
                .putString("prefLastExchange", AppUtils.formatDateTime(Calendar.getInstance()))
                .putString("prefKey2", keyEnabled ? AppUtils.hashString(imei + "_" + messageRecId) : "")       //признак обмена по новому алгоритму. IMEI_текущий номер
                .apply();

        // A failure marking documents only blocks the GPS update below; cleanup and the state
        // reset still happen.
        boolean error=false;

        Log.v("ExchangeServer", "updating request status...");
        DatabaseHelper baseDb = new DatabaseHelper(context);
        synchronized (DatabaseHelper.class) {
            try {
                baseDb.openDefault();
                baseDb.beginTransaction();

                ExchangeHelper.markDocumentsSent(context, baseDb, state.requests, state.responses, uploadPictures);
                baseDb.commitTransaction();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Log.v("ExchangeServer", "Error updating requests:" + e.getMessage());
                AppUtils.logEvent("Error updating requests:" + e.getMessage());
                e.printStackTrace();
                error=true;
            } finally {
                baseDb.endTransaction();
                baseDb.close();
            }
        }

        //очистка старых документов по параметрам
        int days = DatabaseHelper.getParam(context, "prefDeleteDocumentOldDays", 0, Integer.class);

        String docTypes = DatabaseHelper.getParam(context, "prefDeleteDocumentOldTypes", "", String.class);
        // Cleanup runs only with a positive day count and a non-empty list of types separated by
        // ";".
        if (days > 0 && !TextUtils.isEmpty(docTypes)) {
            Calendar dateFrom = Calendar.getInstance();
            dateFrom.set(1970, 1, 1, 0, 0, 0);

            Calendar dateTo = Calendar.getInstance();
            // Example: 30 days gives an end date 31 days before today.
            dateTo.add(Calendar.DAY_OF_MONTH, -(days + 1));

            String dateFromString = AppUtils.formatDate(dateFrom);
            String dateToString = AppUtils.formatDate(dateTo);

            String[] types = docTypes.split(";");
            for (String t : types) {
                if (!TextUtils.isEmpty(t)) {
                    RequestPageActivity.deleteDocuments(context, t, true, false, true, dateFromString, dateToString);
                }
            }
        }

        //сброс состояния после передачи возвращаем хэш в состояние по умолчанию
        state.reset();

        if (!error) {
            // The application's GPS-updating flag stays set for the length of the update and is
            // cleared in the finally block.
            app.setGpsUpdating(true);
            //помечаем gps как обновлённые
            BaseDatabase gpsBaseDb = new GpsDatabaseHelper(context);
            synchronized (GpsDatabaseHelper.class) {
                try {
                    gpsBaseDb.openDefault();
                    gpsBaseDb.beginTransaction();
                    gpsBaseDb.database.execSQL("UPDATE gps_data SET is_send=1 WHERE gps_data.is_send=0;");
                    gpsBaseDb.commitTransaction();
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    e.printStackTrace();
                    Log.v("ExchangeServer", "Error updating gps_data:" + e.getMessage());
                    AppUtils.logEvent("Error updating gps_data:" + e.getMessage());
                } finally {
                    gpsBaseDb.endTransaction();
                    gpsBaseDb.close();
                    app.setGpsUpdating(false);
                }
            }
        }

        Log.v("ExchangeServer", "FINISHED updating request status.");
    }


    /**
     * Returns the dialog's getMax2 value, which fetchPictureList uses as the base when raising the
     * maximum.
     */
    protected int getDialogProgress() {
        return dialog.getMax2();
    }

    /**
     * Прочитать параметры приложения из сохранённых настроек
     *
     * @return true - если было прочитано без ошибок
     */
    protected boolean readPreferences() {
        // Loads the connection, picture, storage and encoding settings. On any exception it sets
        // cancelled and errorMessage and returns false, so exchange then stops at its first check.
        AppUtils.logEvent("Старт обмена");

        try {
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(context);

            // Чтение из настроек
            username = preferences.getString("prefUsername", "");
            password = preferences.getString("prefPassword", "");

            String serverAddresses = preferences.getString("prefServIP", "10.0.2.2");

            //разбиваем по \n и ;
            String[] serversRawList = serverAddresses.split("[;\n]+");
            String selectedHost = preferences.getString("prefSelectedServer","");

            List<String> serverList = new ArrayList<String>();
            Pattern p = Pattern.compile("\\[(.*?)\\]");
            for (String addr : serversRawList) {
                Matcher m = p.matcher(addr);
                String serverAddress=addr;

                //парсим имя сервера в квадратных скобках
                if (m.find()) {
                    // Text in square brackets replaces the whole entry, so "Main [alpha]" becomes
                    // "alpha".
                    serverAddress = m.group(1);
                }

                //подключиться вначале к выбранному серверу
                if (!TextUtils.isEmpty(selectedHost)&&addr.contains(selectedHost)) {
                    serverList.add(0,serverAddress.trim());
                } else {
                    serverList.add(serverAddress.trim());
                }
            }
            servers = serverList.toArray(new String[serverList.size()]);

            String portStrVal = preferences.getString("prefServPort", "1925");
            // A non-numeric port falls back to 1925.
            this.port = Integer.valueOf(AppUtils.isNumeric(portStrVal) ? portStrVal : "1925");

            String timeoutStrVal = preferences.getString("prefResponseTimeout",
                    "20");
            // Non-numeric input falls back to 20 seconds, so the default is 20000 ms.
            this.responseTimeout = Integer.valueOf(AppUtils.isNumeric(timeoutStrVal) ? timeoutStrVal
                    : "20") * 1000;

            String messRecIdStr = preferences.getString("prefMessRecId", "0");
            this.messageRecId = Integer.valueOf(AppUtils.isNumeric(messRecIdStr)?messRecIdStr:"0");

            this.checkUpdates = preferences.getBoolean("prefCheckUpdates", false);
            this.key = preferences.getString("prefKey","");

            String downloadPicturePref = preferences.getString("prefDownloadPictures", "0");
            String uploadPicturePref = preferences.getString("prefUploadPictures", "0");

            this.dbLocationMode = preferences.getInt("prefMoveDB", 0);

            this.encoding = preferences.getString("prefEncoding","encodingUnicode");
            this.useBom = preferences.getBoolean("prefUseBOM", useBom);

            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);

            String netInfo = "NONE";

            if (conMan != null) {
                NetworkInfo info = conMan.getActiveNetworkInfo();
                if (info != null) {
                    netInfo = info.getTypeName();
                }
            }

            Log.v("ExchangeServer", "Upload pref " + uploadPicturePref);
            // "1" enables upload; "2" enables it only when the active network type name is "WIFI";
            // other values leave it off.
            if (uploadPicturePref.equals("1")) {
                uploadPictures = true;
            } else if (uploadPicturePref.equals("2") && netInfo.equals("WIFI")) {
                uploadPictures = true;
            }

            Log.v("ExchangeServer", "Download pref " + downloadPicturePref);
            //если внешнее хранилище недоступно, то закачка изображений отключена
            if (!AppUtils.isExternalStorageAvailable()) {
                downloadPictures = false;
            } else if (downloadPicturePref.equals("1")) {
                downloadPictures = true;
            } else if (downloadPicturePref.equals("2") && netInfo.equals("WIFI")) {
                downloadPictures = true;
            }

            //включение/отключеине перехода на работу с резервными серверами
            tryNextServer = DatabaseHelper.getParam(context, "prefServerMoveNextOnFail", true, Boolean.class);

        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            cancelled = true;

            errorMessage = "Ошибка инициализации: " + e.getMessage();
            AppUtils.logEvent("ExchangeServer : init(): " + e.getMessage());
            return false;
        }

        return true;
    }

    /**
     * Завершение задачи обмена
     */
    @Override
    protected void onPostExecute(final Object result) {
        // Runs on the UI thread with the Boolean returned by exchange.
        finishExchange((Boolean) result);
    }

	/*
     * Подготовка задачи к работе, отображение диалога
	 */
    @Override
    protected void onPreExecute() {
        Log.v("ExchangeServer","onPreExecute");

        // Any dialog left from an earlier exchange is closed, so the application keeps one
        // exchange dialog at a time.
        if (app.exchangeDialog != null) {
            try {
                ExchangeDialog exchangeDialog = app.exchangeDialog;
                exchangeDialog.closeDialog();
                app.exchangeDialog=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        app.exchangeDialog=dialog;

        dialog.setMessageText("Старт!");
        try {
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // On failure cancel(true) marks the task cancelled; AsyncTask then calls onCancelled
        // instead of onPostExecute, and exchange returns false because readPreferences already set
        // cancelled.
        if (!readPreferences()) {
            dialog.showMessageState(errorMessage);
            cancel(true);
        } else {
            app.setExchangeRunning(true);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Runs off the UI thread; everything network-related happens here.
        return exchange();
    }

    /**
     * Обновить визуальные компоненты
     */
    @Override
    protected void onProgressUpdate(Object[] values) {
        // The values arrive as Integer objects from publishProgress, so the cast matches
        // showProgress.
        showProgress((Integer[]) values);
    }
}
