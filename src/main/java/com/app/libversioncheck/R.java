package com.app.libversioncheck;

public final class R 
{
	public static final class drawable 
	{	
	}

	public static final class string 
	{
		 public static final int API_LINK= 0x7f050027;

	}

	public static final class id 
	{
	}

	public static final class color 
	{
	}
	
	public static final class layout 
	{
	}
}
