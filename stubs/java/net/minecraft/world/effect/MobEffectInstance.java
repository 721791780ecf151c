// Stand-in for an applied status effect; the real game is not served here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;

public record MobEffectInstance(Holder<MobEffect> effect, int duration, int amplifier, boolean ambient,
                                boolean visible, boolean showIcon) {
    @Override
    public String toString() {
        return effect.value().id() + " " + duration + " ticks, amplifier " + amplifier
                + (ambient ? ", ambient" : "") + (visible ? ", particles" : "") + (showIcon ? ", icon" : "");
    }
}
