package com.gartedex.aclient;

/**
 * Файл для загрузки с сервера: товар (или "1" для прочих файлов), имя, дата изменения и признак
 * файла (true - вложение или логотип, false - изображение товара)
 */
class FileEntry {
    String productId;
    String fileName;
    String dateTime;
    boolean isFile;
    //сбой записи части файла: дата файла не обновляется
    boolean writeFailed;

    FileEntry(String productId, String fileName, String dateTime) {
        this(productId, fileName, dateTime, false);
    }

    FileEntry(String productId, String fileName, String dateTime, boolean isFile) {
        this.productId = productId;
        this.fileName = fileName;
        this.dateTime = dateTime;
        this.isFile = isFile;
    }
}
