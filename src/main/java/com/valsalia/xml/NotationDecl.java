/*
 * Schema component registered under XsdNodes.DOCUMENTATION. It stores string keys 30 and 31 into
 * systemId and publicId, and rejects every child with XmlException code "3". Its fields are
 * transient, so writeObject and readObject serialize them by hand in one fixed order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class NotationDecl extends SchemaComponent {
   protected transient String systemId;
   protected transient String publicId;
   /**
    * entries is only serialized here; nothing in this class assigns it, so it stays null unless
    * package code sets it.
    */
   transient ObjectList entries;

   protected NotationDecl(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.DOCUMENTATION);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      switch(key) {
      case 30:
         this.systemId = value;
         break;
      case 31:
         this.publicId = value;
      default:
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
   }

   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.systemId);
      XmlUtils.writeNullableString(stream, this.publicId);
      stream.writeObject(this.entries);
   }

   /**
    * Reads in the same order as writeObject: systemId, publicId, then entries.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.systemId = XmlUtils.readNullableString(stream);
      this.publicId = XmlUtils.readNullableString(stream);
      this.entries = (ObjectList)stream.readObject();
   }
}
