// Stand-in for Minecraft's net.minecraft.world.entity.Entity (the game is not served by a registry): an
// entity with a type, a level, a position, a rotation and a UUID.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

import java.util.UUID;

public class Entity {
    private final EntityType<?> type;
    private Level level;
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yRot;
    private float xRot;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() {
        return type;
    }

    /** level */
    public Level m_9236_() {
        return level;
    }

    public void setLevel(Level level) {
        this.level = level;
    }

    /** getUUID */
    public UUID m_20148_() {
        return uuid;
    }

    public void setUUID(UUID uuid) {
        this.uuid = uuid;
    }

    /** getX */
    public double m_20185_() {
        return x;
    }

    /** getY */
    public double m_20186_() {
        return y;
    }

    /** getZ */
    public double m_20189_() {
        return z;
    }

    /** blockPosition */
    public BlockPos m_20183_() {
        return BlockPos.containing(x, y, z);
    }

    /** getYRot */
    public float m_146908_() {
        return yRot;
    }

    /** getXRot */
    public float m_146909_() {
        return xRot;
    }

    /** getDirection: the horizontal direction the entity faces. */
    public Direction m_6350_() {
        return Direction.fromYRot(yRot);
    }

    /** moveTo(x, y, z, yRot, xRot) */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.yRot = yRot % 360.0F;
        this.xRot = Math.max(-90.0F, Math.min(90.0F, xRot));
    }

    /** teleportTo(x, y, z) */
    public void m_6021_(double x, double y, double z) {
        m_7678_(x, y, z, yRot, xRot);
    }

    /** hasPermissions(level): entities other than operators have none. */
    public boolean m_20310_(int permissionLevel) {
        return false;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + type + " at " + String.format("%.1f, %.1f, %.1f", x, y, z) + "]";
    }
}
