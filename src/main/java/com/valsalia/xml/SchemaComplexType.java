package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:simpleType (kind 26): a name, an optional annotation and one derivation child, a
 * restriction, list or union.
 */
class SchemaComplexType extends SchemaComponent {
   protected transient ContentModelNode annotation;
   protected transient SchemaComponent derivation;
   protected transient String name;
   protected transient String id;

   protected SchemaComplexType(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.SIMPLE_TYPE);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      switch(key) {
      case 2:
         this.id = value;
         break;
      case 5:
         this.name = normalize(value);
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
      case 27:
      case 28:
      case 29:
         if (this.derivation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow coexistence of " + child.getPrefix() + " and " + this.derivation.getPrefix());
         }

         this.derivation = child;
         break;
      default:
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }
   }

   private synchronized void writeState(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.name);
      XmlUtils.writeNullableString(stream, this.id);
      stream.writeObject(this.annotation);
      stream.writeObject(this.derivation);
   }

   private synchronized void readState(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.name = XmlUtils.readNullableString(stream);
      this.id = XmlUtils.readNullableString(stream);
      this.annotation = (ContentModelNode)stream.readObject();
      this.derivation = (SchemaComponent)stream.readObject();
   }

   private void writeObject(ObjectOutputStream stream) throws IOException {
      stream.defaultWriteObject();
      this.writeState(stream);
   }

   private void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      stream.defaultReadObject();
      this.readState(stream);
   }
}
