/*
 * Keeps a grid of per-cell bit flags, weights and placed ShelfItem objects, fills it from XML
 * resources and draws map layers into a Bitmap. It also keeps twelve PathFinder fields aimed at
 * the first cells that carry particular flags. The usual order of calls is this: loadTilesets
 * builds the tile-id table, loadMap builds the TileMapData with its layers and sizes, loadLayer
 * ORs each tile's flags into the grid, updateSpawners re-aims the finders, and tickSpawners starts
 * them. Every grid array is indexed [column][row], and every scan runs row by row.
 */
package com.solvatia;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Map parsing and pathfinding
 */
public class TileMap implements Serializable, Cloneable
{
    private String mapName;
    private TileMapData mapData;
    private int columns = 0;
    private int rows = 0;
    private int cellWidth = 0;
    private int cellHeight = 0;
    /**
     * Indexed [column][row] like the other grids; the constructor sets each cell to rows *
     * columns.
     */
    public int tileWeights[][];
    /**
     * Bit set per cell. Bits are only ever ORed in, except by clearFlags, which zeroes the whole
     * cell.
     */
    private int tileFlags[][];
    /**
     * Maps an Integer tile id to its TilesetTile; filled by loadTilesets, where id 0 is made to
     * share entry 1.
     */
    private HashMap tileEntries;
    public PathFinder spawnCashOne;
    public PathFinder spawnCashTwo;
    public PathFinder spawnCashThree;
    public PathFinder spawnCashFour;
    public PathFinder cashExitOne;
    public PathFinder cashExitTwo;
    public PathFinder cashExitThree;
    public PathFinder cashExitFour;
    public PathFinder spawnExitOne;
    public PathFinder spawnExitTwo;
    public PathFinder spawnExitThree;
    public PathFinder spawnExitFour;
    /**
     * Item placed on each cell, or null; written by the place, replace and add methods and by
     * spawnItems.
     */
    public ShelfItem tiles[][];

    /**
     * Creates a map with the given size and cell dimensions.
     */
    public TileMap(String mapName, int columns, int rows, int cellWidth, int cellHeight)
    {
        this.mapName = new String(mapName.toString());
        this.columns = columns;
        this.rows = rows;
        this.cellWidth = cellWidth;
        this.cellHeight = cellHeight;
        // The arrays keep these constructor sizes for good; setSize later changes only the bounds
        // the checks use, so a loaded layer must not be larger than this.
        tileFlags = new int[this.columns][this.rows];
        tileWeights = new int[this.columns][this.rows];
        tiles = new ShelfItem[this.columns][this.rows];

        /* Fill the map with empty tiles */
        int tempWeight = 0, i = 0, j = 0;
        // Every cell starts with the cell count as its weight, e.g. 20 columns by 15 rows gives
        // 300.
        tempWeight = (rows *  columns);
        for (i = 0; i < rows; i++)
        {
            for (j = 0; j < columns; j++)
            {
                tileFlags[j][i] = 0;
                tileWeights[j][i] = tempWeight;
                tiles[j][i] = new ShelfItem();
                tiles[j][i] = null;
            }
        }

        // All flags are still zero here, so every findFirst below returns (0,0); the finders get
        // real endpoints only when updateSpawners runs after a layer is loaded.
        spawnCashOne = new PathFinder("spawn_cash",
                this,
                findFirst(2),
                findFirst(4),
                1);

        spawnCashTwo = new PathFinder("spawn_cash1",
                this,
                findFirst(512),
                findFirst(4096),
                1);

        spawnCashThree = new PathFinder("spawn_cash2",
                this,
                findFirst(1024),
                findFirst(8192),
                1);

        spawnCashFour = new PathFinder("spawn_cash3",
                this,
                findFirst(2048),
                findFirst(16384),
                1);

        cashExitOne = new PathFinder("cash_exit",
                this,
                findFirst(4),
                findFirst(8),
                1);

        cashExitTwo = new PathFinder("cash_exit1",
                this,
                findFirst(4096),
                findFirst(32768),
                1);

        cashExitThree = new PathFinder("cash_exit2",
                this,
                findFirst(8192),
                findFirst(65536),
                1);

        cashExitFour = new PathFinder("cash_exit3",
                this,
                findFirst(16384),
                findFirst(131072),
                1);

        spawnExitOne = new PathFinder("spawn_exit",
                this,
                findFirst(2),
                findFirst(8),
                1);

        spawnExitTwo = new PathFinder("spawn_exit1",
                this,
                findFirst(512),
                findFirst(32768),
                1);

        spawnExitThree = new PathFinder("spawn_exit2",
                this,
                findFirst(1024),
                findFirst(65536),
                1);

        spawnExitFour = new PathFinder("spawn_exit3",
                this,
                findFirst(2048),
                findFirst(131072),
                1);
    }

    /**
     * Changes only the counters that hasFlag, addFlag and the scans use as bounds; the arrays are
     * not resized.
     */
    private void setSize(int columns, int rows)
    {
        this.columns = columns;
        this.rows = rows;
    }

    /**
     * Needs loadTilesets and loadMap to have run first, since it reads tileEntries, mapData and
     * the static sizes in TileMapData. Each key in bitmapIds names a source image, and
     * TilesetTile.imageKey selects among them.
     */
    public Bitmap buildBitmap(Resources res, HashMap<String, Integer> bitmapIds, int layer)
    {
        HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

        Set<String> keySetLocal = bitmapIds.keySet();
        for (String setString : keySetLocal) {
            bitmaps.put(setString, BitmapFactory.decodeResource(res, bitmapIds.get(setString)));
        }

        Bitmap tempBitmap;
        // The canvas is sized from the loaded map's static dimensions, e.g. 10 columns of 32-pixel
        // tiles gives a width of 320.
        tempBitmap = Bitmap.createBitmap(TileMapData.columnCount * TileMapData.tileWidth,
                                        TileMapData.rowCount * TileMapData.tileHeight,
                                        Bitmap.Config.ARGB_8888);
        Canvas tempCanvas = new Canvas(tempBitmap);

        Rect destRect;

        Rect sourceRect;

        Paint tempPaint = new Paint();
        int col = 0;
        int row = 0;
        int[] layerString = mapData.parseTileIds(layer);
        int dx = 0;
        int dy = 0;
        int sx = 0;
        int sy = 0;

        TilesetTile tempTile;

        // Tile ids are laid out left to right and wrap after columnCount entries. With 3 columns
        // and 32-pixel tiles, the fifth id (index 4) goes to col 1, row 1, so dx = dy = 32.
        for (int cell : layerString) {
            // An id with no entry yields null here, and the getSourceX call below then throws.
            tempTile = (TilesetTile)tileEntries.get(cell);
            dx = col * TileMapData.tileWidth;
            dy = row * TileMapData.tileHeight;
            sx = tempTile.getSourceX();
            sy = tempTile.getSourceY();
            destRect = new Rect(dx, dy, dx + TileMapData.tileWidth, dy + TileMapData.tileHeight);
            sourceRect = new Rect(sx, sy, sx + TileMapData.tileWidth, sy + TileMapData.tileHeight);
            tempCanvas.drawBitmap(bitmaps.get(tempTile.imageKey), sourceRect, destRect, tempPaint);
            col++;
            if (col > (TileMapData.columnCount - 1))
            {
                row++;
                col = 0;
            }
        }

        // The decoded source images are needed only while drawing, so they are recycled before the
        // finished bitmap is returned.
        for (String setString : keySetLocal) {
            bitmaps.get(setString).recycle();
        }

        return tempBitmap;
    }

    /**
     * Copies the tile map.
     * 
     * @returns TileMap
     */
    @Deprecated
    public TileMap copy() {
        TileMap temp;

        try {
            // The class implements Cloneable, so Object.clone does not throw; it copies fields as
            // references, so mapData, tileEntries and the PathFinder fields stay shared with the
            // copy.
            temp = (TileMap) super.clone();
        }
        catch (CloneNotSupportedException e) {
            // Never happen
            throw new Error();
        }

        // clone() on a 2-D array copies only the outer array, so each column is cloned too; the
        // tile objects themselves stay shared with the original.
        temp.tileWeights = tileWeights.clone();
        temp.tileFlags = tileFlags.clone();
        temp.tiles = tiles.clone();
        for (int i = 0; i < tiles.length; i++) {
            temp.tileWeights[i] = tileWeights[i].clone();
            temp.tileFlags[i] = tileFlags[i].clone();
            temp.tiles[i] = tiles[i].clone();
        }

        return temp;
    }

    /**
     * Load all of the tilesets from the XML file.
     * 
     * @param parser
     * @return A HashMap of all the tiles.
     */
    public HashMap loadTilesets(XmlResourceParser parser) throws IOException, XmlPullParserException {
        // Tile properties are read by attribute position, not by name. A tilesetTile end tag
        // stores an entry using whatever values the earlier tags left in the temp variables.
        int eventType = parser.getEventType();
        tileEntries = new HashMap();

        /* temporary storage of tile properties read from xml */
        int tempId = 0;
        int tempSx = 0;
        int tempSy = 0;
        // These temps are not reset between tiles, so a tile without its own rotate, flip or code
        // tag inherits the previous tile's values.
        String tempImageKey = "";
        int tempRotation = 0;
        boolean tempFlipX = false;
        boolean tempFlipY = false;
        int tempBgColor = 0;
        int tempImageSize = 0;
        int tempFlags = 0;
        int tempFlags2 = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if (parser.getName().equalsIgnoreCase("tilesetTile")) {
                        tempId = parser.getAttributeIntValue(0, 0);
                        tempSx = parser.getAttributeIntValue(1, 0);
                        tempSy = parser.getAttributeIntValue(2, 0);
                    } else if (parser.getName().equalsIgnoreCase("tilesetImage")) {
                        tempImageKey = parser.getAttributeValue(0);
                        tempBgColor = parser.getAttributeIntValue(1, 0);
                        tempImageSize = parser.getAttributeIntValue(2, 0);
                    } else if (parser.getName().equalsIgnoreCase("rotate")) {
                        tempRotation = parser.getAttributeIntValue(0, 0);
                    } else if (parser.getName().equalsIgnoreCase("flip")) {
                        tempFlipX = parser.getAttributeBooleanValue(0, false);
                        tempFlipY = parser.getAttributeBooleanValue(1, false);
                    } else if (parser.getName().equalsIgnoreCase("code")) {
                        tempFlags = parser.getAttributeIntValue(0, 0);
                        tempFlags2 = parser.getAttributeIntValue(1, 0);
                    }

                    break;

                case XmlPullParser.END_TAG:

                    if (parser.getName().equalsIgnoreCase("tilesetTile")) {
                        // Keys are autoboxed Integers, and a repeated id replaces the earlier
                        // entry.
                        tileEntries.put(tempId, new TilesetTile(
                                tempId, tempSx, tempSy, tempImageKey, tempRotation, tempFlipX, tempFlipY, tempBgColor,
                                tempImageSize, tempFlags, tempFlags2));
                    }
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }

        /* Map undefined references to entry 1 */
        tileEntries.put(0, tileEntries.get(1));

        return tileEntries;
    }

    /**
     * Clears the flags of all cells from the origin up to the given end point.
     */
    public void clearRect(int sx, int sy, int ex, int ey) {
        // clearFlags does no bounds check, so ex and ey must lie inside the arrays. Both ranges
        // are inclusive.
        int i = 0, j = 0;

        for (i = 0; i <= ey; i++) {
            for (j = 0; j <= ex; j++) {
                clearFlags(j, i);
            }
        }

    }

    /**
     * Mark a rectangle of cells with a flag.
     * 
     * @param sx Starting point
     * @param sy Starting point
     * @param ex Ending point
     * @param ey Ending point
     * @param flag Flag to set in range
     */
    public void markRect(int sx, int sy, int ex, int ey, int flag) {
        /* Insure we are in bounds */
        if (sx < 0) sx = 0;
        // Bounds are clamped to columns and rows rather than to the last index; addFlag ignores
        // cells outside the grid, so a clamped edge adds nothing.
        if (sy < 0) sy = 0;
        if (sx > columns) sx = columns;
        if (sy > rows) sy = rows;
        if (ex < 0) ex = 0;
        if (ey < 0) ey = 0;
        if (ex > columns) ex = columns;
        if (ey > rows) ey = rows;
        /* iterate through and mark them */
        int i = 0, j = 0;
        // Both ends are inclusive: markRect(1, 1, 2, 2, f) marks four cells.
        for (i = sy; i <= ey; i++) {
            for (j = sx; j <= ex; j++) {
                addFlag(j, i, flag);
            }
        }
    }

    /**
     * Place a tile on the map.
     *
     * @param sx Array x index
     * @param sy Array y index
     * @param spriteItem Sprite to place on map
     */
    public synchronized void placeTile(int sx, int sy, ShelfItem spriteItem) {
        // Adds bit 1 and the item's own flags2 to whatever the cell already carries; existing bits
        // are never removed.
        addFlag(sx, sy, 0);
        addFlag(sx, sy, 1);
        addFlag(sx, sy, spriteItem.getFlags2());
        tiles[sx][sy] = spriteItem;
    }

    /**
     * Set a tile on the map.
     *
     * @param sx Array x index
     * @param sy Array y index
     * @param spriteItem Sprite to place on map
     */
    public synchronized void setTile(int sx, int sy, ShelfItem spriteItem, boolean newItem) {
        // When newItem is true, a counter keyed by the item's upper-cased name is bumped, even if
        // flags2 matches no case below.
        if (newItem)
        {
            GameData.getInstance(GameActivity.getContext()).addVariable("VAR_SHELF_TOTAL_" + spriteItem.getName().toUpperCase(), 1);
        }

        // The flags2 value chooses the placement. 64 adds bit 1 through placeTile, 524288 and
        // 4194304 add bits 1 and 64 through replaceTile, and the other listed values add bit 64
        // through addItemTile. Any other value leaves the cell and tile unchanged.
        switch (spriteItem.getFlags2()) {
            case 64:
                placeTile(sx, sy, spriteItem);
                break;
            case 262144:
                addItemTile(sx, sy, spriteItem);
                break;
            case 524288:
                replaceTile(sx, sy, spriteItem);
                break;
            case 1048576:
                addItemTile(sx, sy, spriteItem);
                break;
            case 2097152:
                addItemTile(sx, sy, spriteItem);
                break;
            case 4194304:
                replaceTile(sx, sy, spriteItem);
                break;
            case 33554432:
                addItemTile(sx, sy, spriteItem);
                break;
            case 67108864:
                addItemTile(sx, sy, spriteItem);
                break;
            default:
                break;
        }
    }

    /**
     * Holding the list's lock covers every scan, grid write and add, so code that also locks this
     * list sees each spawn as a whole.
     */
    public void spawnItems(ArrayList sprites, ShelfItem spriteItem) {
        ShelfItem tempSprite = new ShelfItem();
        synchronized(sprites) {
            // Repeats one step for the cells found with flags 4, 4096, 8192 and 16384 (printed C0
            // to C3 by toString). Each step places a deep copy of the item, marks the cell with 64
            // and adds the copy to the list.
            int[] foundPoint = findFirst(4);
            // (0,0) is also findFirst's result when nothing matches, so this test treats that cell
            // as absent.
            if ((foundPoint[0] != 0) || (foundPoint[1] != 0)) {
                tempSprite = spriteItem.deepCopy();
                // The grid cell becomes a pixel position, e.g. cell (3,5) with 32-pixel cells
                // gives x = 96, y = 160.
                tempSprite.x = foundPoint[0] * getCellWidth();
                tempSprite.y = foundPoint[1] * getCellHeight();
                addFlag(foundPoint[0], foundPoint[1], 64);
                tiles[foundPoint[0]][foundPoint[1]] = tempSprite;
                sprites.add(tempSprite);
            }
            foundPoint = findFirst(4096);
            if ((foundPoint[0] != 0) || (foundPoint[1] != 0)) {
                tempSprite = spriteItem.deepCopy();
                tempSprite.x = foundPoint[0] * getCellWidth();
                tempSprite.y = foundPoint[1] * getCellHeight();
                addFlag(foundPoint[0], foundPoint[1], 64);
                tiles[foundPoint[0]][foundPoint[1]] = tempSprite;
                sprites.add(tempSprite);
            }
            foundPoint = findFirst(8192);
            if ((foundPoint[0] != 0) || (foundPoint[1] != 0)) {
                tempSprite = spriteItem.deepCopy();
                tempSprite.x = foundPoint[0] * getCellWidth();
                tempSprite.y = foundPoint[1] * getCellHeight();
                addFlag(foundPoint[0], foundPoint[1], 64);
                tiles[foundPoint[0]][foundPoint[1]] = tempSprite;
                sprites.add(tempSprite);
            }
            foundPoint = findFirst(16384);
            if ((foundPoint[0] != 0) || (foundPoint[1] != 0)) {
                tempSprite = spriteItem.deepCopy();
                tempSprite.x = foundPoint[0] * getCellWidth();
                tempSprite.y = foundPoint[1] * getCellHeight();
                addFlag(foundPoint[0], foundPoint[1], 64);
                tiles[foundPoint[0]][foundPoint[1]] = tempSprite;
                sprites.add(tempSprite);
            }
        }
    }

    /**
     * Gets the columns.
     * 
     * @return int
     */
    public int getColumns() {
        return columns;
    }

    /**
     * Gets the rows.
     * 
     * @return int
     */
    public int getRows() {
        return rows;
    }

    /**
     * Every bit of flag must be set, so a multi-bit flag needs all of its bits and flag 0 is true
     * for any in-range cell; cells off the grid give false.
     */
    public boolean hasFlag(int x, int y, int flag) {
        if ((x >= 0) && (x < columns) && (y >= 0) && (y < rows))
            if ((tileFlags[x][y] & flag) == flag) {
                return true;
            }
        return false;
    }

    /**
     * Needs exact equality, allowing only bit 1 on top: for flag 4 a cell holding 4 or 5 matches,
     * but 6 does not.
     */
    public boolean matchesFlag(int x, int y, int flag, boolean inner) {
        if ((x >= 0) && (x < columns) && (y >= 0) && (y < rows))
            if ((tileFlags[x][y] == flag) || (tileFlags[x][y] == (flag | 1))) {
                return true;
            }
        return false;
    }

    public int countFlag(int flag) {
        int tempCount = 0;
        // The outer counter walks rows and the inner one columns. All scans
        // in this class run row by row, top to bottom, left to right.
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (hasFlag(column, row, flag)) {
                    tempCount++;
                }
            }
        }

        return tempCount;
    }

    /**
     * No bounds check; out-of-range x or y throws ArrayIndexOutOfBoundsException.
     */
    public void clearFlags(int x, int y) {
        tileFlags[x][y] = 0;
    }

    /**
     * Synchronized like the placement methods, so a cell's flags and item are cleared together
     * with respect to them.
     */
    public synchronized void clearTile(int x, int y) {
        clearFlags(x, y);
        tiles[x][y] = null;
    }

    public void clearAllFlags() {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                clearFlags(column, row);
            }
        }
    }

    public void clearAllTiles() {
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                clearTile(column, row);
            }
        }
    }

    /**
     * The only bounded writer: off-grid cells are ignored and reported as false.
     */
    public boolean addFlag(int x, int y, int flag) {
        if ((x >= 0) && (x < columns) && (y >= 0) && (y < rows)) {
            tileFlags[x][y] |= flag;
            return true;
        }
        return false;
    }

    /**
     * Adds bits 1 and 64 plus the item's flags2, then stores the item over any previous one.
     */
    public synchronized void replaceTile(int x, int y, ShelfItem spriteItem) {
        addFlag(x, y, 0);
        addFlag(x, y, 1);
        addFlag(x, y, 64);
        addFlag(x, y, spriteItem.getFlags2());
        tiles[x][y] = spriteItem;
    }

    /**
     * Like replaceTile but without bit 1: adds 64 and flags2, then stores the item.
     */
    public synchronized void addItemTile(int x, int y, ShelfItem spriteItem) {
        addFlag(x, y, 0);
        addFlag(x, y, 64);
        addFlag(x, y, spriteItem.getFlags2());
        tiles[x][y] = spriteItem;
    }

    public int[] toCell(int x, int y) {

        // Integer division maps pixels to cells, e.g. x = 70 with 32-pixel cells gives column 2. A
        // zero cell size throws ArithmeticException.
        int[] tempCell = {(int)x / cellWidth,
                (int)y / cellHeight};

        // The upper clamp is columns and rows, one past the last index, so an edge result is off
        // the grid for the array methods.
        if (tempCell[0] > columns) tempCell[0] = columns;
        if (tempCell[1] > rows) tempCell[1] = rows;
        if (tempCell[0] < 0) tempCell[0] = 0;
        if (tempCell[1] < 0) tempCell[1] = 0;

        return tempCell;
    }

    /**
     * Returns the first cell with flag; otherwise it returns findFirst(defaultFlag), which gives
     * (0,0) when that flag is missing too.
     */
    public int[] findOrDefault(int flag, int defaultFlag) {
        int[] tempCell = new int[2];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (hasFlag(column, row, flag)) {
                    tempCell[0] = column;
                    tempCell[1] = row;
                    return tempCell;
                }
            }
        }
        return findFirst(defaultFlag);
    }

    /**
     * Scans row by row and returns the first match, or (0,0) when nothing matches.
     */
    public int[] findFirst(int flag) {
        int[] tempCell = new int[2];
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (hasFlag(column, row, flag)) {
                    tempCell[0] = column;
                    tempCell[1] = row;
                    return tempCell;
                }
            }
        }
        tempCell[0] = 0;
        tempCell[1] = 0;
        return tempCell;
    }

    /**
     * nth counts from zero, so nth = 1 returns the second matching cell in scan order. With fewer
     * matches it returns findFirst(defaultFlag) instead.
     */
    public int[] findNth(int flag, int nth, int defaultFlag) {
        int[] tempCell = new int[2];
        int passCount = 0;
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (hasFlag(column, row, flag)) {
                    tempCell[0] = column;
                    tempCell[1] = row;

                    if (passCount == nth) {
                        return tempCell;
                    }
                    passCount++;
                }

                if (passCount > nth)
                    return tempCell;
            }
        }
        tempCell = findFirst(defaultFlag);
        return tempCell;
    }

    /**
     * Unlike findFirst, signals no match with {-1, -1}, which cannot be confused with a real cell.
     */
    public int[] findFirstOrNull(int flag) {
        int[] tempCell = {-1, -1};
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                if (hasFlag(column, row, flag)) {
                    tempCell[0] = column;
                    tempCell[1] = row;
                    return tempCell;
                }
            }
        }
        return tempCell;
    }

    @Override
    public Object clone() {
        // Delegates to copy, so clones are made as described there.
        return copy();
    }

    /**
     * Returns true if the cell carries any spawn, cash, exit, item or block flag.
     */
    public boolean isBlocked(int x, int y) {
        // Indexes the grid without checking bounds, so x and y must be inside the arrays. The
        // result is true as soon as any one of the listed bits is set.
        boolean isBlocked = false;
        if (
                ((tileFlags[x][y] & 2) == 2)
                ||
                ((tileFlags[x][y] & 4) == 4)
                ||
                ((tileFlags[x][y] & 8) == 8)
           ) {
            isBlocked = true;
        }

        // These three groups test bits that toString labels S1/C1/E1, S2/C2/E2 and S3/C3/E3,
        // matching the first group's S0/C0/E0.
        if (
                ((tileFlags[x][y] & 0x200) == 512)
                ||
                ((tileFlags[x][y] & 0x1000) == 4096)
                ||
                ((tileFlags[x][y] & 0x8000) == 32768)
           ) {
            isBlocked = true;
        }

        if (
                ((tileFlags[x][y] & 0x400) == 1024)
                ||
                ((tileFlags[x][y] & 0x2000) == 8192)
                ||
                ((tileFlags[x][y] & 0x10000) == 65536)
           ) {
            isBlocked = true;
        }

        if (
                ((tileFlags[x][y] & 0x800) == 2048)
                ||
                ((tileFlags[x][y] & 0x4000) == 16384)
                ||
                ((tileFlags[x][y] & 0x20000) == 131072)
           ) {
            isBlocked = true;
        }

        if ((tileFlags[x][y] & 0x800000) == 8388608) {
            isBlocked = true;
        }

        // Covers every flags2 value setTile dispatches on, plus 64, which replaceTile, addItemTile
        // and spawnItems add.
        if (
                ((tileFlags[x][y] & 0x40000) == 262144)
                ||
                ((tileFlags[x][y] & 0x100000) == 1048576)
                ||
                ((tileFlags[x][y] & 0x200000) == 2097152)
                ||
                ((tileFlags[x][y] & 0x2000000) == 33554432)
                ||
                ((tileFlags[x][y] & 0x4000000) == 67108864)
                ||
                ((tileFlags[x][y] & 0x80000) == 524288)
                ||
                ((tileFlags[x][y] & 0x400000) == 4194304)
                ||
                ((tileFlags[x][y] & 0x40) == 64)
           ) {
            isBlocked = true;
        }

        // Bit 1 is the bit that placeTile and replaceTile add.
        if (
                ((tileFlags[x][y] & 1) == 1)
                ||
                ((tileFlags[x][y] & 0x1000000) == 16777216)
           ) {
            isBlocked = true;
        }

        return isBlocked;
    }

    public int getCellWidth() {
        return cellWidth;
    }

    public int getCellHeight() {
        return cellHeight;
    }

    /**
     * Must run after the flags change, e.g. after loadLayer, since each finder keeps the cells it
     * was last given. Each finder's start and goal are re-resolved with findFirst, so a missing
     * flag gives (0,0), and reset is called after both are set.
     */
    public void updateSpawners() {
        spawnCashOne.setStart(findFirst(2));
        spawnCashOne.setGoal(findFirst(4));
        spawnCashOne.reset();

        spawnCashTwo.setStart(findFirst(512));
        spawnCashTwo.setGoal(findFirst(4096));
        spawnCashTwo.reset();

        spawnCashThree.setStart(findFirst(1024));
        spawnCashThree.setGoal(findFirst(8192));
        spawnCashThree.reset();

        spawnCashFour.setStart(findFirst(2048));
        spawnCashFour.setGoal(findFirst(16384));
        spawnCashFour.reset();

        cashExitOne.setStart(findFirst(4));
        cashExitOne.setGoal(findFirst(8));
        cashExitOne.reset();

        cashExitTwo.setStart(findFirst(4096));
        cashExitTwo.setGoal(findFirst(32768));
        cashExitTwo.reset();

        cashExitThree.setStart(findFirst(8192));
        cashExitThree.setGoal(findFirst(65536));
        cashExitThree.reset();

        cashExitFour.setStart(findFirst(16384));
        cashExitFour.setGoal(findFirst(131072));
        cashExitFour.reset();

        spawnExitOne.setStart(findFirst(2));
        spawnExitOne.setGoal(findFirst(8));
        spawnExitOne.reset();

        spawnExitTwo.setStart(findFirst(512));
        spawnExitTwo.setGoal(findFirst(32768));
        spawnExitTwo.reset();

        spawnExitThree.setStart(findFirst(1024));
        spawnExitThree.setGoal(findFirst(65536));
        spawnExitThree.reset();

        spawnExitFour.setStart(findFirst(2048));
        spawnExitFour.setGoal(findFirst(131072));
        spawnExitFour.reset();
    }

    /**
     * Starts every finder: spawn-cash, cash-exit and the spawn-exit routes that customers take
     * after paying.
     */
    public void tickSpawners() {
        // Only starts the finders; their endpoints come from the last updateSpawners call.
        spawnCashOne.startThread();
        spawnCashTwo.startThread();
        spawnCashThree.startThread();
        spawnCashFour.startThread();

        cashExitOne.startThread();
        cashExitTwo.startThread();
        cashExitThree.startThread();
        cashExitFour.startThread();

        spawnExitOne.startThread();
        spawnExitTwo.startThread();
        spawnExitThree.startThread();
        spawnExitFour.startThread();
    }

    /**
     * Uses the rectangle's centre, with no clamping, e.g. centre (50, 20) with 32-pixel cells
     * gives cell (1, 0).
     */
    public int[] cellAtRect(RectF s) {
        return new int[] {
                (int)s.centerX() / cellWidth,
                (int)s.centerY() / cellHeight
        };
    }

    public TileMapData loadMap(XmlResourceParser parser) throws IOException, XmlPullParserException {
        mapData = null;
        // Any mapData from an earlier load is dropped first, so a document without a tilemap tag
        // returns null.
        int eventType = parser.getEventType();
        int currentLayerIndex = 0;

        while (eventType != XmlPullParser.END_DOCUMENT) {
            switch (eventType) {
                case XmlPullParser.START_TAG:

                    if (parser.getName().equalsIgnoreCase("tilemap")) {
                        // Attributes are read by position: 0 is the name and 2 to 6 become
                        // revision, row count, column count, tile width and tile height; attribute
                        // 1 is skipped. TileMapData keeps these in static fields, so the last map
                        // loaded sets the sizes that every TileMapData and TileMap shares.
                        mapData = new TileMapData(parser.getAttributeValue(0),
                                parser.getAttributeIntValue(2, 0),
                                parser.getAttributeIntValue(3, 0),
                                parser.getAttributeIntValue(4, 0),
                                parser.getAttributeIntValue(5, 0),
                                parser.getAttributeIntValue(6, 0));
                    } else if (parser.getName().equalsIgnoreCase("layer")) {
                        if (mapData != null) {
                            // Attribute 1 is the layer index and attribute 0 its label; a layer
                            // with an index already used replaces the earlier one.
                            mapData.setLayer(parser.getAttributeIntValue(1, 0),
                                    new TileLayer(parser.getAttributeValue(0),
                                            parser.getAttributeIntValue(1, 0)));
                            currentLayerIndex = parser.getAttributeIntValue(1, 0);
                        }
                    }
                    break;

                case XmlPullParser.TEXT:

                    if (mapData != null) {
                        // Each text event overwrites the text of the layer opened last, so layer
                        // text must come after its layer tag; with no layer under that index,
                        // getLayer returns null.
                        mapData.getLayer(currentLayerIndex).setText(parser.getText());
                    }
                    break;

                case XmlPullParser.END_TAG:

                    if (parser.getName().equalsIgnoreCase("tilesetTile")) {
                    }
                    break;

                default:
                    break;
            }

            eventType = parser.next();
        }

        return mapData;
    }

    public void loadLayer(int layer) {
        int[] layerString = null;
        int tempFlags = 0;

        int iTileRow = TileMapData.rowCount;
        int iColumns = TileMapData.columnCount;

        // The cells are cleared before new bits are ORed in, otherwise bits from the previous
        // layer would remain. The dimensions come from the static TileMapData sizes that loadMap
        // set.
        clearRect(0, 0, iColumns - 1, iTileRow - 1);
        setSize(iColumns, iTileRow);
        layerString = mapData.parseTileIds(layer);
        int x = 0;
        int y = 0;
        // Each id's flags and flags2 are ORed into one cell, left to right, wrapping after
        // iColumns. With 10 columns, index 11 lands at x = 1, y = 1. Ids with no tileEntries entry
        // throw here.
        for (int cell : layerString) {
            tempFlags = ((TilesetTile)tileEntries.get(cell)).getFlags();
            addFlag(x, y, tempFlags | ((TilesetTile)tileEntries.get(cell)).getFlags2());
            x++;
            if (x > (iColumns - 1)) {
                y++;
                x = 0;
            }
        }
    }

    @Override
    public String toString() {
        String tempString = "";
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < columns; column++) {
                // Matches exact values only, so a cell that combines bits, e.g. 4 | 1 = 5, prints
                // MX. Every cell prints two characters, and rows end with the platform line
                // separator.
                switch (tileFlags[column][row]) {
                    case 0:
                        tempString += "  ";
                        break;
                    case 1:
                        tempString += "[]";
                        break;
                    case 2:
                        tempString += "S0";
                        break;
                    case 512:
                        tempString += "S1";
                        break;
                    case 1024:
                        tempString += "S2";
                        break;
                    case 2048:
                        tempString += "S3";
                        break;
                    case 4:
                        tempString += "C0";
                        break;
                    case 4096:
                        tempString += "C1";
                        break;
                    case 8192:
                        tempString += "C2";
                        break;
                    case 16384:
                        tempString += "C3";
                        break;
                    case 8:
                        tempString += "E0";
                        break;
                    case 32768:
                        tempString += "E1";
                        break;
                    case 65536:
                        tempString += "E2";
                        break;
                    case 131072:
                        tempString += "E3";
                        break;
                    default:
                        tempString += "MX";
                        break;
                }
            }
            tempString += System.getProperty("line.separator");
        }
        return tempString;
    }
}
