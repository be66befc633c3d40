package com.valsalia.xml;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * xs:any (kind 13): a wildcard with its namespace and processContents texts and an optional
 * annotation.
 */
class SchemaElement extends SchemaComponent {
   protected transient ContentModelNode annotation;
   protected transient String id;
   protected transient String namespace;
   protected transient String processContents;

   protected SchemaElement(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.ANY);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      switch(key) {
      case 2:
         this.id = value;
         break;
      case 20:
         this.namespace = value;
         break;
      case 23:
         this.processContents = value;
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
      default:
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }
   }

   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      XmlUtils.writeNullableString(stream, this.id);
      XmlUtils.writeNullableString(stream, this.namespace);
      XmlUtils.writeNullableString(stream, this.processContents);
      stream.writeObject(this.annotation);
   }

   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.id = XmlUtils.readNullableString(stream);
      this.namespace = XmlUtils.readNullableString(stream);
      this.processContents = XmlUtils.readNullableString(stream);
      this.annotation = (ContentModelNode)stream.readObject();
   }
}
