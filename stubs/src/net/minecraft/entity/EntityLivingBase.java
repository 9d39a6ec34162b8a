package net.minecraft.entity;

import net.minecraft.world.World;

/** Stand-in for Minecraft 1.12.2's living entity: only the world it is in. */
public class EntityLivingBase {
    public World field_70170_p;

    public EntityLivingBase(World world) {
        this.field_70170_p = world;
    }
}
