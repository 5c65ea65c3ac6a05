package com.sm.android;

import apiserver.ApiServer;

import java.net.BindException;
import java.net.URI;

/**
 * Starts the replacement API server once for the test run, at the address the build gives the app
 * (the cardapp.api.url setting, a free loopback port).
 */
public class ApiServerRule {

    private static ApiServer server;

    public static synchronized ApiServer startServer() throws Exception {
        if (server == null) {
            ApiServer apiServer = new ApiServer();
            try {
                apiServer.start(URI.create(System.getProperty("cardapp.api.url")).getPort());
            } catch (BindException alreadyServed) {
                // an earlier test sandbox started it
            }
            server = apiServer;
        }
        return server;
    }
}
