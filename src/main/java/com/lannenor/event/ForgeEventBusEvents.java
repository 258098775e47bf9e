/*
 * Server-side event handlers for the animalia mod that grant advancements, adjust incoming damage
 * and fall damage, record player-placed melon and hay blocks, hand prey drops to crocodiles and
 * register the /animalia operator commands. Each player tick is split in two: the Pre handler
 * saves the air supply of players under the antiseptic effect into a shared static map, and the
 * Post handler takes that entry out and uses it. So Pre must run before Post within the same tick.
 * Every advancement check and grant goes through hasAdvancement and awardAdvancement, which do
 * nothing when the id is not loaded. Static state is cleared on logout (air map only) and on
 * server stop (air map and crocodile bond index).
 */
package com.lannenor.event;

import com.lannenor.block.MohoEggBlock;
import com.lannenor.block.entity.MohoEggBlockEntity;
import com.lannenor.entity.Crocodile;
import com.lannenor.entity.Elephant;
import com.lannenor.entity.Hippo;
import com.lannenor.entity.Jaguar;
import com.lannenor.entity.Moho;
import com.lannenor.entity.Rhinoceros;
import com.lannenor.entity.crocodile.CrocodileMotherBondIndex;
import com.lannenor.entity.elephant.ElephantPlacedHayTracker;
import com.lannenor.entity.hippo.HippoPlacedMelonTracker;
import com.lannenor.item.WaterDaggerItem;
import com.lannenor.registry.ModBlocks;
import com.lannenor.registry.ModItems;
import com.lannenor.registry.ModMobEffects;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.common.Tags;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerFlyableFallEvent;
import net.neoforged.neoforge.event.level.BlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

@EventBusSubscriber(modid = "animalia")
public final class ForgeEventBusEvents {
    /**
     * Advancement ids are looked up among the server's loaded advancements only when checked or
     * awarded. A missing id yields no grant and no error. The public ids and their public criteria
     * can be passed to awardAnimaliaAdvancement from other classes.
     */
    private static final ResourceLocation ROOT_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "root");
    private static final ResourceLocation FIND_JAGUAR_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "find_jaguar");
    private static final ResourceLocation FIND_CROCODILE_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "find_crocodile");
    private static final ResourceLocation FIND_HIPPO_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "find_hippo");
    private static final ResourceLocation FIND_RHINOCEROS_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "find_rhinoceros");
    private static final ResourceLocation BAGHEERA_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "bagheera");
    private static final ResourceLocation HEAVY_RARITY_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "heavy_rarity");
    private static final ResourceLocation JAGUAR_MENT_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "jaguar_ment");
    private static final ResourceLocation SPOT_ON_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "spot_on");
    private static final ResourceLocation EXCELLENT_MEMORY_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "excellent_memory");
    private static final ResourceLocation SILENCED_FOREVER_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "silenced_forever");
    private static final ResourceLocation RED_BOOK_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "red_book");
    public static final ResourceLocation HORN_NO_MORE_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "horn_no_more");
    public static final ResourceLocation PIERCING_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "piercing");
    public static final ResourceLocation ANGER_HIPPO_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "anger_hippo");
    public static final ResourceLocation PACIFY_HIPPO_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "pacify_hippo");
    private static final ResourceLocation SWIM_WITH_HIPPO_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "swim_with_hippo");
    private static final ResourceLocation TRUE_NATURALIST_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "true_naturalist");
    public static final ResourceLocation SMALL_SWEET_BABIES_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "small_sweet_babies");
    public static final ResourceLocation TICK_TOCK_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "tick_tock");
    public static final ResourceLocation BIG_CROCODILE_FEED_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "big_crocodile_feed");
    public static final ResourceLocation CAREFUL_CROCODILE_EGG_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "careful_crocodile_egg");
    public static final ResourceLocation HYDRODYNAMIC_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "hydrodynamic");
    public static final ResourceLocation GROUND_SHAKER_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "ground_shaker");
    public static final ResourceLocation DENTIST_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "dentist");
    public static final ResourceLocation SWEET_TOOTH_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "sweet_tooth");
    public static final ResourceLocation HIPPOALLERGENIC_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "hippoallergenic");
    private static final ResourceLocation AT_THE_BOTTOM_ADVANCEMENT = ResourceLocation.fromNamespaceAndPath("animalia", "at_the_bottom");

    /**
     * Each criterion pairs with the advancement id of the same prefix, and award grants nothing
     * for a criterion name the advancement does not declare.
     */
    private static final String ROOT_CRITERION = "entered_world";
    private static final String FIND_JAGUAR_CRITERION = "found_jaguar";
    private static final String FIND_CROCODILE_CRITERION = "found_crocodile";
    private static final String FIND_HIPPO_CRITERION = "found_hippo";
    private static final String FIND_RHINOCEROS_CRITERION = "found_rhinoceros";
    private static final String BAGHEERA_CRITERION = "found_black_jaguar";
    private static final String HEAVY_RARITY_CRITERION = "found_black_rhinoceros";
    private static final String JAGUAR_MENT_CRITERION = "wore_jaguar_pelt_cape";
    private static final String SPOT_ON_CRITERION = "landed_on_jaguar_pelt_carpet";
    private static final String EXCELLENT_MEMORY_CRITERION = "found_elephant";
    private static final String SILENCED_FOREVER_CRITERION = "found_moho";
    private static final String RED_BOOK_CRITERION = "found_very_rare_animal";
    public static final String HORN_NO_MORE_CRITERION = "cut_living_rhinoceros_horn";
    public static final String PIERCING_CRITERION = "hit_by_rhinoceros_ram";
    public static final String ANGER_HIPPO_CRITERION = "angered_hippo";
    public static final String PACIFY_HIPPO_CRITERION = "pacified_hippo";
    private static final String SWIM_WITH_HIPPO_CRITERION = "swam_with_hippo";
    private static final String TRUE_NATURALIST_CRITERION = "found_animalia_animal";
    public static final String SMALL_SWEET_BABIES_CRITERION = "bred_animalia_animals";
    public static final String TICK_TOCK_CRITERION = "fed_clock_to_crocodile";
    public static final String BIG_CROCODILE_FEED_CRITERION = "fed_big_crocodile_meal";
    public static final String CAREFUL_CROCODILE_EGG_CRITERION = "carefully_took_crocodile_egg";
    public static final String HYDRODYNAMIC_CRITERION = "used_water_dagger_in_water";
    public static final String GROUND_SHAKER_CRITERION = "hit_by_elephant_stomp";
    public static final String DENTIST_CRITERION = "cut_elephant_tusk";
    public static final String SWEET_TOOTH_CRITERION = "appeased_elephant_after_tusk_cut";
    public static final String HIPPOALLERGENIC_CRITERION = "collected_hippopotamus_sweat";
    private static final String AT_THE_BOTTOM_CRITERION = "crafted_hippopotamus_pelt_boots";
    /**
     * Radius in blocks for every find-animal scan in onPlayerTickPost, not only the jaguar one.
     */
    private static final double FIND_JAGUAR_RANGE = 10.0D;
    /**
     * 20 ticks, one second at the normal tick rate, between proximity scans and cape-wearing
     * checks.
     */
    private static final int FIND_JAGUAR_CHECK_INTERVAL = 20;
    /**
     * Largest allowed difference between the player's Y and a swimming hippo's Y for the
     * swim-with-hippo advancement.
     */
    private static final double SWIM_WITH_HIPPO_VERTICAL_RANGE = 2.0D;
    /**
     * Persistent-data flag marking that the player's Jump Boost was added by the cape, so removal
     * never strips a jump effect that came from elsewhere.
     */
    private static final String TAG_JAGUAR_CAPE_JUMP_EFFECT = "AnimaliaJaguarCapeJumpEffect";
    /**
     * Amplifier 1 is Jump Boost II.
     */
    private static final int JAGUAR_CAPE_JUMP_AMPLIFIER = 1;
    /**
     * Air supply captured before the tick, keyed by player UUID. Entries are removed when read in
     * the Post tick, on logout and on server stop.
     */
    private static final Map<UUID, Integer> ANTISEPTIC_AIR_BEFORE_TICK = new HashMap<>();
    /**
     * Half-width of the box searched when reset_hunger is run without a target.
     */
    private static final double RESET_HUNGER_NEAREST_RANGE = 8.0D;
    private static final SimpleCommandExceptionType JAGUAR_REQUIRED =
        new SimpleCommandExceptionType(Component.literal("Target must be an Animalia Jaguar"));
    private static final SimpleCommandExceptionType NO_NEARBY_JAGUAR =
        new SimpleCommandExceptionType(Component.literal("No Animalia Jaguar found nearby"));
    /**
     * The 8 in the message matches the ±8 cube that setNearestMohoClutchHatchDelay scans.
     */
    private static final SimpleCommandExceptionType NO_NEARBY_MOHO_CLUTCH =
        new SimpleCommandExceptionType(Component.literal("No Moho egg clutch found within 8 blocks"));

    private ForgeEventBusEvents() {
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        // Grants the root advancement on every login. Awarding an already completed criterion
        // changes nothing, so repeated logins are harmless.
        if (event.getEntity() instanceof ServerPlayer player) {
            awardAdvancement(player, ROOT_ADVANCEMENT, ROOT_CRITERION);
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        // Drops any pending air snapshot so the map keeps no entries for players who have left.
        ANTISEPTIC_AIR_BEFORE_TICK.remove(event.getEntity().getUUID());
    }

    @SubscribeEvent
    public static void onBlockPlaced(BlockEvent.EntityPlaceEvent event) {
        // Acts only for player placements on the server side. Melons go to the hippo tracker and
        // hay bales to the elephant tracker, and all other blocks are ignored.
        if (event.getEntity() instanceof Player player && event.getLevel() instanceof Level level && !level.isClientSide) {
            if (event.getPlacedBlock().is(Blocks.MELON)) {
                HippoPlacedMelonTracker.recordPlacedMelon(level, event.getPos(), player);
            } else if (event.getPlacedBlock().is(Blocks.HAY_BLOCK)) {
                ElephantPlacedHayTracker.recordPlacedHay(level, event.getPos(), player);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingIncomingDamageEvent event) {
        // The antiseptic reduction runs first, on the amount as it arrives, before the water
        // dagger bonus is added.
        applyAntisepticDamageReduction(event);

        // The bonus needs a direct melee hit: the player must be both the causing and the direct
        // entity, so their projectiles do not qualify. The player must also be in water or a
        // bubble column with the dagger in the main hand. A 7-point hit becomes 7 plus
        // WATER_DAMAGE_BONUS.
        if (event.getSource().getEntity() instanceof Player player
                && event.getSource().getDirectEntity() == player
                && event.getSource().is(DamageTypes.PLAYER_ATTACK)
                && player.isInWaterOrBubble()
                && player.getMainHandItem().is(ModItems.WATER_DAGGER.get())) {
            event.setAmount(event.getAmount() + WaterDaggerItem.WATER_DAMAGE_BONUS);
        }
    }

    /**
     * Halves fire-tagged or poison-tagged damage taken by any entity with the antiseptic effect.
     * For example, 6 fire damage becomes 3. A source carrying both tags is still halved only once.
     */
    private static void applyAntisepticDamageReduction(LivingIncomingDamageEvent event) {
        LivingEntity entity = event.getEntity();
        if (!entity.hasEffect(ModMobEffects.ANTISEPTIC)) {
            return;
        }

        boolean fireDamage = event.getSource().is(DamageTypeTags.IS_FIRE);
        boolean poisonDamage = event.getSource().is(Tags.DamageTypes.IS_POISON);
        if (fireDamage || poisonDamage) {
            event.setAmount(event.getAmount() * 0.5F);
        }
    }

    /**
     * Lowest priority, so it sees the final amount after armour and other listeners. Damage that
     * ended at zero, client-side calls and self-inflicted damage are skipped. Any damaged living
     * entity is passed to the bond index as the mother argument, whatever its type.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDamage(LivingDamageEvent.Post event) {
        LivingEntity mother = event.getEntity();
        if (event.getNewDamage() <= 0.0F || mother.level().isClientSide) {
            return;
        }

        if (event.getSource().getEntity() instanceof LivingEntity attacker && attacker != mother) {
            CrocodileMotherBondIndex.onMotherDamaged(mother, attacker);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingDrops(LivingDropsEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.level().isClientSide) {
            return;
        }

        // A dying crocodile adds its stored prey loot to its own drop list, but only when the
        // doMobLoot game rule is on.
        if (victim instanceof Crocodile dyingCrocodile && victim.level().getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            dyingCrocodile.releaseStoredPreyLoot(event.getDrops());
        }

        // When a crocodile kills another mob, the crocodile takes the whole drop list, then the
        // list is cleared and the event cancelled so nothing lands on the ground. A crocodile
        // killed by another crocodile first adds its stored loot above, and the killer then
        // swallows that combined list.
        if (victim instanceof Mob && event.getSource().getEntity() instanceof Crocodile killer && killer != victim) {
            killer.swallowPreyDrops(event.getDrops());
            event.getDrops().clear();
            event.setCanceled(true);
        }
    }

    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onLivingFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        // Probes just below the feet. An entity standing on a block top at Y 64.0 checks Y 63.99,
        // which is block 63, the block it landed on.
        BlockPos landingPos = BlockPos.containing(entity.getX(), entity.getBoundingBox().minY - 0.01D, entity.getZ());
        if (!entity.level().getBlockState(landingPos).is(ModBlocks.JAGUAR_PELT_CARPET.get())) {
            return;
        }

        // A zero multiplier removes all fall damage on the carpet, however far the entity fell.
        event.setDamageMultiplier(0.0F);

        // The advancement needs a fall longer than 3 blocks, so stepping down onto the carpet does
        // not count.
        if (event.getDistance() > 3.0F && entity instanceof ServerPlayer player) {
            awardAdvancement(player, SPOT_ON_ADVANCEMENT, SPOT_ON_CRITERION);
        }
    }

    /**
     * receiveCanceled lets a landing crack Moho eggs even when another listener has cancelled the
     * fall, such as the carpet handler.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST, receiveCanceled = true)
    public static void onLivingLandedOnMohoEgg(LivingFallEvent event) {
        tryBreakMohoEggFromExactLanding(event.getEntity(), event.getDistance());
    }

    /**
     * Covers landings by players with flight abilities, which use this event instead of
     * LivingFallEvent.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onFlyablePlayerLandedOnMohoEgg(PlayerFlyableFallEvent event) {
        tryBreakMohoEggFromExactLanding(event.getEntity(), event.getDistance());
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent event) {
        // Clears static state so nothing carries over into the next server session started in the
        // same process.
        CrocodileMotherBondIndex.clear();
        ANTISEPTIC_AIR_BEFORE_TICK.clear();
    }

    @SubscribeEvent
    public static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        // Grants the boots advancement to the crafting server player when the crafted result is
        // hippopotamus pelt boots.
        if (event.getEntity() instanceof ServerPlayer player
                && event.getCrafting().is(ModItems.HIPPOPOTAMUS_PELT_BOOTS.get())) {
            awardAdvancement(player, AT_THE_BOTTOM_ADVANCEMENT, AT_THE_BOTTOM_CRITERION);
        }
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // The whole /animalia tree requires permission level 2, operator level.
        LiteralArgumentBuilder<CommandSourceStack> root = Commands.literal("animalia")
            .requires(source -> source.hasPermission(2));

        // /animalia jaguar reset_hunger targets the nearest jaguar; the optional target argument
        // resets a chosen entity instead, which must be a jaguar.
        root.then(Commands.literal("jaguar")
            .then(Commands.literal("reset_hunger")
                .executes(context -> resetNearestJaguarHunger(context.getSource()))
                .then(Commands.argument("target", EntityArgument.entity())
                    .executes(context -> resetJaguarHunger(
                        context.getSource(),
                        EntityArgument.getEntity(context, "target")
                    )))));

        // /animalia moho hatch_in <seconds> takes 1 to 3600 seconds. Brigadier rejects values
        // outside that range before the executor runs.
        root.then(Commands.literal("moho")
            .then(Commands.literal("hatch_in")
                .then(Commands.argument("seconds", IntegerArgumentType.integer(1, 3600))
                    .executes(context -> setNearestMohoClutchHatchDelay(
                        context.getSource(),
                        IntegerArgumentType.getInteger(context, "seconds")
                    )))));

        // Registers the tree only after both branches have been attached to the root.
        event.getDispatcher().register(root);
    }

    @SubscribeEvent
    public static void onPlayerTickPre(PlayerTickEvent.Pre event) {
        // Runs before the vanilla player tick handles breathing, so the saved air is the value
        // before this tick's loss.
        if (event.getEntity() instanceof ServerPlayer player) {
            captureAntisepticAir(player);
        }
    }

    @SubscribeEvent
    public static void onPlayerTickPost(PlayerTickEvent.Post event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) {
            return;
        }

        // Air is restored first, before any other Post-tick work, so it uses this tick's snapshot.
        // The effect upkeep then runs every tick, while the advancement scan below runs only every
        // 20 ticks.
        tickAntisepticAir(player);
        tickHydrodynamicEffect(player);
        tickJaguarCapeEffect(player);

        // Wearing the pelt cape in the head slot grants the advancement at most once per check
        // interval.
        if (player.tickCount % FIND_JAGUAR_CHECK_INTERVAL == 0
                && player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.JAGUAR_PELT_CAPE.get())) {
            awardAdvancement(player, JAGUAR_MENT_ADVANCEMENT, JAGUAR_MENT_CRITERION);
        }

        // Each needs flag is true while its advancement is not done. An advancement whose id is
        // not loaded counts as never done, so its flag stays true.
        boolean needsJaguar = !hasAdvancement(player, FIND_JAGUAR_ADVANCEMENT);
        boolean needsCrocodile = !hasAdvancement(player, FIND_CROCODILE_ADVANCEMENT);
        boolean needsHippo = !hasAdvancement(player, FIND_HIPPO_ADVANCEMENT);
        boolean needsRhinoceros = !hasAdvancement(player, FIND_RHINOCEROS_ADVANCEMENT);
        boolean needsBagheera = !hasAdvancement(player, BAGHEERA_ADVANCEMENT);
        boolean needsHeavyRarity = !hasAdvancement(player, HEAVY_RARITY_ADVANCEMENT);
        boolean needsElephant = !hasAdvancement(player, EXCELLENT_MEMORY_ADVANCEMENT);
        boolean needsMoho = !hasAdvancement(player, SILENCED_FOREVER_ADVANCEMENT);
        boolean needsRedBook = !hasAdvancement(player, RED_BOOK_ADVANCEMENT);
        // Swimming with a hippo is only checked while the player is in water or a bubble column.
        boolean needsSwimWithHippo = player.isInWaterOrBubble() && !hasAdvancement(player, SWIM_WITH_HIPPO_ADVANCEMENT);
        boolean needsNaturalist = !hasAdvancement(player, TRUE_NATURALIST_ADVANCEMENT);

        // Returns early except on interval ticks, or when nothing is still needed, which skips the
        // entity query entirely.
        if (player.tickCount % FIND_JAGUAR_CHECK_INTERVAL != 0
                || (!needsJaguar && !needsCrocodile && !needsHippo && !needsRhinoceros && !needsBagheera && !needsHeavyRarity && !needsElephant && !needsMoho && !needsRedBook && !needsSwimWithHippo && !needsNaturalist)) {
            return;
        }

        // The box is inflated by 10 and then filtered by squared distance of at most 100, which
        // leaves a sphere. An animal 8 blocks away sideways and 7 vertically gives 64 + 49 = 113,
        // so it is excluded even though it lies inside the box.
        AABB scanArea = player.getBoundingBox().inflate(FIND_JAGUAR_RANGE);
        double rangeSqr = FIND_JAGUAR_RANGE * FIND_JAGUAR_RANGE;
        boolean foundAnimaliaAnimal = false;
        boolean foundJaguar = false;
        boolean foundCrocodile = false;
        boolean foundHippo = false;
        boolean foundRhinoceros = false;
        boolean foundBagheera = false;
        boolean foundHeavyRarity = false;
        boolean foundElephant = false;
        boolean foundMoho = false;
        boolean swamWithHippo = false;
        for (Animal animal : player.level().getEntitiesOfClass(Animal.class, scanArea,
                nearbyAnimal -> nearbyAnimal.isAlive() && player.distanceToSqr(nearbyAnimal) <= rangeSqr)) {
            // Set for any animalia-namespace animal, whatever is still needed. Every award below
            // depends on it.
            if (isAnimaliaAnimal(animal)) {
                foundAnimaliaAnimal = true;
            }
            if (animal instanceof Jaguar jaguar) {
                if (needsJaguar) {
                    foundJaguar = true;
                }
                // Black panther jaguars count toward the bagheera advancement.
                if (needsBagheera && jaguar.getVariant() == Jaguar.JaguarVariant.BLACK_PANTHER) {
                    foundBagheera = true;
                }
            }
            if (needsCrocodile && animal instanceof Crocodile) {
                foundCrocodile = true;
            }
            if (animal instanceof Hippo hippo) {
                if (needsHippo) {
                    foundHippo = true;
                }
                if (needsSwimWithHippo
                        && hippo.isInWaterOrBubble()
                        && Math.abs(hippo.getY() - player.getY()) <= SWIM_WITH_HIPPO_VERTICAL_RANGE) {
                    swamWithHippo = true;
                }
            }
            if (animal instanceof Rhinoceros rhinoceros) {
                // One rhinoceros sighting satisfies both the find-rhinoceros and red book
                // advancements, so either need sets the flag.
                if (needsRhinoceros || needsRedBook) {
                    foundRhinoceros = true;
                }
                if (needsHeavyRarity && rhinoceros.isBlackVariant()) {
                    foundHeavyRarity = true;
                }
            }
            if (needsElephant && animal instanceof Elephant) {
                foundElephant = true;
            }
            if (needsMoho && animal instanceof Moho) {
                foundMoho = true;
            }
            // Stops scanning once an animalia animal has been seen and every advancement still
            // needed has its find flag. Otherwise every nearby animal is examined.
            if (foundAnimaliaAnimal
                    && (!needsJaguar || foundJaguar)
                    && (!needsCrocodile || foundCrocodile)
                    && (!needsHippo || foundHippo)
                    && (!needsRhinoceros || foundRhinoceros)
                    && (!needsBagheera || foundBagheera)
                    && (!needsHeavyRarity || foundHeavyRarity)
                    && (!needsElephant || foundElephant)
                    && (!needsMoho || foundMoho)
                    && (!needsRedBook || foundRhinoceros)
                    && (!needsSwimWithHippo || swamWithHippo)) {
                break;
            }
        }

        // Awards happen only if an animalia animal was nearby, and the root advancement is granted
        // again alongside the naturalist one.
        if (foundAnimaliaAnimal) {
            awardAdvancement(player, ROOT_ADVANCEMENT, ROOT_CRITERION);
            awardAdvancement(player, TRUE_NATURALIST_ADVANCEMENT, TRUE_NATURALIST_CRITERION);
            if (foundJaguar) {
                awardAdvancement(player, FIND_JAGUAR_ADVANCEMENT, FIND_JAGUAR_CRITERION);
            }
            if (foundCrocodile) {
                awardAdvancement(player, FIND_CROCODILE_ADVANCEMENT, FIND_CROCODILE_CRITERION);
            }
            if (foundHippo) {
                awardAdvancement(player, FIND_HIPPO_ADVANCEMENT, FIND_HIPPO_CRITERION);
            }
            // A rhinoceros sighting grants both the rhinoceros and red book advancements.
            if (foundRhinoceros) {
                awardAdvancement(player, FIND_RHINOCEROS_ADVANCEMENT, FIND_RHINOCEROS_CRITERION);
                awardAdvancement(player, RED_BOOK_ADVANCEMENT, RED_BOOK_CRITERION);
            }
            if (foundElephant) {
                awardAdvancement(player, EXCELLENT_MEMORY_ADVANCEMENT, EXCELLENT_MEMORY_CRITERION);
            }
            if (foundMoho) {
                awardAdvancement(player, SILENCED_FOREVER_ADVANCEMENT, SILENCED_FOREVER_CRITERION);
            }
            if (foundBagheera) {
                awardAdvancement(player, BAGHEERA_ADVANCEMENT, BAGHEERA_CRITERION);
            }
            if (foundHeavyRarity) {
                awardAdvancement(player, HEAVY_RARITY_ADVANCEMENT, HEAVY_RARITY_CRITERION);
            }
            if (swamWithHippo) {
                awardAdvancement(player, SWIM_WITH_HIPPO_ADVANCEMENT, SWIM_WITH_HIPPO_CRITERION);
            }
        }
    }

    /**
     * Removes the hydrodynamic effect as soon as the player is outside water and bubble columns.
     */
    private static void tickHydrodynamicEffect(ServerPlayer player) {
        if (!player.hasEffect(ModMobEffects.HYDRODYNAMIC)) {
            return;
        }

        if (!player.isInWaterOrBubble()) {
            player.removeEffect(ModMobEffects.HYDRODYNAMIC);
        }
    }

    private static void captureAntisepticAir(ServerPlayer player) {
        // Saves the air supply only while the antiseptic effect is active and the eyes are under
        // water. Otherwise the entry is removed so the Post tick finds nothing and skips.
        if (player.hasEffect(ModMobEffects.ANTISEPTIC) && player.isEyeInFluid(FluidTags.WATER)) {
            ANTISEPTIC_AIR_BEFORE_TICK.put(player.getUUID(), player.getAirSupply());
        } else {
            ANTISEPTIC_AIR_BEFORE_TICK.remove(player.getUUID());
        }
    }

    // Gives back one point of air lost during the tick, every other tick.
    private static void tickAntisepticAir(ServerPlayer player) {
        // remove reads and discards the snapshot in one step, so each capture is used at most
        // once. Odd ticks restore nothing.
        Integer airBeforeTick = ANTISEPTIC_AIR_BEFORE_TICK.remove(player.getUUID());
        if (airBeforeTick == null || (player.tickCount & 1) != 0) {
            return;
        }

        // If air was 300 before the tick and 299 after, an even tick sets it to min(300, 300) =
        // 300. Air that held steady or rose is left alone, and the min keeps it from going above
        // the starting value.
        if (player.getAirSupply() < airBeforeTick) {
            player.setAirSupply(Math.min(airBeforeTick, player.getAirSupply() + 1));
        }
    }

    /**
     * Keeps an infinite Jump Boost II on players wearing the pelt cape and removes it once the
     * cape is off, using the persistent flag to tell the cape's effect apart from others.
     */
    private static void tickJaguarCapeEffect(ServerPlayer player) {
        boolean wearingCape = player.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.JAGUAR_PELT_CAPE.get());
        MobEffectInstance jumpEffect = player.getEffect(MobEffects.JUMP);
        boolean ownsCapeEffect = player.getPersistentData().getBoolean(TAG_JAGUAR_CAPE_JUMP_EFFECT);

        if (wearingCape) {
            // An owned, infinite Jump Boost at amplifier 0 is replaced with amplifier 1.
            boolean hasLegacyCapeEffect = ownsCapeEffect
                    && jumpEffect != null
                    && jumpEffect.isInfiniteDuration()
                    && jumpEffect.getAmplifier() == 0;
            // The effect is added only when there is no jump effect, or when the owned amplifier-0
            // one is being replaced. Other jump effects, such as potions, are left untouched and
            // the flag is not set. The arguments make it ambient, hide its particles and show its
            // icon.
            if (jumpEffect == null || hasLegacyCapeEffect) {
                player.addEffect(new MobEffectInstance(MobEffects.JUMP, MobEffectInstance.INFINITE_DURATION, JAGUAR_CAPE_JUMP_AMPLIFIER, true, false, true));
                player.getPersistentData().putBoolean(TAG_JAGUAR_CAPE_JUMP_EFFECT, true);
            }
            return;
        }

        // Without the cape, only an effect this code flagged is touched.
        if (!ownsCapeEffect) {
            return;
        }

        // If the effect is already gone, only the flag is cleared. An infinite effect at amplifier
        // 1 or lower is removed with its flag. Any other jump effect keeps the flag, so the check
        // repeats on later ticks.
        if (jumpEffect == null) {
            player.getPersistentData().remove(TAG_JAGUAR_CAPE_JUMP_EFFECT);
        } else if (jumpEffect.getAmplifier() <= JAGUAR_CAPE_JUMP_AMPLIFIER && jumpEffect.isInfiniteDuration()) {
            player.removeEffect(MobEffects.JUMP);
            player.getPersistentData().remove(TAG_JAGUAR_CAPE_JUMP_EFFECT);
        }
    }

    private static void tryBreakMohoEggFromExactLanding(LivingEntity entity, float fallDistance) {
        // Runs only on the server, ignores Moho entities, and needs a fall distance above zero.
        if (entity.level().isClientSide || entity instanceof Moho || fallDistance <= 0.0F) {
            return;
        }

        // getOnPos gives the block the entity is standing on. An egg is broken only when that
        // exact block is a Moho egg, not when it is merely nearby.
        BlockPos supportPos = entity.getOnPos();
        BlockState supportState = entity.level().getBlockState(supportPos);
        if (supportState.getBlock() instanceof MohoEggBlock eggBlock) {
            eggBlock.breakFromExactLanding(entity.level(), supportPos, supportState);
        }
    }

    private static boolean isAnimaliaAnimal(Animal animal) {
        // True when the animal's entity type is registered under the animalia namespace.
        return "animalia".equals(BuiltInRegistries.ENTITY_TYPE.getKey(animal.getType()).getNamespace());
    }

    private static boolean hasAdvancement(ServerPlayer player, ResourceLocation advancementId) {
        // Returns false when the advancement is not loaded, as well as when it is loaded but not
        // yet complete.
        AdvancementHolder advancement = player.server.getAdvancements().get(advancementId);
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    private static void awardAdvancement(ServerPlayer player, ResourceLocation advancementId, String criterion) {
        // A missing advancement is skipped silently.
        AdvancementHolder advancement = player.server.getAdvancements().get(advancementId);
        if (advancement != null) {
            player.getAdvancements().award(advancement, criterion);
        }
    }

    /**
     * Public entry point so other classes can grant advancements through the same missing-id
     * check.
     */
    public static void awardAnimaliaAdvancement(ServerPlayer player, ResourceLocation advancementId, String criterion) {
        awardAdvancement(player, advancementId, criterion);
    }

    private static int resetNearestJaguarHunger(CommandSourceStack source) throws CommandSyntaxException {
        Vec3 center = source.getPosition();
        // Searches a box reaching 8 blocks along each axis from the source, not a sphere, so a
        // jaguar at a box corner about 13.9 blocks away still counts. The closest living jaguar by
        // squared distance wins, and none found throws NO_NEARBY_JAGUAR.
        AABB scanArea = new AABB(center, center).inflate(RESET_HUNGER_NEAREST_RANGE);
        Jaguar nearest = source.getLevel().getEntitiesOfClass(Jaguar.class, scanArea, LivingEntity::isAlive).stream()
            .min(Comparator.comparingDouble(jaguar -> jaguar.distanceToSqr(center)))
            .orElseThrow(NO_NEARBY_JAGUAR::create);
        return resetJaguarHunger(source, nearest);
    }

    private static int resetJaguarHunger(CommandSourceStack source, Entity target) throws CommandSyntaxException {
        // An explicit target that is not a jaguar fails with JAGUAR_REQUIRED.
        if (!(target instanceof Jaguar jaguar)) {
            throw JAGUAR_REQUIRED.create();
        }

        jaguar.resetFoodForCommand();
        // The true argument also broadcasts the message to other operators. The return value 1 is
        // the command's success count.
        source.sendSuccess(() -> Component.literal("Reset Jaguar hunger to 0"), true);
        return 1;
    }

    private static int setNearestMohoClutchHatchDelay(CommandSourceStack source, int seconds) throws CommandSyntaxException {
        Vec3 sourcePosition = source.getPosition();
        BlockPos center = BlockPos.containing(sourcePosition);
        BlockPos nearestPos = null;
        MohoEggBlockEntity nearestClutch = null;
        double nearestDistanceSqr = Double.MAX_VALUE;

        // Checks all 17 × 17 × 17 = 4913 block positions in the cube around the block containing
        // the source, looking for Moho egg block entities.
        for (BlockPos candidate : BlockPos.betweenClosed(center.offset(-8, -8, -8), center.offset(8, 8, 8))) {
            if (!(source.getLevel().getBlockEntity(candidate) instanceof MohoEggBlockEntity clutch)) {
                continue;
            }

            // Distance is measured from the exact source position to the block centre. Strict
            // less-than keeps the first candidate found when two are equally close.
            double distanceSqr = candidate.distToCenterSqr(sourcePosition.x, sourcePosition.y, sourcePosition.z);
            if (distanceSqr < nearestDistanceSqr) {
                nearestDistanceSqr = distanceSqr;
                // immutable is needed because betweenClosed reuses one mutable position across the
                // iteration.
                nearestPos = candidate.immutable();
                nearestClutch = clutch;
            }
        }

        // Seconds become ticks at 20 per second, so 30 seconds is 600 ticks. When setHatchDelay
        // returns false, the command reports the same error as when no clutch is found.
        if (nearestClutch == null || nearestPos == null || !nearestClutch.setHatchDelay(seconds * 20L)) {
            throw NO_NEARBY_MOHO_CLUTCH.create();
        }

        // A separate final copy is needed because nearestPos is reassigned in the loop and so
        // cannot be captured by the message lambda.
        BlockPos resultPos = nearestPos;
        source.sendSuccess(() -> Component.literal("Moho clutch at " + resultPos.toShortString() + " will hatch in " + seconds + " seconds"), true);
        return 1;
    }
}
