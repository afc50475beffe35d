// Stand-in for Minecraft's Items (net.minecraft.world.item.Items): not the real class, only what this mod calls.
// The stand-in's small vanilla item set: the items that the bundled recipes, the Redstoner trades and the tests name,
// with their max stack sizes, and the vanilla item tags the recipes use.
package net.minecraft.world.item;

import java.util.Arrays;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public final class Items {
    public static final Item AIR = register("air");
    public static final Item STICK = register("stick");
    public static final Item REDSTONE = register("redstone");
    public static final Item REDSTONE_TORCH = register("redstone_torch");
    public static final Item REPEATER = register("repeater");
    public static final Item COMPARATOR = register("comparator");
    public static final Item LEVER = register("lever");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item STONE_BUTTON = register("stone_button");
    public static final Item STONE = register("stone");
    public static final Item REDSTONE_LAMP = register("redstone_lamp");
    public static final Item GLOWSTONE = register("glowstone");
    public static final Item PISTON = register("piston");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item STICKY_PISTON = register("sticky_piston");
    public static final Item SLIME_BALL = register("slime_ball");
    public static final Item OBSERVER = register("observer");
    public static final Item QUARTZ = register("quartz");
    public static final Item DROPPER = register("dropper");
    public static final Item DISPENSER = register("dispenser");
    public static final Item BOW = register("bow", 1);
    public static final Item HOPPER = register("hopper");
    public static final Item CHEST = register("chest");
    public static final Item OAK_PLANKS = register("oak_planks");
    public static final Item SPRUCE_PLANKS = register("spruce_planks");
    public static final Item BIRCH_PLANKS = register("birch_planks");
    public static final Item OAK_LOG = register("oak_log");
    public static final Item SPRUCE_LOG = register("spruce_log");
    public static final Item BIRCH_LOG = register("birch_log");
    public static final Item QUARTZ_BLOCK = register("quartz_block");
    public static final Item STRING = register("string");
    public static final Item WHITE_WOOL = register("white_wool");
    public static final Item REDSTONE_BLOCK = register("redstone_block");
    public static final Item IRON_BLOCK = register("iron_block");
    public static final Item SMOOTH_STONE = register("smooth_stone");
    public static final Item ANDESITE = register("andesite");
    public static final Item DIORITE = register("diorite");
    public static final Item GRANITE = register("granite");
    public static final Item EMERALD = register("emerald");
    public static final Item STONE_PRESSURE_PLATE = register("stone_pressure_plate");
    public static final Item RAIL = register("rail");
    public static final Item TRIPWIRE_HOOK = register("tripwire_hook");
    public static final Item TARGET = register("target");
    public static final Item NOTE_BLOCK = register("note_block");
    public static final Item DETECTOR_RAIL = register("detector_rail");
    public static final Item ACTIVATOR_RAIL = register("activator_rail");
    public static final Item DAYLIGHT_DETECTOR = register("daylight_detector");
    public static final Item LECTERN = register("lectern");
    public static final Item JUKEBOX = register("jukebox");
    public static final Item POWERED_RAIL = register("powered_rail");
    public static final Item MINECART = register("minecart", 1);
    public static final Item CHEST_MINECART = register("chest_minecart", 1);
    public static final Item FURNACE_MINECART = register("furnace_minecart", 1);
    public static final Item HOPPER_MINECART = register("hopper_minecart", 1);
    public static final Item TNT_MINECART = register("tnt_minecart", 1);
    public static final Item TRAPPED_CHEST = register("trapped_chest");
    public static final Item CALIBRATED_SCULK_SENSOR = register("calibrated_sculk_sensor");
    public static final Item LIGHTNING_ROD = register("lightning_rod");
    public static final Item HEAVY_WEIGHTED_PRESSURE_PLATE = register("heavy_weighted_pressure_plate");
    public static final Item LIGHT_WEIGHTED_PRESSURE_PLATE = register("light_weighted_pressure_plate");
    public static final Item TNT = register("tnt");
    public static final Item BELL = register("bell");
    public static final Item CAULDRON = register("cauldron");
    public static final Item COMPOSTER = register("composter");
    public static final Item BARREL = register("barrel");
    public static final Item CRAFTER = register("crafter");

    static {
        // Each tag holds only the items named here, unlike Minecraft, whose planks, logs and wool
        // tags hold every wood or colour of the kind.
        tag("planks", "oak_planks", "spruce_planks", "birch_planks");
        tag("logs", "oak_log", "spruce_log", "birch_log");
        tag("wool", "white_wool");
    }

    private Items() {
    }

    private static Item register(String path) {
        return register(path, 64);
    }

    private static Item register(String path, int maxStackSize) {
        Identifier id = Identifier.withDefaultNamespace(path);
        // Every entry is a plain Item, blocks included, so its name key takes the item prefix,
        // where Minecraft gives block items such as the redstone torch the block prefix.
        return Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id)).stacksTo(maxStackSize)));
    }

    private static void tag(String path, String... items) {
        BuiltInRegistries.ITEM.bindTag(Identifier.withDefaultNamespace(path), Arrays.stream(items).map(Identifier::withDefaultNamespace).toList());
    }
}
