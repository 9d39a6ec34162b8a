package squeek.applecore.api;

import net.minecraft.entity.player.EntityPlayer;

/** Stand-in for AppleCore's accessor: a player's maximum hunger. */
public interface IAppleCoreAccessor {
    int getMaxHunger(EntityPlayer player);
}
