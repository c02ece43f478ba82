/*
 * Plain holder for one payment: the amount as a string, a description and an int function id. No
 * value is checked.
 */
package org.cocos2dx.lib;

public class payInfo {
	private String money;
	private String desc;
	private int funcId;

	public String getMoney() {
		return money;
	}

	public void setMoney(String money_) {
		money = money_;
	}

	public void setDesc(String desc_) {
		desc = desc_;
	}

	public int getFuncId() {
		return funcId;
	}

	public void setFuncId(int funcId_) {
		funcId = funcId_;
	}
}
