// Stand-in for Minecraft's net.minecraft.client.KeyMapping (the game is not served by a registry): key
// bindings in the game's static tables (every mapping by name; the active key -> mapping map, rebuilt by
// resetMapping), clicks counted per mapping, consumeClick, rebinding and the key's display name.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.network.chat.Component;

public class KeyMapping {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();
    private static final Map<InputConstants.Key, KeyMapping> MAP = new HashMap<>();

    private final String name;
    private final String category;
    private final InputConstants.Key defaultKey;
    private InputConstants.Key key;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.category = category;
        this.key = type.m_84895_(keyCode);
        this.defaultKey = this.key;
        synchronized (KeyMapping.class) {
            ALL.put(name, this);
            MAP.put(this.key, this);
        }
    }

    /** click(key): one more click on the mapping bound to that key. */
    public static synchronized void m_90835_(InputConstants.Key key) {
        KeyMapping mapping = MAP.get(key);
        if (mapping != null) {
            mapping.clickCount++;
        }
    }

    /** resetMapping: rebuilds the key -> mapping map from every mapping's current key. */
    public static synchronized void m_90854_() {
        MAP.clear();
        for (KeyMapping mapping : ALL.values()) {
            MAP.put(mapping.key, mapping);
        }
    }

    /** Host: every mapping, in registration order. */
    public static synchronized List<KeyMapping> all() {
        return List.copyOf(ALL.values());
    }

    /** consumeClick */
    public synchronized boolean m_90859_() {
        if (clickCount == 0) {
            return false;
        }
        clickCount--;
        return true;
    }

    /** setKey: only the field; the lookup map follows on resetMapping, as in the game. */
    public void m_90848_(InputConstants.Key key) {
        this.key = key;
    }

    /** getName */
    public String m_90860_() {
        return name;
    }

    /** getCategory */
    public String m_90858_() {
        return category;
    }

    /** getDefaultKey */
    public InputConstants.Key m_90861_() {
        return defaultKey;
    }

    /** Forge's getKey */
    public InputConstants.Key getKey() {
        return key;
    }

    /** getTranslatedKeyMessage */
    public Component m_90863_() {
        return key.m_84875_();
    }
}
