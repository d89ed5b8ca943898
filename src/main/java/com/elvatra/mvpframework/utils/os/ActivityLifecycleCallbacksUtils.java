/*
 * Tracks the app's live activities and whether the app is in the foreground or background, using
 * one ActivityLifecycleCallbacks object and a single lock. Each created activity is appended to a
 * list, after an older instance of the same class is closed, and destroyed activities are removed.
 * A count of started minus stopped activities drives the foreground and background changes. An
 * internal listener passes each change on to the registered StateChangeListeners. Nothing is
 * tracked until init has been called with the Application.
 */
package com.elvatra.mvpframework.utils.os;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.renvaren.base.utils.ActivityUtils;
import com.renvaren.base.utils.log.YLog;

import java.util.LinkedList;
import java.util.List;

public class ActivityLifecycleCallbacksUtils {


    public interface KillListener {
        void onKill(boolean isKill);
    }

    public interface StateChangeListener {
        void onChange(boolean isBackground);
    }

    /**
     * Eagerly created single instance; the constructor is private.
     */
    private static final ActivityLifecycleCallbacksUtils instance = new ActivityLifecycleCallbacksUtils();

    public static ActivityLifecycleCallbacksUtils getInstance() {
        return instance;
    }


    private ActivityLifecycleCallbacksUtils() {
    }

    private Object lock = new Object();
    private int count;
    private List<Activity> activities = new LinkedList<Activity>();
    private List<StateChangeListener> stateChangeListeners = new LinkedList<StateChangeListener>();
    private boolean lastRunInBackground;
    private Application application;

    /**
     * Only the first Application given is stored, but the callbacks are registered on the one
     * passed now; unregistering first keeps repeated init calls from registering twice, and the
     * counter restarts at 0.
     */
    public void init(Application application) {
        synchronized (lock) {
            if (this.application == null) {
                this.application = application;
            }
            count = 0;
            application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
            application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
        }
    }

    /**
     * Sole receiver of transitions from the lifecycle callbacks; it records the state and then
     * passes it to each registered listener while the lock is held.
     */
    private StateChangeListener listener = new StateChangeListener() {
        @Override
        public void onChange(boolean isBackground) {
            synchronized (lock) {
                // Stores the inverse of isBackground: true after a move to the foreground, false
                // after a move to the background.
                lastRunInBackground = !isBackground;
                YLog.e("StateChangeListener-onChange:" + isBackground);
                for (StateChangeListener listener : stateChangeListeners) {
                    // Each listener runs in its own try, so one that throws does not stop the
                    // rest.
                    try {
                        listener.onChange(isBackground);
                    } catch (Exception e) {
                        e.printStackTrace();
                        YLog.e(e);
                    }
                }
            }
        }
    };

    private Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            synchronized (lock) {
                try {
                    // Class names are compared, and the first other live instance of the same
                    // class is removed and exited, so each new activity closes at most one older
                    // duplicate.
                    String now = activity.getClass().getName();
                    Activity last = null;
                    for (Activity a : activities) {
                        if (a.getClass().getName().equals(now) && a != activity) {
                            last = a;
                            break;
                        }
                    }
                    if (last != null) {
                        activities.remove(last);
                        ActivityUtils.exitActivity(last);
                    }
                } catch (Exception e) {
                    YLog.e(e);
                }
                // The new activity is added even if closing the duplicate threw.
                activities.add(activity);
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
            synchronized (lock) {
                ++count;
                // Fires only on the step from 0 to 1: A starts (1) fires foreground, B starts (2)
                // fires nothing, A stops (1) fires nothing.
                if (count == 1) {
                    if (listener != null) {
                        listener.onChange(false);
                    }
                }
            }
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.e("MSDY", "onActivityStopped");

            synchronized (lock) {
                --count;
                // Fires background on every stop that leaves the count at zero or below.
                if (count <= 0) {
                    if (listener != null) {
                        listener.onChange(true);
                    }
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.e("MSDY", "onActivityDestroyed:" + activity.getComponentName());
            synchronized (lock) {
                activities.remove(activity);
            }
        }
    };

    public boolean isRunInBackground() {
        // Read without the lock; the count is also 0 before init, so this reports background then.
        return count == 0;
    }

    public boolean isLastRunInBackground() {
        return lastRunInBackground;
    }

    public List<Activity> getActivities() {
        // Returns the live list itself, not a copy.
        return activities;
    }

    public Activity getTopActivity(int offset) {
        try {
            // An offset of 0 is the most recently created activity still alive; with size 3,
            // offset 1 reads index 1, and an index out of range gives null.
            return activities.get(activities.size() - 1 - offset);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public boolean existActivity(Class clz) {
        try {
            String name = clz.getName();
            for (Activity a : activities) {
                // Matches by exact class name, so subclasses of clz are not counted.
                if (a.getClass().getName().equals(name)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void exitAll() {
        synchronized (lock) {
            for (Activity a : activities) {
                ActivityUtils.exitActivity(a);
            }
            // After asking each activity to exit, the process is ended with status 0.
            System.exit(0);
        }
    }

    public void addListener(StateChangeListener listener) {
        synchronized (lock) {
            // Null and already registered listeners are ignored.
            if (listener != null && !stateChangeListeners.contains(listener)) {
                stateChangeListeners.add(listener);
            }
        }
    }

    public void removeListener(StateChangeListener listener) {
        synchronized (lock) {
            if (listener != null) {
                stateChangeListeners.remove(listener);
            }
        }
    }
}
