// Stand-in for the game's tamable animal; the real game is not served here.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class TamableAnimal extends Mob {
    private boolean tame;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public boolean isTame() { return tame; }

    public void setTame(boolean tame) { this.tame = tame; }

    @Override
    public String describe() {
        return super.describe() + (tame ? " tame" : "");
    }
}
