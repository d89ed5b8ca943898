/*
 * Replaces the default plugin list for every conversation type with a fixed list of eight entries.
 * The album and camera plugins sit at positions 5 and 6, counting from 0, and the shared MyPlugin
 * instance fills the other six slots.
 */
package com.ralmeren.utils.rongIM;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public class MyExtensionModule extends DefaultExtensionModule {
    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // The superclass list is emptied first, so none of its default plugins remain.
        pluginModules.clear();
        pluginModules.add(MyPlugin.getInstance());
        pluginModules.add(MyPlugin.getInstance());
        pluginModules.add(MyPlugin.getInstance());
        pluginModules.add(MyPlugin.getInstance());
        pluginModules.add(MyPlugin.getInstance());
        pluginModules.add(MyAlbumPlugin.getInstance());//图片
        pluginModules.add(MyCameraPlugin.getInstance());//拍照
        pluginModules.add(MyPlugin.getInstance());
        return pluginModules;
    }
}
