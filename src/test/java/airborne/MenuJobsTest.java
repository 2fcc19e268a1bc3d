/*
 * Drives the game MIDlet through MicroEmulator's headless mode with Phone and checks the launch,
 * the version label, both editions' splash, main menu wrapping, help and about paging, and exit.
 * Each test starts a fresh MIDlet with Phone.start, passing JAD attribute lines where needed. It
 * then presses key codes and polls the canvas's screen fields until the expected screen and state
 * appear. The @After hook stops the canvas timer that the launch started.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 1 and 3 to 7: launch, version and edition, main menu, help, about, exit. */
public class MenuJobsTest
{
    Phone phone;

    @After
    public void stop()
    {
        phone.stop();
    }

    @Test
    public void launchReachesTheMenuWhichAnswersAKey() throws Exception
    {
        phone = Phone.start();
        // A select pressed while the menu screen is still in state 0 must be ignored, so the index
        // read in state 1 is still 0.
        phone.waitForScreen(phone.canvas.menuScreen, 0);
        phone.press(Phone.FIRE);
        phone.waitForScreen(phone.canvas.menuScreen, 1);
        assertEquals("a key in the blinds intro is dropped", 0, phone.canvas.menuScreen.selectedIndex);
        // menu() presses select to leave the caption (state 1) for the items (state 2), and DOWN
        // then moves from index 0 to 1.
        phone.menu().press(Phone.DOWN);
        Phone.waitFor("second item", () -> phone.canvas.menuScreen.selectedIndex == 1);

        // The timer is stopped and a frame in progress is given time to end before the test draws
        // into its own image, so no game frame draws meanwhile.
        phone.stop();
        Phone.pause(200);
        // draw() paints through canvas.graphics, so pointing it at an off-screen image of screen
        // size lets the test read pixels back.
        Image screen = Image.createImage(MainCanvas.screenWidth, MainCanvas.screenHeight);
        phone.canvas.graphics = screen.getGraphics();
        // Slot 0 takes the top-left pixel and slot 1 the bottom-left pixel.
        int[] corners = new int[2];
        for (byte state = 1; state <= 2; state++)
        {
            phone.canvas.menuScreen.state = state;
            phone.canvas.menuScreen.draw();
            // getRGB(data, offset, scanlength, x, y, width, height) copies one pixel at (0, 0)
            // into slot 0, then one at (0, height - 1) into slot 1.
            screen.getRGB(corners, 0, 1, 0, 0, 1, 1);
            screen.getRGB(corners, 1, 1, 0, MainCanvas.screenHeight - 1, 1, 1);
            // Equal colours in the top and bottom rows show that the background of state 1 and
            // state 2 fills to the last row.
            assertEquals("the caption and menu background reach the bottom", corners[0], corners[1]);
        }
    }

    @Test
    public void versionAndShortEdition() throws Exception
    {
        // Version 1.2.0 becomes "Ver 1.2", dropping the third part; with attribute value 2 the
        // splash is already scrolling when start returns.
        phone = Phone.start("MIDlet-Version: 1.2.0", "DigitalRed-Define-1: 2");
        assertEquals(SplashScreen.STATE_SCROLL, phone.canvas.splashScreen.state);
        assertEquals("Ver 1.2", MainCanvas.version);
    }

    @Test
    public void fullEditionShowsTitleRevealAndHoldImage() throws Exception
    {
        // Attribute value 1 sets fullVersion, and the splash then reaches its hold state before
        // menu() can reach the items.
        phone = Phone.start("DigitalRed-Define-1: 1");
        assertTrue(MainCanvas.fullVersion);
        Phone.waitFor("the hold image", () -> phone.canvas.splashScreen.state == SplashScreen.STATE_HOLD);
        phone.menu();
    }

    @Test
    public void mainMenuWrapsAndOpensTheSelectedItem() throws Exception
    {
        // With five items at indexes 0 to 4, UP from 0 wraps to 4, and two DOWNs go 4 to 0 to 1,
        // where SOFT1 opens the save menu in load mode.
        phone = Phone.start().menu();
        phone.press(Phone.UP);
        Phone.waitFor("wrap to exit", () -> phone.canvas.menuScreen.selectedIndex == 4);
        phone.press(Phone.DOWN, Phone.DOWN);
        Phone.waitFor("wrap to load", () -> phone.canvas.menuScreen.selectedIndex == 1);
        phone.press(Phone.SOFT1);
        phone.waitForScreen(phone.canvas.saveMenu, SaveMenu.MODE_LOAD);
    }

    @Test
    public void helpTurnsFourPagesBothWays() throws Exception
    {
        phone = Phone.start().menu();
        // Index 2 opens help; SOFT1 and DOWN both turn the page forward, so pages go 1, 2, 3, 4,
        // then DOWN wraps to 1 and UP back to 4.
        phone.press(Phone.DOWN, Phone.DOWN, Phone.SOFT1);
        HelpScreen help = phone.canvas.helpScreen;
        phone.waitForScreen(help, 0);
        assertEquals("1/4", help.pageLabel);
        phone.press(Phone.SOFT1, Phone.DOWN, Phone.DOWN);
        Phone.waitFor("last page", () -> "4/4".equals(help.pageLabel));
        phone.press(Phone.DOWN);
        Phone.waitFor("wrap to the first", () -> "1/4".equals(help.pageLabel));
        phone.press(Phone.UP);
        Phone.waitFor("wrap back", () -> "4/4".equals(help.pageLabel));
        phone.press(Phone.SOFT2);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    @Test
    public void aboutHasTwoPagesAndGoesBack() throws Exception
    {
        phone = Phone.start("MIDlet-Version: 1.2.0").menu();
        // UP twice from index 0 goes 4 then 3; the same HelpScreen object serves about, with two
        // pages.
        phone.press(Phone.UP, Phone.UP, Phone.SOFT1);
        HelpScreen about = phone.canvas.helpScreen;
        phone.waitForScreen(about, 0);
        assertEquals("1/2", about.pageLabel);
        phone.press(Phone.SOFT1);
        Phone.waitFor("second page", () -> "2/2".equals(about.pageLabel));
        // The sixth line of the second page carries the version label made from MIDlet-Version
        // 1.2.0.
        assertEquals("游戏版本：Ver 1.2", about.pages[1][5]);
        phone.press(Phone.SOFT2);
        phone.waitForScreen(phone.canvas.menuScreen, 2);
    }

    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        phone = Phone.start().menu();
        // UP from index 0 wraps to index 4; the MIDlet's context becomes null once the MIDlet has
        // ended.
        phone.press(Phone.UP, Phone.SOFT1);
        Phone.waitFor("the MIDlet to end", () -> MIDletBridge.getMIDletContext(phone.app) == null);
    }
}
