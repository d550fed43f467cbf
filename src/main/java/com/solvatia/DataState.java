/*
 * States of game data across loading, saving and unloading, queried through isSaveState.
 */
package com.solvatia;

public enum DataState {
	NULL,
	DATA_EMPTY,
	ON_DATA_LOADING,
	DATA_LOADED,
	SAVING,
	SAVE_DONE,
	SAVE_FAILED,
	UNLOADING_DATA
}
