/*
 * Builds, runs and prices a list of customer waves that share one activeCustomers list. Waves are
 * either parsed from a raw text resource or generated from a WaveConfig by createWave. Either way,
 * setWaveList then takes copies for money totals, counts customer names and recomputes the goal.
 * Each frame, advance(delta) steps a numeric state machine: it resets, syncs income, updates the
 * current wave, waits for the shared list to drain, then moves to the next wave or ends in state
 * 6. A wave list must be loaded or generated before advance reaches states 2, 3 or 4, because
 * those states index waves and waveValues directly.
 */
package com.solvatia;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Random;
import java.util.Set;

public class CustomerSpawner
{
	/**
	 * Current phase of advance. The values used are 0, 1, 2, 3, 4, 6, 7 and 8. No case handles 6,
	 * so advance keeps returning it unchanged, and beginWave refuses to leave it.
	 */
	private int state;

	/**
	 * Set in state 8 when the current wave has finished but customers are still active, and
	 * cleared in state 3. It stops state 2 from re-entering 8 on every frame.
	 */
	private boolean paused;
	/**
	 * Index into waves. clearWaves and resetWaves set it back to 0, and setCurrentWave clamps it
	 * to the last index.
	 */
	private int currentWave;

	/**
	 * Customer definitions indexed by type id. createWave, generateRandomWave and the money sums
	 * pass it to waves or read speeds from it.
	 */
	private ArrayList customerTypes;
	/**
	 * Handed unchanged to every CustomerWave built here. This class only checks its size to decide
	 * when a finished wave has fully drained.
	 */
	private ArrayList activeCustomers;
	private ArrayList waves;
	/**
	 * Filled by setWaveList with the results of copy() on each wave. syncMoney and recalcTotals
	 * sum from these rather than from the live waves list. It stays null until a wave list has
	 * been set.
	 */
	private ArrayList waveValues;

	/**
	 * Maps customer name to how many slots use it, plus a "total" entry. It is null until
	 * countCustomerTypes runs, and filterTypeIds needs it filled.
	 */
	private Hashtable customerCounts;

	private GameData gameData;
	/**
	 * Sum of computeValue over all of waveValues, written only by recalcTotals.
	 */
	private int totalMoney;
	/**
	 * totalMoney scaled by the target income rate and truncated to int, also written by
	 * recalcTotals.
	 */
	private int goalMoney;

	/**
	 * Stores the three arguments by reference. The wave list starts empty, so a load or generate
	 * call must follow before the spawner can run.
	 */
	public CustomerSpawner(ArrayList customerTypes, ArrayList activeCustomers, GameData gameData)
	{
		paused = false;
		customerCounts = null;
		currentWave = 0;
		state = 0;

		this.customerTypes = customerTypes;
		this.activeCustomers = activeCustomers;
		this.gameData = gameData;
		this.waves = new ArrayList();
		this.state = 0;
	}

	/**
	 * Both callers pass this.waves. The order matters: waveValues must be rebuilt before
	 * recalcTotals sums it. countCustomerTypes reads the waves field itself, not the list
	 * argument.
	 */
	private void setWaveList(ArrayList list)
	{
		waveValues = new ArrayList();

		@SuppressWarnings("unchecked")
		final Iterator<CustomerWave> walker = list.iterator();
		while(walker.hasNext())
		{
			final CustomerWave wave = walker.next();
			waveValues.add(wave.copy());
		}

		countCustomerTypes();
		recalcTotals();
	}

	/**
	 * Curve 1 is quadratic and curve 2 is linear; any other index gives 0. For progress 3 of total
	 * 6, curve 1 gives 9/36 = 0.25 and curve 2 gives 0.5. A total of 0 gives a float division by
	 * zero, which yields Infinity or NaN rather than an exception.
	 */
	public float computeProgress(int curveIndex, int progress, int total)
	{
		float result = 0;

		switch(curveIndex)
		{
			case 1:
				result = (float) (Math.pow((double) progress, 2) / Math.pow((double) total, 2));
				break;

			case 2:
				result = ((float) progress) / total;
				break;
		}

		return result;
	}

	/**
	 * Returns the state after this step. delta reaches the current wave as its speed only while in
	 * state 2. States 1, 7 and 8 each last a single call before moving on.
	 */
	public int advance(float delta)
	{
		switch(state)
		{
			case 0:
				// resetWaves itself sets state to 0, so the assignment to 1 must come after it.
				resetWaves();
				state = 1;
				break;

			case 1:
				state = 3;
				break;

			case 2:
				if(waves.size() > currentWave)
				{
					((CustomerWave) waves.get(currentWave)).setSpeed(delta);
					((CustomerWave) waves.get(currentWave)).update();
				}

				// A finished wave with activeCustomers empty moves on to state 4. A finished wave with
				// activeCustomers left goes to 8 once, which sets paused. Paused keeps this branch from
				// firing again until state 3 clears it, so the machine stays in 2 meanwhile.
				if((((CustomerWave) waves.get(currentWave)).getState() == 3) && (activeCustomers.size() == 0))
				{
					// On the last wave the index stays put, so state 4 examines that same last
					// wave to decide whether the run is over.
					if(waves.size() > (currentWave + 1))
					{
						currentWave++;
					}

					state = 4;
				}
				else if(((CustomerWave) waves.get(currentWave)).getState() == 3 && !paused)
				{
					state = 8;
				}
				break;

			// The run ends in state 6 when the minimum income is not met, or when the last wave is
			// done with no active customers. Otherwise the next wave is prepared through state 3.
			case 4:
				if(!gameData.isMinIncomeReached())
				{
					state = 6;
				}
				else
				{
					// Unlike state 2, this looks at the last wave in the list rather than the
					// current one. A run can only finish here once the final wave reports state 3
					// and nothing is active.
					int index = 0;

					if(waves.size() != 0)
					{
						index = waves.size() - 1;
					}

					if((((CustomerWave) waves.get(index)).getState() == 3) && (activeCustomers.size() == 0))
					{
						state = 6;
					}
					else
					{
						state = 3;
					}
				}
				break;

			case 3:
				// Clearing the pause here lets the next finished wave pass through state 8 again.
				paused = false;

				// Recomputes the maximum wave income from waves 0 through currentWave before play
				// resumes through state 7.
				syncMoney();

				state = 7;
				break;

			case 8:
				paused = true;
				state = 2;
				break;

			case 7:
				state = 2;
				break;
		}

		return state;
	}

	/**
	 * Fills four parallel lists, each entry being one slot: customer type id, quantity, delay and
	 * action. strategyIndex 0 to 7 chooses the slot layout, and any other value yields an empty
	 * wave. For most strategies rollOutcome picks one of three branches, which choose the count
	 * curve and item pickers. If it returns anything else, count stays 0 and no slots are added.
	 * Shared delay rule: on wave 0 the first slot uses upperLimit, on later waves it uses
	 * lowerLimit, then every level-th slot uses levelDelay and the rest use moneyDelay. For
	 * example, with level 3, slots 3 and 6 get levelDelay. A level of 0 turns this off.
	 */
	public CustomerWave createWave(final WaveConfig config, final float speed, final int wavecount, final int strategyIndex)
	{
		int count = 0, type = 0, eAction = 0, level = 0, levelDelay = 0, moneyDelay = 0, powerDelay = 0, fudge = 0;
		int r1 = 0, r2 = 0;
		int counter = wavecount;

		// The wave index is written onto the config before any of its pickers or curves are
		// called.
		config.counter = counter;

		float batchOffset = config.batchOffset;
		float batchRatio = config.batchRatio;

		ArrayList customers = new ArrayList();
		ArrayList quantities = new ArrayList();
		ArrayList timings = new ArrayList();
		ArrayList actions = new ArrayList();

		customers.clear();
		quantities.clear();
		timings.clear();
		actions.clear();

		switch(strategyIndex)
		{
			case 0: // customers (1 slot)
				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						type = config.pickItemA();
						eAction = config.pickItemE();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						type = config.pickItemC();
						eAction = config.pickItemF();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						type = config.pickItemB();
						eAction = config.pickItemG();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				for(int i = 0; i < count; i++)
				{
					int delay = moneyDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}
					else
					{
						if(level == 0)
						{
							delay = moneyDelay;
						}
						else
						{
							if((i % level) == 0)
							{
								delay = levelDelay;
							}
							else
							{
								delay = moneyDelay;
							}
						}
					}

					customers.add(Integer.valueOf(type));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(eAction));
				}
				break;

			case 1: // customers (2 slots)
				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						r1 = config.pickItemA();
						r2 = config.pickItemA();
						eAction = config.pickItemE();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						r1 = config.pickItemC();
						r2 = config.pickItemC();
						eAction = config.pickItemF();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						r1 = config.pickItemB();
						r2 = config.pickItemB();
						eAction = config.pickItemG();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				// Each pass adds a pair of slots, so an odd count rounds up: count 5 gives 3
				// passes and 6 slots. Only the first slot of a pair follows the delay rule; the
				// second always uses moneyDelay.
				for(int i = 0; i < Math.ceil(count / 2.0f); i++)
				{
					int delay = moneyDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}
					else
					{
						if(level == 0)
						{
							delay = moneyDelay;
						}
						else
						{
							if((i % level) == 0)
							{
								delay = levelDelay;
							}
							else
							{
								delay = moneyDelay;
							}
						}
					}

					customers.add(Integer.valueOf(r1));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(eAction));

					customers.add(Integer.valueOf(r2));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(moneyDelay));
					actions.add(Integer.valueOf(eAction));
				}
				break;

			case 2: // customers (4 slots)
				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						r1 = config.pickItemA();
						r2 = config.pickItemA();
						eAction = config.pickItemE();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						r1 = config.pickItemC();
						r2 = config.pickItemC();
						eAction = config.pickItemF();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						r1 = config.pickItemB();
						r2 = config.pickItemB();
						eAction = config.pickItemG();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				// Each pass adds r1, r1, r2, r2, and only the first of the four follows the delay
				// rule. Count 5 gives ceil(1.25) = 2 passes and 8 slots.
				for(int i = 0; i < Math.ceil(count / 4.0f); i++)
				{
					int delay = moneyDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}
					else
					{
						if(level == 0)
						{
							delay = moneyDelay;
						}
						else
						{
							if((i % level) == 0)
							{
								delay = levelDelay;
							}
							else
							{
								delay = moneyDelay;
							}
						}
					}

					customers.add(Integer.valueOf(r1));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(eAction));

					customers.add(Integer.valueOf(r1));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(moneyDelay));
					actions.add(Integer.valueOf(eAction));

					customers.add(Integer.valueOf(r2));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(moneyDelay));
					actions.add(Integer.valueOf(eAction));

					customers.add(Integer.valueOf(r2));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(moneyDelay));
					actions.add(Integer.valueOf(eAction));
				}
				break;

			case 3: // leading bulk slot, then single slots
				// When isOverHigh is false this falls back to strategy 0 with the same arguments,
				// so the outcome is rolled again inside that call.
				if(config.isOverHigh() == false)
				{
					return createWave(config, speed, wavecount, 0);
				}

				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						r1 = config.pickItemA();
						r2 = config.pickItemC();
						eAction = config.pickItemE();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						r1 = config.pickItemC();
						r2 = config.pickItemC();
						eAction = config.pickItemF();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						r1 = config.pickItemB();
						r2 = config.pickItemC();
						eAction = config.pickItemG();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				for(int i = 0; i < Math.ceil(count); i++)
				{
					int delay = 0;

					// On wave 0 the leading bulk slot is never added; the first r1 slot just gets
					// upperLimit.
					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else
					{
						if(i == 0)
						{
							delay = config.lowerLimit;

							// The bulk slot uses type r2, a quantity taken from curve B for this
							// wave, and moneyDelay. Because delay is then reassigned, the first r1
							// slot also uses moneyDelay instead of lowerLimit.
							customers.add(Integer.valueOf(r2));
							quantities.add(Integer.valueOf(config.scaleCurveB(counter)));

							timings.add(Integer.valueOf(moneyDelay));
							actions.add(Integer.valueOf(eAction));

							delay = moneyDelay;
						}
						else
						{
							if(level == 0)
							{
								delay = moneyDelay;
							}
							else
							{
								if((i % level) == 0)
								{
									delay = levelDelay;
								}
								else
								{
									delay = moneyDelay;
								}
							}
						}
					}

					customers.add(Integer.valueOf(r1));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(eAction));
				}
				break;

			case 4: // single slots, then a trailing bulk slot
				// Same fallback to strategy 0 as strategy 3 when isOverHigh is false.
				if(config.isOverHigh() == false)
				{
					return createWave(config, speed, wavecount, 0);
				}

				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						r1 = config.pickItemA();
						r2 = config.pickItemC();
						eAction = config.pickItemE();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						r1 = config.pickItemC();
						r2 = config.pickItemC();
						eAction = config.pickItemF();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						r1 = config.pickItemB();
						r2 = config.pickItemC();
						eAction = config.pickItemG();
						fudge = 1;

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				for(int i = 0; i < Math.ceil(count); i++)
				{
					int delay = 0;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else
					{
						if(i == 0)
						{
							delay = config.lowerLimit;
						}
						else
						{
							if(level == 0)
							{
								delay = moneyDelay;
							}
							else
							{
								if((i % level) == 0)
								{
									delay = levelDelay;
								}
								else
								{
									delay = moneyDelay;
								}
							}
						}
					}

					customers.add(Integer.valueOf(r1));
					quantities.add(Integer.valueOf(fudge));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(eAction));

					// Adds the r2 bulk slot right after the last r1 slot, and also on wave 0. A
					// count of 0 runs no passes, so no bulk slot is added.
					if(i == (Math.ceil(count)-1))
					{
						customers.add(Integer.valueOf(r2));
						quantities.add(Integer.valueOf(config.scaleCurveB(counter)));

						timings.add(Integer.valueOf(moneyDelay));
						actions.add(Integer.valueOf(eAction));
					}
				}
				break;

			case 5: // customers (1 slot), outcome rolled per slot
				// The count always comes from curve A, while type and action are rolled again for
				// every slot. A roll outside 0 to 2 keeps the previous slot's values, which start
				// at 0.
				count = config.scaleCurveA(counter);
				powerDelay = config.pickItemH();
				level = config.pickLevel();
				levelDelay = config.pickItemH();

				int slotCount = 0;
				int powerAction = 0;
				int powerSlotType = 0;

				for(int i = 0; i < count; i++)
				{
					switch(config.rollOutcome())
					{
						case 0:
							powerSlotType = config.pickItemA();
							powerAction = config.pickItemE();

							slotCount = 1;
							break;

						case 1:
							powerSlotType = config.pickItemC();
							powerAction = config.pickItemF();

							slotCount = 1;
							break;

						case 2:
							powerSlotType = config.pickItemB();
							powerAction = config.pickItemG();

							slotCount = 1;
							break;
					}

					int delay = powerDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}
					else
					{
						if(level == 0)
						{
							delay = powerDelay;
						}
						else
						{
							if((i % level) == 0)
							{
								delay = levelDelay;
							}
							else
							{
								delay = powerDelay;
							}
						}
					}

					customers.add(Integer.valueOf(powerSlotType));
					quantities.add(Integer.valueOf(slotCount));

					timings.add(Integer.valueOf(delay));
					actions.add(Integer.valueOf(powerAction));
				}
				break;

			case 6: // batches of one customer type with shrinking sizes
				switch(config.rollOutcome())
				{
					case 0:
						count = config.scaleCurveA(counter);
						r1 = config.pickItemA();
						eAction = config.pickItemE();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						r1 = config.pickItemC();
						eAction = config.pickItemF();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						r1 = config.pickItemB();
						eAction = config.pickItemG();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				// The number of batches is the count scaled by batchRatio and rounded up.
				int lowerCount = (int) Math.ceil(count * batchRatio);

				for(int i = 0; i < lowerCount; i++)
				{
					int delay = moneyDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}

					// Batch size is ceil((sqrt(i/lowerCount) - batchOffset) * remaining), at least
					// 1, and it is taken from the remaining count. For example, with count 10,
					// batchRatio 0.3 and batchOffset 0, there are 3 batches of 1, 6 and 3. That is
					// because 0.577*9 rounds up to 6 and 0.816*3 rounds up to 3.
					int cc = (int) Math.ceil((float) ((Math.sqrt(i / (float) lowerCount) - batchOffset) * count));

					if(cc <= 1)
					{
						cc = 1;
					}

					count -= cc;

					// A batch that would push the remainder below zero is dropped rather than
					// trimmed. Batch delays ignore level and use only the first-slot rule and
					// moneyDelay.
					if(count >= 0)
					{
						customers.add(Integer.valueOf(r1));
						quantities.add(Integer.valueOf(cc));

						timings.add(Integer.valueOf(delay));
						actions.add(Integer.valueOf(eAction));
					}
				}
				break;

			case 7: // batches with shrinking sizes, customer type picked per batch
				// only the first outcome is ever used here
				switch(0)
				{
					case 0:
						count = config.scaleCurveA(counter);
						eAction = config.pickItemE();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 1:
						count = config.scaleCurveB(counter);
						config.pickItemC();
						eAction = config.pickItemF();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;

					case 2:
						count = config.scaleCurveH(counter);
						config.pickItemB();
						eAction = config.pickItemG();

						moneyDelay = config.pickItemH();
						level = config.pickLevel();
						levelDelay = config.pickItemH();
						break;
				}

				lowerCount = (int) Math.ceil(count * batchRatio);

				for(int i = 0; i < lowerCount; i++)
				{
					// Unlike strategy 6, the customer type is picked again for every batch, always
					// from pickItemA.
					r1 = config.pickItemA();
					int delay = moneyDelay;

					if(counter == 0 && i == 0)
					{
						delay = config.upperLimit;
					}
					else if(i == 0)
					{
						delay = config.lowerLimit;
					}

					int cc = (int) Math.ceil((float) ((Math.sqrt(i / (float) lowerCount) - batchOffset) * count));

					if(cc <= 1)
					{
						cc = 1;
					}

					count -= cc;

					if(count >= 0)
					{
						customers.add(Integer.valueOf(r1));
						quantities.add(Integer.valueOf(cc));

						timings.add(Integer.valueOf(delay));
						actions.add(Integer.valueOf(eAction));
					}
				}
				break;
		}

		// The name carries the wave index, for example "wave_3".
		return new CustomerWave("wave_" + Integer.toString(wavecount), customerTypes, activeCustomers, customers, quantities, timings, actions, speed);
	}

	public void resetState()
	{
		state = 0;
	}

	/**
	 * Sets any value with no check; advance ignores values it has no case for.
	 */
	public void setState(int state)
	{
		this.state = state;
	}

	/**
	 * Clears the current waves, then reads records from the raw resource, skipping blank lines and
	 * lines that start with #. Each record is five lines: a name, then comma-separated customer
	 * ids, quantities, timings and actions. A wave is built when its actions line is read. Pieces
	 * are parsed without trimming, so a space next to a comma makes parseInt fail.
	 */
	public void loadWavesFromResource(int res, float speed, Context appContext)
	{
		clearWaves();

		ArrayList waves = this.waves;
		Resources r = appContext.getResources();

		int lState = 1;

		// The same four list objects are refilled for every record and cleared right after each
		// wave is constructed.
		ArrayList customers = new ArrayList();
		ArrayList quantities = new ArrayList();
		ArrayList timings = new ArrayList();
		ArrayList actions = new ArrayList();

		String name = "";
		InputStream in = r.openRawResource(res);
		BufferedReader buf = new BufferedReader(new InputStreamReader(in));

		try
		{
			String line;
			while((line = buf.readLine()) != null)
			{
				line = line.trim();

				// After trimming, matches("") is true only for an empty line.
				if(line.startsWith("#") || line.matches(""))
				{
					// ignore
				}
				else
				{
					switch(lState)
					{

						case 0:
							lState = 1;
							break;

						case 1:
							lState = 2;
							name = line;
							break;

						case 2:
							String[] strParts = line.split(",");
							for(int i = 0; i < strParts.length; i++)
							{
								customers.add(Integer.parseInt(strParts[i].toString()));
							}

							lState = 3;
							break;

						case 3:
							strParts = line.split(",");
							for(int i = 0; i < strParts.length; i++)
							{
								quantities.add(Integer.parseInt(strParts[i].toString()));
							}

							lState = 31;
							break;

						case 31:
							strParts = line.split(",");
							for(int i = 0; i < strParts.length; i++)
							{
								timings.add(Integer.parseInt(strParts[i].toString()));
							}

							lState = 4;
							break;

						case 4:
							strParts = line.split(",");
							for(int i = 0; i < strParts.length; i++)
							{
								actions.add(Integer.parseInt(strParts[i].toString()));
							}

							waves.add(new CustomerWave(name, customerTypes, activeCustomers, customers, quantities, timings, actions, speed));

							// reset
							customers.clear();
							quantities.clear();
							timings.clear();
							actions.clear();
							lState = 1;
							break;

						default:
							lState = 0;
							break;
					}
				}
			}
		}
		catch(Exception e)
		{
		}

		try
		{
			buf.close();
		}
		catch(Exception ex)
		{
		}

		setWaveList(waves);
	}

	/**
	 * Merges the given wave into the current wave at that wave's present step, holding the waves
	 * list as the lock.
	 */
	public void mergeWave(CustomerWave wave)
	{
		synchronized(waves)
		{
			CustomerWave local = ((CustomerWave) waves.get(getCurrentWave()));
			local.merge(local.getStep(), wave);
		}
	}

	/**
	 * Builds config.total waves, choosing a strategy for each with pickWeighted. The loop index is
	 * passed as the wave count, so only the first wave gets the upperLimit opening delay.
	 */
	public void generateWaves(final WaveConfig config, final float speed)
	{
		clearWaves();

		for(int i = 0; i < config.total; i++)
		{
			int pick = config.pickWeighted(config.iPool, config.pickCount, config.unusedSpread);
			waves.add(createWave(config, speed, i, pick));
		}

		setWaveList(waves);
	}

	/**
	 * Returns loader indexes of counted customers whose definition has typeId. The first pass only
	 * sizes the array and the second fills it. Keys the index map does not resolve are skipped by
	 * the null check.
	 */
	public int[] filterTypeIds(CustomerLoader loader, int typeId)
	{
		int count = 0;

		@SuppressWarnings("unchecked")
		final Set<String> keys = customerCounts.keySet();

		Iterator<String> it = keys.iterator();
		while(it.hasNext())
		{
			String name = it.next();
			Integer index = (Integer) loader.getIndexMap().get(name);
			if(index != null && ((Customer) CustomerLoader.getInstance().getCustomers().get(index)).hasType(typeId))
			{
				count++;
			}
		}

		int[] indexes = new int[count];

		count = 0;

		it = keys.iterator();
		while(it.hasNext())
		{
			String name = it.next();
			Integer index = (Integer) loader.getIndexMap().get(name);
			if(index != null && ((Customer) CustomerLoader.getInstance().getCustomers().get(index)).hasType(typeId))
			{
				indexes[count++] = index.intValue();
			}
		}

		return indexes;
	}

	/**
	 * Sorts the given array in place and returns that same array. Indexes become customers, are
	 * sorted with the loader's comparator, reversed when asc is false, and then mapped back to
	 * indexes by name.
	 */
	public int[] sortTypeIds(int[] indexes, boolean asc)
	{
		ArrayList customers = new ArrayList();
		for(int i = 0; i < indexes.length; i++)
		{
			customers.add((Customer) CustomerLoader.getInstance().getCustomers().get(indexes[i]));
		}

		Collections.sort(customers, CustomerLoader.getInstance().getComparator());

		if(asc == false)
		{
			Collections.reverse(customers);
		}

		for(int i = 0; i < indexes.length; i++)
		{
			indexes[i] = ((Integer) CustomerLoader.getInstance().getIndexMap().get(((Customer) customers.get(i)).getName())).intValue();
		}

		return indexes;
	}

	/**
	 * Sums countType over the live waves, not over waveValues.
	 */
	public int countCustomersOfType(final int type)
	{
		int count = 0;

		CustomerWave loopWave = null;

		@SuppressWarnings("unchecked")
		final Iterator<CustomerWave> waveWalker = waves.iterator();
		while(waveWalker.hasNext())
		{
			loopWave = waveWalker.next();
			count += loopWave.countType(type);
		}

		return count;
	}

	/**
	 * Random is seeded from config.seed, so the same config always yields the same wave. With
	 * probability offset it builds a flood: one customer type, quantity 1 per slot, a fixed
	 * interval and one action from ePool. Otherwise each slot draws its own class, a quantity from
	 * 1 to minA, minB or minH, a speed-based interval and an action from 0 to 2. Because eCount
	 * equals config.total, curves 1 and 2 return 1, so the count is max plus min. For example,
	 * maxA 8 and minA 2 give 10 slots.
	 */
	public CustomerWave generateRandomWave(WaveConfig config, float speed)
	{
		Random randomizer = new Random(config.seed);

		int cc = customerTypes.size() - 1;

		ArrayList customers = new ArrayList();
		ArrayList quantities = new ArrayList();
		ArrayList timings = new ArrayList();
		ArrayList actions = new ArrayList();

		int count = 0;
		float r1 = 0.0f;

		int exStrat = 0;
		int eStrat = 0;
		int eCustomer = 0;
		int eCount = 0;
		boolean flood = false;

		count = config.maxA;
		eCount = config.total;

		if(randomizer.nextFloat() < config.offset)
		{
			r1 = randomizer.nextFloat();

			// Below rareThreshold the pick comes from itemIdsA, below superRareThreshold from
			// itemIdsC, and otherwise from itemIdsB.
			if(r1 >= 0.0f && r1 < config.rareThreshold)
			{
				if(config.itemIdsA.length > 1)
				{
					eCustomer = config.itemIdsA[randomizer.nextInt(config.itemIdsA.length)];
				}
				else
				{
					eCustomer = config.itemIdsA[0];
				}

				count = (int) (config.maxA * computeProgress(config.curveIndex, eCount, config.total)) + config.minA;
			}
			else if(r1 >= config.rareThreshold && r1 < config.superRareThreshold)
			{
				if(config.itemIdsC.length > 1)
				{
					eCustomer = config.itemIdsC[randomizer.nextInt(config.itemIdsC.length)];
				}
				else
				{
					eCustomer = config.itemIdsC[0];
				}

				count = (int) (config.maxB * computeProgress(config.curveIndex, eCount, config.total)) + config.minB;
			}
			else
			{
				if(config.itemIdsB.length > 1)
				{
					eCustomer = config.itemIdsB[randomizer.nextInt(config.itemIdsB.length)];
				}
				else
				{
					eCustomer = config.itemIdsB[0];
				}

				count = (int) (config.maxH * computeProgress(config.curveIndex, eCount, config.total)) + config.minH;
			}

			eStrat = config.ePool[randomizer.nextInt(config.ePool.length)];
			// Integer division: speed 1.5 gives 12500 / 48 = 260. A speed below 1/32 truncates the
			// divisor to 0, so the chosen customer needs at least that speed.
			exStrat = 12500 / (int) (((Customer) customerTypes.get(eCustomer)).getSpeed() * 32.0f);

			flood = true;
		}
		else
		{
			// This draw advances the seeded sequence. Removing it would change every later pick
			// for a given seed.
			r1 = randomizer.nextFloat();

			count = (int) (config.maxA * computeProgress(config.curveIndex, eCount, config.total)) + config.minA;
		}

		for(int i = 0; i < count; i++)
		{
			int gCustomer = eCustomer;

			if(flood == false)
			{
				r1 = randomizer.nextFloat();

				if(r1 >= 0.0f && r1 < config.rareThreshold)
				{
					if(config.itemIdsA.length > 1)
					{
						gCustomer = config.itemIdsA[randomizer.nextInt(config.itemIdsA.length)];
					}
					else
					{
						gCustomer = config.itemIdsA[0];
					}

					// nextInt needs a positive bound, so minA, minB and minH must be above 0 in
					// non-flood mode.
					cc = randomizer.nextInt(config.minA) + 1;
				}
				else if(r1 >= config.rareThreshold && r1 < config.superRareThreshold)
				{
					if(config.itemIdsC.length > 1)
					{
						gCustomer = config.itemIdsC[randomizer.nextInt(config.itemIdsC.length)];
					}
					else
					{
						gCustomer = config.itemIdsC[0];
					}

					cc = randomizer.nextInt(config.minB) + 1;
				}
				else
				{
					if(config.itemIdsB.length > 1)
					{
						gCustomer = config.itemIdsB[randomizer.nextInt(config.itemIdsB.length)];
					}
					else
					{
						gCustomer = config.itemIdsB[0];
					}

					cc = randomizer.nextInt(config.minH) + 1;
				}

				customers.add(Integer.valueOf(gCustomer));
				quantities.add(Integer.valueOf(cc));
			}
			else
			{
				customers.add(Integer.valueOf(gCustomer));
				quantities.add(Integer.valueOf(1));
			}

			if(i == 0)
			{
				// The first slot always waits upperLimit, whichever mode is used.
				timings.add(Integer.valueOf(config.upperLimit));
			}
			else
			{
				if(flood == true)
				{
					timings.add(Integer.valueOf(exStrat));
				}
				else
				{
					// Slower customers get longer gaps; speed 2 gives 32/2*10/2 = 80.
					timings.add(Integer.valueOf((int) (32.0f / ((Customer) customerTypes.get(gCustomer)).getSpeed() * 10.0f / 2.0f)));
				}
			}

			if(flood == true)
			{
				actions.add(Integer.valueOf(eStrat));
			}
			else
			{
				actions.add(Integer.valueOf(randomizer.nextInt(3)));
			}
		}

		return new CustomerWave("wave_generated", customerTypes, activeCustomers, customers, quantities, timings, actions, speed);
	}

	/**
	 * Jumps straight to the running state without the income sync of state 3, unless the run has
	 * already ended in state 6.
	 */
	public void beginWave()
	{
		if(state != 6)
		{
			state = 2;
		}
	}

	/**
	 * Zeroes max income and the minimum income to win, then sums waveValues 0 through currentWave,
	 * clamped to the list. Values 10, 20, 30 and 40 with currentWave 2 give 60. An empty list
	 * clamps the upper index to -1 and gives 0. The minimum income to win is left at 0.
	 */
	public void syncMoney()
	{
		int mWaves = 0;

		gameData.setMaxWaveIncome(0);
		gameData.setMinIncomeToWin(0);

		int wave = currentWave;

		if(wave < 0)
		{
			wave = 0;
		}
		else if(wave > (waveValues.size() - 1))
		{
			wave = waveValues.size() - 1;
		}

		for(int i = 0; i <= wave; i++)
		{
			if(i < waveValues.size())
			{
				mWaves += ((CustomerWave) waveValues.get(i)).computeValue(customerTypes);
			}
		}

		gameData.setMaxWaveIncome(mWaves);
		gameData.setIncomeRate(1.0f);
	}

	/**
	 * Clamps only from above, so a negative index is kept. An empty list sets it to -1.
	 */
	public void setCurrentWave(int i)
	{
		currentWave = i;

		if(currentWave >= waves.size())
		{
			currentWave = waves.size() - 1;
		}
	}

	/**
	 * Sums every entry of waveValues. The goal then uses the target rate from the GameData
	 * singleton rather than the gameData field: a total of 500 at rate 0.6 gives 300.
	 */
	public void recalcTotals()
	{
		int mWaves = 0;
		int wave = getValueCount() - 1;

		if(wave < 0)
		{
			wave = 0;
		}
		else if(wave > (waveValues.size() - 1))
		{
			wave = waveValues.size() - 1;
		}

		for(int i = 0; i <= wave; i++)
		{
			if(i < waveValues.size())
			{
				mWaves += ((CustomerWave) waveValues.get(i)).computeValue(customerTypes);
			}
		}

		totalMoney = mWaves;
		goalMoney = (int) (((GameData.getInstance(GameActivity.getContext())).getTargetIncomeRate()) * totalMoney);
	}

	public int getState()
	{
		return state;
	}

	public int getCurrentWave()
	{
		return currentWave;
	}

	public int getWaveCount()
	{
		return waves.size();
	}

	public int getValueCount()
	{
		return waveValues.size();
	}

	/**
	 * Calls finish on every wave and returns to state 0. advance state 0 relies on this before
	 * moving to 1.
	 */
	public void resetWaves()
	{
		ListIterator it = waves.listIterator();

		while(it.hasNext())
		{
			((CustomerWave) it.next()).finish();
		}

		currentWave = 0;
		state = 0;
	}

	/**
	 * Leaves waveValues and customerCounts as they were until the next setWaveList.
	 */
	public void clearWaves()
	{
		currentWave = 0;
		waves.clear();
	}

	/**
	 * Reads the live waves, not the copies in waveValues.
	 */
	public int getWaveTotalMoney()
	{
		int mWaves = 0;

		ListIterator it = waves.listIterator();

		while(it.hasNext())
		{
			mWaves += ((CustomerWave) it.next()).computeValue(customerTypes);
		}

		return mWaves;
	}

	/**
	 * Counts slots, not quantities, and skips negative ids. Names come from the loader singleton.
	 * Slots 2, 2, -1 and 5 give name(2)=2, name(5)=1 and total 3.
	 */
	public void countCustomerTypes()
	{
		customerCounts = new Hashtable();

		int count = 0;

		@SuppressWarnings("unchecked")
		Iterator<CustomerWave> waveIt = waves.iterator();

		@SuppressWarnings("unchecked")
		Iterator<Integer> slotIt = null;

		while(waveIt.hasNext())
		{
			slotIt = waveIt.next().getCustomers().iterator();

			while(slotIt.hasNext())
			{
				Integer ii = slotIt.next();

				if(ii.intValue() >= 0)
				{
					String key = ((Customer) CustomerLoader.getInstance().getCustomers().get(ii)).getName();

					if(customerCounts.containsKey(key))
					{
						ii = (Integer) customerCounts.get(key) + 1;
						customerCounts.put(key, ii);
						count++;
					}
					else
					{
						customerCounts.put(key, Integer.valueOf(1));
						count++;
					}
				}
			}
		}

		customerCounts.put("total", count);
	}

	/**
	 * One-based: currentWave 2 of 10 waves reads "3/10".
	 */
	public String getProgressLabel()
	{
		String line = "";

		line += Integer.toString(getCurrentWave() + 1);
		line += "/";
		line += Integer.toString(getWaveCount());

		return line;
	}

	public int getTotalCustomerMoney()
	{
		int count = 0;

		CustomerWave loopWave = null;

		@SuppressWarnings("unchecked")
		final Iterator<CustomerWave> waveWalker = waves.iterator();
		while(waveWalker.hasNext())
		{
			loopWave = waveWalker.next();

			int wavePowerMoney = loopWave.computeValue(customerTypes);
			count += wavePowerMoney;
		}

		return count;
	}

	public int getGoalMoney()
	{
		return goalMoney;
	}

	/**
	 * Passes this spawner to the WaveConfig constructor.
	 */
	public WaveConfig toConfig()
	{
		return new WaveConfig(this);
	}

	/**
	 * Unlike resetWaves, this finishes every wave without touching currentWave or state.
	 */
	public void resetAllWaves()
	{
		CustomerWave loopWave = null;

		@SuppressWarnings("unchecked")
		final Iterator<CustomerWave> waveWalker = waves.iterator();
		while(waveWalker.hasNext())
		{
			loopWave = waveWalker.next();
			loopWave.finish();
		}
	}

	// : DEBUG FUNCTION
	@Override
	public String toString()
	{
		// Builds a multi-line summary with the platform line separator: totals first, then each
		// wave's own text after a row of asterisks.
		CustomerWave loopWave = null;

		String output = "";

		output += "Wave " + Integer.toString(getCurrentWave()) + "/" + Integer.toString(getWaveCount()) + System.getProperty("line.separator");
		output += "Wave total money " + Integer.toString(getWaveTotalMoney()) + System.getProperty("line.separator");
		output += "Total customer regular " + Integer.toString(countCustomersOfType(Customer.CLASS_CUSTOMER_REGULAR)) + System.getProperty("line.separator");
		output += "Total customer bonus " + Integer.toString(countCustomersOfType(Customer.CLASS_CUSTOMER_BONUS)) + System.getProperty("line.separator");
		output += "Total customer thief " + Integer.toString(countCustomersOfType(Customer.CLASS_CUSTOMER_THIEF)) + System.getProperty("line.separator");
		output += "Total customer cockroach " + Integer.toString(countCustomersOfType(Customer.CLASS_CUSTOMER_COCKROACH)) + System.getProperty("line.separator");
		output += "Total customer rat " + Integer.toString(countCustomersOfType(Customer.CLASS_CUSTOMER_RAT)) + System.getProperty("line.separator");
		output += "Total customer money " + Integer.toString(getTotalCustomerMoney()) + System.getProperty("line.separator");

		@SuppressWarnings("unchecked")
		final Iterator<CustomerWave> waveWalker = waves.iterator();
		while(waveWalker.hasNext())
		{
			loopWave = waveWalker.next();
			output += "*****************************" + System.getProperty("line.separator");
			output += loopWave.toString() + System.getProperty("line.separator");
		}

		return output;
	}
}
