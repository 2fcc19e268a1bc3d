/*
 * Runs the game on a full-screen canvas that owns a fixed pool of image slots, the screen objects
 * and a timer-driven frame loop. A timer task calls requestFrame every 100 ms; requestFrame sets a
 * flag and forces a synchronous repaint, and paint then hands the Graphics to the current screen's
 * draw. During a loading screen, screens load images through addItem and later read them back in
 * order with nextItem. Key events pass through mapKey before they reach the current screen. The
 * constructor reads application properties, builds every screen and starts by loading the splash
 * screen.
 */
package airborne;

import com.nokia.mid.ui.FullCanvas;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

class MainCanvas extends FullCanvas
{
    static final int CANVAS_MAX_Y = 100;
    static final byte MAX_ITEMS = 10;
    static final int KEY_SOFTKEY1 = -6;
    static final int KEY_SOFTKEY2 = -7;
    static final int KEY_CODE_DOWN = -5;
    static final int KEY_CODE_UP = -1;
    static final int KEY_CODE_LEFT = -2;
    static final int KEY_CODE_RIGHT = -3;
    static final int KEY_CODE_FIRE = -4;
    GameAppBase app;
    
    public Graphics graphics = null;
    short itemCount = 0;
    short cursor = 0;
    ImageResource[] items;
    public Screen currentScreen = null;
    public Screen previousScreen = null;
    public byte previousScreenState = 0;

    boolean needsRepaint;
    Timer timer;    
    public static int screenHeight;
    public static int screenWidth;
    public Font defaultFont;
    
    StoryScreen storyScreen = null;
    SplashScreen splashScreen = null;
    MenuScreen menuScreen = null;
    HelpScreen helpScreen = null;
    StageScreen dialogScreen = null;
    SaveMenu saveMenu = null;
    LoadingScreen loadingScreen = null;
    
    public static String version = "Ver 1.0";
    public static boolean fullVersion = true;
    boolean paused = false;
    
    Random random = new Random();
    boolean exitRequested = false;
    
    /**
     * Folds nextInt into the inclusive range low..high by taking the absolute value and then the
     * remainder. For low 1 and high 6 the remainder is 0..5, which is shifted to 1..6.
     */
    public int randomInt(int low, int high)
    {
        int result = random.nextInt();
        
        if (result < 0)
        {
            result = -result;
        }
        
        result = result % (high + 1 - low) + low;
            
        return result;
    }
    
    
    /**
     * 构造类
     */
    protected MainCanvas(GameAppBase app)
    {
        this.app = app;
        
        try
        {
            // Keeps only the first three characters of the MIDlet-Version attribute, so 1.2.3
            // becomes Ver 1.2. A shorter value throws, and the catch falls back to Ver 1.0.
            String tempVersion = ((MIDlet) this.app).getAppProperty("MIDlet-Version");
            if (tempVersion != null)
            {
                version = "Ver " + tempVersion.substring(0, 3);
            }  
        }
        catch (Exception e)
        {
            version = "Ver 1.0";
        }
        
        try
        {
            // If the property is absent, getAppProperty returns null and the equals call throws,
            // so the catch leaves fullVersion true. Only a present value other than 1 selects the
            // reduced version.
            String tempVersion = ((MIDlet) this.app).getAppProperty("DigitalRed-Define-1");
            if (tempVersion.equals("1"))
            {
                fullVersion = true;
            }
            else
            {
                fullVersion = false;
            }
        }
        catch (Exception e)
        {
            fullVersion = true;
        }
        
        // The screens read these statics, so they must be set before any screen is initialised.
        screenHeight = this.getHeight();
        screenWidth = this.getWidth();
        
        // All ten slots are allocated up front and then reused. addItem only loads images into
        // them.
        items = new ImageResource[MAX_ITEMS];
        for (int i = MAX_ITEMS - 1; i >= 0; i--)
        {
            items[i] = new ImageResource();
        }
        
        defaultFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        
        
        // fullVersion is already set at this point, which matters because the splash screen's
        // constructor reads it to pick its image list.
        storyScreen = new StoryScreen();
        splashScreen = new SplashScreen();
        menuScreen = new MenuScreen();
        dialogScreen = new StageScreen();
        saveMenu = new SaveMenu();
        loadingScreen = new LoadingScreen();
        helpScreen = new HelpScreen();
        loadingScreen.init(this);
        // With no outgoing screen, the loading screen draws no bar and just loads the splash
        // images before switching to the splash screen.
        loadingScreen.startLoad(null, splashScreen);
        
        
        
    }
    
    /**
     * 清除原先读入的所有资源
     */
    protected void resetItems()
    {
        // Unloads every slot, not only the filled ones, and rewinds both the fill count and the
        // read cursor.
        for (int i = items.length - 1; i >= 0; i--)
        {
            items[i].unload();
        }
        itemCount = 0;
        cursor = 0;
    }  
    
    protected ImageResource addItem(String file)
    {
        // Slots fill in call order starting at itemCount, so at most MAX_ITEMS (10) loads fit
        // between resets.
        items[itemCount].load(file);
        itemCount++;
        return items[itemCount - 1];
    }

    /**
     * 提取下一个项目
     */
    protected ImageResource nextItem()
    {
        // The cursor stays one ahead of the returned index and wraps. With three items, successive
        // calls return slots 0, 1, 2, then 0 again; with no items it returns slot 0.
        cursor++;
        if (cursor > itemCount)
        {
            cursor = 1;
        }
        return items[cursor - 1];
    }
    
    /**
     * 提取项目
     */
    protected ImageResource getItem(int itemIndex)
    {
        return items[itemIndex];
    }
    
    protected void showNotify()
    {
        // Clearing the flag lets the next timer tick request a frame again, even if a repaint was
        // still pending when the canvas was hidden.
        needsRepaint = false;
        if (paused)
        {
            paused = false;
        }
        // When the stage screen's state is 0, it is given the menu options from MissionText and
        // its state is set to 10.
        if (dialogScreen.state == 0)
        {
            dialogScreen.messageLines = MissionText.menuOptionsA;
            dialogScreen.state = 10;
        }
    }
    
    protected void hideNotify()
    {
        // Records the active screen and its state when the canvas is hidden; currentScreen must be
        // non-null here.
        previousScreen = currentScreen;
        previousScreenState = currentScreen.state;
        
        paused = true;
    }
    
    protected void paint(Graphics g)
    {
        // Repaints that requestFrame did not ask for draw nothing, so each screen's draw runs at
        // most once per timer tick.
        if (!needsRepaint)
        {
            return;
        }
        
        graphics = g;
        graphics.setFont(defaultFont);
        // drawSprite draws through the canvas field and screens draw through their own, so both
        // are refreshed before every draw.
        currentScreen.graphics = g;
        currentScreen.draw();
        
        needsRepaint = false;
    }   
      
    
    public void startTimer()
    {
        FrameTimerTask task = new FrameTimerTask(this);
        timer = new Timer();
        // Frames are requested every 100 ms starting at once, about ten per second. Each call
        // creates a new Timer and overwrites the reference to any earlier one.
        timer.schedule(task, 0, 100);
    }
    
    public void stopTimer()
    {
        if (timer == null)
        {
            return;
        }
        timer.cancel();
        timer = null;
    }
    
    public void requestFrame()
    {
        // A frame is skipped while the previous one is still pending, or before any screen exists.
        if (needsRepaint || currentScreen == null)
        {
            return;
        }
        needsRepaint = true;
        repaint(0, 0, screenWidth, screenHeight);
        // serviceRepaints blocks until paint has run, so the exit check below happens only after
        // the frame has been drawn.
        this.serviceRepaints();
        if (exitRequested)
        {
            stopTimer();
            ((MIDlet) app).notifyDestroyed();
        }
    }
    
    public void drawSprite(int x, int y, int width, int height,
            int offsetX, int offsetY, ImageResource image)
    {
        if(image.image == null)
        {
            return;
        }
        
        if (graphics == null)
        {
            return;
        }
        
        // Clipping to the destination rectangle and shifting the image by the offset shows only
        // the width-by-height region of the source that starts at offsetX, offsetY. The splash
        // screen passes height 1 to draw single rows.
        graphics.setClip(x, y, width, height);
        graphics.drawImage(image.image, x - offsetX, y - offsetY, 
            Graphics.LEFT | Graphics.TOP);
        graphics.setClip(0, 0, screenWidth, screenHeight);
    }
    
    /**
     * run executes on the Timer's thread, so requestFrame is called from that thread.
     */
    static class FrameTimerTask extends TimerTask
    {
        private int tickCount;
        private final MainCanvas canvas;
        
        public FrameTimerTask(MainCanvas canvas)
        {
            this.canvas = canvas;
            tickCount = 0;
        }
        
        public void run()
        {
            canvas.requestFrame();
        }  
    } 
    
    protected void keyPressed(int key)
    {
        currentScreen.handleKey(mapKey(key));
    }
    

    protected void keyReleased(int key)
    {
        // After mapping, key releases go to the current screen's onTick, not to a separate release
        // handler.
        currentScreen.onTick(mapKey(key));
    }
    
    private int mapKey(int key)
    {
        // Codes not listed in the switch pass through unchanged, and the two softkey cases map to
        // the same values they arrive with.
        int tempKey = key;
        
        // 数字键和方向键统一映射为游戏内部键值
        switch (key)
        {
            case -7:
                tempKey = KEY_SOFTKEY2;
                break;
            case -6:
                tempKey = KEY_SOFTKEY1;
                break;
            // Digit keys arrive as their character codes, for example 50 for 2 and 56 for 8. Both
            // 50 and code 1 become -1, the value of KEY_CODE_UP.
            case -5:
            case 49:
            case 53:
                tempKey = -10;
                break;
            case 1:
            case 50:
                tempKey = -1;
                break;
            case 2:
            case 52:
                tempKey = -3;
                break;
            case 5:
            case 54:
                tempKey = -4;
                break;
            case 6:
            case 56:
                tempKey = -2;
                break;
        }
        return tempKey;
    }
}
