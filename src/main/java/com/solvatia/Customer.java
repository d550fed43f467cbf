/*
 * Runs one shopper or pest on the tile map: each update call advances a small state machine from
 * entering, through walking a route to a register, to exiting, then leaving or being marked
 * blocked. Along the way it books income, losses, expenses and thefts into GameData. While
 * shopping, interact scans nearby shelf tiles and, by customer type, buys items within its money
 * and food need or steals them, while map flags on a tile can trigger refunds, catches or tile
 * removal. Visual feedback is added as FloatingText objects to a list the caller supplies, and
 * drawCustomer paints the sprite pair chosen by updateSprites plus a money bar.
 */
package com.solvatia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.ListIterator;
import java.util.Random;

public class Customer extends Actor implements Serializable,Cloneable {
	
	/**
	 * Type codes read through getCustomerType and hasType; interact picks a buying or stealing
	 * branch from them, and a caught pest is switched to the regular code.
	 */
	public static final int CLASS_CUSTOMER_REGULAR = 0;
	public static final int CLASS_CUSTOMER_BONUS = 1;
	public static final int CLASS_CUSTOMER_THIEF = 2;
	public static final int CLASS_CUSTOMER_COCKROACH = 3;
	public static final int CLASS_CUSTOMER_RAT = 4;
	
	/**
	 * AI states that update returns. MS_AI_WANT_TO_LEAVE and MS_AI_BLOCKED have no case in update,
	 * so once set they stay unchanged and only the caller can act on them.
	 */
	public final static int MS_AI_GO_SHOPPING  = 0x00;
	public final static int MS_AI_GO_EXIT = 0x01;	
	public final static int MS_AI_WANT_TO_LEAVE = 0x02;
	public final static int MS_AI_BELIEVES_YOU_WANT_TO_LEAVE = 0x03;
	public final static int MS_AI_WANT_TO_ENTER = 4;
	public final static int MS_AI_BEGIN_ENTER = 5;		
	public final static int MS_AI_WAIT = 6;
	public final static int MS_AI_BLOCKED = 7;
	/**
	 * After each pass over nearby tiles, interact moves to the second phase and waits
	 * patienceTime/scale ms before it scans again.
	 */
	private final static int INTERACTION_PHASE_NORMAL = 0;
	private final static int INTERACTION_PHASE_HUMILIATED = 1;
	
	private int interactionPhase = INTERACTION_PHASE_NORMAL;
	/**
	 * Game time at which the interaction cooldown began; the constructor seeds it with
	 * patienceTime before any pass has run.
	 */
	private long phaseStartTime;
	
	private int aiState = MS_AI_GO_SHOPPING;
	private int customerType;
	/**
	 * 0 to 3 select the first to fourth register and exit route in update; any other value uses
	 * the first route.
	 */
	private int preferredRoute;
	/**
	 * Remaining food need: a purchase subtracts the item's need and refundNeed adds it back.
	 */
	private int food;
	private int clothing;
	private int appliance;
	private int shopEnergy;
	/**
	 * Budget at creation; totalMoney - money is what has been spent, which update books as income.
	 */
	private int totalMoney;
	private int money;
	/**
	 * Base duration in ms, divided by scale for the interaction cooldown and for stacked item
	 * text.
	 */
	private int patienceTime;
	/**
	 * Half-width, in cells, of the square that findNearbyTiles scans.
	 */
	private int reachRadius;
	/**
	 * Lets the food complaint bubble show once; refundNeed sets it again.
	 */
	private boolean canComplain = true;
	/**
	 * While true, drawCustomer adds the money bar; updateFeedback clears it when feedbackTimer
	 * expires.
	 */
	private boolean feedbackVisible = false;
	/**
	 * Set while all four routes are blocked from the current cell; a blocked customer skips shelf
	 * interaction.
	 */
	private boolean blocked = false;
	/**
	 * Chosen again on every shopping or exit update; toString reads its name, so it needs at least
	 * one such update first.
	 */
	private PathFinder currentRoute;
	/**
	 * Shelf indices the customer will take, stored as Integer; wantsItem checks membership with
	 * contains.
	 */
	private ArrayList shoppingList;
	/**
	 * Buffer that findNearbyTiles clears and refills, so a returned list is only valid until the
	 * next call.
	 */
	private ArrayList nearbyTiles;
	private TimerCallback expiryCallback;
	private CountdownTimer feedbackTimer;
	/**
	 * Game time at which the current wait started; hasWaitedLongerThan measures from it.
	 */
	private long lastTickTime;
	
	/**
	 * Direction sprites; bodySprite is the one drawn and starts as the west sprite until
	 * selectDirectionSprites switches it.
	 */
	private Animation2 westSprite;
	private Animation2 eastSprite;
	private Animation2 northSprite;
	private Animation2 southSprite;
	public Animation2 bodySprite;
	/**
	 * Optional overlays drawn over the body; each may be null, and overlaySprite follows
	 * bodySprite's direction.
	 */
	private Animation2 northOverlay;
	private Animation2 eastOverlay;
	private Animation2 southOverlay;
	private Animation2 westOverlay;
	public Animation2 overlaySprite;
	/**
	 * paint draws the money bar's frame; dRect is reused as the source cell rectangle in
	 * drawCustomer.
	 */
	private Paint paint;
	private Rect dRect;
	
	/**
	 * Money starts full, so money equals totalMoney until the first purchase. aiState starts at
	 * MS_AI_WANT_TO_ENTER, not at the field's default. The feedback timer runs 2000 ms and only
	 * controls how long the money bar stays visible.
	 */
	public Customer (String id, RectF frame, float aLayer, TileMap aMap, 
			float aSpeed, float aScale,int type,int food, int clothes, int appliance,
			int shopEnergy, int money, int waitTime, int reachRadius, Animation2 aNorthSprite, 
			Animation2 aEastSprite, Animation2 aSouthSprite, Animation2 aWestSprite, 
			Animation2 aNorthSpriteOverlay, Animation2 aEastSpriteOverlay, 
			Animation2 aSouthSpriteOverlay, Animation2 aWestSpriteOverlay,int aPreferredRoute,ArrayList consumables) {
		super(id, frame, aLayer, aMap, aSpeed,aScale);

		this.food = food;
		this.clothing = clothes;
		this.appliance = appliance;
		this.shopEnergy = shopEnergy;
		this.totalMoney = money;
		this.money = totalMoney;
		this.patienceTime = waitTime;
		this.phaseStartTime = patienceTime;
		this.reachRadius = reachRadius;
		this.customerType = type;
		this.interactionPhase = INTERACTION_PHASE_NORMAL;
		this.aiState = MS_AI_WANT_TO_ENTER;
		
		this.northSprite = aNorthSprite;
		this.eastSprite = aEastSprite;
		this.southSprite = aSouthSprite;
		this.westSprite = aWestSprite;
		this.bodySprite = westSprite;
		
		this.northOverlay = aNorthSpriteOverlay;
		this.eastOverlay = aEastSpriteOverlay;
		this.southOverlay = aSouthSpriteOverlay;
		this.westOverlay = aWestSpriteOverlay;
		this.overlaySprite = westOverlay;
		this.preferredRoute = aPreferredRoute; 
		// consumables must not be null; cloning it lets setShoppingList clear and refill this list
		// without touching the caller's.
		this.shoppingList = (ArrayList)consumables.clone();
		
		// The timer gets a callback bound to this instance; cloneCustomer builds a new pair bound
		// to the clone.
		expiryCallback = new CustomerTimerCallback(this);
		feedbackTimer = new CountdownTimer(2000,expiryCallback);
		
		dRect = new Rect();
		paint = new Paint();
		nearbyTiles = new ArrayList();
		
	}
	
	// Marks the customer as blocked; returns true only when it was not blocked before.
	private boolean tryBlock()
	{
		
		if (isBlocked())
		{
			blocked = true;
			return false;
		}
		else
		{
			blocked = true;
			return true;
		}

	}
	
	/**
	 * Clearing the flag lets the next full blockage pass tryBlock again and show a fresh bubble.
	 */
	private void clearBlock()
	{
		blocked = false;
	}
	
	/**
	 * Floats the given text over target, anchored to anchor with an upward offset of a quarter of
	 * the target's height. Duration is 5000/scale ms, so a scale of 2 gives 2500 ms.
	 */
	private void addStolenPriceText(ArrayList map,String price,RectF target,Actor anchor)
	{
		Random rand = new Random();
		
		RectF mRect = new RectF(target.left,target.top,target.width()+target.left,target.height()+target.top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = 0;
		float posY = -target.height()/4;
		int mDuration = (int)(5000.0F/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = null;
		int mType = 4;
		boolean shadowEnabled = true; 
		
		FloatingText text = new FloatingText("stolen_price",mRect, 10,mMap,velX,mSpeed,posX,posY,anchor,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		
		// add appends, so the last element is the new text; every helper below starts it the same
		// way.
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();		
	}
	
	/**
	 * Floats the shelf's empty image beside this customer. pVelX is the alternating spacing of ±1
	 * and pVelY the item index, so offsets are pVelX*2 and pVelY*-8: index 2 with spacing -1 gives
	 * (-2, -16), stacking items upward on alternate sides. Duration is patienceTime/scale.
	 */
	private void addStackItemText(ArrayList map,String price,ShelfItem target,int pVelX, int pVelY)
	{
		
		Interpolator mInterpolator = new DecelerateInterpolator();
		RectF mRect = new RectF(target.getBounds().left,target.getBounds().top, target.getBounds().width()+target.getBounds().left,target.getBounds().height()+target.getBounds().top);		
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = pVelX*2;
		float posY = pVelY*-8;
		int mDuration = (int)(patienceTime/scale);
		String mText = price;
		int mType = 3;
		boolean shadowEnabled = false;
		Animation2 mImages = target.getEmptyImage().copy();
		
		FloatingText text = new FloatingText("stack_item",mRect, 20,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();		
	}	
	
	/**
	 * Floats an image at the customer's left edge and y with no anchor, for 5000/scale ms;
	 * interact uses it for the pest trap images.
	 */
	private void addMoneySpentText(ArrayList map,Animation2 text)
	{
		RectF mRect = new RectF(getBounds().left,getBounds().top, getBounds().width()+getBounds().left,getBounds().height()+getBounds().top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = getBounds().left;
		float posY = y;
		int mDuration = (int)(5000.0F/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = null;		
		Animation2 mImages = text;
		int mType = 3;
		boolean shadowEnabled = false; 
		

		FloatingText floating = new FloatingText("money_spent",mRect, 10,mMap,velX,mSpeed,posX,posY,null,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		
		map.add(floating);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
		
	}
	
	/**
	 * Floats animation 221 over the target shelf with random jitter: x is left+16 plus 0 to 15 px,
	 * y is top-16 plus 0 to 15 px. Duration is that animation's total duration divided by scale.
	 */
	private void addSecurityText(ArrayList map,String price,ShelfItem target)
	{
		Random rand = new Random();
		
		RectF mRect = new RectF(target.getBounds().left,target.getBounds().top,target.getBounds().width()+target.getBounds().left,target.getBounds().height()+target.getBounds().top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = target.getBounds().left+16+(rand.nextInt(16));
		float posY = target.getBounds().top-16+(rand.nextInt(16));
		int mDuration = (int)(AnimationLibrary.getAnimation(221).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = AnimationLibrary.getAnimation(221).copy();
		int mType = 5;
		boolean shadowEnabled = false; 
		
		FloatingText security = new FloatingText("security",mRect, 30,mMap,velX,mSpeed,posX,posY,null,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		
		map.add(security);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
		
	}		
	/**
	 * Floats a type 9 text at the target's corner offset by 16 px, anchored to this customer, with
	 * the connector turned on before it starts. Its duration also comes from animation 221.
	 */
	private void addLaserText(ArrayList map,String price,ShelfItem target)
	{
		RectF mRect = new RectF(target.getBounds().left,target.getBounds().top,target.getBounds().width()+target.getBounds().left,target.getBounds().height()+target.getBounds().top);			
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = target.getBounds().left+16;
		float posY = target.getBounds().top+16;
		int mDuration = (int)(AnimationLibrary.getAnimation(221).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = null;
		int mType = 9;
		boolean shadowEnabled = false; 
		
		FloatingText laser = new FloatingText("laser",mRect, 10,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(laser);
		laser.setConnectorVisible(true);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
		
	}		
	/**
	 * Advances one state per call and returns the state after the step. The path is WANT_TO_ENTER,
	 * BEGIN_ENTER (pest sounds), GO_SHOPPING, GO_EXIT, BELIEVES_YOU_WANT_TO_LEAVE, then
	 * WANT_TO_LEAVE. A stall while exiting goes instead to WAIT and then BLOCKED, where the loss
	 * is booked. Each transition takes a separate call, so entering needs two calls before
	 * shopping starts.
	 */
	public int update(GameData gameData,ArrayList floatingController) {
		
		
		TileMap tileMap = GameActivity.getInstance().getGrid();
		
		// Checked every tick so the money bar hides 2 s after the last purchase.
		updateFeedback();
		
		switch(aiState)
		{
			case MS_AI_GO_SHOPPING:
			{
				switch (getPreferredRoute())
				{
					case 0:currentRoute = tileMap.spawnCashOne;break;
					case 1:currentRoute = tileMap.spawnCashTwo;break;
					case 2:currentRoute = tileMap.spawnCashThree;break;
					case 3:currentRoute = tileMap.spawnCashFour;break;
					default:currentRoute = tileMap.spawnCashOne;break;
				}
				
				// If the preferred route is blocked from the current cell, routes one to four are
				// tried in order and the first free one is taken. If all are blocked, the customer
				// marks itself blocked and tryBlock lets the bubble show only on the first blocked
				// tick. The wait timer restarts whenever a route is free, so the 10000/scale
				// timeout below counts only continuous blocking.
				if(currentRoute.isBlocked(getMap().cellAtRect(getBounds())))
				{
					if(!tileMap.spawnCashOne.isBlocked(getMap().cellAtRect(getBounds())))
					{
						resetWaitTimer();
						clearBlock();
						currentRoute=tileMap.spawnCashOne;
					}
					else
					{
						if(!tileMap.spawnCashTwo.isBlocked(getMap().cellAtRect(getBounds())))
						{
							resetWaitTimer();
							clearBlock();
							currentRoute=tileMap.spawnCashTwo;
						}		
						else	
						{
							if(!tileMap.spawnCashThree.isBlocked(getMap().cellAtRect(getBounds())))
							{
								resetWaitTimer();
								clearBlock();
								currentRoute=tileMap.spawnCashThree;
							}
							else
							{
								if(!tileMap.spawnCashFour.isBlocked(getMap().cellAtRect(getBounds())))
								{
									resetWaitTimer();
									clearBlock();
									currentRoute=tileMap.spawnCashFour;
								}
								else
								{
									if(tryBlock())
									{
										addDislikeTextAltTwo(floatingController,"");
									}
								}
							}	
						}						
					}
				}
				else
				{
					resetWaitTimer();
					clearBlock();
				}

				// When moveAlongPath reports true, the tile under the customer's cell, if any,
				// starts restocking and the visit is settled.
				if (moveAlongPath(currentRoute))
				{
					ShelfItem registerArc = tileMap.tiles[tileMap.cellAtRect(getBounds())[0]][tileMap.cellAtRect(getBounds())[1]];
					if(registerArc != null)
					{
						registerArc.startRestocking();
					}
					
					// Only regular and bonus customers book income. A pest turned regular spent
					// nothing, so it books 0.
					if(hasType(CLASS_CUSTOMER_REGULAR) || hasType(CLASS_CUSTOMER_BONUS))
					{
						gameData.addIncome(totalMoney-money);			
						gameData.addIncomeTotal(totalMoney-money);
					}
					// Shows the combo image for the fraction spent, a price text, and a sound.
					// Example: totalMoney 50, money 20, so 30 is booked and the text reads
					// currency followed by 30.
					if (totalMoney-money > 0)
					{
						int customKey = getComboMessageKey();
						Animation2 mCustomText = (Animation2) AnimationLibrary.getAnimations().get(customKey); 
						addMoneySpentFloat(floatingController,mCustomText);
						addPriceText(floatingController,gameData.getCurrency()+Integer.toString(totalMoney-money));	
						
						GameActivity.playSound(0);								
					}

					aiState = MS_AI_GO_EXIT;					
				}
				// Runs even after arrival; at 10000/scale ms of continuous blocking (10 s at scale
				// 1, 5 s at scale 2) the customer gives up and heads for the exit.
				if (hasWaitedLongerThan(10000))
				{
					aiState = MS_AI_GO_EXIT;
					resetWaitTimer();
				}
				
				

				// Every branch returns here, so GO_SHOPPING never runs into the GO_EXIT case.
				// Since interact can set aiState, for example to GO_EXIT when a thief is caught,
				// the caller sees that change on the same call.
				switch(getCustomerType())
				{
					case CLASS_CUSTOMER_REGULAR:
						if(!this.isBlocked())
						{
							if (getMoney() > 0)
							{
								interact(findNearbyTiles(reachRadius),gameData,floatingController);								
							}
						}
						
						// Once food need drops to 0 the dislike bubble shows once; refundNeed sets
						// canComplain again.
						if (getFood() <= 0 && canComplain)
						{
							addDislikeText(floatingController,"");
							canComplain = false;						
						}						

						return aiState;
						
					case CLASS_CUSTOMER_BONUS:
						if(!this.isBlocked())
						{
							if (getMoney() > 0)
							{
								interact(findNearbyTiles(reachRadius),gameData,floatingController);
							}
						}
						
						if (getFood() <= 0 && canComplain)
						{
							addDislikeText(floatingController,"");
							canComplain = false;						
						}						
																	
						return aiState;
						
					case CLASS_CUSTOMER_THIEF:	
					case CLASS_CUSTOMER_COCKROACH:
					case CLASS_CUSTOMER_RAT:
												
						if(!this.isBlocked())
						{
							interact(findNearbyTiles(reachRadius),gameData,floatingController);
						}
						return aiState;
						
					default:
						if(!this.isBlocked())
						{
							interact(findNearbyTiles(reachRadius),gameData,floatingController);
						}
						return aiState;
				}
			}

			// Same route fallback as shopping, over the exit routes and with a different bubble.
			// Reaching the end moves to BELIEVES_YOU_WANT_TO_LEAVE.
			case MS_AI_GO_EXIT:
			{

				switch (getPreferredRoute())
				{
					case 0:currentRoute=tileMap.spawnExitOne;break;
					case 1:currentRoute=tileMap.spawnExitTwo;break;
					case 2:currentRoute=tileMap.spawnExitThree;break;
					case 3:currentRoute=tileMap.spawnExitFour;break;
					default:currentRoute=tileMap.spawnExitOne;break;
				}
				
				if(currentRoute.isBlocked(getMap().cellAtRect(getBounds())))
				{
					if(!tileMap.spawnExitOne.isBlocked(getMap().cellAtRect(getBounds())))
					{
						resetWaitTimer();
						clearBlock();
						currentRoute=tileMap.spawnExitOne;
					}
					else
					{
						if(!tileMap.spawnExitTwo.isBlocked(getMap().cellAtRect(getBounds())))
						{
							resetWaitTimer();
							clearBlock();
							currentRoute=tileMap.spawnExitTwo;
						}		
						else	
						{
							if(!tileMap.spawnExitThree.isBlocked(getMap().cellAtRect(getBounds())))
							{
								resetWaitTimer();
								clearBlock();
								currentRoute=tileMap.spawnExitThree;
							}
							else
							{
								if(!tileMap.spawnExitFour.isBlocked(getMap().cellAtRect(getBounds())))
								{
									resetWaitTimer();
									clearBlock();
									currentRoute=tileMap.spawnExitFour;
								}
								else
								{
									if(tryBlock())
									{
										addDislikeTextAlt(floatingController,"");
									}

								}
							}	
						}						
					}
				}
				else
				{
					resetWaitTimer();
					clearBlock();
				}
								
				if (moveAlongPath(currentRoute))
				{
					aiState = MS_AI_BELIEVES_YOU_WANT_TO_LEAVE;
				}
				
				updateSprites();
				
				// A continuous block of 10000/scale ms while exiting moves to WAIT, which books
				// the loss on the next call.
				if(hasWaitedLongerThan(10000))
				{
					aiState = MS_AI_WAIT;
					resetWaitTimer();
				}
				
				
			}
			break;
			// Regular customers book their unspent money as a loss, for example 20 left of 50
			// books 20; other types book nothing here.
			case MS_AI_BELIEVES_YOU_WANT_TO_LEAVE:
			{
				switch(getCustomerType())
				{
					case CLASS_CUSTOMER_REGULAR:
						gameData.addLose(Math.abs(getMoney()));
						gameData.addLoseTotal(Math.abs(getMoney()));
						break;
					default:break;
				}
				
				aiState = MS_AI_WANT_TO_LEAVE;
			}
			break;
			case MS_AI_WANT_TO_ENTER:
			{
				resetWaitTimer();
				aiState = MS_AI_BEGIN_ENTER;
			}
			break;
			case MS_AI_BEGIN_ENTER:
			{
				switch(getCustomerType())
				{
					case CLASS_CUSTOMER_COCKROACH:GameActivity.playSound(8);break;
					case CLASS_CUSTOMER_RAT:GameActivity.playSound(9);break;
					default:break;
				}
				
				aiState = MS_AI_GO_SHOPPING;			
			}
			break;
			// Books unspent money as a loss and the full budget as an expense, then shows it as
			// negative text. Example: totalMoney 50, money 20 books a loss of 20, an expense of 50
			// and the text "-" plus currency plus 50. The blocked-actor counter always rises; its
			// running total rises only in story or free mode.
			case MS_AI_WAIT:
			{
				gameData.addLose(Math.abs(getMoney()));
				gameData.addLoseTotal(Math.abs(getMoney()));
				gameData.addExpense(totalMoney);
				gameData.addExpenseTotal(totalMoney);
				addStolenPriceText(floatingController,"-"+gameData.getCurrency()+Integer.toString(totalMoney),getBounds(),this);
				gameData.addVariable("VAR_BLOCKED_ACTOR", 1);
				if (gameData.isStoryOrFreeMode())
				{
					gameData.addVariable("VAR_BLOCKED_ACTOR_TOTAL", 1);
				}
				
				aiState = MS_AI_BLOCKED;
			}
			break;
			default:break;
		}
		
		return aiState;
    }
	
	@Override
	public Actor copy() {
		return cloneCustomer();
	}
	
	public void setNeeds(int food, int clothing, int appliance)
	{
		this.appliance = appliance;
		this.food = food;
		this.clothing = clothing;
	}
	
	/**
	 * Draws a black frame 3 px around a white band 2 px around a bar at y, then fills from x with
	 * aPaint. The fill width is aProgress/aMaxProgress of the actor width: money 15 of 60 on width
	 * 32 fills 8 px.
	 */
	public void drawProgressBar(Canvas aCanvas, Paint aPaint, int aProgress, int aMaxProgress)
	{
		
		int lTempWidth = (int)width;		
		paint.setColor(Color.BLACK);		
		aCanvas.drawRect(x-3, y-3, x+lTempWidth+3, y+3, paint);
		paint.setARGB(255, 255, 255, 255);		
		aCanvas.drawRect(x-2, y-2, x+lTempWidth+2, y+2, paint);		
		aCanvas.drawRect(x, y-1, x+(int)(((float)aProgress/(float)aMaxProgress)*lTempWidth), y+1, aPaint);

	}
	
	/**
	 * Copies the 32x32 sheet cell at (currentX*32, currentY*32) into the bounds, mirrored by the
	 * sprite's flip about (left+16, top+32). The paint comes from aAlpha indexed by the sprite's
	 * loop count, so aAlpha needs an entry for every loop count reached; the bar uses aAlpha[2].
	 */
	public void drawCustomer(Canvas aCanvas,Paint[] aAlpha, Bitmap aImage) {
		
		aCanvas.save();
		
		if (bodySprite != null)
		{
			dRect.set(bodySprite.getCurrentX()*32,bodySprite.getCurrentY()*32, (bodySprite.getCurrentX()*32)+32,(bodySprite.getCurrentY()*32)+32);
			aCanvas.save();
			aCanvas.scale(bodySprite.getFlipX(),bodySprite.getFlipY(), getBounds().left+16, getBounds().top+32);
			aCanvas.drawBitmap(aImage, dRect, getBounds(), aAlpha[bodySprite.getLoopCount()]);
			aCanvas.restore();
		}
		
		if (overlaySprite != null)
		{
			dRect.set(overlaySprite.getCurrentX()*32,overlaySprite.getCurrentY()*32, (overlaySprite.getCurrentX()*32)+32,(overlaySprite.getCurrentY()*32)+32);
			// The body's flip was restored above, so the overlay takes only its own.
			aCanvas.scale(overlaySprite.getFlipX(),overlaySprite.getFlipY(), getBounds().left+16, getBounds().top+32);
			aCanvas.drawBitmap(aImage, dRect, getBounds(), aAlpha[overlaySprite.getLoopCount()]);
		}
		aCanvas.scale(1,1, getBounds().left+16, getBounds().top+32);
		
		// Pops the outer save, undoing the overlay's flip before the bar is drawn unmirrored.
		aCanvas.restore();
		
		if(feedbackVisible)
		{
			drawProgressBar(aCanvas, aAlpha[2], getMoney(), getTotalMoney());
		}	
	}	
	
	@Override
	public void setMap(TileMap map)
	{
		this.map = map;
	}	
	
	
	
	
	/**
	 * Runs one pass only in the normal phase and only when consumeArrival allows it, then enters
	 * the cooldown. Each wanted tile is handled by the type read at that moment, so if a pest is
	 * converted to regular partway through, later tiles in the same pass are treated as purchases.
	 * index counts wanted tiles and spacing flips between 1 and -1, placing the stacked texts.
	 */
	public void interact(ArrayList tiles,GameData gameData,ArrayList floatingController)
	{
		ShelfItem target;
		int[] coord;
		long lTimestamp = GameClock.getGameTime();
		
		boolean consumed = false;
		int index = 0;
		int spacing = 1;
		
		switch(interactionPhase)
		{
			case INTERACTION_PHASE_NORMAL:
				if(consumeArrival())
				{
					
					for (ListIterator i = tiles.listIterator(); i.hasNext();)
					{
						consumed = false;
						target = (ShelfItem)i.next();
						coord = getMap().cellAtRect(target.getBounds());
						float tempPrice=00;
						
						if(this.wantsItem(target.getShelfIndex()))
						{
							switch (getCustomerType())
							{
								case CLASS_CUSTOMER_REGULAR:
														
									// A purchase needs the tile to match flag 64, the need to fit,
									// and enough money. On success, money 10 with a price of 4
									// leaves 6, and the bar shows for 2 s.
									if (getMap().matchesFlag(coord[0],coord[1], 64, true) && canConsume(target) && canAffordItem(target))
									{
										consumed = target.consume();
										if(consumed)
										{
											consumeNeed(target);
											money -= target.unitPrice;
											addStackItemText(floatingController,null,target,spacing,index);
											spacing*=-1;
											GameActivity.playSound(16);		
											showFeedback();
										}
										
									}					
									// On tiles with this flag, consume runs only if the purchase
									// above did not, and a success adds the need back. After a
									// purchase on the same tile, food ends where it started while
									// the price stays charged. A sold-out tile is replaced by the
									// furniture piece looked up by that key.
									if(getMap().hasFlag(coord[0],coord[1], 4194304))
									{
										if(!consumed)consumed=target.consume();
										if(consumed)
										{
											refundNeed(target);
											addUpgradeText(floatingController,"",target);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
												GameActivity.getInstance().placeTile(((Integer) ShelfLoader.getInstance().getIndexMap().get("18_furniture_plant")).intValue(), coord[0], coord[1]);												
											}
											spacing*=-1;
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 524288))
									{
										if(!consumed)consumed=target.consume();
										if(consumed)
										{
											refundNeed(target);
											addUpgradeText(floatingController,"",target);
											spacing*=-1;
										}
										
									}											
									
									break;
		
								// Same rules as regular buyers, including the refund flags.
								case CLASS_CUSTOMER_BONUS:
									
									if (getMap().matchesFlag(coord[0],coord[1], 64, true) && canConsume(target) && canAffordItem(target))
									{
										consumed = target.consume();
										if(consumed)
										{
											consumeNeed(target);
											money -= target.unitPrice;
											addStackItemText(floatingController,null,target,spacing,index);
											spacing*=-1;	
											GameActivity.playSound(16);
											showFeedback();
										}
										
									}					
									if(getMap().hasFlag(coord[0],coord[1], 4194304))
									{
										if(!consumed)consumed=target.consume();
										if(consumed)
										{
											refundNeed(target);
											addUpgradeText(floatingController,"",target);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
												GameActivity.getInstance().placeTile(((Integer) ShelfLoader.getInstance().getIndexMap().get("18_furniture_plant")).intValue(), coord[0], coord[1]);												
											}
											spacing*=-1;
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 524288))
									{
										if(!consumed)consumed=target.consume();
										if(consumed)
										{
											refundNeed(target);
											addUpgradeText(floatingController,"",target);
											spacing*=-1;
										}
										
									}											
									
									break;									
								// A flag-64 tile is stolen from: its unit price goes to the stolen
								// counters and a negative price floats over the shelf. One of
								// three catch flags then converts the thief to regular, sends it
								// to the exit and doubles its speed; the third also draws the
								// laser text. A sold-out tile is removed without replacement.
								case CLASS_CUSTOMER_THIEF:
														
									if (getMap().matchesFlag(coord[0],coord[1], 64, true))
									{
										consumed = target.consume();
										if(consumed)
										{
											gameData.addStolen(target.unitPrice);
											gameData.addStolenTotal(target.unitPrice);										
											tempPrice-=target.unitPrice;
											addStackItemText(floatingController,null,target,spacing,index);
											addStolenPriceText(floatingController,"-"+gameData.getCurrency()+Integer.toString(target.unitPrice),target.getBounds(),target);
											GameActivity.playSound(2);
											spacing*=-1;
										}
										
									}
									
									if(getMap().hasFlag(coord[0], coord[1], 262144))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											GameActivity.playSound(1);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 33554432))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											GameActivity.playSound(1);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 67108864))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											addLaserText(floatingController,null,target);
											GameActivity.playSound(17);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}									
									break;
									
								// Steals like a thief but without flipping spacing. Its own trap
								// flag sets WANT_TO_LEAVE with image 216 and no conversion or
								// speed change; the other two flags act as for the thief.
								case CLASS_CUSTOMER_COCKROACH:
														
									if (getMap().matchesFlag(coord[0],coord[1], 64, true))
									{
										consumed = target.consume();
										if(consumed)
										{
											gameData.addStolen(target.unitPrice);
											gameData.addStolenTotal(target.unitPrice);										
											tempPrice-=target.unitPrice;
											addStackItemText(floatingController,null,target,spacing,index);
											addStolenPriceText(floatingController,"-"+gameData.getCurrency()+Integer.toString(target.unitPrice),target.getBounds(),target);
											GameActivity.playSound(2);
										}
										
									}
									
									if(getMap().hasFlag(coord[0], coord[1], 1048576))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setAiState(MS_AI_WANT_TO_LEAVE);
											addSecurityText(floatingController,null,target);
											addMoneySpentText(floatingController,(Animation2) AnimationLibrary.getAnimations().get(216));
											GameActivity.playSound(11);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 33554432))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											GameActivity.playSound(1);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 67108864))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											addLaserText(floatingController,null,target);
											GameActivity.playSound(17);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}									
									break;									
								// Same as the cockroach, but its trap flag and image are 2097152
								// and 217.
								case CLASS_CUSTOMER_RAT:
														
									if (getMap().matchesFlag(coord[0],coord[1], 64, true))
									{
										consumed = target.consume();
										if(consumed)
										{
											gameData.addStolen(target.unitPrice);
											gameData.addStolenTotal(target.unitPrice);	
											tempPrice-=target.unitPrice;
											addStackItemText(floatingController,null,target,spacing,index);
											addStolenPriceText(floatingController,"-"+gameData.getCurrency()+Integer.toString(target.unitPrice),target.getBounds(),target);
											GameActivity.playSound(2);
										}
										
									}
									
									if(getMap().hasFlag(coord[0], coord[1], 2097152))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setAiState(MS_AI_WANT_TO_LEAVE);
											addSecurityText(floatingController,null,target);
											addMoneySpentText(floatingController,(Animation2) AnimationLibrary.getAnimations().get(217));
											GameActivity.playSound(15);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 33554432))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											GameActivity.playSound(1);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}
									else if(getMap().hasFlag(coord[0],coord[1], 67108864))
									{
										if(!consumed)consumed = target.consume();
										if(consumed)
										{
											GameData.getInstance(GameActivity.getContext()).addCaughtCustomers(1,this);
											GameData.getInstance(GameActivity.getContext()).addCaughtTotals(1,this);								
											setCustomerType(CLASS_CUSTOMER_REGULAR);
											aiState = MS_AI_GO_EXIT;
											addSecurityText(floatingController,null,target);
											addLaserText(floatingController,null,target);
											GameActivity.playSound(17);
											scaleAnimations(2);
											if(target.isSoldOut())
											{
												GameActivity.getInstance().spawnEffect(target.getBounds());
												GameActivity.getInstance().removeTile(coord[0],coord[1]);
											}											
										}
										
									}									
									break;
									
								default:
									break;
							}
							
							index++;
							
						}
					}
					// Set after every pass, even an empty one, so the next scan waits for the
					// cooldown.
					interactionPhase = INTERACTION_PHASE_HUMILIATED;
					phaseStartTime = lTimestamp;
				}					
				break;
			case INTERACTION_PHASE_HUMILIATED:
				// Example: patienceTime 3000 at scale 1.5 gives 2000 ms before scanning again.
				if((lTimestamp - phaseStartTime) > (int)(patienceTime/scale))
				{
					interactionPhase = INTERACTION_PHASE_NORMAL;
				}
				break;
			default:
				break;
		}
	}
	
	/**
	 * Floats the combo image a quarter of the actor's height above y, for 2500/scale ms.
	 */
	public void addMoneySpentFloat(ArrayList map,Animation2 text)
	{
		Random rand = new Random();
		Interpolator mInterpolator = new DecelerateInterpolator();
		
		RectF mRect = new RectF(getBounds().left,getBounds().top, getBounds().width()+getBounds().left,getBounds().height()+getBounds().top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		
		float posX = getBounds().left;
		float posY = y-height/4;
		
		int mDuration = (int)(2500.0F/scale);
		String mText = null;		
		Animation2 mImages = text;
		int mType = 3;
		boolean shadowEnabled = false; 
		

		FloatingText floating = new FloatingText("money_spent",mRect, 10,mMap,velX,mSpeed,posX,posY,null,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		
		map.add(floating);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
		
	}	
	
	/**
	 * Floats a given sprite at the customer's top-left corner for duration/scale ms with the
	 * supplied interpolator.
	 */
	public void addCustomMobileText(ArrayList map,Animation2 sprite,float duration,Interpolator interpolate,int mType)
	{
		Interpolator mInterpolator = interpolate;
		
		RectF mRect = new RectF(getBounds().left,getBounds().top, getBounds().width()+getBounds().left,getBounds().height()+getBounds().top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		
		float posX = getBounds().left;
		float posY = getBounds().top;
		
		int mDuration = (int)(duration/scale);
		String mText = null;		
		Animation2 mImages = sprite;
		boolean shadowEnabled = false; 
		

		FloatingText floating = new FloatingText("custom_mobile",mRect, 10,mMap,velX,mSpeed,posX,posY,null,mDuration,mInterpolator,mText,mImages,3,shadowEnabled);
		
		map.add(floating);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
		
	}		
	
	/**
	 * Jitters the price text on each axis by a random magnitude below 16 px with a random sign, so
	 * it lands within ±16 px of its base. Several texts at once therefore overlap less.
	 */
	public void addPriceText(ArrayList map,String price)
	{
		Random rand = new Random();
		
		float negX = rand.nextBoolean() ? (rand.nextFloat()*16) : -(rand.nextFloat()*16);
		float negY = rand.nextBoolean() ? (rand.nextFloat()*16) : -(rand.nextFloat()*16);

		RectF mRect = new RectF(getBounds().left,getBounds().top,getBounds().width()+getBounds().left,getBounds().height()+getBounds().top);
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX = 0;
		float posX = negX+getBounds().left;
		float posY = negY+(y-height/4);
		int mDuration = (int)(5000.0F/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = null;
		int mType = 3;
		boolean shadowEnabled = false; 
		
		FloatingText text = new FloatingText("price",mRect, 30,mMap,velX,mSpeed,posX,posY,null,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
	}
	
	/**
	 * Floats animation 220 anchored to this customer at offset (16, -16), lasting that animation's
	 * total duration divided by scale.
	 */
	public void addUpgradeText(ArrayList map,String price,ShelfItem target)
	{
		RectF mRect = new RectF(target.getBounds().left,target.getBounds().top, target.getBounds().width()+target.getBounds().left,target.getBounds().height()+target.getBounds().top);		
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX,posX,posY;
		velX = 0;
		posX = 16;
		posY = -16;
		int mDuration = (int)(AnimationLibrary.getAnimation(220).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = AnimationLibrary.getAnimation(220).copy();
		int mType = 6;
		boolean shadowEnabled = false; 
		
		FloatingText text = new FloatingText("Upgrade",mRect, 30,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();		
	}
	
	/**
	 * Replaces the wanted indices; each int is boxed to Integer, so wantsItem's contains compares
	 * by value.
	 */
	public void setShoppingList(int[] list)
	{
		shoppingList.clear();
		shoppingList.trimToSize();
		for(int index=0;index<list.length;index++)
		{			
			shoppingList.add(list[index]);
		}
	}
	
	public boolean canConsume(ShelfItem item)
	{
		// Items with a need of zero or less are never bought. A need larger than the remaining food
		// need is refused.
		return ((food-item.need)>=0 && item.need > 0);
	}
	
	/**
	 * Multiplies movement speed by aSpeed but gives every sprite the rounded factor, at least 1. A
	 * factor of 2 doubles both; 0.4 slows movement to 0.4 times but sets the frame speed to 1.
	 */
	public void scaleAnimations(float aSpeed)
	{
		int lSpeed = Math.round(aSpeed)>0?Math.round(aSpeed):1;
		setSpeed(getSpeed()*aSpeed);

		if(overlaySprite != null) overlaySprite.setSpeed(lSpeed);
		if(eastOverlay != null) eastOverlay.setSpeed(lSpeed);
		if(westOverlay != null) westOverlay.setSpeed(lSpeed);
		if(northOverlay != null) northOverlay.setSpeed(lSpeed);
		if(southOverlay != null) southOverlay.setSpeed(lSpeed);
		if(eastSprite != null) eastSprite.setSpeed(lSpeed);
		if(westSprite != null) westSprite.setSpeed(lSpeed);
		if(northSprite != null)	northSprite.setSpeed(lSpeed);
		if(southSprite != null) southSprite.setSpeed(lSpeed);
		if(bodySprite != null) bodySprite.setSpeed(lSpeed);			
	}
	
	public void consumeNeed(ShelfItem item)
	{
		food -= item.need;
		// Clamps at zero. With canConsume checked first, food - need is already at least 0.
		if(food<0){food=0;}
	}	
	
	/**
	 * Shows animation 235, anchored to this customer, when food need runs out.
	 */
	public void addDislikeText(ArrayList map,String price)
	{
		RectF mRect = getBounds();
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX,posX,posY;
		velX = 0;
		posX = 16;
		posY = -16;
		int mDuration = (int)(AnimationLibrary.getAnimation(235).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = AnimationLibrary.getAnimation(235).copy();
		int mType = 6;
		boolean shadowEnabled = false; 
		
		FloatingText text = new FloatingText("dislike",mRect, 30,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
	}
	
	/**
	 * Sets the drawn size; drawCustomer fills getBounds() from a size x size sheet cell.
	 */
	public void setSize(int size)
	{
		this.width = size;
		this.height = size;
	}

	/**
	 * scale divides every duration and wait timeout here. Only the currently selected body and
	 * overlay get the new speed; the other direction sprites keep theirs.
	 */
	public void setScale(float aSpeed)
	{
		float mSpeed = aSpeed;
		this.scale = mSpeed;
		if(bodySprite!= null)bodySprite.setSpeed(mSpeed);
		if(overlaySprite != null)overlaySprite.setSpeed(mSpeed);
	}	
	
	/**
	 * Shows animation 238, the bubble used when every exit route is blocked.
	 */
	public void addDislikeTextAlt(ArrayList map,String price)
	{
		RectF mRect = getBounds();
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX,posX,posY;
		velX = 0;
		posX = 16;
		posY = -16;
		int mDuration = (int)(AnimationLibrary.getAnimation(238).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = AnimationLibrary.getAnimation(238).copy();
		int mType = 6;
		boolean shadowEnabled = false; 
		
		FloatingText text = new FloatingText("dislike",mRect, 30,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
	}
	
	/**
	 * The tile on the customer's cell, looked up as the register is when a route ends; null on a
	 * free cell.
	 */
	public ShelfItem getShelfItem()
	{
		TileMap tileMap = GameActivity.getInstance().getGrid();
		return tileMap.tiles[tileMap.cellAtRect(getBounds())[0]][tileMap.cellAtRect(getBounds())[1]];
	}

	/**
	 * Equality passes: money 5 buys an item priced 5, leaving 0.
	 */
	public boolean canAffordItem(ShelfItem item)
	{
		return (money >= item.unitPrice);
	}
	
	/**
	 * The product is truncated back to int: 1000 * 0.3333 gives 333.
	 */
	public void scaleWaitTime(float aScale)
	{
		patienceTime*= aScale;
	}	
	
	/**
	 * Undoes consumeNeed and sets canComplain again, so the complaint can show once more.
	 */
	public void refundNeed(ShelfItem item)
	{
		food+= item.need;
		canComplain = true;
	}
	
	/**
	 * Shows animation 237, the bubble used when every register route is blocked.
	 */
	public void addDislikeTextAltTwo(ArrayList map,String price)
	{
		RectF mRect = getBounds();
		TileMap mMap = this.map;
		float mSpeed = scale;
		float velX,posX,posY;
		velX = 0;
		posX = 16;
		posY = -16;
		int mDuration = (int)(AnimationLibrary.getAnimation(237).getTotalDuration()/scale);
		Interpolator mInterpolator = new DecelerateInterpolator();
		String mText = price;		
		Animation2 mImages = AnimationLibrary.getAnimation(237).copy();
		int mType = 6;
		boolean shadowEnabled = false; 
		
		FloatingText text = new FloatingText("dislike",mRect, 30,mMap,velX,mSpeed,posX,posY,this,mDuration,mInterpolator,mText,mImages,mType,shadowEnabled);
		map.add(text);
		map.trimToSize();
		((FloatingText)map.get(map.size()-1)).start();
	}	
	
	public void setCustomerType(int type)
	{
		this.customerType = type;
	}
	
	public boolean hasType(int type)
	{
		if (getCustomerType() == type){return true;}else{return false;}
	}
		
	/**
	 * Collects distinct tiles in a square of side 2*radius+1 cells around the customer's position,
	 * clamped to the map; radius 1 at cell (0,5) scans columns 0 to 1 and rows 4 to 6. The
	 * contains check adds an item only once even if it covers several cells. Rows are scanned
	 * outermost, which sets the index order in interact.
	 */
	public ArrayList findNearbyTiles(int radius)
	{
		TileMap tileMap = GameActivity.getInstance().getGrid();	
		
		nearbyTiles.clear();
		int[] calPos = tileMap.toCell((int)x, (int)y);
								 
		int stepSize = 1;
		int iteratorX = calPos[0]-radius;
		int stopX = calPos[0]+radius;
		int iteratorY = calPos[1]-radius;
		int stopY = calPos[1]+radius;
		int mapWidth = tileMap.getColumns();
		int mapHeight = tileMap.getRows();
		
		if(iteratorX < 0) iteratorX = 0;
		if(stopX >= mapWidth) stopX = mapWidth-1;	
		if(iteratorY < 0) iteratorY = 0;
		if(stopY >= mapHeight) stopY = mapHeight-1;							
				
		for (int ty=iteratorY;ty<=stopY;ty+=stepSize)
		{
			for (int tx=iteratorX;tx<=stopX;tx+=stepSize)
			{
				// tiles carrying any of these flags are not offered to the customer
				if(tileMap.tiles[tx][ty] != null && !nearbyTiles.contains(tileMap.tiles[tx][ty])&& !tileMap.hasFlag(tx,ty, 4)
						&& !tileMap.hasFlag(tx,ty, 4096)	
						&& !tileMap.hasFlag(tx,ty, 8192)
						&& !tileMap.hasFlag(tx,ty, 16384))					
				{
					nearbyTiles.add(tileMap.tiles[tx][ty]);
				}
			}

		}	
		
		return nearbyTiles;		
		
	}	
	
	public void setAiState(int value)
	{
		aiState = value;
	}
	
	public void setPreferredRoute(int value)
	{
		if(value>4)preferredRoute = 4;
		if(value<0)preferredRoute = 0;
		preferredRoute=value;
	}	
	
	/**
	 * The int is boxed, so contains matches an equal Integer in shoppingList.
	 */
	public boolean wantsItem(int shelfIndex)
	{
		return shoppingList.contains(shelfIndex);
		
	}
	
	/**
	 * The four direction sprites and bodySprite are copied without null checks, so they must be
	 * set; overlays are copied only when present. The clone's bodySprite is a separate copy until
	 * selectDirectionSprites picks one of its direction sprites. Timer, callback, buffers and
	 * nearby list are rebuilt so the clone shares none of them.
	 */
	public Customer cloneCustomer() {
		
			Customer clone = (Customer)super.copy();
			
			clone.northSprite = northSprite.copy();
			clone.eastSprite = eastSprite.copy();
			clone.southSprite = southSprite.copy();
			clone.westSprite = westSprite.copy();
			
			clone.bodySprite = bodySprite.copy();

			clone.northOverlay = northOverlay != null ? northOverlay.copy() : null;
			clone.eastOverlay = eastOverlay != null ? eastOverlay.copy() : null;
			clone.southOverlay = southOverlay != null ? southOverlay.copy() : null;
			clone.westOverlay = westOverlay != null ? westOverlay.copy() : null;
			
			clone.overlaySprite = overlaySprite != null ? overlaySprite.copy() : null;
			
			clone.customerType = this.customerType;		
			clone.shoppingList = (ArrayList)shoppingList.clone();
			
			clone.expiryCallback = new CustomerCloneTimerCallback(clone);
			clone.feedbackTimer = new CountdownTimer(2000,clone.expiryCallback);
			
			clone.dRect = new Rect();
			clone.paint = new Paint();
			clone.nearbyTiles = new ArrayList();
			
			return clone;
	}	

	public int getCustomerType()
	{
		return customerType;
	}
	
	/**
	 * Direction codes 2, 4, 8 and 16 select north, east, south and west pairs; any other value
	 * keeps the current pair.
	 */
	public void selectDirectionSprites()
	{
		switch (getDirection())
		{
			case 2:bodySprite = northSprite;overlaySprite = northOverlay;break;
			case 4: bodySprite = eastSprite; overlaySprite = eastOverlay;break;
			case 8: bodySprite = southSprite;overlaySprite = southOverlay;break;
			case 16: bodySprite = westSprite;overlaySprite = westOverlay;break;
			default:break;
		}
	}
	
	public void updateSprites()
	{
		selectDirectionSprites();
		if(bodySprite != null)bodySprite.advance();
		if(overlaySprite != null)overlaySprite.advance();	
	}
	
	public int getMoney()
	{
		return money;
	}	
	
	public Animation2 getBodySprite()
	{
		return bodySprite;
	}
	
	public int getTotalMoney()
	{
		return totalMoney;
	}
	
	public int getPreferredRoute()
	{
		return preferredRoute;
	}
	
	/**
	 * Level is the spent fraction times ten, truncated: 45 spent of 60 gives 7.5, so level 7 and
	 * key 212. Spending everything gives 10: key 214, one more blackcard combo, the flag set, and
	 * the combo view once the count reaches 3. Levels 1 and 2 keep 209; levels outside 0 to 10
	 * give 218; regular customers clear the flag for levels 0 to 9.
	 */
	public int getComboMessageKey()
	{

		int lKey = 209;
		int lLevel = (int)(((float)(totalMoney-money)/(float)totalMoney)*10);

		switch(lLevel)
		{
		case 10:lKey = 214;
					GameData.getInstance(GameActivity.getContext()).addComboBlackcard(1);
					GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 1);
					if(GameData.getInstance(GameActivity.getContext()).getVariable("VAR_COMBO_BLACKCARD")>=3)GameData.getInstance(GameActivity.getContext()).showComboView();
				
				break;	
		case 9:lKey = 213;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;	
		case 8:lKey = 213;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 7:lKey = 212;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 6:lKey = 212;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 5:lKey = 211;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 4:lKey = 211;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 3:lKey = 210;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 2:if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;		
		case 1:if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 0:lKey = 208;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		default:lKey = 218;break;
		}

		
		
		return lKey;		
	}
	
	/**
	 * Same mapping, but the level comes from the fraction of money still left, and the combo view
	 * needs a count above 3.
	 */
	public int getComboMessageKeyAlt()
	{

		int lKey = 209;
		int lLevel = (int)(((float)money/(float)totalMoney)*10);

		switch(lLevel)
		{
		case 10:lKey = 214;
					GameData.getInstance(GameActivity.getContext()).addComboBlackcard(1);
					GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 1);
					if(GameData.getInstance(GameActivity.getContext()).getVariable("VAR_COMBO_BLACKCARD")>3)GameData.getInstance(GameActivity.getContext()).showComboView();
				
				break;	
		case 9:lKey = 213;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;	
		case 8:lKey = 213;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 7:lKey = 212;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 6:lKey = 212;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 5:lKey = 211;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 4:lKey = 211;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 3:lKey = 210;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 2:if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;		
		case 1:if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		case 0:lKey = 208;if (hasType(CLASS_CUSTOMER_REGULAR)){GameData.getInstance(GameActivity.getContext()).setVariable("VAR_COMBO_BLACKCARD_FLAG", 0);}break;
		default:lKey = 218;break;
		}

		
		
		return lKey;		
	}	
	 @Override
	    public String toString() {
	         String status = "Name:"+getName() + System.getProperty("line.separator");
	         status+= "PosIJ:" + Integer.toString(GameActivity.getInstance().getGrid().cellAtRect(this.getBounds())[0]) + "," + Integer.toString(GameActivity.getInstance().getGrid().cellAtRect(this.getBounds())[1]) + System.getProperty("line.separator");
	         status+= "Money:" + Integer.toString(money) + System.getProperty("line.separator");
	         switch (getCustomerType())
	         {
		         case CLASS_CUSTOMER_REGULAR:
		             status+= "CLASS:CLASS_CUSTOMER_REGULAR" + System.getProperty("line.separator");	        
		         break;
		         case CLASS_CUSTOMER_BONUS:
		             status+= "CLASS:CLASS_CUSTOMER_BONUS" + System.getProperty("line.separator");	        
		         break;	         
		         case CLASS_CUSTOMER_THIEF:
		             status+= "CLASS:CLASS_CUSTOMER_THIEF" + System.getProperty("line.separator");	        
		         break;
		         case CLASS_CUSTOMER_COCKROACH:
		             status+= "CLASS:CLASS_CUSTOMER_COCKROACH" + System.getProperty("line.separator");	        
		         break;
		         case CLASS_CUSTOMER_RAT:
		             status+= "CLASS:CLASS_CUSTOMER_RAT" + System.getProperty("line.separator");	        
		         break;           
	         }
	        status+= "food:" + food + System.getProperty("line.separator");
			status+= "clothing:" + clothing + System.getProperty("line.separator");
			status+= "appliance:" + appliance + System.getProperty("line.separator");
	         switch(aiState)
	         {
		         case MS_AI_GO_SHOPPING:
		             status+= "ai:MS_AI_GO_SHOPPING" + System.getProperty("line.separator");	        
		         break;
		         case MS_AI_GO_EXIT:
		             status+= "ai:MS_AI_GO_EXIT" + System.getProperty("line.separator");	        
		         break;	         
		         case MS_AI_WANT_TO_LEAVE:
		             status+= "ai:MS_AI_WANT_TO_LEAVE" + System.getProperty("line.separator");	        
		         break;		         
	         }
	         status+= "energy path: "+currentRoute.getName() + System.getProperty("line.separator");
	         
	         
	         return status;
		}
	 
	/**
	 * Short two-line summary of money, food need, type and AI state; states without a case add no
	 * state text.
	 */
	public String getStatusSummary()
	{
		String mMsg = getName() + System.getProperty("line.separator");
		
		mMsg+= "$:" + Integer.toString(money)+ " Need:" + Integer.toString(food) + System.getProperty("line.separator");		
	  
		switch (getCustomerType())
	    {
	         case CLASS_CUSTOMER_REGULAR:mMsg+= "REGULAR";break;
	         case CLASS_CUSTOMER_BONUS:mMsg+= "BONUS";break;	         
	         case CLASS_CUSTOMER_THIEF:mMsg+= "THIEF";break;
	         case CLASS_CUSTOMER_COCKROACH:mMsg+= "COCKROACH";break;
	         case CLASS_CUSTOMER_RAT:mMsg+= "RAT";break;           
	     }
	    
		mMsg+= " ";
		switch(aiState)
	    {
	         case MS_AI_GO_SHOPPING:mMsg+= "GO_SHOPPING" + System.getProperty("line.separator");	break;       	        
	         case MS_AI_GO_EXIT:mMsg+= "GO_EXIT" + System.getProperty("line.separator");	break;          
	         case MS_AI_WANT_TO_LEAVE:mMsg+= "WANT_TO_LEAVE" + System.getProperty("line.separator");break;
	         case MS_AI_BLOCKED:mMsg+= "BLOCKED" + System.getProperty("line.separator");break;
	    }
	    
	    return mMsg;    
	    
	}	

	/**
	 * Each purchase restarts the 2000 ms countdown, so the bar stays up while buying continues.
	 */
	public void showFeedback()
	{
		feedbackVisible = true;
		feedbackTimer.startCounting(GameClock.getGameTime());
	}
	
	public void updateFeedback()
	{
		if(feedbackTimer.updateState(GameClock.getGameTime())==TimerState.expired)
		{
			feedbackVisible = false;	
		}
	}
	
	private boolean isBlocked()
	{
		return blocked;
	}
	
	public int getFood()
	{
		return food;
	}
	
	private void resetWaitTimer()
	{
		lastTickTime = GameClock.getGameTime();
	}
	
	/**
	 * The limit is maxWaitTime/scale truncated to whole ms: 10000 at scale 3 gives 3333. Reaching
	 * the limit exactly counts as waited.
	 */
	private boolean hasWaitedLongerThan(int maxWaitTime)
	{
		return (GameClock.getGameTime() - lastTickTime) >= (long)(maxWaitTime/scale);
	}
}
