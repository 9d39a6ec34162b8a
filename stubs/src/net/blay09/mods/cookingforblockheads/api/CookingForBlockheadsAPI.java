package net.blay09.mods.cookingforblockheads.api;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Stand-in for Cooking for Blockheads' API: the list of recipe book sort buttons. */
public class CookingForBlockheadsAPI {
    private static final List<ISortButton> SORT_BUTTONS = new CopyOnWriteArrayList<>();

    public static void addSortButton(ISortButton button) {
        SORT_BUTTONS.add(button);
    }

    public static List<ISortButton> getSortButtons() {
        return SORT_BUTTONS;
    }
}
