/*
 * Runs a grid search on a worker thread. findPath floods step counts outward from the goal over
 * the TileMap into grid, avoiding cells that carry blockFlag, and run copies grid into the public
 * distances matrix once it is done. Callers set start and goal, call startThread, and then read
 * distances or isBlocked, which reflect only the last completed run. Both matrices are indexed
 * [column][row] and use rows times columns as the unreached value.
 */
package com.solvatia;

import android.graphics.Point;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.ListIterator;

import com.pelbevan.util.ArrayUtils;

/**
 * Search that computes, cell by cell, the distances from the goal over the
 * provided map and tells whether the start can be reached. It runs on a
 * low-priority thread and keeps the resulting distances for reuse.
 * 
 * @see com.solvatia.TileMap
 * 
 * 
 */
public class PathFinder implements Serializable, Runnable {

	private String name;
	// both start and goal cells [i,j] coordinates on the provided map

	private int[] start;
	private int[] goal;

	private Thread worker;
	private TileMap map;
	private int[][] grid;

	public int[][] distances;
	private boolean found;
	private int blockFlag;
	private int status; // 0 undefined ; 1 running ; 2 finish;

	
	// blockFlag is the tile flag that marks a cell as blocked
	public PathFinder(String name, TileMap map, int[] start, int[] goal,
			int blockFlag) {
		this.name = name;
		this.map = map;
		this.start = start.clone();
		this.goal = goal.clone();
		this.blockFlag = blockFlag;
		reset();
	}

	public void setStart(int[] start) {
		this.start = start.clone();
	}

	public int[] getStart() {
		return start.clone();
	}

	public void setGoal(int[] goal) {
		this.goal = goal.clone();
	}

	public int[] getGoal() {
		return goal.clone();
	}

	// compute the distance from the goal to the start
	// and the path found
	public boolean findPath() {
		// Returns true at once, without touching grid, when start equals goal or when either one
		// is cell 0,0.
		Point end = new Point();
		Point start = new Point();
		Point p;
		found = false;

		end.x = goal[0];
		end.y = goal[1];
		start.x = this.start[0];
		start.y = this.start[1];

		// check if goal and start are not identical, or don't fit the
		// boundaries
		if (end.equals(start.x, start.y)) {
			found = true;
		} else if (end.equals(0, 0)) {
			found = true;
		} else if (start.equals(0, 0)) {
			found = true;
		} else {
			ArrayList q = new ArrayList();

			// Every cell is reset to the unreached value, for example 80 on a 10 by 8 map, so only
			// cells reached in this run hold smaller counts.
			for (int i = 0; i < map.getRows(); i++) {
				for (int j = 0; j < map.getColumns(); j++) {
					grid[j][i] = map.getRows() * map.getColumns();
				}
			}

			grid[end.x][end.y] = 0;
			q.add(end);
			q.add(end);
			int m, n, r, l;

			// The iterator steps past the first of two goal entries so that previous() returns it.
			// The copy after the cursor is never read.
			ListIterator i = q.listIterator();
			i.next();
			// The list works as a stack: add() inserts just before the cursor, so the next
			// previous() takes the newest cell. A cell is relabelled whenever a shorter count
			// reaches it, so the final counts are shortest four-way step counts.
			while (i.hasPrevious()) {

				try {
					p = (Point) i.previous();
					
				}catch(Exception e){
					continue ;
				}
				// Neighbour indices are clamped to the map. At an edge the neighbour is the cell
				// itself, and its test, grid > grid + 1, fails.
				r = p.x - 1;
				l = p.x + 1;
				n = p.y - 1;
				m = p.y + 1;
				if (r < 0)
					r = 0;
				if (l >= map.getColumns())
					l = map.getColumns() - 1;
				if (n < 0)
					n = 0;
				if (m >= map.getRows())
					m = map.getRows() - 1;

				if ((grid[p.x][n] > (grid[p.x][p.y] + 1))
						&& !map.hasFlag(p.x, n,blockFlag )) {
					grid[p.x][n] = grid[p.x][p.y] + 1;
					i.add(new Point(p.x, n));
					if ((p.x == this.start[0]) && (n == this.start[1]))
						found = true;
				}
				if ((grid[p.x][m] > grid[p.x][p.y] + 1)
						&& !map.hasFlag(p.x, m, blockFlag)) {
					grid[p.x][m] = grid[p.x][p.y] + 1;
					i.add(new Point(p.x, m));
					if ((p.x == this.start[0]) && (m == this.start[1]))
						found = true;
				}
				if ((grid[r][p.y] > grid[p.x][p.y] + 1)
						&& !map.hasFlag(r, p.y, blockFlag)) {
					grid[r][p.y] = grid[p.x][p.y] + 1;
					i.add(new Point(r, p.y));
					if ((r == this.start[0]) && (p.y == this.start[1]))
						found = true;
				}
				if ((grid[l][p.y] > grid[p.x][p.y] + 1)
						&& !map.hasFlag(l, p.y, blockFlag)) {
					grid[l][p.y] = grid[p.x][p.y] + 1;
					i.add(new Point(l, p.y));
					if ((l == this.start[0]) && (p.y == this.start[1]))
						found = true;
				}

				// Removes a cell that added nothing. After an add() the remove() call throws and
				// is ignored, which leaves the cell behind the cursor, where it is not visited
				// again.
				try {
					i.remove();
				} catch (Exception e) {

				}
			}

		}
		return found;
	}

	public boolean isBlocked(int[] coordinate) {

		// Reads distances, not grid, so it reflects the last finished run; after reset, every cell
		// counts as blocked.
		return distances[coordinate[0]][coordinate[1]] >= (map.getRows() * map
				.getColumns()) ? true : false;
	}

	public void startThread() {
		worker = new Thread(this);
		worker.setName(this.name);
		worker.setPriority(Thread.MIN_PRIORITY);
		worker.start();

	}

	public void reset() {

		grid = new int[map.getColumns()][map.getRows()];
		distances = new int[map.getColumns()][map.getRows()];
		for (int i = 0; i < map.getRows(); i++) {
			for (int j = 0; j < map.getColumns(); j++) {
				grid[j][i] = map.getRows() * map.getColumns();
				distances[j][i] = map.getRows() * map.getColumns();
			}
		}
		status = 0;
	}

	public String getName() {
		return name;
	}

	public void run() {
		status = 1;
		findPath();
		// distances changes only here, once the search has finished.
		distances = ArrayUtils.copyMatrix(grid);
		status = 2;
	}

	public String toString() {

		String str = "";
		str += "name : " + getName() + System.getProperty("line.separator");
		str += "path found : " + Boolean.toString(found)
				+ System.getProperty("line.separator");
		str += "IJStart IJEnd " + Integer.toString(start[0]) + ","
				+ Integer.toString(start[1]) + " " + Integer.toString(goal[0])
				+ "," + Integer.toString(goal[1])
				+ System.getProperty("line.separator");

		return str;
	}

}
