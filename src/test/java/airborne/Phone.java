package airborne;

import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the MIDlet in MicroEmulator's headless mode, with the descriptor attributes given as JAD
 * lines, and plays it with the phone's key codes.
 */
class Phone
{
    static final int SOFT1 = -6, SOFT2 = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    static final int KEY_1 = 49, KEY_3 = 51, KEY_7 = 55, KEY_9 = 57;

    GameAppBase app;
    MainCanvas canvas;
    DisplayAccess display;

    /** Short edition, so the splash passes quickly, unless the attributes say otherwise. */
    static Phone start(String... attributes) throws IOException
    {
        File jad = File.createTempFile("airborne", ".jad");
        jad.deleteOnExit();
        writeJad(jad, "MIDlet-1: Airborne,,airborne.GameAppBase\nDigitalRed-Define-1: 0", attributes);
        Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system",
                "airborne.GameAppBase", "--propertiesjad", jad.getPath() });
        return new Phone();
    }

    /** Writes a JAD of the first lines, then the attributes, which override them. */
    static void writeJad(File jad, String first, String[] attributes) throws IOException
    {
        Writer writer = new OutputStreamWriter(new FileOutputStream(jad), "UTF-8");
        writer.write(first + "\n");
        for (int i = 0; i < attributes.length; i++)
        {
            writer.write(attributes[i] + "\n");
        }
        writer.close();
    }

    /** A record as the game stored it in the emulator's record store. */
    static byte[] record(String storeName, int id) throws Exception
    {
        RecordStore store = RecordStore.openRecordStore(storeName, false);
        byte[] record = store.getRecord(id);
        store.closeRecordStore();
        return record;
    }

    Phone()
    {
        app = (GameAppBase) MIDletBridge.getCurrentMIDlet();
        canvas = app.gameScreen;
        display = MIDletBridge.getMIDletAccess(app).getDisplayAccess();
    }

    void stop()
    {
        if (app.gameScreen != null)
        {
            app.gameScreen.stopTimer();
        }
    }

    void press(int... keys)
    {
        for (int i = 0; i < keys.length; i++)
        {
            display.keyPressed(keys[i]);
            display.keyReleased(keys[i]);
            pause(30);
        }
    }

    /** Holds an arrow on the stage until the cursor has stepped one tile. */
    void step(int arrow)
    {
        StageScreen stage = canvas.dialogScreen;
        int x = stage.activeUnitX, y = stage.activeUnitY;
        display.keyPressed(arrow);
        waitFor("cursor step", () -> stage.activeUnitX != x || stage.activeUnitY != y);
        display.keyReleased(arrow);
        waitForCursor();
    }

    /** The cursor's tile follows its position on the next frame. */
    void waitForCursor()
    {
        StageScreen stage = canvas.dialogScreen;
        waitFor("cursor tile",
                () -> stage.cursorCol == stage.activeUnitX / 20 && stage.cursorRow == stage.activeUnitY / 20);
    }

    /** Steps the cursor to a tile. */
    void cursorTo(int col, int row)
    {
        StageScreen stage = canvas.dialogScreen;
        while (stage.activeUnitX / 20 != col)
        {
            step(stage.activeUnitX / 20 < col ? RIGHT : LEFT);
        }
        while (stage.activeUnitY / 20 != row)
        {
            step(stage.activeUnitY / 20 < row ? DOWN : UP);
        }
    }

    static void pause(int millis)
    {
        try
        {
            Thread.sleep(millis);
        }
        catch (InterruptedException e)
        {
        }
    }

    static void waitFor(String what, BooleanSupplier condition)
    {
        for (int i = 0; i < 1200; i++)
        {
            if (condition.getAsBoolean())
            {
                return;
            }
            pause(50);
        }
        fail("timed out waiting for " + what);
    }

    /** A field of the built jar's game, whose classes the emulator's own class loader keeps apart. */
    static Object field(Object owner, String name)
    {
        for (Class<?> type = owner.getClass();; type = type.getSuperclass())
        {
            try
            {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return field.get(owner);
            }
            catch (NoSuchFieldException e)
            {
            }
            catch (IllegalAccessException e)
            {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the built jar's game shows one of its canvas's screens in a state. */
    static void waitForScreen(Object canvas, String screen, int state)
    {
        waitFor(screen + " in state " + state, () -> field(canvas, "currentScreen") == field(canvas, screen)
                && ((Number) field(field(canvas, screen), "state")).intValue() == state);
    }

    void waitForScreen(Screen screen, int state)
    {
        waitFor(screen.getClass().getSimpleName() + " in state " + state,
                () -> canvas.currentScreen == screen && screen.state == state);
    }

    /** Reaches the five menu items. */
    Phone menu()
    {
        waitFor("the caption or the menu",
                () -> canvas.currentScreen == canvas.menuScreen && canvas.menuScreen.state != 0);
        if (canvas.menuScreen.state == 1)
        {
            press(FIRE);
            waitForScreen(canvas.menuScreen, 2);
        }
        return this;
    }

    /** Presses select until the typed briefing panel gives way to the chapter title. */
    void readBriefing()
    {
        StageScreen stage = canvas.dialogScreen;
        waitFor("briefing panel", () -> stage.state == 12 && stage.panelX == stage.PANEL_WIDTH);
        while (canvas.currentScreen == stage && stage.state == 12)
        {
            press(FIRE);
            pause(150);
        }
    }

    /** From the briefing to the player's turn: title, camera tour and turn banner. */
    Phone playerTurn()
    {
        readBriefing();
        waitForScreen(canvas.dialogScreen, 13);
        press(FIRE);
        waitForScreen(canvas.dialogScreen, 0);
        waitForCursor();
        return this;
    }

    void waitForStage(int state)
    {
        waitForScreen(canvas.dialogScreen, state);
    }

    /** Steps the cursor to a tile and presses select there. */
    void selectAt(int col, int row)
    {
        cursorTo(col, row);
        waitForCursor();
        press(FIRE);
    }

    /** Walks a player unit to a tile and waits for its action menu. */
    void walk(int fromCol, int fromRow, int toCol, int toRow)
    {
        selectAt(fromCol, fromRow);
        waitForStage(2);
        selectAt(toCol, toRow);
        waitForStage(1);
    }

    /** Types 7 7 9 9 on the player's turn, then the key that ends the stage. */
    void cheat(int key)
    {
        press(KEY_7, KEY_7, KEY_9, KEY_9, key);
    }

    /** New game on stage 0 without the tutorial, up to the player's turn. */
    Phone newGame()
    {
        menu().press(SOFT1);
        waitForScreen(canvas.dialogScreen, 16);
        press(KEY_3);
        return playerTurn();
    }
}
