/*
 * Runs a four-slot save and load screen over the game state held by game.dialogScreen (grid cells,
 * map size, cursor, camera and units), with the inherited state choosing the mode. Each slot's
 * label and chapter index are kept together in one record of slotNamesStore. That record is loaded
 * when the screen is constructed and rewritten on every save, while full snapshots live in
 * slotDataStore with slot i at record i + 1. handleKey moves the selection, opens and answers the
 * popup, and calls saveSlot or loadSlot, which copy dialogScreen fields to and from a byte record
 * in matching order. Every finished action leaves through loadingScreen.startLoad.
 */
package airborne;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class SaveMenu extends Screen {
    /**
     * Values of the inherited state field; they also index titleMessage and buttonLabels in draw.
     */
    public static final byte MODE_SAVE = 0;
    public static final byte MODE_LOAD = 1;
    /**
     * Record store with a single record holding every slot's label and chapter index;
     * slotDataStore holds one snapshot record per slot.
     */
    public String slotNamesStore = "101";
    public String slotDataStore = "101data";
    /**
     * Added to items in this order so init can fetch them as game items 0 and 1; reordering the
     * additions swaps the two images.
     */
    public String backImagePath = "/back.png";
    public String menuImagePath = "/menu.png";
    /**
     * Slot under the cursor, kept within 0..3 by the wrap-around in handleKey.
     */
    public int selectedIndex;
    /**
     * True while the popup held in currentMessage is shown; handleKey then treats keys as answers
     * to it.
     */
    public boolean confirming;
    public String[] slotNames;
    /**
     * Chapter index saved in each slot, or -1 for an empty slot; handleKey tests > -1 to tell
     * occupied slots from empty ones.
     */
    public int[] slotValues;
    public String[] buttonLabels;
    public String[] emptyMessage;
    public String[] overwriteMessage;
    public String[] titleMessage;
    public String[] currentMessage;
    public ImageResource backImage;
    public ImageResource frameImage;

    /**
     * Builds the texts, lists both image paths, and sizes the slot arrays to four before
     * loadSlotNames, which loops over slotNames.length.
     */
    public SaveMenu() {
        String[] strArr = new String[3];
        strArr[0] = "写入";
        strArr[1] = "读取";
        strArr[2] = "取消";
        this.buttonLabels = strArr;
        String[] strArr2 = new String[1];
        strArr2[0] = "无法读取空白记录";
        this.emptyMessage = strArr2;
        String[] strArr3 = new String[2];
        strArr3[0] = "是否覆盖记录";
        strArr3[1] = "存储        退出";
        this.overwriteMessage = strArr3;
        String[] strArr4 = new String[2];
        strArr4[0] = "请选择存储位置";
        strArr4[1] = "请选择读取进度";
        this.titleMessage = strArr4;
        this.items = new Vector();
        this.items.addElement(this.backImagePath);
        this.items.addElement(this.menuImagePath);
        this.slotNames = new String[4];
        this.slotValues = new int[4];
        loadSlotNames();
    }

    /**
     * Rebuilds the texts that release cleared and starts each visit on slot 0 with no popup.
     */
    @Override // airborne.Screen
    public void init(MainCanvas mainCanvas) {
        this.game = mainCanvas;
        this.backImage = this.game.getItem(0);
        this.frameImage = this.game.getItem(1);
        this.selectedIndex = 0;
        this.confirming = false;
        String[] strArr = new String[3];
        strArr[0] = "写入";
        strArr[1] = "读取";
        strArr[2] = "取消";
        this.buttonLabels = strArr;
        String[] strArr2 = new String[1];
        strArr2[0] = "无法读取空白记录";
        this.emptyMessage = strArr2;
        String[] strArr3 = new String[2];
        strArr3[0] = "是否覆盖记录";
        strArr3[1] = "存储        取消";
        this.overwriteMessage = strArr3;
        String[] strArr4 = new String[2];
        strArr4[0] = "请选择存储位置";
        strArr4[1] = "请选择读取进度";
        this.titleMessage = strArr4;
    }

    /**
     * Clears the texts and asks the game to reset its items; init must run again before draw,
     * which reads these arrays.
     */
    @Override // airborne.Screen
    public void release() {
        if (this.game != null) {
            this.game.resetItems();
        }
        this.buttonLabels = null;
        this.emptyMessage = null;
        this.overwriteMessage = null;
        this.titleMessage = null;
    }

    /**
     * Key -6 carries out the save or load and -7 backs out or closes a popup. Key -2 moves to the
     * next slot and -1 to the previous one, wrapping at both ends; other keys are ignored.
     */
    @Override // airborne.Screen
    public void handleKey(int key) {
        switch (this.state) {
            case MODE_SAVE:
                switch (key) {
                    case -7:
                        // With the overwrite popup open, -7 only closes it; otherwise it returns
                        // to dialogScreen without saving.
                        if (this.confirming) {
                            this.confirming = false;
                            return;
                        }
                        this.game.dialogScreen.keepState = true;
                        this.game.loadingScreen.startLoad(this, this.game.dialogScreen);
                        return;
                    case -6:
                        // A second -6 on an occupied slot confirms the overwrite: the slot takes
                        // the current stage index and its chapter title, and both stores are
                        // written before returning to dialogScreen.
                        if (this.confirming) {
                            this.slotValues[this.selectedIndex] = this.game.dialogScreen.stageIndex;
                            this.slotNames[this.selectedIndex] = MissionText.chapterTitles[this.game.dialogScreen.stageIndex];
                            // saveSlotNames rewrites every slot's label, while saveSlot replaces
                            // only record selectedIndex + 1.
                            saveSlotNames();
                            saveSlot(this.selectedIndex);
                            this.game.dialogScreen.keepState = true;
                            this.game.loadingScreen.startLoad(this, this.game.dialogScreen);
                            return;
                        } else if (this.slotValues[this.selectedIndex] > -1) {
                            this.currentMessage = this.overwriteMessage;
                            this.confirming = true;
                            return;
                        } else {
                            this.slotValues[this.selectedIndex] = this.game.dialogScreen.stageIndex;
                            this.slotNames[this.selectedIndex] = MissionText.chapterTitles[this.game.dialogScreen.stageIndex];
                            saveSlotNames();
                            saveSlot(this.selectedIndex);
                            this.game.dialogScreen.keepState = true;
                            this.game.loadingScreen.startLoad(this, this.game.dialogScreen);
                            return;
                        }
                    case -2:
                        if (this.confirming) {
                            return;
                        }
                        // Example with four slots: from index 3 this becomes 4, equal to the
                        // length, so it wraps to 0; going up from 0 gives -1, which wraps to 3.
                        this.selectedIndex++;
                        if (this.selectedIndex == this.slotNames.length) {
                            this.selectedIndex = 0;
                            return;
                        }
                        return;
                    case -1:
                        if (this.confirming) {
                            return;
                        }
                        this.selectedIndex--;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.slotNames.length - 1;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            case MODE_LOAD:
                // The only popup in load mode is the empty-slot notice, so any key just dismisses
                // it.
                if (this.confirming) {
                    this.confirming = false;
                    return;
                }
                switch (key) {
                    case -7:
                        // Cancelling a load returns to menuScreen, not dialogScreen.
                        this.game.loadingScreen.startLoad(this, this.game.menuScreen);
                        return;
                    case -6:
                        // Only an occupied slot is loaded; loadSlot replaces the dialogScreen
                        // fields before the transition, and dialogScreen is set to resume in state
                        // 0.
                        if (this.slotValues[this.selectedIndex] > -1) {
                            loadSlot(this.selectedIndex);
                            this.game.dialogScreen.keepState = true;
                            this.game.dialogScreen.state = 0;
                            this.game.loadingScreen.startLoad(this, this.game.dialogScreen);
                            return;
                        }
                        // Choosing an empty slot shows the notice rather than loading.
                        this.currentMessage = this.emptyMessage;
                        this.confirming = true;
                        return;
                    case -2:
                        this.selectedIndex++;
                        if (this.selectedIndex == this.slotNames.length) {
                            this.selectedIndex = 0;
                            return;
                        }
                        return;
                    case -1:
                        this.selectedIndex--;
                        if (this.selectedIndex < 0) {
                            this.selectedIndex = this.slotNames.length - 1;
                            return;
                        }
                        return;
                    default:
                        return;
                }
            default:
                return;
        }
    }

    @Override // airborne.Screen
    public void onTick(int ticks) {
    }

    /**
     * Draws the background, the title for the current mode, the four slot bars and both key
     * labels, then the popup on top when one is open.
     */
    @Override // airborne.Screen
    public boolean draw() {
        // Each bar is the font height plus 8 pixels tall and 100 wide, centred; the bars stack
        // from y = 28 with no gap between them.
        int HEIGHT_SLOT = this.game.defaultFont.getHeight() + 8;
        int WIDTH_SLOT = 100;
        this.game.drawSprite(0, 0, this.backImage.width, this.backImage.height, 0, 0, this.backImage);
        this.game.graphics.setColor(255, 255, 255);
        int x = (MainCanvas.screenWidth - this.game.defaultFont.stringWidth(this.titleMessage[this.state])) / 2;
        int y = 8;
        this.game.graphics.drawString(this.titleMessage[this.state], x, 8, 0);
        int y2 = y + 20;
        for (int i = 0; i < this.slotNames.length; i++) {
            int x2 = (MainCanvas.screenWidth - WIDTH_SLOT) / 2;
            int right = MainCanvas.screenWidth - x2;
            this.game.graphics.setColor(0);
            this.game.graphics.fillRect(x2, y2, WIDTH_SLOT, HEIGHT_SLOT);
            // Each frame uses drawSprite calls from frameImage: a width of 7 at each end and a
            // width of 43 for the pieces repeated along the top and bottom edges.
            this.game.drawSprite(x2, y2, 7, HEIGHT_SLOT, 0, 0, this.frameImage);
            int x3 = x2 + 7;
            // Example for a screen 176 wide: x2 is 38 and right is 138, so pieces start at 45 and
            // 88, and the loop stops at 131, where the right end piece is drawn.
            while (true) {
                int x4 = x3;
                if (x4 >= right - 7) {
                    break;
                }
                this.game.drawSprite(x4, y2, 43, 2, 7, 0, this.frameImage);
                this.game.drawSprite(x4, ((y2 + HEIGHT_SLOT) - 2) - 0, 43, 2, 7, 18, this.frameImage);
                x3 = x4 + 43;
            }
            int textX = (MainCanvas.screenWidth - this.game.defaultFont.stringWidth(this.slotNames[i])) / 2;
            // The selected name is drawn in orange, one pixel further left and higher than the
            // others.
            if (i == this.selectedIndex) {
                this.game.graphics.setColor(216, 113, 44);
                this.game.graphics.drawString(this.slotNames[i], textX - 1, y2 + 2, 0);
            } else {
                this.game.graphics.setColor(16777215);
                this.game.graphics.drawString(this.slotNames[i], textX, y2 + 3, 0);
            }
            this.game.drawSprite(right - 7, y2, 7, HEIGHT_SLOT, 0, 0, this.frameImage);
            y2 += HEIGHT_SLOT;
        }
        this.game.graphics.setColor(16777215);
        // The mode's action label sits at the bottom left and the cancel label at the bottom
        // right, with the text ending 2 pixels above the bottom edge.
        int buttonY = (MainCanvas.screenHeight - this.game.defaultFont.getHeight()) - 2;
        this.game.graphics.drawString(this.buttonLabels[this.state], 5, buttonY, 0);
        this.game.graphics.drawString(this.buttonLabels[2], (MainCanvas.screenWidth - this.game.defaultFont.stringWidth(this.buttonLabels[2])) - 5, buttonY, 0);
        if (this.confirming) {
            drawPopup();
            return false;
        }
        return false;
    }

    public void drawPopup() {
        // The box width follows only the first line's width plus 8, and its height is 20 per line.
        int popupWidth = this.game.defaultFont.stringWidth(this.currentMessage[0]) + 8;
        int popupHeight = 20 * this.currentMessage.length;
        int popupX = (MainCanvas.screenWidth - popupWidth) / 2;
        int popupY = (MainCanvas.screenHeight - popupHeight) / 2;
        this.game.graphics.setColor(43, 68, 25);
        this.game.graphics.fillRect(popupX, popupY, popupWidth, popupHeight);
        this.game.graphics.setColor(86, 147, 41);
        this.game.graphics.fillRect(popupX + 2, popupY + 2, popupWidth - 4, popupHeight - 4);
        this.game.graphics.setColor(16777215);
        // Each line is centred on the screen and drawn 3 pixels below the running y, which then
        // advances by the font height plus 7. With a 12-pixel font, two lines sit at popupY + 3
        // and popupY + 25 inside a 40-pixel box.
        for (int i = 0; i < this.currentMessage.length; i++) {
            int y = popupY + 3;
            this.game.graphics.drawString(this.currentMessage[i], (MainCanvas.screenWidth - this.game.defaultFont.stringWidth(this.currentMessage[i])) / 2, y, 0);
            popupY = y + this.game.defaultFont.getHeight() + 7;
        }
    }

    /**
     * Writes each slot as a UTF label followed by an int chapter index, in slot order, matching
     * what loadSlotNames reads back.
     */
    public void saveSlotNames() {
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(dataBuffer);
        try {
            for (int i = 0; i < this.slotNames.length; i++) {
                dataStream.writeUTF(this.slotNames[i]);
                dataStream.writeInt(this.slotValues[i]);
            }
        } catch (IOException ex) {
        }
        byte[] dataBlob = dataBuffer.toByteArray();
        try {
            // Deleting first leaves the recreated store with just this record, numbered 1 as
            // loadSlotNames expects; when no store exists, the delete throws and the exception is
            // ignored.
            RecordStore.deleteRecordStore(this.slotNamesStore);
        } catch (RecordStoreException ex2) {
        }
        try {
            RecordStore store = RecordStore.openRecordStore(this.slotNamesStore, true);
            try {
                store.addRecord(dataBlob, 0, dataBlob.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex3) {
        }
        dataBuffer = null;
        dataStream = null;
        dataBlob = null;
    }

    /**
     * The byte layout must match loadSlot field by field. It is: chapter, row and column counts as
     * bytes; then cells row by row at six bytes each; then twelve shorts (column and row count
     * again); then a unit count byte. Each unit adds five bytes, nine shorts, and length-prefixed
     * strikeColumns and strikeRows. For example, a 10x8 grid with no units takes 3 + 480 + 24 + 1 =
     * 508 bytes.
     */
    public void saveSlot(int index) {
        ByteArrayOutputStream dataBuffer = new ByteArrayOutputStream();
        DataOutputStream dataStream = new DataOutputStream(dataBuffer);
        try {
            // loadSlot reads every count written here with signed readByte, so the grid sizes,
            // unit count and strike list lengths must stay within 0..127.
            dataStream.writeByte(this.game.dialogScreen.stageIndex);
            dataStream.writeByte(this.game.dialogScreen.mapRows);
            dataStream.writeByte(this.game.dialogScreen.mapColumns);
            for (int y = 0; y < this.game.dialogScreen.mapRows; y++) {
                for (int x = 0; x < this.game.dialogScreen.mapColumns; x++) {
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].row);
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].column);
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].id);
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].ownerId);
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].cost);
                    dataStream.writeByte(this.game.dialogScreen.deployments[y][x].budget);
                }
            }
            dataStream.writeShort(this.game.dialogScreen.mapWidth);
            dataStream.writeShort(this.game.dialogScreen.mapHeight);
            dataStream.writeShort(this.game.dialogScreen.mapColumns);
            dataStream.writeShort(this.game.dialogScreen.mapRows);
            dataStream.writeShort(this.game.dialogScreen.activeUnitX);
            dataStream.writeShort(this.game.dialogScreen.activeUnitY);
            dataStream.writeShort(this.game.dialogScreen.cursorCol);
            dataStream.writeShort(this.game.dialogScreen.cursorRow);
            dataStream.writeShort(this.game.dialogScreen.cameraX);
            dataStream.writeShort(this.game.dialogScreen.cameraY);
            dataStream.writeShort(this.game.dialogScreen.cameraRight);
            dataStream.writeShort(this.game.dialogScreen.cameraBottom);
            // Each unit adds 25 bytes plus one per strike column and row entry; a unit with 2
            // columns and 3 rows adds 30.
            dataStream.writeByte(this.game.dialogScreen.units.length);
            for (int i = 0; i < this.game.dialogScreen.units.length; i++) {
                dataStream.writeByte(this.game.dialogScreen.units[i].type);
                dataStream.writeByte(this.game.dialogScreen.units[i].status);
                dataStream.writeByte(this.game.dialogScreen.units[i].side);
                dataStream.writeByte(this.game.dialogScreen.units[i].facing);
                dataStream.writeByte(this.game.dialogScreen.units[i].changeAmount);
                dataStream.writeShort(this.game.dialogScreen.units[i].x);
                dataStream.writeShort(this.game.dialogScreen.units[i].y);
                dataStream.writeShort(this.game.dialogScreen.units[i].column);
                dataStream.writeShort(this.game.dialogScreen.units[i].row);
                dataStream.writeShort(this.game.dialogScreen.units[i].health);
                dataStream.writeShort(this.game.dialogScreen.units[i].maxHealth);
                dataStream.writeShort(this.game.dialogScreen.units[i].healthPerPixel);
                dataStream.writeShort(this.game.dialogScreen.units[i].damage);
                dataStream.writeShort(this.game.dialogScreen.units[i].speed);
                dataStream.writeByte(this.game.dialogScreen.units[i].strikeColumns.length);
                for (int i2 = 0; i2 < this.game.dialogScreen.units[i].strikeColumns.length; i2++) {
                    dataStream.writeByte(this.game.dialogScreen.units[i].strikeColumns[i2]);
                }
                dataStream.writeByte(this.game.dialogScreen.units[i].strikeRows.length);
                for (int i3 = 0; i3 < this.game.dialogScreen.units[i].strikeRows.length; i3++) {
                    dataStream.writeByte(this.game.dialogScreen.units[i].strikeRows[i3]);
                }
            }
        } catch (IOException ex) {
        }
        byte[] dataBlob = dataBuffer.toByteArray();
        try {
            RecordStore store = RecordStore.openRecordStore(this.slotDataStore, true);
            try {
                // A new store gets four copies of this blob so that records 1 to 4 exist.
                // setRecord then overwrites record index + 1, so slot 2 goes to record 3. The
                // slots not yet saved hold the same snapshot but stay marked -1 in slotValues, so
                // they cannot be loaded.
                if (store.getNumRecords() == 0) {
                    for (int i4 = 0; i4 < 4; i4++) {
                        store.addRecord(dataBlob, 0, dataBlob.length);
                    }
                }
                store.setRecord(index + 1, dataBlob, 0, dataBlob.length);
            } finally {
                store.closeRecordStore();
            }
        } catch (RecordStoreException ex4) {
        }
        dataBuffer = null;
        dataStream = null;
        dataBlob = null;
    }

    /**
     * Rebuilds dialogScreen's grid, map and camera values and units from record index + 1; a
     * missing store or record returns before any field changes.
     */
    public void loadSlot(int index) {
        byte[] dataBlob = null;
        try {
            RecordStore store = RecordStore.openRecordStore(this.slotDataStore, false);
            dataBlob = store.getRecord(index + 1);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            return;
        }
        ByteArrayInputStream dataBuffer = new ByteArrayInputStream(dataBlob);
        DataInputStream dataStream = new DataInputStream(dataBuffer);
        try {
            this.game.dialogScreen.stageIndex = dataStream.readByte();
            byte rowCount = dataStream.readByte();
            byte columnCount = dataStream.readByte();
            // The grid is sized from the byte header. The short copies read later are assigned to
            // mapColumns and mapRows separately.
            this.game.dialogScreen.deployments = new Deployment[rowCount][columnCount];
            for (int y = 0; y < rowCount; y++) {
                for (int x = 0; x < columnCount; x++) {
                    // Each cell and unit is created with placeholder constructor arguments, and
                    // then every saved field is overwritten in the order saveSlot wrote them.
                    this.game.dialogScreen.deployments[y][x] = new Deployment(0);
                    this.game.dialogScreen.deployments[y][x].row = dataStream.readByte();
                    this.game.dialogScreen.deployments[y][x].column = dataStream.readByte();
                    this.game.dialogScreen.deployments[y][x].id = dataStream.readByte();
                    this.game.dialogScreen.deployments[y][x].ownerId = dataStream.readByte();
                    this.game.dialogScreen.deployments[y][x].cost = dataStream.readByte();
                    this.game.dialogScreen.deployments[y][x].budget = dataStream.readByte();
                }
            }
            this.game.dialogScreen.mapWidth = dataStream.readShort();
            this.game.dialogScreen.mapHeight = dataStream.readShort();
            this.game.dialogScreen.mapColumns = dataStream.readShort();
            this.game.dialogScreen.mapRows = dataStream.readShort();
            this.game.dialogScreen.activeUnitX = dataStream.readShort();
            this.game.dialogScreen.activeUnitY = dataStream.readShort();
            this.game.dialogScreen.cursorCol = dataStream.readShort();
            this.game.dialogScreen.cursorRow = dataStream.readShort();
            this.game.dialogScreen.cameraX = dataStream.readShort();
            this.game.dialogScreen.cameraY = dataStream.readShort();
            this.game.dialogScreen.cameraRight = dataStream.readShort();
            this.game.dialogScreen.cameraBottom = dataStream.readShort();
            byte unitCount = dataStream.readByte();
            // The units array is replaced, not merged, so units present before the load are
            // dropped from dialogScreen.
            this.game.dialogScreen.units = new Unit[unitCount];
            for (int i = 0; i < unitCount; i++) {
                this.game.dialogScreen.units[i] = new Unit(0, 0, 0);
                this.game.dialogScreen.units[i].type = dataStream.readByte();
                this.game.dialogScreen.units[i].status = dataStream.readByte();
                this.game.dialogScreen.units[i].side = dataStream.readByte();
                this.game.dialogScreen.units[i].facing = dataStream.readByte();
                this.game.dialogScreen.units[i].changeAmount = dataStream.readByte();
                this.game.dialogScreen.units[i].x = dataStream.readShort();
                this.game.dialogScreen.units[i].y = dataStream.readShort();
                this.game.dialogScreen.units[i].column = dataStream.readShort();
                this.game.dialogScreen.units[i].row = dataStream.readShort();
                this.game.dialogScreen.units[i].health = dataStream.readShort();
                this.game.dialogScreen.units[i].maxHealth = dataStream.readShort();
                this.game.dialogScreen.units[i].healthPerPixel = dataStream.readShort();
                this.game.dialogScreen.units[i].damage = dataStream.readShort();
                this.game.dialogScreen.units[i].speed = dataStream.readShort();
                byte strikeColumnCount = dataStream.readByte();
                this.game.dialogScreen.units[i].strikeColumns = new byte[strikeColumnCount];
                for (int i2 = 0; i2 < strikeColumnCount; i2++) {
                    this.game.dialogScreen.units[i].strikeColumns[i2] = dataStream.readByte();
                }
                byte strikeRowCount = dataStream.readByte();
                this.game.dialogScreen.units[i].strikeRows = new byte[strikeRowCount];
                for (int i3 = 0; i3 < strikeRowCount; i3++) {
                    this.game.dialogScreen.units[i].strikeRows[i3] = dataStream.readByte();
                }
            }
        } catch (IOException ex2) {
        }
        dataBuffer = null;
        dataStream = null;
        dataBlob = null;
    }

    /**
     * Fills slotNames and slotValues from record 1 of slotNamesStore; when there is no store, or
     * the store has no records, every slot gets the unused label and -1.
     */
    public void loadSlotNames() {
        byte[] dataBlob = null;
        try {
            RecordStore store = RecordStore.openRecordStore(this.slotNamesStore, false);
            if (store.getNumRecords() == 0) {
                for (int i = 0; i < this.slotNames.length; i++) {
                    this.slotNames[i] = "未使用";
                    this.slotValues[i] = -1;
                }
                store.closeRecordStore();
                return;
            }
            dataBlob = store.getRecord(1);
            store.closeRecordStore();
        } catch (RecordStoreException ex) {
            for (int i2 = 0; i2 < this.slotNames.length; i2++) {
                this.slotNames[i2] = "未使用";
                this.slotValues[i2] = -1;
            }
            return;
        }
        ByteArrayInputStream dataBuffer = new ByteArrayInputStream(dataBlob);
        DataInputStream dataStream = new DataInputStream(dataBuffer);
        try {
            // Reads exactly slotNames.length pairs, so the record must have been written for the
            // same number of slots.
            for (int i3 = 0; i3 < this.slotNames.length; i3++) {
                this.slotNames[i3] = dataStream.readUTF();
                this.slotValues[i3] = dataStream.readInt();
            }
        } catch (IOException ex2) {
        }
        dataBuffer = null;
        dataStream = null;
        dataBlob = null;
    }
}
