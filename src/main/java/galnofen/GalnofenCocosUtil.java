/*
 * Converts between JSON text and the Java and Android types the bridge uses: string maps,
 * exception descriptions, permission lists and Facebook request Bundles, plus a Bundle back to
 * JSON text. All methods are static and keep no state. A JSONException is caught and printed
 * rather than thrown, so the caller gets an empty or partly filled result.
 */
package galnofen;

import android.os.Bundle;
import android.util.Base64;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalnofenCocosUtil
{
	//  Key for JSON from facebook
    private static final String BUNDLE_FIELDS = "BUNDLE_FIELDS";
    private static final String BUNDLE_BINARY = "BUNDLE_BINARY";
    private static final String BUNDLE_KEY = "key";
    private static final String BUNDLE_VALUE = "value";

    
    /**
     * Flattens one level of a JSON object into a string map. An empty string returns null, but
     * text that fails to parse returns an empty map. On Android, getString turns a nested object
     * into its JSON text, so {"a":1,"b":{"c":true}} gives a→"1" and b→"{"c":true}".
     */
    public static HashMap<String, String> translateParamToHashMap ( String param)
    {
        if ( param.length() == 0 )
        	return null;
        
        HashMap<String, String> hashMap = new HashMap<String, String>();

        JSONObject jObject;
        
        try 
        {
        	jObject = new JSONObject(param);
            if ( jObject != null )
            {
            	Iterator<?> it = jObject.keys();
               
            	while ( it.hasNext())
                {
                	String key = (String) it.next();
                	if ( jObject.get(key) instanceof JSONObject )
                	{
                		hashMap.put(key, jObject.getString(key));
                	}
                	else
                	{
                		// A JSON null comes back from get as JSONObject.NULL, not Java null, so it
                		// is stored as the text "null".
                		if ( jObject.get(key) != null )
                		{
                			hashMap.put(key,  jObject.get(key).toString());
                		}
                		
                	}
                }
            }
        } catch(JSONException e){
            e.printStackTrace();
        }             

        return hashMap;
    }    

    /**
     * The name comes from Class.toString, so it has the "class " prefix, as in "class
     * java.io.IOException". A null message leaves description out, because putting null removes
     * the key.
     */
    public static JSONObject translateGalnofenExceptionToJson ( Exception e )
    {
    	JSONObject jsonObj = new JSONObject();
    	
    	try
    	{
	        jsonObj.put("name", e.getClass().toString());
	        jsonObj.put("description", e.getMessage());
    	}
	    catch ( JSONException oe )
	    {
	    	oe.printStackTrace();
	    }

        return jsonObj;
    }
    

    /**
     * Each element is stored as its string form, so ["email",5] gives "email" and "5". Unparsable
     * text leaves the list empty.
     */
    public static List<String> translateFacebookPermissionToList ( String paramsJson )
    {
        List<String> list = new ArrayList<String> ();

        try {
        	JSONArray permissionArray = new JSONArray (paramsJson);
        	
        	for (int i = 0,len = permissionArray.length ();  i < len; i ++)
        	{
        		list.add(permissionArray.get(i).toString());
        	}
        } 
        catch (JSONException e) 
        {
            e.printStackTrace();
        }
        
        return list;
    }

    
    /**
     * Expects an object with arrays of {key, value} entries under BUNDLE_FIELDS (string values)
     * and BUNDLE_BINARY (Base64 values). Null or empty input gives an empty Bundle.
     */
    public static Bundle translateFacebookParamsToBundle ( String paramsJson )
    {
    	Bundle requestParams = new Bundle();
    	
		try 
		{
			if ( paramsJson != null )
			{
				if ( paramsJson.length() > 0 )
				{
					JSONObject jsonobj = new JSONObject ( paramsJson );
					
					// Both arrays are required, so if either is missing nothing is added. An entry
					// that fails later keeps the entries before it.
					JSONArray fields = jsonobj.getJSONArray(BUNDLE_FIELDS);
					JSONArray binarys = jsonobj.getJSONArray(BUNDLE_BINARY);
					
					for ( int i = 0; i < fields.length(); i++)
					{
						JSONObject field = fields.getJSONObject(i);
						String key = field.getString(BUNDLE_KEY);
						String value = field.getString(BUNDLE_VALUE);
						requestParams.putString(key, value);
					}
					
					 //  decode binary value and pass in FB bundle
					for ( int i = 0 ; i < binarys.length() ; i++ )
					{
						JSONObject binary = binarys.getJSONObject(i);
						String key = binary.getString(BUNDLE_KEY);
						// For example, "AAEC" decodes to the three bytes 0, 1, 2.
						byte[] value = Base64.decode(binary.getString(BUNDLE_VALUE), Base64.DEFAULT);
						requestParams.putByteArray(key, value);
					}
				}
			}
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		
		return requestParams;
    }
    
    /**
     * Only Bundle, String, Integer, Float, Double and Boolean values are written, so a Long or a
     * byte array is skipped. A failing put drops only that key.
     */
    public static String translateFBBundleToString ( Bundle values )
    {
        Iterator<String> keys = values.keySet().iterator();
        JSONObject jobj = new JSONObject();
    
        while (keys.hasNext()) 
        {
        	String key = keys.next();
        	Object value = values.get(key);
        	
        	if ( value instanceof Bundle )
        	{
        		Bundle bvalue = (Bundle) value;
        		if ( bvalue != null )
        		{
		        	try
		            {
		        		// The nested Bundle is converted recursively and parsed back, so it nests
		        		// as an object, not as quoted text.
		        		JSONObject jsubobj = new JSONObject(translateFBBundleToString(bvalue));
		            	jobj.put(key, jsubobj);
		            }
		            catch ( JSONException e )
		            {
		            	e.printStackTrace();
		            }
        		}
        		
        	}
        	else if ( value instanceof String )
        	{
        		String str_value = (String)value;
        		if ( str_value != null )
	            {
        			try
					{
	        			jobj.put(key, str_value);
					} 
        			catch (JSONException e) 
					{
	        			e.printStackTrace();
					}
        		}
        	}
        	else if ( value instanceof Integer )
        	{
        		Integer int_value = (Integer)value;
        		if ( int_value != null )
        		{
        			try 
        			{
        				jobj.put(key, int_value);
					} 
        			catch (JSONException e) 
					{
					{
						e.printStackTrace();
					}
        			}
        		}
        	}
        	else if ( value instanceof Float )
        	{
        		// JSONObject rejects NaN and infinite numbers, so such a Float or Double key is
        		// left out.
        		Float flt_value = (Float) value;
        		if ( flt_value != null )
        		{
        			try 
        			{
        				jobj.put(key, flt_value);
					}
        			catch (JSONException e) 
        			{
        				e.printStackTrace();
					}
        		}
        	}
        	else if ( value instanceof Double )
        	{
        		Double dbl_value = (Double) value;
        		if ( dbl_value != null )
        		{
        			try 
        			{
						jobj.put(key, dbl_value);
        			}
        			catch (JSONException e) 
        			{
						e.printStackTrace();
					}
        		}
        	}
        	else if ( value instanceof Boolean )
        	{
        		Boolean bool_value = (Boolean) value;
        		if ( bool_value != null )
        		{
        			try 
        			{
						jobj.put(key, bool_value);
					}
        			catch (JSONException e) 
					{
						e.printStackTrace();
					}
        		}
        	}
        }
    
        // An empty Bundle gives "{}".
        return jobj.toString();
    
    }
}
