// Stand-in for Aliyun HttpDNS's service: resolves hosts through the system resolver on a
// background thread and caches the first address for 60 s. getIpByHostAsync answers from the
// cache (an expired address too when setExpiredIPEnabled(true)) and starts a resolve when the
// entry is missing or stale; setPreResolveHosts resolves the given hosts ahead, again after each
// network change when setPreResolveAfterNetworkChanged(true).
package com.alibaba.sdk.android.httpdns;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpDnsService {

    private static final long TTL_MS = 60_000;

    private final Context context;
    private final Map<String, String> ips = new ConcurrentHashMap<>();
    private final Map<String, Long> expires = new ConcurrentHashMap<>();
    private final Set<String> resolving = new HashSet<>();
    private final ExecutorService executor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "httpdns");
        t.setDaemon(true);
        return t;
    });
    private final List<String> preResolveHosts = new ArrayList<>();
    private boolean expiredIPEnabled;
    private boolean httpsRequestEnabled;
    private boolean preResolveAfterNetworkChanged;
    private boolean networkCallbackRegistered;

    HttpDnsService(Context context) {
        this.context = context;
    }

    public String getIpByHostAsync(String host) {
        String ip = ips.get(host);
        Long until = expires.get(host);
        boolean fresh = ip != null && until != null && until > System.currentTimeMillis();
        if (!fresh) {
            resolve(host);
        }
        return fresh || expiredIPEnabled ? ip : null;
    }

    public void setExpiredIPEnabled(boolean enabled) {
        this.expiredIPEnabled = enabled;
    }

    /** The system resolver is used either way; the flag is kept. */
    public void setHTTPSRequestEnabled(boolean enabled) {
        this.httpsRequestEnabled = enabled;
    }

    public synchronized void setPreResolveAfterNetworkChanged(boolean enabled) {
        this.preResolveAfterNetworkChanged = enabled;
        if (enabled && !networkCallbackRegistered) {
            try {
                ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        if (preResolveAfterNetworkChanged) {
                            resolveAll();
                        }
                    }
                });
                networkCallbackRegistered = true;
            } catch (RuntimeException e) {
                // No network state access: hosts are then resolved again only on demand.
            }
        }
    }

    public synchronized void setPreResolveHosts(ArrayList<String> hosts) {
        preResolveHosts.clear();
        preResolveHosts.addAll(hosts);
        resolveAll();
    }

    private synchronized void resolveAll() {
        for (String host : preResolveHosts) {
            resolve(host);
        }
    }

    private void resolve(final String host) {
        synchronized (resolving) {
            if (!resolving.add(host)) {
                return;
            }
        }
        executor.execute(() -> {
            try {
                InetAddress address = InetAddress.getByName(host);
                ips.put(host, address.getHostAddress());
                expires.put(host, System.currentTimeMillis() + TTL_MS);
            } catch (Exception e) {
                // Unresolvable for now: the caller falls back to the system resolver.
            } finally {
                synchronized (resolving) {
                    resolving.remove(host);
                }
            }
        });
    }
}
