// Stand-in for Minecraft's net.minecraft.client.Camera (the game is not served by a registry): the first-person
// camera, at the local player's eyes.
package net.minecraft.client;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class Camera {
    private static final double EYE_HEIGHT = 1.62;

    private Vec3 position = new Vec3(0, 0, 0);

    /** Host: puts the camera at the entity's eyes (first person). */
    public void setup(Entity entity) {
        position = new Vec3(entity.m_20185_(), entity.m_20186_() + EYE_HEIGHT, entity.m_20189_());
    }

    /** getPosition */
    public Vec3 m_90583_() {
        return position;
    }
}
