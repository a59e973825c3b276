// Stand-in for Minecraft's AbstractWidget: only what FrameGuard and the host example use.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public abstract class AbstractWidget {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean active = true;
    private Component message;
    private Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
    /**
     * This stub only stores the tooltip and never shows it, unlike the game, which shows a
     * widget's tooltip while it is hovered or focused.
     */
    public void setTooltip(Tooltip tooltip) { this.tooltip = tooltip; }

    // Draws "[caption]", marked when inactive, so a printout shows the widget's state.
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(Minecraft.getInstance().font, "[" + caption() + "]" + (active ? "" : " (inactive)"),
                x, y, 0xFFFFFFFF, true);
    }

    protected String caption() { return message.getString(); }
}
