/*
 * Registers the FrameGuard settings screen with Mod Menu, which builds it with the current screen
 * as parent.
 */
package dev.syvolor.frameguard.gui;

import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

public final class FrameGuardModMenu implements ModMenuApi {
    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        return FrameGuardConfigScreen::new;
    }
}
