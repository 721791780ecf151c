/*
 * Spawns mannequin "mimics" on the server and provides the geometry and equipment helpers that
 * place, aim and dress them. spawn builds a mannequin from a tag holding only a profile string,
 * positions it and adds it to the level. It then optionally shows a name tag and registers the
 * entity with WatchManagedEntities, and finally clears and re-equips it through dressRandomGear.
 * The position finders read ground height from the MOTION_BLOCKING_NO_LEAVES heightmap, and most
 * of them test candidates with the block raycast in blockedBetween. The stare checks use that same
 * raycast after a view-cone and distance test.
 */
package mellow.unsettling;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.util.ProblemReporter;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.Mannequin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraft.world.item.enchantment.ItemEnchantments;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.slf4j.Logger;

public final class MannequinUtil {
   /**
    * Used only as the sink for problems reported while the profile tag is read in spawn.
    */
   private static final Logger LOGGER = LogUtils.getLogger();

   /**
    * Returns null if the entity type yields no instance or the level refuses to add it; in the
    * latter case no name, watch mark or gear is applied.
    */
   public static Mannequin spawn(ServerLevel level, Vec3 pos, float yRot, String profileName, boolean watchTagged, boolean showNameTag) {
      Mannequin m = EntityTypes.MANNEQUIN.create(level, EntitySpawnReason.COMMAND);
      if (m == null) {
         return null;
      } else {
         CompoundTag tag = new CompoundTag();
         // Only the "profile" key is set, so load reads the profile through the entity's normal
         // saved-data path and nothing else from the tag.
         tag.putString("profile", profileName);

         // Closing the collector at the end of the try block reports any problems found while
         // reading the tag to LOGGER.
         try (ProblemReporter.ScopedCollector reporter = new ProblemReporter.ScopedCollector(m.problemPath(), LOGGER)) {
            ValueInput input = TagValueInput.create(reporter, level.registryAccess(), tag);
            m.load(input);
         }

         m.setPos(pos.x, pos.y, pos.z);
         m.setYRot(yRot);
         m.setXRot(0.0F);
         if (!level.addFreshEntity(m)) {
            return null;
         } else {
            // With showNameTag off only visibility is cleared, so no name is set here.
            if (showNameTag) {
               m.setCustomName(Component.literal(profileName));
               m.setCustomNameVisible(true);
            } else {
               m.setCustomNameVisible(false);
            }

            if (watchTagged) {
               WatchManagedEntities.mark(m.getUUID());
            }

            // Gear is chosen after the entity is in the world, using the level's random source
            // rather than a caller-supplied one.
            dressRandomGear(level, m, level.getRandom());
            return m;
         }
      }
   }

   /**
    * A strict cone: a dot product of 0.912 allows about 24 degrees off the view axis, out to 112
    * blocks.
    */
   public static boolean isPlayerVisuallyStaring(ServerLevel level, ServerPlayer player, Mannequin mimic) {
      return isPlayerVisuallyStaringInner(level, player, mimic, 0.912, 112.0);
   }

   /**
    * A looser cone: a dot product of 0.78 allows about 39 degrees off the view axis, out to 128
    * blocks.
    */
   public static boolean isPlayerLookingAtCrashMimic(ServerLevel level, ServerPlayer player, Mannequin mimic) {
      return isPlayerVisuallyStaringInner(level, player, mimic, 0.78, 128.0);
   }

   /**
    * The view vector is normalised, falling back to +Z if it is degenerate, and compared with the
    * unit vector from the eye to the mimic's box centre. For example, a target 10 blocks ahead and
    * 3 to the side gives a dot product of 10/√109 ≈ 0.958, which passes both thresholds before the
    * line-of-sight check.
    */
   private static boolean isPlayerVisuallyStaringInner(ServerLevel level, ServerPlayer player, Mannequin mimic, double minDot, double maxRange) {
      Vec3 eye = player.getEyePosition(1.0F);
      Vec3 view = player.getViewVector(1.0F);
      double vl = view.length();
      if (vl > 1.0E-4) {
         view = view.scale(1.0 / vl);
      } else {
         view = new Vec3(0.0, 0.0, 1.0);
      }

      Vec3 target = mimic.getBoundingBox().getCenter();
      Vec3 to = target.subtract(eye);
      double len = to.length();
      // Distances under 0.22 are rejected along with those beyond maxRange, which also keeps the
      // division by len below away from zero.
      if (!(len < 0.22) && !(len > maxRange)) {
         to = to.scale(1.0 / len);
         if (view.dot(to) < minDot) {
            return false;
         } else {
            return !blockedBetween(level, eye, target);
         }
      } else {
         return false;
      }
   }

   /**
    * Every slot is emptied first, so earlier gear never survives. In 14% of calls the mannequin
    * stays bare; otherwise one of ten outfits is picked with equal odds. Armour pieces get a 48%
    * enchant chance and held tools or weapons 52%, while shields and torches are never enchanted.
    */
   public static void dressRandomGear(ServerLevel level, Mannequin m, RandomSource rnd) {
      for (EquipmentSlot slot : EquipmentSlot.values()) {
         m.setItemSlot(slot, ItemStack.EMPTY);
      }

      // nextFloat lies in [0, 1), so values below 0.14 leave all slots empty.
      if (!(rnd.nextFloat() < 0.14F)) {
         int outfit = rnd.nextInt(10);
         switch (outfit) {
            case 0:
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.COPPER_HELMET, level, rnd));
               m.setItemSlot(EquipmentSlot.FEET, armorPiece(Items.COPPER_BOOTS, level, rnd));
               break;
            case 1:
               m.setItemSlot(EquipmentSlot.CHEST, armorPiece(Items.IRON_CHESTPLATE, level, rnd));
               m.setItemSlot(EquipmentSlot.LEGS, armorPiece(Items.IRON_LEGGINGS, level, rnd));
               break;
            case 2:
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.COPPER_HELMET, level, rnd));
               m.setItemSlot(EquipmentSlot.CHEST, armorPiece(Items.COPPER_CHESTPLATE, level, rnd));
               m.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.SHIELD));
               break;
            case 3:
               m.setItemSlot(EquipmentSlot.MAINHAND, handPiece(Items.DIAMOND_PICKAXE, level, rnd));
               break;
            case 4:
               m.setItemSlot(EquipmentSlot.MAINHAND, handPiece(Items.IRON_SWORD, level, rnd));
               m.setItemSlot(EquipmentSlot.CHEST, armorPiece(Items.IRON_CHESTPLATE, level, rnd));
               break;
            case 5:
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.IRON_HELMET, level, rnd));
               m.setItemSlot(EquipmentSlot.CHEST, armorPiece(Items.IRON_CHESTPLATE, level, rnd));
               m.setItemSlot(EquipmentSlot.LEGS, armorPiece(Items.IRON_LEGGINGS, level, rnd));
               m.setItemSlot(EquipmentSlot.FEET, armorPiece(Items.IRON_BOOTS, level, rnd));
               break;
            case 6:
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.DIAMOND_HELMET, level, rnd));
               m.setItemSlot(EquipmentSlot.MAINHAND, handPiece(Items.DIAMOND_SWORD, level, rnd));
               break;
            case 7:
               m.setItemSlot(EquipmentSlot.MAINHAND, handPiece(Items.NETHERITE_PICKAXE, level, rnd));
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.IRON_HELMET, level, rnd));
               break;
            case 8:
               m.setItemSlot(EquipmentSlot.MAINHAND, handPiece(Items.COPPER_SWORD, level, rnd));
               // nextInt(4) yields 0 to 3, so the torch stack holds 1 to 4.
               m.setItemSlot(EquipmentSlot.OFFHAND, new ItemStack(Items.TORCH, 1 + rnd.nextInt(4)));
               break;
            // nextInt(10) yields 0 to 9, so this branch covers only outfit 9.
            default:
               m.setItemSlot(EquipmentSlot.HEAD, armorPiece(Items.NETHERITE_HELMET, level, rnd));
               m.setItemSlot(EquipmentSlot.CHEST, armorPiece(Items.NETHERITE_CHESTPLATE, level, rnd));
               m.setItemSlot(EquipmentSlot.LEGS, armorPiece(Items.NETHERITE_LEGGINGS, level, rnd));
               m.setItemSlot(EquipmentSlot.FEET, armorPiece(Items.NETHERITE_BOOTS, level, rnd));
         }
      }
   }

   private static ItemStack armorPiece(ItemLike item, ServerLevel level, RandomSource rnd) {
      ItemStack s = new ItemStack(item);
      if (rnd.nextFloat() < 0.48F) {
         enchantArmor(level, s, rnd);
      }

      return s;
   }

   /**
    * Always calls enchantArmor, but both of its rolls can fail (0.5 × 0.45 = 22.5% of the time),
    * leaving an empty enchantment component.
    */
   public static ItemStack enchantedArmorPiece(ItemLike item, ServerLevel level, RandomSource rnd) {
      ItemStack s = new ItemStack(item);
      enchantArmor(level, s, rnd);
      return s;
   }

   private static ItemStack handPiece(ItemLike item, ServerLevel level, RandomSource rnd) {
      ItemStack s = new ItemStack(item);
      if (rnd.nextFloat() < 0.52F) {
         enchantWeapon(level, s, rnd);
      }

      return s;
   }

   private static void enchantArmor(ServerLevel level, ItemStack stack, RandomSource rnd) {
      if (!stack.isEmpty()) {
         Registry<Enchantment> lookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
         ItemEnchantments.Mutable mut = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
         if (rnd.nextBoolean()) {
            lookup.get(Enchantments.PROTECTION).ifPresent(h -> mut.set(h, 1 + rnd.nextInt(2)));
         }

         if (rnd.nextFloat() < 0.55F) {
            lookup.get(Enchantments.UNBREAKING).ifPresent(h -> mut.set(h, 1));
         }

         // The component is written back even when neither roll added anything.
         stack.set(DataComponents.ENCHANTMENTS, mut.toImmutable());
      }
   }

   private static void enchantWeapon(ServerLevel level, ItemStack stack, RandomSource rnd) {
      if (!stack.isEmpty()) {
         Registry<Enchantment> lookup = level.registryAccess().lookupOrThrow(Registries.ENCHANTMENT);
         ItemEnchantments.Mutable mut = new ItemEnchantments.Mutable(stack.getOrDefault(DataComponents.ENCHANTMENTS, ItemEnchantments.EMPTY));
         boolean pickaxe = stack.is(Items.COPPER_PICKAXE) || stack.is(Items.IRON_PICKAXE) || stack.is(Items.DIAMOND_PICKAXE) || stack.is(Items.NETHERITE_PICKAXE);
         if (pickaxe) {
            lookup.get(Enchantments.EFFICIENCY).ifPresent(h -> mut.set(h, 1 + rnd.nextInt(2)));
            if (rnd.nextFloat() < 0.38F) {
               lookup.get(Enchantments.UNBREAKING).ifPresent(h -> mut.set(h, 1));
            }
         } else {
            if (rnd.nextBoolean()) {
               lookup.get(Enchantments.SHARPNESS).ifPresent(h -> mut.set(h, 1 + rnd.nextInt(2)));
            } else {
               lookup.get(Enchantments.KNOCKBACK).ifPresent(h -> mut.set(h, 1));
            }

            if (rnd.nextFloat() < 0.42F) {
               lookup.get(Enchantments.UNBREAKING).ifPresent(h -> mut.set(h, 1));
            }
         }

         stack.set(DataComponents.ENCHANTMENTS, mut.toImmutable());
      }
   }

   /**
    * The configured list must be non-empty, because its size is the bound passed to nextInt; each
    * name is equally likely.
    */
   public static String pickProfileName(RandomSource random) {
      List<String> names = WatchConfig.get().mimicNames;
      return names.get(random.nextInt(names.size()));
   }

   /**
    * Steps back along the full look vector, including its vertical part, so a viewer looking down
    * gets a point above and behind them; the result is then lifted 0.05.
    */
   public static Vec3 offsetBehind(LivingEntity viewer, double distance) {
      Vec3 look = viewer.getLookAngle();
      return viewer.position().subtract(look.scale(distance)).add(0.0, 0.05, 0.0);
   }

   /**
    * Picks a random heading and an integer distance in [minD, maxD), or exactly minD when maxD ≤
    * minD + 1, then snaps to the ground of that column. For example, minD 8 and maxD 16 give
    * nextInt(8), so d is 8 to 15. The result is the bottom centre of the first free block above
    * the heightmap surface.
    */
   public static Vec3 randomRing(ServerLevel level, Player player, int minD, int maxD) {
      RandomSource random = player.getRandom();
      double angle = random.nextDouble() * (Math.PI * 2);
      int d = minD + random.nextInt(Math.max(1, maxD - minD));
      double dx = Mth.cos((float)angle) * d;
      double dz = Mth.sin((float)angle) * d;
      int x = Mth.floor(player.getX() + dx);
      int z = Mth.floor(player.getZ() + dz);
      // The heightmap lookup replaces this y with the surface height, so only x and z of the
      // column matter.
      int y = level.getLogicalHeight() - 1;
      BlockPos column = new BlockPos(x, y, z);
      BlockPos pos = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
      return Vec3.atBottomCenterOf(pos);
   }

   /**
    * Casts a ray against block colliders, ignoring fluids, and counts only hits clearly short of
    * the target. For example, a target 10 blocks away (squared 100) is blocked only if the hit
    * lies nearer than √99.65 ≈ 9.98. The 0.35 margin is in squared units, so the tolerance in
    * blocks shrinks as distance grows.
    */
   public static boolean blockedBetween(ServerLevel level, Vec3 from, Vec3 to) {
      ClipContext ctx = new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, CollisionContext.empty());
      BlockHitResult hit = level.clip(ctx);
      if (hit.getType() != HitResult.Type.BLOCK) {
         return false;
      } else {
         double dHit = hit.getLocation().distanceToSqr(from);
         double dTo = to.distanceToSqr(from);
         return dHit + 0.35 < dTo;
      }
   }

   /**
    * First tries up to `attempts` random columns 6–24 blocks from the player, then walks outward
    * from mimicPos, away from the player, in 0.85-block steps (1.7 to 18.7 blocks). It returns the
    * first ground point whose probe is hidden from the player's eyes, or null if no probe is
    * hidden.
    */
   public static Vec3 findCoverFootPos(ServerLevel level, Player player, Vec3 mimicPos, RandomSource rnd, int attempts) {
      Vec3 eyeP = player.getEyePosition(1.0F);
      Vec3 pFlat = new Vec3(player.getX(), 0.0, player.getZ());
      Vec3 mFlat = new Vec3(mimicPos.x, 0.0, mimicPos.z);
      Vec3 awayFromPlayer = mFlat.subtract(pFlat);
      double alen = awayFromPlayer.length();
      if (alen > 0.001) {
         awayFromPlayer = awayFromPlayer.scale(1.0 / alen);
      } else {
         awayFromPlayer = new Vec3(1.0, 0.0, 0.0);
      }

      for (int i = 0; i < attempts; i++) {
         double angle = rnd.nextDouble() * (Math.PI * 2);
         // Attempts 0, 4, 8, and so on keep a fully random heading; the others aim within ±0.55
         // rad (about ±31.5 degrees) of the direction from the player to the mimic.
         if (i % 4 != 0) {
            angle = Mth.atan2(awayFromPlayer.z, awayFromPlayer.x) + (float)((rnd.nextDouble() - 0.5) * 1.1);
         }

         // nextInt(19) yields 0 to 18, giving distances of 6 to 24 blocks.
         int d = 6 + rnd.nextInt(19);
         double dx = Mth.cos((float)angle) * d;
         double dz = Mth.sin((float)angle) * d;
         int x = Mth.floor(player.getX() + dx);
         int z = Mth.floor(player.getZ() + dz);
         BlockPos column = new BlockPos(x, level.getLogicalHeight() - 1, z);
         BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
         Vec3 feet = Vec3.atBottomCenterOf(ground);
         // The probe sits 1.55 above the ground, so cover must hide that height and not just the
         // feet.
         Vec3 aim = feet.add(0.0, 1.55, 0.0);
         if (blockedBetween(level, eyeP, aim)) {
            return feet;
         }
      }

      // The walk uses only mimicPos's x and z; each candidate's height comes from the heightmap.
      for (int step = 2; step <= 22; step++) {
         Vec3 cand = mimicPos.add(awayFromPlayer.x * step * 0.85, 0.0, awayFromPlayer.z * step * 0.85);
         int x = Mth.floor(cand.x);
         int z = Mth.floor(cand.z);
         BlockPos column = new BlockPos(x, level.getLogicalHeight() - 1, z);
         BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
         Vec3 feet = Vec3.atBottomCenterOf(ground);
         Vec3 aim = feet.add(0.0, 1.55, 0.0);
         if (blockedBetween(level, eyeP, aim)) {
            return feet;
         }
      }

      return null;
   }

   /**
    * Samples points ahead of the player, within ±0.325 rad of the horizontal look direction and
    * minD to maxD−1 blocks away, and returns the first one in clear view. If none is clear, it
    * returns the farthest blocked sample (the earliest on ties). When tries is zero or less, it
    * falls back to randomRing.
    */
   public static Vec3 sightingFootInView(ServerLevel level, ServerPlayer player, int minD, int maxD, int tries) {
      RandomSource rnd = player.getRandom();
      Vec3 eye = player.getEyePosition(1.0F);
      Vec3 best = null;
      double bestScore = -1.0;

      for (int t = 0; t < tries; t++) {
         int d = minD + rnd.nextInt(Math.max(1, maxD - minD));
         double yawOff = (rnd.nextDouble() - 0.5) * 0.65;
         Vec3 look = player.getLookAngle();
         double lx = look.x;
         double lz = look.z;
         double flatLen = Math.sqrt(lx * lx + lz * lz);
         // Looking almost straight up or down leaves almost no horizontal heading, so +Z is used
         // instead.
         if (flatLen < 1.0E-3) {
            lx = 0.0;
            lz = 1.0;
            flatLen = 1.0;
         }

         lx /= flatLen;
         lz /= flatLen;
         double c = Math.cos(yawOff);
         double s = Math.sin(yawOff);
         // Rotates the unit horizontal heading by yawOff in the x–z plane.
         double dx = lx * c - lz * s;
         double dz = lx * s + lz * c;
         int x = Mth.floor(player.getX() + dx * d);
         int z = Mth.floor(player.getZ() + dz * d);
         BlockPos column = new BlockPos(x, level.getLogicalHeight() - 1, z);
         BlockPos ground = level.getHeightmapPos(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, column);
         Vec3 feet = Vec3.atBottomCenterOf(ground);
         Vec3 aim = feet.add(0.0, 1.55, 0.0);
         boolean clear = !blockedBetween(level, eye, aim);
         double score = clear ? 1000.0 + d : d;
         if (score > bestScore) {
            bestScore = score;
            best = feet;
         }

         if (clear) {
            return feet;
         }
      }

      return best != null ? best : randomRing(level, player, minD, maxD);
   }

   /**
    * Minecraft yaw is 0 facing +Z, hence the 90-degree shift. A target straight along +Z gives
    * atan2 = 90 degrees, so yaw 0.
    */
   public static float yawToward(Vec3 fromFeet, Entity target) {
      double dx = target.getX() - fromFeet.x;
      double dz = target.getZ() - fromFeet.z;
      return (float)(Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
   }
}
