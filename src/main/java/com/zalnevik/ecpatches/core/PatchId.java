package com.zalnevik.ecpatches.core;

/** Each patch and runtime hook that the settings file can turn off, with its key there. */
public enum PatchId {
    /**
     * Each key is the name in the settings file; renaming one turns that patch back on for
     * existing files, since a missing key means on.
     */
    ASTRAL_PERK_FORMULA("astralPerkLevelFormulaEnabled"),
    CFB_MISSING_TOOLS_SORT("cookingForBlockheadsMissingToolsSort"),
    NUTRITION_LUNCHBOX("nutritionLunchbox"),
    SCALING_FEAST_SATURATION_HUD("scalingFeastSaturationHud"),
    VFP_FOOD("vanillaFoodPantryServings"),
    VFP_FOOD_VALUES("vanillaFoodPantryFoodValues"),
    /**
     * A runtime event hook rather than a class edit.
     */
    PLAYER_SATURATION("clampNegativeSaturation");

    public final String key;

    PatchId(String key) {
        this.key = key;
    }
}
