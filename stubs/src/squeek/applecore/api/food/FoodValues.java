package squeek.applecore.api.food;

/** Stand-in for AppleCore's food values: hunger and saturation modifier. */
public class FoodValues {
    public final int hunger;
    public final float saturationModifier;

    public FoodValues(int hunger, float saturationModifier) {
        this.hunger = hunger;
        this.saturationModifier = saturationModifier;
    }
}
