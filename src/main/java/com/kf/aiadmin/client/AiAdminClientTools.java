package com.kf.aiadmin.client;

import com.kf.aiadmin.AiAdminMod;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackRepository;

/**
 * Client-side tool runner for the local tools that must execute on the player's machine:
 * a <b>resource pack</b> is a file in {@code <game>/resourcepacks/} only the client can place,
 * and shaders live in the client-only Iris API. Pack downloads run on a background thread
 * so a slow download never freezes the game.
 */
public final class AiAdminClientTools {

    /**
     * One shared client, allowing 10 s to connect. NORMAL redirects are followed, except from
     * HTTPS down to HTTP.
     */
    private static final HttpClient HTTP = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(10))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();

    private AiAdminClientTools() {}

    /**
     * Handles a pack/shader client tool. {@code prefix} distinguishes "pack" from "shader".
     * For shaders the action happens immediately; for pack downloads the work runs on a
     * background thread and {@code callback} receives the summary when it finishes.
     */
    public static void handle(String prefix, String args, Consumer<String> callback) {
        // Matched case-insensitively. Any other prefix, including null, is treated as a pack
        // command.
        if ("shader".equalsIgnoreCase(prefix)) {
            callback.accept(handleShader(args));
            return;
        }
        handlePack(prefix, args, callback);
    }

    private static void handlePack(String prefix, String args, Consumer<String> callback) {
        String trimmed = args == null ? "" : args.trim();
        if (trimmed.isEmpty()) {
            callback.accept("Usage: " + prefix + " add <url> | list | remove <name> | clear | reload");
            return;
        }
        String lower = trimmed.toLowerCase(Locale.ROOT);
        // Matches "add" alone or "add " followed by a URL, so "address" falls through to
        // packCommand. The offset skips the keyword: 3 for bare "add", 4 for "add ". A bare "add"
        // leaves an empty URL.
        if (lower.startsWith("add ") || lower.equals("add")) {
            String url = trimmed.substring(lower.equals("add") ? 3 : 4).trim();
            if (url.isEmpty()) {
                callback.accept("Usage: " + prefix + " add <url>  (must point to a .zip resource pack)");
                return;
            }
            // A daemon thread, so a pending download does not hold the JVM open. The callback runs
            // on this worker thread, not the client thread.
            Thread worker = new Thread(() -> callback.accept(downloadAndEnable(url)), "AiAdmin-Pack");
            worker.setDaemon(true);
            worker.start();
            return;
        }
        callback.accept(packCommand(lower, trimmed));
    }

    // --- PACK INSTALL (download and enable a resource pack) ----------------------

    /**
     * Downloads a .zip resource pack into {@code <game>/resourcepacks/} and enables it,
     * reloading resources. Returns a user-facing summary.
     */
    private static String downloadAndEnable(String url) {
        try {
            Minecraft client = Minecraft.m_91087_();
            Path rpDir = client.f_91069_.toPath().resolve("resourcepacks");
            Files.createDirectories(rpDir);
            HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                    .timeout(Duration.ofSeconds(60))
                    .header("User-Agent", "AIAdminCompanion/2.0 (Minecraft 1.20.1)")
                    .GET()
                    .build();
            HttpResponse<byte[]> response = HTTP.send(request, HttpResponse.BodyHandlers.ofByteArray());
            // Any non-2xx status returns early, before a file is written.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                return "(Download failed: HTTP " + response.statusCode() + ")";
            }
            // Uses the last five digits of the millisecond clock. A clock ending in 12345 gives
            // aiadmin_pack_12345.zip.
            String name = "aiadmin_pack_" + (System.currentTimeMillis() % 100000);
            Files.write(rpDir.resolve(name + ".zip"), response.body(),
                    StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING);
            // Enable the pack and reload resources (on the client thread) so it takes effect this session.
            return CompletableFuture.supplyAsync(() -> applyPack(name), client::execute).join();
        } catch (Exception e) {
            AiAdminMod.LOGGER.warn("[{}] pack download failed", AiAdminMod.MOD_ID, e);
            return "(Failed to download pack: "
                    + (e.getMessage() == null ? e.toString() : e.getMessage()) + ")";
        }
    }

    /** Enables a pack already in the resourcepacks folder by id/name and reloads resources. */
    private static String applyPack(String name) {
        try {
            Minecraft mc = Minecraft.m_91087_();
            PackRepository repo = mc.m_91099_();
            repo.m_10506_();
            // Find the discovered pack whose id (after its source prefix, "file/") matches the downloaded file name.
            String chosen = name;
            for (Pack pack : repo.m_10519_()) {
                String id = pack.m_10446_();
                // Strips everything up to the first '/', so "file/aiadmin_pack_12345.zip" becomes
                // "aiadmin_pack_12345.zip". An id with no '/' is used whole, since indexOf returns
                // -1.
                String file = id.substring(id.indexOf('/') + 1);
                if (file.equals(name) || file.equals(name + ".zip") || file.startsWith(name)) {
                    chosen = id;
                    break;
                }
            }
            if (repo.m_275855_(chosen)) {
                mc.m_91391_();
                return "Downloaded and enabled resource pack '" + chosen + "'.";
            }
            return "(Could not enable the resource pack. Make sure the URL points to a valid .zip pack.)";
        } catch (Exception e) {
            return "(Failed to apply pack: " + e.getMessage() + ")";
        }
    }

    // --- PACK MANAGEMENT (list / remove / clear / reload) ------------------------

    private static String packCommand(String lower, String trimmed) {
        Minecraft mc = Minecraft.m_91087_();
        PackRepository repo = mc.m_91099_();
        try {
            // These are prefix checks on the lowercased text, so extra words after list, clear or
            // reload are ignored. "add" is handled before this method is reached.
            if (lower.startsWith("list")) {
                repo.m_10506_();
                StringBuilder sb = new StringBuilder("Resource packs (selected "
                        + repo.m_10524_().size() + "):");
                for (Pack pack : repo.m_10524_()) {
                    sb.append("\n - ").append(pack.m_10429_().getString())
                            .append(" (").append(pack.m_10446_()).append(")");
                }
                if (repo.m_10524_().isEmpty()) {
                    sb.append("\n(none selected)");
                }
                return sb.toString();
            }
            if (lower.startsWith("remove ")) {
                // Skips the 7-character "remove " prefix. The match is a case-insensitive
                // substring, so one needle can remove several selected packs.
                String needle = trimmed.substring(7).trim().toLowerCase(Locale.ROOT);
                // Copied, so removeIf works on a separate list. The repository only sees the
                // result once something has matched.
                ArrayList<String> selected = new ArrayList<>(repo.m_10523_());
                boolean removed = selected.removeIf(id -> id.toLowerCase(Locale.ROOT).contains(needle));
                if (removed) {
                    repo.m_10509_(selected);
                    mc.m_91391_();
                    return "Removed resource pack(s) matching '" + needle + "'.";
                }
                return "(No selected pack matches '" + needle + "'.)";
            }
            if (lower.startsWith("clear")) {
                ArrayList<String> selected = new ArrayList<>(repo.m_10523_());
                int before = selected.size();
                // Only ids with the file/aiadmin_ prefix are dropped; every other selected pack
                // stays.
                selected.removeIf(id -> id.startsWith("file/aiadmin_pack_") || id.startsWith("file/aiadmin_"));
                if (selected.size() == before) {
                    return "(No AI Admin resource packs to remove.)";
                }
                repo.m_10509_(selected);
                mc.m_91391_();
                return "Removed all AI Admin resource packs.";
            }
            if (lower.startsWith("reload")) {
                repo.m_10506_();
                mc.m_91391_();
                return "Resource packs reloaded.";
            }
            return "Unknown pack command. Usage: pack add <url> | list | remove <name> | clear | reload";
        } catch (Exception e) {
            return "(Failed to manage resource packs: " + e.getMessage() + ")";
        }
    }

    // --- SHADER CONTROL (Iris API via reflection) --------------------------------

    /**
     * Switches the active shader pack through the Iris API. Returns a clear message
     * when Iris is not installed (this mod cannot add shaders itself).
     */
    private static String handleShader(String args) {
        String trimmed = args == null ? "" : args.trim();
        if (!isIrisPresent()) {
            return "(Shaders are only available if Iris (or OptiFine) is installed."
                    + " This mod cannot add shaders on its own.)";
        }
        try {
            // Loaded by name, so this class still links when Iris is absent.
            Class<?> irisApiClass = Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            Object instance = irisApiClass.getMethod("getInstance").invoke(null);
            Object configurator = instance.getClass().getMethod("getConfigurator").invoke(instance);
            // Empty text, "off" and "none" all switch shaders off. Any other text is passed as the
            // pack name unchanged.
            String value = trimmed.isEmpty() || "off".equalsIgnoreCase(trimmed)
                    || "none".equalsIgnoreCase(trimmed) ? "off" : trimmed;
            configurator.getClass().getMethod("setShaderPack", String.class).invoke(configurator, value);
            if ("off".equals(value)) {
                return "Shaders turned off.";
            }
            return "Shader pack set to '" + value + "'. Applying (may take a moment)...";
        } catch (Exception e) {
            return "(Could not set shader: " + (e.getMessage() == null ? e.toString() : e.getMessage()) + ")";
        }
    }

    private static boolean isIrisPresent() {
        // Throwable is caught so that linkage errors, not only ClassNotFoundException, count as
        // Iris being absent.
        try {
            Class.forName("net.irisshaders.iris.api.v0.IrisApi");
            return true;
        } catch (Throwable t) {
            return false;
        }
    }
}
