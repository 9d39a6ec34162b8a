package net.blay09.mods.cookingforblockheads.api;

/** Stand-in for Cooking for Blockheads' recipe status in the recipe book. */
public enum RecipeStatus {
    AVAILABLE, MISSING_TOOLS, MISSING_INGREDIENTS
}
