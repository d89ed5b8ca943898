// Stand-in for MobLink: a scene, i.e. a path in the app plus its parameters, carried by a link.
// params is a raw HashMap because the app fills it with both String and Object values.
package com.mob.moblink;

import java.util.HashMap;

public class Scene {
    public String path;
    public HashMap params;

    public String getPath() {
        return path;
    }

    public HashMap getParams() {
        return params;
    }
}
