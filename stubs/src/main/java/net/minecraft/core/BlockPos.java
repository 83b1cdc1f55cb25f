// Stand-in for Minecraft's net.minecraft.core.BlockPos (the game is not served by a registry): an immutable
// integer block position with offsets, neighbours, long packing and box iteration.
package net.minecraft.core;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Unlike the game's BlockPos, this one does not extend Vec3i and has no mutable subclass.
 */
public class BlockPos {
    /** ZERO */
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);

    private static final int PACKED_XZ_BITS = 26;
    private static final int PACKED_Y_BITS = 12;
    private static final long XZ_MASK = (1L << PACKED_XZ_BITS) - 1L;
    private static final long Y_MASK = (1L << PACKED_Y_BITS) - 1L;
    private static final int Z_OFFSET = PACKED_Y_BITS;
    private static final int X_OFFSET = PACKED_Y_BITS + PACKED_XZ_BITS;

    private final int x;
    private final int y;
    private final int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    /** containing: the block holding the given point. */
    public static BlockPos containing(double x, double y, double z) {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /** of: unpacks {@link #m_121878_()}. */
    public static BlockPos of(long packed) {
        int x = (int) (packed << (64 - X_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        int y = (int) (packed << (64 - PACKED_Y_BITS) >> (64 - PACKED_Y_BITS));
        int z = (int) (packed << (64 - Z_OFFSET - PACKED_XZ_BITS) >> (64 - PACKED_XZ_BITS));
        return new BlockPos(x, y, z);
    }

    /** getX */
    public int m_123341_() {
        return x;
    }

    /** getY */
    public int m_123342_() {
        return y;
    }

    /** getZ */
    public int m_123343_() {
        return z;
    }

    /** asLong: x (26 bits), z (26 bits), y (12 bits). */
    public long m_121878_() {
        return ((x & XZ_MASK) << X_OFFSET) | ((z & XZ_MASK) << Z_OFFSET) | (y & Y_MASK);
    }

    /** offset */
    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(x + dx, y + dy, z + dz);
    }

    public BlockPos relative(Direction direction) {
        return m_7918_(direction.m_122429_(), direction.m_122430_(), direction.m_122431_());
    }

    /** immutable */
    public BlockPos m_7949_() {
        return this;
    }

    /** above */
    public BlockPos m_7494_() {
        return relative(Direction.UP);
    }

    /** below */
    public BlockPos m_7495_() {
        return relative(Direction.DOWN);
    }

    /** north */
    public BlockPos m_122012_() {
        return relative(Direction.NORTH);
    }

    /** south */
    public BlockPos m_122019_() {
        return relative(Direction.SOUTH);
    }

    /** west */
    public BlockPos m_122024_() {
        return relative(Direction.WEST);
    }

    /** east */
    public BlockPos m_122029_() {
        return relative(Direction.EAST);
    }

    /** betweenClosed: every position in the box spanned by the two corners, x fastest, then y, then z. */
    public static Iterable<BlockPos> m_121940_(BlockPos a, BlockPos b) {
        int minX = Math.min(a.x, b.x), minY = Math.min(a.y, b.y), minZ = Math.min(a.z, b.z);
        int sizeX = Math.max(a.x, b.x) - minX + 1;
        int sizeY = Math.max(a.y, b.y) - minY + 1;
        int sizeZ = Math.max(a.z, b.z) - minZ + 1;
        long total = (long) sizeX * sizeY * sizeZ;
        return () -> new Iterator<>() {
            private long index;

            @Override
            public boolean hasNext() {
                return index < total;
            }

            @Override
            public BlockPos next() {
                // Each step gives a new instance here, so positions can be stored as they are; the
                // game's iterator reuses one mutable cursor, which has to be made immutable before
                // it is kept.
                if (index >= total) throw new NoSuchElementException();
                int dx = (int) (index % sizeX);
                int dy = (int) ((index / sizeX) % sizeY);
                int dz = (int) (index / ((long) sizeX * sizeY));
                index++;
                return new BlockPos(minX + dx, minY + dy, minZ + dz);
            }
        };
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockPos other && x == other.x && y == other.y && z == other.z;
    }

    @Override
    public int hashCode() {
        return (y + z * 31) * 31 + x;
    }

    @Override
    public String toString() {
        return "BlockPos{x=" + x + ", y=" + y + ", z=" + z + "}";
    }
}
