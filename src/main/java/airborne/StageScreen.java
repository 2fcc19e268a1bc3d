/*
 * Runs one tactical battle stage on a tile grid as a state machine: each draw call renders the
 * map, the units and the overlay of the current state and advances timed steps, while handleKey
 * moves between states on player input. Both share the state and counter fields, the units array
 * and the deployments grid, whose tiles hold terrain, the unit standing there and a movement
 * budget. A player action goes through markMoveRange, startMove and moveUnit, then the action menu
 * leads to computeReach and attemptAttack. Enemy turns repeat handleAction from a timed state.
 * init must run before draw, since it fetches the images and calls beginTurn, which loads the
 * stage file that fills the grid and the units.
 */
package airborne;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Font;

/**
 * Tiles are 20 px square and the map window is 140 px (7 tiles) on each side. Cursor, camera and
 * unit positions are kept in map pixels, while deployments is indexed [row][column].
 */
public class StageScreen extends Screen {
    public static final short TILE_SIZE = 20;
    public static final byte MODE_IDLE   = 0;
    public static final byte MODE_SELECT = 1;
    public static final byte MODE_MOVE   = 2;
    public static final byte MODE_ATTACK = 3;
    public static final byte MODE_ITEM   = 4;
    /**
     * Cursor position in map pixels. scrollCamera moves it by whole tiles and centerCameraOn puts
     * it on a unit; drawCursor turns it into cursorCol and cursorRow each frame, and Select reads
     * those.
     */
    public short activeUnitX, activeUnitY;
    public short cursorCol, cursorRow;
    /**
     * cameraX and cameraY are the top-left corner of the 140 px map window. Every assignment keeps
     * cameraRight = cameraX + 140 and cameraBottom = cameraY + 140, which drawMap uses as
     * exclusive tile bounds.
     */
    public short cameraX, cameraY, cameraRight, cameraBottom;
    public short mapWidth, mapHeight;
    public short mapColumns, mapRows;
    /**
     * Shared by two animations: the x of the sliding turn panel in state 7 and the height of the
     * growing briefing panel in state 12.
     */
    public short panelX;
    /**
     * Screen position of the unit at status 2 or 3, recorded by drawUnits so that states 5 and 6
     * can float the heal or damage text above it.
     */
    public short unitScreenX, unitScreenY;
    /**
     * x, y, column and row of the unit before its last move, written by startMove and restored by
     * undoMove.
     */
    public short[] savedPos;
    /**
     * Highlighted row of the pause menu in state 10, from 0 to menuOptionsA.length - 1.
     */
    public short menuCursor;

    /**
     * Cursor step asked for by the arrow keys: 0 up, 1 down, 2 left, 3 right. scrollCamera repeats
     * it on every frame of states 0, 2 and 4 until onTick sets 4, which matches no case.
     */
    public byte cameraDirection;
    /**
     * 0 while the player's units act and 1 for the enemy's. 2 and 3 select the two outcome panels:
     * 2 follows when no enemy unit is left and 3 when no player unit is left. slidePanel uses it
     * to index the panel text and color.
     */
    public byte turnSide;
    /**
     * Indices into units: activeIndex is the unit acting and otherIndex its attack target. States
     * 14 and 6 swap them so the damage float runs with activeIndex on the target, then swap them
     * back.
     */
    public int activeIndex, otherIndex;
    /**
     * Next entry of spawnPoints that the camera visits in state 15.
     */
    public short spawnIndex;
    /**
     * Paging of the briefing text. Characters revealStart up to revealEnd are drawn, revealEnd
     * grows by one per frame up to revealLimit, and revealStep is the number of characters a full
     * panel holds.
     */
    public short revealStart, revealEnd, revealLimit, revealStep;
    /**
     * Index into movePath of the tile the moving unit is heading for. It counts down, and a value
     * below 0 means the move is over.
     */
    public int pathIndex;
    /**
     * Tutorial step, also the index into MissionText.tutorialLines. -1 means no tutorial,
     * handleKey advances it in state 16, and 11 matches no further step check.
     */
    public short dialogStep;

    /**
     * Stage grid indexed [row][column]. Each tile holds its terrain id and cost, ownerId (index of
     * the unit on it, or -1) and budget, the flood-fill value that is -1 when the tile is
     * unmarked.
     */
    public Deployment[][] deployments;
    /**
     * Units of both sides in the order loadStage found them; a unit's index is what tiles store in
     * ownerId. Defeated units (status 4) stay in the array.
     */
    public Unit[] units;
    /**
     * Lines shown by drawMessageBox; the first line alone sets the box width.
     */
    public String[] messageLines;
    public String damageText;
    public char[] briefingChars;
    /**
     * (column, row) pairs from the stage file. State 15 centers the camera on the unit standing on
     * each one.
     */
    public byte[][] spawnPoints;

    public ActionMenu actionMenu;
    /**
     * Tiles the active unit can reach with its movement, filled by markMoveRange and
     * expandFrontier. startMove only accepts a destination from this list.
     */
    public Vector attackTargets;
    /**
     * Path built by buildPath: the destination first and the unit's own tile last.
     */
    public Vector movePath;
    /**
     * Tiles the active unit can strike, filled by computeReach. attemptAttack only accepts a
     * target from this list, and a non-empty list tells state 8 to return to state 4.
     */
    public Vector moveRange;

    public final short textPadX = 12;
    public final short textPadY = 12;
    public final short iconWidth = 7;
    public final short iconHeight = 7;
    public final short menuItemHeight = 20;
    public final short gaugeLength = 10;
    public final short PANEL_WIDTH = 95;
    public final short PANEL_HEIGHT = 95;

    public static final byte keyCode0 = 0;
    public final byte keyCode1 = 1;
    public final byte keyCode2 = 2;
    public final byte keyCode3 = 3;
    public final byte keyCode4 = 4;
    public final byte keyCode5 = 5;
    public final byte keyCode6 = 6;
    public final byte keyCode7 = 7;
    public final byte keyCode8 = 8;
    public final byte keyCode9 = 9;
    public final byte keyCode10 = 10;
    public final byte keyCode11 = 11;
    public final byte keyCode12 = 12;
    public final byte keyCode13 = 13;
    public final byte keyCode14 = 14;
    public final byte keyCode15 = 15;
    public final byte keyCode16 = 16;

    /**
     * Image paths in the order the constructor queues them; init fetches them back by the same
     * positions, 0 to 5.
     */
    String mapImagePath = "/map.png";
    String npcImagePath = "/npc.png";
    String moveImagePath = "/move.png";
    String annexImagePath = "/Annex.png";
    String selectImagePath = "/select.png";
    String rimImagePath = "/rim.png";

    /**
     * unitImage holds four 20 px frames per unit type. barImage holds the health bar, the attack
     * overlay and the acted markers, and fogImage shades marked tiles.
     */
    ImageResource mapImage, unitImage, fogImage, barImage, cursorImage, panelImage;

    /**
     * Counts stages. beginTurn loads file stageIndex and then increments it, so during play it is
     * one past the loaded file's index and 1 means the first stage.
     */
    public int stageIndex = 0;
    /**
     * Value of stageIndex at which clearing a stage opens the story screen in MODE_SECOND instead
     * of the dialog screen.
     */
    public final int sequenceLength = 6;
    /**
     * When true, beginTurn neither reloads the stage nor opens the briefing or the tutorial.
     * Several paths reset it to false.
     */
    public boolean keepState;

    /**
     * Cheat progress: cheatIndex counts the matched keys of cheatCode, cheatUnlocked is set after
     * all four, and cheatKey keeps the key that followed them.
     */
    boolean cheatUnlocked;
    int cheatKey = -1;
    int[] cheatCode = new int[]{55, 55, 57, 57};
    int cheatIndex = 0;

    /**
     * Queues the six image paths in items. The position of each path is the index init later
     * passes to getItem, so the two orders must match.
     */
    public StageScreen() {
        this.items = new Vector();
        this.attackTargets = new Vector();
        this.movePath = new Vector();
        this.moveRange = new Vector();
        this.items.addElement(this.mapImagePath);
        this.items.addElement(this.npcImagePath);
        this.items.addElement(this.moveImagePath);
        this.items.addElement(this.annexImagePath);
        this.items.addElement(this.selectImagePath);
        this.items.addElement(this.rimImagePath);
        this.savedPos = new short[4];
    }

    /**
     * Depends on the canvas having loaded items in the constructor's order. beginTurn then loads
     * stage stageIndex (0 on a new screen) unless keepState is set.
     */
    public void init(MainCanvas canvas) {
        this.game = canvas;
        actionMenu = new ActionMenu(this.game);
        this.mapImage  = this.game.getItem(0);
        this.unitImage = this.game.getItem(1);
        this.fogImage  = this.game.getItem(2);
        this.barImage  = this.game.getItem(3);
        this.cursorImage = this.game.getItem(4);
        this.panelImage  = this.game.getItem(5);
        beginTurn();
    }

    /**
     * Renders one frame and advances the state machine. Map and units are drawn first, so
     * drawUnits has recorded unitScreenX and unitScreenY before states 5 and 6 place text there.
     * The states are: 0, 2 and 4 cursor; 1 action menu; 3 move; 5 and 6 heal or damage float; 7
     * turn panel; 8, 11, 13 and 16 message boxes; 9 enemy pause; 10 pause menu; 12 briefing; 14
     * strike pose; 15 spawn tour.
     */
    public boolean draw() {
        // counter wraps at 100 (99 becomes 0). Most timed states reset it to 0 on entry and
        // compare it with a small limit.
        counter = ++counter % 100;
        drawMap();
        drawUnits();

        switch (state) {
            case 0: // MODE_IDLE
            case 2: // moving
            case 4: // attack_select
                drawCursor();
                scrollCamera();
                break;
            case 1: // options menu
                // The menu is placed at the active unit's screen position.
                actionMenu.drawAt(units[activeIndex].x - cameraX,
                        units[activeIndex].y - cameraY);
                break;
            case 3: // executing move
                // The camera follows the unit on every frame while moveUnit steps it along the
                // path.
                centerCameraOn(activeIndex);
                moveUnit(units[activeIndex], movePath);
                break;
            case 5:
            case 6:
                // The text rises one pixel per frame because its y subtracts counter. state - 5
                // picks white for healing (5) and red for damage (6).
                drawShadowedText(unitScreenX, unitScreenY - counter, state - 5, damageText);
                if (state == 6) {
                    // At frame 10 of state 6, activeIndex is the target, so its own health decides
                    // whether it is removed. The swap then hands the turn back to the attacker.
                    if (counter == 10) {
                        // A target at 0 or below frees its tile and gets status 4, which every
                        // selection and win check skips.
                        if (units[activeIndex].health <= 0) {
                            deployments[units[activeIndex].row][units[activeIndex].column].ownerId = -1;
                            units[activeIndex].status = 4;
                        } else {
                            units[activeIndex].status = 0;
                        }
                        int temp = otherIndex;
                        otherIndex = activeIndex;
                        activeIndex = temp;
                    }
                } else if (counter == 10) {
                    units[activeIndex].status = 5;
                }
                // Once the float ends, the next step is chosen in order: the enemy turn returns to
                // state 9, tutorial step 10 may show, panel 2 shows if every enemy is at status 4,
                // another ready unit of the side is selected, or the turn passes.
                if (counter > 10) {
                    panelX = 0;
                    if (turnSide == 1) {
                        counter = 0;
                        state = 9;
                    } else if (dialogStep == 10) {
                        messageLines = MissionText.tutorialLines[dialogStep];
                        state = 16;
                    } else if (opponentsDefeated()) {
                        turnSide = 2;
                        state = 7;
                        counter = 0;
                        panelX = (short)this.game.screenWidth;
                    } else if (selectUnitOfSide(turnSide)) {
                        state = 0;
                    } else if (switchTurnSide()) {
                        panelX = (short)this.game.screenWidth;
                        counter = 0;
                        state = 7;
                    } else {
                        turnSide = 2;
                        state = 7;
                        counter = 0;
                        panelX = (short)this.game.screenWidth;
                    }
                }
                break;
            case 7:
                slidePanel();
                break;
            case 8:
            case 16:
                // State 8 closes itself inside drawMessageBox after 20 frames; state 16 waits for
                // a key.
                drawMessageBox();
                break;
            case 9:
                // The enemy takes one action every six frames.
                if (counter > 5) {
                    counter = 0;
                    handleAction();
                }
                break;
            case 10:
                drawMenu();
                break;
            case 11:
                drawMessageBox();
                break;
            case 12:
                // Text appears only once the panel is fully open. revealEnd grows by one character
                // per frame and stops at the page end that drawTypedText computed.
                if (animatePanelOpen()) {
                    drawTypedText();
                    revealEnd++;
                    if (revealEnd > revealLimit) {
                        revealEnd--;
                    }
                }
                break;
            case 13:
                drawMessageBox();
                break;
            case 14:
                // The attacker holds its strike pose for 11 frames before the damage lands.
                if (counter > 10) {
                    units[activeIndex].status = 5;
                    // The damage was stored in the target's changeAmount when the attack was chosen,
                    // copied from the attacker's damage.
                    damageText = "-" + units[otherIndex].changeAmount;
                    units[otherIndex].health -= units[otherIndex].changeAmount;
                    // Health is clamped at 0, which state 6 then treats as defeated.
                    if (units[otherIndex].health < 0) {
                        units[otherIndex].health = 0;
                    }
                    units[otherIndex].status = 2;
                    int temp = otherIndex;
                    otherIndex = activeIndex;
                    activeIndex = temp;
                    // The camera centers on the target while its damage floats.
                    centerCameraOn(activeIndex);
                    counter = 0;
                    state = 6;
                }
                break;
            case 15:
                // Every six frames the camera jumps to the unit on the next spawn point, and the
                // turn panel slides in after the last one. State 13 leaves counter at 21, so the
                // first jump happens on the next frame.
                if (counter > 5) {
                    counter = 0;
                    if (spawnIndex < spawnPoints.length) {
                        activeIndex = deployments[spawnPoints[spawnIndex][1]][spawnPoints[spawnIndex][0]].ownerId;
                        centerCameraOn(activeIndex);
                        spawnIndex++;
                    } else {
                        state = 7;
                    }
                }
                break;
        }
        return false;
    }

    public void release() {
        // game is null if init never ran, and resetItems is skipped in that case.
        if (this.game != null) {
            this.game.resetItems();
        }
    }

    /**
     * Dispatches a key by state. In states 0, 2 and 4 the arrows (-1 to -4) set cameraDirection,
     * -10 selects, and -6 or 51 cancels. The other states each use their own small set of keys.
     */
    public void handleKey(int key) {
        switch (state) {
            case 0: // MODE_IDLE
            case 2: // moving
            case 4: // attack_select
                if (state == 0) {
                    // Only keys pressed in state 0 feed the cheat. If it switches the state to 7,
                    // the rest of this method no longer matches that state, so the key does
                    // nothing else.
                    checkCheatCode(key);
                }
                boolean cancel = false;
                switch (key) {
                    // In state 0, -6 opens the pause menu. cancel is set too, but state is 10 by
                    // then, so the cancel switch below matches nothing. In states 2 and 4, -6
                    // cancels like 51.
                    case -6:
                        switch (state) {
                            case 0:
                                menuCursor = 0;
                                state = 10;
                                break;
                        }
                        cancel = true;
                        break;
                    case -1:
                        cameraDirection = 0;
                        break;
                    case -2:
                        cameraDirection = 1;
                        break;
                    case -3:
                        cameraDirection = 2;
                        break;
                    case -4:
                        cameraDirection = 3;
                        break;
                    case 51: // Key_NUM3
                        cancel = true;
                        break;
                    case -10: // Key_Select
                        switch (state) {
                            case 0:
                                // activeIndex is taken from the tile under the cursor, and is -1
                                // for an empty tile.
                                activeIndex = deployments[cursorRow][cursorCol].ownerId;
                                if (activeIndex != -1) {
                                    // Only a player unit that has not acted this turn can be
                                    // moved. Selecting an enemy shows a message, which state 8
                                    // closes.
                                    if (units[activeIndex].side == 0 && units[activeIndex].status != 5) {
                                        markMoveRange(units[activeIndex]);
                                        // Tutorial step 2 explains movement first, and its key
                                        // handler enters state 2 afterwards.
                                        if (dialogStep == 2) {
                                            messageLines = MissionText.tutorialLines[dialogStep];
                                            state = 16;
                                        } else {
                                            state = 2;
                                        }
                                    } else if (units[activeIndex].side == 1) {
                                        messageLines = MissionText.cannotControlEnemyMessage;
                                        counter = 0;
                                        state = 8;
                                    }
                                }
                                break;
                            case 2:
                                // The unit moves only if the cursor tile is in the reach list;
                                // otherwise nothing changes.
                                startMove(cursorCol, cursorRow, units[activeIndex]);
                                break;
                            case 4:
                                attemptAttack();
                                break;
                        }
                        break;
                }
                if (cancel) {
                    switch (state) {
                        // Cancelling a move clears the shaded reach tiles and returns to free
                        // cursor mode.
                        case 2: // back to idle
                            clearTargetFlags(attackTargets);
                            clearSelections();
                            centerCameraOn(activeIndex);
                            state = 0;
                            break;
                        // Cancelling a target choice clears the strike tiles and reopens the
                        // action menu. The unit stays on its new tile.
                        case 4: // back to select
                            clearTargetFlags(moveRange);
                            clearSelections();
                            state = 1;
                            centerCameraOn(activeIndex);
                            break;
                    }
                }
                break;
            case 1:
                switch (actionMenu.handleKey(key)) {
                    case ActionMenu.ACTION_ATTACK:
                        // Strike tiles are computed from the unit's current tile, after any move.
                        computeReach(deployments[units[activeIndex].row][units[activeIndex].column]);
                        if (dialogStep == 8) {
                            messageLines = MissionText.tutorialLines[dialogStep];
                            state = 16;
                        } else {
                            state = 4;
                        }
                        break;
                    case ActionMenu.ACTION_REST:
                        // Resting heals 10, clamped at maxHealth, and shows the +10 float (state
                        // 5), which then marks the unit as acted. Example: 95 of 100 becomes 100,
                        // though the float still reads +10. At full health the unit only ends its
                        // action.
                        if (units[activeIndex].health < units[activeIndex].maxHealth) {
                            units[activeIndex].health += 10;
                            units[activeIndex].changeAmount = 10;
                            if (units[activeIndex].health > units[activeIndex].maxHealth) {
                                units[activeIndex].health = units[activeIndex].maxHealth;
                            }
                            counter = 0;
                            state = 5;
                            damageText = "+" + units[activeIndex].changeAmount;
                            units[activeIndex].status = 3;
                        } else {
                            units[activeIndex].status = 5;
                            if (selectUnitOfSide(turnSide)) {
                                state = 0;
                            } else if (switchTurnSide()) {
                                panelX = (short)this.game.screenWidth;
                                counter = 0;
                                state = 7;
                            } else {
                                turnSide = 2;
                                state = 7;
                                counter = 0;
                                panelX = (short)this.game.screenWidth;
                            }
                        }
                        break;
                    case ActionMenu.ACTION_RETURN:
                        // Return puts the unit back where it stood before its move.
                        undoMove();
                        break;
                    case ActionMenu.ACTION_END_TURN:
                        // Ending the turn hands over even if other player units have not acted. If
                        // no enemy unit can be selected, panel 2 follows.
                        if (switchTurnSide()) {
                            panelX = (short)this.game.screenWidth;
                            counter = 0;
                            state = 7;
                        } else {
                            turnSide = 2;
                            state = 7;
                            counter = 0;
                            panelX = (short)this.game.screenWidth;
                        }
                        break;
                }
                break;
            case 8:
                // Any key closes the message early and returns to the state it came from.
                if (moveRange.size() != 0) {
                    state = 4;
                } else {
                    state = 0;
                }
                break;
            case 10:
                switch (key) {
                    case -6:
                        switch (menuCursor) {
                            case 0:
                                // Save steps stageIndex back so it equals the loaded file's index
                                // again, since beginTurn increments it after loading.
                                stageIndex--;
                                this.game.saveMenu.state = SaveMenu.MODE_SAVE;
                                this.game.loadingScreen.startLoad(this, this.game.saveMenu);
                                break;
                            case 1:
                                this.game.loadingScreen.startLoad(this, this.game.menuScreen);
                                break;
                            case 2:
                                state = 0;
                                break;
                        }
                        break;
                    case -1:
                        // Up and down wrap around the option list.
                        menuCursor--;
                        if (menuCursor < 0) {
                            menuCursor = (short)(MissionText.menuOptionsA.length - 1);
                        }
                        break;
                    case -2:
                        menuCursor++;
                        if (menuCursor == MissionText.menuOptionsA.length) {
                            menuCursor = 0;
                        }
                        break;
                    case 51: // Key_NUM3
                        state = 0;
                        break;
                }
                break;
            case 11:
                switch (key) {
                    case -10: // Key_Select
                        this.game.loadingScreen.startLoad(this, this.game.menuScreen);
                        break;
                    case 51: // Key_NUM3
                        // Retry steps stageIndex back and clears keepState, so beginTurn reloads
                        // the same stage file from scratch.
                        stageIndex--;
                        keepState = false;
                        beginTurn();
                        break;
                }
                break;
            case 12:
                if (key == -10) { // Key_Select
                    // Select is ignored until the panel is fully open. After that it first
                    // completes the current page, then turns to the next page, and after the last
                    // page leaves the briefing.
                    if (panelX == PANEL_WIDTH) {
                        if (revealEnd < revealLimit) {
                            revealEnd = revealLimit;
                        } else if (revealLimit < briefingChars.length) {
                            revealStart += revealStep;
                            revealEnd = revealStart;
                        } else if (turnSide == 2 && stageIndex == 1) {
                            MissionText.tutorialLines = null;
                            this.game.storyScreen.state = StoryScreen.MODE_FIRST;
                            this.game.loadingScreen.startLoad(this, this.game.storyScreen);
                        } else {
                            // Otherwise the chapter title and the campaign name are shown, and
                            // panelX is set so the turn panel later slides in from the right.
                            panelX = (short)this.game.screenWidth;
                            messageLines = new String[2];
                            messageLines[0] = MissionText.chapterTitles[stageIndex - 1];
                            messageLines[1] = MissionText.campaignName;
                            state = 13;
                        }
                    }
                }
                break;
            case 13:
                // Any key starts the spawn tour. A counter above 5 makes its first camera jump
                // happen on the next frame.
                counter = 21;
                state = 15;
                break;
            case 16:
                // Each key moves the tutorial one step on, either replacing messageLines or
                // returning to the state the next step needs (0, 2, 1 or 4). Steps 1, 2, 4, 8 and
                // 10 are opened elsewhere, when the player first reaches that point of play.
                switch (dialogStep) {
                    case 0:
                        switch (key) {
                            case -10: // Key_Select
                                // Select starts the tutorial. The briefing comes first, and
                                // slidePanel later opens step 1.
                                dialogStep++;
                                state = 12;
                                break;
                            case 51: // Key_NUM3
                                // NUM3 skips the tutorial: with step -1 no step check fires again.
                                dialogStep = -1;
                                state = 12;
                                break;
                        }
                        break;
                    case 1:
                        dialogStep++;
                        state = 0;
                        break;
                    case 2:
                        dialogStep++;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        break;
                    case 3:
                        dialogStep++;
                        state = 2;
                        break;
                    case 4:
                        dialogStep++;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        break;
                    case 5:
                        dialogStep++;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        break;
                    case 6:
                        dialogStep++;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        break;
                    case 7:
                        dialogStep++;
                        state = 1;
                        break;
                    case 8:
                        dialogStep++;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        break;
                    case 9:
                        dialogStep++;
                        state = 4;
                        break;
                    case 10:
                        // Step 10 ends the tutorial and resumes play exactly as state 6 would
                        // have.
                        dialogStep = 11;
                        if (selectUnitOfSide(turnSide)) {
                            state = 0;
                        } else if (switchTurnSide()) {
                            panelX = (short)this.game.screenWidth;
                            counter = 0;
                            state = 7;
                        } else {
                            turnSide = 2;
                            state = 7;
                            counter = 0;
                            panelX = (short)this.game.screenWidth;
                        }
                        break;
                }
                break;
        }
    }

    public void onTick(int tick) {
        // Stops the cursor from scrolling, since scrollCamera has no case for 4.
        cameraDirection = 4;
    }

    public void drawMenu() {
        // The box is sized by the width of the first option plus 2 and by the option count, and is
        // centered with a 2 px dark border. The option at menuCursor is drawn red.
        int width = this.game.defaultFont.stringWidth(MissionText.menuOptionsA[0]) + 2;
        int height = (this.game.defaultFont.getHeight() + 2) * MissionText.menuOptionsA.length;
        int x = (this.game.screenWidth - width) / 2;
        int y = (this.game.screenHeight - height) / 2;
        this.game.graphics.setColor(43, 68, 25);
        this.game.graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
        this.game.graphics.setColor(86, 147, 41);
        this.game.graphics.fillRect(x, y, width, height);
        for (int i = 0; i < MissionText.menuOptionsA.length; ++i) {
            this.game.graphics.setColor(255, 255, 255);
            if (i == menuCursor) {
                this.game.graphics.setColor(255, 0, 0);
            }
            this.game.graphics.drawString(MissionText.menuOptionsA[i], x + 1,
                    y + 1 + i * (this.game.defaultFont.getHeight() + 2), 0);
        }
    }

    // Grows the text panel downwards; true once it is fully open.
    public boolean animatePanelOpen() {
        int x = (this.game.screenWidth - PANEL_WIDTH) / 2;
        int y = (this.game.screenHeight - PANEL_HEIGHT) / 2;
        this.game.graphics.setColor(43, 68, 25);
        this.game.graphics.fillRect(x, y, PANEL_WIDTH, panelX);
        this.game.graphics.setColor(86, 147, 41);
        this.game.graphics.fillRect(x + 2, y + 2, PANEL_WIDTH - 4, panelX - 4);
        // panelX serves as the current height and grows 10 px per frame after each draw: 0, 10,
        // ..., 90, then 100 is clamped to 95 and the panel counts as open.
        panelX += 10;
        if (panelX >= PANEL_WIDTH) {
            panelX = PANEL_WIDTH;
            return true;
        }
        return false;
    }

    /**
     * Draws one page of briefingChars, with every character advanced by the width of the first
     * one. A page holds (95 / charWidth) columns times (95 / lineHeight) lines. Example: width 6
     * and height 14 give 15 × 6 = 90 characters, so revealLimit is revealStart + 90, cut at the
     * text length.
     */
    public void drawTypedText() {
        int lineHeight = this.game.defaultFont.getHeight() + 2;
        int charWidth = this.game.defaultFont.charWidth(briefingChars[0]);
        int x = (this.game.screenWidth - PANEL_WIDTH) / 2 + 2;
        int y = (this.game.screenHeight - PANEL_HEIGHT) / 2 + 2;
        revealStep = (short)((PANEL_WIDTH / charWidth) * (PANEL_HEIGHT / lineHeight));
        revealLimit = (short)(revealStart + revealStep);
        if (revealLimit > briefingChars.length) {
            revealLimit = (short)briefingChars.length;
        }
        this.game.graphics.setColor(255, 255, 255);
        for (int i = revealStart; i < revealEnd; ++i) {
            this.game.graphics.drawChars(briefingChars, i, 1, x + 3, y + 3, 0);
            x += charWidth;
            // Wraps to a new line when the next character would pass the panel's right inner edge,
            // and stops once a line would pass the bottom edge.
            if (x + charWidth > this.game.screenWidth - (this.game.screenWidth - PANEL_WIDTH) / 2 - 2) {
                x = (this.game.screenWidth - PANEL_WIDTH) / 2 + 2;
                y += lineHeight;
                if (y + lineHeight > this.game.screenHeight - (this.game.screenHeight - PANEL_HEIGHT) / 2 - 2) {
                    return;
                }
            }
        }
    }

    /**
     * Draws only the tiles inside the camera window. Example: cameraX 30 gives columns 1 to 7 (170
     * / 20 = 8 is exclusive), with the first one drawn at x -10.
     */
    public void drawMap() {
        int startCol = cameraX / TILE_SIZE;
        int endCol = cameraRight / TILE_SIZE;
        int startRow = cameraY / TILE_SIZE;
        int endRow = cameraBottom / TILE_SIZE;
        int startX = startCol * TILE_SIZE - cameraX;
        int startY = startRow * TILE_SIZE - cameraY;

        for (int row = startRow; row < endRow; ++row) {
            int x = startX;
            for (int col = startCol; col < endCol; ++col) {
                // The tile id selects a 20 px column of mapImage. A tile with a budget above -1
                // gets the fog overlay on top.
                this.game.drawSprite(x, startY, TILE_SIZE, TILE_SIZE, deployments[row][col].id * TILE_SIZE, 0, this.mapImage);
                if (deployments[row][col].budget > -1) {
                    this.game.drawSprite(x, startY, TILE_SIZE, TILE_SIZE, 0, 0, this.fogImage);
                }
                x += TILE_SIZE;
            }
            startY += TILE_SIZE;
        }
    }

    /**
     * Draws each unit with its health bar and status overlay. A status-2 unit is hidden on even
     * frames, so it blinks while hit.
     */
    public void drawUnits() {
        for (int i = 0; i < units.length; ++i) {
            int x = units[i].x - cameraX;
            int y = units[i].y - cameraY;
            // A unit at status 4 inside the view is skipped.
            if (x > -TILE_SIZE && x < this.game.screenWidth &&
                    y > -TILE_SIZE && y < this.game.screenHeight &&
                    units[i].status == 4) {
                continue;
            }
            if (units[i].status == 2 && counter % 2 == 0) {
                continue;
            }
            // Four frames per unit type: facing (0 or 2) plus the 0/1 animation frame. Example:
            // type 1, facing 2, odd counter is frame 7, at x 140.
            this.game.drawSprite(x, y, TILE_SIZE, TILE_SIZE,
                    (units[i].type * 4 + units[i].facing + counter % 2) * TILE_SIZE, 0, this.unitImage);
            // The bar background is 20 px wide from x 80 of barImage. The fill row below it is cut
            // to health / healthPerPixel pixels.
            this.game.drawSprite(x, y - 3, TILE_SIZE, 10, TILE_SIZE * 4, 0, this.barImage);
            this.game.drawSprite(x, y - 3, units[i].health / units[i].healthPerPixel, 10, TILE_SIZE * 4, 10, this.barImage);

            switch (units[i].status) {
                case 1:
                    // Attack overlay below the unit, two frames starting at x facing * 20; for
                    // example, facing 2 uses 40 and 60.
                    this.game.drawSprite(x, y + 3, TILE_SIZE, TILE_SIZE,
                            units[i].facing * TILE_SIZE + counter % 2 * TILE_SIZE, 0, this.barImage);
                    break;
                case 2:
                case 3:
                    // Stored for the floating text of states 5 and 6.
                    unitScreenX = (short)x;
                    unitScreenY = (short)y;
                    break;
                case 5:
                    // Acted marker: side 0 draws 11 px from x 100, and side 1 draws 17 px from x
                    // 111.
                    this.game.drawSprite(x, y + 6,
                            11 + units[i].side * 6, TILE_SIZE,
                            TILE_SIZE * 5 + units[i].side * 11, 0, this.barImage);
                    break;
            }
        }
    }

    /**
     * Draws the text over a black shadow 1 px down and right. redFade 0 gives white and 1 gives
     * red (255, 0, 0).
     */
    public void drawShadowedText(int x, int y, int redFade, String text) {
        this.game.graphics.setColor(0);
        this.game.graphics.drawString(text, x + 1, y + 1, 0);
        this.game.graphics.setColor(255, 255 - 255 * redFade, 255 - 255 * redFade);
        this.game.graphics.drawString(text, x, y, 0);
    }

    /**
     * cursorCol and cursorRow are refreshed here each frame, so key handling sees the tile under
     * the last drawn cursor. The cursor image switches frames every 3 frames (counter / 3 % 2),
     * and the unit name box appears only in state 0.
     */
    public void drawCursor() {
        cursorCol = (short)(activeUnitX / TILE_SIZE);
        cursorRow = (short)(activeUnitY / TILE_SIZE);
        this.game.drawSprite(activeUnitX - cameraX, activeUnitY - cameraY,
                TILE_SIZE, TILE_SIZE, counter / 3 % 2 * TILE_SIZE, 0, this.cursorImage);
        if (state == 0) {
            drawUnitInfo();
        }
    }

    public void drawMessageBox() {
        // Centered box as wide as messageLines[0] plus margins, one font line plus 2 px per line,
        // with each line centered on its own.
        int width = this.game.defaultFont.stringWidth(messageLines[0]);
        int height = (this.game.defaultFont.getHeight() + 2) * messageLines.length;
        int x = (this.game.screenWidth - width) / 2;
        int y = (this.game.screenHeight - height) / 2;
        this.game.graphics.setColor(43, 68, 25);
        this.game.graphics.fillRect(x - 4, y - 4, width + 8, height + 8);
        this.game.graphics.setColor(86, 147, 41);
        this.game.graphics.fillRect(x - 2, y - 2, width + 4, height + 4);
        this.game.graphics.setColor(255, 255, 255);
        for (int i = 0; i < messageLines.length; ++i) {
            int lineX = (this.game.screenWidth - this.game.defaultFont.stringWidth(messageLines[i])) / 2;
            this.game.graphics.drawString(messageLines[i], lineX, y, 0);
            y += this.game.defaultFont.getHeight() + 2;
        }
        // State 8 closes itself after 20 frames, returning to state 4 if strike tiles are listed
        // and to 0 otherwise.
        if (state == 8 && counter > 20) {
            counter = 0;
            if (moveRange.size() != 0) {
                state = 4;
            } else {
                state = 0;
            }
        }
    }

    public void drawUnitInfo() {
        // Shows the name of the unit under the cursor in a 37 px box to the right of the cursor,
        // moved to the left side when it would pass the screen edge. Side 0 uses red text and
        // other sides blue. An empty tile shows nothing.
        byte unitId = deployments[cursorRow][cursorCol].ownerId;
        int x = activeUnitX - cameraX + TILE_SIZE;
        int y = activeUnitY - cameraY;
        int height = this.game.defaultFont.getHeight() + 2;
        int width = 37;
        if (unitId != -1) {
            if (x + width > this.game.screenWidth) {
                x = x - width - TILE_SIZE;
            }
            if (y + height > this.game.screenHeight) {
                y = y + height - this.game.screenHeight;
            }
            this.game.graphics.setColor(47, 66, 86);
            this.game.graphics.fillRect(x, y, width + 1, height + 1);
            this.game.graphics.setColor(214, 219, 224);
            this.game.graphics.fillRect(x, y, width, height);
            if (units[unitId].side == 0) {
                this.game.graphics.setColor(250, 73, 73);
            } else {
                this.game.graphics.setColor(73, 118, 250);
            }
            this.game.graphics.drawString(Unit.UNIT_NAMES[units[unitId].type],
                    x + 1 + (width - this.game.defaultFont.stringWidth(Unit.UNIT_NAMES[units[unitId].type])) / 2,
                    y + 1, 0);
        }
    }

    /**
     * Moves the turn or outcome panel 20 px left per frame. On reaching the center it waits until
     * counter reaches 20, then slides off the left edge and picks what follows by turnSide.
     */
    public void slidePanel() {
        // Face 0, style 0 and size 16 are the MIDP system face, plain style and large size.
        Font bigFont = Font.getFont(0, 0, 16);
        int panelWidth = this.panelImage.width;
        int panelHeight = this.panelImage.height;
        int screenX = (this.game.screenWidth - panelWidth) / 2;
        int screenY = (this.game.screenHeight - panelHeight) / 2;

        this.game.drawSprite(this.panelX, screenY, panelWidth, panelHeight, 0, 0, this.panelImage);
        this.game.graphics.setFont(bigFont);
        this.game.graphics.setColor(MissionText.statusColors[turnSide]);
        this.game.graphics.drawString(MissionText.statusMessages[turnSide],
                this.panelX + 16, screenY + 9, 0);
        this.game.graphics.setFont(this.game.defaultFont);

        this.panelX -= TILE_SIZE;
        // While the panel is held at the center, counter rises twice per frame: once here and once
        // in draw.
        if (counter < 20) {
            if (this.panelX <= screenX) {
                this.panelX = (short)screenX;
                ++counter;
            }
        } else {
            if (this.panelX < 0 - panelWidth) {
                // Outcome 2: stage 1 goes on to the closing briefing, stage sequenceLength to the
                // second story screen, and any other stage to the dialog screen with keepState
                // cleared.
                if (turnSide == 2) {
                    if (stageIndex == 1) {
                        revealEnd = 0;
                        revealStart = 0;
                        briefingChars = MissionText.missionBriefings[MissionText.missionBriefings.length - 1].toCharArray();
                        state = 12;
                    } else if (stageIndex == sequenceLength) {
                        this.game.storyScreen.state = StoryScreen.MODE_SECOND;
                        this.game.loadingScreen.startLoad(this, this.game.storyScreen);
                    } else {
                        keepState = false;
                        this.game.loadingScreen.startLoad(this, this.game.dialogScreen);
                    }
                } else if (turnSide == 3) {
                    // Outcome 3 asks the yes/no question of state 11.
                    messageLines = MissionText.yesNoOptions;
                    state = 11;
                } else {
                    // A normal turn panel leads to state 0 for the player or 9 for the enemy (9 ×
                    // turnSide), unless tutorial step 1 is due.
                    if (dialogStep == 1) {
                        state = 16;
                        messageLines = MissionText.tutorialLines[dialogStep];
                        this.panelX = 0;
                        counter = 0;
                    } else {
                        state = (byte)(9 * turnSide + MODE_IDLE);
                        this.panelX = 0;
                        counter = 0;
                    }
                }
            }
        }
    }

    /**
     * Starts the stage at stageIndex: it loads the stage unless keepState is set, then increments
     * stageIndex. The first stage opens tutorial step 0 in state 16, later stages open the
     * briefing in state 12 and drop the tutorial lines, and with keepState play resumes in state
     * 0. turnSide 0 gives the player the first turn.
     */
    public void beginTurn() {
        if (!keepState) {
            loadStage(stageIndex);
        }
        state = 0;
        ++stageIndex;
        dialogStep = -1;
        cameraDirection = 4;
        counter = 0;
        if (stageIndex == 1 && !keepState) {
            ++dialogStep;
            messageLines = MissionText.tutorialLines[dialogStep];
            state = 16;
        } else if (!keepState) {
            state = 12;
            MissionText.tutorialLines = null;
        }
        panelX = 0;
        turnSide = 0;
        revealEnd = 0;
        revealStart = 0;
        revealLimit = 0;
        spawnIndex = 0;
    }

    /**
     * Units match a side by their side value. Status 5 marks a unit that has already acted this
     * turn.
     */
    public boolean selectUnitOfSide(int side) {
        // The first match in array order becomes active and the camera centers on it. A false
        // result leaves activeIndex unchanged.
        for (int i = 0; i < units.length; ++i) {
            if (units[i].side == side && units[i].status != 5 && units[i].status != 4) {
                activeIndex = i;
                centerCameraOn(activeIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * Alternates turnSide between 0 and 1 (1 becomes 0) and sets every status except 4 back to 0,
     * clearing acted and hurt marks. It then tries to select a unit of the new side.
     */
    public boolean switchTurnSide() {
        turnSide = (byte)((turnSide + 1) % 2);
        for (int i = 0; i < units.length; ++i) {
            if (units[i].status != 4) {
                units[i].status = 0;
            }
        }
        return selectUnitOfSide(turnSide);
    }

    /**
     * One enemy action per call. If no player units remain, the turnSide 3 panel follows.
     * Otherwise the next ready enemy moves to strike, heals by 10 if below maxHealth, or just ends its
     * action.
     */
    public void handleAction() {
        Deployment target;
        if (opponentsDefeated()) {
            turnSide = 3;
            state = 7;
            counter = 0;
            panelX = (short)this.game.screenWidth;
        } else if (selectUnitOfSide(turnSide)) {
            markMoveRange(units[activeIndex]);
            if ((target = findAttackTarget(attackTargets)) != null) {
                // The unit moves to the chosen tile and moveUnit starts the strike on arrival.
                // startMove has already reset the budgets of the reach tiles, so the list is only
                // emptied here.
                startMove(target.column, target.row, units[activeIndex]);
                attackTargets.removeAllElements();
            } else if (units[activeIndex].health < units[activeIndex].maxHealth) {
                units[activeIndex].changeAmount = 10;
                units[activeIndex].health += units[activeIndex].changeAmount;
                if (units[activeIndex].health > units[activeIndex].maxHealth) {
                    units[activeIndex].health = units[activeIndex].maxHealth;
                }
                units[activeIndex].status = 3;
                damageText = "+" + units[activeIndex].changeAmount;
                state = 5;
                counter = 0;
                // Budgets must be reset before the list is emptied; otherwise the tiles would stay
                // shaded and block the next flood.
                clearTargetFlags(attackTargets);
                attackTargets.removeAllElements();
            } else {
                units[activeIndex].status = 5;
                clearTargetFlags(attackTargets);
                attackTargets.removeAllElements();
            }
        } else if (switchTurnSide()) {
            state = 7;
            counter = 0;
            panelX = (short)this.game.screenWidth;
        } else {
            turnSide = 3;
            state = 7;
            counter = 0;
            panelX = (short)this.game.screenWidth;
        }
    }

    /**
     * Enemy targeting. For every tile the unit can reach, it applies each strike offset and looks
     * for a player unit (side 0). It returns the tile to move to for striking the player unit
     * with the lowest health; on a tie the first found wins. It also leaves that unit in otherIndex,
     * which moveUnit reads on arrival, and returns null with otherIndex -1 when nothing is in
     * reach.
     */
    public Deployment findAttackTarget(Vector vector) {
        otherIndex = -1;
        Deployment deployment = null;
        // The reach list includes the unit's own tile, so a target already in range can be struck
        // without moving. Example: with player units at health 30 and 20 both in reach, the tile
        // that strikes the 20 is returned.
        for (int i = 0; i < vector.size(); ++i) {
            Deployment item = (Deployment)vector.elementAt(i);
            // strikeColumns[j] and strikeRows[j] are used together as the column and row offset of
            // the j-th tile the unit can strike.
            for (int j = 0; j < units[activeIndex].strikeColumns.length; ++j) {
                if ((item.column + units[activeIndex].strikeColumns[j]) < deployments[0].length &&
                        (item.column + units[activeIndex].strikeColumns[j]) > -1 &&
                        (item.row + units[activeIndex].strikeRows[j]) < deployments.length &&
                        (item.row + units[activeIndex].strikeRows[j]) > -1) {
                    if (deployments[(item.row + units[activeIndex].strikeRows[j])][(item.column + units[activeIndex].strikeColumns[j])].ownerId != -1 &&
                            units[deployments[(item.row + units[activeIndex].strikeRows[j])][(item.column + units[activeIndex].strikeColumns[j])].ownerId].side == 0) {
                        if (otherIndex == -1) {
                            otherIndex = deployments[(item.row + units[activeIndex].strikeRows[j])][(item.column + units[activeIndex].strikeColumns[j])].ownerId;
                            deployment = item;
                        } else if (units[otherIndex].health > units[deployments[(item.row + units[activeIndex].strikeRows[j])][(item.column + units[activeIndex].strikeColumns[j])].ownerId].health) {
                            otherIndex = deployments[(item.row + units[activeIndex].strikeRows[j])][(item.column + units[activeIndex].strikeColumns[j])].ownerId;
                            deployment = item;
                        }
                    }
                }
            }
        }
        if (otherIndex != -1) {
            return deployment;
        }
        return null;
    }

    /**
     * Moves the cursor onto the unit and places the camera 60 px (3 tiles) up and left of it. Past
     * the far edge it becomes mapWidth - 128. Example: on a 10-column (200 px) map, unit x 180
     * gives 120, which becomes 72, so cameraRight is 212 and drawMap stops at column 212 / 20 =
     * 10, the column count.
     */
    public void centerCameraOn(int index) {
        activeUnitX = units[index].x;
        activeUnitY = units[index].y;
        cameraX = (short)(activeUnitX - 60);
        cameraY = (short)(activeUnitY - 60);
        if (cameraX < 0) {
            cameraX = 0;
        } else if (cameraX > mapWidth - 140) {
            cameraX = (short)(mapWidth - 140 + textPadX);
        }
        if (cameraY < 0) {
            cameraY = 0;
        } else if (cameraY > mapHeight - 140) {
            cameraY = (short)(mapHeight - 140 + textPadX);
        }
        cameraRight = (short)(cameraX + 140);
        cameraBottom = (short)(cameraY + 140);
    }

    public void clearSelections() {
        // Empties the three tile lists without touching budgets. Where tiles were marked, callers
        // first reset the budgets with clearTargetFlags.
        movePath.removeAllElements();
        attackTargets.removeAllElements();
        moveRange.removeAllElements();
    }


    /**
     * Tiles must be back at -1 before the next flood, because expandFrontier only enters tiles
     * holding less than it offers and drawMap shades any tile above -1.
     */
    public void clearTargetFlags(Vector vector) {
        for (int i = 0; i < vector.size(); ++i) {
            ((Deployment)vector.elementAt(i)).budget = -1;
        }
    }

    /**
     * Only the cursor tile counts, and only if it is in the strike list. An empty tile in range
     * does nothing, a player unit shows a message through state 8, and an enemy starts the strike.
     * The target's changeAmount gets the attacker's damage, the attacker turns to face it unless
     * they share a column, and state 14 plays.
     */
    public void attemptAttack() {
        boolean canAttack = false;
        for (int i = 0; i < moveRange.size(); ++i) {
            Deployment candidate = (Deployment)moveRange.elementAt(i);
            if (cursorCol == candidate.column &&
                    cursorRow == candidate.row) {
                canAttack = true;
                break;
            }
        }
        if (canAttack) {
            byte targetOwnerId = deployments[cursorRow][cursorCol].ownerId;
            if (targetOwnerId > -1) {
                if (units[targetOwnerId].side == 0) {
                    messageLines = MissionText.cannotAttackOwnMessage;
                    counter = 0;
                    state = 8;
                } else {
                    otherIndex = targetOwnerId;
                    units[otherIndex].changeAmount = (byte)units[activeIndex].damage;
                    units[activeIndex].status = 1;
                    if (units[otherIndex].column < units[activeIndex].column) {
                        units[activeIndex].facing = 0;
                    } else if (units[otherIndex].column > units[activeIndex].column) {
                        units[activeIndex].facing = 2;
                    }
                    clearTargetFlags(moveRange);
                    clearSelections();
                    state = 14;
                    counter = 0;
                    centerCameraOn(activeIndex);
                }
            }
        }
    }

    // Marks the tiles the active unit can strike from the given tile.
    public void computeReach(Deployment deployment) {
        // strikeColumns and strikeRows are read in pairs, and offsets leading off the grid are
        // skipped. Example: offset (1, 0) from column 4, row 2 marks column 5, row 2.
        for (int i = 0; i < units[activeIndex].strikeColumns.length; ++i) {
            int col = deployment.column + units[activeIndex].strikeColumns[i];
            if (col < deployments[0].length && col > -1) {
                int row = deployment.row + units[activeIndex].strikeRows[i];
                // Tiles with a player unit are marked too, so striking one shows attemptAttack's
                // message.
                if (row < deployments.length && row > -1) {
                    // budget 0 marks the tile for the fog overlay, and expandFrontier never
                    // spreads from a tile at 0.
                    deployments[row][col].budget = 0;
                    moveRange.addElement(deployments[row][col]);
                }
            }
        }
    }

    /**
     * Valid only after a move through startMove, which filled savedPos. The current tile is
     * released first so the original tile can be claimed again.
     */
    public void undoMove() {
        deployments[units[activeIndex].row][units[activeIndex].column].ownerId = -1;
        units[activeIndex].x = savedPos[0];
        units[activeIndex].y = savedPos[1];
        units[activeIndex].column = savedPos[2];
        units[activeIndex].row = savedPos[3];
        deployments[units[activeIndex].row][units[activeIndex].column].ownerId = (byte)activeIndex;
        // The unit's status is left as it was, so it can be moved again from state 0.
        state = 0;
        centerCameraOn(activeIndex);
    }

    // Walks the unit along the path by half a tile per frame; at the end the player gets the menu
    // and the enemy strikes its chosen target.
    public void moveUnit(Unit unit, Vector path) {
        if (pathIndex < 0) {
            clearSelections();
            if (unit.side == 0) {
                // Tutorial step 4 opens only if an enemy stands on one of the unit's strike tiles;
                // otherwise the step waits for a later move.
                if (dialogStep == 4) {
                    for (int i = 0; i < units[activeIndex].strikeColumns.length; ++i) {
                        int col = units[activeIndex].column + units[activeIndex].strikeColumns[i];
                        if (col < deployments[0].length && col > -1) {
                            int row = units[activeIndex].row + units[activeIndex].strikeRows[i];
                            if (row < deployments.length && row > -1 && deployments[row][col].ownerId != -1
                                    && units[deployments[row][col].ownerId].side != units[activeIndex].side) {
                                messageLines = MissionText.tutorialLines[dialogStep];
                                state = 16;
                                return;
                            }
                        }
                    }
                    state = 1;
                } else {
                    state = 1;
                }
            } else {
                // findAttackTarget chose the enemy's target and kept it in otherIndex.
                units[otherIndex].changeAmount = (byte)units[activeIndex].damage;
                units[activeIndex].status = 1;
                clearTargetFlags(moveRange);
                clearSelections();
                if (units[otherIndex].column < units[activeIndex].column) {
                    units[activeIndex].facing = 0;
                } else if (units[otherIndex].column > units[activeIndex].column) {
                    units[activeIndex].facing = 2;
                }
                state = 14;
                counter = 0;
                centerCameraOn(activeIndex);
            }
        } else {
            Deployment step = (Deployment)path.elementAt(pathIndex);
            // The unit moves half a tile per frame, so each tile takes two frames. Example: column
            // 2 to 3 moves x from 40 to 50 to 60.
            if (unit.x < step.column * TILE_SIZE) {
                unit.x += 10;
                // facing: 0 is left and 2 is right, and it is added to the sprite
                // frame index.
                unit.facing = 2;
            } else if (unit.x > step.column * TILE_SIZE) {
                unit.x -= 10;
                unit.facing = 0;
            }
            if (unit.y < step.row * TILE_SIZE) {
                unit.y += 10;
            } else if (unit.y > step.row * TILE_SIZE) {
                unit.y -= 10;
            }
            // Ownership moves only when the tile is reached, so the grid always shows the unit on
            // a whole tile. The first path entry is the starting tile, which counts as reached at
            // once.
            if (unit.x == step.column * TILE_SIZE && unit.y == step.row * TILE_SIZE) {
                deployments[unit.row][unit.column].ownerId = -1;
                unit.column = (short)step.column;
                unit.row = (short)step.row;
                deployments[unit.row][unit.column].ownerId = (byte)activeIndex;
                pathIndex--;
            }
        }
    }

    public void markMoveRange(Unit unit) {
        // Seeds the flood with the unit's own tile at budget speed and then expands it.
        // attackTargets must be empty and all budgets -1 before the call.
        deployments[unit.row][unit.column].budget = unit.speed;
        attackTargets.addElement(deployments[unit.row][unit.column]);
        expandFrontier(attackTargets);
    }

    /**
     * Accepts the destination only if it is in the reach list. The path is built while the budgets
     * are still set, since buildPath follows them; then the old position is saved and the budgets
     * are cleared. pathIndex starts at the last path entry, the unit's own tile.
     */
    public void startMove(int targetCol, int targetRow, Unit unit) {
        boolean found = false;
        for (int i = 0; i < attackTargets.size(); ++i) {
            Deployment deployment = (Deployment)attackTargets.elementAt(i);
            if (targetCol == deployment.column &&
                    targetRow == deployment.row) {
                found = true;
                break;
            }
        }
        if (found) {
            buildPath(targetCol, targetRow, unit);
            savedPos[0] = unit.x;
            savedPos[1] = unit.y;
            savedPos[2] = unit.column;
            savedPos[3] = unit.row;
            clearTargetFlags(attackTargets);
            state = 3;
        }
        pathIndex = movePath.size() - 1;
    }

    /**
     * Walks back from the destination to the unit by stepping to a neighbour with a higher budget,
     * appending each tile. Every cost is at least 1, so budgets fall along each flood step, and
     * the tile that gave a budget is always higher, until the unit's own tile ends the recursion.
     * Example: speed 3 on plain tiles from a destination at 1 gives destination, the 2 tile, the 3
     * tile.
     */
    public void buildPath(int targetCol, int targetRow, Unit unit) {
        Deployment deployment = deployments[targetRow][targetCol];
        if (targetCol == unit.column && targetRow == unit.row) {
            movePath.addElement(deployments[targetRow][targetCol]);
            return;
        }
        movePath.addElement(deployment);
        if (targetCol > 0 &&
                deployments[targetRow][targetCol - 1].budget > deployment.budget) {
            deployment = deployments[targetRow][targetCol - 1];
        }
        if (targetCol < deployments[targetRow].length - 1 &&
                deployments[targetRow][targetCol + 1].budget > deployment.budget) {
            deployment = deployments[targetRow][targetCol + 1];
        }
        if (targetRow > 0 &&
                deployments[targetRow - 1][targetCol].budget > deployments[targetRow][targetCol].budget) {
            deployment = deployments[targetRow - 1][targetCol];
        }
        if (targetRow < deployments.length - 1 &&
                deployments[targetRow + 1][targetCol].budget > deployment.budget) {
            deployment = deployments[targetRow + 1][targetCol];
        }
        buildPath(deployment.column, deployment.row, unit);
    }

    /**
     * Flood fill of the movement range over the grid. A tile's budget is what is left of it on
     * arrival, and -1 means not reached. Each marked tile with a budget above 0 passes its budget
     * minus the neighbour's cost to any neighbour holding less. The neighbour is kept only if the
     * result is at least 0 and no unit stands on it; otherwise it goes back to -1. Example: speed
     * 3, so a plain neighbour gets 2, then a cost-2 tile beyond it gets 0 and spreads no further.
     * The call recurses until a pass adds nothing.
     */
    public void expandFrontier(Vector vector) {
        // The loop stops at the size it started with, so tiles added during this pass are spread
        // from in the next pass.
        int initialSize = vector.size();
        for (int i = 0; i < initialSize; ++i) {
            Deployment d1 = (Deployment)vector.elementAt(i);
            if (d1.budget != 0) {
                // Row above: the neighbour takes the offered budget only if it beats what the
                // neighbour already holds. The row below and the columns to the left and right
                // repeat the same test.
                if (d1.row - 1 >= 0 && deployments[d1.row - 1][d1.column].budget < d1.budget - deployments[d1.row - 1][d1.column].cost) {
                    deployments[d1.row - 1][d1.column].budget = (short)(d1.budget - deployments[d1.row - 1][d1.column].cost);
                    if (deployments[d1.row - 1][d1.column].budget > -1 &&
                            deployments[d1.row - 1][d1.column].ownerId == -1) {
                        attackTargets.addElement(deployments[d1.row - 1][d1.column]);
                    } else {
                        deployments[d1.row - 1][d1.column].budget = -1;
                    }
                }
                if (d1.row + 1 < deployments.length && deployments[d1.row + 1][d1.column].budget < d1.budget - deployments[d1.row + 1][d1.column].cost) {
                    deployments[d1.row + 1][d1.column].budget = (short)(d1.budget - deployments[d1.row + 1][d1.column].cost);
                    if (deployments[d1.row + 1][d1.column].budget > -1 &&
                            deployments[d1.row + 1][d1.column].ownerId == -1) {
                        attackTargets.addElement(deployments[d1.row + 1][d1.column]);
                    } else {
                        deployments[d1.row + 1][d1.column].budget = -1;
                    }
                }
                if (d1.column - 1 >= 0 && deployments[d1.row][d1.column - 1].budget < d1.budget - deployments[d1.row][d1.column - 1].cost) {
                    deployments[d1.row][d1.column - 1].budget = (short)(d1.budget - deployments[d1.row][d1.column - 1].cost);
                    if (deployments[d1.row][d1.column - 1].budget > -1 &&
                            deployments[d1.row][d1.column - 1].ownerId == -1) {
                        attackTargets.addElement(deployments[d1.row][d1.column - 1]);
                    } else {
                        deployments[d1.row][d1.column - 1].budget = -1;
                    }
                }
                if (d1.column + 1 < deployments[d1.row].length && deployments[d1.row][d1.column + 1].budget < d1.budget - deployments[d1.row][d1.column + 1].cost) {
                    deployments[d1.row][d1.column + 1].budget = (short)(d1.budget - deployments[d1.row][d1.column + 1].cost);
                    if (deployments[d1.row][d1.column + 1].budget > -1 &&
                            deployments[d1.row][d1.column + 1].ownerId == -1) {
                        attackTargets.addElement(deployments[d1.row][d1.column + 1]);
                    } else {
                        deployments[d1.row][d1.column + 1].budget = -1;
                    }
                }
            }
        }
        // Each pass rescans the whole list from the start. A tile is added again when a later pass
        // raises its budget, so the next pass hands the better budget on.
        if (initialSize != attackTargets.size()) {
            expandFrontier(attackTargets);
        }
    }

    /**
     * Moves the cursor one tile per frame in cameraDirection, stopping at the map edge. The camera
     * scrolls one tile when the cursor passes about mid-screen.
     */
    public void scrollCamera() {
        switch (cameraDirection) {
            case 0:
                if (activeUnitY > 0) {
                    activeUnitY -= TILE_SIZE;
                }
                if (activeUnitY - cameraY < this.game.screenHeight / 2 - TILE_SIZE) {
                    cameraY -= TILE_SIZE;
                    if (cameraY < 0) {
                        cameraY = 0;
                    }
                    cameraBottom = (short)(cameraY + 140);
                }
                break;
            case 1:
                if (activeUnitY < mapHeight - TILE_SIZE) {
                    activeUnitY += TILE_SIZE;
                }
                if (activeUnitY - cameraY > this.game.screenHeight / 2) {
                    cameraY += TILE_SIZE;
                    // Past the far edge the camera is set to mapHeight - 128, as in
                    // centerCameraOn.
                    if (cameraY > mapHeight - 140) {
                        cameraY = (short)(mapHeight - 140 + textPadX);
                    }
                    cameraBottom = (short)(cameraY + 140);
                }
                break;
            case 2:
                if (activeUnitX > 0) {
                    activeUnitX -= TILE_SIZE;
                }
                if (activeUnitX - cameraX < this.game.screenWidth / 2 - TILE_SIZE) {
                    cameraX -= TILE_SIZE;
                    if (cameraX < 0) {
                        cameraX = 0;
                    }
                    cameraRight = (short)(cameraX + 140);
                }
                break;
            case 3:
                if (activeUnitX < mapWidth - TILE_SIZE) {
                    activeUnitX += TILE_SIZE;
                }
                if (activeUnitX - cameraX > this.game.screenWidth / 2) {
                    cameraX += TILE_SIZE;
                    if (cameraX > mapWidth - 140) {
                        cameraX = (short)(mapWidth - 140 + textPadX);
                    }
                    cameraRight = (short)(cameraX + 140);
                }
                break;
        }
    }

    /**
     * True when the side not taking its turn has no unit left except those at status 4. During
     * turnSide 0 that means no enemy units, and during turnSide 1 no player units.
     */
    public boolean opponentsDefeated() {
        // For any other turnSide neither loop runs and the result is true.
        if (turnSide == 0) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i].side == 1 && units[i].status != 4) {
                    return false;
                }
            }
        } else if (turnSide == 1) {
            for (int i = 0; i < units.length; ++i) {
                if (units[i].side == 0 && units[i].status != 4) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Reads "/<index>.stage", e.g. "/0.stage" for index 0. The layout is: column count byte, row
     * count byte, then one tile id byte per tile in row-major order. Next comes a spawn count byte
     * followed by (col, row) byte pairs. Then a unit count byte and one byte per tile in row-major
     * order, which is -1 for no unit. A unit byte is followed by speed, an offset count, (col,
     * row) offset pairs, a short for health and a byte for damage. Exceptions are swallowed, so a
     * short file leaves whatever was read so far.
     */
    public void loadStage(int index) {
        // The file name uses the parameter, while briefingChars below reads the field stageIndex;
        // beginTurn passes the same value.
        InputStream inputStream = this.getClass().getResourceAsStream(new StringBuffer().append("/").append(index).append(".stage").toString());
        DataInputStream stream = new DataInputStream(inputStream);
        try {
            mapColumns = stream.readByte();
            mapRows = stream.readByte();
            this.deployments = new Deployment[mapRows][mapColumns];
            for (int row = 0; row < mapRows; ++row) {
                for (int col = 0; col < mapColumns; ++col) {
                    this.deployments[row][col] = new Deployment(stream.readByte());
                    // Each tile knows its own column and row; path, reach and targeting code read
                    // them.
                    this.deployments[row][col].column = (byte)col;
                    this.deployments[row][col].row = (byte)row;
                    // Cost is what entering the tile takes from a budget. Ids below 20 cost 1, ids 20
                    // to 26 cost 2, and the rest cost 100, which no budget below 100 can pay.
                    if (this.deployments[row][col].id < 20) {
                        this.deployments[row][col].cost = 1;
                    } else if (this.deployments[row][col].id < 27) {
                        this.deployments[row][col].cost = 2;
                    } else {
                        this.deployments[row][col].cost = 100;
                    }
                }
            }
        } catch (Exception e) {
        }
        // Map size in pixels, which the camera clamps and the cursor limits use.
        mapWidth = (short)(mapColumns * TILE_SIZE);
        mapHeight = (short)(mapRows * TILE_SIZE);
        activeUnitX = 0;
        activeUnitY = 0;
        cursorCol = 0;
        cursorRow = 0;
        cameraX = 0;
        cameraRight = (short)(cameraX + 140);
        cameraY = 0;
        cameraBottom = (short)(cameraY + 140);
        try {
            // Spawn points have their own try, so a missing section still leaves the grid loaded.
            this.spawnPoints = new byte[stream.readByte()][2];
            for (int i = 0; i < this.spawnPoints.length; ++i) {
                this.spawnPoints[i][0] = stream.readByte();
                this.spawnPoints[i][1] = stream.readByte();
            }
        } catch (Exception e) {
        }
        try {
            // The units array takes its length from the count byte and is filled in grid order. If
            // the grid lists more units than that, the extra store throws, and because the
            // exception is swallowed, reading stops there.
            this.units = new Unit[stream.readByte()];
            int unitIndex = 0;
            int y = 0;
            for (int row = 0; row < mapRows; ++row) {
                int x = 0;
                for (int col = 0; col < mapColumns; ++col) {
                    byte unitTypeId = stream.readByte();
                    if (unitTypeId != -1) {
                        // The unit starts at its tile's pixel position (col × 20, row × 20).
                        this.units[unitIndex] = new Unit(unitTypeId, x, y);
                        this.units[unitIndex].speed = (short)stream.readByte();
                        this.units[unitIndex].strikeColumns = new byte[stream.readByte()];
                        this.units[unitIndex].strikeRows = new byte[this.units[unitIndex].strikeColumns.length];
                        for (int k = 0; k < this.units[unitIndex].strikeColumns.length; ++k) {
                            this.units[unitIndex].strikeColumns[k] = stream.readByte();
                            this.units[unitIndex].strikeRows[k] = stream.readByte();
                        }
                        this.units[unitIndex].health = stream.readShort();
                        // maxHealth is the loaded health, the ceiling that resting heals up to.
                        this.units[unitIndex].maxHealth = this.units[unitIndex].health;
                        // Makes the health bar width health / healthPerPixel equal 20 px at full value.
                        // Example: 100 gives healthPerPixel 5, and 50 left draws 10 px. The loaded
                        // value must be at least 20 so healthPerPixel is not zero.
                        this.units[unitIndex].healthPerPixel = (short)(this.units[unitIndex].health / 20);
                        this.units[unitIndex].damage = (short)stream.readByte();
                        // Registers the unit on its tile so that flood fill, selection and
                        // targeting see it.
                        this.deployments[this.units[unitIndex].row][this.units[unitIndex].column].ownerId = (byte)unitIndex;
                        ++unitIndex;
                    }
                    x += TILE_SIZE;
                }
                y += TILE_SIZE;
            }
        } catch (Exception e) {
        }
        // The briefing uses the same index as the stage file, since beginTurn increments
        // stageIndex only afterwards.
        this.briefingChars = MissionText.missionBriefings[stageIndex].toCharArray();
        try {
            inputStream.close();
            stream.close();
        } catch (Exception e) {
        }
    }

    /**
     * The key codes spell 7, 7, 9, 9 on the keypad. The key after them forces outcome panel 2 with
     * key 1, which mapKey turns into select (-10), or 3 with key 3, and any other key clears the
     * unlock.
     */
    public void checkCheatCode(int keyCode) {
        if (cheatUnlocked) {
            cheatUnlocked = false;
            cheatKey = keyCode;
            if (cheatKey == -10) {
                turnSide = 2;
                panelX = (short)this.game.screenWidth;
                counter = 0;
                state = 7;
            } else if (cheatKey == 51) {
                turnSide = 3;
                panelX = (short)this.game.screenWidth;
                counter = 0;
                state = 7;
            }
        } else {
            // A wrong key resets progress without counting as a fresh start. For example, 7, 7, 7,
            // 9, 9 does not unlock, because the third 7 resets the count.
            if (cheatCode[cheatIndex] == keyCode) {
                ++cheatIndex;
                if (cheatIndex == cheatCode.length) {
                    cheatUnlocked = true;
                    cheatIndex = 0;
                }
            } else {
                cheatIndex = 0;
            }
        }
    }
}
