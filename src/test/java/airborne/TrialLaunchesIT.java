/*
 * Checks the trial launch limit on the built jar. Each test writes a JAD pointing at the jar named
 * by the game.jar property, starts headless MicroEmulator with an in-memory record store, and
 * waits for a screen. relaunch restarts the MIDlet in the same emulator, so the record store and
 * its launch counter carry over. The counter is read as a short at the start of record 1. The
 * @After hook disposes the emulator between tests.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Job 2 as a player meets it: the built jar with a JAD beside it, opened in MicroEmulator, whose
 * own class loader loads the game.
 */
public class TrialLaunchesIT
{
    /**
     * Replaced by shown after every launch or relaunch.
     */
    MIDlet midlet;

    @After
    public void end()
    {
        Common.dispose();
    }

    DisplayAccess launch(String... attributes) throws Exception
    {
        File jad = new File("target/trial.jad");
        Phone.writeJad(jad, "MIDlet-Jar-URL: " + System.getProperty("game.jar"), attributes);
        Headless.main(new String[] { "--rms", "memory", jad.getPath() });
        return shown();
    }

    /** Launches the game again in the same emulator, as a player does from its launcher. */
    DisplayAccess relaunch()
    {
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return shown();
    }

    DisplayAccess shown()
    {
        // A launch is done once the MIDlet has set something on its display.
        midlet = MIDletBridge.getCurrentMIDlet();
        DisplayAccess display = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        Phone.waitFor("a screen", () -> display.getCurrent() != null);
        return display;
    }

    static short launchesLeft() throws Exception
    {
        byte[] record = Phone.record("DIGIRED_EVA_RALLYDX", 1);
        // DataInputStream reads the record's first two bytes as a big-endian short.
        return new DataInputStream(new ByteArrayInputStream(record)).readShort();
    }

    @Test
    public void launchesCountDownThenOnlyTheMessageShowsAndEndsTheGame() throws Exception
    {
        // A limit of 2: the first launch leaves 1, and pausing and resuming neither counts a
        // launch nor changes the canvas shown.
        DisplayAccess display = launch("DigitalRed-Define-2: 2", "DigitalRed-Define-3: 试用结束");
        Displayable game = display.getCurrent();
        assertEquals("airborne.MainCanvas", game.getClass().getName());
        assertEquals(1, launchesLeft());
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        access.pauseApp();
        access.startApp();
        Phone.pause(300);
        assertEquals("resuming restores the screen", game, display.getCurrent());
        assertEquals("resuming counts no use", 1, launchesLeft());

        // The second launch leaves 0; the third shows only a Form with the message text.
        relaunch();
        assertEquals(0, launchesLeft());

        display = relaunch();
        Form form = (Form) display.getCurrent();
        assertEquals("试用结束", ((StringItem) form.get(0)).getText());
        CommandUI ok = (CommandUI) display.getCurrentUI().getCommandsUI().elementAt(0);
        // Firing the Form's first command ends the MIDlet.
        display.commandAction(ok.getCommand(), form);
        Phone.waitFor("the game to end", () -> MIDletBridge.getMIDletContext(midlet) == null);
    }

    @Test
    public void withoutTheAttributeNothingIsCounted() throws Exception
    {
        launch();
        // Without the limit attribute no record store is created; listRecordStores returns null
        // when none exist.
        assertNull(RecordStore.listRecordStores());
    }
}
