// Stand-in for Minecraft's CycleButton: only what FrameGuard and the host example use.
package net.minecraft.client.gui.components;

import java.util.List;
import java.util.function.Function;

import net.minecraft.client.OptionInstance;
import net.minecraft.network.chat.Component;

public class CycleButton<T> extends AbstractButton {
    private final Component caption;
    private final List<T> values;
    private final Function<T, Component> valueStringifier;
    private final OptionInstance.TooltipSupplier<T> tooltipSupplier;
    private final OnValueChange<T> onValueChange;
    private T value;

    private CycleButton(int x, int y, int width, int height, Component caption, Builder<T> builder,
            OnValueChange<T> onValueChange) {
        super(x, y, width, height, caption);
        this.caption = caption;
        this.values = builder.values;
        this.valueStringifier = builder.valueStringifier;
        this.tooltipSupplier = builder.tooltipSupplier;
        this.onValueChange = onValueChange;
        show(builder.initialValue);
    }

    public static <T> Builder<T> builder(Function<T, Component> valueStringifier, T initialValue) {
        return new Builder<>(valueStringifier, initialValue);
    }

    public static Builder<Boolean> onOffBuilder(boolean initialValue) {
        return new Builder<Boolean>(value -> Component.literal(value ? "ON" : "OFF"), initialValue)
                .withValues(true, false);
    }

    public T getValue() { return value; }

    // Steps to the next value, wrapping around, and reports it.
    @Override
    public void onPress() {
        if (!active) {
            return;
        }
        // Always steps forward, and a value missing from the list gives index -1, so the cycle
        // wraps to the first value. The game's button steps backward while Shift is held.
        show(values.get((values.indexOf(value) + 1) % values.size()));
        onValueChange.onValueChange(this, value);
    }

    private void show(T newValue) {
        value = newValue;
        setMessage(Component.literal(caption.getString() + ": " + valueStringifier.apply(newValue).getString()));
        if (tooltipSupplier != null) {
            setTooltip(tooltipSupplier.apply(newValue));
        }
    }

    @FunctionalInterface
    public interface OnValueChange<T> {
        void onValueChange(CycleButton<T> button, T value);
    }

    public static final class Builder<T> {
        private final Function<T, Component> valueStringifier;
        private final T initialValue;
        private List<T> values;
        private OptionInstance.TooltipSupplier<T> tooltipSupplier;

        private Builder(Function<T, Component> valueStringifier, T initialValue) {
            this.valueStringifier = valueStringifier;
            this.initialValue = initialValue;
            // Without withValues only the initial value cycles, so a press reports the same value
            // again. The game's builder instead throws on create when no values were set.
            this.values = List.of(initialValue);
        }

        @SafeVarargs
        public final Builder<T> withValues(T... values) {
            this.values = List.of(values);
            return this;
        }

        public Builder<T> withTooltip(OptionInstance.TooltipSupplier<T> tooltipSupplier) {
            this.tooltipSupplier = tooltipSupplier;
            return this;
        }

        public CycleButton<T> create(int x, int y, int width, int height, Component caption,
                OnValueChange<T> onValueChange) {
            return new CycleButton<>(x, y, width, height, caption, this, onValueChange);
        }
    }
}
