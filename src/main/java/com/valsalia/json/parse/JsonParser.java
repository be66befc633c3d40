/*
 * Turns JSON text into values and reports every failure as an SQLException with a syntax-error
 * code. parseArray builds a new JsonArrayParser per call, while parseString and parseStream go
 * through one shared instance that recycles JsonValueParser objects. Each decode borrows a parser,
 * gives it the input and parses. It wraps any result that is not an ExtendedValue in a JsonScalar
 * and returns the parser to the pool in a finally block. The pool list is guarded by its own lock.
 */
package com.valsalia.json.parse;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ExtendedValue;
import com.valsalia.global.LinkedObjectList;
import com.valsalia.json.JsonScalar;

import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.sql.SQLException;

public class JsonParser {
    /**
     * Single instance behind the static methods, so all callers share one pool.
     */
    private static JsonParser INSTANCE = new JsonParser();
    private LinkedObjectList parserPool = new LinkedObjectList();

    /**
     * 将给定的文本解析成对象数组。
     */
    public static Object[] parseArray(String json) throws SQLException{
    	JsonArrayParser parser = new JsonArrayParser();
    	parser.setInput(json);
    	
    	try{
    		return (Object[])parser.parse().value;
    	}catch(Throwable e){
    		throw DriverRegistry.newSqlException(e.getMessage() , DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
    	}
    }
    
    /**
     * 将给定的字符串解析成一个JSON值
     */
    public static ExtendedValue parseString(String str,boolean useCustomObjects,boolean useOrderedMap) throws SQLException{
        return INSTANCE.decodeString(str,useCustomObjects,useOrderedMap);
    }
    public static ExtendedValue parseStream(InputStream is,boolean useCustomObjects,boolean useOrderedMap) throws SQLException{
        return INSTANCE.decodeStream(is,useCustomObjects,useOrderedMap);
    }

    /**
     * Keeps at most 30 idle parsers; beyond that the parser is left for garbage collection.
     */
    protected void returnParser(JsonValueParser parser) {
    	LinkedObjectList lol = parserPool;
        if (lol == null)
            return;
        synchronized (lol) {
            if (lol.size() < 30)
                lol.addLast(parser);
        }
    }

    /**
     * Hands out the oldest idle parser, or a new one when the pool is empty.
     */
    private JsonValueParser borrowParser() {
    	LinkedObjectList lol = parserPool;
        if (lol != null) {
            synchronized (lol) {
                if (lol.size() > 0) {
                    return (JsonValueParser) lol.removeFirst();
                }
            }
        }
        return new JsonValueParser();
    }

    public ExtendedValue decodeString(String s,boolean useCustomObjects,boolean useOrderedMap) throws SQLException{
        ExtendedValue v = decodeReader( new StringReader(s) ,useCustomObjects,useOrderedMap);
        // Without custom objects, the source text is attached to the returned value.
        if( !useCustomObjects )
            v.setSource(s);
        return v;
    }

    public ExtendedValue decodeReader(Reader reader,boolean useCustomObjects,boolean useOrderedMap) throws SQLException{
        //borrow解析器，避免重复创建、重新分配堆栈
        JsonValueParser parser = borrowParser();
        parser.setInput(reader,useCustomObjects,useOrderedMap);
        try {
            Object json = parser.parse().value;
            // Scalars come back raw and get wrapped, including a JSON null, whose value fails the
            // instanceof test.
            return json instanceof ExtendedValue ? (ExtendedValue)json : new JsonScalar(json);
        } catch(Throwable e){
        	// Catching Throwable also converts lexer Errors and cast failures; only the message is
        	// kept.
        	throw DriverRegistry.newSqlException(e.getMessage() , DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
        } finally {
            if( parser!=null)
                returnParser(parser);
        }
    }

    public ExtendedValue decodeStream(InputStream in,boolean useCustomObjects,boolean useOrderedMap) throws SQLException{
        //borrow解析器，避免重复创建、重新分配堆栈
        JsonValueParser parser = borrowParser();
        parser.setInputStream(in,useCustomObjects,useOrderedMap);
        try {
            Object json = parser.parse().value;
            
            return json instanceof ExtendedValue ? (ExtendedValue)json : new JsonScalar(json);
        } catch(Throwable e){
        	throw DriverRegistry.newSqlException(e.getMessage() , DriverRegistry.SQLCODE_ERROR_SYNTAX_EXCEPTION);
        } finally {
            if( parser!=null)
                returnParser(parser);
        }
    }
}
