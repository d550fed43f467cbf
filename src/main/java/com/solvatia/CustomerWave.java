/*
 * Schedules one wave of customer spawns as parallel lists indexed by step: which customer template
 * to clone, how many copies, the delay before the step, and where and on which route the copies
 * start. The constructor pads the shorter lists and resolves random customer ids and negative
 * delay codes once, so update only reads concrete values. Each update call reads GameClock. Once
 * the current step's delay has passed, it adds clones to the shared queue and advances the step
 * until the lists run out. copy and merge let one wave be duplicated or spliced into another, and
 * the copies share the template list and the queue.
 */
package com.solvatia;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Random;

public class CustomerWave implements Cloneable {

	private String name ;
	/**
	 * Customer templates indexed by customer id. They are shared with copies and cast to Customer
	 * wherever they are read.
	 */
	private ArrayList products;
	/**
	 * Output list that spawned customers are appended to; it is shared with copies of this wave.
	 */
	private ArrayList queue;
	/**
	 * customers, actions, counts and delays are parallel: entry i of each describes step i. After
	 * construction, counts, delays and actions are at least as long as customers.
	 */
	private ArrayList<Integer> customers ;
	private ArrayList<Integer> actions;
	private ArrayList<Integer> counts ;
	private ArrayList<Integer> delays ;
	/**
	 * Index of the next step to spawn. It is compared against both the customers size and the
	 * delays size.
	 */
	private int step = 0 ;
	private long waveTime = 0; 
	private float speed = 1 ;
	private int state = 0; // 0 not started ; 1 running ;
	// 3 finished ; 4 restart requested ;

	public CustomerWave(String name, ArrayList products, ArrayList queue,
			ArrayList<Integer> customers, ArrayList<Integer> counts,
			ArrayList<Integer> delays,ArrayList<Integer> actions, float speed) {
		super();
		this.name = name;
		this.products = products ;
		this.queue = queue ;
		// The lists are cloned so that the padding and resolution below never change the caller's
		// lists.
		this.customers = (ArrayList<Integer>) customers.clone() ;
		this.counts = (ArrayList<Integer>) counts.clone() ;
		this.delays = (ArrayList<Integer>) delays.clone() ;
		this.actions = (ArrayList<Integer>) actions.clone() ;
		this.speed = speed ;
		
		// shorter lists are padded with their last value
		if (customers.size()-counts.size()==0){
		
		}else if (counts.size()<customers.size()){
			
			// For example, 4 customers with counts [2,3] become [2,3,3,3]. An empty counts list
			// with customers present throws on get(-1).
			for(int i=counts.size(); i<customers.size() ; i++){
				this.counts.add(counts.get(counts.size()-1));
			}
		}

		if (customers.size()-delays.size()==0){
		}else if (delays.size()<customers.size()){
			for(int i=delays.size(); i<customers.size() ; i++){
				this.delays.add(delays.get(delays.size()-1)) ;
			}
		}
		
		
		
		if (customers.size()-actions.size()==0){
		}else if (actions.size()<customers.size()){
			for(int i=actions.size(); i<customers.size() ; i++){
				this.actions.add(actions.get(actions.size()-1)) ;
			}
		}
		
		// Random ids are resolved once here, so every later update and every copy spawns the same
		// concrete customer for that step.
		for(int j=0 ; j<this.customers.size(); j++){
			this.customers.set(j,resolveRandom(this.customers.get(j))) ;
		}
		
		// negative delays are multiples of the customer's step delay
		for(int j=0 ; j<this.customers.size(); j++){
			// Codes -1 to -4 become k times 32/getSpeed()*10 of the step's template, and -5
			// becomes half of one unit. With a template speed of 4, -3 gives 32/4*10*3 = 240 and
			// -5 gives 40. Any other value is kept as given.
			switch(this.delays.get(j)){
			case -1 :
				this.delays.set(j,(int) (32.0F/((Customer) products
				.get(this.customers.get(j))).getSpeed()*10*1));
				break;
				
			case -2 :
				this.delays.set(j,(int) (32.0F/((Customer) products
				.get(this.customers.get(j))).getSpeed()*10*2));
				break;
				
			case -3 :
				this.delays.set(j,(int) (32.0F/((Customer) products
				.get(this.customers.get(j))).getSpeed()*10*3));
				break;
				
			case -4 :
				this.delays.set(j,(int) (32.0F/((Customer) products
				.get(this.customers.get(j))).getSpeed()*10*4));
				break;
				
			case -5 :
				this.delays.set(j,(int) (32.0F/((Customer) products
				.get(this.customers.get(j))).getSpeed()*10/2));
				break;
				
			}
		}
		
		
		this.state = 0 ;
		this.step = 0 ;
	}
	
	// negative ids pick a random customer of a matching type
	private int resolveRandom(int customer){
		// Ids -1, -2 and -4 draw uniformly from the indices of regular, thief/cockroach/rat and
		// bonus templates respectively, and -3 draws from all templates. Ids below -4 pass through
		// unchanged, and a type with no templates makes nextInt(0) throw.
		if(customer<=-1){
			ArrayList<Integer> gen = new ArrayList<Integer>() ;
			ArrayList<Integer> typeOne = new ArrayList<Integer>() ;
			ArrayList<Integer> typeTwoToFour = new ArrayList<Integer>() ;
			Random random = new Random() ;
			for(int i=0; i<products.size(); i++){
				if (((Customer)products.get(i)).getCustomerType()==Customer.CLASS_CUSTOMER_REGULAR){
					gen.add(i);
				}
				
			 if((((Customer)products.get(i)).getCustomerType()==Customer.CLASS_CUSTOMER_THIEF) |
					 (((Customer)products.get(i)).getCustomerType()==Customer.CLASS_CUSTOMER_COCKROACH) |
					 (((Customer)products.get(i)).getCustomerType()==Customer.CLASS_CUSTOMER_RAT)){
						typeTwoToFour.add(i);
				}
				
				if (((Customer)products.get(i)).getCustomerType()==Customer.CLASS_CUSTOMER_BONUS){
					typeOne.add(i);
				}
			}
			switch(customer){
			case -1 :
				customer = gen.get(random.nextInt(gen.size())) ;								
				break ;
			case -2 :
				customer = typeTwoToFour.get(random.nextInt(typeTwoToFour.size())) ;								
				break ;
			case -3 :
				customer = random.nextInt(products.size()) ;								
				break ;
			case -4 :
				customer = typeOne.get(random.nextInt(typeOne.size())) ;								
				break ;
				
			}			
		}

		return customer ;

	}

	/**
	 * Sums count times getTotalMoney over steps whose template is regular, looked up in the
	 * argument list rather than the field. i advances for every step so that counts stays aligned.
	 * With customers [0,2] and counts [3,1], where template 0 is regular with 5 and template 2 is
	 * a thief, the result is 15.
	 */
	public int computeValue(ArrayList products) {
		int value = 0;
		Iterator iter = customers.iterator();
		int customer ;
		int i = 0;
		try {
			while (iter.hasNext()) {
				customer = (Integer) iter.next() ;
				if (customer>=0){
					if (((Customer) products.get(customer)).getCustomerType()==Customer.CLASS_CUSTOMER_REGULAR){
						value = counts.get(i) * ((Customer) products.get(customer)).getTotalMoney() + value;
					}

				}



				i++;
			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}

		return value;
	}
	
	/**
	 * super.clone copies name, speed and the scalar fields. The four step lists are then rebuilt,
	 * so the copy can be merged into or advanced without altering this wave, while products and
	 * queue stay shared.
	 */
	public CustomerWave copy(){
		CustomerWave obj = null;
		try {
			obj = (CustomerWave)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new Error(); // should never happen since we implement Cloneable
		}
		obj.products = this.products ;
		obj.queue = this.queue ;
		ArrayList<Integer> tmpc= new ArrayList<Integer>() ;
		for(Integer value :this.customers){
			tmpc.add(value);
		}
		obj.customers = tmpc ;
		
		ArrayList<Integer> tmp= new ArrayList<Integer>() ;
		for(Integer value :this.counts){
			tmp.add(value);
		}		
		obj.counts=tmp;
		
		tmp= new ArrayList<Integer>() ;
		for(Integer value :this.delays){
			tmp.add(value);
		}		
		obj.delays=tmp;
		
		tmp= new ArrayList<Integer>() ;
		for(Integer value :this.actions){
			tmp.add(value);
		}		
		obj.actions=tmp;
		
		obj.step = this.step ;
		obj.waveTime = this.waveTime ;
		obj.state = this.state ;
		return obj ;
	}
	
	public void setSpeed(float speed){
		this.speed = speed ;
	}
	
	public void setState(int state){
		this.state = state ;
	}
	
	
	/**
	 * Inserts obj's steps at pos in all four lists so they stay parallel; pos must lie within
	 * 0..size. The step index is left unchanged.
	 */
	public void merge(int pos, CustomerWave obj){
		this.customers.addAll(pos,obj.getCustomers()) ;
		this.actions.addAll(pos,obj.getActions()) ;
		this.counts.addAll(pos,obj.getCounts()) ;
		this.delays.addAll(pos,obj.getDelays()) ;
		// Forcing the running state lets a wave already in state 3 resume from its current step on
		// the next update. Steps inserted before that index are not spawned.
		this.setState(1);
	}

	/**
	 * Counts steps, not spawned copies, whose template has the given type; negative ids are
	 * skipped.
	 */
	public int countType(int type){
		ListIterator iter = customers.listIterator();
		int customer ;
		int i=0 ;
		try {
			while (iter.hasNext()) {
				customer = (Integer) iter.next() ;
				if (customer>=0){
					if (((Customer) products
							.get(customer)).getCustomerType()==type){
						i++ ;
					}
				}

			}
		} catch (ArrayIndexOutOfBoundsException e) {

		}
		return i;
	}


	/**
	 * Sets state 4, which update treats as a restart from the first step.
	 */
	public void finish(){
		this.state = 4 ;
	}
	
	public int getState(){
		return this.state ;
	}

	public Object clone() {
		return copy();
	}
	
	/**
	 * Runs the state machine once and returns the resulting state. It spawns at most one step per
	 * call, so it must be called repeatedly.
	 */
	public int update() {
		long gametime = GameClock.getGameTime();

		Random r = new Random();

		switch (state) {

		case 0:// not started

			// A wave with no delay entry at the current step finishes at once without spawning.
			if (delays.size() > step) {

				waveTime = gametime;
				state = 1;
				break;
			} else {
				state = 3;
				break;
			}

		case 1: // running
			if (delays.size() > step) {

				// The delay is divided by the wave speed and truncated. A delay of 80 at speed 2
				// fires once more than 40 time units have passed since waveTime.
				if (gametime - waveTime > (int) (delays.get(step) / speed)) {

					int tmpid = 0;
		
					// Drawn once per step, so every copy in a -2 step gets the same route.
					int customerTypePick = r.nextInt(4);

					// Each copy is a fresh clone of the template, and the object placed in the
					// queue is a further clone of that.
					for (int k = 0; k < counts.get(step); k++) {
						Customer customerObj = ((Customer) products
								.get(customers.get(step)))
								.cloneCustomer();

						// if we want to manipulate customer before pushing them in queue

						if (k > 1) {
							// From the third copy on (k of 2 and up), animations are scaled by a
							// random factor from 1 up to, but not including, 2.
							customerObj.scaleAnimations(r.nextFloat() + 1);
						}

						int action = actions.get(step);
						// Action -1 picks 0, 1 or 2 separately for each copy.
						if (action == -1) {
							action = r.nextInt(3);
						}
						switch (action) {

						case -6:

							// Codes -2 to -6 start at the cell that findNth returns for an index
							// drawn from 0 to countFlag inclusive. Codes -3 to -6 then set routes
							// 0 to 3.
							tmpid = r.nextInt(customerObj.map.countFlag(8388608)+1);

							int[] t = customerObj.map.findNth(
									8388608, tmpid, 2);

							// Cell indices times cell size give pixel positions; cell 3 with a
							// width of 32 gives x = 96.
							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(3);
							queue.add(customerObj.cloneCustomer());

							break;
						case -5:

							tmpid = r.nextInt(customerObj.map.countFlag(8388608)+1);

							t = customerObj.map.findNth(8388608,
									tmpid, 2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(2);
							queue.add(customerObj.cloneCustomer());

							break;

						case -4:

							tmpid = r.nextInt(customerObj.map.countFlag(8388608)+1);

							t = customerObj.map.findNth(8388608,
									tmpid, 2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(1);
							queue.add(customerObj.cloneCustomer());

							break;
							
						case -3:

							tmpid = r.nextInt(customerObj.map.countFlag(8388608)+1);

							t = customerObj.map.findNth(8388608,
									tmpid, 2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(0);
							queue.add(customerObj.cloneCustomer());

							break;

						case -2:

							tmpid = r.nextInt(customerObj.map.countFlag(8388608)+1);

							t = customerObj.map.findNth(8388608,
									tmpid, 2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(customerTypePick);
							queue.add(customerObj.cloneCustomer());
							break;

						// Action 0, like any unlisted action, starts at findFirst(2) with route 0.
						// Actions 1 to 3 use findOrDefault with their own flag and take the route
						// of the same number.
						case 0:
							t = customerObj.map.findFirst(2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj.setPreferredRoute(0);
							queue.add(customerObj.cloneCustomer());

							break;

						case 1:

							t = customerObj.map.findOrDefault(512,2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(1);
							queue.add(customerObj.cloneCustomer());
							break;

						case 2:

							t = customerObj.map.findOrDefault(1024,2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(2);
							queue.add(customerObj.cloneCustomer());
							break;

						case 3:
							t = customerObj.map.findOrDefault(2048,2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj
									.setPreferredRoute(3);
							queue.add(customerObj.cloneCustomer());
							break;

						default:

							t = customerObj.map.findFirst(2);

							customerObj.x = t[0] * customerObj.map.getCellWidth();
							customerObj.y = t[1] * customerObj.map.getCellHeight();

							customerObj.setPreferredRoute(0);
							queue.add(customerObj.cloneCustomer());
							break;

						}

					}
					// The step advances even when its count is 0, so such a step spawns nothing
					// but still uses up its delay.
					step++;

					// Passing the end of customers finishes the wave even if the padded lists are
					// longer.
					if (customers.size() <= step) {
						state = 3;
						break;
					}

					if (delays.size() > step) {

						// The next step's delay is counted from this step.
						waveTime = gametime;

					} else {
						state = 3;
					}

				}
			} else {
				state = 3;
				break;
			}

		// Case 1 falls through to here and stops.
		case 2:
			break;
		case 3: // finished
			break;

		case 4: // reset
			// Rewinds to the first step and returns to state 0, whose next update restarts timing
			// from the current game time. With no steps, the wave ends instead.
			step = 0;
			if (delays.size() > step) {
				waveTime = (int) (delays.get(step) / speed)
						+ gametime;
				state=0;
			} else {
				state = 3;
				break;
			}			

		}

		return state;
	}
	
	/**
	 * The getters return the live lists, which merge reads to splice another wave's steps in.
	 */
	public ArrayList getCustomers() {
		return customers;
	}
	
	public ArrayList getActions() {
		return actions;
	}

	public ArrayList getCounts() {
		return counts;
	}

	public ArrayList getDelays() {
		return delays;
	}

	public int getStep() {
		return step;
	}
	
	/**
	 * Ids still negative after construction are listed as random, and computeValue is recomputed
	 * on every call.
	 */
	public String toString(){
		String str="Name:"+name+System.getProperty("line.separator") ;
		str += "Total Customer:"+Integer.toString(customers.size())+System.getProperty("line.separator") ;
		str += "Current Wave:"+Integer.toString(step) ;
		str += "Wave value:"+Integer.toString(computeValue(products)) ;
		str += "Customer list:" ;
		ListIterator iter = customers.listIterator();
		int customer ;
		while (iter.hasNext()) {
			customer = (Integer) iter.next() ;
			if (customer>=0){
				str += ((Customer) products.get(customer)).getName()+","  ;
			}else
			{
				str += "random,"  ;	
			}
		}
		return str ;
		
	}
}
