/*
 * Builds and drives a four-tab settings panel for the admin companion UI. Visual, sound and
 * key-binding options are written to AiAdminClientConfig as they change, while AI provider
 * settings are edited locally and sent to the server through AiAdminNetwork. Each rebuild lays out
 * every tab at once and registers widgets through track with a tab index and an unscrolled Y, so
 * switching tabs only flips visibility and the scroll content height. Every frame, render moves
 * widgets by the scroll offset, draws the animated panel, and mouse handlers convert input into
 * the same shifted coordinates. Server replies arrive through onSettingsData and onTestResult,
 * which refill the AI fields and drive the footer status and the test-button state.
 */
package com.kf.aiadmin.client.gui;

import com.kf.aiadmin.admin.AiProvider;
import com.kf.aiadmin.admin.AiSettings;
import com.kf.aiadmin.client.AiAdminClient;
import com.kf.aiadmin.client.AiAdminClientConfig;
import com.kf.aiadmin.client.gui.components.AdminAnim;
import com.kf.aiadmin.client.gui.components.AdminButton;
import com.kf.aiadmin.client.gui.components.AdminIconButton;
import com.kf.aiadmin.client.gui.components.AdminIcons;
import com.kf.aiadmin.client.gui.components.AdminPanel;
import com.kf.aiadmin.client.gui.components.AdminSlider;
import com.kf.aiadmin.client.gui.components.AdminTabBar;
import com.kf.aiadmin.client.gui.components.AdminTextField;
import com.kf.aiadmin.client.gui.components.AdminTheme;
import com.kf.aiadmin.client.gui.components.AdminToggle;
import com.kf.aiadmin.client.gui.components.AdminTooltip;
import com.kf.aiadmin.client.gui.components.AdminUiClock;
import com.kf.aiadmin.client.gui.components.KeybindCaptureButton;
import com.kf.aiadmin.client.gui.components.ProviderLogos;
import com.kf.aiadmin.client.gui.components.ScrollRegion;
import com.kf.aiadmin.client.gui.render.BlurRenderer;
import com.kf.aiadmin.client.gui.render.CrtOverlay;
import com.kf.aiadmin.client.gui.render.UiNoiseTexture;
import com.kf.aiadmin.client.gui.render.UiPose;
import com.kf.aiadmin.client.sound.UiSoundManager;
import com.kf.aiadmin.client.theme.ThemeManager;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

/**
 * Tabbed settings screen.
 *
 * <p>The API key is entered here and sent to the server; the server only reports
 * whether a key is configured and never returns the key. Provider, model,
 * endpoint, system prompt and generation values are server-side settings.</p>
 */
public class AiAdminSettingsScreen extends Screen {
    /**
     * Length of the close animation in milliseconds. Render leaves for the console once
     * closeProgress over this span reaches 1, and the same span drives the fade-out and the
     * downward slide.
     */
    private static final long CLOSE_ANIM_MS = 150L;

    /**
     * Fixed pixel sizes for the layout. HEADER_H places the tab bar below the header, FOOTER_H is
     * reserved at the panel bottom for the status line, and ROW_H is the vertical step between
     * rows, often plus 2 after sliders.
     */
    private static final int HEADER_H = 38;
    private static final int FOOTER_H = 18;
    private static final int TAB_H = 20;
    /**
     * Width kept free on the AI tab for row labels. Inputs start at contentX + LABEL_W and take
     * the remaining contentW - LABEL_W.
     */
    private static final int LABEL_W = 86;
    private static final int FIELD_H = 20;
    private static final int ROW_H = 24;

    /**
     * These indices must match the positions in TAB_NAMES, because the tab bar reports clicks by
     * index and contentHeights is indexed the same way.
     */
    private static final int TAB_VISUAL = 0;
    private static final int TAB_AI = 1;
    private static final int TAB_SOUND = 2;
    private static final int TAB_KEYS = 3;
    private static final String[] TAB_NAMES = {"VISUAL", "AI", "SOUND", "KEYS"};

    /**
     * TESTING disables the test button and takes over the footer. SUCCESS and FAILED fall back to
     * IDLE in render 4500 ms after testFinishedAt.
     */
    private enum TestState { IDLE, TESTING, SUCCESS, FAILED }

    /**
     * Selects the footer colour in statusColor. NEUTRAL and any unmapped kind use the faint text
     * colour.
     */
    private enum StatusKind { NEUTRAL, INFO, SUCCESS, ERROR, WARN }

    /**
     * Pairs a scrollable widget with its owning tab and its unscrolled Y. applyScrollToWidgets
     * moves each widget to baseY plus the current offset, so baseY must hold the layout position
     * and never the scrolled one.
     */
    private static final class Tracked {
        final AbstractWidget widget;
        final int tab;
        final int baseY;

        Tracked(AbstractWidget widget, int tab, int baseY) {
            this.widget = widget;
            this.tab = tab;
            this.baseY = baseY;
        }
    }

    /**
     * A static text row that renderLabels draws only on its own tab, shifted by the same scroll
     * offset as the widgets. A true faint flag picks TEXT_FAINT instead of TEXT_DIM. Records are
     * immutable, so changing the text means replacing the list entry, as updateProviderHint does.
     */
    private record RowLabel(int tab, String text, int x, int baseY, boolean faint) { }

    private final ScrollRegion scroll = new ScrollRegion();
    private final List<Tracked> tracked = new ArrayList<>();
    private final List<RowLabel> labels = new ArrayList<>();
    private final List<KeybindCaptureButton> captureButtons = new ArrayList<>();
    /**
     * Scrollable height of each tab. Each build method sets its entry at the end as the final y
     * minus contentY plus 4, and applyTabVisibility hands the active tab's value to the scroll
     * region. For example, the visual tab always totals 225.
     */
    private final int[] contentHeights = new int[TAB_NAMES.length];

    /**
     * Last scroll offset pushed to the widgets. MIN_VALUE never equals a real offset, so resetting
     * to it forces the next applyScrollToWidgets call to reposition every widget.
     */
    private int appliedScrollOffset = Integer.MIN_VALUE;

    private int panelX, panelY, panelW, panelH;
    private int contentX, contentY, contentW;
    private int tabX, tabY, tabW;
    /**
     * Unscrolled Y of the theme and palette bars. These bars are not tracked widgets, so
     * updateThemeBarBounds re-bounds them from these values on every frame.
     */
    private int themeBaseY, paletteBaseY;
    /**
     * Not reset when the layout is rebuilt, so a resize keeps the current tab and the new tab bar
     * is told to reselect it.
     */
    private int activeTab;

    // Vertical offsets of the panel during the open and close animations.
    private float slideOffset;
    /**
     * Both offsets are set in render and subtracted from the mouse Y in virtualY, so clicks line
     * up with where the panel was last drawn.
     */
    private float closeOffset;

    private AdminTabBar tabBar;
    private AdminTabBar themeBar;
    private AdminTabBar paletteBar;
    private AdminToggle scanlineToggle;
    private AdminIconButton backButton;

    // Visual tab
    private AdminSlider scaleSlider;
    private AdminSlider opacitySlider;
    private AdminToggle blurToggle;
    /**
     * Pending UI scale as a fraction, for example 1.1 for 110 %. Zero means not loaded yet:
     * buildVisualTab then reads the config value, and the method at the end of the class writes it
     * back only when it is positive.
     */
    private float draftUiScale = 0.0F;

    // AI tab: server-known state
    private AiProvider provider = AiProvider.GEMINI;
    /**
     * Local copies of the AI fields. Text-field responders update them on each edit and
     * captureAiState copies them back. Because they outlive the widgets, typed values survive a
     * rebuild.
     */
    private String modelValue = "";
    private String baseUrlValue = "";
    private String promptValue = "";
    /**
     * Holds only what the user typed in the key box. onSettingsData resets it to empty, so blank
     * means no new key was entered.
     */
    private String keyValue = "";
    /**
     * The server's report of whether a key is stored. It changes the key and endpoint hints, the
     * header state, and lets a test run without a typed key.
     */
    private boolean hasApiKey;
    /**
     * Set by the first onSettingsData. Until then the AI tab footer says it is waiting for the
     * server.
     */
    private boolean loadedFromServer;
    /**
     * Set by save and testConnection, then consumed by onSettingsData to choose between the
     * "saved" and "loaded" messages.
     */
    private boolean pendingSave;
    private float temperature = AiSettings.DEFAULT_TEMPERATURE;
    private int maxTokens = AiSettings.DEFAULT_MAX_TOKENS;
    private TestState testState = TestState.IDLE;
    private long testFinishedAt;
    private boolean maskKey = true;

    private AdminTextField modelBox;
    private AdminTextField keyBox;
    private AdminTextField baseUrlBox;
    private AdminTextField systemPromptBox;
    private AdminButton providerPrev;
    private AdminButton providerDisplay;
    private AdminButton providerNext;
    private AdminButton modelCycle;
    private AdminIconButton maskToggle;
    private AdminSlider temperatureSlider;
    private AdminSlider tokensSlider;
    private AdminButton testButton;
    private AdminButton saveButton;
    /**
     * Index in labels of the provider hint row. It stays -1 until the AI tab is built, which makes
     * updateProviderHint do nothing before that.
     */
    private int providerHintIndex = -1;

    // Sound tab
    private AdminToggle soundsToggle;
    private AdminSlider uiVolumeSlider;
    private AdminSlider aiVolumeSlider;
    private AdminButton testUiButton;
    private AdminButton testAiButton;

    // Keys tab
    private AdminButton resetBindsButton;

    /**
     * footerText shows statusText for 5000 ms after statusAt, unless a connection test is running.
     */
    private String statusText = "";
    private StatusKind statusKind = StatusKind.NEUTRAL;
    private long statusAt;

    public AiAdminSettingsScreen() {
        super(Component.m_237113_("AI Admin - Settings"));
    }

    /**
     * Rebuilds the full layout and every tab's widgets. Because this can run more than once during
     * the screen's life, it first copies typed AI values and the draft scale out of the old
     * widgets. It then empties the lists that the build methods append to before building again.
     */
    @Override
    protected void m_7856_() {
        // Carry unsaved work across re-layouts (resize, reopen from console).
        if (modelBox != null) {
            captureAiState();
        }
        if (scaleSlider != null) {
            // The slider works in percent, so a value of 110 becomes a draft of 1.1.
            draftUiScale = scaleSlider.value() / 100f;
        }

        m_169413_();
        // The build methods only append. Without this clearing, a rebuild would duplicate labels
        // and leave stale widgets in hit tests, tooltips and scrolling.
        tracked.clear();
        labels.clear();
        captureButtons.clear();
        // Makes the first frame after a rebuild position the new widgets, even when the scroll
        // offset is unchanged.
        appliedScrollOffset = Integer.MIN_VALUE;
        // Restart the open animation.
        AdminUiClock.markOpen();
        UiNoiseTexture.ensureLoaded();

        int availW = UiPose.availableWidth(this.f_96543_);
        int availH = UiPose.availableHeight(this.f_96544_);
        // Prefers 482 wide with 12 px spare and shrinks only on narrow screens. With 300 available
        // the width is 288. Below 280 it switches to availW - 6 with a floor of 200, so 250 gives
        // 244 and 150 gives 200.
        this.panelW = Math.min(482, availW - 12);
        if (this.panelW < 280) {
            this.panelW = Math.max(200, availW - 6);
        }
        // Height works the same way. Up to 356 is used with 10 px spare, and below 210 it becomes
        // availH - 4 with a floor of 170, so 200 available gives 196.
        this.panelH = Math.min(356, availH - 10);
        if (this.panelH < 210) {
            this.panelH = Math.max(170, availH - 4);
        }
        // The panel is centred against the raw screen dimensions, while its size comes from
        // UiPose's available dimensions.
        this.panelX = (this.f_96543_ - this.panelW) / 2;
        this.panelY = (this.f_96544_ - this.panelH) / 2;

        this.tabX = this.panelX + 8;
        this.tabY = this.panelY + HEADER_H + 2;
        this.tabW = this.panelW - 16;
        this.tabBar = new AdminTabBar(TAB_NAMES);
        this.tabBar.setBounds(this.tabX, this.tabY, this.tabW);
        this.tabBar.setSelected(this.activeTab);

        this.contentX = this.panelX + 10;
        this.contentW = this.panelW - 20;
        // contentY is panelY + 68 (38 header, 2 gap, 20 tabs, 8 gap). The viewport then spans
        // panelH - 90, for example 266 at full height, and never less than 36.
        this.contentY = this.tabY + TAB_H + 8;
        int footerGap = 4;
        int viewportH = (this.panelY + this.panelH - FOOTER_H - footerGap) - this.contentY;
        this.scroll.setViewport(this.panelX + 6, this.contentY, this.panelW - 12, Math.max(36, viewportH));
        this.scroll.setContentH(0);
        // A rebuild starts scrolled to the top with sticky-bottom off. applyTabVisibility repeats
        // this reset for the active tab.
        this.scroll.scroll = 0;
        this.scroll.target = 0;
        this.scroll.stickyBottom = false;

        // Sits 8 px in from the right edge. renderHeader subtracts the same 8 + 18 plus a 6 px gap
        // when placing the provider chip.
        this.backButton = new AdminIconButton(this.panelX + this.panelW - 8 - 18, this.panelY + 10, 18,
                AdminIcons.CLOSE, "Back", b -> this.requestClose());
        this.backButton.appearDelay(30L).tooltip("Back to console (Esc)");
        m_142416_(this.backButton);

        // All four tabs are built on every rebuild. Visibility decides which tab is interactive.
        buildVisualTab();
        buildAiTab();
        buildSoundTab();
        buildKeysTab();

        applyTabVisibility();
    }

    /**
     * Registers a widget in its tab, starting with the flag that applyTabVisibility later sets per
     * tab cleared. baseY is captured here, so call it only once the widget's Y is final.
     */
    private void track(AbstractWidget widget, int tab, int baseY) {
        widget.f_93624_ = false;
        this.tracked.add(new Tracked(widget, tab, baseY));
        m_142416_(widget);
    }

    // --- Visual -------------------------------------------------------------------------

    private void buildVisualTab() {
        int x = this.contentX;
        int w = this.contentW;
        int y = this.contentY + 2;

        // A positive draft, for example one carried over from a rebuild, takes precedence over the
        // stored config.
        if (this.draftUiScale <= 0f) {
            this.draftUiScale = AiAdminClientConfig.uiScale();
        }

        // Range 75–125 % in steps of 5. The callback only changes the draft and shows a hint,
        // because the scale is persisted when the screen goes away.
        this.scaleSlider = new AdminSlider(x, y, w, this.f_96547_, "UI SCALE", "%", 75f, 125f, 5f,
                this.draftUiScale * 100f, value -> {
                    this.draftUiScale = value / 100f;
                    setStatus("UI scale is applied when you return to the console.", StatusKind.INFO);
                });
        track(this.scaleSlider, TAB_VISUAL, y);
        y += ROW_H + 2;

        // Opacity is written to the config immediately. Render multiplies it into every alpha, so
        // it takes effect on the next frame.
        this.opacitySlider = new AdminSlider(x, y, w, this.f_96547_, "OVERLAY OPACITY", "%", 50f, 100f, 5f,
                AiAdminClientConfig.opacity() * 100f, value -> AiAdminClientConfig.setOpacity(value / 100f));
        track(this.opacitySlider, TAB_VISUAL, y);
        y += ROW_H + 2;

        // Turning blur off also calls BlurRenderer.close. Turning it on only updates the config,
        // and render calls BlurRenderer.render every frame.
        this.blurToggle = new AdminToggle(x, y, w, this.f_96547_, "BACKGROUND BLUR", AiAdminClientConfig.backgroundBlur(),
                value -> {
                    AiAdminClientConfig.setBackgroundBlur(value);
                    if (!value) {
                        BlurRenderer.close();
                    }
                });
        track(this.blurToggle, TAB_VISUAL, y);
        y += ROW_H;

        // Labels are drawn 3 px below their row. The 14 px step then places the bar under the
        // label.
        this.labels.add(new RowLabel(TAB_VISUAL, "THEME", x, y + 3, false));
        y += 14;
        this.themeBaseY = y;
        // The bar labels must stay in the same order as the Theme enum, because selection here
        // uses the ordinal. selectTheme maps the clicked index back explicitly.
        this.themeBar = new AdminTabBar("DARK", "CYBERPUNK", "VANILLA", "RETRO");
        this.themeBar.setBounds(x, y, w);
        this.themeBar.setSelected(AiAdminClientConfig.theme().ordinal());
        y += ROW_H + 2;

        this.labels.add(new RowLabel(TAB_VISUAL, "RETRO PALETTE", x, y + 3, false));
        y += 14;
        this.paletteBaseY = y;
        // The same ordinal rule applies between these labels and RetroPalette.
        this.paletteBar = new AdminTabBar("PHOSPHOR", "AMBER", "SYNTHWAVE");
        this.paletteBar.setBounds(x, y, w);
        this.paletteBar.setSelected(AiAdminClientConfig.retroPalette().ordinal());
        y += ROW_H + 2;

        this.scanlineToggle = new AdminToggle(x, y, w, this.f_96547_, "CRT SCANLINES", AiAdminClientConfig.crtScanlines(), value -> {
            AiAdminClientConfig.setCrtScanlines(value);
            setStatus(value ? "CRT overlay enabled." : "CRT overlay disabled.", StatusKind.INFO);
        });
        track(this.scanlineToggle, TAB_VISUAL, y);
        y += ROW_H;

        this.labels.add(new RowLabel(TAB_VISUAL, "Theme, palette and blur apply instantly.", x, y + 2, true));
        y += 13;
        this.labels.add(new RowLabel(TAB_VISUAL, "Retro adds scanlines, pixel chrome and 8-bit audio.", x, y + 2, true));
        y += 13;
        this.labels.add(new RowLabel(TAB_VISUAL, "Scale is applied when you close settings.", x, y + 2, true));
        y += 13;

        // For the visual tab this comes to 2 + 219 + 4 = 225.
        this.contentHeights[TAB_VISUAL] = y - this.contentY + 4;
    }

    // --- AI -----------------------------------------------------------------------------

    private void buildAiTab() {
        // Blank or missing values fall back to the provider defaults before the fields are filled,
        // so the model and endpoint boxes never start empty.
        if (this.modelValue == null || this.modelValue.isBlank()) {
            this.modelValue = this.provider.defaultModel();
        }
        if (this.baseUrlValue == null || this.baseUrlValue.isBlank()) {
            this.baseUrlValue = this.provider.baseUrl();
        }

        int x = this.contentX;
        int y = this.contentY + 2;
        // Inputs begin after the label column. With contentW 462, fieldW is 376.
        int fieldX = x + LABEL_W;
        int fieldW = this.contentW - LABEL_W;

        this.labels.add(new RowLabel(TAB_AI, "AI PROVIDER", x, y + 6, false));
        // Provider row: a 16 px previous button at fieldX, a display button 19 px further right
        // and 38 px narrower than the field, and a 16 px next button at the right edge. Clicking
        // the display steps forward.
        this.providerPrev = new AdminButton(fieldX, y, 16, FIELD_H, null, "<", null, b -> cycleProvider(-1));
        this.providerPrev.tooltip("Previous provider");
        this.providerDisplay = new AdminButton(fieldX + 19, y, fieldW - 38, FIELD_H,
                ProviderLogos.glyph(this.provider), this.provider.displayName().toUpperCase(Locale.ROOT),
                null, b -> cycleProvider(1));
        this.providerDisplay.accent(ProviderLogos.color(this.provider));
        this.providerDisplay.tooltip("Click to cycle providers", "Current: " + this.provider.displayName());
        this.providerNext = new AdminButton(fieldX + fieldW - 16, y, 16, FIELD_H, null, ">", null, b -> cycleProvider(1));
        this.providerNext.tooltip("Next provider");
        track(this.providerPrev, TAB_AI, y);
        track(this.providerDisplay, TAB_AI, y);
        track(this.providerNext, TAB_AI, y);
        y += ROW_H;

        // Records the label's position before adding it, so updateProviderHint can swap in the new
        // provider's hint in place.
        this.providerHintIndex = this.labels.size();
        this.labels.add(new RowLabel(TAB_AI, this.provider.hint(), fieldX, y + 1, true));
        y += 13;

        this.labels.add(new RowLabel(TAB_AI, "MODEL", x, y + 6, false));
        int cycleW = 54;
        // Leaves 4 px plus 54 px for the CYCLE button. The responder keeps modelValue current on
        // every edit.
        this.modelBox = new AdminTextField(this.f_96547_, fieldX, y, fieldW - cycleW - 4, FIELD_H, "model id");
        this.modelBox.m_94199_(128);
        this.modelBox.m_94144_(this.modelValue);
        this.modelBox.m_94151_(value -> this.modelValue = value);
        this.modelCycle = new AdminButton(x + this.contentW - cycleW, y, cycleW, FIELD_H, null, "CYCLE", null,
                b -> cycleModel());
        this.modelCycle.tooltip("Cycle model presets", "for the selected provider");
        track(this.modelBox, TAB_AI, y);
        track(this.modelCycle, TAB_AI, y);
        y += ROW_H;

        this.labels.add(new RowLabel(TAB_AI, "API KEY", x, y + 6, false));
        // Narrowed by 26 px to fit the 20 px mask toggle. Masking is restored from maskKey, so the
        // chosen mode survives a rebuild.
        this.keyBox = new AdminTextField(this.f_96547_, fieldX, y, fieldW - 26, FIELD_H, keyHint());
        this.keyBox.m_94199_(512);
        if (this.maskKey) {
            this.keyBox.maskInput();
        }
        // Refilled from keyValue, so a typed but unsaved key survives a resize.
        this.keyBox.m_94144_(this.keyValue);
        this.keyBox.m_94151_(value -> this.keyValue = value);
        this.maskToggle = new AdminIconButton(x + this.contentW - 20, y, 20, AdminIcons.KEY, "Key", b -> toggleKeyMask());
        this.maskToggle.tooltip("Toggle masking", "The saved key is never sent to the client");
        track(this.keyBox, TAB_AI, y);
        track(this.maskToggle, TAB_AI, y);
        y += ROW_H;

        this.labels.add(new RowLabel(TAB_AI, "ENDPOINT", x, y + 6, false));
        this.baseUrlBox = new AdminTextField(this.f_96547_, fieldX, y, fieldW, FIELD_H, endpointHint());
        this.baseUrlBox.m_94199_(512);
        this.baseUrlBox.m_94144_(this.baseUrlValue);
        this.baseUrlBox.m_94151_(value -> this.baseUrlValue = value);
        track(this.baseUrlBox, TAB_AI, y);
        y += ROW_H;

        this.labels.add(new RowLabel(TAB_AI, "SYSTEM PROMPT", x, y + 6, false));
        this.systemPromptBox = new AdminTextField(this.f_96547_, fieldX, y, fieldW, FIELD_H, "custom system prompt (optional)");
        this.systemPromptBox.m_94199_(2048);
        this.systemPromptBox.m_94144_(this.promptValue);
        this.systemPromptBox.m_94151_(value -> this.promptValue = value);
        track(this.systemPromptBox, TAB_AI, y);
        y += ROW_H + 2;

        // Temperature runs from 0 to 2 in steps of 0.05.
        this.temperatureSlider = new AdminSlider(x, y, this.contentW, this.f_96547_, "TEMPERATURE", "", 0f, 2f,
                0.05f, this.temperature, value -> this.temperature = value);
        track(this.temperatureSlider, TAB_AI, y);
        y += ROW_H;

        // Token bounds come from AiSettings with a step of 64. The float value is rounded to an
        // int before it is stored.
        this.tokensSlider = new AdminSlider(x, y, this.contentW, this.f_96547_, "MAX TOKENS", "",
                AiSettings.MIN_MAX_TOKENS, AiSettings.MAX_MAX_TOKENS, 64f,
                this.maxTokens, value -> this.maxTokens = Math.round(value));
        track(this.tokensSlider, TAB_AI, y);
        y += ROW_H + 2;

        // The split leaves a 4 px gap. With contentW 462, half is 229 and the save button takes
        // the other 229.
        int half = (this.contentW - 4) / 2;
        this.testButton = new AdminButton(x, y, half, 22, AdminIcons.GLOBE, "TEST CONNECTION", null, b -> testConnection());
        this.testButton.accent(AdminTheme.WARN);
        this.testButton.tooltip("Saves the fields, then asks the AI to reply", "The key stays on the server");
        this.saveButton = new AdminButton(x + half + 4, y, this.contentW - half - 4, 22, AdminIcons.CHECK, "SAVE SETTINGS",
                null, b -> save());
        this.saveButton.accent(AdminTheme.SUCCESS);
        this.saveButton.tooltip("Store settings on the server", "Leave the key blank to keep the saved one");
        track(this.testButton, TAB_AI, y);
        track(this.saveButton, TAB_AI, y);
        y += ROW_H + 2;

        // For the AI tab this comes to 2 + 211 + 4 = 217.
        this.contentHeights[TAB_AI] = y - this.contentY + 4;
    }

    // --- Sound --------------------------------------------------------------------------

    private void buildSoundTab() {
        int x = this.contentX;
        int y = this.contentY + 2;

        // Sound toggles and sliders write the config directly on change. Volumes are stored as
        // fractions, so 40 % becomes 0.4.
        this.soundsToggle = new AdminToggle(x, y, this.contentW, this.f_96547_, "SOUND EFFECTS",
                AiAdminClientConfig.soundsEnabled(), AiAdminClientConfig::setSoundsEnabled);
        track(this.soundsToggle, TAB_SOUND, y);
        y += ROW_H;

        this.uiVolumeSlider = new AdminSlider(x, y, this.contentW, this.f_96547_, "UI VOLUME", "%", 0f, 100f, 5f,
                AiAdminClientConfig.uiVolume() * 100f, value -> AiAdminClientConfig.setUiVolume(value / 100f));
        track(this.uiVolumeSlider, TAB_SOUND, y);
        y += ROW_H + 2;

        this.aiVolumeSlider = new AdminSlider(x, y, this.contentW, this.f_96547_, "AI VOLUME", "%", 0f, 100f, 5f,
                AiAdminClientConfig.aiVolume() * 100f, value -> AiAdminClientConfig.setAiVolume(value / 100f));
        track(this.aiVolumeSlider, TAB_SOUND, y);
        y += ROW_H + 2;

        int half = (this.contentW - 4) / 2;
        // These test buttons only play the matching sound through UiSoundManager and change no
        // settings.
        this.testUiButton = new AdminButton(x, y, half, 22, AdminIcons.SETTINGS, "TEST UI SOUND", null,
                b -> UiSoundManager.open());
        this.testUiButton.tooltip("Play the UI open swoosh");
        this.testAiButton = new AdminButton(x + half + 4, y, this.contentW - half - 3, 22, AdminIcons.GLOBE,
                "TEST AI SOUND", null, b -> UiSoundManager.success());
        this.testAiButton.accent(AdminTheme.SUCCESS);
        this.testAiButton.tooltip("Play the AI success chime");
        track(this.testUiButton, TAB_SOUND, y);
        track(this.testAiButton, TAB_SOUND, y);
        y += ROW_H + 4;

        this.labels.add(new RowLabel(TAB_SOUND, "UI: opens, hovers, clicks and macro feedback.", x, y + 2, true));
        y += 13;
        this.labels.add(new RowLabel(TAB_SOUND, "AI: thinking hum, replies, success and errors.", x, y + 2, true));
        y += 13;

        this.contentHeights[TAB_SOUND] = y - this.contentY + 4;
    }

    // --- Keys ---------------------------------------------------------------------------

    private void buildKeysTab() {
        int x = this.contentX;
        int y = this.contentY + 2;

        // Kept in step with the tracked list, so cancelCapture and keyPressed see only the buttons
        // of the current build.
        this.captureButtons.clear();
        // Creates one capture button per binding, stacked 25 px apart. Each button is both tracked
        // for scrolling and kept in captureButtons for key routing.
        for (AiAdminClient.Binding binding : AiAdminClient.bindings()) {
            KeybindCaptureButton button = new KeybindCaptureButton(x, y, this.contentW, 22, binding.label(),
                    binding.mapping(), binding.configId());
            button.tooltip("Click, then press any key", "Esc cancels the capture");
            this.captureButtons.add(button);
            track(button, TAB_KEYS, y);
            y += ROW_H + 1;
        }
        y += 4;

        this.resetBindsButton = new AdminButton(x, y, this.contentW, 22, null, "RESET ALL BINDINGS", null,
                b -> resetBindings());
        this.resetBindsButton.accent(AdminTheme.WARN);
        this.resetBindsButton.tooltip("Restore the default keys", "Saved to the client config");
        track(this.resetBindsButton, TAB_KEYS, y);
        y += ROW_H + 4;

        this.labels.add(new RowLabel(TAB_KEYS, "Click a binding, then press a key. Esc cancels capture.", x, y + 2, true));
        y += 13;
        this.labels.add(new RowLabel(TAB_KEYS, "Binds are stored in config/ai_admin_client.json.", x, y + 2, true));
        y += 13;

        // With n bindings this comes to 64 + 25n, so three bindings give 139.
        this.contentHeights[TAB_KEYS] = y - this.contentY + 4;
    }

    // --- Tabs ---------------------------------------------------------------------------

    private void applyTabVisibility() {
        // Only widgets of the active tab get the flag that render, tooltips and the input handlers
        // check.
        for (Tracked tracked : this.tracked) {
            tracked.widget.f_93624_ = tracked.tab == this.activeTab;
        }
        // A new tab starts at the top. The sentinel forces widgets to their new positions, and the
        // theme bars are re-bounded for the reset scroll.
        this.scroll.setContentH(this.contentHeights[this.activeTab]);
        this.scroll.stickyBottom = false;
        this.scroll.scroll = 0;
        this.scroll.target = 0;
        this.appliedScrollOffset = Integer.MIN_VALUE;
        updateThemeBarBounds();
    }

    /**
     * Ignores out-of-range indices and the current tab. Typed AI values are saved, key captures
     * aborted and focus dropped before the switch, so nothing keeps receiving input on a hidden
     * tab. The status message is cleared so it does not carry over.
     */
    private void switchTab(int tab) {
        if (tab < 0 || tab >= TAB_NAMES.length || tab == this.activeTab) {
            return;
        }
        captureAiState();
        cancelCapture();
        clearFocus();
        this.activeTab = tab;
        this.tabBar.setSelected(tab);
        this.statusText = "";
        applyTabVisibility();
    }

    private void applyScrollToWidgets() {
        // The offset is the negated, rounded scroll. For example, a scroll of 12.4 gives -12,
        // which moves a widget with baseY 150 to 138. Widgets are only moved when this value
        // changes.
        int offset = -(int) Math.round(this.scroll.scroll);
        if (offset == this.appliedScrollOffset) {
            return;
        }
        this.appliedScrollOffset = offset;
        for (Tracked tracked : this.tracked) {
            tracked.widget.m_253211_(tracked.baseY + offset);
        }
    }

    /**
     * Applies the same offset rule to the two untracked bars.
     */
    private void updateThemeBarBounds() {
        int offset = -(int) Math.round(this.scroll.scroll);
        if (this.themeBar != null) {
            this.themeBar.setBounds(this.contentX, this.themeBaseY + offset, this.contentW);
        }
        if (this.paletteBar != null) {
            this.paletteBar.setBounds(this.contentX, this.paletteBaseY + offset, this.contentW);
        }
    }

    // --- AI state helpers ---------------------------------------------------------------

    private void captureAiState() {
        if (this.modelBox != null) {
            this.modelValue = this.modelBox.m_94155_();
        }
        if (this.keyBox != null) {
            this.keyValue = this.keyBox.m_94155_();
        }
        if (this.baseUrlBox != null) {
            this.baseUrlValue = this.baseUrlBox.m_94155_();
        }
        if (this.systemPromptBox != null) {
            this.promptValue = this.systemPromptBox.m_94155_();
        }
        if (this.temperatureSlider != null) {
            this.temperature = this.temperatureSlider.value();
        }
        if (this.tokensSlider != null) {
            this.maxTokens = Math.round(this.tokensSlider.value());
        }
    }

    private void syncAiWidgetsFromState() {
        // Does nothing before the AI tab is built. The fields still hold the values, and
        // buildAiTab fills the widgets from them later.
        if (this.modelBox == null) {
            return;
        }
        this.providerDisplay.setLabel(this.provider.displayName().toUpperCase(Locale.ROOT));
        this.providerDisplay.setIcon(ProviderLogos.glyph(this.provider));
        this.providerDisplay.accent(ProviderLogos.color(this.provider));
        this.providerDisplay.tooltip("Click to cycle providers", "Current: " + this.provider.displayName());
        this.modelBox.m_94144_(this.modelValue);
        this.baseUrlBox.m_94144_(this.baseUrlValue);
        this.baseUrlBox.m_257771_(Component.m_237113_(endpointHint()));
        this.systemPromptBox.m_94144_(this.promptValue);
        // Never reflect the stored key in the client: clear the box, change the hint.
        this.keyBox.m_94144_("");
        this.keyBox.m_257771_(Component.m_237113_(keyHint()));
        this.temperatureSlider.setValue(this.temperature);
        this.tokensSlider.setValue(this.maxTokens);
        updateProviderHint();
    }

    /**
     * Replaces the hint row with the current provider's hint, keeping its position. The bounds
     * check also covers the -1 initial value.
     */
    private void updateProviderHint() {
        if (this.providerHintIndex >= 0 && this.providerHintIndex < this.labels.size()) {
            RowLabel old = this.labels.get(this.providerHintIndex);
            this.labels.set(this.providerHintIndex, new RowLabel(TAB_AI, this.provider.hint(), old.x, old.baseY, true));
        }
    }

    /**
     * The hint depends on the provider and on whether a key is already stored. The "blank keeps
     * it" wording appears only once hasApiKey is true.
     */
    private String keyHint() {
        if (this.provider == AiProvider.OPENCODE) {
            return this.hasApiKey ? "server password - blank keeps it" : "server password (optional)";
        }
        if (this.provider == AiProvider.CUSTOM) {
            return this.hasApiKey ? "saved key - blank keeps it" : "API key (optional for local servers)";
        }
        return this.hasApiKey ? "saved key - leave blank to keep" : "API key";
    }

    /**
     * OPENCODE and CUSTOM get fixed sample placeholders. Every other provider shows its own base
     * URL.
     */
    private String endpointHint() {
        if (this.provider == AiProvider.OPENCODE) {
            return "http://127.0.0.1:4096";
        }
        if (this.provider == AiProvider.CUSTOM) {
            return "https://api.example.com/v1";
        }
        return this.provider.baseUrl();
    }

    /**
     * A non-negative direction steps forward. Switching resets the model and endpoint to the new
     * provider's defaults, discarding edits made for the old one. The typed key is kept and only
     * its hint changes.
     */
    private void cycleProvider(int direction) {
        this.provider = direction >= 0 ? AiProvider.next(this.provider) : AiProvider.prev(this.provider);
        this.modelValue = this.provider.defaultModel();
        this.baseUrlValue = this.provider.baseUrl();
        if (this.providerDisplay != null) {
            this.providerDisplay.setLabel(this.provider.displayName().toUpperCase(Locale.ROOT));
            this.providerDisplay.setIcon(ProviderLogos.glyph(this.provider));
            this.providerDisplay.accent(ProviderLogos.color(this.provider));
            this.providerDisplay.tooltip("Click to cycle providers", "Current: " + this.provider.displayName());
        }
        if (this.modelBox != null) {
            this.modelBox.m_94144_(this.modelValue);
            this.baseUrlBox.m_94144_(this.baseUrlValue);
            this.baseUrlBox.m_257771_(Component.m_237113_(endpointHint()));
            this.keyBox.m_257771_(Component.m_237113_(keyHint()));
        }
        updateProviderHint();
        setStatus(this.provider.displayName() + " selected - " + this.provider.hint().toLowerCase(Locale.ROOT),
                StatusKind.INFO);
    }

    private void cycleModel() {
        // AiProvider.nextModel picks the preset that follows the current value. The result is
        // shown in the box and announced in the footer.
        this.modelValue = AiProvider.nextModel(this.provider, this.modelValue);
        if (this.modelBox != null) {
            this.modelBox.m_94144_(this.modelValue);
        }
        setStatus("Model preset: " + this.modelValue, StatusKind.INFO);
    }

    private void toggleKeyMask() {
        // The flag flips even when there is no key box, so the next build applies the chosen mode.
        this.maskKey = !this.maskKey;
        if (this.keyBox == null) {
            return;
        }
        if (this.maskKey) {
            this.keyBox.maskInput();
        } else {
            // Unmasking installs a formatter that builds the display from the raw text with a
            // fixed style, replacing the masking.
            this.keyBox.m_94149_((text, pos) -> FormattedCharSequence.m_13714_(text, Style.f_131099_));
        }
    }

    private void save() {
        // Saving sends every current value, including the key box exactly as typed. The WARN
        // status stays until onSettingsData reports the save.
        captureAiState();
        this.pendingSave = true;
        AiAdminNetwork.saveSettings(this.provider.id(), this.modelValue, this.baseUrlValue, this.promptValue,
                this.keyValue, this.temperature, this.maxTokens);
        setStatus("Saving settings on the server...", StatusKind.WARN);
    }

    private void testConnection() {
        captureAiState();
        // A test may run without a typed key when the server already reports a stored one.
        boolean hasInput = (this.keyValue != null && !this.keyValue.isBlank()) || this.hasApiKey;
        boolean hasEndpoint = this.baseUrlValue != null && !this.baseUrlValue.isBlank();
        // Providers that need a key fail locally without one, and providers that need no key fail
        // without an endpoint. Either way nothing is sent to the server.
        if (this.provider.requiresApiKey() && !hasInput) {
            this.testState = TestState.FAILED;
            this.testFinishedAt = AdminAnim.now();
            setStatus("Enter an API key, then save or test again.", StatusKind.ERROR);
            UiSoundManager.failure();
            return;
        }
        if (!this.provider.requiresApiKey() && !hasEndpoint) {
            this.testState = TestState.FAILED;
            this.testFinishedAt = AdminAnim.now();
            setStatus("Enter the " + this.provider.displayName() + " endpoint first.", StatusKind.ERROR);
            UiSoundManager.failure();
            return;
        }

        // Implicit save first so the test exercises what is on screen, then ask
        // the server to query the configured backend.
        this.pendingSave = true;
        AiAdminNetwork.saveSettings(this.provider.id(), this.modelValue, this.baseUrlValue, this.promptValue,
                this.keyValue, this.temperature, this.maxTokens);
        AiAdminNetwork.testAi();
        // The button stays disabled with a TESTING label until onTestResult re-enables it.
        this.testState = TestState.TESTING;
        if (this.testButton != null) {
            this.testButton.f_93623_ = false;
            this.testButton.setLabel("TESTING...");
        }
        setStatus("Saving and testing the connection...", StatusKind.WARN);
    }

    private void resetBindings() {
        // Active captures are aborted first, so no pending capture acts on the bindings being
        // reset.
        cancelCapture();
        AiAdminClient.resetAllBindings();
        UiSoundManager.success();
        setStatus("All bindings restored to their defaults.", StatusKind.SUCCESS);
    }

    private void cancelCapture() {
        for (KeybindCaptureButton button : this.captureButtons) {
            button.cancelCapture();
        }
    }

    private void clearFocus() {
        // Clears the screen's focused element and unfocuses every tracked text field, so typing
        // stops reaching them.
        m_7522_(null);
        for (Tracked tracked : this.tracked) {
            if (tracked.widget instanceof AdminTextField field) {
                field.m_93692_(false);
            }
        }
    }

    // --- Networking callbacks -----------------------------------------------------------

    public void onSettingsData(String providerId, String model, String baseUrl, String systemPrompt, boolean hasKey,
            float temperature, int maxTokens) {
        // Missing or blank model and endpoint fall back to the provider defaults, a null prompt
        // becomes empty, and the key field is emptied.
        this.provider = AiProvider.byId(providerId);
        this.hasApiKey = hasKey;
        this.modelValue = model != null && !model.isBlank() ? model : this.provider.defaultModel();
        this.baseUrlValue = baseUrl != null && !baseUrl.isBlank() ? baseUrl : this.provider.baseUrl();
        this.promptValue = systemPrompt == null ? "" : systemPrompt;
        this.keyValue = "";
        this.temperature = temperature;
        // Clamps the server value into the slider's range. A value below MIN_MAX_TOKENS becomes
        // MIN_MAX_TOKENS, and one above MAX_MAX_TOKENS becomes MAX_MAX_TOKENS.
        this.maxTokens = Math.max(AiSettings.MIN_MAX_TOKENS, Math.min(AiSettings.MAX_MAX_TOKENS, maxTokens));
        this.loadedFromServer = true;
        // pendingSave is read and cleared in one step, so only the reply that follows a save is
        // reported as "saved".
        boolean wasSaving = this.pendingSave;
        this.pendingSave = false;
        syncAiWidgetsFromState();
        // While a test is running, the save reply leaves the footer alone so that onTestResult
        // owns the message.
        if (this.testState != TestState.TESTING) {
            setStatus(wasSaving ? "Settings saved on the server." : "Settings loaded from the server.",
                    wasSaving ? StatusKind.SUCCESS : StatusKind.NEUTRAL);
        }
    }

    public void onTestResult(String message) {
        // Null or blank replies become "(No response)". Because that starts with "(", it is always
        // treated as a failure.
        String text = message == null || message.isBlank() ? "(No response)" : message.trim();
        // Failure is matched first: a leading "(", or "error" or "no api key" in any case. Success
        // then needs "OK" in any case. For example, "OK from model" succeeds, "Error 401: OK"
        // fails, and "Done" fails.
        boolean failed = text.startsWith("(") || text.toLowerCase(Locale.ROOT).contains("error")
                || text.toLowerCase(Locale.ROOT).contains("no api key");
        boolean success = !failed && text.toUpperCase(Locale.ROOT).contains("OK");
        this.testState = success ? TestState.SUCCESS : TestState.FAILED;
        this.testFinishedAt = AdminAnim.now();
        if (this.testButton != null) {
            this.testButton.f_93623_ = true;
            this.testButton.setLabel("TEST CONNECTION");
        }
        setStatus(summarize(text), success ? StatusKind.SUCCESS : StatusKind.ERROR);
        if (success) {
            UiSoundManager.success();
        } else {
            UiSoundManager.failure();
        }
    }

    private static String summarize(String message) {
        // Collapses newlines to spaces and cuts the text to 120 characters plus "...", so the
        // result is at most 123 characters.
        String oneLine = message.replace('\n', ' ').trim();
        if (oneLine.length() > 120) {
            oneLine = oneLine.substring(0, 120) + "...";
        }
        return oneLine;
    }

    private void setStatus(String text, StatusKind kind) {
        this.statusText = text == null ? "" : text;
        this.statusKind = kind;
        this.statusAt = AdminAnim.now();
    }

    private String footerText(long now) {
        // The footer shows the running test first, then a status newer than 5000 ms, then fixed
        // per-tab text.
        if (this.testState == TestState.TESTING) {
            return "Testing connection - waiting for the server...";
        }
        if (!this.statusText.isEmpty() && now - this.statusAt < 5000L) {
            return this.statusText;
        }
        return switch (this.activeTab) {
            case TAB_VISUAL -> "Visual options are client-side and saved automatically.";
            case TAB_AI -> this.loadedFromServer
                    ? "Settings are stored on the server; the key never returns to the client."
                    : "Waiting for the server to send the current settings...";
            case TAB_SOUND -> "UI and AI volumes are independent.";
            case TAB_KEYS -> "Click a binding, then press a key. Esc cancels capture.";
            default -> "";
        };
    }

    private int statusColor() {
        // A running test forces the warning colour whatever the last status kind was.
        if (this.testState == TestState.TESTING) {
            return AdminTheme.WARN;
        }
        return switch (this.statusKind) {
            case INFO -> AdminTheme.ACCENT;
            case SUCCESS -> AdminTheme.SUCCESS;
            case ERROR -> AdminTheme.ERROR;
            case WARN -> AdminTheme.WARN;
            default -> AdminTheme.TEXT_FAINT;
        };
    }

    // --- Render ------------------------------------------------------------------------

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // On each frame this finishes a completed close, computes the open and close animation
        // values, dims the background, and shifts the panel. It then syncs scroll positions before
        // drawing the panel, the clipped content, the footer, tooltips and the CRT overlay.
        long now = AdminAnim.now();

        // Once the close animation completes, control goes to the console and nothing more is
        // drawn.
        if (AdminUiClock.isClosing() && AdminUiClock.closeProgress(CLOSE_ANIM_MS) >= 1f) {
            exitToConsole();
            return;
        }

        float opacity = AiAdminClientConfig.opacity();
        // openP eases from 0 to 1 over 210 ms after the open mark. alpha multiplies it with the
        // remaining close share and the opacity, so halfway through a close at opacity 0.8 it is 1
        // × 0.5 × 0.8 = 0.4.
        float openP = AdminAnim.easeOutCubic(AdminAnim.progress(AdminUiClock.openMs(), 210L, now));
        float closeP = 1f - AdminUiClock.closeProgress(CLOSE_ANIM_MS);
        float alpha = openP * closeP * opacity;

        // Panel rises gently from below while fading in; reverses on close.
        this.slideOffset = (1f - openP) * 10f;
        // At open the panel starts 10 px low and rises to 0. On close it sinks by up to 8 px.
        this.closeOffset = AdminUiClock.closeProgress(CLOSE_ANIM_MS) * 8f;

        BlurRenderer.render(this.f_96541_, partialTick);
        // The background dim runs from 0.34 at the top to 0.62 at the bottom, both scaled by the
        // open progress and the opacity.
        int dim = AdminTheme.alpha(0xFF000000, 0.34f * openP * opacity);
        int dimBottom = AdminTheme.alpha(0xFF000000, 0.62f * openP * opacity);
        graphics.m_280024_(0, 0, this.f_96543_, this.f_96544_, dim, dimBottom);

        boolean pushed = UiPose.push(graphics, this.f_96543_, this.f_96544_);
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(0f, this.slideOffset + this.closeOffset, 0f);
        int vmx = (int) Math.round(UiPose.mouseX(mouseX, this.f_96543_));
        // The same vertical shift used for drawing is removed from the mouse Y, so hover checks
        // match the drawn widgets.
        int vmy = (int) Math.round(UiPose.mouseY(mouseY, this.f_96544_) - this.slideOffset - this.closeOffset);

        // The scroll region is advanced and widgets are moved before any drawing, so each frame
        // draws at the current scroll.
        this.scroll.update();
        applyScrollToWidgets();
        updateThemeBarBounds();

        // Test results stay visible for 4500 ms, after which the button label returns to normal.
        if ((this.testState == TestState.SUCCESS || this.testState == TestState.FAILED)
                && now - this.testFinishedAt > 4500L) {
            this.testState = TestState.IDLE;
            if (this.testButton != null) {
                this.testButton.setLabel("TEST CONNECTION");
            }
        }

        AdminPanel.window(graphics, this.panelX, this.panelY, this.panelW, this.panelH, alpha);
        AdminPanel.header(graphics, this.panelX, this.panelY, this.panelW, HEADER_H, alpha);
        renderHeader(graphics, alpha);

        this.backButton.m_88315_(graphics, vmx, vmy, partialTick);
        this.tabBar.render(graphics, this.f_96547_, vmx, vmy, now, alpha);

        // Content section
        AdminPanel.section(graphics, this.scroll.x, this.scroll.y - 1, this.scroll.w, this.scroll.h + 2, alpha);

        // Content is clipped to the viewport, so scrolled-off rows are not drawn over the header
        // or footer.
        UiPose.enableScissor(graphics, this.scroll.x, this.scroll.y, this.scroll.x + this.scroll.w, this.scroll.y + this.scroll.h,
                this.f_96543_, this.f_96544_);
        renderLabels(graphics, alpha);
        for (Tracked tracked : this.tracked) {
            if (tracked.tab == this.activeTab && tracked.widget.f_93624_) {
                tracked.widget.m_88315_(graphics, vmx, vmy, partialTick);
            }
        }
        // The theme and palette bars are not tracked, so they are drawn here and only on the
        // visual tab.
        if (this.activeTab == TAB_VISUAL && this.themeBar != null) {
            this.themeBar.render(graphics, this.f_96547_, vmx, vmy, now, alpha);
            if (this.paletteBar != null) {
                this.paletteBar.render(graphics, this.f_96547_, vmx, vmy, now, alpha);
            }
        }
        renderTestIndicator(graphics, now, alpha);
        this.scroll.renderScrollbar(graphics, alpha);
        graphics.m_280618_();

        // The footer, tooltips and overlay are drawn after the clipped content section, inside the
        // same shifted pose.
        renderFooter(graphics, now, alpha);
        renderTooltips(graphics, vmx, vmy, alpha);
        CrtOverlay.render(graphics, this.f_96543_, this.f_96544_, now, alpha);

        graphics.m_280168_().m_85849_();
        UiPose.pop(graphics, pushed);
    }

    private void renderHeader(GuiGraphics graphics, float alpha) {
        int x = this.panelX + 10;
        int y = this.panelY + 7;
        String title = "SETTINGS";
        graphics.m_280056_(this.f_96547_, title, x, y, AdminTheme.alpha(AdminTheme.TEXT, alpha), false);
        AdminPanel.titleAccent(graphics, x, y + 10, alpha);

        String state = keyState();
        String subtitle = "AI ADMIN COMPANION  v3.3  |  " + state;
        int subtitleColor = keyStateReady() ? AdminTheme.SUCCESS : AdminTheme.TEXT_FAINT;
        // When the full subtitle is wider than panelW - 56, only the key state is shown.
        if (this.f_96547_.m_92895_(subtitle) > this.panelW - 56) {
            subtitle = state;
        }
        graphics.m_280056_(this.f_96547_, subtitle, x, this.panelY + 22, AdminTheme.alpha(subtitleColor, alpha), false);

        // The provider chip appears only on panels at least 380 wide. It is placed 32 px plus its
        // own width in from the right edge so that it clears the back button.
        if (this.panelW >= 380 && this.provider != null) {
            String chipText = this.provider.name();
            int chipW = ProviderLogos.chipWidth(this.f_96547_, chipText);
            // Leave room for the back button (18) and its gap (6) so the chip
            // does not overlap it in the header's right corner.
            int chipX = this.panelX + this.panelW - 8 - 18 - 6 - chipW;
            ProviderLogos.drawChip(graphics, this.f_96547_, this.provider, chipText, chipX, this.panelY + 18, alpha);
        }
    }

    private String keyState() {
        // The two providers checked first show a fixed label. Other providers report whether a key
        // is stored.
        if (this.provider == AiProvider.OPENCODE) {
            return "LOCAL SERVER";
        }
        if (this.provider == AiProvider.CUSTOM) {
            return "CUSTOM ENDPOINT";
        }
        return this.hasApiKey ? "KEY CONFIGURED" : "NO API KEY";
    }

    private boolean keyStateReady() {
        // Providers that need no key always count as ready, which colours the subtitle with the
        // success colour.
        return !this.provider.requiresApiKey() || this.hasApiKey;
    }

    private void renderLabels(GuiGraphics graphics, float alpha) {
        // Labels use the same negated, rounded offset as widgets, so text and inputs scroll
        // together.
        int offset = -(int) Math.round(this.scroll.scroll);
        for (RowLabel label : this.labels) {
            if (label.tab != this.activeTab) {
                continue;
            }
            int color = label.faint ? AdminTheme.TEXT_FAINT : AdminTheme.TEXT_DIM;
            graphics.m_280056_(this.f_96547_, label.text, label.x, label.baseY + offset, AdminTheme.alpha(color, alpha), false);
        }
    }

    private void renderTestIndicator(GuiGraphics graphics, long now, float alpha) {
        // Drawn only while a test runs and the button is on the visible tab.
        if (this.testState != TestState.TESTING || this.testButton == null || !this.testButton.f_93624_) {
            return;
        }
        // Animated dots appended after the button label.
        String label = this.testButton.m_6035_().getString();
        // The dots start 25 px past the button's left edge plus the label width. Three 3×3 dots
        // sit 6 px apart, each lifted up to 3 px by its phase.
        int dotsX = this.testButton.m_252754_() + 20 + this.f_96547_.m_92895_(label) + 5;
        int dotsY = this.testButton.m_252907_() + 10;
        for (int i = 0; i < 3; i++) {
            float p = AdminAnim.dotPhase(now, 900L, i, 3);
            int color = AdminTheme.lerpColor(AdminTheme.TEXT_FAINT, AdminTheme.WARN, p);
            int lift = Math.round(p * 3f);
            graphics.m_280509_(dotsX + i * 6, dotsY - lift, dotsX + i * 6 + 3, dotsY - lift + 3, AdminTheme.alpha(color, alpha));
        }
        // Soft pulse around the button while testing.
        float pulse = 0.5f + 0.4f * AdminAnim.pulse(now, 900L);
        // The glow outline is 1 px larger on each side than the button, with its alpha scaled by
        // 0.5 + 0.4 × pulse.
        graphics.m_280637_(this.testButton.m_252754_() - 1, this.testButton.m_252907_() - 1,
                this.testButton.m_5711_() + 2, this.testButton.m_93694_() + 2, AdminTheme.alpha(AdminTheme.GLOW, alpha * pulse));
    }

    private void renderFooter(GuiGraphics graphics, long now, float alpha) {
        int fy = this.panelY + this.panelH - FOOTER_H;
        AdminPanel.separator(graphics, this.panelX + 6, this.panelX + this.panelW - 6, fy - 2, alpha);

        // Narrow panels drop the "ESC BACK" hint. The left text gets the panel width minus the
        // right text and 30 px of padding.
        String right = this.panelW >= 380 ? "ESC BACK  |  v3.3.0" : "v3.3.0";
        int rightW = this.f_96547_.m_92895_(right);
        String left = fit(footerText(now), this.panelW - rightW - 30);
        graphics.m_280056_(this.f_96547_, left, this.panelX + 9, fy + 5, AdminTheme.alpha(statusColor(), alpha), false);
        graphics.m_280056_(this.f_96547_, right, this.panelX + this.panelW - 9 - rightW, fy + 5,
                AdminTheme.alpha(AdminTheme.TEXT_FAINT, alpha), false);
        if (this.testState == TestState.TESTING) {
            // The footer dots follow the fitted status text and fade between 35 % and full alpha
            // with their phase.
            int dotsX = this.panelX + 9 + this.f_96547_.m_92895_(left) + 5;
            int dotsY = fy + 8;
            for (int i = 0; i < 3; i++) {
                float p = AdminAnim.dotPhase(now, 900L, i, 3);
                int lift = Math.round(p * 3f);
                graphics.m_280509_(dotsX + i * 6, dotsY - lift, dotsX + i * 6 + 3, dotsY - lift + 3,
                        AdminTheme.alpha(AdminTheme.WARN, alpha * (0.35f + 0.65f * p)));
            }
        }
    }

    private String fit(String text, int maxWidth) {
        // Null becomes empty, and text that fits is returned unchanged. Otherwise characters are
        // dropped from the end until the text plus "..." fits. If nothing fits, only "..." is
        // returned.
        if (text == null || this.f_96547_.m_92895_(text) <= maxWidth) {
            return text == null ? "" : text;
        }
        String result = text;
        while (!result.isEmpty() && this.f_96547_.m_92895_(result) + this.f_96547_.m_92895_("...") > maxWidth) {
            result = result.substring(0, result.length() - 1);
        }
        return result + "...";
    }

    private void renderTooltips(GuiGraphics graphics, int mouseX, int mouseY, float alpha) {
        // No tooltips are drawn during the close animation.
        if (AdminUiClock.isClosing()) {
            return;
        }
        // The first visible AdminButton under the cursor on the active tab wins, and the loop
        // returns so that only one tooltip is drawn. The back button is checked last.
        for (Tracked tracked : this.tracked) {
            if (tracked.tab == this.activeTab && tracked.widget.f_93624_ && tracked.widget instanceof AdminButton button
                    && button.hasTooltip() && button.contains(mouseX, mouseY)) {
                AdminTooltip.render(graphics, this.f_96547_, button.tooltipLines(), mouseX, mouseY, this.f_96543_, this.f_96544_, alpha);
                return;
            }
        }
        if (this.backButton.contains(mouseX, mouseY)) {
            AdminTooltip.render(graphics, this.f_96547_, this.backButton.tooltipLines(), mouseX, mouseY, this.f_96543_, this.f_96544_, alpha);
        }
    }

    // --- Navigation ---------------------------------------------------------------------

    private void exitToConsole() {
        // Opens the console GUI, which replaces this screen.
        AiAdminClient.openGui();
    }

    private void requestClose() {
        // The guard stops a repeated Esc or click from restarting the close animation or replaying
        // the close sound.
        if (!AdminUiClock.isClosing()) {
            AdminUiClock.markCloseStart();
            UiSoundManager.close();
        }
    }

    private double virtualX(double mouseX) {
        return UiPose.mouseX(mouseX, this.f_96543_);
    }

    private double virtualY(double mouseY) {
        // Removes the same slide and close offsets that render applies, keeping input aligned with
        // the drawn panel.
        return UiPose.mouseY(mouseY, this.f_96544_) - this.slideOffset - this.closeOffset;
    }

    private boolean inContent(double vx, double vy) {
        // Hit test against the scroll viewport, with edges inclusive on all four sides.
        return vx >= this.scroll.x && vx <= this.scroll.x + this.scroll.w
                && vy >= this.scroll.y && vy <= this.scroll.y + this.scroll.h;
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // During the close animation every click is swallowed.
        if (AdminUiClock.isClosing()) {
            return true;
        }
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);

        // Routing order is the tab bar, then the theme and palette bars on the visual tab, then
        // the content area, then the back button.
        int tab = this.tabBar.mouseClicked(vx, vy);
        if (tab >= 0) {
            clearFocus();
            switchTab(tab);
            return true;
        }
        if (this.activeTab == TAB_VISUAL && this.themeBar != null) {
            int theme = this.themeBar.mouseClicked(vx, vy);
            if (theme >= 0) {
                selectTheme(theme);
                return true;
            }
            if (this.paletteBar != null) {
                int palette = this.paletteBar.mouseClicked(vx, vy);
                if (palette >= 0) {
                    selectPalette(palette);
                    return true;
                }
            }
        }
        // A click inside the content first drops focus and any key capture, so a new target can
        // take over. The scroll region handles scrollbar clicks before the widgets do.
        if (inContent(vx, vy)) {
            clearFocus();
            if (this.activeTab == TAB_KEYS) {
                cancelCapture();
            }
            if (this.scroll.mouseClicked(vx, vy, button)) {
                return true;
            }
            // Widgets live in the shifted, virtual space, so the parent receives virtual
            // coordinates rather than raw ones.
            return super.m_6375_(vx, vy, button);
        }
        if (this.backButton.contains(vx, vy)) {
            return this.backButton.m_6375_(vx, vy, button);
        }
        // A click outside every handled area drops focus and reports the event as unhandled.
        clearFocus();
        return false;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (AdminUiClock.isClosing()) {
            return true;
        }
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);
        // Scrollbar drags take priority over widget drags such as slider handles.
        if (this.scroll.mouseDragged(vx, vy)) {
            return true;
        }
        return super.m_7979_(vx, vy, button, dragX, dragY);
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        // Unlike press and drag, release is processed even during the close animation.
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);
        if (this.scroll.mouseReleased(vx, vy, button)) {
            return true;
        }
        return super.m_6348_(vx, vy, button);
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        double vx = virtualX(mouseX);
        double vy = virtualY(mouseY);
        // The wheel scrolls only when the pointer is over the content viewport.
        if (inContent(vx, vy)) {
            this.scroll.wheel(delta);
            return true;
        }
        return false;
    }

    private void selectTheme(int tabIndex) {
        // Indices 1–3 map explicitly to themes, and any other index falls back to DARK. The theme
        // is applied before it is stored, and the palette bar is resynced from the config.
        AiAdminClientConfig.Theme target = switch (tabIndex) {
            case 1 -> AiAdminClientConfig.Theme.CYBERPUNK;
            case 2 -> AiAdminClientConfig.Theme.VANILLA;
            case 3 -> AiAdminClientConfig.Theme.RETRO;
            default -> AiAdminClientConfig.Theme.DARK;
        };
        ThemeManager.apply(target);
        AiAdminClientConfig.setTheme(target);
        if (this.paletteBar != null) {
            this.paletteBar.setSelected(AiAdminClientConfig.retroPalette().ordinal());
        }
        setStatus("Theme applied: " + target.name(), StatusKind.SUCCESS);
    }

    private void selectPalette(int paletteIndex) {
        // Indices 1 and 2 map to AMBER and SYNTHWAVE, and anything else falls back to PHOSPHOR.
        // Picking a palette always switches the theme to RETRO and selects it in the theme bar.
        AiAdminClientConfig.RetroPalette palette = switch (paletteIndex) {
            case 1 -> AiAdminClientConfig.RetroPalette.AMBER;
            case 2 -> AiAdminClientConfig.RetroPalette.SYNTHWAVE;
            default -> AiAdminClientConfig.RetroPalette.PHOSPHOR;
        };
        AiAdminClientConfig.setRetroPalette(palette);
        if (AiAdminClientConfig.theme() != AiAdminClientConfig.Theme.RETRO) {
            AiAdminClientConfig.setTheme(AiAdminClientConfig.Theme.RETRO);
        }
        ThemeManager.apply(AiAdminClientConfig.theme(), palette);
        if (this.themeBar != null) {
            this.themeBar.setSelected(AiAdminClientConfig.Theme.RETRO.ordinal());
        }
        setStatus("Retro palette: " + palette.name(), StatusKind.SUCCESS);
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // While a binding is being captured, every key, Esc included, goes to that button and
        // focus is dropped. Esc closes the screen only when no capture is active.
        if (this.activeTab == TAB_KEYS) {
            for (KeybindCaptureButton capture : this.captureButtons) {
                if (capture.isCapturing()) {
                    capture.keyPressed(keyCode, scanCode);
                    m_7522_(null);
                    return true;
                }
            }
        }
        // 256 = Escape
        if (keyCode == 256) {
            requestClose();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    @Override
    public void m_86600_() {
        // Each existing text field gets its per-tick call, each guarded because the fields are
        // null until the AI tab is built.
        super.m_86600_();
        if (this.modelBox != null) {
            this.modelBox.m_94120_();
        }
        if (this.keyBox != null) {
            this.keyBox.m_94120_();
        }
        if (this.baseUrlBox != null) {
            this.baseUrlBox.m_94120_();
        }
        if (this.systemPromptBox != null) {
            this.systemPromptBox.m_94120_();
        }
    }

    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_7861_() {
        // The draft UI scale is persisted here only when positive. This is why the scale slider
        // changes just the draft and the hint says it applies on return to the console.
        if (this.draftUiScale > 0f) {
            AiAdminClientConfig.setUiScale(this.draftUiScale);
        }
        AiAdminClientConfig.save();
        super.m_7861_();
    }
}
