/*
 * Schema component registered under XsdNodes.OPEN_CONTENT. It holds a string property (key 2), an
 * int property (key 17), and at most one child each of kind 13 and kind 23. Other keys are
 * ignored, other child kinds are rejected with XmlException code "3", and a repeated kind-13 or
 * kind-23 child raises code "1". The transient fields are written and read by hand in the order
 * text, index, annotation, wildcard.
 */
package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class XmlEntityNode extends SchemaComponent {
   protected transient ContentModelNode annotation;
   protected transient SchemaElement wildcard;
   protected transient String text;
   protected transient int index;

   protected XmlEntityNode(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.OPEN_CONTENT);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      switch(key) {
      case 2:
         this.text = value;
         break;
      }

   }

   @Override
   protected void setIntProperty(int key, int value) throws XmlException {
      switch(key) {
      // Key 17 is the only integer key stored; with no such key, index keeps its default of 0.
      case 17:
         this.index = value;
      default:
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      switch(child.kind) {
      case 13:
         if (this.wildcard != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         // The cast means a kind-13 component of another class fails with ClassCastException
         // before it is stored.
         this.wildcard = (SchemaElement)child;
         break;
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

   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.text);
      stream.writeInt(this.index);
      stream.writeObject(this.annotation);
      stream.writeObject(this.wildcard);
   }

   /**
    * This order must match writeObject; a mismatch shifts every later field and breaks the casts.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.text = XmlUtils.readNullableString(stream);
      this.index = stream.readInt();
      this.annotation = (ContentModelNode)stream.readObject();
      this.wildcard = (SchemaElement)stream.readObject();
   }
}
