// Stand-in for MobLink: the app's listener for restoring a scene from a link. willRestoreScene
// names the activity that takes the scene (null: notFoundScene); completeRestore follows the hand-over.
package com.mob.moblink;

import android.app.Activity;

public interface RestoreSceneListener {
    Class<? extends Activity> willRestoreScene(Scene scene);

    void notFoundScene(Scene scene);

    void completeRestore(Scene scene);
}
