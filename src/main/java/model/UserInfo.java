/*
 * Holds one user's company, contact, shipping and address details together with two
 * barcode-splitting numbers and the id of the matching barcode rule, exposed as plain getters and
 * setters.
 */
package model;

public class UserInfo {
	//用户的相关信息
	private String comNo;
	private String comName;
	private String comFullName;
	private String comPhone;
	private String linkName;
	private String linkPhone;
	private String shipingNo;
	private String userAddress;
	private int splitCount;
	private int firstBarLength;
	//条码规则对应的id
	private String splitRuleId;

	/**
	 * Every String field except splitRuleId starts as an empty string, so those getters return ""
	 * rather than null until set; splitRuleId stays null and both counts start at 0.
	 */
	public UserInfo() {
		comNo = "";
		comName = "";
		comFullName = "";
		comPhone = "";
		linkName = "";
		linkPhone = "";
		shipingNo = "";
		userAddress = "";
		splitCount = 0;
		firstBarLength = 0;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getComNo() {
		return comNo;
	}

	/**
	 * The company and contact setters return this so they can be chained, e.g. new
	 * UserInfo().setComNo(a).setComName(b).
	 */
	public UserInfo setComNo(String comNo) {
		this.comNo = comNo;
		return this;
	}

	public String getComName() {
		return comName;
	}

	public UserInfo setComName(String comName) {
		this.comName = comName;
		return this;
	}

	public String getComFullName() {
		return comFullName;
	}

	public UserInfo setComFullName(String comFullName) {
		this.comFullName = comFullName;
		return this;
	}

	public String getComPhone() {
		return comPhone;
	}

	public UserInfo setComPhone(String comPhone) {
		this.comPhone = comPhone;
		return this;
	}

	public String getLinkName() {
		return linkName;
	}

	public UserInfo setLinkName(String linkName) {
		this.linkName = linkName;
		return this;
	}

	public String getLinkPhone() {
		return linkPhone;
	}

	public UserInfo setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
		return this;
	}

	public String getShipingNo() {
		return shipingNo;
	}

	public UserInfo setShipingNo(String shipingNo) {
		this.shipingNo = shipingNo;
		return this;
	}

	public int getSplitCount() {
		return splitCount;
	}

	/**
	 * This setter and the address, first-bar-length and rule-id setters return void, so they
	 * cannot take part in a setter chain.
	 */
	public void setSplitCount(int splitCount) {
		this.splitCount = splitCount;
	}

	public int getFirstBarLength() {
		return firstBarLength;
	}

	public void setFirstBarLength(int firstBarLength) {
		this.firstBarLength = firstBarLength;
	}

	public String getSplitRuleId() {
		return splitRuleId;
	}

	public void setSplitRuleId(String splitRuleId) {
		this.splitRuleId = splitRuleId;
	}
}
