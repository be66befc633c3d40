package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * define a attribute
 */
public final class AttributeDecl
    implements Serializable
{
    private static final long serialVersionUID = 1L;        
        
    // default declaration kinds
    public final static int DEFAULT_IMPLIED = 1;
    
    public final static int DEFAULT_REQUIRED = 2;
    
    public final static int DEFAULT_FIXED = 3;
    
    // attribute types
    public final static int TYPE_NMTOKEN = 1;
    
    public final static int TYPE_NOTATION = 2;
    
    public final static int TYPE_CDATA = 3;
    
    public final static int TYPE_ID = 4;
    
    public final static int TYPE_IDREF = 5;
    
    public final static int TYPE_IDREFS = 6;
    
    public final static int TYPE_ENTITY = 7;
    
    public final static int TYPE_ENTITIES = 8;
    
    /**
     * This code has the same name as TYPE_NMTOKEN, so both 1 and 9 map to "NMTOKEN".
     */
    public final static int TYPE_NMTOKEN_ALT = 9;
    
    public final static int TYPE_NMTOKENS = 10;

    /**
     * These arrays are indexed directly by code, so index 0 is the unused null entry and the order
     * must follow the constants.
     */
    private static final String[] typeNames = {
        null,"NMTOKEN","NOTATION","CDATA","ID","IDREF",
        "IDREFS","ENTITY","ENTITIES","NMTOKEN","NMTOKENS"
    };
    /**
     * Index 0 is unused. Codes 1 to 3 follow the DEFAULT_ constants.
     */
    private static final String[] defaultNames = { null, "#IMPLIED", "#REQUIRED", "#FIXED" };
    
    private transient QualifiedName element;
    
    /**
     * the declared data type code of this attribute.
     * 属性的数据类型代码
     */
    transient int type;
    
    /**
     * default specification code of attribute.
     * 默认值约束代码
     */
    transient int defaultType;

    /**
     * default value of this attribute, may be null.
     * 默认值，可能为空
     */
    public transient String defaultValue;
    
    /**
     * enumerated values, may be null.
     * 枚举值，可能为空
     */transient String[] enumValues;
    
    /** 
     * declare a attribute
     * 
     * @param elementDeclName the declared name of element this attribute belongs to
     * @param dataType the data type code of attribute 属性值类型
     * @param enumTypes enumerated values 枚举值
     * @param defaultType default specification code 默认值约束
     * @param defaultValue default value 默认值
     */
    public AttributeDecl(
        QualifiedName elementDeclName,
        int dataType,
        String[] enumTypes,
        int defaultType,
        String defaultValue)
    {
        this.element      = elementDeclName;
        this.type         = dataType;
        this.enumValues   = enumTypes;
        this.defaultType  = defaultType;
        this.defaultValue = defaultValue;
    }
    
    /**
     * get the declared name of element this declaration belongs to.
     * 
     * @return declared element name
     */
    public String getElementName()
    {
        // The element name comes from the prefix field of the stored QualifiedName.
        return element.getPrefix();
    }
    
    /**
     * get numeric type code this attribute declared. 
     * 获取声明时的数据类型代码
     * @return data type
     */
    public int getType()
    {
        return type;
    }

    /**
     * get declared data type name like NMTOKEN .
     * @return 声明时候的数据类型名称
     */
    public String getTypeName()
    {
        return typeName(type);
    }
    
    /**
     * get name of a type code.
     * @param dataType type code of a attribute
     * @return name of the type
     */
    public static String typeName(int dataType)
    {
        // A code outside 0 to 10 throws ArrayIndexOutOfBoundsException, and 0 gives null.
        return typeNames[dataType];
    }

    /**
     * get default specification code.
     * 获取默认值约束代码
     */
    public int getDefaultType()
    {
        return defaultType;
    }
    
    /**
     * get name of default specification, like #REQUIRED.
     * @return name of the default type
     */
    public String getDefaultTypeName()
    {
        return defaultTypeName(defaultType);
    }
    
    /**
     * get name of a default specification code.
     * @param typeSpec default specification code
     * 
     * @return name of the default type
     */
    public static String defaultTypeName(int typeSpec)
    {
        // This assignment leaves typeSpec unchanged. Any code above 3, including 9, throws
        // ArrayIndexOutOfBoundsException.
        if (typeSpec == TYPE_NMTOKEN_ALT)
        {
            typeSpec = TYPE_NMTOKEN_ALT;
        }
        return defaultNames[typeSpec];
    }
    
    /** 
     * get default value
     * @return 如果不存在，返回为空
     */
    public String getDefaultValue()
    {
        return defaultValue;
    }
    
    /**
     * get enumerated values.
     * 获取枚举值
     * @return an array which holds enum values, may be null
     */
    public String[] getEnumValues()
    {
        return enumValues;
    }
    
    private void writeObject(ObjectOutputStream outputStream) throws IOException
    {
        writeState(outputStream);
    }
    
    private void readObject(ObjectInputStream inputStream) throws IOException, ClassNotFoundException
    {
        readState(inputStream);
    }
    
    private synchronized void writeState(
        ObjectOutputStream outputStream)
        throws 
            IOException
    {
        // The read order in readState must match this write order exactly.
        outputStream.writeObject(element);
        outputStream.writeInt(type);
        outputStream.writeInt(defaultType);
        XmlUtils.writeNullableString(outputStream,defaultValue);
        outputStream.writeObject(enumValues);
    }
    
    private synchronized void readState(
        ObjectInputStream inputStream)
        throws 
            IOException, ClassNotFoundException
    {
        element = (QualifiedName)inputStream.readObject();
        type = inputStream.readInt();
        defaultType = inputStream.readInt();
        defaultValue = XmlUtils.readNullableString(inputStream);
        enumValues = (String [])inputStream.readObject();
    }    
}
