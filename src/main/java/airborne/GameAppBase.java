/*
 * Starts the game as a MIDlet and, when the application descriptor sets a positive launch
 * allowance, enforces that allowance before any game screen appears. On a first start, startApp
 * reads the allowance and asks readSlotCount how many launches are left in a one-record store. If
 * none are left, it shows a form with the exhausted message; otherwise it decrements the count,
 * saves it through writeSlotCount, creates MainCanvas and starts its timer. commandAction ends the
 * MIDlet from that form.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class GameAppBase extends MIDlet implements CommandListener {
    /**
     * Launch allowance read from the descriptor; zero or negative, including an absent or
     * unparsable property, means no limit is applied.
     */
    private short slotCount = 0;
    private String expiredMessage = null;
    /**
     * Launches remaining, kept in the record store as one big-endian short in record 1.
     */
    private short usesLeft = 0;
    private final String storeName = "DIGIRED_EVA_RALLYDX";
    public MainCanvas gameScreen;

    protected void pauseApp() {
    }

    protected void startApp() throws MIDletStateChangeException {
        Display display = Display.getDisplay(this);
        Displayable displayable = display.getCurrent();
        // getCurrent is null only before anything has been shown, so the allowance is checked once
        // per MIDlet instance; a resume after pauseApp just shows the current screen again.
        if (displayable == null) {
            try {
                // getAppProperty yields null for a missing key, which makes parseShort throw and
                // falls back to 0.
                this.slotCount = Short.parseShort(getAppProperty("DigitalRed-Define-2"));
            } catch (Exception e) {
                this.slotCount = 0;
            }
            if (this.slotCount > 0) {
                this.usesLeft = readSlotCount();
                // Example: with an allowance of 5, the first launch stores 5 and then saves 4; the
                // sixth launch reads 0 and stops here, so five launches reach the game.
                if (this.usesLeft == 0) {
                    try {
                        this.expiredMessage = getAppProperty("DigitalRed-Define-3");
                    } catch (Exception e2) {
                        this.expiredMessage = null;
                    }
                    if (this.expiredMessage == null) {
                        this.expiredMessage = "used up";
                    }
                    Form form = new Form(null);
                    form.append(this.expiredMessage);
                    // Type 7 is Command.EXIT; any command on this form reaches commandAction,
                    // which destroys the MIDlet.
                    form.addCommand(new Command("OK", 7, 1));
                    form.setCommandListener(this);
                    Display.getDisplay(this).setCurrent(form);
                    return;
                }
                // The decremented count is written before the game starts, so a launch is counted
                // even if the game is quit at once.
                this.usesLeft = (short) (this.usesLeft - 1);
                writeSlotCount(this.usesLeft);
            }
            this.gameScreen = new MainCanvas(this);
            Display.getDisplay(this).setCurrent(this.gameScreen);
            this.gameScreen.startTimer();
            return;
        }
        Display.getDisplay(this).setCurrent(displayable);
    }

    public void commandAction(Command command, Displayable displayable) {
        notifyDestroyed();
    }

    protected void destroyApp(boolean z) throws MIDletStateChangeException {
        this.gameScreen = null;
    }

    /**
     * Returns the stored count, or seeds the store with slotCount and returns that when the store
     * is missing, has no records or its record cannot be decoded.
     */
    private short readSlotCount() {
        RecordStore recordStore;
        byte[] bArr;
        try {
            recordStore = RecordStore.openRecordStore("DIGIRED_EVA_RALLYDX", false);
            if (recordStore.getNumRecords() == 0) {
                writeSlotCount(this.slotCount);
                return this.slotCount;
            }
            bArr = recordStore.getRecord(1);
            recordStore.closeRecordStore();
        } catch (RecordStoreException e) {
            writeSlotCount(this.slotCount);
            return this.slotCount;
        }
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        try {
            short readShort = dataInputStream.readShort();
            byteArrayInputStream = null;
            dataInputStream = null;
            return readShort;
        } catch (IOException e3) {
            writeSlotCount(this.slotCount);
            return this.slotCount;
        }
    }

    /**
     * Deletes and recreates the store so the value is its only record; a freshly created store
     * numbers its first record 1, which is the one readSlotCount reads.
     */
    private void writeSlotCount(short s) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        try {
            dataOutputStream.writeShort(s);
        } catch (IOException e) {
            return;
        }
        byte[] byteArray = byteArrayOutputStream.toByteArray();
        try {
            RecordStore.deleteRecordStore("DIGIRED_EVA_RALLYDX");
        } catch (RecordStoreException e2) {
        }
        try {
            RecordStore openRecordStore = RecordStore.openRecordStore("DIGIRED_EVA_RALLYDX", true);
            openRecordStore.addRecord(byteArray, 0, byteArray.length);
            openRecordStore.closeRecordStore();
        } catch (RecordStoreException e3) {
        }
        byteArrayOutputStream = null;
        dataOutputStream = null;
        byteArray = null;
    }
}
