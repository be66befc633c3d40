package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:simpleContent (kind 4): an optional annotation and one restriction or extension.
 */
class SchemaGroup extends SchemaComponent {
   protected transient ContentModelNode annotation;
   protected transient SchemaComponent derivation;
   protected transient String id;

   protected SchemaGroup(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.SIMPLE_CONTENT);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      switch(key) {
      case 2:
         this.id = value;
         break;
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      switch(child.kind) {
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         this.annotation = (ContentModelNode)child;
         break;
      case 5:
      case 27:
         if (this.derivation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow coexistence of " + child.getPrefix() + " and " + this.derivation.getPrefix());
         }

         this.derivation = child;
         break;
      default:
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }
   }

   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.id);
      stream.writeObject(this.annotation);
      stream.writeObject(this.derivation);
   }

   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.id = XmlUtils.readNullableString(stream);
      this.annotation = (ContentModelNode)stream.readObject();
      this.derivation = (SchemaComponent)stream.readObject();
   }
}
