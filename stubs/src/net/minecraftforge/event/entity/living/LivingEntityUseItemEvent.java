package net.minecraftforge.event.entity.living;

import net.minecraft.item.ItemStack;
import net.minecraftforge.fml.common.eventhandler.Event;

/** Stand-in for Forge's item use events: the stack being used. */
public class LivingEntityUseItemEvent extends Event {
    private final ItemStack item;

    public LivingEntityUseItemEvent(ItemStack item) {
        this.item = item;
    }

    public ItemStack getItem() {
        return item;
    }

    /** Fired when an entity finishes using an item, such as eating the last of a food. */
    public static class Finish extends LivingEntityUseItemEvent {
        public Finish(ItemStack item) {
            super(item);
        }
    }
}
