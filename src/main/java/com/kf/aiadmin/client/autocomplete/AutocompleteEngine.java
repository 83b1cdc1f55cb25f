/*
 * Builds up to seven input suggestions for the last space-separated word of the console text. The
 * words before it choose the context: the first word picks the command, and how many words there
 * are picks the argument slot. Candidates come from fixed arrays, the connected player list or a
 * cached block list. They are then filtered by substring, deduplicated ignoring case, and sorted
 * with prefix matches first.
 */
package com.kf.aiadmin.client.autocomplete;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.level.block.state.BlockState;

/** Context-aware input autocompletion. Each suggestion carries the index where the typed prefix
 *  starts so callers can replace just that prefix. */
public final class AutocompleteEngine {
    public record Suggestion(String value, String category, int replaceStart) {
    }

    /**
     * Only these names are offered as commands; the aliases tp and summon are handled in suggest
     * when typed but are never suggested.
     */
    private static final String[] COMMANDS = {"give","teleport","gamemode","setblock","fill","build","spawn","kick","biome","where","modlist","help"};
    private static final String[] GAMEMODES = {"survival","creative","adventure","spectator"};
    private static final String[] BUILDS = {"wall","floor","cube","tower","house","pyramid"};
    private static final String[] COUNTS = {"1","8","16","32","64"};
    private static List<String> nearbyBlocks = List.of();
    /**
     * Starts at 0, so the first block lookup always scans instead of using the cache.
     */
    private static long nearbyBlocksAtMs;

    private AutocompleteEngine(){}

    public static List<Suggestion> suggest(String text){
        if(text == null) return List.of();
        // For "give Steve " the last space is at index 10, so replaceStart is 11, prefix is "" and
        // before is "give Steve". For "gam" there is no space, so replaceStart is 0 and the whole
        // text is the prefix.
        int replaceStart = text.lastIndexOf(' ') + 1;
        String prefix = text.substring(replaceStart);
        String before = text.substring(0, replaceStart).trim();
        Minecraft mc = Minecraft.m_91087_();
        List<Suggestion> raw = new ArrayList<>();
        if(before.isEmpty()) {
            for(String command : COMMANDS) raw.add(new Suggestion(command, "CMD", replaceStart));
        } else {
            String[] parts = before.split("\\s+");
            String command = parts[0].toLowerCase(Locale.ROOT);
            // argIndex counts the completed words including the command, so 1 means the first
            // argument is being typed; setblock's 4 is the slot after three coordinates, and
            // fill's 7 is the slot after two corner triples.
            int argIndex = parts.length;
            switch(command) {
                case "give" -> { if(argIndex==1) players(raw,replaceStart); else if(argIndex==2) blocks(mc,raw,replaceStart); else if(argIndex==3) for(String c:COUNTS) raw.add(new Suggestion(c,"COUNT",replaceStart)); }
                case "gamemode" -> { if(argIndex==1) players(raw,replaceStart); else if(argIndex==2) for(String m:GAMEMODES) raw.add(new Suggestion(m,"MODE",replaceStart)); }
                case "teleport","tp" -> { if(argIndex==1||argIndex==2) players(raw,replaceStart); if(argIndex==2) raw.add(new Suggestion("~ ~ ~","COORD",replaceStart)); }
                case "kick" -> { if(argIndex==1) players(raw,replaceStart); }
                case "setblock" -> { if(argIndex==4) blocks(mc,raw,replaceStart); }
                case "fill" -> { if(argIndex==7) blocks(mc,raw,replaceStart); }
                case "build" -> { if(argIndex==1) for(String b:BUILDS) raw.add(new Suggestion(b,"BUILD",replaceStart)); else if(argIndex==2){ raw.add(new Suggestion("8","SIZE",replaceStart)); raw.add(new Suggestion("16","SIZE",replaceStart)); raw.add(new Suggestion("32","SIZE",replaceStart)); } }
                case "spawn","summon" -> { if(argIndex==1) { raw.add(new Suggestion("minecraft:zombie","ENTITY",replaceStart)); raw.add(new Suggestion("minecraft:villager","ENTITY",replaceStart)); raw.add(new Suggestion("minecraft:cow","ENTITY",replaceStart)); } }
                default -> { }
            }
        }
        String needle = prefix.toLowerCase(Locale.ROOT);
        List<Suggestion> matches = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        for(Suggestion suggestion : raw) {
            String lower = suggestion.value().toLowerCase(Locale.ROOT);
            // Because || short-circuits, only candidates that pass the substring filter are
            // recorded in seen; a later candidate whose lowercase form repeats an earlier one is
            // dropped, so the first source wins.
            if(!needle.isEmpty() && !lower.contains(needle) || !seen.add(lower)) continue;
            matches.add(suggestion);
        }
        // With needle "t" among the commands, "teleport" starts with it and sorts before
        // "setblock", which only contains it; ties are broken by case-sensitive String order.
        matches.sort(Comparator
                .comparingInt((Suggestion s) -> s.value().toLowerCase(Locale.ROOT).startsWith(needle) ? 0 : 1)
                .thenComparing(Suggestion::value));
        // At most seven suggestions are returned, as an immutable list in both branches.
        return matches.size() > 7 ? List.copyOf(matches.subList(0,7)) : List.copyOf(matches);
    }

    private static void players(List<Suggestion> out, int replaceStart){
        ClientPacketListener connection = Minecraft.m_91087_().m_91403_();
        // With no connection, no player suggestions are added and the other candidates still
        // apply.
        if(connection == null) return;
        List<String> names = new ArrayList<>();
        for(PlayerInfo info : connection.m_105142_()) names.add(info.m_105312_().getName());
        names.sort(String.CASE_INSENSITIVE_ORDER);
        for(String name : names) out.add(new Suggestion(name,"PLAYER",replaceStart));
    }

    private static void blocks(Minecraft mc, List<Suggestion> out, int replaceStart){
        for(String block : blocksSnapshot(mc)) out.add(new Suggestion(block,"BLOCK",replaceStart));
    }

    /** Held block first, then the most common blocks around the player; cached briefly. */
    private static List<String> blocksSnapshot(Minecraft mc) {
        long now = System.currentTimeMillis();
        // A list fetched less than 1500 ms ago is reused; the list is never empty after a fetch
        // because of the fallback ids.
        if(now - nearbyBlocksAtMs < 1500L && !nearbyBlocks.isEmpty()) return nearbyBlocks;
        nearbyBlocksAtMs = now;
        LinkedHashMap<String,Integer> counts = new LinkedHashMap<>();
        if(mc.f_91074_ != null) {
            // This id enters the map first with weight 64; the map keeps insertion order and merge
            // never reorders, so it stays at the front even if the scan finds it again.
            if(mc.f_91074_.m_21205_().m_41720_() instanceof BlockItem blockItem) counts.merge(BuiltInRegistries.f_256975_.m_7981_(blockItem.m_40614_()).toString(),64,Integer::sum);
            if(mc.f_91073_ != null){
                BlockPos base = mc.f_91074_.m_20183_();
                Map<String,Integer> scanned = new HashMap<>();
                int distinct = 0;
                for(BlockPos pos : BlockPos.m_121940_(base.m_7918_(-8,-4,-8), base.m_7918_(8,4,8))){
                    BlockState state = mc.f_91073_.m_8055_(pos);
                    if(state.m_60795_()) continue;
                    String id = BuiltInRegistries.f_256975_.m_7981_(state.m_60734_()).toString();
                    // Counting stops admitting new ids once distinct exceeds 96, so at most 97 ids
                    // are tallied; ids already present keep counting.
                    if(!scanned.containsKey(id)) { if(distinct > 96) continue; distinct++; }
                    scanned.merge(id,1,Integer::sum);
                }
                // The 14 highest counts are appended in descending order behind any first entry,
                // so the final order follows insertion, not the merged totals.
                scanned.entrySet().stream().sorted(Map.Entry.<String,Integer>comparingByValue().reversed()).limit(14).forEach(e -> counts.merge(e.getKey(), e.getValue(), Integer::sum));
            }
        }
        // When nothing was found, or f_91074_ is null, four fixed ids with count 0 stand in so
        // block slots always have candidates.
        if(counts.isEmpty()) for(String fallback : new String[]{"minecraft:stone","minecraft:cobblestone","minecraft:oak_planks","minecraft:glass"}) counts.put(fallback,0);
        nearbyBlocks = List.copyOf(counts.keySet());
        return nearbyBlocks;
    }
}
