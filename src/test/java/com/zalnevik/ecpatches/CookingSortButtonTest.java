/*
 * Tests the Cooking for Blockheads sort button. The button must be listed with the API only when
 * the mod is reported loaded and its setting is true. Its icon and tooltip must resolve to
 * resources bundled on the classpath. Its comparator must order recipes by status group first and
 * then by name, ignoring case.
 */
package com.zalnevik.ecpatches;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnevik.ecpatches.compat.CookingMissingToolsSortButton;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import net.blay09.mods.cookingforblockheads.api.CookingForBlockheadsAPI;
import net.blay09.mods.cookingforblockheads.api.FoodRecipeWithStatus;
import net.blay09.mods.cookingforblockheads.api.ISortButton;
import net.blay09.mods.cookingforblockheads.api.RecipeStatus;
import net.minecraft.item.Item;
import net.minecraft.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CookingSortButtonTest {
    @Test
    void theButtonIsListedWithItsIconAndTooltipWhenTheModIsPresentAndTheSettingOn(@TempDir Path game)
            throws Exception {
        List<ISortButton> buttons = CookingForBlockheadsAPI.getSortButtons();
        // The list comes from a static call and may still hold buttons from earlier starts, so it
        // is emptied to make the counts below start at zero.
        buttons.clear();
        // These two starts each leave one condition false, the setting in the first and the loaded
        // mod in the second, and neither adds a button.
        Game.start(game, "cookingForBlockheadsMissingToolsSort=false\n", "cookingforblockheads");
        Game.start(game, "cookingForBlockheadsMissingToolsSort=true\n");
        assertEquals(0, buttons.size());

        Game.start(game, "cookingForBlockheadsMissingToolsSort=true\n", "cookingforblockheads");
        assertEquals(1, buttons.size());
        ISortButton button = buttons.get(0);
        // The icon prints as namespace:path; for example, a:b/c.png is looked up as
        // /assets/a/b/c.png.
        String[] icon = button.getIcon().toString().split(":");
        assertNotNull(getClass().getResource("/assets/" + icon[0] + "/" + icon[1]));
        try (InputStream lang = getClass().getResourceAsStream("/assets/eternalconfluencetweaks/lang/en_us.lang")) {
            // The \A delimiter makes next() return the whole file as one token, so startsWith
            // requires the tooltip's key to be the file's first entry.
            String text = new Scanner(lang, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(text.startsWith(button.getTooltip() + "="));
        }
    }

    @Test
    void availableFirstThenOtherStatusesThenMissingToolsEachByNameIgnoringCase() {
        FoodRecipeWithStatus banana = recipe("Banana", RecipeStatus.AVAILABLE);
        FoodRecipeWithStatus apple = recipe("apple", RecipeStatus.AVAILABLE);
        FoodRecipeWithStatus stew = recipe("stew", RecipeStatus.MISSING_INGREDIENTS);
        FoodRecipeWithStatus cake = recipe("Cake", RecipeStatus.MISSING_TOOLS);
        List<FoodRecipeWithStatus> recipes = new ArrayList<>(Arrays.asList(cake, stew, banana, apple));

        recipes.sort(new CookingMissingToolsSortButton().getComparator(null));
        // Trace: apple comes before Banana because a < b when case is ignored, even though "B"
        // comes before "a" with case. stew, which is missing ingredients, sits after both
        // available recipes, and cake, which is missing tools, comes last.
        assertEquals(Arrays.asList(apple, banana, stew, cake), recipes);
    }

    private static FoodRecipeWithStatus recipe(String name, RecipeStatus status) {
        // The name given here is what the comparator orders by.
        return new FoodRecipeWithStatus(new ItemStack(new Item(), 1).func_151001_c(name), status);
    }
}
