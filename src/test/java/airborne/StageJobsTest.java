/*
 * Plays stage 0 and the stages after it through the emulator with key presses. It covers a new
 * game with and without the tutorial, moving, resting, returning and striking, an enemy turn,
 * winning through every stage and both stories, losing and replaying, the in-game menu, saving,
 * loading, a fresh launch of the built jar, the story scroll, hiding the game and the cheat code.
 * Each test starts through Phone, keeps the canvas's stage screen in stage, and waits on its state
 * and turnSide instead of sleeping. The tests treat turnSide 0 as the player's side, 1 as the
 * enemy's, 2 as won and 3 as lost. They treat state 0 as the free cursor, 1 as the action menu, 2
 * as choosing a destination, 4 as choosing a target, 8 as a message, 10 as the in-game menu, 11 as
 * a yes/no question, 12 as the briefing, 13 as the chapter title, 16 as a message page and 7 as
 * the end panel.
 */
package airborne;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.util.Arrays;
import java.util.Timer;

import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;

/**
 * Jobs 8 to 18 on stage 0: the gunner (unit 0) at column 1, row 3, the infantry (unit 2) at 1, 5
 * and the enemy (unit 1) at 5, 3.
 */
public class StageJobsTest
{
    Phone phone;
    /**
     * The canvas keeps this one StageScreen as dialogScreen and reuses it for every stage; the win
     * test reads its stageIndex after each win.
     */
    StageScreen stage;

    @After
    public void stop()
    {
        phone.stop();
    }

    void newGame() throws Exception
    {
        // Phone.newGame picks the first menu item, answers KEY_3 on the state-16 page to skip the
        // tutorial, and reads the briefing through to the player's turn.
        phone = Phone.start().newGame();
        stage = phone.canvas.dialogScreen;
    }

    void page(int index)
    {
        // The page is matched by identity against the tutorial array entry, so a copied text would
        // not count; select then turns the page.
        Phone.waitFor("tutorial page " + index,
                () -> stage.state == 16 && stage.messageLines == MissionText.tutorialLines[index]);
        phone.press(Phone.FIRE);
    }

    @Test
    public void newGameWithoutTutorialReachesThePlayersTurn() throws Exception
    {
        newGame();
        // stageIndex is one more than the stage number, so stage 0 reads 1; without the tutorial
        // dialogStep stays -1.
        assertEquals(1, stage.stageIndex);
        assertEquals(0, stage.turnSide);
        assertEquals(-1, stage.dialogStep);
        assertEquals(8, stage.deployments.length);
        assertEquals(3, stage.units.length);
    }

    @Test
    public void tutorialPagesFollowThePlayersActions() throws Exception
    {
        phone = Phone.start().menu();
        stage = phone.canvas.dialogScreen;
        // Here the state-16 page is answered with select instead of KEY_3, which takes the
        // tutorial.
        phone.press(Phone.SOFT1);
        page(0);
        phone.readBriefing();
        phone.waitForStage(13);
        phone.press(Phone.FIRE);
        // Each page waits for the action it explains: page 1 after the title, 2 and 3 after
        // picking the gunner, 4 to 7 after choosing 4, 3, 8 and 9 after the first action item, and
        // 10 after striking the enemy.
        page(1);
        phone.waitForStage(0);
        phone.selectAt(1, 3);
        page(2);
        page(3);
        phone.waitForStage(2);
        phone.selectAt(4, 3);
        for (int i = 4; i <= 7; i++)
        {
            page(i);
        }
        phone.waitForStage(1);
        phone.press(Phone.FIRE);
        page(8);
        page(9);
        phone.waitForStage(4);
        phone.selectAt(5, 3);
        page(10);
        phone.waitForStage(0);
        // Ten pages shown at indexes 0 to 10 leave dialogStep one past the last, at 11.
        assertEquals(11, stage.dialogStep);
    }

    @Test
    public void playerTurnMovesRestsReturnsAndStrikes() throws Exception
    {
        newGame();
        Unit gunner = stage.units[0], enemy = stage.units[1], infantry = stage.units[2];
        // The starting cursor tile's ownerId indexes units, and that unit's type indexes
        // UNIT_NAMES; select on it then gives the cannot-control-enemy message.
        assertEquals("机枪兵", Unit.UNIT_NAMES[stage.units[stage.deployments[stage.cursorRow][stage.cursorCol].ownerId].type]);
        phone.press(Phone.FIRE);
        phone.waitForStage(8);
        assertSame(MissionText.cannotControlEnemyMessage, stage.messageLines);
        phone.press(Phone.FIRE);
        phone.waitForStage(0);

        // Walking the infantry onto its own tile opens its action menu; the second item rests, and
        // at full health resting only ends its action with status 5.
        phone.walk(1, 5, 1, 5);
        phone.press(Phone.DOWN, Phone.FIRE);
        Phone.waitFor("rest at full health to end the action", () -> infantry.status == 5 && stage.state == 0);

        // The gunner moves to 1, 4 and aims at its own infantry, which is refused. KEY_3 cancels
        // back to the action menu, and the third item returns the gunner to row 3.
        phone.walk(1, 3, 1, 4);
        assertEquals(4, gunner.row);
        phone.press(Phone.FIRE);
        phone.waitForStage(4);
        phone.selectAt(1, 5);
        phone.waitForStage(8);
        assertSame(MissionText.cannotAttackOwnMessage, stage.messageLines);
        phone.press(Phone.FIRE);
        phone.waitForStage(4);
        phone.press(Phone.KEY_3);
        phone.waitForStage(1);
        phone.press(Phone.DOWN, Phone.DOWN, Phone.FIRE);
        phone.waitForStage(0);
        assertEquals("return undoes the move", 3, gunner.row);

        // From 4, 3 the gunner strikes the enemy on 5, 3 for 20, taking it to 0 health. The enemy
        // leaves with status 4 and its tile is freed. With no enemy left the stage is won.
        phone.walk(1, 3, 4, 3);
        phone.press(Phone.FIRE);
        phone.waitForStage(4);
        phone.selectAt(5, 3);
        Phone.waitFor("the enemy to leave the map", () -> enemy.status == 4);
        assertEquals("-20", stage.damageText);
        assertEquals(0, enemy.health);
        assertEquals(-1, stage.deployments[3][5].ownerId);
        Phone.waitFor("the mission complete panel", () -> stage.turnSide == 2 && stage.state == 7);
    }

    @Test
    public void enemyStrikesTheGunnerThenRestHealsIt() throws Exception
    {
        newGame();
        Unit gunner = stage.units[0], enemy = stage.units[1];
        phone.walk(1, 3, 1, 3);
        // UP from the first action item wraps to the last, which here hands the turn over; the
        // enemy walks from column 5 to 2, beside the gunner, and strikes 40 down to 30.
        phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor("the enemy's turn", () -> stage.turnSide == 1);
        Phone.waitFor("the player's turn again", () -> stage.turnSide == 0 && stage.state == 0);
        assertEquals(2, enemy.column);
        assertEquals(3, enemy.row);
        assertEquals(30, gunner.health);

        phone.walk(1, 3, 1, 3);
        phone.press(Phone.DOWN, Phone.FIRE);
        // Resting below full health heals 10, from 30 back to 40, and shows "+10".
        Phone.waitFor("+10", () -> gunner.health == 40);
        assertEquals("+10", stage.damageText);
    }

    void winStage()
    {
        // Cheat code 7 7 9 9 followed by 1 wins the stage at once.
        phone.cheat(Phone.KEY_1);
        Phone.waitFor("the mission complete panel", () -> stage.turnSide == 2);
    }

    @Test
    public void winLeadsThroughTheStoriesAndEveryStage() throws Exception
    {
        newGame();
        winStage();
        // After stage 0 the debriefing types missionBriefings[6], compared by length because
        // briefingChars fills in as it is typed.
        Phone.waitFor("the debriefing", () -> stage.state == 12
                && stage.briefingChars.length == MissionText.missionBriefings[6].length());
        phone.readBriefing();
        phone.waitForScreen(phone.canvas.storyScreen, StoryScreen.MODE_FIRST);
        phone.press(Phone.FIRE);
        // Stages with numbers 1 to 5 follow, each with stageIndex number + 1 and its own briefing;
        // after the sixth win the second story leads back to the menu.
        for (int next = 1; next < 6; next++)
        {
            // The loop counter changes, so a final copy is taken for the lambda.
            int index = next;
            Phone.waitFor("stage " + index, () -> phone.canvas.currentScreen == stage && stage.stageIndex == index + 1);
            assertEquals(MissionText.missionBriefings[index], new String(stage.briefingChars));
            phone.playerTurn();
            winStage();
        }
        phone.waitForScreen(phone.canvas.storyScreen, StoryScreen.MODE_SECOND);
        phone.press(Phone.FIRE);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    @Test
    public void loseAsksToReplayTheStageOrLeave() throws Exception
    {
        newGame();
        phone.walk(1, 3, 1, 3);
        phone.press(Phone.UP, Phone.FIRE);
        // The enemy's strike leaves the gunner at 30, so the replay check below can see health
        // reset to 40.
        Phone.waitFor("the enemy's strike", () -> stage.units[0].health == 30 && stage.state == 0);
        phone.cheat(Phone.KEY_3);
        Phone.waitFor("the mission failed panel", () -> stage.turnSide == 3);
        phone.waitForStage(11);
        assertSame(MissionText.yesNoOptions, stage.messageLines);
        // KEY_3 on the loss question replays: the stage reloads to its start page, gunner at 40
        // and enemy back on column 5.
        phone.press(Phone.KEY_3);
        phone.waitForStage(16);
        assertEquals("the stage starts again", 40, stage.units[0].health);
        assertEquals(5, stage.units[1].column);

        phone.press(Phone.KEY_3);
        phone.playerTurn();
        phone.cheat(Phone.KEY_3);
        phone.waitForStage(11);
        // Losing again and answering with select instead leaves for the main menu.
        phone.press(Phone.FIRE);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    @Test
    public void inGameMenuClosesReturnsAndQuits() throws Exception
    {
        newGame();
        // SOFT1 opens the in-game menu and KEY_3 closes it; the third item returns to play, and UP
        // twice from the first item wraps round to an item that leaves for the main menu.
        phone.press(Phone.SOFT1);
        phone.waitForStage(10);
        phone.press(Phone.KEY_3);
        phone.waitForStage(0);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        phone.waitForStage(0);
        phone.press(Phone.SOFT1, Phone.UP, Phone.UP, Phone.SOFT1);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    void openSaveMenu()
    {
        // SOFT1 opens the in-game menu and a second SOFT1 picks its first item, the save menu in
        // save mode.
        phone.press(Phone.SOFT1, Phone.SOFT1);
        phone.waitForScreen(phone.canvas.saveMenu, SaveMenu.MODE_SAVE);
    }

    @Test
    public void saveWritesAnEmptySlotAtOnceAndAsksBeforeOverwriting() throws Exception
    {
        newGame();
        // Moving the gunner to 3, 3 and resting gives the saved game a state different from the
        // start.
        phone.walk(1, 3, 3, 3);
        phone.press(Phone.DOWN, Phone.FIRE);
        phone.waitForStage(0);
        SaveMenu slots = phone.canvas.saveMenu;
        openSaveMenu();
        // Slot 0 is empty, so SOFT1 writes at once; the slot takes stage 0's chapter title and the
        // game goes on unchanged.
        phone.press(Phone.SOFT1);
        phone.waitForStage(0);
        assertEquals(MissionText.chapterTitles[0], slots.slotNames[0]);
        assertEquals(3, stage.units[0].column);
        assertEquals(1, stage.stageIndex);
        // Record 1 of the game's record store holds slot 0; it is kept to compare later writes.
        byte[] first = Phone.record("101data", 1);

        openSaveMenu();
        phone.press(Phone.SOFT1);
        Phone.waitFor("the overwrite question", () -> slots.confirming);
        assertSame(slots.overwriteMessage, slots.currentMessage);
        // SOFT2 declines the overwrite question, and a second SOFT2 leaves the save menu; the
        // record must be byte for byte the same.
        phone.press(Phone.SOFT2);
        Phone.waitFor("the question to close", () -> !slots.confirming);
        phone.press(Phone.SOFT2);
        phone.waitForStage(0);
        assertArrayEquals("cancel writes nothing", first, Phone.record("101data", 1));

        // Only the cursor moves before the confirmed overwrite (SOFT1 twice), yet the record then
        // differs.
        phone.step(Phone.DOWN);
        openSaveMenu();
        phone.press(Phone.SOFT1, Phone.SOFT1);
        phone.waitForStage(0);
        assertFalse(Arrays.equals(first, Phone.record("101data", 1)));
    }

    /**
     * Builds one string of stage number, map size in tiles and pixels, each tile's id, owner and
     * cost, each unit's type, tile, pixels, health and damage, and the cursor and camera, so that
     * two states can be compared as a whole.
     */
    static String describe(StageScreen stage)
    {
        StringBuffer text = new StringBuffer();
        text.append(stage.stageIndex).append(' ').append(stage.mapColumns).append('x').append(stage.mapRows)
                .append(' ').append(stage.mapWidth).append('x').append(stage.mapHeight);
        for (int row = 0; row < stage.deployments.length; row++)
        {
            for (int col = 0; col < stage.deployments[row].length; col++)
            {
                Deployment tile = stage.deployments[row][col];
                text.append(' ').append(tile.id).append('/').append(tile.ownerId).append('/').append(tile.cost);
            }
        }
        for (int i = 0; i < stage.units.length; i++)
        {
            Unit unit = stage.units[i];
            text.append(" unit ").append(unit.type).append(' ').append(unit.column).append(',').append(unit.row)
                    .append(' ').append(unit.x).append(',').append(unit.y).append(' ')
                    .append(unit.health).append('/').append(unit.maxHealth).append(' ').append(unit.damage);
        }
        return text.append(" cursor ").append(stage.activeUnitX).append(',').append(stage.activeUnitY)
                .append(" camera ").append(stage.cameraX).append(',').append(stage.cameraY).append(',')
                .append(stage.cameraRight).append(',').append(stage.cameraBottom).toString();
    }

    @Test
    public void loadResumesTheSavedStage() throws Exception
    {
        phone = Phone.start().menu();
        SaveMenu slots = phone.canvas.saveMenu;
        // Before any save all four slots show the same unused name and value -1.
        assertArrayEquals(new String[] { "未使用", "未使用", "未使用", "未使用" }, slots.slotNames);
        assertArrayEquals(new int[] { -1, -1, -1, -1 }, slots.slotValues);
        phone.newGame();
        stage = phone.canvas.dialogScreen;
        phone.walk(1, 3, 1, 3);
        phone.press(Phone.UP, Phone.FIRE);
        Phone.waitFor("the enemy's strike", () -> stage.units[0].health == 30 && stage.state == 0);
        phone.step(Phone.DOWN);
        // Captured after the enemy's strike and a cursor step, so the load must restore damage,
        // the enemy's new tile and the cursor.
        String saved = describe(stage);
        openSaveMenu();
        phone.press(Phone.SOFT1);
        phone.waitForStage(0);
        // The in-game menu's second item leaves for the main menu.
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SOFT1);

        phone.menu().press(Phone.DOWN, Phone.SOFT1);
        phone.waitForScreen(slots, SaveMenu.MODE_LOAD);
        // Slot 1 is empty, so loading it only shows emptyMessage; select closes it and UP goes
        // back to slot 0, which loads.
        phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.waitFor("the empty slot message", () -> slots.confirming && slots.currentMessage == slots.emptyMessage);
        phone.press(Phone.FIRE);
        Phone.waitFor("the message to close", () -> !slots.confirming);
        phone.press(Phone.UP, Phone.SOFT1);
        phone.waitForStage(0);
        assertEquals(saved, describe(stage));

        phone.press(Phone.SOFT1, Phone.DOWN, Phone.SOFT1);
        phone.menu().press(Phone.DOWN, Phone.SOFT1);
        phone.waitForScreen(slots, SaveMenu.MODE_LOAD);
        // SOFT2 leaves the load menu for the main menu.
        phone.press(Phone.SOFT2);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    @Test
    public void aLaunchThatOnlyLoadsStageZeroReplaysItAfterALoss() throws Exception
    {
        // Saves stage 0 in slot 0, then stops this launch's timer before the built jar is opened.
        newGame();
        openSaveMenu();
        phone.press(Phone.SOFT1);
        phone.waitForStage(0);
        phone.stop();

        // The built jar, in a class loader of its own, starts with the statics of a fresh launch.
        File jad = new File("target/load.jad");
        // The jar path comes from the game.jar system property; the JAD only adds the attribute
        // line with value 0.
        Phone.writeJad(jad, "MIDlet-Jar-URL: " + System.getProperty("game.jar"),
                new String[] { "DigitalRed-Define-1: 0" });
        Common.openMIDletUrlSafe(jad.toURI().toString());
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        MIDlet game = MIDletBridge.getCurrentMIDlet();
        // The new MIDlet has its own display, so presses must go there.
        phone.display = MIDletBridge.getMIDletAccess(game).getDisplayAccess();
        // The relaunched game's classes come from another loader, so its fields are read by
        // reflection and screens are named by field.
        Object canvas = Phone.field(game, "gameScreen");
        Phone.waitForScreen(canvas, "menuScreen", 1);
        phone.press(Phone.FIRE);
        Phone.waitForScreen(canvas, "menuScreen", 2);
        phone.press(Phone.DOWN, Phone.SOFT1);
        Phone.waitForScreen(canvas, "saveMenu", SaveMenu.MODE_LOAD);
        phone.press(Phone.SOFT1);
        Phone.waitForScreen(canvas, "dialogScreen", 0);
        // Losing the loaded stage 0 and answering KEY_3 replays it from state 16.
        phone.cheat(Phone.KEY_3);
        Phone.waitForScreen(canvas, "dialogScreen", 11);
        phone.press(Phone.KEY_3);
        Phone.waitForScreen(canvas, "dialogScreen", 16);
        // MissionText is taken from the game's own loader, so the identity check compares the very
        // array that the replayed stage shows as its first tutorial page.
        Object[] tutorial = (Object[]) game.getClass().getClassLoader().loadClass("airborne.MissionText")
                .getField("tutorialLines").get(null);
        assertSame(tutorial[0], Phone.field(Phone.field(canvas, "dialogScreen"), "messageLines"));
        ((Timer) Phone.field(canvas, "timer")).cancel();
    }

    @Test
    public void openingStoryScrollsToStageOne() throws Exception
    {
        // After stage 0's win and debriefing, the first story scrolls its text upward (scrollY
        // falls) and then opens stageIndex 2 with no key pressed.
        newGame();
        winStage();
        phone.readBriefing();
        StoryScreen story = phone.canvas.storyScreen;
        phone.waitForScreen(story, StoryScreen.MODE_FIRST);
        int top = story.scrollY;
        Phone.waitFor("the text to scroll up", () -> story.scrollY < top);
        Phone.waitFor("stage 1 after the whole text", () -> phone.canvas.currentScreen == stage && stage.stageIndex == 2);
    }

    @Test
    public void hidingTheGameOnThePlayersTurnOpensTheMenu() throws Exception
    {
        newGame();
        // Putting a Form on the display hides the canvas; showing the canvas again on the player's
        // turn opens the in-game menu (state 10).
        phone.display.setCurrent(new Form("来电"));
        Phone.waitFor("the game to be hidden", () -> !phone.canvas.isShown());
        phone.display.setCurrent(phone.canvas);
        phone.waitForStage(10);
    }

    @Test
    public void cheatWinsOnlyAfterTheWholeCode() throws Exception
    {
        newGame();
        // A 7 after 7 7 9 9 breaks the code, so the 1 after it gives only a state-8 message and
        // turnSide stays 0.
        phone.press(Phone.KEY_7, Phone.KEY_7, Phone.KEY_9, Phone.KEY_9, Phone.KEY_7, Phone.KEY_1);
        phone.waitForStage(8);
        assertEquals(0, stage.turnSide);
        phone.press(Phone.FIRE);
        phone.waitForStage(0);
        // The full code entered afterwards still wins and reaches the end panel, state 7.
        winStage();
        assertEquals(7, stage.state);
    }
}
