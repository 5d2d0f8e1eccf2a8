/*
 * Holds up to six TabLoveEntity records in fixed slots. Each slot has its own getter and setter,
 * and every slot stays null until it is set.
 */
package tcyl.com.citychatapp.entity;

public class GroupLoveEntity {

	private TabLoveEntity firstLove;
	private TabLoveEntity secondLove;
	private TabLoveEntity thirdLove;
	private TabLoveEntity fourthLove;
	private TabLoveEntity fifthLove;
	private TabLoveEntity sixthLove;
	/**
	 * The accessors are numbered rather than named after their fields: E1 reads and writes
	 * firstLove, E2 secondLove, and so on through E6, which maps to sixthLove.
	 */
	public TabLoveEntity getE1() {
		return firstLove;
	}
	public void setE1(TabLoveEntity firstLove) {
		this.firstLove = firstLove;
	}
	public TabLoveEntity getE2() {
		return secondLove;
	}
	public void setE2(TabLoveEntity secondLove) {
		this.secondLove = secondLove;
	}
	public TabLoveEntity getE3() {
		return thirdLove;
	}
	public void setE3(TabLoveEntity thirdLove) {
		this.thirdLove = thirdLove;
	}
	public TabLoveEntity getE4() {
		return fourthLove;
	}
	public void setE4(TabLoveEntity fourthLove) {
		this.fourthLove = fourthLove;
	}
	public TabLoveEntity getE5() {
		return fifthLove;
	}
	public void setE5(TabLoveEntity fifthLove) {
		this.fifthLove = fifthLove;
	}
	public TabLoveEntity getE6() {
		return sixthLove;
	}
	public void setE6(TabLoveEntity sixthLove) {
		this.sixthLove = sixthLove;
	}
	
	
}
