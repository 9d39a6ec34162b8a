package net.minecraft.item;

/** Stand-in for Minecraft 1.12.2's food item: the hunger and saturation modifier it gives. */
public class ItemFood extends Item {
    private final int healAmount;
    private final float saturationModifier;

    /**
     * Ignores wolfFood; Minecraft stores it.
     */
    public ItemFood(int healAmount, float saturationModifier, boolean wolfFood) {
        this.healAmount = healAmount;
        this.saturationModifier = saturationModifier;
    }

    public int func_150905_g(ItemStack stack) {
        return healAmount;
    }

    public float func_150906_h(ItemStack stack) {
        return saturationModifier;
    }
}
