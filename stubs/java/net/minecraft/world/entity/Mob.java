// Stand-in for the game's mob; only its NoAI flag is modelled; the real game is not served here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    public boolean isNoAi() { return noAi; }

    public void setNoAi(boolean noAi) { this.noAi = noAi; }

    @Override
    public String describe() {
        return super.describe() + (noAi ? " NoAI" : "");
    }
}
