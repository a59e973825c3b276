// Stand-in for Mod Menu's ModMenuApi: only what FrameGuard and the host example use.
package com.terraformersmc.modmenu.api;

public interface ModMenuApi {
    default ConfigScreenFactory<?> getModConfigScreenFactory() { return parent -> null; }
}
