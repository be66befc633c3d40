/*
 * Holds the settings and children of a complex-type schema component. Property setters store
 * string and integer values by numeric key, and addChild sorts each child component by its kind
 * into a single slot or into a growing list. Every field is transient, so writeObject and
 * readObject serialize them by hand in one fixed order. The constructor registers the component
 * under XsdNodes.COMPLEX_TYPE and sets enabled to true; mixed, nillable, minOccurs and maxOccurs
 * start at false or 0 until set.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ComplexType extends SchemaComponent {
   protected transient boolean mixed;
   protected transient int minOccurs;
   protected transient int maxOccurs;
   protected transient String name;
   protected transient boolean nillable;
   protected transient String namespace;
   protected transient boolean enabled;
   protected transient ContentModelNode annotation;
   protected transient SchemaComponent particle;
   protected transient SchemaComponent group;
   /**
    * Both lists stay null until the first child of a matching kind arrives, so code reading a type
    * with no such children must handle null.
    */
   protected transient ObjectList childList;
   protected transient EntityDeclNode keyConstraint;
   protected transient ObjectList attributeList;

   protected ComplexType(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.COMPLEX_TYPE);
      this.enabled = true;
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      // Keys not listed are ignored without error; the three boolean keys go through
      // XmlValues.parseBoolean instead of being stored as text.
      switch(key) {
      case 2:
         this.name = value;
         break;
      case 5:
         this.namespace = value;
         break;
      case 11:
         this.mixed = XmlValues.parseBoolean(value);
         break;
      case 14:
         this.nillable = XmlValues.parseBoolean(value);
         break;
      case 15:
         this.enabled = XmlValues.parseBoolean(value);
      default:
      }
   }

   @Override
   protected void setIntProperty(int key, int value) throws XmlException {
      // Only keys 12 and 13 are stored; any other integer key leaves the counts unchanged.
      switch(key) {
      case 12:
         this.minOccurs = value;
         break;
      case 13:
         this.maxOccurs = value;
      default:
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      // Kinds 1, 8 and 21 may repeat and collect in lists; every other accepted kind fills one
      // slot. A second child for an occupied slot throws code "1": for example, a kind-6 child
      // after a kind-4 child fails, because both target particle.
      switch(child.kind) {
      case 1:
      case 8:
         if (this.childList == null) {
            this.childList = new ObjectList();
         }

         this.childList.add(child);
         break;
      case 4:
      case 6:
      case 7:
         if (this.particle != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         this.particle = child;
         break;
      case 9:
      case 10:
      case 11:
      case 12:
         if (this.group != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         this.group = child;
         break;
      case 14:
         if (this.keyConstraint != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         // The cast means a kind-14 component of another class fails with ClassCastException
         // before it is stored.
         this.keyConstraint = (EntityDeclNode)child;
         break;
      case 21:
         if (this.attributeList == null) {
            this.attributeList = new ObjectList();
         }

         this.attributeList.add(child);
         break;
      case 23:
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         this.annotation = (ContentModelNode)child;
         break;
      default:
         // Any kind not listed above is rejected with code "3", so the accepted child kinds are
         // exactly those in the cases.
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }

   }

   /**
    * The field order here must match readObject exactly. Nullable strings go through the XmlUtils
    * helpers, and child components and lists are written as objects.
    */
   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      stream.writeBoolean(this.mixed);
      stream.writeInt(this.minOccurs);
      stream.writeInt(this.maxOccurs);
      XmlUtils.writeNullableString(stream, this.name);
      stream.writeBoolean(this.nillable);
      XmlUtils.writeNullableString(stream, this.namespace);
      stream.writeBoolean(this.enabled);
      stream.writeObject(this.annotation);
      stream.writeObject(this.particle);
      stream.writeObject(this.group);
      stream.writeObject(this.childList);
      stream.writeObject(this.keyConstraint);
      stream.writeObject(this.attributeList);
   }

   /**
    * Reads fields in the same order as writeObject; if the order differs, every later field
    * shifts, and the casts fail or assign the wrong values.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.mixed = stream.readBoolean();
      this.minOccurs = stream.readInt();
      this.maxOccurs = stream.readInt();
      this.name = XmlUtils.readNullableString(stream);
      this.nillable = stream.readBoolean();
      this.namespace = XmlUtils.readNullableString(stream);
      this.enabled = stream.readBoolean();
      this.annotation = (ContentModelNode)stream.readObject();
      this.particle = (SchemaComponent)stream.readObject();
      this.group = (SchemaComponent)stream.readObject();
      this.childList = (ObjectList)stream.readObject();
      this.keyConstraint = (EntityDeclNode)stream.readObject();
      this.attributeList = (ObjectList)stream.readObject();
   }
}
