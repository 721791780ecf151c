// Stand-in for the game's block entity (extra data kept at a block); the real game is not served here.
package net.minecraft.world.level.block.entity;

public class BlockEntity {
}
