package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.config.AnimaliaConfig;
import com.lannenor.entity.Jaguar;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModCreativeTabs;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModPaintingVariants;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.Test;
import standin.Host;

class ModWideTest {
    private static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath("animalia", path);
    }

    @Test
    void everyRegisterResolvesAndEachAnimalHasAttributesAndASpawnRule() {
        Host.startServer();
        for (String block : List.of("crocodile_egg", "moho_egg", "jaguar_pelt_carpet", "ivory_pillar", "rhinoceros_figurine")) {
            assertNotNull(BuiltInRegistries.BLOCK.get(id(block)), block);
        }
        assertEquals(ModItems.WATER_DAGGER.get(), BuiltInRegistries.ITEM.get(id("water_dagger")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(id("moho_egg")));
        assertNotNull(BuiltInRegistries.PARTICLE_TYPE.get(id("dizzy_star")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(id("animalia")));
        for (String animal : List.of("jaguar", "crocodile", "hippopotamus", "rhinoceros", "elephant", "moho")) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(id(animal));
            assertTrue(DefaultAttributes.hasSupplier(type), animal);
            assertNotNull(SpawnPlacements.getPlacementType(type), animal);
        }
    }

    @Test
    void creativeTabListsItsEntriesInOrderUnderTheLogo() {
        Host.startServer();
        List<ItemStack> items = ModCreativeTabs.ANIMALIA.get().getDisplayItems();
        assertEquals(35, items.size());
        assertTrue(items.get(0).is(ModItems.JAGUAR_PELT.get()));
        assertTrue(items.get(34).is(ModItems.MOHO_SPAWN_EGG.get()));
        assertTrue(ModCreativeTabs.ANIMALIA.get().getIconItem().is(ModItems.ANIMALIA_LOGO.get()));
    }

    @Test
    void biomeModifierRewritesSavannaSpawnsFromTheConfig() {
        Host.startServer();
        List<MobSpawnSettings.SpawnerData> creatures =
                BuiltInRegistries.BIOME.get(Biomes.SAVANNA).getMobSettings().getMobs(MobCategory.CREATURE);
        assertEquals("[animalia:crocodile*(1-2):20, animalia:hippopotamus*(1-3):10, animalia:rhinoceros*(1-2):1, animalia:elephant*(2-7):3]",
                creatures.toString());
        assertTrue(BuiltInRegistries.BIOME.get(Biomes.PLAINS).getMobSettings().getMobs(MobCategory.CREATURE).isEmpty());
        AnimaliaConfig.ENABLE_CROCODILE_SPAWNING.set(false);
        AnimaliaConfig.ELEPHANT_SAVANNA_WEIGHT.set(9);
        try {
            Host.startServer();
            String changed = BuiltInRegistries.BIOME.get(Biomes.SAVANNA).getMobSettings().getMobs(MobCategory.CREATURE).toString();
            assertFalse(changed.contains("crocodile"));
            assertTrue(changed.contains("animalia:elephant*(2-7):9"));
        } finally {
            AnimaliaConfig.ENABLE_CROCODILE_SPAWNING.set(true);
            AnimaliaConfig.ELEPHANT_SAVANNA_WEIGHT.set(3);
        }
    }

    @Test
    void spawnRulesAcceptTheirGroundAndRefuseAnother() {
        ServerLevel level = Host.startServer().overworld();
        BlockPos pos = new BlockPos(0, 64, 0);
        level.setBlock(pos.below(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        assertTrue(SpawnPlacements.checkSpawnRules(ModEntities.JAGUAR.get(), level, MobSpawnType.NATURAL, pos, level.getRandom()));
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(SpawnPlacements.checkSpawnRules(ModEntities.JAGUAR.get(), level, MobSpawnType.NATURAL, pos, level.getRandom()));
    }

    @Test
    void joiningAndSeeingAnimalsAwardsAdvancements() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer near = Host.joinPlayer(server, "Near");
        near.moveTo(0.5, 64, 0.5, 0, 0);
        ServerPlayer far = Host.joinPlayer(server, "Far");
        far.moveTo(-15.5, 64, 0.5, 0, 0);
        assertTrue(near.getAdvancements().isDone(id("root")));
        Jaguar jaguar = TestWorld.spawn(level, ModEntities.JAGUAR.get(), 5.5, 64, 0.5);
        jaguar.setVariant(Jaguar.JaguarVariant.BLACK_PANTHER);
        Host.tick(server, 20);
        assertTrue(near.getAdvancements().isDone(id("find_jaguar")));
        assertTrue(near.getAdvancements().isDone(id("true_naturalist")));
        assertTrue(near.getAdvancements().isDone(id("bagheera")));
        assertFalse(far.getAdvancements().isDone(id("find_jaguar")));
    }

    @Test
    void resetHungerCommandFindsTheNearestJaguarOrRefuses() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Op");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        assertEquals(List.of("No Animalia Jaguar found nearby"), TestWorld.run(server, player, 2, "animalia jaguar reset_hunger"));
        Jaguar jaguar = TestWorld.spawn(level, ModEntities.JAGUAR.get(), 3.5, 64, 0.5);
        assertEquals(List.of("Reset Jaguar hunger to 0"), TestWorld.run(server, player, 2, "animalia jaguar reset_hunger"));
        assertEquals(0, jaguar.getFoodPoints());
        assertEquals(List.of("Target must be an Animalia Jaguar"), TestWorld.run(server, player, 2, "animalia jaguar reset_hunger Op"));
        assertEquals(List.of("Unknown or incomplete command"), TestWorld.run(server, player, 0, "animalia jaguar reset_hunger"));
    }

    @Test
    void hatchInCommandSetsTheNearestClutchOrRefuses() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Op");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        assertEquals(List.of("No Moho egg clutch found within 8 blocks"), TestWorld.run(server, player, 2, "animalia moho hatch_in 5"));
        assertEquals(List.of("Integer must not be less than 1, found 0"), TestWorld.run(server, player, 2, "animalia moho hatch_in 0"));
        assertEquals(List.of("Integer must not be more than 3600, found 3601"), TestWorld.run(server, player, 2, "animalia moho hatch_in 3601"));
        BlockPos clutch = new BlockPos(2, 64, 0);
        level.setBlock(clutch, ModBlocks.MOHO_EGG.get().defaultBlockState(), 3);
        MohoEggBlockEntity eggs = (MohoEggBlockEntity) level.getBlockEntity(clutch);
        eggs.setClutch(1, level.getGameTime() + 36000);
        assertEquals(List.of("Moho clutch at 2, 64, 0 will hatch in 5 seconds"), TestWorld.run(server, player, 2, "animalia moho hatch_in 5"));
        assertEquals(level.getGameTime() + 100, eggs.eggs().get(0).hatchGameTime());
    }

    @Test
    void waterDaggerHitsHarderAndGivesHydrodynamicOnlyInWater() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        ServerPlayer player = Host.joinPlayer(server, "Diver");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WATER_DAGGER.get()));
        player.moveTo(0.5, 64, 0.5, 0, 0);
        assertFalse(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        for (BlockPos pos : BlockPos.betweenClosed(-2, 64, -2, 2, 66, 2)) {
            level.setBlock(pos.immutable(), Blocks.WATER.defaultBlockState(), 3);
        }
        Host.tick(server, 1);
        assertTrue(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(600, player.getEffect(ModMobEffects.HYDRODYNAMIC).getDuration());
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.WATER_DAGGER.get()));
        assertEquals(15, player.getMainHandItem().getDamageValue());
        assertTrue(player.getAdvancements().isDone(id("hydrodynamic")));
        player.moveTo(10.5, 64, 0.5, 0, 0);
        Host.tick(server, 2);
        assertFalse(player.hasEffect(ModMobEffects.HYDRODYNAMIC));
    }

    @Test
    void paintingVariantsResolveWithTheirSizes() {
        Host.startServer();
        assertEquals(1, ModPaintingVariants.CAROLUS_LINNAEUS.get().width());
        assertEquals(2, ModPaintingVariants.CHARLES_DARWIN.get().height());
        assertEquals(2, ModPaintingVariants.JAGUAR_IN_THE_JUNGLE.get().width());
    }
}
