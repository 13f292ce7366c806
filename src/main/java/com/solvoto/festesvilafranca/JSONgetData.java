package com.solvoto.festesvilafranca;

import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONgetData {

	/*
	 * 
	 * JSONgetData.java -> Library for retrieve data from html in JSON format
	 * 
	 */

	// Retrieves a simple data from a web downloaded contents
	
	static String getdata(String url,String data) throws Exception{
		
		// If the download failed this is null and the next line throws, which reaches the caller
		// through throws Exception.
		String jsonText = obtenerdatosweb(url);
		
		JSONObject json = new JSONObject(jsonText.toString());
		
		return json.getString(data);
	}
	
	
	// Retrieves an array of data from a web downloaded contents
	
	static ArrayList<String> array(String url,String data){	 
		  
	     ArrayList<String> dataarray = new ArrayList<String>();
	     JSONArray jsonarray = null;
		String jsonText = obtenerdatosweb(url);
		try {
			// A failed download (null) or text that is not a JSON array leaves jsonarray null, so an
			// empty list comes back.
			if (jsonText != null) {
				jsonarray = new JSONArray(jsonText);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		if (jsonarray == null) {
			return dataarray;
		}
			
	     // Elements that are not objects or lack the key are skipped, so the list can be shorter
	     // than the array.
	     for(int i=0; i< jsonarray.length(); i++) { 
			try {
	        	JSONObject jsonobj = jsonarray.getJSONObject(i);
	       	    dataarray.add(jsonobj.getString(data)); 
			} 
			catch (JSONException e) {e.printStackTrace();}
	     }
	     
	     return dataarray;
	}
	
	// Local data downloader
	
	static String obtenerdatosweb(String url) {
		 
	     String webdata = null;
	
		try {
			// get() waits for the task to finish, so the caller blocks; on interruption or failure
			// null is returned.
			webdata = new GetWebData().execute(url).get();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
	
		return webdata;
		 
	}
	
	// Work with JSON data
	
	static ArrayList<String> array_from_data(String dataweb,String data){	 
		  
	     ArrayList<String> dataarray = new ArrayList<String>();
	     JSONArray jsonarray = null;
		try {
			jsonarray = new JSONArray(dataweb.toString());
		} catch (JSONException e1) {	}
		
		if (jsonarray == null) {
			return dataarray;
		}
			
	     for(int i=0; i< jsonarray.length(); i++) { 
			try {
	        	JSONObject jsonobj = jsonarray.getJSONObject(i);
	       	    dataarray.add(jsonobj.getString(data)); 
			} catch (JSONException e) {}
	     }
	     
	     return dataarray;
	}
	
	//from a json string extracts an specific data
	
	static String string_from_data (String json_data,String data) {
		
		// Stays null when the text does not parse or the key is missing.
		String datafinal = null;
		
		try {
			JSONObject jsonObject = new JSONObject(json_data);
			datafinal = jsonObject.getString(data);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return datafinal;
	}
	
}
