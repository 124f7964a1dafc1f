package com.solravik.prefs;

public class DataRecordA {
	
	private String att14;
	private String att03;
	private String att07;
	private String att08;
	private String att16;
	private String att11;
	private String att15;
	private String att02;
	private String att04;
	private String att09;
	private String att06;
	private String att05;
	private String att13;
	private String att12;
	private String att01;
	private String att17;
	private String att10;
	private String att18;
	private String att19;

	public String getText19()
	{
		return att19;
	}

	public void setText19(String a1)
	{
		att19 = a1;
	}
	
	public String getText01()
	{
		return att01;
	}

	public void setText01(String a1)
	{
		att01 = a1;
	}
	
	public String getText02()
	{
		return att02;
	}

	public void setText02(String a2)
	{
		att02 = a2;
	}

	public String getText03()
	{
		return att03;
	}

	public void setText03(String a3)
	{
		att03 = a3;
	}

	public String getText04()
	{
		return att04;
	}

	public void setText04(String a4)
	{
		att04 = a4;
	}

	public String getText05()
	{
		return att05;
	}

	public void setText05(String a5)
	{
		att05 = a5;
	}

	public String getText06()
	{
		return att06;
	}

	public void setText06(String a6)
	{
		att06 = a6;
	}

	public String getText07()
	{
		return att07;
	}

	public void setText07(String a7)
	{
		att07 = a7;
	}

	public String getText08()
	{
		return att08;
	}

	public void setText08(String a8)
	{
		att08 = a8;
	}

	public String getText09()
	{
		return att09;
	}

	public void setText09(String a9)
	{
		att09 = a9;
	}

	public String getText10()
	{
		return att10;
	}

	public void setText10(String a10)
	{
		att10 = a10;
	}
	
	public String getText11()
	{
		return att11;
	}

	public void setText11(String a11)
	{
		att11 = a11;
	}
	
	public String getText12()
	{
		return att12;
	}

	public void setText12(String a12)
	{
		att12 = a12;
	}
	
	public String getText13()
	{
		return att13;
	}

	public void setText13(String a13)
	{
		att13 = a13;
	}
	
	public String getText14()
	{
		return att14;
	}

	public void setText14(String a14)
	{
		att14 = a14;
	}
	
	public String getText15()
	{
		return att15;
	}

	public void setText15(String a15)
	{
		att15 = a15;
	}
	
	public String getText16()
	{
		return att16;
	}

	public void setText16(String a16)
	{
		att16 = a16;
	}
	
	public String getText17()
	{
		return att17;
	}

	public void setText17(String a17)
	{
		att17 = a17;
	}
	
	public String getText18()
	{
		return att18;
	}

	public void setText18(String a18)
	{
		att18 = a18;
	}
}
