package main;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;

public final class RankFetcher implements Runnable
{
	private int httpStatus;
	private String resultCode;
	private String rank;
	
	private String fetchResponse() throws IOException
	{
		String url = new StringBuffer().append("http://203.0.113.10/servlet/KjavaCP?")
										.append("OpFlag=").append(0)
										.append("&MSISDN=").append((String) null)
										.append("&NickName=").append((String) null)
										.append("&Score=").append(0)
										.append("&GID=").append(0)
										.append("&PageLine=").append(0)
										.toString();
		String ret = "";
		HttpRequest http = new HttpRequest();
		http.open(url, (byte) 1, HttpConnection.GET);
		if (http.getConnection() != null)
		{
			httpStatus = http.getResponseCode();
			DataInputStream dis = http.openDataInputStream();
			if (dis != null)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				for (int ch=dis.read(); ch != -1; ch=dis.read())
				{
					bos.write(ch);
				}
				
				byte[] buffer = bos.toByteArray();
				bos.close();
				ret = new String(buffer, "UTF-8");
				dis.close();
			}
			http.close();
		}
		return ret;
	}
	
	public final void run()
	{
		try
		{
			fetchResponse();
			String res = fetchResponse();
			if (httpStatus == HttpConnection.HTTP_OK)
			{
				final String openTag = "<ResultCode>";
				final String closeTag = "</ResultCode>";
				String text = "";
				int start = res.indexOf(openTag) + openTag.length();
				int end = res.indexOf(closeTag);
				if ( res.indexOf(openTag) != -1 && end > start ) {
					text = res.substring(start, end).trim();
				}
				resultCode = text;
				
				final String openTag2 = "<ResultDesc>";
				final String closeTag2 = "</ResultDesc>";
				String resultDesc = "";
				int start2 = res.indexOf(openTag2) + openTag2.length();
				int end2 = res.indexOf(closeTag2);
				if ( res.indexOf(openTag2) != -1 && end2 > start2 ) {
					resultDesc = res.substring(start2, end2).trim();
				}
				
				if (resultCode.equals("0"))
				{
					final String openTag3 = "<CurrentRank>";
					final String closeTag3 = "</CurrentRank>";
					String text3 = "";
					int start3 = res.indexOf(openTag3) + openTag3.length();
					int end3 = res.indexOf(closeTag3);
					if ( res.indexOf(openTag3) != -1 && end3 > start3 ) {
						text3 = res.substring(start3, end3).trim();
					}
					rank = text3;
				}
			}
		}
		catch (SecurityException e) {}
		catch (Exception e) {}
	}
}
