/*
 * Holds the admin console's client-side chat state in static fields: the message list, a capped
 * prompt history, and a UI status with its pipeline stage. Callbacks from the network layer
 * (onStatusUpdate, onResponse, onActionResult) append messages and move the status, while addUser
 * records prompts. tickAutoRevert has to be called repeatedly, because it is the only path that
 * returns SUCCESS or ERROR to READY once 2600 ms have passed. The version counter only ever grows,
 * whether messages are added, a stage update arrives, the log is cleared or the status reverts, so
 * a reader holding an older value can tell that something changed.
 */
package com.kf.aiadmin.client;

import com.kf.aiadmin.admin.AiAdminExecutor;
import com.kf.aiadmin.client.gui.components.AdminAnim;
import com.kf.aiadmin.client.gui.components.ChatMessage;
import com.kf.aiadmin.network.AiAdminNetwork;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Client-side conversation store. */
public final class AiAdminConversation {

    public enum UiStatus { OFFLINE, READY, VALIDATING, THINKING, EXECUTING, SUCCESS, ERROR }

    /**
     * Messages are appended in arrival order and are only removed all at once by clear; messages()
     * hands out this live list, not a copy.
     */
    private static final List<ChatMessage> MESSAGES = new ArrayList<>();
    /** Newest-last history of committed prompts. */
    private static final ArrayDeque<String> INPUT_HISTORY = new ArrayDeque<>();
    /**
     * With 40 entries stored, adding a 41st new prompt drops the oldest, so at most 40 are kept.
     */
    private static final int MAX_HISTORY = 40;
    private static long version;

    private static UiStatus status = UiStatus.READY;
    /**
     * Timestamps come from AdminAnim.now(), the same clock tickAutoRevert compares against, so the
     * two must stay on one time base.
     */
    private static long statusSetMs = AdminAnim.now();
    private static String statusDetail = "";
    private static String pipelineStage = "READY";
    private static String pipelineDetail = "";

    /**
     * Set only by the THINKING stage; every response, denial, execution, result or action result
     * clears it, and awaitingSinceMs records when the wait began.
     */
    private static boolean awaitingAi;
    private static long awaitingSinceMs;

    /**
     * Guards ensureWelcome so the greeting appears once per log; clear resets it so the greeting
     * comes back after a wipe.
     */
    private static boolean welcomed;

    private AiAdminConversation() {
    }

    public static List<ChatMessage> messages() {
        return MESSAGES;
    }

    public static long version() {
        return version;
    }

    public static UiStatus status() {
        return status;
    }

    public static long statusSetMs() {
        return statusSetMs;
    }

    public static String statusDetail() {
        return statusDetail;
    }

    public static String pipelineStage() {
        return pipelineStage;
    }

    public static String pipelineDetail() {
        return pipelineDetail;
    }

    public static boolean isAwaitingAi() {
        return awaitingAi;
    }

    public static long awaitingSinceMs() {
        return awaitingSinceMs;
    }

    /** Oldest-first snapshot of committed prompts. */
    public static List<String> inputHistorySnapshot() {
        return new ArrayList<>(INPUT_HISTORY);
    }

    /** Seed the console with a one-time welcome / capability message. */
    public static void ensureWelcome() {
        if (welcomed) {
            return;
        }
        welcomed = true;
        addSystem("AI Administrator console v3.3 - cloud, custom and local OpenCode engines, RETRO CRT themes - all actions are validated by the server.");
        add(ChatMessage.Kind.AI, "AI ADMINISTRATOR",
                "Hello Operator. I can run admin actions, look up server state and answer questions. "
                        + "Type a request below, use a macro or quick action, or type 'help' to see everything I understand. "
                        + "Build requests open a ghost hologram you can confirm in-world; Tab completes players and nearby blocks.");
        setStatus(UiStatus.READY, "");
    }

    public static void addUser(String text) {
        add(ChatMessage.Kind.USER, "YOU", text);
        // Null or blank text still shows as a chat line but is kept out of history. An older equal
        // entry is removed first, so resending a prompt moves it to the newest end instead of
        // storing it twice.
        if (text != null && !text.isBlank()) {
            INPUT_HISTORY.remove(text);
            INPUT_HISTORY.addLast(text);
            while (INPUT_HISTORY.size() > MAX_HISTORY) {
                INPUT_HISTORY.removeFirst();
            }
        }
    }

    public static void addSystem(String text) {
        add(ChatMessage.Kind.SYSTEM, "SYSTEM", text);
    }

    public static void addError(String title, String text) {
        // For title "ACCESS DENIED" and text "bad", the body becomes "ACCESS DENIED - bad"; with
        // null or empty text it is just the title.
        String body = text == null || text.isEmpty() ? title : title + " - " + text;
        add(ChatMessage.Kind.ERROR, title, body);
    }

    public static void onResponse(String message) {
        // The wait flag is cleared even when the reply is blank and adds no message.
        awaitingAi = false;
        if (message == null || message.isBlank()) {
            return;
        }
        add(ChatMessage.Kind.AI, "AI ADMINISTRATOR", message.trim());
    }

    public static void onStatusUpdate(byte stage, String detail) {
        // Unknown stage bytes fall through to the empty default, so they change nothing except
        // bumping version. AUTHORIZED leaves the status as it was, so it normally stays
        // VALIDATING.
        switch (stage) {
            case AiAdminNetwork.STAGE_RECEIVED -> {
                pipelineStage = "REQUEST SENT";
                pipelineDetail = "";
                setStatus(UiStatus.VALIDATING, detail);
                add(ChatMessage.Kind.STATUS, "", "Request received by server");
            }
            case AiAdminNetwork.STAGE_VALIDATING -> {
                pipelineStage = "VALIDATING";
                pipelineDetail = detail;
                setStatus(UiStatus.VALIDATING, detail);
                add(ChatMessage.Kind.STATUS, "", detail.isEmpty() ? "Validating permissions" : detail);
            }
            case AiAdminNetwork.STAGE_AUTHORIZED -> {
                pipelineStage = "AUTHORIZED";
                pipelineDetail = detail;
                add(ChatMessage.Kind.STATUS, "", detail.isEmpty() ? "Authorized" : "Authorized - " + detail);
            }
            case AiAdminNetwork.STAGE_DENIED -> {
                pipelineStage = "DENIED";
                pipelineDetail = detail;
                awaitingAi = false;
                setStatus(UiStatus.ERROR, detail);
                addError("ACCESS DENIED", detail.isEmpty() ? "Operator permission required." : detail);
                scheduleAutoRevert();
            }
            case AiAdminNetwork.STAGE_THINKING -> {
                pipelineStage = "AI THINKING";
                pipelineDetail = detail;
                setStatus(UiStatus.THINKING, detail);
                awaitingAi = true;
                awaitingSinceMs = AdminAnim.now();
            }
            case AiAdminNetwork.STAGE_EXECUTING -> {
                pipelineStage = "EXECUTING";
                pipelineDetail = detail;
                setStatus(UiStatus.EXECUTING, detail);
                awaitingAi = false;
                add(ChatMessage.Kind.STATUS, "", detail.isEmpty() ? "Executing action" : "Executing - " + detail);
            }
            case AiAdminNetwork.STAGE_RESULT -> {
                pipelineStage = "RESULT";
                pipelineDetail = detail;
                // The match is a case-insensitive substring test: a detail of "Give FAILED" gives
                // ERROR, while "Done" or a null detail gives SUCCESS.
                boolean failed = detail != null && detail.toLowerCase().contains("fail");
                setStatus(failed ? UiStatus.ERROR : UiStatus.SUCCESS, detail);
                awaitingAi = false;
                scheduleAutoRevert();
            }
            default -> {
            }
        }
        version++;
    }

    public static void onActionResult(String actionType, String target, String summary, byte severity, String lines) {
        awaitingAi = false;
        List<String> lineList = new ArrayList<>();
        if (lines != null && !lines.isEmpty()) {
            // Splitting on "\n" drops trailing empty pieces, so "a\nb\n" gives the two lines a and
            // b; null or empty input gives an empty list.
            Collections.addAll(lineList, lines.split("\n"));
        }
        add(new ChatMessage(ChatMessage.Kind.ACTION, "ACTION", summary,
                actionType, target, summary, severity, lineList));
        // Severity 2 is an error, 1 a success; anything else is still executing.
        setStatus(severity == AiAdminExecutor.SEVERITY_ERROR
                ? UiStatus.ERROR
                : severity == AiAdminExecutor.SEVERITY_SUCCESS ? UiStatus.SUCCESS : UiStatus.EXECUTING, summary);
        scheduleAutoRevert();
    }

    public static void clear() {
        // Input history and the current status are not touched here; only the message log and the
        // pipeline fields are reset before the welcome is added again.
        MESSAGES.clear();
        version++;
        welcomed = false;
        awaitingAi = false;
        pipelineStage = "READY";
        pipelineDetail = "";
        ensureWelcome();
        version++;
    }

    /** Returns to READY a few seconds after a terminal state. */
    public static void tickAutoRevert() {
        if (status == UiStatus.SUCCESS || status == UiStatus.ERROR) {
            // A status set at 1000 ms reverts on the first tick after 3600 ms; a tick at exactly
            // 3600 leaves it unchanged.
            if (AdminAnim.now() - statusSetMs > 2600L) {
                status = UiStatus.READY;
                statusSetMs = AdminAnim.now();
                statusDetail = "";
                pipelineStage = "READY";
                pipelineDetail = "";
                version++;
            }
        }
    }

    private static void scheduleAutoRevert() {
        // No-op; tickAutoRevert returns to READY based on the status age.
    }

    private static void setStatus(UiStatus newStatus, String detail) {
        status = newStatus;
        statusSetMs = AdminAnim.now();
        // Null detail is stored as "" so statusDetail() never returns null. No version bump is
        // made here; callers bump it.
        statusDetail = detail == null ? "" : detail;
    }

    private static void add(ChatMessage.Kind kind, String sender, String text) {
        // The inner add already bumps version, so this overload raises it by two per message;
        // readers should compare values for change, not count steps.
        add(new ChatMessage(kind, sender, text));
        version++;
    }

    private static void add(ChatMessage message) {
        MESSAGES.add(message);
        version++;
    }
}
