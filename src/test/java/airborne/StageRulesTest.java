/*
 * Tests StageScreen's rules directly, without the emulator. Before each test a new StageScreen
 * loads stage 0. Tests move units with place, change tile costs, and call markMoveRange,
 * buildPath, computeReach, findAttackTarget, handleAction and opponentsDefeated. They then read
 * the tile budgets, moveRange, movePath, otherIndex, state and turnSide those calls leave.
 */
package airborne;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/**
 * The rules the stage jobs rest on, on stage 0 as loadStage reads it: the gunner (unit 0) at
 * column 1, row 3, the enemy (unit 1) at 5, 3 and the infantry (unit 2) at 1, 5; all speed 3 and
 * striking the four neighbours.
 */
public class StageRulesTest
{
    StageScreen stage;

    @Before
    public void load()
    {
        stage = new StageScreen();
        stage.loadStage(0);
    }

    /**
     * The old tile is freed first so the unit is not owned by two tiles; x and y stay at 20 pixels
     * per tile.
     */
    void place(int index, int col, int row)
    {
        Unit unit = stage.units[index];
        stage.deployments[unit.row][unit.column].ownerId = -1;
        unit.column = (short) col;
        unit.row = (short) row;
        unit.x = (short) (col * 20);
        unit.y = (short) (row * 20);
        stage.deployments[row][col].ownerId = (byte) index;
    }

    /**
     * The movement left on arriving at a tile after the flood, or -1 when the tile was not
     * reached.
     */
    int budget(int col, int row)
    {
        return stage.deployments[row][col].budget;
    }

    @Test
    public void movementFloodPaysTileCostsAndStopsAtUnits()
    {
        // Trace with speed 3 from 1, 3: 2, 3 costs 2, leaving 1. Then 3, 3 leaves 0, and 4, 3 is
        // out of budget. The cost-100 tile 1, 2 is never entered. 1, 4 leaves 2, and 2, 5 is
        // reached through 2, 4 with 0. The infantry's tile 1, 5 blocks the way to 1, 6.
        stage.deployments[3][2].cost = 2;
        stage.deployments[2][1].cost = 100;
        stage.activeIndex = 0;
        stage.markMoveRange(stage.units[0]);
        assertEquals(3, budget(1, 3));
        assertEquals("a cost 2 tile", 1, budget(2, 3));
        assertEquals(0, budget(3, 3));
        assertEquals("out of budget behind the cost 2 tile", -1, budget(4, 3));
        assertEquals("a cost 100 tile", -1, budget(1, 2));
        assertEquals(2, budget(1, 4));
        assertEquals("a tile with a unit", -1, budget(1, 5));
        assertEquals("no way through the unit", -1, budget(1, 6));
        assertEquals(0, budget(2, 5));

        // The first flood's marks are cleared before flooding again.
        stage.clearTargetFlags(stage.attackTargets);
        stage.clearSelections();
        // Now 2, 4 can be reached through 2, 3 (2 left, then 1) or through the cost-2 tile 1, 4 (1
        // left, then 0); the higher budget 1 is kept.
        stage.deployments[3][2].cost = 1;
        stage.deployments[4][1].cost = 2;
        stage.markMoveRange(stage.units[0]);
        assertEquals("the plain way keeps the better budget", 1, budget(2, 4));
        assertEquals(0, budget(2, 5));
    }

    @Test
    public void pathLeadsBackFromTheChosenTileToTheUnit()
    {
        stage.activeIndex = 0;
        stage.markMoveRange(stage.units[0]);
        // The path is listed from the chosen tile 4, 3 back to the unit's own tile 1, 3.
        stage.buildPath(4, 3, stage.units[0]);
        int[] cols = { 4, 3, 2, 1 };
        assertEquals(cols.length, stage.movePath.size());
        for (int i = 0; i < cols.length; i++)
        {
            Deployment step = (Deployment) stage.movePath.elementAt(i);
            assertEquals(cols[i], step.column);
            assertEquals(3, step.row);
        }
    }

    @Test
    public void strikeReachMarksTheNeighboursOnTheMapOwnUnitsIncluded()
    {
        // Strike reach from 1, 4 marks all four neighbours, the infantry's tile 1, 5 included, and
        // sets their budget to 0.
        stage.activeIndex = 0;
        stage.computeReach(stage.deployments[4][1]);
        assertEquals(4, stage.moveRange.size());
        assertTrue(stage.moveRange.contains(stage.deployments[5][1]));
        assertEquals(0, budget(0, 4));
        stage.moveRange.removeAllElements();
        stage.computeReach(stage.deployments[0][0]);
        assertEquals("a corner leaves two offsets off the map", 2, stage.moveRange.size());
    }

    /**
     * Clears earlier marks, floods the enemy's move range, then picks a target; otherIndex names
     * the unit struck or -1.
     */
    Deployment enemyTarget()
    {
        stage.clearTargetFlags(stage.attackTargets);
        stage.clearSelections();
        stage.activeIndex = 1;
        stage.markMoveRange(stage.units[1]);
        return stage.findAttackTarget(stage.attackTargets);
    }

    @Test
    public void enemyGoesForTheWeakestUnitInReach()
    {
        // Infantry at 3, 5 with 20 health is in reach: 3 steps from 5, 3 take the enemy next to
        // it.
        place(2, 3, 5);
        stage.units[2].health = 20;
        Deployment tile = enemyTarget();
        assertEquals(2, stage.otherIndex);
        assertEquals(1, Math.abs(tile.column - 3) + Math.abs(tile.row - 5));

        // The gunner at 10 health is now weaker, so it is chosen, struck from 2, 3.
        stage.units[0].health = 10;
        tile = enemyTarget();
        assertEquals(0, stage.otherIndex);
        assertEquals(2, tile.column);
        assertEquals(3, tile.row);

        // With the units in the corners nothing is in reach: no tile and otherIndex -1.
        place(0, 0, 0);
        place(2, 0, 7);
        assertNull(enemyTarget());
        assertEquals(-1, stage.otherIndex);
    }

    @Test
    public void enemyWithNothingInReachHealsThenWaits()
    {
        place(0, 0, 0);
        place(2, 0, 7);
        stage.turnSide = 1;
        Unit enemy = stage.units[1];
        enemy.health = 15;
        // With nobody in reach the enemy heals, capped at its maximum of 20 (15 + 5 here), and
        // state becomes 5.
        stage.handleAction();
        assertEquals("healed up to full", 20, enemy.health);
        assertEquals(5, stage.state);
        // Status is reset so the enemy acts again; at full health it only waits (status 5) without
        // moving.
        enemy.status = 0;
        stage.handleAction();
        assertEquals("waits at full health", 5, enemy.status);
        assertEquals(5, enemy.column);
        stage.handleAction();
        assertEquals("the player's turn comes back", 0, stage.turnSide);
    }

    @Test
    public void stageEndsWhenTheOtherSideHasNoUnitLeft()
    {
        // opponentsDefeated checks the side facing turnSide: on the player's turn the enemy with
        // status 4 means a win.
        stage.turnSide = 0;
        assertFalse(stage.opponentsDefeated());
        stage.units[1].status = 4;
        assertTrue("won", stage.opponentsDefeated());
        stage.turnSide = 1;
        assertFalse(stage.opponentsDefeated());
        // On the enemy's turn with both player units gone, handleAction ends the stage as lost,
        // turnSide 3, with the end panel.
        stage.units[0].status = 4;
        stage.units[2].status = 4;
        stage.handleAction();
        assertEquals("lost", 3, stage.turnSide);
        assertEquals(7, stage.state);
    }
}
