package yeelp.scalingfeast.hud;

import net.minecraft.entity.player.EntityPlayer;

/** Stand-in for Scaling Feast's upper saturation bar: always drawn. */
public class ScalingFeastUpperSaturationBarDrawable {
    public boolean shouldDraw(EntityPlayer player) {
        return true;
    }
}
