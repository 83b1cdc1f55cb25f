/*
 * Builds two small textures on the first successful call and registers each as a dynamic texture
 * under the NOISE and SCANLINES locations. The noise tile is white with a sparse, faint random
 * alpha, and the scanline tile is black with alpha only on its middle rows. The loaded flag is set
 * only after both are registered, so a failed build is retried on the next call.
 */
package com.kf.aiadmin.client.gui.render;

import com.kf.aiadmin.AiAdminMod;
import com.mojang.blaze3d.platform.NativeImage;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/**
 * Builds the small procedural textures used by the GUI background effects.
 *
 * <p>Both textures are generated once and registered as dynamic textures
 * under {@code ai_admin:dynamic/...} with blur and mipmapping disabled.
 */
public final class UiNoiseTexture {
    public static final int NOISE_SIZE = 64;
    public static final int SCAN_SIZE = 4;

    public static final ResourceLocation NOISE =
            new ResourceLocation("ai_admin", "dynamic/ui_noise");
    public static final ResourceLocation SCANLINES =
            new ResourceLocation("ai_admin", "dynamic/crt_scanlines");

    /**
     * Stays false if building throws, which makes the next ensureLoaded call rebuild both textures
     * from scratch.
     */
    private static boolean loaded;

    private UiNoiseTexture() {
    }

    /** Idempotent; cheap no-op after the first successful call. */
    public static void ensureLoaded() {
        if (loaded) {
            return;
        }
        try {
            NativeImage noise = new NativeImage(NOISE_SIZE, NOISE_SIZE, true);
            RandomSource random = RandomSource.m_216335_(85733101L);
            for (int y = 0; y < NOISE_SIZE; y++) {
                for (int x = 0; x < NOISE_SIZE; x++) {
                    int roll = random.m_188503_(100);
                    // Rolls below 74 leave the pixel fully transparent; rolls 74 to 93 get a faint
                    // alpha starting at 4; higher rolls get a stronger alpha starting at 10.
                    int alpha = roll < 74 ? 0 : roll < 94 ? 4 + random.m_188503_(7) : 10 + random.m_188503_(9);
                    // The low 24 bits are all set, so the colour is white whatever the channel
                    // order, and only the alpha varies.
                    noise.m_84988_(x, y, (alpha << 24) | 0x00FFFFFF);
                }
            }
            DynamicTexture noiseTexture = new DynamicTexture(noise);
            noiseTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(NOISE, noiseTexture);

            NativeImage scan = new NativeImage(SCAN_SIZE, SCAN_SIZE, true);
            for (int y = 0; y < SCAN_SIZE; y++) {
                // Rows 1 and 2 carry alpha 52 and 16 while rows 0 and 3 stay clear, so tiling the
                // 4-pixel tile gives one dark band with a softer edge every 4 rows.
                int alpha = switch (y) {
                    case 1 -> 52;
                    case 2 -> 16;
                    default -> 0;
                };
                for (int x = 0; x < SCAN_SIZE; x++) {
                    scan.m_84988_(x, y, (alpha << 24) | 0x00000000);
                }
            }
            DynamicTexture scanTexture = new DynamicTexture(scan);
            scanTexture.m_117960_(false, false);
            Minecraft.m_91087_().m_91097_().m_118495_(SCANLINES, scanTexture);

            // Set last, so a failure after NOISE was registered still retries the whole build,
            // including NOISE.
            loaded = true;
        } catch (RuntimeException error) {
            AiAdminMod.LOGGER.warn("Could not build AI Admin overlay textures", error);
        }
    }

    public static boolean isLoaded() {
        return loaded;
    }
}
