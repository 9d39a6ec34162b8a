package ca.wescook.nutrition.events;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;

/** Stand-in for Nutrition's eating handler: credits nutrition for the stack that was eaten. */
public class EventEatFood {
    private final List<ItemStack> credited = new ArrayList<>();

    public void finishUsingItem(LivingEntityUseItemEvent.Finish event) {
        ItemStack eaten = event.getItem();
        if (eaten.func_190926_b()) {
            return;
        }
        credited.add(eaten);
    }

    /** The stacks nutrition was credited for. */
    public List<ItemStack> getCredited() {
        return credited;
    }
}
