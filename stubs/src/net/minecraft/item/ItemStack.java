package net.minecraft.item;

/** Stand-in for Minecraft 1.12.2's item stack: an item, a count and a display name. */
public final class ItemStack {
    public static final ItemStack field_190927_a = new ItemStack(null, 0);

    private final Item item;
    private int count;
    private String displayName;

    public ItemStack(Item item, int count) {
        this.item = item;
        this.count = count;
    }

    public Item func_77973_b() {
        return item;
    }

    public int func_190916_E() {
        return count;
    }

    public void func_190920_e(int count) {
        this.count = count;
    }

    public boolean func_190926_b() {
        return this == field_190927_a || item == null || count <= 0;
    }

    public ItemStack func_77946_l() {
        if (func_190926_b()) {
            return field_190927_a;
        }
        ItemStack copy = new ItemStack(item, count);
        copy.displayName = displayName;
        return copy;
    }

    public ItemStack func_151001_c(String name) {
        this.displayName = name;
        return this;
    }

    /**
     * Without a set name this stub returns the item's string form, unlike Minecraft, which asks
     * the item for its name.
     */
    public String func_82833_r() {
        return displayName != null ? displayName : String.valueOf(item);
    }
}
