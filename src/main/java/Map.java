/*
 * Models a rectangular battle grid, indexed [x][y] with its size taken from Q.gm, that holds
 * terrain, corpse counts per cell and unit occupancy. generateTerrain builds random walls and
 * pits, refusing any single placement that would cut open cells apart, and throws away whole maps
 * that tooFewChokePoints flags. The finished grid goes to initMap, which must run before occupancy
 * or path queries. Pathfinding is a best-first search over a list that addByPriority keeps sorted;
 * it records step counts, and getPathFromDistances walks those counts back into a route. inRange
 * adds a wall-aware line-of-sight test on top of a Euclidean radius, and serializeRead must
 * consume fields in the same order serializeWrite emits them.
 */
import java.awt.Color;
import java.awt.Point;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public class Map implements Serializable, MySerializable {
	/**
	 * Terrain codes also index Q.mDraw.mTerrainImages in drawMap, so their values must match that
	 * image order. A newly allocated grid is all kTerrainOpen because its cells start at zero.
	 */
	public static final int kTerrainCount = 5;
	public static final int kTerrainOpen = 0;
	public static final int kTerrainEntrance = 1;
	public static final int kTerrainWall = 2;
	public static final int kTerrainPit = 3;
	public static final int kTerrainCorpse = 4;
	/**
	 * checkTerrain returns this for coordinates outside the grid. It is neither wall nor pit, so
	 * blockedTerrain treats off-map positions as not blocked.
	 */
	public static final int kTerrainOffMap = kTerrainCount;
	
	/**
	 * Modes for pathBlocked. kIgnoreNot lets any occupied cell block. kIgnoreMovingFriendlyUnits
	 * lets only qualifying moving same-faction units be passed. kIgnoreUnits, or any other value,
	 * ignores occupancy.
	 */
	public static final int kIgnoreNot = 0;
	public static final int kIgnoreMovingFriendlyUnits = 1;
	public static final int kIgnoreUnits = 2;
	
	public int[][] mTerrain;
	/**
	 * Number of corpses on each cell. drawMap shows the overlay when the count is above zero, and
	 * removeCorpse decrements it.
	 */
	public int[][] mCorpse;
	/**
	 * Holds the mIndex of the unit on each cell, or -1 when the cell is empty. pathBlocked uses
	 * the value as an index into Q.mBattle.mUnits, so it must stay valid there.
	 */
	public int[][] mUnitOccupation;
	/**
	 * initMap allocates this and fills it with -1 only when Q.gm.mDelayedDeployOn is set;
	 * otherwise it is not allocated there.
	 */
	public int[][] mDelayedDeployUnitOccupation;
	/**
	 * One placement grid per hero, indexed by the hero's position in Q.mBattle.mPlayerUnits and
	 * then by [x][y]; updateHeroesPlaceable fills it.
	 */
	public boolean[][][] mHeroesPlaceable;
	
	/**
	 * Parallel lists: entry i of mCorpseTimeList belongs to entry i of mCorpseList, so every
	 * removal must take the same index from both.
	 */
	Vector<Point> mCorpseList = new Vector<Point>();
	Vector<Double> mCorpseTimeList = new Vector<Double>();
	
	public void Map() {
		
	}
	
	/**
	 * Builds candidate maps until tooFewChokePoints accepts one. Each attempt starts from a zeroed
	 * grid, so every cell begins as kTerrainOpen.
	 */
	public static int[][] generateTerrain() {	
		int[][] terrain;
		
		do {
			
			
			terrain = new int[Q.gm.mMapWidth][Q.gm.mMapHeight];
			
			int posX = 0, posY = 0;

			// Wall and pit budgets are portions of the cell count. For example, a 10 by 12 map
			// with mPortionWallsMin 0.1 and mPortionWallsMax 0.2 passes the bounds 12 and 24 to
			// Main.randomInt.
			int wallsLeft = Main.randomInt((int)(Q.gm.mMapWidth * Q.gm.mMapHeight * Q.gm.mPortionWallsMin),
					(int)(Q.gm.mMapWidth * Q.gm.mMapHeight * Q.gm.mPortionWallsMax));
			int pitsLeft = Main.randomInt((int)(Q.gm.mMapWidth * Q.gm.mMapHeight * Q.gm.mPortionPitsMin),
					(int)(Q.gm.mMapWidth * Q.gm.mMapHeight * Q.gm.mPortionPitsMax));
			
			// Candidates exclude the bottom mMapBottomRowsClear rows, so those rows get no walls
			// or pits. The open test always passes on a fresh grid.
			Vector<Point> possibleSpaces = new Vector<Point>();

			for (posX = 0; posX < Q.gm.mMapWidth; posX++) {
				for (posY = 0; posY < Q.gm.mMapHeight - Q.gm.mMapBottomRowsClear; posY++) {
					if (terrain[posX][posY] == kTerrainOpen) {
						possibleSpaces.add(new Point(posX, posY));
					}
				}
			}
			
			// Pass 0 places walls and pass 1 places pits. Both draw from the same candidate list,
			// so cells dropped during the wall pass are never offered to pits.
			for (int index = 0; index < 2; index++) {
				boolean placingPits = false;
				int remaining = wallsLeft;
				if (index == 1) {
					placingPits = true;
					remaining = pitsLeft;
				}
				// A successful placement leaves its point in the list; the next time that point is
				// drawn, placeWallOrPit sees it is no longer open and it is removed. The loop ends
				// when the budget is met or candidates run out, so fewer pieces than budgeted can
				// be placed.
				while (remaining > 0 && possibleSpaces.size() > 0) {
					boolean placed = false;
					int randomIndex = Main.randomInt(possibleSpaces.size());
					Point curPos = possibleSpaces.get(randomIndex);
					placed = placeWallOrPit(terrain, curPos, placingPits);
					if (placed) {
						remaining--;
					}
					else {
						possibleSpaces.remove(randomIndex);
					}
				}
			}
			
			// Every unblocked cell in the bottom row becomes an entrance.
			posY = Q.gm.mMapHeight - 1;
			int numEntrances = 0;
			for (posX = 0; posX < Q.gm.mMapWidth; posX++) {
				if (!blockedTerrain(terrain, posX, posY)) {
					numEntrances++;
					terrain[posX][posY] = kTerrainEntrance;
				}
			}
			// While there are fewer entrances than Q.gm.getFinalHeroesPerParty(), random
			// bottom-row columns are turned into entrances whatever their current terrain.
			while (numEntrances < Q.gm.getFinalHeroesPerParty()) {
				posX = Main.randomInt(Q.gm.mMapWidth);
				if (terrain[posX][posY] != kTerrainEntrance) {
					numEntrances++;
					terrain[posX][posY] = kTerrainEntrance;
				}
			}
		}
		while(tooFewChokePoints(terrain));
		
		return terrain;
	}
	
	/**
	 * Takes the given terrain array as is, without copying, and allocates new corpse and occupancy
	 * grids. Occupancy starts at -1 everywhere, meaning no unit.
	 */
	public void initMap(int[][] newTerrain) {
		this.mTerrain = newTerrain;
		mCorpse = new int[Q.gm.mMapWidth][Q.gm.mMapHeight];
		
		mUnitOccupation = new int[Q.gm.mMapWidth][Q.gm.mMapHeight];
		for (int posX = 0; posX < Q.gm.mMapWidth; posX++) {
			for (int posY = 0; posY < Q.gm.mMapHeight; posY++) {
				mUnitOccupation[posX][posY] = -1;
			}
		}
		if (Q.gm.mDelayedDeployOn) {
			mDelayedDeployUnitOccupation = new int[Q.gm.mMapWidth][Q.gm.mMapHeight];
			for (int posX = 0; posX < Q.gm.mMapWidth; posX++) {
				for (int posY = 0; posY < Q.gm.mMapHeight; posY++) {
					mDelayedDeployUnitOccupation[posX][posY] = -1;
				}
			}
		}
	}
	
	/**
	 * Turns an open cell into a wall or pit only if the blocked shapes and connectivity stay
	 * acceptable. When the placement is refused, the grid is left unchanged.
	 */
	public static boolean placeWallOrPit(int[][] terrain, Point curPos, boolean placingPits) {
		int oldTerrain = terrain[curPos.x][curPos.y];
		if (oldTerrain != kTerrainOpen) {
			return false;
		}
		
		// For each of the four corners, side1 and side2 are the neighbours toward that corner
		// (directions come from Main.addDir), and diagonal is the corner cell itself. A blocked
		// diagonal with both sides blocked would complete a solid 2 by 2 block. A blocked diagonal
		// with both sides open would leave blocked cells touching only at a corner. Both cases are
		// refused; an off-map diagonal counts as open.
		for (int index = 0; index < 4; index++) {
			int dir1 = index;
			int dir2 = (index + 1) % 4;
			Point side1 = Main.addDir((Point)curPos.clone(), dir1);
			Point side2 = Main.addDir((Point)curPos.clone(), dir2);
			Point diagonal = Main.addDir((Point)side1.clone(), dir2);
			
			if (blockedTerrain(terrain, diagonal) &&
					((blockedTerrain(terrain, side1) && blockedTerrain(terrain, side2)) ||
					(!blockedTerrain(terrain, side1) && !blockedTerrain(terrain, side2)))) {
				return false;
			}
		}
		
		// The cell is written before the connectivity test because findPath must see it as
		// blocked. Every path that refuses the placement restores oldTerrain.
		if (placingPits) {
			terrain[curPos.x][curPos.y] = kTerrainPit;
		}
		else {
			terrain[curPos.x][curPos.y] = kTerrainWall;
		}
		
		// getAdjacent returns all on-map neighbours whether blocked or not; the loops below filter
		// out the blocked ones.
		Point[] adjacentSpaces = getAdjacent(curPos);
		
		boolean retValue = true;
		// A single neighbour only happens on a grid one cell wide or tall. That neighbour is then
		// checked against the first other unblocked cell in column-major order, and that one check
		// decides the result.
		if (adjacentSpaces.length == 1) {
			Point adjacent = adjacentSpaces[0];
			Point toPos = new Point(0, 0);
			for (toPos.x = 0; toPos.x < Q.gm.mMapWidth; toPos.x++) {
				for (toPos.y = 0; toPos.y < Q.gm.mMapHeight; toPos.y++) {
					if (!blockedTerrain(terrain, toPos) && (toPos.x != adjacent.x || toPos.y != adjacent.y)) {
						if (findPath(terrain, null, adjacent, toPos) == null) {
							retValue = false;
							terrain[curPos.x][curPos.y] = oldTerrain;
							return false;
						}
						else {
							return true;
						}
					}
				}
			}
		}
		else {
			// Every pair of distinct unblocked neighbours must still connect, with walls and pits
			// both blocking. Example: if (3,2) can reach (3,4) only through (3,3), walling (3,3)
			// makes findPath return null and the wall is undone.
			for (Point adjacent1 : adjacentSpaces) {
				for (Point adjacent2 : adjacentSpaces) {
					if (adjacent1 != adjacent2) {
						if (!blockedTerrain(terrain, adjacent1) && !blockedTerrain(terrain, adjacent2)) {
							if (findPath(terrain, null, adjacent1, adjacent2) == null) {
								terrain[curPos.x][curPos.y] = oldTerrain;
								return false;
							}
						}
					}
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Returns true when some cell on one top-to-bottom route, walled together with any other open
	 * cell, leaves no top location able to reach any bottom location; generateTerrain then
	 * discards the map. The cost grows with route length times cell count times pathfinding.
	 */
	public static boolean tooFewChokePoints(int[][] terrain) {
		// firstTopLoc is the first unblocked cell found scanning columns left to right and each
		// column top down. firstBottomLoc scans the same columns bottom up.
		Point firstTopLoc = new Point(0, 0);
		boolean foundUnblocked = false;
		for (firstTopLoc.x = 0; firstTopLoc.x < Q.gm.mMapWidth; firstTopLoc.x++) {
			for (firstTopLoc.y = 0; firstTopLoc.y < Q.gm.mMapHeight; firstTopLoc.y++) {
				if (!blockedTerrain(terrain, firstTopLoc.x, firstTopLoc.y)) {
					foundUnblocked = true;
					break;
				}
			}
			if (foundUnblocked) {
				break;
			}
		}
		
		Point firstBottomLoc = new Point(0, Q.gm.mMapHeight - 1);
		foundUnblocked = false;
		for (firstBottomLoc.x = 0; firstBottomLoc.x < Q.gm.mMapWidth; firstBottomLoc.x++) {
			for (firstBottomLoc.y = Q.gm.mMapHeight - 1; firstBottomLoc.y >= 0; firstBottomLoc.y--) {
				if (!blockedTerrain(terrain, firstBottomLoc.x, firstBottomLoc.y)) {
					foundUnblocked = true;
					break;
				}
			}
			if (foundUnblocked) {
				break;
			}
		}
		
		Vector<Point> firstPath = findPath(terrain, null, firstTopLoc, firstBottomLoc);
		
		// For each column, topLocs gets the highest unblocked cell if it lies in the upper half,
		// and bottomLocs gets the lowest one if it lies in the lower half. A fully blocked column
		// walks off the grid, where blockedTerrain is false, so the row reached is outside the
		// half and nothing is added. For example, with height 12, a top cell at y 6 is skipped.
		Vector<Point> topLocs = new Vector<Point>();
		Vector<Point> bottomLocs = new Vector<Point>();
		for (int posX = 0; posX < Q.gm.mMapWidth; posX++) {
			int posY = 0;
			while (blockedTerrain(terrain, posX, posY)) {
				posY++;
			}
			if (posY < Q.gm.mMapHeight / 2) {
				topLocs.add(new Point(posX, posY));
			}
			posY = Q.gm.mMapHeight - 1;
			while (blockedTerrain(terrain, posX, posY)) {
				posY--;
			}
			if (posY >= Q.gm.mMapHeight / 2) {
				bottomLocs.add(new Point(posX, posY));
			}
		}
		
		for (int firstPathIndex = 0; firstPathIndex < firstPath.size(); firstPathIndex++) {
			Point firstPathLoc = firstPath.get(firstPathIndex);
			Point secondLoc = new Point(0, 0);
			for (secondLoc.x = 0; secondLoc.x < Q.gm.mMapWidth; secondLoc.x++) {
				for (secondLoc.y = 0; secondLoc.y < Q.gm.mMapHeight; secondLoc.y++) {
					if (!blockedTerrain(terrain, secondLoc) &&
							(firstPathLoc.x != secondLoc.x || firstPathLoc.y != secondLoc.y)) {
						// Both cells are walled temporarily so the test measures the map with that
						// pair removed. Every exit from this block restores both cells.
						int oldTerrain1 = terrain[firstPathLoc.x][firstPathLoc.y];
						terrain[firstPathLoc.x][firstPathLoc.y] = kTerrainWall;
						int oldTerrain2 = terrain[secondLoc.x][secondLoc.y];
						terrain[secondLoc.x][secondLoc.y] = kTerrainWall;
						
						Vector<Vector<Point>> pathsAround;
						// Adjacent cells are tested as one two-cell block, and separate cells one
						// at a time. The second test runs only if the first kept all neighbours
						// connected, so null means at least one of the two splits its
						// surroundings.
						if (areAdjacent(firstPathLoc, secondLoc)) {
							pathsAround = findPathsAround(terrain, firstPathLoc, secondLoc);
						}
						else {
							pathsAround = findPathsAround(terrain, firstPathLoc);
							if (pathsAround != null) {
								pathsAround = findPathsAround(terrain, secondLoc);
							}
						}
						
						// A local split counts only if it also separates the halves: the map is
						// flagged only when no topLocs cell can still reach any bottomLocs cell.
						if (pathsAround == null) {
							boolean foundOne = false;
							for (Point topLoc : topLocs) {
								for (Point bottomLoc : bottomLocs) {
									if (findPath(terrain, null, topLoc, bottomLoc) != null) {
										foundOne = true;
										break;
									}
								}
							}
							if (!foundOne) {
								terrain[firstPathLoc.x][firstPathLoc.y] = oldTerrain1;
								terrain[secondLoc.x][secondLoc.y] = oldTerrain2;
								return true;
							}
						}
						
						terrain[firstPathLoc.x][firstPathLoc.y] = oldTerrain1;
						terrain[secondLoc.x][secondLoc.y] = oldTerrain2;
					}
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Clears the unit's previous cell only if that cell still holds this unit's index, so a unit
	 * that has since moved in is not erased. It then records the unit at its current cell. A
	 * negative x on either position skips that step.
	 */
	public void updateUnitOccupation(Unit unit, int fromX, int fromY) {
		if (fromX >= 0 && onMap(fromX, fromY) && mUnitOccupation[fromX][fromY] == unit.mIndex) {
			mUnitOccupation[fromX][fromY] = -1;
		}
		if (unit.mPosX >= 0 && onMap(unit.mPosX, unit.mPosY)) {
			mUnitOccupation[unit.mPosX][unit.mPosY] = unit.mIndex;
		}
	}
	
	public static Vector<Vector<Point>> findPathsAround(int[][] terrain, Point centerLoc) {
		return findPathsAround(terrain, centerLoc, null);
	}
	/**
	 * Returns one path for each consecutive pair of unblocked neighbours around centerLoc, or
	 * around the two-cell block when centerLoc2 is given. It returns null as soon as one pair
	 * cannot be joined. Checking only neighbours that are next to each other in ring order, with
	 * the last wrapping to the first, is enough: if each links to the next, all are linked.
	 */
	public static Vector<Vector<Point>> findPathsAround(int[][] terrain, Point centerLoc, Point centerLoc2) {
		Vector<Vector<Point>> retValue = new Vector<Vector<Point>>();
		Point[] adjacentSpaces = getAdjacentUnblocked(terrain, centerLoc, centerLoc2);
		
		// With zero or one unblocked neighbour the result is a single empty path. The zero case
		// also lands here, because getAdjacentUnblocked never returns an empty array.
		if (adjacentSpaces.length == 1) {
			retValue.add(new Vector<Point>());
		}
		else {
			for (int adjacentIndex = 0; adjacentIndex < adjacentSpaces.length; adjacentIndex++) {
				int otherAdjacentIndex = adjacentIndex + 1;
				if (otherAdjacentIndex >= adjacentSpaces.length) {
					otherAdjacentIndex = 0;
				}
				Vector<Point> pathAround = findPath(terrain, null, adjacentSpaces[adjacentIndex],
						adjacentSpaces[otherAdjacentIndex]);
				if (pathAround == null) {
					return null;
				}
				else {
					retValue.add(pathAround);
				}
			}
		}
		return retValue;
	}
	
	/**
	 * Lists the unblocked on-map cells around pos, or around the domino that pos forms with an
	 * orthogonally adjacent pos2. For a pair the cells come in clockwise ring order; for a single
	 * cell the order is up, left, down, right. findPathsAround depends on this ring order.
	 */
	public static Point[] getAdjacentUnblocked(int[][] terrain, Point pos, Point pos2) {
		Vector<Point> adjacentSpaces = new Vector<Point>();
		
		// The swap makes pos the left or upper cell of the pair. Example: pos (4,2) and pos2 (3,2)
		// become pos (3,2) and pos2 (4,2), giving the ring (3,1), (4,1), (5,2), (4,3), (3,3),
		// (2,2).
		if (pos2 != null && (pos.x == pos2.x + 1 || pos.y == pos2.y + 1)) {
			Point tempPos = pos;
			pos = pos2;
			pos2 = tempPos;
		}
		
		if (pos2 != null) {
			if (pos2.x == pos.x + 1) {
				for (int index = 0; index < 6; index++) {
					int dir = index;
					int tempX = pos.x;
					int tempY = pos.y;
					
					switch (dir) {
					case 0:
						tempX = pos.x;
						tempY = pos.y - 1;
						break;
					case 1:
						tempX = pos2.x;
						tempY = pos2.y - 1;
						break;
					case 2:
						tempX = pos2.x + 1;
						tempY = pos2.y;
						break;
					case 3:
						tempX = pos2.x;
						tempY = pos2.y + 1;
						break;
					case 4:
						tempX = pos.x;
						tempY = pos.y + 1;
						break;
					case 5:
						tempX = pos.x - 1;
						tempY = pos.y;
						break;
					}
					
					if (onMap(tempX, tempY) && !blockedTerrain(terrain, tempX, tempY)) {
						adjacentSpaces.add(new Point(tempX, tempY));
					}
				}
			}
			else {
				for (int index = 0; index < 6; index++) {
					int dir = index;
					int tempX = pos.x;
					int tempY = pos.y;
					
					switch (dir) {
					case 0:
						tempX = pos.x;
						tempY = pos.y - 1;
						break;
					case 1:
						tempX = pos.x + 1;
						tempY = pos.y;
						break;
					case 2:
						tempX = pos2.x + 1;
						tempY = pos2.y;
						break;
					case 3:
						tempX = pos2.x;
						tempY = pos2.y + 1;
						break;
					case 4:
						tempX = pos2.x - 1;
						tempY = pos2.y;
						break;
					case 5:
						tempX = pos.x - 1;
						tempY = pos.y;
						break;
					}
					
					if (onMap(tempX, tempY) && !blockedTerrain(terrain, tempX, tempY)) {
						adjacentSpaces.add(new Point(tempX, tempY));
					}
				}
			}
		}
		else {
			for (int index = 0; index < 4; index++) {
				int dir = index;
				int tempX = pos.x;
				int tempY = pos.y;
				
				switch (dir) {
				case 0:
					tempY = pos.y - 1;
					break;
				case 1:
					tempX = pos.x - 1;
					break;
				case 2:
					tempY = pos.y + 1;
					break;
				case 3:
					tempX = pos.x + 1;
					break;
				}
				
				if (onMap(tempX, tempY) && !blockedTerrain(terrain, tempX, tempY)) {
					adjacentSpaces.add(new Point(tempX, tempY));
				}
			}
		}
		
		// Because a one-slot array is passed, Collection.toArray returns an empty result as that
		// array holding a single null, so callers see length 1 rather than 0.
		return adjacentSpaces.toArray(new Point[1]);
	}
	
	public static Point[] getAdjacent(Point pos) {
		return getAdjacent(pos.x, pos.y);
	}
	/**
	 * Returns the orthogonal neighbours that lie on the grid, blocked or not, in the order up,
	 * left, down, right. A corner cell yields two and an inner cell four.
	 */
	public static Point[] getAdjacent(int posX, int posY) {
		Vector<Point> adjacentSpaces = new Vector<Point>();
		
		for (int index = 0; index < 4; index++) {
			int dir = index;
			int tempX = posX;
			int tempY = posY;
			
			switch (dir) {
			case 0:
				tempY = posY - 1;
				break;
			case 1:
				tempX = posX - 1;
				break;
			case 2:
				tempY = posY + 1;
				break;
			case 3:
				tempX = posX + 1;
				break;
			}
			
			if (onMap(tempX, tempY)) {
				adjacentSpaces.add(new Point(tempX, tempY));
			}
		}
		
		return adjacentSpaces.toArray(new Point[1]);
	}
	
	/**
	 * True only for orthogonal neighbours; diagonal cells and the same cell give false.
	 */
	public static boolean areAdjacent(Point pos1, Point pos2) {
		if (pos1.x == pos2.x) {
			if (pos1.y == pos2.y - 1 || pos1.y == pos2.y + 1) {
				return true;
			}
		}
		else if (pos1.y == pos2.y) {
			if (pos1.x == pos2.x - 1 || pos1.x == pos2.x + 1) {
				return true;
			}
		}

		return false;
	}

	public static boolean blockedTerrain(int[][] terrain, Point pos) {
		return blockedTerrain(terrain, pos.x, pos.y);
	}
	/**
	 * Only walls and pits block. Open cells, entrances and off-map positions all count as passable
	 * here.
	 */
	public static boolean blockedTerrain(int[][] terrain, int posX, int posY) {
		int terrainOfSpace = checkTerrain(terrain, posX, posY);
		if (terrainOfSpace == kTerrainWall || terrainOfSpace == kTerrainPit) {
			return true;
		}
		else {
			return false;
		}
	}
	
	/**
	 * A bounds-checked lookup: coordinates off the grid give kTerrainOffMap instead of an array
	 * exception.
	 */
	public static int checkTerrain(int[][] terrain, int posX, int posY) {
		if (!onMap(posX, posY)) {
			return kTerrainOffMap;
		}
		else {
			return terrain[posX][posY];
		}
	}
	
	public static boolean onMap(int posX, int posY) {
		if (posX < 0 || posY < 0 ||
				posX >= Q.gm.mMapWidth || posY >= Q.gm.mMapHeight) {
			return false;
		}
		return true;
	}

	/**
	 * Draws each cell's terrain image centred at its pixel position. Entrances are shown as open
	 * ground, and a corpse image is layered on top when any corpse lies there. While heroes are
	 * being placed, the selected hero's placement grid flashes yellow and green; this needs
	 * mHeroesPlaceable to have been built for the current mPlayerUnits.
	 */
	public void drawMap() {
		int mapX = 0, mapY = 0;

		for (int posX = 0; posX < Q.gm.mMapWidth; posX++) {
			for (int posY = 0; posY < Q.gm.mMapHeight; posY++) {
				int terrain = mTerrain[posX][posY];
				if (terrain == kTerrainEntrance) {
					Draw.drawImageCentered(Q.mDraw.mTerrainImages[kTerrainOpen],
							mapX + posX * Q.gm.mMapSpaceSize,
							mapY + posY * Q.gm.mMapSpaceSize);
				} else {
					Draw.drawImageCentered(Q.mDraw.mTerrainImages[terrain],
							mapX + posX * Q.gm.mMapSpaceSize,
							mapY + posY * Q.gm.mMapSpaceSize);
				}
				if (mCorpse[posX][posY] > 0) {
					Draw.drawImageCentered(Q.mDraw.mTerrainImages[kTerrainCorpse], mapX
							+ posX * Q.gm.mMapSpaceSize, mapY + posY * Q.gm.mMapSpaceSize);
				}
			}
		}

		if (Q.mBattle.mPlacingHeroes && Q.mBattle.mSelectedUnit != null) {
			int unitIndex = Q.mBattle.mPlayerUnits.indexOf(Q.mBattle.mSelectedUnit);
			if (unitIndex >= 0) {
				boolean[][] placeable = mHeroesPlaceable[unitIndex];
				Draw.drawInMarked(placeable, Main.flashColor(Color.YELLOW, Color.GREEN));
			}
		}
	}

	/**
	 * Multiplies by Q.gm.mMapSpaceSize with the grid origin at zero. The float version truncates,
	 * so locX 2.5 with size 32 gives 80.
	 */
	public Point locToPixelPos(float locX, float locY) {
		return new Point((int) (0 + locX * Q.gm.mMapSpaceSize),
				(int) (0 + locY * Q.gm.mMapSpaceSize));
	}

	public Point locToPixelPos(Point loc) {
		return new Point(0 + loc.x * Q.gm.mMapSpaceSize,
				0 + loc.y * Q.gm.mMapSpaceSize);
	}

	/**
	 * Integer division maps pixels to cells: (70, 33) with size 32 gives (2, 1). Division rounds
	 * toward zero, so small negative pixels also give 0; mouseIn rejects those.
	 */
	public Point pixelPosToLoc(Point pixelPos) {
		return new Point((pixelPos.x - 0)
				/ Q.gm.mMapSpaceSize, (pixelPos.y - 0)
				/ Q.gm.mMapSpaceSize);
	}

	public boolean mouseIn(Point mousePos) {
		if (mousePos.x >= 0 && mousePos.y >= 0
				&& mousePos.x < 0 + Q.gm.mMapWidth * Q.gm.mMapSpaceSize
				&& mousePos.y < 0 + Q.gm.mMapHeight * Q.gm.mMapSpaceSize) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A moving unit (mMoveEndTime not zero) counts as being at both its current location and its
	 * move origin, so the target is in range if either position is. The Point overload does the
	 * same for the source, so up to four checks are made.
	 */
	public boolean inRange(Unit fromUnit, Unit toUnit, float range, boolean throughWalls) {
		Point fromLoc = fromUnit.getLocation();
		Point toLoc = toUnit.getLocation();
		boolean inRange1 = inRange(fromUnit, toLoc, range, throughWalls);
		boolean inRange2 = false;
		
		if (toUnit.mMoveEndTime != 0) {
			inRange2 = inRange(fromUnit, new Point(toUnit.mFromX, toUnit.mFromY),
					range, throughWalls);
		}
		
		return inRange1 || inRange2;
	}
	
	public boolean inRange(Unit fromUnit, Point toPos, float range, boolean throughWalls) {
		Point fromLoc = fromUnit.getLocation();
		boolean inRange1 = inRange(fromLoc, toPos, range, throughWalls);
		boolean inRange2 = false;
		
		if (fromUnit.mMoveEndTime != 0) {
			inRange2 = inRange(new Point(fromUnit.mFromX, fromUnit.mFromY),
					toPos, range, throughWalls);
		}
		
		return inRange1 || inRange2;
	}

	/**
	 * Checks the Euclidean radius first, then, unless throughWalls is set, a line of sight in
	 * which only walls block; pits and units do not.
	 */
	public boolean inRange(Point fromPos, Point toPos, float range, boolean throughWalls) {
		if (!simpleInRange(fromPos, toPos, range)) {
			return false;
		}

		if (throughWalls) {
			return true;
		}

		double diffX = toPos.x - fromPos.x;
		double diffY = toPos.y - fromPos.y;

		// Same-row case: every cell from start to target inclusive is checked for a wall, and a
		// target off the grid fails.
		if (diffY == 0) {
			int dirX = 1;
			if (diffX < 0) {
				dirX = -1;
			}

			int fromPosX = (int) Math.round(fromPos.x);
			int fromPosY = (int) Math.round(fromPos.y);
			int toPosX = (int) Math.round(toPos.x);

			if (fromPosX >= 0 && fromPosX < Q.gm.mMapWidth && toPosX >= 0
					&& toPosX < Q.gm.mMapWidth) {

				if (fromPos.y % 1 == 0.5) {
					int fromPosY1 = (int) Math.floor(fromPos.y);
					int fromPosY2 = fromPosY1 + 1;

					if (fromPosY1 < 0 || fromPosY1 >= Q.gm.mMapHeight
							|| fromPosY2 < 0 || fromPosY2 >= Q.gm.mMapHeight) {
						return false;
					}

					for (int posX = fromPosX; posX != toPosX + dirX; posX += dirX) {
						if (mTerrain[posX][fromPosY1] == kTerrainWall &&
								mTerrain[posX][fromPosY2] == kTerrainWall) {
							return false;
						}
						
						if (posX != fromPosX &&
								((mTerrain[posX][fromPosY1] == kTerrainWall &&
								mTerrain[posX - dirX][fromPosY2] == kTerrainWall) ||
								(mTerrain[posX - dirX][fromPosY1] == kTerrainWall &&
								mTerrain[posX][fromPosY2] == kTerrainWall))) {
							return false;
						}
					}
				} else {
					for (int posX = fromPosX; posX != toPosX + dirX; posX += dirX) {
						if (mTerrain[posX][fromPosY] == kTerrainWall) {
							return false;
						}
					}
				}
				return true;

			} else {
				return false;
			}
		} else if (diffX == 0) {
			int dirY = 1;
			if (diffY < 0) {
				dirY = -1;
			}

			int fromPosX = (int) Math.round(fromPos.x);
			int fromPosY = (int) Math.round(fromPos.y);
			int toPosY = (int) Math.round(toPos.y);

			if (fromPosY >= 0 && fromPosY < Q.gm.mMapHeight && toPosY >= 0
					&& toPosY < Q.gm.mMapHeight) {

				if (fromPos.x % 1 == 0.5) {
					int fromPosX1 = (int) Math.floor(fromPos.x);
					int fromPosX2 = fromPosX1 + 1;

					if (fromPosX1 < 0 || fromPosX1 >= Q.gm.mMapWidth
							|| fromPosX2 < 0 || fromPosX2 >= Q.gm.mMapWidth) {
						return false;
					}

					for (int posY = fromPosY; posY != toPosY + dirY; posY += dirY) {
						if (mTerrain[fromPosX1][posY] == kTerrainWall &&
								mTerrain[fromPosX2][posY] == kTerrainWall) {
							return false;
						}
						
						if (posY != fromPosY &&
								((mTerrain[ fromPosX1][posY] == kTerrainWall &&
								mTerrain[fromPosX2][posY - dirY] == kTerrainWall) ||
								(mTerrain[fromPosX1][posY - dirY] == kTerrainWall &&
								mTerrain[fromPosX2][posY] == kTerrainWall))) {
							return false;
						}
					}
				} else {
					for (int posY = fromPosY; posY != toPosY + dirY; posY += dirY) {
						if (mTerrain[fromPosX][posY] == kTerrainWall) {
							return false;
						}
					}
				}
				return true;

			} else {
				return false;
			}
		}

		// The general case walks cells from the start. At each step it picks the horizontal or
		// vertical move that stays closer to the true line.
		double slopeY = diffY / diffX;
		int dirX = diffX < 0 ? -1 : 1;
		double slopeX = diffX / diffY;
		int dirY = diffY < 0 ? -1 : 1;

		int curDiffX = 0, curDiffY = 0;

		int startX = (int) Math.round(fromPos.x);
		int startY = (int) Math.round(fromPos.y);

		// Step along the line one space at a time, failing on any wall
		while (true) {
			int checkX = (startX + curDiffX);
			int checkY = (startY + curDiffY);

			if (checkX >= Q.gm.mMapWidth || checkY >= Q.gm.mMapHeight || checkX < 0
					|| checkY < 0) {
				return false;
			}

			if (mTerrain[checkX][checkY] == kTerrainWall) {
				return false;
			}

			// Stops once the checked cell has reached or passed the target on both axes, in the
			// direction of travel.
			if (((checkX >= toPos.x && dirX > 0) || (checkX <= toPos.x && dirX < 0))
					&& ((checkY >= toPos.y && dirY > 0) || (checkY <= toPos.y && dirY < 0))) {
				break;
			}

			// Each deviation measures how far the line, at the edge of the current cell in the
			// step direction, lies from the current row or column. Example from (0,0) to (2,1):
			// the values 0.25 and 1 step x; at (1,0), 0.75 and 0 step y; at (1,1), 0.25 and 2 step
			// x to the target (2,1).
			double shouldBeYIfX = ((checkX - fromPos.x + dirX / 2.0) * slopeY)
					- (checkY - fromPos.y);
			if (shouldBeYIfX < 0) {
				shouldBeYIfX = -shouldBeYIfX;
			}
			double shouldBeXIfY = ((checkY - fromPos.y + dirY / 2.0) * slopeX)
					- (checkX - fromPos.x);
			if (shouldBeXIfY < 0) {
				shouldBeXIfY = -shouldBeXIfY;
			}

			// A tie means the line passes exactly through a cell corner, so both axes advance
			// together. Sight is blocked if both cells flanking that corner are walls, and a
			// corner step off the grid fails. Example: (0,0) to (1,1) ties at 0.5 and fails if
			// (1,0) and (0,1) are both walls.
			if (shouldBeYIfX == shouldBeXIfY) {
				curDiffX += dirX;
				curDiffY += dirY;
				int tempX = checkX + dirX;
				int tempY = checkY + dirY;
				if (tempX >= 0 && tempX < Q.gm.mMapWidth && tempY >= 0 && tempY < Q.gm.mMapHeight) {
					if (mTerrain[tempX][checkY] == kTerrainWall &&
							mTerrain[checkX][tempY] == kTerrainWall) {
						return false;
					}
				} else {
					return false;
				}
			} else if (shouldBeYIfX < shouldBeXIfY) {
				curDiffX += dirX;
			} else {
				curDiffY += dirY;
			}
		}
		return true;
	}
	
	/**
	 * An inclusive squared-distance test. Range 1.5 accepts an offset of (1,1), since 2 ≤ 2.25,
	 * but rejects (2,0), since 4 > 2.25. Range 0 accepts only the same cell.
	 */
	public static boolean simpleInRange(Point fromPos, Point toPos, float range) {
		float diffX = toPos.x - fromPos.x;
		float diffY = toPos.y - fromPos.y;
		
		if (diffX < 0) { diffX = -diffX; }
		if (diffY < 0) { diffY = -diffY; }
		if (diffX * diffX + diffY * diffY > range * range) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Within the clamped bounding box, sets true for every cell in range of pos and never sets
	 * false. The caller's array therefore accumulates across calls, and the same array object is
	 * returned.
	 */
	public boolean[][] markSpacesInRange(Point pos, float range,
			boolean throughWalls, boolean[][] markInRange) {
		int minX = (int) Math.floor(pos.x - range);
		if (minX < 0) {
			minX = 0;
		}
		int minY = (int) Math.floor(pos.y - range);
		if (minY < 0) {
			minY = 0;
		}
		int maxX = (int) Math.ceil(pos.x + range);
		if (maxX >= Q.gm.mMapWidth) {
			maxX = Q.gm.mMapWidth - 1;
		}
		int maxY = (int) Math.ceil(pos.y + range);
		if (maxY >= Q.gm.mMapHeight) {
			maxY = Q.gm.mMapHeight - 1;
		}

		for (int posX = minX; posX <= maxX; posX++) {
			for (int posY = minY; posY <= maxY; posY++) {
				Point curPos = new Point(posX, posY);
				if (curPos.x <= Q.gm.mMapWidth && curPos.y <= Q.gm.mMapHeight) {
					if (throughWalls) {
						if (simpleInRange(curPos, pos, range)) {
							markInRange[posX][posY] = true;
						}
					} else {
						if (inRange(pos, curPos, range, false)) {
							markInRange[posX][posY] = true;
						}
					}
				}
			}
		}
		return markInRange;
	}

	/**
	 * Manhattan distance, which the searches use as their priority heuristic; for example, (1,2)
	 * to (4,0) gives 5.
	 */
	public static float getDistance(Point fromPos, Point toPos) {
		float diffX = toPos.x - fromPos.x;
		float diffY = toPos.y - fromPos.y;

		if (diffX < 0) {
			diffX = -diffX;
		}
		if (diffY < 0) {
			diffY = -diffY;
		}

		return diffX + diffY;
	}

	/**
	 * Returns the smaller distance to either target; toPos2 may be null.
	 */
	public static float getDistance(Point fromPos, Point toPos1, Point toPos2) {
		float distance = getDistance(fromPos, toPos1);

		if (toPos2 != null) {
			float distance2 = getDistance(fromPos, toPos2);
			if (distance2 < distance) {
				distance = distance2;
			}
		}
		return distance;
	}

	public static double getDistanceReal(Point fromPos, Point toPos) {
		float diffX = toPos.x - fromPos.x;
		float diffY = toPos.y - fromPos.y;
		return Math.sqrt((diffX * diffX + diffY * diffY));
	}
	public static int getDistanceSquared(Point fromPos, Point toPos) {
		float diffX = toPos.x - fromPos.x;
		float diffY = toPos.y - fromPos.y;
		return (int) (diffX * diffX + diffY * diffY);
	}
	/**
	 * For a moving unit, the smaller of the squared distances from its current cell and from its
	 * move origin is used.
	 */
	public static int getDistanceSquared(Unit unit, Point toPos) {
		int retValue = getDistanceSquared(unit.getLocation(), toPos);
		if (unit.mMoveEndTime != 0) {
			int distSquared2 = getDistanceSquared(new Point(unit.mFromX, unit.mFromY), toPos);
			if (distSquared2 < retValue) {
				retValue = distSquared2;
			}
		}
		return retValue;
	}
	/**
	 * Counts grid cells within radius of a centre: 1 for the centre, plus 4 for each cell with
	 * diffX at least 1 and diffY at least 0. Rotating that quarter four times covers every other
	 * cell exactly once. Example: radius 1 gives 5, and radius 1.5 adds (1,1) to give 9.
	 */
	public static int getRadiusArea(double radius) {
		int area = 1;
		double radiusSquared = radius * radius;
		for (int diffX = 1; diffX <= radius; diffX++) {
			for (int diffY = 0; diffY <= radius; diffY++) {
				int distanceSquared = diffX * diffX + diffY * diffY;
				if (distanceSquared <=  radiusSquared) {
					area += 4;
				}
			}
		}
		return area;
	}

	/**
	 * Cells are marked when queued. Priority is the Manhattan distance from pos. Returns
	 * null if nothing fits.
	 */
	public Point findNearestOccupiableInRange(Point pos, Point rangePos,
			float range, boolean throughWalls, boolean isFloating) {
		// Expansion ignores terrain, so the search covers the whole grid and the cell it finds
		// need not be reachable from pos on foot. Among cells at equal Manhattan distance, the
		// most recently queued wins, because addByPriority inserts before equal priorities.
		Point startPos = pos;

		Vector<Point> spacesToCheck = new Vector<Point>();
		spacesToCheck.add(startPos);

		Vector<Float> priorities = new Vector<Float>();
		int priority = (int) -getDistance(startPos, pos);
		priorities.add(new Float(priority));

		boolean[][] checked = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];

		checked[startPos.x][startPos.y] = true;
		while (spacesToCheck.size() > 0) {
			Point space = spacesToCheck.get(0);
			spacesToCheck.remove(0);
			priorities.remove(0);

			if (inRange(space, rangePos, range, throughWalls) && isOccupiable(space, isFloating)) {
				return space;
			} else {
				Point[] adjacentSpaces = getAdjacent(space);

				for (int index = 0; index < adjacentSpaces.length; index++) {
					Point adjacent = adjacentSpaces[index];
					if (!checked[adjacent.x][adjacent.y]) {
						addByPriority(adjacent, getDistance(adjacent, pos),
								spacesToCheck, priorities);
						checked[adjacent.x][adjacent.y] = true;
					}
				}
			}
		}
		return null;
	}
	
	/**
	 * Breadth-first search from pos over all grid cells, expanding through walls, that returns the
	 * first open or entrance cell. Existing corpses and units do not matter, and null comes back
	 * only when no open or entrance cell exists. Cells are marked when taken off the queue, so one
	 * cell can be queued more than once.
	 */
	public Point findNearestForCorpse(Point pos) {
		Point startPos = new Point(pos.x, pos.y);

		Vector<Point> spacesToCheck = new Vector<Point>();
		spacesToCheck.add(startPos);

		boolean[][] checked = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];

		while (spacesToCheck.size() > 0) {
			Point space = spacesToCheck.get(0);
			spacesToCheck.remove(0);
			
			if (mTerrain[space.x][space.y] != kTerrainOpen &&
					mTerrain[space.x][space.y] != kTerrainEntrance) {
			}
			else {
				return space;
			}

			checked[space.x][space.y] = true;
			
			Point[] adjacent = getAdjacent(space);
			
			for (int index = 0; index < adjacent.length; index++) {
				if (!checked[adjacent[index].x][adjacent[index].y]) {
					spacesToCheck.add(adjacent[index]);
				}
			}
		}
		return null;
	}
	
	/**
	 * Decrements the corpse count at pos in Q.mBattle.mMap and drops the first matching entry from
	 * both corpse lists. It then has the battle recompute ability readiness and the quest window
	 * refresh its button states.
	 */
	public void removeCorpse(Point pos) {
		Q.mBattle.mMap.mCorpse[pos.x][pos.y]--;
		for (int index = 0; index < mCorpseList.size(); index++) {
			Point corpsePos = mCorpseList.get(index);
			if (corpsePos.equals(pos)) {
				mCorpseList.remove(index);
				mCorpseTimeList.remove(index);
				index--;
				break;
			}
		}
		Q.mBattle.updateAllAbilitiesAndBattleAbilitiesReady();
		Q.mWindowQuest.updateAbilityButtonStates();
	}
	
	/**
	 * Returns the unit's location when at least one corpse lies there, or null otherwise.
	 */
	public Point corpseUnderUnit(Unit unit) {
		Point unitLoc = unit.getLocation();
		if (Q.mBattle.mMap.mCorpse[unitLoc.x][unitLoc.y] > 0) {
			return unitLoc;
		}
		else {
			return null;
		}
	}

	public boolean isOccupiable(Point pos, boolean isFloating) {
		return isOccupiable(pos.x, pos.y, isFloating);
	}
	public boolean isOccupiable(Unit unit, int posX, int posY) {
		return isOccupiable(posX, posY, unit.mFloating);
	}
	/**
	 * A cell can be entered when it is on the grid, is not a wall, is not a pit unless the unit
	 * floats, and holds no unit. Without an occupancy grid, units are not considered. Entrances
	 * and corpses never prevent entry.
	 */
	public boolean isOccupiable(int posX, int posY, boolean isFloating) {
		if (posX >= Q.gm.mMapWidth || posX < 0 || posY >= Q.gm.mMapHeight || posY < 0) {
			return false;
		}
		if (mTerrain[posX][posY] == kTerrainWall) {
			return false;
		}
		if (mTerrain[posX][posY] == kTerrainPit && !isFloating) {
			return false;
		}
		if (mUnitOccupation != null && mUnitOccupation[posX][posY] >= 0) {
			return false;
		}
		return true;
	}

	/**
	 * Breadth-first search that expands through walls and units alike, so the cell found is
	 * nearest in grid steps. For example, if pos is occupied, the neighbours are tried up, left,
	 * down, right, before any cell two steps away. Returns null only if no cell is occupiable.
	 */
	public Point findNearestOccupiable(Point pos, boolean isFloating) {
		Vector<Point> spacesToCheck = new Vector<Point>();
		spacesToCheck.add(pos);

		boolean[][] checked = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];

		while (spacesToCheck.size() > 0) {
			Point space = spacesToCheck.get(0);
			spacesToCheck.remove(0);
			
			if (isOccupiable(space, isFloating)) {
				return space;
			}

			checked[space.x][space.y] = true;
			
			Point[] adjacent = getAdjacent(space);
			
			for (int index = 0; index < adjacent.length; index++) {
				if (!checked[adjacent[index].x][adjacent[index].y]) {
					spacesToCheck.add(adjacent[index]);
				}
			}
		}
		return null;
	}
	
	/**
	 * Routes from the unit's cell to exactly toPos, using live occupancy and the unit's floating
	 * flag and faction.
	 */
	public Vector<Point> findPath(Unit unit, Point toPos, int ignoreUnits) {
		return findPath(mTerrain, mUnitOccupation, new Point(unit.mPosX, unit.mPosY), toPos,
				null, 0, ignoreUnits, unit.mFloating, unit.mFaction);
	}
	
	public Vector<Point> findPath(Point fromPos, Point toPos1, Point toPos2, float range,
			int ignoreUnits, boolean isFloating, int friendFaction) {
		return findPath(mTerrain, mUnitOccupation, fromPos, toPos1, toPos2, range,
				ignoreUnits, isFloating, friendFaction);
	}

	/**
	 * Routes on terrain alone: the target must be reached exactly, pits block, and units are not
	 * considered.
	 */
	public static Vector<Point> findPath(int[][] terrain, int[][] unitOccupation, Point fromPos, Point toPos) {
		return findPath(terrain, unitOccupation, fromPos, toPos, null, 0, kIgnoreNot, false, -1);
	}
	
	/**
	 * An A*-style search. distances holds the steps from fromPos plus one, so the start is 1 and 0
	 * means not reached. Each priority is that value plus the Manhattan distance to the nearer
	 * target. The search stops at the first dequeued cell within Euclidean range of either target,
	 * and returns null when the reachable area is exhausted.
	 */
	public static Vector<Point> findPath(int[][] terrain, int[][] unitOccupation, Point fromPos, Point toPos1,
			Point toPos2, float range, int ignoreUnits, boolean isFloating,
			int friendFaction) {
		float[][] distances = new float[Q.gm.mMapWidth][Q.gm.mMapHeight];

		distances[fromPos.x][fromPos.y] = 1;
		Vector<Point> spacesToCheck = new Vector<Point>();
		spacesToCheck.add(fromPos);

		Vector<Float> priorities = new Vector<Float>();
		float priority = 1 + getDistance(fromPos, toPos1, toPos2);
		priorities.add(new Float(priority));

		while (spacesToCheck.size() > 0) {
			Point space = spacesToCheck.get(0);
			spacesToCheck.remove(0);
			priorities.remove(0);
			float distance;

			Point[] adjacentSpaces = getAdjacent(space);

			// A dequeued cell's distance is lowered to one more than its best neighbour. This
			// repairs values that were set before a shorter route was found.
			float minAdjacentDistance = -1;

			for (int index = 0; index < adjacentSpaces.length; index++) {
				Point adjacent = adjacentSpaces[index];
				float adjacentDistance = distances[adjacent.x][adjacent.y];
				if (adjacentDistance != 0) {
					adjacentDistance++;
					if (adjacentDistance < minAdjacentDistance
							|| minAdjacentDistance == -1) {
						minAdjacentDistance = adjacentDistance;
					}
				}
			}

			distance = distances[space.x][space.y];

			if (distance == 0 || (minAdjacentDistance > 0 && minAdjacentDistance < distance)) {
				distances[space.x][space.y] = minAdjacentDistance;
				distance = minAdjacentDistance;
			}

			// With range 0 only the exact target cell qualifies. pathBlocked never tests the
			// start, so a unit already standing on its target gets a one-point path.
			boolean inRange = simpleInRange(space, toPos1, range);
			if (!inRange && toPos2 != null) {
				inRange = simpleInRange(space, toPos2, range);
			}
			if (inRange) {
				return getPathFromDistances(distances, space, fromPos);
			} else {
				// A neighbour is queued when it is unblocked and either new or now reachable by a
				// shorter route. Older queue entries for it are left in place and simply
				// revisited.
				for (int index = 0; index < adjacentSpaces.length; index++) {
					Point adjacent = adjacentSpaces[index];
					if (!pathBlocked(terrain, unitOccupation, adjacent, ignoreUnits, isFloating, friendFaction)) {
						float adjacentDistance = distances[adjacent.x][adjacent.y];
						float compareDistance = distance; 
						compareDistance++;
						if (adjacentDistance == 0 || adjacentDistance > compareDistance) {
							priority = compareDistance + getDistance(adjacent, toPos1, toPos2);
							distances[adjacent.x][adjacent.y] = compareDistance;

							addByPriority(adjacent, priority, spacesToCheck, priorities);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Inserts with a binary search into parallel lists kept in ascending priority. An equal
	 * priority goes before existing entries, so among ties the newest is taken first. Example:
	 * inserting 5 into [2, 4, 6] gives [2, 4, 5, 6], and inserting 4 puts the new entry ahead of
	 * the old 4. The search range never empties, because a move to the left happens only when the
	 * range spans three or more entries.
	 */
	public static void addByPriority(Point space, float priority,
			Vector<Point> spaces, Vector<Float> priorities) {
		if (spaces.size() == 0) {
			spaces.add(space);
			priorities.add(new Float(priority));
			return;
		}

		int fromIndex = 0;
		int toIndex = spaces.size() - 1;
		int middleIndex = 0;
		int compare;
		do {
			middleIndex = fromIndex + (toIndex - fromIndex) / 2;
			float testPriority = priorities.get(middleIndex).floatValue();

			compare = 0;
			if (testPriority < priority) {
				compare = 1;
			} else {
				compare = -1;
			}

			if (fromIndex + 1 == toIndex && compare == -1) {
				spaces.insertElementAt(space, middleIndex);
				priorities.insertElementAt(new Float(priority), middleIndex);
				return;
			}

			if (fromIndex == toIndex) {
				break;
			} else if (compare == -1) {
				toIndex = middleIndex - 1;
			} else {
				fromIndex = middleIndex + 1;
			}
		} while (true);

		if (compare == 1) {
			middleIndex++;
		}
		spaces.insertElementAt(space, middleIndex);
		priorities.insertElementAt(new Float(priority), middleIndex);
	}

	public boolean pathBlocked(Point pos, int ignoreUnits, boolean isFloating, int friendFaction) {
		return pathBlocked(mTerrain, mUnitOccupation, pos, ignoreUnits, isFloating, friendFaction);
	}
	/**
	 * Walls always block, and pits block movers that do not float. An occupied cell blocks under
	 * kIgnoreNot. Under kIgnoreMovingFriendlyUnits it is passable only if its unit is moving, has
	 * mMoveSpeed of at least 0.3, and belongs to friendFaction.
	 */
	public static boolean pathBlocked(int[][] terrain, int[][] unitOccupation, Point pos, int ignoreUnits,
			boolean isFloating, int friendFaction) {
		if (terrain[pos.x][pos.y] == kTerrainWall) {
			return true;
		}
		if (terrain[pos.x][pos.y] == kTerrainPit && !isFloating) {
			return true;
		}
		if (unitOccupation != null) {
			int occupyingUnitIndex = unitOccupation[pos.x][pos.y];
			if (occupyingUnitIndex >= 0) {
				if (ignoreUnits == kIgnoreNot) {
					return true;
				}
				else if (ignoreUnits == kIgnoreMovingFriendlyUnits) {
					Unit occupyingUnit = Q.mBattle.mUnits.get(occupyingUnitIndex);
					if (occupyingUnit.mMoveEndTime == 0 ||
							occupyingUnit.mMoveSpeed < 0.3f ||
							occupyingUnit.mFaction != friendFaction) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * When toUnit is moving, its move origin becomes a second acceptable target.
	 */
	public Vector<Point> findPathInRange(Unit fromUnit, Unit toUnit, float range, boolean throughWalls,
			int ignoreUnits) {
		Point toPos2 = null;
		if (toUnit.mMoveEndTime != 0) {
			toPos2 = new Point(toUnit.mFromX, toUnit.mFromY);
		}
		return findPathInRange(fromUnit, toUnit.getLocation(), toPos2, range, throughWalls,
				ignoreUnits, 0, false);
	}
	
	public Vector<Point> findPathInRange(Unit fromUnit, Point toPos, float range, boolean throughWalls,
			int ignoreUnits) {
		return findPathInRange(fromUnit, toPos, null, range, throughWalls, ignoreUnits, 0, false);
	}

	/**
	 * Runs its own line-of-sight search when walls matter for a nonzero range, or when
	 * teleporting. Otherwise it hands off to findPath, whose goal test is a plain radius.
	 * teleportRange lets any cell that close to the start count as one step away, so the route can
	 * jump.
	 */
	public Vector<Point> findPathInRange(Unit fromUnit, Point toPos1, Point toPos2, float range, boolean throughWalls,
			int ignoreUnits, float teleportRange, boolean teleportThroughWalls) {
		Vector<Point> path = null;
		Point fromPos = new Point(fromUnit.mPosX, fromUnit.mPosY);
		if ((!throughWalls && range != 0) || teleportRange != 0) {
			float[][] distances = new float[Q.gm.mMapWidth][Q.gm.mMapHeight];
			boolean[][] alreadyAdded = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];

			// Unlike findPath, distances here are written only when a cell is dequeued, taken from
			// its best neighbour (or 2 inside teleport range), and only if the cell is not
			// blocked. alreadyAdded records which cells have been queued.
			distances[fromPos.x][fromPos.y] = 1;
			alreadyAdded[fromPos.x][fromPos.y] = true;
			Vector<Point> spacesToCheck = new Vector<Point>();
			Vector<Float> priorities = new Vector<Float>();

			float priority = 1 + getDistance(fromPos, toPos1, toPos2);
			spacesToCheck.add(fromPos);
			priorities.add(new Float(priority));

			while (spacesToCheck.size() > 0) {
				Point space = spacesToCheck.get(0);
				priorities.remove(0);
				spacesToCheck.remove(0);

				Point[] adjacentSpaces = getAdjacent(space);

				float minAdjacentDistance = -1;

				float distance;
				
				for (int index = 0; index < adjacentSpaces.length; index++) {
					Point adjacent = adjacentSpaces[index];
					float adjacentDistance = distances[adjacent.x][adjacent.y];
					if (adjacentDistance != 0) {
						adjacentDistance++;
						if (adjacentDistance < minAdjacentDistance || minAdjacentDistance == -1) {
							minAdjacentDistance = adjacentDistance;
						}
					}
				}
				
				// A teleport destination gets distance 2, one step from the start, so
				// getPathFromDistances links it straight to fromPos.
				if (teleportRange > 0 && inRange(space, fromPos, teleportRange, teleportThroughWalls)) {
					minAdjacentDistance = 2;
				}

				distance = distances[space.x][space.y];
				
				if (!pathBlocked(space, ignoreUnits, fromUnit.mFloating, fromUnit.mFaction) &&
						minAdjacentDistance > 0 && (distance == 0 || minAdjacentDistance < distance)) {
					distances[space.x][space.y] = minAdjacentDistance;
					distance = minAdjacentDistance;
				}

				// A cell still at 0, whether blocked or unreached, cannot end the route.
				if (distance != 0) {
					boolean inRange = inRange(space, toPos1, range, throughWalls);
					if (toPos2 != null) {
						inRange = inRange || inRange(space, toPos2, range, throughWalls);
					}
					if (inRange) {
						path = getPathFromDistances(distances, space, fromPos);
						return path;
					}
				}
				
				for (int index = 0; index < adjacentSpaces.length; index++) {
					Point adjacent = adjacentSpaces[index];
					boolean adjacentTeleportInRange = false;
					// Blocked neighbours inside teleport range are still queued, so the search can
					// pass through them. This test ignores walls, while the distance assignment
					// above uses teleportThroughWalls.
					if (teleportRange > 0) {
						adjacentTeleportInRange = inRange(adjacent, fromPos, teleportRange, true);
					}
					boolean adjacentPathBlocked = pathBlocked(adjacent, ignoreUnits,
							fromUnit.mFloating, fromUnit.mFaction);

					if (!adjacentPathBlocked || adjacentTeleportInRange) {
						float adjacentDistance = distances[adjacent.x][adjacent.y];
						float compareDistance = distance;
						compareDistance++;
						if (adjacentTeleportInRange) {
							compareDistance = 2;
						}

						if (!alreadyAdded[adjacent.x][adjacent.y] || adjacentDistance > compareDistance) {
							priority = compareDistance + getDistance(adjacent, toPos1, toPos2);

							alreadyAdded[adjacent.x][adjacent.y] = true;

							addByPriority(adjacent, priority, spacesToCheck, priorities);
						}
					}
				}
			}
		}
		else {
			return findPath(fromPos, toPos1, toPos2, range, ignoreUnits,
					fromUnit.mFloating, fromUnit.mFaction);
		}
		return null;
	}
	
	/**
	 * Rebuilds the route backwards from the goal, each time stepping to the neighbour with the
	 * smallest nonzero distance, then reverses it so it starts at fromPos. Distance 1 means the
	 * start itself was reached. Distance 2 appends fromPos directly, which also links teleport
	 * landings that are not adjacent to it. Example: a goal at 4 leads to neighbours at 3 and 2,
	 * then fromPos, giving [fromPos, d2, d3, goal].
	 */
	public static Vector<Point> getPathFromDistances(float[][] distances, Point space, Point fromPos) {
		Vector<Point> retVal = new Vector<Point>();
		Vector<Point> tempVal;

		float distance;
		do {
			retVal.add(space);

			distance = distances[space.x][space.y];
			
			if (distance == 1) {
				break;
			}
			
			if (distance == 2) {
				retVal.add(fromPos);
				break;
			}

			Point[] adjacentSpaces = null;

			adjacentSpaces = getAdjacent(space);

			float leastAdjacentDistance = -1;
			Point leastAdjacentSpace = null;

			for (int index = 0; index < adjacentSpaces.length; index++) {
				Point adjacent = adjacentSpaces[index];
				float adjacentDistance = distances[adjacent.x][adjacent.y];
				if (adjacentDistance != 0) {
					adjacentDistance++;
					if (adjacentDistance < leastAdjacentDistance || leastAdjacentSpace == null) {
						leastAdjacentDistance = adjacentDistance;
						leastAdjacentSpace = adjacent;
					}
				}
			}
			space = leastAdjacentSpace;
		} while (true);

		tempVal = retVal;

		retVal = new Vector<Point>();

		for (int index = tempVal.size() - 1; index >= 0; index--) {
			retVal.add(tempVal.get(index));
		}


		return 				retVal;
	}

	/**
	 * The second point of a route is the first cell after the start, which for a teleport route is
	 * where the unit lands. Routes shorter than two points give null.
	 */
	public Point getTeleportPosFromPath(Vector<Point> path) {
		if (path.size() < 2) {
			return null;
		}
		else {
			return path.get(1);
		}
	}
	
	/**
	 * Picks the living unit that is in range of pos, not yet in previousChainTargets, and nearest
	 * by squared distance; either position of a moving unit counts. targetType 1 keeps only units
	 * whose mPermFaction differs from faction, 2 keeps only matching ones, and other values keep
	 * all. Ties keep the earlier unit in Q.mBattle.mUnits, and null means none qualified.
	 */
	public Unit findChainTarget(Point pos, float range, int targetType, Vector<Unit> previousChainTargets,
			int faction, boolean throughWalls) {
		Unit closestTarget = null;
		int closestTargetDistanceSquared = 0;
		for (int index = 0; index < Q.mBattle.mUnits.size(); index++) {
			Unit unit = Q.mBattle.mUnits.get(index);
			if (unit.mHP <= 0) {
				continue;
			}
			if (!inRange(unit, pos, range, throughWalls)) {
				continue;
			}
			if (previousChainTargets.indexOf(unit) >= 0) {
				continue;
			}
			
			switch (targetType) {
			case 1:
				if (unit.mPermFaction == faction) {
					continue;
				}
				break;
			case 2:
				if (unit.mPermFaction != faction) {
					continue;
				}
				break;
			}
			
			int distanceSquared = getDistanceSquared(unit, pos);
			
			if (closestTarget == null || distanceSquared < closestTargetDistanceSquared) {
				closestTarget = unit;
				closestTargetDistanceSquared = distanceSquared;
			}
		}
		return closestTarget;
	}
	
	/**
	 * Applies the same filters as findChainTarget, without the previous-target list, skips
	 * notSelfUnit, and returns every match in Q.mBattle.mUnits order.
	 */
	public Vector<Unit> findTargetsInRadius(Point pos, float radius,	int targetType, int faction,
			boolean throughWalls, Unit notSelfUnit) {
		Vector<Unit> units = new Vector<Unit>();
		
		for (int index = 0; index < Q.mBattle.mUnits.size(); index++) {
			Unit unit = Q.mBattle.mUnits.get(index);
			if (unit.mHP <= 0 || unit == notSelfUnit) {
				continue;
			}
			if (!inRange(unit, pos, radius, throughWalls)) {
				continue;
			}
			
			switch (targetType) {
			case 1:
				if (unit.mPermFaction == faction) {
					continue;
				}
				break;
			case 2:
				if (unit.mPermFaction != faction) {
					continue;
				}
				break;
			}
			
			units.add(unit);
		}
		
		return units;
	}
	
	/**
	 * Rebuilds one grid per player unit, in the same order as Q.mBattle.mPlayerUnits. It must run
	 * again whenever that list changes, because drawMap and heroIsPlaceable index these grids by
	 * list position.
	 */
	public void updateHeroesPlaceable() {
		Vector<Unit> playerUnits = Q.mBattle.mPlayerUnits;
		mHeroesPlaceable = new boolean[playerUnits.size()][Q.gm.mMapWidth][Q.gm.mMapHeight];
		for (int index = 0; index < playerUnits.size(); index++) {
			Unit unit = playerUnits.get(index);
			mHeroesPlaceable[index] = findHeroPlaceableSpaces(Q.gm.mStartsInRange);
		}
	}
	/**
	 * Marks every entrance, plus each open cell within Euclidean distance startsInRange of some
	 * entrance. Example: with startsInRange 1, entrance (3,9) marks whichever of (3,8), (2,9) and
	 * (4,9) are open, but not (2,8), which is about 1.41 away. Each entrance rescans the whole
	 * grid.
	 */
	public boolean[][] findHeroPlaceableSpaces(int startsInRange) {
		boolean[][] placeable = new boolean[Q.gm.mMapWidth][Q.gm.mMapHeight];
		Vector<Point> spaces = new Vector<Point>();
		for (int posX = 0; posX < Q.gm.mMapWidth; posX++) {
			for (int posY = 0; posY < Q.gm.mMapHeight; posY++) {
				if (mTerrain[posX][posY] == kTerrainEntrance) {
					placeable[posX][posY] = true;
					
					for (int posX2 = 0; posX2 < Q.gm.mMapWidth; posX2++) {
						for (int posY2 = 0; posY2 < Q.gm.mMapHeight; posY2++) {
							if (getDistanceReal(new Point(posX, posY),
									new Point(posX2, posY2)) <= startsInRange) {
								if (mTerrain[posX2][posY2] == kTerrainOpen) {
									placeable[posX2][posY2] = true;
								}
							}
						}
					}
				}
			}
		}
		
		return placeable;
	}
	
	/**
	 * Placement is allowed only for a hero found in mPlayerUnits, on an occupiable cell that the
	 * hero's placement grid marks.
	 */
	public boolean heroIsPlaceable(Unit heroUnit, int posX, int posY) {
		Vector<Unit> playerUnits = Q.mBattle.mPlayerUnits;
		int unitIndex = playerUnits.indexOf(heroUnit);
		if (unitIndex < 0) {
			return false;
		}
		else if (!isOccupiable(heroUnit, posX, posY)) {
			return false;
		}
		else if (!mHeroesPlaceable[unitIndex][posX][posY]) {
			return false;
		}
		else {
			return true;
		}
	}

	/**
	 * Reads the fields in exactly the order serializeWrite writes them; a new field must be added
	 * at the same position in both methods.
	 */
	@Override
	public void serializeRead(DataInput in, MySerializer serializer) throws IOException {
		mTerrain = MySerializer.read2DIntArray(in);
		mCorpse = MySerializer.read2DIntArray(in);
		mUnitOccupation = MySerializer.read2DIntArray(in);
		mDelayedDeployUnitOccupation = MySerializer.read2DIntArray(in);
		mHeroesPlaceable = MySerializer.read3DBooleanArray(in);
		mCorpseList = MySerializer.readPointList(in);
		mCorpseTimeList = MySerializer.readDoubleList(in);
	}

	@Override
	public void serializeWrite(DataOutput out, MySerializer serializer) throws IOException {
		MySerializer.write2DIntArray(out, mTerrain);
		MySerializer.write2DIntArray(out, mCorpse);
		MySerializer.write2DIntArray(out, mUnitOccupation);
		MySerializer.write2DIntArray(out, mDelayedDeployUnitOccupation);
		MySerializer.write3DBooleanArray(out, mHeroesPlaceable);
		MySerializer.writePointList(out, mCorpseList);
		MySerializer.writeDoubleList(out, mCorpseTimeList);
	}
}
