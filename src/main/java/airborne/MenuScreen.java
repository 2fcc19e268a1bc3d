package airborne;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * This class renders the main menu and something that needs to be displayed startup.
 */
public class MenuScreen extends Screen
{
	/** menu item : start */
	public final byte ITEM_START = 0;

	/** menu item : load_game */
	public final byte ITEM_LOAD = 1;

	/** menu item : help */
	public final byte ITEM_HELP = 2;

	/** menu item : exit */
	public final byte ITEM_EXIT = 4;

	/** menu item : about */
	public final byte ITEM_ABOUT = 3;

	/** menu intro state */
	public final byte STATE_INTRO = 0;

	/** menu caption state */
	public final byte STATE_CAPTION = 1;

	/** menu display. (Menu show and enter command so) */
	public final byte STATE_MENU = 2;

	/** game menu items to display */
	public String[] menuItems;

	/** current selected menu index */
	public byte selectedIndex;

	/** intro progress */
	public short introProgress;

	public short menuX;
	public short itemHeight;
	public short captionY;
	public short menuY;

	/** caption image path */
	public final String captionPath = "/caption.png";

	/** menu image path */
	public final String menuPath = "/menu.png";

	/** background image path */
	public final String backPath = "/back.png";

	/** caption image container */
	public ImageResource captionImage;

	/** menu image container */
	public ImageResource menuItemImage;

	/** background image container */
	public ImageResource backImage;

	/**
	 * Default constructor
	 */
	public MenuScreen()
	{
		// initialize
		menuItems = new String[] { "开始游戏", "读取进度", "    帮助", "    关于", "退出游戏" };
		// Store image files url.
		items = new Vector();
		// The order here fixes the getItem indices used in init: caption 0, menu 1, background 2.
		items.addElement(captionPath);
		items.addElement(menuPath);
		items.addElement(backPath);
		// intro screen
		introProgress = 0;
		// enter intro state
		this.state = STATE_INTRO;
	}

	/*
	 * (non-Javadoc)
	 * @see airborne.Screen#init(airborne.MainCanvas)
	 */
	public void init(MainCanvas game)
	{
		this.game = game;

		// Load image resources
		captionImage = this.game.getItem(0);
		menuItemImage = this.game.getItem(1);
		backImage = this.game.getItem(2);

		// Set init select menu item.
		selectedIndex = 0;
		// counter also times the intro hold, so it restarts at 0 with each init.
		counter = 0;

		// Set font height
		itemHeight = (short) 14;

		// Calculate menu position x
		menuX = (short) ((this.game.screenWidth -itemHeight) / 2);
		// Calculate caption position
		captionY = 0;
		// Caculate menu items position
		menuY = 58;
	}

	public void release()
	{
		// Release requested images.
		if (game != null)
			this.game.resetItems();
	}
    /*
     * (non-Javadoc)
     * @see airborne.Screen#onTick(int)
     */
	public void onTick(int tick)
	{
	}

	/*
	 * (non-Javadoc)
	 * @see airborne.Screen#handleKey(int)
	 */
	public void handleKey(int key)
	{
		// Skip caption.
		if (state != STATE_MENU) {
			// Skip to menu state.
			if (state == STATE_CAPTION) {
				// A key in caption state only opens the menu and is not acted on; keys in intro
				// state are dropped.
				state = STATE_MENU;
				return;
			}
			// Ignore event on intro screen.
			return;
		}
		// menu state.
		switch (key)
		{
			case -1: // previous item
				selectedIndex--;
				if (selectedIndex < 0) {
					// Moving up from the first item wraps to the last.
					selectedIndex = (byte) (menuItems.length - 1);
				}
				break;
			case -2: // next item
				selectedIndex++;
				if (selectedIndex > menuItems.length -1) {
					// Moving down from the last item wraps to the first.
					selectedIndex = 0;
				}
				break;

			case -6: // confirm selection
				// selectedIndex is a position in menuItems, so each ITEM_ constant must match its
				// entry's place; about is 3 and exit is 4.
				switch (selectedIndex)
				{
					case ITEM_START: // Open briefing dialogue
						game.dialogScreen.stageIndex = 0;
						game.dialogScreen.keepState = false;
				         new MissionText().loadTutorial();
				        // The story after the first stage is then the opening one.
				        game.storyScreen.state = StoryScreen.MODE_FIRST;
						// Load first briefing dialogue resouces , and go there.
						game.loadingScreen.startLoad(this, game.dialogScreen);
						break;
					case ITEM_LOAD: // Open continue dialogue
						game.saveMenu.state = SaveMenu.MODE_LOAD; // Open continue query dialogue.
				         new MissionText().loadTutorial();
						game.loadingScreen.startLoad(this, game.saveMenu);
						break;
				    case ITEM_HELP: // Open help dialogue
						game.helpScreen.loadHelpPages();
						game.loadingScreen.startLoad(this, game.helpScreen);
						break;

					case ITEM_ABOUT: // Open about dialogue
						game.helpScreen.loadAboutPages();
						game.loadingScreen.startLoad(this, game.helpScreen);
						break;

					case ITEM_EXIT: // Terminate game.
						game.exitRequested = true;
						break;
				}

				return;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see airborne.Screen#draw()
	 */
	public boolean draw()
	{
		// Fill screen with backcolor.
		game.graphics.setColor(0);
		game.graphics.fillRect(0, 0, game.screenWidth, game.screenHeight);
		
		int x;
		int y;

		switch (state) {
			case STATE_INTRO: // Open intro page.
				x = 0;
				// Each pass draws a band every 20 pixels, introProgress rows tall, so the image
				// opens like blinds: at progress 5 each band shows its top 5 rows.
				for (int i = 0; i < game.screenHeight;) {
					// Draw image strip by strip.

					// The max image region to draw is (0, 0, width, 20).
					game.drawSprite(x, i, backImage.width, introProgress, 0, i, backImage);
					// Next image region to draw.
					i += 20;

				}
				// Expand image
				introProgress++;
				// Progress stops at 20, one full band; the full image is then drawn six frames in
				// all before the caption state.
				if (introProgress > 20) {
					introProgress = 20;
					counter++;
					// Keep the full image for a few more frames.
					if (counter > 5) {
						state = STATE_CAPTION;
						counter = 0;
					}
				}
				break;
			case STATE_CAPTION: // display caption.
				// Draw background image.
				game.drawSprite(0, 0, backImage.width, backImage.height, 0, 0, backImage);
				// Draw caption image
				x = (game.screenWidth - captionImage.getWidth()) / 2;
				// Only half the caption height is taken off: a 60-pixel caption on a 208-pixel
				// screen gives (208 - 30) / 2 - 10 = 79.
				y = (game.screenHeight - captionImage.getHeight() / 2) / 2 - 10;
				game.drawSprite(x, y, captionImage.width, captionImage.height, 0, 0, captionImage);
				break;
			case STATE_MENU: // display menu item list and version information.
				// Draw background image.
				game.drawSprite(0, 0, backImage.width, backImage.height, 0, 0, backImage);
				// Draw menu items.
				x = (game.screenWidth - menuItemImage.getWidth()) / 2;
				// Centers the whole stack of items: five 20-pixel blocks on a 208-pixel screen
				// start at (208 - 100) / 2 = 54.
				y = (game.screenHeight - (menuItemImage.getHeight() * (menuItems.length))) / 2;
				// Draw menu item by item.
				for (int i = 0; i < menuItems.length; i++) {
					// The color is set before the block is drawn so drawString below uses it; the
					// selected item gets a different color.
					game.graphics.setColor(0x00ffffff);
					if (i == selectedIndex) {
						game.graphics.setColor(0x00D8712C);
					}
					// Draw menu block
					game.drawSprite(x, y + i * menuItemImage.getHeight(), menuItemImage.getWidth(), menuItemImage.getHeight(), 0, 0, menuItemImage);

					// Draw menu string.
					game.graphics.drawString(menuItems[i], x + 8, y + 4 + i * menuItemImage.getHeight(), Graphics.TOP | Graphics.LEFT);
				}
				// Back to white, since the loop leaves the last item's color set.
				game.graphics.setColor(255, 255, 255);
				// Draw Game version information.
				x = game.screenWidth - game.defaultFont.stringWidth(game.version) - 2;
				y = game.screenHeight - 2 - game.defaultFont.getHeight();
				game.graphics.drawString(game.version, x, y, 0);
				break;
		}
		return true;
	}
}
