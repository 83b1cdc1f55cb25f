package com.kf.aiadmin.client.gui;

import com.kf.aiadmin.AiAdminMod;
import com.mojang.blaze3d.platform.NativeImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

/**
 * Loads the bundled assistant portrait once and registers it with the {@link
 * net.minecraft.client.renderer.texture.TextureManager} so the GUI can blit it.
 *
 * <p>The source PNG ships at
 * {@code assets/ai_admin/textures/gui/ai_admin_avatar.png}. We load it through the
 * client's {@link net.minecraft.server.packs.resources.ResourceManager} so it
 * inherits any resource-pack overrides.
 */
public final class AiAdminAvatarTexture
{
    public static final ResourceLocation AVATAR = new ResourceLocation(
        "ai_admin", "textures/gui/ai_admin_avatar.png");

    private static boolean loaded = false;

    private AiAdminAvatarTexture()
    {
    }

    /** Does the IO work until the texture has been loaded, no-op afterwards. */
    public static void ensureLoaded()
    {
        if (loaded)
        {
            return;
        }

        Minecraft mc = Minecraft.m_91087_();
        try
        {
            Optional<Resource> resource = mc.m_91098_().m_213713_(AVATAR);
            if (resource.isEmpty())
            {
                return;
            }

            try (InputStream in = resource.get().m_215507_())
            {
                NativeImage image = NativeImage.m_85058_(in);
                DynamicTexture texture = new DynamicTexture(image);
                mc.m_91097_().m_118495_(AVATAR, texture);
                loaded = true;
            }
        }
        catch (IOException e)
        {
            AiAdminMod.LOGGER.warn("Could not load AI Admin avatar from {}", AVATAR, e);
        }
    }

    public static boolean isLoaded()
    {
        return loaded;
    }
}
