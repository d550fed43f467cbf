/*
 * Keeps one process-wide game state, created by the first getInstance call. Per-level counters sit
 * in int fields, most mirrored into a Bundle of named ints that also holds options, combo data and
 * lifetime statistics; two Hashtables hold the unlockable bonuses, built by initBonuses from fixed
 * entries plus trophy XML. A level is set up by setDifficulty, setMaxWaveIncome and setIncomeRate
 * in that order, and its earnings then drive the wave status, stars, high score and bonus points.
 * saveState writes all of it as tagged text into saveBuffer, saveToFile xors and writes that text,
 * and loadState decodes it for parseState.
 */
package com.solvatia;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.RectF;
import android.os.Bundle;
import android.provider.Settings.Secure;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Set;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds the game state: the player's progress, statistics and the table of
 * unlockable bonuses.
 */
public class GameData implements Serializable, Cloneable {
	/**
	 * The Context is used only on the first call; later calls ignore it.
	 */
	public static synchronized GameData getInstance(Context c) {
		// The method is static synchronized, so concurrent first calls still create one instance;
		// nothing in this class sets instance back to null.
		if (instance == null) {
			instance = new GameData(c);
			return instance;
		} else {
			return instance;
		}
	}

	private boolean hasSaveHeader(StringBuilder saveBuffer) {
		// Splits on the same platform separator that saveState writes and tests only the first
		// line. An empty buffer yields a single empty line and gives false, so loadState then
		// falls back to SAVE_KEY.
		String[] state = saveBuffer.toString().split(
				System.getProperty("line.separator"));
		if (state.length >= 1
				&& state[0].compareToIgnoreCase("[GAME_STATE]") == 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Lets callers test for the singleton without supplying a Context that would create it.
	 */
	public static synchronized boolean hasInstance() {
		return instance != null;
	}

	/**
	 * Clears the per-level counters, income targets and their Bundle mirrors; lifetime totals,
	 * bonusPoint, bonus unlocks and options are left alone. setMaxWaveIncome(0) stores 0 whatever
	 * the difficulty factor.
	 */
	public void resetState() {
		clearHighscoreFlag();
		income = 0;
		expense = 0;
		customers = 0;
		lose = 0;
		stolen = 0;

		hasResume = false;

		this.setTargetIncomeRate(0);
		this.setMinIncomeToWin(0);
		this.setMaxIncomeToWin(0);
		setMaxWaveIncome(0);

		// Offset 0 brings the combo threshold back to COMBO_BLACKCARD_THRESHOLD, 15.
		variables.putInt("VAR_COMBO_BLACKCARD_OFFSET", 0);

		variables.putInt("VAR_CUSTOMER_REGULAR", 0);
		variables.putInt("VAR_CUSTOMER_BONUS", 0);
		variables.putInt("VAR_CUSTOMER_THIEF", 0);
		variables.putInt("VAR_CUSTOMER_COCKROACH", 0);
		variables.putInt("VAR_CUSTOMER_RAT", 0);

		variables.putInt("VAR_CAUGHT_THIEF", 0);
		variables.putInt("VAR_CAUGHT_COCKROACH", 0);
		variables.putInt("VAR_CAUGHT_RAT", 0);

		// Written from the fields that were just zeroed, so each mirror matches its field.
		variables.putInt("VAR_INCOME", income);
		variables.putInt("VAR_EXPENSE", expense);
		variables.putInt("VAR_LOSE", lose);
		variables.putInt("VAR_STOLEN", stolen);

		variables.putInt("VAR_COMBO_BLACKCARD", 0);
		variables.putInt("VAR_COMBO_BLACKCARD_FLAG", 0);
		variables.putInt("VAR_COMBO_BLACKCARD_MAX", 0);
		// VAR_COMBO_BLACKCARD_MAX_TOTAL resets with each level, but
		// VAR_COMBO_BLACKCARD_MAX_TOTAL_ALL_GAME is not touched here.
		variables.putInt("VAR_COMBO_BLACKCARD_MAX_TOTAL", 0);
	}

	/**
	 * Clears the field and its Bundle mirror together; clearing only the field would let
	 * loadScoreUploadFlag turn the request back on at the next parse.
	 */
	public synchronized void clearScoreUploadRequest() {
		scoreUploadRequested = false;
		variables.putInt("VAR_FLAG_REQUEST_UPLOAD_SCORE", 0);
	}

	/**
	 * Called only by resetState; apart from this, only updateHighscore changes the flag, and it
	 * only sets it.
	 */
	private void clearHighscoreFlag() {
		highscoreUpdated = false;
	}

	public int getCurrentLevel() {
		return this.currentLevel;
	}

	/**
	 * Level 3 gives "level_3": the bonus getLevelBonusMessage unlocks at that level and the one
	 * isLevelUnlocked(4) reads.
	 */
	public String getLevelKey() {
		return new String("level_" + Integer.toString(getCurrentLevel()));
	}

	/**
	 * The level a level bonus opens, as isLevelUnlocked counts: bonus key "level_3" gives level 4.
	 */
	public int getLevelIndex(String levelKey) {
		// A key whose suffix after "level_" is not a number throws NumberFormatException.
		return Integer.parseInt(levelKey.substring("level_".length())) + 1;
	}

	/**
	 * hasResume is saved under [HASRESUME], restored by parseState and cleared by resetState.
	 */
	public void enableResume() {
		hasResume = true;
	}

	public int getCurrentWave() {
		return currentWave;
	}

	public void disableResume() {
		hasResume = false;
	}

	public boolean hasResume() {
		return hasResume;
	}

	/**
	 * Rebuilds saveBuffer from scratch as line-oriented text. Each tag sits on its own line with
	 * its value on the next line, and parseState reads it back the same way. For that reason no
	 * value written here, such as saveName or currency, may contain the line separator.
	 */
	public synchronized void saveState(TileMap grid, ArrayList shelfItems) {
		// Time played is folded in first so that the VAR_TIME_PLAYED written in the STAT_VAR
		// section includes the time since the last save.
		updateTimePlayed();
		String shelfbuffer = "";
		// The previous shelf block is captured before the buffer is cleared below. Without this,
		// a save made without a grid or shelf list would drop the placed shelves.
		if (saveBuffer.indexOf("[MSHELFLIST]") != -1
				&& saveBuffer.indexOf("[END_MSHELFLIST]") != -1) {
			// The substring runs up to the end of [END_MSHELFLIST] and stops before the separator
			// that follows it. The separator appended below then terminates both the preserved
			// block and the freshly written one.
			shelfbuffer = saveBuffer.substring(saveBuffer
					.indexOf("[MSHELFLIST]"), saveBuffer
					.indexOf("[END_MSHELFLIST]")
					+ ("[END_MSHELFLIST]").length());
		}

		if (saveBuffer.length() > 0) {
			saveBuffer.delete(0, saveBuffer.length());
		}

		// The header must stay the very first line. hasSaveHeader and parseState both reject any
		// buffer whose first line is not [GAME_STATE], compared without regard to case.
		saveBuffer.append("[GAME_STATE]");
		saveBuffer.append(System.getProperty("line.separator"));

		/* start saving */
		saveBuffer.append("[BONUS_POINT]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(bonusPoint);
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[CURRENCY]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(currency);
		saveBuffer.append(System.getProperty("line.separator"));

		// The level field is saved under its own tag; setCurrentLevel also mirrors it as
		// VAR_CURRENT_LEVEL, which comes back through STAT_VAR.
		saveBuffer.append("[CURRENT_LEVEL]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(currentLevel));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[CUSTOMER]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(customers));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[LOSE]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(lose));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[MAX_MONEY_TO_WIN]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(maxIncomeToWin));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[MIN_MONEY_TO_WIN]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(minIncomeToWin));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[INCOME]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(income));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[EXPENSE]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(expense));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[NAME]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(saveName);
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[STOLEN]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(stolen));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TARGET_INCOME_RATE]");
		saveBuffer.append(System.getProperty("line.separator"));
		// Float.toString gives text that Float.valueOf maps back to the same float, so the rate
		// reloads exactly.
		saveBuffer.append(Float.toString(targetIncomeRate));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TOTAL_CUSTOMER]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(totalCustomers));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TOTAL_LOSE]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(totalLose));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TOTAL_INCOME]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(totalIncome));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TOTAL_EXPENSE]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(totalExpense));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[TOTAL_STOLEN]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(totalStolen));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[MCURRENT_I_WAVE]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(currentWave));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[MCURRENT_I_WAVE1]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(Integer.toString(currentSubWave));
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[HASRESUME]");
		saveBuffer.append(System.getProperty("line.separator"));
		// Booleans are written as true or false; parseState reads them with Boolean.valueOf, which
		// treats any other text as false.
		saveBuffer.append(hasResume);
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[NO_SOUND]");
		saveBuffer.append(System.getProperty("line.separator"));
		saveBuffer.append(noSound);
		saveBuffer.append(System.getProperty("line.separator"));

		// Each bonus line is key;true or key;false. Hashtable enumeration order is unspecified,
		// and parsing does not depend on it.
		saveBuffer.append("[BONUSTABLE]");
		saveBuffer.append(System.getProperty("line.separator"));
		Enumeration e = bonuses.keys();
		while (e.hasMoreElements()) {
			String curkey = (String) e.nextElement();
			saveBuffer.append(curkey + ";");
			saveBuffer.append(bonuses.get(curkey).isUnlocked());
			saveBuffer.append(System.getProperty("line.separator"));
		}
		saveBuffer.append("[END_BONUSTABLE]");
		saveBuffer.append(System.getProperty("line.separator"));

		saveBuffer.append("[BONUSTABLE_GS]");
		saveBuffer.append(System.getProperty("line.separator"));
		Enumeration e1 = this.gameServicesBonuses.keys();
		while (e1.hasMoreElements()) {
			String curkey = (String) e1.nextElement();
			saveBuffer.append(curkey + ";");
			saveBuffer.append(gameServicesBonuses.get(curkey).isUnlocked());
			saveBuffer.append(System.getProperty("line.separator"));
		}
		saveBuffer.append("[END_BONUSTABLE_GS]");
		saveBuffer.append(System.getProperty("line.separator"));

		// With no grid or no shelf list, the block captured above is reused as is. If the old
		// buffer had no complete shelf block, shelfbuffer is empty and no shelf section is
		// written.
		if (grid == null || shelfItems == null) {
			saveBuffer.append(shelfbuffer);
		} else {
			saveBuffer.append("[MSHELFLIST]");
			saveBuffer.append(System.getProperty("line.separator"));
			Iterator it = shelfItems.listIterator();
			while (it.hasNext()) {
				ShelfItem cur = (ShelfItem) it.next();

				// Shelves whose flags2 is exactly 4, 4096, 8192 or 16384 are left out of the save
				// and are therefore not restored on load.
				if (cur.getFlags2() == 4
						|| cur.getFlags2() == 4096
						|| cur.getFlags2() == 8192
						|| cur.getFlags2() == 16384) {
					continue;
				}
				// Record layout is flags2;shelfIndex;column;row;reserveStock. parseState uses the
				// second field as the index into SELECTOR_ITEMS, the third and fourth as cell
				// coordinates and the fifth as reserve stock; it does not read the first field
				// back. Cell coordinates are truncated, so left 100 with a cell width of 32 gives
				// column 3.
				saveBuffer
						.append(Integer.toString(cur.getFlags2())
								+ ";"
								+ Integer.toString(cur.getShelfIndex())
								+ ";"
								+ Integer
										.toString((int) (cur.getBounds().left / grid
												.getCellWidth()))
								+ ";"
								+ Integer
										.toString((int) (cur.getBounds().top / grid
												.getCellHeight())) + ";"
								+ Integer.toString(cur.reserveStock) + "");
				saveBuffer.append(System.getProperty("line.separator"));
			}

			saveBuffer.append("[END_MSHELFLIST]");
		}
		// When shelfbuffer is empty, this writes an empty line, which parseState passes over as an
		// unrecognised line.
		saveBuffer.append(System.getProperty("line.separator"));

		// Every variable is written as a key line followed by a value line read with getInt. Any
		// non-int entry in the Bundle is therefore saved as its getInt result. parseState reads
		// these values back with Integer.valueOf.
		Set<String> keys = variables.keySet();
		if (keys != null) {
			saveBuffer.append("[STAT_VAR]");
			saveBuffer.append(System.getProperty("line.separator"));
			for (String ckey : keys) {
				saveBuffer.append(ckey);
				saveBuffer.append(System.getProperty("line.separator"));
				saveBuffer.append(variables.getInt(ckey));
				saveBuffer.append(System.getProperty("line.separator"));
			}
			saveBuffer.append("[STAT_VAR_END]");
			saveBuffer.append(System.getProperty("line.separator"));
		}
	}

	/**
	 * Zero or negative earnings add nothing.
	 */
	public void addBonusPointsFromIncome() {
		if (getEarnings() > 0)
			if (getEarnings() > 0) {
				// Earnings are credited rather than profit, so expense does not reduce the points:
				// income 500, expense 200 and stolen 50 add 450.
				bonusPoint += getEarnings();
			}
	}

	/**
	 * Attributes are read by position, not by name. For a trophy, 0 is the id and 1 the flag; for
	 * a param, 0 is the name, 1 the description, 2 the points, 3 the parent key and 4 the type.
	 * The flag defaults to true and is negated, so a trophy without it is stored with false.
	 */
	public void loadTrophies(XmlResourceParser xr, Context context)
			throws IOException, XmlPullParserException {
		String id = "";
		int name = 0;
		int description = 0;

		// After the negation un is false, the value a trophy gets when its flag attribute is
		// absent.
		boolean un = true;
		un = !un;
		int p = 0;
		String pid = "";
		int t = 0;

		// c starts non-null so that, in the first trophy, a scriptExpr before any script still has
		// a set to add to.
		ConditionSet c = new ConditionSet(this);

		int event;

		event = xr.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			// Events other than tag starts and ends, such as text, fall through to xr.next()
			// unhandled.
			if (event != XmlPullParser.START_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (xr.getName().equalsIgnoreCase("trophy")) {
						id = xr.getAttributeValue(0);
						un = xr.getAttributeBooleanValue(1, true);
						un = !un;
					} else if (xr.getName().equalsIgnoreCase("param")) {
						// getAttributeResourceValue returns R.string.blank when the attribute
						// holds no resource reference, so context.getString at the closing tag
						// receives a usable id.
						name = xr.getAttributeResourceValue(0, R.string.blank);
						description = xr.getAttributeResourceValue(1,
								R.string.blank);
						p = xr.getAttributeIntValue(2, 0);
						pid = xr.getAttributeValue(3);
						String z = xr.getAttributeValue(4);
						// An unknown type string keeps the previous trophy's type. Name,
						// description, points and parent likewise carry over to a trophy that has
						// no param.
						if (z.compareTo("BONUS_TYPE_SHELF") == 0) {
							t = 1;
						} else if (z.compareTo("BONUS_TYPE_UNSPECIFIED") == 0) {
							t = 0;
						} else if (z.compareTo("BONUS_TYPE_LEVELF") == 0) {
							t = 2;
						} else if (z.compareTo("BONUS_TYPE_TROPHY") == 0) {
							t = 4;
						} else if (z.compareTo("BONUS_TYPE_OTHER") == 0) {
							t = 8;
						} else if (z.compareTo("BONUS_TYPE_BOOST") == 0) {
							t = 16;
						}
					} else if (xr.getName().equalsIgnoreCase("script")) {
						c = new ConditionSet(this);
					} else if (xr.getName().equalsIgnoreCase("scriptExpr")) {
						String type = xr.getAttributeValue(0);
						String left = xr.getAttributeValue(1);
						String operator = xr.getAttributeValue(2);
						String right = xr.getAttributeValue(3);
						c.addCondition(left, right, operator, type);
					}
				} else if (event == XmlPullParser.END_TAG) {
					// A closing script tag changes nothing, so the conditions built since <script>
					// stay in c until the trophy closes.
					if (!xr.getName().equalsIgnoreCase("script")) {
						if (xr.getName().equalsIgnoreCase("trophy")) {
							// addBonus replaces any entry with the same key, so a trophy file id
							// that matches a built-in key overrides it.
							addBonus(id, context.getString(name), context
									.getString(description), un, p, t, pid);

							((Bonus) getBonuses().get(id)).setConditions(c);
							// After a trophy closes, c is null until the next <script>. Every
							// trophy must therefore open a <script> before any <scriptExpr>, and a
							// trophy without one gets null conditions.
							c = null;
						}

					}
				}
			}
			event = xr.next();
		}
		// The parser is closed here, so callers must not read from it afterwards.
		xr.close();
	}

	/**
	 * Returns the first trophy that is not unlocked but is locked, or "" if there is none.
	 * Hashtable order is unspecified, so with several candidates the one returned is not fixed.
	 */
	public String getResumableBonusKey() {
		for (String k : bonuses.keySet()) {
			Bonus cur = bonuses.get(k);
			// 4 is the type value that loadTrophies assigns to BONUS_TYPE_TROPHY.
			if (cur.getFlags() == 4
					&& !cur.isUnlocked() && cur.isLocked()) {
				return k;
			}
		}
		return "";
	}

	/**
	 * Uses the same layout as loadTrophies, except that the trophy id is a string resource whose
	 * resolved text becomes the key.
	 */
	public void loadTrophiesInto(XmlResourceParser xr, Context context,
			Hashtable target) throws IOException, XmlPullParserException {
		int id = 0;
		int name = 0;
		int description = 0;

		boolean un = true;
		un = !un;
		int p = 0;
		String pid = "";
		int t1 = 0;

		ConditionSet c = new ConditionSet(this);

		int event;

		event = xr.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event != XmlPullParser.START_DOCUMENT) {
				if (event == XmlPullParser.START_TAG) {
					if (xr.getName().equalsIgnoreCase("trophy")) {
						// Trophies whose id is not a resource reference fall back to
						// R.string.blank, so they share one key and each replaces the previous
						// one.
						id = xr.getAttributeResourceValue(0, R.string.blank);
						un = xr.getAttributeBooleanValue(1, true);
						un = !un;
					} else if (xr.getName().equalsIgnoreCase("param")) {
						name = xr.getAttributeResourceValue(0, R.string.blank);
						description = xr.getAttributeResourceValue(1,
								R.string.blank);
						p = xr.getAttributeIntValue(2, 0);
						pid = xr.getAttributeValue(3);
						String z = xr.getAttributeValue(4);
						if (z.compareTo("BONUS_TYPE_SHELF") == 0) {
							t1 = 1;
						} else if (z.compareTo("BONUS_TYPE_UNSPECIFIED") == 0) {
							t1 = 0;
						} else if (z.compareTo("BONUS_TYPE_LEVELF") == 0) {
							t1 = 2;
						} else if (z.compareTo("BONUS_TYPE_TROPHY") == 0) {
							t1 = 4;
						} else if (z.compareTo("BONUS_TYPE_OTHER") == 0) {
							t1 = 8;
						} else if (z.compareTo("BONUS_TYPE_BOOST") == 0) {
							t1 = 16;
						}
					} else if (xr.getName().equalsIgnoreCase("script")) {
						c = new ConditionSet(this);
					} else if (xr.getName().equalsIgnoreCase("scriptExpr")) {
						String type = xr.getAttributeValue(0);
						String left = xr.getAttributeValue(1);
						String operator = xr.getAttributeValue(2);
						String right = xr.getAttributeValue(3);
						c.addCondition(left, right, operator, type);
					}
				} else if (event == XmlPullParser.END_TAG) {
					if (!xr.getName().equalsIgnoreCase("script")) {
						if (xr.getName().equalsIgnoreCase("trophy")) {
							// put replaces an entry with the same key. The resolved id text serves
							// as both the table key and the Bonus key, so the lookup right after
							// finds this entry.
							target.put(context.getString(id), new Bonus(this,
									this, context.getString(name), context
											.getString(description), un, p, t1,
									pid, context.getString(id)));

							((Bonus) target.get(context.getString(id)))
									.setConditions(c);
							// As in loadTrophies, a trophy that does not open its own <script>
							// receives null conditions.
							c = null;
						}

					}
				}
			}
			event = xr.next();
		}
		xr.close();
	}

	/**
	 * FreeMode is ignored unless trophy_78 is active, and isBonusActive requires that key in the
	 * table. The ordinal stored in VAR_GAME_MODE is what loadGameMode restores.
	 */
	public void setGameMode(GameMode gameMode) {
		if (gameMode == GameMode.FreeMode) {
			if (isFreeModeUnlocked()) {
				this.gameMode = gameMode;
				// The variable is written only when the mode is accepted, which keeps it and the
				// field in step for saveState.
				setVariable("VAR_GAME_MODE", gameMode.ordinal());
			}
		} else {
			this.gameMode = gameMode;
			setVariable("VAR_GAME_MODE", gameMode.ordinal());
		}
	}

	/**
	 * An unknown difficulty keeps the previous rates. stolenFactor is 1.0 for every level.
	 */
	public void setDifficulty(Difficulty difficulty) {
		this.difficulty = difficulty;
		// spawnRate feeds setIncomeRate, maxIncomeFactor scales setMaxWaveIncome and
		// getMaxSurvivalIncome, and stolenFactor scales addStolen and addStolenTotal. Changing
		// difficulty mid-level affects only the values computed after the change.
		switch (this.difficulty) {
		case Baby:
			spawnRate = 0.1f;
			maxIncomeFactor = 0.5f;
			stolenFactor = 1.0f;
			break;
		case Easy:
			spawnRate = 0.35f;
			maxIncomeFactor = 0.85f;
			stolenFactor = 1.0f;
			break;
		case Normal:
			spawnRate = 0.4f;
			maxIncomeFactor = 1.0f;
			stolenFactor = 1.0f;
			break;
		case Hard:
			spawnRate = 0.5f;
			maxIncomeFactor = 1.1f;
			stolenFactor = 1.0f;
			break;
		case Nightmare:
			spawnRate = 1.0f;
			maxIncomeFactor = 1.5f;
			stolenFactor = 1.0f;
			break;
		default:
			break;
		}
	}

	/**
	 * The callback is never invoked unless an upload was requested. It always receives nine
	 * scores, for suffixes 0 to 8.
	 */
	public void getSurvivalHighscores(ScoresCallback c) {
		if (!isScoreUploadRequested()) {
			return;
		}
		// Reads the survival keys whatever the current mode. Index i is the key getHighscoreKey
		// builds at level i + 1, and a missing key gives 0. The request flag is not cleared here;
		// clearScoreUploadRequest does that.
		int[] scores = new int[9];

		for (int i = 0; i < scores.length; ++i) {
			scores[i] = this.getVariable("VAR_LEVEL_HIGHSCORE_TURNOVER_SURVIVALMODE_"
					+ Integer.toString(i));
		}
		c.onScoresReady(scores);
	}

	/**
	 * The game services table is always loaded from its own resource. Only the main table depends
	 * on the purchase state. A resource or parse error is printed and leaves that table partly
	 * filled.
	 */
	public synchronized void initBonuses(Context c) {
		// Clearing first drops every unlock, including ones bought with points, so only the
		// default unlocked entries remain until parseState reapplies saved unlocks.
		bonuses.clear();
		gameServicesBonuses.clear();

		try {
			loadTrophiesInto(c.getResources().getXml(
					R.xml.trophy_game_services), c, gameServicesBonuses);
		} catch (Resources.NotFoundException e1) {
			e1.printStackTrace();
		} catch (XmlPullParserException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// The purchase state is checked on every call, so a change is picked up by the next
		// initBonuses, for example from resetGame.
		if (!GameActivity.hasPremiumPack() && !GameActivity.isAdSupported()) {
			initLiteBonuses(c);
		} else {
			initFullBonuses(c);
		}
	}

	public Hashtable getGameServicesBonuses() {
		return gameServicesBonuses;
	}

	public String[] getTrophyFieldNames() {
		return trophyFieldNames;
	}

	/**
	 * A missing key reads as 0, so the option is off until it is set.
	 */
	public boolean isKeepFastForward() {
		return variables.getInt("VAR_OPTION_KEEP_FAST_FORWARD") > 0;
	}

	public CharSequence getComboBlackcardText() {
		// Shows the current combo, not the maximum that getComboCount returns.
		return Integer.toString(getVariable("VAR_COMBO_BLACKCARD"));
	}

	/**
	 * The combo reached, which the combo button rewards.
	 */
	public int getComboCount() {
		return getVariable("VAR_COMBO_BLACKCARD_MAX");
	}

	public float getSpawnRate() {
		return spawnRate;
	}

	/**
	 * The key suffix is currentLevel - 1, so level 1 stores under suffix 0. Bonus level_N
	 * therefore matches currentLevel N + 1. Returns null for a mode with no case.
	 */
	public String getHighscoreKey() {
		switch (getGameMode()) {
		case StoryMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_"
					+ Integer.toString(getCurrentLevel() - 1);
		case FreeMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_FREEMODE_"
					+ Integer.toString(getCurrentLevel() - 1);
		case SurvivalMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_SURVIVALMODE_"
					+ Integer.toString(getCurrentLevel() - 1);
		default:
			return null;
		}
	}

	/**
	 * Takes the suffix as given, without the minus one of getHighscoreKey: getBonusList passes "3"
	 * from level_3 and so reads the key that getHighscoreKey builds at level 4.
	 */
	public String getHighscoreKeyFor(String level) {
		switch (getGameMode()) {
		case StoryMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_" + level;
		case FreeMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_FREEMODE_" + level;
		case SurvivalMode:
			return "VAR_LEVEL_HIGHSCORE_TURNOVER_SURVIVALMODE_" + level;
		default:
			return null;
		}
	}

	public int getHighscore() {
		// A level never scored reads 0, since missing Bundle ints default to 0.
		return getVariable(getHighscoreKey());
	}

	public String getHighscoreText() {
		// The format leaves a trailing space: a score of 1200 reads "$1200 ".
		return currency
				+ String.format("%1$d ", Integer.valueOf(getHighscore()));
	}

	/**
	 * Raising the high score also requests an upload, which only takes effect in survival mode.
	 */
	public boolean updateHighscore() {
		boolean res = false;
		// Strictly greater, so matching the stored score does nothing: earnings 900 against a
		// stored 900 return false. Both getHighscoreKey calls use the current mode and level.
		if (getEarnings() > getVariable(getHighscoreKey())) {
			this.setVariable(getHighscoreKey(), getEarnings());
			res = true;
			// Stays true until resetState calls clearHighscoreFlag, so it reports any rise during
			// the level.
			this.highscoreUpdated = true;
			requestScoreUpload();
		} else {
			res = false;
		}
		return res;
	}

	public boolean isHighscoreUpdated() {
		return highscoreUpdated;
	}

	/**
	 * Bonus points are credited only in story or free mode. The star rate and high score are
	 * updated in every mode.
	 */
	public void finishLevel() {
		if (gameMode == GameMode.StoryMode || gameMode == GameMode.FreeMode) {
			// Points are credited before the star and high-score updates; getSummaryText splits
			// its line on the assumption that they were already added.
			addBonusPointsFromIncome();
		}
		updateStarRate();
		// Both boolean results are dropped here; isHighscoreUpdated still exposes whether the
		// score rose.
		updateHighscore();
	}

	/**
	 * Uses the same minus-one suffix as getHighscoreKey, so level 1 in story mode stores
	 * VAR_LEVEL_STAR_RATE_0.
	 */
	public String getStarRateKey() {
		switch (getGameMode()) {
		case StoryMode:
			return "VAR_LEVEL_STAR_RATE_" + Integer.toString(getCurrentLevel()
					- 1);
		case FreeMode:
			return "VAR_LEVEL_STAR_RATE_FREEMODE_"
					+ Integer.toString(getCurrentLevel() - 1);
		case SurvivalMode:
			return "VAR_LEVEL_STAR_RATE_SURVIVALMODE_"
					+ Integer.toString(getCurrentLevel() - 1);
		default:
			return null;
		}
	}

	public String getStarRateKeyFor(String level) {
		switch (getGameMode()) {
		case StoryMode:
			return "VAR_LEVEL_STAR_RATE_" + level;
		case FreeMode:
			return "VAR_LEVEL_STAR_RATE_FREEMODE_" + level;
		case SurvivalMode:
			return "VAR_LEVEL_STAR_RATE_SURVIVALMODE_" + level;
		default:
			return null;
		}
	}

	public boolean updateStarRate() {
		int starRate = getVariable(getStarRateKey());
		// Stars only go up: a stored 2 and a new 3 writes 3, while a new 1 leaves the 2.
		if (getStarCount() > starRate) {
			this.setVariable(getStarRateKey(), getStarCount());
			return true;
		}
		return false;
	}

	/**
	 * super.clone shares variables and gameServicesBonuses with the original. Hashtable.clone
	 * copies only the map, so Bonus objects are shared and unlocking in the copy also unlocks in
	 * the original.
	 */
	public GameData copyState() {
		GameData res = null;

		try {
			res = (GameData) super.clone();
		} catch (CloneNotSupportedException e) {
			// Unreachable while GameData implements Cloneable.
			throw new Error();
		}

		res.bonuses = (Hashtable) bonuses.clone();

		// A new builder keeps the copy's save text separate from the original; the old text is
		// inserted below.
		res.saveBuffer = new StringBuilder();

		// ArrayList.clone is shallow as well, so ShelfItem objects are shared with the original.
		if (shelfItems != null) {
			res.shelfItems = (ArrayList) shelfItems.clone();
		} else {
			res.shelfItems = null;
		}

		res.saveBuffer.insert(0, saveBuffer.toString());

		return res;
	}

	public void setShelfItems(ArrayList items) {
		// Within this class the field is read only by copyState; saveState takes its shelf list as
		// a parameter.
		this.shelfItems = items;
	}

	/**
	 * Upgrade indices serve both as SELECTOR_ITEMS indices and as "shelf_" suffixes. Indices
	 * without a bonus entry are left out. A null parent gives an empty list.
	 */
	public ArrayList getShelfItemMaps(ArrayList SELECTOR_ITEMS,
			ShelfItem parentItem) {
		ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();

		if (parentItem == null) {
			res.clear();
			return res;
		}

		ListIterator lit = parentItem.getUpgradeIndexes().listIterator();
		while (lit.hasNext()) {
			int curIndex = ((Integer) lit.next()).intValue();

			// Indices 19, 20, 21 and 24 have no shelf_ entry in either table, so such upgrades are
			// left out.
			if (this.containsBonus("shelf_" + Integer.toString(curIndex))) {

				HashMap<String, Object> map = new HashMap<String, Object>();
				// Rows are keyed by position in shelfFieldNames: 0 unlocked, 1 formatted price, 2
				// name, 3 max stock, 4 formatted unit price, 5 index, 6 affordability.
				map.put(shelfFieldNames[0],
						((Bonus) bonuses.get("shelf_"
								+ Integer.toString(curIndex))).unlocked);
				// The "%,d" format groups digits using the default locale, so 15000 shows as
				// "$15,000" in an English locale.
				map.put(
						shelfFieldNames[1],
						this.getCurrency()
								+ String.format("%,d",
										((ShelfItem) SELECTOR_ITEMS
												.get(curIndex)).price));
				map
						.put(
								shelfFieldNames[2],
								((Bonus) bonuses.get("shelf_" + curIndex)).name);
				map
						.put(
								shelfFieldNames[3],
								Integer.toString(((ShelfItem) SELECTOR_ITEMS
										.get(curIndex)).getMaxStock()));
				map
						.put(
								shelfFieldNames[4],
								this.getCurrency()
										+ String.format("%,d",
												((ShelfItem) SELECTOR_ITEMS
														.get(curIndex)).unitPrice));
				map.put(shelfFieldNames[5],
						curIndex);
				// Affordability compares the current profit, not bonus points, with the shelf
				// price.
				map.put(shelfFieldNames[6],
						canAfford((ShelfItem) SELECTOR_ITEMS.get(curIndex)));

				res.add(map);
			}
		}

		return res;
	}

	/**
	 * This also unlocks the requested bonus. An empty key returns two empty strings, and the key
	 * must otherwise exist in the table.
	 */
	public String[] getBonusTexts(Context context, String requestBonus) {
		// context here is not required
		String[] ret = { "", "" };
		if (requestBonus.compareTo("") != 0) {
			Bonus b = bonuses.get(requestBonus);
			// A non-empty key that is not in the table makes get return null, and the unlock call
			// then throws.
			b.unlock();
			ret[0] = b.getName();
			ret[1] = b.getDescription();
		}

		return ret;
	}

	/**
	 * Sets the rate, clamped at 0, and derives the win minimum from maxWaveIncome.
	 * setMaxWaveIncome must therefore be called first. Normal difficulty with income 0.5 gives
	 * rate 0.2, and a maxWaveIncome of 1000 then gives a minimum of 200.
	 */
	public void setIncomeRate(float income) {
		setTargetIncomeRate(getSpawnRate() * income);
		if (getTargetIncomeRate() < 0) {
			setTargetIncomeRate(0);
		}
		// minIncomeToWin is derived only here, so a later setMaxWaveIncome leaves the stored
		// minimum unchanged until this runs again.
		setMinIncomeToWin(scaleByRate(getMaxWaveIncome()));
	}

	public void triggerBonus(String id, Hashtable target) {
		// Unlike activateBonus, this takes the table to act on; parseState passes the game
		// services table.
		if (target.get(id) == null) {
		} else {
			((Bonus) target.get(id)).unlock();
		}
	}

	public void setVariable(String id, int value) {
		// Locks the Bundle, as getVariable and isVariableSet do; methods that call
		// variables.putInt directly take no such lock.
		synchronized (variables) {
			variables.putInt(id, value);
		}

	}

	public void setNoSound(boolean ns) {
		// The field is what saveState writes under [NO_SOUND], and the Bundle option is what
		// isNoSound reads; this setter updates both.
		noSound = ns;
		if (noSound == true) {
			variables.putInt("VAR_OPTION_NO_SOUND", 1);
		} else {
			variables.putInt("VAR_OPTION_NO_SOUND", 0);
		}
	}

	/**
	 * Expense is added back to the profit, so earnings equal income minus stolen. With income
	 * 1000, expense 300 and stolen 100, the profit is 600 and the earnings are 900.
	 */
	public int getEarnings() {
		return getProfit() + expense;
	}

	/**
	 * Boosts do not stack; the highest unlocked boost wins because each later check overwrites the
	 * previous one. With ni 100 and boost_1 and boost_2 unlocked, income becomes 300.
	 */
	public void applyIncome(int ni) {
		income = ni;
		variables.putInt("VAR_INCOME", income);
		// containsBonus guards each lookup, so a table without boosts leaves income at ni. Unlike
		// addIncome, VAR_INCOME is set outright rather than advanced.
		if (containsBonus("boost_1") && bonuses.get("boost_1").unlocked) {
			income = ni * 2;
			variables.putInt("VAR_INCOME", income);
		}
		if (containsBonus("boost_2") && bonuses.get("boost_2").unlocked) {
			income = ni * 3;
			variables.putInt("VAR_INCOME", income);
		}
		if (containsBonus("boost_3") && bonuses.get("boost_3").unlocked) {
			income = ni * 4;
			variables.putInt("VAR_INCOME", income);
		}
	}

	/**
	 * Customer types 0 to 4 have per-type counters. Any other type only raises the overall count.
	 */
	public void addCustomer(int customer, Customer c) {
		// customer is a count: a group of 2 thieves adds 2 to customers and 2 to
		// VAR_CUSTOMER_THIEF. c only selects the counter.
		customers += customer;

		switch (c.getCustomerType()) {
		case Customer.CLASS_CUSTOMER_REGULAR:
			variables.putInt("VAR_CUSTOMER_REGULAR", variables
					.getInt("VAR_CUSTOMER_REGULAR")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_BONUS:
			variables.putInt("VAR_CUSTOMER_BONUS", variables
					.getInt("VAR_CUSTOMER_BONUS")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_THIEF:
			variables.putInt("VAR_CUSTOMER_THIEF", variables
					.getInt("VAR_CUSTOMER_THIEF")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_COCKROACH:
			variables.putInt("VAR_CUSTOMER_COCKROACH", variables
					.getInt("VAR_CUSTOMER_COCKROACH")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_RAT:
			variables.putInt("VAR_CUSTOMER_RAT", variables
					.getInt("VAR_CUSTOMER_RAT")
					+ customer);
			break;
		}
	}

	public void addCustomerTotals(int customer, Customer c) {
		// Unlike addIncomeTotal, here the totalCustomers field also grows only in story or free
		// mode.
		if (isStoryOrFreeMode()) {
			totalCustomers += customer;

			switch (c.getCustomerType()) {
			case Customer.CLASS_CUSTOMER_REGULAR:
				variables.putInt("VAR_CUSTOMER_REGULAR_TOTAL", variables
						.getInt("VAR_CUSTOMER_REGULAR_TOTAL")
						+ customer);
				break;
			case Customer.CLASS_CUSTOMER_BONUS:
				variables.putInt("VAR_CUSTOMER_BONUS_TOTAL", variables
						.getInt("VAR_CUSTOMER_BONUS_TOTAL")
						+ customer);
				break;
			case Customer.CLASS_CUSTOMER_THIEF:
				variables.putInt("VAR_CUSTOMER_THIEF_TOTAL", variables
						.getInt("VAR_CUSTOMER_THIEF_TOTAL")
						+ customer);
				break;
			case Customer.CLASS_CUSTOMER_COCKROACH:
				variables.putInt("VAR_CUSTOMER_COCKROACH_TOTAL", variables
						.getInt("VAR_CUSTOMER_COCKROACH_TOTAL")
						+ customer);
				break;
			case Customer.CLASS_CUSTOMER_RAT:
				variables.putInt("VAR_CUSTOMER_RAT_TOTAL", variables
						.getInt("VAR_CUSTOMER_RAT_TOTAL")
						+ customer);
				break;
			}
		}
	}

	public void addCaughtCustomers(int customer, Customer c) {
		// Only thieves, cockroaches and rats have caught counters; other types and the customers
		// field are left unchanged.
		switch (c.getCustomerType()) {
		case Customer.CLASS_CUSTOMER_THIEF:
			variables.putInt("VAR_CAUGHT_THIEF", variables
					.getInt("VAR_CAUGHT_THIEF")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_COCKROACH:
			variables.putInt("VAR_CAUGHT_COCKROACH", variables
					.getInt("VAR_CAUGHT_COCKROACH")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_RAT:
			variables.putInt("VAR_CAUGHT_RAT", variables
					.getInt("VAR_CAUGHT_RAT")
					+ customer);
			break;
		}
	}

	public void setGameRunning(boolean running) {
		// Kept only in the Bundle, so it is saved in STAT_VAR and restored by parseState.
		if (running == true) {
			variables.putInt("VAR_OPTION_GAME_RUNNING", 1);
		} else {
			variables.putInt("VAR_OPTION_GAME_RUNNING", 0);
		}
	}

	public boolean isBonusActive(String bonus) {
		// The entry is dereferenced directly, so an unknown key throws rather than returning
		// false; containsBonus is the check that tolerates a missing key.
		if (bonuses.get(bonus).isUnlocked()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public Object clone() {
		// Delegates so that clone gives the same partial copy as copyState.
		return copyState();
	}

	public int getProfit() {
		// Can go negative: income 100 with expense 300 gives -200, which getWaveStatus counts as
		// losing when earnings are also under the minimum.
		return income - expense - stolen;
	}

	public boolean isBonusPurchased(String bonus) {
		// Purchased here means the bonus needs no unlock; canBuyBonus refuses exactly these
		// entries.
		if (bonuses.get(bonus).isNoUnlockRequired()) {
			return true;
		} else {
			return false;
		}
	}

	public int getBonusCost(String bonus) {
		return bonuses.get(bonus).getPointsToUnlock();
	}

	public boolean buyBonus(String bonus) {
		// Parents are not checked here; isBonusAvailable adds that test. With 20000 points, buying
		// shelf_1 at 15000 leaves 5000.
		if (canBuyBonus(bonus)) {
			bonusPoint -= getBonusCost(bonus);
			bonuses.get(bonus).unlock();
			return true;
		}
		return false;
	}

	/**
	 * Uses the same replacement rule as applyIncome but without containsBonus, so boost_1, boost_2
	 * and boost_3 must exist in the table. Both initialisers add them.
	 */
	public int addBoost(int bonusPoint2) {

		// With bonusPoint2 of 50 and both boost_1 and boost_3 unlocked, boost_3 wins and 200 is
		// returned.
		int newBonus = bonusPoint2;
		if (bonuses.get("boost_1").unlocked) {
			newBonus = bonusPoint2 * 2;
		}
		if (bonuses.get("boost_2").unlocked) {
			newBonus = bonusPoint2 * 3;
		}
		if (bonuses.get("boost_3").unlocked) {
			newBonus = bonusPoint2 * 4;
		}
		return newBonus;
	}

	public void addCaughtTotals(int customer, Customer c) {
		// Counts the same three types as addCaughtCustomers, but only in story or free mode.
		if (!isStoryOrFreeMode())
			return;

		switch (c.getCustomerType()) {
		case Customer.CLASS_CUSTOMER_THIEF:
			variables.putInt("VAR_CAUGHT_THIEF_TOTAL", variables
					.getInt("VAR_CAUGHT_THIEF_TOTAL")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_COCKROACH:
			variables.putInt("VAR_CAUGHT_COCKROACH_TOTAL", variables
					.getInt("VAR_CAUGHT_COCKROACH_TOTAL")
					+ customer);
			break;
		case Customer.CLASS_CUSTOMER_RAT:
			variables.putInt("VAR_CAUGHT_RAT_TOTAL", variables
					.getInt("VAR_CAUGHT_RAT_TOTAL")
					+ customer);
			break;
		}
	}

	/**
	 * Sound, orientation and pinch settings are read before variables.clear and written back
	 * afterwards, so they survive a reset. isNoSound reads the Bundle, which is why it must run
	 * before the clear.
	 */
	public synchronized void resetGame(Context c) {
		boolean noSound = this.isNoSound();
		int orient = this.getVariable("VAR_OPTION_PORTRAIT");
		int pinch = this.getVariable("VAR_OPTION_PINCH_TO_ZOOM");

		// The Easy factors then apply to every later setMaxWaveIncome and getMaxSurvivalIncome
		// call.
		this.setDifficulty(Difficulty.Easy);
		// Cleared before resetState so that resetState's zeroed entries are the only per-level
		// values left. initBonuses then rebuilds every unlock from scratch.
		variables.clear();
		this.resetState();
		initBonuses(c);
		// Lifetime fields and points are zeroed here, since resetState leaves them alone.
		bonusPoint = 0;
		totalCustomers = 0;
		totalExpense = 0;
		totalIncome = 0;
		totalLose = 0;
		totalStolen = 0;

		// The clear removed [GAMEMENU_ALIVE], which would then read as 0, so it is set again.
		this.setGameMenuAlive(true);

		// StoryMode is accepted without any bonus check, so this does not depend on the freshly
		// built table.
		this.setGameMode(GameMode.StoryMode);
		this.setNoSound(noSound);
		setVariable("VAR_OPTION_PORTRAIT", orient);
		setVariable("VAR_OPTION_PINCH_TO_ZOOM", pinch);
		// Reads back the restored option, so a saved value of 0 or less turns the static flag off
		// and any positive value turns it on.
		setPinchToZoom(isVariableSet("VAR_OPTION_PINCH_TO_ZOOM"));
	}

	public void setKeepFastForward(boolean keepFastForward) {
		if (keepFastForward == true) {
			variables.putInt("VAR_OPTION_KEEP_FAST_FORWARD", 1);
		} else {
			variables.putInt("VAR_OPTION_KEEP_FAST_FORWARD", 0);
		}
	}

	public String getBalanceText() {
		// The + flag always prints a sign: profit 600 shows "$+600 " and -200 shows "$-200 ".
		return currency
				+ String.format("%1$+d ", Integer.valueOf(getProfit()));
	}

	/**
	 * Calling this has a side effect: for currentLevel N it unlocks level_N, the bonus that
	 * isLevelUnlocked(N + 1) reads, when the minimum income is reached. Levels outside 1 to 8
	 * return an empty string.
	 */
	public String getLevelBonusMessage(Context c) {
		String msg = "";
		switch (this.getCurrentLevel()) {
		case 1:
			// Every case runs the same test on its own key: present, still not unlocked, minimum
			// reached and not a no-unlock bonus. The unlock and the message line happen together,
			// so once a bonus is unlocked, later calls for that level return an empty string.
			if (containsBonus("level_1") && !bonuses.get("level_1").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_1").isNoUnlockRequired())) {
				    bonuses.get("level_1").unlock();
					msg += c.getString(R.string.bonus_level_name_1);
					msg += System.getProperty("line.separator");
				}
			}
			break;
		case 2:
			if (containsBonus("level_2") && !bonuses.get("level_2").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_2").isNoUnlockRequired())) {
				    bonuses.get("level_2").unlock();
				    msg += c.getString(R.string.bonus_level_name_2);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 3:
			if (containsBonus("level_3") && !bonuses.get("level_3").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_3").isNoUnlockRequired())) {
				    bonuses.get("level_3").unlock();
				    msg += c.getString(R.string.bonus_level_name_3);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 4:
			if (containsBonus("level_4") && !bonuses.get("level_4").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_4").isNoUnlockRequired())) {
				    bonuses.get("level_4").unlock();
				    msg += c.getString(R.string.bonus_level_name_4);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 5:
			if (containsBonus("level_5") && !bonuses.get("level_5").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_5").isNoUnlockRequired())) {
				    bonuses.get("level_5").unlock();
				    msg += c.getString(R.string.bonus_level_name_5);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 6:
			if (containsBonus("level_6") && !bonuses.get("level_6").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_6").isNoUnlockRequired())) {
				    bonuses.get("level_6").unlock();
				    msg += c.getString(R.string.bonus_level_name_6);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 7:
			if (containsBonus("level_7") && !bonuses.get("level_7").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_7").isNoUnlockRequired())) {
				    bonuses.get("level_7").unlock();
				    msg += c.getString(R.string.bonus_level_name_7);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		case 8:
			if (containsBonus("level_8") && !bonuses.get("level_8").isUnlocked()) {
				if (isMinIncomeReached() && (!bonuses.get("level_8").isNoUnlockRequired())) {
				    bonuses.get("level_8").unlock();
				    msg += c.getString(R.string.bonus_level_name_8);
				    msg += System.getProperty("line.separator");
				}
			}
			break;
		}

		return msg;
	}

	public void addLose(int m) {
		// Field and mirror are updated together, so VAR_LOSE equals lose after each call.
		lose += m;
		variables.putInt("VAR_LOSE", lose);
	}

	/**
	 * Reads the Bundle, not the noSound field; the field is only what saveState writes under
	 * [NO_SOUND].
	 */
	public boolean isNoSound() {
		if (variables.getInt("VAR_OPTION_NO_SOUND") == 0) {
			return false;
		} else {
			return true;
		}
	}

	public synchronized void setGameMenuAlive(boolean isAlive) {
		if (isAlive == true) {
			// The bracketed key sits among the other variables and is therefore written to
			// STAT_VAR; parseState keeps the live value over the loaded one. This method locks the
			// GameData, not the Bundle.
			variables.putInt("[GAMEMENU_ALIVE]", 1);
		} else {
			variables.putInt("[GAMEMENU_ALIVE]", 0);
		}
	}

	public boolean containsBonus(String bonus) {
		if (bonuses.get(bonus) == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getTurnoverText() {
		// Shows earnings, while getBalanceText shows profit.
		return currency
				+ String.format("%1$d ", Integer.valueOf(getEarnings()));
	}

	public String formatMoney(int amount) {
		// No trailing space and no digit grouping, unlike getHighscoreText and getShelfItemMaps.
		return currency
				+ String.format("%1$d", Integer.valueOf(amount));
	}

	public boolean isGameMenuAlive() {
		if (variables.getInt("[GAMEMENU_ALIVE]") == 0) {
			return false;
		} else {
			return true;
		}
	}

	public void addStolen(int m) {
		// stolenFactor is 1.0 at every difficulty, so the cast changes nothing: 37 stays 37.
		stolen += (int) (m * stolenFactor);
		variables.putInt("VAR_STOLEN", stolen);
	}

	/**
	 * Never true for a bonus that needs no unlock, whatever the balance.
	 */
	public boolean canBuyBonus(String bonus) {
		// An equal balance is enough: 15000 points buy a bonus costing 15000. An unknown key
		// throws.
		if (bonusPoint >= bonuses.get(bonus).getPointsToUnlock()
				&& !bonuses.get(bonus).isNoUnlockRequired()) {
			return true;
		} else {
			return false;
		}
	}

	public String getBonusPointText() {
		return String.format("%1$d", Integer.valueOf(getBonusPoint()));
	}

	/**
	 * The field grows in every mode, while the Bundle total grows only in story or free mode. The
	 * same split applies to expense, lose and stolen totals.
	 */
	public void addIncomeTotal(int ti) {
		totalIncome += ti;
		if (isStoryOrFreeMode()) {
			variables.putInt("VAR_INCOME_TOTAL", variables
					.getInt("VAR_INCOME_TOTAL")
					+ ti);
		}
	}

	public void addExpenseTotal(int te) {
		totalExpense += te;
		if (isStoryOrFreeMode()) {
			variables.putInt("VAR_EXPENSE_TOTAL", variables
					.getInt("VAR_EXPENSE_TOTAL")
					+ te);
		}
	}

	boolean isStoryOrFreeMode() {
		// SurvivalMode, like any mode other than these two, returns false, which keeps the
		// lifetime Bundle totals unchanged.
		return gameMode == GameMode.StoryMode
				|| gameMode == GameMode.FreeMode;
	}

	/**
	 * Returns false for an empty or null parent. A parent key that is not in the table throws.
	 * boost_0 is its own parent and starts unlocked, so its children pass this check.
	 */
	public boolean isBonusParentActive(String bonus) {
		String parentBonusKey = bonuses.get(bonus).getParentBonusKey();

		if (parentBonusKey != null
				&& parentBonusKey.compareTo("") != 0) {
			if (bonuses.get(parentBonusKey).unlocked) {
				return true;
			}
		} else {
			return false;
		}
		return false;
	}

	/**
	 * Without the flag the combo restarts at amount; with it set, a combo of 4 plus 2 becomes 6.
	 * MAX is cleared by resetComboBlackcard, MAX_TOTAL by resetState, and ALL_GAME only by the
	 * variables.clear in resetGame. ALL_GAME is raised only in story or free mode.
	 */
	public int addComboBlackcard(int amount) {
		// Nothing in this class raises the flag above 0 except loading a saved value in
		// parseState; resetComboBlackcard and resetState set it to 0.
		if (isVariableSet("VAR_COMBO_BLACKCARD_FLAG"))
			variables.putInt("VAR_COMBO_BLACKCARD", variables
					.getInt("VAR_COMBO_BLACKCARD")
					+ amount);
		else {
			setVariable("VAR_COMBO_BLACKCARD", amount);
		}

		if (getVariable("VAR_COMBO_BLACKCARD_MAX") < getVariable("VAR_COMBO_BLACKCARD")) {
			setVariable("VAR_COMBO_BLACKCARD_MAX",
					getVariable("VAR_COMBO_BLACKCARD"));
		}

		if (getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL") < getVariable("VAR_COMBO_BLACKCARD")) {
			setVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL",
					getVariable("VAR_COMBO_BLACKCARD"));
		}

		if (isStoryOrFreeMode()
				&& getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL_ALL_GAME") < getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL")) {
			setVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL_ALL_GAME",
					getVariable("VAR_COMBO_BLACKCARD_MAX_TOTAL"));
		}

		// Returns the combo after this step; getComboLevel turns such a value into an image id.
		return getVariable("VAR_COMBO_BLACKCARD");
	}

	public void showComboView() {
		// Stored as a Bundle flag, so whether the combo view shows is saved and loaded with the
		// other variables.
		setVariable("VAR_COMBO_BLACKCARD_SHOW_VIEW", 1);
	}

	public boolean isBonusAvailable(String bonus) {
		// canBuyBonus runs first and throws on an unknown key before the parent is checked.
		if (canBuyBonus(bonus) && isBonusParentActive(bonus)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The top image starts at 15 plus the offset. With an offset of 3, combos 12 to 17 show level
	 * 5 and 18 shows the maximum. Below 3 the result is -1.
	 */
	public int getComboLevel(int combo) {
		if (combo >= getComboThreshold()) {
			return GameData.COMBO_LEVEL_IMAGE_MAX;
		} else if (combo >= 12) {
			return GameData.COMBO_LEVEL_IMAGE_5;
		} else if (combo >= 9) {
			return GameData.COMBO_LEVEL_IMAGE_4;
		} else if (combo >= 6) {
			return GameData.COMBO_LEVEL_IMAGE_3;
		} else if (combo >= 3) {
			return GameData.COMBO_LEVEL_IMAGE_2;
		} else {
			return -1;
		}
	}

	public void hideComboView() {
		setVariable("VAR_COMBO_BLACKCARD_SHOW_VIEW", 0);
	}

	public void activateBonus(String bonus) {
		// Unknown keys are ignored, which parseState relies on when a save names bonuses that the
		// current table lacks.
		if (bonuses.get(bonus) != null) {
			bonuses.get(bonus).unlock();
		}
	}

	public boolean isComboViewShown() {
		return isVariableSet("VAR_COMBO_BLACKCARD_SHOW_VIEW");
	}

	/**
	 * VAR_INCOME is advanced from its own value, so it matches the field only while every change
	 * goes through the methods that write both.
	 */
	public void addIncome(int m) {
		income += m;
		variables.putInt("VAR_INCOME", variables.getInt("VAR_INCOME") + m);
	}

	public int getComboThreshold() {
		// 15 with no offset; each increaseComboOffset adds 3, so two calls give 21.
		return COMBO_BLACKCARD_THRESHOLD + getComboOffset();
	}

	public void addExpense(int m) {
		// Mirrors the field in the same way addIncome does.
		expense += m;
		variables.putInt("VAR_EXPENSE", variables.getInt("VAR_EXPENSE") + m);
	}

	/**
	 * Missing keys read as 0, and negative values also count as unset.
	 */
	public boolean isVariableSet(String variable) {
		synchronized (variables) {
			// getVariable takes the same Bundle lock again, which Java monitors allow for the
			// thread already holding it.
			if (getVariable(variable) > 0) {
				return true;
			} else {
				return false;
			}
		}

	}

	public String getCurrency() {
		return currency;
	}

	public void addLoseTotal(int tl) {
		totalLose += tl;
		if (isStoryOrFreeMode()) {
			variables.putInt("VAR_LOSE_TOTAL", variables
					.getInt("VAR_LOSE_TOTAL")
					+ tl);
		}
	}

	public void addStolenTotal(int stolen2) {
		// stolenFactor is applied to both the field and the Bundle total, as in addStolen.
		totalStolen += (int) (stolen2 * stolenFactor);
		if (isStoryOrFreeMode()) {
			variables.putInt("VAR_STOLEN_TOTAL", variables
					.getInt("VAR_STOLEN_TOTAL")
					+ (int) (stolen2 * stolenFactor));
		}
	}

	public void updateMinIncome() {
		if (!isMinIncomeReached()) {
			// Sets income to the minimum, but earnings are income minus stolen: a minimum of 200
			// with stolen 50 leaves earnings at 150, still short.
			setIncome(getMinIncomeToWin());
		}
	}

	public int getMinIncomeToWin() {
		return minIncomeToWin;
	}

	public void addBonusPoints(int points) {
		bonusPoint += points;
	}

	public int getMaxIncomeToWin() {
		return maxIncomeToWin;
	}

	public int getMaxWaveIncome() {
		return maxWaveIncome;
	}

	public void setCurrency(String c) {
		currency = c;
	}

	public void setMinIncomeToWin(int minIncomeToWin) {
		this.minIncomeToWin = minIncomeToWin;
	}

	public void setMaxIncomeToWin(int maxIncomeToWin) {
		this.maxIncomeToWin = maxIncomeToWin;
	}

	public float getTargetIncomeRate() {
		return targetIncomeRate;
	}

	public int scaleByRate(int amount) {
		// Truncates toward zero: 999 at rate 0.5 gives 499.
		return (int) (amount * targetIncomeRate);
	}

	public boolean isMinIncomeReached() {
		// Equal counts as reached: earnings 200 against a minimum of 200 pass unless
		// updateBlockedState has set isBlocked.
		if (getEarnings() >= getMinIncomeToWin() && !isBlocked) {
			return true;
		}
		return false;
	}

	public void setTargetIncomeRate(float targetIncomeRate) {
		this.targetIncomeRate = targetIncomeRate;
	}

	public void setIncome(int income) {
		this.income = income;
		variables.putInt("VAR_INCOME", income);
	}

	public void setMaxWaveIncome(int maxWaveIncome) {
		// Scales by the current difficulty factor, so setDifficulty must run before this call.
		// Easy applied to 1000 stores 850.
		this.maxWaveIncome = (int) (maxWaveIncome * maxIncomeFactor);
	}

	/**
	 * Marks the level as blocked when the placed shelves and the current
	 * profit are worth no more than a candy shelf and the earnings stay
	 * below the survival income limit.
	 */
	public void updateBlockedState() {
		// Locks the placed tiles first and the grid tiles second. Any other code holding both must
		// take them in the same order to avoid deadlock. The local expense shadows the field, so
		// the stored expense is not changed here.
		isBlocked = false;
		// The candy shelf price is looked up through ShelfLoader on every call and serves as the
		// blocking threshold.
		int maxCandyPrice = ShelfLoader.getInstance().getShelves().get(
				(Integer) ShelfLoader.getInstance().getIndexMap().get("27_shelf_candy")).price;
		ArrayList shelves = null;
		int sales = 0;
		int expense = 0;
		synchronized (GameActivity.getInstance().getPlacedTiles()) {
			synchronized (GameActivity.getInstance().getGrid().tiles) {
				shelves = GameActivity.getInstance().getPlacedTiles();

				Iterator itShelves = shelves.iterator();
				while (itShelves.hasNext()) {
					ShelfItem curShelf = (ShelfItem) itShelves.next();

					// Shelves carrying flag 4194304 are not counted. Every other shelf adds half
					// its price, so shelves priced 100 and 300 add 200. Type 64 also adds unit price
					// times stock to sales.
					if (!curShelf.hasFlag2(4194304)) {
						switch (curShelf.getFlags2()) {
						case 64:
							sales += curShelf.unitPrice * curShelf.getStock();
							expense += scaleHalf(curShelf.price);
							break;
						default:
							expense += scaleHalf(curShelf.price);
							break;
						}
					}
				}
			}
		}
		// Example: a candy price of 500, shelves adding 200 and a profit of 250 give 450, which is
		// not above 500, so the level is blocked if earnings are also at or below the survival
		// limit.
		int survivalLimit = getMaxSurvivalIncome();
		if ((sales + expense + getProfit()) <= maxCandyPrice
				&& getEarnings() <= survivalLimit) {
			isBlocked = true;
		} else {
			isBlocked = false;
		}
	}

	/**
	 * Truncates toward zero, so 101 gives 50 and -3 gives -1.
	 */
	public int scaleHalf(int value) {
		return (int) (0.5f * value);
	}

	/**
	 * Only bits 1, 2, 4 and 16 of flags are tested. For the extra columns, getFlags is compared
	 * exactly, so a bonus with combined flags gets only the first three columns. Keys must carry
	 * the matching prefix, or split()[1] throws.
	 */
	public ArrayList getBonusList(int flags) {
		ArrayList<HashMap<String, Object>> res = new ArrayList<HashMap<String, Object>>();

		Collection b = bonuses.values();
		ArrayList s = new ArrayList(b);
		// The output follows BonusComparator rather than Hashtable order.
		Collections.sort(s, new BonusComparator());

		Iterator it = s.iterator();
		while (it.hasNext()) {
			Bonus cur = (Bonus) it.next();

			if (!cur.hasFlag(flags & 1)
					&& !cur.hasFlag(flags & 2)
					&& !cur.hasFlag(flags & 4)
					&& !cur.hasFlag(flags & 16)) {
				continue;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put(trophyFieldNames[0], cur.unlocked);
			map.put(trophyFieldNames[1], cur.name);
			map.put(trophyFieldNames[2], cur.description);
			if (cur.getFlags() == 2) {
				// "level_3" gives "3", which in StoryMode reads VAR_LEVEL_STAR_RATE_3 and
				// VAR_LEVEL_HIGHSCORE_TURNOVER_3.
				String levelKey = cur.key.split("level_")[1];
				map.put(trophyFieldNames[3], getVariable(getStarRateKeyFor(levelKey)));
				map.put(trophyFieldNames[4], getVariable(getHighscoreKeyFor(levelKey)));
			} else if (cur.getFlags() == 1) {
				map.put(trophyFieldNames[3], cur.key.split("shelf_")[1]);
				map.put(trophyFieldNames[4], cur.pointsToUnlock);
			} else if (cur.getFlags() == 16) {
				map.put(trophyFieldNames[3], cur.key.split("boost_")[1]);
				map.put(trophyFieldNames[4], cur.pointsToUnlock);
			} else if (cur.getFlags() == 4) {
				map.put(trophyFieldNames[3], cur.key.split("trophy_")[1]);
				map.put(trophyFieldNames[4], cur.pointsToUnlock);
			}

			// Each row also carries the table key, so a caller can look the bonus up again.
			map.put("key", cur.key);
			res.add(map);
		}

		return res;
	}

	@Override
	public String toString() {
		String message = "";
		message += "min income to win: ";
		message += Integer.toString(getMinIncomeToWin());
		message += System.getProperty("line.separator");

		message += "max income to win: ";
		message += Integer.toString(getMaxIncomeToWin());
		message += System.getProperty("line.separator");

		message += "max income of wave: ";
		message += Integer.toString(getMaxWaveIncome());
		message += System.getProperty("line.separator");

		message += "target_income_rate: ";
		message += Float.toString(getTargetIncomeRate());
		message += System.getProperty("line.separator");

		// Income 450 against a maximum of 1000 gives 45. A maximum of 0 makes the float division
		// infinite or NaN, which the int cast turns into Integer.MAX_VALUE or 0.
		int percentage = (int) ((float) income / maxIncomeToWin * 100.0f);
		message += "\nPercentage of Customer income: ";
		message += percentage;
		message += "%";
		message += System.getProperty("line.separator");
		return message;
	}

	public int getMaxSurvivalIncome() {
		// Easy with a wave total of 2000 gives 1700. The spawner is reached through the
		// GameActivity instance on each call.
		return (int) (GameActivity.getInstance().getWaveSpawner().getWaveTotalMoney() * maxIncomeFactor);
	}

	public void setCurrentLevel(int currentLevel) {
		// The field is saved under [CURRENT_LEVEL]; the Bundle copy travels in STAT_VAR.
		this.currentLevel = currentLevel;
		variables.putInt("VAR_CURRENT_LEVEL", currentLevel);
	}

	public void setCurrentWave(int currentWave) {
		// Has no Bundle mirror; the field is saved under [MCURRENT_I_WAVE].
		this.currentWave = currentWave;
	}

	/**
	 * The first element is always 1. The second is the position of earnings between the minimum
	 * and maxWaveIncome, clamped to 0 and 1. If both bounds and the earnings are equal, the
	 * division is 0/0 and the result is NaN.
	 */
	public float[] getProgress() {
		float[] result = new float[] {1, 1};

		if (getEarnings() >= getMinIncomeToWin()
				&& getEarnings() <= getMaxWaveIncome()) {
			// A minimum of 200, a maximum of 1000 and earnings of 600 give (600 - 200) / 800 =
			// 0.5.
			result[1] = (float) (getEarnings() - getMinIncomeToWin())
					/ (float) (getMaxWaveIncome() - getMinIncomeToWin());
		} else {
			if (getEarnings() < getMinIncomeToWin()) {
				result[1] = (float) 0;
			} else if (getEarnings() > getMaxWaveIncome()) {
				result[1] = (float) 1;
			}
		}

		return result;
	}

	/**
	 * Rounds to a 0 to 10 scale: earnings 450 against a maximum of 1000 give 4.5, which rounds to
	 * 5. With a maximum of 0, the float division gives an infinity or NaN, which the rounding and
	 * clamps turn into 10 or 0.
	 */
	public int getIncomeBarLevel() {
		int income = getEarnings();
		int max = getMaxIncomeToWin();
		int value = 10;
		value = Math.round(income / (float) max * value);

		if (value < 0)
			value = 0;

		if (value > 10)
			value = 10;

		return value;
	}

	/**
	 * The index is shifted down by one, so isLevelUnlocked(1) checks level_0. The upper bound is
	 * the number of bonuses with flag 2; with level_0 to level_8 present, the valid arguments are
	 * 1 to 9.
	 */
	public boolean isLevelUnlocked(int idx) {
		--idx;
		if (idx >= 0 && idx < countBonuses(2)) {
			if (containsBonus("level_" + Integer.toString(idx))) {
				return bonuses.get("level_" + Integer.toString(idx)).unlocked;
			}
		}
		return false;
	}

	/**
	 * Returns 0 for losing or blocked, 1 for below the minimum otherwise, and 2 to 5 for the bands
	 * above it. With a minimum of 200 and a maximum of 1000, the span is 800: earnings 200 to 599
	 * give 2, 600 to 799 give 3, 800 to 999 give 4, and 1000 or more give 5.
	 */
	public int getWaveStatus() {
		int res = 1;
		int earnings = getEarnings();

		int waveProgress = getMaxWaveIncome() - getMinIncomeToWin();
		// Only incomeThresholds[1] and [2], 0.5 and 0.75, set the band edges; [0] and [3] are not
		// read here.
		int greenThreshold = (int) (waveProgress * incomeThresholds[1]);
		int yellowMaxThreshold = (int) (waveProgress * incomeThresholds[2]);
		// Losing needs a negative profit and earnings under the minimum: earnings 150 against 200
		// with profit -50 give 0, while profit 10 gives 1 unless the level is blocked.
		if (getProfit() < 0 && earnings < getMinIncomeToWin()) {
			res = 0;
		} else if (!isMinIncomeReached() && isBlocked) {
			res = 0;
		} else {
			if (earnings >= getMinIncomeToWin()) {
				if (getMinIncomeToWin() <= earnings
						&& earnings < getMinIncomeToWin() + greenThreshold) {
					res = 2;
				} else if (getMinIncomeToWin() + greenThreshold <= earnings
						&& earnings < getMinIncomeToWin() + yellowMaxThreshold) {
					res = 3;
				} else if (getMinIncomeToWin() + yellowMaxThreshold <= earnings
						&& earnings < getMaxWaveIncome()) {
					res = 4;
				} else if (earnings >= getMaxWaveIncome()) {
					res = 5;
				} else {
					res = 0;
				}
			}
		}
		return res;
	}

	public int countBonuses(int type) {
		int ret = 0;
		// Counts locked and unlocked entries alike; countActiveBonuses counts only unlocked ones.
		for (Bonus b : bonuses.values()) {
			if (b.hasFlag(type)) {
				++ret;
			}
		}
		return ret;
	}

	/**
	 * Statuses 0 and 1 give no stars, and both 4 and 5 give three stars.
	 */
	public int getStarCount() {
		int res = 0;
		switch (getWaveStatus()) {
		case 1:
			break;
		case 2:
			res = 1;
			break;
		case 3:
			res = 2;
			break;
		case 4:
			res = 3;
			break;
		case 5:
			res = 3;
			break;
		}
		return res;
	}

	public int countActiveBonuses(int type) {
		// Iterates over an array of the keys rather than over the live key set.
		String[] keys = bonuses.keySet().toArray(
				new String[bonuses.keySet().size()]);
		int count = 0;
		for (String k : keys) {
			if (bonuses.get(k).hasFlag(type)) {
				if (bonuses.get(k).isUnlocked()) {
					++count;
				}
			}
		}
		return count;
	}

	public boolean hasBonus(String bonus, Hashtable target) {
		// Same test as containsBonus, but on a table the caller chooses.
		if (target.get(bonus) == null) {
			return false;
		} else {
			return true;
		}
	}

	public String getBonusProgress() {
		// Unlocked over total for flag 4 in the main table only; 12 of 80 gives "12/80".
		return new String(Integer.toString(countActiveBonuses(4))
				+ "/" + Integer.toString(countBonuses(4)));
	}

	/**
	 * The clock is reset after reading so that the same interval is never added twice.
	 */
	public void updateTimePlayed() {
		variables.putInt("VAR_TIME_PLAYED", variables
				.getInt("VAR_TIME_PLAYED")
				+ GameClock.getElapsedTime());

		GameClock.resetElapsedTime();
	}

	/**
	 * VAR_TIME_PLAYED holds milliseconds in an int, which overflows after about 24.8 days of play.
	 * 3,725,000 ms gives 1 hour and 2 minutes.
	 */
	public int[] getTimePlayed() {
		int ms = variables.getInt("VAR_TIME_PLAYED") / 1000;

		int hours = ms / (60 * 60);
		int minutes = ms / 60 % 60;

		int[] res = new int[] { hours, minutes };

		return res;
	}

	public int getComboOffset() {
		return variables.getInt("VAR_COMBO_BLACKCARD_OFFSET");
	}

	/**
	 * Each call raises the maximum combo threshold by 3. resetState sets the offset back to 0.
	 */
	public void increaseComboOffset() {
		addVariable("VAR_COMBO_BLACKCARD_OFFSET", 3);
	}

	public int addVariable(String variableName, int variableValue) {
		// A missing key starts from 0. Returns the new value: adding 3 to 6 returns 9. No Bundle
		// lock is taken.
		variables.putInt(variableName, variables.getInt(variableName) + variableValue);
		return variables.getInt(variableName);
	}

	public boolean isFreeModeUnlocked() {
		return isBonusActive("trophy_78");
	}

	/**
	 * Only survival scores are flagged. The Bundle copy lets the request survive a save and load,
	 * and loadScoreUploadFlag restores the field from it.
	 */
	private synchronized void requestScoreUpload() {
		if (gameMode == GameMode.SurvivalMode) {
			scoreUploadRequested = true;
			variables.putInt("VAR_FLAG_REQUEST_UPLOAD_SCORE", 1);
		}
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	public float[] getIncomeThresholds() {
		// Returns the array itself, so a caller writing into it changes the bands that
		// getWaveStatus uses.
		return incomeThresholds;
	}

	public int getBonusPoint() {
		return bonusPoint;
	}

	public boolean isScoreUploadRequested() {
		return scoreUploadRequested;
	}

	public int getVariable(String variable) {
		synchronized (variables) {
			// Missing keys read 0, which is why unset high scores, star rates and flags all start
			// at 0.
			return variables.getInt(variable);
		}
	}

	private void loadScoreUploadFlag() {
		// Any non-zero stored value counts as a request.
		if (variables.getInt("VAR_FLAG_REQUEST_UPLOAD_SCORE", 0) != 0) {
			scoreUploadRequested = true;
		} else {
			scoreUploadRequested = false;
		}
	}

	public void setPinchToZoom(boolean ptz) {
		// pinchToZoom is static, so copies made by copyState and code without the instance see the
		// same value.
		pinchToZoom = ptz;
		if (pinchToZoom == true) {
			setVariable("VAR_OPTION_PINCH_TO_ZOOM", 1);
		} else {
			setVariable("VAR_OPTION_PINCH_TO_ZOOM", 0);
		}
	}

	/**
	 * Returns false when the file is missing, when it cannot be read or when parsing fails. A
	 * missing file is created empty, so the next call finds it and then fails at parse time.
	 */
	public synchronized boolean loadState(Context context, String saveFile,
			TileMap grid, ArrayList items, ArrayList SELECTOR_ITEMS)
			throws java.io.IOException {
		boolean ret = false;
		if (FileUtils.fileExists("minimarket", saveFile)) {

			byte[] readBytes = FileUtils.readBytes(context, "minimarket",
					saveFile);

			if (readBytes != null) {
				// The old text is cleared only after bytes were read, so a null read keeps the
				// previous save text in place for saveToFile.
				if (saveBuffer.length() > 0) {
					saveBuffer.delete(0, saveBuffer.length());
				}

				// The buffer is first decoded with getSaveKey. If the result does not start with
				// the header, it is decoded with SAVE_KEY alone, so a file written with either key
				// loads. saveToFile always writes with getSaveKey.
				if (hasSaveHeader(new StringBuilder(new String(FileUtils
						.xorBytes(readBytes, getSaveKey().getBytes()))))) {
					saveBuffer.append(new String(FileUtils.xorBytes(readBytes,
							getSaveKey().getBytes())));
				} else {
					saveBuffer.append(new String(FileUtils.xorBytes(readBytes,
							SAVE_KEY.getBytes())));
				}

				// parseState appends loaded shelves to items and sets grid tiles without clearing
				// either first.
				ret = parseState(grid, items, SELECTOR_ITEMS);
				// The static pinchToZoom flag is resynced from the freshly loaded variables.
				if (ret == true) {
					setPinchToZoom(isVariableSet("VAR_OPTION_PINCH_TO_ZOOM"));
					gameLoaded = true;
				}
			}
		} else {
			// Only reached when the file is absent; ret stays false.
			FileUtils.createFile("minimarket", saveFile);
		}
		return ret;
	}

	/**
	 * Builds the save file key: "android_id" is inserted in the middle of
	 * SAVE_KEY and the result is reversed.
	 */
	private String getSaveKey() {
		// SAVE_KEY is split at length / 2; for an odd length the extra character falls into the
		// second half. Changing SAVE_KEY changes this key, and existing save files no longer pass
		// the header check.
		return new StringBuilder().append(
				SAVE_KEY.subSequence(0, SAVE_KEY.length() / 2)).append(
				Secure.ANDROID_ID).append(
				SAVE_KEY.subSequence(SAVE_KEY.length() / 2, SAVE_KEY.length()))
				.reverse().toString();
	}

	/**
	 * The argument order differs from loadState: file name first, then folder. The result is
	 * whatever writeBytes reports.
	 */
	public synchronized boolean saveToFile(Context context, String fileName,
			String folder, TileMap grid, ArrayList items,
			boolean flushBonusState) {
		if (flushBonusState) {
			saveState(grid, items);
		}
		// Writes whatever is in saveBuffer. Without flushBonusState, the last saveState or
		// loadState content is what reaches the file.
		boolean ret = FileUtils.writeBytes(context, FileUtils.xorBytes(
				saveBuffer.toString().getBytes(), getSaveKey().getBytes()),
				fileName, folder);
		return ret;
	}

	/**
	 * Parses saveBuffer line by line. Lines that match no tag are skipped one at a time. Any
	 * exception, such as a non-numeric value or a section whose end marker is missing so the index
	 * runs past the array, makes this return false. Fields assigned before the failure keep their
	 * new values, and the mode and upload flag are not reloaded.
	 */
	public boolean parseState(TileMap grid, ArrayList items,
			ArrayList SELECTOR_ITEMS) {
		boolean ret = false;

		// The menu flag is saved here and restored at the end. The STAT_VAR section would otherwise
		// overwrite it with whatever value was stored in the file.
		boolean isGameMenuAlive = isGameMenuAlive();

		String[] state = saveBuffer.toString().split(
				System.getProperty("line.separator"));
		if (state.length < 1) {
			return ret;
		}

		if (state[0].compareToIgnoreCase("[GAME_STATE]") != 0) {
			return ret;
		}

		// Every tag test compares without regard to case, and each scalar value sits on the line
		// right after its tag.
		try {
			ret = false;
			int cur = 0;
			if (state[0].compareToIgnoreCase("[GAME_STATE]") == 0) {
				while (cur < state.length) {
					if (state[cur].compareToIgnoreCase("[BONUS_POINT]") == 0) {
						// Each scalar case reads the next line and steps past it; a tag on the
						// last line throws and fails the parse.
						bonusPoint = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[CURRENCY]") == 0) {
						// Taken as the raw line, so whatever text the save holds becomes the
						// currency prefix.
						currency = state[++cur];
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[CURRENT_LEVEL]") == 0) {
						currentLevel = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[CUSTOMER]") == 0) {
						customers = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[LOSE]") == 0) {
						lose = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[MAX_MONEY_TO_WIN]") == 0) {
						maxIncomeToWin = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[MIN_MONEY_TO_WIN]") == 0) {
						minIncomeToWin = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[INCOME]") == 0) {
						income = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[EXPENSE]") == 0) {
						expense = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[NAME]") == 0) {
						saveName = state[++cur];
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[STOLEN]") == 0) {
						stolen = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TARGET_INCOME_RATE]") == 0) {
						targetIncomeRate = java.lang.Float
								.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TOTAL_CUSTOMER]") == 0) {
						totalCustomers = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TOTAL_LOSE]") == 0) {
						totalLose = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TOTAL_INCOME]") == 0) {
						totalIncome = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TOTAL_EXPENSE]") == 0) {
						totalExpense = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[TOTAL_STOLEN]") == 0) {
						totalStolen = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[MCURRENT_I_WAVE]") == 0) {
						currentWave = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[MCURRENT_I_WAVE1]") == 0) {
						currentSubWave = Integer.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[HASRESUME]") == 0) {
						hasResume = Boolean.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[NO_SOUND]") == 0) {
						noSound = Boolean.valueOf(state[++cur]);
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[BONUSTABLE]") == 0) {
						++cur;
						// split never yields null elements, so this loop ends only at
						// [END_BONUSTABLE]. A file without that marker runs off the array and is
						// reported as a failed parse.
						while (state[cur] != null
								&& state[cur]
										.compareToIgnoreCase("[END_BONUSTABLE]") != 0) {
							String[] stateBonus = state[cur].split(";");
							// A single bonus line without a ';' fails the whole load.
							if (stateBonus.length < 2) {
								return false;
							}
							// Only entries stored as true are applied, and activateBonus ignores
							// keys absent from the current table. A false entry never relocks a
							// bonus that the current table starts as unlocked.
							if (Boolean.valueOf(stateBonus[1])) {
								if (containsBonus(stateBonus[0])) {
									if (!isBonusPurchased(stateBonus[0])) {
									}
								}

								activateBonus(stateBonus[0]);
							}

							++cur;
						}
						++cur;
						continue;
					}

					if (state[cur].compareToIgnoreCase("[BONUSTABLE_GS]") == 0) {
						++cur;
						while (state[cur] != null
								&& state[cur]
										.compareToIgnoreCase("[END_BONUSTABLE_GS]") != 0) {
							String[] stateBonus = state[cur].split(";");
							if (stateBonus.length < 2) {
								return false;
							}
							// triggerBonus ignores ids that the game services table does not
							// contain.
							if (Boolean.valueOf(stateBonus[1])) {
								if (hasBonus(stateBonus[0],
										getGameServicesBonuses())) {
								}

								triggerBonus(stateBonus[0],
										getGameServicesBonuses());
							}

							++cur;
						}
						++cur;
						continue;
					}

					// When grid, items or SELECTOR_ITEMS is null, only the marker line is consumed
					// here. The shelf records and [END_MSHELFLIST] then match no tag and are
					// skipped line by line by the last else below.
					if (state[cur].compareToIgnoreCase("[MSHELFLIST]") == 0) {
						if (grid != null && items != null
								&& SELECTOR_ITEMS != null) {
							++cur;
							while (state[cur] != null) {
								if (state[cur]
										.compareToIgnoreCase("[END_MSHELFLIST]") != 0) {
									String[] stateShelf = state[cur].split(";");
									// The second field indexes SELECTOR_ITEMS, and a deep copy is
									// taken so each placed shelf is its own instance. An index
									// outside the list throws and fails the load.
									ShelfItem newItem = ((ShelfItem) SELECTOR_ITEMS
											.get(Integer.valueOf(stateShelf[1])))
											.deepCopy();
									// Bounds are always 32 by 32 from the cell origin, whatever
									// the cell size. Cell (3,2) with 32-pixel cells gives
									// RectF(96, 64, 128, 96).
									newItem
											.setBounds(new RectF(
													Integer
															.valueOf(stateShelf[2])
															* grid
																	.getCellWidth(),
													Integer
															.valueOf(stateShelf[3])
															* grid
																	.getCellHeight(),
													Integer
															.valueOf(stateShelf[2])
															* grid
																	.getCellWidth()
															+ 32,
													Integer
															.valueOf(stateShelf[3])
															* grid
																	.getCellHeight()
															+ 32));
									newItem.reserveStock = Integer
											.valueOf(stateShelf[4]);
									items.add(newItem);
									items.trimToSize();
									// The grid is filled from the stored column and row, the same
									// cell the bounds above were computed from.
									grid
											.setTile(Integer
													.valueOf(stateShelf[2]),
													Integer
															.valueOf(stateShelf[3]),
													newItem, false);

								} else {
									break;
								}

								++cur;
							}
							// The break leaves cur on [END_MSHELFLIST]; this step moves past it.
							++cur;
							continue;

						} else {
							++cur;
							continue;
						}
					}

					// Pairs are read as key then value until [STAT_VAR_END]. The loop leaves cur
					// on the end marker, which the next pass skips in the last else. Loaded values are
					// merged into the existing Bundle, so keys missing from the file keep their
					// current values.
					if (state[cur].compareToIgnoreCase("[STAT_VAR]") == 0) {
						while (state[cur] != null
								&& state[cur]
										.compareToIgnoreCase("[STAT_VAR_END]") != 0) {
							++cur;
							if (state[cur] != null
									&& state[cur]
											.compareToIgnoreCase("[STAT_VAR_END]") != 0) {
								String key = state[cur];
								++cur;
								if (state[cur] != null
										&& state[cur]
												.compareToIgnoreCase("[STAT_VAR_END]") != 0) {
									// A non-numeric value throws, which fails the whole parse.
									variables.putInt(key, Integer
											.valueOf(state[cur]));
								} else {
									break;
								}

							} else {
								break;
							}
						}
						continue;

					} else {
						++cur;
					}
				}
				// ret becomes true only when the loop reaches the end without throwing or
				// returning early.
				ret = true;
			}
		} catch (Exception ey) {
			return false;
		}
		// The game mode comes only from VAR_GAME_MODE in the STAT_VAR section. FreeMode is
		// accepted only if trophy_78 is already unlocked, which works because saveState writes the
		// bonus table before the variables.
		loadGameMode();
		// The upload request is restored from the VAR_FLAG_REQUEST_UPLOAD_SCORE value just loaded;
		// an early false return skips this.
		loadScoreUploadFlag();

		setGameMenuAlive(isGameMenuAlive);

		return ret;
	}

	/**
	 * The cases map stored ordinals back to modes, so they must follow the declaration order of
	 * GameMode. Any other stored value leaves the current mode unchanged.
	 */
	private void loadGameMode() {
		switch (getVariable("VAR_GAME_MODE")) {
		case 0:
			setGameMode(GameMode.StoryMode);
			break;
		case 1:
			setGameMode(GameMode.FreeMode);
			break;
		case 2:
			setGameMode(GameMode.SurvivalMode);
			break;
		}
	}

	/**
	 * Fills the main table for the premium or ad-supported case; each addBonus call passes key,
	 * texts, initial unlock, point cost, type and parent key. Shelf upgrades hang under shelf_1,
	 * shelf_2, shelf_3, shelf_18, shelf_22 and shelf_25, and level_0 to level_8 cost 1 to 9.
	 */
	private void initFullBonuses(Context c) {
		addBonus("shelf_1", c.getString(R.string.bonus_shelf_name_1), c
				.getString(R.string.bonus_shelf_description_1), false, 15000,
				1, "boost_0");
		addBonus("shelf_2", c.getString(R.string.bonus_shelf_name_2), c
				.getString(R.string.bonus_shelf_description_2), false, 22500,
				1, "boost_0");
		addBonus("shelf_3", c.getString(R.string.bonus_shelf_name_3), c
				.getString(R.string.bonus_shelf_description_3), false, 30000,
				1, "boost_0");

		addBonus("shelf_4", c.getString(R.string.bonus_shelf_name_4), c
				.getString(R.string.bonus_shelf_description_4), false, 30000,
				1, "shelf_1");

		addBonus("shelf_5", c.getString(R.string.bonus_shelf_name_5), c
				.getString(R.string.bonus_shelf_description_5), false, 240000,
				1, "shelf_1");
		addBonus("shelf_6", c.getString(R.string.bonus_shelf_name_6), c
				.getString(R.string.bonus_shelf_description_6), false, 120000,
				1, "shelf_1");
		addBonus("shelf_7", c.getString(R.string.bonus_shelf_name_7), c
				.getString(R.string.bonus_shelf_description_7), false, 60000,
				1, "shelf_1");
		addBonus("shelf_8", c.getString(R.string.bonus_shelf_name_8), c
				.getString(R.string.bonus_shelf_description_8), false, 45000,
				1, "shelf_2");

		addBonus("shelf_9", c.getString(R.string.bonus_shelf_name_9), c
				.getString(R.string.bonus_shelf_description_9), false, 180000,
				1, "shelf_2");
		addBonus("shelf_10", c.getString(R.string.bonus_shelf_name_10), c
				.getString(R.string.bonus_shelf_description_10), false, 90000,
				1, "shelf_2");
		addBonus("shelf_11", c.getString(R.string.bonus_shelf_name_11), c
				.getString(R.string.bonus_shelf_description_11), false, 540000,
				1, "shelf_2");
		addBonus("shelf_12", c.getString(R.string.bonus_shelf_name_12), c
				.getString(R.string.bonus_shelf_description_12), false, 60000,
				1, "shelf_3");

		addBonus("shelf_13", c.getString(R.string.bonus_shelf_name_13), c
				.getString(R.string.bonus_shelf_description_13), false, 480000,
				1, "shelf_3");
		addBonus("shelf_14", c.getString(R.string.bonus_shelf_name_14), c
				.getString(R.string.bonus_shelf_description_14), false, 120000,
				1, "shelf_3");
		addBonus("shelf_15", c.getString(R.string.bonus_shelf_name_15), c
				.getString(R.string.bonus_shelf_description_15), false, 240000,
				1, "shelf_3");

		addBonus("shelf_16", c.getString(R.string.bonus_shelf_name_16), c
				.getString(R.string.bonus_shelf_description_16), false, 80000,
				8, "boost_0");

		addBonus("shelf_17", c.getString(R.string.bonus_shelf_name_17), c
				.getString(R.string.bonus_shelf_description_17), false, 75000,
				1, "shelf_22");

		// Entries created unlocked at cost 0, such as shelf_18, shelf_22 and shelf_27, act as
		// roots for other shelves.
		addBonus("shelf_18", c.getString(R.string.bonus_shelf_name_18), c
				.getString(R.string.bonus_shelf_description_18), true, 0,
				1, "boost_0");

		addBonus("shelf_22", c.getString(R.string.bonus_shelf_name_22), c
				.getString(R.string.bonus_shelf_description_22), true, 0,
				1, "boost_0");

		addBonus("shelf_23", c.getString(R.string.bonus_shelf_name_23), c
				.getString(R.string.bonus_shelf_description_23), false, 75000,
				1, "shelf_22");

		addBonus("shelf_25", c.getString(R.string.bonus_shelf_name_25), c
				.getString(R.string.bonus_shelf_description_25), false, 187500,
				1, "shelf_22");

		addBonus("shelf_26", c.getString(R.string.bonus_shelf_name_26), c
				.getString(R.string.bonus_shelf_description_26), false, 7500,
				1, "shelf_2");

		addBonus("shelf_27", c.getString(R.string.bonus_shelf_name_27), c
				.getString(R.string.bonus_shelf_description_27), true, 0,
				1, "boost_0");

		addBonus("shelf_28", c.getString(R.string.bonus_shelf_name_28), c
				.getString(R.string.bonus_shelf_description_28), false, 375000,
				1, "shelf_18");

		addBonus("shelf_29", c.getString(R.string.bonus_shelf_name_29), c
				.getString(R.string.bonus_shelf_description_29), false, 750000,
				1, "shelf_25");

		addBonus("boost_0", c.getString(R.string.bonus_boost_name_0), c
				.getString(R.string.bonus_boost_description_0), true, 0,
				16, "boost_0");
		// boost_2 can be bought only after boost_1, and boost_3 only after boost_2, because
		// isBonusAvailable checks the parent.
		addBonus("boost_1", c.getString(R.string.bonus_boost_name_1), c
				.getString(R.string.bonus_boost_description_1), false, 100000,
				16, "boost_0");
		addBonus("boost_2", c.getString(R.string.bonus_boost_name_2), c
				.getString(R.string.bonus_boost_description_2), false, 175000,
				16, "boost_1");
		addBonus("boost_3", c.getString(R.string.bonus_boost_name_3), c
				.getString(R.string.bonus_boost_description_3), false, 250000,
				16, "boost_2");

		// level_0 starts unlocked, so isLevelUnlocked(1) is true on a fresh table;
		// getLevelBonusMessage unlocks the later levels.
		addBonus("level_0", c.getString(R.string.bonus_level_name_0), c
				.getString(R.string.bonus_level_description_0), true, 1,
				2, "boost_0");
		addBonus("level_1", c.getString(R.string.bonus_level_name_1), c
				.getString(R.string.bonus_level_description_1), false, 2,
				2, "boost_0");
		addBonus("level_2", c.getString(R.string.bonus_level_name_2), c
				.getString(R.string.bonus_level_description_2), false, 3,
				2, "boost_0");
		addBonus("level_3", c.getString(R.string.bonus_level_name_3), c
				.getString(R.string.bonus_level_description_3), false, 4,
				2, "boost_0");
		addBonus("level_4", c.getString(R.string.bonus_level_name_4), c
				.getString(R.string.bonus_level_description_4), false, 5,
				2, "boost_0");
		addBonus("level_5", c.getString(R.string.bonus_level_name_5), c
				.getString(R.string.bonus_level_description_5), false, 6,
				2, "boost_0");
		addBonus("level_6", c.getString(R.string.bonus_level_name_6), c
				.getString(R.string.bonus_level_description_6), false, 7,
				2, "boost_0");
		addBonus("level_7", c.getString(R.string.bonus_level_name_7), c
				.getString(R.string.bonus_level_description_7), false, 8,
				2, "boost_0");
		addBonus("level_8", c.getString(R.string.bonus_level_name_8), c
				.getString(R.string.bonus_level_description_8), false, 9,
				2, "boost_0");

		// Trophies are loaded last, so one with a built-in key replaces it; a failure is printed
		// and leaves the built-in entries in place.
		try {
			loadTrophies(c.getResources().getXml(R.xml.trophy),
					c);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same keys as initFullBonuses. Many entries cost -1 here, shelf_29 hangs on shelf_22
	 * instead of shelf_25, all boosts hang directly on boost_0, and trophies come from
	 * R.xml.trophy_lite.
	 */
	private void initLiteBonuses(Context c) {
		addBonus("shelf_1", c.getString(R.string.bonus_shelf_name_1), c
				.getString(R.string.bonus_shelf_description_1), false, 15000,
				1, "boost_0");
		addBonus("shelf_2", c.getString(R.string.bonus_shelf_name_2), c
				.getString(R.string.bonus_shelf_description_2), false, 22500,
				1, "boost_0");
		addBonus("shelf_3", c.getString(R.string.bonus_shelf_name_3), c
				.getString(R.string.bonus_shelf_description_3), false, 30000,
				1, "boost_0");

		addBonus("shelf_4", c.getString(R.string.bonus_shelf_name_4), c
				.getString(R.string.bonus_shelf_description_4), false, 30000,
				1, "shelf_1");

		addBonus("shelf_5", c.getString(R.string.bonus_shelf_name_5), c
				.getString(R.string.bonus_shelf_description_5), false, -1,
				1, "shelf_1");
		addBonus("shelf_6", c.getString(R.string.bonus_shelf_name_6), c
				.getString(R.string.bonus_shelf_description_6), false, -1,
				1, "shelf_1");
		addBonus("shelf_7", c.getString(R.string.bonus_shelf_name_7), c
				.getString(R.string.bonus_shelf_description_7), false, -1,
				1, "shelf_1");
		addBonus("shelf_8", c.getString(R.string.bonus_shelf_name_8), c
				.getString(R.string.bonus_shelf_description_8), false, 45000,
				1, "shelf_2");

		addBonus("shelf_9", c.getString(R.string.bonus_shelf_name_9), c
				.getString(R.string.bonus_shelf_description_9), false, -1,
				1, "shelf_2");
		addBonus("shelf_10", c.getString(R.string.bonus_shelf_name_10), c
				.getString(R.string.bonus_shelf_description_10), false, -1,
				1, "shelf_2");
		addBonus("shelf_11", c.getString(R.string.bonus_shelf_name_11), c
				.getString(R.string.bonus_shelf_description_11), false, -1,
				1, "shelf_2");
		addBonus("shelf_12", c.getString(R.string.bonus_shelf_name_12), c
				.getString(R.string.bonus_shelf_description_12), false, 60000,
				1, "shelf_3");

		addBonus("shelf_13", c.getString(R.string.bonus_shelf_name_13), c
				.getString(R.string.bonus_shelf_description_13), false, -1,
				1, "shelf_3");
		addBonus("shelf_14", c.getString(R.string.bonus_shelf_name_14), c
				.getString(R.string.bonus_shelf_description_14), false, -1,
				1, "shelf_3");
		addBonus("shelf_15", c.getString(R.string.bonus_shelf_name_15), c
				.getString(R.string.bonus_shelf_description_15), false, -1,
				1, "shelf_3");

		addBonus("shelf_16", c.getString(R.string.bonus_shelf_name_16), c
				.getString(R.string.bonus_shelf_description_16), false, -1,
				8, "boost_0");

		addBonus("shelf_17", c.getString(R.string.bonus_shelf_name_17), c
				.getString(R.string.bonus_shelf_description_17), false, 75000,
				1, "shelf_22");

		addBonus("shelf_18", c.getString(R.string.bonus_shelf_name_18), c
				.getString(R.string.bonus_shelf_description_18), true, 0,
				1, "boost_0");

		addBonus("shelf_22", c.getString(R.string.bonus_shelf_name_22), c
				.getString(R.string.bonus_shelf_description_22), true, 0,
				1, "boost_0");

		addBonus("shelf_23", c.getString(R.string.bonus_shelf_name_23), c
				.getString(R.string.bonus_shelf_description_23), false, -1,
				1, "shelf_22");

		addBonus("shelf_25", c.getString(R.string.bonus_shelf_name_25), c
				.getString(R.string.bonus_shelf_description_25), false, -1,
				1, "shelf_22");

		addBonus("shelf_26", c.getString(R.string.bonus_shelf_name_26), c
				.getString(R.string.bonus_shelf_description_26), false, -1,
				1, "shelf_2");

		addBonus("shelf_27", c.getString(R.string.bonus_shelf_name_27), c
				.getString(R.string.bonus_shelf_description_27), true, 0,
				1, "boost_0");

		addBonus("shelf_28", c.getString(R.string.bonus_shelf_name_28), c
				.getString(R.string.bonus_shelf_description_28), false, -1,
				1, "shelf_18");

		addBonus("shelf_29", c.getString(R.string.bonus_shelf_name_29), c
				.getString(R.string.bonus_shelf_description_29), false, -1,
				1, "shelf_22");

		addBonus("boost_0", c.getString(R.string.bonus_boost_name_0), c
				.getString(R.string.bonus_boost_description_0), true, 0,
				16, "boost_0");
		addBonus("boost_1", c.getString(R.string.bonus_boost_name_1), c
				.getString(R.string.bonus_boost_description_1), false, -1,
				16, "boost_0");
		addBonus("boost_2", c.getString(R.string.bonus_boost_name_2), c
				.getString(R.string.bonus_boost_description_2), false, -1,
				16, "boost_0");
		addBonus("boost_3", c.getString(R.string.bonus_boost_name_3), c
				.getString(R.string.bonus_boost_description_3), false, -1,
				16, "boost_0");

		addBonus("level_0", c.getString(R.string.bonus_level_name_0), c
				.getString(R.string.bonus_level_description_0), true, 1,
				2, "boost_0");
		addBonus("level_1", c.getString(R.string.bonus_level_name_1), c
				.getString(R.string.bonus_level_description_1), false, 2,
				2, "boost_0");
		addBonus("level_2", c.getString(R.string.bonus_level_name_2), c
				.getString(R.string.bonus_level_description_2), false, 3,
				2, "boost_0");
		// level_0 to level_2 keep costs of 1 to 3, while level_3 to level_8 cost -1.
		addBonus("level_3", c.getString(R.string.bonus_level_name_3), c
				.getString(R.string.bonus_level_description_3), false, -1,
				2, "boost_0");
		addBonus("level_4", c.getString(R.string.bonus_level_name_4), c
				.getString(R.string.bonus_level_description_4), false, -1,
				2, "boost_0");
		addBonus("level_5", c.getString(R.string.bonus_level_name_5), c
				.getString(R.string.bonus_level_description_5), false, -1,
				2, "boost_0");
		addBonus("level_6", c.getString(R.string.bonus_level_name_6), c
				.getString(R.string.bonus_level_description_6), false, -1,
				2, "boost_0");
		addBonus("level_7", c.getString(R.string.bonus_level_name_7), c
				.getString(R.string.bonus_level_description_7), false, -1,
				2, "boost_0");
		addBonus("level_8", c.getString(R.string.bonus_level_name_8), c
				.getString(R.string.bonus_level_description_8), false, -1,
				2, "boost_0");

		try {
			loadTrophies(c.getResources().getXml(R.xml.trophy_lite),
					c);
		} catch (Resources.NotFoundException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Replaces any existing entry with the same key.
	 */
	public void addBonus(String key, String name, String description,
			boolean unlocked, int points, int type, String parentKey) {
		// The key is passed both as the table key and to the Bonus, whose key getBonusList splits
		// for display.
		bonuses.put(key, new Bonus(this, this, name, description, unlocked,
				points, type, parentKey, key));
	}

	public boolean canAfford(ShelfItem item) {
		// Compares profit, not bonus points, and equal is enough: a profit of 500 affords a shelf
		// priced 500.
		return getProfit() >= item.price;
	}

	public Hashtable<String, Bonus> getBonuses() {
		// Returns the live table, so changes made by callers show up in saves and lookups.
		return bonuses;
	}

	public void resetComboBlackcard() {
		// Leaves MAX_TOTAL and the offset alone; resetState clears those.
		setVariable("VAR_COMBO_BLACKCARD", 0);
		setVariable("VAR_COMBO_BLACKCARD_MAX", 0);
		setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);
	}

	/**
	 * Shows the points held before this level, plus the earnings, equalling the total. With 5000
	 * points after adding 1200 earnings, the line reads 3800 + 1200 = 5000. The split is right
	 * only after addBonusPointsFromIncome has run.
	 */
	public String getSummaryText(Context c) {
		String message = "";
		message += c.getString(R.string.message_turnover);
		message += " : ";
		message += getTurnoverText();
		message += System.getProperty("line.separator");

		message += c.getString(R.string.message_balance);
		message += " : ";
		message += getBalanceText();
		message += System.getProperty("line.separator");

		message += c.getString(R.string.message_bonus_point);
		message += " : ";
		int boost = this.getBonusPoint() - this.getEarnings();
		// Clamped at 0 when the points are below the earnings: 800 points with 1200 earnings reads
		// 0 + 1200 = 800.
		if (boost < 0) {
			boost = 0;
		}
		message += boost;
		message += " + ";
		message += Integer.toString(getEarnings());
		message += " = ";
		message += this.getBonusPoint();
		message += System.getProperty("line.separator");
		return message;
	}

	/**
	 * Starts in story mode on Easy with income 10000. setDifficulty runs before any
	 * setMaxWaveIncome so that the wave income is scaled with the Easy factor.
	 */
	private GameData(Context c) {
		gameMode = GameMode.StoryMode;

		this.saveName = "game_default";

		income = 10000;

		currency = "$";

		bonuses = new Hashtable<String, Bonus>();
		gameServicesBonuses = new Hashtable<String, Bonus>();

		shelfItems = new ArrayList();

		variables = new Bundle();

		// Starts at 0, so isGameMenuAlive reads false on a fresh instance.
		variables.putInt("[GAMEMENU_ALIVE]", 0);

		// Runs before saveBuffer is created; initBonuses works only on the two bonus tables.
		initBonuses(c);

		saveBuffer = new StringBuilder();

		setDifficulty(Difficulty.Easy);

		noSound = false;

		// Turns pinch to zoom on for a fresh instance, writing both the static flag and the Bundle
		// option.
		setPinchToZoom(true);
	}

	/**
	 * Image ids returned by getComboLevel for combos from 3, 6, 9 and 12 and for the threshold.
	 */
	public static final int COMBO_LEVEL_IMAGE_2 = 20;
	public static final int COMBO_LEVEL_IMAGE_3 = 21;
	public static final int COMBO_LEVEL_IMAGE_4 = 22;
	public static final int COMBO_LEVEL_IMAGE_5 = 23;
	public static final int COMBO_LEVEL_IMAGE_MAX = 24;
	/**
	 * Base of getComboThreshold before the offset is added.
	 */
	public static final int COMBO_BLACKCARD_THRESHOLD = 15;

	public static final String[] itemFieldNames = new String[] { "isUnlocked",
			"upgrade_price", "Name", "Description", "food_param",
			"cloth_param", "electronic_param", "price_param", "iShelf",
			"isAffordable" };

	/**
	 * Row keys for getShelfItemMaps; positions matter, since the code writes them by index.
	 */
	public static final String[] shelfFieldNames = new String[] {
			"isUnlocked", "upgrade_price", "Name", "item_stock", "price_param",
			"iShelf", "isAffordable" };

	/**
	 * Row keys for getBonusList: indexes 3 and 4 hold star rate and high score for levels, or the
	 * key suffix and cost for the other types.
	 */
	public static final String[] trophyFieldNames = new String[] {
			"IsUnLocked", "Name", "Description", "Rating", "Points" };

	public static final String SAVE_KEY = "LM65d4eKLFpe484efLfpepkfj9ze8f";

	/**
	 * Static, so it can be read without the instance; setPinchToZoom writes it together with
	 * VAR_OPTION_PINCH_TO_ZOOM.
	 */
	public static boolean pinchToZoom = true;

	private static GameData instance;

	private GameMode gameMode = GameMode.StoryMode;

	private String saveName;

	/**
	 * income, lose, expense and stolen are mirrored as VAR_INCOME, VAR_LOSE, VAR_EXPENSE and
	 * VAR_STOLEN; customers has only per-type mirrors.
	 */
	private int income = 0;
	private int lose = 0;
	private int expense = 0;
	private int stolen = 0;
	private int customers = 0;
	/**
	 * minIncomeToWin comes from setIncomeRate, maxWaveIncome is stored already scaled by
	 * maxIncomeFactor, and maxIncomeToWin feeds the income bar and toString.
	 */
	private int minIncomeToWin = 0;
	private int maxIncomeToWin = 0;
	private int maxWaveIncome = 0;

	/**
	 * Share of maxWaveIncome needed to win, clamped at 0 by setIncomeRate.
	 */
	private float targetIncomeRate = 0f;

	/**
	 * These defaults hold only until the constructor calls setDifficulty with Easy.
	 */
	private float spawnRate = 0.5f;

	private float maxIncomeFactor = 1.1f;

	private float stolenFactor = 1f;

	/**
	 * Fractions of the span between the minimum and maxWaveIncome that getWaveStatus turns into
	 * bands.
	 */
	private float incomeThresholds[] = { 0, 0.5f, 0.75f, 1 };

	private Difficulty difficulty = Difficulty.Normal;

	/**
	 * Lifetime totals, saved under the TOTAL_ tags and zeroed only by resetGame.
	 */
	private int totalIncome = 0;
	private int totalExpense = 0;
	private int totalLose = 0;
	private int totalStolen = 0;
	private int totalCustomers = 0;

	/**
	 * Spendable points: raised by addBonusPointsFromIncome and addBonusPoints, lowered by
	 * buyBonus.
	 */
	private int bonusPoint = 0;

	private String currency;

	/**
	 * Named int store written whole to STAT_VAR. It is package-private, so code in this package
	 * can write it without the setter's lock.
	 */
	Bundle variables;

	private boolean noSound;

	/**
	 * Starts at 0; the key builders subtract 1, so level N uses suffix N - 1.
	 */
	private int currentLevel = 0;

	private boolean hasResume = false;

	/**
	 * Only saved and loaded here; currentSubWave has no setter in this class.
	 */
	private int currentWave = 0;
	private int currentSubWave = 0;

	/**
	 * Main table, rebuilt by initBonuses and copied shallowly by copyState.
	 */
	private Hashtable<String, Bonus> bonuses = new Hashtable<String, Bonus>();
    /**
     * Not cloned by copyState, so copies share this table with the original.
     */
    private Hashtable<String, Bonus> gameServicesBonuses = new Hashtable<String, Bonus>();

	private ArrayList shelfItems;

	/**
	 * Plain-text save image: saveState rebuilds it, loadState fills it, parseState reads it and
	 * saveToFile encodes it.
	 */
	private StringBuilder saveBuffer;

	/**
	 * Set only by updateBlockedState; read by isMinIncomeReached and getWaveStatus.
	 */
	private boolean isBlocked;

	/**
	 * Set by updateHighscore and cleared through resetState.
	 */
	private boolean highscoreUpdated = false;

	/**
	 * Mirrored as VAR_FLAG_REQUEST_UPLOAD_SCORE, so the request survives a save and load.
	 */
	private boolean scoreUploadRequested = false;

	private boolean gameLoaded = false;
    
}
