// Stand-in for net.minecraft.world.entity.player.Player: a named player with inventory, abilities, cooldowns and stats.
package net.minecraft.world.entity.player;

public abstract class Player extends net.minecraft.world.entity.LivingEntity {
    private final String name;

    protected Player(net.minecraft.world.level.Level level, String name) {
        super(net.minecraft.world.entity.EntityType.PLAYER, level);
        this.name = name;
    }

    /** A player's attributes: the living ones, walking at 0.1, with attack and reach. */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return net.minecraft.world.entity.LivingEntity.createLivingAttributes()
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE, 1.0)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.MOVEMENT_SPEED, 0.1)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_SPEED)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_KNOCKBACK)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.BLOCK_INTERACTION_RANGE)
                .add(net.minecraft.world.entity.ai.attributes.Attributes.ENTITY_INTERACTION_RANGE);
    }

    /** Right-click on an entity: the entity's own interaction first, then the held item's. */
    public net.minecraft.world.InteractionResult interactOn(net.minecraft.world.entity.Entity entity, net.minecraft.world.InteractionHand hand) {
        net.minecraft.world.item.ItemStack stack = getItemInHand(hand);
        net.minecraft.world.InteractionResult result = entity.interact(this, hand);
        if (result.consumesAction() || stack.isEmpty() || !(entity instanceof net.minecraft.world.entity.LivingEntity living)) {
            return result;
        }
        return stack.getItem().interactLivingEntity(stack, this, living, hand);
    }

    /** A melee hit: base attack damage plus what the held items add, then the weapon's hit hook. */
    public void attack(net.minecraft.world.entity.Entity target) {
        net.minecraft.world.item.ItemStack weapon = getMainHandItem();
        double damage = getAttributeValue(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE)
                + getEquipmentBonus(net.minecraft.world.entity.ai.attributes.Attributes.ATTACK_DAMAGE);
        if (target.hurt(damageSources().playerAttack(this), (float) damage) && target instanceof net.minecraft.world.entity.LivingEntity living) {
            weapon.getItem().hurtEnemy(weapon, living, this);
            setLastHurtMob(target);
        }
    }

    public String getScoreboardName() {
        return name;
    }

    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();

    public Inventory getInventory() {
        return inventory;
    }

    private final net.minecraft.world.item.ItemCooldowns cooldowns = new net.minecraft.world.item.ItemCooldowns();

    public net.minecraft.world.item.ItemCooldowns getCooldowns() {
        return cooldowns;
    }

    /** A player's item cooldowns count down with its ticks. */
    @Override
    public void tick() {
        super.tick();
        cooldowns.tick();
    }

    /** A player who may fly posts PlayerFlyableFallEvent instead of taking fall damage. */
    @Override
    public boolean causeFallDamage(float fallDistance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        if (abilities.mayfly) {
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.entity.player.PlayerFlyableFallEvent(this, fallDistance, multiplier));
            return false;
        }
        return super.causeFallDamage(fallDistance, multiplier, source);
    }

    public Abilities getAbilities() {
        return abilities;
    }

    /** A flying player never swims. */
    @Override
    public void updateSwimming() {
        if (abilities.flying) {
            setSwimming(false);
        } else {
            super.updateSwimming();
        }
    }

    private final java.util.Map<Object, Integer> stats = new java.util.HashMap<>();

    public void awardStat(net.minecraft.stats.Stat<?> stat) {
        stats.merge(stat, 1, Integer::sum);
    }

    /** A custom stat named by id (the game's Stats.CUSTOM). */
    public void awardStat(net.minecraft.resources.ResourceLocation customStat) {
        stats.merge(customStat, 1, Integer::sum);
    }

    /** The stand-in's read of a stat counter: a Stat or a custom stat id. */
    public int statValue(Object stat) {
        return stats.getOrDefault(stat, 0);
    }

    /** Creative play is the instabuild ability. */
    public boolean isCreative() {
        return abilities.instabuild;
    }

    /** The stand-in has no spectator game mode. */
    public boolean isSpectator() {
        return false;
    }

    public boolean hasInfiniteMaterials() {
        return abilities.instabuild;
    }

    /** Throws the stack into the world from the player's eyes; null when it is empty. */
    @javax.annotation.Nullable
    public net.minecraft.world.entity.item.ItemEntity drop(net.minecraft.world.item.ItemStack stack, boolean includeThrowerName) {
        if (stack.isEmpty() || level().isClientSide) {
            return null;
        }
        net.minecraft.world.entity.item.ItemEntity item = new net.minecraft.world.entity.item.ItemEntity(
                level(), getX(), getEyeY() - 0.3, getZ(), stack);
        item.setDefaultPickUpDelay();
        level().addFreshEntity(item);
        return item;
    }
}
