// Stand-in for net.minecraft.world.entity.LivingEntity: health, attributes, effects, damage and death, jumping and travel.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.NeoForgeMod;
import net.neoforged.neoforge.event.entity.living.LivingDamageEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private static final EntityDataAccessor<Float> DATA_HEALTH_ID = SynchedEntityData.defineId(LivingEntity.class, EntityDataSerializers.FLOAT);
    private final AttributeMap attributes;
    private final Map<Holder<MobEffect>, MobEffectInstance> activeEffects = new LinkedHashMap<>();
    protected boolean jumping;
    public float xxa;
    public float yya;
    public float zza;
    public float yBodyRot;
    public float yBodyRotO;
    public float yHeadRot;
    public float yHeadRotO;
    public int hurtTime;
    public int hurtDuration;
    public int deathTime;
    protected int noJumpDelay;
    protected boolean dead;
    protected float lastHurt;
    protected int lastHurtByPlayerTime;
    @Nullable
    protected Player lastHurtByPlayer;
    @Nullable
    private LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;
    @Nullable
    private LivingEntity lastHurtMob;
    private int lastHurtMobTimestamp;
    @Nullable
    private DamageSource lastDamageSource;
    private float speed;
    @Nullable
    private List<ItemEntity> capturedDrops;
    private ItemStack useItem = ItemStack.EMPTY;
    private net.minecraft.world.InteractionHand usedHand = net.minecraft.world.InteractionHand.MAIN_HAND;
    private int useItemRemaining;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // When no default supplier is registered, this stub builds one from the class; the game
        // expects each living type to have its attributes registered.
        AttributeSupplier supplier = DefaultAttributes.getSupplier(type);
        if (supplier == null) {
            supplier = (this instanceof Player ? Player.createAttributes() : this instanceof Mob ? Mob.createMobAttributes()
                    : createLivingAttributes()).build();
        }
        this.attributes = new AttributeMap(supplier);
        setHealth(getMaxHealth());
        yHeadRot = getYRot();
        yBodyRot = getYRot();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE)
                .add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS)
                .add(Attributes.MAX_ABSORPTION).add(Attributes.STEP_HEIGHT).add(Attributes.SCALE).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE).add(Attributes.FALL_DAMAGE_MULTIPLIER).add(Attributes.JUMP_STRENGTH)
                .add(Attributes.OXYGEN_BONUS).add(Attributes.WATER_MOVEMENT_EFFICIENCY).add(NeoForgeMod.SWIM_SPEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        super.defineSynchedData(builder);
        builder.define(DATA_HEALTH_ID, 1.0F);
    }

    // ---- attributes

    public AttributeMap getAttributes() {
        return attributes;
    }

    @Nullable
    public AttributeInstance getAttribute(Holder<Attribute> attribute) {
        return attributes.getInstance(attribute);
    }

    public double getAttributeValue(Holder<Attribute> attribute) {
        return attributes.getValue(attribute);
    }

    public double getAttributeBaseValue(Holder<Attribute> attribute) {
        return attributes.getBaseValue(attribute);
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public float maxUpStep() {
        return (float) getAttributeValue(Attributes.STEP_HEIGHT);
    }

    @Override
    protected double getDefaultGravity() {
        return getAttributeValue(Attributes.GRAVITY);
    }

    /** The armour attribute plus the defense of the armour worn in its own slot. */
    public int getArmorValue() {
        // Worn items' modifiers are added here by hand; in the game they are already part of the
        // ARMOR attribute value.
        return Mth.floor(getAttributeValue(Attributes.ARMOR) + getEquipmentBonus(Attributes.ARMOR));
    }

    /** What the held and worn items add to an attribute: their ADD_VALUE modifiers for the slot each is in. */
    public double getEquipmentBonus(Holder<Attribute> attribute) {
        double bonus = 0.0;
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            for (net.minecraft.world.item.component.ItemAttributeModifiers.Entry entry : getItemBySlot(slot).getItem().getDefaultAttributeModifiers().modifiers()) {
                if (entry.attribute().equals(attribute) && entry.slot().test(slot)
                        && entry.modifier().operation() == AttributeModifier.Operation.ADD_VALUE) {
                    bonus += entry.modifier().amount();
                }
            }
        }
        return bonus;
    }

    // ---- health

    public float getHealth() {
        return entityData.get(DATA_HEALTH_ID);
    }

    public void setHealth(float health) {
        entityData.set(DATA_HEALTH_ID, Mth.clamp(health, 0.0F, getMaxHealth()));
    }

    public final float getMaxHealth() {
        return (float) getAttributeValue(Attributes.MAX_HEALTH);
    }

    public void heal(float amount) {
        // No LivingHealEvent is fired, unlike NeoForge's heal, which lets a listener change or
        // cancel the amount.
        float health = getHealth();
        if (health > 0.0F) {
            setHealth(health + amount);
        }
    }

    public boolean isDeadOrDying() {
        return getHealth() <= 0.0F;
    }

    @Override
    public boolean isAlive() {
        return !isRemoved() && getHealth() > 0.0F;
    }

    public boolean isBaby() {
        return false;
    }

    /** The size factor of the SCALE attribute. */
    public float getScale() {
        return attributes == null ? 1.0F : (float) getAttributeValue(Attributes.SCALE);
    }

    // The size factor of age alone: a baby is drawn (and shadowed) at half size.
    public float getAgeScale() {
        return isBaby() ? 0.5F : 1.0F;
    }

    /** The type's size scaled by age; subclasses may reshape it per pose. */
    public EntityDimensions getDefaultDimensions(Pose pose) {
        return getType().getDimensions().scale(getAgeScale());
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        // No sleeping case: the game gives a sleeping entity fixed small dimensions whatever the
        // type's size.
        return getDefaultDimensions(pose).scale(getScale());
    }

    /** True when no collider block lies on the line from this entity's eyes to the other's. */
    public boolean hasLineOfSight(Entity other) {
        if (other.level() != level()) {
            return false;
        }
        Vec3 from = new Vec3(getX(), getEyeY(), getZ());
        Vec3 to = new Vec3(other.getX(), other.getEyeY(), other.getZ());
        return to.distanceTo(from) <= 128.0 && level().clip(new net.minecraft.world.level.ClipContext(from, to,
                net.minecraft.world.level.ClipContext.Block.COLLIDER, net.minecraft.world.level.ClipContext.Fluid.NONE, this))
                .getType() == net.minecraft.world.phys.HitResult.Type.MISS;
    }

    public boolean canBreatheUnderwater() {
        return false;
    }

    public boolean isSensitiveToWater() {
        return false;
    }

    public boolean canAttack(LivingEntity target) {
        // No Peaceful check: the game never lets a player be a target on Peaceful difficulty.
        return !(target instanceof Player player && (player.isCreative() || player.isSpectator())) && target.isAlive();
    }

    public boolean attackable() {
        return true;
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        // Unlike the game, an entity on a ladder or other climbable block stays pushable.
        return isAlive() && !isSpectator();
    }

    // ---- effects

    public Collection<MobEffectInstance> getActiveEffects() {
        return activeEffects.values();
    }

    public Map<Holder<MobEffect>, MobEffectInstance> getActiveEffectsMap() {
        return activeEffects;
    }

    public boolean hasEffect(Holder<MobEffect> effect) {
        return activeEffects.containsKey(effect);
    }

    @Nullable
    public MobEffectInstance getEffect(Holder<MobEffect> effect) {
        return activeEffects.get(effect);
    }

    public boolean addEffect(MobEffectInstance instance) {
        return addEffect(instance, null);
    }

    /** Adds the effect, or replaces a weaker or shorter one of the same kind; applies its attribute modifiers. */
    public boolean addEffect(MobEffectInstance instance, @Nullable Entity source) {
        // No canBeAffected check or effect event runs here, unlike the game.
        MobEffectInstance old = activeEffects.get(instance.getEffect());
        if (old != null && old.getAmplifier() > instance.getAmplifier()) {
            return false;
        }
        if (old != null && old.getAmplifier() == instance.getAmplifier() && !old.isInfiniteDuration()
                && !instance.isInfiniteDuration() && old.getDuration() >= instance.getDuration()) {
            return false;
        }
        if (old != null) {
            removeEffectModifiers(old);
        }
        activeEffects.put(instance.getEffect(), instance);
        addEffectModifiers(instance);
        return true;
    }

    public void forceAddEffect(MobEffectInstance instance, @Nullable Entity source) {
        MobEffectInstance old = activeEffects.put(instance.getEffect(), instance);
        if (old != null) {
            removeEffectModifiers(old);
        }
        addEffectModifiers(instance);
    }

    public boolean removeEffect(Holder<MobEffect> effect) {
        MobEffectInstance removed = activeEffects.remove(effect);
        if (removed != null) {
            removeEffectModifiers(removed);
        }
        return removed != null;
    }

    public boolean removeAllEffects() {
        boolean any = !activeEffects.isEmpty();
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            removeEffect(instance.getEffect());
        }
        return any;
    }

    private void addEffectModifiers(MobEffectInstance instance) {
        instance.getEffect().value().getAttributeModifiers().forEach((attribute, modifier) -> {
            AttributeInstance attributeInstance = getAttribute(attribute);
            if (attributeInstance != null) {
                attributeInstance.removeModifier(modifier.id());
                attributeInstance.addTransientModifier(new AttributeModifier(modifier.id(),
                        modifier.amount() * (instance.getAmplifier() + 1), modifier.operation()));
            }
        });
    }

    private void removeEffectModifiers(MobEffectInstance instance) {
        instance.getEffect().value().getAttributeModifiers().forEach((attribute, modifier) -> {
            AttributeInstance attributeInstance = getAttribute(attribute);
            if (attributeInstance != null) {
                attributeInstance.removeModifier(modifier.id());
            }
        });
    }

    /** Counts each effect down; an effect whose time ran out is removed with its modifiers. */
    protected void tickEffects() {
        for (MobEffectInstance instance : new ArrayList<>(activeEffects.values())) {
            if (!instance.tick(this)) {
                removeEffect(instance.getEffect());
            }
        }
    }

    // ---- damage and death

    public boolean isInvulnerableTo(DamageSource source) {
        return isInvulnerable() || isRemoved();
    }

    /**
     * Fires LivingIncomingDamageEvent (which may cancel or change the amount), honours the invulnerability
     * window, applies the damage, credits the attacker, knocks back, and dies at zero health.
     */
    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (isInvulnerableTo(source) || level.isClientSide || isDeadOrDying()) {
            return false;
        }
        LivingIncomingDamageEvent event = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (event.isCanceled()) {
            return false;
        }
        amount = event.getAmount();
        boolean fullHit = true;
        // No BYPASSES_COOLDOWN check: in the game such damage ignores this invulnerability window.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) {
                return false;
            }
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
            fullHit = false;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = hurtDuration;
        }
        Entity attacker = source.getEntity();
        if (attacker instanceof LivingEntity living) {
            setLastHurtByMob(living);
        }
        if (attacker instanceof Player player) {
            lastHurtByPlayerTime = 100;
            lastHurtByPlayer = player;
        }
        if (fullHit) {
            Entity direct = source.getDirectEntity();
            if (direct != null) {
                knockback(0.4, direct.getX() - getX(), direct.getZ() - getZ());
            }
        }
        lastDamageSource = source;
        if (isDeadOrDying()) {
            die(source);
        }
        return true;
    }

    /** Armour reduces, then health drops; LivingDamageEvent.Post reports what was dealt. */
    protected void actuallyHurt(DamageSource source, float amount) {
        // Only armour lowers the damage here; the game also applies Resistance, enchantment
        // protection and absorption hearts.
        if (isInvulnerableTo(source)) {
            return;
        }
        amount = getDamageAfterArmorAbsorb(source, amount);
        if (amount != 0.0F) {
            setHealth(getHealth() - amount);
        }
        NeoForge.EVENT_BUS.post(new LivingDamageEvent.Post(this, source, amount));
    }

    /** Each armour point takes 4% off, up to 80%. */
    protected float getDamageAfterArmorAbsorb(DamageSource source, float amount) {
        if (source.is(DamageTypeTags.BYPASSES_ARMOR)) {
            return amount;
        }
        // Armour toughness is ignored: the game's CombatRules lets armour block less of large
        // hits. For example, 10 armour turns 5 damage into 5 × (1 − 10/25) = 3.
        return amount * (1.0F - Math.min(20.0F, getArmorValue()) / 25.0F);
    }

    @Nullable
    public DamageSource getLastDamageSource() {
        return lastDamageSource;
    }

    public void knockback(double strength, double x, double z) {
        // No LivingKnockBackEvent is fired, unlike NeoForge, where listeners may change or cancel
        // the knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0.0) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        Vec3 push = new Vec3(x, 0.0, z).normalize().scale(strength);
        setDeltaMovement(motion.x / 2.0 - push.x, onGround() ? Math.min(0.4, motion.y / 2.0 + strength) : motion.y,
                motion.z / 2.0 - push.z);
    }

    @Nullable
    public LivingEntity getLastHurtByMob() {
        return lastHurtByMob;
    }

    public int getLastHurtByMobTimestamp() {
        return lastHurtByMobTimestamp;
    }

    public void setLastHurtByMob(@Nullable LivingEntity mob) {
        lastHurtByMob = mob;
        lastHurtByMobTimestamp = tickCount;
    }

    public void setLastHurtByPlayer(@Nullable Player player) {
        lastHurtByPlayer = player;
        lastHurtByPlayerTime = player == null ? 0 : 100;
    }

    @Nullable
    public LivingEntity getLastHurtMob() {
        return lastHurtMob;
    }

    public int getLastHurtMobTimestamp() {
        return lastHurtMobTimestamp;
    }

    public void setLastHurtMob(Entity entity) {
        if (entity instanceof LivingEntity living) {
            lastHurtMob = living;
        }
        lastHurtMobTimestamp = tickCount;
    }

    /** Fires LivingFallEvent, then takes damage for the distance beyond the safe fall distance. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, DamageSource source) {
        LivingFallEvent event = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, fallDistance, multiplier));
        if (event.isCanceled()) {
            return false;
        }
        int damage = calculateFallDamage(event.getDistance(), event.getDamageMultiplier());
        if (damage > 0) {
            hurt(source, damage);
            return true;
        }
        return false;
    }

    protected int calculateFallDamage(float fallDistance, float multiplier) {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        float reduction = jump == null ? 0.0F : jump.getAmplifier() + 1;
        double beyond = fallDistance - getAttributeValue(Attributes.SAFE_FALL_DISTANCE) - reduction;
        return Mth.ceil(beyond * multiplier * getAttributeValue(Attributes.FALL_DAMAGE_MULTIPLIER));
    }

    /** Death: drops are gathered, offered to LivingDropsEvent and spawned unless it is cancelled. */
    public void die(DamageSource source) {
        // No LivingDeathEvent is fired first, unlike NeoForge, where cancelling it stops the death
        // handling.
        if (isRemoved() || dead) {
            return;
        }
        dead = true;
        Entity killer = source.getEntity();
        if (killer instanceof LivingEntity living) {
            living.setLastHurtMob(this);
        }
        if (level instanceof ServerLevel serverLevel) {
            dropAllDeathLoot(serverLevel, source);
            level.broadcastEntityEvent(this, (byte) 3);
        }
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        capturedDrops = new ArrayList<>();
        boolean recentlyHit = lastHurtByPlayerTime > 0;
        // No equipment or experience is dropped here, unlike the game.
        if (shouldDropLoot() && level.getGameRules().getBoolean(GameRules.RULE_DOMOBLOOT)) {
            dropCustomDeathLoot(level, source, recentlyHit);
        }
        List<ItemEntity> drops = capturedDrops;
        capturedDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops)).isCanceled()) {
            drops.forEach(level::addFreshEntity);
        }
    }

    protected boolean shouldDropLoot() {
        return !isBaby();
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
    }

    /** While death drops are gathered, spawned items go to the list instead of the level. */
    @Override
    protected boolean captureDrop(ItemEntity item) {
        if (capturedDrops == null) {
            return false;
        }
        capturedDrops.add(item);
        return true;
    }

    protected void tickDeath() {
        deathTime++;
        if (deathTime >= 20 && !level.isClientSide && !isRemoved()) {
            level.broadcastEntityEvent(this, (byte) 60);
            remove(RemovalReason.KILLED);
        }
    }

    @Nullable
    protected SoundEvent getHurtSound(DamageSource source) {
        return null;
    }

    @Nullable
    protected SoundEvent getDeathSound() {
        return null;
    }

    protected float getSoundVolume() {
        return 1.0F;
    }

    public float getVoicePitch() {
        return 1.0F;
    }

    // ---- ticking

    @Override
    public void baseTick() {
        super.baseTick();
        if (isAlive()) {
            if (isEyeInFluid(FluidTags.WATER) && !canBreatheUnderwater()) {
                // Air always falls by one here; in the game Respiration gives a chance to keep it.
                setAirSupply(getAirSupply() - 1);
                if (getAirSupply() <= -20) {
                    setAirSupply(0);
                    hurt(damageSources().drown(), 2.0F);
                }
            } else if (getAirSupply() < getMaxAirSupply()) {
                setAirSupply(Math.min(getAirSupply() + 4, getMaxAirSupply()));
            }
        }
        if (hurtTime > 0) {
            hurtTime--;
        }
        if (invulnerableTime > 0) {
            invulnerableTime--;
        }
        if (lastHurtByPlayerTime > 0) {
            lastHurtByPlayerTime--;
        } else {
            lastHurtByPlayer = null;
        }
        if (lastHurtByMob != null && (!lastHurtByMob.isAlive() || tickCount - lastHurtByMobTimestamp > 100)) {
            lastHurtByMob = null;
        }
        if (isDeadOrDying()) {
            tickDeath();
        }
        tickEffects();
        yHeadRotO = yHeadRot;
        yBodyRotO = yBodyRot;
    }

    @Override
    public void tick() {
        super.tick();
        updateUsingItem();
        aiStep();
        tickHeadTurn(getYRot());
    }

    /** The body turns toward where the entity faces while it moves; the head may lead by up to 75 degrees. */
    protected void tickHeadTurn(float yRot) {
        double dx = getX() - xo;
        double dz = getZ() - zo;
        if (dx * dx + dz * dz > 0.0025) {
            yBodyRot = Mth.approachDegrees(yBodyRot, yRot, 30.0F);
        }
        float diff = Mth.wrapDegrees(yHeadRot - yBodyRot);
        if (Math.abs(diff) > 75.0F) {
            yBodyRot = yHeadRot - Math.signum(diff) * 75.0F;
        }
    }

    protected boolean isImmobile() {
        return isDeadOrDying();
    }

    /** Server AI (a mob's goals and controls) runs here; Mob overrides it. */
    protected void serverAiStep() {
    }

    public void aiStep() {
        if (this instanceof Player) {
            setSpeed((float) getAttributeValue(Attributes.MOVEMENT_SPEED));
        }
        if (noJumpDelay > 0) {
            noJumpDelay--;
        }
        Vec3 motion = getDeltaMovement();
        boolean still = motion.horizontalDistanceSqr() < 9.0E-6;
        setDeltaMovement(still ? 0.0 : motion.x, Math.abs(motion.y) < 0.003 ? 0.0 : motion.y, still ? 0.0 : motion.z);
        if (isImmobile()) {
            jumping = false;
            xxa = 0.0F;
            zza = 0.0F;
        } else if (isEffectiveAi()) {
            serverAiStep();
        }
        if (jumping && isAffectedByFluids()) {
            double fluidHeight = isInWater() ? getFluidHeight(FluidTags.WATER) : 0.0;
            boolean deepEnough = isInWater() && fluidHeight > 0.0;
            double threshold = getFluidJumpThreshold();
            if (deepEnough && (!onGround() || fluidHeight > threshold)) {
                jumpInLiquid(FluidTags.WATER);
            } else if ((onGround() || deepEnough && fluidHeight <= threshold) && noJumpDelay == 0) {
                jumpFromGround();
                noJumpDelay = 10;
            }
        } else {
            noJumpDelay = 0;
        }
        xxa *= 0.98F;
        zza *= 0.98F;
        if (isAlive()) {
            travel(new Vec3(xxa, yya, zza));
        }
        pushEntities();
    }

    /** Starts using the item in the hand (eating, drinking); it finishes after its use duration. */
    public void startUsingItem(net.minecraft.world.InteractionHand hand) {
        // No LivingEntityUseItemEvent.Start is fired, so listeners cannot change the duration or
        // cancel as in NeoForge.
        ItemStack stack = getItemInHand(hand);
        if (!stack.isEmpty() && !isUsingItem()) {
            useItem = stack;
            usedHand = hand;
            useItemRemaining = stack.getItem().getUseDuration(stack, this);
        }
    }

    public boolean isUsingItem() {
        return !useItem.isEmpty();
    }

    public ItemStack getUseItem() {
        return useItem;
    }

    public int getUseItemRemainingTicks() {
        return useItemRemaining;
    }

    public void stopUsingItem() {
        useItem = ItemStack.EMPTY;
        useItemRemaining = 0;
    }

    /** Counts item use down; at zero the item finishes (and may turn into another stack in the hand). */
    protected void updateUsingItem() {
        if (!isUsingItem()) {
            return;
        }
        // Compares by reference: any other stack object stops the use, where the game keeps going
        // while the hand holds the same item.
        if (getItemInHand(usedHand) != useItem) {
            stopUsingItem();
        } else if (--useItemRemaining <= 0 && !level.isClientSide) {
            ItemStack result = useItem.getItem().finishUsingItem(useItem, level, this);
            stopUsingItem();
            setItemInHand(usedHand, result);
        }
    }

    public void setXxa(float xxa) {
        this.xxa = xxa;
    }

    public void setYya(float yya) {
        this.yya = yya;
    }

    public void setZza(float zza) {
        this.zza = zza;
    }

    public void setJumping(boolean jumping) {
        this.jumping = jumping;
    }

    public boolean isJumping() {
        return jumping;
    }

    public double getFluidJumpThreshold() {
        return getEyeHeight() < 0.4 ? 0.0 : 0.4;
    }

    protected float getJumpPower() {
        // No block jump factor: in the game blocks such as honey lower the jump.
        return (float) getAttributeValue(Attributes.JUMP_STRENGTH) + getJumpBoostPower();
    }

    public float getJumpBoostPower() {
        MobEffectInstance jump = getEffect(MobEffects.JUMP);
        return jump == null ? 0.0F : 0.1F * (jump.getAmplifier() + 1.0F);
    }

    /**
     * No LivingJumpEvent is fired after the jump, unlike NeoForge.
     */
    public void jumpFromGround() {
        float power = getJumpPower();
        if (power <= 1.0E-5F) {
            return;
        }
        Vec3 motion = getDeltaMovement();
        setDeltaMovement(motion.x, Math.max(power, motion.y), motion.z);
        if (isSprinting()) {
            float angle = getYRot() * Mth.DEG_TO_RAD;
            addDeltaMovement(new Vec3(-Mth.sin(angle) * 0.2, 0.0, Mth.cos(angle) * 0.2));
        }
    }

    protected void jumpInLiquid(TagKey<Fluid> fluid) {
        setDeltaMovement(getDeltaMovement().add(0.0, 0.04 * getAttributeValue(NeoForgeMod.SWIM_SPEED), 0.0));
    }

    protected void goDownInWater() {
        setDeltaMovement(getDeltaMovement().add(0.0, -0.04 * getAttributeValue(NeoForgeMod.SWIM_SPEED), 0.0));
    }

    protected boolean isAffectedByFluids() {
        return true;
    }

    protected float getWaterSlowDown() {
        return 0.8F;
    }

    protected float getFlyingSpeed() {
        // The game returns 0.02 unless a player controls the entity; here speed drives air
        // movement for every entity.
        return getSpeed() * 0.1F;
    }

    protected float getFrictionInfluencedSpeed(float friction) {
        return onGround() ? getSpeed() * (0.21600002F / (friction * friction * friction)) : getFlyingSpeed();
    }

    /** Turns the input (strafe, up, forward) by the entity's yaw and adds it, scaled, to its motion. */
    public void moveRelative(float amount, Vec3 input) {
        double lengthSqr = input.lengthSqr();
        if (lengthSqr < 1.0E-7) {
            return;
        }
        Vec3 v = (lengthSqr > 1.0 ? input.normalize() : input).scale(amount);
        float sin = Mth.sin(getYRot() * Mth.DEG_TO_RAD);
        float cos = Mth.cos(getYRot() * Mth.DEG_TO_RAD);
        setDeltaMovement(getDeltaMovement().add(v.x * cos - v.z * sin, v.y, v.z * cos + v.x * sin));
    }

    /** Water: slow swimming with weak gravity; land and air: friction, gravity and drag. */
    public void travel(Vec3 travelVector) {
        // Lava, gliding, levitation and slow falling have no branch here, unlike the game.
        double gravity = getGravity();
        if (isInWater() && isAffectedByFluids()) {
            double startY = getY();
            float slowDown = isSprinting() ? 0.9F : getWaterSlowDown();
            float speed = 0.02F;
            float efficiency = (float) getAttributeValue(Attributes.WATER_MOVEMENT_EFFICIENCY);
            if (!onGround()) {
                efficiency *= 0.5F;
            }
            if (efficiency > 0.0F) {
                slowDown += (0.54600006F - slowDown) * efficiency;
                speed += (getSpeed() - speed) * efficiency;
            }
            if (hasEffect(MobEffects.DOLPHINS_GRACE)) {
                slowDown = 0.96F;
            }
            speed *= (float) getAttributeValue(NeoForgeMod.SWIM_SPEED);
            moveRelative(speed, travelVector);
            move(MoverType.SELF, getDeltaMovement());
            Vec3 motion = getDeltaMovement();
            motion = new Vec3(motion.x * slowDown, motion.y * 0.8F, motion.z * slowDown);
            if (gravity != 0.0 && !isSprinting()) {
                motion = new Vec3(motion.x, motion.y - gravity / 16.0, motion.z);
            }
            setDeltaMovement(motion);
            if (horizontalCollision && level.noCollision(this, getBoundingBox().move(motion.x, motion.y + 0.6 - getY() + startY, motion.z))) {
                setDeltaMovement(motion.x, 0.3, motion.z);
            }
        } else {
            BlockPos below = getBlockPosBelowThatAffectsMyMovement();
            float friction = onGround() ? level.getBlockState(below).getBlock().getFriction() : 1.0F;
            float inertia = onGround() ? friction * 0.91F : 0.91F;
            Vec3 motion = handleRelativeFrictionAndCalculateMovement(travelVector, friction);
            double y = motion.y - gravity;
            setDeltaMovement(motion.x * inertia, y * 0.98F, motion.z * inertia);
        }
    }

    public Vec3 handleRelativeFrictionAndCalculateMovement(Vec3 travelVector, float friction) {
        moveRelative(getFrictionInfluencedSpeed(friction), travelVector);
        move(MoverType.SELF, getDeltaMovement());
        return getDeltaMovement();
    }

    /** Pushes apart from every pushable entity the box overlaps. */
    protected void pushEntities() {
        for (Entity other : level.getEntities(this, getBoundingBox(), Entity::isPushable)) {
            doPush(other);
        }
    }

    protected void doPush(Entity entity) {
        entity.push(this);
    }

    @Override
    public float getYHeadRot() {
        return yHeadRot;
    }

    @Override
    public void setYHeadRot(float yHeadRot) {
        this.yHeadRot = yHeadRot;
    }

    @Override
    public void setYBodyRot(float yBodyRot) {
        this.yBodyRot = yBodyRot;
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        // Only health and the two timers are saved; the game also stores effects, attributes and
        // absorption.
        tag.putFloat("Health", getHealth());
        tag.putInt("HurtTime", hurtTime);
        tag.putInt("DeathTime", deathTime);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("Health")) {
            setHealth(tag.getFloat("Health"));
        }
        hurtTime = tag.getInt("HurtTime");
        deathTime = tag.getInt("DeathTime");
    }

    // ---- equipment: one stack per slot

    private final Map<EquipmentSlot, net.minecraft.world.item.ItemStack> equipment = new java.util.EnumMap<>(EquipmentSlot.class);

    public static EquipmentSlot getSlotForHand(net.minecraft.world.InteractionHand hand) {
        return hand == net.minecraft.world.InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND;
    }

    public net.minecraft.world.item.ItemStack getItemBySlot(EquipmentSlot slot) {
        return equipment.getOrDefault(slot, net.minecraft.world.item.ItemStack.EMPTY);
    }

    public void setItemSlot(EquipmentSlot slot, net.minecraft.world.item.ItemStack stack) {
        equipment.put(slot, stack);
    }

    public net.minecraft.world.item.ItemStack getItemInHand(net.minecraft.world.InteractionHand hand) {
        return getItemBySlot(getSlotForHand(hand));
    }

    public void setItemInHand(net.minecraft.world.InteractionHand hand, net.minecraft.world.item.ItemStack stack) {
        setItemSlot(getSlotForHand(hand), stack);
    }

    public net.minecraft.world.item.ItemStack getMainHandItem() {
        return getItemBySlot(EquipmentSlot.MAINHAND);
    }

    public net.minecraft.world.item.ItemStack getOffhandItem() {
        return getItemBySlot(EquipmentSlot.OFFHAND);
    }

    /** Gliding on wings; the stand-in has no elytra, so nothing ever glides. */
    public boolean isFallFlying() {
        return false;
    }
}
