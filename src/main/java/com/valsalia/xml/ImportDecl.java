/*
 * Holds one schema import entry: three optional string attributes set by key and at most one
 * annotation child, all transient and serialized by hand in a fixed order.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ImportDecl extends SchemaComponent {
   protected transient String name;
   protected transient String fixed;
   protected transient String defaultValue;
   protected transient ContentModelNode annotation;

   protected ImportDecl(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.IMPORT);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      // Key 2 sets name, key 20 fixed and key 44 defaultValue, all stored without normalizing;
      // other keys are ignored.
      switch(key) {
      case 2:
         this.name = value;
         break;
      case 20:
         this.fixed = value;
         break;
      case 44:
         this.defaultValue = value;
      default:
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      // Only kind 23 is accepted, and only once: a repeat throws code "1", and any other kind
      // throws code "3".
      switch(child.kind) {
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         this.annotation = (ContentModelNode)child;
         break;
      default:
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }

   }

   /**
    * Field order here must match readObject; null strings survive via writeNullableString and a
    * null annotation via writeObject.
    */
   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.name);
      XmlUtils.writeNullableString(stream, this.fixed);
      XmlUtils.writeNullableString(stream, this.defaultValue);
      stream.writeObject(this.annotation);
   }

   /**
    * Reads in the write order; the annotation cast assumes the stream came from writeObject above.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.name = XmlUtils.readNullableString(stream);
      this.fixed = XmlUtils.readNullableString(stream);
      this.defaultValue = XmlUtils.readNullableString(stream);
      this.annotation = (ContentModelNode)stream.readObject();
   }
}
