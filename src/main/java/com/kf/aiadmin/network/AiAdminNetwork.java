/*
 * Defines the ai_admin packet channels and both sides of their traffic: client receivers and
 * senders, and server receivers, senders and handlers. A client packet such as COMMAND_REQUEST
 * reaches a receiver registered in init. It is checked against PermissionHelper and passed to a
 * handler. The handler reports progress with STATUS_UPDATE stages and replies with ACTION_RESULT,
 * COMMAND_RESPONSE, TEST_RESULT, SETTINGS_DATA or BUILD_CLEAR packets, which the receivers in
 * registerClientReceivers read. Every payload is written and read field by field in a fixed order
 * with matching length caps, so a sender and its receiver must be changed together. The only
 * mutable state held here is the per-player vitals timestamp map; settings are fetched from
 * AiAdminConfig on each use.
 */
package com.kf.aiadmin.network;

import com.kf.aiadmin.AiAdminMod;
import com.kf.aiadmin.admin.AiAdminConfig;
import com.kf.aiadmin.admin.AiAdminExecutor;
import com.kf.aiadmin.admin.AiAdminRequest;
import com.kf.aiadmin.admin.AiApiClient;
import com.kf.aiadmin.admin.AiProvider;
import com.kf.aiadmin.admin.AiSettings;
import com.kf.aiadmin.admin.BuildPreviewManager;
import com.kf.aiadmin.admin.PermissionHelper;
import com.kf.aiadmin.admin.SharedMacros;
import com.kf.aiadmin.admin.VitalsCollector;
import com.kf.aiadmin.client.AiAdminClient;

import dev.architectury.networking.NetworkManager;
import dev.architectury.utils.Env;

import io.netty.buffer.Unpooled;

import java.net.URI;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Static-only holder for channel ids, wire codes and packet logic; both registration methods must
 * run on their side before any packet on these channels is handled.
 */
public final class AiAdminNetwork {

    // --- GUI and command channels ---
    public static final ResourceLocation OPEN_GUI = new ResourceLocation("ai_admin", "open_gui");
    /**
     * REQUEST_GUI is the client's ask; the server answers with OPEN_GUI only when PermissionHelper
     * accepts the player.
     */
    public static final ResourceLocation REQUEST_GUI = new ResourceLocation("ai_admin", "request_gui");
    /**
     * COMMAND_REQUEST carries the typed input, written with a cap of 512; COMMAND_RESPONSE carries
     * prose text back with a cap of 65535.
     */
    public static final ResourceLocation COMMAND_REQUEST = new ResourceLocation("ai_admin", "command_request");
    public static final ResourceLocation COMMAND_RESPONSE = new ResourceLocation("ai_admin", "command_response");

    // Settings handshake.
    public static final ResourceLocation GET_SETTINGS = new ResourceLocation("ai_admin", "get_settings");
    /**
     * SETTINGS_DATA answers GET_SETTINGS, but it is also pushed after every save and whenever the
     * GUI is opened.
     */
    public static final ResourceLocation SETTINGS_DATA = new ResourceLocation("ai_admin", "settings_data");
    public static final ResourceLocation SAVE_SETTINGS = new ResourceLocation("ai_admin", "save_settings");
    /**
     * TEST_AI carries no payload; the outcome, or a setup hint, comes back as TEST_RESULT text.
     */
    public static final ResourceLocation TEST_AI = new ResourceLocation("ai_admin", "test_ai");
    public static final ResourceLocation TEST_RESULT = new ResourceLocation("ai_admin", "test_result");

    // --- S2C channels ---
    // Lifecycle status ("AI processing..." status dot).
    public static final ResourceLocation STATUS_UPDATE = new ResourceLocation("ai_admin", "status_update");
    // Echo of an action the server executed on the player's behalf.
    public static final ResourceLocation ACTION_RESULT = new ResourceLocation("ai_admin", "action_result");
    // Server vitals pulse sent to the client.
    public static final ResourceLocation VITALS_DATA = new ResourceLocation("ai_admin", "vitals_data");
    // Shared macro library push.
    public static final ResourceLocation MACRO_SYNC = new ResourceLocation("ai_admin", "macro_sync");
    // Build preview telemetry.
    public static final ResourceLocation BUILD_PREVIEW = new ResourceLocation("ai_admin", "build_preview");
    /**
     * BUILD_CLEAR carries a preview id and one of the BUILD_OUTCOME codes below.
     */
    public static final ResourceLocation BUILD_CLEAR = new ResourceLocation("ai_admin", "build_clear");

    // --- C2S channels ---
    // Vitals request from the client; replies are rate-limited per player.
    public static final ResourceLocation VITALS_REQUEST = new ResourceLocation("ai_admin", "vitals_request");
    // Confirm or cancel a staged build preview.
    public static final ResourceLocation BUILD_CONFIRM = new ResourceLocation("ai_admin", "build_confirm");
    public static final ResourceLocation BUILD_CANCEL = new ResourceLocation("ai_admin", "build_cancel");

    // Status pipeline stages carried by STATUS_UPDATE.
    public static final byte STAGE_RECEIVED = 0;
    /**
     * Sent as one byte. A denied command stops at STAGE_DENIED, direct mode skips STAGE_THINKING,
     * and AI mode may send STAGE_EXECUTING once per action line before the single STAGE_RESULT.
     */
    public static final byte STAGE_VALIDATING = 1;
    public static final byte STAGE_AUTHORIZED = 2;
    public static final byte STAGE_DENIED = 3;
    public static final byte STAGE_THINKING = 4;
    public static final byte STAGE_EXECUTING = 5;
    public static final byte STAGE_RESULT = 6;

    // Build-clear outcome codes.
    public static final byte BUILD_OUTCOME_EXECUTED = 0;
    /**
     * EXPIRED is also sent when a confirmed build returns error severity, not only for unknown
     * ids.
     */
    public static final byte BUILD_OUTCOME_CANCELLED = 1;
    public static final byte BUILD_OUTCOME_EXPIRED = 2;

    /**
     * No instances; every member is static.
     */
    private AiAdminNetwork() {
    }

    // ---------------------------------------------------------------------
    // Client-side receivers
    // ---------------------------------------------------------------------

    public static void registerClientReceivers() {
        // Registers the S2C handlers. Each one ignores packets outside the client environment. It
        // reads every field into a final local, in the exact order the matching server sender
        // wrote them, and only then queues the client callback, so the queued lambda captures
        // plain values instead of the buffer.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, OPEN_GUI, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                ctx.queue(AiAdminClient::openGui);
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, COMMAND_RESPONSE, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                // Cap matches the 65535 used by sendResponse; TEST_RESULT below uses the same cap
                // for sendTestResult.
                final String message = buf.m_130136_(65535);
                ctx.queue(() -> AiAdminClient.onResponse(message));
            }
        });
        // Field order and caps (256, 256, 512, 2048, boolean, float, int) mirror sendSettings;
        // only a has-key flag arrives, never the key itself.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, SETTINGS_DATA, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final String provider = buf.m_130136_(256);
                final String model = buf.m_130136_(256);
                final String baseUrl = buf.m_130136_(512);
                final String systemPrompt = buf.m_130136_(2048);
                final boolean hasApiKey = buf.readBoolean();
                final float temperature = buf.readFloat();
                final int maxTokens = buf.m_130242_();
                ctx.queue(() -> AiAdminClient.onSettingsData(provider, model, baseUrl,
                        systemPrompt, hasApiKey, temperature, maxTokens));
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, TEST_RESULT, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final String message = buf.m_130136_(65535);
                ctx.queue(() -> AiAdminClient.onTestResult(message));
            }
        });

        // Reads a stage byte, then detail text capped at 512, the same layout sendStatus writes.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, STATUS_UPDATE, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final byte stage = buf.readByte();
                final String detail = buf.m_130136_(512);
                ctx.queue(() -> AiAdminClient.onStatusUpdate(stage, detail));
            }
        });
        // Layout mirrors sendActionResult; lines arrives as one newline-joined string produced by
        // join, capped at 32768.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, ACTION_RESULT, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final String actionType = buf.m_130136_(64);
                final String target = buf.m_130136_(256);
                final String summary = buf.m_130136_(512);
                final byte severity = buf.readByte();
                final String lines = buf.m_130136_(32768);
                ctx.queue(() -> AiAdminClient.onActionResult(actionType, target, summary, severity, lines));
            }
        });
        // Two floats, two longs, then three ints, in the order handleVitalsRequest writes them.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, VITALS_DATA, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final float meanTickMs = buf.readFloat();
                final float tps = buf.readFloat();
                final long usedRam = buf.readLong();
                final long maxRam = buf.readLong();
                final int entities = buf.m_130242_();
                final int chunks = buf.m_130242_();
                final int players = buf.m_130242_();
                ctx.queue(() -> AiAdminClient.onVitalsData(meanTickMs, tps, usedRam, maxRam,
                        entities, chunks, players));
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, MACRO_SYNC, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                // The count prefix is clamped so the arrays never exceed 64 entries; a prefix of
                // 100 reads only 64 name/prompt/flag triples.
                final int count = Math.min(buf.m_130242_(), 64);
                final String[] names = new String[count];
                final String[] prompts = new String[count];
                final boolean[] autoSend = new boolean[count];
                for (int i = 0; i < count; i++) {
                    names[i] = buf.m_130136_(24);
                    prompts[i] = buf.m_130136_(512);
                    autoSend[i] = buf.readBoolean();
                }
                ctx.queue(() -> AiAdminClient.onMacroSync(names, prompts, autoSend));
            }
        });
        // Order mirrors sendBuildPreview: id, type text capped at 16, size, base position, block
        // count.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, BUILD_PREVIEW, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final int previewId = buf.m_130242_();
                final String type = buf.m_130136_(16);
                final int size = buf.m_130242_();
                final BlockPos base = buf.m_130135_();
                final int blockCount = buf.m_130242_();
                ctx.queue(() -> AiAdminClient.onBuildPreview(previewId, type, size, base, blockCount));
            }
        });
        // Reads the id and outcome byte written by sendBuildClear.
        NetworkManager.registerReceiver(NetworkManager.Side.S2C, BUILD_CLEAR, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.CLIENT) {
                final int previewId = buf.m_130242_();
                final byte outcome = buf.readByte();
                ctx.queue(() -> AiAdminClient.onBuildClear(previewId, outcome));
            }
        });
    }

    // ---------------------------------------------------------------------
    // Server-side receivers
    // ---------------------------------------------------------------------

    public static void init() {
        // Registers the C2S handlers. Each one ignores packets outside the server environment or
        // from a player that is not a ServerPlayer. All except COMMAND_REQUEST also check
        // PermissionHelper before doing anything.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, REQUEST_GUI, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    openGuiForPlayer(sp);
                }
            }
        });
        // Permission is checked inside handleCommandRequest instead, so a refused player still
        // receives STAGE_RECEIVED followed by STAGE_DENIED.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, COMMAND_REQUEST, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp) {
                    handleCommandRequest(sp, buf);
                }
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, GET_SETTINGS, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    sendSettings(sp);
                }
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, SAVE_SETTINGS, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    handleSaveSettings(sp, buf);
                }
            }
        });
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, TEST_AI, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    handleTestAi(sp);
                }
            }
        });

        // The reply is built inside a ctx.queue task; the per-player interval check happens there
        // too.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, VITALS_REQUEST, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    ctx.queue(() -> handleVitalsRequest(sp));
                }
            }
        });
        // The preview id must be read from the buffer here, before queuing, because the queued
        // task only captures the int.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, BUILD_CONFIRM, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    final int previewId = buf.m_130242_();
                    ctx.queue(() -> handleBuildConfirm(sp, previewId));
                }
            }
        });
        // Unlike confirm, cancel runs directly in the handler without ctx.queue.
        NetworkManager.registerReceiver(NetworkManager.Side.C2S, BUILD_CANCEL, (buf, ctx) -> {
            if (ctx.getEnvironment() == Env.SERVER) {
                final Player player = ctx.getPlayer();
                if (player instanceof ServerPlayer sp && PermissionHelper.hasPermission(sp)) {
                    final int previewId = buf.m_130242_();
                    handleBuildCancel(sp, previewId);
                }
            }
        });
    }

    // ---------------------------------------------------------------------
    // C2S senders (client -> server)
    // ---------------------------------------------------------------------

    /** Client: ask the server to open the GUI (sends the request packet). */
    public static void requestGui() {
        NetworkManager.sendToServer(REQUEST_GUI, new FriendlyByteBuf(Unpooled.buffer()));
    }

    /** Client: send the typed command / message. */
    public static void sendCommandRequest(String input) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // Null becomes an empty string; the 512 cap matches the server-side read in
        // handleCommandRequest.
        buf.m_130072_(input == null ? "" : input, 512);
        NetworkManager.sendToServer(COMMAND_REQUEST, buf);
    }

    /** Client: ask the server for the current settings. */
    public static void requestSettings() {
        NetworkManager.sendToServer(GET_SETTINGS, new FriendlyByteBuf(Unpooled.buffer()));
    }

    /** Client: save AI settings (an empty apiKey keeps the existing stored key). */
    public static void saveSettings(String provider, String model, String baseUrl,
                                    String systemPrompt, String apiKey,
                                    float temperature, int maxTokens) {
        // Write order must match the reads in handleSaveSettings: provider, model, base URL,
        // prompt, key, temperature, max tokens.
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(provider == null ? "" : provider, 256);
        buf.m_130072_(model == null ? "" : model, 256);
        buf.m_130072_(baseUrl == null ? "" : baseUrl, 512);
        buf.m_130072_(systemPrompt == null ? "" : systemPrompt, 2048);
        buf.m_130072_(apiKey == null ? "" : apiKey, 512);
        buf.writeFloat(temperature);
        buf.m_130130_(maxTokens);
        NetworkManager.sendToServer(SAVE_SETTINGS, buf);
    }

    /** Client: ask the server to test the saved configuration and report back. */
    public static void testAi() {
        NetworkManager.sendToServer(TEST_AI, new FriendlyByteBuf(Unpooled.buffer()));
    }

    /** Client: request a vitals pulse from the server. */
    public static void requestVitals() {
        NetworkManager.sendToServer(VITALS_REQUEST, new FriendlyByteBuf(Unpooled.buffer()));
    }

    /** Client: confirm a staged build preview by id. */
    public static void confirmBuild(int previewId) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(previewId);
        NetworkManager.sendToServer(BUILD_CONFIRM, buf);
    }

    /** Client: cancel a staged build preview by id. */
    public static void cancelBuild(int previewId) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(previewId);
        NetworkManager.sendToServer(BUILD_CANCEL, buf);
    }

    // ---------------------------------------------------------------------
    // S2C senders (server -> client)
    // ---------------------------------------------------------------------

    /** Server: open the GUI on the client for the given player. */
    public static void openGuiForPlayer(ServerPlayer player) {
        // OPEN_GUI goes first, then the macro list and the current settings, so the freshly opened
        // panel gets its data right after it appears.
        NetworkManager.sendToPlayer(player, OPEN_GUI, new FriendlyByteBuf(Unpooled.buffer()));
        sendMacroSync(player);
        sendSettings(player);
    }

    /** Server: send the result back to a player's chat panel. */
    public static void sendResponse(ServerPlayer player, String message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(message, 65535);
        NetworkManager.sendToPlayer(player, COMMAND_RESPONSE, buf);
    }

    /** Server: send the result of a "Test AI" request back to the player. */
    public static void sendTestResult(ServerPlayer player, String message) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(message, 65535);
        NetworkManager.sendToPlayer(player, TEST_RESULT, buf);
    }

    /** Server: push a pipeline stage update for the status indicator dot. */
    public static void sendStatus(ServerPlayer player, byte stage, String detail) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeByte(stage);
        // A null detail is sent as an empty string so the client read never fails.
        buf.m_130072_(detail == null ? "" : detail, 512);
        NetworkManager.sendToPlayer(player, STATUS_UPDATE, buf);
    }

    /** Server: echo an action's result back as structured log lines. */
    public static void sendActionResult(ServerPlayer player, String actionType, String target,
                                        String summary, byte severity, List<String> lines) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(actionType == null ? "" : actionType, 64);
        buf.m_130072_(target == null ? "" : target, 256);
        buf.m_130072_(summary == null ? "" : summary, 512);
        buf.writeByte(severity);
        // The lines list is flattened by join; each line ends with a newline.
        buf.m_130072_(join(lines), 32768);
        NetworkManager.sendToPlayer(player, ACTION_RESULT, buf);
    }

    /** Server: send a build preview telemetry frame to the client. */
    public static void sendBuildPreview(ServerPlayer player, int previewId, String type,
                                        int size, BlockPos base, int blockCount) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(previewId);
        // The build type is capped at 16 characters, matching BUILD_PREVIEW's read.
        buf.m_130072_(type == null ? "" : type, 16);
        buf.m_130130_(size);
        buf.m_130064_(base);
        buf.m_130130_(blockCount);
        NetworkManager.sendToPlayer(player, BUILD_PREVIEW, buf);
    }

    /** Server: tell the client to dismiss a build preview. */
    public static void sendBuildClear(ServerPlayer player, int previewId, byte outcome) {
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130130_(previewId);
        buf.writeByte(outcome);
        NetworkManager.sendToPlayer(player, BUILD_CLEAR, buf);
    }

    /** Server: push the shared macro library to a player. */
    public static void sendMacroSync(ServerPlayer player) {
        List<SharedMacros.Entry> macros = SharedMacros.all();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        // The full macro count is written here; the client reads at most 64 entries of it.
        buf.m_130130_(macros.size());
        for (SharedMacros.Entry entry : macros) {
            buf.m_130072_(entry.name(), 24);
            buf.m_130072_(entry.prompt(), 512);
            buf.writeBoolean(entry.autoSend());
        }
        NetworkManager.sendToPlayer(player, MACRO_SYNC, buf);
    }

    // ---------------------------------------------------------------------
    // Internal handlers
    // ---------------------------------------------------------------------

    private static void handleCommandRequest(ServerPlayer player, FriendlyByteBuf buf) {
        // Signal the start of the pipeline.
        sendStatus(player, STAGE_RECEIVED, "");

        // STAGE_RECEIVED has already been sent, so a denied player sees both stages; the input is
        // left unread.
        if (!PermissionHelper.hasPermission(player)) {
            sendStatus(player, STAGE_DENIED, "Operator permission required.");
            return;
        }
        // Input is trimmed before either mode sees it, so surrounding whitespace never reaches the
        // parser or the AI prompt.
        final String input = buf.m_130136_(512).trim();
        sendStatus(player, STAGE_VALIDATING, "Checking operator permissions");

        AiSettings settings = AiAdminConfig.get();
        // Without a configured AI client, the input itself is treated as a command for
        // AiAdminRequest.parse.
        if (!AiApiClient.isConfigured(settings)) {
            // Direct command mode: deterministic parser -> admin action -> result.
            sendStatus(player, STAGE_AUTHORIZED, "Direct command mode");
            // Parsing and summarising happen on the calling thread; only execute and the replies
            // are handed to player.f_8924_.execute.
            AiAdminRequest request = AiAdminRequest.parse(input);
            sendStatus(player, STAGE_EXECUTING, AiAdminExecutor.actionSummary(request));
            // The action touches the world: run it on the server thread, as the AI replies are.
            player.f_8924_.execute(() -> {
                List<String> lines = AiAdminExecutor.execute(player, request);
                byte severity = AiAdminExecutor.severityOf(lines);
                sendActionResult(player, request.type(), AiAdminExecutor.actionTarget(request),
                        AiAdminExecutor.actionSummary(request), severity, lines);
                // The final text depends only on whether AiAdminExecutor rated the result lines as
                // SEVERITY_ERROR.
                sendStatus(player, STAGE_RESULT, severity == AiAdminExecutor.SEVERITY_ERROR ? "Execution failed" : "Execution complete");
            });
            return;
        }

        // In AI mode the provider display name is shown both as the authorisation detail and in
        // the thinking message.
        sendStatus(player, STAGE_AUTHORIZED, settings.providerEnum().displayName());
        sendStatus(player, STAGE_THINKING, settings.providerEnum().displayName() + " is processing your request");
        // chat is asynchronous; its reply is handed to player.f_8924_.execute before
        // dispatchAiReply runs, so actions run there just as in direct mode.
        AiApiClient.chat(buildPrompt(player, input), settings).thenAccept(reply ->
                player.f_8924_.execute(() -> dispatchAiReply(player, reply)));
    }

    /**
     * Builds the prompt sent to the AI. It contains the operator's question, position, dimension,
     * the online player names and the MOTD. It ends with the rules for '!'-prefixed command lines
     * that dispatchAiReply looks for.
     */
    private static String buildPrompt(ServerPlayer player, String input) {
        String operatorName = player.m_36316_().getName();
        int online = player.f_8924_.m_6846_().m_11314_().size();
        String motd = player.f_8924_.m_129916_();
        // %.0f rounds each coordinate, so X=12.6 is shown as X=13.
        String pos = String.format("X=%.0f, Y=%.0f, Z=%.0f",
                player.m_20185_(), player.m_20186_(), player.m_20189_());
        String dimension = player.m_9236_().m_46472_().m_135782_().toString();
        // Names are joined with ", " and no trailing separator; the count printed beside them is
        // the size of the same list.
        StringBuilder players = new StringBuilder();
        for (ServerPlayer p : player.f_8924_.m_6846_().m_11314_()) {
            if (players.length() > 0) {
                players.append(", ");
            }
            players.append(p.m_36316_().getName());
        }
        // An empty name list is replaced by "(none)", so the AI never sees a blank player field.
        return operatorName + " (server operator) asks: " + input
                + "\n---\nOperator location: " + pos
                + " | Dimension: " + dimension
                + "\nPlayers online (" + online + "): " + (players.length() == 0 ? "(none)" : players)
                + "\nServer state: MOTD: " + motd
                + "\nIf you are asked to perform an admin action, to teleport someone or to place "
                + "blocks/build, reply with the exact command line(s) below, each prefixed with "
                + "'!', one per line. Use !teleport <name> <x> <y> <z> with concrete coordinates "
                + "(e.g. the operator's own position or the position of another online player) and "
                + "!build <wall|floor|cube|tower|house|pyramid> [size] to create structures. "
                + "Use !spawn <entity_id> [count] to spawn entities.";
    }

    /**
     * Splits an AI reply into executable action lines and prose. For "Sure\n!teleport Bob 1 64 2"
     * the teleport runs, with its own EXECUTING status and ACTION_RESULT, and "Sure\n" is sent as
     * the chat response. The final status then reads "Pipeline complete".
     */
    private static void dispatchAiReply(ServerPlayer player, String reply) {
        // Lines beginning with '!' that parse to a known action are executed;
        // everything else is prose sent back to the player.
        StringBuilder prose = new StringBuilder();
        int actionCount = 0;
        if (reply != null) {
            // The pattern accepts both LF and CRLF line endings, and blank lines are skipped
            // before classification.
            for (String line : reply.split("\\r?\\n")) {
                String trimmed = line.trim();
                if (trimmed.isEmpty()) {
                    continue;
                }
                if (trimmed.startsWith("!")) {
                    // The '!' is stripped and the remainder trimmed, so "!  teleport ..." parses
                    // the same as "!teleport ...".
                    AiAdminRequest request = AiAdminRequest.parse(trimmed.substring(1).trim());
                    // A '!' line that parses to "unknown" falls back to prose with its '!' kept,
                    // so the player still sees what the AI wrote.
                    if (!request.is("unknown")) {
                        sendStatus(player, STAGE_EXECUTING, AiAdminExecutor.actionSummary(request));
                        List<String> result = AiAdminExecutor.execute(player, request);
                        byte severity = AiAdminExecutor.severityOf(result);
                        sendActionResult(player, request.type(),
                                AiAdminExecutor.actionTarget(request),
                                AiAdminExecutor.actionSummary(request), severity, result);
                        actionCount++;
                    } else {
                        prose.append(trimmed).append('\n');
                    }
                } else {
                    prose.append(trimmed).append('\n');
                }
            }
        }
        // A null or all-blank reply with no actions still produces a visible placeholder message.
        if (prose.length() == 0 && actionCount == 0) {
            prose.append("(The AI gave no reply.)\n");
        }
        // When every line was an action, no COMMAND_RESPONSE is sent; the ACTION_RESULT packets
        // stand alone.
        if (prose.length() > 0) {
            sendResponse(player, prose.toString());
        }
        sendStatus(player, STAGE_RESULT, actionCount > 0 ? "Pipeline complete" : "Reply received");
    }

    /**
     * Reads the fields in the order saveSettings wrote them, normalises each one, and saves the
     * result. It then echoes the stored settings back.
     */
    private static void handleSaveSettings(ServerPlayer player, FriendlyByteBuf buf) {
        String providerId = buf.m_130136_(256);
        String model = buf.m_130136_(256);
        String baseUrl = buf.m_130136_(512);
        String systemPrompt = buf.m_130136_(2048);
        String apiKey = buf.m_130136_(512);
        float temperature = buf.readFloat();
        int maxTokens = buf.m_130242_();

        // An unrecognised provider id falls back to GEMINI.
        AiProvider provider = AiProvider.find(providerId);
        if (provider == null) {
            provider = AiProvider.GEMINI;
        }

        // The provider is resolved first because its own base URL is the fallback for an unusable
        // entry.
        baseUrl = sanitizeBaseUrl(baseUrl, provider.baseUrl());
        // A blank model becomes the provider default; anything longer than 128 characters is cut
        // to 128.
        model = model == null ? "" : model.trim();
        if (model.isEmpty()) {
            model = provider.defaultModel();
        }
        if (model.length() > 128) {
            model = model.substring(0, 128);
        }
        if (systemPrompt == null) {
            systemPrompt = "";
        }
        if (systemPrompt.length() > 2048) {
            systemPrompt = systemPrompt.substring(0, 2048);
        }
        // NaN must be replaced before clamping, because Math.min and Math.max return NaN when
        // given NaN.
        if (Float.isNaN(temperature) || Float.isInfinite(temperature)) {
            temperature = AiSettings.DEFAULT_TEMPERATURE;
        }
        // Clamped to 0..2: 3.5 becomes 2.0 and -1 becomes 0.0.
        temperature = Math.max(0.0f, Math.min(2.0f, temperature));
        // maxTokens is kept within the AiSettings MIN_MAX_TOKENS and MAX_MAX_TOKENS bounds.
        maxTokens = Math.max(AiSettings.MIN_MAX_TOKENS, Math.min(AiSettings.MAX_MAX_TOKENS, maxTokens));

        // The current settings are read before saving, only to recover the stored key when the
        // submitted one is blank.
        AiSettings old = AiAdminConfig.get();
        if (apiKey == null) {
            apiKey = "";
        }
        // The key is trimmed and then cut to 512 characters, so whitespace alone counts as blank.
        apiKey = apiKey.trim();
        if (apiKey.length() > 512) {
            apiKey = apiKey.substring(0, 512);
        }
        // A blank key keeps the stored one.
        if (apiKey.isBlank()) {
            apiKey = old.apiKey();
        }

        // Only the provider id is stored, not the enum.
        AiSettings next = new AiSettings(provider.id(), apiKey, baseUrl, model, systemPrompt,
                temperature, maxTokens);
        // The log line records who saved and which provider, but never the key.
        AiAdminConfig.save(next);
        AiAdminMod.LOGGER.info("[{}] AI settings updated by {} (provider={})", AiAdminMod.MOD_ID,
                player.m_36316_().getName(), provider.id());

        // Echo the saved (sanitised) values back so the panel reflects what stuck.
        sendSettings(player);
    }

    /**
     * Returns the trimmed URL when it has an http or https scheme (any case), a host, and at most
     * 512 characters. Anything else returns the fallback, and a null fallback becomes "".
     */
    private static String sanitizeBaseUrl(String raw, String fallback) {
        String value = raw == null ? "" : raw.trim();
        if (value.isEmpty()) {
            return fallback == null ? "" : fallback;
        }
        try {
            // URI.create throws IllegalArgumentException on malformed syntax; that case is caught
            // below and also yields the fallback.
            URI uri = URI.create(value);
            String scheme = uri.getScheme();
            // An ftp scheme, or a value with no host, is rejected here.
            if (scheme == null || !(scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"))
                    || uri.getHost() == null) {
                return fallback == null ? "" : fallback;
            }
            // Overlong URLs are replaced rather than truncated, since a cut URL could point
            // somewhere else.
            if (value.length() > 512) {
                return fallback == null ? "" : fallback;
            }
            return value;
        } catch (Exception invalid) {
            return fallback == null ? "" : fallback;
        }
    }

    /**
     * An unconfigured client gets an immediate hint and no network call is made. Otherwise the
     * asynchronous test reply is handed to player.f_8924_.execute before it is sent back.
     */
    private static void handleTestAi(ServerPlayer player) {
        AiSettings settings = AiAdminConfig.get();
        if (!AiApiClient.isConfigured(settings)) {
            AiProvider provider = settings.providerEnum();
            // The hint depends on the provider: key-based providers are asked for a key, others
            // for an endpoint.
            String hint = provider.requiresApiKey()
                    ? "No API key configured yet - open AI Settings and enter your key."
                    : "Enter the " + provider.displayName() + " endpoint (for example "
                    + "http://127.0.0.1:4096), then test again.";
            sendTestResult(player, hint);
            return;
        }
        AiApiClient.test(settings).thenAccept(reply ->
                player.f_8924_.execute(() -> sendTestResult(player, reply)));
    }

    /**
     * Minimum gap between vitals replies to one player.
     */
    private static final long VITALS_MIN_INTERVAL_MS = 250L;
    /**
     * Last reply time per player, keyed by player.m_20148_(). It is a concurrent map because
     * vitals, command and settings receivers can run on different threads.
     */
    private static final Map<UUID, Long> LAST_VITALS_REPLY = new ConcurrentHashMap<>();

    /**
     * Requests inside the interval are dropped without any reply. With replies at t=1000, a
     * request at 1100 is ignored (100 < 250) and one at 1260 is answered.
     */
    private static void handleVitalsRequest(ServerPlayer player) {
        long now = System.currentTimeMillis();
        Long last = LAST_VITALS_REPLY.get(player.m_20148_());
        if (last != null && now - last < VITALS_MIN_INTERVAL_MS) {
            return;
        }
        // The timestamp is stored before the packet is built, so it counts from the accepted
        // request rather than the send.
        LAST_VITALS_REPLY.put(player.m_20148_(), now);
        float mspt = VitalsCollector.meanTickMs();
        float tps = VitalsCollector.tps();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.writeFloat(mspt);
        buf.writeFloat(tps);
        buf.writeLong(VitalsCollector.usedRamBytes());
        buf.writeLong(VitalsCollector.maxRamBytes());
        buf.m_130130_(VitalsCollector.entityCount(player.f_8924_));
        buf.m_130130_(VitalsCollector.loadedChunkCount(player.f_8924_));
        buf.m_130130_(VitalsCollector.playerCount(player.f_8924_));
        NetworkManager.sendToPlayer(player, VITALS_DATA, buf);
    }

    /**
     * A null from confirm means the id is unknown or gone; the client is told so and its preview
     * is cleared as EXPIRED.
     */
    private static void handleBuildConfirm(ServerPlayer player, int previewId) {
        List<String> lines = BuildPreviewManager.confirm(player, previewId);
        if (lines == null) {
            sendStatus(player, STAGE_DENIED, "Unknown or expired build preview.");
            sendBuildClear(player, previewId, BUILD_OUTCOME_EXPIRED);
            return;
        }
        byte severity = AiAdminExecutor.severityOf(lines);
        // The first result line doubles as the summary; an empty list uses "Build preview".
        String summary = lines.isEmpty() ? "Build preview" : lines.get(0);
        sendActionResult(player, "build", "", summary, severity, lines);
        sendStatus(player, STAGE_RESULT, severity == AiAdminExecutor.SEVERITY_ERROR ? "Build failed" : "Build complete");
        // An error-severity build is cleared as EXPIRED, any other as EXECUTED.
        sendBuildClear(player, previewId,
                severity == AiAdminExecutor.SEVERITY_ERROR ? BUILD_OUTCOME_EXPIRED : BUILD_OUTCOME_EXECUTED);
    }

    /**
     * BUILD_CLEAR is sent even when nothing was cancelled, so a stale preview on the client is
     * still dismissed. The status message only appears when cancel returned true.
     */
    private static void handleBuildCancel(ServerPlayer player, int previewId) {
        if (BuildPreviewManager.cancel(player, previewId)) {
            sendStatus(player, STAGE_RESULT, "Build preview cancelled.");
        }
        sendBuildClear(player, previewId, BUILD_OUTCOME_CANCELLED);
    }

    /**
     * Null fields are sent as empty strings, with caps matching the SETTINGS_DATA reader. The key
     * itself is never sent, only whether one is stored, plus temperature and token values with
     * defaults filled in.
     */
    private static void sendSettings(ServerPlayer player) {
        AiSettings settings = AiAdminConfig.get();
        FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.buffer());
        buf.m_130072_(settings.provider() == null ? "" : settings.provider(), 256);
        buf.m_130072_(settings.model() == null ? "" : settings.model(), 256);
        buf.m_130072_(settings.baseUrl() == null ? "" : settings.baseUrl(), 512);
        buf.m_130072_(settings.systemPrompt() == null ? "" : settings.systemPrompt(), 2048);
        buf.writeBoolean(settings.hasApiKey());
        buf.writeFloat(settings.temperatureOrDefault());
        buf.m_130130_(settings.maxTokensOrDefault());
        NetworkManager.sendToPlayer(player, SETTINGS_DATA, buf);
    }

    /**
     * Appends a newline after every line, including the last; an empty list gives "".
     */
    private static String join(List<String> lines) {
        StringBuilder sb = new StringBuilder();
        for (String line : lines) {
            sb.append(line).append('\n');
        }
        return sb.toString();
    }
}
