package com.gartedex.aclient;

/**
 * Адрес сервера обмена: хост и порт
 */
class ServerAddress {
    final String host;
    final int port;

    ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
