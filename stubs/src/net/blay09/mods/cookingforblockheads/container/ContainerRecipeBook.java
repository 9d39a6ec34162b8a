package net.blay09.mods.cookingforblockheads.container;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.FoodRecipeWithStatus;

/**
 * Stand-in for Cooking for Blockheads' recipe book container: a new recipe list replaces the
 * filtered list, and the recipe slots are laid out in that list's order.
 */
public class ContainerRecipeBook {
    private final List<FoodRecipeWithStatus> filteredItems = new ArrayList<>();
    private final List<FoodRecipeWithStatus> recipeSlots = new ArrayList<>();
    private Comparator<FoodRecipeWithStatus> currentSorting;

    public void setSortComparator(Comparator<FoodRecipeWithStatus> comparator) {
        this.currentSorting = comparator;
    }

    public void setItemList(Collection<FoodRecipeWithStatus> recipes) {
        filteredItems.clear();
        filteredItems.addAll(recipes);
        populateRecipeSlots();
    }

    private void populateRecipeSlots() {
        recipeSlots.clear();
        recipeSlots.addAll(filteredItems);
    }

    public List<FoodRecipeWithStatus> getRecipeSlots() {
        return recipeSlots;
    }
}
