// Stand-in for the game's living entity; the real game is not served here.
// Head and body turn, equipment, effects.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import host.Console;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class LivingEntity extends Entity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final List<MobEffectInstance> effects = new ArrayList<>();
    private float yHeadRot;
    private float yBodyRot;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    public float getYHeadRot() { return yHeadRot; }

    public void setYHeadRot(float rot) { this.yHeadRot = rot; }

    public void setYBodyRot(float rot) { this.yBodyRot = rot; }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        equipment.put(slot, stack);
    }

    /**
     * Always appends and returns true; the game merges into an existing effect of the same kind
     * and can refuse, returning false.
     */
    public boolean addEffect(MobEffectInstance effect) {
        effects.add(effect);
        Console.print("[effect " + getName().getString() + "] " + effect);
        return true;
    }

    @Override
    public String describe() {
        StringBuilder sb = new StringBuilder(super.describe());
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty()) {
                sb.append(' ').append(slot.name().toLowerCase()).append('=').append(stack);
            }
        });
        return sb.toString();
    }
}
