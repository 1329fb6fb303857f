/*
 * Converts objects to and from JSON with Jackson, creating a fresh ObjectMapper on every call so
 * no mapper state is shared between calls or threads. Serialization leaves out null-valued
 * properties, while both deserialize overloads keep Jackson's default reading rules. Every Jackson
 * failure is wrapped in BaseException together with a common message prefix. The second
 * deserialize overload builds a parameterized type so JSON arrays or objects can be read into
 * typed collections.
 */
package com.ai.bss.log.common;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.introspect.JacksonAnnotationIntrospector;

import java.io.IOException;

/**
 * 序列化工具类
 */
public class BusinessObjectsSerializer {
	private static final String SERIALIZER_EXCEPTION = "BusinessObjectsSerializer Exception: ";

	private String contentType;

	public BusinessObjectsSerializer()
	{
		this.setContentType("application/json");
	}
	
	public static final String serialize(Object obj)
    {
        ObjectMapper mapper = new ObjectMapper();
       	// Null fields are dropped, so a ResponseResult without a traceId or result serializes
       	// without those keys.
       	mapper.setSerializationInclusion(JsonInclude.Include.NON_NULL);
    	mapper.setAnnotationIntrospector(new IgnoreInheritedIntrospector());
        try
        {
            return mapper.writeValueAsString(obj);
        }
        catch (JsonProcessingException e)
        {
            // Wraps the Jackson exception in BaseException along with the message prefix.
            throw new BaseException(SERIALIZER_EXCEPTION, e);
        }
    }
    
    /**
     * No inclusion rule applies here, and a JSON key with no matching property makes Jackson's
     * default mapper fail with an IOException subtype, which is wrapped below.
     */
    public static final <T> T deserialize(String jsonInString,Class<T> classType)
    {
        ObjectMapper mapper = new ObjectMapper();
       	mapper.setAnnotationIntrospector(new IgnoreInheritedIntrospector());
        try
        {
            return mapper.readValue(jsonInString, classType);
        }
        catch (IOException e)
        {
            throw new BaseException(SERIALIZER_EXCEPTION, e);
        }
    }
    
    /**
     * Reads generic containers: List.class with ResponseResult.class builds List<ResponseResult>,
     * so elements come back as that class rather than as maps. T is inferred at the call site and
     * is not checked against the constructed type.
     */
    public static final <T> T deserialize(String json, Class<?> collectionClass, Class<?>... elementClasses) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.setAnnotationIntrospector(new IgnoreInheritedIntrospector());
		JavaType javaType = mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
		try {
			return mapper.readValue(json, javaType);
		} catch (IOException e) {
			throw new BaseException(SERIALIZER_EXCEPTION, e);
		}
	}

	public final String getContentType()
    {
        return this.contentType;
    }
    public final void setContentType(String value)
    {
        this.contentType = value;
    }

    private String dateFormat;
    public final String getDateFormat()
    {
        return this.dateFormat;
    }
    public final void setDateFormat(String value)
    {
        this.dateFormat = value;
    }
    
    private String namespace;
    public final String getNamespace()
    {
        return this.namespace;
    }
    public final void setNamespace(String value)
    {
        this.namespace = value;
    }
    
    private String rootElement;
    public final String getRootElement()
    {
        return this.rootElement;
    }
    public final void setRootElement(String value)
    {
        this.rootElement = value;
    }

    /**
     * Adds no overrides, so annotations are read exactly as Jackson's default introspector reads
     * them.
     */
    private static class IgnoreInheritedIntrospector extends JacksonAnnotationIntrospector { }
}
