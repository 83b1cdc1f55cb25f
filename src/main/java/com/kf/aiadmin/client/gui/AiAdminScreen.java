/*
 * Runs a modal console screen for an AI admin conversation. m_7856_ computes the panel and section
 * geometry into int fields and builds the widgets, and each frame m_88315_ reads those fields to
 * draw the header, the optional vitals strip, the scrolling conversation card, the quick-action
 * tiles, the macro bar, the input and the footer. The mouse overrides map the raw cursor through
 * UiPose and the slide offsets stored by the last frame before hit-testing, so drawing and input
 * agree. Quick actions and macros either submit through AiAdminController or load text into the
 * field, and typing feeds AutocompleteEngine, whose list Tab, the arrow keys or a click act on.
 * Closing first starts an AdminUiClock animation, and the screen is only handed away once that
 * animation has run.
 */
package com.kf.aiadmin.client.gui;

import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.AiAdminConversation;
import com.kf.aiadmin.client.autocomplete.AutocompleteEngine;
import com.kf.aiadmin.client.controller.AiAdminController;
import com.kf.aiadmin.client.gui.components.AdminActionButton;
import com.kf.aiadmin.client.gui.components.AdminAnim;
import com.kf.aiadmin.client.gui.components.AdminButton;
import com.kf.aiadmin.client.gui.components.AdminIconButton;
import com.kf.aiadmin.client.gui.components.AdminIcons;
import com.kf.aiadmin.client.gui.components.AdminPanel;
import com.kf.aiadmin.client.gui.components.AdminTextField;
import com.kf.aiadmin.client.gui.components.AdminTheme;
import com.kf.aiadmin.client.gui.components.AdminTooltip;
import com.kf.aiadmin.client.gui.components.AdminUiClock;
import com.kf.aiadmin.client.gui.components.AutocompletePopup;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.kf.aiadmin.client.gui.components.ChatMessageWidget;
import com.kf.aiadmin.client.gui.components.MacroBar;
import com.kf.aiadmin.client.gui.components.ProviderLogos;
import com.kf.aiadmin.client.gui.components.ScrollRegion;
import com.kf.aiadmin.client.gui.components.VitalsWidget;
import com.kf.aiadmin.client.gui.render.BlurRenderer;
import com.kf.aiadmin.client.gui.render.CrtOverlay;
import com.kf.aiadmin.client.gui.render.UiNoiseTexture;
import com.kf.aiadmin.client.gui.render.UiPose;
import com.kf.aiadmin.client.macro.MacroStore;
import com.kf.aiadmin.client.sound.UiSoundManager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The main AI console window.
 *
 * <p>Top to bottom: header, vitals strip, conversation card, quick-actions
 * grid, macro bar, input with autocomplete popup, footer.</p>
 *
 * <p>When the window is too small for the vitals strip or the quick-action
 * grid, they collapse into dropdowns behind header buttons.</p>
 */
public class AiAdminScreen extends Screen {

    /**
     * Length of the closing fade and slide. Once AdminUiClock.closeProgress over this span reaches
     * 1, the render pass hands null to m_91152_ and returns without drawing.
     */
    private static final long CLOSE_ANIM_MS = 160L;
    /**
     * Height of the vitals strip in the panel. The vitals dropdown reuses this height for the
     * widget and adds 28 for its title strip and padding.
     */
    private static final int VITALS_STRIP_H = 24;
    /**
     * Fixed height of the macro row. The input row sits 8 px below it, and the grid or the
     * conversation card sits above it.
     */
    private static final int MACRO_H = 24;

    // Panel geometry
    private int panelX;
    private int panelY;
    private int panelW;
    private int panelH;
    /**
     * The layout pass resets this to 48. Header icon centring, avatar placement and every
     * section's top offset are derived from it.
     */
    private int headerH = 48;

    // Section geometry (rebuilt on init/resize)
    private int vitalsY;
    /**
     * True only when the panel is at least 430 tall and 400 wide. When false, the strip is
     * skipped, the conversation starts 8 px below the header instead of 34, and a header toggle
     * opens the vitals dropdown instead.
     */
    private boolean showVitals;
    /**
     * True only when the panel is at least 380 tall and 360 wide. When false, quickH is 0, no
     * tiles are built, and the actions toggle offers the same ten actions in a dropdown.
     */
    private boolean showQuickGrid;
    private int convX;
    private int convY;
    private int convW;
    private int convH;
    /**
     * quickY equals macroY whenever the grid is hidden, because quickH is then 0.
     */
    private int quickY;
    private int quickH;
    private int macroY;
    private int inputY;
    /**
     * Height of the input row. The field and the send button are 8 px shorter and inset 4 px from
     * its top.
     */
    private int inputH = 32;
    /**
     * Reserved below the input for the state line and the key hints, with a separator drawn 3 px
     * above it.
     */
    private int footerH = 18;

    // Widgets
    private AdminTextField input;
    private AdminButton sendButton;
    private AdminIconButton settingsButton;
    private AdminIconButton clearButton;
    private AdminIconButton closeButton;
    private AdminIconButton vitalsToggle;
    private AdminIconButton actionsToggle;

    /**
     * Only the tiles actually placed on screen. The list is empty in the collapsed tier, so the
     * tooltip loop over it then finds nothing.
     */
    private final List<AdminActionButton> quickButtons = new ArrayList<>();
    /**
     * All ten action definitions, filled whether or not the grid shows. The dropdown reads them by
     * index, in the same order as the grid.
     */
    private final List<QuickAction> quickActions = new ArrayList<>();

    private final MacroBar macroBar = new MacroBar();

    /**
     * At most one dropdown is open at a time. While one is open it takes wheel and click input
     * over its own box, and NONE lets input fall through to the regular widgets.
     */
    private enum Dropdown { NONE, VITALS, ACTIONS }
    private Dropdown dropdown = Dropdown.NONE;
    /**
     * Dropdown geometry is recomputed by layoutDropdown before each draw and before each wheel or
     * click test, so these fields hold whatever the last call produced.
     */
    private int dropX;
    private int dropY;
    private int dropW;
    private int dropH;
    private int dropCols;
    private int dropTileW;
    private int dropTileH;
    /**
     * The tile position arrays are replaced with larger ones when quickActions outgrows them and
     * are never shrunk. Loops read only up to quickActions.size().
     */
    private int[] dropTileX = new int[0];
    private int[] dropTileY = new int[0];
    /**
     * -1 means no tile is hovered. Comparing each frame's hit against this value plays the hover
     * sound once per tile entered, not once per frame.
     */
    private int dropHovered = -1;

    // Scroll
    private final ScrollRegion scroll = new ScrollRegion();
    /**
     * Static, so the value carries over when the screen is reopened. Content height is remeasured
     * only when AiAdminConversation.version() differs from it, and -1 makes the first check differ
     * unless the version itself is -1.
     */
    private static long lastSeenVersion = -1;

    // Autocomplete
    private List<AutocompleteEngine.Suggestion> suggestions = List.of();
    /**
     * Index of the highlighted suggestion. The arrow keys wrap it with modulo arithmetic, and
     * applySuggestion clamps it again in case the list shrank.
     */
    private int suggestionIndex = 0;
    /**
     * The text that the current list was computed for. An equal text skips the query, and
     * resetting this to empty forces the next edit to requery.
     */
    private String autocompleteText = "";
    /**
     * Time of the last suggestion query. The periodic refresh waits until more than 900 ms have
     * passed since it.
     */
    private long autocompleteAtMs;
    /**
     * Popup geometry from the last drawn frame, or null when no popup was drawn. Mouse clicks
     * hit-test against it.
     */
    private AutocompletePopup.Layout autocompleteLayout;
    /**
     * Set when an edit produced a fresh list. The next frame that draws the popup plays one hover
     * sound and clears the flag.
     */
    private boolean autocompleteChanged;

    // Open/close slide
    private float slideOffset;
    private float closeOffset;

    // Input history (shared across opens)
    private static final ArrayDeque<String> HISTORY = new ArrayDeque<>();
    /**
     * Position in AiAdminConversation.inputHistorySnapshot(), where -1 means the field shows the
     * player's own draft. Static, so it persists across openings of the screen.
     */
    private static int historyIndex = -1;
    /**
     * The field text saved when the first Up press left the draft. It is put back when the walk
     * returns to -1.
     */
    private static String historyDraft = null;

    /**
     * Passes a literal title to Screen. Widgets and geometry are only created later, in m_7856_.
     */
    public AiAdminScreen() {
        super(Component.m_237113_("AI Admin Companion"));
    }

    /**
     * A single quick action. autoSend decides whether template is submitted at once or loaded into
     * the input for editing. icon is passed unchanged to the tile and dropdown drawing code.
     */
    private record QuickAction(String title, String subtitle, String template, boolean autoSend, String[] icon) {}

    /**
     * Builds every widget and all geometry from the current screen size. The panel is capped at
     * 663 by 510 less margins, and it falls back to nearly full size when that leaves it under 300
     * wide or 240 tall. Example: 280 px available gives min(663, 264) = 264, which is under 300,
     * so max(220, 272) = 272, and min(272, 278) keeps 272.
     */
    @Override
    protected void m_7856_() {
        // The open mark is the start time from which the render pass eases the fade-in and the
        // slide.
        AdminUiClock.markOpen();
        AiAdminAvatarTexture.ensureLoaded();
        AiAdminConversation.ensureWelcome();
        // Clearing the cached text and list makes the first edit on this instance query the engine
        // even if its text matches an earlier one.
        autocompleteText = "";
        suggestions = List.of();

        // Available size comes from UiPose, which also scales drawing and maps the cursor, so the
        // layout and the hit-testing share one coordinate space.
        int availW = UiPose.availableWidth(f_96543_);
        int availH = UiPose.availableHeight(f_96544_);
        panelW = Math.min(663, availW - 16);
        panelH = Math.min(510, availH - 12);
        if (panelW < 300) panelW = Math.max(220, availW - 8);
        if (panelH < 240) panelH = Math.max(190, availH - 6);
        // The final clamp overrides the 220 and 190 floors, so on a very small screen the panel
        // ends up narrower or shorter than those floors.
        panelW = Math.min(panelW, availW - 2);
        panelH = Math.min(panelH, availH - 2);

        // Centring uses the raw screen size fields rather than the UiPose sizes. Integer halving
        // can leave the panel off by one pixel.
        panelX = f_96543_ / 2 - panelW / 2;
        panelY = f_96544_ / 2 - panelH / 2;

        headerH = 48;

        // Smart layout tiers.
        showVitals = panelH >= 430 && panelW >= 400;
        showQuickGrid = panelH >= 380 && panelW >= 360;
        vitalsY = panelY + headerH + 5;

        // A relayout closes any open dropdown, since the toggle that opened it may not exist in
        // the new tier.
        dropdown = Dropdown.NONE;

        // Quick-action grid metrics.
        int quickCols = panelW >= 560 ? 5 : 3;
        int quickRows = (10 + quickCols - 1) / quickCols; // 10 tiles
        int quickTileH = panelW >= 560 ? 30 : 24;
        int quickGap = 3;
        // Example: 2 rows of 30 px tiles give 2*30 + 1*3 + 8 = 71. 4 rows of 24 px tiles give 96 +
        // 9 + 8 = 113.
        quickH = showQuickGrid ? (quickRows * quickTileH + (quickRows - 1) * quickGap + 8) : 0;

        // Sections stack from the bottom up: input above the footer, macro bar above the input,
        // grid above the macro bar. The conversation card takes whatever height is left below the
        // header.
        inputY = panelY + panelH - footerH - 8 - inputH;
        macroY = inputY - 8 - MACRO_H;
        quickY = macroY - (showQuickGrid ? (8 + quickH) : 0);

        convX = panelX + 8;
        // When the vitals strip shows, the card skips the strip plus a 10 px gap. Otherwise it
        // leaves an 8 px gap below the header.
        convY = panelY + headerH + (showVitals ? VITALS_STRIP_H + 10 : 8);
        int convBottom = showQuickGrid ? (quickY - 8) : (macroY - 10);
        convW = panelW - 16;
        // The floor of 24 keeps a card on screen when the lower sections take all the height, even
        // if the card then reaches past convBottom.
        convH = Math.max(24, convBottom - convY);

        macroBar.setBounds(panelX + 8, macroY, panelW - 16, MACRO_H);

        UiNoiseTexture.ensureLoaded();
        // The player name is put into the give, teleport, gamemode and kick templates. "Player" is
        // used when the client reference or its player field is null.
        String me = f_96541_ != null && f_96541_.f_91074_ != null ? f_96541_.f_91074_.m_36316_().getName() : "Player";

        // Header controls, right-aligned; toggles appear only in collapsed tiers.
        int iconSize = 20;
        // Icons step 24 px leftwards from right: close, clear, settings, then any collapsed-tier
        // toggles. renderHeader recomputes the same left edge from the icon count, so the two must
        // change together.
        int step = iconSize + 4;
        int iconY = panelY + (headerH - iconSize) / 2;
        int right = panelX + panelW - 8 - iconSize;
        closeButton = new AdminIconButton(right, iconY, iconSize, AdminIcons.CLOSE, "Close",
            b -> requestClose());
        closeButton.appearDelay(60L).tooltip("Close console (Esc)");
        // Clearing also forces the scroll to the bottom, because the old offset would point past
        // the now shorter content.
        clearButton = new AdminIconButton(right - step, iconY, iconSize, AdminIcons.TRASH, "Clear",
            b -> { AiAdminConversation.clear(); scroll.forceBottom(); });
        clearButton.appearDelay(50L).tooltip("Clear conversation history");
        settingsButton = new AdminIconButton(right - 2 * step, iconY, iconSize, AdminIcons.SETTINGS, "Settings",
            b -> AiAdminClient.openSettings());
        settingsButton.appearDelay(40L).tooltip("Settings", "Visual, AI, sound, keybinds");
        m_142416_(settingsButton);
        m_142416_(clearButton);
        m_142416_(closeButton);

        // Both toggles are nulled first so that a relayout into a roomier tier leaves none behind.
        // The header, tooltip and click code test them for null.
        vitalsToggle = null;
        actionsToggle = null;
        // The cursor starts at the settings icon, so each toggle takes the next 24 px slot to its
        // left. Vitals comes first when both are collapsed.
        int cursor = right - 2 * step;
        if (!showVitals) {
            cursor -= step;
            vitalsToggle = new AdminIconButton(cursor, iconY, iconSize, AdminIcons.PULSE, "Vitals",
                b -> toggleDropdown(Dropdown.VITALS));
            vitalsToggle.appearDelay(70L).tooltip("Live server vitals", "Smart layout: collapsed");
            m_142416_(vitalsToggle);
        }
        if (!showQuickGrid) {
            cursor -= step;
            actionsToggle = new AdminIconButton(cursor, iconY, iconSize, AdminIcons.GRID, "Actions",
                b -> toggleDropdown(Dropdown.ACTIONS));
            actionsToggle.appearDelay(80L).tooltip("Quick actions", "Smart layout: collapsed");
            m_142416_(actionsToggle);
        }

        // Quick actions.
        quickButtons.clear();
        quickActions.clear();
        // Array order fixes each action's position, row-major, in both the grid and the dropdown,
        // and it is also the index the dropdown click code uses.
        QuickAction[] actions = new QuickAction[] {
            new QuickAction("AI DIAGNOSE", "Health report",
                "diagnose the server health and tell me what to fix", true, AdminIcons.SCAN),
            new QuickAction("AI BUILDER", "Design a build",
                "build a small starter house near me", true, AdminIcons.WAND),
            new QuickAction("GIVE ITEM", "Add items",
                "give " + me + " minecraft:diamond 64", false, AdminIcons.GIVE),
            new QuickAction("TELEPORT", "Move a player",
                "teleport " + me + " 0 80 0", false, AdminIcons.TELEPORT),
            new QuickAction("GAME MODE", "Survival/creative",
                "gamemode " + me + " creative", false, AdminIcons.GAMEMODE),
            new QuickAction("KICK", "Remove a player",
                "kick " + me + " reason", false, AdminIcons.KICK),
            new QuickAction("BUILD", "Ghost preview",
                "build house 8", false, AdminIcons.BOLT),
            new QuickAction("BIOME INFO", "Current biome",
                "biome", true, AdminIcons.BIOME),
            new QuickAction("LOCATION", "Coordinates",
                "where", true, AdminIcons.LOCATION),
            new QuickAction("HELP", "All capabilities",
                "help", true, AdminIcons.HELP)
        };
        for (QuickAction action : actions) quickActions.add(action);
        if (showQuickGrid) {
            // Example: a 600 wide panel with 5 columns gives (600 - 16 - 12) / 5 = 114 px tiles.
            // The remainder of the integer division is left as slack on the right.
            int tileW = (panelW - 16 - (quickCols - 1) * quickGap) / quickCols;
            for (int i = 0; i < actions.length; i++) {
                QuickAction action = actions[i];
                int col = i % quickCols;
                int row = i / quickCols;
                int bx = panelX + 8 + col * (tileW + quickGap);
                int by = quickY + 4 + row * (quickTileH + quickGap);
                AdminActionButton tile = AdminActionButton.of(bx, by, tileW, quickTileH, action.icon(),
                    action.title(), action.subtitle(), b -> activateQuickAction(action));
                // Each tile's entrance delay grows with its index through AdminButton.stagger,
                // using a 70 ms step.
                tile.appearDelay(AdminButton.stagger(i, 70L));
                // The tooltip tells the player whether the click runs the template or only fills
                // the input, matching the branch taken in activateQuickAction.
                tile.tooltip(action.title(), action.autoSend()
                    ? "Runs: " + action.template() : "Fills input: " + action.template());
                quickButtons.add(tile);
                m_142416_(tile);
            }
        }

        // Input + send.
        int sendW = 66;
        int fieldH = inputH - 8;
        // The field width leaves room for the 66 px send button and a 6 px gap. Its top and height
        // follow the 4 px inset of the input row.
        input = new AdminTextField(f_96547_, panelX + 8, inputY + 4, panelW - 16 - sendW - 6, fieldH,
            "Type a request...");
        input.m_94199_(512);
        m_264313_(input);
        // Every text change requeries at once through refreshAutocomplete. The per-frame refresh
        // separately requeries the unchanged text at most once every 900 ms.
        input.m_94151_(text -> refreshAutocomplete());
        m_142416_(input);

        sendButton = new AdminButton(panelX + panelW - 8 - sendW, inputY + 4, sendW, fieldH,
            AdminIcons.SEND, "SEND", null, b -> trySend());
        sendButton.appearDelay(120L);
        sendButton.tooltip("Send request (Enter)");
        m_142416_(sendButton);

        // The viewport is set before the content height and forceBottom, so the scroll range is
        // computed against the current card size.
        scroll.setViewport(convX, convY, convW, convH);
        scroll.setContentH(computeContentHeight());
        scroll.forceBottom();
    }

    /**
     * Event-driven refresh. It drops the list when the text is blank or when input.m_94207_()
     * falls short of the text length. Otherwise it queries only if the text differs from
     * autocompleteText, and a new query resets the highlight and flags the popup sound.
     */
    private void refreshAutocomplete() {
        if (input == null) return;
        String text = input.m_94155_();
        if (text == null || text.isBlank() || input.m_94207_() < text.length()) {
            suggestions = List.of();
            autocompleteText = "";
            return;
        }
        // Guards against repeat queries when the listener fires with text that has already been
        // queried, such as the value applySuggestion has just recorded.
        if (text.equals(autocompleteText)) return;
        autocompleteText = text;
        autocompleteAtMs = Util.m_137550_();
        suggestions = AutocompleteEngine.suggest(text);
        suggestionIndex = 0;
        autocompleteChanged = true;
    }

    /** Throttled recompute of suggestions while the input is focused. */
    private void refreshAutocompletePeriodically(long now) {
        // Runs every frame. Leaving the field or blanking it hides the list without clearing
        // autocompleteText, so coming back to the same text relies on the 900 ms timer below
        // rather than the change listener.
        if (input == null || !input.m_93696_()) {
            suggestions = List.of();
            return;
        }
        String text = input.m_94155_();
        if (text == null || text.isBlank() || input.m_94207_() < text.length()) {
            suggestions = List.of();
            return;
        }
        // Example: with the last query at 1000 ms, a frame at 1900 waits and a frame at 1901
        // requeries. autocompleteChanged is not set here, so a periodic refresh plays no sound.
        if (now - autocompleteAtMs > 900) {
            autocompleteAtMs = now;
            List<AutocompleteEngine.Suggestion> fresh = AutocompleteEngine.suggest(text);
            if (!fresh.equals(suggestions)) suggestionIndex = 0;   // keep the choice while the list stands
            suggestions = fresh;
        }
    }

    /**
     * Replaces everything from the suggestion's replaceStart onwards with its value plus a space,
     * then moves input.m_94196_ to the new length. It hides the list and records the new text as
     * already queried, so the listener's equality check skips it. The periodic refresh can still
     * bring suggestions back after 900 ms.
     */
    private void applySuggestion() {
        if (input == null || suggestions.isEmpty()) return;
        // The index is clamped in case the list shrank after the highlight was set.
        AutocompleteEngine.Suggestion suggestion = suggestions.get(Math.max(0,
            Math.min(suggestionIndex, suggestions.size() - 1)));
        String text = input.m_94155_();
        // Clamping replaceStart to the text keeps substring in range. Example: text "give Ste" (8
        // chars), replaceStart 5 and value "Steve" give "give Steve ".
        int replaceStart = Math.max(0, Math.min(suggestion.replaceStart(), text.length()));
        String updated = text.substring(0, replaceStart) + suggestion.value() + " ";
        input.m_94144_(updated);
        input.m_94196_(updated.length());
        suggestions = List.of();
        autocompleteText = updated;
        UiSoundManager.click();
    }

    /**
     * Per-frame pass. It ticks the conversation and the suggestions, then either ends a finished
     * close or draws back to front: blurred backdrop and dim first, then everything else inside a
     * UiPose transform shifted by the slide. Alpha is openT * closeT * opacity; for example 0.5 *
     * 1 * 0.9 = 0.45.
     */
    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        long now = AdminAnim.now();
        AiAdminConversation.tickAutoRevert();
        refreshAutocompletePeriodically(now);

        // The close is only completed here. requestClose just starts the clock, and the next frame
        // after progress reaches 1 hands null to m_91152_.
        if (AdminUiClock.isClosing() && AdminUiClock.closeProgress(CLOSE_ANIM_MS) >= 1f) {
            f_96541_.m_91152_(null);
            return;
        }

        float opacity = AiAdminClientConfig.opacity();
        // The fade-in eases over 230 ms from the open mark. The panel starts 12 px low and rises
        // as openT approaches 1, and closing slides it down by up to 10 px.
        float openT = AdminAnim.easeOutCubic(AdminAnim.progress(AdminUiClock.openMs(), 230, now));
        float closeT = 1f - AdminUiClock.closeProgress(CLOSE_ANIM_MS);
        float globalAlpha = openT * closeT * opacity;
        slideOffset = (1f - openT) * 12f;
        closeOffset = AdminUiClock.closeProgress(CLOSE_ANIM_MS) * 10f;

        // Modal underlay: blurred gameplay plus a gradient dim.
        BlurRenderer.render(f_96541_, partialTick);
        // The dim uses openT and the configured opacity but not closeT, so it stays at full
        // strength for the whole close animation.
        int tintTop = AdminTheme.alpha(0xFF000000, 0.34f * openT * opacity);
        int tintBottom = AdminTheme.alpha(0xFF000000, 0.62f * openT * opacity);
        graphics.m_280024_(0, 0, f_96543_, f_96544_, tintTop, tintBottom);

        // The flag returned by push is handed back to pop at the end. The matrix push and pop
        // calls between them must stay paired.
        boolean pose = UiPose.push(graphics, f_96543_, f_96544_);
        graphics.m_280168_().m_85836_();
        // This translation shifts everything drawn after it, which is why the cursor below and in
        // mouseVirtualY subtracts the same two offsets.
        graphics.m_280168_().m_252880_(0, slideOffset + closeOffset, 0);

        // Map the raw cursor into the posed UI space so hover, clicks and
        // tooltips stay aligned (including during the open/close slide).
        int vmx = (int) Math.round(UiPose.mouseX(mouseX, f_96543_));
        // Rounding to ints here mirrors the double mapping used by the event handlers, so hover
        // and clicks land on the same pixels.
        int vmy = (int) Math.round(UiPose.mouseY(mouseY, f_96544_) - slideOffset - closeOffset);

        AdminPanel.window(graphics, panelX, panelY, panelW, panelH, globalAlpha);
        AdminPanel.header(graphics, panelX, panelY, panelW, headerH, globalAlpha);
        renderHeader(graphics, now, globalAlpha);

        if (showVitals) {
            VitalsWidget.render(graphics, f_96547_, panelX + 8, vitalsY, panelW - 16, VITALS_STRIP_H, now, globalAlpha);
        }

        AdminPanel.section(graphics, convX, convY, convW, convH, globalAlpha);
        renderConversation(graphics, now, globalAlpha);

        // Macro bar + widgets.
        macroBar.render(graphics, f_96547_, vmx, vmy, now, globalAlpha);
        // Widgets draw with the mapped cursor, so their hover state matches the shifted layout.
        super.m_88315_(graphics, vmx, vmy, partialTick);

        // Footer.
        renderFooter(graphics, now, globalAlpha);

        // Autocomplete popup (over everything except dropdowns/tooltips).
        if (!suggestions.isEmpty() && input != null) {
            // The popup is laid out every frame from the field's current position and width, and
            // the layout is stored so that clicks hit-test what was actually drawn.
            autocompleteLayout = AutocompletePopup.layout(f_96547_, suggestions, input.m_252754_(),
                input.m_252907_(), input.m_5711_());
            if (autocompleteChanged) {
                autocompleteChanged = false;
                UiSoundManager.hover();
            }
            AutocompletePopup.render(graphics, f_96547_, suggestions, autocompleteLayout, suggestionIndex, now, globalAlpha);
        } else {
            autocompleteLayout = null;
        }

        // The dropdown, then the tooltips, then the CRT overlay are drawn last, so tooltips sit
        // above the dropdown and the overlay covers everything.
        renderDropdown(graphics, vmx, vmy, now, globalAlpha);
        renderTooltips(graphics, vmx, vmy, globalAlpha, now);
        CrtOverlay.render(graphics, f_96543_, f_96544_, now, globalAlpha);

        graphics.m_280168_().m_85849_();
        UiPose.pop(graphics, pose);
    }

    /**
     * Fits the title block between the avatar and the icon cluster, truncating text to the room
     * left and dropping parts as that room shrinks. The subtitle needs 56 px, the engine label
     * needs 180 px and must clear the icons, and the status readout needs a 430 wide panel.
     */
    private void renderHeader(GuiGraphics graphics, long now, float alpha) {
        // Control cluster occupies the right side; title/status fit between
        // the avatar and that cluster (dynamic, overflow-safe).
        int iconCount = 3 + (vitalsToggle != null ? 1 : 0) + (actionsToggle != null ? 1 : 0);
        // This mirrors the icon placement in m_7856_. Example: 5 icons on a 600 wide panel at x 0
        // give 600 - 8 - 20 - 4*24 = 476.
        int controlsLeft = panelX + panelW - 8 - 20 - (iconCount - 1) * 24;

        int ax = panelX + 10;
        int ay = panelY + (headerH - 34) / 2;
        AiAdminConversation.UiStatus status = AiAdminConversation.status();
        boolean busy = status == AiAdminConversation.UiStatus.THINKING
            || status == AiAdminConversation.UiStatus.EXECUTING
            || status == AiAdminConversation.UiStatus.VALIDATING;
        // The pulse is only sampled while the status is busy. Idle states use 0, which the halo
        // and dot code treat as steady.
        float pulse = busy ? AdminAnim.pulse(now, 1000) : 0f;
        int ringColor = statusColor(status);

        // Avatar: pulsing status-colored ring + engine logo corner badge.
        renderLogo(graphics, ax, ay, now, alpha, ringColor, busy, pulse);

        int textX = ax + 44;
        // textMax is floored at 24, so the title keeps a sliver of space even when the icons crowd
        // the avatar.
        int textMax = Math.max(24, controlsLeft - textX - 8);

        // Title.
        String fullTitle = "AI ADMINISTRATOR";
        String title = f_96547_.m_92895_(fullTitle) <= textMax
            ? fullTitle : f_96547_.m_92834_(fullTitle, textMax);
        int prefixW = 0;
        // The "AI " prefix is drawn in the accent colour, followed by the rest of the title in
        // text colour. If truncation cut into the prefix, the whole string is drawn plain.
        if (title.startsWith("AI ")) {
            graphics.m_280056_(f_96547_, "AI ", textX, panelY + 9,
                AdminTheme.alpha(AdminTheme.ACCENT, alpha), false);
            prefixW = f_96547_.m_92895_("AI ");
        }
        graphics.m_280056_(f_96547_, title.substring(prefixW == 0 ? 0 : 3), textX + prefixW, panelY + 9,
            AdminTheme.alpha(AdminTheme.TEXT, alpha), false);

        // Subtitle + engine chip, when there's room.
        String subtitle = "SERVER MANAGEMENT CONSOLE  v3.3";
        if (f_96547_.m_92895_(subtitle) > textMax) subtitle = f_96547_.m_92834_(subtitle, textMax);
        if (textMax >= 56) {
            graphics.m_280056_(f_96547_, subtitle, textX, panelY + 21,
                AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
        }
        AdminPanel.titleAccent(graphics, textX, panelY + 34, alpha);
        if (textMax >= 180) {
            String engine = AiAdminClient.engineLabel();
            // The engine plate starts 8 px after the subtitle's width. This branch only runs at
            // textMax of 180 or more, and at that width the subtitle has been drawn.
            int engineX = textX + f_96547_.m_92895_(subtitle) + 8;
            // The plate and its gap take 12 px, and the label is drawn 13 px in. Both are skipped
            // if the label would come within 6 px of the icon cluster.
            if (engineX + 12 + f_96547_.m_92895_(engine) <= controlsLeft - 6) {
                ProviderLogos.drawPlate(graphics, AiAdminClient.engineProvider(), engineX, panelY + 20, 10, alpha);
                graphics.m_280056_(f_96547_, engine, engineX + 13, panelY + 21,
                    AdminTheme.alpha(AdminTheme.TEXT_DIM, alpha), false);
            }
        }

        // Status dot + label, just left of the controls, only when roomy.
        if (panelW < 430) return;
        // The label is right-aligned to 10 px left of the icons, and the 4 px dot sits 10 px
        // further left than the label's start.
        int statusRight = controlsLeft - 10;
        String label = statusLabel(status);
        int labelW = f_96547_.m_92895_(label);
        int dotX = statusRight - labelW - 10;
        int dotY = panelY + headerH / 2 - 1;
        // While busy, the dot's alpha factor is 170 + 80 * pulse, truncated to an int, over 255.
        // For example, a pulse of 0.5 gives 210/255 of alpha. When idle, full alpha is used.
        int dotColor = AdminTheme.alpha(ringColor, alpha * (busy ? (int) (170f + 80f * pulse) : 255) / 255f);
        graphics.m_280509_(dotX, dotY, dotX + 4, dotY + 4, dotColor);
        if (busy) {
            graphics.m_280637_(dotX - 1, dotY - 1, 6, 6, AdminTheme.alpha(ringColor, alpha * 0.35f));
        }
        // The label is only drawn when the dot lies more than 124 px to the right of the title
        // start, which keeps it clear of the title text.
        if (dotX - 4 > textX + 120) {
            graphics.m_280056_(f_96547_, label, statusRight - labelW, panelY + headerH / 2 - 4,
                AdminTheme.alpha(AdminTheme.TEXT_DIM, alpha), false);
        }
    }

    /**
     * Draws the 34 px avatar in layers: two outer ring outlines, the 64 px texture scaled down, a
     * top highlight and a status-tinted bottom band, the hollow frame, optional pixel corners, and
     * the provider badge overlapping the bottom-right corner.
     */
    private void renderLogo(GuiGraphics graphics, int ax, int ay, long now, float alpha,
                            int ringColor, boolean busy, float pulse) {
        // Glowing ring around the avatar.
        int size = 34;
        // When busy, the halo's strength follows the pulse, from 0.14 upwards. When idle, it holds
        // at 0.12.
        int halo = AdminTheme.alpha(ringColor, alpha * (busy ? 0.14f + 0.20f * pulse : 0.12f));
        graphics.m_280637_(ax - 3, ay - 3, size + 6, size + 6, halo);
        graphics.m_280637_(ax - 2, ay - 2, size + 4, size + 4,
            AdminTheme.alpha(AdminTheme.lerpColor(AdminTheme.BORDER, ringColor, 0.55f), alpha * 0.6f));

        // The face itself, drawn from a 64px texture.
        graphics.m_280411_(AiAdminAvatarTexture.AVATAR, ax, ay, size, size, 0, 0, 64, 64, 64, 64);

        // Top highlight and status-tinted bottom edge over the art.
        graphics.m_280509_(ax + 1, ay + 1, ax + size - 1, ay + 2,
            AdminTheme.alpha(AdminTheme.TEXT, alpha * 0.10f));
        graphics.m_280509_(ax + 1, ay + size - 3, ax + size - 1, ay + size - 1,
            AdminTheme.alpha(ringColor, alpha * 0.30f));
        // Hollow ring frame.
        graphics.m_280637_(ax - 1, ay - 1, size + 2, size + 2, AdminTheme.alpha(ringColor, alpha));
        graphics.m_280637_(ax, ay, size, size,
            AdminTheme.alpha(AdminTheme.BORDER_HI, alpha * 0.55f));
        // Pixel-corner accents when pixel borders are enabled.
        if (AdminTheme.PIXEL_BORDER) {
            // Eight thin bars form an L at each corner, just outside the frame.
            int c = AdminTheme.alpha(AdminTheme.ACCENT, alpha);
            graphics.m_280509_(ax - 2, ay - 2, ax + 6, ay - 1, c);
            graphics.m_280509_(ax - 2, ay - 2, ax - 1, ay + 6, c);
            graphics.m_280509_(ax + size - 4, ay - 2, ax + size + 4, ay - 1, c);
            graphics.m_280509_(ax + size + 3, ay - 2, ax + size + 4, ay + 6, c);
            graphics.m_280509_(ax - 2, ay + size + 3, ax + 6, ay + size + 4, c);
            graphics.m_280509_(ax - 2, ay + size - 2, ax - 1, ay + size + 4, c);
            graphics.m_280509_(ax + size - 4, ay + size + 3, ax + size + 4, ay + size + 4, c);
            graphics.m_280509_(ax + size + 3, ay + size - 2, ax + size + 4, ay + size + 4, c);
        }
        // Engine logo corner badge.
        ProviderLogos.drawPlate(graphics, AiAdminClient.engineProvider(), ax + size - 11,
            ay + size - 11, 13, alpha);
    }

    /**
     * Draws the messages in order, clipped to the card and shifted up by the scroll position.
     * Messages whose vertical extent misses the card are still measured, to advance y, but not
     * drawn.
     */
    private void renderConversation(GuiGraphics graphics, long now, float alpha) {
        scroll.update();
        // Content height is remeasured only when the conversation version changes. A view stuck to
        // the bottom then follows new content, and a view scrolled up keeps its position.
        if (AiAdminConversation.version() != lastSeenVersion) {
            lastSeenVersion = AiAdminConversation.version();
            scroll.setContentH(computeContentHeight());
            if (scroll.stickyBottom) scroll.forceBottom();
        }

        // Scissored clipping inside the conversation card.
        UiPose.enableScissor(graphics, convX + 1, convY + 1, convX + convW - 1, convY + convH - 1, f_96543_, f_96544_);
        int contentX = convX + 5;
        int contentW = convW - 14;
        // Example: a scroll of 120 puts the first message 117 px above the card's top edge, and
        // the clip hides that part.
        int y = convY + 3 - (int) scroll.scroll;

        List<ChatMessage> messages = AiAdminConversation.messages();
        for (ChatMessage message : messages) {
            int h = ChatMessageWidget.height(message, f_96547_, contentW);
            // The visibility test is inclusive at both ends, so a message touching the card edge
            // is still drawn.
            if (y + h >= convY && y <= convY + convH) {
                ChatMessageWidget.render(graphics, message, f_96547_, contentX, y, contentW, now, alpha);
            }
            y += h;
        }

        // The thinking row is drawn after the last message. While waiting, the content height is
        // reset every frame with THINKING_H added, so the scroll range covers the row.
        if (AiAdminConversation.isAwaitingAi()) {
            ChatMessageWidget.renderThinking(graphics, f_96547_, contentX, y, contentW,
                AiAdminConversation.awaitingSinceMs(), now, alpha);
            // Leave room for the thinking indicator below the messages.
            scroll.setContentH(computeContentHeight() + ChatMessageWidget.THINKING_H);
        }
        // The clip is closed before the scrollbar is drawn, so the bar is not cut by the card's 1
        // px inset.
        graphics.m_280618_();
        scroll.renderScrollbar(graphics, alpha);
    }

    /**
     * The left side shows the pipeline stage, in the warning colour while busy. The right side
     * shows key hints, in a short form on panels under 380 wide.
     */
    private void renderFooter(GuiGraphics graphics, long now, float alpha) {
        int fy = panelY + panelH - footerH;
        AdminPanel.separator(graphics, panelX + 6, panelX + panelW - 6, fy - 3, alpha);

        String stage = AiAdminConversation.pipelineStage();
        String detail = AiAdminConversation.pipelineDetail();
        String left = "STATE: " + stage;
        // The detail is appended only while the whole string stays under half the panel width. An
        // empty detail is never appended.
        if (!detail.isEmpty() && f_96547_.m_92895_(left + "  " + detail) < panelW / 2) {
            left = left + "  " + detail;
        }
        boolean busy = AiAdminConversation.status() == AiAdminConversation.UiStatus.VALIDATING
            || AiAdminConversation.status() == AiAdminConversation.UiStatus.THINKING
            || AiAdminConversation.status() == AiAdminConversation.UiStatus.EXECUTING;
        int leftColor = busy ? AdminTheme.WARN : AdminTheme.TEXT_FAINT;
        graphics.m_280056_(f_96547_, left, panelX + 8, fy + 4, AdminTheme.alpha(leftColor, alpha), false);

        String right = "TAB COMPLETE - ENTER SEND - ESC CLOSE";
        if (panelW < 380) right = "TAB - ENTER - ESC";
        int rightW = f_96547_.m_92895_(right);
        graphics.m_280056_(f_96547_, right, panelX + panelW - 8 - rightW, fy + 4,
            AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
    }

    private void renderTooltips(GuiGraphics graphics, int mouseX, int mouseY, float alpha, long now) {
        // No tooltips are drawn during the close animation. Otherwise at most one is drawn per
        // frame, and the first match in the order below wins.
        if (AdminUiClock.isClosing()) return;
        // Send, quick-action and header tooltips first; the first hit wins.
        if (suggestions.isEmpty() && sendButton != null && sendButton.hasTooltip()
            && sendButton.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, sendButton.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        for (AdminActionButton button : quickButtons) {
            if (button.hasTooltip() && button.contains(mouseX, mouseY)) {
                AdminTooltip.render(graphics, f_96547_, button.tooltipLines(), mouseX, mouseY,
                    f_96543_, f_96544_, alpha);
                return;
            }
        }
        if (vitalsToggle != null && vitalsToggle.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, vitalsToggle.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        if (actionsToggle != null && actionsToggle.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, actionsToggle.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        if (settingsButton != null && settingsButton.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, settingsButton.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        if (clearButton != null && clearButton.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, clearButton.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        if (closeButton != null && closeButton.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, f_96547_, closeButton.tooltipLines(), mouseX, mouseY,
                f_96543_, f_96544_, alpha);
            return;
        }
        // Macro tiles render their tooltip through the macro bar's hover index.
        int hoveredMacro = macroBar.hovered();
        // A null macro at the hovered index means no macro tooltip is drawn.
        MacroStore.Macro macro = MacroStore.get(hoveredMacro);
        if (macro != null) {
            List<String> lines = new ArrayList<>();
            lines.add(macro.name());
            String prompt = macro.prompt();
            // Example: a 70-character prompt is shown as its first 64 characters plus "...", 67 in
            // all.
            if (prompt.length() > 64) prompt = prompt.substring(0, 64) + "...";
            lines.add(prompt);
            lines.add(macro.autoSend() ? "Runs immediately" : "Loads into the input");
            AdminTooltip.render(graphics, f_96547_, lines, mouseX, mouseY, f_96543_, f_96544_, alpha);
        }
    }

    /**
     * Sums message heights at the same inner width, the card minus 14, that renderConversation
     * draws with. If the two widths drift apart, the scroll range stops short of the last message
     * or overshoots it. The thinking row is not included here.
     */
    private int computeContentHeight() {
        int contentW = convW - 14;
        int total = 0;
        for (ChatMessage message : AiAdminConversation.messages()) {
            total += ChatMessageWidget.height(message, f_96547_, contentW);
        }
        return total;
    }

    /** Places a prompt in the input, unsent, for the player to review (macro hotkey without auto-send). */
    public void seedInput(String prompt) {
        // Does nothing before m_7856_ has built the field. Focusing the field and re-running
        // autocomplete lets Tab work on the seeded text at once.
        if (input == null) return;
        input.m_94144_(prompt);
        input.m_94196_(prompt.length());
        input.m_93692_(true);
        refreshAutocomplete();
    }

    /**
     * Closes any dropdown first, so choosing a tile inside the actions dropdown also dismisses it.
     * Auto-send actions go straight to AiAdminController.submit, ignore its result and leave the
     * input as it was. Other actions replace the input text, move to its end and focus it.
     */
    private void activateQuickAction(QuickAction action) {
        dropdown = Dropdown.NONE;
        dropHovered = -1;
        if (action.autoSend()) {
            AiAdminController.submit(action.template());
        } else if (input != null) {
            input.m_94144_(action.template());
            input.m_94196_(action.template().length());
            input.m_93692_(true);
            refreshAutocomplete();
        }
    }

    /* -------------------------------------------------------------------
     *  Dropdowns (collapsed vitals / actions)
     * ------------------------------------------------------------------- */

    private void toggleDropdown(Dropdown target) {
        // Pressing the open dropdown's own toggle closes it. Pressing the other toggle switches
        // straight to the other dropdown.
        dropdown = dropdown == target ? Dropdown.NONE : target;
        dropHovered = -1;
    }

    /**
     * Anchors the dropdown to the panel's right edge, below the header. Vitals gets a fixed-height
     * box up to 380 wide. Actions gets 3 columns of 26 px tiles on panels at least 380 wide, or 2
     * columns of 24 px tiles otherwise, and is moved up if it would pass the panel bottom.
     */
    private void layoutDropdown() {
        if (dropdown == Dropdown.NONE) return;
        dropY = panelY + headerH + 4;
        if (dropdown == Dropdown.VITALS) {
            dropW = Math.min(panelW - 16, 380);
            dropH = VITALS_STRIP_H + 28;
            dropX = panelX + panelW - 8 - dropW;
            return;
        }
        // ACTIONS
        dropCols = panelW >= 380 ? 3 : 2;
        dropTileH = panelW >= 380 ? 26 : 24;
        int rows = (quickActions.size() + dropCols - 1) / dropCols;
        int gap = 3;
        dropW = Math.min(panelW - 16, 440);
        // Example: 10 actions in 2 columns make 5 rows, so the height is 22 + 5*24 + 4*3 + 6 =
        // 160.
        dropH = 22 + rows * dropTileH + (rows - 1) * gap + 6;
        dropX = panelX + panelW - 8 - dropW;
        if (dropY + dropH > panelY + panelH - 6) dropY = panelY + panelH - 6 - dropH;
        // This max runs after the bottom clamp and wins over it, so the box stays below the header
        // even when that lets it run past the panel bottom.
        dropY = Math.max(panelY + headerH + 2, dropY);
        // Example: a 350 wide panel gives dropW 334 and 2 columns, so (334 - 12 - 3) / 2 = 159 px
        // tiles.
        dropTileW = (dropW - 12 - (dropCols - 1) * gap) / dropCols;
        if (dropTileX.length < quickActions.size()) {
            dropTileX = new int[quickActions.size()];
            dropTileY = new int[quickActions.size()];
        }
        for (int i = 0; i < quickActions.size(); i++) {
            int col = i % dropCols;
            int row = i / dropCols;
            dropTileX[i] = dropX + 6 + col * (dropTileW + gap);
            dropTileY[i] = dropY + 22 + row * (dropTileH + gap);
        }
    }

    /**
     * Draws the shared frame and title strip, then either the vitals widget or the action tiles.
     * Only the actions branch tracks hover, so dropHovered is left unchanged while vitals is open.
     */
    private void renderDropdown(GuiGraphics graphics, int mouseX, int mouseY, long now, float alpha) {
        if (dropdown == Dropdown.NONE) return;
        layoutDropdown();
        // Shadow + frame.
        graphics.m_280509_(dropX + 2, dropY + 3, dropX + dropW + 2, dropY + dropH + 3,
            AdminTheme.alpha(AdminTheme.SHADOW, alpha));
        graphics.m_280509_(dropX, dropY, dropX + dropW, dropY + dropH,
            AdminTheme.alpha(AdminTheme.WINDOW, alpha));
        graphics.m_280637_(dropX, dropY, dropW, dropH, AdminTheme.alpha(AdminTheme.BORDER_HI, alpha));
        // Title strip.
        graphics.m_280509_(dropX, dropY, dropX + dropW, dropY + 17,
            AdminTheme.alpha(AdminTheme.CARD_HEADER, alpha));
        graphics.m_280509_(dropX, dropY + 17, dropX + dropW, dropY + 18,
            AdminTheme.alpha(AdminTheme.SEPARATOR, alpha));
        boolean vitals = dropdown == Dropdown.VITALS;
        AdminIcons.draw(graphics, vitals ? AdminIcons.PULSE : AdminIcons.GRID, dropX + 6, dropY + 5, 1,
            AdminTheme.alpha(AdminTheme.ACCENT, alpha));
        graphics.m_280056_(f_96547_, vitals ? "LIVE SERVER VITALS" : "QUICK ACTIONS", dropX + 18, dropY + 5,
            AdminTheme.alpha(AdminTheme.ACCENT, alpha), false);
        String hint = "ESC";
        graphics.m_280056_(f_96547_, hint, dropX + dropW - 6 - f_96547_.m_92895_(hint), dropY + 5,
            AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);

        if (vitals) {
            VitalsWidget.render(graphics, f_96547_, dropX + 6, dropY + 22, dropW - 12, VITALS_STRIP_H, now, alpha);
            return;
        }
        int newHover = -1;
        for (int i = 0; i < quickActions.size(); i++) {
            QuickAction action = quickActions.get(i);
            int x = dropTileX[i];
            int y = dropTileY[i];
            // Tile hit-testing uses exclusive right and bottom edges, the same test the click
            // handler applies.
            boolean hover = mouseX >= x && mouseX < x + dropTileW && mouseY >= y && mouseY < y + dropTileH;
            if (hover) newHover = i;
            int bg = hover ? AdminTheme.lerpColor(AdminTheme.PANEL, AdminTheme.ACCENT, 0.18f) : AdminTheme.FIELD_BG;
            graphics.m_280509_(x, y, x + dropTileW, y + dropTileH, AdminTheme.alpha(bg, alpha));
            graphics.m_280637_(x, y, dropTileW, dropTileH,
                AdminTheme.alpha(hover ? AdminTheme.ACCENT : AdminTheme.BORDER, alpha));
            int iconColor = hover ? AdminTheme.ACCENT : AdminTheme.TEXT_DIM;
            int textW = Math.max(8, dropTileW - 22);
            // Tiles 26 px tall fit a title and a subtitle. Shorter tiles show the title alone,
            // centred vertically next to the icon.
            if (dropTileH >= 26) {
                AdminIcons.draw(graphics, action.icon(), x + 5, y + 4, 1, AdminTheme.alpha(iconColor, alpha));
                String title = f_96547_.m_92895_(action.title()) <= textW ? action.title()
                    : f_96547_.m_92834_(action.title(), textW);
                graphics.m_280056_(f_96547_, title, x + 17, y + 3,
                    AdminTheme.alpha(hover ? AdminTheme.TEXT : AdminTheme.TEXT_DIM, alpha), false);
                String sub = f_96547_.m_92895_(action.subtitle()) <= textW ? action.subtitle()
                    : f_96547_.m_92834_(action.subtitle(), textW);
                graphics.m_280056_(f_96547_, sub, x + 17, y + 13,
                    AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
            } else {
                AdminIcons.draw(graphics, action.icon(), x + 5, y + (dropTileH - 8) / 2, 1,
                    AdminTheme.alpha(iconColor, alpha));
                String title = f_96547_.m_92895_(action.title()) <= textW ? action.title()
                    : f_96547_.m_92834_(action.title(), textW);
                graphics.m_280056_(f_96547_, title, x + 17, y + (dropTileH - 8) / 2,
                    AdminTheme.alpha(hover ? AdminTheme.TEXT : AdminTheme.TEXT_DIM, alpha), false);
            }
            // A small accent mark in the bottom-right corner flags tiles that submit at once
            // rather than filling the input.
            if (action.autoSend()) {
                graphics.m_280509_(x + dropTileW - 5, y + dropTileH - 2,
                    x + dropTileW - 1, y + dropTileH - 1,
                    AdminTheme.alpha(AdminTheme.ACCENT_2, alpha * 0.85f));
            }
        }
        // The sound only plays on entering a different tile. Leaving all tiles resets dropHovered
        // to -1 silently.
        if (newHover >= 0 && newHover != dropHovered) UiSoundManager.hover();
        dropHovered = newHover;
    }

    /* -------------------------------------------------------------------
     *  Status mapping + actions
     * ------------------------------------------------------------------- */

    private int statusColor(AiAdminConversation.UiStatus status) {
        // READY and OFFLINE share the success colour, and VALIDATING and EXECUTING share the
        // warning colour. The switch expression has no default branch.
        return switch (status) {
            case READY, OFFLINE -> AdminTheme.SUCCESS;
            case VALIDATING -> AdminTheme.WARN;
            case THINKING -> AdminTheme.ACCENT;
            case EXECUTING -> AdminTheme.WARN;
            case SUCCESS -> AdminTheme.SUCCESS;
            case ERROR -> AdminTheme.ERROR;
        };
    }

    /**
     * Each constant maps to its own upper-case name, which the header shows beside the status dot.
     */
    private String statusLabel(AiAdminConversation.UiStatus status) {
        return switch (status) {
            case READY -> "READY";
            case OFFLINE -> "OFFLINE";
            case VALIDATING -> "VALIDATING";
            case THINKING -> "THINKING";
            case EXECUTING -> "EXECUTING";
            case SUCCESS -> "SUCCESS";
            case ERROR -> "ERROR";
        };
    }

    /**
     * Text that is empty or only whitespace is ignored. The field is cleared and the history
     * position reset only when submit returns true, so a rejected request keeps the text for
     * editing.
     */
    private void trySend() {
        if (input == null) return;
        String text = input.m_94155_();
        if (text == null || text.trim().isEmpty()) return;
        if (AiAdminController.submit(text)) {
            historyIndex = -1;
            input.m_94144_("");
            suggestions = List.of();
            autocompleteText = "";
        }
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Escape removes one layer per press: an open dropdown first, then the suggestion list,
        // and only then the close animation.
        if (keyCode == 256) { // ESC
            if (dropdown != Dropdown.NONE) {
                dropdown = Dropdown.NONE;
                return true;
            }
            if (!suggestions.isEmpty()) {
                suggestions = List.of();
                return true;
            }
            requestClose();
            return true;
        }
        // These keys are only handled while the field reports focus through m_93696_. Everything
        // else goes to the base screen.
        if (input != null && input.m_93696_()) {
            // Autocomplete popup keys: Tab inserts, arrows navigate.
            if (!suggestions.isEmpty()) {
                if (keyCode == 258) { // TAB
                    applySuggestion();
                    return true;
                }
                if (keyCode == 264) { // DOWN
                    suggestionIndex = (suggestionIndex + 1) % suggestions.size();
                    UiSoundManager.hover();
                    return true;
                }
                if (keyCode == 265) { // UP
                    suggestionIndex = (suggestionIndex - 1 + suggestions.size()) % suggestions.size();
                    UiSoundManager.hover();
                    return true;
                }
            }
            if (keyCode == 257 || keyCode == 335) { // ENTER / KP_ENTER
                trySend();
                return true;
            }
            if (keyCode == 264) { // DOWN -> newer history
                recallHistory(1);
                return true;
            }
            if (keyCode == 265) { // UP -> older history
                recallHistory(-1);
                return true;
            }
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * The first Up from the draft saves it and jumps to the last history entry. Further Ups step
     * back and Downs step forward, and stepping past either end returns to the draft. Example with
     * 3 entries: Up gives 2, Up 1, Down 2, Down -1 with the draft restored.
     */
    private void recallHistory(int direction) {
        List<String> history = AiAdminConversation.inputHistorySnapshot();
        if (history.isEmpty()) return;
        // A Down press with no recalled entry does nothing, since there is nothing newer than the
        // draft.
        if (historyIndex == -1 && direction > 0) return;   // nothing newer than the draft
        if (historyIndex == -1 && direction < 0) {
            historyIndex = history.size() - 1;
            // Only reached from key handling after the input was checked to be non-null.
            historyDraft = input.m_94155_();
        } else {
            historyIndex += direction < 0 ? -1 : 1;
            if (historyIndex >= history.size()) historyIndex = -1;
            // Stepping back from index 0 lands on -1, so Up from the oldest entry also returns to
            // the draft.
            if (historyIndex < -1) historyIndex = -1;
        }
        if (historyIndex >= 0) {
            input.m_94144_(history.get(historyIndex));
            input.m_94196_(input.m_94155_().length());
        } else if (historyDraft != null) {
            input.m_94144_(historyDraft);
        }
        // The recalled or restored text gets fresh suggestions, subject to the same blank and
        // m_94207_ checks.
        refreshAutocomplete();
    }

    // Cursor mapping into the UiPose-transformed space: undo the fit scale
    // first, then the open/close slide applied inside the pose.
    private double mouseVirtualX(double mouseX) { return UiPose.mouseX(mouseX, f_96543_); }
    /**
     * Reads the offsets stored by the last render pass.
     */
    private double mouseVirtualY(double mouseY) {
        return UiPose.mouseY(mouseY, f_96544_) - slideOffset - closeOffset;
    }

    /**
     * The wheel position is mapped into UI space first. An open dropdown swallows the wheel over
     * itself so the conversation behind it does not scroll. The conversation test uses inclusive
     * edges, unlike the dropdown's exclusive right and bottom.
     */
    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        mouseX = mouseVirtualX(mouseX);
        mouseY = mouseVirtualY(mouseY);
        // Dropdown absorbs scrolling over itself.
        if (dropdown != Dropdown.NONE) {
            layoutDropdown();
            if (mouseX >= dropX && mouseX < dropX + dropW && mouseY >= dropY && mouseY < dropY + dropH) {
                return true;
            }
        }
        // Wheel over the conversation scrolls it.
        if (mouseX >= convX && mouseX <= convX + convW && mouseY >= convY && mouseY <= convY + convH) {
            scroll.wheel(delta);
            return true;
        }
        return super.m_6050_(mouseX, mouseY, delta);
    }

    /**
     * Clicks are resolved in order: open dropdown, autocomplete popup, scrollbar, macro bar, then
     * the screen's own widgets. Every stage that handles the click returns before the next.
     */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        mouseX = mouseVirtualX(mouseX);
        mouseY = mouseVirtualY(mouseY);
        // Open dropdown captures clicks over itself.
        if (dropdown != Dropdown.NONE) {
            layoutDropdown();
            boolean inside = mouseX >= dropX && mouseX < dropX + dropW
                && mouseY >= dropY && mouseY < dropY + dropH;
            if (inside) {
                // Only the left button activates a tile. Any other click inside the box is still
                // swallowed.
                if (dropdown == Dropdown.ACTIONS && button == 0) {
                    for (int i = 0; i < quickActions.size(); i++) {
                        int x = dropTileX[i];
                        int y = dropTileY[i];
                        if (mouseX >= x && mouseX < x + dropTileW && mouseY >= y && mouseY < y + dropTileH) {
                            UiSoundManager.click();
                            activateQuickAction(quickActions.get(i));
                            return true;
                        }
                    }
                }
                return true;
            }
            // The toggle is picked before dropdown is reset, because which toggle applies depends
            // on the kind that was open.
            AdminIconButton toggle = dropdown == Dropdown.VITALS ? vitalsToggle : actionsToggle;
            dropdown = Dropdown.NONE;
            dropHovered = -1;
            // Its own toggle only closes it; any other click falls through to normal handling.
            if (toggle != null && toggle.m_5953_(mouseX, mouseY)) return true;
        }

        // Autocomplete popup click inserts the suggestion.
        if (button == 0 && autocompleteLayout != null) {
            // The layout comes from the last drawn frame, and any negative result is treated as a
            // miss.
            int hit = autocompleteLayout.hit(mouseX, mouseY);
            if (hit >= 0) {
                suggestionIndex = hit;
                applySuggestion();
                return true;
            }
        }

        // Scrollbar drag start.
        if (scroll.mouseClicked(mouseX, mouseY, button)) return true;

        // runMacro may return a prompt to load, or null, which leaves the input untouched. The
        // click is consumed either way.
        int macro = macroBar.mouseClicked(mouseX, mouseY);
        if (macro >= 0) {
            String prompt = AiAdminController.runMacro(macro);
            if (prompt != null && input != null) {
                input.m_94144_(prompt);
                input.m_94196_(prompt.length());
                input.m_93692_(true);
                refreshAutocomplete();
            }
            return true;
        }

        // Clicking outside the conversation area unfocuses the input.
        if (mouseX < convX || mouseX > convX + convW || mouseY < convY || mouseY > convY + convH) {
            // A click inside the card, inclusive of its edges, leaves the field's focus as it was.
            if (input != null) input.m_93692_(false);
        }
        // The base handler receives the mapped coordinates, so widgets hit-test in the same space
        // they were drawn in.
        return super.m_6375_(mouseX, mouseY, button);
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        mouseX = mouseVirtualX(mouseX);
        mouseY = mouseVirtualY(mouseY);
        // Drag and release events are mapped like clicks, so a scrollbar drag started in UI space
        // keeps tracking in UI space.
        if (scroll.mouseDragged(mouseX, mouseY)) return true;
        return super.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        mouseX = mouseVirtualX(mouseX);
        mouseY = mouseVirtualY(mouseY);
        if (scroll.mouseReleased(mouseX, mouseY, button)) return true;
        return super.m_6348_(mouseX, mouseY, button);
    }

    @Override
    public void m_86600_() {
        super.m_86600_();
        if (input != null) input.m_94120_();
    }

    /** Plays the close animation before actually shutting the screen. */
    private void requestClose() {
        // The guard stops repeated Escape presses or close clicks from restarting the animation or
        // replaying the sound.
        if (!AdminUiClock.isClosing()) {
            AdminUiClock.markCloseStart();
            UiSoundManager.close();
        }
    }

    /**
     * Hands null to m_91152_ at once, without the close animation that requestClose plays.
     */
    @Override
    public void m_7379_() {
        f_96541_.m_91152_(null);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
