/*
 * Checks the parts of the mod beyond single-mob behaviour: registry entries, the creative tab,
 * savanna spawn lists driven by the config, ground spawn rules, advancements, and the two operator
 * commands. It also covers the water dagger, the antiseptic effect, the pelt carpet, decorative
 * blocks, the crocodile mother index and painting sizes. Every test starts its own server through
 * Host.startServer and builds the floor, water or blocks it needs before acting. Results that
 * depend on world updates are checked only after Host.tick. Config changes are undone in a finally
 * block, so later servers see the defaults again. The place helper turns a simulated click on a
 * block face into the placed block state.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.block.HorizontalDecorativeBlock;
import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.config.AnimaliaConfig;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.Jaguar;
import com.lannenor.entity.Moho;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModCreativeTabs;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.lannenor.registry.ModPaintingVariants;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.MobSpawnSettings;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class ModWideTest {
    @Test
    void everyRegisterResolvesAndEachAnimalHasAttributesAndASpawnRule() {
        Host.startServer();
        // Each name is looked up under the mod namespace built by TestWorld.id.
        for (String block : List.of("crocodile_egg", "moho_egg", "jaguar_pelt_carpet", "ivory_pillar", "rhinoceros_figurine")) {
            assertNotNull(BuiltInRegistries.BLOCK.get(TestWorld.id(block)), block);
        }
        assertEquals(ModItems.WATER_DAGGER.get(), BuiltInRegistries.ITEM.get(TestWorld.id("water_dagger")));
        assertNotNull(BuiltInRegistries.BLOCK_ENTITY_TYPE.get(TestWorld.id("moho_egg")));
        assertNotNull(BuiltInRegistries.PARTICLE_TYPE.get(TestWorld.id("dizzy_star")));
        assertNotNull(BuiltInRegistries.CREATIVE_MODE_TAB.get(TestWorld.id("animalia")));
        // Each of the six animals needs both registered default attributes and a spawn placement
        // type.
        for (String animal : List.of("jaguar", "crocodile", "hippopotamus", "rhinoceros", "elephant", "moho")) {
            EntityType<?> type = BuiltInRegistries.ENTITY_TYPE.get(TestWorld.id(animal));
            assertTrue(DefaultAttributes.hasSupplier(type), animal);
            assertNotNull(SpawnPlacements.getPlacementType(type), animal);
        }
    }

    @Test
    void creativeTabListsItsEntriesInOrderUnderTheLogo() {
        Host.startServer();
        List<ItemStack> items = ModCreativeTabs.ANIMALIA.get().getDisplayItems();
        // 35 entries, with the pelt at index 0 and the Moho spawn egg last at index 34.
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
        // Each entry prints as type*(min-max):weight, so this fixes order, group sizes and
        // weights; elephants, for example, come in groups of 2 to 7 at weight 3.
        assertEquals("[animalia:crocodile*(1-2):20, animalia:hippopotamus*(1-3):10, animalia:rhinoceros*(1-2):1, animalia:elephant*(2-7):3]",
                creatures.toString());
        assertTrue(BuiltInRegistries.BIOME.get(Biomes.PLAINS).getMobSettings().getMobs(MobCategory.CREATURE).isEmpty());
        // The config is changed before a new server starts, which rebuilds the savanna list.
        // Crocodiles must then vanish, and the elephant weight must become the new 9.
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
        // Only the block beneath the same position changes: grass accepts a natural jaguar spawn
        // and stone refuses it.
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
        // The near player stands 5 blocks from the jaguar and the far player 21 blocks away.
        ServerPlayer far = Host.joinPlayer(server, "Far");
        far.moveTo(-15.5, 64, 0.5, 0, 0);
        // root is expected as soon as the player joins, before any tick.
        assertTrue(near.getAdvancements().isDone(TestWorld.id("root")));
        Jaguar jaguar = TestWorld.spawn(level, ModEntities.JAGUAR.get(), 5.5, 64, 0.5);
        // As a black panther, one sighting earns the near player find_jaguar, true_naturalist and
        // bagheera within 20 ticks, while the far player earns no find_jaguar.
        jaguar.setVariant(Jaguar.JaguarVariant.BLACK_PANTHER);
        Host.tick(server, 20);
        assertTrue(near.getAdvancements().isDone(TestWorld.id("find_jaguar")));
        assertTrue(near.getAdvancements().isDone(TestWorld.id("true_naturalist")));
        assertTrue(near.getAdvancements().isDone(TestWorld.id("bagheera")));
        assertFalse(far.getAdvancements().isDone(TestWorld.id("find_jaguar")));
    }

    @Test
    void resetHungerCommandFindsTheNearestJaguarOrRefuses() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Op");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        // With no jaguar around, the command refuses. Once a jaguar stands 3 blocks away, the
        // command reports success and sets its food to 0.
        assertEquals(List.of("No Animalia Jaguar found nearby"), TestWorld.run(server, player, 2, "animalia jaguar reset_hunger"));
        Jaguar jaguar = TestWorld.spawn(level, ModEntities.JAGUAR.get(), 3.5, 64, 0.5);
        assertEquals(List.of("Reset Jaguar hunger to 0"), TestWorld.run(server, player, 2, "animalia jaguar reset_hunger"));
        assertEquals(0, jaguar.getFoodPoints());
        // Naming a player as the target is refused, and at permission level 0 the command does not
        // parse at all.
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
        // With no clutch within 8 blocks the command refuses. Its seconds argument is bounded to 1
        // through 3600, so 0 and 3601 fail with the integer range messages.
        assertEquals(List.of("No Moho egg clutch found within 8 blocks"), TestWorld.run(server, player, 2, "animalia moho hatch_in 5"));
        assertEquals(List.of("Integer must not be less than 1, found 0"), TestWorld.run(server, player, 2, "animalia moho hatch_in 0"));
        assertEquals(List.of("Integer must not be more than 3600, found 3601"), TestWorld.run(server, player, 2, "animalia moho hatch_in 3601"));
        BlockPos clutch = new BlockPos(2, 64, 0);
        level.setBlock(clutch, ModBlocks.MOHO_EGG.get().defaultBlockState(), 3);
        MohoEggBlockEntity eggs = (MohoEggBlockEntity) level.getBlockEntity(clutch);
        // The clutch is set to hatch 36000 ticks from now, far past 5 seconds, so the command must
        // pull the hatch time earlier.
        eggs.setClutch(1, level.getGameTime() + 36000);
        assertEquals(List.of("Moho clutch at 2, 64, 0 will hatch in 5 seconds"), TestWorld.run(server, player, 2, "animalia moho hatch_in 5"));
        // 5 seconds at 20 ticks a second is 100 ticks after the current game time; the check holds
        // because no tick runs between the command and the assertion.
        assertEquals(level.getGameTime() + 100, eggs.eggs().get(0).hatchGameTime());
    }

    @Test
    void waterDaggerGivesHydrodynamicOnlyInWaterOnceEachCooldown() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        ServerPlayer player = Host.joinPlayer(server, "Diver");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WATER_DAGGER.get()));
        player.moveTo(0.5, 64, 0.5, 0, 0);
        // On dry stone the use must not consume the action.
        assertFalse(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        // Lays water one block deep around the player; the single tick lets the player's in-water
        // state update before the next use.
        TestWorld.fill(level, -2, 64, -2, 2, 64, 2, Blocks.WATER);
        Host.tick(server, 1);
        assertTrue(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        // One use gives 600 ticks of Hydrodynamic, starts the cooldown, costs 15 durability and
        // awards the advancement.
        assertEquals(600, player.getEffect(ModMobEffects.HYDRODYNAMIC).getDuration());
        assertTrue(player.getCooldowns().isOnCooldown(ModItems.WATER_DAGGER.get()));
        assertEquals(15, player.getMainHandItem().getDamageValue());
        assertTrue(player.getAdvancements().isDone(TestWorld.id("hydrodynamic")));
        // Ten blocks away the player is out of the water, and within 2 ticks the effect must be
        // gone.
        player.moveTo(10.5, 64, 0.5, 0, 0);
        Host.tick(server, 2);
        assertFalse(player.hasEffect(ModMobEffects.HYDRODYNAMIC));
        player.moveTo(0.5, 64, 0.5, 0, 0);
        // 2 plus 1197 ticks after the first use the item still refuses, and one tick later it
        // works again, which pins the wait at 1200 ticks.
        Host.tick(server, 1197);
        assertFalse(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        Host.tick(server, 1);
        assertTrue(ModItems.WATER_DAGGER.get().use(level, player, InteractionHand.MAIN_HAND).getResult().consumesAction());
        assertEquals(600, player.getEffect(ModMobEffects.HYDRODYNAMIC).getDuration());
    }

    @Test
    void waterDaggerHitDealsTwoMoreFromInsideWater() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        ServerPlayer player = Host.joinPlayer(server, "Fighter");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.WATER_DAGGER.get()));
        player.moveTo(0.5, 64, 0.5, 0, 0);
        Moho dry = TestWorld.spawn(level, ModEntities.MOHO.get(), 1.5, 64, 0.5);
        // On dry ground the hit leaves the Moho at 3 health.
        player.attack(dry);
        assertEquals(3.0F, dry.getHealth());
        // Two blocks of water cover the player. A fresh Moho hit from inside it ends at 1 health,
        // two lower than the dry one under the same hit.
        TestWorld.fill(level, -2, 64, -2, 2, 65, 2, Blocks.WATER);
        Host.tick(server, 1);
        Moho wet = TestWorld.spawn(level, ModEntities.MOHO.get(), 1.5, 64, 0.5);
        player.attack(wet);
        assertEquals(1.0F, wet.getHealth());
    }

    @Test
    void antisepticHalvesFireAndPoisonAndStretchesAir() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        // A 5 by 5 pool four blocks deep keeps both players' heads under water.
        TestWorld.fill(level, -2, 64, -2, 2, 67, 2, Blocks.WATER);
        ServerPlayer treated = Host.joinPlayer(server, "Treated");
        ServerPlayer plain = Host.joinPlayer(server, "Plain");
        treated.moveTo(0.5, 64, 0.5, 0, 0);
        plain.moveTo(1.5, 64, 1.5, 0, 0);
        treated.addEffect(new MobEffectInstance(ModMobEffects.ANTISEPTIC, 2000));
        Host.tick(server, 40);
        // Air starts at 300 and counts down while submerged. Over 40 ticks the plain player must
        // lose at least 30, and the treated player at most half as much plus 2 of slack; a plain
        // loss of 40 allows the treated player to lose at most 21.
        int treatedLoss = 300 - treated.getAirSupply();
        int plainLoss = 300 - plain.getAirSupply();
        assertTrue(plainLoss >= 30 && treatedLoss * 2 <= plainLoss + 2, treatedLoss + " vs " + plainLoss);
        // The same 6 fire damage takes only 3 from the treated player, leaving 17, and the full 6
        // from the plain player, leaving 14.
        treated.hurt(level.damageSources().inFire(), 6.0F);
        assertEquals(17.0F, treated.getHealth());
        plain.hurt(level.damageSources().inFire(), 6.0F);
        assertEquals(14.0F, plain.getHealth());
    }

    @Test
    void peltCarpetTakesTheFallAndAwardsSpotOn() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        level.setBlock(new BlockPos(0, 64, 0), ModBlocks.JAGUAR_PELT_CARPET.get().defaultBlockState(), 3);
        ServerPlayer lucky = Host.joinPlayer(server, "Lucky");
        ServerPlayer unlucky = Host.joinPlayer(server, "Unlucky");
        // The first player falls from y 74.1 onto the carpet at (0, 64, 0); the second falls from
        // y 74 onto bare grass five blocks away on both axes.
        lucky.moveTo(0.5, 74.1, 0.5, 0, 0);
        unlucky.moveTo(5.5, 74, 5.5, 0, 0);
        // After 60 ticks the carpet lander must be unhurt and hold spot_on, while the grass lander
        // must be hurt and lack it.
        Host.tick(server, 60);
        assertEquals(20.0F, lucky.getHealth());
        assertTrue(lucky.getAdvancements().isDone(TestWorld.id("spot_on")));
        assertTrue(unlucky.getHealth() < 20.0F);
        assertFalse(unlucky.getAdvancements().isDone(TestWorld.id("spot_on")));
    }

    @Test
    void decorativeBlocksPlaceAsTheirKindsAndHornsHurtWhatFalls() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.STONE);
        ServerPlayer player = Host.joinPlayer(server, "Builder");
        // Yaw 90 faces the player west, toward -x, which decides how the stairs and the horn face.
        player.moveTo(0.5, 64, 0.5, 90, 0);
        level.setBlock(new BlockPos(2, 64, 0), Blocks.STONE.defaultBlockState(), 3);
        // Clicking the east face of the stone lays the pillar along X. A slab placed on top of the
        // floor is a bottom slab, and clicking that slab's top merges it into a double slab.
        assertEquals(Direction.Axis.X, place(player, ModItems.IVORY_PILLAR.get(), new BlockPos(2, 64, 0), Direction.EAST).getValue(RotatedPillarBlock.AXIS));
        assertEquals(SlabType.BOTTOM, place(player, ModItems.SMOOTH_IVORY_SLAB.get(), new BlockPos(0, 63, 3), Direction.UP).getValue(SlabBlock.TYPE));
        assertEquals(SlabType.DOUBLE, place(player, ModItems.SMOOTH_IVORY_SLAB.get(), new BlockPos(0, 64, 3), Direction.UP).getValue(SlabBlock.TYPE));
        // The stairs take the player's facing, west. The horn faces east, opposite the player, and
        // its shape must differ from its north-facing shape.
        assertEquals(Direction.WEST, place(player, ModItems.IVORY_BRICK_STAIRS.get(), new BlockPos(0, 63, -3), Direction.UP).getValue(StairBlock.FACING));
        BlockState horn = place(player, ModItems.RHINOCEROS_HORN.get(), new BlockPos(-3, 63, 0), Direction.UP);
        assertEquals(Direction.EAST, horn.getValue(HorizontalDecorativeBlock.FACING));
        assertNotEquals(horn.getShape(level, BlockPos.ZERO).toAabbs(),
                horn.setValue(HorizontalDecorativeBlock.FACING, Direction.NORTH).getShape(level, BlockPos.ZERO).toAabbs());
        // The figurine lands at (-3, 64, 5). The two baby Mohos dropped from y 67 land on the horn
        // and on the figurine; only the horn may hurt, so the other Moho stays at 8 health.
        place(player, ModItems.RHINOCEROS_FIGURINE.get(), new BlockPos(-3, 63, 5), Direction.UP);
        Moho onHorn = TestWorld.spawn(level, ModEntities.MOHO.get(), -2.5, 67, 0.5);
        Moho onFigurine = TestWorld.spawn(level, ModEntities.MOHO.get(), -2.5, 67, 5.5);
        onHorn.setBaby(true);
        onFigurine.setBaby(true);
        Host.tick(server, 40);
        assertTrue(onHorn.getHealth() < 8.0F);
        assertEquals(8.0F, onFigurine.getHealth());
    }

    /**
     * Hits the centre of the chosen face; the top face of (0, 63, 3), for example, is hit at (0.5,
     * 64, 3.5).
     */
    private static BlockState place(ServerPlayer player, net.minecraft.world.item.Item item, BlockPos clicked, Direction face) {
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(item));
        Vec3 hit = Vec3.atCenterOf(clicked).add(face.getStepX() * 0.5, face.getStepY() * 0.5, face.getStepZ() * 0.5);
        player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, new BlockHitResult(hit, face, clicked, false)));
        // The block ends up in the clicked position when it merges there, as a double slab does,
        // and otherwise in the neighbour past the face. item must be a BlockItem for the cast to
        // succeed.
        BlockPos placed = player.level().getBlockState(clicked).is(((net.minecraft.world.item.BlockItem) item).getBlock()) ? clicked : clicked.relative(face);
        return player.level().getBlockState(placed);
    }

    @Test
    void serverStopClearsTheMotherBondIndex() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Hunter");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        Crocodile mother = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 6.5, 64, 0.5);
        // The second crocodile loads its mother's UUID as ImprintedMother before it joins the
        // level, so it is bound to the mother from the start.
        Crocodile grown = ModEntities.CROCODILE.get().create(level);
        grown.moveTo(8.5, 64, 0.5, 0, 0);
        CompoundTag saved = grown.saveWithoutId(new CompoundTag());
        saved.putUUID("ImprintedMother", mother.getUUID());
        grown.load(saved);
        level.addFreshEntity(grown);
        // Hitting the mother makes the bound crocodile target the attacker at once.
        player.attack(mother);
        assertEquals(player, grown.getTarget());
        Host.tick(server, 20);
        // The target is cleared and the server stopped, so a later hit on the mother must not set
        // the target again; that shows the index was emptied.
        grown.setTarget(null);
        server.stopServer();
        player.attack(mother);
        assertNull(grown.getTarget());
    }

    @Test
    void paintingVariantsResolveWithTheirSizes() {
        Host.startServer();
        // Each painting variant resolves once a server has started and reports its width or height
        // in blocks.
        assertEquals(1, ModPaintingVariants.CAROLUS_LINNAEUS.get().width());
        assertEquals(2, ModPaintingVariants.CHARLES_DARWIN.get().height());
        assertEquals(2, ModPaintingVariants.JAGUAR_IN_THE_JUNGLE.get().width());
    }
}
