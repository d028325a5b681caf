// Part of the replacement exchange server (see ExchangeServer): its own data in an SQLite store
// (store.db, created from seed.sql), the clients' uploads, files and backups, and the export_db it
// builds for each client from the store.
package exchangeserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class Store {
    /** Tables of the store sent for each download section the client asks for. */
    static final Map<String, String[]> SECTIONS = new LinkedHashMap<String, String[]>();
    /** Upload sections whose first column is a document id, and the client table that gets its status. */
    static final Map<String, String> DOCUMENTS = new HashMap<String, String>();

    static {
        SECTIONS.put("settings", new String[]{"settings", "documents", "worksheet_types", "worksheet_params"});
        SECTIONS.put("customers", new String[]{"customers", "address"});
        SECTIONS.put("products", new String[]{"categories", "products", "sellspeed"});
        SECTIONS.put("prices", new String[]{"price_type", "product_pt", "price_on_customer", "product_pt_customer"});
        SECTIONS.put("d_remains", new String[]{"storage", "series"});
        SECTIONS.put("visitplan", new String[]{"visitplan"});
        SECTIONS.put("tasks", new String[]{"tasks"});
        SECTIONS.put("messages", new String[]{"messages"});
        SECTIONS.put("statuses", new String[]{"statuses", "statuses_place"});

        DOCUMENTS.put("LIST", "requests");
        DOCUMENTS.put("PAYMENTS", "payments");
        DOCUMENTS.put("REMAINS", "remains");
        DOCUMENTS.put("PHOTOREPORTS", "photoreports");
        DOCUMENTS.put("WRITEOFF", "writeoff");
        DOCUMENTS.put("ENCASHMENT", "encashment");
        DOCUMENTS.put("REFUND", "refunds");
        DOCUMENTS.put("PASSON EQUIP", "passon_equip");
        DOCUMENTS.put("INVENTORY", "inventory_equip");
        DOCUMENTS.put("EDIT CUSTOMERS", "edited_customers");
        DOCUMENTS.put("SUPPLY", "supply");
        DOCUMENTS.put("REGFORM", "reg_form");
        DOCUMENTS.put("REGISTRY_ENCASHMENT", "registry_encashment");
        DOCUMENTS.put("EQUIPMENT_DATA", "equipment_data");
        DOCUMENTS.put("GROUP_PRODUCTS", "groups_data");
        DOCUMENTS.put("MATCHING_EXPIRED_DEBT", "matching_expired_debt");
    }

    private final File dir;
    private final File dbFile;

    Store(File dir, File seedSql) throws Exception {
        this.dir = dir;
        this.dbFile = new File(dir, "store.db");
        dir.mkdirs();
        if (!dbFile.exists()) {
            Connection db = connect();
            try {
                runScript(db, seedSql);
            } finally {
                db.close();
            }
        }
    }

    private Connection connect() throws SQLException {
        return DriverManager.getConnection("jdbc:sqlite:" + dbFile.getPath());
    }

    /** Runs the statements of a script, each ending with ';' at the end of a line. */
    private static void runScript(Connection db, File script) throws IOException, SQLException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(script), StandardCharsets.UTF_8));
        Statement statement = db.createStatement();
        try {
            StringBuilder sql = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().startsWith("--"))
                    continue;
                sql.append(line).append('\n');
                if (line.trim().endsWith(";")) {
                    statement.execute(sql.toString());
                    sql.setLength(0);
                }
            }
        } finally {
            statement.close();
            reader.close();
        }
    }

    File deviceDir(String imei) {
        File device = new File(dir, "devices/" + safe(imei));
        device.mkdirs();
        return device;
    }

    private static String safe(String name) {
        String cleaned = name.replaceAll("[^A-Za-z0-9_.-]", "_");
        return cleaned.isEmpty() || cleaned.startsWith(".") ? "_" + cleaned : cleaned;
    }

    /**
     * 1 - accepted; 4 - the account belongs to another device; 5 - unknown user; 6 - wrong password.
     * The first device that logs in is bound to the account.
     */
    synchronized int login(String imei, String username, String password) throws SQLException {
        Connection db = connect();
        try {
            PreparedStatement query = db.prepareStatement("SELECT password, imei FROM accounts WHERE username=?");
            query.setString(1, username);
            ResultSet row = query.executeQuery();
            if (!row.next())
                return 5;
            String boundImei = row.getString(2);
            if (!password.equals(row.getString(1)))
                return 6;
            if (boundImei != null && !boundImei.isEmpty() && !boundImei.equals(imei))
                return 4;
            if (boundImei == null || boundImei.isEmpty()) {
                PreparedStatement bind = db.prepareStatement("UPDATE accounts SET imei=? WHERE username=?");
                bind.setString(1, imei);
                bind.setString(2, username);
                bind.executeUpdate();
            }
            return 1;
        } finally {
            db.close();
        }
    }

    /** The Hash= of the client's last accepted upload, "0" when there is none. */
    synchronized String lastHash(String imei) throws SQLException {
        Connection db = connect();
        try {
            PreparedStatement query = db.prepareStatement("SELECT last_hash FROM devices WHERE imei=?");
            query.setString(1, imei);
            ResultSet row = query.executeQuery();
            String hash = row.next() ? row.getString(1) : null;
            return hash == null || hash.isEmpty() ? "0" : hash;
        } finally {
            db.close();
        }
    }

    /**
     * Keeps the uploaded download_data.dat and applies it to the store: the head (hash, the sections
     * the client downloads), the documents received (their statuses go back in the next exports),
     * the customer statuses and the GPS points.
     *
     * @return the number of this upload
     */
    synchronized int saveUpload(String imei, File part) throws Exception {
        Connection db = connect();
        try {
            db.setAutoCommit(false);
            PreparedStatement device = db.prepareStatement("INSERT OR IGNORE INTO devices(imei, session_no) VALUES (?, 0)");
            device.setString(1, imei);
            device.executeUpdate();
            PreparedStatement query = db.prepareStatement("SELECT session_no + 1 FROM devices WHERE imei=?");
            query.setString(1, imei);
            ResultSet row = query.executeQuery();
            row.next();
            int session = row.getInt(1);

            File stored = new File(deviceDir(imei), "upload_" + session + "_download_data.dat");
            Files.move(part.toPath(), stored.toPath(), StandardCopyOption.REPLACE_EXISTING);

            Map<String, String> head = new HashMap<String, String>();
            String section = "";
            String[] columns = new String[0];
            PreparedStatement document = db.prepareStatement("INSERT OR IGNORE INTO received_documents(imei, doc_table, id_document, session_no, received_at) VALUES (?, ?, ?, ?, ?)");
            PreparedStatement status = db.prepareStatement("INSERT INTO received_statuses(date, status, id_status, id_customer, guid) VALUES (?, ?, ?, ?, ?)");
            PreparedStatement gps = db.prepareStatement("INSERT INTO gps_points(imei, gps_datetime, longitude, latitude, accuracy, provider) VALUES (?, ?, ?, ?, ?, ?)");
            String now = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
            for (String line : readLines(stored)) {
                if (line.startsWith("[") && line.endsWith("]")) {
                    section = line.substring(1, line.length() - 1);
                    columns = null;
                } else if (line.isEmpty()) {
                    continue;
                } else if (section.equals("HEAD")) {
                    int eq = line.indexOf('=');
                    if (eq > 0)
                        head.put(line.substring(0, eq), line.substring(eq + 1));
                } else if (columns == null) {
                    columns = line.split("\\|", -1);
                } else {
                    String[] values = line.split("\\|", -1);
                    if (DOCUMENTS.containsKey(section)) {
                        document.setString(1, imei);
                        document.setString(2, DOCUMENTS.get(section));
                        document.setString(3, values[0]);
                        document.setInt(4, session);
                        document.setString(5, now);
                        document.executeUpdate();
                    } else if (section.equals("STATUSES_DATA")) {
                        // ID_STATUS|DATETIME|STATUS|ID_CUSTOMER|GUID|
                        status.setString(1, values[1]);
                        status.setString(2, values[2]);
                        status.setString(3, values[0]);
                        status.setString(4, values[3]);
                        status.setString(5, values[4]);
                        status.executeUpdate();
                    } else if (section.equals("GPS")) {
                        // GPS_REP_ID|GPS_DATETIME|LONGITUDE|LATITUDE|ACCURACY|PROVIDER|LOCAL_DATETIME|
                        gps.setString(1, imei);
                        for (int i = 1; i <= 5; i++)
                            gps.setString(i + 1, values[i]);
                        gps.executeUpdate();
                    }
                }
            }
            PreparedStatement update = db.prepareStatement("UPDATE devices SET session_no=?, last_hash=?, methods=? WHERE imei=?");
            update.setInt(1, session);
            update.setString(2, head.get("Hash"));
            update.setString(3, head.get("Method"));
            update.setString(4, imei);
            update.executeUpdate();
            db.commit();
            ExchangeServer.log(imei + ": upload " + session + " stored, MessRecId " + head.get("MessRecId") + ", Method " + head.get("Method"));
            return session;
        } finally {
            db.close();
        }
    }

    /** The text of download_data.dat: UTF-16LE (with or without a BOM), UTF-8 with a BOM or windows-1251. */
    private static List<String> readLines(File file) throws IOException {
        byte[] data = Files.readAllBytes(file.toPath());
        String text;
        if (data.length >= 2 && (data[0] & 0xff) == 0xFF && (data[1] & 0xff) == 0xFE)
            text = new String(data, 2, data.length - 2, StandardCharsets.UTF_16LE);
        else if (data.length >= 3 && (data[0] & 0xff) == 0xEF && (data[1] & 0xff) == 0xBB && (data[2] & 0xff) == 0xBF)
            text = new String(data, 3, data.length - 3, StandardCharsets.UTF_8);
        else if (data.length >= 2 && data[1] == 0)
            text = new String(data, StandardCharsets.UTF_16LE);
        else
            text = new String(data, Charset.forName("windows-1251"));
        return Arrays.asList(text.split("\r?\n", -1));
    }

    synchronized void recordFile(String imei, String name, File file) throws SQLException {
        Connection db = connect();
        try {
            PreparedStatement insert = db.prepareStatement("INSERT INTO received_files(imei, name, size, received_at) VALUES (?, ?, ?, ?)");
            insert.setString(1, imei);
            insert.setString(2, name);
            insert.setLong(3, file.length());
            insert.setString(4, new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()));
            insert.executeUpdate();
        } finally {
            db.close();
        }
    }

    /**
     * Builds export_db for the client from the store: the tables of the sections of its last
     * Method= ("full" when unknown), the settings without the server address, and the statuses of
     * the documents it sent in earlier uploads; zipped as upload_data.zip, with the update APK when
     * one is given (the client unpacks the zip into its data folder, where its home tab finds the APK).
     */
    synchronized File buildExport(String imei, int currentUpload, File update) throws Exception {
        File folder = new File(deviceDir(imei), "export");
        folder.mkdirs();
        File exportDb = new File(folder, "export_db");
        exportDb.delete();

        Connection store = connect();
        List<String> methods;
        try {
            PreparedStatement query = store.prepareStatement("SELECT methods FROM devices WHERE imei=?");
            query.setString(1, imei);
            ResultSet row = query.executeQuery();
            String text = row.next() ? row.getString(1) : null;
            methods = Arrays.asList((text == null || text.isEmpty() ? "full" : text).split("[,;]"));
        } finally {
            store.close();
        }
        boolean full = methods.contains("full") || methods.contains("download_full");

        Connection db = DriverManager.getConnection("jdbc:sqlite:" + exportDb.getPath());
        try {
            Statement statement = db.createStatement();
            PreparedStatement attach = db.prepareStatement("ATTACH DATABASE ? AS store");
            attach.setString(1, dbFile.getPath());
            attach.execute();
            db.setAutoCommit(false);
            for (Map.Entry<String, String[]> section : SECTIONS.entrySet()) {
                if (!full && !methods.contains(section.getKey()))
                    continue;
                for (String table : section.getValue()) {
                    if (table.equals("settings"))
                        statement.execute("CREATE TABLE settings AS SELECT skey, svalue FROM store.settings WHERE skey NOT IN ('prefServIP', 'prefServPort')");
                    else
                        statement.execute("CREATE TABLE " + table + " AS SELECT * FROM store." + table);
                }
            }
            PreparedStatement received = db.prepareStatement("SELECT id_document, received_at FROM store.received_documents WHERE imei=? AND doc_table=? AND session_no<>?");
            for (String table : DOCUMENTS.values()) {
                received.setString(1, imei);
                received.setString(2, table);
                received.setInt(3, currentUpload);
                ResultSet rows = received.executeQuery();
                boolean created = false;
                PreparedStatement insert = null;
                while (rows.next()) {
                    if (!created) {
                        statement.execute("CREATE TABLE " + table + " (id_request TEXT, status TEXT, message TEXT, color TEXT)");
                        insert = db.prepareStatement("INSERT INTO " + table + " (id_request, status, message, color) VALUES (?, ?, ?, ?)");
                        created = true;
                    }
                    insert.setString(1, rows.getString(1));
                    insert.setString(2, "Принят");
                    insert.setString(3, "Принят сервером " + rows.getString(2));
                    insert.setString(4, "#FF008000");
                    insert.executeUpdate();
                }
                rows.close();
            }
            db.commit();
            db.setAutoCommit(true);
            statement.execute("DETACH DATABASE store");
        } finally {
            db.close();
        }

        File zip = new File(folder, "upload_data.zip");
        if (update == null)
            zip(zip, exportDb);
        else
            zip(zip, exportDb, update);
        ExchangeServer.log(imei + ": export " + methods + " " + zip.length() + " bytes");
        return zip;
    }

    /** The upload_data.zip built last for this client (a resumed session asks for its missing chunks), or a new one. */
    File lastExport(String imei) throws Exception {
        File zip = new File(deviceDir(imei), "export/upload_data.zip");
        return zip.isFile() ? zip : buildExport(imei, -1, null);
    }

    /**
     * The APK of <data>/update/ with the highest version above the client's, or null. The version is
     * the last number group of the file name (aclient-1.2.apk is 1.2), compared part by part.
     */
    File newerUpdate(String clientVersion) {
        File[] files = new File(dir, "update").listFiles();
        File newest = null;
        int[] newestVersion = version(clientVersion);
        for (File file : files == null ? new File[0] : files) {
            String name = file.getName();
            if (!file.isFile() || !name.toLowerCase().endsWith(".apk"))
                continue;
            int[] fileVersion = version(name.substring(0, name.length() - 4));
            if (compare(fileVersion, newestVersion) > 0) {
                newest = file;
                newestVersion = fileVersion;
            }
        }
        return newest;
    }

    /** The parts of the last "1.2.3" in a text, none when it has no digits. */
    private static int[] version(String text) {
        Matcher match = Pattern.compile("\\d+(\\.\\d+)*").matcher(text);
        String last = "";
        while (match.find())
            last = match.group();
        if (last.isEmpty())
            return new int[0];
        String[] parts = last.split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            numbers[i] = Integer.parseInt(parts[i]);
        return numbers;
    }

    /** Part by part, a missing part counting as 0. */
    private static int compare(int[] a, int[] b) {
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int x = i < a.length ? a[i] : 0;
            int y = i < b.length ? b[i] : 0;
            if (x != y)
                return x < y ? -1 : 1;
        }
        return 0;
    }

    /** Zips the files, each under its own name. */
    private static void zip(File zip, File... files) throws IOException {
        ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
        try {
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                Files.copy(file.toPath(), out);
                out.closeEntry();
            }
        } finally {
            out.close();
        }
    }

    /** Keeps the client's backup (a zip holding backup_db) under its IMEI, replacing the older one. */
    synchronized void saveBackup(String imei, File part) throws IOException {
        File backups = new File(dir, "backups");
        backups.mkdirs();
        Files.move(part.toPath(), new File(backups, safe(imei) + ".zip").toPath(), StandardCopyOption.REPLACE_EXISTING);
        ExchangeServer.log(imei + ": backup stored");
    }

    /** The backup kept for this IMEI, or null. */
    File backupFile(String imei) {
        File backup = new File(dir, "backups/" + safe(imei) + ".zip");
        return backup.isFile() ? backup : null;
    }

    static String md5(File file) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) > 0)
                digest.update(buffer, 0, read);
        } finally {
            in.close();
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest.digest())
            hex.append(String.format("%02X", b & 0xff));
        return hex.toString();
    }
}
