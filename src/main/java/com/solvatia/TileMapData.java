package com.solvatia;

import java.util.HashMap;

/**
 * Tile map class.
 */
public class TileMapData
{
    /* Tile map properties */
    private static String mapName;
    private static int mapRevision = 0;
    /**
     * These fields are static, so every new TileMapData overwrites them for the whole program.
     * TileMap reads them through the class, not through its loaded instance.
     */
    static int rowCount = 0;
    static int columnCount = 0;
    static int tileWidth = 0;
    static int tileHeight = 0;
    /* Layers of the tile map.  This allows holding multiple layers together. */
    private HashMap layers;

    /**
     * Constructor.
     *
     * @param mapName   Name of the tilemap/level set.
     */
    public TileMapData(String mapName, int mapRevision, int rowCount, int columnCount, int tileWidth, int tileHeight)
    {
        TileMapData.mapName = mapName;
        TileMapData.mapRevision = mapRevision;
        TileMapData.rowCount = rowCount;
        TileMapData.columnCount = columnCount;
        TileMapData.tileWidth = tileWidth;
        TileMapData.tileHeight = tileHeight;
        layers = new HashMap();
    }

    /**
     * Gets the layer stored under the given index.
     *
     * @return
     */
    public TileLayer getLayer(int index) {
        return (TileLayer)layers.get(index);
    }

    /**
     * Adds a layer to the map.
     * 
     * @param index
     * @param layer
     */
    public void setLayer(int index, TileLayer layer) {
        layers.put(index, layer);
    }

    /**
     * Drops every character except letters, digits and commas, then splits on commas; "1, 2,\n3"
     * gives 1, 2, 3. Letters, an empty field between commas, or null text throw.
     */
    public int[] parseTileIds(int layerIndex) {
        String tempStringArray[] = getLayer(layerIndex).getText().replaceAll("[^a-zA-Z0-9,]+","")
                .split(",");
        int[] tempIntArray = new int[tempStringArray.length];
        for (int iArray = 0; iArray < tempStringArray.length; iArray++) {
            tempIntArray[iArray] = Integer.parseInt(tempStringArray[iArray]);
        }
        return tempIntArray;
    }
}
