/*
 * Checks that each bytecode patch, once applied, makes its target class behave as intended when it
 * is driven the way the game drives it. Most tests follow one sequence: build the patch, read its
 * target class into an ASM ClassNode, edit the method found by the patch's name and descriptor,
 * define the edited node in a fresh EditedClasses loader, create an instance, and invoke it
 * reflectively through call. The Astral test instead loads a class already edited by
 * EditedClasses.astral. Tests change static state such as the loaded-mod list and
 * AppleCoreAPI.accessor and do not restore it afterwards.
 */
package com.zalnevik.ecpatches.core.patches;

import static com.zalnevik.ecpatches.core.patches.EditedClasses.call;
import static com.zalnevik.ecpatches.core.patches.EditedClasses.method;
import static com.zalnevik.ecpatches.core.patches.EditedClasses.read;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.zalnevik.ecpatches.compat.CookingMissingToolsSortButton;
import com.zalnevik.ecpatches.core.PatchSettings;
import com.zalnevik.ecpatches.runtime.AstralPerkCurve;
import com.zalnevik.ecpatches.runtime.AstralPerkHooks;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import net.blay09.mods.cookingforblockheads.api.FoodRecipeWithStatus;
import net.blay09.mods.cookingforblockheads.api.RecipeStatus;
import net.minecraft.entity.player.EntityPlayer;
import net.minecraft.item.Item;
import net.minecraft.item.ItemFood;
import net.minecraft.item.ItemStack;
import net.minecraft.network.NetworkManager;
import net.minecraft.util.FoodStats;
import net.minecraft.world.World;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.fml.common.Loader;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.objectweb.asm.tree.ClassNode;

import squeek.applecore.api.AppleCoreAPI;
import squeek.applecore.api.food.FoodValues;

/** Each patch's edit run on its stand-in target, then the edited class called as the game would. */
class PatchEditsTest {
    /**
     * Binary name of the pantry item class. The two pantry tests create it by this name with
     * constructor arguments, not through patch.className.
     */
    private static final String VFP = "org.jwaresoftware.mcmods.vfp.common.VfpPantryItem";

    /**
     * JUnit supplies a fresh, empty folder for each test, so PatchSettings.load finds no settings
     * left over from a real game.
     */
    @TempDir
    Path game;

    /**
     * Builds a player in a client or server world and sets the given food level and saturation on
     * its FoodStats. The Astral results below differ only by that world side, and the food patches
     * read these two values.
     */
    private static EntityPlayer player(boolean client, int food, float saturation) {
        EntityPlayer player = new EntityPlayer(new World(client));
        player.func_71024_bL().func_75114_a(food);
        player.func_71024_bL().func_75119_b(saturation);
        return player;
    }

    @Test
    void astralLevelsFollowTheFormulaOnTheServerAndTheReceivedCurveOnTheClient() throws Exception {
        // With an empty folder the default formula applies, which produces the 1000 and 5000
        // thresholds checked below.
        PatchSettings.load(game.toFile());
        Class<?> type = EditedClasses.astral(null).loadClass(AstralPerkLevelPatch.TARGET);
        Object manager = type.getField("INSTANCE").get(null);
        // The edit must leave a public static boolean named ect$astral$ plus the method name, set
        // to true, for each of these five methods. getField throws if any of these fields is
        // absent.
        for (String name : new String[] {"getLevel", "getExpForLevel", "getNextLevelPercent", "getLevelCapFor",
                "resolveLevelCap"}) {
            assertTrue(type.getField("ect$astral$" + name).getBoolean(null));
        }
        EntityPlayer server = player(false, 20, 0);
        EntityPlayer client = player(true, 20, 0);
        // The default formula gives 1000, 5000, 14000, ...; the stand-in's own table 150, 450, ...
        assertEquals(1000L, call(manager, "getExpForLevel", 2, server));
        // 4999 is one short of the 5000 that level 3 needs, so the level is 2.
        assertEquals(2, call(manager, "getLevel", 4999L, server));
        // Before any curve arrives, the client falls back to the class's own table, where level 2
        // starts at 150 (150 * 1).
        assertEquals(150L, call(manager, "getExpForLevel", 2, client));

        NetworkManager connection = new NetworkManager();
        // The client session for this connection must begin first, because accept ignores a
        // connection that has no live session.
        AstralPerkHooks.CLIENT.begin(connection);
        AstralPerkHooks.CLIENT.accept(connection, new AstralPerkCurve(true, new long[] {10, 20, 40}));
        // The thresholds 10, 20 and 40 are running totals for levels 1 to 3, so level 3 starts at
        // the level 2 total of 20.
        assertEquals(20L, call(manager, "getExpForLevel", 3, client));
        // 15 XP is past 10 but below 20, which makes it level 2, and (15 - 10) / (20 - 10) = 0.5.
        assertEquals(0.5F, call(manager, "getNextLevelPercent", 15.0, client));
        // The client cap becomes the curve's length, 3, while the server still reports the
        // configured 30.
        assertEquals(3, call(manager, "resolveLevelCap", client));
        assertEquals(30, call(manager, "getLevelCapFor", server));
        // Closes the session begun above for this connection.
        AstralPerkHooks.CLIENT.end(connection);
    }

    @Test
    void cookingRecipeListKeepsTheMissingToolsOrderOnRefresh() throws Exception {
        CookingSortRefreshPatch patch = new CookingSortRefreshPatch();
        ClassNode owner = read(patch.className);
        // Only the method matching the patch's name and descriptor is edited, and this happens
        // before the node is defined as a class.
        patch.edit(method(owner, patch.methodName, patch.descriptor), false);
        Object book = new EditedClasses(null).define(owner).create(patch.className);
        // Apple pie gets MISSING_TOOLS and Bread gets AVAILABLE, and they are passed in that
        // order.
        FoodRecipeWithStatus tools = new FoodRecipeWithStatus(new ItemStack(new Item(), 1).func_151001_c("Apple pie"),
                RecipeStatus.MISSING_TOOLS);
        FoodRecipeWithStatus ready = new FoodRecipeWithStatus(new ItemStack(new Item(), 1).func_151001_c("Bread"),
                RecipeStatus.AVAILABLE);

        // The unedited setItemList copies recipes in input order, so Bread coming first shows that
        // the edited refresh sorts with the comparator set here.
        call(book, "setSortComparator", new CookingMissingToolsSortButton().getComparator(null));
        call(book, "setItemList", Arrays.asList(tools, ready));
        assertEquals(Arrays.asList(ready, tools), call(book, "getRecipeSlots"));

        // With a comparator that calls every pair equal, the input order survives. This shows the
        // refresh uses the current comparator rather than a fixed missing-tools order.
        call(book, "setSortComparator", (Comparator<FoodRecipeWithStatus>) (a, b) -> 0);
        call(book, "setItemList", Arrays.asList(tools, ready));
        assertEquals(Arrays.asList(tools, ready), call(book, "getRecipeSlots"));
    }

    @Test
    void nutritionGetsAOneItemCopyOfAUsedUpStack() throws Exception {
        NutritionLunchboxPatch patch = new NutritionLunchboxPatch();
        ClassNode owner = read(patch.className);
        patch.edit(method(owner, patch.methodName, patch.descriptor), false);
        Object handler = new EditedClasses(null).define(owner).create(patch.className);
        // A count of 0 makes the stack empty, like a used-up stack, and the unedited handler
        // returns early on empty stacks.
        ItemStack eaten = new ItemStack(new Item(), 0);

        call(handler, "finishUsingItem", new LivingEntityUseItemEvent.Finish(eaten));
        List<?> credited = (List<?>) call(handler, "getCredited");
        assertEquals(1, credited.size());
        // The handler must credit a separate one-item copy and leave the eaten stack at 0.
        assertNotSame(eaten, credited.get(0));
        assertEquals(1, ((ItemStack) credited.get(0)).func_190916_E());
        assertEquals(0, eaten.func_190916_E());
    }

    @Test
    void scalingFeastHidesTheSaturationBarOnlyWhenNegative() throws Exception {
        ScalingFeastSaturationHudPatch patch = new ScalingFeastSaturationHudPatch();
        ClassNode owner = read(patch.className);
        patch.edit(method(owner, patch.methodName, patch.descriptor), false);
        Object bar = new EditedClasses(null).define(owner).create(patch.className);

        // Only a negative saturation hides the bar; zero still draws it.
        assertEquals(false, call(bar, "shouldDraw", player(false, 20, -0.5F)));
        assertEquals(true, call(bar, "shouldDraw", player(false, 20, 0.0F)));
    }

    @Test
    void vanillaFoodPantryServesTheHungerGapUpToTheMaximum() throws Exception {
        VfpFoodPatch patch = new VfpFoodPatch();
        ClassNode owner = read(patch.className);
        patch.edit(method(owner, patch.methodName, patch.descriptor), false);
        EditedClasses loader = new EditedClasses(null).define(owner);
        // The item is made with 10 and 0.5F as its first two arguments and 40 as its last. The 10
        // is what a full player is served below.
        Object item = loader.create(VFP, 10, 0.5F, 40);

        // With no mods loaded the maximum is 20, so a player at 17 is served the gap 20 - 17 = 3.
        Loader.setLoadedMods();
        ItemStack plain = new ItemStack((Item) item, 1);
        call(item, "func_77654_b", plain, null, player(false, 17, 0));
        assertEquals(3, call(item, "getFoodPointsUsed", plain));

        // With AppleCore loaded the maximum comes from its accessor, set here to 30 for every
        // player, so a player at 27 is served 30 - 27 = 3.
        Loader.setLoadedMods("applecore");
        AppleCoreAPI.accessor = player -> 30;
        ItemStack raised = new ItemStack((Item) item, 1);
        call(item, "func_77654_b", raised, null, player(false, 27, 0));
        assertEquals(3, call(item, "getFoodPointsUsed", raised));

        // A full player has no gap, so the whole 10 is served instead.
        Loader.setLoadedMods();
        ItemStack full = new ItemStack((Item) item, 1);
        call(item, "func_77654_b", full, null, player(false, 20, 0));
        assertEquals(10, call(item, "getFoodPointsUsed", full));

        // A last argument of 0 leaves nothing to serve: the same stack comes back with its count
        // still 1, and hunger stays at 10.
        Object empty = loader.create(VFP, 10, 0.5F, 0);
        ItemStack invalid = new ItemStack((Item) empty, 1);
        EntityPlayer hungry = player(false, 10, 0);
        assertSame(invalid, call(empty, "func_77654_b", invalid, null, hungry));
        assertEquals(1, invalid.func_190916_E());
        assertEquals(10, hungry.func_71024_bL().func_75116_a());
    }

    @Test
    void vanillaFoodPantryReportsTheServingToAppleCoreWhileItIsEaten() throws Exception {
        VfpFoodValuesPatch patch = new VfpFoodValuesPatch();
        ClassNode owner = read(patch.className);
        // This patch's edit takes the whole class as well as the method.
        patch.edit(owner, method(owner, patch.methodName, patch.descriptor), false);
        Object item = new EditedClasses(null).define(owner).create(VFP, 4, 0.25F, 40);
        Loader.setLoadedMods("applecore");
        // As AppleCore does: food eaten from a stack gives that stack's food values.
        FoodStats stats = new FoodStats() {
            @Override
            public void func_151686_a(ItemFood food, ItemStack stack) {
                try {
                    // getFoodValues is called reflectively on the stack's item. Any failure is
                    // rethrown unchecked, because the override cannot declare checked exceptions.
                    FoodValues values = (FoodValues) call(stack.func_77973_b(), "getFoodValues", stack);
                    func_75122_a(values.hunger, values.saturationModifier);
                } catch (Exception error) {
                    throw new IllegalStateException(error);
                }
            }
        };
        // Starting from 10 food and 0 saturation makes the added amounts easy to read off.
        stats.func_75114_a(10);
        stats.func_75119_b(0.0F);
        // The player hands out this FoodStats, so eating reaches the override above.
        EntityPlayer player = new EntityPlayer(new World(false)) {
            @Override
            public FoodStats func_71024_bL() {
                return stats;
            }
        };

        // A serving of 3 at modifier 0.5 must add 3 food (10 to 13) and 3 * 0.5 * 2 = 3.0
        // saturation. To get that, getFoodValues has to report the serving during consumption
        // instead of the item's own 4 and 0.25.
        call(item, "onPortionConsumed", new ItemStack((Item) item, 1), 3, 0.5F, null, player);
        assertEquals(13, stats.func_75116_a());
        assertEquals(3.0F, stats.func_75115_e());
        // Afterwards the item reports its own 4 and 0.25 again.
        FoodValues own = (FoodValues) call(item, "getFoodValues", new ItemStack((Item) item, 1));
        assertEquals(4, own.hunger);
        assertEquals(0.25F, own.saturationModifier);
    }
}
