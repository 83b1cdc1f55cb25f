// Stand-in for Minecraft's net.minecraft.world.entity.player.Inventory (the game is not served by a registry):
// the 36 main slots of a player; add() stacks like the game (matching stacks first, then empty slots).
package net.minecraft.world.entity.player;

import net.minecraft.world.item.ItemStack;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class Inventory {
    public static final int SIZE = 36;

    private final List<ItemStack> items = new ArrayList<>(Collections.nCopies(SIZE, ItemStack.f_41583_));
    private int selected;

    public Inventory(Player player) {
    }

    /** The main slots; slot 0..8 is the hotbar. */
    public synchronized List<ItemStack> getItems() {
        return List.copyOf(items);
    }

    public synchronized ItemStack getSelected() {
        return items.get(selected);
    }

    public synchronized void setSelected(int slot) {
        if (slot < 0 || slot > 8) throw new IllegalArgumentException("hotbar slot " + slot);
        selected = slot;
    }

    /**
     * add: moves as much of {@code stack} as fits into the inventory, shrinking it; like the game, true
     * only when the last pass moved something, i.e. when the whole stack went in (the rest stays in {@code stack}).
     */
    public synchronized boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        int before;
        do {
            before = stack.getCount();
            stack.setCount(addResource(stack));
        } while (!stack.m_41619_() && stack.getCount() < before);
        return stack.getCount() < before;
    }

    /** Puts part of the stack into one slot; returns what is left. */
    private int addResource(ItemStack stack) {
        int slot = slotWithRemainingSpace(stack);
        if (slot < 0) slot = freeSlot();
        if (slot < 0) return stack.getCount();
        ItemStack existing = items.get(slot);
        if (existing.m_41619_()) {
            existing = stack.copyWithCount(0);
            items.set(slot, existing);
        }
        int room = stack.getMaxStackSize() - existing.getCount();
        int moved = Math.min(stack.getCount(), room);
        existing.setCount(existing.getCount() + moved);
        return stack.getCount() - moved;
    }

    private int slotWithRemainingSpace(ItemStack stack) {
        if (fits(items.get(selected), stack)) return selected;
        for (int i = 0; i < items.size(); i++) {
            if (fits(items.get(i), stack)) return i;
        }
        return -1;
    }

    private static boolean fits(ItemStack existing, ItemStack stack) {
        return !existing.m_41619_() && existing.sameItemAndEnchantments(stack)
                && existing.getCount() < existing.getMaxStackSize();
    }

    private int freeSlot() {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).m_41619_()) return i;
        }
        return -1;
    }

    /** The non-empty slots as "slot:count id" text, for the host's state view. */
    public synchronized String describe() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            ItemStack s = items.get(i);
            if (s.m_41619_()) continue;
            if (sb.length() > 0) sb.append(", ");
            sb.append(i).append(':').append(s);
        }
        return sb.length() == 0 ? "(empty)" : sb.toString();
    }
}
