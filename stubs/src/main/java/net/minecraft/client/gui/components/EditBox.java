// Stand-in for Minecraft's net.minecraft.client.gui.components.EditBox (the game is not served by a
// registry): a text field that edits like the game's (insert, backspace/delete, cursor keys, Ctrl+A), limits
// the length, reports changes to its responder and draws its visible text through the formatter (or the hint
// when empty and unfocused).
package net.minecraft.client.gui.components;

import java.util.function.BiFunction;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * A stub text field that keeps its value, cursor, selection end and first shown character, edits
 * them through insert, delete and cursor moves, and reports every change to the responder; its
 * differences from the game's EditBox are noted where they occur.
 */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int frame;
    private boolean bordered = true;
    private int displayPos;
    private int cursorPos;
    private int highlightPos;
    private int textColor = 0xE0E0E0;
    private Component hint;
    private Consumer<String> responder;
    private BiFunction<String, Integer, FormattedCharSequence> formatter =
            (text, start) -> FormattedCharSequence.m_13714_(text, Style.f_131099_);

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setFormatter */
    public void m_94149_(BiFunction<String, Integer, FormattedCharSequence> formatter) {
        this.formatter = formatter;
    }

    /** setHint */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    /** setBordered */
    public void m_94182_(boolean bordered) {
        this.bordered = bordered;
    }

    /** setTextColor */
    public void m_94202_(int color) {
        this.textColor = color;
    }

    /** tick: the cursor blink counter. */
    public void m_94120_() {
        frame++;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue */
    public void m_94144_(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        moveCursorToEnd();
        setHighlightPos(cursorPos);
        onValueChange(text);
    }

    /** setMaxLength */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            onValueChange(value);
        }
    }

    /** getCursorPosition */
    public int m_94207_() {
        return cursorPos;
    }

    /** setCursorPosition */
    public void m_94196_(int position) {
        cursorPos = Math.max(0, Math.min(value.length(), position));
    }

    private void onValueChange(String text) {
        if (responder != null) {
            responder.accept(text);
        }
    }

    /** insertText: replaces the selection, cut to the remaining room. */
    public void m_94164_(String text) {
        int start = Math.min(cursorPos, highlightPos);
        int end = Math.max(cursorPos, highlightPos);
        int room = maxLength - value.length() - (start - end);
        StringBuilder allowed = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (allowedChatCharacter(c)) {
                allowed.append(c);
            }
        }
        String insert = allowed.toString();
        if (room < insert.length()) {
            insert = insert.substring(0, Math.max(0, room));
        }
        value = new StringBuilder(value).replace(start, end, insert).toString();
        m_94196_(start + insert.length());
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private static boolean allowedChatCharacter(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }

    private void deleteChars(int count) {
        if (value.isEmpty()) {
            return;
        }
        if (highlightPos != cursorPos) {
            m_94164_("");
            return;
        }
        int target = Math.max(0, Math.min(value.length(), cursorPos + count));
        int start = Math.min(target, cursorPos);
        int end = Math.max(target, cursorPos);
        if (start != end) {
            value = new StringBuilder(value).delete(start, end).toString();
            moveCursorTo(start);
            onValueChange(value);
        }
    }

    private void moveCursorTo(int position) {
        m_94196_(position);
        setHighlightPos(cursorPos);
        onValueChange(value);
    }

    private void moveCursorToEnd() {
        moveCursorTo(value.length());
    }

    private int innerWidth() {
        return bordered ? f_93618_ - 8 : f_93618_;
    }

    /** Keeps the highlight end in view by moving the first shown character. */
    private void setHighlightPos(int position) {
        int length = value.length();
        highlightPos = Math.max(0, Math.min(length, position));
        if (displayPos > length) {
            displayPos = length;
        }
        int width = innerWidth();
        int shownEnd = font.m_92834_(value.substring(displayPos), width).length() + displayPos;
        if (highlightPos == displayPos) {
            displayPos -= tailThatFits(value, width).length();
        }
        if (highlightPos > shownEnd) {
            displayPos += highlightPos - shownEnd;
        } else if (highlightPos <= displayPos) {
            displayPos -= displayPos - highlightPos;
        }
        displayPos = Math.max(0, Math.min(length, displayPos));
    }

    private String tailThatFits(String text, int width) {
        int start = text.length();
        while (start > 0 && font.m_92895_(text.substring(start - 1)) <= width) {
            start--;
        }
        return text.substring(start);
    }

    private boolean canConsumeInput() {
        return f_93624_ && m_93696_();
    }

    /**
     * Handles only Ctrl+A, Backspace, Delete and the Left and Right arrows, and moves the cursor
     * one character at a time without ever extending the selection; the game's EditBox also
     * handles Home and End, Ctrl+C, Ctrl+V and Ctrl+X, Shift-selection and Ctrl word steps.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (keyCode == 65 && Screen.m_96637_() && !Screen.m_96638_()) {
            moveCursorToEnd();
            setHighlightPos(0);
            return true;
        }
        switch (keyCode) {
            case 259 -> {
                deleteChars(-1);
                return true;
            }
            case 261 -> {
                deleteChars(1);
                return true;
            }
            case 262 -> {
                moveCursorTo(cursorPos + 1);
                return true;
            }
            case 263 -> {
                moveCursorTo(cursorPos - 1);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!canConsumeInput()) {
            return false;
        }
        if (allowedChatCharacter(codePoint)) {
            m_94164_(Character.toString(codePoint));
            return true;
        }
        return false;
    }

    /** mouseClicked: a click inside focuses the box and places the cursor; outside unfocuses it. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        if (!f_93624_) {
            return false;
        }
        boolean inside = mouseX >= m_252754_() && mouseX < m_252754_() + f_93618_
                && mouseY >= m_252907_() && mouseY < m_252907_() + f_93619_;
        m_93692_(inside);
        if (m_93696_() && inside && button == 0) {
            int offset = (int) Math.floor(mouseX) - m_252754_() - (bordered ? 4 : 0);
            String shown = font.m_92834_(value.substring(displayPos), innerWidth());
            moveCursorTo(font.m_92834_(shown, offset).length() + displayPos);
            return true;
        }
        return false;
    }

    @Override
    public void m_7435_(SoundManager soundManager) {
    }

    /**
     * Draws the text and the hint but no cursor or selection highlight, unlike the game's EditBox,
     * which draws both.
     */
    @Override
    public void m_87963_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        if (!f_93624_) {
            return;
        }
        if (bordered) {
            int border = m_93696_() ? 0xFFFFFFFF : 0xFFA0A0A0;
            graphics.m_280509_(m_252754_() - 1, m_252907_() - 1, m_252754_() + f_93618_ + 1,
                    m_252907_() + f_93619_ + 1, border);
            graphics.m_280509_(m_252754_(), m_252907_(), m_252754_() + f_93618_, m_252907_() + f_93619_, 0xFF000000);
        }
        String shown = font.m_92834_(value.substring(displayPos), innerWidth());
        int textX = bordered ? m_252754_() + 4 : m_252754_();
        int textY = bordered ? m_252907_() + (f_93619_ - 8) / 2 : m_252907_();
        if (!shown.isEmpty()) {
            graphics.m_280056_(font, plain(formatter.apply(shown, displayPos)), textX, textY, textColor, true);
        }
        if (hint != null && shown.isEmpty() && !m_93696_()) {
            graphics.m_280056_(font, hint.getString(), textX, textY, textColor, true);
        }
    }

    /** The characters of a formatted sequence, as the font would draw them. */
    private static String plain(FormattedCharSequence sequence) {
        StringBuilder out = new StringBuilder();
        sequence.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    /**
     * Adds nothing to the narration, unlike the game's EditBox, which narrates the box.
     */
    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
