package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * a list for attributes of a element in tag text.
 * 存储元素标签的属性列表
 */
public class AttributeList
    implements Serializable
{
    /**
     * Serialized state goes through writeState and readState, with the array written before the
     * count.
     */
    private static final long serialVersionUID = 1L;
    
    /** 
	 * attributes held by this list
     * 属性数组，前 count 项有效
	 */
	private transient XmlAttribute[] attributes;
	
	/** 
	 * attributes' amount 
     * 标签/属性数量
	 */
	private transient int count;
	
	/**
	 * get attribute count
     * 获取标签/属性数量
	 * @return attribute count 标签数量
	 */
	public int size()
	{
		return count;
	}
	
	/** 
	 * get attribute namespace
     * 获取属性命名空间
	 * @param index index of attribute 标签的索引位置
	 * @return attribute namespace 属性命名空间 or null if not
	 */
	public String getNamespaceAt(int index)
	{
		// Any failure, such as a null array or a bad index, becomes null. Slots past count but
		// inside capacity also read as null.
		try 
		{
            return attributes[index].getNamespace();
		} 
		catch (
            Exception e)
		{
			return null;
		}
	}
	
	/** 
	 * get local name
     * 本地名称
	 * @param index attribute index 属性索引
	 * @return attribute local name 本地名称
	 */
	public String getLocalNameAt(int index)
	{
		try 
		{
            return attributes[index].getLocalName();
		} 
		catch (Exception e)
		{
			return null;
		}
	}
	
    /** 
     * get name
     * 获取名称
     * @param index attribute index 属性索引
     * @return attribute name, null if index out of range
     */
    public String getNameAt(int index)
    {
        try 
        {
            // The "name" lookup reads the prefix field of XmlAttribute.
            return attributes[index].getPrefix();
        } 
        catch (Exception e)
        {
            return null;
        }
    }  
    
	/** 
	 * get key value
     * 获取当前指定值
	 * @param index attribute's index in this list 指定索引位置
	 * @return attribute's value 标签值
	 */
	public String getKeyValueAt(int index)
	{
		try
		{
			return attributes[index].keyValue;
		}
		catch (Exception e) 
		{
			return null;
		}
	}

	/**
	 * get text value
     * 获取文本值
	 * @param index attribute's index in this list
	 * @return attribute's text value 文本值
	 */
	public String getTextValueAt(int index)
	{
		try
		{
			return attributes[index].textValue;
		}
		catch (Exception e) 
		{
			return null;
		}
	}

	/**
	 * find index of attribute which has given expanded name.
     * 按照本地名称与命名空间定位索引位置 
	 * @param name attribute's name local name 本地名称
	 * @param ns attribute's namespace
	 * @return attribute's index,-1 if not found.
	 */
	
	public int indexOfQualified(String name,String ns)
	{		
		for (int i=0;i<count;i++)
		{			
			// The match is on local name and namespace, where null equals null. The first match
			// wins.
			if (equalsNullable(attributes[i].getLocalName(), name) && equalsNullable(attributes[i].getNamespace(), ns))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * find index of attribute which has given name.
     * 根据名称查询索引位置
	 * @param name attribute's name
     * @return attribute's index, -1 if not found.
	 */
	public int indexOfName(String name)
	{
		for (int i=0;i<count;i++)
		{
			// Names are matched against each attribute's prefix field. The first match wins.
			if (equalsNullable(attributes[i].getPrefix(), name))
			{
				return i;
			}
		}
		return -1;
	}

	
	/**
	 * find key value of attribute which has given expanded name.
     * 根据本地名称与命名空间查询值
	 * @param name attribute's name local name
	 * @param ns attribute's namespace
	 * @return attribute's key value,null if not found.
	 */
	
	public String getKeyValue(String name, String ns)
	{		
		for (int i=0;i<count;i++)
		{			
			if (equalsNullable(attributes[i].getLocalName(), name) 
									&& equalsNullable(attributes[i].getNamespace(), ns))
			{
				return attributes[i].keyValue;
			}
		}
		return null;
	}

	/**
	 * find key value of attribute which has given name.
     * 根据名称查询值
	 * @param name attribute's name
	 * @return attribute's key value, null if not found.
	 */
	public String getKeyValueByName(String name)
	{
		for (int i=0;i<count;i++)
		{
			if (equalsNullable(attributes[i].getPrefix(), name))
			{
				return attributes[i].keyValue;
			}
		}
		return null;
	}
	
	/**
	 * find text value of attribute which has given expanded name.
     * 根据本地名称与命名空间查询文本值
	 * @param name attribute's name local name
	 * @param ns attribute's namespace
	 * @return attribute's text value,null if not found.
	 */
	
	public String getTextValue(String name, String ns)
	{		
		for (int i=0;i<count;i++)
		{			
			if (equalsNullable(attributes[i].getLocalName(), name) 
									&& equalsNullable(attributes[i].getNamespace(), ns))
			{
				return attributes[i].textValue;
			}
		}
		return null;
	}

	/**
	 * find text value of attribute which has given name.
     * 根据名称查询文本值
	 * @param name attribute's name
	 * @return attribute's text value, null if not found.
	 */
	public String getTextValueByName(String name)
	{
		for (int i=0;i<count;i++)
		{
			if (equalsNullable(attributes[i].getPrefix(), name))
			{
				return attributes[i].textValue;
			}
		}
		return null;
	}

	public AttributeList()
	{
		this.count = 0;
		attributes = null;
	}
	
	public AttributeList(AttributeList src)
	{
		// The list starts empty, so copyFrom's clear has nothing to do here.
		copyFrom(src);
	}
	
	
	/** 
	 * clear the list so that it can be reused.
     * 清空列表以便重用
	 */
    public void clear()
    {
    	if (attributes != null)
    	{
        	for (int i = 0; i < count; i++)
        	{
        		attributes[i] = null;
        	}	
    	}

    	count = 0;
    }
	
    public void copyFrom(AttributeList src)
    {
    	// When src has no attributes, the existing array is kept as empty capacity.
    	clear();
		count = src.size();
		
		if (count > 0)
		{
			attributes = new XmlAttribute[count];
			
			for (int i=0;i<count;i++)
			{
				// Each attribute is copied, so the two lists share no attribute objects.
				attributes[i] = new XmlAttribute(src.getAttributeAt(i));
			}
		}    	
    }
	
	/** 
	 * add attribute
     * 添加新标签
	 * @param name
	 *            local name 标签本地名称
	 * @param namespace
	 *            namespace 命名空间
	 * @param prefix
	 *            prefix 前缀
	 * @param text
	 *            key value 值
	 * @param expandedValue
	 *            text value 文本值
	 */
	public void add(String name, String namespace, String prefix, String text, String expandedValue)
	{
		append(new XmlAttribute(prefix, name, namespace, text, expandedValue));
	}
	
	public void append(XmlAttribute attr)
	{
		// The array grows before the write, so the count slot always exists.
		ensureCapacity(count + 1);
		attributes[count] = attr;
		count++;
	}
    
	/**
	 * remove given index array
     * 删除指定索引标签
	 * @param index index of removed attribute 指定索引位置
	 */
	public void removeAt(int index)
	{
		if (index < 0 || index >= count)
        {
			throwIllegalIndex(index);
        }
		else
		{
			if (index < count - 1)
			{
				// Later entries shift left one place to keep the list packed. Removing the last
				// entry needs no shift.
				System.arraycopy(attributes, index + 1, attributes, index, (count - index - 1));
			}
			// Clearing the freed slot keeps the invariant that slots past count are null.
			attributes[count - 1] = null;
			count--;
		}
	}
	
	/**
	 * add an attribute to the tail. 
     * 在列表尾部添加属性
	 * @param attr attribute to add 要添加的属性
	 * @exception XmlException if have a duplicated one 当出现重复添加的错误时抛出该异常
	 */
	public void addAttribute(XmlAttribute attr) throws XmlException
	{
		// Duplicates are found by the name (prefix) field only, not by namespace and local name.
		if (indexOfName(attr.getPrefix()) < 0)
        {
            append(attr);
        }
		else
		{		    
		    // The code "1" marks a duplicate, as in the declaration nodes.
		    throw new XmlException(XmlException.LEVEL_ERROR,"1","duplicate attribute '" + attr.getPrefix()
					+ "'");
		}
	}

	
	/** set attribute's namespace 
     * 设置指定索引位置上的命名空间
	 * @param index index of attribute to set
	 * @param namespace a attribute's namespace
	 */
    public void setNamespaceAt(int index, String namespace)
    {
        if (index >= 0 && index < count)
        {
            // The namespace setter calls setLocalName on XmlAttribute, and the local-name setter
            // below calls setPrefix. Keep this mapping as written.
            attributes[index].setLocalName(namespace);
        }
        else
        {
            throwIllegalIndex(index);
        }
    }

    /**
     * set attribute's local name
     * 设置指定索引位置上的本地名称
     * @param index index of attribute to set
     * @param localName a attribute's local name
     */
    public void setLocalNameAt(int index, String localName)
    {
        if (index >= 0 && index < count)
        {
            attributes[index].setPrefix(localName);
        }
        else
        {
            throwIllegalIndex(index);
        }
    }

    /**
     * set attribute's value.
     * 设置属性值
     * @param index index of attribute
     * @param value value you set
     */
    public void setTextAt(int index, String value)
    {
        if (index >= 0 && index < count)
        {
            attributes[index].setValue(value);
        }
        else
        {
            throwIllegalIndex(index);
        }
    }

    /**
     * set attribute's key value.
     * 设置属性的值
     * @param index index of attribute
     * @param value value you set
     */
    public void setKeyValueAt(int index, String value)
    {
        if (index >= 0 && index < count)
        {
            attributes[index].keyValue = value;
        }
        else
        {
            throwIllegalIndex(index);
        }
    } 

    /**
     * set attribute's text value.
     * 设置属性的文本值
     * @param index index of attribute
     * @param value value you set
     */
    public void setTextValueAt(int index, String value)
    {
        if (index >= 0 && index < count)
        {
            attributes[index].textValue = value;
        }
        else
        {
            throwIllegalIndex(index);
        }
    }
    
    /**
     * get attribute
     * 获取列表中的属性
     * @param index attribute's index 属性位置索引
     * @return a attribute,null if index out of range 对应该索引下的属性
     */
    public XmlAttribute getAttributeAt(int index)
    {
        try
        {
            // Unlike the setters, this returns null for a bad index instead of throwing.
            return attributes[index];
        }
        catch (Exception e)
        {
            return null;
        }
    }
    
    /** 
     * compare two object values both may be null.
     * 在存在“null”的情况下，比较对象的值
     * @param s1 object to compare 参与比较的对象1
     * @param s2 object to compare 参与比较的对象2
     * @return true if equals
     */
    private static boolean equalsNullable(String s1, String s2)
    {
      // Two nulls are equal, and null never equals a non-null string.
      if (s1 == null) 
      {
          return s2 == null;
      }
    
      return s1.equals(s2);
    }
    
    /**
     * ensure the internal array can hold the given number of attributes
     * 确保内部数组至少能容纳指定数量，不足时成倍扩容
     * @param capacity required capacity
     */
    private void ensureCapacity(int capacity)
    {
        if (capacity <= 0)
        {
            return;
        }
        
        int newCapacity;
        
        if (attributes == null || attributes.length == 0)
        {
            // An empty or missing array starts at 10 slots, then doubles as needed: a need of 25
            // gives 40.
            newCapacity = 10;
        }
        else
        {
            if (attributes.length >= capacity)
            {
                return;
            }
            
            newCapacity = attributes.length;
        }
        
        while (newCapacity < capacity)
        {
            // Doubling is how the array grows. A very large capacity could overflow int here.
            newCapacity *= 2;
        }
        
        XmlAttribute[] newArray = new XmlAttribute[newCapacity];
        
        // Only the used slots are copied. The rest of the new array stays null.
        if (count > 0)
        {
            System.arraycopy(
                attributes, 0, 
                newArray, 0, 
                count);
        }
        attributes = newArray;
    }

    /**
     * throw illegal index
     * 抛出索引越界错误
     * @param index illegal attribute index 对应属性所在位置索引
     * @throws ArrayIndexOutOfBoundsException target index is out of list bound
     */
    private void throwIllegalIndex(int index)
        throws 
            ArrayIndexOutOfBoundsException
    {
        String message = "Attempt to modify attribute at illegal index: " + index;
        throw new ArrayIndexOutOfBoundsException(message);
    }

    /**
     * replace the attribute at given index.
     * 替换指定位置的属性
     */
    public void setAttribute(int index,String localName,String namespace,String qualified,
        String keyValue,String textValue)
    {
        if (index >= 0 && index < count)
        {
            // A new attribute replaces the slot. The old object is left unchanged.
            attributes[index] = new XmlAttribute(qualified,localName,namespace,keyValue,textValue);
        }
        else
        {
            throwIllegalIndex(index);
        }
    }
    
    private void writeObject(ObjectOutputStream outputStream) throws IOException
    {
        writeState(outputStream);
    }

    private void readObject(ObjectInputStream inputStream)
        throws IOException, ClassNotFoundException
    {
        readState(inputStream);
    }

    private synchronized void writeState(
        ObjectOutputStream outputStream) 
        throws 
            IOException
    {
        outputStream.writeObject(attributes);
        // The count follows the array, and readState must keep the same order.
        outputStream.writeInt(count);
    }
    
    private synchronized void readState(
        ObjectInputStream inputStream) 
        throws 
            IOException, ClassNotFoundException
    {
        attributes = (XmlAttribute[])inputStream.readObject();
        count = inputStream.readInt();
    }    
}
