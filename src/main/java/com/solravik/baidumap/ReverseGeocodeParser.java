/*
 * Runs a blocking HTTP GET reverse-geocode query for a latitude and longitude and parses the JSON
 * reply. It stores the formatted address and the city in fields that the getters return. Errors
 * are only logged, so the getters keep returning earlier values, which start as empty strings.
 */
package com.solravik.baidumap;

import com.solravik.util.Utility;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class ReverseGeocodeParser 
{
	private final static String TAG = "ReverseGeocodeParser";
	
	/**
	 * A failed call does not reset these fields; they keep whatever the last parse managed to
	 * assign.
	 */
	private String localityName = "";
	private String localityAddress = "";
	private HttpURLConnection connection = null;
	URL serverAddress = null;

	public ReverseGeocodeParser()
	{

	}

	public void reverseGeocode(double latitude, double longitude) 
	{
		try
		{
			// Latitude comes before longitude, separated by a comma, and JSON output is requested.
			String sAddress = "http://api.map.baidu.com/geocoder?location="
					+ latitude
					+ ","
					+ longitude
					+ "&output=json&key=YOUR_BAIDU_MAP_KEY";

			URL serverAddress = new URL(sAddress);

			this.connection = (HttpURLConnection) serverAddress
					.openConnection();

			this.connection.setRequestMethod("GET");
			this.connection.setDoOutput(false);
			// A 10000 ms read timeout limits how long reads can block while waiting for response
			// data.
			this.connection.setReadTimeout(10000);

			this.connection.connect();
			String inputLine;
			try 
			{
				BufferedReader in = new BufferedReader(new InputStreamReader(
						this.connection.getInputStream(), "UTF-8"));
				StringBuilder output = new StringBuilder();
				// Lines are joined without separators, which is harmless for JSON.
				while ((inputLine = in.readLine()) != null) 
				{
					output.append(inputLine);
				}
				in.close();

				JSONObject jsonObj = new JSONObject(output.toString());
				// "result" is read as a string and reparsed as an object. If a later key is
				// missing, the exception is caught after localityAddress may already have been
				// updated while localityName keeps its old value.
				JSONObject resultObj = new JSONObject(jsonObj.getString("result"));
				
				localityAddress = resultObj.getString("formatted_address");
				JSONObject addObj = new JSONObject(resultObj.getString("addressComponent"));
				localityName = addObj.getString("city");
			}
			catch (Exception ex) 
			{
				Utility.log(TAG, ex.getMessage());
			}

		} 
		catch (Exception ex) 
		{
			Utility.log(TAG, ex.getMessage());
		}
		finally
		{
			try
			{
				// Runs whether the request succeeded or not: it disconnects and clears the field
				// so the next call opens a new connection.
				if (this.connection != null)
				{
					this.connection.disconnect() ;
					this.connection = null;
				}
			}
			catch(Exception ex)
			{
				Utility.log(TAG, ex.getMessage());
			}
			
		}
	}

	public String getLocalityName() {
		return localityName;
	}

	public String gerLocalityAddress() {
		return localityAddress;
	}
}
