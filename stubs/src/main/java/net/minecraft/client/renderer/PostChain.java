// Stand-in for Minecraft's net.minecraft.client.renderer.PostChain (the game is not served by a registry):
// reads and checks a post-effect chain JSON through the resource manager like the game (missing file ->
// FileNotFoundException, bad shape -> JsonSyntaxException, a pass naming an undeclared target fails);
// without a GPU, processing and resizing only keep the size.
package net.minecraft.client.renderer;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Only the JSON is read and checked here; the game's chain also builds its render targets and
 * shader passes from it.
 */
public class PostChain implements AutoCloseable {
    private final String name;
    private int screenWidth;
    private int screenHeight;

    /**
     * The texture manager is unused here; the game's chain uses it to look up texture sources
     * named by a pass's auxtargets.
     */
    public PostChain(TextureManager textureManager, ResourceManager resourceManager, RenderTarget screenTarget,
            ResourceLocation location) throws IOException, JsonSyntaxException {
        this.screenWidth = screenTarget.width;
        this.screenHeight = screenTarget.height;
        this.name = location.toString();
        Resource resource = resourceManager.m_215593_(location);
        try (Reader reader = new InputStreamReader(resource.m_215507_(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            Set<String> targets = new HashSet<>();
            targets.add("minecraft:main");
            if (json.has("targets")) {
                for (JsonElement target : json.getAsJsonArray("targets")) {
                    targets.add(target.isJsonObject() ? target.getAsJsonObject().get("name").getAsString()
                            : target.getAsString());
                }
            }
            int count = 0;
            if (json.has("passes")) {
                JsonArray list = json.getAsJsonArray("passes");
                for (JsonElement element : list) {
                    // Only the presence of the name is checked; the game also loads the named
                    // shader program, so a pass naming a missing program fails in the game but not
                    // here.
                    JsonObject pass = element.getAsJsonObject();
                    if (!pass.has("name")) {
                        throw new JsonSyntaxException("Missing name in pass " + count + " of " + name);
                    }
                    for (String key : new String[] {"intarget", "outtarget"}) {
                        String target = pass.get(key).getAsString();
                        if (!targets.contains(target)) {
                            throw new JsonSyntaxException((key.equals("intarget") ? "Input" : "Output")
                                    + " target '" + target + "' does not exist (" + name + ")");
                        }
                    }
                    count++;
                }
            }
        } catch (IllegalStateException | NullPointerException | UnsupportedOperationException e) {
            throw new JsonSyntaxException("Invalid post chain " + name + ": " + e.getMessage(), e);
        }
    }

    /** resize */
    public void m_110025_(int width, int height) {
        // Only the size is stored; the game's chain also resizes each render target and each pass.
        screenWidth = width;
        screenHeight = height;
    }

    /** process(partialTick): nothing to draw without a GPU. */
    public void m_110023_(float partialTick) {
    }

    /**
     * Nothing is released here; the game's chain closes its render targets and passes.
     */
    @Override
    public void close() {
    }
}
