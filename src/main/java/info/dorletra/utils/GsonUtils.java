/*
 * Shared Gson instance, built once in a static initializer, that reads and writes only fields
 * marked @Expose.
 */
package info.dorletra.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class GsonUtils {
	public static Gson gson;
	private static GsonBuilder builder;
	
	/**
	 * GsonBuilder.excludeFieldsWithoutExposeAnnotation()用来过滤掉那些没有@Expose标记的字段
	 */
	 static {
		 builder = new GsonBuilder();
		 builder.excludeFieldsWithoutExposeAnnotation();
		 gson=builder.create();
	 }
	
	 /**
	  * Null or empty input returns null without calling Gson.
	  */
	 public static <T> T parse(String json,Class<T> clazz){
		 if(json!=null&&json.length()>0){
			 return gson.fromJson(json, clazz);
		 }
		 return null;
	 }
	 
	 public static String toJson(Object object){
		 return gson.toJson(object);
	 }

}
