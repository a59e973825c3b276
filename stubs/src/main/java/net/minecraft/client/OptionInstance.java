// Stand-in for Minecraft's OptionInstance: only what FrameGuard and the host example use.
package net.minecraft.client;

import net.minecraft.client.gui.components.Tooltip;

public final class OptionInstance<T> {
    private T value;

    // Host-side: a plain holder with its default.
    public OptionInstance(T initialValue) { this.value = initialValue; }
    public T get() { return value; }
    public void set(T value) { this.value = value; }

    @FunctionalInterface
    public interface TooltipSupplier<T> {
        Tooltip apply(T value);
    }
}
