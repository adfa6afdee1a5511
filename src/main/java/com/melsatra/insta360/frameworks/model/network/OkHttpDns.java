package com.melsatra.insta360.frameworks.model.network;

import android.content.Context;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * Name lookup of the API clients. With the server override set (see FrameworksRetrofitFactory)
 * every name resolves to the override's host.
 */
public class OkHttpDns implements Dns {

    private static OkHttpDns sInstance;

    private OkHttpDns() {
    }

    public static synchronized OkHttpDns getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new OkHttpDns();
        }
        return sInstance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        okhttp3.HttpUrl server = FrameworksRetrofitFactory.getServerOverride();
        return Dns.SYSTEM.lookup(server != null ? server.host() : hostname);
    }
}
