/*
 * Holds a tile's source position in its tileset image, the image key and two flag words. All are
 * set once by the constructor and read through getters.
 */
package com.solvatia;

/**
 * One tilesetTile entry of a tile map: where the tile sits in its tileset image and the grid
 * flags of its code element. TileMap reads only these; rotation, flip, background colour and
 * image size are parsed but not drawn.
 */
class TilesetTile {

	final String imageKey;
	private int sourceX;
	private int sourceY;
	private int flags;
	private int flags2;

	/**
	 * Only sourceX, sourceY, imageKey, flags and flags2 are stored. id, rotation, flipX, flipY,
	 * bgColor and imageSize are discarded, so nothing can read them back.
	 */
	TilesetTile(int id, int sourceX, int sourceY, String imageKey, int rotation, boolean flipX,
			boolean flipY, int bgColor, int imageSize, int flags, int flags2) {
		this.sourceX = sourceX;
		this.sourceY = sourceY;
		this.imageKey = imageKey;
		this.flags = flags;
		this.flags2 = flags2;
	}

	public int getSourceX() {
		return sourceX;
	}

	public int getSourceY() {
		return sourceY;
	}

	public int getFlags() {
		return flags;
	}

	public int getFlags2() {
		return flags2;
	}
}
