package com.solravik.prefs;

public class DataRecordB {
	private String att01;
	private String att02;
	private String att03;
	private String att04;
	private String att05;
	private String att06;
	private String att07;
	private String att08;
	private String att09;
	private String att10;
	private String att11;
	private String att12;
	private String att13;
	private String att14;
	private String att15;
	private String att16;
	private String att17;
	private String att18;
	
	public String getValue01()
	{
		return att01;
	}

	public void setValue01(String a1)
	{
		att01 = a1;
	}
	
	public String getValue02()
	{
		return att02;
	}

	public void setValue02(String a2)
	{
		att02 = a2;
	}

	public String getValue03()
	{
		return att03;
	}

	public void setValue03(String a3)
	{
		att03 = a3;
	}

	public String getValue04()
	{
		return att04;
	}

	public void setValue04(String a4)
	{
		att04 = a4;
	}

	public String getValue05()
	{
		return att05;
	}

	public void setValue05(String a5)
	{
		att05 = a5;
	}

	public String getValue06()
	{
		return att06;
	}

	public void setValue06(String a6)
	{
		att06 = a6;
	}

	public String getValue07()
	{
		return att07;
	}

	public void setValue07(String a7)
	{
		att07 = a7;
	}

	public String getValue08()
	{
		return att08;
	}

	public void setValue08(String a8)
	{
		att08 = a8;
	}

	public String getValue09()
	{
		return att09;
	}

	public void setValue09(String a9)
	{
		att09 = a9;
	}

	public String getValue10()
	{
		return att10;
	}

	public void setValue10(String a10)
	{
		att10 = a10;
	}
	
	public String getValue11()
	{
		return att11;
	}

	public void setValue11(String a11)
	{
		att11 = a11;
	}
	
	public String getValue12()
	{
		return att12;
	}

	public void setValue12(String a12)
	{
		att12 = a12;
	}
	
	public String getValue13()
	{
		return att13;
	}

	public void setValue13(String a13)
	{
		att13 = a13;
	}
	
	public String getValue14()
	{
		return att14;
	}

	public void setValue14(String a14)
	{
		att14 = a14;
	}
	
	public String getValue15()
	{
		return att15;
	}

	public void setValue15(String a15)
	{
		att15 = a15;
	}
	
	public String getValue16()
	{
		return att16;
	}

	public void setValue16(String a16)
	{
		att16 = a16;
	}
	
	public String getValue17()
	{
		return att17;
	}

	public void setValue17(String a17)
	{
		att17 = a17;
	}
	
	public String getValue18()
	{
		return att18;
	}

	public void setValue18(String a18)
	{
		att18 = a18;
	}
	
}
