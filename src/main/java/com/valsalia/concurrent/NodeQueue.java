/*
 * A singly linked first-in-first-out queue of Waiter nodes: append links at the tail, removeFirst
 * unlinks the head and clears tail once empty.
 */
package com.valsalia.concurrent;

class NodeQueue{	
	/**队列头指针*/
	protected Waiter head=null;
	/**队列尾指针*/
	protected Waiter tail=null;
	protected void  append(Waiter entry){
		if(tail==null){
			tail=entry;
			head=entry;
		}
		else{
			tail.next=entry;
			tail=entry;
		}
	}
	protected Waiter removeFirst(){
		if(head==null){
			return null;
		}
		Waiter entry=head;
		head=entry.next;
		if(head==null){
			tail=null;
		}
		entry.next=null;
		return entry;
	}
}
