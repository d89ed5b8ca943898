// Stand-in for Aliyun HttpDNS's entry point: one resolving service per account id.
package com.alibaba.sdk.android.httpdns;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class HttpDns {

    private static final Map<String, HttpDnsService> SERVICES = new HashMap<>();

    public static synchronized HttpDnsService getService(Context context, String accountId) {
        HttpDnsService service = SERVICES.get(accountId);
        if (service == null) {
            Context app = context.getApplicationContext();
            service = new HttpDnsService(app != null ? app : context);
            SERVICES.put(accountId, service);
        }
        return service;
    }
}
