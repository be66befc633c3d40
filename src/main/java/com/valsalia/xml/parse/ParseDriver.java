package com.valsalia.xml.parse;

import com.valsalia.parser.ActionResult;
import com.valsalia.xml.QName;
import com.valsalia.xml.XmlException;
import java.util.HashSet;
import java.util.Set;

/**
 * The tokenizer of DocumentParser and its entity manager: it reads the characters of the
 * document and of the entities it includes, and hands the parser one token at a time (the
 * terminals of src/main/cup/xml.cup). An external DTD subset named by the DOCTYPE is read in
 * place right after the DOCTYPE's '&gt;' and ends with an EOE token.
 */
class ParseDriver {
  // terminals of the XML grammar (src/main/cup/xml.cup)
  static final int EOF = 0;
  static final int XMLDECL = 2;
  static final int TEXTDECL = 3;
  static final int S = 4;
  static final int CHARDATA = 5;
  static final int LT = 6;
  static final int QNAME = 7;
  static final int STRING = 8;
  static final int GT = 9;
  static final int SLASHGT = 10;
  static final int ETAGO = 11;
  static final int CHARREF = 12;
  static final int ENTITYREF = 13;
  static final int PEREF = 15;
  static final int CDATA = 17;
  static final int PI_TARGET = 18;
  static final int PI_DATA = 19;
  static final int PI_END = 20;
  static final int COMMENT = 21;
  static final int DOCTYPEO = 22;
  static final int LBRACKET = 23;
  static final int RBRACKET = 24;
  static final int EOE = 25;
  static final int SYSTEM = 26;
  static final int PUBLIC = 27;
  static final int ELEMENTO = 28;
  static final int ATTLISTO = 29;
  static final int ENTITYO = 30;
  static final int NOTATIONO = 31;
  static final int NAME = 32;
  static final int PERCENT = 33;
  static final int NDATA = 34;
  static final int EMPTY = 35;
  static final int ANY = 36;
  static final int PCDATA = 37;
  static final int LPAREN = 38;
  static final int RPAREN = 39;
  static final int PIPE = 40;
  static final int COMMA = 41;
  static final int QMARK = 42;
  static final int STAR = 43;
  static final int PLUS = 44;
  static final int REQUIRED = 45;
  static final int IMPLIED = 46;
  static final int FIXED = 47;
  static final int KW_CDATA = 48;
  static final int NOTATION = 56;
  static final int NMTOKEN = 57;
  static final int INCLUDE_START = 58;
  static final int IGNORE_START = 59;
  static final int SECT_END = 60;
  static final int IGNORED_TEXT = 61;

  // the attribute types of an ATTLIST, in the order of their terminals KW_CDATA...KW_NMTOKENS
  private static final String[] ATT_TYPES = {"CDATA", "ID", "IDREF", "IDREFS", "ENTITY", "ENTITIES", "NMTOKEN", "NMTOKENS"};

  // what is being read
  private static final int MODE_CONTENT = 0;
  private static final int MODE_TAG = 1;
  private static final int MODE_DOCTYPE = 2;
  private static final int MODE_DTD = 3;
  private static final int MODE_DECL = 4;

  private static final int DECL_ELEMENT = 1;
  private static final int DECL_ATTLIST = 2;
  private static final int DECL_ENTITY = 3;
  private static final int DECL_NOTATION = 4;

  /**
   * One document or entity being read, and the state of reading it.
   */
  private static final class Input {
    DataSource source;
    ParsedNode node;
    Input outer;
    char[] buf = new char[4096];
    int pos;
    int limit;
    long base;
    boolean eof;
    boolean atStart = true;
    boolean external;
    int mode = MODE_CONTENT;
    int declKind;
    int declWords;
    int attState;
    int parens;
    int includes;
  }

  private final DocumentParser parser;
  /**
   * The file entity being read, which relative system identifiers resolve against; null for a
   * document read from a string or a stream.
   */
  EntityBase currentEntity;
  private Input input;
  private ActionResult[] queue = new ActionResult[4];
  private int queued;
  // the internal entities whose replacement text is being expanded in an attribute value
  private final Set<String> expanding = new HashSet<String>();

  ParseDriver(DocumentParser parser) {
    this.parser = parser;
  }

  /**
   * Starts reading a document.
   */
  void drive(ParsedNode session) throws XmlException {
    session.open();
    input = new Input();
    input.source = session.getSource();
    input.node = session;
    currentEntity = session instanceof EntityBase ? (EntityBase)session : null;
    queued = 0;
  }

  /**
   * Starts reading the text of an element again, from its start tag.
   */
  void resume(DataSource source) {
    input = new Input();
    input.source = source;
    input.atStart = false;
    currentEntity = null;
    queued = 0;
  }

  /**
   * Reads the entity that an event names in place. Event 20 is the external DTD subset: it is
   * read in DTD mode, after the token the parser holds, and ends with EOE. A subset that can't
   * be found (no file to resolve it against) reads as empty.
   */
  void sendEvent(int type, String name, String publicId, String systemId, boolean flag) throws XmlException {
    Input in = new Input();
    in.mode = MODE_DTD;
    in.external = true;
    if (type == 20 && systemId != null && currentEntity != null && currentEntity.file != null) {
      ParsedNode node = parser.lookupDocument(currentEntity, systemId, publicId);
      if (!node.opened) {
        node.open();
      }
      in.node = node;
      in.source = node.getSource();
    }
    in.outer = input;
    input = in;
    if (in.node instanceof EntityBase) {
      currentEntity = (EntityBase)in.node;
    }
  }

  /**
   * The replacement text of an attribute value: character and entity references replaced, and
   * each white space character turned into a space.
   */
  String normalizeValue(String value) throws XmlException {
    if (value == null) {
      return null;
    }
    StringBuffer sb = new StringBuffer(value.length());
    int len = value.length();
    for (int i = 0; i < len; i++) {
      char c = value.charAt(i);
      if (c == '&') {
        int semi = value.indexOf(';', i);
        if (semi > i + 1) {
          String name = value.substring(i + 1, semi);
          String text = replacement(name);
          if (text != null) {
            sb.append(text);
            i = semi;
            continue;
          }
        }
        sb.append(c);
      }
      else if (c == '\t' || c == '\n' || c == '\r') {
        sb.append(' ');
      }
      else {
        sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * The text a reference "&name;" stands for (name without '&' and ';'): a character, a
   * predefined entity or an internal entity declared in the DTD; null for an unknown one.
   */
  private String replacement(String name) throws XmlException {
    if (name.startsWith("#")) {
      return charReference(name);
    }
    String text = predefined(name);
    if (text != null) {
      return text;
    }
    ParsedNode node = parser.getCachedDocument(name, 1);
    if (node instanceof StringBackedSource) {
      if (!expanding.add(name)) {
        throw new XmlException(2, "3", "Recursive reference to entity &" + name + ";");
      }
      try {
        return normalizeValue(((StringBackedSource)node).text);
      }
      finally {
        expanding.remove(name);
      }
    }
    return null;
  }

  private static String predefined(String name) {
    if (name.equals("lt")) {
      return "<";
    }
    if (name.equals("gt")) {
      return ">";
    }
    if (name.equals("amp")) {
      return "&";
    }
    if (name.equals("apos")) {
      return "'";
    }
    if (name.equals("quot")) {
      return "\"";
    }
    return null;
  }

  /**
   * The character of "#123" or "#x7B".
   */
  private static String charReference(String ref) throws XmlException {
    try {
      int code = ref.length() > 1 && ref.charAt(1) == 'x' ? Integer.parseInt(ref.substring(2), 16) : Integer.parseInt(ref.substring(1));
      return new String(Character.toChars(code));
    }
    catch (RuntimeException e) {
      throw new XmlException(2, "3", "Invalid character reference &" + ref + ";");
    }
  }

  /**
   * The next token.
   */
  ActionResult next() throws XmlException {
    if (queued > 0) {
      ActionResult token = queue[0];
      queued--;
      System.arraycopy(queue, 1, queue, 0, queued);
      return token;
    }
    return scan();
  }

  private void enqueue(ActionResult token) {
    if (queued == queue.length) {
      ActionResult[] q = new ActionResult[queued * 2];
      System.arraycopy(queue, 0, q, 0, queued);
      queue = q;
    }
    queue[queued++] = token;
  }

  private ActionResult token(int symbol, Object value) {
    long end = input == null ? -1L : input.base + input.pos;
    ActionResult token = new ActionResult(symbol, end, end, value);
    if (input != null) {
      token.source = input.source;
    }
    return token;
  }

  private ActionResult scan() throws XmlException {
    while (true) {
      Input in = input;
      if (in == null) {
        return new ActionResult(EOF, null);
      }
      if (in.atStart) {
        in.atStart = false;
        if (startsWith("<?xml") && isSpace(peek(5))) {
          fill(1024);
          int end = indexOf("?>", 0);
          XmlDeclScanner decl = new XmlDeclScanner(in.buf, in.pos, end < 0 ? in.limit - in.pos : end + 2);
          if (decl.kind() == 1) {
            in.pos = decl.end;
            return token(decl.parsed.version != null ? XMLDECL : TEXTDECL, decl.parsed);
          }
          throw new XmlException(2, "3", "Malformed XML declaration.");
        }
      }
      if (peek(0) < 0) {
        if (in.outer == null) {
          return token(EOF, null);
        }
        // end of an included entity: back to the one that includes it
        if (in.node != null) {
          in.node.close();
        }
        input = in.outer;
        if (in.node instanceof EntityBase) {
          currentEntity = input.node instanceof EntityBase ? (EntityBase)input.node : null;
        }
        if (in.external) {
          return token(EOE, null);
        }
        continue;
      }
      switch (in.mode) {
      case MODE_TAG:
        return scanTag();
      case MODE_DOCTYPE:
        return scanDoctype();
      case MODE_DTD:
        return scanDtd();
      case MODE_DECL:
        return scanDecl();
      default:
        return scanContent();
      }
    }
  }

  private ActionResult scanContent() throws XmlException {
    Input in = input;
    if (peek(0) == '<') {
      if (startsWith("<!--")) {
        return token(COMMENT, readUntil(4, "-->"));
      }
      if (startsWith("<![CDATA[")) {
        return token(CDATA, readUntil(9, "]]>"));
      }
      if (startsWith("<!DOCTYPE")) {
        in.pos += 9;
        in.mode = MODE_DOCTYPE;
        in.declWords = 0;
        return token(DOCTYPEO, null);
      }
      if (startsWith("<?")) {
        return scanPI();
      }
      if (startsWith("</")) {
        in.pos += 2;
        in.mode = MODE_TAG;
        return token(ETAGO, null);
      }
      in.pos++;
      in.mode = MODE_TAG;
      return token(LT, null);
    }
    if (peek(0) == '&' && peek(1) == '#') {
      String ref = readReference();
      return token(CHARREF, charReference(ref));
    }
    if (peek(0) == '&') {
      String name = referenceName();
      if (predefined(name) == null) {
        readReference();
        return token(ENTITYREF, name);
      }
    }
    // character data up to the next markup; predefined entities are part of it
    StringBuffer sb = new StringBuffer();
    boolean space = true;
    int c;
    while ((c = peek(0)) >= 0 && c != '<') {
      if (c == '&') {
        if (peek(1) == '#') {
          break;
        }
        String text = predefined(referenceName());
        if (text == null) {
          break;
        }
        readReference();
        sb.append(text);
        space = false;
        continue;
      }
      if (!isSpace(c)) {
        space = false;
      }
      sb.append((char)c);
      in.pos++;
    }
    return token(space ? S : CHARDATA, sb.toString());
  }

  private ActionResult scanTag() throws XmlException {
    Input in = input;
    skipSpace();
    int c = peek(0);
    if (c == '>') {
      in.pos++;
      in.mode = MODE_CONTENT;
      return token(GT, null);
    }
    if (c == '/' && peek(1) == '>') {
      in.pos += 2;
      in.mode = MODE_CONTENT;
      return token(SLASHGT, null);
    }
    if (c == '=') {
      in.pos++;
      skipSpace();
      c = peek(0);
    }
    if (c == '"' || c == '\'') {
      return token(STRING, normalizeValue(readLiteral()));
    }
    if (isNameChar(c)) {
      return token(QNAME, new QName(readName()));
    }
    if (c < 0) {
      return token(EOF, null);
    }
    throw new XmlException(2, "3", "Unexpected character '" + (char)c + "' in a tag.");
  }

  private ActionResult scanDoctype() throws XmlException {
    Input in = input;
    skipSpace();
    int c = peek(0);
    if (c == '>') {
      in.pos++;
      in.mode = MODE_CONTENT;
      return token(GT, null);
    }
    if (c == '[') {
      in.pos++;
      in.mode = MODE_DTD;
      return token(LBRACKET, null);
    }
    if (c == '"' || c == '\'') {
      return token(STRING, readLiteral());
    }
    if (isNameChar(c)) {
      String word = readName();
      if (in.declWords++ > 0) {
        if (word.equals("SYSTEM")) {
          return token(SYSTEM, null);
        }
        if (word.equals("PUBLIC")) {
          return token(PUBLIC, null);
        }
      }
      return token(QNAME, new QName(word));
    }
    if (c < 0) {
      return token(EOF, null);
    }
    throw new XmlException(2, "3", "Unexpected character '" + (char)c + "' in DOCTYPE.");
  }

  private ActionResult scanDtd() throws XmlException {
    Input in = input;
    int c = peek(0);
    if (isSpace(c)) {
      StringBuffer sb = new StringBuffer();
      while (isSpace(c = peek(0))) {
        sb.append((char)c);
        in.pos++;
      }
      return token(S, sb.toString());
    }
    if (c == '%') {
      return token(PEREF, readReference());
    }
    if (c == ']') {
      if (in.includes > 0 && startsWith("]]>")) {
        in.pos += 3;
        in.includes--;
        return token(SECT_END, null);
      }
      in.pos++;
      in.mode = MODE_DOCTYPE;
      return token(RBRACKET, null);
    }
    if (startsWith("<!--")) {
      return token(COMMENT, readUntil(4, "-->"));
    }
    if (startsWith("<?")) {
      return scanPI();
    }
    if (startsWith("<![")) {
      in.pos += 3;
      skipSpace();
      String word = readName();
      skipSpace();
      if (peek(0) != '[') {
        throw new XmlException(2, "3", "'[' expected after <![" + word);
      }
      in.pos++;
      if (word.equals("INCLUDE")) {
        in.includes++;
        return token(INCLUDE_START, null);
      }
      if (word.equals("IGNORE")) {
        ActionResult start = token(IGNORE_START, null);
        scanIgnored();
        return start;
      }
      throw new XmlException(2, "3", "INCLUDE or IGNORE expected after <![");
    }
    String[] decls = {"<!ELEMENT", "<!ATTLIST", "<!ENTITY", "<!NOTATION"};
    int[] kinds = {DECL_ELEMENT, DECL_ATTLIST, DECL_ENTITY, DECL_NOTATION};
    int[] tokens = {ELEMENTO, ATTLISTO, ENTITYO, NOTATIONO};
    for (int i = 0; i < decls.length; i++) {
      if (startsWith(decls[i]) && (isSpace(peek(decls[i].length())) || peek(decls[i].length()) == '%')) {
        in.pos += decls[i].length();
        in.mode = MODE_DECL;
        in.declKind = kinds[i];
        in.declWords = 0;
        in.attState = -1;
        in.parens = 0;
        return token(tokens[i], null);
      }
    }
    throw new XmlException(2, "3", "Unexpected character '" + (char)c + "' in DTD.");
  }

  /**
   * Queues the content of an IGNORE section (nested sections included) and its end.
   */
  private void scanIgnored() throws XmlException {
    Input in = input;
    StringBuffer sb = new StringBuffer();
    int depth = 0;
    while (true) {
      if (peek(0) < 0) {
        throw new XmlException(2, "3", "Unterminated IGNORE section.");
      }
      if (startsWith("<![")) {
        depth++;
      }
      else if (startsWith("]]>")) {
        if (depth == 0) {
          break;
        }
        depth--;
      }
      sb.append((char)peek(0));
      in.pos++;
    }
    if (sb.length() > 0) {
      enqueue(token(IGNORED_TEXT, sb.toString()));
    }
    in.pos += 3;
    enqueue(token(SECT_END, null));
  }

  private ActionResult scanDecl() throws XmlException {
    Input in = input;
    skipSpace();
    int c = peek(0);
    switch (c) {
    case '>':
      in.pos++;
      in.mode = MODE_DTD;
      return token(GT, null);
    case '"':
    case '\'':
      if (in.attState == 2 || in.attState == 5) {
        in.attState = 0;
      }
      return token(STRING, readLiteral());
    case '(':
      in.pos++;
      in.parens++;
      if (in.attState == 1) {
        in.attState = 4;
      }
      return token(LPAREN, null);
    case ')':
      in.pos++;
      in.parens--;
      if (in.attState == 3 || in.attState == 4) {
        in.attState = 2;
      }
      return token(RPAREN, null);
    case '|':
      in.pos++;
      return token(PIPE, null);
    case ',':
      in.pos++;
      return token(COMMA, null);
    case '?':
      in.pos++;
      return token(QMARK, null);
    case '*':
      in.pos++;
      return token(STAR, null);
    case '+':
      in.pos++;
      return token(PLUS, null);
    case '%':
      if (isSpace(peek(1))) {
        in.pos++;
        return token(PERCENT, null);
      }
      return token(PEREF, readReference());
    case '#': {
      in.pos++;
      String word = readName();
      if (word.equals("PCDATA")) {
        return token(PCDATA, null);
      }
      if (word.equals("REQUIRED")) {
        in.attState = 0;
        return token(REQUIRED, null);
      }
      if (word.equals("IMPLIED")) {
        in.attState = 0;
        return token(IMPLIED, null);
      }
      if (word.equals("FIXED")) {
        in.attState = 5;
        return token(FIXED, null);
      }
      throw new XmlException(2, "3", "Unknown keyword #" + word);
    }
    }
    if (c < 0) {
      return token(EOF, null);
    }
    if (!isNameChar(c)) {
      throw new XmlException(2, "3", "Unexpected character '" + (char)c + "' in a markup declaration.");
    }
    String word = readName();
    int n = in.declWords++;
    switch (in.declKind) {
    case DECL_ELEMENT:
      if (n > 0 && in.parens == 0) {
        if (word.equals("EMPTY")) {
          return token(EMPTY, null);
        }
        if (word.equals("ANY")) {
          return token(ANY, null);
        }
      }
      return token(QNAME, new QName(word));
    case DECL_ATTLIST:
      switch (in.attState) {
      case -1:
        in.attState = 0;
        return token(QNAME, new QName(word));
      case 0:
        in.attState = 1;
        return token(QNAME, new QName(word));
      case 1:
        for (int i = 0; i < ATT_TYPES.length; i++) {
          if (word.equals(ATT_TYPES[i])) {
            in.attState = 2;
            return token(KW_CDATA + i, null);
          }
        }
        if (word.equals("NOTATION")) {
          in.attState = 3;
          return token(NOTATION, null);
        }
        return token(QNAME, new QName(word));
      case 4:
        return token(NMTOKEN, word);
      default:
        return token(QNAME, new QName(word));
      }
    default:
      if (n > 0) {
        if (word.equals("SYSTEM")) {
          return token(SYSTEM, null);
        }
        if (word.equals("PUBLIC")) {
          return token(PUBLIC, null);
        }
        if (word.equals("NDATA")) {
          return token(NDATA, null);
        }
      }
      return token(NAME, word);
    }
  }

  /**
   * A processing instruction: its target now, then its data (when there is some) and its end.
   */
  private ActionResult scanPI() throws XmlException {
    Input in = input;
    in.pos += 2;
    String target = readName();
    if (target.length() == 0) {
      throw new XmlException(2, "3", "Processing instruction without target.");
    }
    ActionResult start = token(PI_TARGET, target);
    skipSpace();
    String data = readUntil(0, "?>");
    if (data.length() > 0) {
      enqueue(token(PI_DATA, data));
    }
    enqueue(token(PI_END, null));
    return start;
  }

  // ---- reading characters

  /**
   * Makes at least n characters from the read position available, as far as there are.
   */
  private void fill(int n) throws XmlException {
    Input in = input;
    while (in.limit - in.pos < n && !in.eof) {
      if (in.pos > 0) {
        System.arraycopy(in.buf, in.pos, in.buf, 0, in.limit - in.pos);
        in.base += in.pos;
        in.limit -= in.pos;
        in.pos = 0;
      }
      if (in.limit == in.buf.length) {
        char[] b = new char[in.buf.length * 2];
        System.arraycopy(in.buf, 0, b, 0, in.limit);
        in.buf = b;
      }
      int r = in.source == null ? -1 : in.source.read(in.buf, in.limit, in.buf.length - in.limit);
      if (r < 0) {
        in.eof = true;
      }
      else {
        in.limit += r;
      }
    }
  }

  /**
   * The character k places after the read position, or -1 past the end.
   */
  private int peek(int k) throws XmlException {
    Input in = input;
    if (in.pos + k >= in.limit) {
      fill(k + 1);
      if (in.pos + k >= in.limit) {
        return -1;
      }
    }
    return in.buf[in.pos + k];
  }

  private boolean startsWith(String s) throws XmlException {
    for (int i = s.length() - 1; i >= 0; i--) {
      if (peek(i) != s.charAt(i)) {
        return false;
      }
    }
    return true;
  }

  /**
   * The distance of the next s from the read position plus from, or -1.
   */
  private int indexOf(String s, int from) throws XmlException {
    for (int i = from; peek(i) >= 0; i++) {
      boolean match = true;
      for (int j = 0; j < s.length(); j++) {
        if (peek(i + j) != s.charAt(j)) {
          match = false;
          break;
        }
      }
      if (match) {
        return i;
      }
    }
    return -1;
  }

  /**
   * Skips skip characters, then reads up to end, which is passed.
   */
  private String readUntil(int skip, String end) throws XmlException {
    Input in = input;
    int i = indexOf(end, skip);
    if (i < 0) {
      throw new XmlException(2, "3", "'" + end + "' expected.");
    }
    String text = new String(in.buf, in.pos + skip, i - skip);
    in.pos += i + end.length();
    return text;
  }

  private void skipSpace() throws XmlException {
    while (isSpace(peek(0))) {
      input.pos++;
    }
  }

  private String readName() throws XmlException {
    Input in = input;
    int i = 0;
    while (isNameChar(peek(i))) {
      i++;
    }
    String name = new String(in.buf, in.pos, i);
    in.pos += i;
    return name;
  }

  /**
   * A quoted literal, without its quotes.
   */
  private String readLiteral() throws XmlException {
    char quote = (char)peek(0);
    return readUntil(1, String.valueOf(quote));
  }

  /**
   * The name of the reference at the read position ("&name;" or "%name;"), without reading it.
   */
  private String referenceName() throws XmlException {
    int i = 1;
    while (isNameChar(peek(i)) || (i == 1 && peek(i) == '#')) {
      i++;
    }
    return new String(input.buf, input.pos + 1, i - 1);
  }

  /**
   * Reads a reference "&name;", "&#n;" or "%name;" and returns what stands between its first
   * character and ';'.
   */
  private String readReference() throws XmlException {
    String name = referenceName();
    if (name.length() == 0 || peek(name.length() + 1) != ';') {
      throw new XmlException(2, "3", "Malformed reference " + (char)peek(0) + name);
    }
    input.pos += name.length() + 2;
    return name;
  }

  private static boolean isSpace(int c) {
    return c == ' ' || c == '\t' || c == '\n' || c == '\r';
  }

  private static boolean isNameChar(int c) {
    return c >= 0 && (Character.isLetterOrDigit((char)c) || c == '_' || c == ':' || c == '-' || c == '.' || c > 0x7f);
  }
}
