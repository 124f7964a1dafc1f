/*
 * Holds one order's title, add date, stay dates, room, prices, hotel contact, guest and trade
 * number as plain strings with getter and setter pairs. Nothing is validated or computed, so each
 * value is whatever text was last stored, or null before any set. The fields nearly match the
 * sibling record class. This one has an add date and no description or aliUserId.
 */
package com.solravik.prefs;

public class DataRecordB {
	private String title;
	/**
	 * The one date this class has and its sibling lacks; like the other dates, it is stored as raw
	 * text.
	 */
	private String addDate;
	private String startDate;
	private String endDate;
	private String logoText;
	private String roomNum;
	private String roomType;
	private String ysPrice;
	private String ytPrice;
	/**
	 * Not computed from ysPrice or ytPrice; the caller must keep the three consistent.
	 */
	private String totalPrice;
	private String hotelAddress;
	private String hotelTel;
	private String orderNo;
	private String limitTime;
	private String userName;
	private String userSex;
	private String userPhone;
	/**
	 * Stored independently of orderNo; this class ties no rule to either value.
	 */
	private String outTradeNo;
	
	public String getTitle()
	{
		return title;
	}

	/**
	 * Each setter replaces its field outright and accepts null or empty values.
	 */
	public void setTitle(String value)
	{
		title = value;
	}
	
	public String getAddDate()
	{
		return addDate;
	}

	public void setAddDate(String value)
	{
		addDate = value;
	}

	public String getStartDate()
	{
		return startDate;
	}

	public void setStartDate(String value)
	{
		startDate = value;
	}

	public String getEndDate()
	{
		return endDate;
	}

	public void setEndDate(String value)
	{
		endDate = value;
	}

	public String getLogoText()
	{
		return logoText;
	}

	public void setLogoText(String value)
	{
		logoText = value;
	}

	public String getRoomNum()
	{
		return roomNum;
	}

	public void setRoomNum(String value)
	{
		roomNum = value;
	}

	public String getRoomType()
	{
		return roomType;
	}

	public void setRoomType(String value)
	{
		roomType = value;
	}

	public String getYsPrice()
	{
		return ysPrice;
	}

	public void setYsPrice(String value)
	{
		ysPrice = value;
	}

	public String getYtPrice()
	{
		return ytPrice;
	}

	public void setYtPrice(String value)
	{
		ytPrice = value;
	}

	public String getTotalPrice()
	{
		return totalPrice;
	}

	public void setTotalPrice(String value)
	{
		totalPrice = value;
	}
	
	public String getHotelAddress()
	{
		return hotelAddress;
	}

	public void setHotelAddress(String value)
	{
		hotelAddress = value;
	}
	
	public String getHotelTel()
	{
		return hotelTel;
	}

	public void setHotelTel(String value)
	{
		hotelTel = value;
	}
	
	public String getOrderNo()
	{
		return orderNo;
	}

	public void setOrderNo(String value)
	{
		orderNo = value;
	}
	
	public String getLimitTime()
	{
		return limitTime;
	}

	public void setLimitTime(String value)
	{
		limitTime = value;
	}
	
	public String getUserName()
	{
		return userName;
	}

	public void setUserName(String value)
	{
		userName = value;
	}
	
	public String getUserSex()
	{
		return userSex;
	}

	public void setUserSex(String value)
	{
		userSex = value;
	}
	
	public String getUserPhone()
	{
		return userPhone;
	}

	public void setUserPhone(String value)
	{
		userPhone = value;
	}
	
	public String getOutTradeNo()
	{
		return outTradeNo;
	}

	public void setOutTradeNo(String value)
	{
		outTradeNo = value;
	}
	
}
