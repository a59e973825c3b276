// Stand-in for Minecraft's EditBox: only what FrameGuard and the host example use.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

/**
 * canConsumeInput here needs only active and editable, whereas Minecraft's EditBox also requires
 * visible and focused.
 */
public class EditBox extends AbstractWidget {
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }

    public void setValue(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String getValue() { return value; }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        setValue(value);
    }

    public void setEditable(boolean editable) { this.editable = editable; }
    public boolean isEditable() { return editable; }
    public boolean canConsumeInput() { return active && editable; }

    @Override
    protected String caption() { return getMessage().getString() + ": " + value; }
}
