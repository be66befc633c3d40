/*
 * Holds the settings of one schema element declaration. Integer-keyed setters fill it with string
 * and int attributes, and addChild adds nested components. Particles may repeat, but at most one
 * annotation is accepted. Every field is transient, so its state survives Java serialization only
 * through the private writeObject and readObject pair, which must keep the same field order.
 */
package com.valsalia.xml;

import com.valsalia.global.ObjectList;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

class ElementParticle extends SchemaComponent {
   protected transient boolean nillable;
   /**
    * Set through int key 12 and stored as given, with no range check here.
    */
   protected transient int minOccurs;
   protected transient String elementName;
   protected transient int rank;
   protected transient String type;
   protected transient int ordinal;
   protected transient String ref;
   protected transient int maxOccurs;
   protected transient int length;
   protected transient String substitutionGroup;
   protected transient boolean mixed;
   protected transient String defaultValue;
   /**
    * Normalized selector strings from string key 43, in call order; null until the first one
    * arrives.
    */
   protected transient ObjectList selectors;
   protected transient String xpath;
   protected transient String fixedValue;
   protected transient ContentModelNode annotation;
   /**
    * Nested components of kinds 3, 15, 16, 17, 20 and 26 as passed to addChild; null when none
    * were added.
    */
   protected transient ObjectList particles;

   protected ElementParticle(SchemaDecl context) throws XmlException {
      super(context, XsdNodes.ELEMENT);
   }

   @Override
   protected void setStringProperty(int key, String value) throws XmlException {
      // Keys not listed here are ignored without error, so a key that has no case here leaves this
      // component unchanged.
      switch(key) {
      case 1:
         this.elementName = value;
         break;
      case 2:
         this.ref = value;
         break;
      case 3:
         this.type = value;
         break;
      case 5:
         this.substitutionGroup = value;
         break;
      case 6:
         // Default and fixed values go through normalize before being stored, whereas names, type
         // and references are kept as given.
         this.defaultValue = normalize(value);
         break;
      case 7:
         this.xpath = value;
         break;
      case 8:
         this.fixedValue = normalize(value);
         break;
      case 11:
         this.nillable = XmlValues.parseBoolean(value);
         break;
      // The comparison is exact and case-sensitive, and value must be non-null because equals is
      // called on it; for example "5" yields 5, while anything other than the exact lowercase word
      // goes through parseNonNegativeInt.
      case 18:
         // -1 stands for "unbounded"
         if (value.equals("unbounded")) {
            this.maxOccurs = -1;
         } else {
            this.maxOccurs = XmlValues.parseNonNegativeInt(value);
         }
         break;
      case 19:
         this.length = XmlValues.parseNonNegativeInt(value);
         break;
      case 42:
         this.mixed = XmlValues.parseBoolean(value);
         break;
      case 43:
         // Created lazily so that an element without selectors keeps a null list; each later call
         // adds one more normalized entry.
         if (this.selectors == null) {
            this.selectors = new ObjectList();
         }

         this.selectors.add(normalize(value));
      }

   }

   @Override
   protected void setIntProperty(int key, int value) throws XmlException {
      // Int keys other than 4, 12 and 13 are ignored.
      switch(key) {
      case 4:
         this.ordinal = value;
         break;
      case 12:
         this.minOccurs = value;
         break;
      case 13:
         this.rank = value;
      default:
      }
   }

   @Override
   protected void addChild(SchemaComponent child) throws XmlException {
      // Accepted particle kinds are collected in particles, kind 23 is the single annotation, and
      // any other kind aborts with error code "3".
      switch(child.kind) {
      case 3:
      case 15:
      case 16:
      case 17:
      case 20:
      case 26:
         if (this.particles == null) {
            this.particles = new ObjectList();
         }

         this.particles.add(child);
         break;
      case 23:
         // A second kind-23 child is rejected with code "1" rather than replacing the first.
         if (this.annotation != null) {
            throw new XmlException(2, "1", this.getPrefix() + " doesn't allow more than one " + child.getPrefix());
         }

         // The cast assumes every kind-23 child is a ContentModelNode; otherwise a
         // ClassCastException is thrown.
         this.annotation = (ContentModelNode)child;
         break;
      default:
         throw new XmlException(2, "3", this.getPrefix() + " doesn't allow sub " + child.getPrefix());
      }

   }

   /**
    * Because all fields are transient, this method is what carries them: nullable strings go
    * through XmlUtils, and the lists and annotation go as objects, so null ones are written as
    * null.
    */
   private synchronized void writeObject(ObjectOutputStream stream) throws IOException {
      stream.writeBoolean(this.nillable);
      stream.writeInt(this.minOccurs);
      XmlUtils.writeNullableString(stream, this.elementName);
      stream.writeInt(this.rank);
      XmlUtils.writeNullableString(stream, this.type);
      stream.writeInt(this.ordinal);
      XmlUtils.writeNullableString(stream, this.ref);
      stream.writeInt(this.maxOccurs);
      stream.writeInt(this.length);
      XmlUtils.writeNullableString(stream, this.substitutionGroup);
      stream.writeBoolean(this.mixed);
      XmlUtils.writeNullableString(stream, this.defaultValue);
      stream.writeObject(this.selectors);
      XmlUtils.writeNullableString(stream, this.xpath);
      XmlUtils.writeNullableString(stream, this.fixedValue);
      stream.writeObject(this.annotation);
      stream.writeObject(this.particles);
   }

   /**
    * Reads in exactly the write order; reordering or adding a field on one side alone misaligns
    * every later read, and the casts assume the stream came from writeObject above.
    */
   private synchronized void readObject(ObjectInputStream stream) throws IOException, ClassNotFoundException {
      this.nillable = stream.readBoolean();
      this.minOccurs = stream.readInt();
      this.elementName = XmlUtils.readNullableString(stream);
      this.rank = stream.readInt();
      this.type = XmlUtils.readNullableString(stream);
      this.ordinal = stream.readInt();
      this.ref = XmlUtils.readNullableString(stream);
      this.maxOccurs = stream.readInt();
      this.length = stream.readInt();
      this.substitutionGroup = XmlUtils.readNullableString(stream);
      this.mixed = stream.readBoolean();
      this.defaultValue = XmlUtils.readNullableString(stream);
      this.selectors = (ObjectList)stream.readObject();
      this.xpath = XmlUtils.readNullableString(stream);
      this.fixedValue = XmlUtils.readNullableString(stream);
      this.annotation = (ContentModelNode)stream.readObject();
      this.particles = (ObjectList)stream.readObject();
   }
}
