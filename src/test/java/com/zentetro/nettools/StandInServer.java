package com.zentetro.nettools;

import org.junit.rules.ExternalResource;

import standin.ApiServer;

/**
 * Starts the stand-in API server (stubs/server) before each test, with fresh data and nothing
 * received, and stops it after, so every test binds its ports anew.
 */
public class StandInServer extends ExternalResource {
    @Override
    protected void before() throws Exception {
        ApiServer.start();
    }

    @Override
    protected void after() {
        ApiServer.stop();
    }
}
