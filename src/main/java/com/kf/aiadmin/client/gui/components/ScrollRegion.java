package com.kf.aiadmin.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Smooth kinetic scroll viewport.
 *
 * Owns a *pixel-space* offset model. A target offset is chased by a
 * velocity-integrating spring which gives a gliding, decelerating feel.
 * Sticky-bottom semantics keep the view pinned to the end while content
 * grows, and scrolling back to the bottom re-pins automatically.
 */
public final class ScrollRegion {

    /** Scrollbar track width in pixels. */
    private static final int BAR_W = 3;

    public int x;
    public int y;
    public int w;
    public int h;

    /** Total laid-out content height. */
    public int contentH;

    /** Current scroll offset in pixels (what consumers read during render). */
    public double scroll;

    /** Target offset we are gliding toward. */
    public double target;

    /** While true the region rides the bottom edge as content grows. */
    public boolean stickyBottom = true;

    private long lastMs = AdminAnim.now();
    private boolean dragging = false;
    private double dragGrabOffset;

    /** Wheel-fling velocity in px/sec; decays after the wheel stops. */
    private double velocity;

    // --- viewport ----------------------------------------------------------

    public void setViewport(int x, int y, int w, int h) {
        this.x = x;
        this.y = y;
        this.w = w;
        this.h = h;
    }

    /** Feeds the freshly laid-out content height and settles sticky scroll. */
    public void setContentH(int contentH) {
        this.contentH = Math.max(contentH, 0);
        double m = maxScroll();
        if (scroll > m) {
            scroll = m;
        }
        if (target > m) {
            target = m;
        }
        if (stickyBottom) {
            target = m;
            scroll = m;
            velocity = 0;
        }
    }

    /** Largest scrollable offset; 0 when content fits. */
    public double maxScroll() {
        return Math.max(0, contentH - h);
    }

    public boolean scrollable() {
        return contentH > h;
    }

    // --- input -------------------------------------------------------------

    /**
     * Applies a wheel delta (positive = scroll content up). Scrolling up
     * detaches from sticky; scrolling down at the end re-attaches.
     */
    public void wheel(double deltaY) {
        double m = maxScroll();
        if (m <= 0) {
            // Content fits the viewport: there is nothing to scroll, so reset
            // the offset and stay sticky.
            stickyBottom = true;
            velocity = 0;
            target = 0;
            scroll = 0;
            return;
        }
        if (deltaY < 0 && scroll >= m - 0.5) {
            stickyBottom = true;
            velocity = 0;
            return;
        }
        stickyBottom = false;
        target = clamp(target - deltaY * 26.0, 0, m);
        // Velocity nudge gives the flick a fling feel that decays in update().
        velocity = clamp(velocity - deltaY * 150.0, -1400, 1400);
        if (target <= 0 && velocity < 0) {
            velocity = 0;
        }
        if (target >= m && velocity > 0) {
            velocity = 0;
        }
    }

    // --- animation ---------------------------------------------------------

    /**
     * Advances the kinetic model by elapsed real time. Call once per frame
     * before reading {@link #scroll}.
     */
    public void update() {
        long now = AdminAnim.now();
        double dt = Math.min(0.05, Math.max(0.001, (now - lastMs) / 1000.0));
        lastMs = now;

        double m = maxScroll();
        if (stickyBottom) {
            target = m;
            scroll = m;
            velocity = 0;
            return;
        }

        // While gripping the bar the pointer owns the offset outright; no
        // fling, no spring drift, and no coast velocity carried past release.
        if (dragging) {
            velocity = 0;
            target = scroll;
            return;
        }

        // Decay the fling velocity, integrating it into a soft target.
        if (Math.abs(velocity) > 0.5) {
            target = clamp(target + velocity * dt, 0, m);
            velocity *= Math.exp(-6.0 * dt);
            if (target <= 0 && velocity < 0) {
                velocity = 0;
            }
            if (target >= m && velocity > 0) {
                velocity = 0;
            }
            if (Math.abs(velocity) < 1.0) {
                velocity = 0;
            }
        }

        // Ease toward the target (frame-rate independent spring).
        double gap = target - scroll;
        if (Math.abs(gap) > 0.02) {
            double k = 1.0 - Math.exp(-dt * 18.0);
            scroll += gap * k;
            if (Math.abs(target - scroll) < 0.35) {
                scroll = target;
            }
        }

        // Riding (or settled at) the bottom again re-engages sticky so the
        // view keeps following new content.
        if (target >= m - 0.5 && scroll >= m - 0.75 && velocity == 0) {
            scroll = m;
            target = m;
            stickyBottom = true;
        }
    }

    /**
     * Jumps and pins to the bottom.
     */
    public void forceBottom() {
        stickyBottom = true;
        velocity = 0;
        target = maxScroll();
        scroll = target;
    }

    // --- scrollbar ---------------------------------------------------------

    /** Renders a thin proportional thumb when content overflows. */
    public void renderScrollbar(GuiGraphics graphics, float alpha) {
        if (!scrollable()) {
            return;
        }
        int bx = x + w - BAR_W - 1;
        graphics.m_280509_(bx, y + 1, bx + BAR_W, y + h - 1,
                AdminTheme.alpha(0xFF10151D, alpha));

        int track = h - 2;
        int thumbH = Math.max(14, (int) ((float) h / contentH * track));
        int range = Math.max(1, track - thumbH);
        int thumbY = y + 1 + (int) (scroll / maxScroll() * range);
        int col = dragging ? AdminTheme.ACCENT : AdminTheme.BORDER_HI;
        graphics.m_280509_(bx, thumbY, bx + BAR_W, thumbY + thumbH, AdminTheme.alpha(col, alpha));
        if (dragging) {
            graphics.m_280509_(bx - 1, thumbY, bx, thumbY + thumbH,
                    AdminTheme.alpha(AdminTheme.GLOW, alpha));
        }
    }

    /**
     * Begins a thumb grab on press. Returns true if the press landed on the
     * bar (or its grab zone) and the viewport took ownership.
     */
    public boolean mouseClicked(double mx, double my, int button) {
        if (button != 0 || !scrollable()) {
            return false;
        }
        int bx = x + w - BAR_W - 1;
        if (mx < bx - 2 || mx > bx + BAR_W + 2 || my < y || my > y + h) {
            return false;
        }
        dragging = true;
        velocity = 0;
        stickyBottom = false;
        int track = h - 2;
        int thumbH = Math.max(14, (int) ((float) h / contentH * track));
        int range = Math.max(1, track - thumbH);
        int thumbY = y + 1 + (int) (scroll / maxScroll() * range);
        // Hold the thumb under the cursor where it was grabbed.
        dragGrabOffset = my - thumbY;
        return true;
    }

    /** Maps the dragged pointer to a content offset. */
    public boolean mouseDragged(double mx, double my) {
        if (!dragging || !scrollable()) {
            return false;
        }
        int track = h - 2;
        int thumbH = Math.max(14, (int) ((float) h / contentH * track));
        int range = Math.max(1, track - thumbH);
        double top = my - dragGrabOffset - (y + 1);
        stickyBottom = false;
        velocity = 0;
        target = clamp(top / range * maxScroll(), 0, maxScroll());
        scroll = target;
        return true;
    }

    /** Releases the grab. */
    public boolean mouseReleased(double mx, double my, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    public boolean isDragging() {
        return dragging;
    }

    private static double clamp(double v, double lo, double hi) {
        return v < lo ? lo : Math.min(v, hi);
    }
}
