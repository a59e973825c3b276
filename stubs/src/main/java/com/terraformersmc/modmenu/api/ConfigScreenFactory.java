// Stand-in for Mod Menu's ConfigScreenFactory: only what FrameGuard and the host example use.
package com.terraformersmc.modmenu.api;

import net.minecraft.client.gui.screens.Screen;

@FunctionalInterface
public interface ConfigScreenFactory<S extends Screen> {
    S create(Screen parent);
}
