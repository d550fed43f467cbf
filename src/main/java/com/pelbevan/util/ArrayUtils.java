package com.pelbevan.util;

public class ArrayUtils {

	/**
	 * copies a 2D array, making deep copies of each element
	 * 
	 * @param matrix
	 *            2D int array to copy, cannot be null, cannot contain null
	 *            elements, and can be of any length.
	 * @return a deep copy of matrix
	 */
	public static int[][] copyMatrix(int[][] matrix) {
		int[][] newM;
		newM = new int[matrix.length][];
		for (int i = 0; i < matrix.length; i++) {
			// Each row is a new array, so rows of different lengths keep their lengths and the
			// copy shares no row with the source.
			newM[i] = new int[matrix[i].length];
			System.arraycopy(matrix[i], 0, newM[i], 0, matrix[i].length);
		}
		return newM;
	}
}
