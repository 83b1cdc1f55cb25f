// Stand-in for Minecraft's net.minecraft.core.Direction (the game is not served by a registry): the six
// directions with their unit steps and names, and the horizontal facing of a yaw.
package net.minecraft.core;

public enum Direction {
    DOWN("down", 0, -1, 0, -1),
    UP("up", 0, 1, 0, -1),
    NORTH("north", 0, 0, -1, 2),
    SOUTH("south", 0, 0, 1, 0),
    WEST("west", -1, 0, 0, 1),
    EAST("east", 1, 0, 0, 3);

    private final String name;
    private final int stepX;
    private final int stepY;
    private final int stepZ;
    private final int data2d;

    Direction(String name, int stepX, int stepY, int stepZ, int data2d) {
        this.name = name;
        this.stepX = stepX;
        this.stepY = stepY;
        this.stepZ = stepZ;
        this.data2d = data2d;
    }

    /** fromYRot: the horizontal direction a yaw (degrees, 0 = south) faces. */
    public static Direction fromYRot(double yRot) {
        int index = (int) Math.floor(yRot / 90.0 + 0.5) & 3;
        for (Direction d : values()) {
            if (d.data2d == index) return d;
        }
        return SOUTH;
    }

    /** getStepX */
    public int m_122429_() {
        return stepX;
    }

    /** getStepY */
    public int m_122430_() {
        return stepY;
    }

    /** getStepZ */
    public int m_122431_() {
        return stepZ;
    }

    /** getName */
    public String m_122433_() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
