/*
 * Provides one shared NetworkClient through a lazy holder class that creates the instance when
 * getInstance first loads it; the private constructor blocks any other instance.
 */
package com.priberio.decode.network;

import com.priberio.decode.config.AppConfig;

public class NetworkClient {

    private static final String TAG = "a";



    private NetworkClient() {
    }

    private static class SingletonHolder {
        public static NetworkClient INSTANCE = new NetworkClient();
    }

    public static NetworkClient getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void validateConfig() {
        if (AppConfig.context == null) {
            return;
        }
    }


}
