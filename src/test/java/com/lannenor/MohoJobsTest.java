/*
 * Tests the moho mob and its egg clutch on a running server. Each test starts a server through
 * Host, lays a grass floor, spawns mohos, players or chickens, and advances the world one tick or
 * a batch of ticks at a time. It then asserts on entity state, block states, dropped items and
 * advancements. The helpers share the fixed AREA box for counting entities. The egg tests always
 * place the first egg on the block below the nest, which creates the clutch at the nest, and then
 * use later eggs on the nest block itself to add to it.
 */
package com.lannenor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.entity.Moho;
import com.lannenor.item.MohoEggItem;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModEntities;
import com.lannenor.registry.ModItems;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Host;

class MohoJobsTest {
    /**
     * The box spans the whole floor and runs from y -64 to 320, so a moho that has flown high
     * still counts in mohos(level) and in the dropped-item checks.
     */
    private static final AABB AREA = new AABB(-64, -64, -64, 64, 320, 64);

    /** A grass floor at y 63, wide enough that a moho flying its rounds does not leave it. */
    private static ServerLevel ground(MinecraftServer server) {
        ServerLevel level = server.overworld();
        // The range is inclusive at both ends, giving a 97 by 97 floor; betweenClosed reuses one
        // mutable position, which is why each position is made immutable before it is stored.
        for (BlockPos pos : BlockPos.betweenClosed(-48, 63, -48, 48, 63, 48)) {
            level.setBlock(pos.immutable(), Blocks.GRASS_BLOCK.defaultBlockState(), 3);
        }
        return level;
    }

    private static Moho moho(ServerLevel level, double x, double y, double z, boolean baby) {
        // The baby flag is set after the spawn, so a chick is placed by the same path as an adult
        // and only then turned young.
        Moho moho = TestWorld.spawn(level, ModEntities.MOHO.get(), x, y, z);
        moho.setBaby(baby);
        return moho;
    }

    private static List<Moho> mohos(ServerLevel level) {
        return level.getEntitiesOfClass(Moho.class, AREA, moho -> true);
    }

    private static MohoEggBlockEntity clutch(ServerLevel level, BlockPos pos) {
        // The cast yields null when no block entity is at pos, so callers read eggCount only where
        // a clutch is expected.
        return (MohoEggBlockEntity) level.getBlockEntity(pos);
    }

    /** The player uses the stack on the top face of the block. */
    private static InteractionResult useOn(ServerPlayer player, ItemStack stack, BlockPos pos) {
        // UseOnContext takes its item from the player's hand, so the stack must be put there
        // before the context is built.
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        BlockHitResult hit = new BlockHitResult(Vec3.atCenterOf(pos), Direction.UP, pos, false);
        return stack.useOn(new UseOnContext(player, InteractionHand.MAIN_HAND, hit));
    }

    private static double horizontalDistance(Vec3 a, Vec3 b) {
        // Height is ignored, so a moho's altitude while flying never adds to the distance.
        return Math.sqrt(a.subtract(b).horizontalDistanceSqr());
    }

    // Job 1
    @Test
    void mohoHasEightHealthOneOfFourVariantsAndOnlyChicksTakeFallDamage() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        Set<Moho.MohoVariant> seen = EnumSet.noneOf(Moho.MohoVariant.class);
        // Stops as soon as all four variants have turned up; the 500-try cap keeps an unlucky run
        // from looping forever.
        for (int i = 0; i < 500 && seen.size() < 4; i++) {
            Moho spawned = ModEntities.MOHO.get().create(level);
            // A NATURAL finalizeSpawn runs the spawn-time setup that picks the variant, which
            // create alone does not do.
            spawned.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.ZERO), MobSpawnType.NATURAL, null);
            seen.add(spawned.getVariant());
        }
        assertEquals(4, seen.size());
        // Both start at y 72 above a floor whose top is y 64, so each falls 8 blocks; only the
        // chick is expected to lose health from it.
        Moho adult = moho(level, 0.5, 72, 0.5, false);
        Moho chick = moho(level, 4.5, 72, 0.5, true);
        // Waits, for at most 600 ticks, until both have landed, so the health checks read the
        // state after the fall.
        for (int t = 0; t < 600 && !(adult.onGround() && chick.onGround()); t++) {
            Host.tick(server, 1);
        }
        assertTrue(adult.onGround() && chick.onGround());
        assertEquals(8.0F, adult.getMaxHealth());
        assertEquals(8.0F, adult.getHealth());
        assertTrue(chick.getHealth() < 8.0F);
    }

    // Job 2
    @Test
    void anAdultLeftAloneWalksAndTakesOffAndLandsWhileAChickOnlyWalks() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        Moho adult = moho(level, 0.5, 64, 0.5, false);
        Moho chick = moho(level, -6.5, 64, 0.5, true);
        Vec3 chickStart = chick.position();
        boolean walked = false;
        boolean flewUp = false;
        boolean landed = false;
        boolean chickRose = false;
        // The loop runs for up to 12000 ticks and ends early once the adult has walked and has
        // landed after a flight, and the chick has moved more than one block.
        for (int t = 0; t < 12000 && !(walked && landed && horizontalDistance(chickStart, chick.position()) > 1.0); t++) {
            Vec3 before = adult.position();
            Host.tick(server, 1);
            // The flight mode is told apart by which navigation object is current, not by a flag.
            boolean onGroundNavigation = adult.getNavigation() == adult.getGroundNavigation();
            walked |= adult.getGroundNavigation().isInProgress() && adult.onGround() && horizontalDistance(before, adult.position()) > 0.01;
            // 65.5 is 1.5 blocks above the floor surface at 64, so a hop or a step does not count
            // as flying up.
            flewUp |= !onGroundNavigation && adult.isInFlightMode() && adult.getY() > 65.5;
            // Landing counts only after flewUp, so the adult's starting state on the ground is
            // never taken for a landing.
            landed |= flewUp && onGroundNavigation && adult.onGround() && !adult.isInFlightMode();
            chickRose |= chick.isInFlightMode() || chick.getY() > 64.5;
        }
        assertTrue(walked, "walked");
        assertTrue(landed, "took off and landed");
        // Lifting the adult 2 blocks checks that after landing it falls back under gravity within
        // 40 ticks instead of staying aloft.
        adult.setPos(adult.getX(), adult.getY() + 2.0, adult.getZ());
        assertTrue(TestWorld.tickUntil(server, 40, () -> adult.getY() < 64.001), "fell again");
        assertFalse(chickRose);
        assertTrue(horizontalDistance(chickStart, chick.position()) > 1.0);
    }

    // Job 3
    @Test
    void aSurvivalPlayerNearbyMakesAnAdultFlyElevenToFourteenBlocksAwayAndAChickRun() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        Moho adult = moho(level, 0.5, 64, 0.5, false);
        Moho chick = moho(level, 0.5, 64, -4.5, true);
        // The player stands at (-5.5, -2.5), about 6.7 blocks from the adult and 6.3 from the
        // chick.
        ServerPlayer player = Host.joinPlayer(server, "Threat");
        player.moveTo(-5.5, 64, -2.5, 0, 0);
        Vec3 adultStart = adult.position();
        double chickStartDistance = chick.distanceTo(player);
        BlockPos escapeTarget = null;
        boolean chickFlew = false;
        for (int t = 0; t < 100; t++) {
            Host.tick(server, 1);
            // Records the first flight target only, which is the escape point the adult picked
            // when it fled.
            if (escapeTarget == null && adult.isFlying() && adult.getNavigation().isInProgress()) {
                escapeTarget = adult.getNavigation().getTargetPos();
            }
            chickFlew |= chick.isInFlightMode();
        }
        assertNotNull(escapeTarget);
        double escape = horizontalDistance(adultStart, Vec3.atBottomCenterOf(escapeTarget));
        // The bounds of 10.2 to 14.8 give 0.8 of slack around 11 to 14, since the target is a
        // block position measured from its bottom centre.
        assertTrue(escape > 10.2 && escape < 14.8, "escape " + escape);
        assertTrue(adult.distanceTo(player) > 12.0);
        assertFalse(chickFlew);
        // The chick must end at least 3 blocks farther from the player than it started, by running
        // on foot.
        assertTrue(chick.distanceTo(player) > chickStartDistance + 3.0);
    }

    /**
     * Checks that another moho, a player holding honey in the off hand and a creative player all
     * fail to set off fleeing, while a chicken does.
     */
    @Test
    void anotherMohoAFoodHolderOrACreativePlayerCauseNoFlightButAChickenDoes() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        Moho moho = moho(level, 0.5, 64, 0.5, false);
        moho(level, 3.5, 64, 0.5, false);
        ServerPlayer feeder = Host.joinPlayer(server, "Feeder");
        feeder.setItemInHand(InteractionHand.OFF_HAND, new ItemStack(Items.HONEY_BOTTLE));
        feeder.moveTo(0.5, 64, 4.5, 0, 0);
        ServerPlayer builder = Host.joinPlayer(server, "Builder");
        builder.getAbilities().instabuild = true;
        builder.moveTo(0.5, 64, -4.5, 0, 0);
        for (int t = 0; t < 60; t++) {
            Host.tick(server, 1);
            // The check runs on every tick, so even a single tick of fleeing fails the test.
            assertFalse(moho.isFleeing());
        }
        // The chicken appears 4 blocks east of the moho, and the moho is expected to be fleeing
        // within 30 ticks.
        TestWorld.spawn(level, EntityType.CHICKEN, moho.getX() + 4.0, 64, moho.getZ());
        Host.tick(server, 30);
        assertTrue(moho.isFleeing());
    }

    // Job 4
    @Test
    void fedAdultsLayAClutchInsteadOfAChickAndTheBreederEarnsSmallSweetBabies() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Breeder");
        player.moveTo(0.5, 64, 3.5, 0, 0);
        // Feeding the two adults uses two of the three honey bottles, which leaves one in hand and
        // puts glass bottles in the inventory.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.HONEY_BOTTLE, 3));
        Moho first = moho(level, 0.5, 64, 0.5, false);
        Moho second = moho(level, 1.5, 64, 0.5, false);
        assertTrue(player.interactOn(first, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(player.interactOn(second, InteractionHand.MAIN_HAND).consumesAction());
        assertTrue(first.isInLove() && second.isInLove());
        assertEquals(1, player.getMainHandItem().getCount());
        assertTrue(player.getInventory().contains(new ItemStack(Items.GLASS_BOTTLE)));
        MohoEggBlockEntity eggs = null;
        // Scans the level's block entities each tick, for up to 1200 ticks, and stops at the first
        // clutch that appears.
        for (int t = 0; t < 1200 && eggs == null; t++) {
            Host.tick(server, 1);
            eggs = level.blockEntities().stream().filter(MohoEggBlockEntity.class::isInstance)
                    .map(MohoEggBlockEntity.class::cast).findFirst().orElse(null);
        }
        assertNotNull(eggs);
        assertTrue(eggs.eggCount() >= 1 && eggs.eggCount() <= 5);
        // The clutch appeared during the last tick run, so its hatch time is the game time before
        // that tick plus 36000.
        assertEquals(level.getGameTime() - 1 + 36000, eggs.eggs().get(0).hatchGameTime());
        Vec3 nest = Vec3.atBottomCenterOf(eggs.getBlockPos());
        // The clutch must lie within 2.5 blocks of one parent; a squared distance is compared with
        // 2.5 squared.
        assertTrue(Math.min(first.distanceToSqr(nest), second.distanceToSqr(nest)) < 2.5 * 2.5);
        // Only the two parents exist, so breeding produced a clutch instead of a chick.
        assertEquals(2, mohos(level).size());
        assertTrue(player.getAdvancements().isDone(ResourceLocation.fromNamespaceAndPath("animalia", "small_sweet_babies")));
    }

    // Job 5
    @Test
    void eachEggHatchesIntoAChick36000TicksAfterLayingAndTheEmptyClutchGoes() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Keeper");
        player.moveTo(-8.5, 64, 0.5, 0, 0);
        BlockPos nest = new BlockPos(3, 64, 0);
        // The first egg is used on the block below, which creates a one-egg clutch at nest; the
        // second egg, ten ticks later, joins that clutch.
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest.below());
        Host.tick(server, 10);
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest);
        assertEquals(2, clutch(level, nest).eggCount());
        // 10 plus 35990 makes 36000 ticks since the first egg was placed, yet no chick exists
        // until one more tick has run.
        Host.tick(server, 36000 - 10);
        assertTrue(mohos(level).isEmpty());
        Host.tick(server, 1);
        assertEquals(1, mohos(level).size());
        assertTrue(mohos(level).get(0).isBaby());
        assertEquals(1, clutch(level, nest).eggCount());
        // The second egg hatches ten ticks after the first, and the clutch block is removed once
        // it holds no eggs.
        Host.tick(server, 10);
        assertEquals(2, mohos(level).size());
        assertTrue(level.getBlockState(nest).isAir());
    }

    @Test
    void hatchInMakesTheNearestClutchHatchAHundredTicksLater() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Op");
        player.moveTo(0.5, 64, 0.5, 0, 0);
        BlockPos nest = new BlockPos(2, 64, 0);
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest.below());
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest);
        // Runs the hatch_in command at permission level 2; both eggs hatch together on the 101st
        // tick and the empty clutch is removed.
        TestWorld.run(server, player, 2, "animalia moho hatch_in 5");
        Host.tick(server, 100);
        assertTrue(mohos(level).isEmpty());
        Host.tick(server, 1);
        assertEquals(2, mohos(level).size());
        assertTrue(level.getBlockState(nest).isAir());
    }

    // Job 6
    @Test
    void aFallOntoTheClutchBreaksItWithoutDropsUnlessTheFallerIsAMoho() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Faller");
        // Creative flight and instant building are set for the player who places the three
        // single-egg clutches and then falls onto one of them.
        player.getAbilities().mayfly = true;
        player.getAbilities().instabuild = true;
        BlockPos mohoNest = new BlockPos(-3, 64, 0);
        BlockPos playerNest = new BlockPos(3, 64, 0);
        BlockPos chickenNest = new BlockPos(0, 64, 6);
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), mohoNest.below());
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), playerNest.below());
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), chickenNest.below());
        // The chick, the player and the chicken each start at y 67, above the moho, player and
        // chicken clutches respectively.
        Moho chick = moho(level, -2.5, 67, 0.5, true);
        player.moveTo(3.5, 67, 0.5, 0, 0);
        TestWorld.spawn(level, EntityType.CHICKEN, 0.5, 67, 6.5);
        for (int t = 0; t < 40 && !chick.onGround(); t++) {
            Host.tick(server, 1);
        }
        // The chick stops on top of the clutch instead of sinking to the floor, and its clutch is
        // still there.
        assertTrue(chick.getY() > 64.1);
        assertTrue(level.getBlockState(mohoNest).is(ModBlocks.MOHO_EGG.get()));
        Host.tick(server, 20);
        assertTrue(level.getBlockState(playerNest).isAir());
        assertTrue(level.getBlockState(chickenNest).isAir());
        // The two broken clutches leave no item entities anywhere in AREA.
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, AREA, item -> true).isEmpty());
    }

    @Test
    void aSneakingBreakerGetsEachEggWithItsHatchTimeAndAClutchWithoutSupportIsGone() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Collector");
        BlockPos nest = new BlockPos(2, 64, 0);
        useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest.below());
        // Breaking the clutch without sneaking drops nothing.
        player.gameMode.destroyBlock(nest);
        assertTrue(level.getEntitiesOfClass(ItemEntity.class, AREA, item -> true).isEmpty());
        // Eggs carry their hatch times (500 and 700) in the item stack and keep them when placed.
        useOn(player, MohoEggItem.createEggStack(500L), nest.below());
        useOn(player, MohoEggItem.createEggStack(700L), nest);
        player.setShiftKeyDown(true);
        // Sneaking while breaking makes the clutch drop one item per egg.
        player.gameMode.destroyBlock(nest);
        assertTrue(level.getBlockState(nest).isAir());
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, AREA, item -> true);
        assertEquals(2, drops.size());
        useOn(player, drops.get(0).getItem(), nest.below());
        useOn(player, drops.get(1).getItem(), nest);
        // The drops are compared as a set, so the test does not depend on the order they dropped
        // in.
        assertEquals(Set.of(500L, 700L), Set.copyOf(clutch(level, nest).eggs().stream().map(MohoEggBlockEntity.EggEntry::hatchGameTime).toList()));
        // Removing the supporting block also removes the clutch above it.
        level.setBlock(nest.below(), Blocks.AIR.defaultBlockState(), 3);
        assertTrue(level.getBlockState(nest).isAir());
    }

    // Job 7
    @Test
    void eggItemsPlaceAndFillAClutchToFiveAndTheSpawnEggMakesAChickFromAnAdult() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Hand");
        BlockPos nest = new BlockPos(2, 64, 0);
        level.setBlock(nest.offset(2, 0, 0), Blocks.YELLOW_CARPET.defaultBlockState(), 3);
        // Using an egg on the yellow carpet's top face fails and places nothing.
        assertEquals(InteractionResult.FAIL, useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest.offset(2, 0, 0)));
        assertEquals(InteractionResult.SUCCESS, useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest.below()));
        assertEquals(1, clutch(level, nest).eggCount());
        // Eggs two to five go onto the nest itself; the clutch holds at most five.
        for (int egg = 2; egg <= 5; egg++) {
            assertEquals(InteractionResult.SUCCESS, useOn(player, new ItemStack(ModItems.MOHO_EGG.get()), nest));
        }
        ItemStack sixth = new ItemStack(ModItems.MOHO_EGG.get());
        // The sixth egg fails and is not used up, so its stack still holds one.
        assertEquals(InteractionResult.FAIL, useOn(player, sixth, nest));
        assertEquals(1, sixth.getCount());
        assertEquals(5, clutch(level, nest).eggCount());
        assertTrue(level.getBlockState(nest).getValue(MohoEggBlock.EGG_5));
        Moho adult = moho(level, -3.5, 64, 0.5, false);
        // Two spawn eggs in hand: one is used on the adult to make a chick at its position, and
        // the second use, on the chick, passes and leaves the count at one.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MOHO_SPAWN_EGG.get(), 2));
        assertEquals(InteractionResult.SUCCESS, player.interactOn(adult, InteractionHand.MAIN_HAND));
        Moho chick = mohos(level).stream().filter(Moho::isBaby).findFirst().orElseThrow();
        assertEquals(adult.position(), chick.position());
        assertEquals(InteractionResult.PASS, player.interactOn(chick, InteractionHand.MAIN_HAND));
        assertEquals(2, mohos(level).size());
        assertEquals(1, player.getMainHandItem().getCount());
    }

    // Job 8
    @Test
    void variantAndClutchEggsWithTheirHatchTimesSurviveAnNbtRoundTrip() {
        MinecraftServer server = Host.startServer();
        ServerLevel level = ground(server);
        ServerPlayer player = Host.joinPlayer(server, "Saver");
        Moho moho = moho(level, 0.5, 64, 0.5, false);
        moho.setVariant(Moho.MohoVariant.BISHOP);
        CompoundTag mohoTag = new CompoundTag();
        // The variant is written with addAdditionalSaveData and read back into a fresh entity that
        // never joined the level.
        moho.addAdditionalSaveData(mohoTag);
        Moho loaded = ModEntities.MOHO.get().create(level);
        loaded.readAdditionalSaveData(mohoTag);
        assertEquals(Moho.MohoVariant.BISHOP, loaded.getVariant());
        BlockPos nest = new BlockPos(2, 64, 0);
        useOn(player, MohoEggItem.createEggStack(500L), nest.below());
        useOn(player, MohoEggItem.createEggStack(900L), nest);
        // The clutch's data, hatch times included, is saved without position or id metadata so it
        // can be loaded into another clutch.
        CompoundTag eggsTag = clutch(level, nest).saveWithoutMetadata(level.registryAccess());
        BlockPos copy = new BlockPos(-2, 64, 0);
        // Placing the egg block creates the empty clutch block entity that the saved tag is loaded
        // into.
        level.setBlock(copy, ModBlocks.MOHO_EGG.get().defaultBlockState(), 3);
        clutch(level, copy).loadWithComponents(eggsTag, level.registryAccess());
        assertEquals(clutch(level, nest).eggs(), clutch(level, copy).eggs());
    }
}
