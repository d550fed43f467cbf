package com.solvatia;

/**
 * Contains the elements associated with an individual layer of the map.
 */
public class TileLayer
{
    /**
     * Stays null until setText runs, so getText returns null for a layer that received no text.
     */
    private String text;
    private int index = 0;
    private String label;

    /**
     * Creates an empty layer.
     *
     * @param label A label for the layer.
     * @param index Index of the layer.
     */
    public TileLayer(String label, int index)
    {
        this.label = label;
        this.index = index;
    }

    /**
     * Get the string of tile references in the layer.
     * 
     * @returns The string of tile references in the layer.
     */
    public String getText() {
        return text;
    }
    
    /**
     * Assignes the string of tile reference to the layer.
     * 
     * @param text - The string of tile references being assigned.
     */
    public void setText(String text) {
        // Replaces any earlier text instead of appending to it.
        this.text = text;
    }
}
