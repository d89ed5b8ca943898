// Stand-in for MobLink: the link service is kept inside this process. getMobID stores the scene and
// answers a new id for it. A link is an intent whose data URI carries that id as query parameter
// "mobid" (or "mobId"); the scene is the stored one (if this process made the id) with the URI's
// other query parameters added, else the URI's path and query parameters. Such an intent, seen when
// an activity is created (SceneLinkProvider hooks the activity life cycle) or handed to
// updateNewIntent, goes to the RestoreSceneListener: the activity class it returns is started
// (unless it is the one holding the link) and the scene is handed to it through
// SceneRestorable.onReturnSceneData once it is created, then completeRestore is called. All on the
// main thread. Nothing is persisted: ids made before a restart are unknown after it.
package com.mob.moblink;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class MobLink {
    private static final String EXTRA_SCENE = "com.mob.moblink.SCENE";
    private static final String EXTRA_DONE = "com.mob.moblink.RESTORED";

    private static final Object LOCK = new Object();
    /** mob id -> scene made by getMobID. */
    private static final Map<String, Scene> SCENES = new HashMap<>();
    /** key -> scene waiting for the activity started to take it. */
    private static final Map<String, Scene> PENDING = new HashMap<>();
    private static volatile RestoreSceneListener restoreSceneListener;

    public static void setRestoreSceneListener(RestoreSceneListener listener) {
        restoreSceneListener = listener;
    }

    public static void getMobID(Scene scene, ActionListener<String> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        if (scene == null || TextUtils.isEmpty(scene.path)) {
            if (listener != null) {
                main.post(() -> listener.onError(new IllegalArgumentException("scene path is empty")));
            }
            return;
        }
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 10);
        synchronized (LOCK) {
            SCENES.put(id, copy(scene));
        }
        if (listener != null) {
            main.post(() -> listener.onResult(id));
        }
    }

    public static void updateNewIntent(Intent intent, Activity activity) {
        restore(activity, intent);
    }

    private static Scene copy(Scene scene) {
        Scene copy = new Scene();
        copy.path = scene.path;
        copy.params = scene.params == null ? new HashMap() : new HashMap(scene.params);
        return copy;
    }

    /** Called for every activity created (by SceneLinkProvider) and by updateNewIntent. */
    @SuppressWarnings("unchecked")
    static void restore(Activity activity, Intent intent) {
        if (activity == null || intent == null) {
            return;
        }
        RestoreSceneListener listener = restoreSceneListener;
        String pendingKey = intent.getStringExtra(EXTRA_SCENE);
        if (pendingKey != null) {
            intent.removeExtra(EXTRA_SCENE);
            Scene scene;
            synchronized (LOCK) {
                scene = PENDING.remove(pendingKey);
            }
            if (scene != null && listener != null) {
                handOver(activity, scene, listener);
            }
            return;
        }
        Uri uri = intent.getData();
        if (uri == null || !uri.isHierarchical() || intent.getBooleanExtra(EXTRA_DONE, false)) {
            return;
        }
        String mobId = uri.getQueryParameter("mobid");
        if (mobId == null) {
            mobId = uri.getQueryParameter("mobId");
        }
        if (TextUtils.isEmpty(mobId) || listener == null) {
            return;
        }
        intent.putExtra(EXTRA_DONE, true);

        Scene scene;
        synchronized (LOCK) {
            Scene stored = SCENES.get(mobId);
            scene = stored != null ? copy(stored) : null;
        }
        if (scene == null) {
            scene = new Scene();
            scene.path = uri.getPath();
            scene.params = new HashMap();
        }
        for (String name : uri.getQueryParameterNames()) {
            if (!"mobid".equals(name) && !"mobId".equals(name)) {
                scene.params.put(name, uri.getQueryParameter(name));
            }
        }

        Class<? extends Activity> target = listener.willRestoreScene(scene);
        if (target == null) {
            listener.notFoundScene(scene);
            return;
        }
        if (target.isInstance(activity)) {
            handOver(activity, scene, listener);
            return;
        }
        String key = UUID.randomUUID().toString();
        synchronized (LOCK) {
            PENDING.put(key, scene);
        }
        activity.startActivity(new Intent(activity, target).putExtra(EXTRA_SCENE, key));
    }

    private static void handOver(Activity activity, Scene scene, RestoreSceneListener listener) {
        if (activity instanceof SceneRestorable) {
            ((SceneRestorable) activity).onReturnSceneData(scene);
        }
        listener.completeRestore(scene);
    }
}
