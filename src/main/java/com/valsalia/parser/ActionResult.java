package com.valsalia.parser;

/**
 * One entry of a parser stack: a terminal from the lexer or a nonterminal built by a reduce
 * action. The symbol is the grammar symbol's number, the state is the parser state it was shifted
 * in, and startPos/endPos are the start and end of its text in the input. A keyword or operator
 * token from the lexer carries its code, and flags for the options it was written with.
 */
public class ActionResult {
   public int symbol;
   /**
    * What the entry stands for when it is used as a key/value pair: the symbol, unless the lexer
    * sets another (the option a keyword token gives).
    */
   public int key;
   public int state;
   public Object value;
   public long startPos = -1L;
   public long endPos = -1L;
   public int code;
   public int flags;
   /**
    * Where the token was read from, for parsers that read several sources.
    */
   public Object source;

   public ActionResult(int symbol, Object value) {
      this.symbol = this.key = symbol;
      this.value = value;
   }

   public ActionResult(int symbol, int state) {
      this.symbol = this.key = symbol;
      this.state = state;
   }

   public ActionResult(int symbol, long startPos, long endPos) {
      this.symbol = this.key = symbol;
      this.startPos = startPos;
      this.endPos = endPos;
   }

   public ActionResult(int symbol, long startPos, long endPos, Object value) {
      this(symbol, startPos, endPos);
      this.value = value;
   }

   @Override
   public String toString() {
      return "#" + this.symbol;
   }
}
