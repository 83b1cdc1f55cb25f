// Stand-in for Minecraft's com.mojang.blaze3d.platform.InputConstants (the game is not served by a registry):
// GLFW key codes, key names (key.keyboard.k) and their display names.
package com.mojang.blaze3d.platform;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.network.chat.Component;

public final class InputConstants {
    static {
        // Like the game's key table: every named keyboard key is known by name from the start.
        for (int code = 32; code <= 348; code++) {
            // Only codes that KeyNames.name knows are registered by name. Keys such as Num Lock,
            // or F13 and above, therefore get the numeric name key.keyboard.<code> here, unlike
            // Minecraft, which gives them names such as key.keyboard.num.lock.
            if (KeyNames.name(code) != null) {
                Type.KEYSYM.m_84895_(code);
            }
        }
    }

    private InputConstants() {
    }

    /** getKey(keyCode, scanCode): the key symbol, or the scan code when the key code is unknown. */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? Type.SCANCODE.m_84895_(scanCode) : Type.KEYSYM.m_84895_(keyCode);
    }

    /** getKey(name): a key from its name, e.g. "key.keyboard.k". */
    public static Key m_84851_(String name) {
        Key known = Key.NAME_MAP.get(name);
        if (known != null) {
            return known;
        }
        for (Type type : Type.values()) {
            if (name.startsWith(type.prefix)) {
                String code = name.substring(type.prefix.length() + 1);
                return type.m_84895_(Integer.parseInt(code));
            }
        }
        throw new IllegalArgumentException("Unknown key name: " + name);
    }

    public enum Type {
        KEYSYM("key.keyboard"),
        SCANCODE("scancode"),
        MOUSE("key.mouse");

        private final String prefix;
        private final Map<Integer, Key> keys = new HashMap<>();

        Type(String prefix) {
            this.prefix = prefix;
        }

        /** getOrCreate(value) */
        public synchronized Key m_84895_(int value) {
            return keys.computeIfAbsent(value, v -> {
                String name = this == KEYSYM ? KeyNames.name(v) : null;
                if (name == null) {
                    name = this == MOUSE ? prefix + "." + (v == 0 ? "left" : v == 1 ? "right" : v == 2 ? "middle" : String.valueOf(v + 1))
                            : prefix + "." + v;
                }
                return new Key(name, this, v);
            });
        }
    }

    public static final class Key {
        private static final Map<String, Key> NAME_MAP = new HashMap<>();

        private final String name;
        private final Type type;
        private final int value;

        private Key(String name, Type type, int value) {
            this.name = name;
            this.type = type;
            this.value = value;
            synchronized (NAME_MAP) {
                NAME_MAP.put(name, this);
            }
        }

        /** getName */
        public String m_84874_() {
            return name;
        }

        /** getValue */
        public int m_84873_() {
            return value;
        }

        /** getDisplayName: the printable character upper-cased, else the key's English name. */
        public Component m_84875_() {
            // The text is a fixed English literal for a US layout, unlike the game. The game asks
            // GLFW for the character of the current layout and otherwise translates the key name,
            // so its text follows the keyboard layout and the language.
            return Component.m_237113_(KeyNames.display(this));
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /** The GLFW key table: names as the game writes them and the English display names of en_us.json. */
    private static final class KeyNames {
        private static final Map<Integer, String[]> SPECIAL = new HashMap<>();

        static {
            special(32, "space", "Space");
            special(256, "escape", "Escape");
            special(257, "enter", "Enter");
            special(258, "tab", "Tab");
            special(259, "backspace", "Backspace");
            special(260, "insert", "Insert");
            special(261, "delete", "Delete");
            special(262, "right", "Right Arrow");
            special(263, "left", "Left Arrow");
            special(264, "down", "Down Arrow");
            special(265, "up", "Up Arrow");
            special(266, "page.up", "Page Up");
            special(267, "page.down", "Page Down");
            special(268, "home", "Home");
            special(269, "end", "End");
            special(280, "caps.lock", "Caps Lock");
            special(335, "keypad.enter", "Keypad Enter");
            special(340, "left.shift", "Left Shift");
            special(341, "left.control", "Left Control");
            special(342, "left.alt", "Left Alt");
            special(344, "right.shift", "Right Shift");
            special(345, "right.control", "Right Control");
            special(346, "right.alt", "Right Alt");
            for (int f = 1; f <= 12; f++) {
                special(289 + f, "f" + f, "F" + f);
            }
            for (int k = 0; k <= 9; k++) {
                special(320 + k, "keypad." + k, "Keypad " + k);
            }
        }

        private static void special(int code, String suffix, String display) {
            SPECIAL.put(code, new String[] {"key.keyboard." + suffix, display});
        }

        /** The printable character of a key code (letters, digits, punctuation), or 0. */
        private static char printable(int code) {
            if (code >= 65 && code <= 90 || code >= 48 && code <= 57) {
                return (char) code;
            }
            return switch (code) {
                case 39 -> '\'';
                case 44 -> ',';
                case 45 -> '-';
                case 46 -> '.';
                case 47 -> '/';
                case 59 -> ';';
                case 61 -> '=';
                case 91 -> '[';
                case 92 -> '\\';
                case 93 -> ']';
                case 96 -> '`';
                default -> 0;
            };
        }

        static String name(int code) {
            String[] special = SPECIAL.get(code);
            if (special != null) {
                return special[0];
            }
            char c = printable(code);
            if (c == 0) {
                return null;
            }
            String suffix = switch (c) {
                case '\'' -> "apostrophe";
                case ',' -> "comma";
                case '-' -> "minus";
                case '.' -> "period";
                case '/' -> "slash";
                case ';' -> "semicolon";
                case '=' -> "equal";
                case '[' -> "left.bracket";
                case '\\' -> "backslash";
                case ']' -> "right.bracket";
                case '`' -> "grave.accent";
                default -> String.valueOf(c).toLowerCase(Locale.ROOT);
            };
            return "key.keyboard." + suffix;
        }

        static String display(Key key) {
            if (key.type == Type.KEYSYM) {
                char c = printable(key.value);
                if (c != 0) {
                    return String.valueOf(c).toUpperCase(Locale.ROOT);
                }
                String[] special = SPECIAL.get(key.value);
                if (special != null) {
                    return special[1];
                }
                return key.name;
            }
            if (key.type == Type.MOUSE) {
                return switch (key.value) {
                    case 0 -> "Left Button";
                    case 1 -> "Right Button";
                    case 2 -> "Middle Button";
                    default -> "Button " + (key.value + 1);
                };
            }
            return key.name;
        }
    }
}
