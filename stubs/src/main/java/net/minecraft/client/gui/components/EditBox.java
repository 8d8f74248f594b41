// Stand-in for Minecraft's EditBox (not the real game): a one-line text field. Clicked it takes focus; focused it takes
// typed characters at the cursor (Backspace, Delete, arrows, Home and End work), up to its maximum length, and tells
// its responder each new value. Nothing is drawn.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.network.chat.Component;

/**
 * Keeps a text value and a cursor, clamped to the value's length. Typed characters and insertions
 * are filtered, cut to the maximum length and reported to the responder. Unlike the game's field,
 * there is no selection, filter or scroll offset, and the hint is stored but never shown.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursorPos;
    @Nullable
    private Consumer<String> responder;
    @Nullable
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        cursorPos = value.length();
        onValueChange(text);
    }

    public String getValue() {
        return value;
    }

    public void insertText(String textToWrite) {
        int room = maxLength - value.length();
        if (room <= 0) {
            return;
        }
        StringBuilder allowed = new StringBuilder();
        for (char c : textToWrite.toCharArray()) {
            if (isAllowedChatCharacter(c)) {
                allowed.append(c);
            }
        }
        String text = allowed.toString();
        if (text.length() > room) {
            text = text.substring(0, room);
        }
        value = value.substring(0, cursorPos) + text + value.substring(cursorPos);
        cursorPos += text.length();
        onValueChange(value);
    }

    private void onValueChange(String newText) {
        if (responder != null) {
            responder.accept(newText);
        }
    }

    private void deleteChars(int num) {
        int from = Math.max(0, Math.min(cursorPos, cursorPos + num));
        int to = Math.min(value.length(), Math.max(cursorPos, cursorPos + num));
        if (from != to) {
            value = value.substring(0, from) + value.substring(to);
            cursorPos = from;
            onValueChange(value);
        }
    }

    public int getCursorPosition() {
        return cursorPos;
    }

    public void moveCursorTo(int pos) {
        cursorPos = Math.max(0, Math.min(value.length(), pos));
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        // Only Backspace, Delete, the arrows, Home and End are handled, and modifiers are ignored,
        // so the game's word jumps, select-all, copy, cut and paste do nothing here.
        if (!isActive() || !isFocused()) {
            return false;
        }
        switch (keyCode) {
            case 259 -> deleteChars(-1);
            case 261 -> deleteChars(1);
            case 262 -> moveCursorTo(cursorPos + 1);
            case 263 -> moveCursorTo(cursorPos - 1);
            case 268 -> moveCursorTo(0);
            case 269 -> moveCursorTo(value.length());
            default -> {
                return false;
            }
        }
        return true;
    }

    public boolean canConsumeInput() {
        // The game's field also requires that it be editable; this stub has no editable flag.
        return isVisible() && isFocused();
    }

    @Override
    public boolean charTyped(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (isAllowedChatCharacter(codePoint)) {
            insertText(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    /** The game's StringUtil.isAllowedChatCharacter: no section sign, no control characters. */
    private static boolean isAllowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    @Override
    public void onClick(double mouseX, double mouseY) {
        // The cursor goes to the character under the mouse (text starts 4 pixels in).
        int x = (int) Math.floor(mouseX) - getX() - 4;
        // The 4-pixel inset is always subtracted, and the text is measured from its start, where
        // the game uses the border setting and the scroll offset.
        moveCursorTo(font.plainSubstrByWidth(value, x).length());
    }

    @Override
    protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
    }

    public void setMaxLength(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursorPos = Math.min(cursorPos, length);
            onValueChange(value);
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    @Override
    public void updateWidgetNarration(NarrationElementOutput narrationElementOutput) {
        narrationElementOutput.add(NarratedElementType.TITLE, Component.translatable("narration.edit_box", getValue()));
    }
}
