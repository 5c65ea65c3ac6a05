package com.sm.android;

import apiserver.ApiServer;

/**
 * Starts the replacement API server once for the whole test run, on a free loopback port, and
 * points the app at it through the cardapp.api.url setting before the app reads it.
 */
public class ApiServerRule {

    private static ApiServer server;

    public static synchronized ApiServer startServer() throws Exception {
        if (server == null) {
            server = new ApiServer();
            int port = server.start(0);
            System.setProperty("cardapp.api.url", "http://127.0.0.1:" + port);
        }
        return server;
    }
}
