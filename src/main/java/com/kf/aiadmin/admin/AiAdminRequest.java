/*
 * Turns a raw command line into a request whose type is one of a fixed set of canonical words,
 * with the remaining whitespace-separated tokens kept as arguments. parse does the alias mapping,
 * while is, argsToString and argsUnmodifiable read the result back.
 */
package com.kf.aiadmin.admin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * A parsed in-game admin command.
 * Aliases are normalized to a canonical {@code type}; everything after the
 * type is kept as the argument list.
 */
public record AiAdminRequest(String type, List<String> args) {
    public static AiAdminRequest parse(String input) {
        // Null and blank input both yield type unknown with no arguments.
        String trimmed = input == null ? "" : input.trim();
        if (trimmed.isEmpty()) {
            return new AiAdminRequest("unknown", List.of());
        }

        // Splits on runs of whitespace, so " TP  Steve 10" becomes type teleport with args Steve
        // and 10; only the first token is lowercased, and argument case is kept.
        String[] parts = trimmed.split("\\s+");
        String type = parts[0].toLowerCase(Locale.ROOT);
        List<String> args = new ArrayList<>(Arrays.asList(Arrays.copyOfRange(parts, 1, parts.length)));

        return switch (type) {
            case "give" -> new AiAdminRequest("give", args);
            case "gamemode" -> new AiAdminRequest("gamemode", args);
            case "teleport", "tp" -> new AiAdminRequest("teleport", args);
            case "setblock" -> new AiAdminRequest("setblock", args);
            case "fill" -> new AiAdminRequest("fill", args);
            case "build" -> new AiAdminRequest("build", args);
            case "spawn", "summon" -> new AiAdminRequest("spawn", args);
            case "where", "pos", "position", "location" -> new AiAdminRequest("where", args);
            case "kick" -> new AiAdminRequest("kick", args);
            case "biome" -> new AiAdminRequest("biome", args);
            case "modlist", "mods", "list" -> new AiAdminRequest("modlist", args);
            case "help", "?" -> new AiAdminRequest("help", args);
            // Unrecognized commands still keep their arguments, unlike empty input.
            default -> new AiAdminRequest("unknown", args);
        };
    }

    public boolean is(String type) {
        return this.type.equals(type);
    }

    public String argsToString() {
        return String.join(" ", args);
    }

    public List<String> argsUnmodifiable() {
        // A read-only view over the same list; when built by parse, the args accessor itself
        // returns the mutable list.
        return Collections.unmodifiableList(args);
    }
}
