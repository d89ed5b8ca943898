// Stand-in for MobLink: implemented by an activity that takes a restored scene.
package com.mob.moblink;

public interface SceneRestorable {
    void onReturnSceneData(Scene scene);
}
