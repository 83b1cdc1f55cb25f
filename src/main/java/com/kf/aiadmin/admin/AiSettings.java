package com.kf.aiadmin.admin;

/**
 * Settings for the AI admin companion.
 *
 * <p>The provider is identified by an {@link AiProvider} id, and the base URL / model are
 * stored alongside it so users can switch providers or models without a code change.
 */
public record AiSettings(
        String provider,
        String apiKey,
        String baseUrl,
        String model,
        String systemPrompt,
        Float temperature,
        Integer maxTokens) {

    public static final float DEFAULT_TEMPERATURE = 0.7f;
    public static final int DEFAULT_MAX_TOKENS = 1024;
    public static final int MIN_MAX_TOKENS = 64;
    public static final int MAX_MAX_TOKENS = 8192;

    // Five-arg constructor using the default temperature and max tokens.
    public AiSettings(String provider, String apiKey, String baseUrl,
                      String model, String systemPrompt) {
        this(provider, apiKey, baseUrl, model, systemPrompt,
                DEFAULT_TEMPERATURE, DEFAULT_MAX_TOKENS);
    }

    public static AiSettings defaults() {
        return new AiSettings(
                AiProvider.GEMINI.id(),
                "",
                AiProvider.GEMINI.baseUrl(),
                AiProvider.GEMINI.defaultModel(),
                "You are the AI Admin Companion, an in-game Minecraft server administration assistant."
                        + " Help the operator manage their server. If the operator asks you to perform"
                        + " an administrative action, reply with the matching command on its own line"
                        + " prefixed with '!' (for example !give Steve minecraft:diamond 64). Available"
                        + " commands: !give <player> <item_id> [count] [enchant:level,...],"
                        + " !gamemode <player> <survival|creative|adventure|spectator>,"
                        + " !teleport <player> <x> <y> <z> or !teleport <player> <target_player>,"
                        + " !setblock <x> <y> <z> <block_id>,"
                        + " !fill <x1> <y1> <z1> <x2> <y2> <z2> <block_id>,"
                        + " !build <wall|floor|cube|tower|house|pyramid> [size],"
                        + " !spawn <entity_id> [count] or !spawn <entity_id> <x> <y> <z> [count]"
                        + " (any registered entity id works, including custom/modded ones),"
                        + " !where, !spawn [player],"
                        + " !kick <player> [reason], !biome, !modlist, !help. To teleport the operator"
                        + " to a location automatically, use !teleport with concrete coordinates (the"
                        + " operator's current position and the players online are provided in the"
                        + " request). Any other line is shown to the player as chat text. Keep replies"
                        + " concise.",
                DEFAULT_TEMPERATURE,
                DEFAULT_MAX_TOKENS);
    }

    /** Resolves the stored provider id to an enum, falling back to Gemini. */
    public AiProvider providerEnum() {
        return AiProvider.byId(provider);
    }

    public boolean hasApiKey() {
        return apiKey != null && !apiKey.isBlank();
    }

    /** Effective temperature, clamped and defaulted to {@link #DEFAULT_TEMPERATURE}. */
    public float temperatureOrDefault() {
        if (temperature == null) return DEFAULT_TEMPERATURE;
        return Math.max(0f, Math.min(2f, temperature));
    }

    /** Effective max tokens, clamped and defaulted to {@link #DEFAULT_MAX_TOKENS}. */
    public int maxTokensOrDefault() {
        if (maxTokens == null) return DEFAULT_MAX_TOKENS;
        return Math.max(MIN_MAX_TOKENS, Math.min(MAX_MAX_TOKENS, maxTokens));
    }
}
