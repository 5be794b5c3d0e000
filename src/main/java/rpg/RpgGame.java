/*
 * Runs a two-hero, turn-based role-playing game on the MIDP platform. It loads chapter maps and
 * sprite sheets, moves the player, runs scripted map events and resolves battles. It also keeps
 * inventory, equipment, skills and money, saves to a record store and draws every field, menu and
 * battle screen. All state lives in static fields shared by the key handlers (handleFieldKey,
 * handleMenuKey) and the drawing methods. Handlers often block in GameCanvas.waitFrame between
 * steps, so each stage of a walk, attack or fade can be drawn before the next change. initCanvas
 * must run before drawing, and loadMap, directly or through loadSavedGame, must fill maps before
 * any field, event or battle code runs.
 */
package rpg;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connection;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.XConnection;

/**
 * Only static members exist and the constructor does nothing, so every method works on the shared
 * fields without an instance.
 */
public final class RpgGame {
   /**
    * Battle sprite sheet of the current chapter, rebuilt by loadMap from b<chapter>.png;
    * drawBattle takes the background frame named by the current map and the enemy frames from it.
    */
   static SpriteSheet battleSheet;
   /**
    * Party size: startBattle sets partnerJoined to stage - 1, so 2 puts the partner in battle.
    * resetGameState starts at 2, script command 21 and saved games overwrite it, and the field
    * menus let the player choose the partner only when it equals 2.
    */
   static byte stage;
   /**
    * Tile the player last pressed the action key toward (handleFieldKey, key -5), derived from
    * moveDirection; trigger kind 3 compares it. tryStartEvent resets both coordinates to -1
    * whenever an event matches, so one press can start at most one event that tests them.
    */
   static byte actX;
   static byte actY;
   /**
    * Colour of the floating number, indexed by damageSlot % 3: entry 0 for damage, 1 for HP gains,
    * 2 for MP gains.
    */
   static final int[] damageColors;
   /**
    * Index into maps of the sub-map the player stands on; events, walking and drawing all use
    * maps[mapIndex].
    */
   static byte mapIndex;
   /**
    * Experience per enemy id; finishBattle adds it to the first hero and, when the partner fought,
    * to the partner too.
    */
   static final short[] expGains;
   static byte enemyId;
   /**
    * Skill id each enemy uses on the turns where battleRound's coin flip (nextRandom(2) == 0)
    * picks a skill; an entry of 0 is the plain attack, so those enemies attack physically on every
    * turn.
    */
   static final byte[] enemySkill;
   /**
    * Step counter for random encounters: each successful step adds one, and handleFieldKey starts
    * a battle once nextRandom(6) falls below it. Battles, warps and chapter ends set it to -5 and
    * loadMap to -1, so more steps must pass before the roll can succeed again.
    */
   static byte encounterCounter;
   /**
    * Packed reward per enemy: value / 320 is the coin reward and value % 32 an item id to drop, 0
    * for none. Enemy 1 holds 660, giving 660 / 320 = 2 coins and 660 % 32 = 20, item 20.
    */
   static final short[] moneyRewards;
   /**
    * Display names by enemy id, drawn in the battle status box by drawHeroStatus.
    */
   static final String[] enemyNames;
   /**
    * First battleSheet frame of the current enemy; while an action plays, drawBattle adds
    * actionStates[2] to it for the attack and skill poses.
    */
   static byte enemyFrame;
   /**
    * Four enemy stats per id, one per byte from the top: level, max HP, max MP and attack.
    * startBattle unpacks them into stats 20, 21, 23 and 25.
    */
   static final int[] statPacked;
   /**
    * Second set of four bytes per enemy, top byte first: defence, skill attack, skill defence and
    * agility, going into stats 26 to 29.
    */
   static final int[] statPacked2;
   /**
    * Item bonuses packed as bit fields and read by getItemStat: bits 26-31 attack, 21-25 defence,
    * bit 20 skill attack, 16-19 skill defence, 12-15 agility, 6-11 HP and 0-5 MP.
    */
   static final int[] itemStats;
   /**
    * Owned count per item id 0-31; purchases, drops and script gifts stop at 99. Empty equipment
    * slots hold 0, and equipping returns the old slot value here, so entry 0 can count up;
    * saveGame stores only ids 1 to 31.
    */
   static byte[] inventory;
   /**
    * Description text per item id; drawItemInfo wraps it at ten characters per line.
    */
   static final String[] itemDescriptions;
   /**
    * Item ids of the list drawShopItems drew last. handleFieldKey indexes it with listScroll on
    * screens 4 and 9, so it always reflects the list of the most recent frame.
    */
   static byte[] itemList;
   /**
    * Names by item id, shared by shop lists, equipment views, battle lists and drop messages.
    */
   static final String[] itemNames;
   /**
    * Six equipment slots holding item ids: 0-2 for the first hero and 3-5 for the partner, in tab
    * order (tab 0 ids 1-8, tab 1 ids 9-14, tab 2 ids 15-19). getCombatStat adds all three of a
    * hero's items to that hero's stats.
    */
   static byte[] equipped;
   /**
    * Buy price by item id; the pawn shop (shop 4) pays and shows half of it.
    */
   static final short[] itemPrices;
   /**
    * Fibonacci numbers indexed by level. growCharacter scales each level's gains by
    * growthTable[level - 1] / growthTable[level], a ratio that settles near 0.62 as the level
    * rises, and divides by the level again.
    */
   static final short[] growthTable;
   /**
    * True right after a chapter load or a warp; trigger kind 1 needs it. handleFieldKey clears it
    * after its first tryStartEvent call, so entry events can start only during the warp itself or
    * on the first field key handled afterwards.
    */
   static boolean justEntered;
   /**
    * Set to -1 whenever map tiles, objects, the tile sheet or the screen change; this code only
    * ever writes -1 into cachedMap, cachedViewX and cachedViewY.
    */
   static byte cachedMap;
   static byte cachedViewX;
   static byte cachedViewY;
   /**
    * 1 when the partner fights in the current battle, else 0; it bounds activeHero, the enemy's
    * random target and the target choice.
    */
   static byte partnerJoined;
   /**
    * One flag per skill id 0-13, where 1 means learned; ids 1-6 fill the first hero's list and
    * 7-13 the partner's, in battle and in the field menu.
    */
   static byte[] skillUnlocked;
   /**
    * Per-skill factor on the caster's skill attack in the skill damage formula of
    * resolveBattleAction; it is 0 for the physical ids 1-3 and the heals 10-13, which use other
    * branches.
    */
   static final byte[] attackMultiplier;
   /**
    * MP cost per skill id, taken from the caster's slot 4 before the action resolves; id 0, the
    * plain attack, costs 0.
    */
   static final byte[] skillCost;
   /**
    * Display names by skill id, shown as the action title during battle and in the skill lists.
    */
   static final String[] skillNames;
   /**
    * Hero sprites from man.png: frames 9 and 12 are the battle bases of the first hero and the
    * partner, and 15-19 the skill effect frames.
    */
   static SpriteSheet heroSheet;
   /**
    * Story flags 0-63, read by trigger kind 4 and set by script command 2. loadMap clears 10-63
    * for each chapter, so only 0-9 carry over, and automatic saves restore only those ten.
    */
   static boolean[] flags;
   /**
    * Number of sub-maps in the current chapter, read from the map file; saveGame and loadSavedGame
    * loop over this many maps.
    */
   static byte mapCount;
   /**
    * Coins; battle rewards and the pawn shop clamp it at 9999, purchases need price <= money, and
    * saves store it as two base-125 bytes.
    */
   static short money;
   /**
    * Starting values of stats 0-19 copied by resetGameState: the first hero's block, then the
    * partner's, beginning at levels 16 and 10.
    */
   static final byte[] baseStats;
   // 0-9: first hero, 10-19: partner, 20-29: enemy, 30-31: experience of both heroes
   static short[] stats = new short[32];
   /**
    * Chapter last passed to loadMap; manual saves store it, and the chapter-end command loads
    * currentChapter + 1.
    */
   static byte currentChapter;
   /**
    * Battle menu mode shared by handleMenuKey and drawBattle: -1 while an action plays (keys
    * ignored), 0 command ring, 1 skill list, 2 item list, 3 target choice, 4 result screen.
    */
   static byte menuState;
   /**
    * Row highlighted in the battle skill or item list; keys move it without limits and drawBattle
    * clamps it to the list, or sets -1 when the list is empty.
    */
   static byte menuCursor;
   /**
    * Skill id, or negated item id, under the battle list cursor, written by drawBattle; the
    * negative sign is what makes resolveBattleAction treat the action as an item.
    */
   static byte selectedItem;
   /**
    * Whose battle turn it is: 0 first hero, 1 partner, 2 enemy.
    */
   static byte activeHero;
   /**
    * Hero picked as target in battle (0 or 1), and the hero whose status box and cursor drawBattle
    * shows while a menu is open.
    */
   static byte subCursor;
   /**
    * Outcome passed to finishBattle: 0 when the enemy's HP reaches 0, 1 when a hero's does, 2
    * after fleeing.
    */
   static byte battleResult;
   static byte facing;
   /**
    * heroSheet frame drawn over the enemy position during skills 4-9; 0 draws none.
    */
   static byte effectIcon;
   /**
    * Command selected in the battle ring: 0 attack, 1 skill list, 2 item list, 3 flee.
    */
   static byte menuSubState;
   /**
    * Number shown by the floating text: damage dealt or HP or MP restored by the latest step.
    */
   static short lastDamage;
   /**
    * Where and how lastDamage is drawn, as target * 3 + kind, with kind 0 damage, 1 HP gain and 2
    * MP gain; -1 hides it. drawBattle picks the position from damageSlot / 3 and the colour from
    * damageSlot % 3.
    */
   static byte damageSlot;
   /**
    * Pose per combatant (0 first hero, 1 partner, 2 enemy): 0 idle, 1 physical attack, 2 skill.
    * drawBattle adds it to the base frame and moves attacking sprites.
    */
   static byte[] actionStates;
   /**
    * holds the target of the current action; drawBattle shows that hero's status while it is below
    * 2
    */
   static byte actionTarget;
   /**
    * Skill id shown as a title panel while the action plays; 0 (the plain attack) and the negative
    * item actions show none.
    */
   static byte currentAction;
   /**
    * Loading bar width in pixels, 0 to 100, drawn by drawLoading; -1 marks a failed load for
    * drawLoadError.
    */
   static byte loadProgress;
   /**
    * Selects the caption drawLoading shows: 0, 1 and 2 for the three files loadMap reads in turn,
    * -1 for no caption once loading ends.
    */
   static byte loadStage;
   /**
    * Field sub-screen for handleFieldKey and drawScreen: 0 walking, 1 system menu, 2 main menu, 3
    * status and equipment, 4 item list, 5 item use, 6 skills, 7 heal target, 8 quest, 9 shop, 10
    * item info. It is separate from GameCanvas.screenState.
    */
   static byte screenState;
   /**
    * 1 while the chapter-end autosave runs, so drawScreen puts a saving message over the field.
    */
   static byte autoSaving;
   /**
    * Item or skill id chosen in a field list; drawSkillList rewrites it on every frame of the
    * skill screens.
    */
   static byte selectedEntry;
   /**
    * Item shown on info screen 10; from the battle item list it holds the positive id, the negated
    * selectedItem.
    */
   static byte useItemId;
   /**
    * Row in the current field list (items, shop, skills, help); screens 4 and 9 bound it in the
    * key handler, the skill screen bounds it in drawSkillList.
    */
   static byte listScroll;
   /**
    * Where info screen 10 returns: 0 back to the battle, 1 back to the shop.
    */
   static byte useMode;
   /**
    * Multi-use field selection: the menu row, the item tab 0-3, the status page 0-3, the skill
    * list owner 0 or 1, or the shop id 0-4 set by script command 14. The system menu holds -1 and
    * -2 while saving.
    */
   static byte menuSelection;
   /**
    * Heal target on screen 7: 0 first hero, 1 partner.
    */
   static byte targetSide;
   /**
    * Position in the running event's command list; loadMap sets -1.
    */
   static byte scriptStep;
   /**
    * Index of the running event on the current map, or -1. While it is 0 or more, tryStartEvent
    * does nothing and handleFieldKey sends keys to the paused command.
    */
   static byte activeEvent;
   /**
    * Page of the current dialogue; item-use screen 5 reuses it as the chosen hero, 0 or 1.
    */
   static byte eventFrame;
   /**
    * Highlighted title menu row drawn by drawTitle; set to 0 whenever the game leaves for the
    * title.
    */
   static byte titleChoice;
   /**
    * Fade level 0-4; drawScanlines blackens fadeStep * 2 of every 8 pixel rows, so 4 covers the
    * screen.
    */
   static byte fadeStep;
   /**
    * Quest text shown on screen 8, set by script command 19 and reset by loads.
    */
   static String questName;
   /**
    * Total experience per level: a hero at level L rises once the total reaches expThresholds[L +
    * 1], so level 2 needs 21 and level 3 needs 62.
    */
   static final short[] expThresholds;
   /**
    * Enemy id of the battle just left, matched by trigger kind 5; -1 otherwise.
    */
   static byte battleTarget;
   /**
    * Reward lines built by finishBattle after a victory and listed by drawBattle.
    */
   static String[] battleMessages;
   static byte messageCount;
   /**
    * Canvas given to initCanvas; only its class is used here, to load jar resources.
    */
   static GameCanvas gameCanvas;
   /**
    * Facing and walk phase: 0 for -x, 2 for -y, 4 for +x and 6 for +y while standing, and the next
    * odd value (1, 3, 5, 7) during the 200 ms of a step.
    */
   static byte moveDirection;
   /**
    * Sub-maps of the current chapter, built by loadMap.
    */
   static TileMap[] maps;
   /**
    * Player tile as last settled. Steps update it only after their wait, so it differs from
    * playerX/playerY mid-step and matchesEventConditions rejects every event until the step ends.
    */
   static byte scriptX;
   static byte scriptY;
   /**
    * UI sprites from ui.png: item tab icons, command ring icons, the target cursor and the status
    * panel.
    */
   static SpriteSheet uiSheet;
   /**
    * Player tile coordinates on maps[mapIndex].
    */
   static byte playerX;
   static byte playerY;

   public RpgGame() throws Exception {
   }

   /**
    * Plays one action of combatant actor (0 first hero, 1 partner, 2 enemy) on target and applies
    * it to stats. The action code picks the branch: negative values use item -action, 0-3 are
    * physical attacks, 10-13 heals, and all other values skill damage, with ids above 22 also
    * hitting the other hero. Each stage sets the display fields and waits 500 ms, so drawBattle
    * can show the pose, then the number, then the HP change, and the call blocks for every stage.
    */
   static final void resolveBattleAction(int actor, int target, int action) {
      actionTarget = (byte)target;
      currentAction = (byte)action;
      facing = 0;
      damageSlot = -1;
      // Every non-negative action, the physical ids 1-3 included, pays skillCost from slot 4 of
      // the actor's block. This method does not check the cost; handleMenuKey does for the heroes.
      if(action >= 0) {
         stats[4 + actor * 10] -= skillCost[action];
      }

      if(action < 0) {
         // negative action: use the item -action
         actionStates[actor] = 0;
         // One unit of the item is spent before its effect; the target may be either hero.
         inventory[-action]--;
         short oldHp = stats[2 + target * 10];
         short oldMp = stats[4 + target * 10];
         // Kind 1 reads the item's HP field and kind 3 its MP field; a field of 63 yields 300,
         // which the caps below turn into a full restore.
         stats[2 + 10 * target] += getItemStat((byte)(-action), 1);
         stats[4 + 10 * target] += getItemStat((byte)(-action), 3);
         if(stats[2 + 10 * target] > stats[1 + 10 * target]) {
            stats[2 + 10 * target] = stats[1 + 10 * target];
         }

         if(stats[4 + 10 * target] > stats[3 + 10 * target]) {
            stats[4 + 10 * target] = stats[3 + 10 * target];
         }

         // Gains are measured after capping, so the number shown is what was actually restored:
         // 90/100 HP plus 50 shows 10.
         short hpGain = (short)(stats[2 + 10 * target] - oldHp);
         short mpGain = (short)(stats[4 + 10 * target] - oldMp);
         // 1 + target * 3 selects the HP-gain colour at the target's position; the MP gain uses 2
         // + target * 3 and shows after the HP number.
         if(hpGain > 0) {
            lastDamage = hpGain;
            damageSlot = (byte)(1 + target * 3);
            GameCanvas.waitFrame(500);
         }

         if(mpGain > 0) {
            lastDamage = mpGain;
            damageSlot = (byte)(2 + target * 3);
            GameCanvas.waitFrame(500);
         }
      } else if(action <= 3) {
         // facing moves the enemy sprite next to the hero it attacks; only the enemy drawing in
         // drawBattle reads it
         if(target == 0) {
            facing = -1;
         }

         if(target == 1) {
            facing = 1;
         }

         // Pose 1 draws an attacking hero at the enemy's spot in drawBattle.
         actionStates[actor] = 1;
         GameCanvas.waitFrame(500);
         damageSlot = (byte)(target * 3);
         int damage;
         // Hit roll: the attacker's agility, scaled by (attacker level + 1) / target level, bounds
         // the random draw, and the target's agility divided by (attacker level + 1) is the miss
         // threshold. A draw below it misses with damage 0, which drawBattle shows as text instead
         // of a number.
         if(GameCanvas.nextRandom(getCombatStat(9 + actor * 10) * (stats[actor * 10] + 1) / stats[target * 10]) < getCombatStat(9 + target * 10) / (stats[actor * 10] + 1)) {
            damage = 0;
         } else {
            // Attack minus defence chooses the formula. Below 10 it is attack² / (3 × defence):
            // 130 against 125 gives 16900 / 375 = 45. Otherwise it is (level + 2) × (attack -
            // defence) / (target level + 2): level 5 with 160 against 120 and target level 3 gives
            // 7 × 40 / 5 = 56. Both add nextRandom(2 × attacker level).
            if(getCombatStat(5 + actor * 10) - getCombatStat(6 + target * 10) < 10) {
               damage = getCombatStat(5 + actor * 10) * getCombatStat(5 + actor * 10) / (getCombatStat(6 + target * 10) * 3) + GameCanvas.nextRandom(stats[actor * 10] * 2);
            } else {
               damage = (stats[actor * 10] + 2) * (getCombatStat(5 + actor * 10) - getCombatStat(6 + target * 10)) / (stats[target * 10] + 2) + GameCanvas.nextRandom(stats[actor * 10] * 2);
            }

            // Actions 1, 2 and 3 raise damage by 4/3, 8/5 and 23/10 with integer division: a base
            // of 45 becomes 60, 72 or 103.
            if(action == 1) {
               damage = damage * 4 / 3;
            }

            if(action == 2) {
               damage = damage * 8 / 5;
            }

            if(action == 3) {
               damage = damage * 23 / 10;
            }

            // Only the plain attack can double, when nextRandom(999) falls below the attacker's
            // agility.
            if(action == 0 && GameCanvas.nextRandom(999) < getCombatStat(9 + actor * 10)) {
               damage *= 2;
            }

            // Hits deal at least 1, a target defence above 250 forces exactly 1 whatever the
            // bonuses, and a miss keeps 0 because these checks sit in the hit branch only.
            if(damage < 1) {
               damage = 1;
            }

            if(getCombatStat(6 + target * 10) > 250) {
               damage = 1;
            }

            // Enemies with ids above 26 divide every physical hit by 3 whichever side attacks,
            // since the test reads enemyId and not the actor.
            if(enemyId > 26) {
               damage /= 3;
            }
         }

         // The number shows for one wait before HP drops; HP stops at 0, and battleRound checks it
         // afterwards.
         lastDamage = (short)damage;
         GameCanvas.waitFrame(500);
         stats[2 + 10 * target] -= lastDamage;
         if(stats[2 + 10 * target] < 0) {
            stats[2 + 10 * target] = 0;
         }
      } else if(action > 9 && action <= 13) {
         actionStates[actor] = 2;
         GameCanvas.waitFrame(500);
         short oldHeroHp = stats[2];
         short oldPartnerHp = stats[12];
         if(action <= 11) {
            stats[2 + 10 * target] += stats[1 + 10 * target] * (1 + (action - 10) * 3) / 5;
         } else {
            stats[2] += stats[1] * (7 + (action - 12) * 5) / 20;
            stats[12] += stats[11] * (7 + (action - 12) * 5) / 20;
         }

         // Both heroes are capped even when only one was healed; an unhealed hero is already at or
         // below the cap, so nothing changes for them.
         if(stats[2] > stats[1]) {
            stats[2] = stats[1];
         }

         if(stats[12] > stats[11]) {
            stats[12] = stats[11];
         }

         // Gains use the fixed slots 1 (first hero) and 4 (partner) whatever the target, each
         // shown for its own wait and only when positive.
         short heroGain = (short)(stats[2] - oldHeroHp);
         short partnerGain = (short)(stats[12] - oldPartnerHp);
         if(heroGain > 0) {
            lastDamage = heroGain;
            damageSlot = 1;
            GameCanvas.waitFrame(500);
         }

         if(partnerGain > 0) {
            lastDamage = partnerGain;
            damageSlot = 4;
            GameCanvas.waitFrame(500);
         }
      } else {
         if(action > 13) {
            facing = 0;
         }

         if(action <= 13) {
            // Skills 4-9 show a heroSheet effect frame over the enemy while the caster poses; 6
            // and 7 share frame 17, and ids above 13, which only enemies use, show none.
            switch(action) {
            case 4:
               effectIcon = 15;
               break;
            case 5:
               effectIcon = 16;
               break;
            case 6:
            case 7:
               effectIcon = 17;
               break;
            case 8:
               effectIcon = 18;
               break;
            case 9:
               effectIcon = 19;
               break;
            default:
               break;
            }
         }

         actionStates[actor] = 2;
         GameCanvas.waitFrame(500);
         effectIcon = 0;
         int damage;
         // Skill damage uses skill attack S, multiplier M and the target's skill defence R: if S ×
         // M - R is below 10 it is S² × M / (3R), otherwise S × (S × M - R) × 2 / (5R). With S 115
         // and R 110, skill 4 (M 1) gives 13225 / 330 = 40 and skill 5 (M 2) gives 115 × 120 × 2 /
         // 550 = 50. Both add nextRandom(2 × caster level).
         if(getCombatStat(7 + actor * 10) * attackMultiplier[action] - getCombatStat(8 + target * 10) < 10) {
            damage = getCombatStat(7 + actor * 10) * attackMultiplier[action] * getCombatStat(7 + actor * 10) / (getCombatStat(8 + target * 10) * 3) + GameCanvas.nextRandom(stats[actor * 10] * 2);
         } else {
            damage = getCombatStat(7 + actor * 10) * (getCombatStat(7 + actor * 10) * attackMultiplier[action] - getCombatStat(8 + target * 10)) * 2 / (getCombatStat(8 + target * 10) * 5) + GameCanvas.nextRandom(stats[actor * 10] * 2);
         }

         // Only enemy 30 divides skill damage by 3, and unlike physical hits there is no minimum
         // of 1 here.
         if(enemyId == 30) {
            damage /= 3;
         }

         lastDamage = (short)damage;
         damageSlot = (byte)(target * 3);
         GameCanvas.waitFrame(500);
         stats[2 + 10 * target] -= lastDamage;
         if(stats[2 + 10 * target] < 0) {
            stats[2 + 10 * target] = 0;
         }

         // skills above 22 also hit the other side
         if(action > 22) {
            // The second target is 1 - target, the other hero's block, and it gets its own roll
            // against that hero's skill defence. Hero skill lists offer only ids 1 to 13, so ids
            // above 22 come from enemySkill.
            damageSlot = (byte)((1 - target) * 3);
            int splashDamage;
            if(getCombatStat(7 + actor * 10) * attackMultiplier[action] - getCombatStat(8 + (1 - target) * 10) < 10) {
               splashDamage = getCombatStat(7 + actor * 10) * attackMultiplier[action] * getCombatStat(7 + actor * 10) / (getCombatStat(8 + (1 - target) * 10) * 3) + GameCanvas.nextRandom(stats[actor * 10] * 2);
            } else {
               splashDamage = getCombatStat(7 + actor * 10) * (getCombatStat(7 + actor * 10) * attackMultiplier[action] - getCombatStat(8 + (1 - target) * 10)) * 2 / (getCombatStat(8 + (1 - target) * 10) * 5) + GameCanvas.nextRandom(stats[actor * 10] * 2);
            }

            if(enemyId == 30) {
               splashDamage /= 3;
            }

            lastDamage = (short)splashDamage;
            GameCanvas.waitFrame(500);
            stats[2 + 10 * (1 - target)] -= lastDamage;
            if(stats[2 + 10 * (1 - target)] < 0) {
               stats[2 + 10 * (1 - target)] = 0;
            }
         }
      }

      // resets the display fields so drawBattle draws idle poses with no number; the last wait
      // keeps the result visible before the menu returns
      actionStates[actor] = 0;
      facing = 0;
      damageSlot = -1;
      currentAction = 0;
      GameCanvas.waitFrame(500);
   }

   /**
    * Chooses which frames of the shared tile sprite sheet are loaded for sub-map mapId. It calls
    * unloadFrame on every frame but the last, loadFrame on the ground frames 0-6 that some tile
    * uses, then loadFrame on each frame the map's objects use, most used first. It also sets
    * cachedMap to -1. The frame count comes from frameTable[0] of that sheet.
    */
   static final void refreshTileList(int mapId) throws Exception {
      byte[] counts = new byte[TileMap.spriteSheet.frameTable[0]];
      byte[] order = new byte[TileMap.spriteSheet.frameTable[0]];
      cachedMap = -1;

      for(byte i = 0; i < counts.length - 1; ++i) {
         counts[i] = 0;
         order[i] = i;
         TileMap.spriteSheet.unloadFrame(i);
      }

      boolean[] used = new boolean[8];

      for(byte i = 0; i <= 7; ++i) {
         used[i] = false;
      }

      for(byte x = 0; x < maps[mapId].width; ++x) {
         for(byte y = 0; y < maps[mapId].height; ++y) {
            // Only tile value % 8 picks the frame, so values 8 apart share one; residue 7 is
            // recorded, but the loop below requests frames 0-6 only.
            used[maps[mapId].tiles[x][y] % 8] = true;
         }
      }

      for(byte i = 0; i <= 6; ++i) {
         if(used[i]) {
            TileMap.spriteSheet.loadFrame(i);
         }
      }

      for(byte i = 0; i < maps[mapId].objectCount; ++i) {
         // Object sprite ids at or past the sheet's frame count are not counted.
         if(maps[mapId].objectSprite[i] < counts.length) {
            ++counts[maps[mapId].objectSprite[i]];
         }
      }

      // sort sprites by how often they are used, most used first
      for(byte i = 0; i < counts.length - 1; ++i) {
         // Exchange sort that moves order[] along with counts[]; both loops stop before the last
         // index, so that entry keeps its place.
         for(byte j = (byte)(i + 1); j < counts.length - 1; ++j) {
            if(counts[i] < counts[j]) {
               byte tmp = counts[i];
               counts[i] = counts[j];
               counts[j] = tmp;
               tmp = order[i];
               order[i] = order[j];
               order[j] = tmp;
            }
         }
      }

      System.gc();

      for(byte i = 0; i < counts.length; ++i) {
         if(counts[i] >= 1) {
            TileMap.spriteSheet.loadFrame(order[i]);
         }
      }

   }

   /**
    * Tells whether event eventId of the current map may start now. The player must be settled
    * (scriptX/scriptY equal playerX/playerY) and every condition in listPrimary[eventId] must
    * pass. Kind 1 needs justEntered, kind 2 the player inside a box, kind 3 the action tile at
    * (triggerFlag, triggerArgA), kind 4 a flag state and kind 5 the last battle against enemy
    * triggerFlag. Other kinds pass, and an empty list matches whenever the player is settled.
    */
   private static final boolean matchesEventConditions(byte eventId) throws Exception {
      if(scriptX == playerX && scriptY == playerY) {
         for(byte i = 0; i < maps[mapIndex].listPrimary[eventId].length; ++i) {
            byte condition = maps[mapIndex].listPrimary[eventId][i];
            switch(maps[mapIndex].triggerKind[condition]) {
            case 1:
               if(!justEntered) {
                  return false;
               }
               break;
            case 2:
               // The box spans x triggerFlag to triggerArgB and y triggerArgA to triggerArgC,
               // inclusive on every side: with x bounds 3 and 5, x = 5 passes and x = 6 fails.
               if(playerX > maps[mapIndex].triggerArgB[condition] || playerX < maps[mapIndex].triggerFlag[condition] || playerY > maps[mapIndex].triggerArgC[condition] || playerY < maps[mapIndex].triggerArgA[condition]) {
                  return false;
               }
               break;
            case 3:
               if(actX != maps[mapIndex].triggerFlag[condition]) {
                  return false;
               }

               if(actY != maps[mapIndex].triggerArgA[condition]) {
                  return false;
               }
               break;
            case 4:
               // Flag triggerFlag must be set when triggerArgA is above 0 and clear when it is 0
               // or less.
               if(flags[maps[mapIndex].triggerFlag[condition]] != maps[mapIndex].triggerArgA[condition] > 0) {
                  return false;
               }
               break;
            case 5:
               if(battleTarget != maps[mapIndex].triggerFlag[condition]) {
                  return false;
               }
               break;
            default:
               break;
            }
         }

         return true;
      } else {
         return false;
      }
   }

   /**
    * Starts eligible events of the current map in list order while none is running. Events with
    * listKind below 0 are skipped; runScript sets finished one-shot events (listKind 0) to -1. A
    * match clears actX, actY and battleTarget before its script runs, so one key press or one
    * battle starts at most one event that tests them. The loop continues while runScript returns
    * true (finished or warped) and stops at the first script that pauses.
    */
   private static final void tryStartEvent() throws Exception {
      if(activeEvent >= 0) {
         return;
      }

      byte count = maps[mapIndex].listCount;

      for(byte i = 0; i < count; ++i) {
         if(maps[mapIndex].listKind[i] >= 0 && matchesEventConditions(i)) {
            activeEvent = i;
            scriptStep = 0;
            actX = -1;
            actY = -1;
            battleTarget = -1;
            if(!runScript(false)) {
               return;
            }
         }
      }

   }

   /**
    * Raises each hero at most one level when their total experience reaches the next threshold,
    * and returns 1 for the first hero, 2 for the partner, 3 for both. A reward worth two levels
    * gives one now and the other on the next call, since the check compares the running total.
    * Skills unlock by the new level: first hero 1 at level 4 and 2 at 11; partner 8 at 8, 9 at 15
    * and 13 at 16.
    */
   static final byte countLevelUps() {
      byte result = 0;
      if(stats[30] >= expThresholds[stats[0] + 1]) {
         growCharacter((byte)0);
         result = 1;
         if(stats[0] >= 4) {
            skillUnlocked[1] = 1;
         }

         if(stats[0] >= 11) {
            skillUnlocked[2] = 1;
         }
      }

      // The partner's check runs even when the partner did not fight, but its experience grows in
      // battle only when partnerJoined is 1.
      if(stats[31] >= expThresholds[stats[10] + 1]) {
         growCharacter((byte)1);
         result = (byte)(result + 2);
         if(stats[10] >= 8) {
            skillUnlocked[8] = 1;
         }

         if(stats[10] >= 15) {
            skillUnlocked[9] = 1;
         }

         if(stats[10] >= 16) {
            skillUnlocked[13] = 1;
         }
      }

      return result;
   }

   /**
    * Ends a battle with result 0 (won), 1 (lost) or 2 (fled). Lost and fled battles return to the
    * field screen with any hero at 0 HP raised to 1. A victory adds experience, levels, coins and
    * maybe an item, and writes one line per reward into battleMessages. The result stays up until
    * confirm in handleMenuKey state 4.
    */
   static final void finishBattle(int result) throws Exception {
      battleResult = (byte)result;
      // Setting menuState 4 first lets drawBattle show the result banner during the waits.
      menuState = 4;
      if(result > 0) {
         GameCanvas.waitFrame(500);
         // GameCanvas.screenState 1 is the same screen loadMap sets once a chapter is ready.
         GameCanvas.screenState = 1;
         // Losing costs nothing more than this: both heroes keep at least 1 HP and the player
         // stays on the same tile.
         if(stats[2] == 0) {
            stats[2] = 1;
         }

         if(stats[12] == 0) {
            stats[12] = 1;
         }

         GameCanvas.waitFrame(200);
         return;
      }

      activeHero = 0;
      subCursor = 0;
      battleMessages = new String[10];
      messageCount = 0;
      battleMessages[0] = "\u83b7\u5f97" + expGains[enemyId] + "\u70b9\u7ecf\u9a8c\u503c";
      stats[30] += expGains[enemyId];
      // 14745 equals expThresholds[20], the total a level-19 hero needs, so the cap also makes
      // level 20 the last one reached through experience.
      if(stats[30] > 14745) {
         stats[30] = 14745;
      }

      if(partnerJoined == 1) {
         stats[31] += expGains[enemyId];
      }

      if(stats[31] > 14745) {
         stats[31] = 14745;
      }

      byte levelUps;
      // An odd result (1 or 3) means the first hero rose; 2 or 3 means the partner did.
      if((levelUps = countLevelUps()) % 2 == 1) {
         ++messageCount;
         battleMessages[messageCount] = "\u6768\u7ee7\u5468\u5347\u7ea7";
      }

      if(levelUps >= 2) {
         ++messageCount;
         battleMessages[messageCount] = "\u5b97\u745b\u5347\u7ea7";
      }

      // Coins are the reward / 320: enemy 30 holds 32013, giving 100 coins and item 32013 % 32 =
      // 13.
      money += moneyRewards[enemyId] / 320;
      if(money > 9999) {
         money = 9999;
      }

      ++messageCount;
      battleMessages[messageCount] = "\u83b7\u5f97" + moneyRewards[enemyId] / 320 + "\u6587\u94b1";
      // the reward value also encodes a dropped item in its low five bits
      if(moneyRewards[enemyId] % 32 > 0 && (enemyId > 18 || GameCanvas.nextRandom(10) < 4)) {
         // Enemies with ids above 18 drop their item after every victory, the others when
         // nextRandom(10) is below 4; the count stops at 99.
         ++inventory[moneyRewards[enemyId] % 32];
         if(inventory[moneyRewards[enemyId] % 32] > 99) {
            inventory[moneyRewards[enemyId] % 32] = 99;
         }

         ++messageCount;
         battleMessages[messageCount] = "\u83b7\u5f97" + itemNames[moneyRewards[enemyId] % 32];
      }

      // messages are written at pre-incremented indexes starting from 0, so this last increment
      // turns the final index into the count drawBattle loops over. Experience and money alone fill
      // indexes 0 and 1 and leave a count of 2
      ++messageCount;
   }

   public static final InputStream openResource(String name) throws Exception {
      Connection connection = null;
      InputStream input;
      try {
         String url = "file://res/" + name;
         XConnection smsConnection = new XConnection();
         Object opened;
         if(url.startsWith("sms")) {
            opened = smsConnection;
         } else {
            opened = Connector.open(url);
         }

         HttpConnection http = (HttpConnection)opened;
         connection = http;
         input = http.openInputStream();
      } catch (IOException e) {
         if(connection != null) {
            connection.close();
         }

         throw e;
      }

      int total = 0;
      byte[] buffer = new byte[2048];
      int read;
      // Reads fill the buffer from offset total, and it grows by 2048 as soon as it is full,
      // because a read with length 0 returns 0 rather than -1 and would never end the loop. 5000
      // bytes grow it to 4096 and then 6144 before -1 arrives.
      while((read = input.read(buffer, total, buffer.length - total)) != -1) {
         if((total += read) == buffer.length) {
            byte[] grown = new byte[buffer.length + 2048];
            System.arraycopy(buffer, 0, grown, 0, total);
            buffer = grown;
         }
      }

      // Trimmed copy, so the returned stream ends at the last byte read.
      byte[] data = new byte[total];
      System.arraycopy(buffer, 0, data, 0, total);
      ByteArrayInputStream result = new ByteArrayInputStream(data);
      input.close();
      if(connection != null) {
         connection.close();
      }

      return result;
   }

   // item stats are packed into bit fields of itemStats; 63 stands for "full"
   static final short getItemStat(byte item, int kind) {
      short value;
      // Kind follows the slot numbering of a stats block (index % 10 in getCombatStat): 1 and 2
      // share the HP field, 3 and 4 the MP field, and 5-9 read attack, defence, skill attack,
      // skill defence and agility; kind 0, the level, gives 0.
      switch(kind) {
      case 1:
      case 2:
         // Item 20 stores 640 = 10 << 6 and so adds 10 HP; item 23 stores 4032 = 63 << 6, which
         // reads as 300.
         if((value = (short)(itemStats[item] >> 6 & 63)) == 63) {
            return 300;
         }

         return value;
      case 3:
      case 4:
         if((value = (short)(itemStats[item] & 63)) == 63) {
            return 300;
         }

         return value;
      // The mask after each shift also removes sign bits of negative entries: item 8 stores
      // -1140850688, whose top six bits give attack 47.
      case 5:
         return (short)(itemStats[item] >> 26 & 63);
      // Item 14 stores 53452800, read as defence 25 here, 15 for kind 8 and 10 for kind 9.
      case 6:
         return (short)(itemStats[item] >> 21 & 31);
      case 7:
         // Bit 20 gives only 0 or 6, so item 18 yields 6 and item 19, with 4 added, yields 10.
         return (short)((itemStats[item] >> 20 & 1) * 6 + (item == 19 ? 4 : 0));
      case 8:
         return (short)(itemStats[item] >> 16 & 15);
      case 9:
         // A field value of 1 stands for -3: item 6 (2013270016) gives attack 30 and agility -3.
         if((value = (short)(itemStats[item] >> 12 & 15)) == 1) {
            value = -3;
         }

         return value;
      default:
         return 0;
      }
   }

   /**
    * Returns stats[index] with equipment for hero indices 0-19: each of the hero's three equipped
    * items (slots 0-2 or 3-5) adds getItemStat for kind index % 10. Higher indices return the raw
    * value. Index 15, the partner's attack, adds kind 5 of equipped[3], [4] and [5]; empty slots
    * hold item 0, whose bits are all zero.
    */
   static final short getCombatStat(int index) {
      if(index > 19) {
         return stats[index];
      } else {
         return (short)(stats[index] + getItemStat(equipped[0 + (index >= 10?3:0)], index % 10) + getItemStat(equipped[1 + (index >= 10?3:0)], index % 10) + getItemStat(equipped[2 + (index >= 10?3:0)], index % 10));
      }
   }

   /**
    * Stores the canvas and loads the hero and UI sheets from the jar; drawing that uses heroSheet
    * or uiSheet needs this to have run.
    */
   static final void initCanvas(GameCanvas canvas) throws Exception {
      gameCanvas = canvas;
      heroSheet = new SpriteSheet(new DataInputStream(gameCanvas.getClass().getResourceAsStream("/res/man.png")), 0);
      uiSheet = new SpriteSheet(new DataInputStream(gameCanvas.getClass().getResourceAsStream("/res/ui.png")), 0);
   }

   /**
    * starts a new game: stage 2 (both heroes), skills 4, 7 and 10, 150 coins and hero stats from
    * baseStats. Enemy stats and map state are left to startBattle and loadMap
    */
   static final void resetGameState() {
      stage = 2;

      for(int i = 0; i <= 13; ++i) {
         skillUnlocked[i] = 0;
      }

      skillUnlocked[4] = 1;
      skillUnlocked[7] = 1;
      skillUnlocked[10] = 1;

      // Only flags 0-9 are cleared here; loadMap clears 10-63 for each chapter.
      for(int i = 0; i <= 9; ++i) {
         flags[i] = false;
      }

      for(byte i = 0; i <= 31; ++i) {
         inventory[i] = 0;
      }

      for(byte i = 0; i <= 5; ++i) {
         equipped[i] = 0;
      }

      money = 150;

      for(int i = 0; i <= 19; ++i) {
         stats[i] = baseStats[i];
      }

      stats[30] = 0;
      stats[31] = 0;
   }

   /**
    * Loads a chapter from three files: map scripts m<chapter>.png, tile sprites p<chapter>.png and
    * the battle sheet b<chapter>.png. Negative chapters come through openResource, others from the
    * jar. It sets GameCanvas.screenState 14 and raises loadProgress and loadStage between files
    * with short waits. Read failures propagate, and callers switch to screen 15 with loadProgress
    * -1. It ends on sub-map 0 with events, encounters and cached view reset.
    */
   static final void loadMap(byte chapter) throws Exception {
      currentChapter = chapter;
      GameCanvas.screenState = 14;
      cachedMap = -1;
      TileMap.spriteSheet = null;
      loadProgress = 0;
      loadStage = 0;
      autoSaving = 0;
      GameCanvas.waitFrame(20);
      DataInputStream mapInput;
      if(chapter < 0) {
         InputStream downloaded = openResource("m" + chapter + ".png");
         mapInput = new DataInputStream(downloaded);
      } else {
         InputStream resource = gameCanvas.getClass().getResourceAsStream("/res/m" + chapter + ".png");
         mapInput = new DataInputStream(resource);
      }

      loadProgress = 15;
      loadStage = 0;
      GameCanvas.waitFrame(50);
      // The first two bytes are skipped and the third is the sub-map count; each TileMap then
      // reads its own part of the stream, and the start tile follows.
      mapInput.readByte();
      mapInput.readByte();
      mapCount = mapInput.readByte();
      actX = -1;
      actY = -1;
      battleTarget = -1;
      questName = "\u672a\u77e5\u4efb\u52a1";
      maps = new TileMap[mapCount];

      for(byte i = 0; i < mapCount; ++i) {
         maps[i] = new TileMap();
         maps[i].load(mapInput, i);
      }

      playerX = mapInput.readByte();
      playerY = mapInput.readByte();
      mapInput.close();
      scriptX = playerX;
      scriptY = playerY;
      moveDirection = 0;
      // Only map 0 gets a view position here; warps and saved games set the view of the map they
      // enter.
      maps[0].viewX = playerX;
      maps[0].viewY = playerY;
      System.gc();
      loadProgress = 25;
      loadStage = 1;
      GameCanvas.waitFrame(25);
      DataInputStream spriteInput;
      if(chapter < 0) {
         InputStream downloaded = openResource("p" + chapter + ".png");
         spriteInput = new DataInputStream(downloaded);
      } else {
         InputStream resource = gameCanvas.getClass().getResourceAsStream("/res/p" + chapter + ".png");
         spriteInput = new DataInputStream(resource);
      }

      loadProgress = 50;
      loadStage = 1;
      GameCanvas.waitFrame(50);
      mapIndex = 0;
      TileMap.spriteSheet = new SpriteSheet(spriteInput, 3);

      for(int i = 10; i <= 63; ++i) {
         flags[i] = false;
      }

      loadProgress = 65;
      loadStage = 2;
      GameCanvas.waitFrame(50);
      DataInputStream battleInput;
      if(chapter < 0) {
         InputStream downloaded = openResource("b" + chapter + ".png");
         battleInput = new DataInputStream(downloaded);
      } else {
         InputStream resource = gameCanvas.getClass().getResourceAsStream("/res/b" + chapter + ".png");
         battleInput = new DataInputStream(resource);
      }

      loadProgress = 95;
      loadStage = 2;
      GameCanvas.waitFrame(25);
      battleSheet = new SpriteSheet(battleInput, 0);
      loadProgress = 100;
      loadStage = -1;
      GameCanvas.waitFrame(50);
      System.gc();
      // Tile frames are chosen for sub-map 0, where the chapter starts.
      refreshTileList(0);
      GameCanvas.screenState = 1;
      menuSelection = 0;
      listScroll = 0;
      screenState = 0;
      // No event runs at first; justEntered lets entry events start on the first field key.
      activeEvent = -1;
      scriptStep = -1;
      eventFrame = -1;
      cachedViewX = -1;
      cachedViewY = -1;
      cachedMap = -1;
      encounterCounter = -1;
      justEntered = true;
   }

   /**
    * Battle key handler, switching on menuState; a negative menuState, set while an action plays,
    * ignores keys. Keys -5 and -6 confirm, -7 goes back, and -1 to -4 are the four directions.
    * Confirmed choices call battleRound, which runs the hero's action and any enemy reply before
    * returning. Lists depend on drawBattle, which clamps menuCursor and writes selectedItem, so a
    * confirm acts on the row drawn last.
    */
   static final void handleMenuKey(int key) throws Exception {
      if(menuState < 0) {
         return;
      }

      switch(menuState) {
      case 0:
         // Directions pick the command drawn on that side of drawHeroStatus's ring: -1 the top
         // icon (0, attack), -3 the left (1, skill), -2 the bottom (2, item), -4 the right (3,
         // flee).
         switch(key) {
         case -6:
         case -5:
            switch(menuSubState) {
            case 0:
               // Plain attack: action 0 against combatant 2, the enemy.
               battleRound(activeHero, (byte)2, (byte)0);
               break;
            case 1:
               menuState = 1;
               menuCursor = 0;
               break;
            case 2:
               menuState = 2;
               menuCursor = 0;
               break;
            case 3:
               // Fleeing succeeds on every try.
               finishBattle(2);
               break;
            default:
               break;
            }
            break;
         case -4:
            menuSubState = 3;
            break;
         case -3:
            menuSubState = 1;
            break;
         case -2:
            menuSubState = 2;
            break;
         case -1:
            menuSubState = 0;
            break;
         default:
            break;
         }
         return;
      case 1:
         switch(key) {
         case -7:
            menuState = 0;
            break;
         case -6:
         case -5:
            // skills the hero cannot pay for are refused here as well as greyed in drawBattle. Heal
            // skills 10 to 13 need a target; all others hit the enemy
            if(skillCost[selectedItem] > stats[4 + activeHero * 10]) {
               break;
            }

            if(selectedItem >= 10 && selectedItem <= 13) {
               menuState = 3;
               subCursor = 0;
               break;
            }

            battleRound(activeHero, (byte)2, selectedItem);
            break;
         case -2:
            // Not bounded here; drawBattle clamps the cursor when the list is next drawn.
            ++menuCursor;
            break;
         case -1:
            --menuCursor;
            break;
         default:
            break;
         }
         return;
      case 2:
         switch(key) {
         case -7:
            menuState = 0;
            break;
         case -6:
         case -5:
            // drawBattle sets menuCursor to -1 when the list is empty
            if(menuCursor == -1) {
               break;
            }

            // With the partner present, an item needs a target; alone, the first hero (target 0)
            // receives it.
            if(partnerJoined == 1) {
               menuState = 3;
               subCursor = 0;
               break;
            }

            battleRound(activeHero, (byte)0, selectedItem);
            break;
         // Opens the info screen for the highlighted item over the field screen; its exit in
         // handleFieldKey screen 10 returns to GameCanvas.screenState 2.
         case -4:
            if(menuCursor == -1) {
               break;
            }

            GameCanvas.screenState = 1;
            screenState = 10;
            useMode = 0;
            useItemId = (byte)(-selectedItem);
            break;
         case -2:
            ++menuCursor;
            break;
         case -1:
            --menuCursor;
            break;
         default:
            break;
         }
         return;
      case 3:
         switch(key) {
         case -7:
            // A positive selectedItem is a skill and a negative one an item, so back returns to
            // the list the choice came from.
            if(selectedItem > 0) {
               menuState = 1;
               break;
            }

            menuState = 2;
            break;
         case -6:
         case -5:
            battleRound(activeHero, subCursor, selectedItem);
            break;
         case -4:
         // Up or right picks the partner only when present; down or left pick the first hero.
         case -1:
            if(partnerJoined == 1) {
               subCursor = 1;
            }
            break;
         case -3:
         case -2:
            subCursor = 0;
            break;
         default:
            break;
         }
         return;
      case 4:
         switch(key) {
         case -6:
         case -5:
            GameCanvas.screenState = 1;
            // The enemy is recorded for trigger kind 5 before tryStartEvent checks the map's
            // events.
            battleTarget = enemyId;
            tryStartEvent();
            GameCanvas.waitFrame(200);
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Field key handler, switching on the local screenState. On screen 0 with no event running it
    * walks the player, rolls random encounters and checks events; with an event paused it advances
    * the dialogue or wait command. The other screens drive the menus: system, main, status, items
    * and use, skills and heal target, quest, shop and item info. Several screens read lists that
    * the drawing code built in the last frame.
    */
   static final void handleFieldKey(int key) throws Exception {
      switch(screenState) {
      case 0:
         if(activeEvent < 0) {
            int moved = 0;
            switch(key) {
            case -7:
               screenState = 2;
               menuSelection = 0;
               break;
            case -6:
               screenState = 1;
               menuSelection = 0;
               break;
            case -5:
               actX = (byte)(playerX + (moveDirection == 0 ? -1 : 0) + (moveDirection == 4 ? 1 : 0));
               actY = (byte)(playerY + (moveDirection == 2 ? -1 : 0) + (moveDirection == 6 ? 1 : 0));
               break;
            case -4:
               // A step: the facing changes even when blocked, the odd mid-step direction shows
               // for 200 ms, then the settled direction and scriptX follow. Only a completed step
               // counts toward an encounter.
               if(maps[mapIndex].isWalkable(playerX + 1, playerY)) {
                  playerX++;
                  encounterCounter++;
                  moved = 1;
               }

               moveDirection = 5;
               maps[mapIndex].viewX = playerX;
               maps[mapIndex].viewY = playerY;
               GameCanvas.waitFrame(200);
               moveDirection = 4;
               scriptX = playerX;
               break;
            case -3:
               if(maps[mapIndex].isWalkable(playerX - 1, playerY)) {
                  playerX--;
                  encounterCounter++;
                  moved = 1;
               }

               moveDirection = 1;
               maps[mapIndex].viewX = playerX;
               maps[mapIndex].viewY = playerY;
               GameCanvas.waitFrame(200);
               moveDirection = 0;
               scriptX = playerX;
               break;
            case -2:
               if(maps[mapIndex].isWalkable(playerX, playerY + 1)) {
                  playerY++;
                  encounterCounter++;
                  moved = 1;
               }

               moveDirection = 7;
               maps[mapIndex].viewX = playerX;
               maps[mapIndex].viewY = playerY;
               GameCanvas.waitFrame(200);
               moveDirection = 6;
               scriptY = playerY;
               break;
            case -1:
               if(maps[mapIndex].isWalkable(playerX, playerY - 1)) {
                  playerY--;
                  encounterCounter++;
                  moved = 1;
               }

               moveDirection = 3;
               maps[mapIndex].viewX = playerX;
               maps[mapIndex].viewY = playerY;
               GameCanvas.waitFrame(200);
               moveDirection = 2;
               scriptY = playerY;
               break;
            default:
               break;
            }

            // random encounter
            if(GameCanvas.starPresses >= 3 || GameCanvas.nextRandom(6) < encounterCounter && moved != 0) {
               // The condition reads as three or more star presses, or a completed step whose roll
               // falls under the counter, because && binds before ||; either way the counter
               // restarts at -5.
               encounterCounter = -5;
               System.out.println("[game]RPGCanvas.star = " + GameCanvas.starPresses);
               // When forced by star presses, the battle waits for a key other than star, then
               // sets this map's encounterCount to 1, so the pick takes the first encounter entry;
               // the map keeps that count afterwards.
               if(GameCanvas.starPresses >= 3) {
                  if(GameCanvas.lastKey == GameCanvas.KEY_STAR) {
                     return;
                  }

                  maps[mapIndex].encounterCount = 1;
                  GameCanvas.starPresses = 0;
               }

               // Maps without encounters start no battle, though the counter was already reset.
               if(maps[mapIndex].encounterCount > 0) {
                  byte pick = (byte)GameCanvas.nextRandom(maps[mapIndex].encounterCount);
                  startBattle(maps[mapIndex].encounterEnemies[pick], maps[mapIndex].encounterFrames[pick]);
                  return;
               }
            }

            // Both branches check events; justEntered is cleared only after the first check, so
            // kind 1 conditions get one chance.
            if(justEntered) {
               tryStartEvent();
               justEntered = false;
            } else {
               tryStartEvent();
            }

            return;
         }

         // With an event paused, keys go to its current command, and only the confirm keys resume
         // it.
         switch(maps[mapIndex].eventKind[maps[mapIndex].eventMap[activeEvent][scriptStep]]) {
         case 6:
            {
               if(key != -5 && key != -6) {
                  break;
               }

               byte textId = maps[mapIndex].eventTextIndex[maps[mapIndex].eventMap[activeEvent][scriptStep]];
               // stringEnd is inclusive, hence the + 1.
               String text = maps[mapIndex].text.substring(maps[mapIndex].stringStart[textId], maps[mapIndex].stringEnd[textId] + 1);
               // eventValue 1 or 2 puts one of two fixed prefixes before the text, which also
               // lengthens it for the page count below.
               if(maps[mapIndex].eventValue[maps[mapIndex].eventMap[activeEvent][scriptStep]] == 1) {
                  text = "\u6768\u7ee7\u5468\uff1a" + text;
               }

               if(maps[mapIndex].eventValue[maps[mapIndex].eventMap[activeEvent][scriptStep]] == 2) {
                  text = "\u5b97\u745b\uff1a" + text;
               }

               // dialogue pages of 24 characters
               byte lastPage = (byte)((text.length() - 1) / 24);
               // eventFrame counts pages: a 50-character text gives lastPage (49 / 24) = 2, so two
               // presses turn pages and the third resumes the script.
               if(eventFrame < lastPage) {
                  eventFrame++;
                  break;
               }

               runScript(true);
               break;
            }
         case 7:
            {
               if(key != -5 && key != -6) {
                  break;
               }

               runScript(true);
               break;
            }
         case 8:
            {
               if(key != -5 && key != -6) {
                  break;
               }

               runScript(true);
               break;
            }
         default:
            break;
         }
         return;
      case 1:
         switch(key) {
         case -7:
            // menuSelection is -1 or -2 only while a save message shows, so back is ignored then.
            if(menuSelection >= 0) {
               screenState = 0;
            }
            break;
         case -6:
         case -5:
            if(menuSelection == 0) {
               screenState = 0;
            }

            if(menuSelection == 1) {
               menuSelection = -1;
               GameCanvas.waitFrame(100);
               try {
                  // currentChapter is below 100 here, so a manual save includes map state; errors are
                  // swallowed and the done message still shows
                  saveGame(currentChapter);
               } catch (Exception ignored) {
               }

               menuSelection = -2;
               GameCanvas.waitFrame(200);
               screenState = 0;
            }

            // Quitting sets GameCanvas.screenState 11 with titleChoice 0, the same switch
            // runScript makes after chapter 10.
            if(menuSelection == 2) {
               cachedMap = -1;
               titleChoice = 0;
               GameCanvas.screenState = 11;
            }
            break;
         case -2:
            if(menuSelection < 2 && menuSelection >= 0) {
               menuSelection++;
            }
            break;
         case -1:
            if(menuSelection > 0) {
               menuSelection--;
            }
            break;
         default:
            break;
         }
         return;
      case 2:
         switch(key) {
         case -7:
            screenState = 0;
            break;
         case -6:
         case -5:
            if(menuSelection == 0) {
               screenState = 3;
               menuSelection = 0;
            }

            if(menuSelection == 1) {
               screenState = 6;
               menuSelection = 0;
               listScroll = 0;
            }

            if(menuSelection == 2) {
               screenState = 4;
               menuSelection = 0;
               listScroll = 0;
            }

            if(menuSelection == 3) {
               screenState = 8;
            }
            break;
         case -2:
            if(menuSelection < 3) {
               menuSelection++;
            }
            break;
         case -1:
            if(menuSelection > 0) {
               menuSelection--;
            }
            break;
         default:
            break;
         }
         return;
      case 3:
         switch(key) {
         case -7:
            screenState = 2;
            menuSelection = 0;
            break;
         case -6:
         case -5:
            // Status pages form a 2 by 2 grid: even selections show the first hero and odd the
            // partner, 0-1 the stats pages and 2-3 the equipment pages drawn by drawEquipment.
            // Confirm swaps the two pages of one hero: even values map by 2 - n and odd by 4 - n,
            // so 0 and 2 swap, as do 1 and 3.
            menuSelection = (byte)(menuSelection % 2 == 0 ? 2 - menuSelection : 4 - menuSelection);
            break;
         case -4:
            // The partner's column is reachable only at stage 2.
            if(menuSelection == 0 && stage == 2) {
               menuSelection = 1;
            }

            if(menuSelection == 2 && stage == 2) {
               menuSelection = 3;
            }
            break;
         case -3:
            if(menuSelection == 1) {
               menuSelection = 0;
            }

            if(menuSelection == 3) {
               menuSelection = 2;
            }
            break;
         case -2:
            if(menuSelection == 0) {
               menuSelection = 2;
            }

            if(menuSelection == 1) {
               menuSelection = 3;
            }
            break;
         case -1:
            if(menuSelection == 2) {
               menuSelection = 0;
            }

            if(menuSelection == 3) {
               menuSelection = 1;
            }
            break;
         default:
            break;
         }
         return;
      case 4:
         switch(key) {
         case -7:
            screenState = 2;
            menuSelection = 2;
            break;
         case -6:
         case -5:
            // itemList comes from drawShopItems for the tab shown; confirming on an empty tab does
            // nothing.
            if(itemList.length == 0) {
               break;
            }

            screenState = 5;
            // eventFrame 0 preselects the first hero on the use screen.
            eventFrame = 0;
            selectedEntry = itemList[listScroll];
            break;
         case -4:
            // Left and right switch among the four item tabs and restart at the top.
            if(menuSelection < 3) {
               menuSelection++;
               listScroll = 0;
            }
            break;
         case -3:
            if(menuSelection > 0) {
               menuSelection--;
               listScroll = 0;
            }
            break;
         case -2:
            if(listScroll < itemList.length - 1) {
               listScroll++;
            }
            break;
         case -1:
            if(listScroll > 0) {
               listScroll--;
            }
            break;
         default:
            break;
         }
         return;
      case 5:
         switch(key) {
         case -7:
            screenState = 4;
            break;
         case -6:
         case -5:
            if(menuSelection == 3) {
               // Tab 3 items are consumed: HP and MP rise by the item's fields and are capped at
               // the chosen hero's maxima.
               stats[2 + 10 * eventFrame] += getItemStat(selectedEntry, 1);
               stats[4 + 10 * eventFrame] += getItemStat(selectedEntry, 3);
               if(stats[2 + 10 * eventFrame] > stats[1 + 10 * eventFrame]) {
                  stats[2 + 10 * eventFrame] = stats[1 + 10 * eventFrame];
               }

               if(stats[4 + 10 * eventFrame] > stats[3 + 10 * eventFrame]) {
                  stats[4 + 10 * eventFrame] = stats[3 + 10 * eventFrame];
               }
            } else {
               // swap the equipped item back into the inventory
               byte slot = (byte)(menuSelection + 3 * eventFrame);
               // The slot is tab + 3 × hero, so a tab-2 item for the partner lands in slot 5; an
               // empty slot returns item 0 to the inventory.
               inventory[equipped[slot]]++;
               equipped[slot] = selectedEntry;
            }

            // Either way one unit leaves the inventory, and at 0 the screen returns to the list.
            inventory[selectedEntry]--;
            if(inventory[selectedEntry] == 0) {
               screenState = 4;
               listScroll = 0;
            }
            break;
         case -2:
            // The partner can be chosen only for tabs 1-3 and only at stage 2; drawEquipment
            // likewise shows no tab-0 item for the partner.
            if(eventFrame == 0 && menuSelection > 0 && stage == 2) {
               eventFrame++;
            }
            break;
         case -1:
            if(eventFrame > 0) {
               eventFrame--;
            }
            break;
         default:
            break;
         }
         return;
      case 6:
         switch(key) {
         case -7:
            screenState = 2;
            menuSelection = 1;
            break;
         case -5:
            // Outside battle only the heal skills 10-13 can be used, and only when the listed
            // hero's MP covers the cost; they appear only in the partner's list, so menuSelection
            // is 1 whenever this passes.
            if(selectedEntry >= 10 && selectedEntry <= 13 && skillCost[selectedEntry] <= stats[4 + menuSelection * 10]) {
               screenState = 7;
               targetSide = 0;
            }
            break;
         case -4:
            // The partner's skill list needs stage 2.
            if(stage != 2) {
               break;
            }

            menuSelection = 1;
            listScroll = 0;
            break;
         case -3:
            menuSelection = 0;
            listScroll = 0;
            break;
         case -2:
            // Not bounded here; drawSkillList clamps listScroll to the list.
            listScroll++;
            break;
         case -1:
            listScroll--;
            break;
         default:
            break;
         }
         return;
      case 7:
         switch(key) {
         case -7:
            screenState = 6;
            break;
         case -5:
            {
               // healParts twentieths of max HP, the same fractions resolveBattleAction uses for
               // skills 10-13.
               int healParts = 0;
               if(selectedEntry == 10) {
                  healParts = 4;
               }

               if(selectedEntry == 11) {
                  healParts = 16;
               }

               if(selectedEntry == 12) {
                  healParts = 7;
               }

               if(selectedEntry == 13) {
                  healParts = 12;
               }

               short heroHp = (short)(stats[2] + stats[1] * healParts / 20);
               short partnerHp = (short)(stats[12] + stats[11] * healParts / 20);
               if(heroHp > stats[1]) {
                  heroHp = stats[1];
               }

               if(partnerHp > stats[11]) {
                  partnerHp = stats[11];
               }

               // Skills 10 and 11 heal the chosen hero, 12 and 13 both heroes.
               if(selectedEntry <= 11) {
                  if(targetSide == 0) {
                     stats[2] = heroHp;
                  } else {
                     stats[12] = partnerHp;
                  }
               } else {
                  stats[2] = heroHp;
                  stats[12] = partnerHp;
               }

               // The cost comes from slot 14, the partner's MP, because only the partner's list
               // offers these skills.
               stats[14] -= skillCost[selectedEntry];
               screenState = 6;
               break;
            }
         case -2:
            targetSide = 1;
            break;
         case -1:
            targetSide = 0;
            break;
         default:
            break;
         }
         return;
      case 8:
         switch(key) {
         case -7:
            screenState = 2;
            menuSelection = 3;
            break;
         case -5:
            screenState = 2;
            menuSelection = 3;
            break;
         default:
            break;
         }
         return;
      case 9:
         switch(key) {
         case -7:
            {
               // Leaving the shop resumes the event that opened it, past the shop command.
               screenState = 0;
               runScript(true);
               break;
            }
         case -6:
         case -5:
            if(itemList.length == 0) {
               break;
            }

            selectedEntry = itemList[listScroll];
            // shop 4 is the pawn shop, which buys items back at half price
            if(menuSelection == 4) {
               // Selling adds half the price, capped at 9999; the pawn list holds only owned
               // items, so the count does not drop below 0.
               money += itemPrices[selectedEntry] / 2;
               if(money > 9999) {
                  money = 9999;
               }

               inventory[selectedEntry]--;
               break;
            }

            // Buying needs enough coins and fewer than 99 owned.
            if(itemPrices[selectedEntry] <= money && inventory[selectedEntry] < 99) {
               money -= itemPrices[selectedEntry];
               inventory[selectedEntry]++;
            }
            break;
         case -4:
            if(itemList.length == 0) {
               break;
            }

            // Shows the item's info screen, which returns to this shop because useMode is 1.
            screenState = 10;
            useMode = 1;
            useItemId = itemList[listScroll];
            break;
         case -2:
            if(listScroll < itemList.length - 1) {
               listScroll++;
            }
            break;
         case -1:
            if(listScroll > 0) {
               listScroll--;
            }
            break;
         default:
            break;
         }
         return;
      case 10:
         switch(key) {
         case -7:
         case -6:
         case -5:
            // useMode 0 came from the battle item list, so GameCanvas.screenState 2 returns to the
            // battle and the field screen resets to 0.
            if(useMode == 1) {
               screenState = 9;
               return;
            }

            GameCanvas.screenState = 2;
            screenState = 0;
            return;
         default:
            return;
         }
      default:
         break;
      }
   }

   /**
    * Restores the save when the record store exists. It first reloads the saved chapter through
    * loadMap, which rebuilds the maps and clears per-chapter state, then overwrites party data
    * from record 1. For manual saves it also restores map state from record 3, in the order
    * saveGame wrote it. Numbers come back from base-125 byte pairs. A failed chapter load shows
    * screen 15 with loadProgress -1 and returns without restoring anything.
    */
   static final void loadSavedGame() throws Exception {
      boolean exists = GameCanvas.hasRecordStore("xzcSave");
      RecordStore store = null;
      if(exists) {
         try {
            store = RecordStore.openRecordStore("xzcSave", false);
            byte[] record = store.getRecord(1);

            try {
               // % 100 maps an automatic save back to a chapter. The chapter-end save writes
               // currentChapter + 101, so a save made leaving chapter 3 holds 104 and loads chapter 4
               loadMap((byte)(record[0] % 100));
            } catch (Exception e) {
               GameCanvas.screenState = 15;
               loadProgress = -1;
               GameCanvas.waitFrame(50);

               try {
                  store.closeRecordStore();
               } catch (Exception ignored) {
               }

               if(GameCanvas.keyConsumed) {
                  GameCanvas.lastKey = -1000;
               }

               return;
            }

            // values of 100 and more mark an automatic save made between chapters
            if(record[0] < 100) {
               // manual saves restore map, position and all 64 flags. Automatic saves keep the
               // start position from the chapter file and carry only flags 0 to 9; the rest stay
               // as loadMap cleared them
               mapIndex = record[1];
               playerX = record[2];
               playerY = record[3];

               for(int i = 0; i < 64; ++i) {
                  flags[i] = record[103 + i] == 1;
               }
            } else {
               for(int i = 0; i < 10; ++i) {
                  flags[i] = record[103 + i] == 1;
               }
            }

            stage = record[4];
            // Each value is hi × 125 + lo, so 9999 coins were saved as 79 and 124. Both bytes stay
            // below 128 for values up to 15999, so the signed bytes read back unchanged.
            money = (short)(record[6] * 125 + record[7]);

            for(int i = 0; i < 20; ++i) {
               stats[i] = (short)(record[8 + i * 2] * 125 + record[8 + i * 2 + 1]);
            }

            stats[30] = (short)(record[48] * 125 + record[49]);
            stats[31] = (short)(record[50] * 125 + record[51]);
            // Current HP and MP are not restored; both heroes come back full.
            stats[2] = stats[1];
            stats[4] = stats[3];
            stats[12] = stats[11];
            stats[14] = stats[13];

            for(int i = 1; i < 32; ++i) {
               inventory[i] = record[51 + i];
            }

            for(int i = 0; i < 6; ++i) {
               equipped[i] = record[83 + i];
            }

            for(int i = 0; i < 14; ++i) {
               skillUnlocked[i] = record[89 + i];
            }

            // Record 2 is read but its contents are not used.
            store.getRecord(2);
            questName = "\u672a\u77e5\u4efb\u52a1";
            if(record[0] < 100) {
               byte[] mapRecord = store.getRecord(3);
               ByteArrayInputStream bytes = new ByteArrayInputStream(mapRecord);
               DataInputStream input = new DataInputStream(bytes);

               // Map state is read in saveGame's order: every tile column by column, then
               // objectSprite, objectActive and listKind per map. readFully fills arrays sized by
               // the chapter just loaded, so the record must come from that same chapter's layout.
               for(int mapId = 0; mapId < mapCount; ++mapId) {
                  for(byte x = 0; x < maps[mapId].width; ++x) {
                     for(byte y = 0; y < maps[mapId].height; ++y) {
                        maps[mapId].tiles[x][y] = input.readByte();
                     }
                  }

                  input.readFully(maps[mapId].objectSprite);
                  input.readFully(maps[mapId].objectActive);
                  input.readFully(maps[mapId].listKind);
               }
            }

            scriptX = playerX;
            scriptY = playerY;
            moveDirection = 4;
            maps[mapIndex].viewX = playerX;
            maps[mapIndex].viewY = playerY;
            // Tile frames are chosen for the restored sub-map.
            refreshTileList(mapIndex);
         } finally {
            try {
               store.closeRecordStore();
            } catch (Exception ignored) {
            }
         }
      }

   }

   /**
    * Runs one confirmed hero action and, when the turn order reaches it, the enemy's reply.
    * menuState -1 blocks battle keys and switches drawBattle to action display. After the hero
    * acts, an enemy at 0 HP wins the battle. Otherwise the turn passes to the partner if present,
    * else to the enemy, which targets a random hero and uses its skill when nextRandom(2) returns
    * 0. A hero at 0 HP after that loses. Menus reopen on the attack command.
    */
   static final void battleRound(byte actor, byte target, byte action) throws Exception {
      menuState = -1;
      resolveBattleAction(actor, target, action);
      menuSubState = 0;
      if(stats[22] <= 0) {
         finishBattle(0);
         return;
      }

      activeHero++;
      // Alone (partnerJoined 0), activeHero 1 already exceeds it and jumps to the enemy's turn;
      // with the partner, 1 is the partner's turn and the target cursor follows.
      if(activeHero > partnerJoined) {
         activeHero = 2;
      } else {
         subCursor = activeHero;
      }

      // index 2 is the enemy's turn
      if(activeHero == 2) {
         resolveBattleAction(2, GameCanvas.nextRandom(partnerJoined + 1), GameCanvas.nextRandom(2) == 0 ? enemySkill[enemyId] : 0);
         if(stats[12] <= 0 || stats[2] <= 0) {
            finishBattle(1);
            return;
         }

         activeHero = 0;
         subCursor = 0;
      }

      menuState = 0;
   }

   /**
    * Returns the ids first to last, inclusive, whose count is above 0, or every id when includeAll
    * is true, in ascending order. A first pass counts so the array is sized exactly; an empty
    * result is a zero-length array, which each caller checks before indexing it.
    */
   static final byte[] listAvailableItems(int first, int last, boolean includeAll) {
      byte count = 0;

      for(int i = first; i <= last; ++i) {
         if(inventory[i] > 0 || includeAll) {
            ++count;
         }
      }

      byte[] result = new byte[count];
      byte next = 0;

      for(int i = first; i <= last; ++i) {
         if(inventory[i] > 0 || includeAll) {
            result[next] = (byte)i;
            ++next;
         }
      }

      return result;
   }

   /**
    * Runs commands of the active event from scriptStep until one pauses or the list ends; advance
    * first steps past the command that paused. Each command id indexes the map's parallel arrays
    * eventKind, eventValue, eventTextIndex, eventArg3 and eventArg4. Returns false when paused
    * (dialogue, waits, shop, chapter change) and true when the event finished or a warp ended it;
    * finished one-shot events (listKind 0) become -1 so tryStartEvent skips them.
    */
   private static final boolean runScript(boolean advance) throws Exception {
      if(advance) {
         ++scriptStep;
      }

      while(scriptStep < maps[mapIndex].eventMap[activeEvent].length) {
         byte command = maps[mapIndex].eventMap[activeEvent][scriptStep];
         // Each command starts a dialogue at its first page.
         eventFrame = 0;
         switch(maps[mapIndex].eventKind[command]) {
         case 1:
            // end of chapter: auto-save and load the next chapter
            if(currentChapter == 10) {
               // chapter 10 does not save; it switches to GameCanvas.screenState 11, as the quit
               // option of the system menu does. Other chapters save automatically in slot
               // currentChapter + 101 and then load chapter currentChapter + 1
               cachedMap = -1;
               titleChoice = 0;
               GameCanvas.screenState = 11;
               return false;
            }

            // Holds off random fights while the chapter changes.
            encounterCounter = -5;

            try {
               autoSaving = 1;
               GameCanvas.waitFrame(300);
               // Slots of 100 or more make saveGame skip record 3, the map state of the finished
               // chapter.
               saveGame((byte)(currentChapter + 101));
               autoSaving = 0;
               fadeStep = 1;

               // Fades out over four 100 ms steps; drawScanlines covers 2, 4, 6 and then all 8
               // rows of each band.
               while(fadeStep <= 4) {
                  GameCanvas.waitFrame(100);
                  ++fadeStep;
               }

               fadeStep = 0;
               cachedMap = -1;
            } catch (Exception ignored) {
            }

            try {
               loadProgress = 0;
               loadStage = 0;
               GameCanvas.screenState = 14;
               cachedMap = -1;
               TileMap.spriteSheet = null;
               // Fades back from 4 to 0 after switching to the loading screen.
               fadeStep = 4;

               while(fadeStep >= 0) {
                  GameCanvas.waitFrame(100);
                  --fadeStep;
               }

               // a failed load shows GameCanvas.screenState 15 with loadProgress -1, the value
               // drawLoadError checks for its failure panel
               loadMap((byte)(currentChapter + 1));
            } catch (Exception e) {
               GameCanvas.screenState = 15;
               loadProgress = -1;
               GameCanvas.waitFrame(50);
            }

            GameCanvas.waitFrame(10);
            return false;
         case 2:
            // Sets flag eventValue to true when eventTextIndex is non-zero, else to false.
            flags[maps[mapIndex].eventValue[command]] = maps[mapIndex].eventTextIndex[command] != 0;
            break;
         case 3:
            {
               encounterCounter = -5;
               // Warp: the destination belongs to the command of the map being left, so fromMap is
               // kept before mapIndex changes.
               byte fromMap = mapIndex;
               mapIndex = maps[fromMap].eventValue[command];
               playerX = maps[fromMap].eventTextIndex[command];
               playerY = maps[fromMap].eventArg3[command];
               scriptX = playerX;
               scriptY = playerY;
               moveDirection = maps[fromMap].eventArg4[command];
               justEntered = true;
               refreshTileList(mapIndex);
               maps[maps[fromMap].eventValue[command]].viewX = playerX;
               maps[maps[fromMap].eventValue[command]].viewY = playerY;
               // The warp ends the event even when commands follow, and a different sub-map gets
               // its entry events checked through tryStartEvent; a warp within the same sub-map
               // skips that check.
               activeEvent = -1;
               if(fromMap != mapIndex) {
                  tryStartEvent();
               }

               GameCanvas.waitFrame(200);
               return true;
            }
         case 4:
            {
               // Scripted walk to (targetX, targetY), along x first and then along y, one tile per
               // 400 ms with the same odd and even direction phases as manual walking; walkability
               // is not checked.
               byte targetX = maps[mapIndex].eventValue[command];
               byte targetY = maps[mapIndex].eventTextIndex[command];
               GameCanvas.waitFrame(200);

               while(playerX != targetX) {
                  moveDirection = (byte)(playerX > targetX?1:5);
                  // (targetX - playerX) / |targetX - playerX| is +1 or -1, one tile toward the
                  // target.
                  playerX += (targetX - playerX) / Math.abs(targetX - playerX);
                  maps[mapIndex].viewX = playerX;
                  maps[mapIndex].viewY = playerY;
                  GameCanvas.waitFrame(200);
                  moveDirection = (byte)(moveDirection == 1?0:4);
                  scriptX = playerX;
                  GameCanvas.waitFrame(200);
               }

               while(playerY != targetY) {
                  moveDirection = (byte)(playerY > targetY?3:7);
                  playerY += (targetY - playerY) / Math.abs(targetY - playerY);
                  maps[mapIndex].viewX = playerX;
                  maps[mapIndex].viewY = playerY;
                  GameCanvas.waitFrame(200);
                  moveDirection = (byte)(moveDirection == 3?2:6);
                  scriptY = playerY;
                  GameCanvas.waitFrame(200);
               }
               break;
            }
         case 6:
            // Commands 6, 7 and 8 pause here; handleFieldKey resumes on confirm, for 6 only after
            // the last dialogue page.
            eventFrame = 0;
            GameCanvas.waitFrame(200);
            return false;
         case 7:
            eventFrame = 0;
            GameCanvas.waitFrame(200);
            return false;
         case 8:
            eventFrame = 0;
            GameCanvas.waitFrame(200);
            return false;
         case 9:
            // Sets tile (eventValue, eventTextIndex) of the current map to eventArg3.
            maps[mapIndex].tiles[maps[mapIndex].eventValue[command]][maps[mapIndex].eventTextIndex[command]] = maps[mapIndex].eventArg3[command];
            GameCanvas.waitFrame(200);
            break;
         case 10:
            // Changes the sprite frame of object eventValue to eventTextIndex.
            maps[mapIndex].objectSprite[maps[mapIndex].eventValue[command]] = maps[mapIndex].eventTextIndex[command];
            cachedMap = -1;
            GameCanvas.waitFrame(200);
            break;
         case 11:
            maps[mapIndex].objectActive[maps[mapIndex].eventValue[command]] = maps[mapIndex].eventTextIndex[command];
            cachedMap = -1;
            if(maps[mapIndex].eventMap[activeEvent].length == command + 1) {
               GameCanvas.waitFrame(200);
               break;
            }

            if(maps[mapIndex].eventKind[command + 1] != 11) {
               GameCanvas.waitFrame(200);
            }
            break;
         case 12:
            // values from 40 up give money, lower ones an item
            if(maps[mapIndex].eventValue[command] >= 40) {
               // eventValue 45 gives (45 - 40) × 10 = 50 coins; this path adds without the 9999
               // clamp used by battles and selling.
               money += (maps[mapIndex].eventValue[command] - 40) * 10;
               break;
            }

            if(inventory[maps[mapIndex].eventValue[command]] < 99) {
               ++inventory[maps[mapIndex].eventValue[command]];
            }
            break;
         case 13:
            // startBattle returns once the battle is set up, and the loop goes on with the next
            // command straight away.
            startBattle(maps[mapIndex].eventValue[command], maps[mapIndex].eventTextIndex[command]);
            break;
         case 14:
            screenState = 9;
            // Shop ids 0-3 sell one item tab and 4 is the pawn shop; the event stays paused until
            // the shop is left.
            menuSelection = maps[mapIndex].eventValue[command];
            listScroll = 0;
            return false;
         case 15:
            return false;
         case 17:
            // Value 99 is a special case; other values add eventTextIndex to stats[eventValue].
            if(maps[mapIndex].eventValue[command] == 99) {
               // raise the partner to the first hero's level
               while(stats[10] < stats[0]) {
                  growCharacter((byte)1);
               }

               // The partner's experience becomes the minimum total for its new level.
               stats[31] = expThresholds[stats[10]];
               break;
            }

            stats[maps[mapIndex].eventValue[command]] += maps[mapIndex].eventTextIndex[command];
            break;
         case 18:
            moveDirection = maps[mapIndex].eventValue[command];
            break;
         case 19:
            questName = maps[mapIndex].text.substring(maps[mapIndex].stringStart[maps[mapIndex].eventValue[command]], maps[mapIndex].stringEnd[maps[mapIndex].eventValue[command]] + 1);
            break;
         case 20:
            skillUnlocked[maps[mapIndex].eventValue[command]] = 1;
            break;
         case 21:
            stage = maps[mapIndex].eventValue[command];
            break;
         default:
            break;
         }

         ++scriptStep;
      }

      // Events with listKind 0 run once; other kinds stay enabled and can start again.
      if(maps[mapIndex].listKind[activeEvent] == 0) {
         maps[mapIndex].listKind[activeEvent] = -1;
      }

      activeEvent = -1;
      return true;
   }

   /**
    * Replaces the record store with a fresh save. Record 1 holds 167 bytes of party state, record
    * 2 a two-byte placeholder and, for slots below 100 only, record 3 the tile and object state of
    * every sub-map. Deleting the store first gives the records ids 1, 2 and 3, the numbers
    * loadSavedGame reads. Errors are swallowed, so the caller is not told when a save fails.
    */
   static final void saveGame(byte slot) throws Exception {
      RecordStore store = null;

      try {
         RecordStore.deleteRecordStore("xzcSave");
      } catch (Exception ignored) {
      }

      try {
         store = RecordStore.openRecordStore("xzcSave", true);
         // values are stored as two bytes in base 125
         byte[] record = new byte[167];
         // Byte layout: 0 slot, 1 sub-map, 2-3 position, 4 stage, 5 quest name length, 6-7 coins,
         // 8-47 stats 0-19 in pairs, 48-51 both experience totals, 52-82 items 1-31, 83-88
         // equipped, 89-102 skills, 103-166 flags.
         record[0] = slot;
         record[1] = mapIndex;
         record[2] = playerX;
         record[3] = playerY;
         record[4] = stage;
         // Only the name's byte length is stored; loadSavedGame resets the quest name.
         record[5] = (byte)questName.getBytes().length;
         record[6] = (byte)(money / 125);
         record[7] = (byte)(money % 125);

         for(int i = 0; i < 20; ++i) {
            record[8 + i * 2] = (byte)(stats[i] / 125);
            record[8 + i * 2 + 1] = (byte)(stats[i] % 125);
         }

         record[48] = (byte)(stats[30] / 125);
         record[49] = (byte)(stats[30] % 125);
         record[50] = (byte)(stats[31] / 125);
         record[51] = (byte)(stats[31] % 125);

         // byte 51 holds the partner's experience, so inventory[0], the empty item, is not saved
         for(int i = 1; i < 32; ++i) {
            record[51 + i] = inventory[i];
         }

         for(int i = 0; i < 6; ++i) {
            record[83 + i] = equipped[i];
         }

         for(int i = 0; i < 14; ++i) {
            record[89 + i] = skillUnlocked[i];
         }

         for(int i = 0; i < 64; ++i) {
            record[103 + i] = (byte)(flags[i]?1:0);
         }

         store.addRecord(record, 0, record.length);
         byte[] placeholder = new byte[]{0, 0};
         store.addRecord(placeholder, 0, placeholder.length);
         if(slot < 100) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream output = new DataOutputStream(bytes);

            // Map state goes per map: tiles column by column, then objectSprite, objectActive and
            // listKind, the order loadSavedGame reads.
            for(int mapId = 0; mapId < mapCount; ++mapId) {
               for(byte x = 0; x < maps[mapId].width; ++x) {
                  for(byte y = 0; y < maps[mapId].height; ++y) {
                     output.writeByte(maps[mapId].tiles[x][y]);
                  }
               }

               output.write(maps[mapId].objectSprite);
               output.write(maps[mapId].objectActive);
               output.write(maps[mapId].listKind);
            }

            byte[] mapRecord = bytes.toByteArray();
            store.addRecord(mapRecord, 0, mapRecord.length);
         }
      } catch (Exception ignored) {
      } finally {
         try {
            store.closeRecordStore();
            RecordStore.openRecordStore("xzcSave", false).closeRecordStore();
         } catch (Exception ignored) {
         }

         System.gc();
      }
   }

   /**
    * Fades out, then sets up a fight with enemy id enemy drawn from battleSheet frame frame. The
    * party size comes from stage and enemy block 20-29 from the packed tables, with HP and MP
    * full. It switches to GameCanvas.screenState 2 with the command ring on attack and the first
    * hero to act.
    */
   static final void startBattle(byte enemy, byte frame) throws Exception {
      fadeStep = 1;

      while(fadeStep <= 4) {
         GameCanvas.waitFrame(100);
         ++fadeStep;
      }

      fadeStep = 0;
      partnerJoined = (byte)(stage - 1);
      enemyId = enemy;
      enemyFrame = frame;
      // Enemy 1 holds 19401231, whose bytes 1, 40, 10 and 15 give level 1, max HP 40, max MP 10
      // and attack 15.
      stats[20] = (short)(statPacked[enemy] >> 24 & 255);
      stats[21] = (short)(statPacked[enemy] >> 16 & 255);
      stats[22] = stats[21];
      stats[23] = (short)(statPacked[enemy] >> 8 & 255);
      stats[24] = stats[23];
      stats[25] = (short)(statPacked[enemy] & 255);
      stats[26] = (short)(statPacked2[enemy] >> 24 & 255);
      stats[27] = (short)(statPacked2[enemy] >> 16 & 255);
      stats[28] = (short)(statPacked2[enemy] >> 8 & 255);
      stats[29] = (short)(statPacked2[enemy] & 255);
      cachedMap = -1;
      GameCanvas.screenState = 2;
      menuState = 0;
      menuSubState = 0;
      effectIcon = 0;
      activeHero = 0;
      subCursor = 0;
   }

   /**
    * Raises hero 0 or 1 by one level, up to 20, and grows that block. With L the new level and r =
    * growthTable[L - 1] / growthTable[L], max HP grows by r × max(attack, defence) and max MP by r
    * × max(skill attack, skill defence), each divided by L and scaled per hero. HP and MP then
    * refill, attack and defence gain r × max HP × 4 / (3L), skill attack and defence gain max MP /
    * L, and agility gains L.
    */
   static final void growCharacter(byte hero) {
      if(stats[hero * 10] >= 20) {
         return;
      }

      ++stats[hero * 10];
      if(hero == 0) {
         // Factors are 13/10 for HP and 3/2 for MP on the first hero, 3/2 and 6/5 on the partner.
         // From the starting first-hero block (level 16, attack 125), level 17 adds 1597 × 125 ×
         // 13 / (2584 × 17 × 10) = 5 max HP.
         stats[hero * 10 + 1] += growthTable[stats[hero * 10] - 1] * Math.max(stats[hero * 10 + 5], stats[hero * 10 + 6]) * 13 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 10);
         stats[hero * 10 + 3] += growthTable[stats[hero * 10] - 1] * Math.max(stats[hero * 10 + 7], stats[hero * 10 + 8]) * 3 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 2);
      } else {
         stats[hero * 10 + 1] += growthTable[stats[hero * 10] - 1] * Math.max(stats[hero * 10 + 5], stats[hero * 10 + 6]) * 3 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 2);
         stats[hero * 10 + 3] += growthTable[stats[hero * 10] - 1] * Math.max(stats[hero * 10 + 7], stats[hero * 10 + 8]) * 6 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 5);
      }

      // The refill comes before the attack and skill growth, which read the new maxima.
      stats[hero * 10 + 2] = stats[hero * 10 + 1];
      stats[hero * 10 + 4] = stats[hero * 10 + 3];
      stats[hero * 10 + 5] += stats[hero * 10 + 1] * growthTable[stats[hero * 10] - 1] * 4 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 3);
      stats[hero * 10 + 6] += stats[hero * 10 + 1] * growthTable[stats[hero * 10] - 1] * 4 / (growthTable[stats[hero * 10]] * stats[hero * 10] * 3);
      stats[hero * 10 + 7] += stats[hero * 10 + 3] / stats[hero * 10];
      stats[hero * 10 + 8] += stats[hero * 10 + 3] / stats[hero * 10];
      stats[hero * 10 + 9] += stats[hero * 10];
   }

   /**
    * Draws a vertical scrollbar: a track of the given height with a thumb sized visible / (before
    * + after + visible) of it, placed at before / (before + after) of the free space. Height 64,
    * before 2, after 3 and visible 4 give a thumb 64 × 4 / 9 = 28 pixels tall, starting 36 × 2 / 5
    * = 14 pixels down. Callers draw it only when the list is longer than the visible rows.
    */
   static final void drawBar(Graphics g, int x, int y, int width, int height, int before, int after, int visible) throws Exception {
      int thumbHeight = height * visible / (before + after + visible);
      g.setColor(16750899);
      g.fillRect(x, y, width, height);
      int thumbTop = (height - thumbHeight) * before / (before + after);
      g.setColor(13395456);
      g.fillRect(x, y + thumbTop, width, thumbHeight);
      g.setColor(6697728);
      g.drawLine(x, y + thumbTop, x + width - 1, y + thumbTop);
      g.drawLine(x, y + thumbTop + thumbHeight - 1, x + width - 1, y + thumbTop + thumbHeight - 1);
   }

   /**
    * Draws the battle: background, enemy, effect, partner and first hero, then one overlay chosen
    * by menuState: the result banner (4), the action title and number (-1), the command ring (0)
    * or a skill or item list (1, 2). While drawing a list it clamps menuCursor and writes
    * selectedItem, which handleMenuKey then acts on.
    */
   static final void drawBattle(Graphics g) throws Exception {
      battleSheet.drawFrame(g, maps[mapIndex].backgroundFrame, 0, 0);
      // A defeated enemy is not drawn; in the skill pose (2) it is drawn later, over the heroes.
      if(stats[22] > 0 && actionStates[2] < 2) {
         // facing 0 keeps the enemy at its home spot (10, 30); 1 and -1 move it beside the partner
         // at (140, 75) or the first hero at (115, 100). Pose offsets are added to frames only
         // while an action plays (menuState < 0).
         battleSheet.drawFrame(g, enemyFrame + (menuState >= 0 ? 0 : actionStates[2]), facing == 0 ? 10 : facing == 1 ? 140 : 115, facing == 0 ? 30 : facing == 1 ? 75 : 100);
      }

      if(effectIcon > 0) {
         heroSheet.drawFrame(g, effectIcon, 10, 30);
      }

      if(partnerJoined == 1) {
         // A hero in the attack pose (1) is drawn at the enemy's spot (10, 30).
         heroSheet.drawFrame(g, (menuState >= 0 ? 0 : actionStates[1]) + 12, menuState < 0 && actionStates[1] == 1 ? 10 : 140, menuState < 0 && actionStates[1] == 1 ? 30 : 75);
      }

      heroSheet.drawFrame(g, (menuState >= 0 ? 0 : actionStates[0]) + 9, menuState < 0 && actionStates[0] == 1 ? 10 : 115, menuState < 0 && actionStates[0] == 1 ? 30 : 100);
      if(stats[22] > 0 && actionStates[2] == 2) {
         battleSheet.drawFrame(g, enemyFrame + (menuState >= 0 ? 0 : actionStates[2]), 10, 30);
      }

      if(menuState == 4) {
         g.setColor(16764057);
         g.fillRect(0, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4), GameCanvas.screenWidth + 1, GameCanvas.font.getHeight() + 4 + 1);
         g.setColor(13395456);
         g.drawLine(0, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4), GameCanvas.screenWidth, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4));
         g.drawLine(GameCanvas.screenWidth - 1, GameCanvas.screenHeight - 1, GameCanvas.screenWidth - 1, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4));
         g.drawLine(0, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4), 0, GameCanvas.screenHeight - 1);
         g.drawLine(0, GameCanvas.screenHeight - 1, GameCanvas.screenWidth, GameCanvas.screenHeight - 1);
         g.setColor(13369344);
         g.drawString(battleResult == 0 ? "\u6218\u6597\u80dc\u5229" : battleResult == 1 ? "\u6218\u6597\u5931\u8d25" : "\u8131\u79bb\u6218\u6597", GameCanvas.screenWidth / 2, GameCanvas.screenHeight - (GameCanvas.font.getHeight() + 4) + 2, 17);
         if(battleResult == 0) {
            int longest = 0;

            for(byte i = 0; i < messageCount; ++i) {
               if(battleMessages[i].length() > longest) {
                  longest = battleMessages[i].length();
               }
            }

            // The panel is centred on y 104 with 16 pixels per line plus 10 on each side: two
            // messages span 78 to 130.
            drawPanel(g, 27, 104 - 16 * messageCount / 2 - 10, 149, 104 + 16 * messageCount / 2 + 10, true);
            g.setColor(6697728);

            for(byte i = 0; i < messageCount; ++i) {
               g.drawString(battleMessages[i], 88, 104 - 16 * messageCount / 2 - 10 + i * 16 + 13, 17);
            }

            return;
         }

         return;
      }

      // While a menu is open, the status box follows subCursor and the cursor marks that hero, or
      // the enemy for any other value.
      if(subCursor >= 0 && menuState >= 0) {
         drawHeroStatus(g, subCursor, (byte)-1);
         int cursorX;
         int cursorY;
         if(subCursor == 0) {
            cursorX = 122;
            cursorY = 92;
         } else if(subCursor == 1) {
            cursorX = 147;
            cursorY = 67;
         } else {
            cursorX = 17;
            cursorY = 22;
         }

         uiSheet.drawFrame(g, 9, cursorX, cursorY);
      }

      if(menuState < 0) {
         // During an action the status box shows the hero being acted on; when the enemy is the
         // target it shows the acting hero.
         if(actionTarget < 2) {
            drawHeroStatus(g, actionTarget, (byte)-1);
         } else {
            drawHeroStatus(g, activeHero, (byte)-1);
         }

         if(currentAction > 0) {
            // The title panel widens by 7 pixels per character on each side of the centre.
            drawPanel(g, GameCanvas.screenWidth / 2 - 4 - skillNames[currentAction].length() * 7, 4, GameCanvas.screenWidth / 2 + 4 + skillNames[currentAction].length() * 7, 23, true);
            g.setColor(6697728);
            g.drawString(skillNames[currentAction], GameCanvas.screenWidth / 2, 8, 17);
         }

         if(damageSlot >= 0) {
            int textX;
            int textY;
            // The number's position comes from damageSlot / 3: 0 over the first hero, 1 over the
            // partner, 2 or more over the enemy.
            if(damageSlot < 3) {
               textX = 129;
               textY = 95;
            } else if(damageSlot < 6) {
               textX = 154;
               textY = 70;
            } else {
               textX = 24;
               textY = 25;
            }

            g.setColor(255, 255, 255);
            String text;
            // A 0 in a damage slot (kind 0) is a miss and shows as text; healing kinds are only
            // shown when positive.
            if(lastDamage == 0 && damageSlot % 3 == 0) {
               text = "\u5931\u8bef";
            } else {
               text = String.valueOf(lastDamage);
            }

            // white outline around the number
            g.drawString(text, textX - 1, textY, 17);
            g.drawString(text, textX, textY - 1, 17);
            g.drawString(text, textX + 1, textY, 17);
            g.drawString(text, textX, textY + 1, 17);
            g.setColor(damageColors[damageSlot % 3]);
            g.drawString(text, textX, textY, 17);
         }

         return;
      }

      if(menuState == 0) {
         drawHeroStatus(g, activeHero, menuSubState);
         return;
      }

      if(menuState == 1 || menuState == 2) {
         // Skill lists come from skillUnlocked by hero (1-6 first hero, 7-13 partner) with their
         // costs; the item list shows owned ids 20-29 with their counts.
         byte count = 0;
         byte[] ids;
         byte size;
         String[] names;
         byte[] values;
         if(menuState == 1) {
            if(activeHero == 0) {
               for(byte id = 1; id <= 6; ++id) {
                  if(skillUnlocked[id] == 1) {
                     ++count;
                  }
               }

               ids = new byte[count];
               size = 0;

               for(byte id = 1; id <= 6; ++id) {
                  if(skillUnlocked[id] == 1) {
                     ids[size] = id;
                     ++size;
                  }
               }
            } else {
               for(byte id = 7; id <= 13; ++id) {
                  if(skillUnlocked[id] == 1) {
                     ++count;
                  }
               }

               ids = new byte[count];
               size = 0;

               for(byte id = 7; id <= 13; ++id) {
                  if(skillUnlocked[id] == 1) {
                     ids[size] = id;
                     ++size;
                  }
               }
            }

            names = new String[size];
            values = new byte[size];

            for(byte i = 0; i < size; ++i) {
               names[i] = skillNames[ids[i]];
               values[i] = skillCost[ids[i]];
            }
         } else {
            ids = listAvailableItems(20, 29, false);
            size = (byte)ids.length;
            names = new String[size];
            values = new byte[size];

            for(byte i = 0; i < size; ++i) {
               names[i] = itemNames[ids[i]];
               values[i] = inventory[ids[i]];
            }
         }

         drawPanel(g, 39, 68, 134, 144, true);
         if(size == 0) {
            g.setColor(6697728);
            g.drawString("\u65e0", 82, 98, 17);
            menuCursor = -1;
            return;
         }

         // Clamping here bounds the unchecked cursor moves made in handleMenuKey.
         if(menuCursor < 0) {
            menuCursor = 0;
         }

         if(menuCursor >= size) {
            menuCursor = (byte)(size - 1);
         }

         // Rewritten on every frame; items are negated for resolveBattleAction.
         selectedItem = ids[menuCursor];
         if(menuState == 2) {
            selectedItem = (byte)(-selectedItem);
         }

         byte top;
         // Four visible rows, with top = cursor - 1 kept within 0 to size - 4, so the cursor stays
         // one row below the top where possible. Six entries with the cursor on 5 give top 2 and
         // the highlight on row 3.
         if((top = (byte)(menuCursor - 1)) > size - 4) {
            top = (byte)(size - 4);
         }

         if(top < 0) {
            top = 0;
         }

         drawFrame(g, 44, 40 + (menuCursor - top) * 16 + 34, 125, 40 + (menuCursor - top) * 16 + 34 + 16);

         for(byte row = 0; row <= 3 && top + row < size; ++row) {
            g.setColor(top + row == menuCursor?13369344:6697728);
            if(menuState == 1 && skillCost[ids[top + row]] > stats[4 + activeHero * 10]) {
               g.setColor(10066329);
            }

            g.drawString(names[top + row], 47, 40 + row * 16 + 36, 20);
            g.drawString(String.valueOf(values[top + row]), 118, 40 + row * 16 + 36, 24);
            // A small arrow marks the highlighted item, which key -4 opens as an info screen.
            if(menuState == 2 && top + row == menuCursor) {
               g.drawLine(120, 40 + row * 16 + 36 + 4, 120, 40 + row * 16 + 36 + 8);
               g.drawLine(121, 40 + row * 16 + 36 + 5, 121, 40 + row * 16 + 36 + 7);
               g.drawLine(122, 40 + row * 16 + 36 + 6, 122, 40 + row * 16 + 36 + 6);
            }
         }

         if(size > 4) {
            drawBar(g, 127, 74, 3, 64, menuCursor, size - top - 4, 4);
         }

         return;
      }
   }

   /**
    * Draws the bottom status panel: a name chosen by hero, that hero's HP and MP, the enemy's name
    * and an HP bar. With option 0-3 it also draws the command label and the four command icons
    * around the screen centre, the selected one from frame index + 7; option -1 draws the status
    * only.
    */
   static final void drawHeroStatus(Graphics g, byte hero, byte option) throws Exception {
      int top = GameCanvas.screenHeight - 51;
      uiSheet.drawFrame(g, 17, 0, top);
      g.setColor(13395456);
      g.drawString(hero == 0 ? "\u6768\u7ee7\u5468" : "\u5b97    \u745b", 109, top + 7, 20);
      g.setColor(13369344);
      g.drawString("\u547d:", -16, top + 20, 20);
      g.drawString("\u7075:", -16, top + 36, 20);
      g.setColor(6697728);
      g.drawString(stats[hero * 10 + 2] + "/" + stats[hero * 10 + 1], 110, top + 20, 20);
      g.drawString(stats[hero * 10 + 4] + "/" + stats[hero * 10 + 3], 110, top + 33, 20);
      g.setColor(13395456);
      g.drawString(hero == 0 ? "\u6768\u7ee7\u5468" : "\u5b97    \u745b", 109, top + 7, 20);
      g.drawString(enemyNames[enemyId], 28, 21 + top, 17);
      g.setColor(0);
      g.drawLine(10, 37 + top, 46, 37 + top);
      g.drawLine(10, 37 + top, 10, 42 + top);
      g.drawLine(46, 42 + top, 46, 37 + top);
      g.drawLine(46, 42 + top, 10, 42 + top);
      g.setColor(255, 0, 0);
      // The enemy bar is 35 pixels at full HP: 20 of 40 HP gives 35 × 20 / 40 = 17.
      g.fillRect(11, 38 + top, stats[22] * 35 / stats[21], 4);
      if(option < 0) {
         return;
      }

      g.setColor(13369344);
      g.drawString(option < 2 ? option == 0 ? "\u653b\u51fb" : "\u6280\u80fd" : option == 2 ? "\u9053\u5177" : "\u9003\u8dd1", 157, top + 7, 20);
      // Offsets place command 0 above, 1 left, 2 below and 3 right of the centre icon at index 4,
      // matching the direction keys in handleMenuKey.
      int[][] offsets = new int[][]{{23, 0}, {0, 23}, {23, 44}, {44, 23}, {23, 23}};

      for(byte i = 0; i <= 3; ++i) {
         uiSheet.drawFrame(g, 5 + i + (option == i ? 7 : 0), offsets[i][0] + GameCanvas.screenWidth / 2 - 33, offsets[i][1] + GameCanvas.screenHeight / 2 - 63);
      }

      uiSheet.drawFrame(g, 16, offsets[4][0] + GameCanvas.screenWidth / 2 - 33, offsets[4][1] + GameCanvas.screenHeight / 2 - 63);
   }

   /**
    * Draws a panel between the given corners: an optional shadow offset by 2 pixels, a fill, outer
    * and inner borders 2 pixels apart and a 5-pixel square in each corner.
    */
   static final void drawPanel(Graphics g, int left, int top, int right, int bottom, boolean shadow) {
      if(shadow) {
         g.setColor(6697728);
         g.fillRect(left + 2, top + 2, right - left, bottom - top);
      }

      g.setColor(16764057);
      g.fillRect(left, top, right - left, bottom - top);
      g.setColor(13395456);
      g.drawRect(left, top, right - left, bottom - top);
      g.drawRect(left + 2, top + 2, right - left - 4, bottom - top - 4);
      g.drawRect(left, top, 5, 5);
      g.drawRect(left, bottom - 5, 5, 5);
      g.drawRect(right - 5, top, 5, 5);
      g.drawRect(right - 5, bottom - 5, 5, 5);
   }

   /**
    * Draws the load information screen over the menu background. loadProgress -1, set by the
    * failure paths of loadMap callers, shows the failure panel with a details label; any other
    * value shows the seven-line information text.
    */
   static final void drawLoadError(Graphics g) throws Exception {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.drawImage(Image.createImage("/res/m.png"), 0, 0, 20);
      if(loadProgress != -1) {
         drawPanel(g, 25, 42, 150, 149, true);
         g.setColor(6697728);
         String[] lines = new String[]{"\u672c\u6e38\u620f\u9700\u8981\u901a\u8fc7GPRS", "\u7f51\u7edc\u4e0b\u8f7d\u8d44\u6e90\u3002\u5982\u679c", "\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25\uff0c\u5219\u53ef", "\u80fd\u662f\u7531\u4e8e\u60a8\u7684\u7f51\u7edc", "\u5fd9\u9020\u6210\u7684\u3002\u60a8\u53ef", "\u4ee5\u91cd\u65b0\u5c1d\u8bd5\u6216\u5728", "\u7f51\u7edc\u901a\u7545\u65f6\u518d\u8bd5"};

         for(int i = 0; i < lines.length; ++i) {
            g.drawString(lines[i], 33, 50 + i * 13, 20);
         }

         heroSheet.drawFrame(g, 9, 121, 93);
      } else {
         drawPanel(g, 34, 68, 141, 118, true);
         heroSheet.drawFrame(g, 8, 33, 97);
         g.setColor(6697728);
         g.drawString("\u7f51\u7edc\u8fde\u63a5\u6545\u969c", 63, 80, 20);
         g.drawString("\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25", 63, 96, 20);
         g.setColor(6697728);
         g.setColor(13369344);
         g.drawString("\u8be6\u60c5", 2, GameCanvas.screenHeight - 2, 36);
      }

      g.setColor(6697728);
      g.setColor(13369344);
      g.drawString("\u8fd4\u56de", GameCanvas.screenWidth - 2, GameCanvas.screenHeight - 2, 40);
   }

   /**
    * Draws an item list and stores its ids in itemList for the key handlers. shop -1 is the
    * inventory view, with four tabs chosen by menuSelection and owned items of that tab's range.
    * Shops 0-3 list their tab's range without its last id, owned or not, with prices. Shop 4, the
    * pawn shop, lists owned ids 1-29 at half price.
    */
   static final void drawShopItems(Graphics g, byte shop) throws Exception {
      drawPanel(g, 24, 40, 215, 279, false);
      g.setColor(13395456);
      g.drawLine(25, 61, 150, 61);
      char[] tabs = new char[]{'\u6b66', '\u8863', '\u978b', '\u836f'};
      // Inclusive id ranges per tab, with index 4 for the pawn shop: 1-8, 9-14, 15-19, 20-29 and
      // 1-30.
      byte[] firstIds = new byte[]{1, 9, 15, 20, 1};
      byte[] lastIds = new byte[]{8, 14, 19, 29, 30};
      if(shop < 0) {
         for(int i = 0; i < 4; ++i) {
            g.drawLine(37 + 23 * i, 44, 54 + 23 * i, 44);
            g.drawLine(37 + 23 * i, 59, 54 + 23 * i, 59);
            g.drawLine(36 + 23 * i, 45, 36 + 23 * i, 58);
            g.drawLine(55 + 23 * i, 45, 55 + 23 * i, 58);
         }

         g.setColor(16764006);
         g.fillRect(37 + 23 * menuSelection, 45, 18, 14);
         g.setColor(13369344);

         for(int i = 0; i <= 3; ++i) {
            if(menuSelection == i) {
               g.drawString(String.valueOf(tabs[i]), 40 + i * 23, 46, 20);
            } else {
               uiSheet.drawFrame(g, i + 1, 40 + i * 23, 46);
            }
         }

         itemList = listAvailableItems(firstIds[menuSelection], lastIds[menuSelection], false);
      } else {
         itemList = listAvailableItems(firstIds[shop], lastIds[shop] - 1, shop < 4);
         String[] titles = new String[]{"\u8d2d\u4e70\u6b66\u5668", "\u8d2d\u4e70\u8863\u670d", "\u8d2d\u4e70\u978b", "\u8d2d\u4e70\u836f\u8349", "\u5f53\u94fa"};
         g.setColor(6697728);
         g.drawString(titles[shop], 38, 46, 20);
         String moneyText = String.valueOf(money);
         uiSheet.drawFrame(g, 0, 151 - moneyText.length() * 6 - 15 - 5, 46);
         g.drawString(moneyText, 151 - moneyText.length() * 6 - 5, 46, 20);
      }

      if(itemList.length == 0) {
         g.setColor(6697728);
         g.drawString("\u65e0", 88, 90, 17);
         return;
      }

      int top;
      // Five rows with the same scroll rule as the battle lists: top = listScroll - 1, kept within
      // 0 to length - 5.
      if((top = listScroll - 1) + 5 > itemList.length) {
         top = itemList.length - 5;
      }

      if(top < 0) {
         top = 0;
      }

      for(int row = 0; row <= 4 && top + row < itemList.length; ++row) {
         if(top + row == listScroll) {
            drawFrame(g, 31, 69 + row * 18, 138, 86 + row * 18);
         }

         g.setColor(top + row == listScroll?13369344:6697728);
         if(top + row == listScroll && shop >= 0) {
            g.drawLine(132, 72 + row * 18 + 4, 132, 72 + row * 18 + 8);
            g.drawLine(133, 72 + row * 18 + 5, 133, 72 + row * 18 + 7);
            g.drawLine(134, 72 + row * 18 + 6, 134, 72 + row * 18 + 6);
         }

         // At the buying shops, items dearer than the coins held are drawn grey.
         if(shop >= 0 && shop < 4 && itemPrices[itemList[top + row]] > money) {
            g.setColor(10066329);
         }

         if(shop < 0) {
            g.drawString(itemNames[itemList[top + row]], 38, 72 + row * 18, 20);
            g.drawString(String.valueOf(inventory[itemList[top + row]]), 114, 72 + row * 18, 20);
         } else {
            g.drawString(itemNames[itemList[top + row]] + " (" + inventory[itemList[top + row]] + ")", 38, 72 + row * 18, 20);
            g.drawString(String.valueOf(itemPrices[itemList[top + row]] / (shop == 4 ? 2 : 1)), 129, 72 + row * 18, 24);
         }
      }

      if(itemList.length > 5) {
         drawBar(g, 213, 72, 3, 85, top, itemList.length - top - 5, 5);
      }
   }

   /**
    * Draws the item detail panel: tab icon, name, owned count, price and wrapped description.
    * category -1 derives the tab from the id ranges of drawShopItems. With forUse it adds the hero
    * chooser of screen 5, highlighting eventFrame, and offers the partner only for tabs other than
    * 0 when stage is not 1.
    */
   static final void drawItemInfo(Graphics g, boolean forUse, byte item, byte category) throws Exception {
      if(category == -1) {
         if(item < 9) {
            category = 0;
         } else if(item < 15) {
            category = 1;
         } else if(item < 20) {
            category = 2;
         } else {
            category = 3;
         }
      }

      drawPanel(g, 24, 40, 215, 279, false);
      if(forUse) {
         if(category != 0 && stage != 1) {
            g.setColor(13395456);
            g.drawRect(92, 48, 54, 52);
            g.drawRect(92, 48, 54, 15);
            g.drawString(category == 3 ? "\u4f7f \u7528" : "\u88c5 \u5907", 120, 50, 17);
            drawFrame(g, 94, 65 + eventFrame * 16, 144, 82 + eventFrame * 16);
            g.setColor(eventFrame == 0?13369344:6697728);
            g.drawString("\u6768\u7ee7\u5468", 120, 68, 17);
            g.setColor(eventFrame == 1?13369344:6697728);
            g.drawString("\u5b97 \u745b", 120, 84, 17);
         } else {
            g.setColor(13395456);
            g.drawRect(92, 48, 54, 36);
            g.drawRect(92, 48, 54, 15);
            g.drawString(category == 3 ? "\u4f7f \u7528" : "\u88c5 \u5907", 120, 50, 17);
            drawFrame(g, 94, 65 + eventFrame * 16, 144, 82 + eventFrame * 16);
            g.setColor(13369344);
            g.drawString("\u6768\u7ee7\u5468", 120, 68, 17);
         }
      }

      g.setColor(13369344);
      uiSheet.drawFrame(g, category + 1, 30, 50);
      g.drawString(itemNames[item], 42, 50, 20);
      g.setColor(6697728);
      g.drawString((forUse ? "\u6570\u91cf:" : "\u62e5\u6709\u6570\u91cf:") + inventory[item], 35, 66, 20);
      g.drawString((forUse ? "\u4ef7\u683c:" : "\u8d2d\u4e70\u4ef7\u683c:") + itemPrices[item], 35, 82, 20);
      // description wrapped at 10 characters per line
      int fullLines = (itemDescriptions[item].length() - 1) / 10;

      // (length - 1) / 10 full lines come first, then the rest: 25 characters give lines of 10, 10
      // and 5, and 20 give 10 and 10 with no empty third line. Item 0's empty description gives
      // (-1) / 10 = 0 and an empty remainder.
      for(int i = 0; i < fullLines; ++i) {
         g.drawString(itemDescriptions[item].substring(i * 10, i * 10 + 10), 29, 40 + i * 13 + 66, 20);
      }

      g.drawString(itemDescriptions[item].substring(fullLines * 10), 29, 40 + fullLines * 13 + 66, 20);
   }

   /**
    * Blackens fadeStep × 2 lines at the top of every 8-pixel band across the screen; fadeStep 0
    * draws nothing and 4 fills it.
    */
   static final void drawScanlines(Graphics g) {
      g.setColor(0);

      for(byte row = 0; row < GameCanvas.screenHeight / 8 + 1; ++row) {
         for(byte line = 0; line <= fadeStep * 2 - 1; ++line) {
            g.drawLine(0, row * 8 + line, GameCanvas.screenWidth, row * 8 + line);
         }
      }

   }

   /**
    * Draws status screen 3, where menuSelection % 2 picks the hero. Selections 0 and 1 show level,
    * experience toward the next threshold, HP, MP and combat stats with equipment bonuses; 2 and 3
    * show that hero's three equipped items.
    */
   static final void drawEquipment(Graphics g) throws Exception {
      drawPanel(g, 24, 40, 215, 279, false);
      heroSheet.drawFrame(g, 4, 29, 67);
      if(stage == 2) {
         heroSheet.drawFrame(g, 8, 48, 67);
      }

      g.setColor(13369344);
      g.drawRect(34 + menuSelection % 2 * 23 - 2, 47, 22, 33);
      g.drawString(menuSelection % 2 == 0 ? "\u6768\u7ee7\u5468" : "\u5b97\u745b", 110, 49, 17);
      g.setColor(6697728);
      g.drawString("\u7b49\u7ea7: " + stats[menuSelection % 2 * 10], 110, 66, 17);
      g.setColor(6697728);
      if(menuSelection < 2) {
         g.drawString("\u7ecf\u9a8c\u503c: " + stats[30 + menuSelection] + "/" + expThresholds[stats[10 * menuSelection] + 1], 31, 84, 20);
         g.drawString("\u547d: " + stats[menuSelection * 10 + 2] + "/" + stats[menuSelection * 10 + 1], 31, 100, 20);
         g.drawString("\u7075: " + stats[menuSelection * 10 + 4] + "/" + stats[menuSelection * 10 + 3], 31, 116, 20);
         g.drawString("\u653b\u51fb: " + getCombatStat(menuSelection * 10 + 5), 120, 100, 20);
         g.drawString("\u9632\u5fa1: " + getCombatStat(menuSelection * 10 + 6), 120, 116, 20);
         g.drawString("\u4ed9\u653b: " + getCombatStat(menuSelection * 10 + 7), 120, 132, 20);
         g.drawString("\u4ed9\u9632: " + getCombatStat(menuSelection * 10 + 8), 120, 148, 20);
         g.drawString("\u654f\u6377: " + getCombatStat(menuSelection * 10 + 9), 31, 132, 20);
         uiSheet.drawFrame(g, 10, 31, 154);
         g.setColor(13369344);
         g.drawString("\u88c5\u5907", 41, 150, 20);
         return;
      }

      uiSheet.drawFrame(g, 1, 34, 90);
      uiSheet.drawFrame(g, 2, 34, 110);
      uiSheet.drawFrame(g, 3, 34, 130);
      g.drawString("\u5251\uff1a", 49, 90, 20);
      g.drawString("\u8863\uff1a", 49, 110, 20);
      g.drawString("\u978b\uff1a", 49, 130, 20);
      g.setColor(13369344);
      // the partner cannot equip a sword
      g.drawString(menuSelection == 2 ? itemNames[equipped[0 + (menuSelection - 2) * 3]] : "\u65e0\u6cd5\u88c5\u5907", 79, 90, 20);
      // (menuSelection - 2) × 3 is the slot base: 0 for the first hero and 3 for the partner.
      g.drawString(itemNames[equipped[1 + (menuSelection - 2) * 3]], 79, 110, 20);
      g.drawString(itemNames[equipped[2 + (menuSelection - 2) * 3]], 79, 130, 20);
      uiSheet.drawFrame(g, 11, 31, 154);
      g.drawString("\u5c5e\u6027", 41, 150, 20);
   }

   /**
    * Draws the help screen: three tabs chosen by menuSelection and five lines of the tab's text
    * starting at listScroll, with a scrollbar when the text is longer.
    */
   static final void drawHelp(Graphics g) throws Exception {
      g.drawImage(Image.createImage("/res/m.png"), 0, 0, 20);
      drawPanel(g, 24, 40, 215, 279, false);
      g.setColor(13395456);
      g.drawLine(25, 61, 150, 61);
      String[] tabs = new String[]{"\u7b80\u4ecb", "\u64cd\u4f5c", "\u5173\u4e8e"};

      for(int i = 0; i <= 2; ++i) {
         g.drawLine(37 + 33 * i, 44, 64 + 33 * i, 44);
         g.drawLine(37 + 33 * i, 59, 64 + 33 * i, 59);
         g.drawLine(36 + 33 * i, 45, 36 + 33 * i, 58);
         g.drawLine(65 + 33 * i, 45, 65 + 33 * i, 58);
      }

      g.setColor(16764006);
      g.fillRect(37 + 33 * menuSelection, 45, 28, 14);

      for(int i = 0; i < 3; ++i) {
         g.setColor(menuSelection == i?13369344:6697728);
         g.drawString(tabs[i], 36 + i * 33, 43, 20);
      }

      String[] lines = new String[0];
      switch(menuSelection) {
      case 0:
         lines = new String[]{"\u5357\u5b8b\u7ecd\u5174\u5341\u4e00\u5e74\uff0c\u5b8b", "\u9ad8\u5b97\u8d75\u6784\u4e0e\u592a\u5e08\u79e6\u6867", "\u5411\u91d1\u56fd\u6c42\u548c\uff0c\u5341\u4e8c\u9053", "\u91d1\u724c\u53ec\u56de\u5cb3\u98de\uff0c\u8bec\u4ee5", "\u5c6f\u7cae\u8c0b\u53cd\u4e4b\u7f6a\u4e0b\u72f1\u3002", "\u5341\u4e00\u6708\uff0c\u5b8b\u91d1\u4e24\u56fd\u7b7e", "\u5b9a\u548c\u8bae\uff0c\u5b8b\u79f0\u81e3\u5949\u8868", "\u4e8e\u91d1\u3002\u540c\u5e74\u9664\u5915\uff0c\u98ce", "\u96ea\u4ea4\u52a0\uff0c\u4ee5\u83ab\u987b\u6709\u4e4b", "\u7f6a\u540d\u5bc6\u6740\u5cb3\u98de\u4e8e\u98ce\u6ce2", "\u4ead\u5185\u3002", "\u6545\u4e8b\u4ece\u6b21\u5e74\u6625\u5929\u7684\u4e34", "\u5b89\u57ce\u5916\u5f00\u59cb\uff0e\uff0e\uff0e"};
         break;
      case 1:
         lines = new String[]{"[\u6309\u952e\u8bf4\u660e]", "\u65b9\u5411\u952e\u548c2/4/6/8\u952e:", "    \u63a7\u5236\u4e3b\u89d2\u79fb\u52a8\u65b9\u5411", "\u4ee5\u53ca\u83dc\u5355\u7684\u6eda\u52a8\u3002", "\u5de6\u8f6f\u952e:", "    \u786e\u8ba4\u952e\u3002\u6e38\u620f\u4e2d\u5728", "\u4e3b\u89d2\u81ea\u7531\u884c\u52a8\u65f6\uff0c\u5f39", "\u51fa\u6e38\u620f\u7cfb\u7edf\u83dc\u5355\u3002", "\u53f3\u8f6f\u952e:", "    \u8fd4\u56de\u952e\u3002\u6e38\u620f\u91cc\u5728", "\u4e3b\u89d2\u81ea\u7531\u884c\u52a8\u65f6\uff0c\u5f39", "\u51fa\u6e38\u620f\u5267\u60c5\u83dc\u5355\u3002", "\u62e8\u53f7\u952e\u548c5\u952e:", "    \u786e\u8ba4\u952e\u3002\u6e38\u620f\u4e2d\u5728", "\u4e3b\u89d2\u81ea\u7531\u884c\u52a8\u65f6\uff0c\u89e6", "\u53d1\u5bf9\u8bdd\u5267\u60c5\u3002", "[\u8054\u7f51\u8bf4\u660e]", "  \u6e38\u620f\u9700\u8981\u901a\u8fc7GPRS", "\u4e0b\u8f7d\u90e8\u5206\u8d44\u6e90\uff0c\u5982\u679c", "\u60a8\u4f7f\u7528\u7684\u662f7610\uff0c", "\u8bf7\u60a8\u5728\u9009\u62e9\u7f51\u7edc\u7684", "\u65f6\u5019\u9009\u62e9CMNET\u8fdb", "\u884c\u8fde\u63a5;\u5982\u679c\u60a8\u4f7f\u7528", "\u7684\u662f6600\uff0c\u8bf7\u60a8\u5728", "\u9009\u62e9\u7f51\u7edc\u7684\u65f6\u5019\u9009\u62e9", "\u9009\u62e9\u201c\u901a\u8fc7GPRS\u8fde", "\u63a5\u4e92\u8054\u7f51\u201d"};
         break;
      case 2:
         lines = new String[]{"\u5355\u673a\u7248-modder\u4fee\u6539", "\u66f4\u591a\u6e38\u620f\uff1a", "www.games.example", "\u5ba2\u670d\u7535\u8bdd:", "010-00000000", "service@", "mail.example", "\u5236\u4f5c\u7fa4\uff1a", "  \u539f\u8457\uff1aAlder", "  \u6539\u7f16\uff1aBirch", "  \u7b56\u5212\uff1aCedar  Birch", "  \u7a0b\u5e8f\uff1aAlder", "  \u7f8e\u5de5\uff1aDune  Elm", "           Fern  Glen", "           Heath", "  \u6d4b\u8bd5\uff1aIris  Juno"};
         break;
      default:
         break;
      }

      int top;
      if((top = listScroll) + 5 > lines.length) {
         top = lines.length - 5;
      }

      if(top < 0) {
         top = 0;
      }

      for(int row = 0; row <= 4 && top + row < lines.length; ++row) {
         g.setColor(6697728);
         g.drawString(lines[top + row], 33, 72 + row * 18, 20);
      }

      if(lines.length > 5) {
         drawBar(g, 213, 72, 3, 85, top, lines.length - top - 5, 5);
      }

   }

   /**
    * Draws the start-up sequence from GameCanvas.tickCounter. Negative counts show a centred logo
    * on white, image l0 below -5 and l1 after, one count per frame. From 0 the title image is
    * drawn through a clip 8 pixels taller per count, adding 5 per frame; after the frames at 0, 5,
    * 10, 15 and 20 the count passes 23 and GameCanvas.screenState becomes 11.
    */
   static final void drawSplash(Graphics g) throws Exception {
      if(GameCanvas.tickCounter < 0) {
         g.setColor(255, 255, 255);
         g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
         Image logo = Image.createImage("/res/l" + (GameCanvas.tickCounter < -5?0:1) + ".png");
         g.drawImage(logo, (GameCanvas.screenWidth - logo.getWidth()) / 2, (GameCanvas.screenHeight - logo.getHeight()) / 2, 20);
         ++GameCanvas.tickCounter;
         return;
      }

      g.drawImage(Image.createImage("/res/m.png"), 0, 0, 20);
      // reveal the title image from top to bottom
      g.setClip(120, 25, 42, GameCanvas.tickCounter * 8);
      g.drawImage(Image.createImage("/res/t.png"), 120, 25, 20);
      g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      GameCanvas.tickCounter += 5;
      if(GameCanvas.tickCounter > 23) {
         GameCanvas.screenState = 11;
      }

   }

   /**
    * Draws skill screen 6 for the hero in menuSelection (0 first hero, 1 partner): MP and the
    * learned skills of that hero's id range with costs, grey when unaffordable. It clamps
    * listScroll and writes selectedEntry, which handleFieldKey reads when a skill is confirmed.
    */
   static final void drawSkillList(Graphics g) throws Exception {
      drawPanel(g, 24, 40, 215, 279, false);
      heroSheet.drawFrame(g, 4, 29, 70);
      if(stage == 2) {
         heroSheet.drawFrame(g, 8, 48, 70);
      }

      g.setColor(6697728);
      g.drawString("\u7075\uff1a" + stats[menuSelection * 10 + 4] + "/" + stats[menuSelection * 10 + 3], 83, 68, 20);
      g.setColor(13369344);
      g.drawRect(34 + menuSelection * 23 - 2, 50, 22, 33);
      g.drawString(menuSelection == 0 ? "\u6768\u7ee7\u5468" : "\u5b97\u745b", 83, 50, 20);
      byte count = 0;
      byte[] ids;
      byte size;
      if(menuSelection == 0) {
         for(byte id = 1; id <= 6; ++id) {
            if(skillUnlocked[id] == 1) {
               ++count;
            }
         }

         ids = new byte[count];
         size = 0;

         for(byte id = 1; id <= 6; ++id) {
            if(skillUnlocked[id] == 1) {
               ids[size] = id;
               ++size;
            }
         }
      } else {
         for(byte id = 7; id <= 13; ++id) {
            if(skillUnlocked[id] == 1) {
               ++count;
            }
         }

         ids = new byte[count];
         size = 0;

         for(byte id = 7; id <= 13; ++id) {
            if(skillUnlocked[id] == 1) {
               ids[size] = id;
               ++size;
            }
         }
      }

      if(listScroll < 0) {
         listScroll = 0;
      }

      if(listScroll >= size) {
         listScroll = (byte)(size - 1);
      }

      selectedEntry = ids[listScroll];
      byte top;
      if((top = (byte)(listScroll - 1)) > size - 4) {
         top = (byte)(size - 4);
      }

      if(top < 0) {
         top = 0;
      }

      drawFrame(g, 34, 40 + (listScroll - top) * 16 + 53, 137, 40 + (listScroll - top) * 16 + 54 + 16);

      for(byte row = 0; row <= 3 && top + row < size; ++row) {
         g.setColor(top + row == listScroll?13369344:6697728);
         if(skillCost[ids[top + row]] > stats[4 + menuSelection * 10]) {
            g.setColor(10066329);
         }

         g.drawString(skillNames[ids[top + row]], 38, 40 + row * 16 + 56, 20);
         g.drawString(String.valueOf(skillCost[ids[top + row]]), 132, 40 + row * 16 + 56, 24);
      }

      if(size > 4) {
         drawBar(g, 141, 94, 3, 64, listScroll, size - top - 4, 4);
      }

   }

   /**
    * Draws the heal preview of screen 7: each hero's HP now and after the skill, using the same
    * healParts / 20 of max HP as handleFieldKey, capped at the maximum. Skill 11 on a hero at 50
    * of 200 HP previews 200, because 50 + 160 passes the cap.
    */
   static final void drawSkillDetail(Graphics g) throws Exception {
      drawPanel(g, 27, 70, 148, 137, true);
      g.setColor(6697728);
      g.drawString("\u6280\u80fd", 39, 80, 20);
      g.setColor(13369344);
      g.drawString(skillNames[selectedEntry], 84, 80, 20);
      int healParts = 0;
      if(selectedEntry == 10) {
         healParts = 4;
      }

      if(selectedEntry == 11) {
         healParts = 16;
      }

      if(selectedEntry == 12) {
         healParts = 7;
      }

      if(selectedEntry == 13) {
         healParts = 12;
      }

      short heroHp = (short)(stats[2] + stats[1] * healParts / 20);
      short partnerHp = (short)(stats[12] + stats[11] * healParts / 20);
      if(heroHp > stats[1]) {
         heroHp = stats[1];
      }

      if(partnerHp > stats[11]) {
         partnerHp = stats[11];
      }

      // skills up to 11 heal a single target, later ones heal both
      if(selectedEntry <= 11) {
         drawFrame(g, 32, 95 + targetSide * 16, 143, 112 + targetSide * 16);
         g.setColor(targetSide == 0?13369344:6697728);
         g.drawString("\u6768\u7ee7\u5468  \u547d: " + stats[2] + "->" + heroHp, 36, 98, 20);
         g.setColor(targetSide == 1?13369344:6697728);
         g.drawString("\u5b97\u745b     \u547d: " + stats[12] + "->" + partnerHp, 36, 114, 20);
         return;
      }

      drawFrame(g, 32, 95, 119, 88);
      g.setColor(13369344);
      g.drawString("\u6768\u7ee7\u5468  \u547d:" + stats[2] + "->" + heroHp, 36, 98, 20);
      g.drawString("\u5b97\u745b     \u547d:" + stats[12] + "->" + partnerHp, 36, 114, 20);
   }

   /**
    * Draws the field screens by the local screenState. maps[mapIndex].drawEvent draws beneath
    * screens 0, 1, 2 and 9; the others are the status, item, skill, quest and info screens, and
    * screens 0 and 1 can show a saving message instead of their menu.
    */
   static final void drawScreen(Graphics g) throws Exception {
      switch(screenState) {
      case 0:
         maps[mapIndex].drawEvent(g);
         if(autoSaving == 1) {
            drawMessageBox(g, "\u81ea\u52a8\u5b58\u76d8\u4e2d...");
            return;
         }
         break;
      case 1:
         maps[mapIndex].drawEvent(g);
         if(menuSelection == -1) {
            drawMessageBox(g, "\u5b58\u76d8\u4e2d\u8bf7\u7a0d\u5019");
            return;
         }

         if(menuSelection == -2) {
            drawMessageBox(g, "\u5b58\u76d8\u5b8c\u6bd5");
            return;
         }

         drawMenu(g, new String[]{"\u7ee7\u7eed\u6e38\u620f", "\u4fdd\u5b58\u8fdb\u5ea6", "\u8fd4\u56de\u4e3b\u83dc\u5355"}, menuSelection, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, true);
         return;
      case 2:
         {
            maps[mapIndex].drawEvent(g);
            drawMenu(g, new String[]{"\u5c5e\u6027", "\u6280\u80fd", "\u9053\u5177", "\u4efb\u52a1"}, menuSelection, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2, true);
            String moneyText = String.valueOf(money);
            uiSheet.drawFrame(g, 0, GameCanvas.screenWidth - moneyText.length() * 8 - 15 - 3, 3);
            // The amount is drawn four times, offset by one pixel each way, then once in white on
            // top for an outline.
            g.setColor(192, 192, 0);
            g.drawString(moneyText, GameCanvas.screenWidth - moneyText.length() * 8 - 3 - 1, 3, 20);
            g.drawString(moneyText, GameCanvas.screenWidth - moneyText.length() * 8 - 3 + 1, 3, 20);
            g.drawString(moneyText, GameCanvas.screenWidth - moneyText.length() * 8 - 3, 2, 20);
            g.drawString(moneyText, GameCanvas.screenWidth - moneyText.length() * 8 - 3, 4, 20);
            g.setColor(255, 255, 255);
            g.drawString(moneyText, GameCanvas.screenWidth - moneyText.length() * 8 - 3, 3, 20);
            return;
         }
      case 3:
         drawEquipment(g);
         return;
      case 4:
         drawShopItems(g, (byte)-1);
         return;
      case 5:
         drawItemInfo(g, true, selectedEntry, menuSelection);
         return;
      case 6:
         drawSkillList(g);
         return;
      case 7:
         drawSkillList(g);
         drawSkillDetail(g);
         return;
      case 8:
         drawMessageBox(g, questName);
         return;
      case 9:
         maps[mapIndex].drawEvent(g);
         drawShopItems(g, menuSelection);
         return;
      case 10:
         drawItemInfo(g, false, useItemId, (byte)(useMode == 1?-1:3));
         break;
      default:
         break;
      }

   }

   /**
    * Draws the title background, logo and four-entry menu highlighting titleChoice, and sets
    * GameCanvas.tickCounter to 120.
    */
   static final void drawTitle(Graphics g) throws Exception {
      GameCanvas.tickCounter = 120;
      g.drawImage(Image.createImage("/res/m.png"), 0, 0, 20);
      g.drawImage(Image.createImage("/res/t.png"), 120, 25, 20);
      drawMenu(g, new String[]{"\u65b0\u7684\u5192\u9669", "\u65e7\u7684\u56de\u5fc6", "\u6e38\u620f\u624b\u518c", "\u9000\u9690\u6c5f\u6e56"}, titleChoice, 49, 111, true);
      if(GameCanvas.hasRecordStore("xzcSave")) {
         return;
      }

      // grey out "continue" when there is no save
      g.setColor(10066329);
      g.drawString("\u65e7\u7684\u56de\u5fc6", 17, 94, 20);
   }

   /**
    * Draws a vertical menu centred on (centerX, centerY), 12 pixels wide per character of the
    * longest entry and 16 pixels per row, with the selected row highlighted. Four entries centred
    * on y 111 put the panel top at 111 - 32 - 10 = 69.
    */
   static final void drawMenu(Graphics g, String[] items, int selected, int centerX, int centerY, boolean framed) throws Exception {
      int longest = 0;

      for(byte i = 0; i < items.length; ++i) {
         if(items[i].length() > longest) {
            longest = items[i].length();
         }
      }

      int width = longest * 12;
      if(framed) {
         drawPanel(g, centerX - width / 2 - 11, centerY - 16 * items.length / 2 - 10, centerX + width / 2 + 10, centerY + 16 * items.length / 2 + 10, true);
      }

      drawFrame(g, centerX - width / 2 - 6, centerY - 16 * items.length / 2 - 10 + selected * 16 + 10, centerX + width / 2 + 5, centerY - 16 * items.length / 2 - 10 + selected * 16 + 27);

      for(byte i = 0; i < items.length; ++i) {
         g.setColor(i == selected?13369344:6697728);
         g.drawString(items[i], centerX, centerY - 16 * items.length / 2 - 14 + i * 16 + 13, 17);
      }

   }

   /**
    * Draws the loading screen: a bar filled loadProgress pixels (0 to 100) with an icon at its
    * end, and a caption chosen by loadStage, none for -1.
    */
   static final void drawLoading(Graphics g) throws Exception {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
      g.drawImage(Image.createImage("/res/m.png"), 0, 0, 20);
      drawPanel(g, 30, 75, 209, 130, true);
      g.setColor(6697728);
      g.drawRect(37, 100, 101, 11);
      g.setColor(13369344);
      g.fillRect(38, 101, loadProgress, 10);
      g.setColor(6697728);
      String text = "";
      switch(loadStage) {
      case 0:
         text = "\u6b63\u5728\u8f7d\u5165\u5730\u56fe\u811a\u672c....";
         break;
      case 1:
         text = "\u6b63\u5728\u8f7d\u5165\u56fe\u5f62\u8d44\u6e90....";
         break;
      case 2:
         text = "\u6b63\u5728\u8f7d\u5165\u6218\u6597\u8d44\u6e90....";
         break;
      default:
         break;
      }

      g.drawString(text, 37, 83, 20);
      uiSheet.drawFrame(g, 11, 24 + loadProgress - 3 + 14, 113);
   }

   /**
    * Draws the selected-row highlight: a light fill inside a border with cut corners.
    */
   private static final void drawFrame(Graphics g, int left, int top, int right, int bottom) {
      g.setColor(16750899);
      g.drawRect(left + 1, top + 1, right - left - 2, bottom - top - 2);
      g.setColor(16764006);
      g.fillRect(left + 2, top + 2, right - left - 3, bottom - top - 3);
      g.setColor(13395456);
      g.drawLine(left + 2, top, left, top + 2);
      g.drawLine(right - 2, top, right, top + 2);
      g.drawLine(left + 2, bottom, left, bottom - 2);
      g.drawLine(right - 2, bottom, right, bottom - 2);
      g.drawLine(left + 2, top, right - 2, top);
      g.drawLine(left, top + 2, left, bottom - 2);
      g.drawLine(left + 2, bottom, right - 2, bottom);
      g.drawLine(right, top + 2, right, bottom - 2);
   }

   /**
    * Draws text in a panel centred on the screen, 16 pixels wide per character.
    */
   static final void drawMessageBox(Graphics g, String text) {
      drawPanel(g, GameCanvas.screenWidth / 2 - 8 * text.length() - 6, GameCanvas.screenHeight / 2 - 13, GameCanvas.screenWidth / 2 + 8 * text.length() + 5, GameCanvas.screenHeight / 2 + 11, false);
      g.setColor(6697728);
      g.drawString(text, GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2 - 6, 17);
   }

   static {
      // Static tables by id: baseStats for stats 0-19, item tables for ids 0-29 with 0 as the
      // empty item, skill tables for ids 0-28 and enemy tables for ids 0-30.
      encounterCounter = 0;
      baseStats = new byte[]{16, 125, 125, 120, 120, 125, 120, 115, 110, 125, 10, 125, 125, 125, 125, 120, 115, 125, 120, 120};
      fadeStep = 0;
      justEntered = false;
      flags = new boolean[64];
      inventory = new byte[32];
      equipped = new byte[6];
      skillUnlocked = new byte[14];
      growthTable = new short[]{1, 1, 2, 3, 5, 8, 13, 21, 34, 55, 89, 144, 233, 377, 610, 987, 1597, 2584, 4181, 6765, 10946, 17711};
      itemNames = new String[]{"\u65e0", "\u753b\u7b26\u5251", "\u9752\u94dc\u5251", "\u88c1\u7eb8\u5251", "\u91d1\u9f99\u6cc9\u5251", "\u9a8f\u5251", "\u7384\u94c1\u5251", "\u63a9\u65e5\u5251", "\u6e5b\u5362\u5251", "\u4e00\u88f9\u7a77", "\u68c9\u5e03\u888d", "\u9ec4\u91d1\u7532", "\u9501\u5b50\u7532", "\u91d1\u7f15\u8863", "\u767d\u72d0\u62ab\u98ce", "\u7384\u5fb7\u5c65", "\u8c22\u516c\u5c50", "\u94c1\u978b", "\u6b65\u4e91\u978b", "\u6765\u53bb\u978b", "\u6708\u89c1\u8349", "\u7eed\u65ad", "\u666f\u5929", "\u7075\u829d", "\u9ec4\u7cbe", "\u767d\u672f", "\u9f99\u80c6", "\u4eba\u53c2", "\u65e0\u540d\u7cbe", "\u87e0\u6843"};
      itemPrices = new short[]{0, 35, 60, 150, 200, 600, 800, 1000, 3000, 50, 150, 240, 360, 800, 1200, 45, 90, 150, 400, 900, 20, 70, 200, 600, 30, 120, 250, 500, 300, 1600};
      itemStats = new int[]{0, 134217728, 335544320, 671088640, 1006632960, 1677721600, 2013270016, 1342197760, -1140850688, 6291456, 14680064, 27262976, 46137344, 63242240, 53452800, 4206592, 40960, 19267584, 1097728, 1765376, 640, 1280, 3200, 4032, 10, 20, 40, 63, 1950, 4095};
      itemDescriptions = new String[]{"",
         "\u5929\u5e08\u753b\u7b26\u65f6\u6240\u4f7f\u7528\u7684\u6728\u5251\uff0c\u5177\u6709\u552c\u4eba\u529f\u6548\u3002\u653b\u51fb\u529b+2",
         "\u9752\u94dc\u6240\u5236\uff0c\u653b\u51fb\u529b\u4f4e\u3002\u653b\u51fb\u529b+5",
         "\u94c1\u5236\u5b9d\u5251\uff0c\u88c1\u8d77\u7eb8\u6765\u4e0d\u8d39\u5439\u7070\u4e4b\u529b\uff0c\u653b\u51fb\u529b+10",
         "\u7531\u4e8e\u6bd4\u9f99\u6cc9\u5251\u591a\u4e00\u4e2a\u91d1\u5b57\uff0c\u4fbf\u53ea\u662f\u5f88\u666e\u901a\u7684\u4e00\u628a\u5251\uff0c\u653b\u51fb\u529b+15",
         "\u5468\u7b80\u738b\u94f8\uff0c\u94ed\u66f0\u9a8f\uff0c\u5927\u7bc6\u4e66\uff0c\u4e09\u5c3a\u3002\u653b\u51fb\u529b+25",
         "\u91cd\u5251\u65e0\u950b\uff0c\u5927\u5de7\u4e0d\u5de5\uff0c\u8fd9\u628a\u5251\u7684\u7279\u70b9\u5c31\u662f\u2014\u2014\u91cd\u3002\u653b\u51fb\u529b+30\uff0c\u654f\u6377-3",
         "\u8d8a\u516b\u5251\u4e4b\u9996\uff0c\u524a\u94c1\u5982\u6ce5\u3002\u653b\u51fb\u529b+20\uff0c\u654f\u6377+5",
         "\u4e0a\u53e4\u795e\u5175\uff0c\u5439\u6bdb\u65ad\u53d1\u3002\u539f\u4e3a\u5cb3\u98de\u7684\u4f69\u5251\uff0c\u540e\u4e3a\u97e9\u4e16\u5fe0\u6240\u5f97\u3002\u653b\u51fb\u529b+47",
         "\u7a77\u4eba\u5bb6\u8863\u4e0d\u853d\u4f53\uff0c\u53ea\u6709\u8fd9\u4e48\u4e00\u88f9\uff0c\u9632\u5fa1\u529b\u53ef\u60f3\u800c\u77e5\u3002\u9632\u5fa1\u529b+3",
         "\u68c9\u5e03\u5236\u6210\u7684\u888d\u5b50\uff0c\u5177\u6709\u5c11\u8bb8\u7684\u9632\u5fa1\u4f5c\u7528\uff0c\u66f4\u5927\u4f5c\u7528\u662f\u5fa1\u5bd2\u3002\u9632\u5fa1\u529b+7",
         "\u201c\u6ee1\u57ce\u5c3d\u5e26\u9ec4\u91d1\u7532\u201d\uff0c\u8fd9\u4e48\u5927\u4f17\u7684\u4e1c\u897f\uff0c\u9632\u5fa1\u529b\u81ea\u7136\u4e0d\u4f1a\u592a\u9ad8\u3002\u9632\u5fa1\u529b+13",
         "\u91d1\u67aa\u624b\u5f90\u5b81\u7684\u5b9d\u7532\uff0c\u9632\u5fa1\u529b\u5f88\u4e0d\u9519\u3002\u9632\u5fa1\u529b+22",
         "\u201c\u529d\u541b\u83ab\u60dc\u91d1\u7f15\u8863\u201d\uff0c\u8bf4\u660e\u80af\u5b9a\u662f\u597d\u4e1c\u897f\u3002\u9632\u5fa1\u529b+30\uff0c\u4ed9\u9632+5",
         "\u767d\u72d0\u72f8\u76ae\u6240\u5236\u6210\u7684\u62ab\u98ce\u3002\u9632\u5fa1\u529b+25\uff0c\u4ed9\u9632+15\uff0c\u654f\u6377+10",
         "\u5c31\u662f\u5218\u5907\u7ec7\u7684\u8349\u978b\uff0c\u7a7f\u8d77\u6765\u4e0d\u78e8\u7834\u811a\u5c31\u662f\u4e07\u5e78\u4e86\u3002\u654f\u6377+3\uff0c\u9632\u5fa1\u529b+2",
         "\u8c22\u7075\u8fd0\u767b\u5c71\u65f6\u7a7f\u7684\u978b\u5b50\uff0c\u53ef\u89c1\u8fd8\u662f\u6709\u4e00\u5b9a\u529f\u6548\u3002\u654f\u6377+10",
         "\u201c\u8e0f\u7834\u94c1\u978b\u65e0\u89c5\u5904\u201d\uff0c\u8bf4\u660e\u81f3\u5c11\u5f88\u8010\u78e8\u3002\u9632\u5fa1\u529b+9\uff0c\u4ed9\u9632+6",
         "\u7a7f\u6b64\u978b\u8005\uff0c\u5e73\u6b65\u9752\u4e91\u3002\u654f\u6377+12\uff0c\u4ed9\u653b+6",
         "\u7a7f\u6b64\u978b\u8005\uff0c\u4e09\u754c\u4e4b\u4e2d\uff0c\u81ea\u7531\u6765\u53bb\u3002\u654f\u6377+15\uff0c\u4ed9\u653b+10\uff0c\u4ed9\u9632+10",
         "\u53ea\u5728\u665a\u4e0a\u5f00\u82b1\u7684\u5c0f\u8349\uff0c\u5177\u6709\u5c11\u8bb8\u7597\u4f24\u6548\u679c\u3002\u5355\u4eba\u751f\u547d\u503c+10",
         "\u5473\u82e6\uff0c\u5fae\u6e29\uff0c\u987e\u540d\u601d\u4e49\uff0c\u5177\u6709\u7eed\u65ad\u751f\u547d\u7684\u6548\u679c\u3002\u5355\u4eba\u751f\u547d\u503c+20",
         "\u85cf\u65cf\u4eba\u79f0\u4e4b\u4e3a\u201c\u82cf\u7f57\u739b\u5b9d\u201d\uff0c\u610f\u601d\u662f\u795e\u836f\u3002\u5176\u5b9e\u4e5f\u53ea\u662f\u4e00\u822c\u7684\u4f24\u836f\u3002\u5355\u4eba\u751f\u547d\u503c+50",
         "\u7d20\u6709\u201c\u4ed9\u8349\u201d\u4e4b\u8a89\uff0c\u6548\u679c\u81ea\u7136\u4e5f\u975e\u540c\u53cd\u54cd\u3002\u5355\u4eba\u751f\u547d\u503c\u5168\u6ee1",
         "\u767e\u5408\u79d1\u591a\u5e74\u751f\u8349\u672c\u690d\u7269\uff0c\u5177\u6709\u8865\u6c14\u4e4b\u529f\u6548\u3002\u5355\u4eba\u7075\u529b\u503c+10",
         "\u83ca\u79d1\u591a\u5e74\u751f\u8349\u672c\u690d\u7269\uff0c\u5177\u6709\u5c11\u8bb8\u4e4b\u8865\u6c14\u529f\u6548\u3002\u5355\u4eba\u7075\u529b\u503c+20",
         "\u9f99\u80c6\u79d1\u591a\u5e74\u751f\u8349\u672c\u690d\u7269\uff0c\u68b3\u809d\u7406\u6c14\u3002\u5355\u4eba\u7075\u529b\u503c+40",
         "\u751f\u957f\u4e8e\u4e1c\u5317\u7684\u5723\u836f\uff0c\u5f25\u8db3\u73cd\u8d35\u3002\u5355\u4eba\u7075\u529b\u503c\u5168\u6ee1",
         "\u836f\u5bc2\u5bc2\u65e0\u540d\uff0c\u6545\u4ee5\u65e0\u540d\u540d\u4e4b\u3002\u5355\u4eba\u751f\u547d\u503c+30\uff0c\u7075\u529b\u503c+30",
         "\u8fde\u9f50\u5929\u5927\u5723\u8fd9\u822c\u4eba\u7269\u90fd\u8981\u5077\u5403\u7684\u4e1c\u897f\u3002\u5355\u4eba\u751f\u547d\u503c\uff0c\u7075\u529b\u503c\u5168\u6ee1"};
      skillNames = new String[]{"", "\u5fa1\u5251\u672f", "\u4e07\u5251\u8bc0", "\u5206\u5149\u5251\u6cd5", "\u70c8\u706b\u8bc0", "\u5929\u96f7\u7834", "\u7ffb\u6c5f\u5012\u6d77", "\u6d41\u4e91\u98de\u8896", "\u4e1c\u98ce\u7834", "\u9053\u4eea\u971e\u5149", "\u6c14\u7597\u672f", "\u6625\u98ce\u96e8\u9732", "\u4e91\u84b8\u971e\u851a", "\u9ad8\u5c71\u6d41\u6c34", "\u65e0\u6839\u6c34", "\u5bd2\u51b0\u8bc0", "\u5c0f\u65cb\u98ce", "\u65e5\u6708\u65e0\u5149", "\u6c34\u6df9\u4e03\u519b", "\u4e09\u6627\u771f\u706b", "\u6b8b\u91d1\u788e\u7389", "\u94c1\u6811\u5f00\u82b1", "\u5929\u5730\u65e0\u7528", "\u94c1\u6811\u5f00\u82b1", "\u91d1\u5149\u5203", "\u4e09\u6627\u771f\u706b", "\u6cf0\u5c71\u79fb", "\u843d\u82b1\u6d41\u6c34", "\u70c8\u7130\u5f20\u5929"};
      attackMultiplier = new byte[]{0, 0, 0, 0, 1, 2, 3, 1, 2, 3, 0, 0, 0, 0, 1, 2, 2, 2, 3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 3};
      skillCost = new byte[]{0, 10, 25, 45, 5, 20, 40, 10, 30, 50, 5, 25, 30, 50, 20, 25, 25, 30, 40, 60, 50, 80, 90, 70, 40, 50, 40, 45, 100};
      enemySkill = new byte[]{0, 0, 0, 14, 0, 0, 16, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 27, 0, 0, 25, 22, 24, 24, 23, 26, 15, 17, 26, 26, 22};
      enemyNames = new String[]{"", "\u5b8b\u5175", "\u79e6\u5e9c\u5b88\u536b", "\u867e\u5175", "\u50e7\u4eba", "\u5b8b\u5175\u5934\u9886", "\u87f9\u5c06", "\u5b8b\u5175\u5c06\u9886", "\u79e6\u5e9c\u5b88\u5c06", "\u9ed1\u8863\u4eba", "\u5251\u5ba2", "\u86c7", "\u7070\u72fc", "\u4e4c\u9e26", "\u5c71\u9b48", "\u82cd\u72fc", "\u5929\u5175", "\u9ed1\u9f99", "", "\u5929\u5c06", "\u51e4\u51f0", "", "\u9752\u9f99", "", "\u6df7\u6c8c", "", "\u79e6\u4e49", "\u79e6\u4ec1", "\u79e6\u5fe0", "\u79e6\u5fe0", "\u79e6\u4ec1"};
      statPacked = new int[]{0, 19401231, 36179737, 53945135, 72360754, 89795895, 107886406, 107944269, 125318992, 143863128, 159330902, 175975779, 194392676, 225323119, 244724347, 246037621, 245775495, 245064312, 264001683, 262822540, 264335234, 281573536, 280776881, 299003557, 299799466, 317367996, 127285052, 179587920, 248008851, 264786067, 351782844};
      statPacked2 = new int[]{0, 252316175, 336531225, 672736030, 672736035, 840510765, 1008285480, 1360612407, 1479365421, 1478710086, 1512265026, 1478710101, 1510954325, 1847814495, 2001433168, 1847814497, 2066576996, -2107671212, -2022931878, -1939568796, -1770614417, -1820357021, -2022735249, -1517510536, -1432967856, -1501060741, 1294813229, 1682005820, -1941862581, -79612085, -37160760};
      expGains = new short[]{0, 5, 8, 12, 15, 18, 18, 25, 20, 30, 30, 35, 40, 40, 45, 45, 66, 77, 147, 88, 100, 222, 111, 365, 150, 666, 47, 88, 100, 120, 1000};
      moneyRewards = new short[]{0, 660, 984, 1621, 1621, 1945, 3200, 2582, 3226, 3228, 3862, 3200, 4800, 4800, 5760, 6400, 8000, 9600, 10679, 12800, 14400, 16027, 17760, 19229, 21312, 32029, 6403, 12811, 19218, 25606, 32013};
      // Index L + 1 is the total a level-L hero needs to rise; the entries past index 20 lie above
      // the 14745 experience cap.
      expThresholds = new short[]{0, 0, 21, 62, 124, 207, 312, 440, 593, 774, 988, 1243, 1552, 1936, 2429, 3086, 3996, 5303, 7240, 10184, 14745, 21910, 30000};
      // One pose per combatant: first hero, partner, enemy.
      actionStates = new byte[]{0, 0, 0};
      damageColors = new int[]{13369344, 52224, 204};
   }
}
