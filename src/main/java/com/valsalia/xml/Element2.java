/*
 * Wraps a qualified name as an element that owns attribute declarations, all added through
 * addAttribute. The array keeps them in insertion order for access by index, and the map finds
 * them by name. attributeCount marks how many array slots are in use, so slots past it are null.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class Element2
    extends DelegatingQualifiedName {
  public transient AttributeDecl[] attributes;

  transient Map attributeMap;
  transient int attributeCount = 0;

  public Element2(QualifiedName qname) throws XmlException {
    super(qname);
    this.attributes = new AttributeDecl[4];
    this.attributeMap = new HashMap();
    this.attributeCount = 0;
  }

  public final AttributeDecl[] getAttributes() {
    return this.attributes;
  }

  public final int getAttributeCount() {
    return this.attributeCount;
  }

  /**
   * Returns the IndexedValue that addAttribute built, holding the position and the declaration, or
   * null when no attribute of that name was added.
   */
  public final IndexedValue getAttribute(String qname) {
    return (IndexedValue) this.attributeMap.get(qname);
  }

  /**
   * The index is checked only against the array length, not attributeCount, so indexes from
   * attributeCount up to the length return null.
   */
  public final AttributeDecl getAttributeAt(int i) {
    return this.attributes[i];
  }

  public final void addAttribute(AttributeDecl attn) throws XmlException {
    IndexedValue iv = new IndexedValue(this.attributeCount, attn);
    Object obj = this.attributeMap.put(attn.getElementName(), iv);
    if (obj != null) {
      // Restore the earlier entry before reporting the duplicate.
      this.attributeMap.put(attn.getElementName(), obj);
      throw new XmlException(2, "err:XQDY0025",
                             "attribute '" + attn.getElementName() +
                             "' is already defined for element '" + getPrefix() +
                             "'.");
    }
    // Capacity doubles: with the initial 4 slots, the fifth add copies into an array of 8.
    if (this.attributeCount >= this.attributes.length) {
      AttributeDecl[] newAttrs = new AttributeDecl[this.attributeCount * 2];
      System.arraycopy(this.attributes, 0, newAttrs, 0, this.attributeCount);
      this.attributes = newAttrs;
    }
    this.attributes[this.attributeCount++] = attn;
  }

  private synchronized void writeObject(ObjectOutputStream out) throws
      IOException {
    out.writeObject(attributes);
    out.writeObject(attributeMap);
    out.writeInt(attributeCount);
  }

  private synchronized void readObject(ObjectInputStream in) throws IOException,
      ClassNotFoundException {
    attributes = (AttributeDecl[]) in.readObject();
    attributeMap = (Map) in.readObject();
    attributeCount = in.readInt();
  }
}
