// Stand-in for net.minecraft.world.entity.EquipmentSlotGroup: the slots an item's attribute modifier applies in.
package net.minecraft.world.entity;

public enum EquipmentSlotGroup {
    ANY, MAINHAND, OFFHAND, HEAD, CHEST, LEGS, FEET, BODY;

    public boolean test(EquipmentSlot slot) {
        return this == ANY || name().equals(slot.name());
    }
}
