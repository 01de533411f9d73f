/*
 * open reads a table header and a number of records from a resource into parallel arrays, then
 * returns the stream positioned after them. close drops the arrays and closes that stream. Any
 * failure in open returns null.
 */
package main;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class TableLoader
{
	private int count;
	private char[][] names;//32
	private int[] values; // int
	private long[] timestamps; // long
	
	//
	// Methods
	//
	public final DataInputStream open(String resourceName)
	{
		try
		{
			InputStream js = this.getClass().getResourceAsStream(resourceName);
			DataInputStream is = new DataInputStream(js); 
			// The header is a byte, the int record count, two bytes and two ints, 15 bytes in all,
			// and only the count is kept.
			is.readByte();
			count = is.readInt();
			is.readByte();
			is.readByte();
			
			is.readInt();
			is.readInt();
			
			names = new char[count][32];
			values = new int[count];
			timestamps = new long[count];
			// Each record is 32 chars, an int and a long, 76 bytes, so 3 records take 228.
			for (int t=0; t<count; t++)
			{
				for (int c=0; c<names[t].length; c++)
				{
					names[t][c] = is.readChar();
				}
				values[t] = is.readInt();
				timestamps[t] = is.readLong();
			}
			return is;
		}
		catch (Exception e) {}
		return null;
	}
	
	public final void close(DataInputStream is)
	{
		count = 0;
		names = null;
		values = null;
		timestamps = null;
		
		try
		{
			if (is == null)
			{
				return;
			}
			is.close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}
}
