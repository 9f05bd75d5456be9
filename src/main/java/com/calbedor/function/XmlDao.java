/*
 * SAX handler that turns a weather XML reply into one JSONObject, read with getJSON after parsing.
 * startDocument creates the result and the buffers, and startElement raises a flag on entering
 * weather, zhishu, day or night. endElement uses those flags to choose which object receives the
 * collected text, then clears the text buffer. Each weather element becomes an entry of the
 * weathers array and each zhishu an entry of zhishus. Top-level fields go straight onto the
 * result.
 */
package com.calbedor.function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class XmlDao extends DefaultHandler {

	
	private JSONArray jarrayweather = null; //天气数据
	private JSONObject jsonweather = null; //天气数据
	private JSONArray jarrayzhishu = null; //指数数据
	private JSONObject jsonzhishu = null; //指数数据
	
	/**
	 * Holds the text seen since the previous end tag, so a parent's value is only the text after
	 * its last child closes.
	 */
	private StringBuffer bufferInfo = null; //解析数据
	
	private boolean weather = false;
	private boolean day = false;
	private boolean night = false;
	private boolean zhishu = false;
	
	private JSONObject json;

	/**
	 * Null until startDocument has run; after that it is the same object that parsing fills.
	 */
	public JSONObject getJSON() {
		return json;
	}
	
	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		bufferInfo.append(ch, start, length);
	}

	@Override
	public void endDocument() throws SAXException {
	}
    
	@Override  
	public void endElement(String uri, String localName, String qName)  
			throws SAXException { 
		// Removes every whitespace character, not only those at the ends: the text " 12 C "
		// becomes "12C".
		String value = bufferInfo.toString().replaceAll("[\\s\\n\\t]*", "").trim();
		
		try{
			if(weather){
				//获取天气数据
				if(localName.equalsIgnoreCase("date")){
					jsonweather.put(localName, value);
				}else if(localName.equalsIgnoreCase("high")){
					jsonweather.put(localName, value);
				}else if(localName.equalsIgnoreCase("low")){
					jsonweather.put(localName, value);
				}
				// Inside day or night, the keys type, fengxiang and fengli get a day or night
				// prefix, so the two halves of one forecast entry do not overwrite each other.
				if(day){
					if(localName.equalsIgnoreCase("type")){
						jsonweather.put("daytype", value);
					}else if(localName.equalsIgnoreCase("fengxiang")){
						jsonweather.put("dayfx", value);
					}else if(localName.equalsIgnoreCase("fengli")){
						jsonweather.put("dayfl", value);
					}
				}
				if(night){
					if(localName.equalsIgnoreCase("type")){
						jsonweather.put("nighttype", value);
					}else if(localName.equalsIgnoreCase("fengxiang")){
						jsonweather.put("nightfx", value);
					}else if(localName.equalsIgnoreCase("fengli")){
						jsonweather.put("nightfl", value);
					}
				}
			}else if(zhishu){
				//获取指数数据
				if(localName.equalsIgnoreCase("name")){
					jsonzhishu.put(localName, value);
				}else if(localName.equalsIgnoreCase("value")){
					jsonzhishu.put(localName, value);
				}else if(localName.equalsIgnoreCase("detail")){
					jsonzhishu.put(localName, value);
				}
			}else{
				//获取其它数据
				if(localName.equalsIgnoreCase("city")){
					json.put(localName, value);
				}else if(localName.equalsIgnoreCase("updatetime")){
					json.put("time", value);
				}else if(localName.equalsIgnoreCase("wendu")){
					json.put(localName, value);
				}else if(localName.equalsIgnoreCase("fengli")){
					json.put(localName, value);
				}else if(localName.equalsIgnoreCase("shidu")){
					json.put(localName, value);
				}else if(localName.equalsIgnoreCase("fengxiang")){
					json.put(localName, value);
				}
			}
			
			// Flags are cleared only after the value is stored, so the closing tag's own text is
			// still routed by them.
			if(localName.equalsIgnoreCase("day")){
				day = false;
			}else if(localName.equalsIgnoreCase("night")){
				night = false;
			}else if(localName.equalsIgnoreCase("weather")){
				weather = false;
				// An entry is appended when its tag closes, but the array is attached to the
				// result only when forecast ends; zhishus works the same way.
				jarrayweather.put(jsonweather);
				jsonweather = null;
			}else if(localName.equalsIgnoreCase("forecast")){
				json.put("weathers", jarrayweather);
			}else if(localName.equalsIgnoreCase("zhishu")){
				zhishu = false;
				jarrayzhishu.put(jsonzhishu);
				jsonzhishu = null;
			}else if(localName.equalsIgnoreCase("zhishus")){
				json.put("zhishus", jarrayzhishu);
			}else if(localName.equalsIgnoreCase("resp")){
				// Overwrites updatetime with the local clock in milliseconds at the moment the
				// root element closes.
				json.put("updatetime", System.currentTimeMillis()); //加入更新的新时间
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		bufferInfo.delete(0, bufferInfo.length());
	}

	@Override
	public void startDocument() throws SAXException {
		json = new JSONObject();
		bufferInfo = new StringBuffer();
		jarrayweather = new JSONArray();
		jarrayzhishu = new JSONArray();
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes attributes) throws SAXException {
		if("weather".equalsIgnoreCase(localName)){
			weather = true;
			jsonweather = new JSONObject();
		}else if("zhishu".equalsIgnoreCase(localName)){
			zhishu = true;
			jsonzhishu = new JSONObject();
		}else if("day".equalsIgnoreCase(localName)){
			day = true;
		}else if("night".equalsIgnoreCase(localName)){
			night = true; 
		}
	}

}
