/*
 * Adds a static factory on top of AdminButton; both the constructor and the factory pass every
 * argument through unchanged, so all drawing and press handling are inherited.
 */
package com.kf.aiadmin.client.gui.components;

import net.minecraft.client.gui.components.Button;

/** Action-style variant of {@link AdminButton} with a static factory. */
public class AdminActionButton extends AdminButton
{
    public AdminActionButton(int x, int y, int w, int h, String[] icon, String label, String subtitle,
        Button.OnPress onPress)
    {
        super(x, y, w, h, icon, label, subtitle, onPress);
    }

    /**
     * Builds a new instance on each call, with no caching or argument checks.
     */
    public static AdminActionButton of(int x, int y, int w, int h, String[] icon, String label, String subtitle,
        Button.OnPress onPress)
    {
        return new AdminActionButton(x, y, w, h, icon, label, subtitle, onPress);
    }
}
