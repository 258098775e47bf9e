/*
 * Declares every item the mod adds under the "animalia" namespace and hands them all to the game
 * through one DeferredRegister. Each public field is a DeferredHolder created at class load from a
 * supplier. The supplier runs only later, when the item registry is populated after register(bus)
 * has attached ITEMS to the mod event bus. The entries are spawn eggs bound to ModEntities types,
 * BlockItems that place ModBlocks blocks, items of the mod's own classes, and plain Items with
 * default properties. Other code reaches an item through its holder's get(), which works only once
 * that registration has run.
 */
package com.lannenor.registry;

import com.lannenor.item.CrocodileEggItem;
import com.lannenor.item.CrocodileSpawnEggItem;
import com.lannenor.item.HippopotamusPeltBootsItem;
import com.lannenor.item.HippopotamusSweatBottleItem;
import com.lannenor.item.JaguarPeltCapeItem;
import com.lannenor.item.MohoEggItem;
import com.lannenor.item.MohoSpawnEggItem;
import com.lannenor.item.WaterDaggerItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.DeferredSpawnEggItem;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Item registry. */
public final class ModItems {
    /**
     * Private and empty so the class is never instantiated and only holds static registry fields.
     */
    private ModItems() {}

    /**
     * Must stay above every field that calls ITEMS.register. Static fields initialise in source
     * order, so a holder declared earlier would see ITEMS still null and class loading would fail
     * with a NullPointerException. The second argument is the namespace, so an entry named "ivory"
     * gets the id animalia:ivory.
     */
    private static final DeferredRegister<Item> ITEMS =
            DeferredRegister.create(Registries.ITEM, "animalia");

    // --- Spawn eggs ---------------------------------------------------------
    public static final DeferredHolder<Item, Item> JAGUAR_SPAWN_EGG =
            ITEMS.register("jaguar_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.JAGUAR, 0xFFCC00, 0x76412D, new Item.Properties()));

    /**
     * Uses the mod's own CrocodileSpawnEggItem instead of DeferredSpawnEggItem, with the same
     * argument shape: the entity holder, a base color and a spot color written as 0xRRGGBB, and
     * default properties. The entity holder is passed unresolved, so the entity type need not be
     * registered when this line runs.
     */
    public static final DeferredHolder<Item, Item> CROCODILE_SPAWN_EGG =
            ITEMS.register("crocodile_spawn_egg", () -> new CrocodileSpawnEggItem(
                    ModEntities.CROCODILE, 0x9F8C07, 0x5F473B, new Item.Properties()));

    /**
     * The field name and the registry name differ. Only the string "hippopotamus_spawn_egg"
     * reaches the game, so models, recipes, loot tables and saved worlds refer to that id, and
     * changing it orphans items already stored under the old one.
     */
    public static final DeferredHolder<Item, Item> HIPPO_SPAWN_EGG =
            ITEMS.register("hippopotamus_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.HIPPO, 0x7C5D6B, 0xD495A0, new Item.Properties()));

    /**
     * Same pattern as the other library eggs: DeferredSpawnEggItem with the RHINOCEROS entity
     * holder and two egg colors.
     */
    public static final DeferredHolder<Item, Item> RHINOCEROS_SPAWN_EGG =
            ITEMS.register("rhinoceros_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.RHINOCEROS, 0xCBC6BD, 0x686158, new Item.Properties()));

    public static final DeferredHolder<Item, Item> ELEPHANT_SPAWN_EGG =
            ITEMS.register("elephant_spawn_egg", () -> new DeferredSpawnEggItem(
                    ModEntities.ELEPHANT, 0x8B7156, 0xE8CB9B, new Item.Properties()));

    /**
     * MohoSpawnEggItem is the second custom egg class here. Like the crocodile one, it receives
     * the entity holder and colors rather than a resolved EntityType.
     */
    public static final DeferredHolder<Item, Item> MOHO_SPAWN_EGG =
            ITEMS.register("moho_spawn_egg", () -> new MohoSpawnEggItem(
                    ModEntities.MOHO, 0x3D3838, 0xFFFF00, new Item.Properties()));

    // --- Jaguar products ----------------------------------------------------
    public static final DeferredHolder<Item, Item> JAGUAR_PELT =
            ITEMS.register("jaguar_pelt", () -> new Item(new Item.Properties()));
    /**
     * ModBlocks.JAGUAR_PELT_CARPET.get() sits inside the supplier, so it runs at item
     * registration, after blocks are registered. Calling it at class load would fail because the
     * block holder is not yet bound. The BlockItem is what lets a player hold and place the block.
     */
    public static final DeferredHolder<Item, Item> JAGUAR_PELT_CARPET =
            ITEMS.register("jaguar_pelt_carpet", () -> new BlockItem(
                    (Block) ModBlocks.JAGUAR_PELT_CARPET.get(), new Item.Properties()));
    /**
     * Only a fresh default Item.Properties is passed, so anything beyond a plain item comes from
     * JaguarPeltCapeItem itself.
     */
    public static final DeferredHolder<Item, Item> JAGUAR_PELT_CAPE =
            ITEMS.register("jaguar_pelt_cape", () -> new JaguarPeltCapeItem(new Item.Properties()));

    // --- Hippopotamus products ----------------------------------------------
    public static final DeferredHolder<Item, Item> THICK_HIPPOPOTAMUS_PELT =
            ITEMS.register("thick_hippopotamus_pelt", () -> new Item(new Item.Properties()));
    /**
     * Behaviour comes from HippopotamusSweatBottleItem. This line only fixes the id and starts the
     * item from default properties.
     */
    public static final DeferredHolder<Item, Item> HIPPOPOTAMUS_SWEAT_BOTTLE =
            ITEMS.register("hippopotamus_sweat_bottle", () -> new HippopotamusSweatBottleItem(new Item.Properties()));
    public static final DeferredHolder<Item, Item> HIPPOPOTAMUS_PELT_BOOTS =
            ITEMS.register("hippopotamus_pelt_boots", () -> new HippopotamusPeltBootsItem(new Item.Properties()));

    // --- Elephant products --------------------------------------------------
    public static final DeferredHolder<Item, Item> IVORY =
            ITEMS.register("ivory", () -> new Item(new Item.Properties()));
    /**
     * Each ivory entry from here on pairs one ModBlocks holder with a BlockItem of the same name.
     * A new ivory block needs both the block in ModBlocks and a matching line here, or the block
     * has no item form.
     */
    public static final DeferredHolder<Item, Item> IVORY_BLOCK =
            ITEMS.register("ivory_block", () -> new BlockItem((Block) ModBlocks.IVORY_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> SMOOTH_IVORY_BLOCK =
            ITEMS.register("smooth_ivory_block", () -> new BlockItem((Block) ModBlocks.SMOOTH_IVORY_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> SMOOTH_IVORY_STAIRS =
            ITEMS.register("smooth_ivory_stairs", () -> new BlockItem((Block) ModBlocks.SMOOTH_IVORY_STAIRS.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> SMOOTH_IVORY_SLAB =
            ITEMS.register("smooth_ivory_slab", () -> new BlockItem((Block) ModBlocks.SMOOTH_IVORY_SLAB.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> SMOOTH_IVORY_WALL =
            ITEMS.register("smooth_ivory_wall", () -> new BlockItem((Block) ModBlocks.SMOOTH_IVORY_WALL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> POLISHED_IVORY_BLOCK =
            ITEMS.register("polished_ivory_block", () -> new BlockItem((Block) ModBlocks.POLISHED_IVORY_BLOCK.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> POLISHED_IVORY_STAIRS =
            ITEMS.register("polished_ivory_stairs", () -> new BlockItem((Block) ModBlocks.POLISHED_IVORY_STAIRS.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> POLISHED_IVORY_SLAB =
            ITEMS.register("polished_ivory_slab", () -> new BlockItem((Block) ModBlocks.POLISHED_IVORY_SLAB.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> IVORY_BRICKS =
            ITEMS.register("ivory_bricks", () -> new BlockItem((Block) ModBlocks.IVORY_BRICKS.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> IVORY_BRICK_STAIRS =
            ITEMS.register("ivory_brick_stairs", () -> new BlockItem((Block) ModBlocks.IVORY_BRICK_STAIRS.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> IVORY_BRICK_SLAB =
            ITEMS.register("ivory_brick_slab", () -> new BlockItem((Block) ModBlocks.IVORY_BRICK_SLAB.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> IVORY_BRICK_WALL =
            ITEMS.register("ivory_brick_wall", () -> new BlockItem((Block) ModBlocks.IVORY_BRICK_WALL.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> IVORY_PILLAR =
            ITEMS.register("ivory_pillar", () -> new BlockItem((Block) ModBlocks.IVORY_PILLAR.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> CHISELED_IVORY_BLOCK =
            ITEMS.register("chiseled_ivory_block", () -> new BlockItem((Block) ModBlocks.CHISELED_IVORY_BLOCK.get(), new Item.Properties()));
    /**
     * Although named like an ornament, the figurine is a placeable block here, since it wraps
     * ModBlocks.ELEPHANT_FIGURINE.
     */
    public static final DeferredHolder<Item, Item> ELEPHANT_FIGURINE =
            ITEMS.register("elephant_figurine", () -> new BlockItem((Block) ModBlocks.ELEPHANT_FIGURINE.get(), new Item.Properties()));

    // --- Rhinoceros products -----------------------------------------------
    public static final DeferredHolder<Item, Item> RHINOCEROS_HORN =
            ITEMS.register("rhinoceros_horn", () -> new BlockItem((Block) ModBlocks.RHINOCEROS_HORN.get(), new Item.Properties()));
    /**
     * The horn and this decorated variant are both BlockItems, so using either on a surface places
     * the matching ModBlocks block.
     */
    public static final DeferredHolder<Item, Item> DECORATED_RHINOCEROS_HORN =
            ITEMS.register("decorated_rhinoceros_horn", () -> new BlockItem((Block) ModBlocks.DECORATED_RHINOCEROS_HORN.get(), new Item.Properties()));
    public static final DeferredHolder<Item, Item> RHINOCEROS_FIGURINE =
            ITEMS.register("rhinoceros_figurine", () -> new BlockItem((Block) ModBlocks.RHINOCEROS_FIGURINE.get(), new Item.Properties()));

    // --- Crocodile products -------------------------------------------------
    public static final DeferredHolder<Item, Item> CROCODILE_TOOTH =
            ITEMS.register("crocodile_tooth", () -> new Item(new Item.Properties()));
    /**
     * CrocodileEggItem gets default properties, so whatever it does beyond a plain item comes from
     * that class.
     */
    public static final DeferredHolder<Item, Item> CROCODILE_EGG =
            ITEMS.register("crocodile_egg", () -> new CrocodileEggItem(new Item.Properties()));

    // --- Moho ---------------------------------------------------------------
    public static final DeferredHolder<Item, Item> MOHO_EGG =
            ITEMS.register("moho_egg", () -> new MohoEggItem(new Item.Properties()));

    /**
     * Plain Item with default properties and no linked block or entity.
     */
    public static final DeferredHolder<Item, Item> BABY_CROCODILE_IN_THE_EGG =
            ITEMS.register("baby_crocodile_in_the_egg", () -> new Item(new Item.Properties()));

    // --- Water dagger -------------------------------------------------------
    public static final DeferredHolder<Item, Item> WATER_DAGGER =
            ITEMS.register("water_dagger", () -> new WaterDaggerItem(new Item.Properties()));

    // --- Logos --------------------------------------------------------------
    public static final DeferredHolder<Item, Item> ANIMALIA_LOGO =
            ITEMS.register("animalia_logo", () -> new Item(new Item.Properties()));

    /**
     * Like every entry from here down to BAROQUE, this is a plain Item with default properties.
     * Only the registry id distinguishes these entries, and that id also names the item model the
     * game loads, for example animalia:jaguar_logo.
     */
    public static final DeferredHolder<Item, Item> JAGUAR_LOGO =
            ITEMS.register("jaguar_logo", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> TRUE_NATURALIST_LOGO =
            ITEMS.register("true_naturalist_logo", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SMALL_SWEET_BABIES_LOGO =
            ITEMS.register("small_sweet_babies_logo", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SMILE =
            ITEMS.register("smile", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> TICK_TOCK =
            ITEMS.register("tick_tock", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> STOMACH =
            ITEMS.register("stomach", () -> new Item(new Item.Properties()));

    /**
     * This is the item animalia:hydrodynamic. ModMobEffects registers a mob effect with the same
     * path, which is allowed because ids only need to be unique within one registry.
     */
    public static final DeferredHolder<Item, Item> HYDRODYNAMIC =
            ITEMS.register("hydrodynamic", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> BEGEMOTH =
            ITEMS.register("begemoth", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> WHAT_A_BEAST =
            ITEMS.register("what_a_beast", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> OM_NOM =
            ITEMS.register("om_nom", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> MOTO_MOTO =
            ITEMS.register("moto_moto", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> RED_BOOK =
            ITEMS.register("red_book", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> THIS_IS_UNICORN =
            ITEMS.register("this_is_unicorn", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> HORN_NO_MORE =
            ITEMS.register("horn_no_more", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> AND_NO_POACHING =
            ITEMS.register("and_no_poaching", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SOUVENIR =
            ITEMS.register("souvenir", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> PIERCING =
            ITEMS.register("piercing", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> EXCELLENT_MEMORY =
            ITEMS.register("excellent_memory", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> BAGHEERA =
            ITEMS.register("bagheera", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> HEAVY_RARITY =
            ITEMS.register("heavy_rarity", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> JAGUAR_MENT =
            ITEMS.register("jaguar_ment", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SPOT_ON =
            ITEMS.register("spot_on", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> HIPPOALLERGENIC =
            ITEMS.register("hippoallergenic", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> AT_THE_BOTTOM =
            ITEMS.register("at_the_bottom", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SILENCED_FOREVER =
            ITEMS.register("silenced_forever", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> GROUND_SHAKER =
            ITEMS.register("ground_shaker", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> DENTIST =
            ITEMS.register("dentist", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> SWEET_TOOTH =
            ITEMS.register("sweet_tooth", () -> new Item(new Item.Properties()));

    public static final DeferredHolder<Item, Item> IMMORTALIZED =
            ITEMS.register("immortalized", () -> new Item(new Item.Properties()));

    /**
     * A new entry follows the same pattern: a unique lowercase name and a supplier that builds a
     * fresh item each time it is called. DeferredRegister rejects a name that is already used.
     */
    public static final DeferredHolder<Item, Item> BAROQUE =
            ITEMS.register("baroque", () -> new Item(new Item.Properties()));

    /**
     * Must be called with the mod's event bus before its registry events fire. Without this call
     * none of the suppliers above ever run, and every holder's get() fails.
     */
    public static void register(IEventBus bus) {
        ITEMS.register(bus);
    }
}
