/*
 * Builds the XML document tree and the DTD records while a shift-reduce parser reduces grammar
 * productions. The reduce method receives a production number and the parser's value stack. It
 * reads the right-hand values at fixed offsets below top, builds nodes, lists or strings from
 * them, and returns the result wrapped in an ActionResult tagged with the left-hand symbol. Open
 * elements live on the owning DocumentParser's contextStack: start tags push, close tags pop and
 * match, and content reductions attach to whatever element is on top. Declaration, doctype, root
 * and header items go into the container held in current, and items after the root go into the
 * parser document's footer.
 */
package com.valsalia.xml.parse;

import com.valsalia.global.ObjectList;
import com.valsalia.global.ObjectStack;
import com.valsalia.global.TypeConverter;
import com.valsalia.parser.ActionResult;
import com.valsalia.parser.ShiftReduceParser;
import com.valsalia.xml.CDataSection;
import com.valsalia.xml.CharReference;
import com.valsalia.xml.Utf8Codec;
import com.valsalia.xml.DoctypeNode;
import com.valsalia.xml.Element2;
import com.valsalia.xml.CharEntity;
import com.valsalia.xml.QName;
import com.valsalia.xml.XmlAttribute;
import com.valsalia.xml.XmlComment;
import com.valsalia.xml.XmlContainer;
import com.valsalia.xml.XmlDeclaration;
import com.valsalia.xml.XmlElement;
import com.valsalia.xml.XmlException;
import com.valsalia.xml.XmlPercentRef;
import com.valsalia.xml.XmlUtils;
import com.valsalia.xml.ProcessingInstruction;

/**
 * Keeps no parse state of its own apart from its two fields; element nesting, namespace scopes and
 * event delivery all go through parser.
 */
class ParserActions {
   /**
    * Owning parser. It must be set before element or DTD actions run, because those actions
    * dereference it without a null check.
    */
   DocumentParser parser;
   /**
    * Container that receives document-level results. Every action that writes to it checks for
    * null first, so when there is no container those results are dropped.
    */
   XmlContainer current;

   /**
    * Runs the semantic action of the given grammar production and returns the reduced symbol.
    */
   public final ActionResult reduce(int action, ShiftReduceParser driver, ObjectStack stack, int top) throws XmlException {
      // error is assigned only just before a throw, so every return that passes it yields a symbol
      // whose value is null.
      XmlDeclaration declaration = null;
      XmlException error = null;
      ObjectList list;
      DoctypeNode doctype;
      switch(action) {
      case 0:
         // Accept: the start symbol's value sits one slot below the top, and driver.stop() is
         // called before that value is returned.
         Object startValue = ((ActionResult)stack.get(top - 1)).value;
         driver.stop();
         return new ActionResult(0, startValue);
      case 1:
         return new ActionResult(2, null);
      case 2:
      case 3:
         return new ActionResult(3, null);
      case 4:
         // The XML declaration is the last right-hand value. The container keeps it, and the
         // reduced symbol itself carries no value.
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 0)).value;
         if (this.current != null) {
            this.current.declaration = declaration;
         }

         return new ActionResult(4, error);
      case 5:
         // Each item is appended to the container's doctype list. The list is created on the first
         // item, so it keeps source order and stays null when there are no items.
         Object prologItem = ((ActionResult)stack.get(top - 0)).value;
         if (this.current != null) {
            if (this.current.doctype == null) {
               this.current.doctype = new ObjectList();
            }

            this.current.doctype.add(prologItem);
         }

         return new ActionResult(4, error);
      case 6:
         // Stores the root element value on the container. A second reduction of this production
         // would replace the stored value.
         DoctypeNode rootNode = (DoctypeNode)((ActionResult)stack.get(top - 0)).value;
         if (this.current != null) {
            this.current.root = rootNode;
         }

         return new ActionResult(5, error);
      case 7:
         // Header items collect the same way as doctype items: the list is created lazily and then
         // appended to in source order.
         Object headerItem = ((ActionResult)stack.get(top - 0)).value;
         if (this.current != null) {
            if (this.current.header == null) {
               this.current.header = new ObjectList();
            }

            this.current.header.add(headerItem);
         }

         return new ActionResult(5, error);
      case 8:
         // Cases 8 to 13 pass a declaration value, or null, up unchanged under symbol 8 or 9.
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(8, declaration);
      case 9:
         return new ActionResult(8, null);
      case 10:
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(8, declaration);
      case 11:
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(9, declaration);
      case 12:
         return new ActionResult(9, null);
      case 13:
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(9, declaration);
      case 14: {
         // Element completed in one reduction at document level: the element is one slot below the
         // top and its end token is on top. Unlike case 17, this case neither consults
         // contextStack nor attaches the element to a parent.
         XmlElement element = (XmlElement)((ActionResult)stack.get(top - 1)).value;
         ActionResult endToken = (ActionResult)stack.get(top - 0);
         // A DeferredNode whose readyState is negative has not yet absorbed its end token, so it
         // is updated before listeners see it. Nodes whose state is already non-negative are left
         // as they are.
         if (element instanceof DeferredNode && ((DeferredNode)element).readyState < 0) {
            ((DeferredNode)element).updateState(endToken);
         }

         // Both events go out together and nothing is pushed, so no close tag is expected for this
         // element. The first event carries the element object; the second carries only its names.
         this.parser.notifyEvent(512, 514, element.getQualifiedName(), element.getNamespace(), element.getLocalName(), element);
         this.parser.notifyEvent(512, 515, element.getQualifiedName(), element.getNamespace(), element.getLocalName());
         // Balances the pushScope made in case 25; without it, this element's scope would stay
         // open for whatever follows.
         if (this.parser.namespacesEnabled) {
            this.parser.flushNames();
         }

         return new ActionResult(7, error);
      }
      case 15: {
         // Document-level start tag with content to follow: pushing the element lets content
         // reductions attach to it and lets case 16 match its close tag. The closing event is
         // deferred until case 16.
         XmlElement element = (XmlElement)((ActionResult)stack.get(top - 1)).value;
         ActionResult endToken = (ActionResult)stack.get(top - 0);
         this.parser.notifyEvent(512, 514, element.getQualifiedName(), element.getNamespace(), element.getLocalName(), element);
         this.parser.contextStack.push(element);
         return new ActionResult(7, error);
      }
      case 16: {
         // Close tag: its name is one slot below the top, and its end token is on top.
         QName closeName = (QName)((ActionResult)stack.get(top - 1)).value;
         ActionResult endToken = (ActionResult)stack.get(top - 0);
         // An empty contextStack means the close tag has no open element, and that is fatal.
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "</" + closeName.getPrefix() + "> has not the match of <" + closeName.getPrefix() + ">.");
            throw error;
         } else {
            // The open element is popped before the comparison. On a mismatch it is therefore
            // already off the stack when finishContexts receives it, just before the throw.
            XmlElement openElement = (XmlElement)this.parser.contextStack.pop();
            // Names are compared by exact string equality of getPrefix, so <a> closed by </b>
            // takes this branch and throws.
            if (!openElement.getPrefix().equals(closeName.getPrefix())) {
               this.parser.finishContexts(openElement);
               error = new XmlException(2, "3", "<" + closeName.getPrefix() + "> does not close <" + openElement.getPrefix() + ">.");
               throw error;
            } else {
               // The DeferredNode is finished here rather than at the start tag, because the close
               // tag's token only becomes available now.
               if (openElement instanceof DeferredNode && ((DeferredNode)openElement).readyState < 0) {
                  ((DeferredNode)openElement).updateState(endToken);
               }

               // Only the closing event is sent here. The opening event went out when case 15 or
               // 18 pushed the element.
               this.parser.notifyEvent(512, 515, openElement.getQualifiedName(), openElement.getNamespace(), openElement.getLocalName());
               if (this.parser.namespacesEnabled) {
                  this.parser.flushNames();
               }

               return new ActionResult(7, error);
            }
         }
      }
      case 17: {
         // Nested counterpart of case 14. The element needs an open parent on contextStack, and
         // the parent receives it through addValue before any event is sent.
         XmlElement element = (XmlElement)((ActionResult)stack.get(top - 1)).value;
         ActionResult endToken = (ActionResult)stack.get(top - 0);
         // With nothing open, a second element at document level is rejected.
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "</" + element.getPrefix() + "> can not be another root element.");
            throw error;
         }

         // peek rather than pop, because the parent must stay open for further children.
         XmlElement parent = (XmlElement)this.parser.contextStack.peek();
         this.parser.addValue(parent, element);
         if (element instanceof DeferredNode && ((DeferredNode)element).readyState < 0) {
            ((DeferredNode)element).updateState(endToken);
         }

         this.parser.notifyEvent(512, 514, element.getQualifiedName(), element.getNamespace(), element.getLocalName(), element);
         this.parser.notifyEvent(512, 515, element.getQualifiedName(), element.getNamespace(), element.getLocalName());
         if (this.parser.namespacesEnabled) {
            this.parser.flushNames();
         }

         return new ActionResult(7, error);
      }
      case 18: {
         // Nested counterpart of case 15: the element is attached to the current parent, then
         // pushed. It stays the parent of what follows until case 16 pops it at its close tag.
         XmlElement element = (XmlElement)((ActionResult)stack.get(top - 1)).value;
         ActionResult endToken = (ActionResult)stack.get(top - 0);
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "</" + element.getPrefix() + "> can not be another root element.");
            throw error;
         }

         XmlElement parent = (XmlElement)this.parser.contextStack.peek();
         this.parser.addValue(parent, element);
         this.parser.notifyEvent(512, 514, element.getQualifiedName(), element.getNamespace(), element.getLocalName(), element);
         this.parser.contextStack.push(element);
         return new ActionResult(7, error);
      }
      case 19: {
         // Character data is legal only inside an element. Outside one, the action throws instead
         // of storing the text.
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "CharData" + text + " can not be part of Misc.");
            throw error;
         }

         XmlElement parent = (XmlElement)this.parser.contextStack.peek();
         this.parser.addValue(parent, text);
         return new ActionResult(7, error);
      }
      case 20: {
         // References follow the same rule as character data: they attach to the open element, and
         // outside any element they are fatal.
         Object reference = ((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "Reference" + reference + " can not be part of Misc.");
            throw error;
         }

         XmlElement parent = (XmlElement)this.parser.contextStack.peek();
         this.parser.addValue(parent, reference);
         return new ActionResult(7, error);
      }
      case 21: {
         // A CDATA section built by case 27 attaches to the open element. With no open element it
         // is fatal, like text.
         CDataSection cdata = (CDataSection)((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0) {
            error = new XmlException(2, "3", "CDSect" + cdata + " can not be part of Misc.");
            throw error;
         }

         XmlElement parent = (XmlElement)this.parser.contextStack.peek();
         this.parser.addValue(parent, cdata);
         return new ActionResult(7, error);
      }
      case 22: {
         // Processing instructions are accepted at both levels. Inside an element they become its
         // content; outside, they go to the document footer, which is created on first use. When
         // there is no document they are dropped.
         ProcessingInstruction instruction = (ProcessingInstruction)((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0) {
            if (this.parser.document != null) {
               if (this.parser.document.footer == null) {
                  this.parser.document.footer = new ObjectList();
               }

               this.parser.document.footer.add(instruction);
            }
         } else {
            XmlElement parent = (XmlElement)this.parser.contextStack.peek();
            this.parser.addValue(parent, instruction);
         }

         return new ActionResult(7, error);
      }
      case 23: {
         // Comments follow the same two-level rule as processing instructions: element content
         // when an element is open, otherwise the footer.
         XmlComment comment = (XmlComment)((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0) {
            if (this.parser.document != null) {
               if (this.parser.document.footer == null) {
                  this.parser.document.footer = new ObjectList();
               }

               this.parser.document.footer.add(comment);
            }
         } else {
            XmlElement parent = (XmlElement)this.parser.contextStack.peek();
            this.parser.addValue(parent, comment);
         }

         return new ActionResult(7, error);
      }
      case 24: {
         // This text is kept in the footer only when no element is open and a document exists.
         // Inside an element, this production adds nothing.
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         if (this.parser.contextStack.getSize() == 0 && this.parser.document != null) {
            if (this.parser.document.footer == null) {
               this.parser.document.footer = new ObjectList();
            }

            this.parser.document.footer.add(text);
         }

         return new ActionResult(7, error);
      }
      case 25: {
         // Start tag: the opening token is one slot below the top and the tag name is on top;
         // createContext builds the element from both.
         ActionResult startToken = (ActionResult)stack.get(top - 1);
         QName elementTag = (QName)((ActionResult)stack.get(top - 0)).value;
         // Every start tag opens a scope of the name pool, so prefix bindings from an earlier tag
         // do not leak into this one; flushNames closes it with the element.
         if (this.parser.namespacesEnabled) {
            this.parser.namePool.pushScope();
         }

         // The element is not attached or pushed yet. Case 26 first adds its attributes, and then
         // cases 14 to 18 place it once the tag's end is reduced.
         XmlElement element = this.parser.createContext(elementTag, startToken);
         return new ActionResult(13, element);
      }
      case 26: {
         // Attribute on a tag under construction: element, name and value occupy the three top
         // slots. The same element is returned, so the next attribute finds it again at top - 2.
         XmlElement element = (XmlElement)((ActionResult)stack.get(top - 2)).value;
         QName attrName = (QName)((ActionResult)stack.get(top - 1)).value;
         String attrValue = (String)((ActionResult)stack.get(top - 0)).value;
         XmlAttribute attribute = new XmlAttribute(attrName, attrValue);
         // With namespaces enabled, a non-empty value goes through namePool.resolve and an empty
         // value is replaced by namePool.getDefaultUri. A null value is kept as it is in both
         // modes.
         if (this.parser.namespacesEnabled && attribute.getValue() != null) {
            if (attribute.getValue().length() > 0) {
               attribute.setValue(this.parser.namePool.resolve(attribute.getValue()));
            } else {
               attribute.setValue(this.parser.namePool.getDefaultUri());
            }
         }

         element.addAttributeChecked(attribute, false);
         return new ActionResult(13, element);
      }
      case 27: {
         // The CDATA body becomes a CDataSection. Listeners get the raw text plus a phase notice
         // before case 21 attaches the section.
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         CDataSection cdata = new CDataSection(text);
         this.parser.notifyEvent(512, 513, text);
         this.parser.notifyPhase(256, 259);
         return new ActionResult(32, cdata);
      }
      case 28:
         // Cases 28 to 30 pass the item up under symbol 10, with its type checked by the cast.
         return new ActionResult(10, (String)((ActionResult)stack.get(top - 0)).value);
      case 29:
         return new ActionResult(10, (ProcessingInstruction)((ActionResult)stack.get(top - 0)).value);
      case 30:
         return new ActionResult(10, (XmlComment)((ActionResult)stack.get(top - 0)).value);
      case 31: {
         // Processing instruction: the target is two slots below the top and the data buffer one
         // slot below. A null buffer, which case 33 yields when there is no data, becomes null
         // data rather than an empty string.
         String target = (String)((ActionResult)stack.get(top - 2)).value;
         StringBuffer buffer = (StringBuffer)((ActionResult)stack.get(top - 1)).value;
         String data = buffer == null ? null : buffer.toString();
         ProcessingInstruction instruction;
         instruction = new ProcessingInstruction(target, data);
         this.parser.notifyEvent(512, 521, target, data);
         return new ActionResult(29, instruction);
      }
      case 32: {
         // The comment text becomes an XmlComment, and listeners receive the text before the
         // comment is placed by case 23 or carried up by case 30 or 55.
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         XmlComment comment;
         comment = new XmlComment(text);
         this.parser.notifyEvent(256, 257, text);
         return new ActionResult(31, comment);
      }
      case 33:
         // Empty start of the data accumulator. Case 34 or 35 creates the buffer only when the
         // first piece arrives.
         return new ActionResult(30, null);
      case 34: {
         // Appends one piece to the running buffer. append returns the same StringBuffer, so the
         // whole chain shares one buffer; pieces "a" then "b" yield "ab".
         StringBuffer buffer = (StringBuffer)((ActionResult)stack.get(top - 1)).value;
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         if (buffer == null) {
            buffer = new StringBuffer();
         }

         buffer = buffer.append(text);
         return new ActionResult(30, buffer);
      }
      case 35: {
         // Same accumulation as case 34, creating the buffer on the first piece.
         StringBuffer buffer = (StringBuffer)((ActionResult)stack.get(top - 1)).value;
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         if (buffer == null) {
            buffer = new StringBuffer();
         }

         buffer = buffer.append(text);
         return new ActionResult(30, buffer);
      }
      case 36:
         return new ActionResult(1, null);
      case 37:
         return new ActionResult(1, null);
      case 38: {
         // DOCTYPE with only a name: the node's name comes from getPrefix of the QName, and the
         // events sent match those of case 40.
         QName doctypeName = (QName)((ActionResult)stack.get(top - 1)).value;
         doctype = new DoctypeNode();
         doctype.name = doctypeName.getPrefix();
         this.parser.notifyEvent(256, 262, doctypeName.getPrefix(), null, null);
         this.parser.notifyPhase(256, 263);
         return new ActionResult(6, doctype);
      }
      case 39: {
         // Completes a doctype node built earlier, found four slots down. The declaration value
         // goes into internalSubset and the list into externalSubset, replacing any list already
         // set there.
         doctype = (DoctypeNode)((ActionResult)stack.get(top - 4)).value;
         declaration = (XmlDeclaration)((ActionResult)stack.get(top - 2)).value;
         list = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         doctype.internalSubset = declaration;
         doctype.externalSubset = list;
         this.parser.notifyPhase(256, 263);
         return new ActionResult(6, doctype);
      }
      case 40: {
         // Name and declaration list, without external IDs: the name is four slots down and the
         // list two slots down.
         QName doctypeName = (QName)((ActionResult)stack.get(top - 4)).value;
         list = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         doctype = new DoctypeNode();
         doctype.name = doctypeName.getPrefix();
         doctype.externalSubset = list;
         this.parser.notifyEvent(256, 262, doctypeName.getPrefix(), null, null);
         this.parser.notifyPhase(256, 263);
         return new ActionResult(6, doctype);
      }
      case 41: {
         // External-ID form: the two-entry array from case 102 or 103 is stored as publicIds, and
         // its entries, public first and system second, are passed to eventSink.sendEvent. For the
         // system-only form the public entry is null.
         QName doctypeName = (QName)((ActionResult)stack.get(top - 1)).value;
         String[] externalIds;
         doctype = new DoctypeNode();
         doctype.name = doctypeName.getPrefix();
         doctype.publicIds = externalIds = (String[])((ActionResult)stack.get(top - 0)).value;
         this.parser.eventSink.sendEvent(20, "[dtd]", externalIds[0], externalIds[1], false);
         return new ActionResult(12, doctype);
      }
      case 42: {
         // Same as case 41, but with a declaration list one slot below the top, which is stored as
         // externalSubset.
         QName doctypeName = (QName)((ActionResult)stack.get(top - 4)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 3)).value;
         list = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         doctype = new DoctypeNode();
         doctype.name = doctypeName.getPrefix();
         doctype.publicIds = externalIds;
         doctype.externalSubset = list;
         this.parser.eventSink.sendEvent(20, "[dtd]", externalIds[0], externalIds[1], false);
         return new ActionResult(12, doctype);
      }
      case 43:
         // Declaration-list accumulator, null until the first item arrives.
         return new ActionResult(14, null);
      case 44: {
         // Cases 44 to 46 each append one item, creating the list on the first one. All three
         // reduce to symbol 14, so different kinds of declarations share one list in source order.
         list = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         Object item = ((ActionResult)stack.get(top - 0)).value;
         if (list == null) {
            list = new ObjectList();
         }

         list.add(item);
         return new ActionResult(14, list);
      }
      case 45: {
         list = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         Object item = ((ActionResult)stack.get(top - 0)).value;
         if (list == null) {
            list = new ObjectList();
         }

         list.add(item);
         return new ActionResult(14, list);
      }
      case 46: {
         list = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         Object item = ((ActionResult)stack.get(top - 0)).value;
         if (list == null) {
            list = new ObjectList();
         }

         list.add(item);
         return new ActionResult(14, list);
      }
      case 47:
      case 48:
      case 49:
         return new ActionResult(48, null);
      case 50:
      case 51:
      case 52:
      case 53:
         return new ActionResult(15, null);
      case 54:
         // Processing instructions and comments inside declarations keep their value. The other
         // markup cases above reduce to null.
         ProcessingInstruction markupInstruction = (ProcessingInstruction)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(15, markupInstruction);
      case 55:
         XmlComment markupComment = (XmlComment)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(15, markupComment);
      case 56:
         XmlPercentRef peReference = (XmlPercentRef)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(16, peReference);
      case 57:
         String declText = (String)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(16, declText);
      case 58:
         String peName = (String)((ActionResult)stack.get(top - 0)).value;
         // Parameter-entity references become XmlPercentRef nodes that hold only the name; cases
         // 58 and 59 build the same node.
         XmlPercentRef percentRef = new XmlPercentRef(peName);
         return new ActionResult(25, percentRef);
      case 59:
         String peNameAlt = (String)((ActionResult)stack.get(top - 0)).value;
         percentRef = new XmlPercentRef(peNameAlt);
         return new ActionResult(25, percentRef);
      case 60: {
         // Element declaration: the name is two slots down and the content model one slot down.
         // The model, which is a string, list or pair built by cases 61 to 85, is flattened with
         // '|' separators by Utf8Codec.joinToString and sent as an event; nothing is stored here.
         QName elementName = (QName)((ActionResult)stack.get(top - 2)).value;
         Object model = ((ActionResult)stack.get(top - 1)).value;
         this.parser.notifyEvent(1280, 1282, elementName.getPrefix(), Utf8Codec.joinToString(model, '|'));
         return new ActionResult(17, error);
      }
      case 61:
         // Content specs are plain strings for the two keyword forms. Cases 63 and 64 pass through
         // a model that is already built.
         return new ActionResult(36, "EMPTY");
      case 62:
         return new ActionResult(36, "ANY");
      case 63:
      case 64:
         return new ActionResult(36, ((ActionResult)stack.get(top - 0)).value);
      case 65:
         return new ActionResult(37, "(#PCDATA)");
      case 66:
         return new ActionResult(37, "(#PCDATA)*");
      case 67:
         // Mixed content with names: the name list sits two slots down, and its own toString
         // output forms the middle of the model string, so that output's format decides the
         // separators in the result.
         ObjectList choices = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         String mixedModel = "(#PCDATA|" + choices.toString() + ")*";
         return new ActionResult(37, mixedModel);
      case 68:
         return new ActionResult(40, ((ActionResult)stack.get(top - 0)).value);
      case 69:
         // A particle with an occurrence suffix becomes the two-element array {particle, suffix};
         // for example, a group followed by * becomes {list, "*"}.
         Object particle = ((ActionResult)stack.get(top - 1)).value;
         Object occurrence = ((ActionResult)stack.get(top - 0)).value;
         Object[] pair = new Object[]{particle, occurrence};
         return new ActionResult(40, pair);
      case 70:
         return new ActionResult(38, "?");
      case 71:
         return new ActionResult(38, "*");
      case 72:
         return new ActionResult(38, "+");
      case 73:
      case 74:
         // Cases 73 and 74 pass up either a choice list or a sequence list unchanged.
         return new ActionResult(39, (ObjectList)((ActionResult)stack.get(top - 0)).value);
      case 75: {
         Object item = ((ActionResult)stack.get(top - 0)).value;
         // A choice starts as a one-item list. Case 76 appends each further alternative in place,
         // so the same list object travels upward.
         ObjectList choice = new ObjectList(10);
         choice.add(item);
         return new ActionResult(43, choice);
      }
      case 76: {
         ObjectList choice = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         Object item = ((ActionResult)stack.get(top - 0)).value;
         choice.add(item);
         return new ActionResult(43, choice);
      }
      case 77: {
         // A sequence starts with two operands, the values two slots down and on top, skipping the
         // value between them. Case 78 appends further items to the same list in place.
         Object first = ((ActionResult)stack.get(top - 2)).value;
         Object second = ((ActionResult)stack.get(top - 0)).value;
         ObjectList sequence = new ObjectList(10);
         sequence.add(first);
         sequence.add(second);
         return new ActionResult(44, sequence);
      }
      case 78: {
         ObjectList sequence = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         Object next = ((ActionResult)stack.get(top - 0)).value;
         sequence.add(next);
         return new ActionResult(44, sequence);
      }
      case 79:
         return new ActionResult(42, ((ActionResult)stack.get(top - 0)).value);
      case 80:
         // Same {item, suffix} pairing as case 69, for content particles.
         Object cpItem = ((ActionResult)stack.get(top - 1)).value;
         Object cpSuffix = ((ActionResult)stack.get(top - 0)).value;
         Object[] cpPair = new Object[]{cpItem, cpSuffix};
         return new ActionResult(42, cpPair);
      case 81:
         // Cases 81 to 83 yield a content particle that is either a single name or a nested list.
         return new ActionResult(41, (QName)((ActionResult)stack.get(top - 0)).value);
      case 82:
      case 83:
         return new ActionResult(41, (ObjectList)((ActionResult)stack.get(top - 0)).value);
      case 84:
         // Cases 84 and 85 return the list one slot below the top, dropping the value above it.
         return new ActionResult(46, (ObjectList)((ActionResult)stack.get(top - 1)).value);
      case 85:
         return new ActionResult(45, (ObjectList)((ActionResult)stack.get(top - 1)).value);
      case 86:
         // End of an attribute-list declaration: the Element2 built by cases 87 to 91 is read, but
         // the reduced symbol carries no value.
         Element2 declaredElement = (Element2)((ActionResult)stack.get(top - 2)).value;
         return new ActionResult(18, error);
      case 87:
         // Starts an attribute-list declaration. An existing Element2 for the name is reused,
         // otherwise a new one is made, and registerElement is called either way, so repeated
         // lists for one element add to the same object.
         QName elementName = (QName)((ActionResult)stack.get(top - 0)).value;
         Element2 elementDecl = this.parser.findElement(elementName);
         if (elementDecl == null) {
            elementDecl = new Element2(elementName);
         }

         this.parser.registerElement(elementDecl);
         return new ActionResult(35, elementDecl);
      case 88: {
         // Cases 88 to 91 each add one attribute definition to the owner and return the owner, so
         // the next definition finds it at the same kind of offset. They pass 2, 1, 3 and 0 as the
         // fourth argument, and only 90 and 91 pass a default value.
         Element2 owner = (Element2)((ActionResult)stack.get(top - 3)).value;
         QName attrName = (QName)((ActionResult)stack.get(top - 2)).value;
         Object attrType = ((ActionResult)stack.get(top - 1)).value;
         this.parser.addAttributeNode(owner, attrName, attrType, 2, null);
         return new ActionResult(35, owner);
      }
      case 89: {
         Element2 owner = (Element2)((ActionResult)stack.get(top - 3)).value;
         QName attrName = (QName)((ActionResult)stack.get(top - 2)).value;
         Object attrType = ((ActionResult)stack.get(top - 1)).value;
         this.parser.addAttributeNode(owner, attrName, attrType, 1, null);
         return new ActionResult(35, owner);
      }
      case 90: {
         // Here the default value is on top and one extra value lies between it and the type, so
         // the owner is four slots down instead of three.
         Element2 owner = (Element2)((ActionResult)stack.get(top - 4)).value;
         QName attrName = (QName)((ActionResult)stack.get(top - 3)).value;
         Object attrType = ((ActionResult)stack.get(top - 2)).value;
         String defaultValue = (String)((ActionResult)stack.get(top - 0)).value;
         this.parser.addAttributeNode(owner, attrName, attrType, 3, defaultValue);
         return new ActionResult(35, owner);
      }
      case 91: {
         Element2 owner = (Element2)((ActionResult)stack.get(top - 3)).value;
         QName attrName = (QName)((ActionResult)stack.get(top - 2)).value;
         Object attrType = ((ActionResult)stack.get(top - 1)).value;
         String defaultValue = (String)((ActionResult)stack.get(top - 0)).value;
         this.parser.addAttributeNode(owner, attrName, attrType, 0, defaultValue);
         return new ActionResult(35, owner);
      }
      case 92:
         return new ActionResult(19, null);
      case 93: {
         // Internal general entity: the name and literal value are the top two values.
         // getOrCreateCached is called with kind 1, and the event uses the bare name.
         String entityName = (String)((ActionResult)stack.get(top - 1)).value;
         String entityValue = (String)((ActionResult)stack.get(top - 0)).value;
         this.parser.getOrCreateCached(entityName, entityValue, 1);
         this.parser.notifyEvent(1280, 1284, entityName, entityValue);
         return new ActionResult(21, error);
      }
      case 94: {
         String entityName = (String)((ActionResult)stack.get(top - 1)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 0)).value;
         // External general entity: the public and system IDs from case 102 or 103 go to
         // getOrCreateNode together with eventSink.currentEntity. No event is sent.
         this.parser.getOrCreateNode(this.parser.eventSink.currentEntity, entityName, externalIds[0], externalIds[1], 1);
         return new ActionResult(21, error);
      }
      case 95: {
         // Entity with a notation: the name is three slots down and the notation name is on top.
         // Both resolveNode and the event receive the two IDs and the notation.
         String entityName = (String)((ActionResult)stack.get(top - 3)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 2)).value;
         String notation = (String)((ActionResult)stack.get(top - 0)).value;
         this.parser.resolveNode(this.parser.eventSink.currentEntity, entityName, externalIds[0], externalIds[1], notation, 1);
         this.parser.notifyEvent(768, 770, entityName, externalIds[0], externalIds[1], notation);
         return new ActionResult(21, error);
      }
      case 96: {
         // Parameter-entity counterpart of case 93: kind 2, and the event name gets a % prefix, so
         // entity x is reported as %x.
         String entityName = (String)((ActionResult)stack.get(top - 1)).value;
         String entityValue = (String)((ActionResult)stack.get(top - 0)).value;
         this.parser.getOrCreateCached(entityName, entityValue, 2);
         this.parser.notifyEvent(1280, 1284, "%" + entityName, entityValue);
         return new ActionResult(21, error);
      }
      case 97: {
         String entityName = (String)((ActionResult)stack.get(top - 1)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 0)).value;
         // Parameter-entity counterpart of case 94, using kind 2 and likewise sending no event.
         this.parser.getOrCreateNode(this.parser.eventSink.currentEntity, entityName, externalIds[0], externalIds[1], 2);
         return new ActionResult(21, error);
      }
      case 98: {
         // An entity reference from case 100 or 101 is passed up unchanged under symbol 26.
         CharEntity entityRef = (CharEntity)((ActionResult)stack.get(top - 0)).value;
         return new ActionResult(26, entityRef);
      }
      case 99: {
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         // The reference text is wrapped in a CharReference, and the node is passed up under the
         // same symbol as entity references.
         CharReference charRef = new CharReference(text);
         return new ActionResult(26, charRef);
      }
      case 100: {
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         // Cases 100 and 101 both wrap the reference text in a CharEntity.
         CharEntity entityRef = new CharEntity(text);
         return new ActionResult(27, entityRef);
      }
      case 101: {
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         CharEntity entityRef = new CharEntity(text);
         return new ActionResult(27, entityRef);
      }
      case 102: {
         // External IDs are two-slot arrays with the public ID first; this system-only form leaves
         // slot 0 null. Consumers index [0] and [1] without a length check. Each ID passes through
         // XmlUtils.normalizeSpace before it is stored.
         String systemId = (String)((ActionResult)stack.get(top - 0)).value;
         String[] externalIds = new String[]{null, XmlUtils.normalizeSpace(systemId)};
         return new ActionResult(11, externalIds);
      }
      case 103: {
         String publicId = (String)((ActionResult)stack.get(top - 1)).value;
         String systemId = (String)((ActionResult)stack.get(top - 0)).value;
         String[] externalIds = new String[]{XmlUtils.normalizeSpace(publicId), XmlUtils.normalizeSpace(systemId)};
         return new ActionResult(11, externalIds);
      }
      case 104: {
         // Notation with a full external ID: only an event is sent, carrying the public and system
         // IDs.
         String notationName = (String)((ActionResult)stack.get(top - 2)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 1)).value;
         this.parser.notifyEvent(768, 769, notationName, externalIds[0], externalIds[1]);
         return new ActionResult(20, error);
      }
      case 105: {
         // Public-only notation: the name is three slots down and the public ID one slot down. The
         // ID is space-normalized and the system slot is sent as null.
         String notationName = (String)((ActionResult)stack.get(top - 3)).value;
         String publicId = (String)((ActionResult)stack.get(top - 1)).value;
         this.parser.notifyEvent(768, 769, notationName, XmlUtils.normalizeSpace(publicId), null);
         return new ActionResult(20, error);
      }
      case 106:
      case 107:
         return new ActionResult(22, null);
      case 108:
         return new ActionResult(23, null);
      case 109:
         return new ActionResult(24, null);
      case 110:
      case 111:
         return new ActionResult(33, null);
      case 112:
      case 113:
         return new ActionResult(28, null);
      case 114: {
         // Cases 114 and 115 send the doctype event without building a node; 115 adds the IDs from
         // case 102 or 103.
         QName doctypeName = (QName)((ActionResult)stack.get(top - 1)).value;
         this.parser.notifyEvent(256, 262, doctypeName.getPrefix(), null, null);
         return new ActionResult(47, error);
      }
      case 115: {
         QName doctypeName = (QName)((ActionResult)stack.get(top - 2)).value;
         String[] externalIds = (String[])((ActionResult)stack.get(top - 1)).value;
         this.parser.notifyEvent(256, 262, doctypeName.getPrefix(), externalIds[0], externalIds[1]);
         return new ActionResult(47, error);
      }
      case 116: {
         // Cases 116 to 123 turn the attribute types into boxed codes 3 to 10 through
         // TypeConverter.boxInt.
         Integer attrKind = TypeConverter.boxInt(3);
         return new ActionResult(49, attrKind);
      }
      case 117: {
         Integer attrKind = TypeConverter.boxInt(4);
         return new ActionResult(49, attrKind);
      }
      case 118: {
         Integer attrKind = TypeConverter.boxInt(5);
         return new ActionResult(49, attrKind);
      }
      case 119: {
         Integer attrKind = TypeConverter.boxInt(6);
         return new ActionResult(49, attrKind);
      }
      case 120: {
         Integer attrKind = TypeConverter.boxInt(7);
         return new ActionResult(49, attrKind);
      }
      case 121: {
         Integer attrKind = TypeConverter.boxInt(8);
         return new ActionResult(49, attrKind);
      }
      case 122: {
         Integer attrKind = TypeConverter.boxInt(9);
         return new ActionResult(49, attrKind);
      }
      case 123: {
         Integer attrKind = TypeConverter.boxInt(10);
         return new ActionResult(49, attrKind);
      }
      case 124: {
         // Enumerated attribute types are instead a two-element array holding code 1 or 2 and the
         // value list, so consumers of symbol 49 must handle both shapes.
         ObjectList values = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         Object[] attrType = new Object[]{TypeConverter.boxInt(1), values};
         return new ActionResult(49, attrType);
      }
      case 125: {
         ObjectList values = (ObjectList)((ActionResult)stack.get(top - 1)).value;
         Object[] attrType = new Object[]{TypeConverter.boxInt(2), values};
         return new ActionResult(49, attrType);
      }
      case 126: {
         String text = (String)((ActionResult)stack.get(top - 0)).value;
         // An enumerated value list starts with one string and grows in place through case 127.
         ObjectList values = new ObjectList();
         values.add(text);
         return new ActionResult(50, values);
      }
      case 127:
         ObjectList tokens = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         String token = (String)((ActionResult)stack.get(top - 0)).value;
         tokens.add(token);
         return new ActionResult(50, tokens);
      case 128: {
         QName tokenName = (QName)((ActionResult)stack.get(top - 0)).value;
         // Same pattern as cases 126 and 127, but with QName entries, extended in place by case
         // 129.
         ObjectList values = new ObjectList();
         values.add(tokenName);
         return new ActionResult(51, values);
      }
      case 129: {
         ObjectList values = (ObjectList)((ActionResult)stack.get(top - 2)).value;
         QName tokenName = (QName)((ActionResult)stack.get(top - 0)).value;
         values.add(tokenName);
         return new ActionResult(51, values);
      }
      default:
         // Any action number outside 0 to 129 means the parse table and this switch disagree, so
         // the reduction throws and parsing stops.
         error = new XmlException("Invalid action number found in internal parse table");
         throw error;
      }
   }
}
