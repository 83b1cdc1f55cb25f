/*
 * Each update builds a fresh immutable list and swaps it into the volatile field, so readers see
 * either the old set or the new one. Callers can compare version values to notice that a
 * replacement happened.
 */
package com.kf.aiadmin.client.macro;

import java.util.ArrayList;
import java.util.List;

/**
 * Client-side store of macros pushed by the server. Each update replaces the
 * whole set and bumps the version.
 */
public final class MacroStore {
    public record Macro(String name, String prompt, boolean autoSend) {
    }

    private static volatile List<Macro> macros = List.of();
    private static volatile long version;

    private MacroStore() {
    }

    public static void update(String[] names, String[] prompts, boolean[] autoSend) {
        int size = names == null ? 0 : names.length;
        List<Macro> next = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            String name = names[i];
            // When prompts is shorter than names, the missing prompt becomes blank and that entry
            // is skipped.
            String prompt = i < prompts.length ? prompts[i] : "";
            if (name == null || name.isBlank() || prompt == null || prompt.isBlank()) {
                continue;
            }
            // A null or short autoSend array defaults the flag to false.
            boolean autoSendFlag = autoSend != null && i < autoSend.length && autoSend[i];
            next.add(new Macro(name, prompt, autoSendFlag));
        }
        macros = List.copyOf(next);
        // Bumped on every update, even when the new list is empty or matches the old one.
        version++;
    }

    public static List<Macro> all() {
        return macros;
    }

    public static long version() {
        return version;
    }

    public static Macro get(int index) {
        // The field is read once so that the bounds check and get use the same list.
        List<Macro> list = macros;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }
}
