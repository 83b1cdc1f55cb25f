/*
 * Lays out and paints one chat message for the admin chat panel. The private constructor wraps the
 * message text once for the message's kind and the given width, then fixes the bubble width, card
 * width and total height. The static height and render methods both go through widget, which
 * reuses a cached instance until the font or width changes, so measuring a scroll list and drawing
 * it give the same numbers. draw picks a layout per kind and returns that same height, so the
 * caller can stack messages. renderThinking draws a separate animated placeholder that needs no
 * message.
 */
package com.kf.aiadmin.client.gui.components;

import com.kf.aiadmin.admin.AiAdminExecutor;
import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.client.gui.AiAdminAvatarTexture;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

/**
 * A single retro chat message rendered and measured with {@link Font}, precomputed and cached so
 * scroll measuring and rendering never re-wrap text. Styles:
 *
 * <ul>
 *   <li>{@code USER} — right-aligned bubble with accent right edge ("YOU").</li>
 *   <li>{@code AI} — left-aligned bubble with accent left edge and an "AI ADMINISTRATOR" /
 *       engine header row.</li>
 *   <li>{@code SYSTEM} — dim info text under a "SYSTEM" label.</li>
 *   <li>{@code SUCCESS / ERROR} — bubbles with check/cross icon headers.</li>
 *   <li>{@code ACTION} — action card with summary, target and action lines.</li>
 *   <li>{@code STATUS} — one-line status text with an accent dot.</li>
 * </ul>
 */
public final class ChatMessageWidget {
    /**
     * Vertical advance per wrapped line; every height sum in this class counts lines in these
     * units.
     */
    public static final int LINE_H = 10;
    public static final int LABEL_H = 12; // header row above AI/USER bubbles
    public static final int BUBBLE_PAD_X = 8;
    public static final int BUBBLE_PAD_Y = 5;
    public static final int GAP = 10; // spacing after a message
    public static final int THINKING_H = 42;

    /**
     * Keeps a bubble visible and wide enough for its edges when the text is only a character or
     * two.
     */
    private static final int MIN_BUBBLE_W = 38;

    /**
     * Weak keys let an entry disappear once its ChatMessage is no longer referenced elsewhere, so
     * removed messages do not pin their layouts.
     */
    private static final Map<ChatMessage, ChatMessageWidget> CACHE = new WeakHashMap<>();

    private final ChatMessage message;
    private final Font font;
    private final int width;

    /**
     * Wrapped body text for most kinds; for ACTION it holds the wrapped summary instead.
     */
    private final List<String> lines = new ArrayList<>();
    private final List<String> actionLines = new ArrayList<>();
    private final List<String> targetLines = new ArrayList<>();
    /**
     * Only the bubble kinds set bubbleWidth and only ACTION sets cardWidth; every other kind
     * leaves them at 0.
     */
    private final int bubbleWidth;
    private final int cardWidth;
    private final int height;

    private ChatMessageWidget(ChatMessage message, Font font, int width) {
        this.message = message;
        this.font = font;
        this.width = width;

        switch (message.kind) {
            case ACTION -> {
                // These wrap widths match drawActionCard's offsets: the summary at x+8 with an 8
                // px right margin, bullet text at x+15, and target text at x+52 with width minus
                // 60. Wrapped lines therefore fit the card without trimming.
                wrap(message.actionSummary, Math.max(16, width - 16), lines);
                for (String r : message.actionLines) wrap(r, Math.max(16, width - 23), actionLines);
                wrap(message.actionTarget, Math.max(12, width - 60), targetLines);
                this.bubbleWidth = 0;
                this.cardWidth = Math.max(64, width);
                // For example, one summary line, one target line and two action lines give
                // 20+14+12+20+12+4 = 82, plus GAP = 92.
                this.height = cardHeight() + GAP;
            }
            case STATUS -> {
                wrap(message.text, Math.max(8, width - 12), lines);
                this.bubbleWidth = 0;
                this.cardWidth = 0;
                // The height is fixed because draw only ever shows the first wrapped line.
                this.height = 22;
            }
            case SYSTEM -> {
                wrap(message.text, Math.max(8, width - 2), lines);
                this.bubbleWidth = 0;
                this.cardWidth = 0;
                // max(1, ...) reserves one line even when the text is null or empty and wrap added
                // nothing.
                this.height = LABEL_H + Math.max(1, lines.size()) * LINE_H + GAP;
            }
            default -> {
                // Bubble kinds shrink to the widest wrapped line. With width 200 and a widest line
                // of 50, bubbleWidth = min(200, max(38, 50+16)) = 66, and two lines give a height
                // of 12 + (20+10) + 10 = 52.
                int inner = Math.max(16, width - BUBBLE_PAD_X * 2);
                wrap(message.text, inner, lines);
                int widest = 0;
                for (String s : lines) widest = Math.max(widest, font.m_92895_(s));
                this.bubbleWidth = Math.min(width, Math.max(MIN_BUBBLE_W, widest + BUBBLE_PAD_X * 2));
                this.cardWidth = 0;
                this.height = LABEL_H + bubbleHeight() + GAP;
            }
        }
    }

    private int bubbleHeight() {
        return Math.max(1, lines.size()) * LINE_H + BUBBLE_PAD_Y * 2;
    }

    /**
     * The steps here must match how drawActionCard advances yy, or the card would overlap the next
     * message or leave a gap.
     */
    private int cardHeight() {
        int h = 8 + 12; // header
        if (!lines.isEmpty()) h += lines.size() * LINE_H + 4;
        if (!targetLines.isEmpty()) h += targetLines.size() * LINE_H + 2;
        h += actionLines.size() * LINE_H;
        h += 12; // status line
        h += 4;
        return h;
    }

    /**
     * Builds or reuses the cached layout, so a later render with the same font and width does not
     * wrap again.
     */
    public static int height(ChatMessage message, Font font, int width) {
        return widget(message, font, width).height;
    }

    /**
     * Returns the height consumed, the same value height reports for these arguments.
     */
    public static int render(GuiGraphics gr, ChatMessage message, Font font, int x, int y,
                             int width, long nowMs, float alpha) {
        ChatMessageWidget w = widget(message, font, width);
        return w.draw(gr, x, y, nowMs, alpha);
    }

    private static ChatMessageWidget widget(ChatMessage message, Font font, int width) {
        ChatMessageWidget w = CACHE.get(message);
        // A changed font instance or width invalidates the cached layout, and the entry is
        // replaced.
        if (w == null || w.font != font || w.width != width) {
            // The width is clamped to at least 32 before any wrapping.
            w = new ChatMessageWidget(message, font, Math.max(32, width));
            CACHE.put(message, w);
        }
        return w;
    }

    private int draw(GuiGraphics gr, int x, int y, long now, float alpha) {
        // The entry animation runs for 280 ms from the message's time. Opacity follows the cubic
        // ease and the vertical offset follows the back ease.
        float enter = AdminAnim.progress(messageTime(), 280, now);
        float e = AdminAnim.easeOutCubic(enter);
        float back = AdminAnim.easeOutBack(enter);
        float a = e * alpha;
        // At the start back is 0, so the message sits 12 px lower and rises as the animation
        // progresses.
        int slide = Math.round((1f - back) * 12f); // spring up into place

        int yy = y + slide;
        switch (message.kind) {
            case ACTION -> drawActionCard(gr, x, yy, a);
            case STATUS -> {
                long age = now - messageTime();
                // The status line fades in over 120 ms (60 ms old gives 0.5). Once it is older
                // than 6000 ms it is dimmed to 55%.
                float fade = Math.min(1f, age / 120f) * alpha * (age > 6000 ? 0.55f : 1f);
                // accent dot
                int dot = AdminTheme.alpha(AdminTheme.ACCENT, fade * 0.9f);
                gr.m_280509_(x + 1, yy + 3, x + 4, yy + 6, dot);
                String line = lines.isEmpty() ? "" : lines.get(0);
                // The status line is trimmed again at draw time because only one line fits in the
                // fixed 22 px height.
                if (font.m_92895_(line) > width - 10) line = font.m_92834_(line, width - 10);
                gr.m_280056_(font, line, x + 9, yy, AdminTheme.alpha(AdminTheme.TEXT_FAINT, fade), false);
            }
            case SYSTEM -> {
                gr.m_280056_(font, "SYSTEM", x, yy, AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
                drawWrapped(gr, lines, x + 2, yy + LABEL_H, width - 2, AdminTheme.TEXT_DIM, a);
            }
            case USER -> {
                String header = "YOU";
                gr.m_280056_(font, header, x + width - font.m_92895_(header), yy,
                        AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
                int by = yy + LABEL_H;
                // Anchoring at the right edge keeps USER bubbles right-aligned whatever their
                // width.
                int bx = x + width - bubbleWidth;
                bubble(gr, bx, by, bubbleWidth, bubbleHeight(), AdminTheme.BUBBLE_USER, AdminTheme.BORDER_HI, a, true);
                drawWrapped(gr, lines, bx + BUBBLE_PAD_X, by + BUBBLE_PAD_Y, bubbleWidth - BUBBLE_PAD_X * 2, AdminTheme.TEXT, a);
            }
            case AI -> {
                drawAvatarChip(gr, x, yy, a);
                // An x offset of 14 clears the 10 px avatar chip and its border.
                drawAiHeader(gr, x + 14, yy + 1, a);
                int by = yy + LABEL_H;
                bubble(gr, x, by, bubbleWidth, bubbleHeight(), AdminTheme.BUBBLE_AI, AdminTheme.BORDER, a, false);
                drawWrapped(gr, lines, x + BUBBLE_PAD_X, by + BUBBLE_PAD_Y, bubbleWidth - BUBBLE_PAD_X * 2, AdminTheme.TEXT, a);
            }
            case SUCCESS, ERROR -> {
                boolean error = message.kind == ChatMessage.Kind.ERROR;
                int color = error ? AdminTheme.ERROR : AdminTheme.SUCCESS;
                AdminIcons.draw(gr, error ? AdminIcons.CROSS : AdminIcons.CHECK, x, yy + 1, 1,
                        AdminTheme.alpha(color, a));
                gr.m_280056_(font, error ? "ERROR" : "SUCCESS", x + 12, yy + 1,
                        AdminTheme.alpha(color, a), false);
                int by = yy + LABEL_H;
                bubble(gr, x, by, bubbleWidth, bubbleHeight(), AdminTheme.BUBBLE_AI, AdminTheme.BORDER, a, false);
                drawWrapped(gr, lines, x + BUBBLE_PAD_X, by + BUBBLE_PAD_Y, bubbleWidth - BUBBLE_PAD_X * 2,
                        error ? AdminTheme.TEXT : AdminTheme.TEXT_DIM, a);
            }
            // Kinds not matched above draw their raw text on a single line, without wrapping.
            default -> gr.m_280056_(font, font.m_92834_(message.text, width), x, yy,
                    AdminTheme.alpha(AdminTheme.TEXT, a), false);
        }
        return height;
    }

    private long messageTime() {
        return message.time;
    }

    /** "AI ADMINISTRATOR" label + engine provenance, drawn above the AI bubble. */
    private void drawAiHeader(GuiGraphics gr, int x, int y, float a) {
        gr.m_280056_(font, "AI ADMINISTRATOR", x, y, AdminTheme.alpha(AdminTheme.ACCENT, a), false);
        int nx = x + font.m_92895_("AI ADMINISTRATOR") + 6;
        String eng = AiAdminClient.engineLabel();
        // The engine label is drawn only if it fits with 18 px to spare at the right; otherwise it
        // is skipped.
        if (nx + font.m_92895_(eng) <= x + width - 18) {
            gr.m_280056_(font, eng, nx, y, AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
        }
    }

    private void drawWrapped(GuiGraphics gr, List<String> ls, int x, int y, int maxWidth, int color, float a) {
        int yy = y;
        for (String s : ls) {
            // A line wider than maxWidth is trimmed as a guard, for example when bubbleWidth was
            // clamped to the full width.
            String out = font.m_92895_(s) <= maxWidth ? s : font.m_92834_(s, maxWidth);
            gr.m_280056_(font, out, x, yy, AdminTheme.alpha(color, a), false);
            yy += LINE_H;
        }
    }

    private void drawActionCard(GuiGraphics gr, int x, int y, float a) {
        // Any severity other than error or success renders as a pending WARN card with the plain
        // "ACTION" header.
        boolean denied = message.severity == AiAdminExecutor.SEVERITY_ERROR;
        boolean done = message.severity == AiAdminExecutor.SEVERITY_SUCCESS;
        int accent = denied ? AdminTheme.ERROR : done ? AdminTheme.SUCCESS : AdminTheme.WARN;
        String headerText = denied ? "ACTION FAILED" : done ? "ACTION EXECUTED" : "ACTION";

        int h = cardHeight();
        // drop shadow + card body
        gr.m_280509_(x + 2, y + h + 1, x + cardWidth + 2, y + h + 3, AdminTheme.alpha(AdminTheme.SHADOW, a * 0.5f));
        gr.m_280509_(x, y, x + cardWidth, y + h, AdminTheme.alpha(AdminTheme.PANEL, a));
        int headerTint = AdminTheme.lerpColor(AdminTheme.CARD_HEADER, accent, 0.22f);
        // The 16 px header band is tinted 22% toward the accent color.
        gr.m_280509_(x, y, x + cardWidth, y + 16, AdminTheme.alpha(headerTint, a));
        gr.m_280637_(x, y, cardWidth, h, AdminTheme.alpha(AdminTheme.BORDER, a));
        gr.m_280509_(x, y, x + 1, y + h, AdminTheme.alpha(accent, a)); // left accent edge

        int px = x + 5;
        int py = y + 4;
        AdminIcons.draw(gr, denied ? AdminIcons.CROSS : (done ? AdminIcons.CHECK : AdminIcons.GIVE), px, py, 1, AdminTheme.alpha(accent, a));
        gr.m_280056_(font, headerText, px + 12, py, AdminTheme.alpha(accent, a), false);

        // Starts 20 px down, matching the 8+12 header in cardHeight.
        int yy = y + 16 + 4;
        if (!lines.isEmpty()) {
            drawWrapped(gr, lines, x + 8, yy, cardWidth - 16, AdminTheme.TEXT, a);
            yy += lines.size() * LINE_H + 4;
        }
        if (!targetLines.isEmpty()) {
            gr.m_280056_(font, "TARGET", x + 8, yy, AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
            // The label occupies x+8 to x+52, and the values wrap beside it at the width used in
            // the constructor.
            drawWrapped(gr, targetLines, x + 52, yy, cardWidth - 60, AdminTheme.TEXT_DIM, a);
            yy += targetLines.size() * LINE_H + 2;
        }
        for (String al : actionLines) {
            // bullet
            gr.m_280509_(x + 8, yy + 3, x + 10, yy + 5, AdminTheme.alpha(accent, a));
            String out = font.m_92895_(al) <= cardWidth - 23 ? al : font.m_92834_(al, cardWidth - 23);
            gr.m_280056_(font, out, x + 15, yy, AdminTheme.alpha(AdminTheme.TEXT_DIM, a), false);
            yy += LINE_H;
        }
        // The footer always uses the "AUTHORIZED - EXECUTED" text unless the severity is error.
        yy += 2;
        gr.m_280509_(x + 8, yy + 3, x + 10, yy + 5, AdminTheme.alpha(accent, a));
        String foot = denied ? "DENIED / FAILED" : "AUTHORIZED - EXECUTED";
        gr.m_280056_(font, foot, x + 15, yy, AdminTheme.alpha(accent, a), false);
    }

    // ── retro bubble: beveled body + accent edge ────────────────────────────

    private static void bubble(GuiGraphics gr, int x, int y, int w, int h, int fillA, int fillB, float a, boolean rightEdge) {
        // The pixel style draws a flat rectangle, an outline and a faint 1 px highlight; the
        // highlight is skipped when w is 4 or less.
        if (AdminTheme.PIXEL_BORDER) {
            gr.m_280509_(x, y, x + w, y + h, AdminTheme.alpha(fillA, a));
            gr.m_280637_(x, y, w, h, AdminTheme.alpha(fillB, a));
            if (w > 4) {
                gr.m_280509_(x + 1, y + 1, x + w - 1, y + 2, AdminTheme.alpha(AdminTheme.lerpColor(fillA, 0xFFFFFFFF, 0.08f), a));
            }
        } else {
            // The beveled style leaves the four corner pixels unfilled and adds soft shadows above
            // and below.
            gr.m_280509_(x + 1, y + h, x + w - 1, y + h + 1, AdminTheme.alpha(AdminTheme.SHADOW, a * 0.7f));
            gr.m_280509_(x + 2, y - 1, x + w - 2, y, AdminTheme.alpha(AdminTheme.SHADOW, a * 0.45f));
            gr.m_280509_(x + 1, y, x + w - 1, y + h, AdminTheme.alpha(fillA, a));
            gr.m_280509_(x, y + 1, x + 1, y + h - 1, AdminTheme.alpha(fillA, a));
            gr.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, AdminTheme.alpha(fillA, a));
            gr.m_280509_(x + 1, y, x + w - 1, y + 1, AdminTheme.alpha(fillB, a * 0.8f));
            gr.m_280509_(x + 1, y + h - 1, x + w - 1, y + h, AdminTheme.alpha(fillB, a * 0.8f));
            gr.m_280509_(x, y + 1, x + 1, y + h - 1, AdminTheme.alpha(fillB, a * 0.8f));
            gr.m_280509_(x + w - 1, y + 1, x + w, y + h - 1, AdminTheme.alpha(fillB, a * 0.8f));
        }
        // accent edge: right side for the user bubble, left side for others
        int ex = rightEdge ? x + w - 2 : x + 1;
        // The accent stripe is inset 3 px from the top and bottom.
        gr.m_280509_(ex, y + 3, ex + 1, y + h - 3, AdminTheme.alpha(AdminTheme.ACCENT, a * 0.85f));
    }

    // ── avatar chip ─────────────────────────────────────────────────────────

    /** The admin's avatar as a small 10px head chip, bordered. */
    private static void drawAvatarChip(GuiGraphics gr, int x, int y, float a) {
        gr.m_280411_(AiAdminAvatarTexture.AVATAR, x, y, 10, 10, 0.0f, 0.0f, 64, 64, 64, 64);
        // The border is drawn 1 px outside the 10 px head, so it spans 12 px.
        gr.m_280637_(x - 1, y - 1, 12, 12, AdminTheme.alpha(AdminTheme.BORDER_HI, a));
    }

    /** Animated "thinking" bubble with bouncing dots. */
    public static int renderThinking(GuiGraphics gr, Font font, int x, int y, int width, long startMs, long nowMs, float alpha) {
        // Fades in over 140 ms from startMs. The layout mirrors an AI message header above a fixed
        // 58 by 18 bubble.
        float appear = AdminAnim.easeOutCubic(AdminAnim.progress(startMs, 140, nowMs));
        float a = appear * alpha;
        int by = y;
        drawAvatarChip(gr, x, by, a);
        gr.m_280056_(font, "AI ADMINISTRATOR", x + 14, by + 1, AdminTheme.alpha(AdminTheme.ACCENT, a), false);
        String eng = AiAdminClient.engineLabel();
        int engineX = x + 14 + font.m_92895_("AI ADMINISTRATOR") + 6;
        // This leaves only a 4 px margin, unlike the 18 px margin drawAiHeader uses.
        if (engineX + font.m_92895_(eng) <= x + width - 4) {
            gr.m_280056_(font, eng, engineX, by + 1, AdminTheme.alpha(AdminTheme.TEXT_FAINT, a), false);
        }
        by += LABEL_H;
        int bw = 58;
        int bh = 18;
        bubble(gr, x, by, bw, bh, AdminTheme.BUBBLE_AI, AdminTheme.BORDER, a, false);
        // bouncing dots, staggered
        float period = 900f;
        // Each dot completes one bounce every 900 ms.
        float base = (nowMs - startMs) / period;
        for (int i = 0; i < 3; i++) {
            // Each dot runs 0.16 of a period (144 ms) behind the previous one, so the bounce
            // travels left to right.
            float t = (base + i * 0.16f) % 1f;
            float bounce = (float) Math.abs(Math.sin(t * Math.PI)) * 3f;
            int dx = x + 11 + i * 9;
            // The bounce is |sin| scaled to at most 3 px, so a dot rises up to 3 px above its
            // resting row.
            int dyy = by + 9 - Math.round(bounce);
            // Color moves from 35% to 85% of the way toward the accent as a dot rises.
            int col = AdminTheme.lerpColor(AdminTheme.TEXT_FAINT, AdminTheme.ACCENT, 0.35f + bounce / 6f);
            gr.m_280509_(dx, dyy, dx + 4, dyy + 3, AdminTheme.alpha(col, a));
        }
        // Returns 12 + 18 + 10 = 40 so the caller can reserve space below.
        return LABEL_H + 18 + GAP;
    }

    // ── shared wrapping ─────────────────────────────────────────────────────

    private void wrap(String text, int maxWidth, List<String> out) {
        // Null or empty text adds no lines; callers then rely on max(1, ...) for height.
        if (text == null || text.isEmpty()) return;
        int limit = Math.max(8, maxWidth);
        // CRLF and bare CR both become line feeds, so every line break splits paragraphs the same
        // way.
        String normalized = text.replace("\r\n", "\n").replace('\r', '\n');
        // The -1 limit keeps trailing empty paragraphs, so blank lines at the end survive as empty
        // lines.
        for (String paragraph : normalized.split("\n", -1)) {
            if (paragraph.isEmpty()) { out.add(""); continue; }
            String[] words = paragraph.split(" ", -1);
            StringBuilder line = new StringBuilder();
            for (String word : words) {
                // An empty word comes from repeated spaces; a space is kept only when the line
                // already has text.
                if (word.isEmpty()) {
                    if (line.length() > 0) line.append(' ');
                    continue;
                }
                String candidate = line.length() == 0 ? word : line.toString() + ' ' + word;
                if (font.m_92895_(candidate) <= limit) {
                    line.setLength(0);
                    line.append(candidate);
                } else {
                    if (line.length() > 0) {
                        out.add(line.toString());
                        line.setLength(0);
                    }
                    String remaining = word;
                    // A single word wider than the limit is cut into slices until the rest fits.
                    while (font.m_92895_(remaining) > limit) {
                        String slice = font.m_92834_(remaining, limit);
                        // Taking one character when the slice is empty guarantees progress, so the
                        // loop cannot spin forever.
                        if (slice.isEmpty()) slice = remaining.substring(0, 1);
                        // break long URLs/paths at a soft break character for clean wrap
                        int softBreak = softBreak(slice);
                        // Only breaks past the first character are used. For example,
                        // "example.com/pa" breaks after the '/' at index 11, giving
                        // "example.com/".
                        if (softBreak > 1) slice = slice.substring(0, softBreak);
                        out.add(slice);
                        remaining = remaining.substring(slice.length());
                        if (remaining.startsWith(" ")) remaining = remaining.substring(1);
                    }
                    // The leftover part of the word starts the next line, and later words can
                    // still join it.
                    if (!remaining.isEmpty()) line.append(remaining);
                }
            }
            // Every paragraph ends by emitting its current line, even if that line is empty.
            out.add(line.toString());
        }
    }

    /** index to break after to keep URLs/paths/identifiers reasonably intact, else -1. */
    private static int softBreak(String chunk) {
        // Only the back half of the chunk is searched, so a soft break never shortens a slice
        // below half its length.
        for (int i = chunk.length() - 1; i >= chunk.length() / 2; i--) {
            char c = chunk.charAt(i);
            if (c == '/' || c == '.' || c == '_' || c == '-' || c == ',') return i + 1;
        }
        return -1;
    }
}
