// Stand-in for Minecraft's net.minecraft.world.item.ItemStack (the game is not served by a registry): an
// item, a count and its enchantments.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.item.enchantment.Enchantment;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ItemStack {
    /** EMPTY */
    public static final ItemStack f_41583_ = new ItemStack(Items.AIR, 0);

    private final Item item;
    private int count;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();

    public ItemStack(Item item, int count) {
        this.item = item == null ? Items.AIR : item;
        this.count = count;
    }

    /** getItem: air for an empty stack. */
    public Item m_41720_() {
        return m_41619_() ? Items.AIR : item;
    }

    /** isEmpty */
    public boolean m_41619_() {
        return this == f_41583_ || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return m_41619_() ? 0 : count;
    }

    public void setCount(int count) {
        if (this == f_41583_) return;
        this.count = count;
    }

    public int getMaxStackSize() {
        return item.m_41459_();
    }

    public void setEnchantments(Map<Enchantment, Integer> enchantments) {
        this.enchantments.clear();
        this.enchantments.putAll(enchantments);
    }

    public ItemStack copyWithCount(int count) {
        // Unlike Minecraft, which returns EMPTY for any empty source, this stub returns EMPTY only
        // when the count is also zero or less. A real item whose count is 0 copied with count 5
        // comes back as a non-empty stack of 5.
        if (m_41619_() && count <= 0) return f_41583_;
        ItemStack copy = new ItemStack(item, count);
        copy.enchantments.putAll(enchantments);
        return copy;
    }

    public boolean sameItemAndEnchantments(ItemStack other) {
        return item == other.item && enchantments.equals(other.enchantments);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder().append(getCount()).append(' ').append(BuiltInRegistries.f_257033_.m_7981_(m_41720_()));
        if (!enchantments.isEmpty()) {
            sb.append(" {");
            boolean first = true;
            for (Map.Entry<Enchantment, Integer> e : enchantments.entrySet()) {
                if (!first) sb.append(", ");
                first = false;
                sb.append(BuiltInRegistries.f_256876_.m_7981_(e.getKey())).append(' ').append(e.getValue());
            }
            sb.append('}');
        }
        return sb.toString();
    }
}
