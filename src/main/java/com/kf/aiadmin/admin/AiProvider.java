package com.kf.aiadmin.admin;

import java.util.ArrayList;
import java.util.List;

/**
 * The set of AI providers that can back the companion, each with its id, display name,
 * default base URL, default model and a list of preset models.
 */
public enum AiProvider {
    GEMINI("gemini", "Google Gemini", "https://generativelanguage.googleapis.com", "gemini-2.5-flash",
            List.of("gemini-2.5-flash", "gemini-2.5-pro", "gemini-2.0-flash", "gemini-1.5-flash",
                    "gemini-3.5-flash", "gemini-3.5-flash-lite", "gemini-3.1-pro", "gemini-3.1-flash-lite")),
    OPENAI("openai", "OpenAI (GPT)", "https://api.openai.com/v1", "gpt-4o-mini",
            List.of("gpt-4o-mini", "gpt-4o", "gpt-4.1-mini", "gpt-4.1-nano", "gpt-4.1", "gpt-4-turbo",
                    "gpt-5.5", "gpt-5.4", "gpt-5.5-mini", "gpt-5.2-codex",
                    "gpt-5.6-sol", "gpt-5.6-terra", "gpt-5.6-luna")),
    DEEPSEEK("deepseek", "DeepSeek", "https://api.deepseek.com/v1", "deepseek-chat",
            List.of("deepseek-chat", "deepseek-reasoner", "deepseek-v4-pro")),
    KIMI("kimi", "Kimi (Moonshot)", "https://api.moonshot.cn/v1", "moonshot-v1-8k",
            List.of("moonshot-v1-8k", "moonshot-v1-32k", "moonshot-v1-128k", "kimi-k2-0711-preview",
                    "kimi-k2-0905-preview")),
    // The base URL is the API root, not an OpenAI-style {@code /v1} path.
    ANTHROPIC("anthropic", "Anthropic (Claude)", "https://api.anthropic.com", "claude-3-5-sonnet-20241022",
            List.of("claude-3-5-sonnet-20241022", "claude-3-7-sonnet-20250219", "claude-3-5-haiku-20241022",
                    "claude-3-opus-20240229", "claude-opus-4-7", "claude-sonnet-4-6", "claude-haiku-4-5")),
    MISTRAL("mistral", "Mistral AI", "https://api.mistral.ai/v1", "mistral-large-latest",
            List.of("mistral-large-latest", "mistral-medium-latest", "mistral-small-latest",
                    "open-mistral-7b", "mistral-tiny-latest", "mistral-large-3")),
    MINIMAX("minimax", "MiniMax (Mimo)", "https://api.minimax.io/v1", "abab6.5s-chat",
            List.of("abab6.5s-chat", "abab6.5s", "abab7-chat", "MiniMax-Text-01", "gemini-3.1-flash")),
    GROQ("groq", "Groq", "https://api.groq.com/openai/v1", "llama-3.3-70b-versatile",
            List.of("llama-3.3-70b-versatile", "llama-3.1-8b-instant", "llama3-70b-8192", "gemma2-9b-it", "llama-4-scout-17b-16e-instruct")),
    XAI("xai", "xAI (Grok)", "https://api.x.ai/v1", "grok-4.3",
            List.of("grok-4.3", "grok-4", "grok-3")),
    QWEN("qwen", "Alibaba Qwen", "https://dashscope.aliyuncs.com/compatible-mode/v1", "qwen3.7-max",
            List.of("qwen3.7-max", "qwen-max", "qwen-plus", "qwen3-coder-plus")),
    // OpenCode runs as a local server (`opencode serve`), so the default base URL is localhost.
    OPENCODE("opencode", "OpenCode (local server)", "http://127.0.0.1:4096", "auto",
            List.of("auto", "anthropic/claude-sonnet-4-5", "openai/gpt-5", "google/gemini-2.5-pro",
                    "opencode/grok-code")),
    CUSTOM("custom", "Custom (OpenAI-compatible)", "", "my-model",
            List.of("my-model"));

    private final String id;
    private final String displayName;
    private final String baseUrl;
    private final String defaultModel;
    private final List<String> modelPresets;

    AiProvider(String id, String displayName, String baseUrl, String defaultModel, List<String> modelPresets) {
        this.id = id;
        this.displayName = displayName;
        this.baseUrl = baseUrl;
        this.defaultModel = defaultModel;
        this.modelPresets = new ArrayList<>(modelPresets);
    }

    public String id() {
        return id;
    }

    public String displayName() {
        return displayName;
    }

    /** Default API base URL for this provider. */
    public String baseUrl() {
        return baseUrl;
    }

    /** Default model to pre-fill when this provider is selected. */
    public String defaultModel() {
        return defaultModel;
    }

    /** Convenience preset models shown when cycling the model field. First entry is the default. */
    public List<String> modelPresets() {
        return modelPresets;
    }

    /** Whether a non-empty API key must be configured before a chat request can be sent. */
    public boolean requiresApiKey() {
        // Local servers (OpenCode, Custom) can run unauthenticated, so the key is optional.
        return this != OPENCODE && this != CUSTOM;
    }

    /** Short hint about credential requirements. */
    public String hint() {
        return switch (this) {
            case OPENCODE -> "LOCAL SERVER - run 'opencode serve' (default port 4096)";
            case CUSTOM -> "ANY OPENAI-COMPATIBLE ENDPOINT - KEY OPTIONAL FOR LOCAL SERVERS";
            case GEMINI -> "GOOGLE AI STUDIO API KEY";
            case OPENAI -> "OPENAI PLATFORM API KEY";
            case ANTHROPIC -> "ANTHROPIC CLAUDE API KEY";
            default -> "CLOUD API KEY REQUIRED";
        };
    }

    /** Looks up a provider by its config id, or {@code null} when none matches. */
    public static AiProvider find(String id) {
        if (id == null) return null;
        for (AiProvider p : values()) {
            if (p.id.equalsIgnoreCase(id)) return p;
        }
        return null;
    }

    /** Looks up a provider by its config id, falling back to {@link #GEMINI}. */
    public static AiProvider byId(String id) {
        AiProvider found = find(id);
        return found != null ? found : GEMINI;
    }

    /** Cycles to the next provider, wrapping around. */
    public static AiProvider next(AiProvider current) {
        AiProvider[] values = values();
        return values[(current.ordinal() + 1) % values.length];
    }

    /** Cycles to the previous provider, wrapping around. */
    public static AiProvider prev(AiProvider current) {
        AiProvider[] values = values();
        return values[(current.ordinal() + values.length - 1) % values.length];
    }

    /**
     * Returns the model after {@code current} in this provider's preset list. If
     * {@code current} isn't a preset (i.e. the user typed a custom name), returns the
     * first preset so cycling always lands on a known-good value.
     */
    public static String nextModel(AiProvider provider, String current) {
        List<String> presets = provider.modelPresets();
        if (presets.isEmpty()) return provider.defaultModel();
        int idx = 0;
        if (current != null) {
            int found = presets.indexOf(current);
            if (found >= 0) {
                idx = (found + 1) % presets.size();
            }
        }
        return presets.get(idx);
    }

    /** Text describing all available providers. */
    public static String description() {
        StringBuilder sb = new StringBuilder("Available providers:");
        for (AiProvider p : values()) {
            sb.append('\n').append(" - ").append(p.displayName()).append(" (").append(p.id).append(')');
        }
        return sb.toString();
    }
}
