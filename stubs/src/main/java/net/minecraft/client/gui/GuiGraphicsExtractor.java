// Stand-in for Minecraft's GuiGraphicsExtractor: only what FrameGuard and the host example use.
// There is no renderer: it records the text drawn so the host can print it.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.network.chat.Component;

public class GuiGraphicsExtractor {
    private final List<String> lines = new ArrayList<>();

    public void text(Font font, String text, int x, int y, int color, boolean shadow) { lines.add(text); }
    public void centeredText(Font font, Component text, int x, int y, int color) { lines.add(text.getString()); }

    public void fill(int x1, int y1, int x2, int y2, int color) {}

    // Host-side: the text drawn so far, in order.
    public List<String> lines() { return Collections.unmodifiableList(lines); }
}
