/*
 * OkHttp DNS resolver that asks an HttpDns service for a host's IP and falls back to the system
 * resolver when none comes back. One instance is created lazily from the first Context passed in
 * and then reused; any later Context is ignored.
 */
package com.elvatra.mvpframework.http;

import android.content.Context;

import com.alibaba.sdk.android.httpdns.HttpDns;
import com.alibaba.sdk.android.httpdns.HttpDnsService;
import com.renvaren.base.utils.log.YLog;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import okhttp3.Dns;

public class OkHttpDns implements Dns {
    HttpDnsService httpdns;

    private OkHttpDns(Context context) {
        httpdns = HttpDns.getService(context, "YOUR_HTTPDNS_ACCOUNT_ID");
    }

    private static OkHttpDns instance = null;

    public static OkHttpDns getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpDns(context);
        }
        return instance;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        //通过HttpDns获取hostname对应的IP。
        String ip = httpdns.getIpByHostAsync(hostname);
        //如果HttpDns没有返回ip，通过系统DNS获取对应的ip。
        if (ip != null) {
            // ip is a literal address, so getAllByName parses it without a network lookup and
            // returns a single entry.
            List<InetAddress> inetAddresses = Arrays.asList(InetAddress.getAllByName(ip));
            YLog.e("OkHttpDns:" + hostname + "====inetAddresses:" + inetAddresses);
            return inetAddresses;
        } else {
            YLog.e("OkHttpDns:" + hostname + "====ip:" + ip);
            // Dns.SYSTEM resolves the name through InetAddress.getAllByName and throws
            // UnknownHostException if it cannot.
            return Dns.SYSTEM.lookup(hostname);
        }
    }

}
