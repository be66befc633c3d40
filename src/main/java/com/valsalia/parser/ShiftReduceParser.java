/*
 * Runs a table-driven shift-reduce parse. A subclass supplies the action, goto and rule tables,
 * the token source and createNode. parse() loops over an ObjectStack of ActionResult entries,
 * shifting tokens and reducing them into nodes until stop() sets accepted. When the action table
 * yields 0, the parser pops states until the error token from getTokenType() can be shifted and
 * pushes such a token. It then buffers four tokens in window and drops the oldest one until a
 * simulated parse on a StackCursor gets through them, then replays them for real. If recovery
 * fails, recoverFromError by default ends in reportError, which throws an SQL exception.
 */
package com.valsalia.parser;

import com.valsalia.global.DriverRegistry;
import com.valsalia.global.ObjectStack;

public abstract class ShiftReduceParser {
  /**
   * Each row lists (token, action) pairs for one state. An action above 0 shifts to state
   * action-1, one below 0 reduces by rule -action-1, and 0 is an error: 5 goes to state 4, -3
   * reduces by rule 2.
   */
  private short[][] actionTable;
  // lookahead tokens buffered during error recovery
  private ActionResult[] window;
  /**
   * Indexed by rule number; element 0 is the symbol the rule produces and element 1 is how many
   * stack entries it pops.
   */
  private short[][] ruleTable;
  /**
   * Ends the loops in parse() and resumeParse(); only stop() sets it to true, so it marks both a
   * finished and an aborted parse.
   */
  private boolean accepted = false;
  /**
   * Rows are (symbol, state) pairs scanned like short action rows; a null row means the state has
   * no gotos.
   */
  private short[][] gotoTable;

  private int windowIndex;
  private ActionResult lookahead;
  protected abstract short[][] buildActionTable();

  protected abstract short[][] buildGotoTable();

  protected abstract short[][] buildRuleTable();

  private ObjectStack stack;
  protected abstract int getStartState();

  protected abstract int getEofToken();
  protected abstract int getTokenType();

  protected abstract int getAcceptRule();
  /**
   * Called before the rule's entries are popped, so it can still read them from the stack at the
   * given depth; the caller sets the returned node's state afterwards.
   */
  protected abstract ActionResult createNode(
      int p0, ShiftReduceParser p1, ObjectStack p2, int p3)
      throws Exception;

  protected void onStart() throws Exception{}

  protected abstract void initialize()throws Exception;

  public abstract ActionResult nextToken() throws Exception;

  /**
   * Stops the parse and tells onError, then throws. The message names the token's value and symbol
   * when the value is a String, or its startPos when that is not -1; a value "FROM" with symbol 12
   * gives "Syntax error:  Stopped parse at FROM(id12)".
   */
  protected void reportError(String message, Object token) throws Exception {
    String msg;
    {
      msg = message;
    }
    stop();
    onError(message, token);
    if (token instanceof ActionResult) {
      final ActionResult errorToken = (ActionResult)token;
      if (errorToken.value!=null && errorToken.value instanceof String) {
        msg = (" Stopped parse at "+errorToken.value)+"(id"+errorToken.symbol+")";
      }
      else if (errorToken.startPos!=-1) {
        msg = (" Stopped parse at character "+errorToken.startPos)+"(id"+errorToken.symbol+")";
      }
    }
    throw DriverRegistry.newSqlException((("Syntax error: "+msg)),172032);
  }

  protected void onError(String message, Object token){}

  public void onSyntaxError(ActionResult token){
    onError(("Syntax error"),token);
  }

  /**
   * If an override returns instead of throwing, parse() calls stop() and ends with the current
   * result.
   */
  protected void recoverFromError(ActionResult token)throws Exception{
    reportError(("Can\'t continue parse."),token);
  }

  // Rows hold (symbol, action) pairs; long rows are sorted and end with a default action.
  private final short lookupAction(int state, int token) {
    final short[] row = actionTable[state];
    // Rows of 20 or more entries are binary searched over their pairs, with the trailing default
    // kept out of the search; shorter rows are scanned.
    if ((row).length>=20) {
      int low = 0;
      int high = ((row).length-1)/2;
      // Highest pair index: a 21-entry row has 10 pairs plus the default at index 20, so high is
      // 20/2 - 1 = 9.
      high--;
      while (low<=high) {
        final int mid = ((low+high)/2);
        if ((token==row[mid<<1])) {
          return row[(mid<<1)+1];
        }
        else if ((token>row[mid<<1])) {
          low = mid+1;
        }
        else {
          high = mid-1;
        }
      }
      return row[(row).length-1];
    }
    else {
      {
        int i = 0;
        for (; i<(row).length; i++) {
          {
            // This i++ plus the loop's i++ step by pairs, leaving i on the action for the symbol
            // just read; a symbol of -1 matches any token, and no match gives 0, the error action.
            short s = row[i++];
            if ((s==token || s==-1))
                 {
              return row[i];
            }
          }
        }
      }
      return 0;
    }
  }

  private final short lookupGoto(int state, int symbol) {
    // A missing row and a missing symbol both give -1.
    if (gotoTable[state]==null) {
      return -1;
    }
    else {
      {
        short[] row = gotoTable[state];
        int i = 0;
        for (; i<row.length; i++) {
          {
            short s = row[i++];
            if ((s==symbol || s==-1))
                 {
              return row[i];
            }
          }
        }
      }
      return -1;
    }
  }

  public ActionResult parse()throws Exception{
    {
      ActionResult result = null;
      // The tables are rebuilt on every call, and initialize() and onStart() run before the first
      // token is read.
      ruleTable = buildRuleTable();
      actionTable = buildActionTable();
      gotoTable = buildGotoTable();
      initialize();
      onStart();
      lookahead = nextToken();
      // The stack is reused across calls, so it is cleared and given a bottom entry carrying the
      // start state that the first lookup reads.
      stack.clear();
      stack.push(new ActionResult(0,getStartState()));
      depth = 0;
      accepted = false;
      while (!accepted) {
        {
          short action = lookupAction(((ActionResult)stack.peek()).state,lookahead.symbol);
          if ((action>0)) {
            lookahead.state = action-1;
            stack.push(lookahead);
            depth++;
            lookahead = nextToken();
          }
          else if ((action<0)) {
            // Reduce: the node is built while the rule's right-hand entries are still on the
            // stack, then those entries are popped.
            result = createNode(-action-1,this,stack,depth);
            short symbol = ruleTable[-action-1][0];
            short count = ruleTable[-action-1][1];{
              int i = 0;
              for (; i<count; i++) {
                {
                  stack.pop();
                  depth--;
                }
              }
            }
            // The goto comes from the state exposed after popping, paired with the rule's produced
            // symbol.
            result.state = lookupGoto(((ActionResult)stack.peek()).state,symbol);
            stack.push(result);
            depth++;
          }
          else if ((action==0)) {
            // The hook only reports; recovery comes next, and if it fails and recoverFromError
            // returns, stop() ends the loop.
            onSyntaxError(lookahead);
            if (!(attemptRecovery())) {
              recoverFromError(lookahead);
              stop();
            }
            else {
              result = ((ActionResult)stack.peek());
            }
          }
        }
      }
      // This is the last node built by a reduce, or the top entry after a recovery. Shifts and
      // reduces never set accepted, so the loop ends only once stop() is called.
      return result;
    }
  }

  // Inserts an error token, then skips input until the buffered tokens can be parsed.
  private boolean attemptRecovery() throws Exception {
    // Fails when no state left on the stack can shift the error token.
    if (!insertToken()) {
      return false;
    }
    fillWindow();
    // Each failed simulation drops the oldest buffered token and reads one more; end of input in
    // the first slot gives up.
    while (!isViablePrefix()) {
      if (window[0].symbol==getEofToken()) {
        return false;
      }
      shiftWindow();
    }
    resumeParse();
    return true;
  }

  protected boolean canShift() {
    short action = lookupAction(((ActionResult)stack.peek()).state,getTokenType());
    return (action>0);
  }

  private boolean insertToken() {
    // The inserted token ends where the current top ended and starts where the last popped entry
    // started, covering the input being discarded.
    long offset = ((ActionResult)stack.peek()).endPos;
    long position = ((ActionResult)stack.peek()).startPos;{
      while (!canShift()) {
        position = ((ActionResult)stack.pop()).startPos;
        depth--;
        // The check follows the pop, so popping even the bottom entry without finding a shift
        // fails the recovery.
        if (stack.isEmpty()) {
          return false;
        }
      }
    }
    short next = lookupAction(((ActionResult)stack.peek()).state,getTokenType());
    final ActionResult inserted = new ActionResult(getTokenType(),position,offset);
    inserted.state = next-1;
    stack.push(inserted);
    depth++;
    return true;
  }

  private void fillWindow()throws Exception{
    // Buffers the current lookahead and the next three tokens, leaving lookahead on the fifth
    // token.
    window = new ActionResult[getWindowSize()];{
      int i = 0;
      for (; i<getWindowSize(); i++) {
        {
          window[i] = lookahead;
          lookahead = nextToken();
        }
      }
    }
    windowIndex = 0;
  }

  private ActionResult currentLookahead() {
    return window[windowIndex];
  }

  private boolean advanceWindow() {
    windowIndex++;
    return windowIndex<getWindowSize();
  }

  /**
   * Drops the oldest buffered token, moves the pending lookahead in and reads one new one, so the
   * window always holds exactly four tokens.
   */
  protected void shiftWindow()throws Exception{
    {
      int i = 1;
      for (; i<getWindowSize(); i++) {
        {
          window[i-1] = window[i];
        }
      }
    }
    window[getWindowSize()-1] = lookahead;
    lookahead = nextToken();
    windowIndex = 0;
  }

  // Simulates the parse of the buffered tokens on a copy of the state stack.
  private boolean isViablePrefix() throws Exception {
    // The cursor copies states from the real stack only as needed, so the simulation leaves that
    // stack unchanged.
    final StackCursor cursor = new StackCursor(stack);
    while (true) {
      final short action = lookupAction(cursor.peek(),currentLookahead().symbol);
      if ((action==0)) {
        return false;
      }
      else if ((action>0)) {
        cursor.push(action-1);
        if (!(advanceWindow())) {
          return true;
        }
      }
      else {
        // Reaching the accept rule counts as success even if buffered tokens remain.
        if (-action-1==getAcceptRule()) {
          return true;
        }
        else {
          {
            short symbol = ruleTable[-action-1][0];
            short count = ruleTable[-action-1][1];{
              int i = 0;
              for (; i<count; i++) {
                cursor.pop();
              }
            }
            cursor.push(lookupGoto(cursor.peek(),symbol));
          }
        }
      }
    }
  }

  /**
   * Replays the buffered tokens on the real stack, building nodes just as parse() does, then hands
   * back to the main loop with the token that follows them.
   */
  private void resumeParse()throws Exception{
    ActionResult result = null;
    // isViablePrefix() moved windowIndex, so the replay starts again at the oldest buffered token.
    windowIndex = 0;
    while (!accepted) {
      {
        short action = lookupAction(((ActionResult)stack.peek()).state,currentLookahead().symbol);
        if ((action>0)) {
          currentLookahead().state = action-1;
          stack.push(currentLookahead());
          depth++;
          // Once the last buffered token is shifted, parse() continues with the lookahead that
          // was already read past the window.
          if (!(advanceWindow())) {
            break;
          }
        }
        else if ((action<0)) {
          result = createNode(-action-1,this,stack,depth);
          short symbol = ruleTable[-action-1][0];
          short count = ruleTable[-action-1][1];{
            int i = 0;
            for (; i<count; i++) {
              {
                stack.pop();
                depth--;
              }
            }
          }
          result.state = lookupGoto(((ActionResult)stack.peek()).state,symbol);
          stack.push(result);
          depth++;
        }
        else if ((action==0)) {
          // The node passed is the last one built in this replay, or null if none was.
          reportError(("Syntax error"),result);
          break;
        }
      }
    }
  }

  private int depth;
  public void stop(){
    accepted = true;
  }

  private static final int windowSize = 4;
  private int getWindowSize(){
    return windowSize;
  }

  public ShiftReduceParser(){
    super();
    // The stack is created once per parser and cleared at the start of each parse().
    stack = new ObjectStack();
  }

}
