package com.valsalia.xml;

import java.sql.SQLException;

/**
 * Represents an XML element.
 * <p>
 * 
 * 表示一个XML元素。
 */
public class XmlElement extends DelegatingQualifiedName implements
        com.valsalia.global.Renderable, com.valsalia.global.Handler {
    /**
     * Constructs an element object that has the specified name information.
     * <p>
     * 
     * The qualified name of the element will be set to the qualified name of
     * an{@link QName QName} object that is composed of the specified name.
     * <p>
     * 
     * 
     * 
     * 构造一个具有特定名称信息的元素对象。所构造元素的名称等于对特定名称进行分解后所创建的QName对象。
     * 
     * 
     * @param localName
     *            The local name of the element.
     */
    public XmlElement(String localName) {
        super(new QName(localName));
    }

    /**
     * Constructs an element object that has the specified name and value that
     * is the specified object.
     * 
     * @param localName
     *            The local name of the element.
     * @param obj
     *            An object that becomes the value of the element.
     * 
     *            构造一个具有特定名称的元素对象，对象值等于特定对象。
     * @param obj
     *            通过引用对象值来赋予元素。
     * 
     */
    public XmlElement(String localName, Object obj) {
        this(localName);
        setValue(obj);
    }

    /**
     * Constructs an element object with the specified element name.
     * 
     * @param name
     *            The qualified name of the element.
     * 
     *            构造一个具有特定限定名的元素对象。
     * @param name
     *            构造带有特定限定名的元素对象,元素名称来自QualifiedName对象。
     * 
     */
    public XmlElement(QualifiedName name) {
        super(name);
    }

    /**
     * Constructs an XmlElement object as a copy of another XmlElement object.
     * 
     * @param e
     *            An XmlElement object to copy.
     * 
     *            这是一个把一个存在的XmlElement对象拷贝为一个新的XmlElement对象的构造函数。
     * @param e
     *            用于拷贝的XmlElement对象。
     * 
     */
    public XmlElement(XmlElement e) {
        super(e.delegate);
        copyAttributes(e);
        copyValueFrom(e);
    }

    /**
     * Reads an element from serialized bytes at the given position.
     */
    protected XmlElement(byte[] b, int[] position) throws SQLException {
        super(new QName(b, position));
        // Fields are read in the same order process() writes them: name, attributes, value,
        // definition.
        attributes = com.valsalia.global.ByteSerialBuffer.readValueWith(b, position, XmlTypeCodec.getInstance());
        Object cv = com.valsalia.global.ByteSerialBuffer.readValueWith(b, position,
                com.valsalia.xml.XmlTypeCodec.getInstance());
        // The stored content can be a holder, a list of values or a single value; the last two are
        // rebuilt into a holder. An empty list leaves content null, so the element reads as empty.
        if (cv == null || cv instanceof XmlValueHolder) {
            content = (XmlValueHolder) cv;
        } else {
            if (cv instanceof com.valsalia.global.ColumnNameList) {
                com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) cv;
                if (colList.size() > 0) {
                    content = new XmlValueHolder(colList.get(0));
                    for (int i = 1; i < colList.size(); ++i)
                        content.addValue(colList.get(i));
                }
            } else
                content = new XmlValueHolder(cv);
        }
        definition = (Element2) com.valsalia.global.ByteSerialBuffer.readValueWith(b, position, com.valsalia.xml.XmlTypeCodec
                .getInstance());
    }

    @Override
    public void process(com.valsalia.global.ByteSerialBuffer buf) throws SQLException {
        // A tag byte goes before the fields; the reading constructor expects the stream to be
        // positioned after it.
        buf.writeRawByte((byte) 0xa2);
        delegate.process(buf);
        buf.writeObjectWith(getAttributes(), XmlTypeCodec.getInstance());
        // getValue() is written rather than the holder itself, so the reader has to accept a plain
        // value or a list.
        buf.writeObjectWith(getValue(), XmlTypeCodec.getInstance());
        buf.writeObjectWith(definition, XmlTypeCodec.getInstance());
    }

    /**
     * Sets the element definition and, if it is not null, takes the local
     * name from it.
     */
    public void setDefinition(Element2 definition) {
        this.definition = definition;
        // Setting a definition also renames the element; a null definition keeps the current name.
        if (definition != null)
            setLocalName(definition.getPrefix());
    }

    /**
     * Returns the element definition of an element.
     * 
     * @return The element definition, or <code>null</code> if no definition is
     *         defined.
     *         返回一个元素的元素定义。
     * @return 元素定义，如果没有定义的话，则返回一个“空”。
     * 
     */
    public Element2 getDefinition() {
        return definition;
    }

    /**
     * Gets the content of the element.
     * 
     * @return An XmlValueHolder object that contains the content of the
     *         element.
     * 
     *         获得元素的内容。
     * @return 包含元素内容的XmlValueHolder对象。
     * 
     */
    public XmlValueHolder getContent() {
        return content;
    }

    /**
     * Sets the content of an element.
     * 
     * @param content
     *            An XmlValueHolder object that holds the content.
     * 
     *            为一个元素设置内容。
     * @param content
     *            保持内容的XmlValueHolder对象。
     * 
     */
    public void setContent(XmlValueHolder content) {
        this.content = content;
    }

    /**
     * 
     * Same as getValue(), which returns XmlValueHolder.getValue().
     * 
     * @return The value of the element object.
     * 
     *         获取添加到元素中的值。
     * @return 元素对象的值。
     * 
     */
    final public Object getContentValue() {
        return content == null ? null : content.getValue();
    }

    /**
     * The value of the element object.
     * 
     * @return The value of the element object.
     * 
     *         获取添加到XML元素中的值。
     * @return 所添加的元素的值。
     * 
     */
    public Object getValue() {
        return content == null ? null : content.getValue();
    }

    /**
     * Returns all the attributes of the element.
     * 
     * @return null if there is no attribute; an XmlAttribute object if there
     *         is only one attribute in the element; otherwise, a
     *         ColumnNameList object in which each value is an XmlAttribute
     *         object.
     * 
     *         返回元素的所有属性。
     * @return 如果没有属性，则返回null；如果元素中只有一个属性，则返回单个属性对象；否则，返回每个值都是属性对象的ColumnNameList。
     */
    public Object getAttributes() {
        return attributes;
    }

    /**
     * Sets attributes.
     * 
     * @param attributes
     *            An XmlAttribute object, or a ColumnNameList of XmlAttribute
     *            objects.
     * 
     *            设置属性。
     */
    final protected void setAttributes(Object attributes) {
        this.attributes = attributes;
    }

    /**
     * Appends one attribute to the element without checking for duplicate
     * names.
     * <p>
     * 
     * 向元素添加一个属性，不检查名称是否重复。
     * 
     * 
     * @param attr
     *            An attribute of type XmlAttribute.
     */
    public void addAttribute(XmlAttribute attr) {
        // The attributes field takes one of three forms: null for none, a single XmlAttribute for
        // one, or a ColumnNameList for two or more. Every mutator must keep to this.
        if (attributes == null) {
            attributes = attr;
        } else if (attributes instanceof com.valsalia.global.ColumnNameList) {
            ((com.valsalia.global.ColumnNameList) attributes).add(attr);
        } else {
            // A second attribute turns the single value into a list, with the existing attribute
            // first so document order is kept.
            com.valsalia.global.ColumnNameList colList = new com.valsalia.global.ObjectList(3);
            colList.add(attributes);
            attributes = colList;
            colList.add(attr);
        }
    }

    /**
     * Adds an attribute to an element, rejecting a duplicate attribute name,
     * and sets the type of the attribute from the element definition.
     * 
     * @param attr
     *            The attribute.
     * @param caseSensitive
     *            true if attribute name is case-sensitive.
     * @exception XmlException
     *                Duplicate attribute name.
     */
    public void addAttributeChecked(XmlAttribute attr, boolean caseSensitive)
            throws XmlException {
        // The duplicate check runs before anything is stored, so a rejected attribute leaves the
        // element unchanged.
        if (attributes == null) {
            attributes = attr;
        } else if (attributes instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList list = (com.valsalia.global.ColumnNameList) attributes;
            for (int i = 0; i < list.size(); ++i) {
                if (XmlUtils.stringsMatch(
                        ((XmlAttribute) list.get(i)).getName(),
                        attr.getName(), caseSensitive))
                    throw new XmlException(2, "1", 
                            "Element " + this.getPrefix()
                                + "has a duplicate attribute "
                                + attr.getName());
            }
            list.add(attr);
        } else {
            if (XmlUtils.stringsMatch(attr
                    .getName(), ((XmlAttribute) attributes)
                    .getName(), caseSensitive))
                throw new XmlException(2, "1", 
                        "Element " + this.getPrefix()
                            + "has a duplicate attribute " + attr.getName());
            com.valsalia.global.ColumnNameList colList = new com.valsalia.global.ObjectList(3);
            colList.add(attributes);
            attributes = colList;
            colList.add(attr);
        }
        // set default type for the attribute
        if (definition == null) {
            attr.keyValue = AttributeDecl.typeName(3);
        } else {
            IndexedValue tmp = definition.getAttribute(attr.getName());
            if (tmp == null) {
                attr.keyValue = AttributeDecl.typeName(3);
            } else {
                attr.keyValue = AttributeDecl.typeName(((AttributeDecl) tmp
                        .getValue()).getDefaultType());
            }
        }
    }

    /**
     * Checks same QualifiedName.
     */
    @Override
    public boolean equals(Object other) {
        if (this == other) {// 若同一个对象
            return true;
        }
        if (other instanceof QualifiedName) {// 若为QualifiedName
            QualifiedName name = (QualifiedName) other;
            // Namespace and local name must match first. If this element has no attributes and no
            // children, any QualifiedName with that name counts as equal, even one that is not an
            // XmlElement.
            if (com.valsalia.global.TypeConverter.valuesEqual(this.getNamespace(), name.getNamespace(), false) && com.valsalia.global.TypeConverter.valuesEqual(this
                    .getLocalName(), name.getLocalName(), false)) {
                Object aList = getAttributes();
                if (aList == null && getChild(0) == null) {
                    return true;
                }
                if (other instanceof XmlElement) {// 若为XmlElement，除比较名称还要比较属性，以及子元素内容
                    XmlElement element = (XmlElement) other;
                    if (!com.valsalia.global.TypeConverter.valuesEqual(aList, element.getAttributes(), false)) {
                        return false;
                    }
                    // The loop ends after both sides return null at the same index, so children
                    // must match in count as well as in order.
                    for (int i = 0;; ++i) {
                        Object child = getChild(i);
                        if (!com.valsalia.global.TypeConverter.valuesEqual(child, element.getChild(i), false)) { // children must match
                            return false;
                        }
                        if (child == null) {
                            break;
                        }
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true if the element has neither attributes nor content.
     */
    public boolean isEmpty() {
        // Content holding only an empty list also counts as empty, because getChild(0) returns
        // null for it.
        return getAttributes() == null && getChild(0) == null;
    }

    /**
     * Sets text of the attribute with the specified name.
     * <p>
     * 
     * Use this method to set the text of an existing attribute or to add a new
     * attribute to an element.
     * <p>
     * 
     * 设置具有特定名称的属性的文本。使用该方法设置已有属性的文本或者向对象中添加一个新属性。
     * 
     * 
     * @param name
     *            The name of the attribute whose text is to be set, a String
     *            or a QualifiedName.
     * @param n
     *            The attribute index where the search starts.
     * @param mixedCase
     *            true if the attribute name is case-sensitive; otherwise,
     *            false.
     * @param textValue
     *            The new attribute value.
     */
    public void setAttributeText(Object name, int n, boolean mixedCase,
            String textValue) {
        XmlAttribute attr = findAttribute(name, n, mixedCase);
        if (attr != null) {
            attr.setTextValue(textValue);
        } else {
            // A missing attribute is appended only when name is a String or a QualifiedName; for
            // any other type the call does nothing.
            if (name instanceof String) {
                addAttribute(new XmlAttribute(new QName((String) name),
                        textValue));
            } else if (name instanceof QualifiedName) {
                addAttribute(new XmlAttribute((QualifiedName) name, textValue));
            }
        }
    }

    /**
     * Gets the text of the attribute with the specified name.
     * <p>
     * 
     * If the element has no such attribute, the default value from the
     * element definition is returned, or null if there is none.
     * <p>
     * 
     * 获得具有特定名称的属性的文本。如果没有该属性，则返回元素定义中的缺省值；没有缺省值时返回null。
     * 
     * @param name
     *            The attribute name.
     * @param n
     *            The attribute index where the search starts.
     * @param mixedCase
     *            true if the attribute name is case-sensitive.
     * @return The attribute text, or null.
     */
    public String getAttributeValue(Object name, int n, boolean mixedCase)
            {
        XmlAttribute attr = findAttribute(name, n, mixedCase);
        if (attr != null) {
            return attr.textValue;
        }
        // With no matching attribute, the declared default is returned. An exact-name lookup runs
        // first, and the linear scan is used only when mixedCase is true.
        if (definition != null) {
            IndexedValue entry = definition.getAttribute(XmlUtils.stringValue(name, true));
            AttributeDecl decl = entry == null ? null : (AttributeDecl) entry.getValue();
            if (decl != null) {
                return decl.defaultValue;
            }
            if (mixedCase) {
                for (int j = 0; j < definition.attributes.length; ++j) {
                    if (XmlUtils.stringsMatch(definition.attributes[j]
                            .getElementName(), XmlUtils.stringValue(name,
                            true), mixedCase)) {
                        return definition.attributes[j].defaultValue;
                    }
                }
            }
        }
        return null;
    }

    // Finds the matching attribute, searching backward from index n, then forward.
    private XmlAttribute findAttribute(Object name, int n, boolean mixedCase) {
        Object aList = this.getAttributes();
        if (aList != null) {
            if (aList instanceof com.valsalia.global.ColumnNameList) {
                com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) aList;
                if (n >= colList.size()) {
                    n = colList.size() - 1;
                }
                for (int j = n; j >= 0; --j) {
                    if (XmlUtils.matchesStepTest((XmlAttribute) colList
                            .get(j), name, mixedCase)) {
                        return (XmlAttribute) colList.get(j);
                    }
                }
                for (int j = n + 1; j < colList.size(); ++j) {
                    if (XmlUtils.matchesStepTest((XmlAttribute) colList
                            .get(j), name, mixedCase)) {
                        return (XmlAttribute) colList.get(j);
                    }
                }
            } else {
                if (XmlUtils.matchesStepTest((XmlAttribute) aList, name,
                        mixedCase)) {
                    return (XmlAttribute) aList;
                }
            }
        }
        return null;
    }

    /**
     * Removes the value from the specified element and makes the element empty.
     * 
     * 删除特定元素的全部值，领元素变空。
     */
    public void clearContent() {
        content = null;
    }

    /**
     * Removes all attributes and content from the element and makes the element
     * empty.
     * 
     * 删除元素中的所有属性和内容，使元素变空。
     * 
     */
    public void clearAll() {
        content = null;
        attributes = null;
    }

    /**
     * Sets the value of the specified attribute. If the specified attribute is
     * not already an attribute of the element, a new attribute is created. The
     * new attribute is appended to the existing attributes of the element.
     * <p>
     * 
     * Use this method to set the value of an existing attribute or to add a new
     * attribute to an element.
     * <p>
     * 
     * 设置一个特定属性的属性值。如果这个特定属性还不是元素的一个属性，则会创建一个新的属性。新属性会被添加到元素中的属性末尾。
     * 使用该方法设置已有属性的属性值或者向对象附加一个新属性。
     * 
     * 
     * @param name
     *            The name of the attribute whose value is to be set.
     * @param value
     *            The new attribute value.
     */
    public void setAttributeValue(String name, String value) {
        putAttribute(name, value, 0, false);
    }

    /**
     * Returns a string representation of the object.
     * 
     * @return The string representation of the object.
     */
    @Override
    public String toString() {
        com.valsalia.global.CharStringBuilder sb = new com.valsalia.global.CharStringBuilder();
        try {
            this.render(null, sb, null);
        } catch (SQLException ex) {
            throw new Error(ex.getMessage());
        }
        return sb.toString();
    }

    /**
     * Writes the element to the specified character string builder.
     * 
     * @param map
     *            An optional visitor, may be null.
     * @param out
     *            A character string builder object.
     * @param encoding
     *            Document encoding scheme.
     * @exception SQLException
     *                If writing fails.
     */
    @Override
    public void render(com.valsalia.global.SqlVisitor map, com.valsalia.global.CharStringBuilder out,
            String encoding) throws SQLException {
        out.append('<');
        // getPrefix() supplies the tag name here and in the closing tag.
        out.appendString(this.getPrefix());
        if (getAttributes() != null) {
            XmlUtils.emit(map, out, getAttributes(), encoding);
        }
        // An element without children is written as "<name/>"; otherwise its children follow in
        // order, then "</name>". Attributes are written in both cases.
        Object c = this.getChild(0);
        if (c == null) {
            out.appendString("/>");
        } else {
            out.append('>');
            for (int i = 0;;) {
                XmlUtils.emit(map, out, c, encoding);
                ++i;
                if ((c = this.getChild(i)) == null) {
                    break;
                }
            }
            out.appendString("</");
            out.appendString(this.getPrefix());
            out.append('>');
        }
        XmlUtils.emitIfPresent(map, out, encoding);
    }

    private void writeObject(java.io.ObjectOutputStream s)
            throws java.io.IOException {
        s.defaultWriteObject();
        writeState(s);
    }

    private void readObject(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        s.defaultReadObject();
        readState(s);
    }

    synchronized private void writeState(java.io.ObjectOutputStream s)
            throws java.io.IOException {
        // The serialized order is attributes, value, definition; readState reads them back in that
        // order.
        s.writeObject(getAttributes());
        s.writeObject(getValue());
        s.writeObject(this.definition);
    }

    synchronized private void readState(java.io.ObjectInputStream s)
            throws java.io.IOException, ClassNotFoundException {
        attributes = s.readObject();
        
        // This normalizes the value the same way as the byte-stream constructor, so both read
        // paths produce the same content shape.
        Object cv = s.readObject();
        if (cv == null || cv instanceof XmlValueHolder) {
            content = (XmlValueHolder) cv;
        } else {
            if (cv instanceof com.valsalia.global.ColumnNameList) {
                com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) cv;
                if (colList.size() > 0) {
                    content = new XmlValueHolder(colList.get(0));
                    for (int i = 1; i < colList.size(); ++i)
                        content.addValue(colList.get(i));
                }
            } else
                content = new XmlValueHolder(cv);
        }
        definition = (Element2) s.readObject();
    }

    /**
     * Gets the text or element value that is stored in the specified
     * <code>index</code> of an element.
     * <p>
     * 
     * If an element stores only a single text or element value, then <code>
     * index</code> must be 0 to access the text or element value.
     * <p>
     * If <code>index</code> >= the number of text or element values in the
     * element, <code>null</code> is returned.
     * <p>
     * 
     * 获取元素的特定index值。
     * <p>
     * 如果某个元素只存储了某个单独的文本或者元素值，则<code>index</code>必须为0，此时则指向该文本或者元素值的
     * 实例。 如果<code> index</code>&gt;=某个元素内部的文本或者元素值的个数，则返回null。
     * 
     * @param index
     *            The index of the text or the element to retrieve. The index
     *            values of text and elements are consecutive integers in the
     *            element.
     * 
     *            要取回的文本或者元素的索引值，此时元素内部文本值和元素值的索引值为连续的整数值。
     * @return 索引处的文本或者元素；找不到时返回null。
     */
    public Object getChild(int index) {
        // Index 0 returns a single non-list value; any other index returns values only from a
        // list.
        Object obj = getValue();
        if (obj instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) obj;
            if (colList.size() > index) {
                return colList.get(index);
            }
        } else if (index == 0) {
            return obj;
        }
        return null;
    }

    /**
     * Sets the value of an element. The existing value is replaced.
     * <p>
     * 
     * When the element contains multiple values, an element value, or character
     * data separated by element tags, use the addValue() method.
     * <p>
     * 
     * 设置元素的值，原有的元素值会被取代。
     * 
     * <p>
     * 
     * 如果某个元素需要包含多个值，一个元素值或者被元素分隔的字符，则可以使用addValue()方法。
     * 
     * 
     * @param obj
     *            A value to set, or null to clear the value.
     */
    public void setValue(Object obj) {
        // A null argument clears the content instead of wrapping null, so getValue() and
        // getChild(0) stay null.
        content = obj == null ? null : new XmlValueHolder(obj);
    }

    /**
     * Removes a value from the element.
     * 
     * @param obj
     *            An value to remove.
     */
    public void removeValue(Object obj) {
        // The comparison is by identity. The holder is dropped once no value remains, which keeps
        // the "empty means content is null" rule.
        if (getValue() == obj) {
            content = null;
        } else if (content != null) {
            content.removeValue(obj);
            if (getValue() == null)
                content = null;
        }
    }

    /**
     * Appends a new value to the element. If the value is a simple object such
     * as a string, using the setValue() method might be more efficient.
     * 
     * @param obj
     *            A value to add; null is ignored.
     */
    public void addValue(Object obj) {
        if (obj == null) {
            return;
        }
        // A new holder is created when the element has no child. If content holds only an empty
        // list, old is null, so the list is replaced rather than appended to.
        Object old = getChild(0);
        if (old == null) {
            content = new XmlValueHolder(obj);
        } else {
            content.addValue(obj);
        }
    }

    /**
     * Inserts the value in the element at the start of the element or at the
     * position in the element that is specified by the <code>index</code>
     * parameter value. The existing value is not destroyed or removed from the
     * element.
     * 
     * @param obj
     *            A value to insert.
     */
    public void insertValue(int index, Object obj) {
        Object old = getChild(0);
        // Only index 0 can start new content; any other index with content null throws
        // NullPointerException.
        if (old == null && index == 0) {
            content = new XmlValueHolder(obj);
        } else {
            content.insertValue(index, obj);
        }
    }

    /**
     * Add a sub element.
     * 
     * @param child
     *            Idicates sub element.
     * @return The size of the content after adding.
     */
    public int appendChild(XmlElement child) {
        addValue(child);
        // content is non-null here only when child is non-null, because addValue ignores null.
        return content.size();
    }

    /**
     * Replaces an existing child of an element with a new child.
     * 
     * @param oldChild
     *            A value to replace.
     * @param newChild
     *            A value to insert.
     */
    public void replaceValue(Object oldChild, Object newChild) {
        Object old = getChild(0);
        if (old != null) {
            // Despite the method name, nothing is removed here; newChild is inserted after
            // oldChild.
            content.insertAfterValue(oldChild, newChild);
        }
    }

    /**
     * Replaces a specified child of the element with another specified child.
     * 
     * @param oldChild
     *            The element to replace.
     * @param newChild
     *            The new element to insert.
     */
    public void replaceChild(XmlElement oldChild, XmlElement newChild) {
        Object old = getChild(0);
        if (old == null) {
            // When the element is empty, oldChild becomes the only content and newChild is not
            // used.
            content = new XmlValueHolder(oldChild);
        } else {
            content.insertBeforeValue(oldChild, newChild);
        }
    }

    /**
     * Removes an attribute from an element.
     * 
     * @param name
     *            The name of the attribute to remove.
     * @param n
     *            The attribute index (zero-based). When non-zero, it is
     *            effective only for attribute name.
     * @param mixedCase
     *            true if the attribute name is case-sensitive.
     * @return The removed attribute, null if no attribute at the specified
     *         position.
     */
    public Object removeAttribute(Object name, int n, boolean mixedCase) {
        if (this.attributes == null) {
        } else if (this.attributes instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) this.attributes;
            if (n >= colList.size()) {
                n = colList.size() - 1;
            }
            for (int j = n; j >= 0; --j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    // Removing the last remaining attribute resets the field to null instead of
                    // leaving an empty list.
                    if (colList.size() == 1)
                        this.attributes = null;
                    else
                        colList.remove(j);
                    return attr;
                }
            }
            for (int j = n + 1; j < colList.size(); ++j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    if (colList.size() == 1)
                        this.attributes = null;
                    else
                        colList.remove(j);
                    return attr;
                }
            }
        } else {
            if (XmlUtils.matchesStepTest((XmlAttribute) this.attributes,
                    name, mixedCase)) {
                Object attr = this.attributes;
                this.attributes = null;
                return attr;
            }
        }
        return null;
    }

    /**
     * Finds a child with the specified element name of an element object
     * (XmlElement).
     * <p>
     * 
     * 
     * 搜索元素对象(XmlElement)的一个具有指定元素名称的子对象。
     * 
     * 
     * @param name
     *            An element name to search forward.
     * @param mixedCase
     *            true if the search for the element name is case-sensitive.
     * @return An XmlElement object, or null if no child is found.
     */
    public XmlElement findChildByName(String name,
            boolean mixedCase) {
        Object obj;
        for (int i = 0; (obj = getChild(i)) != null; ++i) {
            if (obj instanceof XmlElement) {
                XmlElement x = (XmlElement) obj;
                // Children are matched against getPrefix(), and only XmlElement children are
                // considered; text values are skipped.
                if (XmlUtils.stringsMatch(x.getPrefix(), name, mixedCase)) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Finds a child with the specified element name of an element object
     * (XmlElement). The search stops at the first child with the end name.
     * <p>
     * 
     * 搜索元素对象(XmlElement)的一个具有指定元素名称的子对象，遇到具有结束名称的子对象时停止。
     * 
     * @param startName
     *            The start tag name to search forward.
     * @param endName
     *            The end tag name to search forward.
     * @param mixedCase
     *            true if the search for the element name is case-sensitive.
     * @return An XmlElement object, or null if no child is found.
     */
    public XmlElement findChildBetween(String startName,
            String endName, boolean mixedCase) {
        Object obj;
        for (int i = 0; (obj = getChild(i)) != null; ++i) {
            if (obj instanceof XmlElement) {
                XmlElement x = (XmlElement) obj;
                if (XmlUtils.stringsMatch(x.getPrefix(), startName, mixedCase)) {
                    return x;
                }
                // The start name is tested before the end name, so a child matching both is
                // returned.
                if (XmlUtils.stringsMatch(x.getPrefix(), endName, mixedCase)) {
                    break;
                }
            }
        }
        return null;
    }

    /**
     * Searches the containing element object (XmlElement) for children with
     * a matching element name.
     * <p>
     * 
     * 搜索元素对象XmlElement中具有匹配元素名称的子对象。
     * 
     * 
     * @param name
     *            An element name to search forward.
     * @param mixedCase
     *            true if the element name is case-sensitive.
     * @return An ObjectList object that contains all matching children.
     */
    public com.valsalia.global.ObjectList findChildrenByName(String name, boolean mixedCase) {
        com.valsalia.global.ObjectList x = new com.valsalia.global.ObjectList();
        Object obj;
        for (int i = 0; (obj = getChild(i)) != null; ++i) {
            if (obj instanceof XmlElement) {
                XmlElement e = (XmlElement) obj;
                if (XmlUtils.stringsMatch(e.getPrefix(), name, mixedCase)) {
                    x.add(e);
                }
            }
        }
        return x;
    }

    /**
     * Visits the children that have matching element names using the
     * specified callback function.
     * 
     * @param depth
     *            The depth passed to the callback function.
     * @param visitor
     *            Called for each matching child.
     * @param user
     *            A object passed to the callback function.
     * @param name
     *            An element name to search forward.
     * @param mixedCase
     *            true if the element name is case-sensitive.
     * @exception SQLException
     *                If the visitor fails.
     */
    public void visitChildren(int depth, ElementVisitor visitor,
            Object user, String name, boolean mixedCase)
            throws SQLException {
        Object obj;
        for (int i = 0; (obj = getChild(i)) != null; ++i) {
            if (obj instanceof XmlElement) {
                XmlElement e = (XmlElement) obj;
                if (XmlUtils.stringsMatch(e.getPrefix(), name, mixedCase)) {
                    visitor.visit(depth, e, user);
                }
            }
        }
    }

    /**
     * length is the index in path already matched by this element, so the first call passes 0. The
     * search follows the first matching child only and does not backtrack to its siblings.
     */
    public XmlElement findChildByPath(Object[] path, boolean mixedCase, int length) {
        if ((path.length - 1) == length) {
            return this;
        }
        Object obj;
        for (int i = 0; (obj = getChild(i)) != null; ++i) {
            if (obj instanceof XmlElement) {
                XmlElement e = (XmlElement) obj;
                if (XmlUtils.matchesNameTest(e, path[length + 1], mixedCase)) {
                    return e.findChildByPath(path, mixedCase, length + 1);
                }
            }
        }
        return null;
    }

    /**
     * Assigns value of this element to the value of an element.
     * 
     * @param e
     *            Element that content is same with current.
     */
    public void copyValueFrom(XmlElement e) {
        Object value = e.getValue();
        // Nested XmlElements are copied deeply through the copy constructor; any other value is
        // shared with e.
        if (value instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) value;
            com.valsalia.global.ColumnNameList cl = new com.valsalia.global.ObjectList(colList.size());
            for (int i = 0; i < colList.size(); ++i) {
                Object v = colList.get(i);
                if (v instanceof XmlElement)
                    v = new XmlElement(((XmlElement) v));
                cl.add(v);
            }
            value = cl;
        } else if (value instanceof XmlElement) {
            value = new XmlElement(((XmlElement) value));
        }
        setValue(value);
    }

    /**
     * Assigns the attributes of an element to the attributes of this element.
     * With existing attributes are lost.
     * 
     * @param e
     *            An XML element.
     */
    public void copyAttributes(XmlElement e) {
        if (e.attributes != null) {
            // ...Then, set attributes in this element to what the current
            // attributes are.
            if (e.attributes instanceof com.valsalia.global.ColumnNameList) {
                com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) e.attributes;
                com.valsalia.global.ColumnNameList cl = new com.valsalia.global.ObjectList(colList.size());
                for (int i = 0; i < colList.size(); ++i) {
                    XmlAttribute v = (XmlAttribute) colList.get(i);
                    // Null entries in the source list are dropped from the copy.
                    if (v != null)
                        cl.add(new XmlAttribute(v));
                }
                this.attributes = cl;
            } else {
                this.attributes = new XmlAttribute(((XmlAttribute) e.attributes));
            }
        } else
            this.attributes = null;
    }

    /**
     * Puts the specified attribute name and value. If the attribute name
     * matches a current name, the value is replaced.
     * 
     * @param name
     *            The name of the attribute whose text is to be set.
     * @param value
     *            The new attribute value.
     * @param n
     *            The attribute index (zero-based). When non-zero, it is
     *            effective only for attribute name.
     * @param mixedCase
     *            true if the attribute name is case-sensitive;<br>
     *            false if the attribute name isn't case-sensitive.
     */
    public void putAttribute(Object name, String value, int n,
            boolean mixedCase) {
        // This uses the same search order as findAttribute. If there is no match, a new attribute
        // is appended, and a String name becomes an unprefixed QName.
        if (this.attributes == null) {
        } else if (this.attributes instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) this.attributes;
            if (n >= colList.size()) {
                n = colList.size() - 1;
            }
            for (int j = n; j >= 0; --j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    attr.textValue = value;
                    return;
                }
            }
            for (int j = n + 1; j < colList.size(); ++j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    attr.textValue = value;
                    return;
                }
            }
        } else {
            if (XmlUtils.matchesStepTest((XmlAttribute) this.attributes,
                    name, mixedCase)) {
                ((XmlAttribute) this.attributes).textValue = value;
                return;
            }
        }
        QualifiedName aqn;
        if (name instanceof QualifiedName)
            aqn = (QualifiedName) name;
        else
            aqn = new QName(XmlUtils.stringValue(name, true));
        XmlAttribute attr = new XmlAttribute(aqn, value);
        if (this.attributes == null)
            this.attributes = attr;
        else if (this.attributes instanceof com.valsalia.global.ColumnNameList) {
            ((com.valsalia.global.ColumnNameList) this.attributes).add(attr);
        } else {
            com.valsalia.global.ColumnNameList colList = new com.valsalia.global.ObjectList(2);
            colList.add(this.attributes);
            colList.add(attr);
            this.attributes = colList;
        }
    }

    /**
     * Sets the label of an attribute.
     * 
     * @param name
     *            The name of the attribute whose label is to be set.
     * @param label
     *            The new label value.
     * @param n
     *            The attribute index (zero-based). When non-zero, it is
     *            effective only for attribute name.
     * @param mixedCase
     *            true if the attribute name is case-sensitive.
     */
    public void setAttributeLabel(Object name, String label, int n,
            boolean mixedCase) {
        // Unlike putAttribute, a missing attribute is not created; the call does nothing.
        if (this.attributes == null) {
        } else if (this.attributes instanceof com.valsalia.global.ColumnNameList) {
            com.valsalia.global.ColumnNameList colList = (com.valsalia.global.ColumnNameList) this.attributes;
            if (n >= colList.size()) {
                n = colList.size() - 1;
            }
            for (int j = n; j >= 0; --j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    attr.setLabel(label);
                    return;
                }
            }
            for (int j = n + 1; j < colList.size(); ++j) {
                XmlAttribute attr = (XmlAttribute) colList.get(j);
                if (XmlUtils.matchesStepTest(attr, name, mixedCase)) {
                    attr.setLabel(label);
                    return;
                }
            }
        } else {
            if (XmlUtils.matchesStepTest((XmlAttribute) this.attributes,
                    name, mixedCase)) {
                ((XmlAttribute) this.attributes).setLabel(label);
            }
        }
    }

    /**
     * The XML element definitions used by the element.
     */
    private transient Element2 definition = null;

    /**
     * The value of the element object.
     */
    private transient XmlValueHolder content;

    /**
     * The attributes of the element object.
     */
    private transient Object attributes;
}
