/*
 * Plays levels in one emulator that is left at the main menu. Each test loads a level, steps the
 * hero onto items by type and checks game state, reading private fields by reflection. Changes to
 * live positions and fields are made under the canvas's lock, the same lock Phone.await and
 * Phone.screen hold while they read.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.Main;
import com.Phone;
import com.SceneCanvas;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * What a level holds beyond coins: items, enemies, the bomb, the jump, the switch, the auto path
 * and the bonus stages.
 */
public class ItemsTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        Phone.toMainMenu();
    }

    @Before
    public void firstPickups() {
        // A fresh array forgets which kinds were picked up, so the first pickup of a kind in each
        // test counts as a first one again, whatever tests ran before.
        GameData.itemUsed = new byte[6];
    }

    private static GameScreen game() {
        return Play.game();
    }

    private static int timeLeft() {
        // The field is private, so it is read by reflection and comes back as a boxed Short.
        return ((Short) Phone.get(game(), "timeLeft")).intValue();
    }

    /**
     * Puts a picked-up item back, for a second pickup of the same kind.
     */
    private static void putBack(GameObject item) {
        // Re-arming the item and moving the hero to 24,24 happen under the lock, so a frame sees
        // both or neither.
        synchronized (SceneCanvas.instance) {
            item.active = true;
            item.collected = false;
            GameData.player.x = 24;
            GameData.player.y = 24;
        }
    }

    /**
     * True for a point strictly inside the map and outside any layer-0 wall; hitTest treats the
     * zero-size box as a point.
     */
    private static boolean open(int x, int y) {
        return x > 0 && y > 0 && x < GameScreen.mapWidth && y < GameScreen.mapHeight && !game().map.hitTest(new short[] {(short) x, (short) y, 0, 0}, 0);
    }

    @Test
    public void gemsClockAndPowerAddTheirValues() {
        Play.level(36);
        int score = GameData.coinScore;
        // In level 36, types 12, 13 and 14 add 150, 100 and 50; score += keeps a running total, so
        // each check tests one pickup.
        int[] values = {150, 100, 50};
        for (int i = 0; i < 3; i++) {
            Play.stepOnto(12 + i);
            assertEquals(score += values[i], GameData.coinScore);
        }
        assertEquals("rising numbers", 150, ((short[]) Phone.get(game(), "hitValue"))[0]);

        Play.level(1);
        Play.calm();
        // With 20 s left, a clock adds 10, giving 30. The second pickup starts 3 below the limit
        // and must stop at the limit instead of going 7 past it.
        Phone.set(game(), "timeLeft", Short.valueOf((short) 20));
        GameObject clock = Play.stepOnto(4);
        assertEquals("the first clock shows its message", 8, game().mode);
        Play.closeMessage();
        assertEquals(30, timeLeft());
        putBack(clock);
        Phone.set(game(), "timeLeft", Short.valueOf((short) (GameData.timeLimit - 3)));
        Play.stepOnto(4);
        assertEquals("no second message", 1, game().mode);
        assertEquals("up to the limit", GameData.timeLimit, timeLeft());

        // One power item leaves power at 4; with power set to 5, a second must not go past 5.
        GameObject power = Play.stepOnto(6);
        assertEquals(4, game().power);
        game().power = 5;
        putBack(power);
        Play.stepOnto(6);
        assertEquals("up to 5", 5, game().power);
    }

    @Test
    public void secondSpeedDoublesTheStepForTenUnits() {
        Play.level(2);
        Play.calm();
        GameObject hero = GameData.player;
        // The first speed item gives one shield and a pushDist of 4. The second doubles pushDist
        // to 8, starts shieldTimer at 10 and draws a grey and green gauge.
        Play.stepOnto(1);
        Play.closeMessage();
        assertEquals(1, hero.shields);
        assertEquals(4, hero.pushDist);
        GameObject second = Play.stepOnto(1);
        assertEquals(2, hero.shields);
        assertEquals(10, hero.shieldTimer);
        assertEquals(8, hero.pushDist);
        assertEquals("snapped onto the item", second.x, hero.x);
        int[] screen = Phone.screen();
        assertTrue("the gauge", Phone.count(screen, 0x808080) > 0 && Phone.count(screen, 0x40C040) > 0);

        // A third pickup with the timer at 4 refills it to 10 rather than adding.
        hero.shieldTimer = 4;
        putBack(second);
        Play.stepOnto(1);
        assertEquals("refilled", 10, hero.shieldTimer);
        // With one unit left and its tick reset, the green part must still be drawn; after it runs
        // out, shields drop to 1 and pushDist to 4.
        synchronized (SceneCanvas.instance) {
            hero.shieldTimer = 1;
            hero.shieldTick = 0;
        }
        assertTrue("the last unit drawn", Phone.count(Phone.screen(), 0x40C040) > 0);
        Phone.await("the gauge runs out", () -> hero.shields == 1);
        assertEquals(4, hero.pushDist);
    }

    @Test
    public void secondBombThrowsBombsThatStopAtWallsAndEnemies() {
        Play.level(4);
        GameObject hero = GameData.player;
        // Npc.update skips an invincible hero, so the enemies cannot take power while the test
        // waits.
        hero.invincible = true;
        Play.stepOnto(7);
        Play.closeMessage();
        // While it holds the first bomb item, the hero's sprite action is its facing plus 4, and
        // FIRE throws nothing yet.
        assertEquals("carries it", hero.facing + 4, ((Integer) Phone.get(hero.sprite, "actionIndex")).intValue());
        Phone.press(Phone.FIRE);
        assertNull("no bomb before the second", game().effects);
        Play.stepOnto(7);
        assertEquals(10, hero.bombTimer);

        Npc enemy = game().npcs[0];
        int d;
        synchronized (SceneCanvas.instance) {
            // Takes the first facing d (0 up, 1 down, 2 left, 3 right, as in Npc) whose
            // neighbouring cell 16 px away is open, and puts the only remaining enemy there, in
            // the bomb's way.
            for (d = 0; !open(hero.x + (d == 2 ? -16 : d == 3 ? 16 : 0), hero.y + (d == 0 ? -16 : d == 1 ? 16 : 0)); d++) {
            }
            hero.facing = (byte) d;
            enemy.x = (short) (hero.x + (d == 2 ? -16 : d == 3 ? 16 : 0));
            enemy.y = (short) (hero.y + (d == 0 ? -16 : d == 1 ? 16 : 0));
            game().npcs = new Npc[] {enemy};
        }
        Phone.press(Phone.FIRE);
        // Each throw takes one from bombTimer's 10.
        assertEquals(9, hero.bombTimer);
        Effect bomb = game().effects[0];
        Phone.await("the bomb hits the enemy", () -> bomb.stage == 1);
        assertEquals("the enemy is gone", 0, game().npcs.length);
        Phone.await("the explosion ends", () -> game().effects == null);

        // With no enemy left, the next bomb must burst only at a wall or the map's edge.
        Phone.press(Phone.FIRE);
        Effect second = game().effects[0];
        Phone.await("the bomb bursts", () -> second.stage == 1);
        assertFalse("at a wall or the map's edge", open(second.x, second.y));
        assertEquals(8, hero.bombTimer);
    }

    /**
     * Puts the hero on cell centre {x, y} facing d and presses 0.
     */
    private static void jump(int[] from) {
        synchronized (SceneCanvas.instance) {
            GameData.player.x = (short) from[0];
            GameData.player.y = (short) from[1];
            GameData.player.facing = (byte) from[2];
        }
        // Key code 48 is the digit 0, which has no game action, so KeyCodes.toGameKey passes it on
        // raw.
        Phone.press(48);
    }

    @Test
    public void secondKeyJumpsTwoCellsOntoOpenCells() {
        Play.level(5);
        Play.calm();
        GameObject hero = GameData.player;
        Play.stepOnto(2);
        Play.closeMessage();
        Phone.press(48);
        assertEquals(1, hero.keys);
        Play.stepOnto(2);
        assertEquals(10, hero.keyTimer);

        int[] landed = null;
        int[] refused = null;
        // Scans cell centres 16 px apart for two cases, keeping the first of each. One is a facing
        // whose cell two steps (32 px) away is open with a wall between, a jump that must land.
        // The other is a facing whose target is closed, a jump that must be refused.
        for (int x = 24; x < GameScreen.mapWidth; x += 16) {
            for (int y = 24; y < GameScreen.mapHeight; y += 16) {
                for (int d = 0; open(x, y) && d < 4; d++) {
                    int tx = x + (d == 2 ? -32 : d == 3 ? 32 : 0);
                    int ty = y + (d == 0 ? -32 : d == 1 ? 32 : 0);
                    if (open(tx, ty) && !open((x + tx) / 2, (y + ty) / 2) && landed == null) {
                        landed = new int[] {x, y, d, tx, ty};
                    } else if (!open(tx, ty) && refused == null) {
                        refused = new int[] {x, y, d};
                    }
                }
            }
        }
        jump(landed);
        assertEquals("over the wall", landed[3], hero.x);
        assertEquals(landed[4], hero.y);
        // The landed jump uses one unit; the refused one leaves the hero in place and keyTimer
        // still at 9.
        assertEquals(9, hero.keyTimer);
        jump(refused);
        assertEquals("not into a wall", refused[0], hero.x);
        assertEquals(refused[1], hero.y);
        assertEquals(9, hero.keyTimer);
    }

    @Test
    public void invincibleHeroShowsItsSecondLookAndEnemiesCannotHurtIt() {
        Play.level(6);
        GameObject hero = GameData.player;
        Play.stepOnto(11);
        assertTrue(hero.invincible);
        Play.closeMessage();
        boolean seen = false;
        // Checks up to 20 screens, each two frames apart, for more than 100 pixels of 0xFF9900.
        for (int i = 0; i < 20 && !seen; i++) {
            seen = Phone.count(Phone.screen(), 0xFF9900) > 100;
        }
        assertTrue("the second look, in 0xFF9900", seen);
        Npc enemy = game().npcs[0];
        synchronized (SceneCanvas.instance) {
            // An enemy on the hero's spot must leave power at 3 while the hero is invincible.
            enemy.x = hero.x;
            enemy.y = hero.y;
        }
        Phone.sleep(300);
        assertEquals(3, game().power);
        // Once invincibility ends, sprite is shown again and heroSprite is hidden.
        Phone.await("5 s later", () -> !hero.invincible);
        assertTrue(hero.sprite.visible);
        assertFalse(hero.heroSprite.visible);
    }

    @Test
    public void enemiesWalkAroundBlocksAndHurtTheHero() {
        Play.level(6);
        GameObject hero = GameData.player;
        short[] block = game().blockPositions[0];
        Npc enemy = game().npcs[0];
        synchronized (SceneCanvas.instance) {
            hero.x = 24;
            hero.y = 24;
            game().npcs = new Npc[] {enemy};
            // beside the block, in a cell the block closes on one side
            enemy.x = (short) (open(block[0] - 16, block[1]) ? block[0] - 16 : block[0] + 16);
            enemy.y = block[1];
        }
        // Over 150 samples, 20 ms apart, the enemy must stay on cell centre lines, out of walls
        // and off the block, which Npc.isOpen counts as closed.
        for (int i = 0; i < 150; i++) {
            synchronized (SceneCanvas.instance) {
                assertFalse("never on the block", enemy.x == block[0] && enemy.y == block[1]);
                assertTrue("on a cell's centre line", (enemy.x - 8) % 16 == 0 || (enemy.y - 8) % 16 == 0);
                assertTrue("never in a wall", open(enemy.x, enemy.y));
            }
            Phone.sleep(20);
        }
        assertEquals(3, game().power);

        synchronized (SceneCanvas.instance) {
            enemy.x = hero.x;
            enemy.y = hero.y;
        }
        // A touch sets lifeState 2 and takes one power. Until lifeState is back to 0, another
        // touch costs nothing, because Npc.update skips a hero in lifeState 2.
        Phone.await("hurt", () -> hero.lifeState == 2);
        assertEquals(2, game().power);
        Phone.sleep(500);
        assertEquals("no hurt while hurt", 2, game().power);
        Phone.await("2 s later", () -> hero.lifeState == 0);
        synchronized (SceneCanvas.instance) {
            game().power = 1;
            enemy.x = hero.x;
            enemy.y = hero.y;
        }
        // With power at 1, the next touch brings it to 0, and Npc.update then sets mode 3.
        Phone.await("the fail dialog", () -> game().mode == 3);
    }

    @Test
    public void switchShowsHiddenItemsAndTheAutoPathOpensThem() {
        // selectMode is static, so it is set back to false once the outline count is checked,
        // before later tests run.
        Config.selectMode = true;
        Play.level(7);
        Play.calm();
        GameObject[] items = game().entities.items;
        int hidden = 0;
        for (int i = 0; i < items.length; i++) {
            // Hidden items are the pickable ones not yet active; level 7 has 4 of them.
            hidden += items[i].pickable && !items[i].active ? 1 : 0;
        }
        assertEquals(4, hidden);
        Play.stepOnto(5);
        assertEquals("its message", 8, game().mode);
        Play.closeMessage();
        assertTrue(GameData.player.wallsOpen);
        for (int i = 0; i < items.length; i++) {
            assertTrue("shown", !items[i].pickable || items[i].active);
        }
        assertEquals("outlined", 4, ((short[]) Phone.get(game().map, "selected")).length);
        Config.selectMode = false;

        short[] path = (short[]) Phone.get(game().map, "pathCells");
        Play.stepOnto(8);
        assertEquals(6, game().mode);
        boolean shook = false;
        int opened = 0;
        // While mode 6 lasts, each poll counts the path cells that are open, using centres at
        // col*16+8, row*16+8. The count may grow by at most one between polls, and a shakeOffset
        // of 4 must be seen at least once.
        while (game().mode == 6) {
            shook |= ((Byte) Phone.get(game(), "shakeOffset")).intValue() == 4;
            synchronized (SceneCanvas.instance) {
                int now = 0;
                for (int i = 0; i < path.length; i += 2) {
                    now += open(path[i] * 16 + 8, path[i + 1] * 16 + 8) ? 1 : 0;
                }
                assertTrue("one by one", now == opened || now == opened + 1);
                opened = now;
            }
            Phone.sleep(5);
        }
        assertTrue(shook);
        assertEquals(path.length / 2, opened);
        GameObject blocker = null;
        // Items of type 12 and up that now stand in open cells must be active and no longer
        // pickable; a type 15 among them is kept as the blocker.
        for (int i = 0; i < items.length; i++) {
            if (items[i].itemType >= 12 && open(items[i].x, items[i].y)) {
                assertFalse("a normal item now", items[i].pickable);
                assertTrue(items[i].active);
                blocker = items[i].itemType == 15 ? items[i] : blocker;
            }
        }
        GameObject hero = GameData.player;
        synchronized (SceneCanvas.instance) {
            // One cell left of the blocker; holding RIGHT for 200 ms must not move the hero into
            // it.
            hero.x = (short) (blocker.x - 16);
            hero.y = blocker.y;
        }
        Phone.hold(Phone.RIGHT, 200);
        assertEquals("the blocker stops the hero", blocker.x - 16, hero.x);
        int score = GameData.coinScore;
        Play.stepOnto(12);
        assertEquals(score + 150, GameData.coinScore);
    }

    @Test
    public void bonusDoorLeadsToTheBonusStageAndBack() {
        Play.level(3);
        Play.calm();
        // The coin taken before the door must stay taken after the return, so find(3) must then
        // give another object.
        GameObject coin = Play.stepOnto(3);
        int coinsLeft = ((Short) Phone.get(game(), "coinsLeft")).intValue();
        GameObject door = Play.find(9);
        int time = timeLeft();
        // Level 3's door (type 9) leads to bonus level 36, whose clock starts at 20.
        Play.stepOnto(9);
        Play.awaitPlay();
        assertEquals(36, GameProgress.currentLevel);
        assertEquals(20, timeLeft());
        int score = GameData.coinScore;
        Play.stepOnto(13);
        assertEquals(score + 100, GameData.coinScore);

        // One second left ends the bonus stage. Back on level 3, coinsLeft, the time (within 1)
        // and the hero's place at the door must come back, with the door removed and the bonus
        // score kept.
        Phone.set(game(), "timeLeft", Short.valueOf((short) 1));
        Phone.await("back to level 3", () -> GameProgress.currentLevel == 3);
        Play.awaitPlay();
        assertEquals("the bonus score is kept", score + 100, GameData.coinScore);
        assertEquals(coinsLeft, ((Short) Phone.get(game(), "coinsLeft")).intValue());
        assertEquals(time, timeLeft(), 1);
        assertEquals("the hero where it left", door.x, GameData.player.x);
        assertNull("the door is gone", Play.find(9));
        assertFalse(coin == Play.find(3));

        Play.level(15);
        GameData.player.invincible = true;
        // Invincible, with invincibleSince set to Long.MAX_VALUE, so the enemies moved below
        // cannot hurt the hero.
        GameData.player.invincibleSince = Long.MAX_VALUE;
        Npc[] survivors = new Npc[2];
        synchronized (SceneCanvas.instance) {
            // An explosion started on the enemy with spawnIndex 0 must remove that one alone,
            // leaving two of the three.
            Effect bomb = new Effect();
            for (int i = 0; i < 3; i++) {
                if (game().npcs[i].spawnIndex == 0) {
                    bomb.x = game().npcs[i].x;
                    bomb.y = game().npcs[i].y;
                }
            }
            bomb.start();
            assertEquals(2, game().npcs.length);
            System.arraycopy(game().npcs, 0, survivors, 0, 2);
            assertTrue("the first spawned enemy is gone", survivors[0].spawnIndex > 0 && survivors[1].spawnIndex > 0);
        }
        // Waits for a moment when neither survivor is on a cell centre, then sets their direction
        // to -1. Off a centre, Npc.update then neither picks a new direction nor moves them, so
        // they stay where they stopped.
        Phone.await("the survivors stop off a cell centre", () -> {
            synchronized (SceneCanvas.instance) {
                for (int i = 0; i < 2; i++) {
                    if (GameObject.onCellCentre(survivors[i].x, survivors[i].y)) {
                        return false;
                    }
                }
                for (int i = 0; i < 2; i++) {
                    Phone.set(survivors[i], "direction", Byte.valueOf((byte) -1));
                }
                return true;
            }
        });
        Play.stepOnto(9);
        Play.awaitPlay();
        assertEquals(37, GameProgress.currentLevel);
        Phone.set(game(), "timeLeft", Short.valueOf((short) 1));
        Phone.await("back to level 15", () -> GameProgress.currentLevel == 15);
        Play.awaitPlay();
        // Back on level 15, all 3 enemies are present again, and each survivor, matched by
        // spawnIndex, must stand where it stopped.
        assertEquals("the removed enemy is back", 3, game().npcs.length);
        for (int i = 0; i < 3; i++) {
            Npc npc = game().npcs[i];
            Npc was = npc.spawnIndex == survivors[0].spawnIndex ? survivors[0] : npc.spawnIndex == survivors[1].spawnIndex ? survivors[1] : null;
            if (was != null) {
                assertEquals("a survivor where it stood", was.x + "," + was.y, npc.x + "," + npc.y);
            }
        }
        Main.self.stopMusic();
    }
}
