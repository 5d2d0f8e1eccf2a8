/*
 * Serializable pair that ties a systime string to a list of PrivateEmailEntity messages. The
 * getter returns the list it holds, so changes made to that list show up in this object.
 */
package tcyl.com.citychatapp.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class PrentPrivateEmailEntity implements Serializable{
	private String systime;
	private ArrayList<PrivateEmailEntity> msg;
	public String getSystime() {
		return systime;
	}
	public void setSystime(String systime) {
		this.systime = systime;
	}
	public ArrayList<PrivateEmailEntity> getMsg() {
		return msg;
	}
	public void setMsg(ArrayList<PrivateEmailEntity> msg) {
		this.msg = msg;
	}
	
	
	
}
