/*
 * Keeps a server-side, two-way index between crocodiles and the mother UUID each is bonded to,
 * shared statically across all callers. refresh drops any old bond and then records the new one,
 * and unregister removes a crocodile from both maps. When a mother is hurt, onMotherDamaged finds
 * its bonded crocodiles, prunes any that were collected, removed or left the level, and tells the
 * rest about the attacker. Weak references mean the index alone does not keep crocodiles in
 * memory, and clear empties everything.
 */
package com.lannenor.entity.crocodile;

import com.lannenor.entity.Crocodile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;

public final class CrocodileMotherBondIndex {
    /**
     * Keyed by mother UUID, then by crocodile UUID; an inner map is deleted as soon as it becomes
     * empty.
     */
    private static final Map<UUID, Map<UUID, WeakReference<Crocodile>>> CROCODILES_BY_MOTHER = new HashMap<>();
    /**
     * Reverse lookup so unregister finds a crocodile's mother directly instead of scanning every
     * inner map; both maps must be changed together.
     */
    private static final Map<UUID, UUID> MOTHER_BY_CROCODILE = new HashMap<>();

    private CrocodileMotherBondIndex() {
    }

    public static void refresh(Crocodile crocodile, UUID motherUuid) {
        if (crocodile.level().isClientSide) {
            return;
        }

        // Clearing the old bond first keeps a crocodile from being listed under two mothers when
        // its mother UUID changes.
        unregister(crocodile);

        // A null mother or a crocodile not yet added to the level ends with no bond recorded.
        if (motherUuid == null || !crocodile.isAddedToLevel()) {
            return;
        }

        UUID crocodileUuid = crocodile.getUUID();
        MOTHER_BY_CROCODILE.put(crocodileUuid, motherUuid);
        CROCODILES_BY_MOTHER.computeIfAbsent(motherUuid, ignored -> new HashMap<>())
                .put(crocodileUuid, new WeakReference<>(crocodile));
    }

    public static void unregister(Crocodile crocodile) {
        if (crocodile.level().isClientSide) {
            return;
        }

        UUID crocodileUuid = crocodile.getUUID();
        UUID motherUuid = MOTHER_BY_CROCODILE.remove(crocodileUuid);
        if (motherUuid == null) {
            return;
        }

        Map<UUID, WeakReference<Crocodile>> bondedCrocodiles = CROCODILES_BY_MOTHER.get(motherUuid);
        if (bondedCrocodiles == null) {
            return;
        }

        bondedCrocodiles.remove(crocodileUuid);
        if (bondedCrocodiles.isEmpty()) {
            CROCODILES_BY_MOTHER.remove(motherUuid);
        }
    }

    public static void onMotherDamaged(LivingEntity mother, LivingEntity attacker) {
        Map<UUID, WeakReference<Crocodile>> bondedCrocodiles = CROCODILES_BY_MOTHER.get(mother.getUUID());
        if (bondedCrocodiles == null || bondedCrocodiles.isEmpty()) {
            return;
        }

        // Live crocodiles are gathered first and notified only after the loop, so a callback that
        // refreshes or unregisters cannot change the map while the iterator is walking it.
        List<Crocodile> loadedCrocodiles = new ArrayList<>(bondedCrocodiles.size());
        Iterator<Map.Entry<UUID, WeakReference<Crocodile>>> iterator = bondedCrocodiles.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, WeakReference<Crocodile>> entry = iterator.next();
            Crocodile crocodile = entry.getValue().get();
            // Stale entries are removed from both maps so the reverse lookup never points at a
            // vanished crocodile.
            if (crocodile == null || crocodile.isRemoved() || !crocodile.isAddedToLevel()) {
                iterator.remove();
                MOTHER_BY_CROCODILE.remove(entry.getKey());
                continue;
            }
            loadedCrocodiles.add(crocodile);
        }

        if (bondedCrocodiles.isEmpty()) {
            CROCODILES_BY_MOTHER.remove(mother.getUUID());
        }

        for (Crocodile crocodile : loadedCrocodiles) {
            crocodile.onImprintedMotherDamaged(mother, attacker);
        }
    }

    public static void clear() {
        CROCODILES_BY_MOTHER.clear();
        MOTHER_BY_CROCODILE.clear();
    }
}
