// Stand-in for the game's status effects; the real game is not served here.
package net.minecraft.world.effect;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class MobEffects {
    public static final Holder<MobEffect> DARKNESS =
            new Holder.Reference<>(Identifier.withDefaultNamespace("darkness"), new MobEffect("minecraft:darkness"));

    private MobEffects() {}
}
