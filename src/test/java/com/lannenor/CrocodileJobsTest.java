/*
 * Drives the crocodile entity through whole behaviours in a server started by Host. Each test
 * builds a small world with TestWorld (a flat floor or filled boxes), spawns crocodiles, chickens
 * or players, advances the server and checks the crocodile's exposed state. The tests cover spawn
 * rules and biome variants, hunting and death rolls, swimming and resting, feeding, breeding and
 * nests, egg hatching and breaking, imprinting, the stomach, and save/load. The private helpers
 * are shared: huntChicken returns a crocodile that has just killed a chicken, and feathers counts
 * feather drops in a fixed box around the origin.
 */
package com.lannenor;

import static com.lannenor.entity.Crocodile.RestState.LIE_DOWN;
import static com.lannenor.entity.Crocodile.RestState.LYING;
import static com.lannenor.entity.Crocodile.RestState.NONE;
import static com.lannenor.entity.Crocodile.RestState.OPENING_MOUTH;
import static com.lannenor.entity.Crocodile.RestState.OPEN_MOUTH;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.block.entity.CrocodileEggBlockEntity;
import com.lannenor.block.entity.CrocodileEggData;
import com.lannenor.config.AnimaliaServerConfig;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.crocodile.CrocodileAllele;
import com.lannenor.entity.crocodile.CrocodileVariant;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.entity.animal.Chicken;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class CrocodileJobsTest {
    @Test
    void spawnRuleWantsSpawnableGroundBesideWaterAndTheBiomeSetsTheVariant() {
        ServerLevel level = Host.startServer().overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        BlockPos pos = new BlockPos(0, 64, 0);
        EntityType<Crocodile> type = ModEntities.CROCODILE.get();
        // With only grass around and no water, the natural spawn check fails at a position that
        // otherwise sits on spawnable ground.
        assertFalse(SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom()));
        // A single water block ten blocks away is still not enough. The check only passes once the
        // second block is added beside it.
        level.setBlock(new BlockPos(10, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        assertFalse(SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom()));
        level.setBlock(new BlockPos(11, 63, 0), Blocks.WATER.defaultBlockState(), 3);
        assertTrue(SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom()));
        // Replacing the block under pos with stone makes the check fail again even with the water
        // present, so the ground block itself is part of the rule.
        level.setBlock(pos.below(), Blocks.STONE.defaultBlockState(), 3);
        assertFalse(SpawnPlacements.checkSpawnRules(type, level, MobSpawnType.NATURAL, pos, level.getRandom()));

        // The spawn biome decides the variant: desert gives DESERT, savanna gives NORMAL and beach
        // gives SEA. Each spawn goes through TestWorld.spawn at the same spot after the level's
        // biome is switched.
        level.setBiome(BuiltInRegistries.BIOME.getHolderOrThrow(Biomes.DESERT));
        assertEquals(CrocodileVariant.DESERT, TestWorld.spawn(level, type, 0.5, 64, 0.5).getVariant());
        level.setBiome(BuiltInRegistries.BIOME.getHolderOrThrow(Biomes.SAVANNA));
        assertEquals(CrocodileVariant.NORMAL, TestWorld.spawn(level, type, 0.5, 64, 0.5).getVariant());
        level.setBiome(BuiltInRegistries.BIOME.getHolderOrThrow(Biomes.BEACH));
        assertEquals(CrocodileVariant.SEA, TestWorld.spawn(level, type, 0.5, 64, 0.5).getVariant());
    }

    @Test
    void hungryAdultHuntsAnAnimalUntilItDiesAndEatsIt() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        // With 21 food points, nothing happens for 239 ticks. On the 240th tick the points drop to
        // 20, and only then does the hunt start.
        crocodile.setFoodPoints(21);
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, 5.5, 64, 0.5);
        Host.tick(server, 239);
        assertEquals(21, crocodile.getFoodPoints());
        assertEquals(20.0F, chicken.getHealth());
        Host.tick(server, 1);
        assertEquals(20, crocodile.getFoodPoints());
        // Every tick the chicken's health may only be 20, 10 or dead. Each bite therefore takes
        // 10, two bites kill it, and a hunt on land never turns into a death roll.
        for (int i = 0; i < 200 && chicken.isAlive(); i++) {
            Host.tick(server, 1);
            assertTrue(chicken.getHealth() == 20.0F || chicken.getHealth() == 10.0F || !chicken.isAlive());
            assertFalse(crocodile.isDeathRolling());
        }
        assertFalse(chicken.isAlive());
        // Eating the kill lifts the food points from 20 to 50.
        assertEquals(50, crocodile.getFoodPoints());
    }

    @Test
    void adultDeathRollsItsTargetInWaterThreeHealthEveryTenTicks() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        // A stone floor at y 59 under water from y 60 to 63 gives a 21 by 21 pool four blocks
        // deep, with both animals spawned inside it.
        TestWorld.fill(level, -10, 59, -10, 10, 59, 10, Blocks.STONE);
        TestWorld.fill(level, -10, 60, -10, 10, 63, 10, Blocks.WATER);
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 61, 0.5);
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, 3.5, 61, 0.5);
        for (int i = 0; i < 400 && !crocodile.isDeathRolling(); i++) {
            Host.tick(server, 1);
        }
        assertTrue(crocodile.isDeathRolling());
        assertEquals(chicken.getId(), crocodile.getDeathRollTargetEntityId());
        float health = chicken.getHealth();
        // Ten ticks into the roll, the target has lost exactly 3 health.
        Host.tick(server, 10);
        assertEquals(health - 3.0F, chicken.getHealth());
        for (int i = 0; i < 100 && chicken.isAlive(); i++) {
            Host.tick(server, 1);
        }
        assertFalse(chicken.isAlive());
        assertFalse(crocodile.isDeathRolling());
        // When the target dies the roll ends and the stored target id returns to -1.
        assertEquals(-1, crocodile.getDeathRollTargetEntityId());
    }

    @Test
    void floatsLowAndSwimsInAPoolReturnsToItsWaterAndRestsOnLand() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        // Stone at y 59, a grass box from y 60 to 63 out to x 40, and a 13 by 13 water pool cut
        // into it around the origin.
        TestWorld.fill(level, -8, 59, -8, 40, 59, 8, Blocks.STONE);
        TestWorld.fill(level, -8, 60, -8, 40, 63, 8, Blocks.GRASS_BLOCK);
        TestWorld.fill(level, -6, 60, -6, 6, 63, 6, Blocks.WATER);
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 61, 0.5);
        Host.tick(server, 100);
        // After 100 ticks the crocodile floats at 63 + 8/9 − 0.8·0.6 ≈ 63.41, within 0.1.
        assertEquals(63.0 + 8.0 / 9.0 - 0.8 * 0.6, crocodile.getY(), 0.1);
        Vec3 start = crocodile.position();
        // Waits up to 3000 ticks for a horizontal move of at least two blocks. Afterwards the
        // crocodile must still be in the water, so its wandering stays in the pool.
        for (int i = 0; i < 3000 && start.subtract(crocodile.position()).horizontalDistance() < 2.0; i++) {
            Host.tick(server, 1);
        }
        assertTrue(start.subtract(crocodile.position()).horizontalDistance() >= 2.0);
        assertTrue(crocodile.isInWater());

        // Teleported onto the grass at x 35.5, about 29 blocks east of the pool's edge at x 6.
        crocodile.moveTo(35.5, 64, 0.5, 90.0F, 0.0F);
        int ticks = 0;
        do {
            Host.tick(server, 1);
        } while (++ticks < 2500 && !crocodile.isInWater());
        // The return must take more than 120 ticks and end in water. Reaching water at once, or
        // never, both fail.
        assertTrue(ticks > 120 && crocodile.isInWater());

        // A second server with a dry floor gives the resting crocodile no water to head for.
        ServerLevel dry = Host.startServer().overworld();
        TestWorld.floor(dry, 63, Blocks.GRASS_BLOCK);
        Crocodile lazy = TestWorld.spawn(dry, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        List<Crocodile.RestState> seen = new ArrayList<>();
        // This loop calls tickServer directly rather than Host.tick. It records the rest state
        // only when it changes, for up to 40000 ticks or until OPEN_MOUTH.
        for (int i = 0; i < 40000 && lazy.getRestState() != Crocodile.RestState.OPEN_MOUTH; i++) {
            dry.getServer().tickServer();
            if (seen.isEmpty() || seen.get(seen.size() - 1) != lazy.getRestState()) {
                seen.add(lazy.getRestState());
            }
        }
        // Each rest state appears exactly once and in this order, so the sequence never skips a
        // step or falls back.
        assertEquals(List.of(NONE, LIE_DOWN, LYING, OPENING_MOUTH, OPEN_MOUTH), seen);
    }

    @Test
    void playerWithMeatIsAwaitedAndFeedsMealsBigMealsAndAClock() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        ServerPlayer player = Host.joinPlayer(server, "Keeper");
        // The player stands six blocks east with beef in the main hand and a clock in the off
        // hand. Within 30 ticks the crocodile is waiting to be fed.
        player.moveTo(6.5, 64, 0.5, 90.0F, 0.0F);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF));
        player.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.CLOCK));
        Host.tick(server, 30);
        assertTrue(crocodile.isWaitingForFeeding());
        // Using the clock on the crocodile starts its ticking and grants the tick_tock
        // advancement.
        assertTrue(player.interactOn(crocodile, InteractionHand.OFF_HAND).consumesAction());
        assertTrue(crocodile.isTicking());
        assertTrue(player.getAdvancements().isDone(TestWorld.id("tick_tock")));
        assertTrue(player.interactOn(crocodile, InteractionHand.MAIN_HAND).consumesAction());
        // One piece of beef brings the food points to 30.
        assertEquals(30, crocodile.getFoodPoints());
        Host.tick(server, 10);
        // From a stack of 17 beef, one use takes the points to 100 and leaves one piece in hand.
        // Sixteen are eaten, and the feed grants big_crocodile_feed.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF, 17));
        assertTrue(player.interactOn(crocodile, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(100, crocodile.getFoodPoints());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getAdvancements().isDone(TestWorld.id("big_crocodile_feed")));
        Host.tick(server, 10);
        // Ten ticks after the big meal, exactly one tooth item entity lies within five blocks of
        // the crocodile, holding two or three teeth.
        List<ItemEntity> teeth = level.getEntitiesOfClass(ItemEntity.class, crocodile.getBoundingBox().inflate(5),
                item -> item.getItem().is(ModItems.CROCODILE_TOOTH.get()));
        assertEquals(1, teeth.size());
        assertTrue(teeth.get(0).getItem().getCount() == 2 || teeth.get(0).getItem().getCount() == 3);
        // Once full, the crocodile refuses more beef, the stack stays at one, and it stops waiting
        // for feeding.
        assertFalse(player.interactOn(crocodile, InteractionHand.MAIN_HAND).consumesAction());
        assertEquals(1, player.getMainHandItem().getCount());
        assertFalse(crocodile.isWaitingForFeeding());
    }

    @Test
    void twoFedAdultsBreedIntoAMotherWhoLaysAClutchAndGuardsIt() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer player = Host.joinPlayer(server, "Keeper");
        // The feeding player stands far from the pair, yet still gets the small_sweet_babies
        // advancement when breeding finishes.
        player.moveTo(-15.5, 64, -15.5, 0.0F, 0.0F);
        Crocodile first = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        Crocodile second = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 4.5, 64, 0.5);
        for (Crocodile crocodile : List.of(first, second)) {
            // Sixteen beef per crocodile puts each one in love. The stack is refilled because the
            // first feed uses it up.
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.BEEF, 16));
            player.interactOn(crocodile, InteractionHand.MAIN_HAND);
            assertTrue(crocodile.isInLove());
        }
        for (int i = 0; i < 1200 && !(first.isMother() || second.isMother()); i++) {
            Host.tick(server, 1);
        }
        // Exactly one of the pair becomes the mother.
        assertTrue(first.isMother() ^ second.isMother());
        Crocodile mother = first.isMother() ? first : second;
        // Breeding adds no crocodile entity: the box still holds only the two adults. The
        // offspring are eggs at the nest the mother guards.
        assertEquals(2, level.getEntitiesOfClass(Crocodile.class, new AABB(-30, 50, -30, 30, 80, 30)).size());
        assertTrue(player.getAdvancements().isDone(TestWorld.id("small_sweet_babies")));
        BlockPos nest = mother.guardedEggPos();
        int eggs = ((CrocodileEggBlockEntity) level.getBlockEntity(nest)).eggCount();
        assertTrue(eggs >= 1 && eggs <= 4);
        // A chicken five blocks east of the nest becomes the mother's target within four ticks,
        // and she kills it within 200.
        Chicken intruder = TestWorld.spawn(level, EntityType.CHICKEN, nest.getX() + 5.5, 64, nest.getZ() + 0.5);
        Host.tick(server, 4);
        assertEquals(intruder, mother.getTarget());
        for (int i = 0; i < 200 && intruder.isAlive(); i++) {
            Host.tick(server, 1);
        }
        assertFalse(intruder.isAlive());
    }

    @Test
    void eggsHatchIntoImprintedBabiesAndCrackUnderFallsOrAreTakenWithCare() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        Crocodile mother = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        // The mother is SEA/SEA. The father is DESERT/DESERT, created but never added to the
        // world, so he only supplies his genotype through becomeMother.
        mother.setGenotype(CrocodileAllele.SEA, CrocodileAllele.SEA);
        Crocodile father = ModEntities.CROCODILE.get().create(level);
        father.setGenotype(CrocodileAllele.DESERT, CrocodileAllele.DESERT);
        mother.becomeMother(father);
        BlockPos nest = new BlockPos(3, 64, 0);
        assertTrue(mother.layEggsAt(nest));
        int eggs = ((CrocodileEggBlockEntity) level.getBlockEntity(nest)).eggCount();
        // The game time is moved forward to one tick short of the hatch time after laying. The
        // first tick leaves the egg block in place and the second replaces it with air.
        level.setGameTime(level.getGameTime() + CrocodileEggBlockEntity.HATCH_TIME_TICKS - 1);
        Host.tick(server, 1);
        assertTrue(level.getBlockState(nest).is(ModBlocks.CROCODILE_EGG.get()));
        Host.tick(server, 1);
        assertTrue(level.getBlockState(nest).isAir());
        List<Crocodile> babies = level.getEntitiesOfClass(Crocodile.class, new AABB(nest).inflate(3), Crocodile::isBaby);
        // One baby hatches per egg, each with the mother's allele first and the father's second,
        // and each imprinted on the mother.
        assertEquals(eggs, babies.size());
        for (Crocodile baby : babies) {
            assertEquals(CrocodileAllele.SEA, baby.firstAllele());
            assertEquals(CrocodileAllele.DESERT, baby.secondAllele());
            assertTrue(baby.isImprintedMother(mother));
        }

        BlockPos clutch = new BlockPos(-5, 64, -5);
        // A fresh clutch holding one wild DESERT egg. The chicken dropped from y 67 onto it is
        // what cracks it.
        level.setBlock(clutch, ModBlocks.CROCODILE_EGG.get().defaultBlockState(), 3);
        CrocodileEggBlockEntity box = (CrocodileEggBlockEntity) level.getBlockEntity(clutch);
        box.addEgg(CrocodileEggData.wild(level.getGameTime(), CrocodileAllele.DESERT));
        Chicken chicken = TestWorld.spawn(level, EntityType.CHICKEN, -4.5, 64, -4.5);
        for (int stage = 0; stage < 4; ) {
            // Each stage lifts the chicken three blocks above the clutch and ticks until it lands.
            chicken.moveTo(-4.5, 67, -4.5, 0, 0);
            do {
                Host.tick(server, 1);
            } while (!chicken.onGround());
            int cracked = level.getBlockState(clutch).isAir() ? 4 : box.damageStage(0);
            // A fall cracks once more; the landing step may crack once again (1 in 100), and past stage 3 the egg breaks.
            assertTrue(cracked == stage + 1 || cracked == stage + 2, stage + " -> " + cracked);
            stage = cracked;
        }
        assertTrue(level.getBlockState(clutch).isAir());

        // The careful player stands away from the clutch and sneaks while breaking it.
        ServerPlayer player = Host.joinPlayer(server, "Careful");
        player.moveTo(8.5, 64, 8.5, 0, 0);
        level.setBlock(clutch, ModBlocks.CROCODILE_EGG.get().defaultBlockState(), 3);
        CrocodileEggData egg = CrocodileEggData.wild(77L, CrocodileAllele.SEA);
        ((CrocodileEggBlockEntity) level.getBlockEntity(clutch)).addEgg(egg);
        player.setShiftKeyDown(true);
        player.gameMode.destroyBlock(clutch);
        assertTrue(level.getBlockState(clutch).isAir());
        List<ItemEntity> taken = level.getEntitiesOfClass(ItemEntity.class, new AABB(clutch).inflate(1));
        assertEquals(1, taken.size());
        // The single dropped item carries the egg in its custom data under ITEM_EGG_DATA_TAG.
        // Loading that back must equal the egg placed, and the break grants careful_crocodile_egg.
        assertEquals(egg, CrocodileEggData.load(taken.get(0).getItem().get(DataComponents.CUSTOM_DATA).copyTag()
                .getCompound(CrocodileEggBlockEntity.ITEM_EGG_DATA_TAG), 0L));
        assertTrue(player.getAdvancements().isDone(TestWorld.id("careful_crocodile_egg")));
    }

    @Test
    void eggItemPlacesAndFillsAClutchAndTheSpawnEggGivesAnAdultABaby() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        level.setBlock(new BlockPos(5, 63, 5), Blocks.WATER.defaultBlockState(), 3);
        ServerPlayer player = Host.joinPlayer(server, "Keeper");
        player.moveTo(0.5, 64, 3.5, 0, 0);
        BlockPos ground = new BlockPos(0, 63, 0);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CROCODILE_EGG.get()));
        // The egg item does nothing on the water block at (5, 63, 5). On grass it places a clutch
        // one block above, holding one egg.
        assertFalse(useOn(player, new BlockPos(5, 63, 5)).consumesAction());
        assertTrue(useOn(player, ground).consumesAction());
        CrocodileEggBlockEntity clutch = (CrocodileEggBlockEntity) level.getBlockEntity(ground.above());
        assertEquals(1, clutch.eggCount());
        // Using eggs on the clutch adds them up to four. The fifth use fails and leaves its single
        // egg in hand.
        for (int egg = 2; egg <= 5; egg++) {
            player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CROCODILE_EGG.get()));
            assertEquals(egg <= 4, useOn(player, ground.above()).consumesAction());
        }
        assertEquals(4, clutch.eggCount());
        assertEquals(1, player.getMainHandItem().getCount());

        Crocodile adult = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 5.5, 64, -5.5);
        // A spawn egg used on a DESERT/SEA adult gives one baby beside it, with the same allele
        // order and imprinted on that adult.
        adult.setGenotype(CrocodileAllele.DESERT, CrocodileAllele.SEA);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.CROCODILE_SPAWN_EGG.get()));
        assertTrue(player.interactOn(adult, InteractionHand.MAIN_HAND).consumesAction());
        List<Crocodile> babies = level.getEntitiesOfClass(Crocodile.class, adult.getBoundingBox().inflate(1), Crocodile::isBaby);
        assertEquals(1, babies.size());
        assertEquals(CrocodileAllele.DESERT, babies.get(0).firstAllele());
        assertEquals(CrocodileAllele.SEA, babies.get(0).secondAllele());
        assertTrue(babies.get(0).isImprintedMother(adult));
    }

    /**
     * Builds a hit on the top face of pos, aimed half a block above its centre, and passes it to
     * the main-hand item's own useOn.
     */
    private static InteractionResult useOn(ServerPlayer player, BlockPos pos) {
        return player.getMainHandItem().useOn(new UseOnContext(player, InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos).add(0, 0.5, 0), Direction.UP, pos, false)));
    }

    @Test
    void babyFollowsThePlayerItImprintedOnAndGrownDefendsHer() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer mum = Host.joinPlayer(server, "Mum");
        mum.moveTo(3.5, 64, 0.5, 0, 0);
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        // A baby that spawns three blocks from a player imprints on that player within five ticks.
        crocodile.setBaby(true);
        Host.tick(server, 5);
        assertTrue(crocodile.isImprintedMother(mum));
        // The mother player moves nine blocks away. After 200 ticks the baby must be within four
        // blocks of her.
        mum.moveTo(12.5, 64, 0.5, 0, 0);
        Host.tick(server, 200);
        assertTrue(crocodile.distanceTo(mum) < 4.0F, "distance " + crocodile.distanceTo(mum));

        crocodile.setBaby(false);
        // Grown, and with 50 food points, it leaves a nearby player alone for 20 ticks. The moment
        // that player hits the mother, he becomes its target, with no tick in between.
        crocodile.setFoodPoints(50);
        ServerPlayer bully = Host.joinPlayer(server, "Bully");
        bully.moveTo(14.5, 64, 0.5, 0, 0);
        Host.tick(server, 20);
        assertEquals(null, crocodile.getTarget());
        bully.attack(mum);
        assertEquals(bully, crocodile.getTarget());
    }

    @Test
    void preyKilledByACrocodileIsHeldInItsStomachUntilDigestedOrItDies() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        Crocodile crocodile = huntChicken(server);
        // The killed chicken's drops stay inside the crocodile, so no feather appears. Killing the
        // crocodile releases them as one feather item entity.
        assertTrue(feathers(level).isEmpty());
        crocodile.hurt(level.damageSources().generic(), 1000.0F);
        assertEquals(1, feathers(level).size());

        // The digestion time is shared static config. The finally block restores 600 so later
        // tests keep the default even if an assertion fails.
        AnimaliaServerConfig.CROCODILE_DIGESTION_TIME_SECONDS.set(1);
        try {
            Crocodile digesting = huntChicken(server);
            // With digestion set to one second, the twenty ticks here let the meal digest. The
            // feather count must still read one afterwards.
            Host.tick(server, 20);
            digesting.hurt(level.damageSources().generic(), 1000.0F);
            assertEquals(1, feathers(level).size());
        } finally {
            AnimaliaServerConfig.CROCODILE_DIGESTION_TIME_SECONDS.set(600);
        }
    }

    /**
     * Spawns a crocodile with a chicken four blocks east and ticks until the chicken dies, at most
     * 200 ticks. It fails if the chicken survives.
     */
    private static Crocodile huntChicken(MinecraftServer server) {
        Crocodile crocodile = TestWorld.spawn(server.overworld(), ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        Chicken chicken = TestWorld.spawn(server.overworld(), EntityType.CHICKEN, 4.5, 64, 0.5);
        for (int i = 0; i < 200 && chicken.isAlive(); i++) {
            Host.tick(server, 1);
        }
        assertFalse(chicken.isAlive());
        return crocodile;
    }

    private static List<ItemEntity> feathers(ServerLevel level) {
        // Feather items anywhere within 30 blocks of the origin horizontally, between y 50 and 80.
        return level.getEntitiesOfClass(ItemEntity.class, new AABB(-30, 50, -30, 30, 80, 30), item -> item.getItem().is(Items.FEATHER));
    }

    @Test
    void variantFoodMotherNestClockAndStomachSurviveSaveAndLoad() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = server.overworld();
        TestWorld.floor(level, 63, Blocks.GRASS_BLOCK);
        ServerPlayer mum = Host.joinPlayer(server, "Mum");
        Crocodile crocodile = TestWorld.spawn(level, ModEntities.CROCODILE.get(), 0.5, 64, 0.5);
        crocodile.setBaby(true);
        crocodile.imprintOnKnownMother(mum);
        crocodile.setBaby(false);
        crocodile.setGenotype(CrocodileAllele.SEA, CrocodileAllele.DESERT);
        crocodile.setFoodPoints(57);
        crocodile.setTicking(true);
        // The crocodile is passed as its own father, which is enough to make it a mother and let
        // it lay at (3, 64, 0).
        crocodile.becomeMother(crocodile);
        assertTrue(crocodile.layEggsAt(new BlockPos(3, 64, 0)));
        // The swallowed item entity is never added to the world; only its three feathers end up in
        // the stomach.
        crocodile.swallowPreyDrops(List.of(new ItemEntity(level, 0, 64, 0, new ItemStack(Items.FEATHER, 3))));

        Crocodile copy = ModEntities.CROCODILE.get().create(level);
        // The copy is filled from the saved tag before it is placed and added. Every later check
        // reads state that came through NBT.
        copy.load(crocodile.saveWithoutId(new CompoundTag()));
        copy.moveTo(0.5, 64, 0.5, 0, 0);
        level.addFreshEntity(copy);
        assertEquals(CrocodileVariant.SEA, copy.getVariant());
        assertEquals(CrocodileAllele.SEA, copy.firstAllele());
        assertEquals(CrocodileAllele.DESERT, copy.secondAllele());
        assertEquals(57, copy.getFoodPoints());
        assertTrue(copy.isTicking());
        assertTrue(copy.isImprintedMother(mum));
        assertTrue(copy.isMother());
        assertEquals(new BlockPos(3, 64, 0), copy.guardedEggPos());
        copy.hurt(level.damageSources().generic(), 1000.0F);
        // Killing the copy drops the three swallowed feathers, so the stomach survives the save.
        assertEquals(3, feathers(level).get(0).getItem().getCount());
    }

}
