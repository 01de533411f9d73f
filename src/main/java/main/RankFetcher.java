/*
 * As a Runnable, run requests a fixed query URL through HttpRequest, reads the whole body as UTF-8
 * and, on HTTP 200, pulls tag contents out of the text. The outcome is kept in httpStatus,
 * resultCode and rank. Any exception is swallowed, leaving those fields with their earlier values.
 */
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
		// Every query parameter is a constant, so each call requests the same URL.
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
			DataInputStream dos = http.openDataInputStream();
			if (dos != null)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Reads byte by byte until -1, buffering the whole body before decoding so
				// multi-byte UTF-8 characters are not split.
				for (int ch=dos.read(); ch != -1; ch=dos.read())
				{
					bos.write(ch);
				}
				
				byte[] buffer = bos.toByteArray();
				bos.close();
				ret = new String(buffer, "UTF-8");
				dos.close();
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
			// The body from this call is what gets parsed, and httpStatus now holds its status.
			String res = fetchResponse();
			if (httpStatus == HttpConnection.HTTP_OK)
			{
				final String PARSE_xml = res;
				final String PARSE_open_tag = "<ResultCode>";
				final String PARSE_close_tag = "</ResultCode>";
				String PARSE_tmp = "";
				// Takes the text between the first opening tag and the first closing tag, trimmed,
				// so <ResultCode> 0 </ResultCode> gives 0. A missing opening tag, or a closing tag
				// that is not after it, leaves an empty string.
				int b = PARSE_xml.indexOf(PARSE_open_tag) + PARSE_open_tag.length();
				int e = PARSE_xml.indexOf(PARSE_close_tag);
				if ( PARSE_xml.indexOf(PARSE_open_tag) != -1 && e > b ) {
					PARSE_tmp = PARSE_xml.substring(b, e).trim();
				}
				resultCode = PARSE_tmp;
				
				final String PARSE_xml2 = res;
				final String PARSE_open_tag2 = "<ResultDesc>";
				final String PARSE_close_tag2 = "</ResultDesc>";
				String PARSE_tmp2 = "";
				int b2 = PARSE_xml2.indexOf(PARSE_open_tag2) + PARSE_open_tag2.length();
				int e2 = PARSE_xml2.indexOf(PARSE_close_tag2);
				if ( PARSE_xml2.indexOf(PARSE_open_tag2) != -1 && e2 > b2 ) {
					PARSE_tmp2 = PARSE_xml2.substring(b2, e2).trim();
				}
				String resultDesc = PARSE_tmp2;
				
				// Rank is read only when the result code is exactly 0; otherwise rank keeps its
				// earlier value.
				if (resultCode.equals("0"))
				{
					final String PARSE_xml3 = res;
					final String PARSE_open_tag3 = "<CurrentRank>";
					final String PARSE_close_tag3 = "</CurrentRank>";
					String PARSE_tmp3 = "";
					int b3 = PARSE_xml3.indexOf(PARSE_open_tag3) + PARSE_open_tag3.length();
					int e3 = PARSE_xml3.indexOf(PARSE_close_tag3);
					if ( PARSE_xml3.indexOf(PARSE_open_tag3) != -1 && e3 > b3 ) {
						PARSE_tmp3 = PARSE_xml3.substring(b3, e3).trim();
					}
					rank = PARSE_tmp3;
				}
			}
		}
		catch (SecurityException e2) {}
		catch (Exception e2) {}
	}
}
