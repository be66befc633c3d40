/*
 * Gives a scratch state stack over an ObjectStack of ActionResult entries. Pushes go to a private
 * IntStack, and whenever that empties the next lower entry's state is copied in, so the
 * ObjectStack itself is only read.
 */
package com.valsalia.parser;

import com.valsalia.global.IntStack;
import com.valsalia.global.ObjectStack;

public final class StackCursor {

  private ObjectStack stack;
  private IntStack positions;
  private int index;

  public StackCursor(ObjectStack s){
    super();
    stack = s;
    positions = new IntStack();
    index = s.getSize()-1;
    moveToPrevious();
  }

  private void moveToPrevious(){
    if (isEmpty() && index>=0) {
      final ActionResult entry = (ActionResult)stack.get(index);
      index--;
      push(entry.state);
    }
  }

  public void push(int state){
    positions.push(state);
  }

  public boolean isEmpty(){
    return positions.isEmpty();
  }

  public int peek(){
    return positions.peek();
  }

  public void pop(){
    positions.pop();
    moveToPrevious();
  }

}
